package app.stock;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A framed text button of a LoginScreen. The screen moves the focus between its buttons with
 * setSelected and calls onPress when the focused button is pressed.
 */
abstract class PushButton {
    protected final LoginScreen owner;
    protected final int id;
    private String label;
    private boolean selected;
    private int height;

    PushButton(final LoginScreen owner, final int id, final String label) {
        this.owner = owner;
        this.id = id;
        this.label = label;
        this.selected = false;
        this.height = 0;
    }

    /**
     * Height of the button as last drawn; 0 before the first drawButton or while the label is
     * empty.
     */
    static int getButtonHeight(final PushButton button) {
        return button.height;
    }

    static String setLabel(final PushButton button, final String label) {
        return button.label = label;
    }

    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Draws the label inside a frame with its top-left corner at x,y. The focused button gets a
     * highlighted frame; an empty label draws nothing and takes no height.
     */
    public final void drawButton(final Graphics graphics, final int x, final int y) {
        if (this.label == null || this.label.length() == 0) {
            this.height = 0;
            return;
        }
        final Font font = graphics.getFont();
        final int width = font.stringWidth(this.label) + 8;
        this.height = font.getHeight() + 4;
        final int color = graphics.getColor();
        if (this.selected) {
            graphics.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
        }
        LoginScreen.drawFrame(graphics, this.selected, x, y, width, this.height);
        graphics.setColor(color);
        graphics.drawString(this.label, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    public abstract void onPress();
}
