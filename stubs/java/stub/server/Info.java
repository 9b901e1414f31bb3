// Stand-in for the info/news service of the quote server (Actions 80/50, 81, 82, 97, -34, -1) and
// the paging of trade query replies (parseResult of the client's PacketHandler). News items are
// computed from the simulated market when asked for.
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Info {
	private Info() {
	}

	/**
	 * Trade query paging: StartPos (9) 0 = first page with the header row, else the 1-based first
	 * row; MaxCount (10) rows (all when 0). Reply 10 = total, 11 = rows sent, 13 = grid.
	 */
	static Wire.Reply page(Wire.Reply r, String header, List<String[]> rows, Map<Integer, byte[]> q) {
		int start = StockStubServer.num(q, 9, 0);
		int max = StockStubServer.num(q, 10, 0);
		int from = Math.max(1, start);
		int n = Math.max(0, Math.min(max > 0 ? max : rows.size(), rows.size() - from + 1));
		List<String[]> part = n == 0 ? new ArrayList<String[]>() : rows.subList(from - 1, from - 1 + n);
		return r.num(10, rows.size()).num(11, n).text(13, Text.grid(start <= 0 ? header : null, part));
	}

	/** A grid whose field 11 counts the lines including the header (parseGrid(text, 11)). */
	static Wire.Reply lines(Wire.Reply r, String header, List<String[]> rows, int max) {
		int n = Math.min(rows.size(), Math.max(0, max));
		return r.num(10, rows.size()).num(11, n + 1).text(13, Text.grid(header, rows.subList(0, n)));
	}

	/** key → {title, text or null for a category} in menu order. */
	static Map<String, String[]> catalogue(StockStubServer s) {
		Map<String, String[]> m = new LinkedHashMap<String, String[]>();
		Market mk = s.market;
		String when = mk.date + " " + Text.time(mk.now());
		m.put("news", new String[] {"财经要闻", null});
		m.put("market", new String[] {"大盘播报", null});
		m.put("stock", new String[] {"个股异动", null});
		m.put("notice", new String[] {"系统公告", null});
		m.put("news.1", new String[] {"模拟行情服务说明", "本服务为测试用的模拟行情与交易服务，所有价格均为程序随机生成，仅供测试客户端使用。"});
		m.put("news.2", new String[] {"交易规则提示", "买入数量须为100股的整数倍；委托价格须在涨跌停价格之间；佣金为成交金额的万分之三，最低5元；卖出另收千分之一印花税。"});
		for (Market.Inst i : mk.all) {
			if (i.index) {
				m.put("market." + i.code, new String[] {i.name + "播报", i.name + "(" + when + ")：报" + Text.money(i.last) + "点，"
						+ (i.last >= i.prevClose ? "上涨" : "下跌") + Text.money(Math.abs(i.last - i.prevClose)) + "点，幅度"
						+ Text.pct(i.changePct()) + "，最高" + Text.money(i.high) + "，最低" + Text.money(i.low) + "。"});
			}
		}
		List<Market.Inst> movers = new ArrayList<Market.Inst>();
		for (Market.Inst i : mk.all) {
			if (!i.index) {
				movers.add(i);
			}
		}
		Collections.sort(movers, new Comparator<Market.Inst>() {
			public int compare(Market.Inst a, Market.Inst b) {
				return Math.abs(b.changePct()) - Math.abs(a.changePct());
			}
		});
		for (int k = 0; k < Math.min(3, movers.size()); k++) {
			Market.Inst i = movers.get(k);
			m.put("stock." + i.code, new String[] {i.name + Text.pct(i.changePct()), stockText(mk, i)});
		}
		m.put("notice.1", new String[] {"当前模拟交易日", "当前模拟交易日为" + mk.date + "，模拟时间" + Text.time(mk.now()) + "。"});
		return m;
	}

	static String stockText(Market mk, Market.Inst i) {
		return i.name + "(" + i.code + ")" + mk.date + " " + Text.time(mk.now()) + "报" + Text.money(i.last) + "元，涨跌"
				+ Text.signed(i.last - i.prevClose) + "(" + Text.pct(i.changePct()) + ")，成交" + (i.volume / 100) + "手，成交额"
				+ (i.amount / 10000) + "万元，均价" + Text.money(i.average()) + "。";
	}

	static String find(Map<String, String[]> cat, String key) {
		if (key == null) {
			return null;
		}
		key = key.trim();
		if (cat.containsKey(key)) {
			return key;
		}
		String best = null;
		for (String k : cat.keySet()) {
			if (key.contains(k) && (best == null || k.length() > best.length())) {
				best = k;
			}
		}
		return best;
	}

	static String table(Map<String, String[]> cat, String parent) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : cat.entrySet()) {
			String k = e.getKey();
			boolean child = parent == null ? k.indexOf('.') < 0 : k.startsWith(parent + ".");
			if (child) {
				Text.line(sb, new String[] {k, e.getValue()[0]});
			}
		}
		return sb.toString();
	}

	/** Actions 80/50 (16 news menus / 17 notice): 24 '1' menu code table, '3' text. */
	static Wire.Reply page(StockStubServer s, String key) {
		if (key != null && (key.startsWith("MARKET") || key.startsWith("JHFUND") || key.equals("block") || key.equals("zjlc"))) {
			// quote list of screen 303 (kind '2', parsed like 38/39): the stocks by change, or the indices for "block"
			List<Market.Inst> list = new ArrayList<Market.Inst>();
			for (Market.Inst i : s.market.all) {
				if (i.index == key.equals("block")) {
					list.add(i);
				}
			}
			Collections.sort(list, new Comparator<Market.Inst>() {
				public int compare(Market.Inst a, Market.Inst b) {
					return b.changePct() - a.changePct();
				}
			});
			return s.listReply(list, 1, 0).put(24, new byte[] {'2'});
		}
		Map<String, String[]> cat = catalogue(s);
		String k = find(cat, key);
		if (key != null && key.trim().length() > 0 && k == null) {
			throw Trade.refuse("该资讯不存在！");
		}
		if (k != null && cat.get(k)[1] != null) {
			return StockStubServer.ok().num(10, 1).put(24, new byte[] {'3'}).text(13, cat.get(k)[0] + "\r\n" + cat.get(k)[1]);
		}
		String t = table(cat, k);
		return StockStubServer.ok().num(10, t.split("\r\n").length).put(24, new byte[] {'1'}).text(13, t);
	}

	/** Action 80 with Action2 17 (实时播报): the notice (field 13) is the index reports of the catalogue. */
	static Wire.Reply notice(StockStubServer s) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : catalogue(s).entrySet()) {
			if (e.getKey().startsWith("market.")) {
				sb.append(e.getValue()[1]);
			}
		}
		return StockStubServer.ok().text(13, sb.toString());
	}

	static Wire.Reply menu(StockStubServer s) {
		Map<String, String[]> cat = catalogue(s);
		String t = table(cat, null);
		int n = t.split("\r\n").length;
		return StockStubServer.ok().num(11, n).num(10, n).text(13, t);
	}

	/** Action 81: info items about one stock (code table) with its name in 14. */
	static Wire.Reply stockList(StockStubServer s, Market.Inst i) {
		StringBuilder sb = new StringBuilder();
		Text.line(sb, new String[] {"s." + i.code + ".1", i.name + "公司概况"});
		Text.line(sb, new String[] {"s." + i.code + ".2", i.name + "今日行情点评"});
		return StockStubServer.ok().num(10, 2).put(14, Wire.fixedText(i.name, 16)).text(13, sb.toString());
	}

	/** Action 82: one info text (a news key of the catalogue or "s.code.n" of 81). */
	static Wire.Reply text(StockStubServer s, String key) {
		if (key != null) {
			String k = key.trim();
			int p = k.indexOf("s.");
			if (p >= 0 && k.length() >= p + 8) {
				Market.Inst i = s.market.find(k.substring(p + 2, k.indexOf('.', p + 2) > 0 ? k.indexOf('.', p + 2) : k.length()));
				if (i != null) {
					String t = k.endsWith(".1") ? i.profile : stockText(s.market, i);
					return StockStubServer.ok().num(10, 1).text(13, t);
				}
			}
			Map<String, String[]> cat = catalogue(s);
			String f = find(cat, k);
			if (f != null && cat.get(f)[1] != null) {
				return StockStubServer.ok().num(10, 1).text(13, cat.get(f)[0] + "\r\n" + cat.get(f)[1]);
			}
		}
		throw Trade.refuse("该资讯不存在！");
	}

	/** Action -1: a text file by name. */
	static Wire.Reply file(String name) {
		String n = name == null ? "" : name.trim().toLowerCase();
		String t;
		if (n.contains("help")) {
			t = "帮助：数字键输入股票代码，*键确定，#键返回。";
		} else if (n.contains("about")) {
			t = "手机炒股客户端 — 模拟服务器。";
		} else if (n.contains("duty")) {
			t = "免责条款：本服务数据均为模拟数据，不构成任何投资建议。";
		} else {
			throw Trade.refuse("文件" + name + "不存在！");
		}
		return StockStubServer.ok().text(14, t);
	}
}
