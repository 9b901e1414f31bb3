package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job: start, splash, disclaimer and connection setup (issue 10). */
public class StartTest {
	@Test
	public void splashGetsTheServerAddressThenTheDisclaimerThenTheHomeMenu() throws Exception {
		Phone.start();
		final Object[] splash = new Object[1];
		Phone.await("the disclaimer", new Phone.Condition() {
			public boolean holds() {
				if (Phone.current() instanceof SplashCanvas)
					splash[0] = Phone.current();
				return Phone.current() instanceof Alert;
			}
		});
		Field success = SplashCanvas.class.getDeclaredField("success");
		success.setAccessible(true);
		assertTrue("the stand-in answered op 2", splash[0] == null || success.getBoolean(splash[0]));
		// the first run saved the bundled password (pw.code, empty) for the number and read it back
		assertEquals("", ConfigManager.savedPassword);
		Phone.dismiss();
		Phone.await("the home menu", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof TradeCanvas && Codes.formState.screenCode == 0;
			}
		});
	}
}
