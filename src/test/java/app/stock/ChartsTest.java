package app.stock;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job: charts (issue 14). After the mobile login, command 03 opens the time-sharing chart 4 of
 * 上证指数 (connection row 560 first) and its request carries the code; command 5 switches to the
 * K-line 209, where UP/DOWN zoom (handleKey). With the config's tradeMode 1 the requests go out as
 * 94/95, whose replies the program parses as empty, so no chart rows arrive (see the report).
 */
public class ChartsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startHome();
		Phone.login();
	}

	/** Command 03; the first chart asks for the connection (560) first. */
	static void openTimeSharing() throws Exception {
		Phone.type("03");
		Phone.press(Phone.FIRE);
		if (Codes.formState.screenCode == 560)
			Phone.press(Phone.FIRE);
		Phone.awaitScreen(4);
		Phone.await("the time-sharing reply", new Phone.Condition() {
			public boolean holds() {
				return !Codes.formState.waiting;
			}
		});
	}

	@Test
	public void timeSharingOfTheIndexThenKLine() throws Exception {
		openTimeSharing();
		assertEquals("1A0001", Codes.listState.primaryKey);
		Phone.type("5");
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(209);
		Phone.press(Phone.UP); // zoom 0 (new screen) -> 1
		Phone.press(Phone.UP);
		assertEquals(2, Codes.formState.zoom);
	}

	/** Without rows the time cursor stays; the K-line zoom stays in 1..6. */
	@Test
	public void cursorWithoutRowsAndZoomRange() throws Exception {
		openTimeSharing();
		Phone.press(Phone.LEFT);
		assertEquals(0, Codes.activeCanvas.scrollIndex);
		Phone.type("5");
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(209);
		for (int i = 0; i < 7; i++)
			Phone.press(Phone.UP);
		assertEquals(6, Codes.formState.zoom);
		for (int i = 0; i < 7; i++)
			Phone.press(Phone.DOWN);
		assertEquals(1, Codes.formState.zoom);
	}
}
