/*
 * A container screen that keeps child BaseScreens in items, in the order they were added.
 * paintScreen draws an optional 23-pixel background bar at the top and bottom, then each child,
 * then a black line along the bottom row. selectAt tracks which child a point hits and makes only
 * that child visible. pointerEvent forwards a touch to the first child hit.
 */
package app.trade;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScreenPanel extends BaseScreen {

	private Canvas  canvas      = null;
	public boolean  topVisible  = false;
	public boolean  bottomVisible = false;

	public ScreenPanel(Display d, String title, Canvas c) {
		try {
			this.title  = title;
			this.display = d;
			this.canvas  = c;
			this.area    = new Rect(0, 0, c.getHeight(), c.getWidth());
			new Rect(160, 2, 80, 36);
			this.items  = new Vector();
			this.background = Image.createImage("/res/touchBg.png");
			this.background = TradeScreen.scaleImage(this.background, this.canvas.getWidth() - ((Rect) this.area).x, 23);
		} catch (IOException e) {
			// items was created before the image load, so if loading fails the panel can still
			// take children.
			e.printStackTrace();
		}
	}

	public final void paintScreen(Graphics g, Canvas c) {
		// With the rescale flag set, the bar is rescaled to the canvas width on every paint.
		if (TradeScreen.rescale) {
			this.background = TradeScreen.scaleImage(this.background, c.getWidth(), 23);
		}

		if (this.topVisible) {
			g.drawImage(this.background, ((Rect) this.area).x, TradeScreen.topBarY, 0);
		}

		if (this.bottomVisible) {
			// y = height - 23 makes the 23-pixel bar end on the last row.
			g.drawImage(this.background, ((Rect) this.area).x, c.getHeight() - 23, 0);
		}

		g.setColor(ColorTheme.lineColors[0]);
		int i = 0;

		while (true) {
			if (i >= this.items.size()) {
				// The line is drawn after the children, so it stays on top of them.
				g.setColor(0);
				g.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
				return;
			}

			((BaseScreen) this.items.elementAt(i)).paintScreen(g, c);
			++i;
		}
	}

	/**
	 * Each child gets this panel as its previousScreen and shares its display. Items added first
	 * paint first and win hit tests.
	 */
	public final void addChildren(BaseScreen[] items) {
		int i = 0;

		while (true) {
			if (i >= items.length) {
				return;
			}

			BaseScreen item = items[i];
			this.items.addElement(item);
			item.previousScreen = this;
			item.display        = this.display;
			++i;
		}
	}

	public final void selectAt(int x, int y) {
		BaseScreen item = null;

		int i;
		for (i = 0; i < this.items.size(); ++i) {
			item = (BaseScreen) this.items.elementAt(i);
			if (item.hitTest(x, y)) {
				break;
			}
		}

		// Example: a tap on child 1 while child 2 is selected hides child 2, shows child 1, and
		// sets selectedIndex to 1. A tap that misses every child hides the selected one and sets
		// selectedIndex to -1.
		if (i == this.items.size()) {
			this.pressedIndex = -1;
		} else {
			this.pressedIndex = i;
		}

		if (item != null) {
			this.items.size();
		}

		if (this.selectedIndex != this.pressedIndex) {
			if (this.selectedIndex != -1) {
				item = (BaseScreen) this.items.elementAt(this.selectedIndex);
				item.visible = false;
			}

			if (this.pressedIndex != -1) {
				item = (BaseScreen) this.items.elementAt(this.pressedIndex);
				item.visible = true;
			}

			this.selectedIndex = this.pressedIndex;
		}
	}

	public final void pointerEvent(int x, int y) {
		// Only the first matching child receives the event. A touch that misses every child is
		// ignored.
		for (int i = 0; i < this.items.size(); ++i) {
			BaseScreen item = (BaseScreen) this.items.elementAt(i);
			if (item.hitTest(x, y)) {
				item.pointerEvent(x, y);
				return;
			}
		}
	}
}
