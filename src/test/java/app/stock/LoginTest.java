package app.stock;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job: activation by SMS and mobile login (screen 408, request 546), issue 11. */
public class LoginTest {
	static LoginScreen screen() {
		return Codes.activeCanvas.loginScreen;
	}

	/**
	 * Every screen asks for the login first. 13900139000 is not activated: a wrong length is refused
	 * on the screen, the number by the server; after the activation SMS it logs in, and a user
	 * without an account then sees 560 before the screen.
	 */
	@Test
	public void unactivatedNumberLogsInAfterTheActivationSms() throws Exception {
		Phone.startHome();
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(408);
		Phone.type("1390");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("长度不符!", LoginScreen.getHintText(screen()));
		Phone.press(Phone.UP);
		Phone.type("0139000");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the refusal", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof Alert;
			}
		});
		assertTrue(((Alert) Phone.current()).getString().indexOf("尚未激活") >= 0);
		assertFalse(App.isPWChecked);
		Phone.dismiss();
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);

		Phone.press(Phone.FIRE);
		Phone.awaitScreen(408);
		Phone.type("13900139000");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // 将产生0.1元信息费: the activation SMS
		Phone.await("the SMS", new Phone.Condition() {
			public boolean holds() {
				return screen().smsSent;
			}
		});
		assertEquals("激活短信发送成功!", LoginScreen.getHintText(screen()));
		assertFalse(App.isPWChecked);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the login", new Phone.Condition() {
			public boolean holds() {
				return App.isPWChecked && Phone.current() instanceof Alert;
			}
		});
		Phone.dismiss();
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(560);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(6);
	}
}
