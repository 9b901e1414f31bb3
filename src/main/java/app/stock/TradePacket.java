package app.stock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One request/response exchange of the wire protocol.
 *
 * Request side: the caller sets command, the page (StartPos, field 9) and the request fields,
 * binds a PacketHandler and queues the packet on NetworkClient. readPacket() asks the handler to
 * build the body; the handler starts it with buildRequest(action) and writes the fields through
 * request (a Packet). Reply side: the transport stores the reply frame in response;
 * receiveResponse() unpacks it, refuses replies whose errorno (field 11) is negative, and lets the
 * handler parse it into the reply fields below. getRecordBytes(i) gives the data of reply field i.
 *
 * Byte order is little-endian everywhere (as Packet's own length fields). Text with flag true is
 * UTF-8, with flag false ISO-8859-1; trailing 0x00 padding is stripped.
 */
public class TradePacket {

	// ---------------------------------------------------------------------------------------
	// Static protocol/session state shared by all packets

	/** Scratch buffer of the reply parsers: data of the field read last. */
	public static byte[] tempBytes;
	/** Message of the last reply (field 12), or of the refusal; passed to onError. */
	public static String serverMessage;
	/** Contract number of the last order (field 11 of the reply to 110). */
	public static int serverCode;
	/** Total number of rows available on the server (field 10 of list replies). */
	public static int totalRows;
	/** Market of the current stock (field 54, low byte); written back into chart requests. */
	public static byte channel;
	/** Result/view kind of the last reply (0/2/3 for 16, App.temppm otherwise). */
	public static byte resultCode;
	/** Chart kind the parser is working for (11 time-sharing 83/94/96, 12 K-line 91); set by the request builders. */
	public static int marketKind;
	/** Selects the alternative opcodes 50/51 and the 30-byte chart header. */
	public static boolean altOpcodes;
	/** Set when a chart reply carried per-cell colour bytes (indexTable). */
	public static boolean hasCellColors;
	/** Set when a trade account record was added (-18). */
	public static boolean recordAdded;

	/** Request row limit; written as StartPos for -58/-35/16/17/97. */
	public static int pageLimit;
	/**
	 * Page size (MaxCount) of trade queries; ScreenTask's fill poll sets 100, which then stays for
	 * every later query. 0 made parseResult keep only the header row of a first page.
	 */
	public static int tradePageSize = 100;
	/** Start row (StartPos) of list requests 38/39/40/60. */
	public static int nextSequence;
	/** Start row kept for -35 and -58 (not serialized). */
	public static int startIndex;
	/** Sort direction "0"/"1" of list requests (field 24, one ASCII char). */
	public static String sortDirection = "0";

	/** Chart header values (two int16 or int32 of the chart body). */
	public static int plotLeft;
	public static int plotRight;
	public static int plotTop;
	public static int plotBottom;
	/** Row counts of the chart body. */
	public static int chartRows;
	public static int chartGridRows;
	/** Number of colour columns of the chart grid. */
	public static int colorColumns;
	/** Column indices sent with trade replies: 15 stockindex, 16 AccountIndex, 39 ContactIndex, 40 DrawIndex. */
	public static int savedStockIndex;
	public static int stockIndex;
	public static int savedAccountIndex;
	public static int accountIndex;
	public static int savedContractIndex;
	public static int contractIndex;
	public static int drawIndex;
	/** Prices of the volume-by-price reply (35). */
	public static int[] keyTable;
	/** Time "hh:mm" of the last quote. */
	public static String quoteTime;
	/** Field 41 text when it holds a '|' (default price text). */
	public static String defaultText;
	/** Reply to 98: title text (field 13) and phone number (field 5). */
	public static String confirmText;
	public static String confirmCode;

	/** Request-type bookkeeping of the screens (not serialized). */
	public static boolean para;
	public static int bCurrTransNum;
	public static int functionNo;
	public static String defaultVersion = "0";
	public static byte returnMode;
	public static boolean extendedMode;
	public static String secondaryKey;
	public static int step;
	public static int rowLimit;
	public static int readOffset;

	// ---------------------------------------------------------------------------------------
	// Exchange

	/** Command number of the client; field 0 is written by the handler (may differ). */
	public byte command;
	/** High part of an int command (10000 = 16 | 39 << 8). */
	public int subCommand;
	/** Receives the outcome. */
	public ResponseListener listener;
	/** Background/silent flag: no progress and no error reports when true. */
	public boolean background;
	/** The reply frame as received. */
	public byte[] response;
	/** Body being built (request) by the handler. */
	public Packet request;
	/** Second argument of bindConnection (the caller's request context). */
	public Object target;

	private PacketHandler handler;
	private Packet reply;

	// ---------------------------------------------------------------------------------------
	// Request fields (wire field index in brackets)

	/** [9] StartPos: first row (0 = first page with header). Also the tick version of 44. */
	public int startPos;
	/** [10] MaxCount: rows wanted. */
	public int maxCount;
	/** [11] sort type / sequence. */
	public int count;
	/** [11] count of -122/-120. */
	public int requestCount;
	/** Number of codes in rows[] (41, 60). */
	public int codeCount;
	/** 41: index into QuoteConfig.zeroOneTwo (insert / replace / delete). */
	public int operationIndex;
	/** [23] position for 41. */
	public int selection;
	/** [15] period of the K-line request (screen state originY). */
	public int period;
	/** [16] indicator index (the canvas' requestKind). */
	public int indicatorIndex;
	/** [17] offset (screen state scrollX). */
	public int offset;
	/** [24] digit of the K-line request (screen state scrollY, 3). */
	public int total;
	/** [15] sort column of 38/39/40. */
	public int sortColumn;
	/** [42] NeedCheck byte. */
	public int needCheck;
	/** [47] PASSWORDTYPE. */
	public int passwordType;
	/** [9] of 44, [14] of 95. */
	public byte[] keyBuffer;
	/** [21] stock code (also the code of the reply). */
	public String stockCode;
	/** [27] BeginDate / title; reply 27. */
	public String title;
	/** [28] EndDate; reply 28. */
	public String subtitle;
	/** [41] filter text. */
	public String filter = "";
	/** [35] CanCache / money type / code kind (one char). */
	public String marketFlag = "";
	/** [24] direction (one char), [25] ContactID text of -35. */
	public String detail = "";
	/** [6] CheckKEY / [4] old password / key text of 2, 10000, -52. */
	public String rawText;
	/** [26] NewPassword. */
	public String extraText = "";
	/** [19] WTAccountType. */
	public String accountType = "";
	/** [20] WTAccount. */
	public String accountName = "";
	/** [22] price text (request) / price of the reply to -106/-105/-97. */
	public String price = "";
	/** [23] volume text. */
	public String dealNum = "0";
	/** [29] CommBatchEntrustInfo. */
	public String batchEntrust = "";
	/** [1] broker id text of -55; [62]/[13] sort key text. */
	public String sortKey;
	/** [62] HsString text (request), key=value text of the reply. */
	public String hsString;
	/** [61] filename of -1. */
	public String requestText = "";
	/** [34] BankDirection. */
	public String bankDirection = "";
	/** [30] BankIndent. */
	public String bankId = "";
	/** [31] BankPassword. */
	public String bankPassword = "";
	/** [32] FetchPassword. */
	public String fundPassword = "";
	/** [36] BankVolume. */
	public String bankVolume = "";
	/** [1]-[4], [46]: the trade account record (subtitle = branch number). */
	public RowItem currentRecord;
	/** RowItems: sent by -54, received by the LF/ETX record lists. */
	public Vector entries;
	/** Quote records (codes sent by 41; results of lookups). */
	public QuoteRecord[] rows;

	// ---------------------------------------------------------------------------------------
	// Reply fields

	public String[][] cells;
	public String[] names;
	public String[] labels;
	public String[] headers;
	public String[] columns;
	public int[][] grid;
	public long[] numbers;
	public int[] indexTable;
	public int pageSize;
	public int rowsReturned;
	public byte[] lookupA;
	public int recordCount;
	public int bufferSize;
	public int chunkSize;
	public int queueSize;
	public int pendingCount;
	public String stockName;
	public String stockType;
	public String priceLevelText;
	public String errorMessage;
	public String extraB;
	public String notice;
	public String responseText;
	public String reference;
	public String headersText;
	public String ratioText;
	public boolean keyIsSuffixed;
	public String sessionToken;
	/** Field 42 text of chart replies. */
	public String lastCommand;
	public String cookie2;
	/** Text of the reply to 31 (field 13). */
	public String cells2;
	/** First two bytes of field 14 of list replies (b0 * 100 + b1). */
	public int sequence;
	/** One-byte row value of the chart body (kind 12). */
	public int rowTotal;
	/** Total rows of a trade query (field 10); [10] of 10111. */
	public int totalCount;
	public int lookupDisplay;

	public TradePacket(byte op, int page, ResponseListener l) {
		command = op;
		subCommand = 0;
		startPos = page;
		listener = l;
	}

	/** For commands above one byte: the low byte is the command, the rest the sub-command. */
	public TradePacket(int op, int page, ResponseListener l) {
		command = (byte) op;
		subCommand = op >> 8;
		startPos = page;
		listener = l;
	}

	/** Attaches the handler that builds and parses this packet. */
	public final void bindConnection(PacketHandler h, Object ctx) {
		handler = h;
		target = ctx;
		h.setContext(this);
	}

	/** The request body (before encryption and framing), built by the handler. */
	public final byte[] readPacket() {
		return handler.buildRequest();
	}

	/** Starts a new request body whose Action (field 0) is action. */
	public final void buildRequest(byte action) {
		request = new Packet();
		request.putEntry(intToBytes(action, 1), 0, true);
		// 38/39/40 all travel as Action 89/42 but want different replies: field 66 (Action2)
		// names the command whenever the wire Action differs from it
		if (action != command) {
			request.putEntry(intToBytes(command, 1), 66, false);
		}
	}

	/**
	 * Unpacks the reply in response. A reply that is not a valid frame, or whose errorno (field 11)
	 * is negative, is refused with serverMessage set; otherwise the handler parses it.
	 */
	public final boolean receiveResponse() throws IOException {
		reply = new Packet();
		if (response == null || !reply.unpack(response)) {
			serverMessage = "数据格式错误，请重试！";
			return false;
		}
		byte[] error = getRecordBytes(11);
		if (error != null && parseBcd(error, 0, error.length) < 0) {
			byte[] text = getRecordBytes(12);
			serverMessage = text != null ? decodeText(text, 0, text.length, true)
					: "错误代码:" + parseBcd(error, 0, error.length);
			return false;
		}
		// field 12 is the server's message (shown e.g. after op 41), field 48 "affiche" the notice
		byte[] text = getRecordBytes(12);
		if (text != null) {
			serverMessage = decodeText(text, 0, text.length, true);
		}
		byte[] affiche = getRecordBytes(48);
		notice = affiche != null ? decodeText(affiche, 0, affiche.length, true) : "";
		return handler.handleResponse();
	}

	/** Data of reply field index, or null when the reply does not carry it. */
	public final byte[] getRecordBytes(int index) {
		if (reply == null) {
			return null;
		}
		BoundedValue entry = reply.getEntry(index);
		return entry == null ? null : entry.data;
	}

	/** The optional header text of a chart reply (field 52). */
	public final String getHeadersText() {
		return headersText;
	}

	// ---------------------------------------------------------------------------------------
	// Text layouts of reply fields

	/** Lines "key|value|\r\n" into keys and values. */
	public final ParsedPair parseCodeTable(String text) {
		String[][] table = splitRows(text, 0, '\r');
		ParsedPair pair = new ParsedPair(table.length);
		for (int i = 0; i < table.length; i++) {
			pair.keys[i] = table[i].length > 0 ? table[i][0] : "";
			pair.values[i] = table[i].length > 1 ? table[i][1] : "";
		}
		return pair;
	}

	/**
	 * Grid "c1|c2|...|\r\n" lines into cells, row 0 = header; the header fixes the column count.
	 * At most rows rows are kept when rows > 0.
	 */
	public final void parseGrid(String text, int rows) {
		String[][] table = splitRows(text, rows, '\r');
		int columns = table.length > 0 ? table[0].length : 0;
		cells = new String[table.length][columns];
		for (int i = 0; i < table.length; i++) {
			for (int j = 0; j < columns; j++) {
				cells[i][j] = j < table[i].length ? table[i][j] : "";
			}
		}
	}

	/** Records "extra|title|subtitle|\r\n" into entries (RowItem). */
	public final void parseRecordsByLf(String text) {
		entries = toRecords(splitRows(text, 0, '\r'));
	}

	/** Records "extra|title|subtitle|" separated by 0x03 into entries (RowItem). */
	public final void parseRecordsByEtx(String text) {
		entries = toRecords(splitRows(text, 0, (char) 3));
	}

	private static Vector toRecords(String[][] table) {
		Vector list = new Vector();
		for (int i = 0; i < table.length; i++) {
			RowItem item = new RowItem();
			if (table[i].length > 0) {
				item.extra = table[i][0];
			}
			if (table[i].length > 1) {
				item.title = table[i][1];
			}
			if (table[i].length > 2) {
				item.subtitle = table[i][2];
			}
			list.addElement(item);
		}
		return list;
	}

	/**
	 * Splits text into lines ended by end (a following '\n' and empty lines are skipped) and each
	 * line into cells closed by '|'; text after the last '|' of a line is ignored.
	 */
	private static String[][] splitRows(String text, int limit, char end) {
		Vector lines = new Vector();
		if (text != null) {
			Vector cellsOfLine = new Vector();
			StringBuffer buffer = new StringBuffer();
			int length = text.length();
			for (int i = 0; i <= length; i++) {
				char c = i < length ? text.charAt(i) : end;
				if (c == end || c == '\n' || (end != '\r' && c == '\r')) {
					if (cellsOfLine.size() > 0) {
						String[] line = new String[cellsOfLine.size()];
						cellsOfLine.copyInto(line);
						lines.addElement(line);
						cellsOfLine.removeAllElements();
					}
					buffer.setLength(0);
					if (limit > 0 && lines.size() >= limit) {
						break;
					}
				} else if (c == '|') {
					cellsOfLine.addElement(buffer.toString());
					buffer.setLength(0);
				} else {
					buffer.append(c);
				}
			}
		}
		String[][] table = new String[lines.size()][];
		lines.copyInto(table);
		return table;
	}

	// ---------------------------------------------------------------------------------------
	// Value codecs

	/** v as n bytes, little-endian, two's complement. */
	public static byte[] intToBytes(int v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (v >> (i << 3));
		}
		return b;
	}

	/** Exactly n bytes, one per char (low 8 bits), padded with 0x00 or cut. */
	public static byte[] toFixedBytes(String s, int n) {
		byte[] b = new byte[n];
		int len = s == null ? 0 : Math.min(n, s.length());
		for (int i = 0; i < len; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	/** UTF-8 bytes of s (empty for null). */
	public static byte[] toUtf8Bytes(String s) {
		if (s == null) {
			return new byte[0];
		}
		int len = s.length();
		int size = 0;
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			size += c < 0x80 ? 1 : (c < 0x800 ? 2 : 3);
		}
		byte[] b = new byte[size];
		int p = 0;
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c < 0x80) {
				b[p++] = (byte) c;
			} else if (c < 0x800) {
				b[p++] = (byte) (0xC0 | (c >> 6));
				b[p++] = (byte) (0x80 | (c & 0x3F));
			} else {
				b[p++] = (byte) (0xE0 | (c >> 12));
				b[p++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				b[p++] = (byte) (0x80 | (c & 0x3F));
			}
		}
		return b;
	}

	/**
	 * n-byte little-endian integer at off (the name is historical: it is binary, not BCD). Four
	 * bytes are signed; one to three bytes unsigned. A missing field (b == null) reads as 0.
	 */
	public static int parseBcd(byte[] b, int off, int n) {
		if (b == null) {
			return 0;
		}
		int v = 0;
		for (int i = 0; i < n && i < 4; i++) {
			v |= (b[off + i] & 0xFF) << (i << 3);
		}
		return v;
	}

	/** Packed number of the quote record: a little-endian int32. */
	public static long readPackedNumber(byte[] b, int off) {
		return parseBcd(b, off, 4);
	}

	/**
	 * Text of n bytes at off: UTF-8 when utf8, else one char per byte (ISO-8859-1). Trailing 0x00
	 * padding is dropped.
	 */
	public static String decodeText(byte[] b, int off, int n, boolean utf8) {
		if (b == null) {
			return "";
		}
		int end = Math.min(off + n, b.length);
		while (end > off && b[end - 1] == 0) {
			end--;
		}
		StringBuffer text = new StringBuffer(end - off);
		int i = off;
		while (i < end) {
			int c = b[i++] & 0xFF;
			if (utf8 && c >= 0xC0 && c < 0xE0 && i < end) {
				c = ((c & 0x1F) << 6) | (b[i++] & 0x3F);
			} else if (utf8 && c >= 0xE0 && c < 0xF0 && i + 1 < end) {
				c = ((c & 0x0F) << 12) | ((b[i] & 0x3F) << 6) | (b[i + 1] & 0x3F);
				i += 2;
			}
			text.append((char) c);
		}
		return text.toString();
	}

	/** Reads len bytes from input and decodes them as decodeText does. */
	public static String readFixedString(DataInputStream input, int len, boolean utf8) throws IOException {
		byte[] b = new byte[len];
		input.readFully(b);
		return decodeText(b, 0, len, utf8);
	}

	/** Reads a len-byte little-endian value at the reader's position and advances it. */
	public static int readIntFromReader(byte[] data, int len, Packet p) {
		p.position = p.readValue(data, p.position, len);
		return p.value;
	}

	/** Number of occurrences of c in s (0 for null). */
	public static int countChar(String s, char c) {
		int n = 0;
		if (s != null) {
			for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, i + 1)) {
				n++;
			}
		}
		return n;
	}
}
