package app.stock;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job: information pages (request type 20, op 16), issue 16. Both tests share one program (the gate test first). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest {
	static boolean started;

	/** Starts the program once; a later test begins logged in on the home menu. */
	static void home(boolean login) throws Exception {
		if (!started) {
			started = true;
			Phone.startHome();
			if (login)
				Phone.login();
		} else {
			App.GetIns().SetRequest(0);
		}
	}

	static void awaitList(final String first) throws InterruptedException {
		Phone.await("the list starting with " + first, new Phone.Condition() {
			public boolean holds() {
				RequestState s = Codes.formState;
				return !s.waiting && s.loadState == 1 && s.lookupB != null && first.equals(s.lookupB[0]);
			}
		});
	}

	/** Home item 6 资讯信息 shows the stand-in's info menu; an entry opens its list, an entry of that its text. */
	@Test
	public void infoPageShowsTheListAndAChosenEntrysText() throws Exception {
		home(true);
		for (int i = 0; i < 5; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(301);
		awaitList("财经要闻");
		Phone.press(Phone.FIRE);
		awaitList("模拟行情服务说明");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the text", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.loadState == 2 && Codes.formState.lines != null;
			}
		});
		assertEquals("交易规则提示", Codes.formState.lines.elementAt(0));
		assertTrue(Codes.formState.lookupB[0].indexOf("100股的整数倍") > 0);
	}

	/**
	 * Up on the first entry wraps to the last (系统公告); 我要提问 624 and 我要咨询 625 open only
	 * after the mobile login (App.isPWChecked).
	 */
	@Test
	public void gateOfTheQuestionFormsAndListSelectionWrap() throws Exception {
		home(false);
		for (int code = 624; code <= 625; code++) {
			App.GetIns().SetRequest(code);
			Phone.paint();
			assertFalse(Phone.current() instanceof SettingsForm);
		}
		App.GetIns().SetRequest(0);
		Phone.login();
		App.GetIns().SetRequest(625);
		Phone.await("the form 我要咨询", new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof SettingsForm;
			}
		});
		Phone.command(false);

		App.GetIns().SetRequest(301);
		awaitList("财经要闻");
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		awaitList("当前模拟交易日");
		assertEquals("系统公告", Codes.formState.title);
	}

	/**
	 * 实时播报 switched on in 行情参数 403 (offered when key.code's part 19 is "1", as flagText here):
	 * the mode-15 timer asks for the broadcast (op 17) and its notice, the stand-in's index reports, arrives.
	 */
	@Test
	public void realtimeBroadcastOnFetchesTheNotice() throws Exception {
		home(false);
		ConfigManager.flagText = "1";
		SettingsForm form = Phone.openSettings(2); // 行情参数 403
		for (int i = 0; i < form.size(); i++)
			if ("实时播报".equals(form.get(i).getLabel()))
				((javax.microedition.lcdui.ChoiceGroup) form.get(i)).setSelectedIndex(0, true);
		Phone.command(true);
		Phone.await("the broadcast notice", new Phone.Condition() {
			public boolean holds() {
				return Codes.activeCanvas.noticeText.startsWith("上证指数(");
			}
		});
		assertTrue(ConfigManager.getInstance().soundOn);
		assertEquals(Codes.activeCanvas.noticeText, Codes.formState.message);
	}
}
