/*
 * Constant lookup tables for a quote display: two-entry colour pairs picked by a theme index,
 * Chinese label tables for menus, columns, indices and markets, numeric tables whose row lengths
 * match some of those label tables, and a few static slots filled at run time. Only compareColor
 * has logic, and its result depends on whatever ConfigManager.firstValue holds at call time. The
 * arrays are public and only their references are final, so any caller can overwrite an element
 * and every other reader sees the change.
 */
package app.stock;

import java.util.Vector;

public final class QuoteConfig {
	 public static final String tabCodes[] = {
	        "B0", "B1"
	    };
	    /**
	     * Many of the color arrays below hold exactly two entries. compareColor picks an entry by
	     * ConfigManager.firstValue, so that index must stay 0 or 1 for greenColors and
	     * whiteBlueColors.
	     */
	    public static final int upDownColorsA[] = {
	        0, 0xffffff
	    };
	    /**
	     * Holds upDownColorsA's two entries in reverse order, so the same theme index yields the
	     * opposite colour of the pair.
	     */
	    public static final int upDownColorsB[] = {
	        0xffffff, 0
	    };
	    public static final int flatColorsA[] = {
	        0x8ab1d0, 0
	    };
	    public static final int flatColorsB[] = {
	        0x66f9e6, 0
	    };
	    public static final int riseColors[] = {
	        0x2020ff, 0xa5aeff
	    };
	    public static final int fallColors[] = {
	        0x60709f, 0x800000
	    };
	    public static final int warnColorsA[] = {
	        0xffff00, 0xffffff
	    };
	    /**
	     * Same two values as bottomBarColors, written without leading zeros.
	     */
	    public static final int volumeColors[] = {
	        0x3464, 0x83cd
	    };
	    public static final int alertColorsA[] = {
	        0xffff00, 0xff0000
	    };
	    public static final int alertColorsB[] = {
	        0xff0000, 0xff0000
	    };
	    public static final int greenColors[] = {
	        65280, 39168
	    };
	    public static final int  whiteBlueColors[] = {
	        0xffffff, 255
	    };
	    public static final int yellowColors[] = {
	        0xffff00, 0x990099
	    };
	    public static final int cyanColors[] = {
	        65535, 39321
	    };
	    /**
	     * Screen colours per theme: entry 0 for the black background, entry 1 for the white one.
	     */
	    public static final int labelColors[] = {
	        0xffff00, 0x000080
	    };
	    public static final int barFillColors[] = {
	        0x0000a0, 0xa5aeff
	    };
	    public static final int barBorderColors[] = {
	        0x8ab1d0, 0x2020ff
	    };
	    public static final int dividerColors[] = {
	        0x808080, 0xc0c0c0
	    };
	    /**
	     * Same two values as yellowColors but a separate array, so writing into one leaves the
	     * other unchanged.
	     */
	    public static final int priceColors[] = {
	        0xffff00, 0x990099
	    };
	    public static final int dateColors[] = {
	        0xffffff, 0
	    };
	    /**
	     * Same two values as alertColorsA.
	     */
	    public static final int noteColors[] = {
	        0xffff00, 0xff0000
	    };
	    public static final int frameColors[] = {
	        0x8ab1d0, 0x60709f
	    };
	    /**
	     * Same values as upDownColorsA, just as dateColors repeats upDownColorsB.
	     */
	    public static final int backgroundColors[] = {
	        0, 0xffffff
	    };
	    public static final int bottomBarColors[] = {
	        0x003464, 0x0083cd
	    };
	    public static final int bottomTextColors[] = {
	        0xffffff, 0xffffff
	    };
	    /**
	     * Has three entries, so it is not one of the two-entry theme pairs indexed by 0 or 1.
	     */
	    public static final int iconIndexes[] = {
	        4, 209, 3
	    };

	    public static final String optionalGroupNames[] = {
	        "自选一", "自选二", "自选三"
	    };
	    public static final String sortColumnNames[] = {
	        "名称", "涨幅", "现价", "涨跌", "代码"
	    };

	    public static final String timeColumnNames[] = {
	        "时", "新", "均", "涨", "幅"
	    };
	    public static final String priceStateNames[] = {
	        "", "开", "高", "低", "收", "量", "幅"
	    };
	    /**
	     * Three entries, the same count as optionalGroupNames.
	     */
	    public static final String zeroOneTwo[] = {
	        "0", "1", "2"
	    };
	    /**
	     * Twenty-six entries in which each byte equals its own position, so indexBytes[i] == i for
	     * i from 0 to 25.
	     */
	    public static final byte indexBytes[] = {
	        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
	        10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
	        20, 21, 22, 23, 24, 25
	    };
	    /**
	     * Two parallel rows of twelve entries: row 0 holds codes and row 1 the names at the same
	     * positions, so indexCodeTable[0][i] and indexCodeTable[1][i] form one pair;
	     * menuTitleTables row 6 repeats row 1 exactly.
	     */
	    public static final String indexCodeTable[][] = {
	        {
	            "1A0001", "1A0002", "1A0003", "1B0007", "2A01", "2A02", "2A03", "2C01", "2C02", "2C03",
	            "399004", "1A0300"
	        }, {
	            "上证指数", "A股指数", "B股指数", "上证180", "深证成指", "成份A指", "成份B指", "深证综指",
	            "深证A指", "深证B指", "深证100", "沪深300"
	        }
	    };
	    public static final String accountColumnNames[] = {
	        "账号", "代码", "价格", "数量"
	    };
	    /**
	     * A distinct array with the same four entries as accountColumnNames; editing an element of
	     * one does not change the other.
	     */
	    public static final String accountColumnNamesCopy[] = {
	        "账号", "代码", "价格", "数量"
	    };
	    /**
	     * Four rows of 27, 17, 11 and 18 labels; rows 0 to 2 share their first eight labels, while
	     * row 3 differs at position 4, so the same position does not always carry the same label
	     * across rows.
	     */
	    public static final String marketColumnTables[][] = {
	        {
	            "代码", "最新", "涨跌", "幅度", "昨收", "开盘", "最高", "最低", "均价", "总手",
	            "总额", "现手", "换手", "委比", "委差", "内盘", "外盘", "卖五", "卖四", "卖三",
	            "卖二", "卖一", "买一", "买二", "买三", "买四", "买五"
	        }, {
	            "代码", "最新", "涨跌", "幅度", "昨收", "开盘", "最高", "最低", "总手", "总额",
	            "委买", "委卖", "委比", "委差", "上涨", "平盘", "下跌"
	        }, {
	            "代码", "最新", "涨跌", "幅度", "昨收", "开盘", "最高", "最低", "震幅", "卖出",
	            "买入"
	        }, {
	            "代码", "最新", "涨跌", "幅度", "前结", "开盘", "最高", "最低", "委比", "委差",
	            "卖价", "买价", "总手", "总持", "现手", "日增", "内盘", "外盘"
	        }
	    };
	    /**
	     * Twenty-two rows of varying length addressed by row and position; rows 4 and 5 are
	     * identical, and row 18 is the only one whose labels carry bracketed numbers, running 0 to
	     * 11 and then stopping for its last three entries.
	     */
	    public static final String menuTitleTables[][] = {
	        {
	            "自选股票", "行情分析", "排名分析", "委托交易", "热门板块", "资讯信息", "沪深股票", "期货行情",
	            "基金行情", "外汇牌价", "黄金行情", "外盘行情", "系统设置", "充值管理", "帮助说明", "退出软件"
	        }, {
	            "大盘分析", "最新行情", "分时走势", "成交明细", "分价量表", "K线分析", "财务数据", "个股资料",
	            "切换股票"
	        }, {
	            "网络连接", "自选设置", "行情参数", "用户管理", "帐户管理", "显示设置", "按键设置",
	            "自定义K线"
	        }, {
	            "热键帮助", "使用说明", "免责条款", "关于本软件..."
	        }, {
	            "买入股票", "卖出股票", "当日委托", "查撤委托", "查询股票", "查询资金", "当日成交",
	            "历史成交", "查询配号", "查询流水", "股东资料", "修改密码", "重新登录"
	        }, {
	            "买入股票", "卖出股票", "当日委托", "查撤委托", "查询股票", "查询资金", "当日成交",
	            "历史成交", "查询配号", "查询流水", "股东资料", "修改密码", "重新登录"
	        }, {
	            "上证指数", "A股指数", "B股指数", "上证180", "深证成指", "成份A指", "成份B指",
	            "深证综指", "深证A指", "深证B指", "深证100", "沪深300"
	        }, {
	            "日线", "五分钟", "十五分钟", "三十分钟", "六十分钟", "周线", "月线"
	        }, {
	            "成交量平均", "MACD", "相对强弱指标", "威廉%R指标", "KDJ", "PSY", "布林线"
	        }, {
	            "涨幅", "跌幅", "振幅(前)", "振幅(后)", "成交量(前)", "成交量(后)", "量比(前)",
	            "量比(后)", "总金额(前)", "总金额(后)", "委比(前)", "委比(后)", "换手率(前)", "换手率(后)",
	            "报价(前)", "报价(后)"
	        }, {
	            "上证A股", "上证B股", "深证A股", "深证B股", "上证债券", "深证债券", "封闭式基金",
	            "开放式基金", "中小盘股", "权证", "基本汇率", "交叉汇率", "期汇市场", "大连期货", "上海期货",
	            "郑州期货", "自选股票"
	        }, {
	            "价格均线", "成交量平均", "MACD", "RSI", "威廉%R指标", "KDJ", "PSY", "布林线"
	        }, {
	            "最新行情", "分时走势", "K线分析"
	        }, {
	            "沪深股票", "外汇牌价", "国内期货", "外盘行情"
	        }, {
	            "上证A股", "上证B股", "深证A股", "深证B股", "上证债券", "深证债券", "封闭式基金",
	            "开放式基金", "中小盘股", "权证"
	        }, {
	            "基本汇率", "交叉汇率", "期汇市场"
	        }, {
	            "大连期货", "上海期货", "郑州期货"
	        }, {
	            "国际指数", "LME", "CBOT", "NYMEX", "COMEX", "TOCOM", "IPE", "NYBOT", "贵金属",
	            "SICOM", "港股主板", "港股指数"
	        }, {
	            "返回首页(0)", "成交明细(1)", "分价量表(2)", "最新行情(3)", "分时走势(4)", "K线分析(5)",
	            "自选股票(6)", "财务数据(7)", "加为自选(8)", "排名分析(9)", "个股资料(10)", "删除自选(11)",
	            "移动自选", "宝塔线", "历史分时"
	        },
	        {
	            "切换用户登录", "修改密码"
	        }, {
	            "添加交易帐户", "删除交易帐户"
	        }, {
	            "添加自选股", "删除自选股", "批量添加", "批量删除"
	        }
	    };

	    public static final String tradePasswordNames[] = {
	        "交易密码"
	    };
	    /**
	     * These fields have no initializer, so each stays null until some code assigns it; being
	     * static and non-final, they are shared by every user of the class.
	     */
	    public static String loadedNames[];
	    public static String loadedCodes[];
	    public static String loadedLabels[];
	    public static String loadedValues[];
	    public static String loadedTitles[];
	    public static String loadedItems[];
	    public static Vector loadedEntries;
	    /**
	     * Six rows of 16, 9, 8, 4, 13 and 15 numbers; the first five lengths equal those of
	     * menuTitleTables rows 0 to 4 and the last equals menu row 18, so any position valid in
	     * one of those label rows is also valid in the row here of the same length.
	     */
	    public static final int columnIndexTable[][] = {
	        {
	            6, 101, 7, 500, 303, 301, 303, 303, 303, 303,
	            303, 303, 104, 302, 106, 9
	        }, {
	            0xc9, 3, 4, 1, 2, 5, 10, 11, 0x197
	        }, {
	            0x191, 0x7a, 0x193, 120, 121, 0x196, 0x192, 0x1b1
	        }, {
	            0x25b, 0x25a, 0x25c, 0x259
	        }, {
	            0x206, 0x20a, 0x1f7, 0x262, 0x1f8, 0x1f9, 0x1fa, 0x1fb, 0x1fc, 0x1fd,
	            0x1fe, 0x201, 0x200
	        }, {
	            0, 1, 2, 3, 4, 5, 6, 10, 0x25e, 7,
	            11, 0x25f, 0x261, 5, 0x263
	        }
	    };
	    /**
	     * Twenty-nine codes, the same count as marketLabels; the sequence skips several values, so
	     * a code cannot be derived from its position.
	     */
	    public static final byte columnCodeBytes[] = {
	        1, 2, 5, 6, 3, 7, 8, 11, 16, 15,
	        20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
	        30, 31, 32, 33, 34, 35, 36, 38, 39
	    };
	    public static final String marketLabels[] = {
	        "上A", "上B", "深A", "深B", "上债", "深债", "封闭基金", "开放基金", "中小盘", "权证",
	        "基汇", "交汇", "期汇", "etf", "上海", "郑州", "国际指数", "LME", "CBOT", "NYMEX", "COMEX",
	        "TOCOM", "IPE", "NYBOT", "贵金属", "SICOM", "港股主板", "港股指数", "自选股票"
	    };

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public QuoteConfig() {
    }

    // Red when the value is above the reference, theme green below it, neutral when equal or unset.
    public static final int
    compareColor(long value, long reference) {
        // Checking zero first means value 0 against reference 100 gets the neutral colour rather
        // than green; value 105 against 100 falls through to 0xff0000, and 95 against 100 gets
        // greenColors[ConfigManager.firstValue].
        if (value == reference || value == 0L) {
            return whiteBlueColors[ConfigManager.firstValue];
        }
        // This branch is reached only when value is below reference, since equality was handled above. The
        // rise color 0xff0000 is fixed and does not depend on the theme.
        return value <= reference ? greenColors[ConfigManager.firstValue]
            : 0xff0000;
    }
}
