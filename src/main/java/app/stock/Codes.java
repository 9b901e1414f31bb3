package app.stock;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared state of the main canvas and the helpers the screen code (BaseScreen, StockListScreen,
 * TradeCanvas) uses without declaring. The static part is the state of the one screen that is
 * shown (formState) and the layout set by BaseScreen.relayout; other classes reach it as Codes.x.
 * paint and the key callbacks are in TradeCanvas.
 */
public abstract class Codes extends Canvas implements ResponseListener {

	// ---------------------------------------------------------------------------------------
	// Static state shared with App, ScreenTask, PacketHandler, ConfigManager, AmountPanel ...

	/** the current screen state */
	public static RequestState formState;
	/** the one main canvas */
	public static TradeCanvas activeCanvas;
	/** = App.GetIns() */
	public static App app = App.GetIns();
	/** receives the errors ConfigManager reports (the canvas, see the constructor) */
	public static Codes errorReporter;
	/** texts of /code/public.code, filled by ConfigManager */
	public static Vector publicTexts;
	/** image loading log written by App.getImage */
	public static String imageLog = "";
	/** App: switch screens once on the next DisplayForward */
	public static boolean pendingSwitch;
	public static Image leftImage;
	public static Image rightImage;

	// layout, set by BaseScreen.relayout
	public static Font screenFont = Font.getDefaultFont();
	public static int rowHeight;
	public static int rowsPerPage = 1;
	public static int screenWidth;
	public static int screenHeight;
	/** top of the body (= height of the top and bottom bars) */
	public static int topMargin;
	public static int headerHeight;
	public static int contentHeight;
	/** minimum row / bar height */
	public static int minHeight;
	/** x of the chart cursor line */
	public static int defaultX;

	// input buffers of the masked fields (ScreenTask modes 10..13) and what is drawn for them
	public static String passwordInput = "";
	public static String pinInput = "";
	public static String tradePwInput = "";
	public static String repeatInput = "";
	public static String maskedPassword = "";
	public static String pinMasked = "";
	public static String maskedTradePw = "";
	public static String maskedRepeat = "";
	/** scroll offsets advanced by ScreenTask modes 5 and 6 */
	public static int lineScrollOffset;
	public static int cellScrollOffset;

	/** request allowed without the password check (StockListScreen.updateRefreshFlag) */
	public static boolean accessFlag;
	public static boolean tradeLocked;
	public static boolean tradeAllowed;
	/** 4 s refresh of the scrolled views (ScreenTask mode 8) */
	public static Timer refreshTimer;
	/** key string "zjlc"/"JHFUND.0." of the info screens */
	public static String fundCode = "";

	// ranking (BaseScreen sendMarketRequest)
	public static boolean rankReset;
	public static boolean rankOnDefault;
	/** rank kind of the current tab (public text 22 column 1), sent as field 16 of ops 38/39 */
	public static int rankMode;

	// order panel prices (AmountPanel)
	public static String lastPrice;
	public static String basePrice;
	public static String lastRatio;

	/** selected-item table and the query context bound to the info requests */
	public static ListEntry listState = new ListEntry();
	public static RequestInfo requestInfo = new RequestInfo();
	/** '|'-separated title list and the title picked from it by the parent state's height (BaseScreen.init) */
	public static String titleList;
	public static String formTitle;

	// ---------------------------------------------------------------------------------------
	// Instance state of the screens

	public Panel panel = new Panel();
	public boolean dirty;
	public LoginScreen loginScreen;
	public AmountPanel amountPanel;
	/** the quote record shown */
	public QuoteRecord currentQuote;
	public SessionInfo sessionState = new SessionInfo();
	public RequestState pendingRequest;
	public RequestState pendingRequest2;
	public RequestState nextState;
	public boolean repaintPending;

	// hint bar and info panel (paint modes 11/12)
	public boolean compactMode;
	public int columnIndex;
	public int barX;
	public int barWidth;
	public boolean popupShown;
	public int itemCount;
	public boolean noData;
	public boolean loaded;
	public String[] menuEntries;
	public String[] helpEntries;
	public String[] replaceValues;
	public String infoText = "";
	public Image[] iconImages;
	public Vector detailItems;
	public int selectedRow;
	public Timer scrollTimer;

	// input forms
	public Vector rows;
	public RowItem currentRow;
	public Vector selectedItems = new Vector();
	public int focus;
	public int focusMode;
	public int focusIndex;
	public Timer passwordTimer;
	public Timer commPasswordTimer;
	public Timer commTimer;
	public Timer timer;
	public Timer timer2;
	public Timer dateTimer;
	public Timer lineOneTimer;
	public Timer lineTwoTimer;
	public Timer clipTimer;
	public int quoteIndex;
	public int bankIndex;
	public int currencyIndex;
	public int accountIndex;
	public String sLatestPrice = "";
	public String stockCode = "";
	public String stockName = "";
	public int groupIndex;
	public String[] cellValues;
	public String sourcePos = "";
	public String targetPos = "";
	public String inputText;
	public String priceValue;
	public int menuIndex;
	public boolean useCurrentQuote;
	public boolean useCustomParam;
	public String loginParam = "";
	public int titleColor;
	public int maxRetry;
	public boolean waiting;
	public boolean waitingData;
	public String verifyCode = "";

	// painting and layout
	public Image[] images;
	public Vector visibleItems;
	public Vector allItems;
	public String resourcePath = "/res/";
	public int footerHeight;
	public int lastWidth;
	public Image backgroundImage;
	public boolean relayouting;
	public boolean layoutDirty;
	/** the menu icon grid is tried only when App.loadImages found the icons; else numbered lists */
	public boolean imagesOk = App.ImageMenu != null;
	public int gridCols;
	public int gridRows;
	public boolean textMode;
	public Image selectImage;
	public boolean needsRedraw;
	public String currentText = "";
	public String nameText = "";
	public String selectedCode = "";
	public int codeColumn;
	public int labelColumn;
	public int firstColumn;
	public int labelWidth;
	public int padding = 2;

	// market requests and grids
	public String[][] selfCache;
	public Vector pendingItems;
	public String[] pendingNames;
	public Vector optionalItems;
	public int requestVersion;

	// screen initialisation and info requests
	public String queryText = "";
	public int pageNumber;
	public int sortOrder;
	public int marketFlags;
	public boolean resetRequest;
	public boolean resumeRequest;
	public int requestKind;
	public boolean menuShown;
	public boolean helpShown;
	public boolean tipShown;
	public boolean confirmShown;
	public boolean inputActive;
	public int savedSelectionStart;
	public int savedSelectionEnd;
	public String[] savedCaption;
	public Vector detailLines;
	public String[][] tableRows;
	public String[] tableHeaders;
	public Image cachedImage;
	public int dragOffset;
	public boolean loading;
	public String defaultMessage = "";
	public int listSelection;
	/** lines "code,text" kept for the detail screen 194 */
	public Vector historyData;
	public boolean firstRequestDone;

	// StockListScreen
	public boolean alertMode;
	public String availableText = "0.0";
	public String beginText = "";
	public String endText = "";
	public String currentCode = "";
	public String previousCode = "";
	public String selectedName = "";
	public String stockType;
	public String tradePrice;
	public boolean syncPrice;
	public String lastPriceText = "";
	public String pendingCode = "";
	public boolean sameCode;
	public String[] priceLevels;
	public String settlementTag = "0";
	public int lastAccount;
	public boolean fundAlertShown;
	public boolean showDetail;
	public boolean refreshPending;
	public int requestType;
	public int nextSeq;
	public int pendingSeq;
	public int savedSeq;
	public int tabIndex;
	public int subIndex;
	public int rankTab;
	public int rankSub;
	public int lastRank;
	public int rankRow;
	public int[] columnKeys;
	public String[] columnCodes;
	public String columnCode;
	public int viewIndex;
	public int screenY;
	public int rmbRow;
	public int usaRow;
	public int hkRow;
	public int cursorPos;
	public int historyPage = 1;
	public int scrollIndex;
	public int scrollStep = 1;
	public boolean scrolling;
	public boolean reloading;
	public String resultFlag = "";
	public int moveOffset;
	public int currentTime;
	public int lastTime;
	public int maxPos;
	public int minPos;
	public int totalPosition;
	public int pendingRow;
	public String[][] sourceTable;
	public String[][] sourceRows;
	public Vector stockList = new Vector();
	public Vector favoriteCodes = new Vector();
	public Vector recordList;
	public int errIndex;
	public String confirmTag;
	public String noticeText = "";
	public int newPriceIndex;
	public int stockNameIndex;
	public boolean hasBack;
	public boolean inListMode;
	public String statusText = "";
	public int count;
	public boolean debugMode;
	public boolean traceMode;
	public boolean emptyInput;
	/** set by ScreenTask 17 as its op 114 goes out: the reply is searched for the lastCode contracts */
	public boolean waitingRemove;
	public boolean warned;
	public boolean newAlert;
	public int insertAt;
	public int pendingFlag;
	public int selectedPos;
	public String menuLabel = "";
	public Timer relogTimer;
	public Timer expireTimer;

	protected Codes() {
		errorReporter = this;
		if (app == null) {
			app = App.GetIns();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Value types of the shared tables

	/** selected item of the list screens */
	public static final class ListEntry {
		public String primaryKey = "";
		public String secondaryKey = "";
		public int itemCount;
		public int selectedItem;
		public int scrollPos;
	}

	/** query context saved by BaseScreen.saveState and bound to the info requests */
	public static final class RequestInfo {
		public String stockCode;
		public String query;
		public String extra;
		public String account;
		public String branch;
		public int market;
		public int options;
		public int page;
		public int sortOrder;
		public int selectedRow;
		public int marketFlags;
	}

	/** trade login session; its account record goes out as TradePacket.currentRecord */
	public static final class SessionInfo {
		public String accountId = "";
		public boolean loggedIn;
		/** account record (extra = account, title = type, subtitle = branch no., value = password, unit = com-password) */
		public RowItem record = new RowItem();
	}

	// ---------------------------------------------------------------------------------------
	// Text helpers

	/** Splits text into lines no wider than width pixels in screenFont, breaking at '\n'. */
	public static Vector wrapText(String text, int width) {
		Vector lines = new Vector();
		if (text == null)
			return lines;
		Font f = screenFont != null ? screenFont : Font.getDefaultFont();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r')
				continue;
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0 && f.stringWidth(line.toString()) + f.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0)
			lines.addElement(line.toString());
		return lines;
	}

	/** Splits text at every sep character; a trailing separator adds no empty field. */
	public static String[] split(String text, int sep) {
		Vector v = splitToVector(text, (char) sep);
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}

	/** The fields of text between sep characters; a trailing separator adds no empty field. */
	public static Vector splitToVector(String text, char sep) {
		Vector v = new Vector();
		if (text == null)
			return v;
		int start = 0;
		int pos;
		while ((pos = text.indexOf(sep, start)) >= 0) {
			v.addElement(text.substring(start, pos));
			start = pos + 1;
		}
		if (start < text.length())
			v.addElement(text.substring(start));
		return v;
	}

	/** Number of segments of text separated by sep (a last unterminated one counts too). */
	public static int countSegments(String sep, String text) {
		if (text == null)
			return 0;
		int n = 0;
		int start = 0;
		int pos;
		while ((pos = text.indexOf(sep, start)) >= 0) {
			n++;
			start = pos + sep.length();
		}
		return start < text.length() ? n + 1 : n;
	}

	/** The first count segments of text separated by sep. */
	public static String[] splitSegments(String sep, String text, int count) {
		String[] parts = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int pos = text.indexOf(sep, start);
			if (pos < 0)
				pos = text.length();
			parts[i] = text.substring(start, pos);
			start = Math.min(text.length(), pos + sep.length());
		}
		return parts;
	}

	/** n with a leading zero below 10: 7 gives "07". */
	public static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** The date daysBack days before year-month-day (month 1-based), as yyyyMMdd. */
	public static String formatDate(int year, int month, int day, int daysBack) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.setTime(new Date(c.getTime().getTime() - daysBack * 86400000L));
		return c.get(Calendar.YEAR) + twoDigits(c.get(Calendar.MONTH) + 1) + twoDigits(c.get(Calendar.DAY_OF_MONTH));
	}

	/** Public text number n of public.code, or "" when there is none. */
	public static String fetchText(int n) {
		if (publicTexts == null || n < 0 || n >= publicTexts.size() || publicTexts.elementAt(n) == null)
			return "";
		return (String) publicTexts.elementAt(n);
	}

	/** A time value hhmm or hhmmss of a detail row as "hh:mm" or "hh:mm:ss". */
	public static String formatTime(int time) {
		if (time >= 10000)
			return twoDigits(time / 10000) + ":" + twoDigits(time / 100 % 100) + ":" + twoDigits(time % 100);
		return twoDigits(time / 100) + ":" + twoDigits(time % 100);
	}

	/** The '|'-terminated cells of the first line of /code/stockcol.code, one per view index. */
	public static String[] parseColumnCodes(String text) {
		if (text == null)
			return new String[0];
		int end = text.indexOf('\r');
		if (end < 0)
			end = text.indexOf('\n');
		return split(end < 0 ? text : text.substring(0, end), '|');
	}

	// ---------------------------------------------------------------------------------------
	// Layout

	/** height of the drawable area */
	public int getAreaHeight() {
		return screenHeight > 0 ? screenHeight : getHeight();
	}

	/** y of the bottom edge of the body (top of the bottom bar) */
	public int bottomY() {
		return getAreaHeight() - topMargin;
	}

	// ---------------------------------------------------------------------------------------
	// Messages

	/** Shows text in a modal alert over the canvas; type 1 is a confirmation, 0 an information. */
	public void showDialog(String title, String text, byte type, byte buttons) {
		try {
			final Alert alert = new Alert(title, text, null, type == 1 ? AlertType.CONFIRMATION : AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			// after the screen change that may still be pending, so the dialog shows on top of it
			final Display display = Display.getDisplay(App.GetIns());
			display.callSerially(new Runnable() {
				public void run() {
					display.setCurrent(alert, Codes.this);
				}
			});
		} catch (Exception e) {
		}
	}

	public void showMessage(String text) {
		showDialog("提示信息", text, (byte) 0, (byte) 0);
	}

	/** Shows names as the choice list of the account forms (554/584/585/815). */
	public void showMessage(String[] names) {
		formState.choices = names;
		repaint();
	}

	/** Shows the confirmation text of forms 577/578 as the body of the form. */
	public void showConfirm(String text) {
		formState.message = text;
		formState.lines = wrapText(text, screenWidth > 0 ? screenWidth : getWidth());
	}

	/** ResponseListener: the one error report. */
	public void onError(String msg) {
		showDialog("错误信息", msg, (byte) 0, (byte) 0);
	}

	/** Shows the notice text of a reply. */
	public void setNotice(String text) {
		formState.message = text;
		repaint();
	}

	public void paintTip(Graphics g) {
		g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
		g.drawString("没有内容", screenWidth / 2, topMargin + headerHeight + rowHeight, Graphics.HCENTER | Graphics.TOP);
	}

	/** Paint mode 56: the icons of iconImages side by side below the top bar. */
	public void paintImages(Graphics g) {
		if (iconImages == null)
			return;
		int x = 0;
		for (int i = 0; i < iconImages.length; i++) {
			if (iconImages[i] == null)
				continue;
			g.drawImage(iconImages[i], x, topMargin, Graphics.LEFT | Graphics.TOP);
			x += iconImages[i].getWidth();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Screen flow

	public void refreshView() {
		repaint();
	}

	/** Keeps page and selection of the current view inside the data before it is drawn. */
	public void commitState() {
		if (formState == null)
			return;
		if (formState.pageCount > 0 && formState.page >= formState.pageCount)
			formState.page = formState.pageCount - 1;
		if (formState.page < 0)
			formState.page = 0;
		if (formState.selectedIndex < 0)
			formState.selectedIndex = 0;
	}

	/** The next step of an input form: it is drawn anew and takes input again. */
	public void nextStep() {
		formState.dirty = true;
		repaint();
	}

	/**
	 * Requests that are not allowed yet go to the mobile login / activation screen 408; the request
	 * is parked in pendingRequest, which the login reply (-52/-33/10000) re-attaches.
	 */
	public void requestPassword() {
		pendingRequest = formState;
		app.SetRequest(408);
	}

	/** Type-20 paged list: info request (opcode 16) for the page formState.currentPage. */
	public void requestPage(boolean toBackground) {
		formState.waiting = true;
		// the page's key: the chosen entry of the list it was opened from, else its own key
		String key = formState.targets != null && formState.index >= 0 && formState.index < formState.targets.length
				? formState.targets[formState.index] : formState.marketKey;
		TradePacket packet;
		if (formState.screenCode == 11 && currentQuote != null) {
			// a stock's info: its list (81), then an entry's text (82)
			packet = new TradePacket((byte) (formState.index >= 0 ? 82 : 81), formState.currentPage, activeCanvas);
			packet.stockCode = currentQuote.label;
		} else {
			packet = new TradePacket((byte) 16, formState.currentPage, activeCanvas);
		}
		packet.sortKey = key;
		packet.background = toBackground;
		packet.bindConnection(new PacketHandler(), null);
		formState.dirty = false;
		NetworkClient.getInstance(toBackground).enqueue(packet);
	}

	/** Moves the scrolled text view one page forward or back, wrapping at both ends. */
	public void loadPage(boolean forward) {
		if (formState == null || formState.pageCount <= 0)
			return;
		formState.page += forward ? 1 : -1;
		if (formState.page >= formState.pageCount)
			formState.page = 0;
		if (formState.page < 0)
			formState.page = formState.pageCount - 1;
		repaint();
	}

	/** Rebuilds the chart: mode 2 asks for the data again with the new zoom / history page. */
	public void switchMode(int mode) {
		formState.zoom = formState.zoom <= 0 ? 1 : formState.zoom;
		if (mode == 2) {
			formState.modified = false;
			if (formState.screenKind == 12)
				activeCanvas.sendInfoRequest(historyPage);
			else
				activeCanvas.submitRequest(false);
		}
		repaint();
	}

	/** Writes the changed alert table back (ConfigManager system config). */
	public void submitOrderAlt(boolean silent) {
		try {
			ConfigManager.getInstance().saveSystemConfig();
		} catch (Exception e) {
			onError(e.getMessage());
		}
		if (!silent)
			repaint();
	}

	/** A quote reply while the local cache is used: the cached view is only drawn again. */
	public boolean handleCache() {
		commitState();
		refreshView();
		return true;
	}

	/** Opens the screen whose request code is id. */
	public void openItem(String id) {
		app.SetRequest(Integer.parseInt(id.trim()));
	}

	/** A new list arrived: back to the first row of the first page. */
	public void resetView() {
		formState.page = 0;
		formState.selectedIndex = 0;
		formState.scrollOffset = 0;
		scrollIndex = 0;
	}

	/** Table with index (info reply type 3): the text lines are dropped and the view restarts. */
	public void prepareRows() {
		formState.lines = null;
		resetView();
	}

	/** Header row or column count changed: column widths are measured again. */
	public void refreshHeaders() {
		formState.columnWidths = null;
		formState.columnCount = formState.headers == null ? 0 : formState.headers.length;
		int n = formState.table == null ? 0 : formState.table.length;
		formState.total = n;
		formState.pageCount = rowsPerPage > 0 ? (n + rowsPerPage - 1) / rowsPerPage : 0;
	}

	/** The watch list changed: page count and stored codes follow. */
	public void refreshList() {
		int n = stockList == null ? 0 : stockList.size();
		formState.total = n;
		formState.pageCount = rowsPerPage > 0 ? (n + rowsPerPage - 1) / rowsPerPage : 0;
		if (formState.selectedIndex >= n)
			formState.selectedIndex = n > 0 ? n - 1 : 0;
		formState.page = rowsPerPage > 0 ? formState.selectedIndex / rowsPerPage : 0;
	}

	/** Empties the input of the order panel. */
	public void clearInput() {
		formState.text = "";
		pendingCode = "";
	}

	/** The code shown by the quote screens. */
	public void buildRows(String code) {
		stockCode = code;
		if (currentQuote != null)
			stockName = currentQuote.unit;
		listState.primaryKey = code;
	}

	/** Rows of a list reply: total and page count of the table (row 0 is the header). */
	public void setupRows(int n, TradePacket p) {
		formState.totalRows = n;
		formState.total = n > 0 ? n - 1 : 0;
		formState.pageCount = rowsPerPage > 0 ? (formState.total + rowsPerPage - 1) / rowsPerPage : 0;
	}

	/**
	 * The columns of view viewIndex: columnCodes[viewIndex] lists the column numbers separated by
	 * ','; "0" or no entry keeps the table as it is.
	 */
	public String[][] splitRows(String[][] table, int viewIndex) {
		if (table == null || columnCodes == null || viewIndex < 0 || viewIndex >= columnCodes.length)
			return table;
		String code = columnCodes[viewIndex];
		if (code == null || code.length() == 0 || code.equals("0"))
			return table;
		String[] cols = split(code, ',');
		String[][] result = new String[table.length][cols.length];
		for (int r = 0; r < table.length; r++) {
			for (int c = 0; c < cols.length; c++) {
				int col = Integer.parseInt(cols[c].trim());
				result[r][c] = table[r] != null && col >= 0 && col < table[r].length ? table[r][col] : "";
			}
		}
		return result;
	}

	/** The list rows of the table become the selectable rows of the screen. */
	public void setMenuItems(String[][] table) {
		int n = table == null ? 0 : table.length;
		formState.total = n;
		formState.pageCount = rowsPerPage > 0 ? (n + rowsPerPage - 1) / rowsPerPage : 0;
		if (formState.selectedIndex >= n)
			formState.selectedIndex = n > 0 ? n - 1 : 0;
		// the trade query lists (503-510, 516, 517, 548, 612, 902) are drawn from lines: one
		// line per table row, header first, cells separated by a space
		if (formState.screenKind == 50 && table != null) {
			formState.lines = new Vector();
			for (int r = 0; r < n; r++) {
				StringBuffer line = new StringBuffer();
				for (int c = 0; table[r] != null && c < table[r].length; c++)
					line.append(c > 0 ? " " : "").append(table[r][c]);
				formState.lines.addElement(line.toString());
			}
		}
	}

	/** Code and name columns of the account table 529. */
	public void markColumns(int nameColumn, int codeCol) {
		labelColumn = nameColumn;
		codeColumn = codeCol;
	}

	/** Text body of a chart / info reply. */
	public void setBody(String body) {
		formState.message = body;
	}

	/** The body text wrapped to the screen width. */
	public void refreshBody(String body) {
		formState.lines = body == null ? null : wrapText(body, screenWidth > 0 ? screenWidth : getWidth());
	}

	public void setBodyAlt(String[] lines) {
		Vector v = new Vector();
		if (lines != null)
			for (int i = 0; i < lines.length; i++)
				v.addElement(lines[i]);
		formState.lines = v;
	}

	/** Colour levels of a list reply's cells (0 rise, 1 fall, 2 flat) become the cells' RGB colours. */
	public void setIndexTable(int[] table) {
		formState.rowIndices = table;
		applyColors(table);
	}

	/** Copies the marks of the page's rows (list) into all, adding the codes all lacks. */
	public void fillScroll(Vector all, Vector list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			QuoteRecord r = (QuoteRecord) list.elementAt(i);
			((QuoteRecord) all.elementAt(ConfigManager.addIfAbsent(all, r))).suspended = r.suspended;
		}
	}

	/** Marks the rows of list (a new page) whose codes all holds marked. */
	public void showList(Vector all, Vector list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			QuoteRecord r = (QuoteRecord) list.elementAt(i);
			r.suspended = ((QuoteRecord) all.elementAt(ConfigManager.addIfAbsent(all, r))).suspended;
		}
		formState.pageCount = rowsPerPage > 0 ? (list.size() + rowsPerPage - 1) / rowsPerPage : 0;
	}

	/**
	 * Colour levels per cell (PacketHandler indexTable: 0 rise, 1 fall, 2 flat, any other value
	 * an RGB colour) into the per-cell RGB arrays of formState.
	 */
	public void applyColors(int[] levels) {
		int n = levels == null ? 0 : levels.length;
		if (formState.cells != null && formState.cells.length > 0 && formState.cells[0] != null
				&& formState.cells.length * formState.cells[0].length > n)
			n = formState.cells.length * formState.cells[0].length;
		formState.reds = new int[n];
		formState.greens = new int[n];
		formState.blues = new int[n];
		for (int i = 0; i < n; i++) {
			int level = levels != null && i < levels.length ? levels[i] : 2;
			int rgb;
			if (level == 0)
				rgb = 0xff0000;
			else if (level == 1)
				rgb = QuoteConfig.greenColors[ConfigManager.firstValue];
			else if (level == 2)
				rgb = QuoteConfig.whiteBlueColors[ConfigManager.firstValue];
			else
				rgb = level;
			formState.reds[i] = (rgb >> 16) & 0xff;
			formState.greens[i] = (rgb >> 8) & 0xff;
			formState.blues[i] = rgb & 0xff;
		}
	}

	/** Form 10: the lines of the code text followed by the text items. */
	public Vector combineItems(String code, Vector items) {
		// the text (several lines of the 37 reply) wrapped to the screen width
		Vector v = wrapText(code, screenWidth);
		if (items != null)
			for (int i = 0; i < items.size(); i++)
				v.addElement(String.valueOf(items.elementAt(i)));
		return v;
	}

	/** Screen 194: the lines of history that belong to code ("code,..." lines). */
	public Vector lookupHistory(Vector history, String code) {
		Vector v = new Vector();
		if (history == null || code == null)
			return v;
		for (int i = 0; i < history.size(); i++) {
			String line = String.valueOf(history.elementAt(i));
			if (line.startsWith(code + ","))
				v.addElement(line.substring(code.length() + 1));
		}
		return v;
	}

	/**
	 * Columns that fit beside column 0 from column start on: {count, width left over}; the left
	 * over width is spread over the columns of the page when they are drawn.
	 */
	public int[] computeColumnRange(int start, int[] widths) {
		int avail = screenWidth - widths[0];
		int used = 0;
		int n = 0;
		for (int c = start; c < widths.length; c++) {
			if (n > 0 && used + widths[c] > avail)
				break;
			used += widths[c];
			n++;
		}
		return new int[] { n, avail > used ? avail - used : 0 };
	}

	/** The code column of a table (header containing "代码"), or -1. */
	public int pickHighlightColumn(String[][] table) {
		if (table == null || table.length == 0 || table[0] == null)
			return -1;
		for (int j = 0; j < table[0].length; j++) {
			if (table[0][j] != null && table[0][j].indexOf("代码") >= 0)
				return j;
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------
	// Trade forms

	/** price digits of the buy form 518: empty for a new form, the stock's price on the first load after a code change */
	public String buyPriceDigits(boolean fresh) {
		if (fresh)
			return "";
		String s = app.isrefreshstockcode ? lastPriceText : app.stockprice;
		if ((s == null || s.length() == 0) && amountPanel != null)
			s = amountPanel.primary.note;
		return s == null ? "" : s;
	}

	/** price digits of the sell form 522, as buyPriceDigits */
	public String sellPriceDigits(boolean fresh) {
		if (fresh)
			return "";
		String s = app.isrefreshstockcode ? lastPriceText : app.stockprice;
		if ((s == null || s.length() == 0) && amountPanel != null)
			s = amountPanel.secondary.note;
		return s == null ? "" : s;
	}

	/** amount digits of the transfer form 598 (empty for a new form) */
	public String amountDigits(boolean fresh) {
		if (fresh || pendingCode == null)
			return "";
		return pendingCode;
	}

	/** Chooses trade account index of app.accountName for the stock at stockIndex. */
	public void selectAccount(int index, int stockIndex) {
		if (app.accountName == null || index < 0 || index >= app.accountName.length)
			return;
		app.accountIndex = index;
		app.stockIndex = stockIndex;
		app.dealAccountName = app.accountName[index];
		if (app.accountType != null && index < app.accountType.length)
			app.dealAccountType = app.accountType[index];
	}

	/** Form 526: no row selected. */
	public void clearSelection() {
		formState.selectedIndex = 0;
		selectedRow = 0;
		if (selectedItems != null)
			for (int i = 0; i < selectedItems.size(); i++)
				((RowItem) selectedItems.elementAt(i)).visible = false;
	}

	/** Form 528: the batch entries are dropped. */
	public void clearBatch() {
		app.commBatchEntrust = "";
		if (selectedItems != null)
			selectedItems.removeAllElements();
	}

	/** Forms 520/524/597: empty input fields. */
	public void resetFields() {
		passwordInput = pinInput = tradePwInput = repeatInput = "";
		formState.text = "";
		formState.focus = 1;
	}

	/** Forms 560/817: the rows of formState.table are the choices, drawn from lines. */
	public void fillLists() {
		setMenuItems(formState.table);
	}

	// ---------------------------------------------------------------------------------------
	// Screen initialisation (BaseScreen.init, TradeCanvas.applyCode)

	public void clearInputs() {
		formState.text = "";
		inputText = null;
		focus = 0;
	}

	public void clearTables() {
		sourceTable = null;
		sourceRows = null;
		recordList = null;
	}

	public void clearMenus() {
		panel.visible = false;
		panel.enabled = false;
		menuLabel = "";
	}

	public void releaseImages() {
		selectImage = null;
		cachedImage = null;
	}

	/** The menu of a menu screen: titles of QuoteConfig.menuTitleTables, codes of columnIndexTable. */
	public void setupScreen(int code) {
		int row;
		switch (code) {
		case 0:
			row = 0;
			break;
		case 101:
			row = 1;
			break;
		case 104:
			row = 2;
			break;
		case 106:
			row = 3;
			break;
		case 500:
			row = 4;
			break;
		case 121:
			// 帐户管理 (104): 添加交易帐户 opens the broker list 552, 删除交易帐户 the account list 551
			row = 20;
			break;
		case 120:
			// 用户管理 (104): 切换用户登录 opens the mobile login 408, 修改密码 the registration password form 565
			row = 19;
			break;
		default:
			return;
		}
		if (panel.children == null)
			panel.children = new Vector();
		panel.children.removeAllElements();
		Evaluator open = new Evaluator() {
			public void compute(int id, int index) {
				// ids 5 (K线分析) and 7 (排名分析) are no screens: they open 209 and 212 as the
				// typed commands 5 and 09 do; 9 (退出软件) exits
				if (id == 9)
					App.DoExit();
				else if (id == 5 || id == 7)
					activeCanvas.handleCommandInput(id == 5 ? "5" : "09");
				else
					app.SetRequest(id);
			}
		};
		String[] titles = QuoteConfig.menuTitleTables[row];
		int[] ids = row == 20 ? new int[] { 552, 551 } : row == 19 ? new int[] { 408, 565 } : QuoteConfig.columnIndexTable[row];
		for (int i = 0; i < titles.length && i < ids.length; i++) {
			ScrollState item = new ScrollState(open);
			item.label = titles[i];
			item.id = ids[i];
			panel.addChild(item);
		}
		// back on a menu, the item it was left by (onMenuKey's savedRow) is selected again
		if (formState.savedRow >= 0 && formState.savedRow < panel.children.size()) {
			panel.selectedIndex = formState.savedRow;
			formState.page = rowsPerPage > 0 ? formState.savedRow / rowsPerPage : 0;
		}
	}

	/** Places the menu panel in the body area. */
	public void layoutScreen() {
		panel.posY = topMargin;
		panel.width = screenWidth;
		panel.height = contentHeight;
	}

	/** The quote record of the screen: the one shown, else the selected watch-list stock. */
	public void loadData() {
		// a code typed or chosen (navigateToCode, selectStock) becomes the record the request carries
		if (currentCode != null && currentCode.length() > 0 && (currentQuote == null || !currentCode.equals(currentQuote.label))) {
			currentQuote = new QuoteRecord();
			currentQuote.label = currentCode;
		}
		if (currentQuote == null && app._stockVector != null && formState.selectedIndex >= 0
				&& formState.selectedIndex < app._stockVector.length)
			currentQuote = app._stockVector[formState.selectedIndex];
		if (currentQuote == null)
			currentQuote = new QuoteRecord();
		// the charts (4, 209) send the code of listState
		if (currentQuote.label != null && currentQuote.label.length() > 0)
			listState.primaryKey = currentQuote.label;
		if (stockCode == null)
			stockCode = "";
	}
}
