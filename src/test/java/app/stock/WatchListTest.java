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
				return Codes.formState.count == 560 || Codes.formState.count == 6;
			}
		});
		if (Codes.formState.count == 560) // first request: connection setup, 自动拨号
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
			Phone.startHome();
			Phone.login();
		}
		while (Phone.current() instanceof Alert)
			Phone.dismiss();
		if (Codes.formState.count != 0) {
			Phone.press(Phone.SOFT2);
			Phone.awaitScreen(0);
		}
	}

	static String awaitAlert() throws Exception {
		Phone.await("a message", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof Alert;
			}
		});
		String text = ((Alert) Phone.current()).getString();
		Phone.dismiss();
		return text;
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
	}

	/**
	 * Rules: an alert typed into 815 is stored (op 32 names it) and checked as ScreenTask 16 does
	 * (op -58): a break shows 预警信息 and the row is saved (RMS) as 已报; in 122 a 61st mark is refused.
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
	}
}
