package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job: home menu, sub-menus, the back chain, help, shortcuts, pause/resume and exit (issues 12, 10). */
public class MenuTest {
	@Test
	public void menusHelpShortcutsBackChainPauseAndExit() throws Exception {
		Phone.startHome();
		Phone.login();
		for (int i = 0; i < 14; i++)
			Phone.press(Phone.DOWN);
		assertEquals("item 15 shows on page 2 of the numbered list", 1, Codes.formState.page);
		Phone.type("*"); // the OK command: 帮助说明
		Phone.awaitScreen(106);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // 使用说明
		Phone.awaitScreen(602);
		Phone.type("#"); // the back command
		Phone.awaitScreen(106);
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		assertEquals("back on the item it was left by", 14, Codes.activeCanvas.panel.selectedIndex);

		Phone.type("00"); // hot-key help
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(603);
		assertNull("603 goes back to the home state", Codes.formState.getParent().getParent());
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);

		Phone.type("104"); // 系统设置 by its code, then its first item 网络连接 (form 401)
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(104);
		final App app = App.GetIns();
		Phone.press(Phone.FIRE);
		Phone.await("form 401", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof SettingsForm;
			}
		});
		final javax.microedition.lcdui.Displayable form = Phone.current();
		app.pauseApp();
		app.startApp();
		assertSame("resume shows the paused screen", form, App.CurrentCanvas);
		Thread.sleep(800); // the form takes commands after 700 ms
		app.commandAction(app.ComCancel, form);
		Phone.await("back on 104", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof TradeCanvas && Codes.formState.screenCode == 104;
			}
		});
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // 退出软件
		Phone.await("the exit", new Phone.Condition() {
			public boolean holds() {
				return App.GetIns() == null;
			}
		});
	}
}
