/*
 * Draws an order-entry form and edits its price digit by digit. paintRows lays out labels on the
 * left and four boxes on the right: a mode selector, a name box with its code, a price box, and a
 * quantity box with a computed ratio. It then gives the remaining height to the holder's renderer
 * and fills the focused box with a highlight color. Price editing keeps its state in static fields
 * shared by every instance. digits holds one string per character, cursor and caretX place the
 * caret, and overwrite, clearPending, pendingKey and pendingText carry a keystroke into
 * formatInput, which rebuilds the text and consumes those flags. bindModel must run before
 * paintRows, which draws priceText using the caretX that formatInput last set.
 */
package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AmountPanel {
    // 点索引(如"1.15"小数点索引是1)
    public static int dotIndex;
    // 输入框宽度
    public static int amountWidth;
    // 有新输入字符待写入
    public static boolean overwrite;
    /**
     * Set elsewhere to stop formatInput from resetting a "0.0" or empty input; formatInput sets it
     * back to false at the end of every call, as it does overwrite.
     */
    public static boolean clearPending;
    /**
     * formatInput reacts only to 2, which prepends a zero when the cursor is -1 and the integer
     * part is under three digits, and 5, which drops a leading zero when the cursor is 1 and the
     * integer part has more than one digit; it resets the key to 0 only in those two cases.
     */
    public static int pendingKey;
    // 当前编辑的输入框
    public static int activeField;
    // x坐标(价格)
    private static int secondX;
    // y坐标(价格)
    private static int secondY;
    // x坐标(数量)
    private static int thirdX;
    // y坐标(数量)
    private static int thirdY;
    // 待写入的输入字符
    public static String pendingText;
    // 价格输入框的内容
    public static String priceText;
    /**
     * Top-left corner of the mode selector box, recomputed on every paintRows pass.
     */
    private static int firstX;
    private static int firstY;
    /**
     * Pixel offset of the caret underline from the left edge of the right-aligned price text;
     * formatInput sets it and paintRows draws from it.
     */
    private static int caretX;
    // 价格输入的逐字符列表
    private static Vector digits;
    // 模型持有者
    QuoteHolder holder;
    /**
     * Highlighted area: 0 selector, 1 name box, 2 price box, 3 quantity box, 4 list area;
     * paintRows copies 1 and 3 into activeField, and formatInput copies 2.
     */
    public int focusIndex;
    String defaultValue;
    private Font font;
    private String prevLabel;
    private String nextLabel;
    private String cursorMark;
    /**
     * Whenever holder.ready is true paintRows uses primary, otherwise secondary; both references
     * are taken once in bindModel.
     */
    QuoteData primary;
    QuoteData secondary;
    public String title;
    // 行情返回的当前价格
    public String currentPrice;
    public String filterText = "";
    /**
     * Index into digits where the price caret sits; formatInput clamps it to 0..size-1 and steps
     * it past the dot when it lands on it.
     */
    public static int cursor;
    /**
     * Width of the selector box, rebuilt from the font and headers on each paint.
     */
    private int labelWidth;
    /**
     * Distance from the quantity box's left edge to the right edge of the second of its two icons.
     */
    private int iconRight;
    // 输入框高度
    private static int boxHeight;
    // 是否显示图
    private boolean showIcons;

    /**
     * Only isLand is kept, as showIcons, which swaps the arrow marks around the selector text for
     * icon drawing.
     */
    public AmountPanel(int wmlTitle, int nTitle, boolean isLand) {
        this.prevLabel = "<-";
        this.nextLabel = "->";
        this.cursorMark = "|";
        this.defaultValue = "0.0";
        this.title = "";
        this.labelWidth = 130;
        this.iconRight = 95;
        this.showIcons = isLand;
    }

    /**
     * Must run before paintRows, which reads holder, primary and secondary without setting them;
     * the two quote references are copied here, so later replacements inside the holder are not
     * seen.
     */
    public final void bindModel(QuoteHolder holder) {
        this.holder = holder;
        this.primary = this.holder.primaryQuotes;
        this.secondary = this.holder.secondaryQuotes;
    }

    /**
     * Draws the form top to bottom, with y tracking the current row; items are the left-hand
     * labels, and if items is null nothing is drawn past the width setup. Besides drawing, it
     * stores priceText as the active quote's note, may rewrite Codes.lastPrice, basePrice and
     * lastRatio, and sets activeField when focus is on row 1 or 3.
     */
    public final void paintRows(Graphics g, String[] items) {
        this.font = g.getFont();
        // Price and quantity boxes fit eight digits; the selector starts at one and a half times
        // that, e.g. eight 6 px digits give 48 px and a 72 px selector.
        amountWidth = this.font.stringWidth("44444444");
        this.labelWidth = amountWidth * 3 / 2;
        String[] cols = this.holder.ready ? this.primary.headers : this.secondary.headers;
        for (int k = 0; k < cols.length; ++k) {
            int w = this.font.stringWidth(cols[k]);
            if (this.labelWidth < w) {
                this.labelWidth = w;
            }
        }
        // Room for the "<-" and "->" marks plus a space is added only after the longest header has
        // been found.
        this.labelWidth += g.getFont().stringWidth("<--> ");
        int startX = 10;
        int startY = Codes.topMargin + 3;
        int x = 0;
        int y = startY;
        // Label rows step by font height plus 5 px; the box rows below step by this plus 3,
        // matching the first four label gaps.
        final int lineHeight = this.font.getHeight() + 5;
        if (items != null && this.holder != null) {
            g.setColor(this.holder.ready ? 16733011 : 65535);
            for (int i = 0; i < items.length; ++i) {
                // 输入框起点在最后一行标签之后
                x = 10 + this.font.stringWidth(items[i]) + 10;
                g.drawString(items[i], startX, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
                // Only the first four gaps get the extra 3 pixels, which matches the lineHeight + 3 steps
                // used for the boxes below.
                if (i < 4) {
                    y += 3;
                }
            }
            g.setColor(16777215);
            firstX = x;
            firstY = startY - 3;
            // The selector is shortened to end at the canvas edge, e.g. canvas 240, firstX 90 and
            // labelWidth 180 become labelWidth 150.
            if (this.labelWidth + firstX > Codes.activeCanvas.getWidth()) {
                this.labelWidth = Codes.activeCanvas.getWidth() - firstX;
            }
            boxHeight = lineHeight;
            if (this.focusIndex == 0) {
                g.setColor(3394815);
            }
            g.fillRect(firstX, firstY, this.labelWidth, boxHeight);
            g.setColor(8363449);
            g.drawRect(firstX, firstY, this.labelWidth, boxHeight);
            g.setColor(0);
            if (!this.showIcons) {
                // The shown header is headers indexed by the quote's current mode; without icons
                // it is wrapped in the arrow marks.
                final String arrow = this.holder.ready ? (this.prevLabel + this.primary.headers[this.primary.mode] + this.nextLabel)
                        : (this.prevLabel + this.secondary.headers[this.secondary.mode] + this.nextLabel);
                g.drawString(arrow, x + 5, startY, Graphics.TOP | Graphics.LEFT);
            } else {
                final String arrow = this.holder.ready ? this.primary.headers[this.primary.mode]
                        : this.secondary.headers[this.secondary.mode];
                g.drawString(arrow, x + 5, startY, Graphics.TOP | Graphics.LEFT);
            }
            if (this.showIcons) {
                g.drawImage(null, firstX + this.labelWidth - ((Image) null).getWidth(),
                        firstY + (boxHeight - ((Image) null).getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            // The name box sits one row plus 3 px below the selector, recomputed from startY
            // rather than from where the label loop left y.
            y = startY + (lineHeight + 3);
            g.setColor(16777215);
            if (this.focusIndex == 1) {
                g.setColor(3394815);
            }
            g.fillRect(x, y - 3, amountWidth, boxHeight);
            g.setColor(8363449);
            g.drawRect(x, y - 3, amountWidth, boxHeight);
            g.setColor(0);
            if (this.focusIndex == 1) {
                AmountPanel.activeField = this.focusIndex;
                final String codeLabel = this.holder.ready ? (this.primary.name + this.cursorMark)
                        : (this.secondary.name + this.cursorMark);
                g.drawString(codeLabel, x + 5, y, Graphics.TOP | Graphics.LEFT);
            } else {
                final String codeLabel = this.holder.ready ? this.primary.name : this.secondary.name;
                g.drawString(codeLabel, x + 5, y, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(16776960);
            // The code starts at the box's right edge, so it is drawn just outside the box.
            g.drawString(this.holder.ready ? this.primary.code : this.secondary.code, x + amountWidth, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight + 3;
            g.setColor(16777215);
            AmountPanel.secondX = x;
            AmountPanel.secondY = y - 3;
            if (this.focusIndex == 2) {
                g.setColor(3394815);
            }
            g.fillRect(AmountPanel.secondX, AmountPanel.secondY, amountWidth, AmountPanel.boxHeight);
            g.setColor(8363449);
            g.drawRect(AmountPanel.secondX, AmountPanel.secondY, amountWidth, AmountPanel.boxHeight);
            g.setColor(0);
            // The underline appears only while the price field is active. Because the text is
            // right-aligned, its left edge is secondX + amountWidth - textWidth; the line starts
            // there plus caretX and is one '6' wide, e.g. amountWidth 80, text 30 px, caretX 12
            // starts it at secondX + 62.
            if (AmountPanel.activeField == 2) {
                g.drawLine(
                        AmountPanel.secondX + amountWidth - this.font.stringWidth(AmountPanel.priceText)
                                + AmountPanel.caretX,
                        AmountPanel.secondY + AmountPanel.boxHeight - 2,
                        AmountPanel.secondX + amountWidth - this.font.stringWidth(AmountPanel.priceText)
                                + AmountPanel.caretX + this.font.stringWidth("6"),
                        AmountPanel.secondY + AmountPanel.boxHeight - 2);
            }
            // Anchored bottom-right, so the digits grow leftward from the box's right edge; the
            // text then becomes the active quote's note, which the ratio step below reads.
            g.drawString(AmountPanel.priceText, AmountPanel.secondX + amountWidth, AmountPanel.secondY + AmountPanel.boxHeight, Graphics.BOTTOM | Graphics.RIGHT);
            if (this.holder.ready) {
                this.primary.note = AmountPanel.priceText;
            } else {
                this.secondary.note = AmountPanel.priceText;
            }
            y += lineHeight + 3;
            g.setColor(16777215);
            AmountPanel.thirdX = x;
            AmountPanel.thirdY = y - 3;
            if (this.focusIndex == 3) {
                g.setColor(3394815);
            }
            g.fillRect(AmountPanel.thirdX, AmountPanel.thirdY, amountWidth, AmountPanel.boxHeight);
            g.setColor(8363449);
            g.drawRect(AmountPanel.thirdX, AmountPanel.thirdY, amountWidth, AmountPanel.boxHeight);
            g.setColor(0);
            final String volLabel = this.holder.ready ? this.primary.prefix : this.secondary.prefix;
            if (this.focusIndex == 3) {
                AmountPanel.activeField = this.focusIndex;
                g.drawString(volLabel + this.cursorMark, AmountPanel.thirdX + 5, AmountPanel.thirdY + 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(volLabel, AmountPanel.thirdX + 5, AmountPanel.thirdY + 3, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(65535);
            // The ratio is recomputed only for the primary quote and only when both saved prices
            // exist; all three values are normalized first, so "012.5" and "12.5" compare equal.
            if (this.holder.ready && Codes.lastPrice != null && this.primary.note != null
                    && Codes.basePrice != null) {
                Codes.lastPrice = trimLeadingZeros(Codes.lastPrice);
                this.primary.note = trimLeadingZeros(this.primary.note);
                Codes.basePrice = trimLeadingZeros(Codes.basePrice);
                // An empty or zero price clears both the shown ratio and the saved one.
                if (this.primary.note.equals("") || this.primary.note.equals("0.0")) {
                    this.primary.items[0] = "";
                    Codes.lastRatio = "";
                }
                // A new nonzero price recomputes the ratio from basePrice and is remembered as
                // lastPrice, so repaints with an unchanged price skip the computation.
                if (!Codes.lastPrice.equals(this.primary.note) && this.primary.note.length() > 0
                        && !this.primary.note.equals("0.0")) {
                    Codes.lastPrice = this.primary.note;

                    this.primary.items[0] = computeRatio(Codes.basePrice, this.primary.note);
                    Codes.lastRatio = this.primary.items[0];

                }
            }
            // The primary quote always shows items[0], while the secondary shows the entry for its
            // current mode.
            final String ratioLabel = this.holder.ready ? this.primary.items[0] : this.secondary.items[this.secondary.mode];
            g.drawString(ratioLabel, AmountPanel.thirdX + amountWidth + 1, AmountPanel.thirdY + 3, Graphics.TOP | Graphics.LEFT);
            if (this.showIcons) {
                g.drawImage(null, AmountPanel.thirdX + this.iconRight - (((Image) null).getWidth() << 1),
                        AmountPanel.thirdY + (AmountPanel.boxHeight - ((Image) null).getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                g.drawImage(null, AmountPanel.thirdX + this.iconRight - ((Image) null).getWidth(),
                        AmountPanel.thirdY + (AmountPanel.boxHeight - ((Image) null).getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            y += lineHeight + 3;
            // startY is reused from here on as the height of the list area.
            startY = 0;
            // The list gets the space left below the form minus one cellH, rounded down to whole
            // rows, e.g. canvas 320, y 200, cellH 20 and rowH 14 give 100/14 = 7 rows, 98 px; zero
            // or less skips the list.
            final int cellH = Codes.screenFont.getHeight() + 3;
            final int rowH = g.getFont().getHeight() + 2;
            // 列表区高度取整到整行
            if ((startY = (Codes.activeCanvas.getHeight() - y - cellH) / rowH * rowH) > 0) {
                this.holder.renderer.paintInto(g, startX, y, Codes.activeCanvas.getWidth() - startX, startY);
                // Focus 4 outlines the whole list area across the full canvas width, 1 px beyond
                // it above and below.
                if (this.focusIndex == 4) {
                    g.setColor(3394815);
                    g.drawRect(0, y - 1, Codes.activeCanvas.getWidth() - 1, startY + 2);
                }
            }
            return;
        }
    }

    /**
     * Replaces the price characters with one single-character string each, e.g. "1.5" gives "1",
     * ".", "5"; the cursor is not moved.
     */
    public static void setDigits(String s) {
        AmountPanel.digits.removeAllElements();
        final char[] ch = s.toCharArray();
        for (int i = 0; i < s.length(); ++i) {
            AmountPanel.digits.addElement(ch[i] + "");
        }
    }

    /**
     * Turns inText into the displayed price and updates digits, cursor, dotIndex and caretX,
     * taking the digit and dot widths from font. Before returning it sets overwrite and
     * clearPending to false.
     */
    public final String formatInput(String inText, Font font, int xPixel, int yPixel) {
        // A plain "0.0", or an empty text while the price field is active, with no keystroke or
        // clear pending, restarts from an empty digit list.
        if ((inText.equals("0.0") && !AmountPanel.overwrite && !AmountPanel.clearPending)
                || (inText.equals("") && !AmountPanel.overwrite && !AmountPanel.clearPending
                && AmountPanel.activeField == 2)) {
            inText = "";
            AmountPanel.digits.removeAllElements();
        }
        if (this.focusIndex == 2) {
            AmountPanel.activeField = this.focusIndex;
            // With a keystroke pending in the price field, inText becomes just the typed text,
            // which is written into digits at the cursor further down.
            if (AmountPanel.overwrite) {
                inText = AmountPanel.pendingText + "";
            }
        }
        // An empty price with no dot builds a zeroed template: four "0" entries with "." inserted
        // three from the end give "0.000", and the cursor moves to the end.
        if (inText.equals("") && AmountPanel.digits.indexOf(".") == -1) {
            inText = "0";
            for (int i = 0; i < inText.length() + 3; ++i) {
                AmountPanel.digits.addElement("0");
            }
            if (AmountPanel.digits.indexOf(".") == -1) {
                AmountPanel.digits.insertElementAt(".", AmountPanel.digits.size() - 3);
            }
            AmountPanel.cursor = AmountPanel.digits.size();
        } else if (AmountPanel.activeField != 2) {
            final int len = inText.length();
            if (len > 0) {
                AmountPanel.digits.removeAllElements();
                for (int i = 0; i < len; ++i) {
                    final char c = inText.charAt(i);
                    AmountPanel.digits.addElement(c + "");
                }
                AmountPanel.cursor = AmountPanel.digits.size();
            }
        }
        AmountPanel.dotIndex = AmountPanel.digits.indexOf(".");
        final int w = font.stringWidth("6");
        final int dotW = font.stringWidth(".");
        boolean trimmed = false;
        // Overwrite replaces the character under the cursor rather than inserting, then moves
        // right; a leading "0" is dropped when the dot was not at index 1, i.e. the integer part
        // had more than one digit.
        if (AmountPanel.overwrite && AmountPanel.activeField == 2) {
            AmountPanel.digits.setElementAt(inText, AmountPanel.cursor);
            if (AmountPanel.cursor < AmountPanel.digits.size()) {
                ++AmountPanel.cursor;
            }
            if (AmountPanel.digits.firstElement().equals("0") && AmountPanel.dotIndex != 1) {
                AmountPanel.digits.removeElementAt(0);
                trimmed = true;
            }
            AmountPanel.dotIndex = AmountPanel.digits.indexOf(".");
        } else if (AmountPanel.pendingKey != 0 && AmountPanel.activeField == 2) {
            // Any other cursor, key or dot combination leaves digits and pendingKey unchanged.
            if (AmountPanel.cursor == -1 && AmountPanel.pendingKey == 2
                    && AmountPanel.dotIndex < 3) {
                AmountPanel.digits.insertElementAt("0", 0);
                AmountPanel.pendingKey = 0;
            } else if (AmountPanel.cursor == 1 && AmountPanel.pendingKey == 5
                    && AmountPanel.dotIndex > 1) {
                if (AmountPanel.digits.firstElement().equals("0")) {
                    AmountPanel.digits.removeElementAt(0);
                    trimmed = true;
                }
                AmountPanel.pendingKey = 0;
            }
            AmountPanel.dotIndex = AmountPanel.digits.indexOf(".");
        } else if (AmountPanel.activeField != 2 && AmountPanel.dotIndex > 1) {
            for (int i = 0, dot = AmountPanel.digits.indexOf("."); i < dot - 1; ++i) {
                if (AmountPanel.digits.firstElement().equals("0")) {
                    AmountPanel.digits.removeElementAt(0);
                    trimmed = true;
                }
            }
        }
        final int size = AmountPanel.digits.size();
        inText = "";
        for (int i = 0; i < size; ++i) {
            inText = inText + AmountPanel.digits.elementAt(i).toString();
        }
        // The cursor is clamped to 0..size-1, so it never sits past the last character.
        if (AmountPanel.cursor <= 0) {
            AmountPanel.cursor = 0;
        } else if (AmountPanel.cursor >= size - 1) {
            AmountPanel.cursor = size - 1;
        }
        // Every character counts as one '6' width. After the dot, the dot's width is subtracted.
        // On the dot, the caret moves past it to the next character. Before the dot, or at 0 after
        // a trim, the offset is cursor times the width. E.g. "0.000" with cursor 4, w 6 and dot 3
        // gives 21.
        if (AmountPanel.cursor > AmountPanel.dotIndex) {
            AmountPanel.caretX = AmountPanel.cursor * w - dotW;
        } else if (AmountPanel.cursor == AmountPanel.dotIndex && !trimmed) {
            AmountPanel.caretX = AmountPanel.cursor * w + dotW;
            ++AmountPanel.cursor;
        } else {
            if (trimmed) {
                AmountPanel.cursor = 0;
            }
            AmountPanel.caretX = AmountPanel.cursor * w;
        }
        // Clearing these consumes the pending keystroke, so calling again with the same input does
        // not apply it twice.
        AmountPanel.overwrite = false;
        AmountPanel.clearPending = false;
        return inText;
    }

    /**
     * Normalizes a price string. Empty becomes "0.0". Without a dot, an all-zero string becomes
     * "0.0" and any other is returned unchanged. With a dot, leading zeros are cut up to the first
     * nonzero integer digit, keeping one zero when the integer part is all zeros: "0012.5" gives
     * "12.5", "000.5" gives "0.5", and ".5" stays ".5".
     */
    public static String trimLeadingZeros(String s) {
        int idx = s.indexOf(".");
        boolean hasNonZero = false;
        int len = s.length();
        if (s.equals("") || s == null) {
            s = "0.0";
        } else {
            if (idx == -1 && len > 0) {
                for (int i = 0; i < len; ++i) {
                    if (!s.substring(i, i + 1).equals("0")) {
                        hasNonZero = true;

                        break;
                    }
                }
                if (!hasNonZero) {
                    s = "0.0";
                }
                return s;
            }
            // The scan covers every integer digit except the last, so the digit just before the
            // dot is never removed.
            for (int i = 0; i < idx - 1; ++i) {
                if (idx - 2 < 0) {
                    idx = 0;
                    break;
                }
                if (!s.substring(i, i + 1).equals("0")) {
                    idx = i;
                    hasNonZero = true;

                    break;
                }
            }
            // All scanned digits were zero, so idx moves back one and a single zero stays before
            // the dot, as in "000.5" where idx goes from 3 to 2.
            if (!hasNonZero && idx > 0) {
                idx = idx - 1;
            }
            if (!s.equals("")) {
                s = s.substring(idx, len);
            }
        }
        return s;
    }

    /**
     * Returns base divided by price, scaled by 1000/1003 and rounded down to hundreds, as a
     * string; a minus sign or a zero value in either gives "0". Both strings get the same number
     * of decimals by zero padding, and the dots are then removed so integer division matches the
     * decimal one. E.g. base "100000" and price "12.5" become 1000000 and 125, giving 8000, then
     * 7976, shown as "7900". Non-digit characters make Long.parseLong throw NumberFormatException.
     */
    private static String computeRatio(String basePrice, String price) {
        String formatted = "";
        String baseDigits = "";
        String priceDigits = "";
        if (basePrice.indexOf("-") == -1 && price.indexOf("-") == -1) {
            if (basePrice.indexOf(".") == -1) {
                basePrice += ".0";
            }
            if (price.indexOf(".") == -1) {
                price += ".0";
            }
            String zeros = "";
            final int baseLen = basePrice.length();
            final int priceLen = price.length();
            final int baseDot = basePrice.indexOf(".");
            final int priceDot = price.indexOf(".");
            // 补零对齐小数位后去掉小数点
            if (baseLen - baseDot > priceLen - priceDot) {
                for (int b = 0; b < baseLen - baseDot - (priceLen - priceDot); ++b) {
                    zeros += "0";
                }
                baseDigits = basePrice.substring(0, baseDot) + basePrice.substring(baseDot + 1);
                priceDigits = price.substring(0, priceDot) + price.substring(priceDot + 1) + zeros;
            } else if (baseLen - baseDot < priceLen - priceDot) {
                for (int b = 0; b < priceLen - priceDot - (baseLen - baseDot); ++b) {
                    zeros += "0";
                }
                baseDigits = basePrice.substring(0, baseDot) + basePrice.substring(baseDot + 1) + zeros;
                priceDigits = price.substring(0, priceDot) + price.substring(priceDot + 1);
            } else {
                baseDigits = basePrice.substring(0, baseDot) + basePrice.substring(baseDot + 1);
                priceDigits = price.substring(0, priceDot) + price.substring(priceDot + 1);
            }
            if (Long.parseLong(baseDigits) == 0L || Long.parseLong(priceDigits) == 0L) {
                formatted = new StringBuffer().append(0L).append("").toString();
            } else {
                long baseValue = Long.parseLong(baseDigits);
                final long priceValue = Long.parseLong(priceDigits);
                long result = baseValue / priceValue;
                result = result * 1000L / 1003L;
                String ratioText = new StringBuffer().append(result).append("").toString();
                // Results below 100 show as "0"; otherwise the last two digits are replaced by
                // "00".
                if (ratioText.length() < 3) {
                    formatted = "0";
                } else {
                    // 取整到百
                    ratioText = ratioText.substring(0, ratioText.length() - 2);
                    formatted = new StringBuffer().append(ratioText).append("00").toString();
                }
            }
        } else {
            formatted = new StringBuffer().append(0L).append("").toString();
        }
        return formatted;
    }

    static {
        // digits must exist before setDigits or formatInput runs; all editing state starts with no
        // field active and no keystroke pending.
        digits = new Vector();
        clearPending = false;
        overwrite = false;
        pendingText = "";
        priceText = "";
        activeField = 0;
        AmountPanel.caretX = 0;
        pendingKey = 0;
    }
}
