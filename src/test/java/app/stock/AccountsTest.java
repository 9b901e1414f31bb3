package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * Job: trade account management (issue 17): add an account through 104 → 121 → 552 → 553 → 555 → 208,
 * delete one through 104 → 121 → 551 → 559.
 */
public class AccountsTest {
	/** From the home menu after login(): 104 (typed), 帐户管理 (121). */
	static void openAccountMenu() throws Exception {
		Phone.type("104");
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(104);
		for (int i = 0; i < 4; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(121);
	}

	/** On 121, item 删除交易帐户 selected: OK opens 551; returns the numbers of the saved accounts (op -53) it lists. */
	static String accountList() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.await("the saved accounts", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 551 && Codes.formState.loadState == 1;
			}
		});
		String list = "";
		for (int i = 0; i < Codes.activeCanvas.rows.size(); i++)
			list += ((RowItem) Codes.activeCanvas.rows.elementAt(i)).extra + " ";
		return list;
	}

	/** From the home menu after login(): 104, 帐户管理 (121), 添加交易帐户; the broker list of op -56 shows. */
	static void openBrokers() throws Exception {
		openAccountMenu();
		Phone.press(Phone.FIRE);
		Phone.await("the brokers", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 560 || Codes.formState.screenCode == 552 && Codes.formState.labels != null;
			}
		});
		if (Codes.formState.screenCode == 560) {
			Phone.press(Phone.FIRE);
			Phone.await("the brokers", new Phone.Condition() {
				public boolean holds() {
					return Codes.formState.screenCode == 552 && Codes.formState.labels != null;
				}
			});
		}
	}

	/** On 552: the first broker (模拟证券), its branches (-55) open 555; account and password typed, OK sends 208 (-48). */
	static void addAccount(String account, String password) throws Exception {
		assertEquals("模拟证券", Codes.formState.labels[0]);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(555);
		Phone.press(Phone.DOWN);
		Phone.type(account);
		Phone.press(Phone.DOWN);
		Phone.type(password);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void addAccountAppearsInTradeLoginListDeleteRemovesIt() throws Exception {
		Phone.startHome();
		Phone.login();
		openBrokers();
		// the server refuses a wrong trade password; its message shows and nothing is saved
		addAccount("10005678", "000000");
		assertEquals("交易密码错误！", TradeTest.message());
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(121);
		Phone.press(Phone.FIRE);
		Phone.await("the brokers again", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode == 552 && Codes.formState.labels != null;
			}
		});
		addAccount("10005678", "123123");
		Phone.await("the way back from 208", new Phone.Condition() {
			public boolean holds() {
				return Codes.formState.screenCode != 208 && Codes.formState.screenCode != 555;
			}
		});
		for (int i = 0; i < 3 && Codes.formState.screenCode != 0; i++)
			Phone.press(Phone.SOFT2); // back over the menus 121 and 104
		Phone.awaitScreen(0);
		Phone.openTradeLogin();
		boolean found = false;
		for (int i = 0; i < Codes.activeCanvas.rows.size(); i++)
			found |= "10005678".equals(((RowItem) Codes.activeCanvas.rows.elementAt(i)).extra);
		assertTrue(found);

		// 删除交易帐户: OK on the second account; 559 saves the others (op -54) and goes back to 121
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		openAccountMenu();
		Phone.press(Phone.DOWN);
		assertEquals("10001234 10005678 ", accountList());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(121);
		assertEquals("10001234 ", accountList());

		// with the last account deleted too, the trade login 550 still shows its rows: the password typed
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(121);
		assertEquals("", accountList());
		Phone.press(Phone.SOFT2);
		Phone.awaitScreen(121);
		for (int i = 0; i < 3 && Codes.formState.screenCode != 0; i++)
			Phone.press(Phone.SOFT2);
		Phone.awaitScreen(0);
		Phone.openTradeLogin();
		Phone.type("1");
		assertEquals("1", Codes.pinInput);
	}
}
