package app.stock;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job: quotes — one stock's quote, ticks, price levels and financials, and a quote list (issue 13). */
public class QuotesTest {

	static RequestState s() {
		return Codes.formState;
	}

	static QuoteRecord quote() {
		return Codes.activeCanvas.currentQuote;
	}

	/** Waits for screen code showing the stand-in's data of the stock whose code is label. */
	static void awaitData(final int code, final String label) throws InterruptedException {
		Phone.await("data of " + label + " on screen " + code, new Phone.Condition() {
			public boolean holds() {
				QuoteRecord q = quote();
				return s().screenCode == code && q != null && label.equals(q.label) && !s().waiting
						&& (code == 3 ? q.values != null : code == 1 ? q.index > 0 : code == 2 ? s().cells[0] != null : s().lines != null);
			}
		});
	}

	/** Logs in (the connection chosen there) and opens 行情分析 → 最新行情. */
	static void openQuote() throws Exception {
		Phone.startHome();
		Phone.login();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		awaitData(3, "1A0001");
	}

	static void command(String typed) {
		Phone.type(typed);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void quotesOfOneStockAndAQuoteListColouredAgainstThePreviousClose() throws Exception {
		openQuote();
		assertEquals("上证指数", quote().unit);
		command("600000");
		awaitData(3, "600000");
		long prev = quote().values[0];
		assertEquals("600000", s().cells[2][0]);
		assertEquals(QuoteConfig.compareColor(quote().values[4], prev), s().cellColors[2][1]);
		for (int k = 17; k < 27; k++) // the bid/ask levels 卖五..卖一, 买一..买五
			assertNotNull(s().cells[0][k], s().cells[1][k]);

		command("1");
		awaitData(1, "600000");
		assertEquals(prev, quote().status);
		for (int i = 0; i < quote().index; i++)
			assertEquals(QuoteConfig.compareColor(quote().colorTable[i][1], prev), s().cellColors[1][i]);

		command("2");
		awaitData(2, "600000");
		assertEquals(prev, quote().status);
		assertEquals(quote().count, s().cells[0].length);
		for (int i = 0; i < quote().count; i++)
			assertEquals(QuoteConfig.compareColor(TradePacket.keyTable[i], prev), s().cellColors[0][s().cells[0].length - 1 - i]);

		command("7");
		awaitData(10, "600000");
		assertTrue(s().lines.elementAt(0).toString().startsWith("上海浦东发展银行"));

		command("30"); // a quote list: 创业版-涨幅, screen 303
		Phone.await("the quote list", new Phone.Condition() {
			public boolean holds() {
				return s().screenCode == 303 && s().loadState == 4 && s().cells != null;
			}
		});
		String[][] rows = s().cells;
		assertEquals("名称", rows[0][0]);
		for (int r = 1; r < rows.length; r++) {
			int c = r * rows[0].length + 1; // 最新 of row r
			int rgb = s().reds[c] << 16 | s().greens[c] << 8 | s().blues[c];
			assertEquals(rows[r][2], rows[r][2].startsWith("+") ? 0xff0000 : rows[r][2].startsWith("-")
					? QuoteConfig.greenColors[ConfigManager.firstValue] : QuoteConfig.whiteBlueColors[ConfigManager.firstValue], rgb);
			if (r > 1)
				assertTrue(Float.parseFloat(rows[r - 1][3].replace('%', ' ')) >= Float.parseFloat(rows[r][3].replace('%', ' ')));
		}
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, s().selectedIndex); // the selection bar's row
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(rows.length - 2, s().selectedIndex); // wraps to the last row
		assertTrue(s().page > 0);
		int[] top = topRow();
		Phone.press(Phone.DOWN); // wraps to the first page
		assertArrayEquals(top, topRow()); // the last page's top row is the header, as on the first

		rankings();
	}

	/** The pixels of the table's top row as the phone paints it now. */
	static int[] topRow() {
		javax.microedition.lcdui.Image img = Phone.paint();
		int w = img.getWidth(), h = Codes.rowHeight - 3;
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, 0, Codes.topMargin + Codes.headerHeight, w, h);
		return px;
	}

	/** Waits for the ranking of rank type sub (command 61 + sub) on screen 212; returns its rows. */
	static String[][] awaitRanking(final int sub) throws InterruptedException {
		Phone.await("ranking " + sub, new Phone.Condition() {
			public boolean holds() {
				return s().screenCode == 212 && s().tabIndex == sub && Codes.activeCanvas.subIndex == sub && !s().waiting
						&& App.GetIns().RankStock != null && s().cells == App.GetIns().RankStock;
			}
		});
		return s().cells;
	}

	/** Waits for the rows of screen 212 from start row first, replacing the rows before. */
	static String[][] awaitPage(final int first, final String[][] before) throws InterruptedException {
		Phone.await("ranking rows from " + first, new Phone.Condition() {
			public boolean holds() {
				return s().screenCode == 212 && s().startIndex == first && !s().waiting && s().cells != before
						&& s().cells == App.GetIns().RankStock && s().selectedIndex == 0;
			}
		});
		return s().cells;
	}

	static float pct(String[] row) {
		return Float.parseFloat(row[3].replace('%', ' '));
	}

	/** Rankings 61-74 (212, op 39): the rank type's row of public text 22 gives the order. */
	static void rankings() throws Exception {
		command("61"); // 涨幅
		String[][] up = awaitRanking(0);
		command("62"); // 跌幅
		String[][] down = awaitRanking(1);
		assertEquals("跌幅", ConfigManager.priceTable[1][0]);
		assertEquals("幅度", up[0][3]);
		assertEquals(up.length, down.length);
		for (int r = 2; r < up.length; r++)
			assertTrue(pct(up[r - 1]) >= pct(up[r]) && pct(down[r - 1]) <= pct(down[r]));
		// the server pages 212: right asks for the rows from startIndex = rowsPerPage (a full first page
		// before), the down ranking's last page ending on up's first stock; left returns to the first page
		int per = Codes.rowsPerPage - 1;
		assertTrue(per + " rows a page, total " + s().total, down.length - 1 == per && s().total > per && s().total <= 2 * per);
		Phone.press(Phone.RIGHT);
		String[][] next = awaitPage(per + 1, down);
		assertEquals(s().total - per, next.length - 1);
		assertTrue(pct(down[per]) <= pct(next[1]));
		assertEquals(up[1][10], next[next.length - 1][10]);
		Phone.press(Phone.LEFT);
		assertEquals(down[per][10], awaitPage(1, next)[per][10]);

		switchStock();
	}

	/** 行情分析 → 切换股票 (form 407): a blank entry only closes the form; pinyin initials open that stock's quote. */
	static void switchStock() throws Exception {
		command("0");
		Phone.awaitScreen(0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		for (String typed : new String[] { " ", "zsyh" }) {
			Phone.await("the menu 101", new Phone.Condition() {
				public boolean holds() {
					return Phone.current() instanceof TradeCanvas && s().screenCode == 101;
				}
			});
			while (Codes.activeCanvas.panel.selectedIndex != 8)
				Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			Phone.await("form 407", new Phone.Condition() {
				public boolean holds() {
					return Phone.current() instanceof SettingsForm;
				}
			});
			((javax.microedition.lcdui.TextField) ((SettingsForm) Phone.current()).get(0)).setString(typed);
			Phone.command(true);
		}
		awaitData(3, "600036");
		assertEquals("招商银行", quote().unit);
		assertEquals(101, s().getParent().screenCode);
	}
}
