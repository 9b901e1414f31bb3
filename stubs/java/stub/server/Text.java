// Formatting helpers of the stand-in server (part of the quote/trade server stand-in): money and
// prices with 3 implied decimals shown with 2, dates, times, and the '|'-terminated cell grids of
// the client's TradePacket.parseGrid / parseCodeTable.
package stub.server;

import java.util.List;

final class Text {
	private Text() {
	}

	/** 1/1000 units → "12345.67" (cut, like QuoteRecord.formatFixed). */
	static String money(long v) {
		boolean neg = v < 0;
		v = Math.abs(v) / 10;
		String s = (neg ? "-" : "") + (v / 100) + "." + two((int) (v % 100));
		return s;
	}

	/** Signed change with a leading '+'. */
	static String signed(long v) {
		return (v > 0 ? "+" : "") + money(v);
	}

	/** Hundredths of a percent → "1.23%". */
	static String pct(int v) {
		return (v > 0 ? "+" : v < 0 ? "-" : "") + (Math.abs(v) / 100) + "." + two(Math.abs(v) % 100) + "%";
	}

	static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/** hhmm → "hh:mm". */
	static String time(int hhmm) {
		return two(hhmm / 100) + ":" + two(hhmm % 100);
	}

	/** Lines of cells, each cell closed by '|', lines by CRLF. */
	static String grid(String header, List<String[]> rows) {
		StringBuilder sb = new StringBuilder();
		if (header != null) {
			sb.append(header).append("\r\n");
		}
		for (String[] r : rows) {
			line(sb, r);
		}
		return sb.toString();
	}

	static void line(StringBuilder sb, String[] cells) {
		for (String c : cells) {
			sb.append(c == null ? "" : c.replace('|', '/')).append('|');
		}
		sb.append("\r\n");
	}

	/** Parses "yyyyMMdd" (0 on anything else). */
	static int date(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		if (s.length() != 8) {
			return 0;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Decimal text → 1/1000 units; -1 when not a number. */
	static long parseMoney(String s) {
		if (s == null) {
			return -1;
		}
		s = s.trim();
		if (s.length() == 0) {
			return -1;
		}
		try {
			return Math.round(Double.parseDouble(s) * 1000);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
