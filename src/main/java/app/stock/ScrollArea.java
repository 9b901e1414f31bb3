/*
 * Base for a scrollable region that paints its content into an off-screen image and copies that
 * image to the screen. paintInto redraws the image through the subclass's paintContent only when
 * dirty is set, and otherwise reuses the cached pixels. handleKey pages offset horizontally and
 * topOffset vertically by whole widths or heights and sets dirty, so the next paintInto redraws.
 * Subclasses supply extent and maxOffset, which bound the paging.
 */
package app.stock;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollArea {
    public boolean dirty;
    public boolean moving;
    public int maxOffset;
    protected int itemCount;
    public int extent;
    public int offset;
    public int topOffset;
    protected Rect bounds;
    private Image buffer;

    public ScrollArea() {
        this.dirty = true;
        this.moving = false;
        this.offset = 0;
        this.topOffset = 0;
    }

    /**
     * Redraws only when dirty: the buffer is filled with the background color, given the font and
     * foreground color, and handed to paintContent. dirty is cleared on every call, even one that
     * only copies, so content changes must set it again to appear.
     */
    protected final void paintInto(Graphics g, int x, int y, int w, int h) {
        if (this.dirty) {
            // A new place or size gets a new buffer and resets the scroll position.
            if (this.buffer == null || x != this.bounds.x || y != this.bounds.y || w != this.bounds.width
                    || h != this.bounds.height) {
                this.bounds = new Rect(x, y, w, h);
                this.buffer = Image.createImage(w, h);
                this.topOffset = (this.offset = 0);
            }
            Graphics gg = this.buffer.getGraphics();
            gg.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue]);
            gg.fillRect(0, 0, w, h);
            gg.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            gg.setFont(Codes.screenFont);
            paintContent(gg);
        }
        g.drawImage(this.buffer, x, y, Graphics.TOP | Graphics.LEFT);
        this.dirty = false;
    }

    public abstract void paintContent(Graphics graphics);

    /**
     * Ignores every key and returns false unless moving is set; true means the key was used. Up
     * and down also recompute moving, so a false return from them also ends scrolling mode.
     */
    public final boolean handleKey(int keyCode) {
        if (this.moving) {
            switch (keyCode) {
                case Canvas.UP:
                case 1006:
                    // Up pages back one height and stops at 0, e.g. height 100 takes topOffset
                    // -150 to -50 and then 0; at 0, moving turns false.
                    this.moving = (this.topOffset < 0);
                    if (this.moving) {
                        this.topOffset += this.bounds.height;
                        if (this.topOffset > 0) {
                            this.topOffset = 0;
                        }
                        this.dirty = true;
                    }
                    return this.moving;
                case Canvas.DOWN:
                case 1007:
                    // Down keeps paging while extent is at least one page high, moving topOffset
                    // up by a full height each press.
                    this.moving = (this.extent >= this.bounds.height);
                    if (this.moving) {
                        this.topOffset -= this.bounds.height;
                        this.dirty = true;
                    }
                    return this.moving;
                case Canvas.LEFT:
                case 1004:
                    // Left pages back one width and stops at 0, e.g. offset 150 on width 100 goes
                    // to 50 and then 0; left and right always report the key as used.
                    if (this.offset > 0) {
                        this.offset -= this.bounds.width;
                        if (this.offset < 0) {
                            this.offset = 0;
                        }
                        this.dirty = true;
                    }
                    return true;
                case Canvas.RIGHT:
                case 1005:
                    // Right moves by width minus 2, overlapping 2 pixels. An overshoot snaps
                    // offset to maxOffset rounded down to a whole page width, but never back.
                    if (this.offset <= this.maxOffset) {
                        // E.g. width 100 and maxOffset 250: 0, 98, 196, then 294 overshoots and
                        // snaps to max(196, 200) = 200, where later presses keep it.
                        this.offset += (this.bounds.width - 2);
                        if (this.offset > this.maxOffset) {
                            this.offset = Math.max(this.offset - (this.bounds.width - 2),
                                    this.maxOffset - this.maxOffset % this.bounds.width);
                        }
                        this.dirty = true;
                    }
                    return true;
            }
        }
        return false;
    }
}
