/*
 * Holds the data for one quote list page and derives display colours from it. load fills the
 * title, a ten-row table and the summary strings, either from a split record or from zero
 * defaults. computeLevels then removes the decimal point from each number and compares it as an
 * integer with the base value rateText, choosing a colour from the QuoteConfig arrays indexed by
 * ConfigManager.firstValue. load must run before computeLevels, and ratio is set outside this
 * class.
 */
package app.stock;

/**
 * <p>Title: 行情列表页面数据类</p>
 *
 * <p>Description: 行情列表页面数据类</p>
 *
 */
final class QuoteData {
    public String[] items;
    /**
     * 按 ratio 与基准值比较得出的颜色
     */
    public int level;
    public String ratio;
    public int mode;

    /**
     * 十行数据, 每行第一列参与颜色计算
     */
    public String[][] table;

    /**
     * table 各行第一列对应的颜色
     */
    public int[] levels = new int[10];
    public String title;
    public String prefix;
    public String extra = "";

    public String[] headers;
    public String[] footers;
    public String name = "";
    public String percent = "";
    public String value = "";
    public int currentLevel;
    public String code;
    public String note;
    public String status = "";
    /**
     * 计算颜色时用于比较的基准值
     */
    private String rateText;

    /**
     * 从数组载入数据, 参数为 null 时填入默认值
     */
    public final void load(String[] parts) {
        if (parts == null) {
            title = "";
            rateText = "0.00";

            table = new String[][] {
                    {"0.00", ""}, {
                    "0.00", ""}, {"0.00", ""}, {"0.00", ""}, {"0.00", ""}, {"0.00", ""}
                    ,
                    {"0.00", ""}, {"0.00", ""}, {"0.00", ""}, {"0.00", ""}
            };
            percent = "0.00%";
            extra = "";
            value = "0.00";
            status = "0.00";
        } else {
            // parts needs at least 26 entries, indices 0 to 25. Table rows are reordered: row 0
            // takes parts 1–2, row 5 takes parts 3–4, and the other rows take pairs 8–23 in order.
            rateText = parts[5];
            title = parts[0];
            table = new String[][] {
                    {
                    parts[1], parts[2]}
                    , {parts[8], parts[9]}, {
                    parts[10], parts[11]}, {parts[12], parts[13]}
                    , {parts[14], parts[15]}, {
                     parts[3], parts[4]}, {parts[16], parts[17]}
                    , {parts[18], parts[19]}, {parts[20], parts[21]}, {
                    parts[22], parts[23]}
            };
            value = parts[6];
            status = parts[7];
            percent = parts[25];
            extra = parts[24];
        }
    }

    /**
     * Removes only the first dot, so "12.34" becomes "1234". A string with no dot makes
     * substring(0, -1) throw, and a null string also throws, so both return null.
     */
    private static String stripDot(String s) {
        try {
            return new StringBuffer()
                    .append(s.substring(0, s.indexOf('.')))
                    .append(s.substring(s.indexOf('.') + 1)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null string gives the whiteBlueColors entry. Otherwise, with rate 1000 (from "10.00"),
     * "1050" gives the alertColorsB entry, "0990" gives greenColors, and "1000" gives white. Text
     * that is not numeric makes parseInt throw to the caller.
     */
    private static int levelFor(String s, int rate) {
        int red = QuoteConfig.alertColorsB[ConfigManager.firstValue];
        int green = QuoteConfig.greenColors[ConfigManager.firstValue];
        int white = QuoteConfig.whiteBlueColors[ConfigManager.firstValue];
        if (s == null) {
            return white;
        }
        int val = Integer.parseInt(s);
        if (val > rate) {
            return red;
        }
        if (val < rate) {
            return green;
        }
        return white;
    }

    public final void computeLevels() {
        try {
            // The comparison only makes sense when both values have the same number of decimals:
            // "10.5" becomes 105 while "10.50" becomes 1050. If rateText has no dot,
            // parseInt(null) throws and the fallback below is used.
            int rate = Integer.parseInt(stripDot(rateText));
            // When ratio is null or has no dot, stripDot returns null, so level becomes the white
            // entry without an exception.
            level = levelFor(stripDot(ratio), rate);
            currentLevel = level;
            levels[0] = levelFor(stripDot(table[0][0]), rate);
            levels[1] = levelFor(stripDot(table[1][0]), rate);
            levels[2] = levelFor(stripDot(table[2][0]), rate);
            levels[3] = levelFor(stripDot(table[3][0]), rate);
            levels[4] = levelFor(stripDot(table[4][0]), rate);
            levels[5] = levelFor(stripDot(table[5][0]), rate);
            levels[6] = levelFor(stripDot(table[6][0]), rate);
            levels[7] = levelFor(stripDot(table[7][0]), rate);
            levels[8] = levelFor(stripDot(table[8][0]), rate);
            levels[9] = levelFor(stripDot(table[9][0]), rate);
        } catch (Exception ex) {
            // Any exception, for example a non-numeric cell or a null table, overwrites level,
            // currentLevel and all ten levels with upDownColorsB, including entries already
            // computed before the failure.
            currentLevel = level = QuoteConfig.upDownColorsB[ConfigManager.
                    firstValue];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = QuoteConfig.upDownColorsB[ConfigManager.firstValue];
            }
        }
    }
}
