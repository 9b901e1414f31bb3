/*
 * Holds one quote's fields and turns scaled long values into decimal strings: formatValue picks
 * three or four implied decimals from market and hands off to formatFixed, and formatPercent calls
 * formatFixed with two implied decimals and appends a percent sign.
 */
package app.stock;

public final class QuoteRecord {
	 public static String defaultPrice = "0";
	    public static String defaultVolume = "0";
	    public String code;
	    public int index;
	    public byte market;
	    public boolean suspended;
	    public int mode;
	    public int[][] colorTable;
	    public long[] values;
	    public String label;
	    public int count;
	    public long[] history;
	    public int status;
	    public int open;
	    public int close;
	    /**
	     * New records start with two decimals, an empty label and unit, and null values and
	     * history arrays.
	     */
	    public QuoteRecord() {
	    	status = 0;
	        values = null;
	        open = 0;
	        close = 0;
	        code = null;
	        label = "";
	        history = null;
	        unit = "";
	        decimals = 2;
	        count = 0;
	        index = 0;
	        mode = 0;
	        colorTable = null;
		}
	    public String unit;
	    public int decimals;
	    public final String formatValue(
	        long valueToFormat,
	        boolean flag,
	        boolean checkIfZeroReturnDashes,
	        int digitsToFormat) {
	        // When the check is requested, zero and negative values both give dashes.
	        if (checkIfZeroReturnDashes && valueToFormat <= 0L) {
	            return "--";
	        }
	        // Markets 81..83 carry four implied decimals, all others three.
	        return formatFixed(
	            valueToFormat,
	            market <= 80 || market >= 84 ? 3 : 4,
	            digitsToFormat);
	    }

	    /**
	     * Truncates rather than rounds: 12345 with 3 implied decimals and 2 shown digits becomes
	     * 12.345 and is cut to 12.34; 5 is padded to 0005, becomes 0.005 and is cut to 0.00; with
	     * 0 shown digits no point is added and 12345 gives 12.
	     */
	    private static String formatFixed(long valueToFormat, 
	    												int impliedDecimals, int digitsToDisplayAfterDecimal) {
	        // The sign is recorded before Math.abs drops it and is restored as a leading minus.
	        boolean negative = false;
	        if (valueToFormat < 0L) {
	            negative = true;
	        }
	        valueToFormat = Math.abs(valueToFormat);

	        if (impliedDecimals < 0) {
	            return "";
	        }
	        StringBuffer stringBuffer = new StringBuffer();
	        stringBuffer.append(Long.toString(valueToFormat));
	        if (impliedDecimals > 0) {
	            while (stringBuffer.length() <= impliedDecimals) {
	                stringBuffer.insert(0, "0");
	            }
	            if (digitsToDisplayAfterDecimal > 0) {
	                stringBuffer.insert(
	                    stringBuffer.length() - impliedDecimals,
	                    ".");
	            }
	        }
	        // When more digits are kept than exist, setLength pads with NUL characters, which trim
	        // removes: formatPercent turns 1234 into 12.34 plus one NUL, trimmed to 12.34.
	        stringBuffer
	            .setLength(
	                (stringBuffer.length() - impliedDecimals)
	                    + digitsToDisplayAfterDecimal);
	        return (negative ? new StringBuffer().append("-")
	            .append(stringBuffer.toString().trim()).toString() : 
	            	stringBuffer.toString().trim());
	    }

	    public static String formatPercent(long value,
	    		  int digitsToFormat, boolean flag) {
	        String formatedPercent = "--";
	        // Zero yields --% instead of 0.00%.
	        if (value != 0) {
	            value = (value * 10000) / 10000;
	            formatedPercent = formatFixed(value, 2, 3);
	        }

	        return new StringBuffer().append(formatedPercent)
	            .append("%").toString();
	    }
	}
