/*
 * Holds one quote and derives its display colours from it. setValues unpacks a flat string array
 * into a total volume, a base price, ten price/volume rows, limit prices, a percent and a current
 * volume. computeLevels must run after setValues (and after lastPrice is set): it removes the
 * decimal point from each price, compares it with the base price, and stores the theme's up, down
 * or flat colour in level, displayLevel and levels.
 */
package app.trade;

final class Quote {

	public int[] levels = new int[10];

	public String[][] rows;
	public String   totalVolume;
	public String   lastPrice;
	public String   percent = "";
	public String   countText = "";
	public String   price;
	public String   stockCode;
	public String   suffix;
	public String   limitDown = "";
	public String   limitUp = "";
	public String   currentVolume = "";
	public String[] extras;
	public String[] tags;
	private String  baseText;
	public int      level;
	public int      displayLevel;
	public int      mode;
	public String[] notes;

	public final void setValues(String[] v) {
		if (v == null) {
			totalVolume = "";
			baseText = "0.00";
			// With no input, every price is "0.00", which becomes 0, the same as the base 0, so
			// computeLevels gives the flat colour throughout.
			rows = new String[][] { { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" }, { "0.00", "" } };
			percent = "0.00%";
			currentVolume = "";
			limitUp = "0.00";
			limitDown = "0.00";
		} else {
			baseText = v[5];
			totalVolume = v[0];
			// Row 5 takes v[3]/v[4], while rows 1–4 take v[8]–v[15]. v needs at least 26 entries,
			// because v[25] is read, or an ArrayIndexOutOfBoundsException escapes.
			rows = new String[][] { { v[1], v[2] }, { v[8], v[9] }, { v[10], v[11] }, { v[12], v[13] }, { v[14], v[15] },
					       { v[3], v[4] }, { v[16], v[17] }, { v[18], v[19] }, { v[20], v[21] }, { v[22], v[23] } };
			limitUp = v[6];
			limitDown = v[7];
			percent = v[25];
			currentVolume = v[24];
		}
	}

	// Removes the first decimal point so the value can be parsed as an integer.
	private static String stripDot(String s) {
		try {
			// "12.34" becomes "1234". With no dot, substring(0, -1) throws, and a null s also
			// throws, so both return null. Prices only compare correctly with the same number of
			// decimals: "1.5" gives 15 but "1.50" gives 150.
			return s.substring(0, s.indexOf('.')) + s.substring(s.indexOf('.') + 1);
		} catch (Exception e) {
			return null;
		}
	}

	// Returns the up, down or flat colour of the current theme by comparing s with baseLevel.
	private static int levelFor(String s, int baseLevel) {
		int upColor = ColorTheme.upColors[Settings.currentTheme];
		int downColor = ColorTheme.downColors[Settings.currentTheme];
		int flatColor = ColorTheme.flatColors[Settings.currentTheme];
		// A null here comes from a price that stripDot could not strip.
		if (s == null) return flatColor;
		// Non-numeric text throws NumberFormatException, which computeLevels catches.
		int val = Integer.parseInt(s);
		if (val > baseLevel) return upColor;
		if (val < baseLevel) return downColor;
		return flatColor;
	}

	public final void computeLevels() {
		try {
			// A baseText with no dot gives null, so parseInt throws and every colour falls back to
			// the default.
			int base = Integer.parseInt(stripDot(baseText));
			level = levelFor(stripDot(lastPrice), base);
			displayLevel = level;
			levels[0] = levelFor(stripDot(rows[0][0]), base);
			levels[1] = levelFor(stripDot(rows[1][0]), base);
			levels[2] = levelFor(stripDot(rows[2][0]), base);
			levels[3] = levelFor(stripDot(rows[3][0]), base);
			levels[4] = levelFor(stripDot(rows[4][0]), base);
			levels[5] = levelFor(stripDot(rows[5][0]), base);
			levels[6] = levelFor(stripDot(rows[6][0]), base);
			levels[7] = levelFor(stripDot(rows[7][0]), base);
			levels[8] = levelFor(stripDot(rows[8][0]), base);
			levels[9] = levelFor(stripDot(rows[9][0]), base);
		} catch (Exception ex) {
			// One failing row resets all ten levels, including those already computed, to the
			// theme default.
			int def = ColorTheme.defaultColors[Settings.currentTheme];
			level = def;
			displayLevel = def;
			for (int i = 0; i < levels.length; i++) {
				levels[i] = ColorTheme.defaultColors[Settings.currentTheme];
			}
		}
	}
}
