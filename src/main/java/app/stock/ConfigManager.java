/*
 * Loads, holds and saves the trading client's settings as one shared singleton. The constructor
 * sets built-in defaults and reads bundled text resources under /code. loadConfig then parses more
 * resources into shared text tables, restores the mobile code and password from record stores,
 * loads or rebuilds the system configuration record, and looks up a device identifier. The
 * configuration record is a run of "#@"-prefixed fields that saveSystemConfig writes and
 * loadSystemConfig reads back by position, so the two field orders must stay identical. Static
 * helpers parse '|'-separated tables and compare version strings, and formatPrice scales prices.
 */
package app.stock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Most settings are static fields and so outlive the instance. flushErrorLog drops only the
 * instance, and a later getInstance re-runs the constructor, which resets only the fields it
 * assigns.
 */
public final class ConfigManager {
	private static ConfigManager instance = null;

	/**
	 * Builds the instance lazily on the first call, which runs every constructor resource read.
	 * After flushErrorLog sets instance to null, the next call builds a fresh one.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * List of QuoteRecord entries kept unique by label through indexOfOrAdd. loadConfig replaces
	 * the whole list with a single default entry.
	 */
	private Vector indexList;
	public String serverAddress;
	public int sessionType;

	/**
	 * Sets defaults first and then overrides some of them from bundled resources. readResourceText
	 * never throws and yields "0" for a missing resource, so the parse steps below see "0" rather
	 * than null.
	 */
	private ConfigManager() {
		sessionType = 0;
		indexList = new Vector();
		secureMode = true;
		orderConfirm = false;
		isFirstRun = true;
		retryCount = 15;
		autoRefresh = true;
		heartbeat = 30;
		rowHeight = 32;
		lineHeight = 28;
		sizeA = 5;
		sizeB = 5;
		refreshInterval = 10;
		tradeMode = 1;
		pollInterval = 30;
		tradeType = 0;
		groupCount = 1;
		viewMode = 1;
		maxItems = 0;

		textPair = new String[2];
		textPair[0] = "";
		textPair[1] = "";

		menuStyle = 0;
		refreshMinutes = 0;
		reconnectMinutes = 0;
		recordPrefix = "";
		maxLength = 15;

		// A missing resource also reads as "0", so in that case configReadable ends up false.
		String readFlag = readResourceText("/code/readConfigl.code");
		if (readFlag.compareTo("0") == 0) {
			configReadable = false;
		} else {
			configReadable = true;
		}

		try {
			// the bundled mobile number, also the number the activation SMS goes to (SubmitButton)
			mobileNumber = defaultMobileCode = readResourceText("/code/mobile.code");
		} catch (Exception e) {
			defaultMobileCode = "";
		}
		serverAddress = readResourceText("/code/jaddress.code");
		// A missing port resource reads as "0" and gives port 0.
		jPort = Integer.parseInt(readResourceText("/code/jport.code"));
		String depart = readResourceText("/code/DepartIndex.code");
		// The resource must hold at least one '|'. Otherwise separator is -1 and substring(0, -1)
		// throws out of the constructor. For "A|7|x" the result is departName "A" and departIndex
		// "7", and for "A|7" it is "A" and "7".
		int separator = depart.indexOf("|");
		departName = depart.substring(0, separator);
		String rest = depart.substring(separator + 1, depart.length());
		if (rest.indexOf("|") != -1) {
			departIndex = rest.substring(0, rest.indexOf("|"));
		} else {
			departIndex = rest;
		}

		appTitle = this.readResourceUtf16("/code/title.code");

		String quickFlag;
		// quickStart is set only when the resource is exactly "1". Any other content leaves the
		// Java default false.
		if ((quickFlag = readResourceText("/code/qs.code")).compareTo("1") == 0) {
			quickStart = true;
		}

	}

	/**
	 * Runs four stages in order: resource texts and tables, then mobile code and password, then
	 * the system configuration record, then the device id and error log. Failures in the first
	 * stage are reported and swallowed, so later stages still run. Only the password stage or a
	 * failed rebuild of the configuration throws out of this method.
	 */
	public final void loadConfig() throws Exception {
		String message;
		try {
			String publicText = null;

			try {
				// public.code holds "@#<index>:...\r\n<text>" blocks, each stored at its index
				String separator = "@#";
				String rest = publicText = readResourceUtf16("/code/public.code");
				Vector texts;
				(texts = new Vector()).addElement("public.code");
				texts.addElement("");
				boolean more = true;
				while (more) {
					int next;
					// The search starts at 2 to skip the "@#" that opens the current block. When
					// no further block follows, this block runs to the end of the text and the
					// loop stops after it.
					if ((next = rest.indexOf(separator, 2)) == -1) {
						next = rest.length();
						more = false;
					}

					// The index is the text between the leading "@#" and the first ':'. For
					// "@#5:x\r\nhello@#6:..." the block text "hello" is inserted at position 5,
					// taken from after the first CRLF up to the next "@#".
					int position = Integer.parseInt(rest.substring(2, rest.indexOf(":")));
					texts.insertElementAt(rest.substring(rest.indexOf("\r\n") + "\r\n".length(), next), position);
					if (more) {
						rest = rest.substring(next, rest.length());
					}
				}

				// Assigned only after every block parses. On failure Codes.publicTexts keeps
				// whatever value it had before.
				Codes.publicTexts = texts;
			} catch (Exception e) {
				Codes.errorReporter.onError("errorNum = 31");
				message = (new StringBuffer()).append(e.getMessage()).append(",publicStr=").append(publicText).toString();
			}

			// Appending to a StringBuffer turns the element into text, and a null element becomes
			// "null". If publicTexts is too short, elementAt throws, and the rest of this stage,
			// including the key tables, is skipped.
			colorTable = parseTableInto((new StringBuffer()).append(Codes.publicTexts.elementAt(87)).append("").toString(), colorTable);
			connectTypes = parseTableInto((new StringBuffer()).append(Codes.publicTexts.elementAt(92)).append("").toString(), connectTypes);

			paiChu = readResourceText("/code/paiChu.code");
			readResourceText("/code/paiChuJiaoYi.code");
			getInstance().readResourceUtf16("/code/paixv.code");

			// parseTable needs each row, including the last, to end with '\r', because the row
			// count comes from counting those characters.
			priceTable = parseTable((new StringBuffer()).append(Codes.publicTexts.elementAt(22)).append("").toString());

			addressList = readResourceText("/code/address.code");
			// Every address entry must end with '&' so splitAddresses can cut each one at that
			// character. A missing resource gives "0&".
			if (!addressList.substring(addressList.length() - 1).equals("&")) {
				addressList = (new StringBuffer()).append(addressList).append("&").toString();
			}

			port = Integer.parseInt(readResourceText("/code/port.code"));

			String warnText;
			warnText = readResourceText("/code/iswarn.code");
			accountType = Integer.parseInt(warnText);

			upVersion = readResourceText("/code/upversion.code");
			// Falls back to a built-in version string when the resource is missing (read as "0")
			// or empty.
			if ((upVersion == null) || upVersion.equals("") || upVersion.equals("0")) {
				upVersion = "[20110517]001";
			}

			comeFrom = readResourceText("/code/comfrom.code");

			String resourceText;
			resourceText = readResourceText("/code/key.code");
			// key.code's first line sets many fields and recordPrefix, which names the record
			// stores opened later. It must therefore run before the mobile and password reads.
			this.parseConfigLine(resourceText);
			// Overwritten again by loadSystemConfig, either from field 5 of the stored record or
			// to true when defaults are rebuilt.
			isFirstRun = false;

			// Must come before parseKeyBoard, which writes into the arrays that initKeyTable
			// allocates.
			initKeyTable();

			resourceText = readResourceText("/code/keyBoard.code");
			parseKeyBoard(resourceText);
		} catch (Exception e) {
			// An exception anywhere above also skips the remaining steps of this stage, such as
			// the keyboard table, but loadConfig itself carries on.
			Codes.errorReporter.onError("errorNum = 32");
			message = e.getMessage();
			message = (new StringBuffer()).append(message).append(",RC DoInit 异常").toString();
			System.out.println("RC DoInit 异常");
		}

		try {
			try {
				// Opened without creating it, so a missing store throws and the catch below falls
				// back to the bundled mobile number.
				RecordStore store = RecordStore.openRecordStore((new StringBuffer())
						.append(recordPrefix)
						.append(recordMobile).toString(),
						false);

				try {
					RecordEnumeration enumeration = null;
					enumeration = store.enumerateRecords(null, null, false);

					if (enumeration.hasNextElement()) {
						byte[] record = enumeration.nextRecord();
						DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
						// The whole record is read as one fixed-length string, the same layout
						// saveMobileCode writes.
						App.mobileCode = App.mobileRMS = TradePacket.readFixedString(input, input.available(), false);
					}
				} finally {
					// Closed even when the store holds no record, in which case App.mobileCode
					// keeps its earlier value.
					store.closeRecordStore();
				}
			} catch (Exception e) {
				App.mobileCode = App.mobileRMS = defaultMobileCode;
			}

			// A stored literal "null", an empty string or a null value all fall back to the
			// bundled number.
			if ((App.mobileCode == null) || App.mobileCode.equals("") || App.mobileCode.equals("null")) {
				App.mobileCode = defaultMobileCode;
			}

			// Must follow the mobile code step because the password store name embeds
			// App.mobileCode.
			this.readPasswordWithRetry();
			message = readResourceText("/code/pwm.code");
			// App.readType is set by the password read just above, from the stored flag or from
			// the length of the mobile code.
			if (App.readType) {
				App.mobileType = message;
			} else {
				App.mobileType = "2";
			}

		} catch (Exception e) {
			String errorMessage = e.getMessage();
			message = (new StringBuffer()).append(errorMessage).append(",RC getPassword 异常").toString();
			// Any failure in this stage aborts loadConfig with a fixed message, and the detail
			// text built above is not passed on.
			throw new Exception("读取密码配置错误");
		}

		String property;
		try {
			// loadSystemConfig throws only when its store is missing or empty, because a damaged
			// record is already repaired inside it. Here the store named by recordPrefix plus
			// recordConfig is deleted, and the outer handler writes a new record from the fields
			// as they stand now.
			try {
				this.loadSystemConfig();
			} catch (Exception e) {
				RecordStore.deleteRecordStore((new StringBuffer())
						.append(recordPrefix)
						.append(recordConfig).toString());
				String errorMessage = e.getMessage();
				message = (new StringBuffer()).append(errorMessage).append(",RC ReadConfigRecord 异常").toString();
				throw new Exception("读取系统配置错误");
			}
		} catch (Exception e) {
			try {
				// Only a failure of this save makes the configuration stage fail, and the user is
				// then told to restart.
				this.saveSystemConfig();
			} catch (Exception saveError) {
				Codes.errorReporter.onError("errorNum = 42");
				String errorMessage = saveError.getMessage();
				message = (new StringBuffer()).append(errorMessage).append("初始化系统配置错误").toString();
				throw new Exception("初始化系统配置错误,请重启软件!");
			}
		}

		// Tries a fixed list of system property names in order, and the first non-null value wins.
		// Only when none of the device identity names is set does it try the subscriber identity
		// names in the block below, and deviceId may still end up null.
		property = System.getProperty("IMEI");
		if (property == null) {
			property = System.getProperty("imei");
		}

		if (property == null) {
			property = System.getProperty("java.imei");
		}

		if (property == null) {
			property = System.getProperty("phone.IMEI");
		}

		if (property == null) {
			property = System.getProperty("phone.imei");
		}

		if (property == null) {
			property = System.getProperty("system.imei");
		}

		if (property == null) {
			property = System.getProperty("com.nokia.mid.imei");
		}

		if (property == null) {
			property = System.getProperty("com.lg.imei");
		}

		if (property == null) {
			property = System.getProperty("com.sonyericsson.imei");
		}

		if (property == null) {
			property = System.getProperty("com.sonyericsson.IMEI");
		}

		if (property == null) {
			property = System.getProperty("com.siemens.IMEI");
		}

		deviceId = property;
		if (property == null) {
			property = System.getProperty("IMSI");
			if (property == null) {
				property = System.getProperty("imsi");
			}

			if (property == null) {
				property = System.getProperty("java.imsi");
			}

			if (property == null) {
				property = System.getProperty("phone.IMSI");
			}

			if (property == null) {
				property = System.getProperty("phone.imsi");
			}

			if (property == null) {
				property = System.getProperty("system.imsi");
			}

			if (property == null) {
				property = System.getProperty("com.nokia.mid.imsi");
			}

			if (property == null) {
				property = System.getProperty("com.lg.imsi");
			}

			if (property == null) {
				property = System.getProperty("com.sonyericsson.imsi");
			}

			if (property == null) {
				property = System.getProperty("com.sonyericsson.IMSI");
			}

			if (property == null) {
				property = System.getProperty("com.siemens.IMSI");
			}

			deviceId = property;
		}

		Vector records = new Vector();
		QuoteRecord record;
		(record = new QuoteRecord()).market = 16;
		record.label = "1A0001";
		record.unit = "上证指数";
		records.addElement(record);
		// Replaces the list on every load, so entries added through indexOfOrAdd before this call
		// are dropped.
		indexList = records;
		// Sets App.errorMP from the error store when it holds a record. A missing store leaves
		// App.errorMP unchanged.
		loadErrorMessage();
		if ((App.errorMP == null) || App.errorMP.equals("")) {
			App.errorMP = "";
		}

		String dateStamp = "";
		Calendar calendar;
		calendar = Calendar.getInstance();
		// Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH (hence +1) and DAY_OF_MONTH. The
		// stamp has no zero padding, so month 3 day 7 appears as "-3-7:".
		dateStamp = (new StringBuffer()).append(dateStamp).append(calendar.get(1)).append("-").append(calendar.get(2) + 1).append("-").append(calendar.get(5)).append(":").toString();
		App.errorMP = (new StringBuffer()).append(App.errorMP).append(dateStamp).toString();
	}

	/**
	 * Creates the store if needed and keeps the number as a single record. App.mobileRMS is
	 * updated in the finally block even when the write throws.
	 */
	public static void saveMobileCode() throws Exception {
		RecordStore store = RecordStore.openRecordStore((new StringBuffer())
				.append(recordPrefix).append(recordMobile).toString(),
				true);

		try {
			byte[] bytes = TradePacket.toFixedBytes(App.mobileCode, App.mobileCode.length());
			// A non-empty store is overwritten at record ID 1, the ID that the first addRecord
			// receives in a new store.
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
		} finally {
			App.mobileRMS = App.mobileCode;
			store.closeRecordStore();
		}

	}

	/**
	 * Returns true when the password store opens, even if it holds no record. In that case
	 * savedPassword and App.readType are left unchanged. Returns false on a read error, and also
	 * when the store is missing, after seeding it from the bundled password.
	 */
	private boolean loadSavedPassword() {
		RecordStore store = null;
		RecordEnumeration enumeration = null;

		try {
			store = RecordStore.openRecordStore((new StringBuffer())
					.append(recordPrefix).append(App.mobileCode)
					.append(recordPassword).toString(),
					false);

			System.out.println((new StringBuffer())
					.append("读取").append(recordPrefix).append(App.mobileCode)
					.append(recordPassword).toString());

			try {
				enumeration = store.enumerateRecords(null, null, false);

				if (enumeration.hasNextElement()) {
					byte[] record = enumeration.nextRecord();
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
					String text = TradePacket.readFixedString(input, input.available(), false);
					// The record must contain a '\n'. Without one, lineEnd is -1, substring
					// throws, and the catch below returns false.
					int lineEnd = text.indexOf("\n");
					String readFlag = text.substring(0, lineEnd);

					try {
						savedPassword = text.substring(lineEnd + 1);
					} catch (Exception e) {
						savedPassword = "";
					}

					// A flag of "0" sets App.readType to true and any other flag sets it to false,
					// the inverse of the mapping in savePasswordRecord.
					if (readFlag.compareTo("0") == 0) {
						App.readType = true;
					} else {
						App.readType = false;
					}
				}
			} catch (Exception e) {
				try {
					// enumeration is still null if enumerateRecords failed. That
					// NullPointerException is ignored like any other error from destroy.
					enumeration.destroy();
				} catch (Exception destroyError) {
				}
				return false;
			}

			return true;
		} catch (Exception e) {
			// no saved record: fall back to the bundled password
			try {
				// A missing resource reads as "0", which then becomes the fallback password.
				savedPassword = readResourceText("/code/pw.code");

				// The bundled password is kept only for a mobile code longer than five characters.
				// For a 5-character code, savedPassword becomes "" and App.readType becomes false.
				App.isSavePW = App.mobileCode.length() > 5;
				if (!App.isSavePW) {
					savedPassword = "";
				}

				App.readType = App.isSavePW;
			} catch (Exception readError) {
				Codes.errorReporter.onError("errorNum = 40");
				String message = readError.getMessage();
				message = (new StringBuffer()).append(message).append(",initPassword=").append(savedPassword).append(", App.mobileCode=").append(App.mobileCode).toString();
			}

			// Writes the fallback record so the store now exists. readPasswordWithRetry's second
			// attempt then opens it and returns true.
			this.savePasswordWithRetry();
			return false;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception closeError) {
				}
			}
		}
	}

	/**
	 * Makes at most two write attempts and stops at the first success. The log line is appended
	 * whether or not either attempt succeeded.
	 */
	public final void savePasswordWithRetry() {
		int attempt = 0;

		while (attempt < 2) {
			if (savePasswordRecord()) {
				break;
			}

			++attempt;
		}

		App.errorMsg = (new StringBuffer()).append(App.errorMsg).append("\r\n保存密码:").append(savedPassword).toString();
	}

	/**
	 * App.isSavePW ends as the result of the last attempt and overrides the value that
	 * loadSavedPassword's fallback branch sets. After a first-run fallback the second attempt
	 * reads the newly written record and yields true.
	 */
	public final void readPasswordWithRetry() {
		int attempt = 0;
		while (attempt < 2) {
			App.isSavePW = this.loadSavedPassword();
			if (App.isSavePW) {
				break;
			}

			++attempt;
		}

		App.errorMsg = (new StringBuffer()).append(App.errorMsg).append("\r\n读取密码:").append(savedPassword).toString();
	}

	/**
	 * Returns true when the store is missing, and false only when enumeration or decoding fails.
	 * App.errorMP is replaced only when a record exists.
	 */
	private static boolean loadErrorMessage() {
		RecordStore store = null;
		RecordEnumeration enumeration = null;

		try {
			store = RecordStore.openRecordStore((new StringBuffer()).append(recordPrefix).append(recordError).toString(), false);

			try {
				enumeration = store.enumerateRecords(null, null, false);
				if (enumeration.hasNextElement()) {
					byte[] record;
					App.errorMP = TradePacket.decodeText(record = enumeration.nextRecord(), 0, record.length, false);
				}
			} catch (Exception e) {
				try {
					enumeration.destroy();
				} catch (Exception destroyError) {
				}
				return false;
			}

			return true;
		} catch (Exception e) {
			return true;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception closeError) {
				}
			}
		}
	}

	/**
	 * Creates the store if needed. Returns true only when the record is written and the store
	 * closed, and false on any failure after closing what was opened.
	 */
	private static boolean savePasswordRecord() {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore((new StringBuffer())
					.append(recordPrefix).append(App.mobileCode)
					.append(recordPassword).toString(),
					true);

			System.out.println((new StringBuffer())
					.append("保存").append(recordPrefix).append(App.mobileCode)
					.append(recordPassword).toString());

			try {
				// Writes the same "<flag>\n<password>" layout that loadSavedPassword reads. Flag "0"
				// means readType was true.
				String record = (new StringBuffer()).append(App.readType ? "0" : "1").append("\n").append(savedPassword).toString();
				byte[] bytes = TradePacket.toFixedBytes(record, record.length());
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			} catch (Exception e) {
				store.closeRecordStore();
				return false;
			}

			store.closeRecordStore();
			store = null;
			return true;
		} catch (Exception e) {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception closeError) {
				}
			}
			return false;
		}
	}

	/**
	 * Saves the configuration first. If that throws, the method exits before the error log is
	 * written or the singleton is dropped.
	 */
	public final void flushErrorLog() throws Exception {
		this.saveSystemConfig();
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore((new StringBuffer()).append(recordPrefix).append(recordError).toString(), true);

			try {
				// Arguments are evaluated left to right, so App.errorMP already includes the
				// appended CRLF when its length is taken as the byte count.
				byte[] bytes = TradePacket.toFixedBytes(App.errorMP = (new StringBuffer()).append(App.errorMP).append("\r\n").toString(), App.errorMP.length());
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			} catch (Exception e) {
			} finally {
				store.closeRecordStore();
				store = null;
			}
		} catch (Exception e) {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception closeError) {
				}
			}
		}

		App.isJunHengOK = false;

		// Only the instance is dropped, and static fields such as addressList or savedPassword
		// keep their values for the next getInstance.
		instance = null;
	}

	/**
	 * Passing true keeps records whose suspended flag is set, and passing false keeps the rest, in
	 * their original order. An empty vector gives an empty array.
	 */
	public static QuoteRecord[] filterByFlag(Vector records, boolean flagged) {
		Vector matches = new Vector();
		int size = records.size();

		for (int index = 0; index < size; ++index) {
			QuoteRecord record = (QuoteRecord) records.elementAt(index);
			if (flagged) {
				if (record.suspended) {
					matches.addElement(record);
				}
			} else if (!record.suspended) {
				matches.addElement(record);
			}
		}

		QuoteRecord[] result = new QuoteRecord[matches.size()];
		matches.copyInto(result);
		return result;
	}

	/**
	 * Runs a linear search by label. It returns the index of the first match, or appends the
	 * record and returns its new index. For 3 entries with no match it returns 3, the new entry's
	 * position. A null label throws.
	 */
	public static int addIfAbsent(Vector records, QuoteRecord record) {
		int index;
		for (index = 0; (index < records.size()) && (((QuoteRecord) records.elementAt(index)).label.compareTo(record.label) != 0); ++index) {
			;
		}

		if (index == records.size()) {
			records.addElement(record);
		}

		return index;
	}

	public final int indexOfOrAdd(QuoteRecord record) {
		return addIfAbsent(this.indexList, record);
	}

	/**
	 * Returns year-month-day with month and day padded to two digits. The four branches cover
	 * every combination of single- and double-digit month and day. Calendar month 2 with day 12,
	 * for example, gives "...-03-12".
	 */
	public static String todayDateString() {
		Calendar calendar;
		TimeZone zone;
		String year = String.valueOf((calendar = Calendar.getInstance(zone = TimeZone.getDefault())).get(1));
		String month = String.valueOf(calendar.get(2) + 1);
		String day = String.valueOf(calendar.get(5));
		String date = null;
		if ((calendar.get(2) + 1 <= 9) && (calendar.get(5) <= 9)) {
			date = (new StringBuffer()).append(year).append("-").append("0").append(month).append("-").append("0").append(day).toString();
		} else if ((calendar.get(2) + 1 > 9) && (calendar.get(5) > 9)) {
			date = (new StringBuffer()).append(year).append("-").append(month).append("-").append(day).toString();
		} else if ((calendar.get(2) + 1 <= 9) && (calendar.get(5) > 9)) {
			date = (new StringBuffer()).append(year).append("-").append("0").append(month).append("-").append(day).toString();
		} else if ((calendar.get(2) + 1 > 9) && (calendar.get(5) <= 9)) {
			date = (new StringBuffer()).append(year).append("-").append(month).append("-").append("0").append(day).toString();
		}

		return date;
	}

	/**
	 * Opens or creates the store named "Flow". The first record holds four UTF strings: a date and
	 * three counters as decimal text. With no record the result is an empty date and zero
	 * counters.
	 */
	public final Vector readFlowRecord() throws Exception {
		String date = "";
		long received = 0L;
		long sent = 0L;
		long total = 0L;
		RecordStore store = RecordStore.openRecordStore("Flow", true);

		try {
			RecordEnumeration enumeration = null;
			enumeration = store.enumerateRecords(null, null, false);
			if (enumeration.hasNextElement()) {
				byte[] record = enumeration.nextRecord();
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
				date = input.readUTF();
				received = Long.parseLong(input.readUTF());
				sent = Long.parseLong(input.readUTF());
				total = Long.parseLong(input.readUTF());
			}
		} catch (Exception e) {
			// On a bad record the date becomes today's. Counters parsed before the failure keep
			// their values, and the rest stay 0.
			Codes.errorReporter.onError("errorNum = 44");
			date = todayDateString();
		} finally {
			store.closeRecordStore();
		}

		// The result vector holds the date string at element 0 and the three counters as long[] at
		// element 1.
		long[] values = new long[] { received, sent, total };
		Vector result;
		(result = new Vector()).addElement(date);
		result.addElement(values);
		return result;
	}

	// Returns the index-th "#@"-prefixed field of a record, or null when it is not reached
	private static String getFieldAt(String record, int index) {
		String separator = "#@";
		String rest = record;
		String field = null;
		boolean more = rest.indexOf(separator) != -1;
		int remaining = index;

		// The loop stops once remaining drops below zero. It therefore ends at -1 exactly when the
		// requested field was reached, and that is what the check below tests.
		while (more && --remaining >= 0) {
			int next;
			if ((next = rest.indexOf(separator, 2)) == -1) {
				next = rest.length();
				more = false;
			}

			// up to the line end before the next field: the alert list (quoteHeader) has several lines
			field = rest.substring(2, rest.lastIndexOf("\r\n", next));
			if (more) {
				rest = rest.substring(next, rest.length());
			}
		}

		System.out.println(new StringBuffer()
				.append(index).append(":").append(field).toString());

		if (remaining != -1) {
			return null;
		}
		return field;
	}

	/**
	 * Reads the configuration record from the store named recordConfig without creating it. A
	 * missing store or empty record throws to loadConfig. Any parse error inside the record is
	 * handled here by restoring defaults and saving them.
	 */
	private void loadSystemConfig() throws Exception {
		int version = 0;
		RecordStore store = RecordStore.openRecordStore(recordConfig, false);
		try {
			RecordEnumeration enumeration;
			if ((enumeration = store.enumerateRecords(null, null, false)).hasNextElement()) {
				byte[] record = enumeration.nextRecord();
				try {

					// decodeUtf returns null for undecodable bytes. getFieldAt then throws on the
					// null text, which also leads to the default rebuild below.
					String text = decodeUtf(record);
					System.out.println(text);
					int fieldIndex = 1 + 1;
					version = Integer.parseInt(getFieldAt(text, 1));
					fieldIndex++;
					sessionType = Integer.parseInt(getFieldAt(text, 2));
					fieldIndex++;
					addressList = getFieldAt(text, 3);

					// A stored empty address list makes substring(-1) throw, which triggers the
					// default rebuild.
					if (!addressList.substring(addressList.length() - 1).equals("&")) {
						addressList = (new StringBuffer()).append(addressList).append("&").toString();
					}

					fieldIndex++;
					port = Integer.parseInt(getFieldAt(text, 4));

					fieldIndex++;
					isFirstRun = getFieldAt(text, 5).equals("1");
					fieldIndex++;
					autoRefresh = getFieldAt(text, 6).equals("1");
					fieldIndex++;
					retryCount = Integer.parseInt(getFieldAt(text, 7));
					fieldIndex++;
					heartbeat = Integer.parseInt(getFieldAt(text, 8));
					fieldIndex++;

					rowHeight = Integer.parseInt(getFieldAt(text, 9));
					fieldIndex++;
					lineHeight = Integer.parseInt(getFieldAt(text, 10));
					fieldIndex++;
					sizeA = Integer.parseInt(getFieldAt(text, 11));
					fieldIndex++;
					sizeB = Integer.parseInt(getFieldAt(text, 12));
					fieldIndex++;

					refreshInterval = Integer.parseInt(getFieldAt(text, 13));
					fieldIndex++;
					itemsPerPage = Integer.parseInt(getFieldAt(text, 14));

					fieldIndex++;
					viewMode = Integer.parseInt(getFieldAt(text, 15));
					fieldIndex++;
					maxItems = Integer.parseInt(getFieldAt(text, 16));

					fieldIndex++;
					refreshMinutes = Integer.parseInt(getFieldAt(text, 17));
					fieldIndex++;
					reconnectMinutes = Integer.parseInt(getFieldAt(text, 18));
					fieldIndex++;
					menuStyle = Byte.parseByte(getFieldAt(text, 19));
					fieldIndex++;
					firstValue = Integer.parseInt(getFieldAt(text, 20));

					fieldIndex++;
					checkMode = Integer.parseInt(getFieldAt(text, 21));
					fieldIndex++;
					sortMode = Integer.parseInt(getFieldAt(text, 22));

					fieldIndex++;
					autoLogin = getFieldAt(text, 23).equals("1");
					fieldIndex++;
					scrollSpeed = Integer.parseInt(getFieldAt(text, 24));

					fieldIndex++;
					showHints = getFieldAt(text, 25).equals("1");
					fieldIndex++;
					scrollStep = Integer.parseInt(getFieldAt(text, 26));

					fieldIndex++;
					monthStamp = getFieldAt(text, 27);
					fieldIndex++;
					secureMode = getFieldAt(text, 28).equals("1");

					for (int key = 0; key < 8; ++key) {
						// Fields come in pairs per key, row 0 then row 1, matching the order
						// saveSystemConfig writes them.
						TradeCanvas.shortcutKeys[0][key] = Integer.parseInt(getFieldAt(text, fieldIndex++));
						TradeCanvas.shortcutKeys[1][key] = Integer.parseInt(getFieldAt(text, fieldIndex++));
					}

					defaultIndex = Integer.parseInt(getFieldAt(text, fieldIndex++));
					currentAddress = getFieldAt(text, fieldIndex++);
					orderConfirm = getFieldAt(text, fieldIndex++).equals("1");
					showCharts = getFieldAt(text, fieldIndex++).equals("1");

					maxLength = Integer.parseInt(getFieldAt(text, fieldIndex++));
					tradeMode = Integer.parseInt(getFieldAt(text, fieldIndex++));
					pollInterval = Integer.parseInt(getFieldAt(text, fieldIndex++));
					tradeType = Integer.parseInt(getFieldAt(text, fieldIndex++));

					soundOn = getFieldAt(text, fieldIndex++).equals("1");

					vibrate = getFieldAt(text, fieldIndex++).equals("1");

					hideTrade = getFieldAt(text, fieldIndex++).equals("1");
					subscribedCodes = getFieldAt(text, fieldIndex++);

					sessionMode = Integer.parseInt(getFieldAt(text, fieldIndex++));
					lastCode = getFieldAt(text, fieldIndex++);

					// The default header is appended to errorLines without clearing it first.
					// parseRecordsIntoErrors, by contrast, clears the list before filling it. A
					// stored header "A\r\nB\r\n" yields the lines "A" and "B".
					if ((quoteHeader = getFieldAt(text, fieldIndex)) == null || quoteHeader.length() <= 0) {
						quoteHeader = "代码|名称|上破价|下破价|状态|\r\n ";
						errorLines.addElement("代码|名称|上破价|下破价|状态|");
					} else {
						parseRecordsIntoErrors(quoteHeader);
					}

					// Each code must end with ','. For "A,B," countChar returns 2, and
					// TradeCanvas.addCode receives "A" and then "B".
					if (subscribedCodes.length() > 0) {
						int count = TradePacket.countChar(subscribedCodes, ',');
						String code = "";
						int start = 0;

						for (int item = 0; item < count; ++item) {
							int end;
							TradeCanvas.addCode(code = subscribedCodes.substring(start, end = subscribedCodes.indexOf(',', start)));
							start = end + 1;
						}
					}
					return;
				} catch (Exception e) {
					// stored configuration unreadable: restore defaults and save them
					e.printStackTrace();
					this.sessionType = 0;

					String portText;

					// A missing resource gives the address list "0&".
					if (!(addressList = readResourceText("/code/address.code")).substring(addressList.length() - 1).equals("&")) {
						addressList = (new StringBuffer()).append(addressList).append("&").toString();
					}

					if ((portText = readResourceText("/code/port.code")) != null) {
						port = Integer.parseInt(portText);
					}

					this.isFirstRun = true;
					this.autoRefresh = true;
					this.retryCount = 15;
					this.heartbeat = 30;

					this.rowHeight = 32;
					this.lineHeight = 28;
					this.sizeA = 5;
					this.sizeB = 5;

					this.refreshInterval = 10;
					this.itemsPerPage = 4;
					this.viewMode = 1;
					this.maxItems = 0;

					this.refreshMinutes = 0;
					this.reconnectMinutes = 0;
					menuStyle = 0;

					this.sortMode = -1;

					// Set only when still null, to the current month number as text, for example
					// "3".
					if (monthStamp == null) {
						monthStamp = (new StringBuffer()).append(Calendar.getInstance().get(2) + 1).append("").toString();
					}

					// Cleared before key.code is parsed again below, which may set it once more
					// from part 17.
					recordPrefix = "";

					this.tradeMode = 1;
					this.pollInterval = 30;
					this.tradeType = 0;
					this.soundOn = false;
					this.vibrate = false;
					this.hideTrade = false;
					// With codeList null, saveSystemConfig writes an empty subscription list.
					TradeCanvas.codeList = null;
					sessionMode = 0;
					lastCode = "";

					quoteHeader = null;
					this.extraA = null;
					this.extraB = null;

					// Re-applies key.code so the fields it controls, such as scrollSpeed and
					// checkMode, take their bundled values before being saved.
					String keyText = readResourceText("/code/key.code");
					this.parseConfigLine(keyText);

					// The first save failure is only reported. The second save's failure
					// propagates to loadConfig, which deletes the store and saves again.
					try {
						this.saveSystemConfig();
					} catch (Exception saveError) {
						Codes.errorReporter.onError("初始化数据错误");
					}

					this.saveSystemConfig();

					return;
				}
			}
			// Reached only when the store exists but holds no record.
			throw new Exception("");
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception closeError) {
			}
		}
	}

	/**
	 * Builds the whole record in memory and then writes it as record 1. Every field is "#@" plus
	 * its value followed by CRLF, and the text ends with a bare "#@" so getFieldAt can return the
	 * last real field. The first field is always 100.
	 */
	public final void saveSystemConfig() throws Exception {
		RecordStore store;
		byte[] bytes;
		if (monthStamp == null) {
			monthStamp = (new StringBuffer()).append(Calendar.getInstance().get(2) + 1).append("").toString();
		}

		// An unset key table is filled with -1000 entries so the loop below has 16 values to
		// write.
		if (TradeCanvas.shortcutKeys == null) {
			initKeyTable();
		}

		String text = (new StringBuffer())
				.append("#@100")

				.append("\r\n#@").append(this.sessionType)
				.append("\r\n#@").append(addressList)
				.append("\r\n#@").append(port)
				.append("\r\n#@").append(this.isFirstRun ? "1" : "0")
				.append("\r\n#@").append(this.autoRefresh ? "1" : "0")
				.append("\r\n#@").append(this.retryCount)
				.append("\r\n#@").append(this.heartbeat)

				.append("\r\n#@").append(this.rowHeight)
				.append("\r\n#@").append(this.lineHeight)
				.append("\r\n#@").append(this.sizeA)
				.append("\r\n#@").append(this.sizeB)

				.append("\r\n#@").append(this.refreshInterval)
				.append("\r\n#@").append(this.itemsPerPage)
				.append("\r\n#@").append(this.viewMode)
				.append("\r\n#@").append(this.maxItems)
				.append("\r\n#@").append(this.refreshMinutes)
				.append("\r\n#@").append(this.reconnectMinutes)
				.append("\r\n#@").append(menuStyle)
				.append("\r\n#@").append(firstValue)
				.append("\r\n#@").append(checkMode)
				.append("\r\n#@").append(this.sortMode)

				.append("\r\n#@").append(this.autoLogin ? "1" : "0")
				.append("\r\n#@").append(this.scrollSpeed)
				.append("\r\n#@").append(this.showHints ? "1" : "0")
				.append("\r\n#@").append(this.scrollStep)
				.append("\r\n#@").append(monthStamp)

				.append("\r\n#@").append(this.secureMode ? "1" : "0")
				.append("\r\n#@").toString();

		for (int key = 0; key < 8; ++key) {
			text = (new StringBuffer()).append(text).append(TradeCanvas.shortcutKeys[0][key]).append("\r\n#@").append(TradeCanvas.shortcutKeys[1][key]).append("\r\n#@").toString();
		}

		// addressParts is split on first use. defaultIndex must lie within it when currentAddress
		// is null, or the lookup throws.
		if (this.addressParts == null) {
			this.splitAddresses();
		}

		if (currentAddress == null) {
			currentAddress = this.addressParts[defaultIndex];
		}

		// Rebuilt from TradeCanvas.codeList with every non-null code followed by ','. For ["A",
		// "B"] it gives "A,B,", the layout loadSystemConfig splits.
		this.subscribedCodes = "";
		if (TradeCanvas.codeList != null && !TradeCanvas.codeList.isEmpty()) {
			for (int item = 0; item < TradeCanvas.codeList.size(); ++item) {
				String code;
				if ((code = (String) TradeCanvas.codeList.elementAt(item)) != null) {
					this.subscribedCodes = (new StringBuffer()).append(this.subscribedCodes).append(code).append(",").toString();
				}
			}
		}

		if (lastCode == null) {
			lastCode = "";
		}

		// The header's lines must end with CRLF, so getFieldAt keeps the header's last line whole
		// after it strips one CRLF.
		if (quoteHeader == null || quoteHeader.length() <= 0) {
			quoteHeader = "代码|名称|上破价|下破价|状态|\r\n";
			errorLines.addElement("代码|名称|上破价|下破价|状态|");
		}

		if (this.extraA == null) {
			this.extraA = "";
		}

		if (this.extraB == null) {
			this.extraB = "";
		}

		text = (new StringBuffer()).append(text).append(defaultIndex).append("\r\n#@").append(currentAddress).append("\r\n#@").
				append(orderConfirm ? "1" : "0").append("\r\n#@").
				append(showCharts ? "1" : "0").append("\r\n#@").

				append(maxLength).append("\r\n#@").
				append(this.tradeMode).append("\r\n#@").
				append(this.pollInterval).append("\r\n#@").
				append(this.tradeType).append("\r\n#@").

				append(this.soundOn ? "1" : "0").append("\r\n#@").
				append(this.vibrate ? "1" : "0").append("\r\n#@").

				append(this.hideTrade ? "1" : "0").append("\r\n#@").
				append(this.subscribedCodes).append("\r\n#@").

				append(sessionMode).append("\r\n#@").
				append(lastCode).append("\r\n#@").

				append(quoteHeader).append("\r\n#@").
				toString();

		// writeUTF caps the encoded text at 65535 bytes. Past that, encodeUtf returns null.
		bytes = encodeUtf(text);
		// Created if absent. An existing record 1 is overwritten, and the store is closed even if
		// the write fails.
		store = RecordStore.openRecordStore(recordConfig, true);

		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
		} finally {
			store.closeRecordStore();
		}

	}

	/**
	 * Produces writeUTF's format: a 2-byte length followed by modified UTF-8. Returns null if
	 * writing fails.
	 */
	private static byte[] encodeUtf(String text) {
		byte[] bytes = null;

		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			output.writeUTF(text);
			bytes = buffer.toByteArray();
			buffer.close();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Reverses encodeUtf. Returns null when the bytes are not valid writeUTF output.
	 */
	private static String decodeUtf(byte[] bytes) {
		ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
		DataInputStream input = new DataInputStream(buffer);
		String text = null;

		try {
			text = input.readUTF();
			buffer.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 * Each byte becomes one char in the range 0 to 255, so multi-byte encodings are not decoded. A
	 * missing resource (null stream) or a read error yields "0".
	 */
	public final String readResourceText(String path) {
		try {
			InputStream input = this.getClass().getResourceAsStream(path);

			String text;
			try {
				StringBuffer buffer = new StringBuffer();

				int read;
				while ((read = input.read()) != -1) {
					buffer.append((char) read);
				}

				text = buffer.toString();
				return text;
			} finally {
				input.close();
			}
		} catch (Exception e) {
			return "0";
		}
	}

	// Reads a UTF-16LE resource, skipping its two-byte byte order mark
	public final String readResourceUtf16(String path) {
		try {
			InputStream input = this.getClass().getResourceAsStream(path);

			String text;
			String fallback;
			try {
				input.skip(2L);
				StringBuffer buffer = new StringBuffer();

				int low;
				int high;
				// Pairs are combined low byte first. With an odd byte count the last high read is
				// -1, and the final char becomes 0xFF00 plus the low byte.
				while ((low = input.read()) != -1) {
					high = input.read();
					char character = (char) (high << 8 | low & 255);
					buffer.append(character);
				}

				text = buffer.toString();
				return text;
			} catch (Exception e) {
				fallback = "";
			} finally {
				input.close();
			}

			// Returned when reading fails after the stream opened. A missing resource also yields
			// "".
			return fallback;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Allocates two rows of 8 and fills row 0 with -1000. arraycopy then copies those ints into
	 * row 1.
	 */
	private static void initKeyTable() {
		TradeCanvas.shortcutKeys = new int[2][8];

		for (int key = 0; key < 8; ++key) {
			TradeCanvas.shortcutKeys[0][key] = -1000;
		}

		System.arraycopy(TradeCanvas.shortcutKeys[0], 0, TradeCanvas.shortcutKeys[1], 0, 8);
	}

	/**
	 * Splits the first line of text at each '|'. Only text closed by a '|' becomes a part, so
	 * "1|2|x" gives parts "1" and "2" and drops "x". There are 40 slots, and a part left null
	 * leaves its field unchanged.
	 */
	private void parseConfigLine(String line) {
		this.configParts = new String[40];
		int part = 0;
		int length = line.length();
		char character = 0;
		StringBuffer buffer = new StringBuffer();

		for (int position = 0; position < length; ++position) {
			// Both CR and LF end the line, so only the first line counts.
			if ((character = line.charAt(position)) == '\n') {
				break;
			}

			if (character == '\r') {
				break;
			}

			if (character == '|') {
				this.configParts[part] = buffer.toString();
				buffer.delete(0, buffer.length());
				++part;
			} else {
				buffer.append(character);
			}
		}

		if (this.configParts[0] != null) {
			firstValue = Integer.parseInt(this.configParts[0]);
		}

		if (this.configParts[1] != null) {
			sortIndex = Integer.parseInt(this.configParts[1]);
		}

		if (this.configParts[2] != null) {
			this.mainIndex = Integer.parseInt(this.configParts[2]);
		}

		if (this.configParts[3] != null) {
			this.configParts[3].compareTo("1");
		}

		this.offsets = new int[2];
		if (this.configParts[4] != null) {
			this.offsets[0] = Integer.parseInt(this.configParts[4]);
		}

		if (this.configParts[5] != null) {
			this.offsets[1] = Integer.parseInt(this.configParts[5]);
		}

		if (this.configParts[6] != null) {
			this.scrollSpeed = Integer.parseInt(this.configParts[6]);
			// scrollStep always follows scrollSpeed when part 6 is present.
			this.scrollStep = this.scrollSpeed;
		}

		if (this.configParts[7] != null) {
			this.extraIndex = Integer.parseInt(this.configParts[7]);
		}

		if (this.configParts[8] != null) {
			tabIndex = Integer.parseInt(this.configParts[8]);
		}

		if (this.configParts[9] != null) {
			// orderConfirm is true when part 9 is 0, and false for any other number.
			orderConfirm = Integer.parseInt(this.configParts[9]) == 0;
		}

		if (this.configParts[11] != null) {
			this.retryCount = Integer.parseInt(this.configParts[11]);
		}

		if (this.configParts[12] != null) {
			this.heartbeat = Integer.parseInt(this.configParts[12]);
		}

		if (this.configParts[13] != null) {
			this.sizeA = Integer.parseInt(this.configParts[13]);
		}

		if (this.configParts[14] != null) {
			this.sizeB = Integer.parseInt(this.configParts[14]);
		}

		if (this.configParts[15] != null) {
			Integer.parseInt(this.configParts[15]);
		}

		if (this.configParts[16] != null) {
			checkMode = Integer.parseInt(this.configParts[16]);
			// checkMode 0 turns showHints on, and other values leave showHints as it was.
			if (checkMode == 0) {
				this.showHints = true;
			}
		}

		if (this.configParts[17] != null) {
			recordPrefix = this.configParts[17];
		}

		if (this.configParts[18] != null) {
			this.itemsPerPage = Integer.parseInt(this.configParts[18]);
		}

		// Only "1" changes soundOn, to true. Other values leave it as it was, whereas part 20 sets
		// vibrate both ways.
		if (this.configParts[19] != null) {
			flagText = this.configParts[19];
			if (flagText.equals("1")) {
				this.soundOn = true;
			}
		}

		if (this.configParts[20] != null) {
			if (this.configParts[20].compareTo("0") == 0) {
				this.vibrate = false;
			} else {
				this.vibrate = true;
			}
		}

		if (this.configParts[22] != null) {
			noticeText = this.configParts[22];
		}

		if (this.configParts[23] != null) {
			trendMode = Integer.parseInt(this.configParts[23]);
		}

		if (this.configParts[25] != null) {
			maxLength = Integer.parseInt(this.configParts[25]);
		}

		if (this.configParts[26] != null) {
			limit = Integer.parseInt(this.configParts[26]);
		}

		if (this.configParts[27] != null) {
			captchaMode = this.configParts[27];
		}

		if (this.configParts[29] != null) {
			modeA = this.configParts[29];
		}

		if (this.configParts[30] != null) {
			modeB = this.configParts[30];
		}

		if (this.configParts[31] != null) {
			modeC = this.configParts[31];
		}

	}

	/**
	 * Expects 8 '|'-terminated "a,b" pairs on the first line. "10,20|" stores 10 in row 1 and 20
	 * in row 0 of key 0. Fewer than 8 pairs leave a null slot and throw.
	 */
	private static void parseKeyBoard(String line) {
		String[] pairs = new String[8];
		int part = 0;
		StringBuffer buffer = new StringBuffer();

		for (int position = 0; position < line.length(); ++position) {
			char character;
			if ((character = line.charAt(position)) == '\n') {
				break;
			}

			if (character == '\r') {
				break;
			}

			if (character == '|') {
				pairs[part] = buffer.toString();
				buffer.delete(0, buffer.length());
				++part;
			} else {
				buffer.append(character);
			}
		}

		for (int key = 0; key < pairs.length; ++key) {
			int comma = pairs[key].indexOf(",");
			int firstCode = Integer.parseInt(pairs[key].substring(0, comma));
			int secondCode = Integer.parseInt(pairs[key].substring(comma + 1, pairs[key].length()));
			TradeCanvas.shortcutKeys[1][key] = firstCode;
			TradeCanvas.shortcutKeys[0][key] = secondCode;
		}

	}

	// Parses '|'-separated rows; the first line is the header and fixes the column count
	public static String[][] parseTable(String text) {
		int rowCount = TradePacket.countChar(text, '\r');
		int row = 0;
		String[][] table = null;
		if (text == null) {
			return null;
		} else {
			int column = 0;
			int columnCount = 0;
			boolean headerDone = false;
			boolean reading = true;
			String[] header = new String[30];
			char character = 0;
			StringBuffer buffer = new StringBuffer();
			int length = text.length();

			for (int position = 0; position < length; ++position) {
				// In a CRLF pair each character is handled on its own. After the header both of
				// them only re-enable reading and reset the column to 0.
				if ((character = text.charAt(position)) != '\n' && character != '\r') {
					if ((character == '|') && reading) {
						if (headerDone) {
							table[row][column] = buffer.toString();
							if (column == columnCount - 1) {
								++row;
								reading = false;
							}

							column = (column + 1) % columnCount;
						} else {
							header[column] = buffer.toString();
							++column;
						}

						buffer.delete(0, buffer.length());
					} else if (reading) {
						buffer.append(character);
					}
				} else if (!headerDone) {
					columnCount = column;
					headerDone = true;
					table = new String[rowCount][columnCount];
					// The header supplies row 0. The header array has 30 slots, so a header with
					// more columns throws.
					System.arraycopy(header, 0, table[0], 0, columnCount);
					column = 0;
					++row;
				} else {
					reading = true;
					column = 0;
				}
			}

			// Remains null when the text has no line break at all.
			return table;
		}
	}

	/**
	 * Clears errorLines and adds each CRLF-terminated line. Text after the last CRLF is dropped,
	 * so "A\r\nB" gives just ["A"].
	 */
	public static void parseRecordsIntoErrors(String text) {
		errorLines.removeAllElements();
		while (text.indexOf("\r\n") != -1) {
			int lineEnd = text.indexOf("\r\n");
			String line = text.substring(0, lineEnd);
			errorLines.addElement(line);
			text = text.substring(text.indexOf("\r\n") + 2);
		}

	}

	/**
	 * Puts CRLF after each element, the layout parseRecordsIntoErrors reads back. An empty vector
	 * gives "".
	 */
	public static String joinLines(Vector lines) {
		String text = "";
		int size;
		if ((size = lines.size()) > 0) {
			for (int index = 0; index < size; ++index) {
				text = (new StringBuffer()).append(text).append(lines.elementAt(index)).append("\r\n").toString();
			}
		}

		return text;
	}

	/**
	 * Returns true when either string holds a '-'. Otherwise both get a decimal point, the shorter
	 * fraction is padded with zeros, and both are compared as integers. "1.5" against "1.45"
	 * compares 150 with 145 and returns true. Equal values return false, and joined digits beyond
	 * int range throw NumberFormatException.
	 */
	public static boolean isVersionNewer(String current, String other) {
		boolean newer = false;
		if ((current.indexOf("-") == -1) && (other.indexOf("-") == -1)) {
			if (current.indexOf(".") == -1) {
				current = (new StringBuffer()).append(current).append(".0").toString();
			}

			if (other.indexOf(".") == -1) {
				other = (new StringBuffer()).append(other).append(".0").toString();
			}

			String padding = "";
			int length = current.length();
			int otherLength = other.length();
			int dot = current.indexOf(".");
			int otherDot = other.indexOf(".");
			String digits;
			String otherDigits;
			if (length - dot > otherLength - otherDot) {
				for (int zero = 0; zero < length - dot - (otherLength - otherDot); ++zero) {
					padding = (new StringBuffer()).append(padding).append("0").toString();
				}

				digits = (new StringBuffer()).append(current.substring(0, dot)).append(current.substring(dot + 1)).toString();
				otherDigits = (new StringBuffer()).append(other.substring(0, otherDot)).append(other.substring(otherDot + 1)).append(padding).toString();
			} else if (length - dot < otherLength - otherDot) {
				for (int zero = 0; zero < otherLength - otherDot - (length - dot); ++zero) {
					padding = (new StringBuffer()).append(padding).append("0").toString();
				}

				digits = (new StringBuffer()).append(current.substring(0, dot)).append(current.substring(dot + 1)).append(padding).toString();
				otherDigits = (new StringBuffer()).append(other.substring(0, otherDot)).append(other.substring(otherDot + 1)).toString();
			} else {
				digits = (new StringBuffer()).append(current.substring(0, dot)).append(current.substring(dot + 1)).toString();
				otherDigits = (new StringBuffer()).append(other.substring(0, otherDot)).append(other.substring(otherDot + 1)).toString();
			}

			if (Integer.parseInt(digits) > Integer.parseInt(otherDigits)) {
				newer = true;
			}
		} else {
			newer = true;
		}

		return newer;
	}

	// Returns the price raised or lowered by 5 percent, with two decimals
	public static String formatPrice(String price, int precision, boolean raise) {
		// Any '-' in the price, for example a negative or placeholder value, returns "-".
		if (price.indexOf("-") != -1) {
			return "-";
		} else {
			String result;
			if (price.indexOf(".") == -1) {
				String scaled;
				if (raise) {
					scaled = (new StringBuffer()).append("").append(Integer.parseInt(price) * 105).toString();
				} else {
					scaled = (new StringBuffer()).append("").append(Integer.parseInt(price) * 95).toString();
				}

				// Keeps at least one digit before the point. For example, "0" lowered gives "0.00"
				// instead of ".00".
				while (scaled.length() <= 2) {
					scaled = (new StringBuffer()).append("0").append(scaled).toString();
				}

				// The last two digits become the fraction. "10" raised gives 1050, which formats
				// as "10.50".
				result = (new StringBuffer()).append(scaled.substring(0, scaled.length() - 2)).append(".").append(scaled.substring(scaled.length() - 2)).toString();
			} else {
				int dot = price.indexOf(".");
				int decimals = price.length() - dot - 1;
				String digits = (new StringBuffer()).append(price.substring(0, dot)).append(price.substring(dot + 1)).toString();
				String scaled;
				if (raise) {
					scaled = (new StringBuffer()).append("").append(Integer.parseInt(digits) * 105).toString();
				} else {
					scaled = (new StringBuffer()).append("").append(Integer.parseInt(digits) * 95).toString();
				}

				// Pads so at least one digit remains before the point. "0.01" lowered gives 95,
				// padded to "00095", which formats as "0.00".
				while (scaled.length() <= decimals + 2) {
					scaled = (new StringBuffer()).append("0").append(scaled).toString();
				}

				String fraction;
				// Extra digits are cut off, not rounded. "12.3" raised gives 12915 with one
				// decimal, so the fraction "915" is cut to "91" and the result is "12.91".
				if ((fraction = scaled.substring(scaled.length() - 2 - decimals)).length() > 2) {
					fraction = fraction.substring(0, 2);
				}

				result = (new StringBuffer()).append(scaled.substring(0, scaled.length() - 2 - decimals)).append(".").append(fraction).toString();
			}

			return result;
		}
	}

	/**
	 * Parses the same format as parseTable. The table passed in comes back unchanged unless the
	 * header line ends with a line break, in which case a new table replaces it.
	 */
	private static String[][] parseTableInto(String text, String[][] table) {
		int rowCount = TradePacket.countChar(text, '\r');
		int row = 0;
		if (text == null) {
			return table;
		}
		int column = 0;
		int columnCount = 0;
		boolean headerDone = false;
		boolean reading = true;
		String[] header = new String[30];
		StringBuffer buffer = new StringBuffer();

		for (int position = 0; position < text.length(); ++position) {
			char character;
			if ((character = text.charAt(position)) != '\n' && character != '\r') {
				if ((character == '|') && reading) {
					if (headerDone) {
						table[row][column] = buffer.toString();
						if (column == columnCount - 1) {
							++row;
							reading = false;
						}

						column = (column + 1) % columnCount;
					} else {
						header[column] = buffer.toString();
						++column;
					}

					buffer.delete(0, buffer.length());
				} else if (reading) {
					buffer.append(character);
				}
			} else if (!headerDone) {
				columnCount = column;
				headerDone = true;
				table = new String[rowCount][columnCount];
				System.arraycopy(header, 0, table[0], 0, columnCount);
				column = 0;
				++row;
			} else {
				reading = true;
				column = 0;
			}
		}

		return table;
	}

	/**
	 * Moves currentAddress to the end of the '&' list. "a&b&c&" with current "b" becomes "a&c&b&".
	 * It is left alone when it is the whole list, with or without the trailing '&'. It then sets
	 * showHints and checkMode, and reloads the bundled list when the list is shorter than 7
	 * characters.
	 */
	public final void resetAddress() {
		if ((addressList != null)
				&& !addressList.equals("")
				&& (currentAddress != null)
				&& !currentAddress.equals("")) {
			int position = addressList.indexOf(currentAddress);

			if (!addressList.endsWith("&")) {
				addressList = (new StringBuffer()).append(addressList).append("&").toString();
			}

			// move the current address to the end of the list
			if (position >= 0
					&& !addressList.equals(currentAddress)
					&& (currentAddress.length() != addressList.length())
					&& (currentAddress.length() + 1 != addressList.length())) {
				addressList = (new StringBuffer())
						.append(addressList.substring(0, position))
						.append(addressList.substring(position + currentAddress.length() + 1, addressList.length()))
						.append(currentAddress).append("&").toString();
			}
		}

		this.showHints = true;
		if (addressList.length() < 7) {
			addressList = readResourceText("/code/address.code");
			if (!addressList.substring(addressList.length() - 1).equals("&")) {
				addressList = (new StringBuffer()).append(addressList).append("&").toString();
			}
		}

		checkMode = 1;
	}

	/**
	 * Cuts the list at each '&', and text after the last one is dropped. "a&b&" gives ["a", "b"]
	 * and "a&b" gives ["a"]. A list with no '&' gets one appended, so "a" gives ["a"].
	 */
	public final void splitAddresses() {
		int count;
		if ((count = TradePacket.countChar(addressList, '&')) == 0) {
			addressList = (new StringBuffer()).append(addressList).append('&').toString();
			count = 1;
		}

		this.addressParts = new String[count];

		int start = 0;

		int end;
		for (int part = 0; part < count; ++part) {
			end = addressList.indexOf('&', start);
			this.addressParts[part] = addressList.substring(start, end);
			start = end + 1;
		}

	}

	public boolean quickStart;

	public String[] addressParts;

	public boolean configReadable;

	/**
	 * Server address entries, each ending with '&'. Field 3 of the configuration record.
	 */
	public static String addressList = "";
	public static String currentAddress = "";
	public static int port;
	public static int jPort;

	/**
	 * Month number as text. Field 27 of the configuration record.
	 */
	public static String monthStamp = "";
	/** colour scheme (406, key file part 0): 0 = black background, 1 = white; picks the entry of QuoteConfig's two-entry colour tables */
	public static int firstValue;
	public static int checkMode;
	public static String userId;
	/**
	 * Written to the password record after its flag line. Falls back to the bundled value or "" by
	 * the rule in loadSavedPassword.
	 */
	public static String savedPassword = "";

	public boolean isFirstRun;
	public boolean soundOn = false;
	public boolean vibrate = false;
	public boolean autoRefresh;

	public int retryCount;
	public int heartbeat;
	public int groupCount;
	public static int sessionMode = 0;
	private int sortMode = -1;

	public int rowHeight;
	private int lineHeight;
	public int maxItems;
	public int viewMode;
	/** 成交回报间隔 / 资金回报间隔 (minutes, form 403): fields 17/18 of the record */
	public int refreshMinutes;
	public int reconnectMinutes;

	public static byte menuStyle;
	public int refreshInterval;
	/**
	 * The constructor leaves this at 6, while the default rebuild in loadSystemConfig sets 4.
	 * key.code part 18 and record field 14 also set it.
	 */
	public int itemsPerPage = 6;
	public int sizeA;
	public int sizeB;

	public static String appTitle;
	public static int maxLength;
	public static int limit;

	public String[] textPair;
	/** screen-size limits of the chart requests (key.code parts 4/5); flushErrorLog's fresh instance has no key.code read */
	public int[] offsets = new int[2];
	public static int sortIndex;
	public int mainIndex;
	public int extraIndex;

	public static String flagText = "";
	public static String extraSuffix;

	public static String upVersion = "";
	public static String noticeText = "";
	public static String comeFrom = "tzt";
	/**
	 * Parts of the key.code line, indexed by position, in 40 slots.
	 */
	private String[] configParts;

	public static String departIndex;
	public static String departName;

	public static boolean showCharts = true;
	public static boolean orderConfirm;
	public static int tabIndex = 0;

	public static String mobileNumber;
	public int scrollSpeed;
	public boolean showHints;
	public int scrollStep;

	public static String captchaMode = "0";
	public static String modeA = "1";
	public static String modeB = "1";
	public static String modeC = "1";

	public boolean secureMode;
	public String extraA = "";
	public String extraB = "";

	public int tradeMode = 1;
	public int pollInterval = 30;
	public int tradeType;
	public boolean hideTrade;

	private static String defaultMobileCode;
	public static String deviceId;
	public static String commVersion = "CommMIDP20";
	public static int trendMode;
	public static String[][] priceTable;


	public static String[][] columnTable;

	public static String[][] optionTable;
	public static int stepCount = 0;

	public static String[][] extraTable;
	public static int extraCount = 0;

	public static String[][] colorTable;
	public static String[][] connectTypes;

	/**
	 * Multi-line header and rows, each line ending with CRLF. Stored as record field 59 and
	 * mirrored line by line in errorLines.
	 */
	public static String quoteHeader = "";
	public static Vector errorLines = new Vector();
	/**
	 * Index into addressParts used when currentAddress is null. Field 45 of the record.
	 */
	public static int defaultIndex = 0;

	public static String paiChu = "";

	public static boolean cacheEnabled;
	public static String lastCode = "";
	/**
	 * Prefix for the mobile, password and error store names, taken from key.code part 17. The
	 * password store name also puts App.mobileCode between this prefix and recordPassword.
	 */
	public static String recordPrefix;
	private static String recordConfig = "sbhyc";
	private static String recordMobile = "sbhym";
	private static String recordPassword = "sbhypw";
	private static String recordError = "sbhypwerr";
	private boolean autoLogin;
	/**
	 * Comma-terminated code list, field 56, rebuilt from TradeCanvas.codeList on every save.
	 */
	private String subscribedCodes = "";

	public static String[][] secondTable;

	public static String extraNote;
	public static boolean extraFlag = false;
	public static int pageIndex = 0;
	public static String lastNote = "";

	public static String errorText = "";
	public static boolean debugLog = false;

	public static String httpData = "";


	// Settings edited by SettingsForm that have no field above.
	public boolean trendAutoRefresh;
	public int trendRefreshInterval;
	public int klineAdjustMode;
	public int quoteParamFlag;
	public boolean autoConnectDisabled;
	public boolean autoUpdateServer;
	public static int autoConnect;
	public static boolean autoLinkEnabled;
	public static int connectTimeout;
	public static int loginOptionType;
	public static int screenHeightExtension;
	public static String scrollSpeedEnabled = "1";
	public static String klineAdjustEnabled = "1";
	public String commEnabled = "1";

	// Start-up, key tables and registration.
	public static int registerState;
	public static String configVersion = "";
	public static int bgOffset;
	public boolean addressLocked;
	public boolean connecting;

	// Connection: connectType 2 = raw socket to addressList/port, 1 = HTTP direct.
	public static int connectType = 2;
	// 1 = automatic (560's row 自动拨号; BaseScreen's autoDial): every connect type of connectTypes is tried.
	public static int connectMode = 0;
	public static int replyTimeout = 30;
	public int responseTimeout = 30;
	public static int failCount;
	public boolean loggedOut;
	public int sendMode;
	public boolean savePassword;
	public static int serverIndex;
	public static String sessionKey = "";

	// Login and account state.
	public boolean hasAccount;
	public static boolean hasTrade;
	// LoginAction sends the mobile login (546) only with these set: a saved password record
	// exists for every number once read, so the login button would otherwise send nothing.
	public static boolean requirePassword = true;
	public static int autoLoginMode = 1;
	public static String loginText = "";
	public static int loginFlag;
	/** report mode from iswarn.code: 1 deal reports (op 114), 2 fund changes (op -120), 3 both */
	public static int accountType;
	public static String tradePassword = "";
	public static String sessionText = "";
	public boolean accountMode;
	public boolean askPassword;
	public boolean exitOnError;
	public String[] extraCodes = new String[2];
	public static boolean configSaved;

	// Quote tables, menus and request defaults.
	public static String[][] quoteTable;
	public static String filterText = "";
	public static String sortValue = "-1";
	public static int currentStyle;
	public static String menuText = "";
	public static String helpText = "";
	public int cacheMode;
	public int rowCount;
	public int rowIndex;
	public String titleA = "";
	public String titleB = "";
	public int selectedIndex;
	public String extraCode = "";
	public int defaultOriginY;
	public int defaultScrollX;
	public String account = "";
	public String branch = "";
	public int market;
	public int options;
	public int mode;
	public int zoomLevel;
	public int codeType;
	public int minValue;
	public int maxValue;
}
