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
		Phone.await("the server's answer", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof Alert;
			}
		});
		String text = ((Alert) Phone.current()).getString();
		Phone.dismiss();
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		return text;
	}

	/** The stand-in's list for 13800138000 shows; 8 (606) adds 600036 at the top, 11 (607) deletes 000002. */
	@Test
	public void watchListShowsTheServersRowsAndChangesWithAddAndDelete() throws Exception {
		Phone.startHome();
		Phone.login();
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
}
