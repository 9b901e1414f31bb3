package app.stock;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one main canvas of the program. App builds one RequestState per screen code through
 * createRequest, prepare() sets the screen up (BaseScreen.init) and paint/keyPressed route to the
 * painters of BaseScreen and the key handlers of StockListScreen.
 */
public final class TradeCanvas extends StockListScreen {

	/** Raw key codes per function slot, rows 0 and 1 (ConfigManager: RMS fields 29-44, /code/keyBoard.code); -1000 = none. */
	public static int[][] shortcutKeys;
	/** raw key code (Integer) -> function key code 1001..1008 (Integer) */
	public static Hashtable keyTable;
	public static Hashtable altKeyTable;
	/** time of the last key press, read by the masking timers of ScreenTask */
	public static long lastKeyTime;
	/** scroll offset advanced by ScreenTask mode 1 */
	public static int tickerOffset;

	/** watch-list codes (String), kept in the order they were added, and the same codes as an array */
	public static Vector codeList;
	public static String[] codes;

	public static boolean isFutures;
	public static boolean isOption;
	public static boolean isMargin;
	public static boolean forceRefresh;
	public static boolean redrawPending;
	public static boolean pendingFlag;
	public static int pendingIndex = -1;
	public static int currentId;
	public static int currentNo;
	public static int retryCount;
	public static boolean showNetworkError;
	public static boolean showServerSettings;
	/** text of the server-defined form 409 and of the Q&A forms 624/625 */
	public static String requestContent = "";
	public static String requestTitle = "";
	public static Font mainFont;
	public static Font menuFont;
	public static int mode;
	public static int savedMode;
	public static int defaultMode;

	/** function keys of the current screen (App clears their actions when leaving 518/522) */
	public final SoftKeys softKeys = new SoftKeys();
	public boolean pendingRefresh;
	public boolean pendingReload;
	public boolean timedOut;
	public int homePosX;
	public String consultType = "0";
	/** K-line period choices of the futures/option chart (may be null); PacketHandler keeps the period below options.length */
	public String[] options;

	/** timer of the per-screen ScreenTask mode 0 */
	private Timer screenTimer;
	/** timer of ScreenTask mode 15 (实时播报) */
	private static Timer broadcastTimer;
	/** timer of ScreenTask mode 1 (the 实时播报 strip moves by tickerOffset) */
	private Timer tickerTimer;

	public TradeCanvas() {
		setFullScreenMode(true);
		// the order panel of 518/522/598: primary quotes = buy form, secondary = sell form
		QuoteHolder orders = new QuoteHolder();
		orders.primaryQuotes = new QuoteData();
		orders.secondaryQuotes = new QuoteData();
		orders.setQuotes(null, false);
		orders.setQuotes(null, true);
		amountPanel = new AmountPanel(0, 0, false);
		amountPanel.bindModel(orders);
		if (mainFont == null) {
			// the font sizes saved by form 406 (ConfigManager sizeA/sizeB); prepare() applies mainFont
			mainFont = fontForSize(ConfigManager.getInstance().sizeA);
			menuFont = fontForSize(ConfigManager.getInstance().sizeB);
		}
		screenWidth = getWidth();
		screenHeight = getHeight();
		relayout();
		if (broadcastTimer == null) {
			// the 实时播报 poll (ScreenTask mode 15) runs for the whole program, at the quote refresh interval
			broadcastTimer = new Timer();
			long period = Math.max(3000L, ConfigManager.getInstance().refreshInterval * 1000L);
			broadcastTimer.schedule(new ScreenTask(this, 15, 0), period, period);
		}
	}

	/** Function slot k of a key row is reported as key code 1001 + k. */
	public static Hashtable buildKeyTable(int[] keys) {
		Hashtable table = new Hashtable();
		if (keys == null) {
			return table;
		}
		for (int k = 0; k < keys.length && k < 8; k++) {
			if (keys[k] != -1000) {
				table.put(new Integer(keys[k]), new Integer(1001 + k));
			}
		}
		return table;
	}

	/** 0 small, 1 system default, 2 large (form 406) */
	public static Font fontForSize(int size) {
		int fontSize = Font.SIZE_MEDIUM;
		if (size == 0) {
			fontSize = Font.SIZE_SMALL;
		} else if (size == 2) {
			fontSize = Font.SIZE_LARGE;
		}
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
	}

	public static void addCode(String code) {
		if (codeList == null) {
			codeList = new Vector();
		}
		if (!codeList.contains(code)) {
			codeList.addElement(code);
		}
		codes = new String[codeList.size()];
		codeList.copyInto(codes);
	}

	/** Empties the trade input buffers and their masked copies. */
	public static void resetTrade() {
		passwordInput = pinInput = tradePwInput = repeatInput = "";
		maskedPassword = pinMasked = maskedTradePw = maskedRepeat = "";
	}

	/** Drops the cached watch and ranking lists so the next screen asks for them again. */
	public static void clearCache() {
		if (app != null) {
			app.SelfStock = null;
			app.RankStock = null;
		}
	}

	/** Stops waiting for a reply and redraws. */
	public static void resetScreen() {
		if (formState != null) {
			formState.waiting = false;
		}
		if (activeCanvas != null) {
			activeCanvas.repaint();
		}
	}

	/** Timed work (ScreenTask) runs only while the main canvas is shown and no reply is awaited. */
	public static boolean isIdle() {
		return activeCanvas != null && activeCanvas.isShown() && formState != null && !formState.waiting;
	}

	/** Leaves the current screen along the back chain. */
	public static void goNext(boolean repaintNow) {
		if (activeCanvas == null) {
			return;
		}
		App.GetIns().DisplayForward(activeCanvas);
		if (repaintNow) {
			activeCanvas.serviceRepaints();
		}
	}

	/**
	 * 实时播报 (ScreenTask mode 15, only while ConfigManager.soundOn, the flag form 403 shows as
	 * 是否开启实时播报): asks for the broadcast notice (op 17); handleResponse shows its notice.
	 */
	public static void requestBroadcast(boolean background) {
		TradePacket packet = new TradePacket((byte) 17, formState.currentPage, activeCanvas);
		packet.background = background;
		packet.bindConnection(new PacketHandler(), null);
		NetworkClient.getInstance(background).enqueue(packet);
	}

	/**
	 * Builds the state of screen code and makes it the current one. screenKind is the paint/request
	 * type: 0 menus, 10 quote tables and local quote forms, 11 time-sharing, 12 K-line, 13 logo,
	 * 20 paged text/info lists, 30 watch-list setup, 50 trade forms and queries, 55 account forms,
	 * 56 service pages.
	 */
	public RequestState createRequest(int code) {
		RequestState state = new RequestState();
		if (formState != null) {
			// the panel position of the screen being left is kept for the way back
			if (formState.screenCode == 0) {
				formState.posX = panel.posX;
				formState.width = panel.width;
			} else if (formState.screenCode == 104 || formState.screenCode == 152) {
				homePosX = panel.posX;
			}
		}
		state.screenCode = code;
		state.screenKind = typeOf(code);
		state.packetId = TradePacket.totalRows;
		state.pageSize = rowsPerPage;
		state.optional = state.screenKind != 0;
		state.dirty = true;
		// the screen a stock code typed here (or given in form 407) opens: the quote 3, unless init
		// notes a chart (4, 209) or the lookup 8 (navigateToCode, the chooser 9's ShowType)
		state.timeout = 3;
		if (code == 212) {
			// the ranking's tab: the rank type (row of public text 22) and the market (sort column)
			// chosen by command 7 or 61-74
			state.tabIndex = rankSub;
			state.rowLimit = rankTab;
		}
		if (app != null) {
			state.title = code == 0 ? ConfigManager.appTitle : app.gTitle;
			if (app.infoID != null) {
				state.marketKey = app.infoID;
			}
			state.targets = app.InfoId;
			state.index = app.InfoPage;
		}
		if (state.title == null) {
			state.title = "";
		}
		switch (state.screenKind) {
		case 10:
		case 11:
		case 12:
			state.modified = true;
			if (state.screenKind != 10) {
				state.resultKind = state.screenKind;
			}
			break;
		case 20:
			// lists of stocks (market, fund and money keys) are sub-type 3, other info lists 0
			if (state.marketKey.startsWith("MARKET") || state.marketKey.startsWith("JHFUND")
					|| state.marketKey.equals("block") || state.marketKey.equals("zjlc")) {
				state.resultKind = 3;
			} else {
				state.resultKind = 0;
			}
			break;
		default:
			break;
		}
		formState = state;
		return state;
	}

	private static byte typeOf(int code) {
		switch (code) {
		case 801:
			return 13;
		case 4:
			return 11;
		case 209:
		case 750:
			return 12;
		case 1: case 2: case 3: case 6: case 8: case 9: case 10: case 152: case 194: case 212:
		case 305: case 433: case 606: case 607: case 608: case 609: case 611: case 622: case 630:
		case 813: case 814:
			return 10;
		case 11: case 301: case 302: case 303: case 601: case 602: case 603: case 604: case 701:
		case 704: case 705: case 706: case 711: case 812:
			return 20;
		case 122:
			return 30;
		case 56: case 707:
			return 56;
		case 208: case 210: case 238: case 550: case 551: case 552: case 553: case 554: case 558:
		case 559: case 582: case 583: case 584: case 585: case 815:
			return 55;
		case 159: case 160: case 161: case 546: case 548: case 555: case 557: case 560: case 561:
		case 565: case 566: case 577: case 578: case 596: case 597: case 598: case 600: case 610:
		case 612: case 621: case 626: case 627: case 628: case 629: case 700: case 817: case 901:
		case 902: case 903:
			return 50;
		default:
			if (code > 500 && code <= 529) {
				return 50;
			}
			return 0;
		}
	}

	/** Sets the current state up: fonts, layout, BaseScreen.init (first request). */
	public void prepare() {
		if (mainFont != null) {
			screenFont = mainFont;
		}
		relayout();
		init();
	}

	public void refresh() {
		refresh(true);
	}

	public void refresh(boolean now) {
		repaint();
		if (now) {
			serviceRepaints();
		}
	}

	/** ScreenTask mode 14 */
	public void finish() {
		App.GetIns().DisplayForward(this);
	}

	/** Sets the current screen up again without a new request (back from a form, 303 pages). */
	public void applyCode(int code) {
		// a font chosen in form 406 shows on the screen the form returns to
		if (mainFont != null && mainFont != screenFont) {
			screenFont = mainFont;
			relayout();
		}
		updateRefreshFlag(code);
		setupScreen(code);
		layoutScreen();
		setScreen(code);
	}

	/**
	 * Starts the timer of the screen: ScreenTask mode 0 reloads the quote screens and the order
	 * price every refreshInterval seconds and ends the logo screen 801; on the alert list 813
	 * (which sends nothing itself) mode 16 asks for the alerts' live quotes (checkPriceAlerts).
	 */
	public void setScreen(int code) {
		if (code >= 606 && code <= 609) {
			// the watch list forms start on their first field, 608 with empty boxes
			formState.focus = 1;
			cellValues = new String[rowsPerPage];
			for (int i = 0; i < rowsPerPage; i++) {
				cellValues[i] = "";
			}
		}
		if (screenTimer != null) {
			screenTimer.cancel();
			screenTimer = null;
		}
		long period;
		switch (code) {
		case 801:
			period = 2000L;
			break;
		case 1: case 2: case 3: case 4: case 6: case 212: case 303: case 305:
		case 504: case 518: case 519: case 522: case 523: case 598: case 813:
			period = ConfigManager.getInstance().refreshInterval * 1000L;
			if (period < 3000L) {
				period = 3000L;
			}
			break;
		default:
			return;
		}
		screenTimer = new Timer();
		try {
			screenTimer.schedule(new ScreenTask(this, code == 813 ? 16 : 0, code), period, period);
		} catch (Exception e) {
		}
	}

	/** body of screen 707 */
	public void paintInfo(Graphics g) {
		drawPanel(g);
	}

	/** form 407: a code, name or pinyin initials is run like a typed command */
	public void switchStock(String name) {
		handleCommandInput(name);
	}

	protected void paint(Graphics g) {
		try {
			if (getWidth() != screenWidth) {
				relayout();
			}
			if (formState == null) {
				drawSplash(g);
				return;
			}
			if (formState.screenCode == 518 || formState.screenCode == 522) {
				showOrder(formState.screenCode == 518 ? amountPanel.primary : amountPanel.secondary);
			}
			renderScreen(g);
			if (ConfigManager.getInstance().soundOn && noticeText.length() > 0) {
				drawTicker(g);
			}
			if (formState.waiting) {
				drawSplash(g);
			}
			repaintPending = false;
		} catch (Exception e) {
			onError(e + "TradeCanvas.paint");
		}
	}

	/** 实时播报: the notice scrolls through the bottom bar between the soft-key labels. */
	private void drawTicker(Graphics g) {
		if (tickerTimer == null) {
			// 403's 在线播报滚动速度: 10 fast, 50 medium, 100 slow (ms a step of ScreenTask mode 1)
			tickerTimer = new Timer();
			long step = Math.max(10, ConfigManager.getInstance().scrollSpeed);
			tickerTimer.schedule(new ScreenTask(this, 1, 0), step, step);
		}
		int left = screenFont.stringWidth("选项") + 4;
		int width = screenWidth - screenFont.stringWidth("返回") - 4 - left;
		int y = getAreaHeight() - topMargin;
		g.setClip(left, y, width, topMargin);
		g.setColor(QuoteConfig.bottomBarColors[ConfigManager.firstValue]);
		g.fillRect(left, y, width, topMargin);
		g.setColor(QuoteConfig.bottomTextColors[ConfigManager.firstValue]);
		g.drawString(noticeText, left + width - tickerOffset % (width + screenFont.stringWidth(noticeText)), y, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());
	}

	protected void keyPressed(int keyCode) {
		handleKey2(mapKey(keyCode));
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/** table keys first (1001..1008), then digits, '*', '#', then game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) */
	private int mapKey(int keyCode) {
		Integer key = new Integer(keyCode);
		Object mapped = keyTable != null ? keyTable.get(key) : null;
		if (mapped == null && altKeyTable != null) {
			mapped = altKeyTable.get(key);
		}
		if (mapped != null) {
			return ((Integer) mapped).intValue();
		}
		if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND) {
			return keyCode;
		}
		try {
			int action = getGameAction(keyCode);
			if (action != 0) {
				return action;
			}
		} catch (Exception e) {
		}
		return keyCode;
	}

	/**
	 * Key entry of the canvas; App passes its form commands as '*' (42, OK) and '#' (35, back).
	 * '*' works as the left function key 1001, '#' as the right one 1002.
	 */
	public void handleKey2(int key) {
		lastKeyTime = System.currentTimeMillis();
		if (formState == null) {
			return;
		}
		try {
			if (key == KEY_STAR) {
				key = 1001;
			} else if (key == KEY_POUND) {
				key = 1002;
			}
			if (formState.screenCode == 408 && loginScreen != null) {
				loginScreen.handleKey(key);
				refresh(false);
				return;
			}
			if (key == 1002) {
				if (formState.screenCode == 0) {
					App.DoExit();
				} else if (formState.screenKind == 0) {
					onQuickMenu(1002, panel.selectedIndex);
				} else {
					app.DisplayForward(this);
				}
				return;
			}
			if (key >= KEY_NUM0 && key <= KEY_NUM9) {
				if ((formState.screenCode == 518 || formState.screenCode == 522) && amountPanel.focusIndex == 2) {
					// the price is edited digit by digit: the digit overwrites the one at the caret
					AmountPanel.overwrite = true;
					AmountPanel.pendingText = String.valueOf((char) key);
				}
				formState.text = formState.text + (char) key;
				updateInput(true);
				// a six-digit code ends code entry: the order form asks for price and amounts (-106/-105)
				if ((formState.screenCode == 518 || formState.screenCode == 522) && amountPanel.focusIndex == 1
						&& formState.text.length() == 6) {
					passwordInput = formState.text;
					// a new code: its first price load (-106/-105) puts the stock's price into the form
					app.isrefreshstockcode = false;
					syncPrice = true;
					submitRequest(false);
				}
				return;
			}
			if (key == 1004 || key == 1030) {
				if (formState.text.length() > 0) {
					deleteLastChar();
					return;
				}
				key = 2;
			}
			if (key == 1001 || key == 1008 || key == 8) {
				if (formState.screenCode >= 606 && formState.screenCode <= 609) {
					editWatchList();
				} else if (formState.text.length() > 0 && formState.screenKind != 50 && formState.screenKind != 55) {
					handleCommandInput(formState.text);
				} else if (formState.screenKind == 0) {
					onMenuKey(1001);
				} else if (formState.screenKind == 30) {
					resetList(1001);
				} else if (formState.screenCode == 550) {
					tradeLogin();
				} else if ((formState.screenKind == 50 || formState.screenKind == 55) && submitForm()) {
					// the form's request went out from its result screen
				} else if (formState.screenKind == 50 || formState.screenKind == 55) {
					submitRequest(false);
				} else if (formState.screenKind == 20 && formState.loadState == 1 && formState.lookupD != null) {
					// an entry of an info list opens as a page of its own: the list's keys and the
					// chosen one go to the new state (createRequest), which asks for that key; -1 then
					// marks that no info page is chosen (as SettingsForm.onClose does)
					app.InfoId = formState.lookupD;
					app.InfoPage = (byte) formState.selectedIndex;
					app.gTitle = formState.lookupB[formState.selectedIndex];
					app.SetRequest(formState.screenCode);
					app.InfoPage = -1;
				} else if ((formState.screenCode == 6 || formState.screenCode == 212 || formState.screenCode == 303 && formState.loadState == 4)
						&& formState.cells != null && formState.cells.length > 1) {
					// a row of a quote list opens its stock (paintQuoteTable keeps the selected row's code
					// in currentText): the left key 确定 its quote 3, the centre key 分时 its time-sharing 4
					currentCode = currentText;
					refreshPending = true;
					app.SetRequest(key == 1001 ? 3 : 4);
				} else {
					onItemSelected2(1001);
				}
				refresh(false);
				return;
			}
			if (key == 1006) {
				key = 1;
			} else if (key == 1007) {
				key = 6;
			} else if (key == 1005) {
				key = 5;
			}
			if (key != 1 && key != 2 && key != 5 && key != 6) {
				return;
			}
			if (formState.screenCode >= 606 && formState.screenCode <= 609) {
				moveWatchFocus(key);
				refresh(false);
				return;
			}
			if ((formState.screenCode == 6 || formState.screenCode == 212) && formState.cells != null && formState.cells.length > 1) {
				// a quote list: up/down move the selection bar over its rows, left/right to the first row
				// of the page before/after (as moveSelection's key 5), wrapping; paintQuoteTable shows
				// rowsPerPage - 1 rows a page
				int rows = formState.cells.length - 1, per = rowsPerPage > 1 ? rowsPerPage - 1 : 1, pages = (rows + per - 1) / per;
				// 212 is paged by the server (start row startIndex, total formState.total): left/right ask
				// for the page before/after, if there is one, and select its first row
				if (formState.screenCode == 212 && (key == 5 ? formState.startIndex + per <= formState.total : key == 2 && formState.startIndex - per >= 1)) {
					formState.startIndex += key == 5 ? per : -per;
					formState.selectedIndex = formState.page = 0;
					submitRequest(false);
					return;
				}
				if (key == 1 || key == 6)
					formState.selectedIndex = (formState.selectedIndex + (key == 6 ? 1 : rows - 1)) % rows;
				else
					formState.selectedIndex = (formState.selectedIndex / per + (key == 5 ? 1 : pages - 1)) % pages * per;
				formState.page = formState.selectedIndex / per;
				refresh(false);
				return;
			}
			switch (formState.screenKind) {
			case 0:
				moveMenu(key);
				break;
			case 11:
				moveScroll(key);
				break;
			case 12:
				handleKey(key);
				break;
			case 30:
				moveSelection(key);
				break;
			case 50:
			case 55:
				if (formState.screenCode == 518 || formState.screenCode == 522) {
					// up/down move over the order fields: 0 account, 1 code, 2 price, 3 amount
					if (key == 1 && amountPanel.focusIndex > 0) {
						amountPanel.focusIndex--;
					} else if (key == 6 && amountPanel.focusIndex < 3) {
						amountPanel.focusIndex++;
					}
					formState.text = "";
					if (amountPanel.focusIndex == 2) {
						// the price field shows the loaded price with the caret on its last digit
						updateInput(false);
					}
					break;
				} else if (formState.screenCode == 610) {
					if (key == 1) {
						moveCursorUp();
					} else if (key == 6) {
						moveCursorDown();
					}
					break;
				} else if ((formState.screenCode == 560 || formState.screenCode == 817) && formState.total > 0) {
					// up/down choose a row of the list, wrapping at both ends; the page follows it
					if (key == 1 || key == 6) {
						formState.selectedIndex = (formState.selectedIndex + (key == 6 ? 1 : formState.total - 1)) % formState.total;
						formState.page = rowsPerPage > 0 ? formState.selectedIndex / rowsPerPage : 0;
					}
					break;
				} else if ((formState.screenCode == 552 || formState.screenCode == 582) && formState.labels != null
						&& formState.labels.length > 0 && (key == 1 || key == 6)) {
					// up/down choose a broker of the list (the ids of the -56 reply are in app.InfoId)
					int n = formState.labels.length;
					formState.selectedIndex = (formState.selectedIndex + (key == 6 ? 1 : n - 1)) % n;
					formState.page = rowsPerPage > 0 ? formState.selectedIndex / rowsPerPage : 0;
					break;
				} else if (formState.screenCode == 555 && formState.focus == 0 && app.accountName != null
						&& app.accountName.length > 0 && (key == 2 || key == 5)) {
					// left/right choose the account type of the -55 reply (账号类型:<name>)
					accountIndex = (accountIndex + (key == 5 ? 1 : app.accountName.length - 1)) % app.accountName.length;
					break;
				} else if (formState.screenCode == 550 && formState.focus == 1 && rows != null && rows.size() > 0
						&& (key == 2 || key == 5)) {
					// left/right choose among the saved accounts
					selectedRow = (selectedRow + (key == 5 ? 1 : rows.size() - 1)) % rows.size();
					break;
				} else if (formState.screenCode == 551 && rows != null && rows.size() > 0 && (key == 1 || key == 6)) {
					// up/down choose a saved account of the list (drawScreen's bar), wrapping; the page follows it
					formState.selectedIndex = (formState.selectedIndex + (key == 6 ? 1 : rows.size() - 1)) % rows.size();
					formState.page = rowsPerPage > 0 ? formState.selectedIndex / rowsPerPage : 0;
					break;
				}
				// up/down move the focus over the input fields 1..4
				if (key == 1 && formState.focus > 1) {
					formState.focus--;
				} else if (key == 6 && formState.focus < 4) {
					formState.focus++;
				}
				formState.text = "";
				break;
			case 20:
				// info pages: up/down choose an entry of a list, left/right turn the pages of a text
				if (formState.loadState == 1 && formState.rowsReturned > 0 && (key == 1 || key == 6)) {
					formState.selectedIndex = (formState.selectedIndex + (key == 6 ? 1 : formState.rowsReturned - 1))
							% formState.rowsReturned;
					break;
				} else if (formState.loadState == 2 && (key == 2 || key == 5)) {
					loadPage(key == 5);
					break;
				} else if (formState.loadState == 4 && formState.cells != null && formState.cells.length > 1 && (key == 1 || key == 6)) {
					// a quote list (303): up/down move the selection bar over its data rows, wrapping;
					// paintQuoteTable shows rowsPerPage - 1 data rows a page
					int rows = formState.cells.length - 1;
					formState.selectedIndex = (formState.selectedIndex + (key == 6 ? 1 : rows - 1)) % rows;
					formState.page = rowsPerPage > 1 ? formState.selectedIndex / (rowsPerPage - 1) : 0;
					break;
				}
				// tables of type-20 pages (loadState 4) move as the paged lists below
			default:
				if (key == 1) {
					moveCursorUp();
				} else if (key == 6) {
					moveCursorDown();
				} else {
					formState.page += key == 5 ? 1 : -1;
					scrollPage();
				}
				break;
			}
			refresh(false);
		} catch (Exception e) {
			onError(e + "TradeCanvas.handleKey2");
		}
	}

	/**
	 * OK on an input form: the result screen follows the form in the back chain and sends the
	 * form's values (they stay in the input buffers, as init would clear them); the bank forms
	 * put theirs into the App bank fields first. 513 opens the trade password form.
	 */
	private boolean submitForm() {
		int next;
		switch (formState.screenCode) {
		case 513:
			app.SetRequest(511);
			return true;
		case 512:
			// 重新登录 logs out as command 97 does and opens the trade login 550 (its reply loads the
			// bank lists again); back from 550 onto 512 while logged out goes home (DisplayForward)
			App.Jylogin = false;
			app.SetRequest(550);
			return true;
		case 511:
			next = 515;
			break;
		case 565:
			next = 566;
			break;
		case 507:
			next = 517;
			break;
		case 508:
			next = 548;
			break;
		case 509:
			next = 516;
			break;
		case 600:
			next = 612;
			break;
		case 159:
		case 160:
			// 159 bank -> securities with the bank password, 160 securities -> bank with the fund password
			app.BankDirection = formState.screenCode == 159 ? "1" : "2";
			app.BANKVOLUME = passwordInput;
			app.BANKPASSWORD = formState.screenCode == 159 ? repeatInput : "";
			app.FetchPassword = formState.screenCode == 160 ? repeatInput : "";
			app.MONEYTYPE = QuoteConfig.loadedCodes[currencyIndex];
			app.BankIndent = QuoteConfig.loadedValues[bankIndex];
			next = 901;
			break;
		case 161:
		case 621:
			app.BANKPASSWORD = repeatInput;
			app.FetchPassword = "";
			app.MONEYTYPE = QuoteConfig.loadedCodes[currencyIndex];
			app.BankIndent = QuoteConfig.loadedValues[bankIndex];
			next = 903;
			break;
		case 518:
		case 522:
			// the order goes to the confirmation 577 with the code, price and amount entered
			stockCode = currentCode;
			app.dealPrice = AmountPanel.priceText;
			app.dealNum = pendingCode.length() > 0 ? pendingCode : "0";
			app.direction = formState.screenCode == 518 ? "买入" : "卖出";
			if (app.dealAccountType == null)
				app.dealAccountType = "";
			app.SetRequest(577);
			return true;
		case 560:
			// the chosen connection (row 0 自动拨号, else the account's connectType) is set up and the
			// request parked in nextState runs again
			ConfigManager.connectMode = formState.selectedIndex == 0 ? 1 : 0;
			if (formState.selectedIndex > 0)
				ConfigManager.connectType = Integer.parseInt(ConfigManager.connectTypes[formState.selectedIndex - 1][1]);
			ConfigManager.getInstance().hasAccount = true;
			// the next request connects anew (NetworkClient.run: a ConnectTester per connect type of
			// connectTypes in automatic mode, else one for connectType), as after the start-up request
			NetworkClient.resetInstances();
			NetworkClient.connected = NetworkClient.stopped = false;
			if (nextState != null)
				app.SetRequest(nextState.screenCode);
			return true;
		case 815: {
			// the alert's code is looked up (op 32); its reply stores code|name|上预警价|下预警价|未报
			// in ConfigManager.quoteHeader and opens 814: a new row when the form was filled from
			// the current stock, else row menuIndex (the alert the form was filled from)
			selectedCode = passwordInput;
			beginText = pinInput;
			endText = tradePwInput;
			newAlert = useCurrentQuote;
			insertAt = menuIndex;
			TradePacket lookup = new TradePacket((byte) 32, formState.currentPage, this);
			lookup.stockCode = selectedCode;
			lookup.bindConnection(new PacketHandler(), null);
			NetworkClient.getInstance(false).enqueue(lookup);
			return true;
		}
		case 577:
			// '*' agrees: the buy (518) or sell (522) order is sent by 521/525
			app.SetRequest(formState.getParent() != null && formState.getParent().screenCode == 522 ? 525 : 521);
			return true;
		case 552:
		case 582:
			// the chosen broker's branches are asked for by 553/583 (op -55/-25 with formState.names[appendIndex])
			app.appendIndex = formState.selectedIndex;
			app.SetRequest(formState.screenCode + 1);
			return true;
		case 551:
			// 删除交易帐户: 559 saves the saved accounts but the chosen one (op -54 sends the visible
			// rows of selectedItems; its reply makes them the rows)
			if (rows == null || formState.selectedIndex >= rows.size())
				return true;
			selectedItems = rows;
			((RowItem) rows.elementAt(formState.selectedIndex)).visible = false;
			app.SetRequest(559);
			return true;
		case 555: {
			// the account typed (type of the -55 reply, account, trade password) is saved by 208 (op -48);
			// the form names no branch, 0 leaves it to the server
			RowItem account = new RowItem();
			account.extra = passwordInput;
			account.title = app.accountType != null && accountIndex < app.accountType.length ? app.accountType[accountIndex] : "";
			account.subtitle = "0";
			account.value = tradePwInput;
			currentRow = account;
			app.SetRequest(208);
			return true;
		}
		case 610: {
			// the selected open order is cancelled by 596 (code, shareholder account, price, amount, direction)
			String[][] table = sourceTable;
			int row = formState.selectedIndex + 1;
			if (table == null || row >= table.length)
				return true;
			stockCode = table[row][app.stockIndex];
			app.dealAccountName = table[row][app.accountIndex];
			app.dealAccountType = "";
			app.dealPrice = "";
			app.dealNum = "0";
			app.direction = "";
			app.SetRequest(596);
			return true;
		}
		default:
			return false;
		}
		RequestState form = formState;
		createRequest(next).setParent(form);
		submitRequest(false);
		return true;
	}

	/**
	 * OK on the watch list forms sends op 41 (sendStockList): 606 adds the code at the position in
	 * tradePwInput ("0", the top), 607 deletes it, 608 adds the codes of its boxes, 609 puts the code
	 * at the target position.
	 */
	private void editWatchList() {
		beginText = "0";
		if (formState.screenCode == 608) {
			cellValues[formState.focus - 1] = formState.text;
			StringBuffer codes = new StringBuffer();
			for (int i = 0; i < cellValues.length; i++) {
				if (cellValues[i].length() > 0) {
					codes.append(cellValues[i]).append(',');
				}
			}
			selectedCode = codes.toString();
		} else {
			selectedCode = passwordInput;
			if (formState.screenCode == 606) {
				beginText = tradePwInput;
			} else if (formState.screenCode == 609) {
				beginText = pinInput;
			}
		}
		sendStockList(formState.screenCode == 607 ? 2 : 0);
	}

	/** up/down move over the fields of the watch list forms; left/right choose the group of 606/607 */
	private void moveWatchFocus(int key) {
		int last = formState.screenCode == 608 ? rowsPerPage : 2;
		if ((key == 2 || key == 5) && formState.focus == 2 && formState.screenCode != 608 && formState.screenCode != 609) {
			int n = QuoteConfig.optionalGroupNames.length;
			groupIndex = (groupIndex + (key == 5 ? 1 : n - 1)) % n;
			return;
		}
		if (formState.screenCode == 608) {
			cellValues[formState.focus - 1] = formState.text;
		}
		if (key == 1 && formState.focus > 1) {
			formState.focus--;
		} else if (key == 6 && formState.focus < last) {
			formState.focus++;
		}
		// the field keeps its text: the input continues where it was
		if (formState.screenCode == 608) {
			formState.text = cellValues[formState.focus - 1];
		} else {
			formState.text = formState.focus == 1 ? passwordInput : pinInput;
		}
	}

	/** The order panel shows the account, the code typed (or loaded), the stock's name and the amount typed. */
	private void showOrder(QuoteData order) {
		amountPanel.holder.ready = formState.screenCode == 518;
		order.headers = new String[] { app.dealAccountName };
		order.items = new String[] { "" };
		order.mode = 0;
		order.name = currentCode;
		order.code = stockName == null ? "" : stockName;
		order.prefix = pendingCode == null ? "" : pendingCode;
		order.ratio = amountPanel.currentPrice == null ? "0.00" : amountPanel.currentPrice;
	}

	/**
	 * OK on the trade login form 550: the chosen saved account (the -53 list) with the trade and
	 * communication passwords typed becomes the session record that 558 sends with op 100.
	 */
	private void tradeLogin() {
		RowItem account = rows != null && selectedRow < rows.size() ? (RowItem) rows.elementAt(selectedRow) : new RowItem();
		account.value = pinInput;
		account.unit = repeatInput;
		sessionState.record = account;
		sessionState.accountId = account.extra;
		app.SetRequest(558);
	}

	/** menus: up/left and down/right step the selected item, wrapping at both ends */
	private void moveMenu(int key) {
		int size = panel.children != null ? panel.children.size() : 0;
		if (size == 0) {
			return;
		}
		if (key == 1 || key == 2) {
			panel.selectedIndex = (panel.selectedIndex + size - 1) % size;
		} else {
			panel.selectedIndex = (panel.selectedIndex + 1) % size;
		}
		// the numbered list shows the page of the selected item
		formState.page = rowsPerPage > 0 ? panel.selectedIndex / rowsPerPage : 0;
	}

	/** left/right function key of a screen; App clears their actions when leaving 518/522 */
	public static final class SoftKeys {
		public SoftKey leftKey;
		public SoftKey rightKey;
	}

	public static final class SoftKey {
		public String label;
		public Object action;

		public void setAction(Object action) {
			this.action = action;
		}
	}
}
