/*
 * Builds one LCDUI form whose contents depend on a numeric form type: registration (300), network
 * settings (401), a key-reset notice (402), quote parameters (403), display settings (406), stock
 * switch (407), a form described by attribute strings in Codes.formState.table (409), question and
 * consultation entry (624, 625) and a wait notice (902). The constructor creates the items for
 * that type, appends them and keeps them in fields. submit() reads the same fields back under the
 * same type, validates them, and writes ConfigManager, App or TradeCanvas state before saving or
 * issuing a request through app.SetRequest. When submit returns false, errorMessage holds the
 * reason. onClose undoes per-type navigation state.
 */
package app.stock;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

//-----------------------------------------------------------------------------
public final class SettingsForm extends Form {
//-----------------------------------------------------------------------------
	public Displayable parentScreen;
	//---------------------------------------------------------------------------
	private App app = App.GetIns();
	//---------------------------------------------------------------------------
	private int formType;
	/**
	 * Set once in the constructor and used only by isExpired.
	 */
	private long openTime;
	//---------------------------------------------------------------------------
	private TextField textFields[];
	/**
	 * The same fields serve unrelated choices per form type: in 401 trendRefreshGroup holds the
	 * auto-connect checkbox, in 406 realtimeRefreshGroup holds the colour scheme and pageSizeGroup
	 * the grid-display option, so submit must run under the type that created them.
	 */
	private ChoiceGroup realtimeRefreshGroup, trendRefreshGroup, pageSizeGroup, fontSizeGroup, menuFontSizeGroup;
	/**
	 * serverAutoGroup exists only for 401 and the rest only for 403; indexQuoteGroup stays null
	 * unless c.vibrate was true at construction, which submit checks.
	 */
	private ChoiceGroup serverAutoGroup, scrollSpeedGroup, realtimeQuoteGroup, indexQuoteGroup, klineAdjustGroup;

	/**
	 * Reset to "" on construction and set by submit before each false return; a successful submit
	 * leaves it unchanged.
	 */
	public String errorMessage;
	//---------------------------------------------------------------------------
	public final boolean isExpired() {
        // True once more than 700 ms have passed since construction, e.g. opened at 1000 ms: 1700
        // gives false, 1701 gives true.
        if (System.currentTimeMillis() - openTime > 700)
            return true;
        else
            return false;
	}

	// Returns the value of attr="..." inside s, or "" if it is absent
	private static String extractAttribute(String s, String attr) {
		int index, end;
		String key;
		// Matches the first occurrence of the key anywhere in s. Example: s = type="text"
		// title="Name", attr "title": the key is found at 12, index moves past the name plus '='
		// and '"' to 19, the closing quote is at 23, giving "Name".
		key = attr + "=\"";
		index = s.indexOf(key);
		if (index >= 0) {
			index += (attr.length() + 2);
			end = s.indexOf("\"", index);
			if (end >= 0) {
				return s.substring(index, end);
			}
		}
		// Reached both when the key is absent and when its value has no closing quote.
		return "";
	}

	//---------------------------------------------------------------------------
	public SettingsForm(int formType, Displayable parent) {
		super("");
		// parent must be a TradeCanvas or another SettingsForm, otherwise the cast throws; nested
		// settings forms thus all point back to the first canvas.
		if (parent instanceof TradeCanvas)
			parentScreen = parent;
		else
			parentScreen = ((SettingsForm) parent).parentScreen;
		errorMessage = "";
		String text;

		this.formType = formType;
		openTime = System.currentTimeMillis();

		ConfigManager c = ConfigManager.getInstance();

		// An unlisted type leaves an empty untitled form with textFields null.
		switch (formType) {
			//-----------------------------------------------------------------------------
			case 300: {
				setTitle("软件注册");
				textFields = new TextField[1];
				String mobileCode = "";
				// The phone number is prefilled only when mobileType is "2", readType is false and
				// the stored code is longer than 3 characters.
				if (App.mobileType.compareTo("2") == 0 && !App.readType && App.mobileCode.length() > 3) {
					mobileCode = App.mobileCode;
				}
				textFields[0] = new TextField("手机(小灵通)号码", mobileCode, 16, TextField.PHONENUMBER);
				append(textFields[0]);
				break;
			}
			//-----------------------------------------------------------------------------
			case 401: {
				setTitle("网络连接");
				textFields = new TextField[4];
				// The auto-connect checkbox lives in trendRefreshGroup; submit 401 reads it back
				// from there. textFields[2] is never used.
				trendRefreshGroup = new ChoiceGroup("网络连接选项", ChoiceGroup.MULTIPLE);
				trendRefreshGroup.append("自动连接网络", null);
				trendRefreshGroup.setSelectedIndex(0, ConfigManager.autoConnect == 1);
				append(trendRefreshGroup);

				textFields[3] = new TextField("连接网络超时(秒)", Integer.toString(ConfigManager.connectTimeout), 3, TextField.NUMERIC);
				append(textFields[3]);

				text = (ConfigManager.loginOptionType == 0) ? "密码选项" : "登录选项";

				// Built with a title that depends on loginOptionType but never appended to this
				// form.
				fontSizeGroup = new ChoiceGroup(text, ChoiceGroup.MULTIPLE);
				serverAutoGroup = new ChoiceGroup("服务器选项", ChoiceGroup.MULTIPLE);
				serverAutoGroup.append("自动更新服务器地址", null);
				serverAutoGroup.setSelectedIndex(0, c.autoUpdateServer);

				textFields[1] = new TextField("服务器端口", Integer.toString(ConfigManager.port), 5, TextField.NUMERIC);
				// Both server fields are always created but appended only when showServerSettings
				// is set; hidden, they still return their initial values, so submit writes the
				// current address and port back.
				textFields[0] = new TextField("服务器地址", ConfigManager.addressList, 256, TextField.ANY);

				append(serverAutoGroup);
				if (TradeCanvas.showServerSettings) {
					append(textFields[1]);
					append(textFields[0]);
				}
				if (TradeCanvas.showNetworkError) {
					append(App.errorMsg);
				}
				break;
			}
			//-----------------------------------------------------------------------------
			case 402:
				// No fields; submit has no case for 402, so it falls through to the shared save
				// and returns true on success.
				setTitle("按键设置");
				append("点击[确定]将清除当前所有功能按键的功能,并当首次点击每个功能按键时会让你重新指定它的功能.\n点击[取消]保留当前按键设置.");
				break;

			//-----------------------------------------------------------------------------
			case 403:
				setTitle("行情参数");
				// Indices 2 and 3 stay null; 5 and 6 are filled only for the matching accountType,
				// and submit tests the same conditions before reading them.
				textFields = new TextField[7];
				realtimeRefreshGroup = new ChoiceGroup("实时行情刷新", ChoiceGroup.MULTIPLE);
				realtimeRefreshGroup.append("是否定时刷新", null);
				realtimeRefreshGroup.setSelectedIndex(0, c.autoRefresh);
				append(realtimeRefreshGroup);

				textFields[0] = new TextField("间隔(秒)", Integer.toString(c.refreshInterval), 3, TextField.NUMERIC);
				append(textFields[0]);

				trendRefreshGroup = new ChoiceGroup("实时走势刷新", ChoiceGroup.MULTIPLE);
				trendRefreshGroup.append("是否定时刷新", null);
				trendRefreshGroup.setSelectedIndex(0, c.trendAutoRefresh);
				append(trendRefreshGroup);

				textFields[1] = new TextField("间隔(秒)", Integer.toString(c.trendRefreshInterval), 3, TextField.NUMERIC);
				append(textFields[1]);

				textFields[4] = new TextField("资讯内容条数", Integer.toString(c.maxItems), 3, TextField.NUMERIC);
				append(textFields[4]);

				if (ConfigManager.accountType == 1 || ConfigManager.accountType == 3) {
					textFields[5] = new TextField("成交回报间隔(分)", Integer.toString(c.refreshMinutes), 3, TextField.NUMERIC);
					append(textFields[5]);
				}
				if (ConfigManager.accountType == 2 || ConfigManager.accountType == 3) {
					textFields[6] = new TextField("资金回报间隔(分)", Integer.toString(c.reconnectMinutes), 3, TextField.NUMERIC);
					append(textFields[6]);
				}

				scrollSpeedGroup = new ChoiceGroup("在线播报滚动速度", ChoiceGroup.EXCLUSIVE);
				scrollSpeedGroup.append("快", null);
				scrollSpeedGroup.append("中", null);
				scrollSpeedGroup.append("慢", null);
				// Stored 10 selects fast, 100 slow, anything else middle; submit maps back 0→10,
				// 1→50, 2→100, so a stored 30 is saved as 50.
				switch (c.scrollSpeed) {
					case 100:
						scrollSpeedGroup.setSelectedIndex(2, true);
						break;
					case 10:
						scrollSpeedGroup.setSelectedIndex(0, true);
						break;
					default:
						scrollSpeedGroup.setSelectedIndex(1, true);
						break;
				}
				// Always built but shown only when the flag is "1"; submit reads it only under the
				// same flag.
				if (ConfigManager.scrollSpeedEnabled.equals("1"))
					append(scrollSpeedGroup);

				realtimeQuoteGroup = new ChoiceGroup("实时播报", ChoiceGroup.MULTIPLE);
				realtimeQuoteGroup.append("是否开启实时播报", null);
				realtimeQuoteGroup.setSelectedIndex(0, c.soundOn);
				// Shown only when flagText is "1", yet submit always reads it, so when hidden the
				// unchanged c.soundOn is written back.
				if (ConfigManager.flagText.equals("1"))
					append(realtimeQuoteGroup);

				// The group appears only while c.vibrate is true, so this form can turn index
				// broadcasting off but not back on.
				if (c.vibrate) {
					indexQuoteGroup = new ChoiceGroup("指数实时播报", ChoiceGroup.MULTIPLE);
					indexQuoteGroup.append("是否开启指数实时播报", null);
					indexQuoteGroup.setSelectedIndex(0, c.vibrate);

					append(indexQuoteGroup);
				}

				klineAdjustGroup = new ChoiceGroup("K线复权处理", ChoiceGroup.EXCLUSIVE);
				klineAdjustGroup.append("不复权", null);
				klineAdjustGroup.append("向前复权", null);
				klineAdjustGroup.append("向后复权", null);
				// A mode outside 0–2 leaves the exclusive group on its automatic first selection,
				// so saving writes mode 0.
				switch (c.klineAdjustMode) {
					case 0:
						klineAdjustGroup.setSelectedIndex(0, true);
						break;
					case 1:
						klineAdjustGroup.setSelectedIndex(1, true);
						break;
					case 2:
						klineAdjustGroup.setSelectedIndex(2, true);
						break;
					default:
						break;
				}
				if (ConfigManager.klineAdjustEnabled.equals("1"))
					append(klineAdjustGroup);
				break;

			case 409: {
				String s;
				setTitle(app.gTitle);
				// Entries start at index 3 of the current page's row and end at the first null.
				// submit maps form item i back to entry i+3, which holds only while every earlier
				// entry produced exactly one item; an unrecognised type produces none.
				for (int i = 3; i < Codes.formState.table[app.InfoPage].length; i++) {
					s = Codes.formState.table[app.InfoPage][i];
					if (s == null)
						break;
					text = extractAttribute(s, "type");
					String title = extractAttribute(s, "title");
					if (text.compareTo("string") == 0) {
						append(title);
					} else if (text.compareTo("text") == 0) {
						// A missing or non-numeric maxlength becomes "" or bad text, and
						// Integer.valueOf throws out of the constructor.
						int nLen = Integer.valueOf(extractAttribute(s, "maxlength"));
						String value = extractAttribute(s, "value");
						append(new TextField(title, value, nLen, TextField.ANY));
					} else if (text.compareTo("password") == 0) {
						int nLen = Integer.valueOf(extractAttribute(s, "maxlength"));
						String value = extractAttribute(s, "value");
						append(new TextField(title, value, nLen, TextField.PASSWORD));
					} else if (text.compareTo("select") == 0) {
						ChoiceGroup choices = new ChoiceGroup(title, ChoiceGroup.EXCLUSIVE);
						String options = extractAttribute(s, "option");
						int j, k = 0;
						// Splits on commas: "A,B,C" appends A at the comma at 1 and B at 3, then
						// the loop ends with j = -1.
						j = options.indexOf(',', k);
						while (j >= 0) {
							choices.append(options.substring(k, j), null);
							k = j + 1;
							j = options.indexOf(',', k);
						}
						// j is always -1 here, so the tail after the last comma is always
						// appended, e.g. C above, or one empty choice when option is empty or ends
						// with a comma.
						if (j != options.length()) {
							choices.append(options.substring(k, options.length()), null);
						}
						append(choices);
					}
				}
				break;
			}
			//-----------------------------------------------------------------------------
			case 406:
				setTitle("显示设置");
				//色彩方案
				realtimeRefreshGroup = new ChoiceGroup("色彩方案", ChoiceGroup.EXCLUSIVE);
				realtimeRefreshGroup.append("黑底白字", null);
				realtimeRefreshGroup.append("白底黑字", null);
				// ConfigManager.firstValue must be 0 or 1, otherwise setSelectedIndex throws
				// IndexOutOfBoundsException.
				realtimeRefreshGroup.setSelectedIndex(ConfigManager.firstValue, true);
				append(realtimeRefreshGroup);

				fontSizeGroup = new ChoiceGroup("字体大小", ChoiceGroup.EXCLUSIVE);
				fontSizeGroup.append("小字体", null);
				fontSizeGroup.append("系统默认", null);
				fontSizeGroup.append("大字体", null);

				menuFontSizeGroup = new ChoiceGroup("菜单字体大小", ChoiceGroup.EXCLUSIVE);
				menuFontSizeGroup.append("小字体", null);
				menuFontSizeGroup.append("系统默认", null);
				menuFontSizeGroup.append("大字体", null);
				// Out-of-range sizeA or sizeB throws here and is ignored, leaving the automatic
				// first selection.
				try {
					fontSizeGroup.setSelectedIndex(c.sizeA, true);
					menuFontSizeGroup.setSelectedIndex(c.sizeB, true);
				} catch (Exception e) {
				}
				append(fontSizeGroup);
				append(menuFontSizeGroup);

				pageSizeGroup = new ChoiceGroup("九宫格显示", ChoiceGroup.MULTIPLE);
				pageSizeGroup.append("强制显示图片列表", null);
				pageSizeGroup.setSelectedIndex(0, ConfigManager.menuStyle == 1);
				append(pageSizeGroup);
				textFields = new TextField[2];
				// The height field is never appended, but submit still parses it, so the stored
				// extension must lie in [-64,128] or every submit of this form fails.
				textFields[0] = new TextField("屏幕高度扩充(象素)", Integer.toString(ConfigManager.screenHeightExtension), 3, TextField.NUMERIC);
				textFields[1] = new TextField("菜单条目数", ConfigManager.getInstance().itemsPerPage + "", 2, TextField.NUMERIC);

				append(textFields[1]);

				break;
			//-----------------------------------------------------------------------------
			case 407:
				setTitle("切换股票");
				textFields = new TextField[1];
				textFields[0] = new TextField("代码、中文名称或拼音首字", "", 16, TextField.ANY);
				append(textFields[0]);
				break;
			//-----------------------------------------------------------------------------
			case 624:
				setTitle("我要提问");
				textFields = new TextField[1];
				textFields[0] = new TextField("内容", "", 256, TextField.ANY);
				append(textFields[0]);
				break;
			//-----------------------------------------------------------------------------
			case 625:
				setTitle("我要咨询");
				textFields = new TextField[2];
				// consultType "0" asks for a question title, any other value for a stock code;
				// both go to requestTitle in submit.
				if (((TradeCanvas) parentScreen).consultType.equals("0"))
					textFields[0] = new TextField("问题标题", "", 16, TextField.ANY);
				else
					textFields[0] = new TextField("股票代码", "", 16, TextField.ANY);
				append(textFields[0]);
				textFields[1] = new TextField("提问内容", "", 256, TextField.ANY);
				append(textFields[1]);
				break;
			//-----------------------------------------------------------------------------
			case 902:
				setTitle("提示信息");
				// A wait notice only; submit falls through to the shared save.
				append("\n正在请求数据\n请您稍候 ...");
				break;
			//-----------------------------------------------------------------------------
			default:
				break;

		}

	}

	//---------------------------------------------------------------------------
	public final boolean submit() {
		// Returns true when the input was accepted. Cases that return early handle their own
		// navigation and requests; the others break to the shared save at the end.
		ConfigManager c = ConfigManager.getInstance();

		switch (formType) {
			//-----------------------------------------------------------------------------
			case 300:
				App.mobileCode = textFields[0].getString().trim();
				App.isReg = true;
				app.DisplayForward(this);
				boolean autoLink = true;
				// autoLink is never changed, so registration always returns true; request 546 is
				// chosen when auto-connect is not disabled and auto-linking is enabled, otherwise
				// 560.
				if (!c.autoConnectDisabled && ConfigManager.autoLinkEnabled)
					app.SetRequest(546);
				else
					app.SetRequest(560);
				return autoLink;
			//-----------------------------------------------------------------------------
			case 401: {
				int port, timeout;
				// Only an empty address is rejected; the port and timeout are only checked to parse
				// as ints, with no range check.
				if (textFields[0].getString().length() <= 0) {
					errorMessage = "服务器地址错误";
					return false;
				}
				try {
					port = Integer.parseInt(textFields[1].getString());
				} catch (Exception e) {
					errorMessage = "服务器端口错误";
					return false;
				}
				try {
					timeout = Integer.parseInt(textFields[3].getString());
				} catch (Exception e) {
					errorMessage = "连接网络超时错误";
					return false;
				}
				ConfigManager.addressList = textFields[0].getString();
				ConfigManager.port = port;
				// autoConnectDisabled is kept as the exact inverse of the checkbox.
				ConfigManager.autoConnect = (trendRefreshGroup.isSelected(0)) ? 1 : 0;
				if (ConfigManager.autoConnect == 0)
					c.autoConnectDisabled = true;
				else
					c.autoConnectDisabled = false;
				ConfigManager.connectTimeout = timeout;
				c.autoUpdateServer = serverAutoGroup.isSelected(0) ? true : false;
				try {
					// On success this case also reaches the shared save below, so the
					// configuration is saved twice.
					c.saveSystemConfig();
				} catch (Exception e) {
					errorMessage = "网络保存异常";
					return false;
				}
				break;
			}
			//-----------------------------------------------------------------------------
			case 403: {
				int realtimeSecond = 45;
				int trendSecond = 3;
				// Each interval is validated only when its checkbox is ticked, and stored only
				// then, so the defaults 45 and 3 never reach the configuration; e.g. a ticked
				// trend interval of 20 fails the [30,600] check.
				if (realtimeRefreshGroup.isSelected(0)) {
					try {
						realtimeSecond = Integer.parseInt(textFields[0].getString());
						if (realtimeSecond < 3 || realtimeSecond > 600)
							throw new Exception();
					} catch (Exception e) {
						errorMessage = "即时行情刷新间隔应在[3,600]秒之间";
						return false;
					}
				}
				if (trendRefreshGroup.isSelected(0)) {
					try {
						trendSecond = Integer.parseInt(textFields[1].getString());
						if (trendSecond < 30 || trendSecond > 600)
							throw new Exception();
					} catch (Exception e) {
						errorMessage = "走势刷新间隔应在[30,600]秒之间";
						return false;
					}
				}
				// The count and report intervals are parsed with no range check.
				try {
					// maxItems is stored before the report intervals are parsed, so a later parse
					// failure returns false with maxItems already changed.
					c.maxItems = Integer.parseInt(textFields[4].getString());
					if (ConfigManager.accountType == 1 || ConfigManager.accountType == 3) {
						c.refreshMinutes = Integer.parseInt(textFields[5].getString());
					}
					if (ConfigManager.accountType == 2 || ConfigManager.accountType == 3) {
						c.reconnectMinutes = Integer.parseInt(textFields[6].getString());
					}
				} catch (Exception e) {
					errorMessage = "资讯内容条数或回报间隔错误";
					return false;
				}
				if (ConfigManager.scrollSpeedEnabled.equals("1")) {
					switch (scrollSpeedGroup.getSelectedIndex()) {
						case 0:
							c.scrollSpeed = 10;
							break;
						case 1:
							c.scrollSpeed = 50;
							break;
						case 2:
							c.scrollSpeed = 100;
							break;
						default:
							c.scrollSpeed = 50;
							break;
					}
				}
				c.autoRefresh = realtimeRefreshGroup.isSelected(0);
				if (c.autoRefresh) {
					c.refreshInterval = realtimeSecond;
				}
				c.trendAutoRefresh = trendRefreshGroup.isSelected(0);
				if (c.trendAutoRefresh) {
					c.trendRefreshInterval = trendSecond;
				}

				// Set to 16 on every accepted quote-parameter submit.
				c.quoteParamFlag = 16;
				c.soundOn = realtimeQuoteGroup.isSelected(0);
				if (indexQuoteGroup != null) {
					c.vibrate = indexQuoteGroup.isSelected(0);
				}
				if (ConfigManager.klineAdjustEnabled.equals("1"))
					c.klineAdjustMode = klineAdjustGroup.getSelectedIndex();
				break;
			}
			//-----------------------------------------------------------------------------
			case 406:
				int items;
				try {
					items = Integer.parseInt(textFields[1].getString());
				} catch (Exception e) {
					errorMessage = "菜单条目数错误";
					return false;
				}
				// Colour, fonts and menu style are written before the height check, so a bad
				// height returns false with these already changed in ConfigManager but not saved.
				ConfigManager.firstValue = (byte) realtimeRefreshGroup.getSelectedIndex();
				c.sizeA = fontSizeGroup.getSelectedIndex();
				c.sizeB = menuFontSizeGroup.getSelectedIndex();
				ConfigManager.menuStyle = pageSizeGroup.isSelected(0) ? (byte) 1 : (byte) 0;

				int height = 0;
				try {
					height = Integer.parseInt(textFields[0].getString());
					if (height < -64 || height > 128)
						throw new Exception();
				} catch (Exception e) {
					errorMessage = "屏幕高度扩充应在[-64,128]象素之间";
					return false;
				}
				ConfigManager.screenHeightExtension = height;

				// Fonts are rebuilt at once from the new size indices, so the canvas uses them
				// without reloading.
				TradeCanvas.mainFont = TradeCanvas.fontForSize(c.sizeA);
				TradeCanvas.menuFont = TradeCanvas.fontForSize(c.sizeB);

				c.itemsPerPage = items;
				// Zero or negative counts become 1, e.g. 0 → 1.
				if (c.itemsPerPage <= 0)
					c.itemsPerPage = 1;
				break;
			//-----------------------------------------------------------------------------
			case 407: {
				String name = textFields[0].getString().trim();
				// The form is left before the switch; an empty entry just returns without
				// switching and without saving.
				app.DisplayForward(this);
				if (name.length() > 0)
					((TradeCanvas) parentScreen).switchStock(name);
				return true;
			}
			//-----------------------------------------------------------------------------
			case 409: {
				int i, count;
				Item item;
				count = size();
				// Builds CRLF-separated name=value lines after a leading CRLF. Text fields send
				// their text, choice groups their selected index, and string items are skipped but
				// still advance i. Example: a text field named code holding 600000 and a group
				// named dir on index 1 give "\r\ncode=600000\r\ndir=1\r\n".
				TradeCanvas.requestContent = "\r\n";
				for (i = 0; i < count; i++) {
					item = get(i);
					if (item instanceof TextField) {
						TradeCanvas.requestContent += extractAttribute(Codes.formState.table[app.InfoPage][i + 3], "name") + "=" + ((TextField) item).getString() + "\r\n";
					} else if (item instanceof ChoiceGroup) {
						TradeCanvas.requestContent += extractAttribute(Codes.formState.table[app.InfoPage][i + 3], "name") + "=" + ((ChoiceGroup) item).getSelectedIndex() + "\r\n";
					}
				}
				app.DisplayForward(this);
				// The request code comes from the current form state rather than a fixed constant.
				app.SetRequest(Codes.formState.screenCode);
				return true;
			}
			//-----------------------------------------------------------------------------
			case 624:
				// No DisplayForward and no save here; the request alone carries the text.
				TradeCanvas.requestContent = textFields[0].getString();
				app.direction = "0";
				app.SetRequest(628);
				return true;
			//-----------------------------------------------------------------------------
			case 625:
				// Direction "1" and request 629 mark a consultation, versus "0" and 628 for a
				// question.
				TradeCanvas.requestTitle = textFields[0].getString();
				TradeCanvas.requestContent = textFields[1].getString();
				app.direction = "1";
				app.SetRequest(629);
				return true;
			//-----------------------------------------------------------------------------
			default:
				break;
		}

		// Only types 401, 403 and 406 reach here and save; a save failure returns false with its
		// error message.
		try {
			// Form types without their own case, such as 402 and 902, also reach this save and
			// return true on success.
			c.saveSystemConfig();
			app.DisplayForward(this);
			return true;
		} catch (Exception e) {
			errorMessage = "保存设置异常";
			return false;
		}

	}

	public final void saveMobileCode() {
		// Stores only the trimmed number, without setting isReg or navigating; textFields[0] must
		// exist, as it does for types 300, 401, 406, 407, 624 and 625.
		App.mobileCode = textFields[0].getString().trim();
	}
	//---------------------------------------------------------------------------
	public final boolean onClose() {
		switch (formType) {
			//-----------------------------------------------------------------------------
			case 300: { //注册
				// Closing registration steps the shared form state back to its parent.
				Codes.formState = Codes.formState.getParent();
				break;
			}
			case 409:
				// -1 clears the page index that the 409 form reads its entries from.
				app.InfoPage = -1;
				break;

			default:
				break;
		}
		return true;
	}
	//---------------------------------------------------------------------------
}
