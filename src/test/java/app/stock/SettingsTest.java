/*
 * Tests the settings forms opened from system menu 104. Each test opens a form with
 * Phone.openSettings, changes its items, then submits with Phone.command(true) or closes it with
 * command(false) and waits for the settings menu. A saved value is checked by overwriting it in
 * memory and calling reload, so it can only pass if the value comes back from the stored record.
 * The program is started once for the whole class, so every test works on the same running program
 * and saved record.
 */
package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: the settings forms of the system menu 104 (issue 19). */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startHome();
	}

	/** Reads the record saveSystemConfig wrote back through ConfigManager's own loader. */
	static ConfigManager reload() throws Exception {
		// getDeclaredMethod with setAccessible reaches the private loader, and invoking it on the
		// singleton refills its fields from the record.
		Method load = ConfigManager.class.getDeclaredMethod("loadSystemConfig");
		load.setAccessible(true);
		load.invoke(ConfigManager.getInstance());
		return ConfigManager.getInstance();
	}

	@Test
	public void displaySettingsRepaintWithTheNewSchemeAndFontAndAreSaved() throws Exception {
		SettingsForm form = Phone.openSettings(5);
		assertEquals("显示设置", form.getTitle());
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true); // 白底黑字
		((ChoiceGroup) form.get(1)).setSelectedIndex(2, true); // 大字体
		Phone.command(true);
		Phone.awaitSettingsMenu();
		assertEquals(1, ConfigManager.firstValue);
		assertEquals(Font.SIZE_LARGE, Codes.screenFont.getSize());
		// Zeroing both values first means the asserts below pass only if the loader reads 2 and 1
		// back from the record.
		ConfigManager.getInstance().sizeA = 0;
		ConfigManager.firstValue = 0;
		assertEquals(2, reload().sizeA);
		assertEquals(1, ConfigManager.firstValue);

		// 返回 closes the form and keeps what was saved
		form = Phone.openSettings(5);
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
		Phone.command(false);
		Phone.awaitSettingsMenu();
		assertEquals(1, ConfigManager.firstValue);
	}

	@Test
	public void quoteIntervalOutOfRangeShowsTheErrorThenTheFormAgain() throws Exception {
		SettingsForm form = Phone.openSettings(2);
		assertEquals("行情参数", form.getTitle());
		TextField interval = (TextField) form.get(1);
		// 2 lies below the range [3,600] named in the error text, so OK shows the error form
		// instead of saving.
		interval.setString("2");
		Phone.command(true);
		Phone.await("the error form", new Phone.Condition() {
			public boolean holds() {
				return !(Phone.current() instanceof SettingsForm);
			}
		});
		Form error = (Form) Phone.current();
		assertEquals("即时行情刷新间隔应在[3,600]秒之间", ((StringItem) error.get(0)).getText());
		Phone.command(true);
		Phone.await("the form again", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof SettingsForm;
			}
		});
		// The error's OK returns to this same form object, so the interval field reference is
		// still the one shown and can be set again.
		assertSame(form, Phone.current());
		interval.setString("20");
		Phone.command(true);
		Phone.awaitSettingsMenu();
		// Overwritten with 10 so that the 20 can only come from the record.
		ConfigManager.getInstance().refreshInterval = 10;
		assertEquals(20, reload().refreshInterval);
	}

	/** An emptied number field of 网络连接, 行情参数 or 显示设置: OK shows the form's error and changes nothing. */
	@Test
	public void anEmptiedNumberFieldShowsItsErrorAndChangesNothing() throws Exception {
		// Read before any form changes, so the last asserts show that a refused OK saved none of
		// the changed choices.
		int autoConnect = ConfigManager.autoConnect;
		int scheme = ConfigManager.firstValue;
		SettingsForm form = Phone.openSettings(0);
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, autoConnect == 0); // 自动连接网络
		emptyAndSubmit(form, 1, "连接网络超时错误");
		emptyAndSubmit(Phone.openSettings(2), 4, "资讯内容条数或回报间隔错误");
		form = Phone.openSettings(5);
		((ChoiceGroup) form.get(0)).setSelectedIndex(1 - scheme, true);
		emptyAndSubmit(form, 4, "菜单条目数错误");
		assertEquals(autoConnect, ConfigManager.autoConnect);
		assertEquals(scheme, ConfigManager.firstValue);
	}

	/** Empties field i, OK: the error form shows message; its OK returns to the form, whose 返回 closes it. */
	static void emptyAndSubmit(SettingsForm form, int i, String message) throws Exception {
		((TextField) form.get(i)).setString("");
		Phone.command(true);
		Phone.await("the error form", new Phone.Condition() {
			public boolean holds() {
				return !(Phone.current() instanceof SettingsForm);
			}
		});
		assertEquals(message, ((StringItem) ((Form) Phone.current()).get(0)).getText());
		Phone.command(true);
		Phone.await("the form again", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof SettingsForm;
			}
		});
		// 返回 closes the form without saving and leaves the settings menu showing, ready for the
		// next openSettings.
		Phone.command(false);
		Phone.awaitSettingsMenu();
	}
}
