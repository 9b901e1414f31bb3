package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job: trade login, order entry, confirmation, submission and cancel (issue 17). */
public class TradeTest {
	/** After a refused trade login: back on 550 the password is typed again; OK logs in and opens the trade menu 500. */
	static void retryTradeLogin(String password) throws InterruptedException {
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(550);
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		Phone.type(password);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(500);
		assertTrue(App.Jylogin);
	}

	/** The timer threads (java.util.Timer) running now. */
	static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().startsWith("Timer-"))
				n++;
		return n;
	}

	static String message() throws InterruptedException {
		Phone.await("a message", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof Alert;
			}
		});
		String text = ((Alert) Phone.current()).getString();
		Phone.dismiss();
		return text;
	}

	/** From the trade menu: item 518 (buy) or 522 (sell), the code typed; waits for the stand-in's price (op -106/-105). */
	static void openOrder(final int item, final String code) throws Exception {
		typeOrderCode(item, code);
		Phone.await("the price of " + code, new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == item && Codes.formState.loadState == 1;
			}
		});
	}

	static void typeOrderCode(final int item, final String code) throws Exception {
		Phone.awaitScreen(500);
		while (Codes.activeCanvas.panel.selectedIndex > 0)
			Phone.press(Phone.UP);
		if (item == 522)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(item);
		// the form keeps the field of the last order: up to the account, down to the code
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		Phone.type(code);
	}

	/** Down to the amount, typed, OK shows the confirmation 577, '*' agrees; the server's answer is returned. */
	static String order(String amount) throws Exception {
		Phone.press(Phone.DOWN);
		Phone.type(amount);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(577);
		assertTrue(Codes.formState.message.indexOf("数量:" + amount) > 0);
		Phone.type("*");
		return message();
	}

	/** Right after the -106 reply: the form shows the code, name and price, its panel the stock's quote (labels as on 3). */
	static void assertPanel(String[][] quote) {
		QuoteData panel = Codes.activeCanvas.amountPanel.primary;
		assertEquals("600519", panel.name);
		assertEquals("贵州茅台", panel.code);
		assertEquals(quote[2][1], AmountPanel.priceText);
		assertEquals(quote[2][1], panel.ratio);
		String[] labels = { "买一", "买二", "买三", "买四", "买五", "卖一", "卖二", "卖三", "卖四", "卖五" };
		for (int i = 0; i < 10; i++) {
			int k = java.util.Arrays.asList(quote[0]).indexOf(labels[i]);
			assertEquals(labels[i], quote[1][k], panel.table[i][0]);
			assertEquals(labels[i], quote[2][k], panel.table[i][1]);
		}
		assertEquals(quote[2][9], panel.title); // 总手
		assertEquals(quote[2][11], panel.extra); // 现手
		assertEquals(quote[2][3], panel.percent); // 幅度
		int prev = Integer.parseInt(quote[2][4].replace(".", "")); // 昨收 in cents: the limits are 10 % off it
		assertEquals(prev * 11 + 5 - (prev * 11 + 5) % 10, Integer.parseInt(panel.value.replace(".", "")) * 10);
		assertEquals(prev * 9 + 5 - (prev * 9 + 5) % 10, Integer.parseInt(panel.status.replace(".", "")) * 10);
	}

	@Test
	public void tradeLoginBuySellConfirmAndCancel() throws Exception {
		System.setProperty("stub.stepMillis", "3600000"); // the market stands still
		Phone.startHome();
		Phone.login();
		// the quote 3 of 600519: its order book, volume and change, which the order form's panel shows too
		QuotesTest.command("600519");
		QuotesTest.awaitData(3, "600519");
		String[][] quote = Codes.formState.cells;
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		Phone.openTradeLogin();
		// moving the focus off the empty 交易密码 row and back leaves no masking timer behind
		int timers = timerThreads();
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.UP);
			Phone.press(Phone.DOWN);
		}
		Thread.sleep(300);
		assertTrue(timerThreads() < timers + 3);
		Phone.type("000000");
		Phone.press(Phone.FIRE);
		assertEquals("交易密码错误！", message());
		assertFalse(App.Jylogin);
		retryTradeLogin("888888");

		// 1000 shares of 600519 (about 185 yuan) cost more than the 100000 yuan of the account
		openOrder(518, "600519");
		Phone.paint();
		assertPanel(quote);
		Phone.press(Phone.DOWN);
		Phone.type("0");
		String answer = order("1000");
		assertTrue(answer, answer.startsWith("可用资金不足"));

		// an order that stays open: a buy just below the price, or a sell just above it
		Phone.press(Phone.SOFT2);
		openOrder(518, "000002");
		String price = App.GetIns().price;
		boolean buy = !price.endsWith("0");
		if (!buy) {
			Phone.press(Phone.SOFT2);
			openOrder(522, "000002");
		}
		Phone.press(Phone.DOWN);
		Phone.type(buy ? "0" : "9");
		answer = order("100");
		assertTrue(answer, answer.startsWith((buy ? "买入" : "卖出") + "委托已提交，合同号："));
		String contract = answer.substring(answer.indexOf('：') + 1, answer.indexOf('。'));

		// 610 lists it; OK on it cancels it (596)
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(500);
		Phone.type("98");
		Phone.press(Phone.FIRE);
		Phone.await("the open orders", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 610 && Codes.formState.table != null && Codes.formState.table.length == 2;
			}
		});
		assertEquals(contract, Codes.formState.table[1][TradePacket.contractIndex]);
		Phone.press(Phone.FIRE);
		assertEquals("撤单成功，合同号：" + contract, message());

		// a code the server doesn't know: its message
		Phone.press(Phone.SOFT2);
		typeOrderCode(518, "600999");
		assertEquals("证券代码600999不存在！", message());
	}
}
