package app.stock;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Job: connection setup, request 560 (issue 10). */
public class SetupTest {
	/** Everything printed from the start: the stand-in's log ([stub]) and the program's (Test ok). */
	static final StringBuffer out = new StringBuffer();

	static int count(String text, int from) {
		int n = 0;
		for (int i = out.indexOf(text, from); i >= 0; i = out.indexOf(text, i + 1))
			n++;
		return n;
	}

	static void awaitLog(final String text, final int times, final int from) throws InterruptedException {
		Phone.await(times + " x " + text, new Phone.Condition() {
			public boolean holds() {
				return count(text, from) >= times;
			}
		});
	}

	/**
	 * The first request after the login asks for the connection: rows 自动拨号 and the connect types of
	 * public text 92 (socket chosen). 直连HTTP sends the parked request as an HTTP POST. Shown again
	 * (as LoginAction and form 300 show it), it marks HTTP; 自动拨号 then tries socket and HTTP with
	 * the same request and keeps the first answer.
	 */
	@Test
	public void httpThenAutomaticConnection() throws Exception {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				out.append((char) b);
			}
		}, true));
		Phone.startHome();
		Phone.loginToConnection();
		String[][] rows = Codes.formState.table;
		assertEquals("自动拨号 直连Socket 直连HTTP", rows[0][0] + " " + rows[1][0] + " " + rows[2][0]);
		assertEquals(1, Codes.formState.selectedIndex);
		Phone.press(Phone.DOWN);
		int mark = out.length();
		Phone.press(Phone.FIRE);
		awaitLog(": HTTP POST", 1, mark);
		Phone.awaitScreen(6);
		// screen 6 shows as the request goes out; stopped is set once its reply is handled. A reply
		// handled later lands on the screen then shown (560: it resets the rows' total, UP is lost)
		Phone.await("the HTTP reply handled", new Phone.Condition() {
			public boolean holds() {
				return NetworkClient.stopped;
			}
		});
		assertEquals(1, ConfigManager.connectType);

		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		App.GetIns().SetRequest(560);
		Phone.awaitScreen(560);
		assertEquals(2, Codes.formState.selectedIndex);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		mark = out.length();
		Phone.press(Phone.FIRE);
		awaitLog("Test ok: 127.0.0.1", 1, mark);
		awaitLog("[stub] 127.0.0.1: action", 2, mark);
		assertEquals(1, count(": HTTP POST", mark));
		assertEquals(1, count("Test ok", mark));
		Phone.awaitScreen(6);
		assertEquals(1, ConfigManager.connectMode);
		assertTrue(ConfigManager.connectType == 1 || ConfigManager.connectType == 2);
	}
}
