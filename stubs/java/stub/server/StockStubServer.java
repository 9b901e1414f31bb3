// Stand-in for the quote/trade server the app.stock client talks to (we do not have the real one).
// Listens on 127.0.0.1:8800 (override: first argument "port" or "host:port"). One port serves
//  - raw frames (client connect type 2, "socket://host:port"): 0x87 0x21 LE32 + RC4-like encrypted
//    body per request, plain framed reply, connection kept open for further requests;
//  - HTTP POST / (connect type 1, "http://host:port/", and the hand-written POST of type 3): the body
//    is one request frame, the reply is 200 with Content-Type exactly application/octet-stream;
//  - a line "SMS <to> <text>" sent by the stub SMS connection (org.microemu.cldc.sms.Connection in
//    stubs/): the activation message, which marks the mobile number in its text as activated.
// Requests are dispatched on field 0 (Action, signed byte) as in shared/notes/protocol.md §4; every
// reply is computed from the Market and Trade data of this process. Refusals carry errorno (field
// 11) < 0 and errormessage (field 12), which TradePacket.receiveResponse turns into onError.
// Start: java -cp <classes> stub.server.StockStubServer [port]   (-Dstub.stepMillis=2000 sets the
// speed of the simulated market clock, -Dstub.verbose=true logs every field of every request).
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StockStubServer {

	/** Per-client state, keyed by the client's address (HTTP mode opens a connection per request). */
	static final class Session {
		Trade.User user;
		Trade.Account account;
		int flowsSeen;
	}

	final Market market = new Market();
	final Trade trade = new Trade(market);
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final List<String[]> questions = new ArrayList<String[]>();
	final String host;
	final int port;
	static final boolean VERBOSE = Boolean.getBoolean("stub.verbose");

	StockStubServer(String host, int port) {
		this.host = host;
		this.port = port;
		market.afterStep = new Runnable() {
			public void run() {
				synchronized (StockStubServer.this) {
					trade.matchAll();
				}
			}
		};
		questions.add(new String[] {"09:35", "今天大盘走势如何？", "早盘小幅高开，关注成交量变化。"});
		questions.add(new String[] {"10:02", "600000可以买入吗？", "本服务只提供行情数据，不构成投资建议。"});
	}

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1";
		int port = 8800;
		if (args.length > 0) {
			String a = args[0];
			int c = a.lastIndexOf(':');
			if (c >= 0) {
				host = a.substring(0, c);
				a = a.substring(c + 1);
			}
			port = Integer.parseInt(a);
		}
		final StockStubServer s = new StockStubServer(host, port);
		final long step = Long.getLong("stub.stepMillis", 2000L);
		Thread clock = new Thread("market-clock") {
			public void run() {
				while (true) {
					try {
						Thread.sleep(step);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (s) {
						s.market.step();
					}
				}
			}
		};
		clock.setDaemon(true);
		clock.start();
		s.serve();
	}

	void serve() throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(host));
		log("stock stub server listening on " + host + ":" + port + " (raw frames, HTTP POST, SMS lines)");
		while (true) {
			final Socket sock = ss.accept();
			Thread t = new Thread("client-" + sock.getPort()) {
				public void run() {
					handle(sock);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	static void log(String s) {
		System.out.println("[stub] " + s);
		System.out.flush();
	}

	private void handle(Socket sock) {
		String who = sock.getInetAddress().getHostAddress();
		try {
			sock.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			OutputStream out = sock.getOutputStream();
			while (true) {
				int first = in.read();
				if (first < 0) {
					break;
				}
				if (first == 0x87) {
					byte[] reply = exchange(who, Wire.readFrameRest(in));
					out.write(reply);
					out.flush();
				} else if (first == 'P' || first == 'G' || first == 'H') {
					if (!http(who, (char) first + Wire.readLine(in), in, out)) {
						break;
					}
				} else if (first == 'S') {
					String line = (char) first + Wire.readLine(in);
					out.write((sms(line) + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
					break;
				} else {
					log(who + ": unknown first byte " + first + ", closing");
					break;
				}
			}
		} catch (IOException e) {
			if (VERBOSE) {
				log(who + ": connection ended: " + e);
			}
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	/** One HTTP request on the socket; returns whether the connection stays open. */
	private boolean http(String who, String requestLine, InputStream in, OutputStream out) throws IOException {
		int length = 0;
		boolean keep = requestLine.endsWith("1.1");
		String line;
		while ((line = Wire.readLine(in)) != null && line.length() > 0) {
			int c = line.indexOf(':');
			if (c < 0) {
				continue;
			}
			String name = line.substring(0, c).trim().toLowerCase();
			String value = line.substring(c + 1).trim();
			if (name.equals("content-length")) {
				length = Integer.parseInt(value);
			} else if (name.equals("connection")) {
				keep = value.equalsIgnoreCase("keep-alive");
			}
		}
		byte[] body = new byte[length];
		Wire.readFully(in, body);
		byte[] reply;
		String status = "200 OK";
		String type = "application/octet-stream";
		if (!requestLine.startsWith("POST")) {
			status = "405 Method Not Allowed";
			type = "text/plain";
			reply = "POST one request frame to /\n".getBytes(StandardCharsets.UTF_8);
		} else if (body.length >= 6 && (body[0] & 0xFF) == 0x87) {
			log(who + ": HTTP " + requestLine);
			DataInputStream f = new DataInputStream(new ByteArrayInputStream(body, 1, body.length - 1));
			reply = exchange(who, Wire.readFrameRest(f));
		} else if (body.length > 0 && body[0] == 'S') {
			type = "text/plain";
			reply = (sms(new String(body, StandardCharsets.UTF_8).trim()) + "\n").getBytes(StandardCharsets.UTF_8);
		} else {
			status = "400 Bad Request";
			type = "text/plain";
			reply = "not a request frame\n".getBytes(StandardCharsets.UTF_8);
		}
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
				+ "\r\nConnection: " + (keep ? "Keep-Alive" : "close") + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(reply);
		out.flush();
		return keep;
	}

	/** "SMS <to> <text>" from the SMS stand-in: the activation message. */
	synchronized String sms(String line) {
		String rest = line.length() > 4 ? line.substring(4) : "";
		int sp = rest.indexOf(' ');
		String to = sp < 0 ? rest : rest.substring(0, sp);
		String text = sp < 0 ? "" : rest.substring(sp + 1);
		String r = trade.activate(text, to);
		log("SMS to " + to + ": \"" + text + "\" -> " + r);
		return "OK " + r;
	}

	/** Decrypts, parses and answers one request body; returns the reply frame. */
	byte[] exchange(String who, byte[] cipher) {
		byte[] plain = Wire.crypt(cipher);
		Wire.Reply r;
		int action = 0;
		TreeMap<Integer, byte[]> q = null;
		try {
			q = Wire.parse(plain);
			action = q.containsKey(0) ? q.get(0)[0] : 0;
			synchronized (this) {
				Session s = sessions.get(who);
				if (s == null) {
					s = new Session();
					sessions.put(who, s);
				}
				r = dispatch(action, q, s);
			}
		} catch (Trade.Refused e) {
			r = new Wire.Reply().num(11, e.code).text(12, e.getMessage());
		} catch (RuntimeException e) {
			if (q == null) {
				log(who + ": unreadable request body (" + e.getMessage() + "): " + Wire.hex(plain, 64));
			} else {
				log(who + ": action " + action + " failed: " + e);
				e.printStackTrace(System.out);
			}
			r = new Wire.Reply().num(11, -99).text(12, "服务器无法处理该请求(" + e.getMessage() + ")");
		}
		byte[] body = r.body();
		String msg = "";
		if (q != null) {
			msg = " fields " + q.keySet();
			if (VERBOSE) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<Integer, byte[]> e : q.entrySet()) {
					sb.append("\n    ").append(e.getKey()).append(" = ").append(Wire.hex(e.getValue(), 40))
							.append("  \"").append(Wire.text(e.getValue()).replaceAll("[\\x00-\\x1f]", ".")).append('"');
				}
				msg += sb;
			}
		}
		log(who + ": action " + action + msg + " -> reply " + body.length + " bytes");
		return Wire.frame(body.length > 256 ? Wire.zlib(body) : body);
	}

	// ----------------------------------------------------------------------------------------
	// Request field access

	static String str(Map<Integer, byte[]> q, int idx) {
		return Wire.text(q.get(idx));
	}

	static int num(Map<Integer, byte[]> q, int idx, int def) {
		return Wire.intOf(q.get(idx), def);
	}

	static char ch(Map<Integer, byte[]> q, int idx) {
		byte[] d = q.get(idx);
		return d == null || d.length == 0 ? 0 : (char) (d[0] & 0xFF);
	}

	Market.Inst inst(Map<Integer, byte[]> q) {
		String code = str(q, 21);
		Market.Inst s = market.find(code);
		if (s == null) {
			throw Trade.refuse("证券代码" + (code == null ? "" : code) + "不存在！");
		}
		return s;
	}

	/**
	 * The stock of a single-stock quote screen (43/44/35/37): a code, or a name or pinyin initials
	 * (form 407) that match one stock only; a screen opened before any code was chosen gets the first index.
	 */
	Market.Inst quoteInst(Map<Integer, byte[]> q) {
		String code = str(q, 21);
		if (code == null || code.trim().length() == 0) {
			return market.all.get(0);
		}
		List<Market.Inst> hits = market.search(code);
		return market.find(code) == null && hits.size() == 1 ? hits.get(0) : inst(q);
	}

	static Wire.Reply ok() {
		return new Wire.Reply().num(11, 0);
	}

	Trade.Account account(Session s) {
		if (s.account == null) {
			throw Trade.refuse("请先登录交易账号！");
		}
		return s.account;
	}

	/** The trade account quadruple (1 branch, 2 account, 3 type, 4 password) + 46. */
	Trade.Account credentials(Map<Integer, byte[]> q, boolean comPassword) {
		return trade.tradeLogin(str(q, 2), str(q, 3), num(q, 1, 0), str(q, 4), comPassword ? str(q, 46) : null);
	}

	// ----------------------------------------------------------------------------------------
	// Dispatch (field 0 = Action, see protocol.md §4)

	Wire.Reply dispatch(int action, Map<Integer, byte[]> q, Session s) {
		switch (action) {
		// start-up, registration, software login
		case 2:
			return ok().text(44, host + "&").text(12, "服务器地址获取成功");
		case 16: { // 10000: registration / activation
			String hard = str(q, 69);
			String imei = hard == null ? null : between(hard, "imei=", "#3");
			Trade.User u = trade.register(str(q, 38), imei, str(q, 6));
			s.user = u;
			return ok().text(4, u.password).text(12, "注册成功！您的登录密码为" + u.password + "，请牢记。");
		}
		case -52:
		case -33:
		case -50:
		case -45: {
			Trade.User u = trade.login(str(q, 38), str(q, 6));
			s.user = u;
			return ok().text(4, u.password).text(12, "登录成功！");
		}
		case -51:
			trade.changeUserPassword(s.user, str(q, 6), str(q, 26));
			return ok().text(12, "注册密码修改成功！");
		case 98:
			return ok().text(13, "委托热线：95500，是否拨打？").text(5, "95500");
		case 46:
			return ok().text(12, "连接正常");
		case 48: { // recommend to a friend (cmd 50)
			String phone = str(q, 21);
			if (phone == null || !phone.matches("[0-9]{5,12}")) {
				throw Trade.refuse("请输入正确的好友手机号码！");
			}
			return ok().text(12, "已向" + phone + "发送推荐短信。");
		}

		// quotes
		case 32:
			return lookup(q);
		case 42:
		case 89:
			return list(q, s);
		case 60:
			return codeList(q);
		case 47:
			return editFavourites(q, s);
		case 43:
			return quote(quoteInst(q));
		case 44:
			return ticks(quoteInst(q), num(q, 9, 0), num(q, 10, 20));
		case 35:
			return priceVolume(quoteInst(q));
		case 37: {
			Market.Inst i = quoteInst(q);
			return ok().num(54, i.market).text(13, i.profile + "\r\n昨收：" + Text.money(i.prevClose) + "  最新：" + Text.money(i.last)
					+ "\r\n近60日最高：" + Text.money(high(i, 60)) + "  最低：" + Text.money(low(i, 60)))
					.put(14, Wire.fixedText(i.name, 16)).text(21, i.code);
		}
		case 99: {
			Market.Inst i = inst(q);
			int t = market.now();
			return ok().text(22, Text.money(i.last)).put(14, new byte[] {(byte) (t / 100), (byte) (t % 100)}).text(21, i.code)
					.text(57, levels(i));
		}
		case 54:
		case 83:
		case 94:
		case 96:
			return Charts.trend(this, inst(q), num(q, 39, 176), num(q, 40, 208));
		case 93:
			return Charts.kline(this, inst(q), q, false);
		case 51:
			return Charts.kline(this, inst(q), q, true);
		case 90:
		case 91:
			throw Trade.refuse("暂无期货/期权行情：" + str(q, 21));
		case 95:
			return ok();

		// info pages
		case 80:
			if (num(q, 66, 0) == 17) { // 17 实时播报 (Action2 66) asks for the notice only
				return Info.notice(this);
			}
		case 50:
			return Info.page(this, str(q, 62));
		case 81:
			return Info.stockList(this, inst(q));
		case 82:
			return Info.text(this, str(q, 62));
		case 97:
			return Info.menu(this);
		case -34:
			return Info.menu(this);
		case -1:
			return Info.file(str(q, 61));
		case -36:
			return ok().text(12, "欢迎使用手机炒股模拟服务，行情每" + (Long.getLong("stub.stepMillis", 2000L) / 1000.0) + "秒推进一分钟。");
		case 31:
			return ok().text(13, "客户服务\r\n客服电话：95500\r\n服务时间：交易日 8:30-17:00\r\n当前模拟时间：" + market.date + " "
					+ Text.time(market.now()));
		case -35: {
			List<String[]> rows = new ArrayList<String[]>(questions);
			Collections.reverse(rows);
			return Info.lines(ok(), "时间|问题|回答|", rows, num(q, 9, 0) > 0 ? num(q, 9, 0) : rows.size());
		}

		// brokers, branches, saved trade accounts
		case -56: {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Integer, String> e : trade.brokers.entrySet()) {
				Text.line(sb, new String[] {String.valueOf(e.getKey()), e.getValue()});
			}
			return ok().num(10, trade.brokers.size()).text(13, sb.toString());
		}
		case -55: {
			int broker = num(q, 1, 0);
			if (!trade.brokers.containsKey(broker)) {
				throw Trade.refuse("券商" + broker + "不存在！");
			}
			StringBuilder sb = new StringBuilder();
			boolean com = false;
			for (Map.Entry<Integer, String[]> e : trade.branches.entrySet()) {
				if (e.getValue()[0].equals(String.valueOf(broker))) {
					Text.line(sb, new String[] {String.valueOf(e.getKey()), e.getValue()[1]});
				}
			}
			for (Trade.Account a : trade.accounts.values()) {
				com |= a.broker == broker && a.comPassword.length() > 0;
			}
			return ok().text(3, "1|资金账号|\r\n").text(13, sb.toString()).text(46, com ? "1" : "0");
		}
		case -49: {
			Trade.User u = loggedUser(s);
			StringBuilder sb = new StringBuilder();
			for (String[] a : u.saved) {
				Text.line(sb, a);
			}
			return ok().num(10, u.saved.size()).text(13, sb.toString());
		}
		case -54: {
			Trade.User u = loggedUser(s);
			List<String[]> list = new ArrayList<String[]>();
			for (String l : lines(str(q, 13))) {
				String[] c = l.split("\\|", -1);
				Trade.Account a = trade.accounts.get(c[0]);
				if (a == null) {
					throw Trade.refuse("交易账号" + c[0] + "不存在！");
				}
				list.add(new String[] {a.id, a.type, String.valueOf(a.branch)});
			}
			u.saved.clear();
			u.saved.addAll(list);
			return ok().num(10, list.size()).text(12, "账户列表已保存。");
		}
		case -48: {
			Trade.User u = loggedUser(s);
			Trade.Account a = credentials(q, true);
			for (String[] e : u.saved) {
				if (e[0].equals(a.id)) {
					return new Wire.Reply().num(11, 1).text(12, "账户已存在。");
				}
			}
			u.saved.add(new String[] {a.id, a.type, String.valueOf(a.branch)});
			return new Wire.Reply().num(11, 1).text(12, "账户添加成功。");
		}
		case -47: {
			Trade.User u = loggedUser(s);
			String id = str(q, 2);
			for (int i = 0; i < u.saved.size(); i++) {
				if (u.saved.get(i)[0].equals(id)) {
					u.saved.remove(i);
					return new Wire.Reply().num(11, 1).text(12, "账户已删除。");
				}
			}
			throw Trade.refuse("账户" + id + "不在列表中！");
		}

		// trading
		case 100:
		case -75: {
			Trade.Account a = credentials(q, action == 100);
			s.account = a;
			s.flowsSeen = a.flows.size();
			// 50: the currencies (code|name|, ETX-separated); 13: the bank accounts per currency
			// (bank id|bank name|currency code|, header first) — the transfer forms show 50 as
			// 转账币种 and the rows of 13 whose currency is the first one as 转账银行.
			StringBuilder currencies = new StringBuilder();
			StringBuilder banks = new StringBuilder("银行代码|银行|币种代码|\r\n");
			for (int c = 0; c < 3; c++) {
				currencies.append(c).append('|').append(Trade.CURRENCY[c]).append('|').append((char) 3);
				for (Trade.Bank b : a.banks.values()) {
					Text.line(banks, new String[] {b.id, b.name, String.valueOf(c)});
				}
			}
			return ok().text(50, currencies.toString()).text(13, banks.toString()).text(12, a.holder + "，交易登录成功！");
		}
		case -106:
		case -105:
		case -97:
			return prepare(account(s), inst(q), action != -105, q);
		case 110: {
			Trade.Account a = account(s);
			Market.Inst i = inst(q);
			Boolean buy = direction(ch(q, 24));
			if (buy == null) {
				throw Trade.refuse("委托方向错误！");
			}
			long price = Text.parseMoney(str(q, 22));
			Trade.Order o = trade.place(a, str(q, 20), i, price < 0 ? -1 : (int) price, num(q, 23, 0), buy.booleanValue());
			return new Wire.Reply().num(11, o.id).text(12, (buy ? "买入" : "卖出") + "委托已提交，合同号：" + o.id
					+ (o.status == 1 ? "，已成交。" : "。"));
		}
		case -98: {
			Trade.Account a = account(s);
			String code = str(q, 21);
			Market.Inst i = code == null || code.length() == 0 ? null : inst(q);
			long price = Text.parseMoney(str(q, 22));
			Trade.Order o = trade.cancel(a, i, (int) price, num(q, 23, 0), direction(ch(q, 24)));
			return new Wire.Reply().num(11, o.id).text(12, "撤单成功，合同号：" + o.id);
		}
		case 113:
			return orders(account(s), q, false);
		case -104:
			return orders(account(s), q, true);
		case 117:
		case -76:
			return positions(account(s), q);
		case 121:
			return history(account(s), q);
		case 116:
			return funds(account(s), q);
		case 114:
			return deals(account(s), q, true);
		case 115: // 历史成交 (form 507 -> 517, with dates)
			return deals(account(s), q, false);
		case 123: // 查询配号 (form 508 -> 548; the dates are not sent)
			account(s);
			return Info.page(ok(), "日期|证券代码|证券名称|起始配号|配号数量|", new ArrayList<String[]>(), q);
		case 125: // 查询流水 (form 509 -> 516, with dates)
			return flows(account(s), q);
		case 122: {
			Trade.Account a = account(s);
			List<String[]> rows = new ArrayList<String[]>();
			rows.add(new String[] {a.shSh, "上海A股", a.id, a.holder});
			rows.add(new String[] {a.szSh, "深圳A股", a.id, a.holder});
			return Info.page(ok(), "股东账号|市场|资金账号|姓名|", rows, q);
		}
		case 120:
			return batch(account(s), q);
		case 112: {
			Trade.Account a = account(s);
			int kind = num(q, 47, 1);
			trade.changeTradePassword(a, str(q, 4), str(q, 26), kind);
			return ok().text(12, (kind == 2 ? "资金" : "交易") + "密码修改成功！");
		}

		// bank transfers
		case 126: { // -123
			Trade.Account a = bankAccount(q, s);
			char d = ch(q, 34);
			if (d != '1' && d != '2') {
				throw Trade.refuse("转账方向错误！");
			}
			// bank -> securities asks for the bank password (form 159), securities -> bank for the
			// fund password (form 160; the client then sends it in 31 and 32 alike)
			Trade.Bank b = trade.bank(a, str(q, 30), d == '1' ? (str(q, 31) == null ? "" : str(q, 31)) : null);
			int c = currency(q);
			long amount = Text.parseMoney(str(q, 36));
			Trade.Transfer t = trade.transfer(a, b, d == '1', c, amount, str(q, 32));
			return ok().text(12, (d == '1' ? "银行转证券" : "证券转银行") + Text.money(amount) + "元" + Trade.CURRENCY[c] + "成功，流水号：" + t.id);
		}
		case 127: { // -122
			Trade.Account a = bankAccount(q, s);
			List<String[]> rows = new ArrayList<String[]>();
			for (int i = a.transfers.size() - 1; i >= 0; i--) {
				Trade.Transfer t = a.transfers.get(i);
				rows.add(new String[] {String.valueOf(t.date), Text.time(t.time), String.valueOf(t.id), t.bank,
						t.toSecurities ? "银行转证券" : "证券转银行", Trade.CURRENCY[t.currency], Text.money(t.amount), "成功"});
			}
			return Info.page(ok(), "日期|时间|流水号|银行|业务|币种|金额|状态|", rows, q);
		}
		case -128: { // -121
			Trade.Account a = bankAccount(q, s);
			Trade.Bank b = trade.bank(a, str(q, 30), str(q, 31) == null ? "" : str(q, 31));
			int c = currency(q);
			return ok().text(12, b.name + Trade.CURRENCY[c] + "余额：" + Text.money(b.balance[c]) + "元");
		}
		case -74: { // -120 fund movement poll
			Trade.Account a = account(s);
			int n = a.flows.size() - s.flowsSeen;
			s.flowsSeen = a.flows.size();
			return ok().num(10, n);
		}
		default:
			throw Trade.refuse("不支持的功能号" + action + "！");
		}
	}

	Trade.User loggedUser(Session s) {
		if (s.user == null) {
			throw Trade.refuse("请先登录(手机号码和密码)！");
		}
		return s.user;
	}

	/** The account of a bank request: the logged-in one, re-checked against the quadruple sent. */
	Trade.Account bankAccount(Map<Integer, byte[]> q, Session s) {
		Trade.Account a = account(s);
		if (q.containsKey(2)) {
			Trade.Account b = credentials(q, false);
			if (b != a) {
				throw Trade.refuse("账号与登录账号不符！");
			}
		}
		return a;
	}

	static int currency(Map<Integer, byte[]> q) {
		char c = ch(q, 35);
		if (c == 0 || c == '0') {
			return 0;
		}
		if (c == '1' || c == '2') {
			return c - '0';
		}
		throw Trade.refuse("币种错误！");
	}

	/** Direction byte: '1'/'B'/low byte of 买 = buy, '2'/'S'/low byte of 卖 = sell. */
	static Boolean direction(char c) {
		if (c == '1' || c == 'B' || c == 'b' || c == (char) ('买' & 0xFF)) {
			return Boolean.TRUE;
		}
		if (c == '2' || c == 'S' || c == 's' || c == (char) ('卖' & 0xFF)) {
			return Boolean.FALSE;
		}
		return null;
	}

	static String between(String s, String a, String b) {
		int i = s.indexOf(a);
		if (i < 0) {
			return null;
		}
		i += a.length();
		int j = s.indexOf(b, i);
		return j < 0 ? s.substring(i) : s.substring(i, j);
	}

	static List<String> lines(String text) {
		List<String> r = new ArrayList<String>();
		if (text != null) {
			for (String l : text.split("[\r\n\u0003]+")) {
				if (l.trim().length() > 0) {
					r.add(l.trim());
				}
			}
		}
		return r;
	}

	/** "c1,c2,...," of 13 (7 bytes a code, zero padded) → instruments; unknown codes are skipped. */
	List<Market.Inst> codes(String text) {
		List<Market.Inst> r = new ArrayList<Market.Inst>();
		if (text != null) {
			for (String c : text.replace("\u0000", "").split(",")) {
				Market.Inst i = market.find(c.trim());
				if (i != null) {
					r.add(i);
				}
			}
		}
		return r;
	}

	int high(Market.Inst i, int days) {
		int h = i.high;
		for (int k = Math.max(0, i.days.size() - days); k < i.days.size(); k++) {
			h = Math.max(h, i.days.get(k).high);
		}
		return h;
	}

	int low(Market.Inst i, int days) {
		int l = i.low;
		for (int k = Math.max(0, i.days.size() - days); k < i.days.size(); k++) {
			l = Math.min(l, i.days.get(k).low);
		}
		return l;
	}

	// ----------------------------------------------------------------------------------------
	// Quotes

	Wire.Reply lookup(Map<Integer, byte[]> q) {
		Wire.Bin b = new Wire.Bin();
		List<Market.Inst> hits = market.search(str(q, 21));
		for (Market.Inst i : hits) {
			b.text(i.code, 6).text(i.name, 16);
		}
		return ok().num(10, hits.size()).put(14, b.bytes());
	}

	/** Colour level of a value against a reference: 0 rise, 1 fall, 2 flat. */
	static int level(long v, long ref) {
		return v > ref ? 0 : v < ref ? 1 : 2;
	}

	static final String LIST_HEADER = "名称|最新|涨跌|幅度|总手|总额|昨收|开盘|最高|最低|代码|";

	static String[] listRow(Market.Inst i) {
		return new String[] {i.name, Text.money(i.last), Text.signed(i.last - i.prevClose), Text.pct(i.changePct()),
				String.valueOf(i.volume / 100), String.valueOf(i.amount / 10000) + "万", Text.money(i.prevClose),
				Text.money(i.open), Text.money(i.high), Text.money(i.low), i.code};
	}

	static int[] listColours(Market.Inst i) {
		int c = level(i.last, i.prevClose);
		return new int[] {2, c, c, c, 2, 2, 2, level(i.open, i.prevClose), level(i.high, i.prevClose), level(i.low, i.prevClose), 2};
	}

	/** Grid + colour bytes of parseList (38/39/60): 10 total, 11 lines incl. header, 13, 14. */
	Wire.Reply listReply(List<Market.Inst> all, int start, int max) {
		int from = Math.max(1, start);
		int n = Math.max(0, Math.min(max > 0 ? max : all.size(), all.size() - from + 1));
		int cols = LIST_HEADER.split("\\|").length;
		StringBuilder sb = new StringBuilder(LIST_HEADER).append("\r\n");
		int t = market.now();
		Wire.Bin colours = new Wire.Bin().i8(t / 100).i8(t % 100);
		for (int k = 0; k < cols; k++) {
			colours.i8(2);
		}
		for (int k = 0; k < n; k++) {
			Market.Inst i = all.get(from - 1 + k);
			Text.line(sb, listRow(i));
			for (int c : listColours(i)) {
				colours.i8(c);
			}
		}
		return ok().num(10, all.size()).num(11, n + 1).text(13, sb.toString()).put(14, colours.bytes());
	}

	/** Market category of the column code of 38/39/40 (QuoteConfig.columnCodeBytes). */
	List<Market.Inst> category(int code, Session s) {
		List<Market.Inst> r = new ArrayList<Market.Inst>();
		if (code == 56) {
			List<String> fav = s.user != null ? s.user.favourites : trade.users.get("13800138000").favourites;
			for (String c : fav) {
				Market.Inst i = market.find(c);
				if (i != null) {
					r.add(i);
				}
			}
			return r;
		}
		for (Market.Inst i : market.all) {
			if (i.index) {
				continue;
			}
			if (code == 1 && !i.shanghai() || code == 5 && i.shanghai()) {
				continue;
			}
			if (code == 1 || code == 5 || code == 0 || code == 13 || code == 26 || (code >= 51 && code <= 57)) {
				r.add(i);
			}
		}
		return r;
	}

	/** Actions 89/42: 38 watch list (column 56), 39 ranking, 40 category list (see the report). */
	Wire.Reply list(Map<Integer, byte[]> q, Session s) {
		int code = num(q, 15, 0);
		List<Market.Inst> all = category(code, s);
		int start = num(q, 9, 1);
		int max = num(q, 10, 0);
		if (num(q, 66, 0) == 40) { // category chooser: [2 bytes][code 6, name 16, 10 spare] per stock
			int from = Math.max(1, start);
			int n = Math.max(0, Math.min(max > 0 ? max : all.size(), all.size() - from + 1));
			Wire.Bin b = new Wire.Bin().i8(0).i8(0);
			for (int k = 0; k < n; k++) {
				Market.Inst i = all.get(from - 1 + k);
				b.text(i.code, 6).text(i.name, 16).raw(new byte[10]);
			}
			return ok().num(10, all.size()).num(11, n).put(14, b.bytes());
		}
		if (code != 56) {
			// 16 = rank kind (public text 22 column 1), 24 = '1' from the bottom (column 2)
			final int type = num(q, 16, 0) * 2 + (ch(q, 24) == '1' ? 1 : 0);
			Collections.sort(all, new Comparator<Market.Inst>() {
				public int compare(Market.Inst a, Market.Inst b) {
					return Long.compare(metric(b, type), metric(a, type));
				}
			});
		}
		return listReply(all, start, max);
	}

	/** Ranking key of type t = 2 * kind + direction (QuoteConfig menu 9); odd types rank the other way round. */
	long metric(Market.Inst i, int t) {
		long v;
		switch (t / 2) {
		case 0:
			v = i.changePct();
			return t == 1 ? -v : v;
		case 1:
			v = i.prevClose == 0 ? 0 : (i.high - i.low) * 10000L / i.prevClose;
			break;
		case 2:
		case 6:
			v = i.volume;
			break;
		case 3:
			v = avgVolume(i) == 0 ? 0 : i.volume * 100 / avgVolume(i);
			break;
		case 4:
			v = i.amount;
			break;
		case 5: {
			long bid = 0, ask = 0;
			for (int[] l : i.book(true)) {
				bid += l[1];
			}
			for (int[] l : i.book(false)) {
				ask += l[1];
			}
			v = bid + ask == 0 ? 0 : (bid - ask) * 10000 / (bid + ask);
			break;
		}
		default:
			v = i.last;
		}
		return t % 2 == 1 ? -v : v;
	}

	static long avgVolume(Market.Inst i) {
		long sum = 0;
		int n = 0;
		for (int k = Math.max(0, i.days.size() - 5); k < i.days.size(); k++, n++) {
			sum += i.days.get(k).volume;
		}
		return n == 0 ? 0 : sum / n;
	}

	/** Action 60: 15 = 1 explicit code list (60), 15 = 0 price-alert check (-58). */
	Wire.Reply codeList(Map<Integer, byte[]> q) {
		List<Market.Inst> all = codes(str(q, 13));
		if (all.isEmpty()) {
			throw Trade.refuse("没有有效的证券代码！");
		}
		if (num(q, 15, 1) == 1) {
			return listReply(all, num(q, 9, 1), num(q, 10, 0));
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Market.Inst i : all) {
			rows.add(new String[] {(i.shanghai() ? "SH" : "SZ") + i.code, i.name, Text.pct(i.changePct()), Text.money(i.last)});
		}
		return ok().num(10, rows.size()).num(11, rows.size() + 1).text(13, Text.grid("代码|名称|幅度|最新|", rows));
	}

	/** Action 47 (41): 24 '0' insert at 23, '1' replace the list, '2' delete the codes of 13. */
	Wire.Reply editFavourites(Map<Integer, byte[]> q, Session s) {
		Trade.User u = loggedUser(s);
		String text = str(q, 13);
		List<String> list = new ArrayList<String>();
		if (text != null) {
			for (String c : text.replace("\u0000", "").split(",")) {
				c = c.trim();
				if (c.length() == 0) {
					continue;
				}
				if (market.find(c) == null) {
					throw Trade.refuse("证券代码" + c + "不存在！");
				}
				list.add(market.find(c).code);
			}
		}
		char op = ch(q, 24);
		if (op == '1') {
			u.favourites.clear();
			u.favourites.addAll(list);
			return ok().num(10, u.favourites.size()).text(12, "自选股已更新，共" + u.favourites.size() + "只。");
		}
		if (op == '2') {
			int n = 0;
			for (String c : list) {
				n += u.favourites.remove(c) ? 1 : 0;
			}
			if (n == 0) {
				throw Trade.refuse("所选股票不在自选股中！");
			}
			return ok().num(10, u.favourites.size()).text(12, "已删除" + n + "只自选股。");
		}
		if (list.isEmpty()) {
			throw Trade.refuse("请输入股票代码！");
		}
		int pos = Math.max(0, Math.min(num(q, 23, u.favourites.size()), u.favourites.size()));
		int n = 0;
		for (String c : list) {
			if (!u.favourites.contains(c)) {
				if (u.favourites.size() >= 60) {
					throw Trade.refuse("已有60个自选股，不能再添加！");
				}
				u.favourites.add(pos++, c);
				n++;
			}
		}
		return ok().num(10, u.favourites.size()).text(12, n == 0 ? "该股票已在自选股中。" : "添加自选股成功！");
	}

	/** Action 43: field 14 binary quote record (protocol.md §5.1). */
	Wire.Reply quote(Market.Inst i) {
		Wire.Bin b = new Wire.Bin().i8(0).text(i.name, 16).i8(i.market).text(i.code, 6);
		int t = market.now();
		if (i.index) {
			b.i32(i.prevClose).i32(i.open).i32(i.high).i32(i.low).i32(i.last).i32(i.volume / 100).i32(i.amount / 10);
			int up = 0, down = 0, total = 0;
			long bid = 0, ask = 0;
			for (Market.Inst x : market.all) {
				if (!x.index && (i.code.equals("1A0300") || x.shanghai() == i.shanghai())) {
					total++;
					up += x.last > x.prevClose ? 1 : 0;
					down += x.last < x.prevClose ? 1 : 0;
					for (int[] l : x.book(true)) {
						bid += l[1];
					}
					for (int[] l : x.book(false)) {
						ask += l[1];
					}
				}
			}
			b.i16(up).i16(down).i16(0).i32(bid / 100).i32(ask / 100).raw(new byte[16]).i16(total).raw(new byte[56]);
		} else {
			int[][] bid = i.book(true), ask = i.book(false);
			b.i32(i.prevClose).i32(i.open).i32(i.high).i32(i.low).i32(i.last).i32(i.volume).i32(i.amount);
			for (int k = 0; k < 3; k++) {
				b.i32(bid[k][0]).i32(bid[k][1]);
			}
			for (int k = 0; k < 3; k++) {
				b.i32(ask[k][0]).i32(ask[k][1]);
			}
			b.i32(bid[3][0]).i32(bid[3][1]).i32(bid[4][0]).i32(bid[4][1]);
			b.i32(ask[3][0]).i32(ask[3][1]).i32(ask[4][0]).i32(ask[4][1]);
			b.i32(0).i32(i.lastVolume);
		}
		b.i8(2).i8(t / 100).i8(t % 100);
		if (!i.index) {
			long inner = 0, outer = 0;
			for (Market.Tick k : i.ticks) {
				if (k.flag == 1) {
					inner += k.volume;
				} else {
					outer += k.volume;
				}
			}
			b.i32(i.volume / 10000).i32(inner).i32(outer); // turnover in 0.01% (assumed 1e8 shares), inner, outer
		}
		return ok().num(54, i.market).put(14, b.bytes()).text(21, i.code);
	}

	/** Action 44: ticks from index 'from' (0-based; 0 = the latest max of them), at most max of them. */
	Wire.Reply ticks(Market.Inst i, int from, int max) {
		List<Market.Tick> all = i.ticks;
		max = max <= 0 ? 50 : max;
		from = from <= 0 ? Math.max(0, all.size() - max) : from;
		int n = Math.max(0, Math.min(max, all.size() - from));
		Wire.Bin b = new Wire.Bin();
		for (int k = 0; k < n; k++) {
			Market.Tick t = all.get(from + k);
			int flag = t.flag == 0 ? 0 : 2; // client: (flag << 1) % 3 = 0 up mark (buy-initiated), 1 down mark (sell)
			b.i8(t.time / 100).i8(t.time % 100).i32(t.price).i32(t.volume).i8(flag);
		}
		Wire.Reply r = ok().num(54, i.market).num(10, all.size())
				.put(14, new Wire.Bin().text(i.name, 16).i32(i.prevClose).i8(2).bytes()).text(21, i.code);
		if (n > 0) {
			r.put(13, b.bytes());
		}
		return r;
	}

	/** Action 35: volume traded at each price today, lowest price first (the client lists them bottom up). */
	Wire.Reply priceVolume(Market.Inst i) {
		TreeMap<Integer, Long> byPrice = new TreeMap<Integer, Long>();
		for (Market.Tick t : i.ticks) {
			Long v = byPrice.get(t.price);
			byPrice.put(t.price, (v == null ? 0 : v) + t.volume);
		}
		Wire.Bin b = new Wire.Bin();
		for (Map.Entry<Integer, Long> e : byPrice.entrySet()) {
			b.i32(e.getKey()).i32(e.getValue());
		}
		Wire.Reply r = ok().num(54, i.market).put(14, new Wire.Bin().text(i.name, 16).i32(i.prevClose).i8(2).bytes())
				.text(21, i.code);
		if (b.size() > 0) {
			r.put(13, b.bytes());
		}
		return r;
	}

	// ----------------------------------------------------------------------------------------
	// Trade queries

	/** -106/-105/-97: name, price, available quantity and the shareholder rows for the order form. */
	Wire.Reply prepare(Trade.Account a, Market.Inst i, boolean buy, Map<Integer, byte[]> q) {
		if (i.index) {
			throw Trade.refuse("指数不能买卖！");
		}
		String sh = a.shareholder(i);
		String wanted = str(q, 20);
		if (wanted != null && wanted.length() > 0 && !wanted.equals(a.shSh) && !wanted.equals(a.szSh)) {
			throw Trade.refuse("股东账号" + wanted + "不属于本资金账号！");
		}
		long qty;
		if (buy) {
			long avail = a.balance[0] - a.frozen[0];
			qty = i.last <= 0 ? 0 : (avail / (i.last + i.last * 3 / 10000 + 1)) / 100 * 100;
			while (qty > 0 && (long) i.last * qty + Trade.commission((long) i.last * qty) > avail) {
				qty -= 100;
			}
		} else {
			Trade.Position p = a.positions.get(i.code);
			qty = p == null ? 0 : p.qty - p.frozen;
		}
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] {sh, i.shanghai() ? "上海A股" : "深圳A股", Text.money(a.balance[0] - a.frozen[0]), String.valueOf(qty)});
		Wire.Reply r = Info.page(ok(), "股东账号|市场|可用资金|" + (buy ? "可买数量" : "可卖数量") + "|", rows, q);
		return r.text(37, "A股").text(49, i.name).text(21, i.code).text(22, Text.money(i.last)).text(57, levels(i));
	}

	/**
	 * Field 57 of -106/-105/-97 and 99: the order form's quote panel, 26 '|'-closed parts in the order the
	 * client's QuoteData.load reads them: total volume, buy 1 price/volume, sell 1 price/volume, previous
	 * close, limit up, limit down, buy 2..5, sell 2..5, current volume, change (the book of quote screen 3, volumes
	 * in hands as that screen shows them).
	 */
	static String levels(Market.Inst i) {
		int[][] bid = i.book(true), ask = i.book(false);
		StringBuilder b = new StringBuilder().append(i.volume / 100).append('|');
		b.append(Text.money(bid[0][0])).append('|').append(bid[0][1] / 100).append('|');
		b.append(Text.money(ask[0][0])).append('|').append(ask[0][1] / 100).append('|');
		b.append(Text.money(i.prevClose)).append('|').append(Text.money(i.limitUp())).append('|').append(Text.money(i.limitDown())).append('|');
		for (int[][] side : new int[][][] {bid, ask}) {
			for (int k = 1; k < 5; k++) {
				b.append(Text.money(side[k][0])).append('|').append(side[k][1] / 100).append('|');
			}
		}
		return b.append(i.lastVolume / 100).append('|').append(Text.pct(i.changePct())).append('|').toString();
	}

	static final String ORDER_HEADER = "合同号|证券代码|证券名称|买卖|委托价格|委托数量|成交数量|状态|委托时间|股东账号|委托日期|";

	String[] orderRow(Trade.Order o) {
		return new String[] {String.valueOf(o.id), o.inst.code, o.inst.name, o.buy ? "买入" : "卖出", Text.money(o.price),
				String.valueOf(o.volume), String.valueOf(o.filled), o.statusText(), Text.time(o.time), o.shareholder,
				String.valueOf(o.date)};
	}

	Wire.Reply orders(Trade.Account a, Map<Integer, byte[]> q, boolean openOnly) {
		List<String[]> rows = new ArrayList<String[]>();
		for (int k = a.orders.size() - 1; k >= 0; k--) {
			Trade.Order o = a.orders.get(k);
			if (o.date == market.date && (!openOnly || o.status == 0)) {
				rows.add(orderRow(o));
			}
		}
		// column indices: 15 code, 16 shareholder account, 39 contract number, 40 status
		return Info.page(ok().num(15, 1).num(16, 9).num(39, 0).num(40, 7), ORDER_HEADER, rows, q);
	}

	Wire.Reply history(Trade.Account a, Map<Integer, byte[]> q) {
		int from = Text.date(str(q, 27)), to = Text.date(str(q, 28));
		List<String[]> rows = new ArrayList<String[]>();
		for (int k = a.orders.size() - 1; k >= 0; k--) {
			Trade.Order o = a.orders.get(k);
			if ((from == 0 || o.date >= from) && (to == 0 || o.date <= to)) {
				rows.add(orderRow(o));
			}
		}
		return Info.page(ok().num(15, 1).num(16, 9), ORDER_HEADER, rows, q);
	}

	Wire.Reply positions(Trade.Account a, Map<Integer, byte[]> q) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Trade.Position p : a.positions.values()) {
			long value = p.qty * p.inst.last;
			long cost = p.qty == 0 ? 0 : p.cost / p.qty;
			rows.add(new String[] {p.inst.code, p.inst.name, String.valueOf(p.qty), String.valueOf(p.qty - p.frozen),
					Text.money(cost), Text.money(p.inst.last), Text.money(value), Text.signed(value - p.cost),
					a.shareholder(p.inst)});
		}
		return Info.page(ok().num(15, 0).num(16, 8), "证券代码|证券名称|股票余额|可卖数量|成本价|最新价|市值|浮动盈亏|股东账号|", rows, q);
	}

	Wire.Reply funds(Trade.Account a, Map<Integer, byte[]> q) {
		List<String[]> rows = new ArrayList<String[]>();
		for (int c = 0; c < 3; c++) {
			long mv = c == 0 ? trade.marketValue(a) : 0;
			rows.add(new String[] {Trade.CURRENCY[c], Text.money(a.balance[c]), Text.money(a.balance[c] - a.frozen[c]),
					Text.money(a.frozen[c]), Text.money(mv), Text.money(a.balance[c] + mv)});
		}
		return Info.page(ok().text(62, "RMBRow=1\r\nUSARow=2\r\nHKRow=3\r\n"), "币种|资金余额|可用资金|冻结资金|股票市值|总资产|", rows, q);
	}

	Wire.Reply deals(Trade.Account a, Map<Integer, byte[]> q, boolean todayOnly) {
		int from = Text.date(str(q, 27)), to = Text.date(str(q, 28));
		List<String[]> rows = new ArrayList<String[]>();
		for (int k = a.deals.size() - 1; k >= 0; k--) {
			Trade.Deal d = a.deals.get(k);
			if ((!todayOnly || d.date == market.date) && (from == 0 || d.date >= from) && (to == 0 || d.date <= to)) {
				rows.add(new String[] {String.valueOf(d.order), d.inst.code, d.inst.name, d.buy ? "买入" : "卖出",
						Text.money(d.price), String.valueOf(d.volume), Text.money(d.amount), Text.money(d.fee),
						Text.time(d.time), d.shareholder, String.valueOf(d.date)});
			}
		}
		return Info.page(ok().num(39, 0), "合同号|证券代码|证券名称|买卖|成交价格|成交数量|成交金额|费用|成交时间|股东账号|成交日期|", rows, q);
	}

	Wire.Reply flows(Trade.Account a, Map<Integer, byte[]> q) {
		int from = Text.date(str(q, 27)), to = Text.date(str(q, 28));
		List<String[]> rows = new ArrayList<String[]>();
		for (int k = a.flows.size() - 1; k >= 0; k--) {
			Trade.Flow f = a.flows.get(k);
			if ((from == 0 || f.date >= from) && (to == 0 || f.date <= to)) {
				rows.add(new String[] {String.valueOf(f.date), Text.time(f.time), f.business, Trade.CURRENCY[f.currency],
						Text.signed(f.amount), Text.money(f.balance), f.note});
			}
		}
		return Info.page(ok(), "日期|时间|业务|币种|发生金额|资金余额|摘要|", rows, q);
	}

	/** 120: lines "code,price,volume,direction" (',' or '|' between, ';' or CRLF after). */
	Wire.Reply batch(Trade.Account a, Map<Integer, byte[]> q) {
		String text = str(q, 29);
		List<String[]> rows = new ArrayList<String[]>();
		if (text != null) {
			for (String l : text.split("[;\r\n]+")) {
				String[] c = l.trim().split("[,|]");
				if (c.length < 4) {
					continue;
				}
				String result;
				String id = "";
				try {
					Boolean buy = direction(c[3].trim().length() > 0 ? c[3].trim().charAt(0) : 0);
					if (buy == null) {
						throw Trade.refuse("委托方向错误");
					}
					long price = Text.parseMoney(c[1]);
					Trade.Order o = trade.place(a, null, market.find(c[0].trim()), (int) price, Integer.parseInt(c[2].trim()),
							buy.booleanValue());
					id = String.valueOf(o.id);
					result = o.status == 1 ? "已成交" : "已报";
				} catch (Trade.Refused e) {
					result = e.getMessage();
				} catch (NumberFormatException e) {
					result = "数量错误";
				}
				rows.add(new String[] {c[0].trim(), c[3].trim(), c[1].trim(), c[2].trim(), id, result});
			}
		}
		if (rows.isEmpty()) {
			throw Trade.refuse("没有批量委托内容！");
		}
		return Info.page(ok(), "证券代码|买卖|价格|数量|合同号|结果|", rows, q);
	}
}
