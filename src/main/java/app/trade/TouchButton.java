/*
 * A button screen that paints a background image stretched from its x to the canvas's right edge
 * at height 23. Over it, it draws either the icon or the title text, centered horizontally. A
 * pointer event toggles visible for the button titled "Cap" and clears it for any other. It then
 * clears the previous screen's selection and notifies clickListener if one is set.
 */
package app.trade;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchButton extends BaseScreen {
	private int textOffsetY = 0;

	private Image icon = null;

	public ResultListener clickListener = null;

	public String tipText = null;

	public int pressCount;

	private boolean shown = true;

	private TouchButton(final int x, final int y, final int width,
			final int height) {
		area = new Rect(x, y, width, height);
		// Centers a 20-pixel text line vertically, e.g. height 30 gives 5. Heights under 20 give
		// 0.
		textOffsetY = (height - 20) / 2;
		if (textOffsetY < 0)
			textOffsetY = 0;
	}

	public TouchButton(final int x, final int y, final int width,
			final int height, final String icon) {
		this(x, y, width, height);
		try {
			this.icon = Image.createImage(icon);
		} catch (final Exception e) {
		}
	}

	public TouchButton(final int x, final int y, final int width,
			final int height, final Image icon) {
		this(x, y, width, height);
		try {
			this.icon = icon;
		} catch (final Exception e) {
		}
	}

	@Override
	public final void paintScreen(final Graphics graphics, final Canvas canvas) {
		if (shown) {
			try {
				if (background == null) {
					background = Image.createImage("/res/touchBg.png");
				}
			} catch (Exception e) {
			}

			if (background != null) {
				// Stretches only while x is left of the right edge, and the result replaces
				// background for later paints.
				if (canvas.getWidth() - ((Rect) area).x > 0) {
					background = GameCanvas.resizeImage(
							background, canvas.getWidth() - ((Rect) area).x,
							23);
				}
				graphics.drawImage(background, ((Rect) area).x, area.y,
						0);
			}
			graphics.setFont(GameCanvas.font);

			if (!visible) {
				graphics.setColor(0xffffff);
			} else {
				graphics.setColor(0xff0000);
			}

			graphics.setColor(ColorTheme.labelColors[1]);

			if (icon != null) {
				// The icon's top sits 10 pixels above the vertical center of the button.
				graphics.drawImage(icon, ((Rect) area).x + area.width
						/ 2, area.y + area.height / 2 - 10,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				graphics.drawString(title, ((Rect) area).x + area.width
						/ 2, area.y + textOffsetY + 1, Graphics.HCENTER
						| Graphics.TOP);
			}

		}
	}

	@Override
	public final void pointerEvent(final int x, final int y) {
		if (title.equals("Cap")) { // 大小写切换按钮
			visible = !visible;
		} else {
			visible = false;
		}
		// The selection is cleared before the listener runs, so the listener sees index -1.
		previousScreen.selectedIndex = -1;

		if (clickListener != null) {
			clickListener.onResult(this);
		}
	}
}
