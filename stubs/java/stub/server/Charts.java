// Stand-in for the chart service of the quote server: the time-sharing (trend) page of Action 54
// (client 83/94/96) and the K-line page of Action 93 (client 91; 51 in the client's altOpcodes
// layout), computed from the minute and daily bars of Market. Layout of field 13 as parsed by the
// client's PacketHandler.parseRecords: name, (time-sharing only: 4 more bytes), a row count, four int16
// plot bounds (left x, right x, top y, bottom y for the screen size of fields 39/40), the row count
// again, then a '|' grid whose first line is the header; field 51 holds one colour level (0 up, 1 down,
// 2 flat) per cell.
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Charts {
	private Charts() {
	}

	static final String[] PERIOD = {"日线", "五分钟", "十五分钟", "三十分钟", "六十分钟", "周线", "月线"};
	static final String[] INDICATOR = {"成交量", "MACD", "RSI", "W%R", "KDJ", "PSY", "BOLL"};

	static int level(long v, long ref) {
		return v > ref ? 0 : v < ref ? 1 : 2;
	}

	/** Time-sharing: one row per simulated minute of today. */
	static Wire.Reply trend(StockStubServer s, Market.Inst i, int width, int height) {
		width = width <= 0 ? 176 : width;
		height = height <= 0 ? 208 : height;
		String header = "时间|最新|均价|涨跌|幅度|成交量|";
		int cols = 6;
		StringBuilder sb = new StringBuilder(header).append("\r\n");
		Wire.Bin colours = new Wire.Bin();
		for (int k = 0; k < cols; k++) {
			colours.i8(2);
		}
		long vol = 0, amt = 0, sum = 0;
		int n = 0;
		for (Market.Bar m : i.minutes) {
			vol += m.volume;
			amt += m.amount;
			sum += m.close;
			n++;
			int avg = i.index || vol == 0 ? (int) (sum / n) : (int) (amt * 1000 / vol);
			int ch = m.close - i.prevClose;
			int pct = i.prevClose == 0 ? 0 : (int) (ch * 10000L / i.prevClose);
			Text.line(sb, new String[] {Text.time(m.time), Text.money(m.close), Text.money(avg), Text.signed(ch), Text.pct(pct),
					String.valueOf(m.volume / 100)});
			int c = level(m.close, i.prevClose);
			colours.i8(2).i8(c).i8(level(avg, i.prevClose)).i8(c).i8(c).i8(2);
		}
		int rows = n + 1;
		// kind 11 layout (PacketHandler.parseRecords with TradePacket.marketKind 11): name, 4 more bytes (the
		// previous close), 2 skipped, the slots of a full session (the cursor's x scale), the plot bounds, then
		// the rows sent (header included)
		Wire.Bin body = new Wire.Bin().text(i.name, 16).i32(i.prevClose).i16(0).i16(240).i16(1).i16(width - 2)
				.i16(0).i16(height * 2 / 3).i16(rows).raw(Wire.utf8(sb.toString()));
		return StockStubServer.ok().num(54, i.market).text(21, i.code).put(27, Wire.fixedText(String.valueOf(s.market.date), 8))
				.put(28, Wire.fixedText(Text.time(s.market.now()), 8)).put(13, body.bytes()).put(51, colours.bytes());
	}

	/** K-line of period 15, paged back by offset 17, sized for the screen of 39/40. */
	static Wire.Reply kline(StockStubServer s, Market.Inst i, Map<Integer, byte[]> q, boolean logLayout) {
		int period = StockStubServer.num(q, 15, 0);
		if (period < 0 || period > 6) {
			period = 0;
		}
		int indicator = StockStubServer.num(q, 16, 0);
		int offset = StockStubServer.num(q, 17, 0);
		int width = StockStubServer.num(q, 39, 176);
		int height = StockStubServer.num(q, 40, 208);
		width = width <= 0 ? 176 : width;
		height = height <= 0 ? 208 : height;
		List<Market.Bar> all = s.market.bars(i, period);
		int n = Math.max(10, Math.min(60, (width - 10) / 5));
		int end = Math.max(Math.min(all.size(), n), all.size() - offset * (n / 2));
		int start = Math.max(0, end - n);
		List<Market.Bar> bars = new ArrayList<Market.Bar>(all.subList(start, end));
		int x0 = 1, x1 = width - 2, y0 = 0, y1 = height * 2 / 3;
		int hi = 0, lo = Integer.MAX_VALUE;
		for (Market.Bar b : bars) {
			hi = Math.max(hi, b.high);
			lo = Math.min(lo, b.low);
		}
		if (hi <= lo) {
			hi = lo + 1;
		}
		String header = "X|Y|日期|开盘|最高|最低|收盘|成交量|幅度|";
		StringBuilder sb = new StringBuilder(header).append("\r\n");
		Wire.Bin colours = new Wire.Bin();
		for (int k = 0; k < 7; k++) {
			colours.i8(2);
		}
		int prev = start > 0 ? all.get(start - 1).close : bars.isEmpty() ? 0 : bars.get(0).open;
		int step = bars.isEmpty() ? 1 : Math.max(1, (x1 - x0) / bars.size());
		for (int k = 0; k < bars.size(); k++) {
			Market.Bar b = bars.get(k);
			int x = x0 + k * step + step / 2;
			int y = y0 + (int) ((long) (hi - b.close) * (y1 - y0) / (hi - lo));
			int pct = prev == 0 ? 0 : (int) ((b.close - prev) * 10000L / prev);
			String date = period >= 1 && period <= 4 ? Text.time(b.time) : Text.two(b.time / 100 % 100) + "/" + Text.two(b.time % 100);
			Text.line(sb, new String[] {String.valueOf(x), String.valueOf(y), date, Text.money(b.open), Text.money(b.high),
					Text.money(b.low), Text.money(b.close), String.valueOf(b.volume / 100), Text.pct(pct)});
			int c = level(b.close, b.open);
			colours.i8(2).i8(2).i8(level(b.high, prev)).i8(level(b.low, prev)).i8(c).i8(2).i8(level(b.close, prev));
			prev = b.close;
		}
		int rows = bars.size() + 1;
		String title = i.name + " " + PERIOD[period] + " " + INDICATOR[Math.abs(indicator) % INDICATOR.length];
		Wire.Reply r = StockStubServer.ok().num(54, i.market).text(21, i.code).put(51, colours.bytes());
		if (logLayout) {
			Wire.Bin body = new Wire.Bin().text(i.name, 30).i32(rows).i32(x0).i32(x1).i32(y0).i32(y1).raw(Wire.utf8(sb.toString()));
			return r.num(10, rows).put(13, body.bytes());
		}
		Wire.Bin body = new Wire.Bin().text(i.name, 16).i16(0).i16(rows).i16(x0).i16(x1).i16(y0).i16(y1).i16(rows)
				.raw(Wire.utf8(sb.toString()));
		StockStubServer.log("K-line " + title + ": " + bars.size() + " bars");
		// field 42 is read (as ASCII, without a null check) by the parser of reply 91: the period
		return r.put(27, Wire.fixedText(String.valueOf(s.market.date), 8)).put(28, Wire.fixedText(Text.time(s.market.now()), 8))
				.text(42, String.valueOf(period)).put(13, body.bytes());
	}
}
