package app.stock;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job: activation by SMS and mobile login (screen 408, request 546), issue 11. */
public class LoginTest {
	@Test
	public void probe() throws Exception {
		Phone.startHome();
		Phone.login();
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(560);
		Thread.sleep(1000);
		System.out.println("A screen " + Codes.formState.count + " cur " + Phone.current()+" next "+Codes.activeCanvas.nextState.count);
		Phone.press(Phone.FIRE);
		Thread.sleep(2000);
		System.out.println("B screen " + Codes.formState.count + " cur " + Phone.current());
		if (Phone.current() instanceof javax.microedition.lcdui.Alert) { System.out.println("alert " + ((javax.microedition.lcdui.Alert) Phone.current()).getString()); Phone.dismiss(); }
		Thread.sleep(2000);
		System.out.println("C screen " + Codes.formState.count + " cur " + Phone.current());
	}
}
