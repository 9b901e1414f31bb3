// Stand-in for the quote server's market data: a handful of stocks and indices whose prices move
// by a seeded random walk on a simulated trading clock (one simulated minute per step). Keeps the
// ticks, minute bars and daily bars from which the quote, tick, volume-by-price, trend and K-line
// replies of StockStubServer are computed. Prices are integers with 3 implied decimals (x1000),
// as the client's QuoteRecord.formatValue expects.
package stub.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

final class Market {

	static final class Tick {
		final int time; // hhmm
		final int price;
		final int volume; // shares
		final int flag; // 0 buy-initiated, 1 sell-initiated

		Tick(int time, int price, int volume, int flag) {
			this.time = time;
			this.price = price;
			this.volume = volume;
			this.flag = flag;
		}
	}

	static final class Bar {
		final int time; // hhmm for minute bars, yyyymmdd for daily bars
		int open, high, low, close;
		long volume, amount;

		Bar(int time, int price) {
			this.time = time;
			open = high = low = close = price;
		}

		void add(int price, long vol, long amt) {
			high = Math.max(high, price);
			low = Math.min(low, price);
			close = price;
			volume += vol;
			amount += amt;
		}
	}

	static final class Inst {
		final String code, name, pinyin;
		final int market; // 16/32 = index layout; 17/33 = stock
		final boolean index;
		final String profile;
		int prevClose, open, high, low, last;
		long volume, amount; // shares, yuan
		int lastVolume;
		final List<Tick> ticks = new ArrayList<Tick>();
		final List<Bar> minutes = new ArrayList<Bar>();
		final List<Bar> days = new ArrayList<Bar>(); // closed days, oldest first

		Inst(String code, String name, String pinyin, int market, int price, String profile) {
			this.code = code;
			this.name = name;
			this.pinyin = pinyin;
			this.market = market;
			this.index = market == 16 || market == 32;
			this.prevClose = price;
			this.profile = profile;
		}

		/** Shanghai or Shenzhen. */
		boolean shanghai() {
			return market == 16 || market == 17;
		}

		int limitUp() {
			return index ? Integer.MAX_VALUE : round10(prevClose * 11L / 10);
		}

		int limitDown() {
			return index ? 0 : round10(prevClose * 9L / 10);
		}

		/** Change in hundredths of a percent. */
		int changePct() {
			return prevClose == 0 ? 0 : (int) ((last - prevClose) * 10000L / prevClose);
		}

		/** Five bid/ask levels around the last price: [level][0 price, 1 volume]. */
		int[][] book(boolean bid) {
			int[][] b = new int[5][2];
			int step = index ? 0 : 10;
			for (int i = 0; i < 5; i++) {
				b[i][0] = index ? 0 : (bid ? last - (i + (ticks.size() % 2 == 0 ? 0 : 1)) * step : last + (i + 1) * step);
				int h = (code.hashCode() ^ (ticks.size() * 31 + i * 7 + (bid ? 3 : 5))) & 0x7fff;
				b[i][1] = index ? 0 : (h % 200 + 5) * 100;
			}
			return b;
		}

		/** Volume-weighted average price today (x1000). */
		int average() {
			if (index) {
				long sum = 0;
				for (Bar m : minutes) {
					sum += m.close;
				}
				return minutes.isEmpty() ? last : (int) (sum / minutes.size());
			}
			return volume == 0 ? last : (int) (amount * 1000L / volume);
		}
	}

	static int round10(long v) {
		return (int) ((v + 5) / 10 * 10);
	}

	final List<Inst> all = new ArrayList<Inst>();
	private final Random rnd = new Random(20110517L);
	/** Simulated minute of the session, 0..240 (0 = 09:30, 120 = 11:30/13:00, 240 = 15:00). */
	int minute;
	/** Simulated trading date yyyymmdd. */
	int date;
	/** Listeners run after every step (order matching). */
	Runnable afterStep;

	Market() {
		add("1A0001", "上证指数", "SZZS", 16, 2850_120, "上海证券交易所综合股价指数，以全部上市股票为样本。");
		add("2A01", "深证成指", "SZCZ", 32, 12_310_500, "深圳证券交易所成份股价指数，选取40只成份股。");
		add("1A0300", "沪深300", "HS300", 16, 3_120_440, "沪深两市规模大、流动性好的300只股票组成的指数。");
		add("600000", "浦发银行", "PFYH", 17, 10_200, "上海浦东发展银行股份有限公司，主营商业银行业务。总股本143亿股。");
		add("600036", "招商银行", "ZSYH", 17, 14_500, "招商银行股份有限公司，主营商业银行业务。总股本216亿股。");
		add("600519", "贵州茅台", "GZMT", 17, 185_300, "贵州茅台酒股份有限公司，主营茅台酒的生产与销售。总股本10亿股。");
		add("601398", "工商银行", "GSYH", 17, 4_380, "中国工商银行股份有限公司，主营商业银行业务。总股本3490亿股。");
		add("600028", "中国石化", "ZGSH", 17, 6_150, "中国石油化工股份有限公司，主营石油炼制与化工产品。总股本1211亿股。");
		add("600030", "中信证券", "ZXZQ", 17, 21_400, "中信证券股份有限公司，主营证券经纪与投资银行业务。总股本148亿股。");
		add("600050", "中国联通", "ZGLT", 17, 4_720, "中国联合网络通信股份有限公司，主营电信业务。总股本310亿股。");
		add("600104", "上汽集团", "SQJT", 17, 15_300, "上海汽车集团股份有限公司，主营汽车的制造与销售。总股本116亿股。");
		add("600276", "恒瑞医药", "HRYY", 17, 42_800, "江苏恒瑞医药股份有限公司，主营药品的研发与生产。总股本64亿股。");
		add("600887", "伊利股份", "YLGF", 17, 27_900, "内蒙古伊利实业集团股份有限公司，主营乳制品。总股本64亿股。");
		add("601318", "中国平安", "ZGPA", 17, 48_600, "中国平安保险(集团)股份有限公司，主营保险与金融服务。总股本182亿股。");
		add("601988", "中国银行", "ZGYH", 17, 3_650, "中国银行股份有限公司，主营商业银行业务。总股本2944亿股。");
		add("000001", "深发展A", "SFZA", 33, 16_800, "深圳发展银行股份有限公司，主营商业银行业务。总股本52亿股。");
		add("000002", "万科A", "WKA", 33, 8_500, "万科企业股份有限公司，主营房地产开发。总股本110亿股。");
		add("000858", "五粮液", "WLY", 33, 35_600, "宜宾五粮液股份有限公司，主营白酒的生产与销售。总股本38亿股。");
		Calendar c = new GregorianCalendar();
		date = ymd(c);
		for (Inst s : all) {
			history(s, c);
			openDay(s);
		}
		for (int i = 0; i < 60; i++) {
			step();
		}
	}

	private void add(String code, String name, String py, int market, int price, String profile) {
		all.add(new Inst(code, name, py, market, price, profile));
	}

	static int ymd(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** 150 closed trading days before today, walking backwards from the previous close. */
	private void history(Inst s, Calendar today) {
		Calendar c = (Calendar) today.clone();
		int close = s.prevClose;
		List<Bar> back = new ArrayList<Bar>();
		for (int i = 0; i < 150; i++) {
			do {
				c.add(Calendar.DAY_OF_MONTH, -1);
			} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
			double r = rnd.nextGaussian() * 0.018;
			int open = round10((long) (close / (1 + r * 0.6)));
			Bar b = new Bar(ymd(c), open);
			b.add(close, 0, 0);
			int hi = Math.max(open, close), lo = Math.min(open, close);
			b.high = round10((long) (hi * (1 + Math.abs(rnd.nextGaussian()) * 0.006)));
			b.low = round10((long) (lo * (1 - Math.abs(rnd.nextGaussian()) * 0.006)));
			b.volume = (long) (baseVolume(s) * (0.6 + rnd.nextDouble()));
			b.amount = s.index ? b.volume * 10 : b.volume * ((b.high + b.low) / 2) / 1000;
			back.add(0, b);
			close = round10((long) (close / (1 + r)));
		}
		s.days.addAll(back);
	}

	private static long baseVolume(Inst s) {
		return s.index ? 80_000_000L : 6_000_000L;
	}

	private void openDay(Inst s) {
		s.ticks.clear();
		s.minutes.clear();
		s.volume = 0;
		s.amount = 0;
		int o = s.prevClose + (s.index ? (int) (rnd.nextGaussian() * s.prevClose * 0.003) : round10((long) (rnd.nextGaussian() * s.prevClose * 0.004)));
		o = clamp(s, o);
		s.open = s.high = s.low = s.last = o;
		s.lastVolume = 0;
	}

	private static int clamp(Inst s, int p) {
		return Math.max(Math.max(s.limitDown(), 10), Math.min(s.limitUp(), p));
	}

	/** hhmm of the simulated minute m (0..240). */
	static int clock(int m) {
		int t = m < 120 ? 9 * 60 + 30 + m : 13 * 60 + (m - 120);
		if (m == 120) {
			t = 11 * 60 + 30;
		}
		return (t / 60) * 100 + t % 60;
	}

	int now() {
		return clock(Math.min(minute, 240));
	}

	/** One simulated minute: a few trades per instrument, then the day closes at 15:00. */
	synchronized void step() {
		if (minute >= 240) {
			closeDay();
		}
		int time = clock(minute + 1);
		for (Inst s : all) {
			Bar bar = new Bar(time, s.last);
			int n = 1 + rnd.nextInt(3);
			for (int k = 0; k < n; k++) {
				int p;
				if (s.index) {
					p = s.last + (int) (rnd.nextGaussian() * s.prevClose * 0.0008);
				} else {
					p = s.last + 10 * (int) Math.round(rnd.nextGaussian() * Math.max(1, s.last / 4000.0));
				}
				p = clamp(s, p);
				int vol = s.index ? (200 + rnd.nextInt(3000)) * 100 : (1 + rnd.nextInt(80)) * 100;
				// an index "trades" its constituents: amount at about 10 yuan a share keeps it in int range
				long amt = s.index ? (long) vol * 10 : (long) vol * p / 1000;
				s.ticks.add(new Tick(time, p, vol, p >= s.last ? 0 : 1));
				s.last = p;
				s.high = Math.max(s.high, p);
				s.low = Math.min(s.low, p);
				s.volume += vol;
				s.amount += amt;
				s.lastVolume = vol;
				bar.add(p, vol, amt);
			}
			bar.open = s.minutes.isEmpty() ? s.open : s.minutes.get(s.minutes.size() - 1).close;
			bar.high = Math.max(bar.high, bar.open);
			bar.low = Math.min(bar.low, bar.open);
			s.minutes.add(bar);
		}
		minute++;
		if (afterStep != null) {
			afterStep.run();
		}
	}

	private void closeDay() {
		for (Inst s : all) {
			s.days.add(today(s));
			s.prevClose = s.last;
		}
		Calendar c = new GregorianCalendar(date / 10000, date / 100 % 100 - 1, date % 100);
		do {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		date = ymd(c);
		minute = 0;
		for (Inst s : all) {
			openDay(s);
		}
	}

	/** Today's daily bar so far. */
	Bar today(Inst s) {
		Bar b = new Bar(date, s.open);
		b.high = s.high;
		b.low = s.low;
		b.close = s.last;
		b.volume = s.volume;
		b.amount = s.amount;
		return b;
	}

	Inst find(String code) {
		if (code == null) {
			return null;
		}
		code = code.trim();
		for (Inst s : all) {
			if (s.code.equalsIgnoreCase(code)) {
				return s;
			}
		}
		return null;
	}

	/** Code prefix, pinyin initials prefix or part of the name. */
	List<Inst> search(String key) {
		List<Inst> r = new ArrayList<Inst>();
		if (key == null || key.trim().length() == 0) {
			return r;
		}
		key = key.trim().toUpperCase();
		for (Inst s : all) {
			if (s.code.toUpperCase().startsWith(key) || s.pinyin.startsWith(key) || s.name.contains(key)) {
				r.add(s);
			}
		}
		return r;
	}

	/** Bars of a K-line period: 0 day, 1/2/3/4 = 5/15/30/60 minutes (today), 5 week, 6 month. */
	List<Bar> bars(Inst s, int period) {
		List<Bar> out = new ArrayList<Bar>();
		if (period >= 1 && period <= 4) {
			int span = new int[] {0, 5, 15, 30, 60}[period];
			Bar cur = null;
			for (int i = 0; i < s.minutes.size(); i++) {
				Bar m = s.minutes.get(i);
				if (i % span == 0) {
					cur = new Bar(m.time, m.open);
					out.add(cur);
				}
				cur.add(m.high, 0, 0);
				cur.add(m.low, 0, 0);
				cur.add(m.close, m.volume, m.amount);
			}
			return out;
		}
		List<Bar> days = new ArrayList<Bar>(s.days);
		days.add(today(s));
		if (period == 5 || period == 6) {
			Bar cur = null;
			int key = -1;
			for (Bar d : days) {
				int k;
				if (period == 6) {
					k = d.time / 100;
				} else {
					Calendar c = new GregorianCalendar(d.time / 10000, d.time / 100 % 100 - 1, d.time % 100);
					k = c.get(Calendar.YEAR) * 100 + c.get(Calendar.WEEK_OF_YEAR);
				}
				if (k != key) {
					key = k;
					cur = new Bar(d.time, d.open);
					out.add(cur);
				}
				cur.add(d.high, 0, 0);
				cur.add(d.low, 0, 0);
				cur.add(d.close, d.volume, d.amount);
			}
			return out;
		}
		return days;
	}
}
