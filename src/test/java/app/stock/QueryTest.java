package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: trade queries, history, bank transfers and password changes (issue 18). */
public class QueryTest {
	/** Item n of the trade menu 500 (QuoteConfig.menuTitleTables[4]); the menu keeps its last item. */
	static void openTradeItem(int n, int screen) throws Exception {
		Phone.awaitScreen(500);
		while (Codes.activeCanvas.panel.selectedIndex != n)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(screen);
	}

	/** The rows of the query shown (row 0 the header), once its reply is in. */
	static String[][] rows() throws Exception {
		Phone.await("the reply rows", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.table != null && !Codes.formState.waiting;
			}
		});
		return Codes.formState.table;
	}

	@Test
	public void anOrderShowsInTodaysOrdersFundsAndHistoryAndThePasswordChangeHoldsAtTheNextLogin() throws Exception {
		System.setProperty("stub.stepMillis", "3600000"); // the market stands still
		Phone.startHome();
		Phone.login();
		Phone.tradeLogin();
		TradeTest.openOrder(518, "000002");
		Phone.press(Phone.DOWN); // the price as loaded
		String answer = TradeTest.order("100");
		Phone.press(Phone.SOFT2);
		openTradeItem(2, 503); // 当日委托 -> op 113
		String[][] table = rows();
		assertTrue(answer, answer.indexOf("合同号：" + table[1][0]) > 0);
		String price = table[1][4];
		Phone.press(Phone.SOFT2);
		openTradeItem(5, 505); // 查询资金 -> op 116
		table = rows();
		assertEquals("人民币", table[1][0]);
		assertEquals(100000 - 100 * Double.parseDouble(price) - 5, Double.parseDouble(table[1][1]), 0.001);
		Phone.press(Phone.SOFT2);
		table = history(7, 507, 517, null, null); // 历史成交 of the last 7 days
		assertTrue(answer, answer.indexOf("合同号：" + table[1][0]) > 0);
		String today = table[1][10];
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.SOFT2);
		table = history(9, 509, 516, today, today); // 查询流水 of today (the form presets yesterday)
		assertEquals(2, table.length);
		assertEquals(today, table[1][0]);
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.SOFT2);
		openTradeItem(11, 513); // 修改密码 -> 交易密码 -> form 511
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(511);
		Phone.press(Phone.DOWN);
		Phone.type("888888");
		Phone.press(Phone.DOWN);
		Phone.type("123456");
		Phone.press(Phone.DOWN);
		Phone.type("123456");
		Phone.press(Phone.FIRE); // -> 515, op 112
		assertEquals("交易密码修改成功！", TradeTest.message());
		// the next trade login (command 97 logs out and opens 550): the old password fails, the new one works
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.SOFT2);
		Phone.tradeRelogin("888888");
		assertEquals("交易密码错误！", TradeTest.message());
		TradeTest.retryTradeLogin("123456");
		openTradeItem(12, 512); // 重新登录: OK logs out and asks for the trade login
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(550);
		assertTrue(!App.Jylogin);
	}

	/** OK on a date form (507 -> 517 op 115, 509 -> 516 op 125) with the range typed or as preset. */
	static String[][] history(int item, int form, int result, String from, String to) throws Exception {
		openTradeItem(item, form);
		if (from != null) {
			Phone.press(Phone.DOWN);
			Phone.type(from);
			Phone.press(Phone.DOWN);
			Phone.type(to);
		}
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(result);
		return rows();
	}
}
