package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job: the hidden command 860306 shows the server fields of 网络连接 (401); a new port is saved and used (issue 19). */
public class ServerSettingsTest {
	static int connections;

	/** A second server: counts the connections it takes and passes their bytes on to the stand-in. */
	static int relay() throws Exception {
		final ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket in = ss.accept();
						Socket out = new Socket("127.0.0.1", Phone.PORT);
						connections++;
						pipe(in.getInputStream(), out.getOutputStream());
						pipe(out.getInputStream(), in.getOutputStream());
					}
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	static void pipe(final InputStream from, final OutputStream to) {
		Thread t = new Thread() {
			public void run() {
				byte[] b = new byte[4096];
				try {
					for (int n; (n = from.read(b)) > 0;) {
						to.write(b, 0, n);
						to.flush();
					}
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void hiddenCommandShowsServerFieldsAndTheNewPortIsSavedAndUsed() throws Exception {
		Phone.startHome();
		int port = relay();
		Phone.type("860306");
		Phone.press(Phone.FIRE);
		Phone.type("104"); // typed, so that the home menu's selection stays on its first item for login()
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(104);
		SettingsForm form = Phone.openSettings(0); // 网络连接
		TextField portField = (TextField) form.get(3);
		assertEquals("服务器端口", portField.getLabel());
		assertEquals("服务器地址", form.get(4).getLabel());
		portField.setString(String.valueOf(port));
		Phone.command(true);
		Phone.awaitSettingsMenu();
		ConfigManager.port = 1;
		SettingsTest.reload();
		assertEquals("saved in the record", port, ConfigManager.port);

		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		Phone.login();
		assertTrue("the requests went to the new port", connections > 0);
	}
}
