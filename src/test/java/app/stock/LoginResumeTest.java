package app.stock;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * Faults of the mobile login (LoginTest's group; its own program, as LoginTest's test needs an
 * unactivated start): the watch list 6 that asked for the login was not sent after it, and the
 * lookup check the login reply arms (refreshPending) was left to the next reply, so 查询资金 after
 * the trade login showed 没有找到该股票.
 */
public class LoginResumeTest {
	@Test
	public void theRequestThatAskedForTheLoginRunsAfterItAndLeavesNoCheckBehind() throws Exception {
		Phone.startHome();
		Phone.login(); // item 1 -> 408 -> 546, then 560 and the watch list (op 38) resume
		Phone.tradeLogin();
		QueryTest.openTradeItem(5, 505); // 查询资金 -> op 116
		assertEquals("人民币", QueryTest.rows()[1][0]);
		assertFalse(Phone.current() instanceof Alert);
	}
}
