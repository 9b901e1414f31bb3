/*
 * Paints one quote as a scrollable grid: two header rows of label and value pairs, then an order
 * book. Each order-book row pairs a buy entry from the first half of quote.table with the matching
 * sell entry from the second half. Every x position is built from a label width and a value width,
 * shifted left by the scroll offset. After drawing, the width of the wider header row is stored in
 * maxOffset and the bottom edge of the last row in extent.
 */
package app.stock;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class QuoteRenderer extends ScrollArea {
    QuoteData quote;
    /**
     * These five characters are appended to the buy and sell labels by row index, so the table may
     * hold at most ten rows.
     */
    private char[] chineseNumerals = {19968, 20108, 19977, 22235, 20116};

    @Override
    public final void paintContent(Graphics graphics) {
        int limitUpColor = QuoteConfig.alertColorsB[ConfigManager.firstValue];
        int limitDownColor = QuoteConfig.greenColors[ConfigManager.firstValue];
        int volumeColor = QuoteConfig.yellowColors[ConfigManager.firstValue];
        graphics.setFont(Font.getDefaultFont());
        this.quote.computeLevels();
        int left = -this.offset;
        int firstY = this.topOffset + 2;
        int height = graphics.getFont().getHeight() + 2;
        // Labels are two characters, so their column is twice one wide character's width; values
        // get room for seven digits. Example: labelWidth 24 and digitWidth 6 give valueWidth 42,
        // so row one places the first value at 26, the second label at 70, the percent at 96, the
        // third label at 140 and the extra text at 166.
        int labelWidth = graphics.getFont().charWidth('\u9f9a') << 1;
        int digitWidth = graphics.getFont().charWidth('8');
        int valueWidth = digitWidth * 7;
        drawText(graphics, "最新", left, firstY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawCell(graphics, labelWidth + left + 2, firstY, this.quote.level, this.quote.ratio);
        drawText(graphics, "涨幅", left + labelWidth + 2 + valueWidth + 2, firstY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawText(graphics, this.quote.percent, left + ((labelWidth + 2) << 1) + valueWidth + 2, firstY, this.quote.currentLevel);
        drawText(graphics, "现量", left + ((labelWidth + 2) << 1) + ((valueWidth + 2) << 1), firstY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawText(graphics, this.quote.extra, left + (labelWidth + 2) * 3 + ((valueWidth + 2) << 1), firstY, volumeColor);
        // Header width is the fixed part plus the measured trailing text, 166 plus its width in
        // the example; it is measured with Codes.screenFont, not the Graphics font.
        int firstRowWidth = (labelWidth + 2) * 3 + ((valueWidth + 2) << 1) + Codes.screenFont.stringWidth(this.quote.extra);
        int secondY = firstY + height;
        drawText(graphics, "涨停", left, secondY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawCell(graphics, labelWidth + left + 2, secondY, limitUpColor, this.quote.value);
        drawText(graphics, "跌停", left + labelWidth + 2 + valueWidth + 2, secondY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawCell(graphics, left + ((labelWidth + 2) << 1) + valueWidth + 2, secondY, limitDownColor, this.quote.status);
        drawText(graphics, "总量", left + ((labelWidth + 2 + valueWidth + 2) << 1), secondY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        drawText(graphics, this.quote.title, left + (labelWidth + 2) * 3 + ((valueWidth + 2) << 1), secondY, volumeColor);
        int secondRowWidth = (labelWidth + 2) * 3 + ((valueWidth + 2) << 1) + Codes.screenFont.stringWidth(this.quote.title);
        // Integer division pairs row i with row i + length; with an odd count the last row is not
        // drawn, and with no rows extent ends one row below the second header row.
        int length = this.quote.table.length / 2;
        // Sell columns start this far right of the buy label, 114 in the example.
        int sellOffset = labelWidth + 2 + ((valueWidth + 2) << 1);
        int rowY = secondY;
        for (int i = 0; i < length; i++) {
            int rowX = -this.offset;
            rowY += height;
            drawText(graphics, new StringBuffer().append("买").append(this.chineseNumerals[i]).toString(), rowX, rowY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            drawText(graphics, new StringBuffer().append("卖").append(this.chineseNumerals[i]).toString(), rowX + sellOffset, rowY, QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            int valueX = rowX + labelWidth + 2;
            drawCell(graphics, valueX, rowY, this.quote.levels[i], this.quote.table[i][0]);
            drawCell(graphics, valueX + sellOffset, rowY, this.quote.levels[i + length], this.quote.table[i + length][0]);
            int volumeOffset = valueWidth + 2;
            drawText(graphics, this.quote.table[i][1], valueX + volumeOffset, rowY, volumeColor);
            drawText(graphics, this.quote.table[i + length][1], valueX + sellOffset + volumeOffset, rowY, volumeColor);
        }
        this.maxOffset = firstRowWidth > secondRowWidth ? firstRowWidth : secondRowWidth;
        this.extent = rowY + height;
    }

    private void drawCell(Graphics graphics, int x, int y, int color, String text) {
        drawText(graphics, text, x, y, color);
    }

    private static void drawText(Graphics graphics, String text, int x, int y, int color) {
        graphics.setColor(color);
        // x,y is the text's top-left corner.
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
