/*
 * Paints every screen of the stock client onto a Graphics context, choosing what to draw from the
 * shared formState.screenCode and formState.paintMode. renderScreen clears the background and
 * works out the page count and page text. It then draws both bars through drawBottomBar and hands
 * the body to a painter such as paintBody, paintItems or paintForm. relayout sets topMargin,
 * contentHeight, rowsPerPage and rowHeight, which every painter uses for positions, so it must run
 * before painting. On form screens, painting copies formState.inputText into the focused field's
 * buffer, so the text being typed shows with a trailing caret.
 */
package app.stock;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses layout fields and formState declared outside this class. Branches key off numeric screen
 * codes, so a new screen usually needs matching cases in paintBody, renderScreen, drawBottomBar
 * and updatePageIndex.
 */
public class BaseScreen extends BaseCanvas {

	/**
	 * 按当前界面代码绘制内容区
	 */
	private void paintBody(Graphics g) {
		// Screen 6 reloads through init() before anything is drawn, so the quote table below
		// paints the reloaded state rather than stale rows.
		if (formState.screenCode == 6 && accountState.needsReload) {
			init();
		}
		// This is the default text colour for the current theme; branches below switch to the
		// highlight colour for a focused row and then switch back.
		g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
		if (formState.screenCode == 10) {
			int y = topMargin;
			for (int i = formState.scrollOffset; i < formState.scrollOffset + rowsPerPage
					&& i < formState.lines.size(); i++) {
				// Anchor 20 is Graphics.TOP|LEFT; the anchor 36 used below is BOTTOM|LEFT, which
				// is why those rows draw at y+1 after y has advanced one row.
				g.drawString((String) (formState.lines.elementAt(i)), 0, (i - formState.scrollOffset)
						* rowHeight + y, 20);
			}
			return;
		}

		if (formState.screenCode == 6
				|| formState.screenCode == 212
				|| formState.screenCode == 305
				|| formState.screenCode == 813
				|| formState.screenCode == 814
				|| formState.screenCode == 630) {
			paintQuoteTable(g);
		} else if (formState.screenCode == 606
				|| formState.screenCode == 607
				|| formState.screenCode == 609
				|| formState.screenCode == 611
				|| formState.screenCode == 433) {
			if (formState.screenCode == 606 || formState.screenCode == 433) {
				String label;
				String subtitle;
				if (formState.screenCode == 606) {
					label = "股票代码";
					subtitle = "";
				} else {
					label = "日线周期";
					subtitle = "分钟K线周期";
				}
				// drawInfoLines returns the y after its rows, and the group selector is stacked
				// beneath that.
				int y = drawInfoLines(g, topMargin, label, subtitle);
				if (formState.screenCode == 606) {
					int y5 = y + rowHeight;
					drawLabelRow(g, "自选分组", y5);
					// Focus index 2 is the group selector, so only it gets the highlight colour.
					if (formState.focusIndex == 2) {
						g.setColor(UiResources.highlightColors[ThemeIndex.colorIndex]);
					} else {
						g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
					}
					y5 += rowHeight;
					// groupIndex must be a valid index into UiResources.groupNames or this draw
					// throws.
					g.drawString("<  " + UiResources.groupNames[groupIndex] + "  >", 2, y5 + 1, 36);
				}
			} else if (formState.screenCode == 609) {
				drawInfoLines(g, topMargin, "股票代码", "目标位置");
			} else if (formState.screenCode == 611) {
				// A null or empty input is turned into "", so the caret line never prints "null".
				if (formState.inputText == null
						|| formState.inputText.compareTo("") == 0) {
					formState.inputText = "";
				}
				inputBuffer = formState.inputText;
				formState.dirty = true;
				int y = topMargin;
				int y2 = y + rowHeight;
				g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
				drawLabelRow(g, "时间(格式：20090101)", y2);
				int y3 = y2 + rowHeight;
				g.drawString(inputBuffer + "|", 2, y3 + 1, 36);
			} else if (formState.screenCode == 607) {
				formState.dirty = true;
				int y = topMargin;
				g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
				int i5 = y + rowHeight;
				drawLabelRow(g, "股票代码", i5);
				int i6 = i5 + rowHeight;
				// Only the focused row takes the live inputText; an unfocused row keeps whatever
				// inputBuffer last held.
				if (formState.focusIndex == 1) {
					inputBuffer = formState.inputText;
					g.drawString(inputBuffer + "|", 2, i6 + 1, 36);
				} else {
					g.drawString(inputBuffer, 2, i6 + 1, 36);
				}

				i5 = i6 + rowHeight;
				drawLabelRow(g, "自选分组", i5);
				if (formState.focusIndex == 2) {
					g.setColor(UiResources.highlightColors[ThemeIndex.colorIndex]);
				} else {
					g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
				}
				i6 = i5 + rowHeight;
				g.drawString("<  " + UiResources.groupNames[groupIndex] + "  >", 2, i6 + 1, 36);
			}
		} else if (formState.screenCode == 608) {
			formState.dirty = true;
			int y = topMargin + 1;
			g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);

			// Screen 608 draws rowsPerPage labelled boxes, each sixteen digit-widths wide
			// (charWidth('4') << 4); cellValues must hold at least rowsPerPage entries.
			for (int i2 = 0; i2 < rowsPerPage; i2++) {
				inputBuffer = formState.inputText;
				g.drawString("股票" + (i2 + 1) + ":", 1, y, 0);
				g.drawRect(screenFont.stringWidth("股票" + (i2 + 1) + ":") + 1,
						y, screenFont.charWidth('4') << 4, rowHeight);
				y += rowHeight;
				if (formState.focusIndex == i2 + 1) {
					// The focused cell copies the live input into cellValues, so each cell keeps
					// its own text after focus moves on.
					cellValues[i2] = formState.inputText;
					g.drawString(cellValues[i2] + "|", screenFont.stringWidth("股票" + (i2 + 1) + ":") + 2,
							y + 1, 36);
				} else {
					g.drawString(cellValues[i2], screenFont.stringWidth("股票" + (i2 + 1) + ":") + 2,
							y + 1, 36);
				}
			}
		} else if (formState.screenCode == 194) {
			formState.dirty = true;
			int x;
			int y = topMargin + 1;
			int y1 = y + rowHeight;
			g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
			// x is the label width plus 2, and the input frame and underline are drawn three times
			// that wide.
			x = screenFont.stringWidth("好友手机号码:") + 2;
			g.drawString("好友手机号码:", 1, y1, 36);

			y1 += rowHeight;
			if (formState.focusIndex == 1) {
				g.setColor(UiResources.highlightColors[ThemeIndex.colorIndex]);
				// The frame starts topMargin above y1 because the text is bottom-anchored at y1.
				g.drawRect(0, y1 - topMargin, x * 3, rowHeight);
				inputBuffer = formState.inputText;
				g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
				g.drawString(inputBuffer + "|", 1, y1 + 1, 36);
			} else {
				g.drawString(inputBuffer, 1, y1 + 1, 36);
			}
			g.drawLine(1, y1, x * 3, y1);

			y1 += rowHeight;

			for (int i3 = 0; i3 < formState.detailLines.size(); i3++) {
				// A null detail line ends the whole paint, not just this loop.
				if (formState.detailLines.elementAt(i3) == null) {
					return;
				}
				g.drawString((String) formState.detailLines.elementAt(i3), 1, y1, 36);
				y1 += rowHeight;
			}
		} else if (formState.screenCode == 152) {

		} else if (formState.screenCode == 609) {
			formState.dirty = true;
			int y = topMargin;
			g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
			int y1 = y + rowHeight;
			drawLabelRow(g, "源位置", y1);
			y1 += rowHeight;
			if (formState.focusIndex == 1) {
				// Each position field takes the live input only while focused and otherwise shows
				// its saved value.
				sourcePos = formState.inputText;
				g.drawString(sourcePos + "|", 2, y1 + 1, 36);
			} else {
				g.drawString(sourcePos, 2, y1 + 1, 36);
			}
			y1 += rowHeight;
			drawLabelRow(g, "目标位置", y1);
			y1 += rowHeight;
			if (formState.focusIndex == 2) {
				targetPos = formState.inputText;
				g.drawString(targetPos + "|", 2, y1 + 1, 36);
			} else {
				g.drawString(targetPos, 2, y1 + 1, 36);
			}
		} else if (formState.screenCode == 3
				&& (TradePacket.functionNo < 90 || TradePacket.functionNo > 99)
				&& (TradePacket.functionNo < 71 || TradePacket.functionNo > 73)
				&& TradePacket.functionNo != 75) {
			drawFooter(g);
		} else {
			drawFootMemo(g);
		}
	}


	/**
	 * 计算页码并绘制整个界面
	 */
	public final void renderScreen(Graphics g) {
		drawBackground(g);

		// Page count is a ceiling division: 25 items and rowsPerPage 8 give (25+7)/8 = 4.
		if (dataSource.items != null && dataSource.items.size() > 0
				&& formState.screenCode != 11
				&& formState.screenCode != 3
				&& formState.screenCode != 2
				&& formState.screenCode != 6
				&& formState.screenCode != 212
				&& formState.screenCode != 305
				&& formState.screenCode != 209) {
			formState.pageCount = (dataSource.items.size() +
					rowsPerPage - 1) / rowsPerPage;
		} else if (formState.screenCode != 303
				&& formState.screenCode != 11
				&& formState.screenCode != 302
				&& (formState.screenCode < 603 || formState.screenCode > 604)
				&& formState.screenCode != 3
				&& formState.screenCode != 601
				&& formState.screenCode != 1
				&& formState.screenCode != 2) {
			formState.pageCount = 0;
		} else if (formState.screenCode == 2) {
			// Screen 2 counts its pages from rows[0].length in the same way: 17 rows and
			// rowsPerPage 8 give 2 + 1 = 3.
			formState.pageCount = formState.rows[0].length / rowsPerPage + ((formState.rows[0].length % rowsPerPage) > 0 ? 1 : 0);
		}

		// Page text is only rebuilt for more than one page; with one page, screens 4, 6, 209, 212,
		// 303 and 305 keep their previous pageText.
		if (formState.pageCount > 1) {
			if (formState.pageCount == 0
					&& formState.screenCode != 303
					&& formState.screenCode != 11
					&& (formState.screenCode < 603 || formState.screenCode > 604)
					&& formState.screenCode != 3
					|| formState.screenCode == 4
					|| formState.screenCode == 6
					|| formState.screenCode == 212
					|| formState.screenCode == 305) {
				formState.pageText = "";
			} else if (formState.screenCode != 303 && formState.screenCode != 11) {
				if (formState.screenCode != 3) {
					// This gives a one-based page index over the count, e.g. "2/4"; screen 3 keeps
					// its earlier text.
					formState.pageText = formState.pageIndex + 1 + "/" + formState.pageCount;
				}
			} else {
				// Screens 303 and 11 show an absolute position, scrollOffset plus baseIndex, over
				// totalCount.
				formState.pageText = Integer.toString(formState.scrollOffset + formState.baseIndex)
						+ "/" + Integer.toString(formState.totalCount);
			}
		} else if (formState.screenCode != 4
				&& formState.screenCode != 6
				&& formState.screenCode != 209
				&& formState.screenCode != 305
				&& formState.screenCode != 212
				&& formState.screenCode != 303) {
			formState.pageText = "";
		}

		drawBottomBar(g, formState.title, formState.pageText);

		// Screen 408 is drawn by detailView after the bars and skips the paintMode dispatch.
		if (formState.screenCode == 408) {
			detailView.render(g);
			return;
		}

		// paintMode picks the body painter; an unknown mode leaves only the background and bars.
		switch (formState.paintMode) {
		case 0:
			paintItems(g);
			break;

		case 10:
			paintBody(g);
			break;

		case 11:
		case 12:
			// Content is shown when there is no data, or in mode 12 once loaded; otherwise, with
			// resourceReader.mode 1, a hint popup is shown instead (confirm hints for 11, option
			// hints for 12).
			if (noData || (loaded && formState.paintMode == 12)) {
				drawContent(g, TradePacket.errorsCount);
			} else if (resourceReader.mode == 1) {
				if (formState.paintMode == 11) {
					drawHintPopup(g, UiResources.confirmHints);
				} else {
					drawHintPopup(g, UiResources.optionHints);
				}
			} else {
				drawContent(g, TradePacket.errorsCount);
			}
			break;

		case 13:
			drawLogo(g, callbackTarget.getTop());
			break;

		case 20:
			drawDetailList(g);
			break;

		case 30:
			drawImageList(g);
			break;

		case 50:
			if (formState.screenCode == 512) {
				paintItems(g);
			} else {
				paintForm(g);
			}
			break;

		case 55:
			drawScreen(g);
			break;

		case 56:
			if (formState.screenCode == 56) {
				paintItems(g);
			} else if (formState.screenCode == 707) {
				callbackTarget.paintInfo(g);
			} else {
				paintImages(g);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 按 visibles 中的显示标记增删 items；items 为空时从 allItems 重建 visibleItems
	 */
	public final void mergeItems(Vector items, Vector visibles) {
		// Every record in visibles is checked against each element of items by label. A suspended
		// record with a different label that is missing from visibleItems is appended, and the
		// loop then visits it too because size() grows. A record with the same label that is not
		// suspended but is present in visibleItems removes the element, and i-- re-reads the
		// shifted slot.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				QuoteRecord cur = (QuoteRecord) items.elementAt(i);
				for (int j = 0; j < visibles.size(); j++) {
					QuoteRecord visible = (QuoteRecord) visibles.elementAt(j);
					boolean found = false;
					// A linear label search of visibleItems; the total cost is items × visibles ×
					// visibleItems comparisons.
					for (int k = 0; k < visibleItems.size(); k++) {
						QuoteRecord item = (QuoteRecord) visibleItems.elementAt(k);
						if (item.label.compareTo(visible.label) == 0) {
							found = true;
							break;
						}
					}

					if (visible.label.compareTo(cur.label) != 0) {
						if (visible.suspended && !found) {
							items.addElement(visible);
						}
					} else if (!visible.suspended && found) {
						items.removeElementAt(i);
						i--;
					}
				}
			}
			return;
		}

		// With null or empty items, visibleItems is rebuilt from allItems, keeping only the
		// suspended records in their original order.
		Vector first = allItems;
		Vector visible = new Vector();
		for (int i = 0, size = first.size(); i < size; i++) {
			QuoteRecord cur = (QuoteRecord) first.elementAt(i);
			if (cur.suspended) {
				visible.addElement(cur);
			}
		}
		visibleItems = visible;
	}

	/** */
	protected final void loadImages() {
		try {
			// 如果未加载图片
			if (images == null || 0 == images.length) {
				images = new Image[5];

				images[1] = Image.createImage("/res/down1.png");
				images[2] = Image.createImage("/res/up1.png");

				images[3] = Image.createImage("/res/down2.png");
				images[4] = Image.createImage("/res/up2.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从第 1 项起取出分类与 keyNames[index] 相同的项，填入选项名称和值
	 */
	public static void fillOptionLists(Vector configItems, int index) {
		if (configItems == null) {
			return;
		}
		RowItem cur;

		int len = 0, temp = 0;
		// Counting starts at index 1, so element 0 is never taken; a count pass sizes the arrays
		// exactly before a fill pass writes them in the same order.
		for (int i = 1; i < configItems.size(); i++) {
			cur = (RowItem) configItems.elementAt(i);
			if (cur.subtitle.equals(UiResources.keyNames[index])) {
				len++;
			}
		}

		// These replace the shared static arrays, so readers of UiResources see the new options
		// right away.
		UiResources.optionLabels = new String[len];
		UiResources.optionValues = new String[len];

		for (int i = 1; i < configItems.size(); i++) {
			cur = (RowItem) configItems.elementAt(i);
			if (cur.subtitle.equals(UiResources.keyNames[index])) {
				UiResources.optionLabels[temp] = "<" + ((RowItem) (configItems.elementAt(i))).title + ">";
				UiResources.optionValues[temp] = ((RowItem) (configItems.elementAt(i))).extra;
				temp++;
			}
		}
	}

	/**
	 * 图片缩放
	 */
	public static Image scaleImage(Image bufImg, int toW, int toH) {
		// Nearest-neighbour scaling in two passes: columns into a toW×h image, then rows into the
		// toW×toH result.
		int w = bufImg.getWidth();
		int h = bufImg.getHeight();

		Image temp = Image.createImage(toW, h);
		Graphics gT = temp.getGraphics();

		// horizontal scaling, 16.16 fixed point
		int difMin = (w << 16) / toW;
		// Starting at half a step samples the centre of each source span; e.g. w 100 to toW 50
		// gives a step of 131072, so column 0 takes source column 1 and column 1 takes column 3.
		int accum = difMin / 2;
		for (int x = 0; x < toW; x++) {
			gT.setClip(x, 0, 1, h);
			// With a one-pixel clip, offsetting the source by accum>>16 copies exactly that source
			// column into x.
			gT.drawImage(bufImg, x - (accum >> 16), 0, Graphics.TOP | Graphics.LEFT);
			accum += difMin;
		}

		Image bufImg2 = Image.createImage(toW, toH);
		Graphics g2 = bufImg2.getGraphics();

		// vertical scaling
		int difAbs = (h << 16) / toH;
		// The same centred fixed-point step is applied to rows of the intermediate image.
		accum = difAbs / 2;
		for (int y = 0; y < toH; y++) {
			g2.setClip(0, y, toW, 1);
			g2.drawImage(temp, 0, y - (accum >> 16), Graphics.TOP | Graphics.LEFT);
			accum += difAbs;
		}
		return bufImg2;
	}

	/**
	 * 设置缩放级别及对应的笔宽
	 */
	protected static void setZoomLevel(int level) {
		int[] levelTable = { 3, 5, 7, 9, 11 };
		// Levels 0..4 map to pen widths 3..11; an out-of-range level leaves both the zoom level
		// and the pen width unchanged.
		if (level >= 0 && level <= levelTable.length - 1) {
			resourceReader.zoomLevel = level;
			formState.penWidth = levelTable[level];
		}
	}

	/*
	 * 更新pageIndex
	 */
	public static void updatePageIndex() {
		if ((formState.screenCode != 705
				&& formState.screenCode != 704
				&& formState.screenCode != 303
				|| formState.subType != 3 && formState.subType != 0)
				&& formState.screenCode != 212
				&& formState.screenCode != 6) {
			// Most screens page by full rowsPerPage rows; e.g. offset 14 with 8 rows per page is
			// page 1.
			formState.pageIndex = formState.scrollOffset / rowsPerPage;
		} else {
			// Screens 6 and 212, and 704/705/303 with subType 0 or 3, page by rowsPerPage-1, so
			// offset 14 with 8 rows per page is page 2; rowsPerPage must exceed 1 here.
			formState.pageIndex = formState.scrollOffset / (rowsPerPage - 1);
		}
	}

	/** */
	public final void drawSplash(Graphics g) {
		try {
			// The wait image is always centred; the theme name is drawn only while the password is
			// unchecked and progress has started.
			g.drawImage(App.ImageWait, screenWidth / 2, getAreaHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

			if (!App.isPWChecked && formState.progress > 0) {
				drawLogo(g, callbackTarget.getTop());
				g.setColor(0xffffff);

				// 获取当前主题名
				ThemeIndex.load();
				// The table comes from string entry 87 as rows of name and number; a non-numeric
				// number throws, and the empty catch then also skips the progress bar.
				ThemeIndex.themeTable = ThemeIndex.parseTable(BaseCanvas.strings.elementAt(87) + "");
				int iThemeCount = ThemeIndex.themeTable.length;
				String strTheme = "";
				for (int i = 0; i < iThemeCount; i++) {
					if (Integer.parseInt(ThemeIndex.themeTable[i][1]) == ThemeIndex.currentTheme) {
						strTheme = ThemeIndex.themeTable[i][0];
						break;
					}
				}

				Image img = Image.createImage(imagePath + "logo2.png");
				int y;
				// The theme name sits one logo height below the middle, or two rows above the
				// bottom if that would run past the drawable area.
				if (getAreaHeight() / 2 + img.getHeight() + rowHeight > getAreaHeight()) {
					y = getAreaHeight() - (rowHeight << 1);
				} else {
					y = getAreaHeight() / 2 + img.getHeight();
				}
				g.drawString(strTheme, 2, y, 0);
			}

			// draw progress
			g.setColor(0xff0000);
			// A 2-pixel bar scaled to progress; e.g. 50 on a 240-pixel width is 120 pixels.
			g.fillRect(0, getAreaHeight() - 2, screenWidth * formState.progress / 100, 2);
		} catch (Exception e) {
		}
	}

	/**
	 * 重新计算布局；宽度变化时重新排版或重新请求数据
	 */
	public final void relayout() {
		int fontHeight = screenFont.getHeight();
		topMargin = 23;
		// Content height is the area minus two topMargin bars and footerHeight.
		contentHeight = getAreaHeight() - topMargin - footerHeight - topMargin;

		rowsPerPage = contentHeight / (fontHeight + 2);
		// rowHeight spreads the leftover pixels over the rows: content 200 and font 16 give 11
		// rows of 18 each; content shorter than font+2 makes rowsPerPage 0 and this division
		// throws.
		rowHeight = contentHeight / rowsPerPage;

		// The old width is saved before the new one is read, so a change such as a rotation is
		// detected below.
		lastWidth = screenWidth;
		screenWidth = getWidth();
		screenHeight = getHeight();

		if (backgroundImage == null) {
			try {
				// Scaled to the longer side so the same bar still covers the width after a
				// rotation.
				backgroundImage = scaleImage(Image.createImage("/res/touchBg.png"),
						screenWidth > screenHeight ? screenWidth : screenHeight,
						topMargin);
			} catch (Exception e) {
			}
		}

		// 检查宽度是否有变化,如果有,需要重新计算
		if (lastWidth != screenWidth) {
			// relayouting is true only while the width-change work below runs.
			relayouting = true;
			layoutDirty = true;

			if (formState.screenCode == 303
					&& (formState.subType == 0 || formState.subType == 2)) {
				if (formState.dataTable != null && formState.dataTable.length > 0) {
					// Screen 303 with subType 0 or 2 re-wraps its text locally for the new width;
					// any other screen asks for its data again.
					formState.detailLines = longestEntry(formState.dataTable[0], getWidth());
				}
			} else {
				accountState.SetRequest(formState.screenCode);
			}

			relayouting = false;
		}

		// minHeight is raised to twice the font height whenever the font is taller than half of
		// it.
		if (fontHeight > BaseCanvas.minHeight / 2) {
			BaseCanvas.minHeight = fontHeight << 1;
		}

		updateRowCount();
	}

	/** */
	public final void drawBackground(Graphics g) {
		g.setColor(UiResources.backgroundColors[ThemeIndex.colorIndex]);

		// Both bars are filled only when layoutDirty is set; the content area is cleared on every
		// paint.
		if (layoutDirty) {
			// top bar
			g.fillRect(0, 0, screenWidth, topMargin);
			// bottom bar
			g.fillRect(0, topMargin + contentHeight, screenWidth, topMargin);
		}

		// content
		g.fillRect(0, topMargin, screenWidth, contentHeight);
	}

	/**
	 * 画上面标题和底部选项栏.
	 * @param g
	 * @param barTitle
	 * @param pageText
	 */
	public final void drawBottomBar(Graphics g, String barTitle, String pageText) {
		// Built here too, so the bar works even when painting happens before relayout or after its
		// load failed.
		if (backgroundImage == null) {
			try {
				backgroundImage = scaleImage(Image.createImage("/res/touchBg.png"),
						screenWidth > screenHeight ? screenWidth : screenHeight,
						topMargin);
			} catch (Exception e) {
			}
		}

		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 0);
		}

		g.setColor(UiResources.bottomBarColors[ThemeIndex.colorIndex]);
		g.fillRect(0, getAreaHeight() - topMargin, screenWidth, topMargin);

		g.setColor(UiResources.bottomTextColors[ThemeIndex.colorIndex]);
		// The left key reads "确定" on full-screen 812 or on the listed market keys with these
		// titles, and "F10" on 704/705/303 with fund key JHFUND.0. and subType 3; otherwise the
		// options label depends on data being present and the screen state.
		if ((formState.screenCode == 812 && formState.fullscreen)
				|| ((formState.marketKey.compareTo("MARKET.8.") == 0
						|| formState.marketKey.compareTo("MARKET.6.") == 0
						|| formState.marketKey.compareTo("block") == 0)
				&& (formState.title.equals("沪深股票")
					|| formState.title.equals("期货外盘")
					|| formState.title.equals("板块概念")))) {
			g.drawString("确定", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
		} else if ((formState.screenCode != 705
				&& formState.screenCode != 704
				&& formState.screenCode != 303)
				|| fundCode.compareTo("JHFUND.0.") != 0
				|| formState.subType != 3) {
			if (formState.paintMode != 0
					&& !formState.inactive
					&& (dataSource.items != null && !dataSource.items.isEmpty()
							|| formState.screenCode == 303)
					&& (formState.marketKey.compareTo("zjlc") != 0
							|| formState.screenCode != 705 && formState.screenCode != 704 && formState.screenCode != 303
							|| formState.subType != 3)
					&& (fundCode.compareTo("JHFUND.0.") != 0
							|| formState.screenCode != 705 && formState.screenCode != 704 && formState.screenCode != 303
							|| formState.subType != 0)
					&& formState.screenCode != 194
					&& formState.screenCode != 56
					&& formState.screenCode != 606
					&& formState.screenCode != 607
					&& formState.screenCode != 520
					&& formState.screenCode != 524
					&& formState.screenCode != 512
					&& !dataSource.localOnly
					&& !formState.fullscreen) {
				// Screens 59 and 56, and subType 2, show no label; screen 11 always shows it.
				if (formState.screenCode != 59
						&& formState.screenCode != 11
						&& formState.subType != 2
						&& formState.screenCode != 56
						|| formState.screenCode == 11) {
					g.drawString("选项", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				g.drawString("确定", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			g.drawString("F10", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
		}

		// The right key reads "退出" only on screen 0 outside full screen, and "返回" everywhere else.
		if (formState.screenCode == 0 && !formState.fullscreen) {
			g.drawString("退出", screenWidth, getAreaHeight() - topMargin, Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("返回", screenWidth, getAreaHeight() - topMargin, Graphics.RIGHT | Graphics.TOP);
		}

		if (!formState.fullscreen) {
			switch (formState.screenCode) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
			case 212:
			case 303:
			case 305:
			case 704:
			case 705:
				// The centre label is hidden for 704/705/303 on MARKET or JHFUND.0. keys, for
				// 704/303 with subType 0, and for 303 with subType 2.
				if ((formState.screenCode != 705
						&& formState.screenCode != 704
						&& formState.screenCode != 303
						|| formState.marketKey.compareTo("MARKET") != 0
						&& formState.marketKey.compareTo("JHFUND.0.") != 0)
						&& (formState.screenCode != 704 && formState.screenCode != 303 || formState.subType != 0)
						&& (formState.screenCode != 303 || formState.subType != 2)) {
					g.drawString("分时", (screenWidth - screenFont.stringWidth("分时")) / 2, getAreaHeight() - topMargin, 0);
				}
				break;

			case 4:
				g.drawString("K线", (screenWidth - screenFont.stringWidth("K线")) / 2, getAreaHeight() - topMargin, 0);
				break;

			case 11:
				g.drawString("确定", (screenWidth - screenFont.stringWidth("确定")) / 2, getAreaHeight() - topMargin, 0);
				break;

			case 209:
				g.drawString("报价", (screenWidth - screenFont.stringWidth("报价")) / 2, getAreaHeight() - topMargin, 0);
				break;

			case 622:
				g.drawString("编辑", (screenWidth - screenFont.stringWidth("编辑")) / 2, getAreaHeight() - topMargin, 0);
				break;

			default:
				break;
			}
		}

		if (barTitle != null) {
			g.setColor(UiResources.bottomTextColors[ThemeIndex.colorIndex]);
			if (formState.fullscreen) {
				g.drawString(barTitle, 0, (topMargin - screenFont.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
			} else {
				// The title starts at the left edge or the screen centre, according to
				// formState.align; screen 512 works out a centred left x from the title width.
				int iTopLeft = formState.align != Graphics.LEFT ? screenWidth / 2 : 0;

				if (formState.screenCode == 512) {
					iTopLeft = (screenWidth - screenFont.stringWidth(barTitle)) / 2;
				}

				g.drawString(barTitle, iTopLeft, (topMargin - screenFont.getHeight()) / 2,
						formState.align | Graphics.TOP);
			}
		}

		if (pageText != null) {
			g.setColor(UiResources.bottomBarColors[ThemeIndex.colorIndex]);
			// fill page number box
			g.fillRect(screenWidth - 1, 0, 0, topMargin);

			g.setColor(UiResources.bottomTextColors[ThemeIndex.colorIndex]);
			screenFont.stringWidth(pageText + "9");
			// Page text is right-anchored one pixel in from the top-right corner, on the same bar
			// as the title.
			g.drawString(pageText, screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
		}

		// A separator is drawn under the top bar, then the colour is reset to the text colour so
		// the painters that follow start from it.
		g.setColor(UiResources.highlightColors[ThemeIndex.colorIndex]);
		g.drawLine(0, topMargin - 1, screenWidth, topMargin - 1);

		g.setColor(UiResources.textColors[ThemeIndex.colorIndex]);
	}
}
