// Stand-in for the trade/registration back end of the quote/trade server: registered phone
// numbers (activation, device binding, software password), brokers and branches, trade accounts
// with shareholder accounts, funds per currency, positions, bank accounts, orders, deals, fund flow
// and bank transfers. Orders freeze money or shares, fill when the simulated market price reaches
// the limit, and can be cancelled while open. Every gate checks what the request carries against
// this data; nothing passes by default. Money is kept in 1/1000 yuan (as prices are).
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Trade {

	/** A refused request: becomes errorno < 0 and errormessage in the reply. */
	static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static Refused refuse(String message) {
		return new Refused(-1, message);
	}

	static final String[] CURRENCY = {"人民币", "美元", "港币"};

	static final class User {
		final String phone;
		String password; // null until the server issues one
		boolean activated;
		String imei; // device bound at the first registration after activation ("" = a device without IMEI); null = unbound
		final List<String[]> saved = new ArrayList<String[]>(); // {account, type, branch}
		final List<String> favourites = new ArrayList<String>();

		User(String phone, String password, boolean activated) {
			this.phone = phone;
			this.password = password;
			this.activated = activated;
		}
	}

	static final class Bank {
		final String id, name;
		String password;
		final long[] balance = new long[3];

		Bank(String id, String name, String password, long rmb, long usd, long hkd) {
			this.id = id;
			this.name = name;
			this.password = password;
			balance[0] = rmb;
			balance[1] = usd;
			balance[2] = hkd;
		}
	}

	static final class Position {
		final Market.Inst inst;
		long qty, frozen, cost; // shares, shares, 1/1000 yuan total

		Position(Market.Inst inst) {
			this.inst = inst;
		}
	}

	static final class Account {
		final String id, type, holder;
		final int broker, branch;
		String password, comPassword, fundPassword;
		final String shSh, szSh; // shareholder accounts
		final long[] balance = new long[3];
		final long[] frozen = new long[3];
		final Map<String, Position> positions = new LinkedHashMap<String, Position>();
		final Map<String, Bank> banks = new LinkedHashMap<String, Bank>();
		final List<Order> orders = new ArrayList<Order>();
		final List<Deal> deals = new ArrayList<Deal>();
		final List<Flow> flows = new ArrayList<Flow>();
		final List<Transfer> transfers = new ArrayList<Transfer>();

		Account(String id, String type, int broker, int branch, String password, String comPassword,
				String fundPassword, String holder, String shSh, String szSh, long rmb) {
			this.id = id;
			this.type = type;
			this.broker = broker;
			this.branch = branch;
			this.password = password;
			this.comPassword = comPassword;
			this.fundPassword = fundPassword;
			this.holder = holder;
			this.shSh = shSh;
			this.szSh = szSh;
			balance[0] = rmb;
		}

		String shareholder(Market.Inst s) {
			return s.shanghai() ? shSh : szSh;
		}

		Position position(Market.Inst s) {
			Position p = positions.get(s.code);
			if (p == null) {
				p = new Position(s);
				positions.put(s.code, p);
			}
			return p;
		}
	}

	static final class Order {
		int id, date, time, price, volume, filled, status; // 0 open, 1 filled, 2 cancelled
		boolean buy;
		Market.Inst inst;
		String shareholder;
		long frozen; // money (buy) frozen for this order

		String statusText() {
			return status == 0 ? "已报" : status == 1 ? "已成" : "已撤";
		}
	}

	static final class Deal {
		int order, date, time, price, volume;
		boolean buy;
		Market.Inst inst;
		String shareholder;
		long amount, fee;
	}

	static final class Flow {
		int date, time, currency;
		String business, note;
		long amount, balance;
	}

	static final class Transfer {
		int id, date, time, currency;
		String bank;
		boolean toSecurities;
		long amount;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<Integer, String> brokers = new LinkedHashMap<Integer, String>();
	final Map<Integer, String[]> branches = new LinkedHashMap<Integer, String[]>(); // no → {broker, name}
	private final Random rnd = new Random(4242575354L);
	private final Market market;
	private int nextOrder = 1001;
	private int nextTransfer = 501;

	Trade(Market market) {
		this.market = market;
		brokers.put(1, "模拟证券");
		brokers.put(2, "示范证券");
		branches.put(101, new String[] {"1", "模拟证券北京营业部"});
		branches.put(102, new String[] {"1", "模拟证券上海营业部"});
		branches.put(201, new String[] {"2", "示范证券深圳营业部"});

		User u = new User("13800138000", "123456", true);
		u.saved.add(new String[] {"10001234", "1", "101"});
		u.favourites.add("600000");
		u.favourites.add("000002");
		u.favourites.add("1A0001");
		u.imei = ""; // already registered on a device that reports no IMEI (the emulator)
		users.put(u.phone, u);
		users.put("13900139000", new User("13900139000", null, false)); // needs the activation SMS

		Account a = new Account("10001234", "1", 1, 101, "888888", "", "666666", "张三", "A123456789", "0123456789",
				100_000_000L);
		a.balance[1] = 2_000_000L;
		a.balance[2] = 5_000_000L;
		hold(a, "600000", 2000, 9_800);
		hold(a, "000002", 1000, 8_900);
		a.banks.put("B01", new Bank("B01", "工商银行", "1111", 50_000_000L, 1_000_000L, 0));
		a.banks.put("B02", new Bank("B02", "建设银行", "2222", 20_000_000L, 0, 3_000_000L));
		accounts.put(a.id, a);

		Account b = new Account("10005678", "1", 1, 102, "123123", "", "", "李四", "A987654321", "0987654321",
				10_000_000L);
		b.banks.put("B01", new Bank("B01", "工商银行", "3333", 8_000_000L, 0, 0));
		accounts.put(b.id, b);

		Account c = new Account("20000001", "1", 2, 201, "000000", "5555", "", "王五", "A555555555", "0555555555",
				500_000_000L);
		c.banks.put("B03", new Bank("B03", "招商银行", "4444", 1_000_000_000L, 0, 0));
		accounts.put(c.id, c);
	}

	private void hold(Account a, String code, long qty, int cost) {
		Position p = a.position(market.find(code));
		p.qty = qty;
		p.cost = qty * cost;
	}

	// ------------------------------------------------------------------------------------
	// Software registration / login

	User user(String phone) {
		if (phone == null || phone.length() < 5 || phone.length() > 12) {
			throw refuse("请输入正确的手机号码！");
		}
		User u = users.get(phone);
		if (u == null) {
			throw refuse("号码" + phone + "未开通本服务，请先发送激活短信！");
		}
		if (!u.activated) {
			throw refuse("号码" + phone + "尚未激活，请先发送激活短信！");
		}
		return u;
	}

	/** The activation SMS: its text carries the mobile number to activate. */
	String activate(String text, String to) {
		String phone = text == null ? "" : text.replaceAll("[^0-9]", "");
		if (phone.length() < 5 || phone.length() > 12) {
			return "activation SMS ignored: no mobile number in \"" + text + "\"";
		}
		User u = users.get(phone);
		if (u == null) {
			u = new User(phone, null, false);
			users.put(phone, u);
		}
		u.activated = true;
		if (u.password == null) {
			u.imei = null; // the next registration binds its device
		}
		return "number " + phone + " activated (SMS to " + to + ")";
	}

	/** Opcode 10000: registration of an activated number on this device; issues the password. */
	User register(String phone, String imei, String key) {
		User u = user(phone);
		String device = imei == null ? "" : imei;
		if (u.imei != null && !u.imei.equals(device)) {
			throw refuse("该号码已在其他手机上注册，不能重复注册！");
		}
		if (key != null && key.length() > 0 && u.password != null && !u.password.equals(key)) {
			throw refuse("注册密码错误！");
		}
		u.imei = device;
		if (u.password == null) {
			u.password = String.valueOf(100000 + rnd.nextInt(900000));
		}
		return u;
	}

	/** Opcodes -52/-33: password check of a registered number. */
	User login(String phone, String password) {
		User u = user(phone);
		if (u.password == null) {
			throw refuse("该号码尚未注册，请先注册！");
		}
		if (password == null || !u.password.equals(password)) {
			throw refuse("登录密码错误！");
		}
		return u;
	}

	void changeUserPassword(User u, String old, String now) {
		if (u == null) {
			throw refuse("请先登录！");
		}
		if (old == null || !old.equals(u.password)) {
			throw refuse("旧注册密码错误！");
		}
		if (now == null || now.length() < 4 || now.length() > 12) {
			throw refuse("新密码长度应为4到12位！");
		}
		u.password = now;
	}

	// ------------------------------------------------------------------------------------
	// Trade login and account list

	Account tradeLogin(String id, String type, int branch, String password, String comPassword) {
		Account a = accounts.get(id);
		if (a == null || (branch != 0 && a.branch != branch)) {
			throw refuse("交易账号" + id + "不存在！");
		}
		if (type != null && type.length() > 0 && !type.equals(a.type)) {
			throw refuse("账号类型不符！");
		}
		if (password == null || !password.equals(a.password)) {
			throw refuse("交易密码错误！");
		}
		if (a.comPassword.length() > 0 && (comPassword == null || !comPassword.equals(a.comPassword))) {
			throw refuse("通讯密码错误！");
		}
		return a;
	}

	void changeTradePassword(Account a, String old, String now, int kind) {
		boolean fund = kind == 2;
		String cur = fund ? a.fundPassword : a.password;
		if (old == null || !old.equals(cur)) {
			throw refuse(fund ? "原资金密码错误！" : "原交易密码错误！");
		}
		if (now == null || now.length() < 4 || now.length() > 8) {
			throw refuse("新密码长度应为4到8位！");
		}
		if (fund) {
			a.fundPassword = now;
		} else {
			a.password = now;
		}
	}

	// ------------------------------------------------------------------------------------
	// Orders

	static long commission(long amount) {
		return Math.max(5_000L, amount * 3 / 10000);
	}

	Order place(Account a, String shareholder, Market.Inst s, int price, int volume, boolean buy) {
		if (s == null) {
			throw refuse("证券代码不存在！");
		}
		if (s.index) {
			throw refuse("指数不能买卖！");
		}
		if (shareholder != null && shareholder.length() > 0 && !shareholder.equals(a.shSh) && !shareholder.equals(a.szSh)) {
			throw refuse("股东账号" + shareholder + "不属于本资金账号！");
		}
		String sh = a.shareholder(s);
		if (shareholder != null && shareholder.length() > 0 && !shareholder.equals(sh)) {
			throw refuse("股东账号与证券市场不符！");
		}
		if (volume <= 0) {
			throw refuse("委托数量错误！");
		}
		if (price <= 0 || price % 10 != 0) {
			throw refuse("委托价格错误！");
		}
		if (price > s.limitUp() || price < s.limitDown()) {
			throw refuse("委托价格超出涨跌停限制(" + Text.money(s.limitDown()) + "-" + Text.money(s.limitUp()) + ")！");
		}
		Order o = new Order();
		o.buy = buy;
		o.inst = s;
		o.price = price;
		o.volume = volume;
		o.shareholder = sh;
		if (buy) {
			// price (1/1000 yuan) x shares = amount in 1/1000 yuan
			if (volume % 100 != 0) {
				throw refuse("买入数量必须是100股的整数倍！");
			}
			long need = (long) price * volume + commission((long) price * volume);
			if (need > a.balance[0] - a.frozen[0]) {
				throw refuse("可用资金不足！可用" + Text.money(a.balance[0] - a.frozen[0]) + "元，需要" + Text.money(need) + "元");
			}
			o.frozen = need;
			a.frozen[0] += need;
		} else {
			Position p = a.positions.get(s.code);
			long can = p == null ? 0 : p.qty - p.frozen;
			if (volume > can) {
				throw refuse("可卖数量不足！可卖" + can + "股");
			}
			p.frozen += volume;
		}
		o.id = nextOrder++;
		o.date = market.date;
		o.time = market.now();
		a.orders.add(o);
		match(a, o);
		return o;
	}

	/** Fills o when the market price reaches its limit. */
	void match(Account a, Order o) {
		if (o.status != 0) {
			return;
		}
		int last = o.inst.last;
		if (o.buy ? last > o.price : last < o.price) {
			return;
		}
		long amount = (long) last * o.volume; // 1/1000 yuan
		long fee = commission(amount) + (o.buy ? 0 : amount / 1000);
		Position p = a.position(o.inst);
		if (o.buy) {
			a.frozen[0] -= o.frozen;
			a.balance[0] -= amount + fee;
			p.qty += o.volume;
			p.cost += amount + fee;
		} else {
			p.frozen -= o.volume;
			long costPart = p.qty == 0 ? 0 : p.cost * o.volume / p.qty;
			p.qty -= o.volume;
			p.cost -= costPart;
			a.balance[0] += amount - fee;
			if (p.qty == 0) {
				a.positions.remove(o.inst.code);
			}
		}
		o.status = 1;
		o.filled = o.volume;
		Deal d = new Deal();
		d.order = o.id;
		d.date = market.date;
		d.time = market.now();
		d.price = last;
		d.volume = o.volume;
		d.buy = o.buy;
		d.inst = o.inst;
		d.shareholder = o.shareholder;
		d.amount = amount;
		d.fee = fee;
		a.deals.add(d);
		flow(a, 0, o.buy ? "证券买入" : "证券卖出", o.buy ? -(amount + fee) : amount - fee,
				o.inst.code + " " + o.inst.name + " " + o.volume + "股@" + Text.money(last));
	}

	void matchAll() {
		for (Account a : accounts.values()) {
			for (Order o : new ArrayList<Order>(a.orders)) {
				match(a, o);
			}
		}
	}

	/** Cancels the newest open order of a that matches code (and price / volume when given). */
	Order cancel(Account a, Market.Inst s, int price, int volume, Boolean buy) {
		Order hit = null;
		for (Order o : a.orders) {
			if (o.status == 0 && (s == null || o.inst == s) && (price <= 0 || o.price == price)
					&& (volume <= 0 || o.volume == volume) && (buy == null || o.buy == buy.booleanValue())) {
				hit = o;
			}
		}
		if (hit == null) {
			throw refuse("没有可撤销的委托！");
		}
		hit.status = 2;
		if (hit.buy) {
			a.frozen[0] -= hit.frozen;
		} else {
			Position p = a.positions.get(hit.inst.code);
			if (p != null) {
				p.frozen -= hit.volume;
			}
		}
		return hit;
	}

	// ------------------------------------------------------------------------------------
	// Money

	void flow(Account a, int currency, String business, long amount, String note) {
		Flow f = new Flow();
		f.date = market.date;
		f.time = market.now();
		f.currency = currency;
		f.business = business;
		f.amount = amount;
		f.balance = a.balance[currency];
		f.note = note;
		a.flows.add(f);
	}

	Bank bank(Account a, String id, String bankPassword) {
		Bank b = a.banks.get(id == null ? "" : id.trim());
		if (b == null) {
			throw refuse("未找到转账银行" + (id == null ? "" : id) + "！");
		}
		if (bankPassword != null && !bankPassword.equals(b.password)) {
			throw refuse("银行密码错误！");
		}
		return b;
	}

	/** Bank ↔ securities transfer; toSecurities = bank → securities account. */
	Transfer transfer(Account a, Bank b, boolean toSecurities, int currency, long amount, String fundPassword) {
		if (amount <= 0) {
			throw refuse("转账金额错误！");
		}
		if (!toSecurities && a.fundPassword.length() > 0 && (fundPassword == null || !fundPassword.equals(a.fundPassword))) {
			throw refuse("资金密码错误！");
		}
		if (toSecurities) {
			if (b.balance[currency] < amount) {
				throw refuse("银行账户余额不足！");
			}
			b.balance[currency] -= amount;
			a.balance[currency] += amount;
		} else {
			if (a.balance[currency] - a.frozen[currency] < amount) {
				throw refuse("可取资金不足！可取" + Text.money(a.balance[currency] - a.frozen[currency]) + "元");
			}
			a.balance[currency] -= amount;
			b.balance[currency] += amount;
		}
		Transfer t = new Transfer();
		t.id = nextTransfer++;
		t.date = market.date;
		t.time = market.now();
		t.currency = currency;
		t.bank = b.name;
		t.toSecurities = toSecurities;
		t.amount = amount;
		a.transfers.add(t);
		flow(a, currency, toSecurities ? "银行转证券" : "证券转银行", toSecurities ? amount : -amount, b.name + " 流水号" + t.id);
		return t;
	}

	long marketValue(Account a) {
		long v = 0;
		for (Position p : a.positions.values()) {
			v += p.qty * p.inst.last;
		}
		return v;
	}
}
