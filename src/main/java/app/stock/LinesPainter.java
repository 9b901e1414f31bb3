package app.stock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Title: 行内显示多行文字 绘制方法</p>
 *
 * <p>Description: 行内显示多行文字 绘制方法</p>
 *
 */
final class LinesPainter extends ScrollArea {

    private String text;

    /**
     * The focus slot of the owning screen at which this area takes the keys.
     */
    int focusIndex;

    public LinesPainter(String str) {
        text = str;
    }

    public final void paintContent(Graphics g) {
        // Wraps the text again on every paint, so a changed font size takes effect on the next
        // repaint.
        Vector lines = Codes.wrapText(text, bounds.width);
        if (lines == null) {
            return;
        }
        int x = this.offset;
        int y = this.topOffset;

        for (int i = 0; i < lines.size(); i++) {
            // Each line is offset 2 pixels from the area edge.
            g.drawString( (String) lines.elementAt(i), x + 2,
                         y + 2 + Codes.rowHeight * i, Graphics.TOP | Graphics.LEFT);
        }
        // Records where the text ends so the scroll area knows its content height; with no lines,
        // extent equals y.
        extent = y + Codes.rowHeight * lines.size();
    }
}
