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

	/** The stand-in's port; the program's resources name 8800. */
	static final int PORT = Integer.getInteger("stub.port", 8800).intValue();

	static void start() throws Exception {
		Thread server = new Thread() {
			public void run() {
				try {
					StockStubServer.main(new String[] { "127.0.0.1:" + PORT });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 100; i++) {
			try {
				new java.net.Socket("127.0.0.1", PORT).close();
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		System.setProperty("java.awt.headless", "true");
		System.setProperty("stub.sms.server", "127.0.0.1:" + PORT); // the phone's SMS device reports here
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
		await("the home menu", new Condition() {
			public boolean holds() {
				return current() instanceof TradeCanvas && Codes.formState.screenCode == 0;
			}
		});
	}

	/**
	 * From the home menu as startHome leaves it: opens item 1 (自选股票), which asks for the login
	 * (screen 408), types the stand-in's registered phone 13800138000, chooses 已激活过的用户请登陆
	 * and confirms; waits for the server's answer to request 546 (App.isPWChecked), dismisses its
	 * message; the watch list 6 that asked for the login then resumes, through the connection setup
	 * 560 (row 自动拨号) while no trade account is saved, and the user goes back to the home menu.
	 */
	static void login() throws Exception {
		loginToConnection();
		press(FIRE);
		awaitScreen(6);
		await("the watch list rows (op 38)", new Condition() {
			public boolean holds() {
				return App.GetIns().SelfStock != null;
			}
		});
		press(SOFT2);
		awaitScreen(0);
	}

	/** The steps of login() up to the connection setup 560 that the resumed watch list asks for. */
	static void loginToConnection() throws Exception {
		press(FIRE);
		awaitScreen(408);
		type("13800138000");
		press(DOWN);
		press(FIRE);
		await("the mobile login (546)", new Condition() {
			public boolean holds() {
				return App.isPWChecked && current() instanceof Alert;
			}
		});
		dismiss();
		await("the login screen after the message", new Condition() {
			public boolean holds() {
				return current() instanceof TradeCanvas;
			}
		});
		press(SOFT2); // back from the login: the watch list resumes at once, asking for the connection
		if (Codes.formState.screenCode != 560)
			throw new AssertionError("the request that asked for the login did not resume; screen " + Codes.formState.screenCode);
	}

	/**
	 * After login(): command 12 opens trading, which asks for the connection first (560, row 自动拨号)
	 * while none is set up, then for the trade login 550 (the saved accounts of op -53); moves the
	 * focus to 交易密码 (the stand-in's account 10001234 is the first saved one).
	 */
	static void openTradeLogin() throws Exception {
		type("12");
		press(FIRE);
		await("the connection or trade login screen", new Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 560 || Codes.formState.screenCode == 550 && Codes.activeCanvas.rows != null;
			}
		});
		if (Codes.formState.screenCode == 560) {
			press(FIRE);
			await("the trade login screen", new Condition() {
				public boolean holds() {
					return Codes.formState.screenCode == 550 && Codes.activeCanvas.rows != null;
				}
			});
		}
		press(DOWN);
		press(DOWN);
	}

	/** After login(): logs account 10001234 in with trade password 888888 (op 100); the trade menu 500 shows. */
	static void tradeLogin() throws Exception {
		openTradeLogin();
		type("888888");
		press(FIRE);
		awaitScreen(500);
	}

	/** On the trade menu 500: command 97 logs out and opens the trade login 550, where password is typed and confirmed. */
	static void tradeRelogin(String password) throws Exception {
		awaitScreen(500);
		type("97");
		press(FIRE);
		awaitScreen(550);
		press(DOWN);
		press(DOWN);
		type(password);
		press(FIRE);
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
		paint();
	}

	/**
	 * Once the key is handled, paints the screen as the phone's display would (the headless device
	 * never paints, and some screens take their input over while painting, e.g. 408). Returns the
	 * image painted.
	 */
	static javax.microedition.lcdui.Image paint() {
		final boolean[] done = new boolean[1];
		final javax.microedition.lcdui.Image[] image = new javax.microedition.lcdui.Image[1];
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				try {
					Displayable d = current();
					image[0] = javax.microedition.lcdui.Image.createImage(d.getWidth(), d.getHeight());
					display().paint(image[0].getGraphics());
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			try {
				if (!done[0])
					done.wait(5000);
			} catch (InterruptedException e) {
			}
		}
		return image[0];
	}

	/** The 确定 (ok) or 返回 command of the form shown; a SettingsForm takes commands 700 ms after it opens. */
	static void command(boolean ok) throws InterruptedException {
		await("the form to take commands", new Condition() {
			public boolean holds() {
				return !(current() instanceof SettingsForm) || ((SettingsForm) current()).isExpired();
			}
		});
		display().commandAction(ok ? App.GetIns().ComOk : App.GetIns().ComCancel, current());
	}

	/** Home menu item 系统设置 (13th) unless menu 104 shows, then its item `item`; returns the settings form it opens. */
	static SettingsForm openSettings(int item) throws Exception {
		if (Codes.formState.screenCode == 0) {
			for (int i = 0; i < 12; i++)
				press(DOWN);
			press(FIRE);
			awaitScreen(104);
		}
		while (Codes.activeCanvas.panel.selectedIndex > 0)
			press(UP);
		for (int i = 0; i < item; i++)
			press(DOWN);
		press(FIRE);
		await("a settings form", new Condition() {
			public boolean holds() {
				return current() instanceof SettingsForm;
			}
		});
		return (SettingsForm) current();
	}

	/** After a settings form's OK or back: the menu 104 shows again. */
	static void awaitSettingsMenu() throws InterruptedException {
		await("menu 104 again", new Condition() {
			public boolean holds() {
				return current() instanceof TradeCanvas && Codes.formState.screenCode == 104;
			}
		});
	}

	/** Types digits and '*' / '#' on the keypad. */
	static void type(String keys) {
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	static void awaitScreen(final int code) throws InterruptedException {
		await("screen " + code, new Condition() {
			public boolean holds() {
				return Codes.formState != null && Codes.formState.screenCode == code;
			}
		});
	}

	static void await(String what, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 40000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; screen "
						+ (Codes.formState == null ? "none" : String.valueOf(Codes.formState.screenCode)));
			Thread.sleep(50);
		}
	}
}
