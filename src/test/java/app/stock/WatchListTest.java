package app.stock;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job: watch list 6 (op 38) and its edit forms 606/607 (op 41), issue 15. */
public class WatchListTest {
	static String[][] openWatchList() throws Exception {
		Codes.app.SelfStock = null;
		Phone.type("6");
		Phone.press(Phone.FIRE);
		Phone.await("connection setup or the list", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 560 || Codes.formState.screenCode == 6;
			}
		});
		if (Codes.formState.screenCode == 560) // first request: connection setup, 自动拨号
			Phone.press(Phone.FIRE);
		Phone.awaitScreen(6);
		Phone.await("the watch list rows", new Phone.Condition() {
			public boolean holds() {
				return Codes.app.SelfStock != null;
			}
		});
		return Codes.app.SelfStock;
	}

	static String column(String[][] rows, int r) {
		return rows[r][rows[r].length - 1];
	}

	static String editWatchList(String command, String code) throws Exception {
		Phone.type(command);
		Phone.press(Phone.FIRE);
		Phone.type(code);
		Phone.press(Phone.FIRE);
		String text = awaitAlert();
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		return text;
	}

	static boolean started;

	/** One program per JVM: started and logged in once, then back on the home menu. */
	static void home() throws Exception {
		if (!started) {
			started = true;
			System.setProperty("stub.stepMillis", "3600000"); // the market stands still
			Phone.startHome();
			Phone.login();
		}
		while (Phone.current() instanceof Alert)
			Phone.dismiss();
		for (int i = 0; i < 3 && Codes.formState.screenCode != 0; i++)
			Phone.press(Phone.SOFT2); // 122 -> 104 -> 0
		Phone.awaitScreen(0);
	}

	static String awaitAlert() throws Exception {
		Phone.await("a message", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof Alert;
			}
		});
		String text = ((Alert) Phone.current()).getString();
		Phone.dismiss();
		awaitNoAlert();
		return text;
	}

	static void awaitNoAlert() throws Exception {
		Phone.await("the message closed", new Phone.Condition() {
			public boolean holds() {
				return !(Phone.current() instanceof Alert);
			}
		});
	}

	/** The stand-in's list for 13800138000 shows; 8 (606) adds 600036 at the top, 11 (607) deletes 000002. */
	@Test
	public void watchListShowsTheServersRowsAndChangesWithAddAndDelete() throws Exception {
		home();
		String[][] rows = openWatchList();
		assertEquals("代码", column(rows, 0));
		assertEquals("600000", column(rows, 1));
		assertEquals("000002", column(rows, 2));

		assertEquals("添加自选股成功！", editWatchList("8", "600036"));
		assertEquals("该股票已在自选股中。", editWatchList("8", "600036"));
		assertEquals("已删除1只自选股。", editWatchList("11", "000002"));
		rows = openWatchList();
		assertEquals("600036", column(rows, 1));
		assertEquals("600000", column(rows, 2));
		assertEquals(4, rows.length); // header, 600036, 600000, 1A0001
		Phone.press(Phone.SOFT1); // 确定 on the first row opens its quote 3
		Phone.await("the quote of 600036", new Phone.Condition() {
			public boolean holds() {
				QuoteRecord q = Codes.activeCanvas.currentQuote;
				return Codes.formState.screenCode == 3 && q != null && "600036".equals(q.label) && q.values != null;
			}
		});
	}

	/**
	 * Rules: an alert typed into 815 is stored (op 32 names it) and checked as ScreenTask 16 does
	 * (op -58): a break shows 预警信息 and the row is saved (RMS) as 已报; in 122 a 61st mark is refused, a mark saved (1001, op 41) is the new list.
	 */
	@Test
	public void alertIsStoredCheckedAndSavedAndTheSettingsKeepSixtyCodes() throws Exception {
		home();
		Codes.app.SetRequest(815); // no menu names 813-815
		Phone.awaitScreen(815);
		Phone.press(Phone.DOWN);
		Phone.type("600000");
		Phone.press(Phone.DOWN);
		Phone.type("1"); // 上预警价: broken at once
		Phone.press(Phone.DOWN);
		Phone.type("0");
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(814);
		assertTrue(ConfigManager.quoteHeader, ConfigManager.quoteHeader.indexOf("\n600000|浦发银行|1|0|未报|") > 0);
		Codes.activeCanvas.checkPriceAlerts(true);
		assertTrue(awaitAlert().startsWith("浦发银行 上破"));
		ConfigManager.quoteHeader = "";
		ConfigManager.getInstance().loadConfig();
		assertTrue(ConfigManager.quoteHeader, ConfigManager.quoteHeader.indexOf("|已报|") > 0);
		Codes.app.SetRequest(813); // sends nothing itself: its timer (ScreenTask 16) asks for the quotes (op -58)
		Phone.await("the alert's live quote on 813", new Phone.Condition() {
			public boolean holds() {
				String[][] c = Codes.formState.cells;
				return Codes.formState.screenCode == 813 && c != null && c.length == 2 && c[1] != null && "浦发银行".equals(c[1][1]);
			}
		});

		home();
		Phone.type("104");
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(104);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(122);
		java.util.Vector list = Codes.activeCanvas.stockList = new java.util.Vector();
		for (int i = 0; i < 61; i++) {
			QuoteRecord r = new QuoteRecord();
			r.label = String.valueOf(600000 + i);
			r.suspended = i < 60;
			list.addElement(r);
		}
		Codes.formState.selectedIndex = 60;
		Phone.press(Phone.LEFT);
		assertEquals("已有60个自选股,无法再设新自选股!!", awaitAlert());
		assertFalse(((QuoteRecord) list.elementAt(60)).suspended);
		Codes.activeCanvas.stockList = null; // the made-up rows go
		ConfigManager.getInstance().selectedIndex = 0; // category 1 (Shanghai); type-50 requests leave 9 here

		home(); // again: 122 asks for its rows (op 40); the mark on row 0 saved with 1001 (op 41) is the new list
		Phone.type("104");
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(104);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the rows of 122", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 122 && Codes.activeCanvas.stockList != null;
			}
		});
		String code = ((QuoteRecord) Codes.activeCanvas.stockList.elementAt(0)).label;
		Codes.formState.selectedIndex = 0;
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SOFT1);
		Phone.awaitScreen(104);
		home();
		String[][] rows = openWatchList();
		assertEquals(2, rows.length);
		assertEquals(code, column(rows, 1));
	}
	/**
	 * Reports (iswarn.code 3): the intervals typed into form 403 are saved; after the trade login a
	 * filled order is reported once (ScreenTask 17, op 114) and the money it moved (ScreenTask 18, op -120).
	 */
	@Test
	public void filledOrderAndFundChangeAreReportedWithTheIntervalsOfForm403() throws Exception {
		home();
		SettingsForm form = Phone.openSettings(2); // 行情参数 403
		((javax.microedition.lcdui.TextField) form.get(5)).setString("1"); // 成交回报间隔(分)
		((javax.microedition.lcdui.TextField) form.get(6)).setString("2"); // 资金回报间隔(分)
		Phone.command(true);
		Phone.awaitSettingsMenu();
		ConfigManager c = ConfigManager.getInstance();
		c.refreshMinutes = c.reconnectMinutes = 0;
		c.loadConfig();
		assertEquals(1, c.refreshMinutes);
		assertEquals(2, c.reconnectMinutes);

		home();
		Phone.tradeLogin();
		assertNotNull(Codes.activeCanvas.expireTimer);
		TradeTest.openOrder(518, "600000");
		Phone.press(Phone.DOWN); // the price as loaded: filled at once
		String answer = TradeTest.order("100");
		String contract = answer.replaceAll(".*合同号：(\\d+).*", "$1");
		assertEquals(contract + ",", ConfigManager.lastCode);
		assertNotNull(Codes.activeCanvas.relogTimer);
		awaitNoAlert();
		new ScreenTask(Codes.activeCanvas, 17, 0).run();
		assertEquals("合同号为：" + contract + "已成交！", awaitAlert());
		assertEquals("", ConfigManager.lastCode);
		assertNull(Codes.activeCanvas.relogTimer);
		new ScreenTask(Codes.activeCanvas, 18, 0).run();
		assertEquals("尊敬的用户，您的账户有资金变动,请关注！", awaitAlert());

		// with an order waiting, a second trade login (97 logs out) starts both timers anew and stops the old ones
		Phone.press(Phone.SOFT2);
		TradeTest.openOrder(518, "600000");
		Phone.press(Phone.DOWN);
		TradeTest.order("100");
		java.util.Timer[] first = { Codes.activeCanvas.relogTimer, Codes.activeCanvas.expireTimer };
		assertNotNull(first[0]);
		Phone.press(Phone.SOFT2);
		Phone.tradeRelogin("888888");
		Phone.awaitScreen(500);
		assertNotSame(first[0], Codes.activeCanvas.relogTimer);
		assertNotSame(first[1], Codes.activeCanvas.expireTimer);
		for (int i = 0; i < 2; i++) {
			try {
				first[i].schedule(new java.util.TimerTask() {
					public void run() {
					}
				}, 3600000);
				fail("a timer of the first login still runs");
			} catch (IllegalStateException e) {
			}
		}
	}
}
