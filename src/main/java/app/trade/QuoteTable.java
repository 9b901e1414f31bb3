/*
 * Paints a quote as two summary rows followed by pairs of bid and ask rows. Each price cell drawn
 * is recorded as a ClickableRegion. paintContent calls computeLevels on the quote first, then
 * rebuilds the region list on every paint, so onRelease only sees the regions from the most recent
 * paint. A release counts as a tap only at the exact point recorded by hitContent. The regions are
 * then tried in the order they were drawn until one accepts the tap. paintContent also sets
 * contentWidth and contentHeight from the layout.
 */
package app.trade;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class QuoteTable extends ScrollablePanel {
	private Vector cells;

	/**
	 * touchX and touchY hold the point of the last press, kept so onRelease can tell a tap from a
	 * drag.
	 */
	private int touchX;

	private int touchY;

	/**
	 * Labels for up to five bid and ask levels, so rows.length / 2 must not exceed five.
	 */
	private char[] chineseDigits = new char[] { '一', '二', '三', '四', '五' };

	Quote quote;

	@Override
	public final boolean hitContent(final int x, final int y) {
		touchX = x;
		touchY = y;
		return false;
	}

	@Override
	public final boolean onRelease(final int x, final int y) {
		// Any movement between press and release, even one pixel, skips every region.
		if (touchX == x && touchY == y) {
			for (int index = 0; index < cells.size(); index++) {
				if (((ClickableRegion) cells.elementAt(index)).activate(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void paintContent(final Graphics graphics) {
		final int upColor = ColorTheme.upColors[SessionConfig.themeIndex];
		final int downColor = ColorTheme.downColors[SessionConfig.themeIndex];
		final int neutralColor = ColorTheme.neutralColors[SessionConfig.themeIndex];
		// The list is rebuilt here, so regions from earlier scroll positions are dropped.
		cells = new Vector();

		final Font font = Font.getDefaultFont();
		graphics.setFont(font);
		// computeLevels runs before level, displayLevel and levels are read below.
		quote.computeLevels();

		final int baseX = -offsetX;
		int currentY = offsetY + 2;
		final int lineHeight = graphics.getFont().getHeight() + 2;
		// Two CJK character widths fit the two-character labels such as the one drawn next.
		final int labelWidth = graphics.getFont().charWidth('\u9f9a') << 1;
		final int gap = 2;
		final int digitWidth = graphics.getFont().charWidth('8');
		// Seven digit widths; drawLabelCell gives each clickable region this same width plus 2.
		final int amountWidth = digitWidth * 7;

		// firstRowEnd advances column by column. With labelWidth 24, gap 2 and amountWidth 42, the
		// price goes at baseX+26, the change label at +70, the percent at +96, the volume label at
		// +140 and the volume at +166.
		int firstRowEnd = baseX + (labelWidth + gap);

		drawText(graphics, "最新", baseX, currentY,
				ColorTheme.labelColors[SessionConfig.themeIndex]); // 价格
		drawLabelCell(graphics, firstRowEnd, currentY, quote.level,
				quote.lastPrice);

		firstRowEnd += amountWidth + gap;
		drawText(graphics, "涨幅", firstRowEnd, currentY,
				ColorTheme.labelColors[SessionConfig.themeIndex]);

		firstRowEnd += gap + labelWidth;
		drawText(graphics, quote.percent, firstRowEnd, currentY,
				quote.displayLevel);

		firstRowEnd += gap + amountWidth;
		drawText(graphics, "现量", firstRowEnd, currentY,
				ColorTheme.labelColors[SessionConfig.themeIndex]);

		firstRowEnd += gap + labelWidth;
		drawText(graphics, quote.currentVolume, firstRowEnd, currentY, neutralColor);

		// widths are measured from the panel origin, without the scroll offset
		int firstRowWidth = (labelWidth + gap) * 3 + (amountWidth + gap) * 2
				+ GameCanvas.font.stringWidth(quote.currentVolume);
		// The second row reuses the same columns. Limit down lands at +96, under the percent, and
		// the total-volume label at +140.
		int secondRowY = currentY + lineHeight;

		drawText(graphics, "涨停", baseX, secondRowY,
				ColorTheme.labelColors[SessionConfig.themeIndex]);

		drawLabelCell(graphics, baseX + labelWidth + gap, secondRowY, upColor,
				quote.limitUp);

		drawText(graphics, "跌停", baseX + labelWidth + gap + amountWidth + gap,
				secondRowY, ColorTheme.labelColors[SessionConfig.themeIndex]);

		// 2*labelWidth + amountWidth + 3*gap = 48+42+6 = 96 with the example sizes.
		drawLabelCell(graphics, baseX + 2 * labelWidth + gap + amountWidth + gap
				+ gap, secondRowY, downColor, quote.limitDown);

		drawText(graphics, "总量", baseX + 2 * labelWidth + gap + amountWidth
				+ gap + gap + amountWidth + gap, secondRowY,
				ColorTheme.labelColors[SessionConfig.themeIndex]);

		drawText(graphics, quote.totalVolume, baseX + (labelWidth + gap) * 3
				+ (amountWidth + gap) * 2, secondRowY, neutralColor);

		// With the example sizes this is 166 plus the measured volume string, the same column the
		// volume text starts at.
		final int secondRowWidth = (labelWidth + gap) * 3 + (amountWidth + gap)
				* 2 + GameCanvas.font.stringWidth(quote.totalVolume);

		currentY = secondRowY;

		// The first half of rows holds the bid levels and the second half the asks. For an odd
		// length, integer division leaves the last row undrawn.
		final int rowPairsCount = quote.rows.length / 2;
		// The ask half starts after a label and two amount columns: 26+88 = 114 with the example
		// sizes.
		final int sideOffset = labelWidth + gap + 2 * (amountWidth + gap);
		for (int level = 0; level < rowPairsCount; level++) {
			final int leftX = -offsetX;
			currentY += lineHeight;

			drawText(graphics, "买" + chineseDigits[level], leftX, currentY,
					ColorTheme.labelColors[SessionConfig.themeIndex]);

			drawText(graphics, "卖" + chineseDigits[level], leftX + sideOffset,
					currentY, ColorTheme.labelColors[SessionConfig.themeIndex]);

			final int priceX = leftX + gap + labelWidth;
			drawLabelCell(graphics, priceX, currentY, quote.levels[level],
					quote.rows[level][0]);

			// The matching ask row is level + rowPairsCount. Its color comes from the same offset
			// in levels.
			drawLabelCell(graphics, priceX + sideOffset, currentY,
					quote.levels[level + rowPairsCount],
					quote.rows[level + rowPairsCount][0]);

			final int qtyX = priceX + amountWidth + gap;
			drawText(graphics, quote.rows[level][1], qtyX, currentY,
					neutralColor);

			drawText(graphics, quote.rows[level + rowPairsCount][1], qtyX
					+ sideOffset, currentY, neutralColor);
		}

		// Width is the wider of the two summary rows. Height ends at the bottom of the last row
		// drawn.
		contentWidth = firstRowWidth > secondRowWidth ? firstRowWidth : secondRowWidth;
		contentHeight = currentY + lineHeight;
	}

	/**
	 * Draws the text and registers a fixed-size region of seven digit widths plus 2 by the font
	 * height, carrying the text. Registration order decides which region onRelease tries first.
	 */
	private void drawLabelCell(final Graphics graphics, final int x, final int y,
			final int color, final String text) {
		drawText(graphics, text, x, y, color);
		cells.addElement(new ClickableRegion(this, x, y, graphics.getFont()
				.charWidth('8') * 7 + 2, graphics.getFont().getHeight(), text));
	}

	private static void drawText(final Graphics graphics, final String text, final int x,
			final int y, final int color) {
		graphics.setColor(color);
		graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
