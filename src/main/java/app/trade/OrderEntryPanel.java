/*
 * Draws and drives a touch order-entry form: an account selector with a dropdown, a stock-code
 * box, a price box and a count box, with optional up/down stepper icons, above a table owned by
 * the bound QuoteView. paint lays the form out from the current font and records each box's
 * position in static fields. handleTouch hit-tests touches against those positions and the font
 * paint stored, so it needs at least one earlier paint. Edits go to one of two Quote objects,
 * chosen on each call by host.isLoaded, and outcomes are reported by setting host.title.
 */
package app.trade;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OrderEntryPanel {

	/**
	 * The form reads and edits activeItem when host.isLoaded is true and defaultItem otherwise;
	 * both are taken from the view in bind.
	 */
	Quote activeItem, defaultItem;
	/**
	 * Box geometry is static, so it is shared by every panel instance. paint writes it and
	 * handleTouch reads it for hit-testing.
	 */
	private static int boxX, boxY;
	private static int rowHeight, dropdownHeight;
	private static int codeX, codeY;
	public static int digitColumnWidth;
	private static int priceX, priceY;
	private static int countX, countY;
	private boolean dropdownOpen;
	/**
	 * Each flag routes the next touch to the on-screen keypad for its field. handleTouch sets one
	 * of them when its box is tapped and clears it on confirm or on an empty or "char" result.
	 */
	public boolean codeEditing, priceEditing, countEditing;
	private boolean showSteppers;
	/**
	 * Field that paint highlights: 0 is the account box, 1 the code, 2 the price, 3 the count and
	 * 4 the table.
	 */
	public int selectedField;
	private Font font;
	public String stockCode = "";
	public static int cursorIndex = 0;
	public static boolean decimalInput = false;
	public static int decimalIndex = 0;
	/**
	 * Holds the price being typed, one single-character string per element with "." as its own
	 * element. It is kept between formatDisplay calls while the price field is edited.
	 */
	private static Vector digits = new Vector();
	public static boolean entryReset = false;

	public static boolean replaceNext = false;
	public static String priceText = "";
	public static String lastPrice = "";

	public static int editingField = 0;
	public static int pendingAdjust = 0;

	private Image menuDownIcon, menuDownPressedIcon;
	private Image upArrowIcon, downArrowIcon;

	private String cursorMark = "|";
	private String prevMark = "<-";
	private String nextMark = "->";
	private String iconPath = "/touch/";
	String defaultValue = "0.0";
	private TextInputField keyInput;
	/**
	 * These widths are only starting values. paint recomputes columnWidth on every call, and the
	 * two box widths only when steppers are shown.
	 */
	private int columnWidth = 130;
	private int priceBoxWidth = 95;
	private int countBoxWidth = 95;

	QuoteView host;

	/**
	 * bind must be called before paint, because paint reads host before its own null check.
	 */
	public OrderEntryPanel(int anchorX, int anchorY, TextInputField keyInputArea, boolean withSteppers) {
		keyInput = keyInputArea;
		showSteppers = withSteppers;
	}

	public final void bind(QuoteView view) {
		host = view;
		activeItem = view.primaryQuote;
		defaultItem = view.secondaryQuote;
	}

	/**
	 * Column width starts at 1.5 times the width of eight "4" characters. For example, 48 px gives
	 * 72. It then widens to the widest extras entry and adds room for the "<--" and "-->" marks.
	 */
	public final void paint(Graphics g, String[] labels) throws IOException {
		font = g.getFont();
		digitColumnWidth = font.stringWidth("44444444");
		columnWidth = digitColumnWidth * 3 / 2;

		String[] items = host.isLoaded ? activeItem.extras : defaultItem.extras;
		for (int i = 0; i < items.length; i++) {
			int w = font.stringWidth(items[i]);
			if (columnWidth < w) columnWidth = w;
		}
		columnWidth += g.getFont().stringWidth("<--> ");

		// Stepper images are loaded once and cached. Each stepper box is the digit column plus
		// both arrow widths.
		if (showSteppers) {
			if (upArrowIcon == null) upArrowIcon = Image.createImage(iconPath + "upArrow_down.png");
			if (downArrowIcon == null) downArrowIcon = Image.createImage(iconPath + "downArrow_down.png");
			priceBoxWidth = digitColumnWidth + upArrowIcon.getWidth() + downArrowIcon.getWidth();
			countBoxWidth = priceBoxWidth;
			if (menuDownIcon == null) {
				menuDownIcon = Image.createImage(iconPath + "menuDown_nor.png");
				menuDownPressedIcon = Image.createImage(iconPath + "menuDown_down.png");
			}
			columnWidth += menuDownIcon.getWidth();
		}

		int rowTop = GameCanvas.headerHeight + 3;
		int boxRightEdge = 0;
		int row = rowTop;
		int labelRowHeight = font.getHeight() + 5;

		if (labels != null && host != null) {
			g.setColor(host.isLoaded ? 0xFF5353 : 0x00FFFF);

			// boxRightEdge is overwritten for each label, so the boxes start 10 px past the last
			// label's width. Only the first four labels add the extra 3 px row gap.
			for (int i = 0; i < labels.length; i++) {
				boxRightEdge = 10 + font.stringWidth(labels[i]) + 10;
				g.drawString(labels[i], 10, row, Graphics.TOP | Graphics.LEFT);
				row += labelRowHeight;
				if (i < 4) row += 3;
			}

			g.setColor(0xFFFFFF);
			boxX = boxRightEdge;
			boxY = rowTop - 3;
			// The account box is clamped so it does not run past the right edge of the screen.
			if (columnWidth + boxX > GameCanvas.instance.getWidth()) {
				columnWidth = GameCanvas.instance.getWidth() - boxX;
			}
			rowHeight = labelRowHeight;

			if (selectedField == 0) g.setColor(0x33CCFF);
			g.fillRect(boxX, boxY, columnWidth, rowHeight);
			g.setColor(0x7F9DB9);
			g.drawRect(boxX, boxY, columnWidth, rowHeight);
			g.setColor(0x000000);

			// Without steppers the account name is framed by the arrow marks. With steppers the
			// dropdown icon is drawn at the box's right end instead.
			if (!showSteppers) {
				String accName = host.isLoaded
					? prevMark + activeItem.extras[activeItem.mode] + nextMark
					: prevMark + defaultItem.extras[defaultItem.mode] + nextMark;
				g.drawString(accName, boxRightEdge + 5, rowTop, Graphics.TOP | Graphics.LEFT);
			} else {
				String accName = host.isLoaded
					? activeItem.extras[activeItem.mode]
					: defaultItem.extras[defaultItem.mode];
				g.drawString(accName, boxRightEdge + 5, rowTop, Graphics.TOP | Graphics.LEFT);
			}

			if (showSteppers) {
				g.drawImage(
					dropdownOpen ? menuDownPressedIcon : menuDownIcon,
					boxX + columnWidth - menuDownPressedIcon.getWidth(),
					boxY + (rowHeight - menuDownIcon.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			}

			rowTop += labelRowHeight + 3;
			g.setColor(0xFFFFFF);
			codeX = boxRightEdge;
			codeY = rowTop;
			if (selectedField == 1) g.setColor(0x33CCFF);
			g.fillRect(boxRightEdge, rowTop - 3, digitColumnWidth, rowHeight);
			g.setColor(0x7F9DB9);
			g.drawRect(boxRightEdge, rowTop - 3, digitColumnWidth, rowHeight);
			g.setColor(0x000000);

			// The cursor mark is appended only to the selected field, and selecting the code or
			// count field also records it in editingField.
			if (selectedField == 1) {
				editingField = selectedField;
				String code = host.isLoaded
					? activeItem.stockCode + cursorMark
					: defaultItem.stockCode + cursorMark;
				g.drawString(code, boxRightEdge + 5, rowTop, Graphics.TOP | Graphics.LEFT);
			} else {
				String code = host.isLoaded ? activeItem.stockCode : defaultItem.stockCode;
				g.drawString(code, boxRightEdge + 5, rowTop, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(0xFFFF00);
			String suffix = host.isLoaded ? activeItem.suffix : defaultItem.suffix;
			g.drawString(suffix, boxRightEdge + digitColumnWidth, rowTop, Graphics.TOP | Graphics.LEFT);

			rowTop += labelRowHeight + 3;
			g.setColor(0xFFFFFF);
			priceX = boxRightEdge;
			priceY = rowTop - 3;
			if (selectedField == 2) g.setColor(0x33CCFF);
			g.fillRect(priceX, priceY, priceBoxWidth, rowHeight);
			g.setColor(0x7F9DB9);
			g.drawRect(priceX, priceY, priceBoxWidth, rowHeight);
			g.setColor(0x000000);

			String priceLabel = host.isLoaded ? activeItem.price : defaultItem.price;
			String displayPrice = selectedField == 2
				? priceLabel + cursorMark
				: priceLabel;
			g.drawString(displayPrice, priceX + 5, rowTop - 3 + 3, Graphics.TOP | Graphics.LEFT);

			if (showSteppers) {
				int arrowY = rowTop - 3 + (rowHeight - downArrowIcon.getHeight()) / 2;
				g.drawImage(upArrowIcon, priceX + priceBoxWidth - (upArrowIcon.getWidth() << 1), arrowY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(downArrowIcon, priceX + priceBoxWidth - upArrowIcon.getWidth(), arrowY, Graphics.TOP | Graphics.LEFT);
			}

			rowTop += labelRowHeight + 3;
			g.setColor(0xFFFFFF);
			countX = boxRightEdge;
			countY = rowTop - 3;
			if (selectedField == 3) g.setColor(0x33CCFF);
			g.fillRect(countX, countY, countBoxWidth, rowHeight);
			g.setColor(0x7F9DB9);
			g.drawRect(countX, countY, countBoxWidth, rowHeight);
			g.setColor(0x000000);

			String countValue = host.isLoaded
				? activeItem.countText
				: defaultItem.countText;
			if (selectedField == 3) {
				editingField = selectedField;
				g.drawString(countValue + cursorMark, countX + 5, countY + 3, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(countValue, countX + 5, countY + 3, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(0x00FFFF);
			// Recompute the quantity shown beside the count box whenever the entered price changes
			if (host.isLoaded && ScreenMetrics.quotedPrice != null && activeItem.price != null && ScreenMetrics.availableFunds != null) {
				// All three strings are normalised first, so values such as "012.5" and "12.5"
				// compare equal.
				ScreenMetrics.quotedPrice = stripLeadingZeros(ScreenMetrics.quotedPrice);
				activeItem.price = stripLeadingZeros(activeItem.price);
				ScreenMetrics.availableFunds = stripLeadingZeros(ScreenMetrics.availableFunds);

				if (activeItem.price.equals("") || activeItem.price.equals("0.0")) {
					activeItem.tags[0] = "";
					ScreenMetrics.affordableQuantity = "";
				}

				if (!ScreenMetrics.quotedPrice.equals(activeItem.price) && activeItem.price.length() > 0 && !activeItem.price.equals("0.0")) {
					ScreenMetrics.quotedPrice = activeItem.price;
					ScreenMetrics.affordableQuantity = activeItem.tags[0] = divideAmounts(ScreenMetrics.availableFunds, ScreenMetrics.quotedPrice);
				}
			}

			// When loaded, the computed quantity in tags[0] is shown. Otherwise the default item's
			// tag for its current mode is shown, and handleTouch copies this label into the count
			// when it is tapped.
			g.drawString(
				host.isLoaded ? activeItem.tags[0] : defaultItem.tags[defaultItem.mode],
				countX + countBoxWidth, rowTop - 3 + 3,
				Graphics.TOP | Graphics.LEFT);
			if (showSteppers) {
				int arrowY = rowTop - 3 + (rowHeight - upArrowIcon.getHeight()) / 2;
				g.drawImage(upArrowIcon, countX + countBoxWidth - (upArrowIcon.getWidth() << 1), arrowY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(downArrowIcon, countX + countBoxWidth - downArrowIcon.getWidth(),
					rowTop - 3 + (rowHeight - downArrowIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}

			rowTop += labelRowHeight + 3;

			int bottomHeight = GameCanvas.bottomBarHeight;
			if (bottomHeight == 0) bottomHeight = GameCanvas.softKeyBar.getHeight() + 3;
			int listRowHeight = g.getFont().getHeight() + 2;
			// Remaining height is rounded down to whole table rows. For example, 205 px with 18 px
			// rows leaves 198 px, and the table is skipped when nothing is left.
			int listAvailable = GameCanvas.instance.getHeight() - rowTop - bottomHeight;
			listAvailable = (listAvailable / listRowHeight) * listRowHeight;
			if (listAvailable > 0) {
				host.table.drawArea(g, 10, rowTop, GameCanvas.instance.getWidth() - 10, listAvailable);
				if (selectedField == 4) {
					g.setColor(0x33CCFF);
					g.drawRect(0, rowTop - 1, GameCanvas.instance.getWidth() - 1, listAvailable + 2);
				}
			}

			// The open dropdown lists every extras entry below the account box, one labelRowHeight
			// per entry. handleTouch uses the same row spacing to map a tap back to an index.
			if (dropdownOpen) {
				int itemCount = host.isLoaded ? activeItem.extras.length : defaultItem.extras.length;
				dropdownHeight = labelRowHeight * itemCount;

				g.setColor(0xFFFFFF);
				g.fillRect(boxX, boxY + rowHeight,
					columnWidth - (menuDownPressedIcon != null ? menuDownPressedIcon.getHeight() : 0),
					dropdownHeight);

				g.setColor(0x7F9DB9);
				g.drawRect(boxX, boxY + rowHeight,
					columnWidth - (menuDownPressedIcon != null ? menuDownPressedIcon.getHeight() : 0),
					dropdownHeight);

				g.setColor(0x000000);
				if (host.isLoaded) {
					for (int i = 0; i < activeItem.extras.length; i++) {
						g.drawString(activeItem.extras[i], boxX + 5,
							boxY + labelRowHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
					}
				} else {
					for (int i = 0; i < defaultItem.extras.length; i++) {
						g.drawString(defaultItem.extras[i], boxX + 5,
							boxY + labelRowHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			// While a field is being edited, the keypad is shown and preloaded with that field's
			// current text on every repaint.
			if (codeEditing || priceEditing || countEditing) {
				keyInput.setVisible(true);
				if (codeEditing) {
					keyInput.inputText = host.isLoaded ? activeItem.stockCode : defaultItem.stockCode;
				} else if (priceEditing) {
					keyInput.inputText = host.isLoaded ? activeItem.price : defaultItem.price;
				} else {
					keyInput.inputText = host.isLoaded ? activeItem.countText : defaultItem.countText;
				}
			}
		}
	}

	public final QuoteView handleTouch(int touchX, int touchY) {
		Quote item;
		if (host.isLoaded) item = activeItem;
		else item = defaultItem;
		// amountWidth is the tap width of the label drawn to the right of the count box, and stays
		// 0 when the label is empty.
		String amountLabel = host.isLoaded ? item.tags[item.mode] : defaultItem.tags[defaultItem.mode];
		int amountWidth = 0;
		if (amountLabel.compareTo("") != 0) {
			amountWidth = font.stringWidth(amountLabel);
		}

		// A null keypad result falls back to the keypad's text. A still-null or "char" result ends
		// every edit mode, "confirm" ends this one, and any other string is stored into the
		// selected field.
		if (codeEditing) {
			String result = keyInput.onPointerPressed(touchX, touchY);
			if (result == null) result = keyInput.inputText;
			GameCanvas.instance.keyResult = result;
			if (result != null && !result.equals("char")) {
				if (!result.equals("confirm")) {
					switch (selectedField) {
					case 1: item.stockCode = result; break;
					case 2: item.price = result; break;
					case 3:
						if (result.length() == 0) item.countText = "";
						else item.countText = result;
						break;
					default: break;
					}
					// Six characters complete a stock code. The code is cut to six, kept in
					// stockCode, editing stops and the host is asked for the stock's details.
					if (item.stockCode.length() >= 6) {
						item.stockCode = item.stockCode.substring(0, 6);
						keyInput.inputText = null;
						stockCode = item.stockCode;
						host.title = "getStockDetial";
						codeEditing = false;
						keyInput.setVisible(false);
						return host;
					}
				} else {
					host.title = "getStockDetial";
					codeEditing = false;
					keyInput.inputText = null;
					keyInput.setVisible(false);
					return host;
				}
			} else {
				codeEditing = false;
				priceEditing = false;
				countEditing = false;
				keyInput.inputText = null;
			}
			host.title = "refresh";
		}
		else if (priceEditing) {
			String result = keyInput.onPointerPressed(touchX, touchY);
			if (result == null) result = keyInput.inputText;
			GameCanvas.instance.keyResult = result;
			if (result != null && !result.equals("char")) {
				if (!result.equals("confirm")) {
					switch (selectedField) {
					case 1: item.stockCode = result; break;
					case 2:
						// When GameCanvas.priceEditable is false, typed input is discarded and the
						// price reverts to lastPrice.
						if (!GameCanvas.priceEditable) item.price = lastPrice;
						else item.price = result;
						break;
					case 3:
						if (result.length() == 0) item.countText = "";
						else item.countText = result;
						break;
					default: break;
					}
				} else {
					priceEditing = false;
					keyInput.inputText = null;
					keyInput.setVisible(false);
				}
			} else {
				codeEditing = false;
				priceEditing = false;
				countEditing = false;
				keyInput.inputText = null;
				keyInput.setVisible(false);
			}
			host.title = "refresh";
		}
		else if (countEditing) {
			String result = keyInput.onPointerPressed(touchX, touchY);
			if (result == null) result = keyInput.inputText;
			GameCanvas.instance.keyResult = result;
			if (result != null && !result.equals("char")) {
				if (!result.equals("confirm")) {
					switch (selectedField) {
					case 1: item.stockCode = result; break;
					case 2: item.price = result; break;
					case 3:
						if (result.length() == 0) item.countText = "";
						else item.countText = result;
						break;
					default: break;
					}
				} else {
					countEditing = false;
					keyInput.inputText = null;
					keyInput.setVisible(false);
				}
			} else {
				codeEditing = false;
				priceEditing = false;
				countEditing = false;
				keyInput.inputText = null;
			}
			host.title = "refresh";
		}

		// A non-numeric amount tag is reset to "0", so the parse in the count-up stepper below
		// does not fail on it.
		try {
			Integer.parseInt(item.tags[item.mode]);
		} catch (Exception e) {
			item.tags[item.mode] = "0";
		}

		// Touches are hit-tested only while no keypad edit is active, in this order: account box,
		// open dropdown, code, price, count, steppers, amount label, then the table.
		if (!codeEditing && !priceEditing && !countEditing) {
			if (!dropdownOpen && touchX > boxX && touchY > boxY && touchX < boxX + columnWidth && touchY < boxY + rowHeight) {
				dropdownOpen = true;
				host.title = "accountSelect";
				return host;
			}
			else if (dropdownOpen && touchX > boxX && touchY > boxY && touchX < boxX + columnWidth && touchY < boxY + rowHeight + dropdownHeight) {
				// Maps the tap to a dropdown row. For example, a tap 1.5 rows below the account
				// box's bottom gives (1.5 * rowHeight) / rowHeight = 1, so entry 1 is selected.
				item.mode = (touchY - boxY - rowHeight) / rowHeight;
				dropdownOpen = false;
				host.title = "refresh";
				return host;
			}
			else if (touchX > codeX && touchY > codeY && touchX < codeX + digitColumnWidth && touchY < codeY + rowHeight) {
				codeEditing = true;
				selectedField = 1;
				editingField = selectedField;
				decimalInput = false;
				host.title = "inputCode";
				return host;
			}
			else if (touchX > priceX && touchY > priceY && touchX < priceX + digitColumnWidth && touchY < priceY + rowHeight) {
				priceEditing = true;
				selectedField = 2;
				editingField = selectedField;
				decimalInput = true;
				priceText = "";
				host.title = "inputPrice";
				return host;
			}
			else if (touchX > countX && touchY > countY && touchX < countX + digitColumnWidth && touchY < countY + rowHeight) {
				countEditing = true;
				selectedField = 3;
				editingField = 3;
				decimalInput = false;
				host.title = "inputCount";
				return host;
			}
			else {
				// The price is stepped up by 0.01. For example, "12.5" pads its fraction to "50"
				// and becomes "12.51", and "3.99" rolls over to "4.00". The result is also stored
				// in GameCanvas.currentPrice.
				if (upArrowIcon != null && touchX < priceX + digitColumnWidth + upArrowIcon.getWidth()
					&& touchX > priceX + digitColumnWidth && touchY > priceY && touchY < priceY + rowHeight) {
					String priceVal = item.price;
					int dotPos = priceVal.indexOf('.');
					int intPart = 0;
					int fractionPart = 0;
					if (dotPos == -1) intPart = priceVal.length() == 0 ? 0 : Integer.parseInt(priceVal);
					else {
						intPart = dotPos == 0 ? 0 : Integer.parseInt(priceVal.substring(0, dotPos));
						String fracStr = priceVal.substring(dotPos + 1);
						if (fracStr.length() < 2) fracStr += '0';
						fractionPart = Integer.parseInt(fracStr);
					}
					if (fractionPart == 99) {
						intPart++;
						item.price = GameCanvas.currentPrice = intPart + "." + "00";
					} else {
						fractionPart++;
						item.price = GameCanvas.currentPrice = intPart + "." + (fractionPart < 10 ? "0" + fractionPart : "" + fractionPart);
					}
					editingField = 2;
					selectedField = 2;
					host.title = "refresh";
				}
				else if (upArrowIcon != null && touchX < priceX + priceBoxWidth
					&& touchX > priceX + priceBoxWidth - upArrowIcon.getWidth()
					&& touchY > priceY && touchY < priceY + rowHeight) {
					String priceVal = item.price;
					int dotPos = priceVal.indexOf('.');
					int intPart = 0;
					int fractionPart = 0;
					if (dotPos == -1) intPart = priceVal.length() == 0 ? 0 : Integer.parseInt(priceVal);
					else {
						intPart = dotPos == 0 ? 0 : Integer.parseInt(priceVal.substring(0, dotPos));
						String fracStr = priceVal.substring(dotPos + 1);
						if (fracStr.length() < 2) fracStr += '0';
						fractionPart = Integer.parseInt(fracStr);
					}
					// The price is stepped down by 0.01 and stays at "0.00" when already zero. For
					// example, "5.00" borrows to give "4.99".
					if (fractionPart == 0) {
						if (intPart == 0) GameCanvas.currentPrice = item.price = "0.00";
						else {
							intPart--;
							fractionPart = 99;
							GameCanvas.currentPrice = item.price = intPart + "." + fractionPart;
						}
					} else {
						fractionPart--;
						item.price = GameCanvas.currentPrice = intPart + "." + (fractionPart < 10 ? "0" + fractionPart : "" + fractionPart);
					}
					editingField = 2;
					selectedField = 2;
					host.title = "refresh";
				}
				else if (upArrowIcon != null && touchX < countX + digitColumnWidth + upArrowIcon.getWidth()
					&& touchX > countX + digitColumnWidth
					&& touchY > countY && touchY < countY + rowHeight) {
					// A count with a fraction is cut at the dot first, so "250.5" is treated as
					// 250.
					try {
						Integer.parseInt(item.countText);
					} catch (Exception e) {
						int dotPos = item.countText.indexOf(".");
						if (dotPos > 0) item.countText = item.countText.substring(0, dotPos);
					}
					try {
						int count = Integer.parseInt(item.countText);
						// The count rises by 100 only while the result stays within the amount in
						// tags[mode]. For example, 250 becomes 350 only if that amount is at least
						// 350. An unparsable count becomes "100", unless it was empty or ".".
						if ((count + 100) <= Integer.parseInt(item.tags[item.mode])) {
							item.countText = (Integer.parseInt(item.countText) + 100) + "";
						}
					} catch (Exception e) {
						item.countText = (item.countText.equals("") || item.countText.equals(".")) ? "" : "100";
					}
					editingField = 3;
					selectedField = 3;
					host.title = "refresh";
				}
				else if (upArrowIcon != null && touchX < countX + countBoxWidth
					&& touchX > countX + countBoxWidth - upArrowIcon.getWidth()
					&& touchY > countY && touchY < countY + rowHeight) {
					try {
						Integer.parseInt(item.countText);
					} catch (Exception e) {
						int dotPos = item.countText.indexOf(".");
						if (dotPos > 0) item.countText = item.countText.substring(0, dotPos);
					}
					try {
						int count = Integer.parseInt(item.countText);
						// The count drops by 100 only when that leaves it at zero or more, so 250
						// becomes 150 but 50 stays 50. An unparsable count is cleared.
						if (count > 0) {
							if ((count - 100) >= 0) {
								item.countText = (Integer.parseInt(item.countText) - 100) + "";
							}
						}
					} catch (Exception e) {
						item.countText = "";
					}
					editingField = 3;
					selectedField = 3;
					host.title = "refresh";
				}
				else if (touchX > countX + countBoxWidth && touchY > countY + 3
					&& touchX < countX + countBoxWidth + amountWidth
					&& touchY < countY + 3 + font.getHeight()) {
					// Tapping the amount label beside the count box copies that amount into the
					// count.
					item.countText = amountLabel;
					editingField = 3;
					selectedField = 3;
					host.title = "refresh";
				}
				else {
					// Any other touch inside the header and body area is passed to the table.
					if (touchY > 0 && touchY < GameCanvas.bodyHeight + GameCanvas.headerHeight) {
						host.table.touchAt(touchX, touchY);
					}
				}
			}
		}
		return host;
	}

	public final boolean tryKeyPress(int x, int y) {
		// The screen is repainted only when the table reports that the press hit it.
		boolean pressed = host.table.startTouch(x, y);
		if (pressed) GameCanvas.instance.refreshScreen();
		return pressed;
	}

	public final boolean handleKeyRelease(int x, int y) {
		// A release the table accepts clears its touching flag and asks for a refresh. Otherwise
		// the host is marked "prepared" and false is returned.
		boolean released = host.table.endTouch(x, y);
		if (released) {
			host.table.touching = false;
			host.title = "refresh";
			return true;
		}
		host.title = "prepared";
		return false;
	}

	public static void setDigits(String digitStr) {
		// Replaces the shared digit list with one element per character of digitStr.
		digits.removeAllElements();
		char[] chars = digitStr.toCharArray();
		for (int i = 0; i < digitStr.length(); i++) {
			digits.addElement(chars[i] + "");
		}
	}

	/**
	 * Rebuilds the shared digit list from the entered text and returns it joined. The "." is kept
	 * as its own element, and cursorIndex is the cursor index into the list. The one-shot flags
	 * replaceNext and entryReset are always cleared before returning.
	 */
	public final String formatDisplay(String inputStr, Font f, int cursorX, int cursorY) {
		String inputValue = inputStr;
		int digitWidth = f.stringWidth("6");
		int dotWidth = f.stringWidth(".");
		boolean trimmed = false;

		// A "0.0" value, or an empty value while the price is edited, clears the list, unless a
		// replacement or reset is pending.
		if ((inputValue.equals("0.0") && !replaceNext && !entryReset)
			|| (inputValue.equals("") && !replaceNext && !entryReset && editingField == 2)) {
			inputValue = "";
			digits.removeAllElements();
		}

		if (selectedField == 2) {
			editingField = selectedField;
			if (replaceNext) {
				// For the price field, a pending replacement takes its text from priceText.
				inputValue = priceText + "";
			}
		}

		// An empty entry becomes "0" plus three placeholder zeros with the dot inserted at index
		// 1, which gives "0.000" with the cursor clamped below to index 4.
		if (inputValue.equals("") && digits.indexOf(".") == -1) {
			inputValue = "0";
			// start from zeros with the decimal point before the last three places
			int placeholders = inputValue.length() + 3;
			for (int i = 0; i < placeholders; i++) digits.addElement("0");
			if (digits.indexOf(".") == -1) {
				digits.insertElementAt(".", digits.size() - 3);
			}
			cursorIndex = digits.size();
		} else {
			// Fields other than the price rebuild the list from the text on every call, with the
			// cursor at the end. The price keeps its list across calls.
			if (editingField != 2) {
				int strLen = inputValue.length();
				if (strLen > 0) {
					digits.removeAllElements();
					for (int i = 0; i < strLen; i++) {
						char ch = inputValue.charAt(i);
						digits.addElement(ch + "");
					}
					cursorIndex = digits.size();
				}
			}
		}

		decimalIndex = digits.indexOf(".");

		if (replaceNext && editingField == 2) {
			// Overwrites the element under the cursor, so cursorIndex must index an existing
			// element. The clamp at the end of each call keeps it between 0 and size - 1.
			digits.setElementAt(inputValue, cursorIndex);
			if (cursorIndex < digits.size()) cursorIndex++;

			// decimalIndex still holds the dot position from before the overwrite. A leading "0"
			// is dropped unless the dot sits at index 1, so "0.5" keeps its single zero.
			if (digits.firstElement().equals("0")) {
				if (decimalIndex == 1) {
					trimmed = false;
				} else {
					digits.removeElementAt(0);
					trimmed = true;
				}
			} else {
				trimmed = false;
			}
			decimalIndex = digits.indexOf(".");
		}
		else if (pendingAdjust != 0 && editingField == 2) {
			// Adjust code 2 with the cursor at -1 adds a leading zero when the dot is before index
			// 3. Code 5 with the cursor at 1 removes a leading zero when the dot is past index 1.
			// Either code is cleared once it is applied.
			if (cursorIndex == -1 && pendingAdjust == 2 && decimalIndex < 3) {
				digits.insertElementAt("0", 0);
				pendingAdjust = 0;
			}
			else if (cursorIndex == 1 && pendingAdjust == 5 && decimalIndex > 1) {
				if (digits.firstElement().equals("0")) {
					digits.removeElementAt(0);
					trimmed = true;
				}
				pendingAdjust = 0;
			}
			decimalIndex = digits.indexOf(".");
		}
		else if (editingField != 2 && decimalIndex > 1) {
			int dotPos = digits.indexOf(".");
			for (int i = 0; i < dotPos - 1; i++) {
				if (digits.firstElement().equals("0")) {
					digits.removeElementAt(0);
					trimmed = true;
				}
			}
		}

		int totalDigits = digits.size();
		String digitsStr = "";
		for (int i = 0; i < totalDigits; i++) {
			digitsStr += digits.elementAt(i).toString();
		}

		if (cursorIndex <= 0) cursorIndex = 0;
		else if (cursorIndex >= totalDigits - 1) cursorIndex = totalDigits - 1;

		// A cursor that lands on the dot is moved past it, but after a zero was trimmed the cursor
		// returns to the start.
		if (cursorIndex <= decimalIndex) {
			if (cursorIndex == decimalIndex && !trimmed) cursorIndex++;
			else if (trimmed) cursorIndex = 0;
		}

		replaceNext = false;
		entryReset = false;
		return digitsStr;
	}

	public static String stripLeadingZeros(String priceStr) {
		// With no dot, a string of only zeros becomes "0.0" and any other string is returned
		// unchanged, so "007" stays "007".
		int dotPos = priceStr.indexOf(".");
		int pos = 0;
		int len = 0;
		boolean hasNonZero = false;

		if (priceStr.equals("") || priceStr == null) {
			return "0.0";
		}

		if (dotPos == -1 && priceStr.length() > 0) {
			len = priceStr.length();
			for (int i = 0; i < len; i++) {
				if (!priceStr.substring(i, i + 1).equals("0")) {
					hasNonZero = true;
					break;
				}
			}
			if (!hasNonZero) priceStr = "0.0";
			return priceStr;
		} else {
			// With a dot, the integer part is cut at its first non-zero digit, keeping at least
			// one digit before the dot. For example, "0012.5" becomes "12.5" and "000.5" becomes
			// "0.5". Input starting with the dot is returned as it is.
			for (int i = 0; i < dotPos - 1; i++) {
				len = dotPos - 2;
				if (len < 0) {
					pos = 0;
					break;
				}
				if (!priceStr.substring(i, i + 1).equals("0")) {
					hasNonZero = true;
					pos = i;
					break;
				}
			}
			if (!hasNonZero && dotPos > 0) pos = dotPos - 1;

			len = priceStr.length();
			if (!priceStr.equals("")) {
				priceStr = priceStr.substring(pos, len);
			}
			return priceStr;
		}
	}

	// Divides two decimal strings, scales the quotient by 1000/1003 and truncates it to a multiple of 100.
	private static String divideAmounts(String dividendStr, String divisorStr) {
		String quotient = "";
		// A minus sign anywhere in either amount gives "0".
		if (dividendStr.indexOf("-") != -1) return new StringBuffer().append(0L).append("").toString();
		if (divisorStr.indexOf("-") != -1) return new StringBuffer().append(0L).append("").toString();

		if (dividendStr.indexOf(".") == -1) dividendStr += ".0";
		if (divisorStr.indexOf(".") == -1) divisorStr += ".0";

		long dividendVal = 0;
		long divisorVal = 0;
		String paddedDividend = "";
		String paddedDivisor = "";
		String alignedDividend = "";
		String alignedDivisor = "";

		int dLen = dividendStr.length();
		int vLen = divisorStr.length();
		int dotPos = dividendStr.indexOf(".");
		int vDotPos = divisorStr.indexOf(".");

		// Both amounts are scaled to the same number of decimals before the dot is removed. For
		// example, "100.0" and "3.25" become 10000 and 325.
		if (dLen - dotPos > vLen - vDotPos) {
			int decimalDiff = (dLen - dotPos) - (vLen - vDotPos);
			for (int i = 0; i < decimalDiff; i++) paddedDivisor += "0";
			alignedDividend = dividendStr.substring(0, dotPos) + dividendStr.substring(dotPos + 1);
			alignedDivisor = divisorStr.substring(0, vDotPos) + divisorStr.substring(vDotPos + 1) + paddedDivisor;
		} else if (dLen - dotPos < vLen - vDotPos) {
			int decimalDiff = (vLen - vDotPos) - (dLen - dotPos);
			for (int i = 0; i < decimalDiff; i++) paddedDividend += "0";
			alignedDividend = dividendStr.substring(0, dotPos) + dividendStr.substring(dotPos + 1) + paddedDividend;
			alignedDivisor = divisorStr.substring(0, vDotPos) + divisorStr.substring(vDotPos + 1);
		} else {
			alignedDividend = dividendStr.substring(0, dotPos) + dividendStr.substring(dotPos + 1);
			alignedDivisor = divisorStr.substring(0, vDotPos) + divisorStr.substring(vDotPos + 1);
		}

		dividendVal = Long.parseLong(alignedDividend);
		divisorVal = Long.parseLong(alignedDivisor);
		// A zero dividend or divisor gives "0", which also prevents division by zero.
		if (dividendVal == 0 || divisorVal == 0) return new StringBuffer().append(0L).append("").toString();

		// The integer quotient is taken before scaling. For example, 100000 / 125 = 800, and 800 *
		// 1000 / 1003 = 797, which truncates to "700". Quotients shorter than three digits give
		// "0".
		quotient = (dividendVal / divisorVal) * 1000 / 1003 + "";
		if (quotient.length() < 3) return "0";
		return quotient.substring(0, quotient.length() - 2) + "00";
	}
}
