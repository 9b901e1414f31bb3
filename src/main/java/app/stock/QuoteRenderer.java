package app.stock;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class QuoteRenderer extends ScrollArea {
    QuoteData quote;
    /**
     * Indexed by the depth row, so a quote table may hold at most five rows per side, ten in
     * total.
     */
    private char[] chineseNumerals = {19968, 20108, 19977, 22235, 20116};

    @Override // app.stock.ScrollArea
    public final void paintContent(Graphics graphics) {
        int i = QuoteConfig.alertColorsB[ConfigManager.firstValue];
        int i2 = QuoteConfig.greenColors[ConfigManager.firstValue];
        int i3 = QuoteConfig.yellowColors[ConfigManager.firstValue];
        graphics.setFont(Font.getDefaultFont());
        this.quote.computeLevels();
        int i4 = -this.offset;
        int i5 = this.topOffset + 2;
        int height = graphics.getFont().getHeight() + 2;
        // The label column is as wide as two of this wide glyph, matching the two-character
        // labels.
        int charWidth = graphics.getFont().charWidth('\u9f9a') << 1;
        int charWidth2 = graphics.getFont().charWidth('8');
        // Value column width is seven digits. For example, an '8' width of 6 px gives a 42 px
        // column.
        int i6 = charWidth2 * 7;
        drawText(graphics, "最新", i4, i5, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawCell(graphics, charWidth + i4 + 2, i5, this.quote.level, this.quote.ratio);
        drawText(graphics, "涨幅", i4 + charWidth + 2 + i6 + 2, i5, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        // Column x positions add up label width plus 2, then value width plus 2. The third label
        // starts at 2*(label+2) + 2*(value+2).
        drawText(graphics, this.quote.percent, i4 + ((charWidth + 2) << 1) + i6 + 2, i5, this.quote.currentLevel);
        drawText(graphics, "现量", i4 + ((charWidth + 2) << 1) + ((i6 + 2) << 1), i5, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawText(graphics, this.quote.extra, i4 + (charWidth + 2) * 3 + ((i6 + 2) << 1), i5, i3);
        // Overall width is measured from the rightmost text in each summary row. The wider of the
        // two rows becomes contentWidth.
        int stringWidth = (charWidth + 2) * 3 + ((i6 + 2) << 1) + Codes.screenFont.stringWidth(this.quote.extra);
        int i7 = i5 + height;
        drawText(graphics, "涨停", i4, i7, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawCell(graphics, charWidth + i4 + 2, i7, i, this.quote.value);
        drawText(graphics, "跌停", i4 + charWidth + 2 + i6 + 2, i7, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawCell(graphics, i4 + ((charWidth + 2) << 1) + i6 + 2, i7, i2, this.quote.status);
        drawText(graphics, "总量", i4 + ((charWidth + 2 + i6 + 2) << 1), i7, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawText(graphics, this.quote.title, i4 + (charWidth + 2) * 3 + ((i6 + 2) << 1), i7, i3);
        int stringWidth2 = (charWidth + 2) * 3 + ((i6 + 2) << 1) + Codes.screenFont.stringWidth(this.quote.title);
        // The first half of table holds the buy rows and the second half the sell rows. Row i
        // pairs with row i+length, and levels follows the same layout.
        int length = this.quote.table.length / 2;
        // The sell column is offset by one label and two value columns from the buy column.
        int i8 = charWidth + 2 + ((i6 + 2) << 1);
        int i9 = i7;
        for (int i10 = 0; i10 < length; i10++) {
            // Each depth row restarts at the scrolled left edge.
            int i11 = -this.offset;
            i9 += height;
            drawText(graphics, new StringBuffer().append("买").append(this.chineseNumerals[i10]).toString(), i11, i9, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            drawText(graphics, new StringBuffer().append("卖").append(this.chineseNumerals[i10]).toString(), i11 + i8, i9, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            int i12 = i11 + charWidth + 2;
            drawCell(graphics, i12, i9, this.quote.levels[i10], this.quote.table[i10][0]);
            drawCell(graphics, i12 + i8, i9, this.quote.levels[i10 + length], this.quote.table[i10 + length][0]);
            int i13 = i6 + 2;
            drawText(graphics, this.quote.table[i10][1], i12 + i13, i9, i3);
            drawText(graphics, this.quote.table[i10 + length][1], i12 + i8 + i13, i9, i3);
        }
        this.maxOffset = stringWidth > stringWidth2 ? stringWidth : stringWidth2;
        // One line height is added below the last drawn row.
        this.extent = i9 + height;
    }

    private void drawCell(Graphics graphics, int i, int i2, int i3, String str) {
        drawText(graphics, str, i, i2, i3);
    }

    private static void drawText(Graphics graphics, String str, int i, int i2, int i3) {
        graphics.setColor(i3);
        // x,y is the text's top-left corner.
        graphics.drawString(str, i, i2, Graphics.TOP | Graphics.LEFT);
    }
}
