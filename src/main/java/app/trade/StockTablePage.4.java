/*
 * Paints the stock-trading screens on a MIDP canvas and keeps the layout metrics they depend on up
 * to date. paintContent is the entry point: it clears the background, works out the page count and
 * page label, draws the title bar, and then dispatches on appState.viewType. View 10 goes on to
 * paintPage, which branches again on appState.screenId. Shared state lives in the static appState,
 * navigator and loader, and in metrics such as rowCount and rowHeight that this class reads but
 * does not declare. updateLayout or resetLayout must set those metrics before anything is painted,
 * and the input screens write back into appState and rowCodes while they paint.
 */
package app.trade;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StockTablePage extends ScreenMetrics {
	private void paintPage(Graphics g) {
		// Screen 6 is initialised lazily on its first paint while navigator still reports a
		// pending init, so its data is ready before drawQuoteList runs.
		if ((appState.screenId == 6) && navigator.initPending) {
			initScreen();
		}
		g.setColor(ColorTheme.textColors[Settings.themeIndex]);
		if (appState.screenId == 10) {
			for (int i = 0, k = titleHeight + tabHeight; (i < rowCount && (i + appState.topIndex) < appState.textLines.size()); i++) {
				g.drawString(
						(String) appState.textLines.elementAt(i + appState.topIndex), 0,
						k + ((i) * rowHeight), Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (appState.screenId == 6 || appState.screenId == 212 || appState.screenId == 305 || appState.screenId == 813 
				|| appState.screenId == 814 || appState.screenId == 630)
		{
			drawQuoteList(g);
		} else if (appState.screenId == 606 || appState.screenId == 607 || appState.screenId == 609
				|| appState.screenId == 611 || appState.screenId == 433) {
			// Screens 606 and 433 share drawInfoLines, which returns the y coordinate below the
			// lines it drew; 433 swaps in the two period labels, and only 606 adds the group
			// selector underneath.
			if (appState.screenId == 606 || appState.screenId == 433) {
				int hy = StockTablePage.titleHeight;
				String firstLabel = "股票代码";
				String secondLabel = "";
				if (appState.screenId == 433) {
					firstLabel = "日线周期";
					secondLabel = "分钟K线周期";
				}
				hy = drawInfoLines(g, hy, firstLabel, secondLabel);
				if (appState.screenId == 606) {
					drawTextRow(g, "自选分组", hy += rowHeight);

					// The group selector is highlighted only when focusField is 2, and groupIndex
					// chooses which group name appears between the arrows.
					if (appState.focusField == 2) {
						g.setColor(ColorTheme.focusColors[Settings.themeIndex]);
					} else {
						g.setColor(ColorTheme.textColors[Settings.themeIndex]);
					}
					g.drawString("<  " + ColorTheme.groupNames[groupIndex]
							+ "  >", 2, (hy += rowHeight) + 1, Graphics.BOTTOM
							| Graphics.LEFT);
				}
			} else if (appState.screenId == 609) {
				int hy = StockTablePage.titleHeight;
				String firstLabel = "股票代码";
				String secondLabel = "目标位置";
				drawInfoLines(g, hy, firstLabel, secondLabel);
			} else if (appState.screenId == 611) {
				// Turning a null input into "" matters because Java string concatenation would
				// otherwise paint the text "null|".
				if (appState.inputText == null
						|| appState.inputText.compareTo("") == 0) {
					appState.inputText = "";
				}
				inputValue = appState.inputText;
				// Setting inputActive while painting marks this screen as taking text input.
				appState.inputActive = true;
				int hy = StockTablePage.titleHeight;
				g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				drawTextRow(g, "时间(格式：20090101)", hy += rowHeight);
				g.drawString(inputValue + "|", 2, (hy += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else if (appState.screenId == 607) {
				appState.inputActive = true;
				int hy = StockTablePage.titleHeight;
				g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				drawTextRow(g, "股票代码", hy += rowHeight);
				// Only the focused field shows the live inputText with a trailing cursor; the
				// unfocused field keeps the last value copied into inputValue.
				if (appState.focusField == 1) {
					inputValue = appState.inputText;
					g.drawString(inputValue + "|", 2, (hy += rowHeight) + 1, Graphics.BOTTOM
							| Graphics.LEFT);
				} else {
					g.drawString(inputValue, 2, (hy += rowHeight) + 1, Graphics.BOTTOM
							| Graphics.LEFT);
				}
				drawTextRow(g, "自选分组", hy += rowHeight);

				if (appState.focusField == 2) {
					g.setColor(ColorTheme.focusColors[Settings.themeIndex]);
				} else {
					g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				}
				g.drawString("<  " + ColorTheme.groupNames[groupIndex]
						+ "  >", 2, (hy += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
		} else if (appState.screenId == 608) {
			appState.inputActive = true;
			int hy = StockTablePage.titleHeight + 1;
			g.setColor(ColorTheme.textColors[Settings.themeIndex]);
			// One labelled entry box per visible row, 16 digit-widths wide; rowCodes needs at
			// least rowCount slots.
			for (int m = 0; m < rowCount; m++) {
				inputValue = appState.inputText;
				g.drawString("股票" + (m + 1) + ":", 1, hy, 0);
				g.drawRect(font.stringWidth("股票" + (m + 1) + ":") + 1, hy, font
						.charWidth('4')
						* 16, rowHeight);
				hy += rowHeight;
				// Only the focused row copies inputText into its rowCodes slot, so the other rows
				// keep their earlier codes.
				if (appState.focusField == (m + 1)) {
					rowCodes[m] = appState.inputText;
					g.drawString(rowCodes[m] + "|", font
							.stringWidth("股票" + (m + 1) + ":")
							+ 2, hy + 1, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawString(rowCodes[m], font.stringWidth("股票" + (m + 1) + ":")
							+ 2, hy + 1, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		} else if (appState.screenId == 194) {
			appState.inputActive = true;
			int hy = StockTablePage.titleHeight + 1;
			g.setColor(ColorTheme.textColors[Settings.themeIndex]);
			String s = "好友手机号码:";
			int w = font.stringWidth(s) + 2;
			g.drawString(s, 1, hy += rowHeight, Graphics.BOTTOM | Graphics.LEFT);
			hy += rowHeight;
			if (appState.focusField == 1) {
				g.setColor(ColorTheme.focusColors[Settings.themeIndex]);
				// The focus frame is three label-widths wide and starts titleHeight above the
				// current baseline.
				g.drawRect(0, hy - StockTablePage.titleHeight, w * 3, rowHeight);
				inputValue = appState.inputText;
				g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				g.drawString(inputValue + "|", 1, hy + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else {
				g.drawString(inputValue, 1, hy + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
			g.drawLine(1, hy, w * 3, hy);
			hy += rowHeight;
			// The listed entries below the input line stop at the first null element.
			for (int m = 0; m < appState.listItems.size(); m++) {
				if (appState.listItems.elementAt(m) == null) {
					break;
				}
				g.drawString((String) appState.listItems.elementAt(m), 1, hy,
						Graphics.BOTTOM | Graphics.LEFT);
				hy += rowHeight;
			}
		} else if (appState.screenId == 152) {
		} else if (appState.screenId == 609) {
			appState.inputActive = true;
			int hy = StockTablePage.titleHeight;
			g.setColor(ColorTheme.textColors[Settings.themeIndex]);
			drawTextRow(g, "源位置", hy += rowHeight);
			if (appState.focusField == 1) {
				sourcePos = appState.inputText;
				g.drawString(sourcePos + "|", 2, (hy += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else {
				g.drawString(sourcePos, 2, (hy += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
			drawTextRow(g, "目标位置", hy += rowHeight);
			if (appState.focusField == 2) {
				targetPos = appState.inputText;
				g.drawString(targetPos + "|", 2, (hy += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else {
				g.drawString(targetPos, 2, (hy += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
		} else if (appState.screenId == 3
				&& (!((TradeRequest.requestType) >= 90
						&& (TradeRequest.requestType) <= 99) && (!((TradeRequest.requestType) >= 71
						&& (TradeRequest.requestType) <= 73)) && (TradeRequest.requestType != 75))) {
			// Screen 3 draws order rows except when TradeRequest.requestType is 90 to 99, 71 to
			// 73, or 75; those types fall through to drawPriceColumns.
			drawOrderRows(g);
		} else {
			drawPriceColumns(g);
		}

	}
	public final void paintContent(Graphics g) {
		// The background is painted first so that the page label, title bar and body all draw on
		// top of it.
		paintBackground(g);
		//数据主界面的数据总页数
		if (!(history.records == null || (history.records != null && history.records.size() <= 0))
				&& !(appState.screenId == 11 || appState.screenId == 3
						|| appState.screenId == 2 || appState.screenId == 6
						|| appState.screenId == 212
						|| appState.screenId == 305 || appState.screenId == 209)) {
			// The page count rounds up, so 23 records with rowCount 10 give (23 + 9) / 10 = 3
			// pages.
			appState.pageCount = (history.records.size() + rowCount - 1)
					/ rowCount;
		} else if (appState.screenId != 303 && appState.screenId != 11
				&& appState.screenId != 302
				&& ((appState.screenId < 603) || (appState.screenId > 604))
				&& appState.screenId != 3 && appState.screenId != 601
				&& appState.screenId != 1 && appState.screenId != 2) {
			// Screens not excluded here get no paging, while the excluded ones keep whatever
			// pageCount they already had.
			appState.pageCount = 0;
		} else if (appState.screenId == 2) {
			// Screen 2 pages by the length of the first tableData column, so 25 rows with rowCount
			// 10 give 2 + 1 = 3 pages; tableData[0] must exist.
			appState.pageCount = appState.tableData[0].length
					/ rowCount
					+ ((appState.tableData[0].length % rowCount) > 0 
							? 1 : 0);
		}
		//数据主界面数据总页数配置结束

		/* 把第几页给页码的布局 */
		if (appState.pageCount > 1) {
			// Because && binds tighter than ||, screens 4, 6, 212 and 305 always take the empty
			// label in this branch.
			if (appState.pageCount == 0 && appState.screenId != 303
					&& appState.screenId != 11
					&& ((appState.screenId < 603) || (appState.screenId > 604))
					&& appState.screenId != 3
					|| appState.screenId == 4 || appState.screenId == 6
					|| appState.screenId == 212 || appState.screenId == 305) {
				appState.pageLabel = "";
			} else if (appState.screenId == 303
					|| appState.screenId == 11) {
				// Screens 303 and 11 show a row position over the total row count instead of a
				// page number.
				appState.pageLabel = Integer
						.toString(appState.topIndex
								+ appState.rowOffset)
						+ "/"
						+ Integer
								.toString(appState.totalRows);
			} else if (appState.screenId != 3) {
				// Shows a one-based page, such as "1/3" for pageIndex 0 of 3; screen 3 keeps its
				// previous label.
				appState.pageLabel = (appState.pageIndex + 1) + "/" + appState.pageCount;
			}
		} else {
			// With at most one page the label is cleared, except on screens that set their label
			// elsewhere.
			if(appState.screenId != 4 && appState.screenId != 6 && appState.screenId != 209 
					 && appState.screenId != 305 && appState.screenId != 212 && appState.screenId != 303){
				appState.pageLabel = "";
			}
		}
		/* 把第几页给页码的布局完毕 */

		drawTitleBar(g, appState.title, appState.pageLabel);
		// Screen 408 is painted entirely by HitTester and skips the viewType dispatch.
		if (appState.screenId == 408) {
			HitTester.paint(g);
			return;
		}
		switch (appState.viewType) {
		case 0: {
			drawMenuGrid(g);
			break;
		}
		case 10: {
			paintPage(g);
			break;
		}
		case 11: 
		case 12: {
			// The popup appears only when nothing is loading, loader.displayMode is 1, and either
			// the view is 11 or no page change is pending; in every other case the rows are drawn
			// at TradeRequest.currentRow.
			if (!loading && (!pageChanged || appState.viewType != 12)) {
				if (loader.displayMode == 1) {
					if (appState.viewType == 11) {
						drawPopupBox(g, ColorTheme.primaryPopupItems);
					} else {
						drawPopupBox(g, ColorTheme.secondaryPopupItems);
					}
				} else {
					drawRows(g, TradeRequest.currentRow);
				}
			} else {
				drawRows(g, TradeRequest.currentRow);
			}
			break;
		}
		case 13: {
			drawSplash(g, display.contentBottom());
			break;
		}
		case 20: {
			drawDetail(g);
			break;
		}
		case 30: {
			drawImageItems(g);
			break;
		}
		case 50: {
			if (appState.screenId == 512) {
				drawMenuGrid(g);
			} else {
				paintScreen2(g);
			}
			break;
		}
		case 55: {
			paintScreen(g);
			break;
		}
		case 56: {
			// Inside view 56 the screen id picks the painter, with screen 707 delegated to
			// display.
			if (appState.screenId == 56) {
				drawMenuGrid(g);
			} else if (appState.screenId == 707) {
				display.paintDetail(g);
			} else {
				paintBody(g);
			}
			break;
		}
		}
	}
	public final void mergeItems(Vector vectorX, Vector vectorY) {
		// An empty or null vectorX rebuilds selectedItems from the allItems entries that are
		// flagged selected, keeping their order.
		if (vectorX == null || vectorX.size() <= 0) {
			Vector vector = allItems;
			Vector vectorJ = new Vector();
			for (int i = 0, size = vector.size(); i < size; i++) {
				ColumnSpec columnSpec = (ColumnSpec) vector
						.elementAt(i);
				if (columnSpec.selected) {
					vectorJ.addElement(columnSpec);
				}
			}
			selectedItems = vectorJ;
		}else{
			// The loop re-reads vectorX.size(), so entries appended during the loop are visited
			// too; vectorY must be non-null on this path.
			for(int i=0;i<vectorX.size(); i++){
				ColumnSpec specX = (ColumnSpec) vectorX.elementAt(i);//取X中的某一项
				for(int j=0;j<vectorY.size();j++){
					//在Y中遍历
					ColumnSpec specY = (ColumnSpec) vectorY.elementAt(j);//取Y中的
					boolean specYExits = false;
					// Checks whether specY's key is already in selectedItems, comparing keys
					// rather than object identity.
					for(int k=0;k< selectedItems.size() ; k++){
						ColumnSpec temp = (ColumnSpec) selectedItems.elementAt(k);
						if(temp.key.compareTo(specY.key)==0){
							specYExits = true;
							break;
						}
					}
					if(specY.key.compareTo(specX.key)==0){
						// After a removal, i is stepped back so the entry that shifted into slot i
						// is not skipped, while the rest of vectorY is still compared against the
						// removed specX.
						if(!specY.selected && specYExits){
							// Y中未选且已在已选列表中的项目从X中删除
							vectorX.removeElementAt(i);
							i--;
						}
					}else{
						// A selected Y entry that is not yet in selectedItems is appended each
						// time it is compared with an X entry whose key differs.
						if(specY.selected && !specYExits ){
							// Y中选中但不在已选列表中的项目加入X
							vectorX.addElement(specY);
						}
					}
					
				}
			}
		}
	}
	protected final void loadArrowImages() {
		try {
			// The images load once; slot 0 stays null, so only indices 1 to 4 are used.
			if (this.arrowImages == null || this.arrowImages.length == 0) {
				this.arrowImages = new Image[5];
				/* 箭头图片的加载 */
				this.arrowImages[1] = Image.createImage("/res/down1.png"); // 向下箭头
				this.arrowImages[2] = Image.createImage("/res/up1.png"); // 向上箭头
				this.arrowImages[3] = Image.createImage("/res/down2.png"); // 向下箭头
				this.arrowImages[4] = Image.createImage("/res/up2.png"); // 向上箭头
				/* 箭头图片的加载结束 */
			}
		} catch (Exception e) {
			// A missing resource is only printed, which can leave later slots null.
			e.printStackTrace();
		}
	}

	public static void fillOptionArrays(Vector localOptionalVector,
			int newGIndex) {
		if (localOptionalVector == null) {
			return;
		}
		int count = 0;
		int index = 0;
		// Both passes start at index 1, so element 0 of the vector is never counted or copied; the
		// first pass sizes the arrays exactly for the second pass.
		for (int i = 1; i < localOptionalVector.size(); i++) {
			if (((AccountEntry) localOptionalVector
					.elementAt(i)).group
					.equals(ColorTheme.groupKeys[newGIndex])) {
				count++;
			}
		}
		// Both arrays are replaced even when count is 0, and the labels and codes stay aligned by
		// index.
		ColorTheme.groupStockLabels = new String[count];
		ColorTheme.groupStockCodes = new String[count];
		for (int i = 1; i < localOptionalVector.size(); i++) {
			if (((AccountEntry) localOptionalVector
					.elementAt(i)).group
					.equals(ColorTheme.groupKeys[newGIndex])) {
				ColorTheme.groupStockLabels[index] = "<"
						+ ((AccountEntry) localOptionalVector
								.elementAt(i)).name + ">";
				ColorTheme.groupStockCodes[index] = ((AccountEntry) localOptionalVector
						.elementAt(i)).code;
				index++;
			}
		}
	}

	/**
	 * 缩放一个图像至目标大小.
	 * 
	 * @param src
	 *            原始图像
	 * @param width
	 *            目标宽度
	 * @param height
	 *            目标高度
	 * @return 目标图像
	 */
	public static Image scaleImage(Image src, int width, int height) {
		// 取原始图像的宽高
		int src_w = src.getWidth();
		// Scales by nearest neighbour in two passes, width first and then height; a non-positive
		// target size makes Image.createImage throw IllegalArgumentException.
		int src_h = src.getHeight();

		// 计算宽度缩放.
		Image image = Image.createImage(width, src_h);
		Graphics g = image.getGraphics();
		// Uses 16.16 fixed point with a half-step start, so destination column i shows source
		// column (add2 >> 16); for example, 100 to 50 gives step2 = 2 << 16, and columns 0 and 1
		// show source columns 1 and 3.
		int step2 = (src_w << 16) / width;
		int add2 = step2 / 2;
		for (int i = 0; i < width; i++) {
			// Clipping to a single column means each draw of the shifted whole image leaves
			// exactly one source column in place.
			g.setClip(i, 0, 1, src_h);
			g.drawImage(src, i - (add2 >> 16), 0, Graphics.LEFT | Graphics.TOP);
			add2 += step2;
		}

		// 计算高度缩放
		Image dest_img = Image.createImage(width, height);
		g = dest_img.getGraphics();
		// The same sampling as the width pass, applied to rows of the width-scaled intermediate
		// image.
		int step = (src_h << 16) / height;
		int add = step / 2;
		for (int i = 0; i < height; i++) {
			g.setClip(0, i, width, 1);
			g.drawImage(image, 0, i - (add >> 16), Graphics.LEFT | Graphics.TOP);
			add += step;
		}
		return dest_img;
	}

	protected static void setIntervalLevel(int newInterval) {
		// Level indexes 0 to 4 map to intervals 3, 5, 7, 9 and 11, so level 2 gives 7;
		// out-of-range levels change nothing.
		int[] levels = new int[] { 3, 5, 7, 9, 11 };
		if ((newInterval < 0) || (newInterval > (levels.length - 1)))
			return;
		loader.intervalLevel = newInterval;
		appState.interval = levels[newInterval];
	}
	public static void updatePageIndex() {
		// These screens page by rowCount - 1 rows, so topIndex 18 with rowCount 10 gives page 2
		// here instead of page 1.
		if (!(((appState.screenId == 705 || appState.screenId == 704 || appState.screenId == 303) && (appState.subMode == 3 || appState.subMode == 0))
				|| appState.screenId == 212 || appState.screenId == 6)){
			appState.pageIndex = (int) (appState.topIndex / (rowCount));
		}else{
			appState.pageIndex = (int) (appState.topIndex / (rowCount - 1));
		}
	}
	public final void paintSplash(Graphics g) {
		try {
			/* 动态画初始化界面的logo */
			g.drawImage(App.ImageWait, screenWidth / 2, availableHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);

			// Broker details are drawn only when the password is not yet checked and progress is
			// above zero.
			if (App.isPWChecked || appState.progress <= 0) {
			} else {
				drawSplash(g, display.contentBottom());
				g.setColor(0xffffff);
				Settings.init();
				// Looks up the broker name whose numeric id in column 1 matches Settings.brokerId;
				// if none matches, an empty name is drawn.
				Settings.brokers = Settings.parseTable(configItems
						.elementAt(87) + "");
				int k = Settings.brokers.length;
				String BrokerName = "";
				for (int i = 0; i < k; i++) {
					if (Integer.parseInt(Settings.brokers[i][1]) == Settings.brokerId) {
						BrokerName = Settings.brokers[i][0];
						break;
					}
				}
				Image imgAboutLogo = Image.createImage(imageDir + "logo2.png");
				// When the logo would run past the screen below the midpoint, the name moves to
				// two rows above the bottom.
				if (availableHeight() / 2 + imgAboutLogo.getHeight() + rowHeight > availableHeight())
					g
							.drawString(BrokerName, 2, availableHeight()
									- (rowHeight << 1), 0);
				else
					g
							.drawString(BrokerName, 2, availableHeight() / 2
									+ imgAboutLogo.getHeight(), 0);

			}
			g.setColor(0xff0000);

			// The progress bar width is proportional, so a 240-pixel screen at 50 percent draws
			// 120 pixels.
			g.fillRect(0, availableHeight() - 2, screenWidth * appState.progress / 100,
					2);
		} catch (Exception e) {
		}

	}

	/**
	 * Detects resolution changes and updates layout values.
	 */
	public final void updateLayout() {
		int rowH = font.getHeight();
		titleHeight = footerHeight;
		// For example, 240 pixels of list height with a 16-pixel font gives rowCount 240 / 18 = 13
		// and rowHeight 240 / 13 = 18; a list shorter than one row makes rowCount 0 and the next
		// division throw.
		rowCount = (listHeight = availableHeight() - titleHeight
				- tabHeight - footerHeight)
				/ (rowH + 2);
		rowHeight = listHeight / rowCount;

		int oldWidth = screenWidth;
		screenWidth = getWidth();
		// Only a width change rebuilds the buttons, the column layout and the virtual keyboard,
		// and only after appState exists.
		if ((oldWidth != screenWidth) && (appState != null)) {
			layoutChanging = true;
			screenHeight = getHeight();
			rebuildButtons();
			// If already initialized, adjust columns
			if (appState.tableData != null && appState.tableData.length > 0) {
				appState.columnLayout = null;
				layoutColumns(appState.tableData);
			}
			keyboard = new VirtualKeyboard(screenWidth, screenHeight, footerHeight);
		}
		// Keeps minCellWidth at least twice the font height.
		if (rowH > minCellWidth / 2) {
			minCellWidth = rowH << 1; // rowH * 2;
		}
		updateRowLimit();
	}
	/**
	 * Updates layout values and reloads the current screen when the width changes.
	 */
	public final void resetLayout() {
		int rowH = font.getHeight();
		titleHeight = 23;
		rowCount = (listHeight = availableHeight() - titleHeight
				- tabHeight - footerHeight)
				/ (rowH + 2);
		rowHeight = listHeight / rowCount;
		// The previous width is saved so that a width change can trigger a rebuild further down.
		lastWidth = screenWidth;
		screenWidth = getWidth();
		screenHeight = getHeight();
		if (touchBackground == null) {
			try {
				// The touch background is scaled once to the longer screen side by the title
				// height; if loading fails it stays null and is retried on the next call.
				touchBackground = scaleImage(Image.createImage("/res/touchBg.png"),
						(screenWidth > screenHeight ? screenWidth
								: screenHeight), titleHeight);
			} catch (Exception e) {
			}
		}
		// screenWidth has changed, rebuild the current screen
		if (lastWidth != screenWidth) {
			layoutChanging = true;
			needsRedraw = true;
			// Screen 303 in sub-modes 0 and 2 re-wraps its first raw text to the new width
			// locally, while other screens are re-requested through navigator.
			if (appState.screenId == 303
					&& (appState.subMode == 0 || appState.subMode == 2)) {
				if (appState.rawTexts != null
						&& appState.rawTexts.length > 0) {
					appState.listItems = wrapText(
							appState.rawTexts[0], getWidth());
				}
			} else {
				navigator.SetRequest(appState.screenId);
			}
			// layoutChanging is true only while this rebuild runs.
			layoutChanging = false;
		}
		if (rowH > minCellWidth / 2) {
			minCellWidth = rowH << 1; // rowH * 2;
		}
		updateRowLimit();
	}
	public final void paintBackground(Graphics g) {
		//数据列表界面背景
		g.setColor(ColorTheme.backgroundColors[Settings.themeIndex]);
		// The title strip is cleared only when needsRedraw is set.
		if (needsRedraw) {
			g.fillRect(0, 0, screenWidth, titleHeight);
		}
		int bodyHeight=availableHeight();
		// Screens in this list leave the tab strip unpainted and fill from below it; 705, 704, 303
		// and 622 count as tabbed unless fundCode equals "JHFUND.0.".
		if(appState.screenId != 750
				&& appState.screenId != 209
				&& appState.screenId != 305 
				&& appState.screenId != 4
				&& appState.screenId != 212
				&& appState.screenId != 6
				&& appState.screenId != 3
				&& appState.screenId != 2
				&& appState.screenId != 1
				&& appState.screenId != 10
				&& appState.screenId != 11
				&& ((appState.screenId != 705
						&& appState.screenId != 704
						&& appState.screenId != 303 
						&& appState.screenId != 622 ) || fundCode
						.equals("JHFUND.0."))){
			g.fillRect(0, titleHeight, screenWidth, bodyHeight- (footerHeight + titleHeight ));
		}else{
			g.fillRect(0, titleHeight + tabHeight, screenWidth, bodyHeight- (footerHeight + titleHeight+tabHeight ));
		}
				// A full background is painted last and covers everything above the footer,
				// including the tab strip.
				if (appState.fullBackground) {
					g.setColor(ColorTheme.backgroundColors[Settings.themeIndex]);
					g.fillRect(0, 0, screenWidth, availableHeight() - footerHeight);
				}	
	}
}
