package app.stock;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stub.server.StockStubServer;

/**
 * Test helper: starts the stand-in server and the program (MIDlet app.stock.App) in MicroEmulator's
 * headless device, then presses keys as a user would. Each test class runs in its own JVM.
 */
final class Phone {
	/** Key codes of MicroEmulator's default device. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, CLEAR = -8;

	interface Condition {
		boolean holds();
	}

	static void start() throws Exception {
		Thread server = new Thread() {
			public void run() {
				try {
					StockStubServer.main(new String[] { "127.0.0.1:8800" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 100; i++) {
			try {
				new java.net.Socket("127.0.0.1", 8800).close();
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		System.setProperty("java.awt.headless", "true");
		Thread phone = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "app.stock.App" });
			}
		};
		phone.setDaemon(true);
		phone.start();
		await("the program starts", new Condition() {
			public boolean holds() {
				return App.GetIns() != null && Codes.activeCanvas != null;
			}
		});
	}

	/** Starts the program and dismisses the first-run disclaimer, so the home menu shows. */
	static void startHome() throws Exception {
		start();
		await("the disclaimer", new Condition() {
			public boolean holds() {
				return current() instanceof Alert;
			}
		});
		dismiss();
		awaitScreen(0);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(App.GetIns()).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** The soft key of the alert now shown. */
	static void dismiss() {
		display().commandAction(Alert.DISMISS_COMMAND, current());
	}

	static void press(int key) {
		display().keyPressed(key);
		display().keyReleased(key);
	}

	/** Types digits and '*' / '#' on the keypad. */
	static void type(String keys) {
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	static void awaitScreen(final int code) throws InterruptedException {
		await("screen " + code, new Condition() {
			public boolean holds() {
				return Codes.formState != null && Codes.formState.count == code;
			}
		});
	}

	static void await(String what, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 40000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; screen "
						+ (Codes.formState == null ? "none" : String.valueOf(Codes.formState.count)));
			Thread.sleep(50);
		}
	}
}
