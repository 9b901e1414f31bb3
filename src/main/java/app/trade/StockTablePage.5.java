/*
 * Paints a stock-trading screen onto a MIDP Graphics. It draws a title bar, a numbered menu list
 * or icon grid, a scrolling quote table, one or two labelled input fields and a two- or
 * three-column price list. All of these read the current page object and the metrics inherited
 * from ScreenMetrics. The title bar fills the band from y 0 to height - 1, and every content
 * method starts drawing at y = height, just below it. Images are loaded on first use and then
 * cached in fields or App statics. Some drawing paths start java.util.Timer tasks that post
 * StateTimerTask events back to host for scrolling text and the input caret.
 */
package app.trade;

import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StockTablePage extends ScreenMetrics {

    /**
     * Draws the background, centred title, optional flag icon, right-hand text, bottom border and
     * close icon. It also sets labelX and jyShown, and it leaves the Graphics colour set to the
     * theme background colour for later drawing.
     */
    public final void drawTitleBar(Graphics g, String centerText, String rightText) {
        // The background is loaded once. If loading fails, the field stays null, nothing is drawn
        // and the load is retried on the next call.
        if (backgroundImage == null) {
            try {
                // Scaled to the larger of width and otherSize, so the image covers whichever of
                // the two is wider, and to the title bar height.
                backgroundImage = scaleImage(Image.createImage("/res/touchBg.png"), width > otherSize ? width : otherSize, height);
            } catch (Exception ex) {
            }
        }
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, 0);
        }
        if (centerText != null) {
            g.setColor(ThemeColors.textColors[Settings.themeIndex]);
            if (page.fixedLeft) {
                g.drawString(centerText, 0, (height - ScreenFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                // Graphics.LEFT is 4, so a left-aligned page anchors at x 0 and any other
                // alignment anchors at the screen centre.
                int centerX = (page.align != 4) ? width / 2 : 0;
                if (page.screenType == 512) {
                    // For this screen type, x is the left edge that centres the string's measured
                    // width, e.g. width 240 and text width 60 give 90.
                    centerX = (width - ScreenFont.stringWidth(centerText)) / 2;
                }
                g.drawString(centerText, centerX, (height - ScreenFont.getHeight()) / 2, Graphics.TOP | page.align);
            }
        }
        // This screen type adds a red marker 10 pixels past the width of centerText. The previous
        // colour is saved and restored so the following drawing is not tinted red.
        if (page.screenType == 209) {
            int oldColor = g.getColor();
            int textWidth = ScreenFont.stringWidth(centerText);
            g.setColor(0xFF0000);
            g.drawString("权", textWidth + 10, (height - ScreenFont.getHeight()) / 2, Graphics.TOP | page.align);
            g.setColor(oldColor);
        }
        // By default the flag icon is centred; the branch below moves it left of the right-hand
        // text when flagValue is "1" and the password check has passed.
        labelX = width / 2;
        if (Settings.flagValue.equals("1") && App.isPWChecked) {
            if (closeImage != null && page.pageType == 50) {
                // Leaves room for the right text, the flag image and the close icon, e.g. width
                // 240, text 40, flag 16, close 20 gives 240 - 1 - 40 - 16 - 20 = 163.
                labelX = width - 1 - ScreenFont.stringWidth(rightText) - App.ImageJyFlag[0].getWidth() - closeImage.getWidth();
            } else {
                labelX = width - 1 - ScreenFont.stringWidth(rightText) - App.ImageJyFlag[0].getWidth();
            }
        }
        // Which of the two flag images is drawn depends on App.Jylogin. jyShown records that the
        // flag area was painted, even when the chosen image is null.
        if (isFlagEnabled(Settings.enabledFlag)) {
            if (App.Jylogin) {
                if (App.ImageJyFlag[0] != null) {
                    g.drawImage(App.ImageJyFlag[0], labelX, (height - ScreenFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (App.ImageJyFlag[1] != null) {
                g.drawImage(App.ImageJyFlag[1], labelX, (height - ScreenFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
            }
            jyShown = true;
        }
        if (rightText != null) {
            g.setColor(ThemeColors.dividerColors[Settings.themeIndex]);
            g.fillRect(width - 1, 0, 0, height);
            g.setColor(ThemeColors.textColors[Settings.themeIndex]);
            ScreenFont.stringWidth(rightText + "9");
            // The right text is right-anchored one pixel in from the edge and one pixel below the
            // top.
            g.drawString(rightText, width - 1, 1, Graphics.TOP | Graphics.RIGHT);
        }
        g.setColor(ThemeColors.borderColors[Settings.themeIndex]);
        g.drawLine(0, height - 1, width, height - 1);
        g.setColor(ThemeColors.backgroundColors[Settings.themeIndex]);
        // Only pageType 50 shows a close icon. It is anchored to the right edge and centred
        // vertically within rowHeight. A failed load is ignored and retried on the next call.
        if (page.pageType == 50) {
            try {
                if (closeImage == null) {
                    closeImage = Image.createImage("/res/close2.png");
                }
                g.drawImage(closeImage, width, (rowHeight - closeImage.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws the menu below the title bar from cursorState.items, marking cursorState.selected. It
     * uses either a numbered text list or an icon grid from App.ImageMenu.
     */
    private void drawMenuGrid(Graphics g) {
        // The list's left edge is fixed by a sample label's width left of centre, so all items
        // share one x. The arrow sits 4 pixels further left of it.
        int itemX = width / 2 - ScreenFont.stringWidth("1. 杭州");
        int itemY = height;
        int highlightX = itemX - 4 - App.ImageArrows[Settings.themeIndex].getWidth();
        try {
            // The info icon is loaded and drawn on every call, vertically centred in the title
            // bar. If it fails to load, it is skipped.
            Image info = Image.createImage("/res/hsinfo16.png");
            g.drawImage(info, 2, height / 2, Graphics.VCENTER | Graphics.LEFT);
        } catch (Exception ex) {
        }
        // Screens other than these show a numbered text list; they show an icon grid while it can be drawn
        if (!(page.screenType == 0 | page.screenType == 500) && page.screenType != 195 && page.screenType != 512
                && page.screenType != 104 || !gridOk) {
            // Each list row is bottom-anchored, so itemY is advanced before drawing; the first
            // row's baseline is height + rowHeight.
            for (int i = 0; i < rowCount; i++) {
                itemY += rowHeight;
                // Pages hold rowCount items each, e.g. rowCount 6 and pageIndex 2 cover items 12
                // to 17. Numbering shown to the user is itemIndex + 1.
                int itemIndex = page.pageIndex * rowCount + i;
                if (itemIndex >= cursorState.items.size()) {
                    break;
                }
                // The selected item gets the arrow image, except on screen type 812, and is drawn
                // in the highlight colour. All other items use the background colour.
                if (cursorState.selected == itemIndex) {
                    g.setColor(ThemeColors.highlightColors[Settings.themeIndex]);
                    if (page.screenType != 812) {
                        g.drawImage(App.ImageArrows[Settings.themeIndex], highlightX, itemY - rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                } else {
                    g.setColor(ThemeColors.backgroundColors[Settings.themeIndex]);
                }
                MenuItem item = (MenuItem) cursorState.items.elementAt(itemIndex);
                g.drawString(Integer.toString(itemIndex + 1) + ". " + item.name, itemX, itemY, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            try {
                // The grid covers menuHeight plus rowGap below the title bar on a light grey fill.
                // Cells are that area divided evenly by gridCols and gridRows.
                int gridHeight = menuHeight + rowGap;
                g.setColor(217, 217, 217);
                g.fillRect(0, height, getWidth(), gridHeight);
                int cellWidth = getWidth() / gridCols;
                int cellHeight = gridHeight / gridRows;
                // The outer variable col sets the vertical position and row the horizontal one, so
                // each cell centre is half a cell in from its grid line.
                for (int col = 1; col <= gridCols; col++) {
                    for (int row = 1; row <= gridRows; row++) {
                        // Icons are numbered row by row, e.g. with gridCols 3, col 2 and row 1
                        // give index 3. Once the index passes the last image, the rest of that row
                        // is skipped.
                        int iconIndex = (col - 1) * gridCols + row - 1;
                        if (App.ImageMenu != null && iconIndex >= App.ImageMenu.length) {
                            break;
                        }
                        int cellX = row * cellWidth - cellWidth / 2;
                        try {
                            int cellY = col * cellHeight - cellHeight / 2 + height;
                            try {
                                if (cursorState.selected == iconIndex) {
                                    // With roundSelect the selection is a 47x51 rounded outline
                                    // around the icon. Otherwise a select image is loaded once and
                                    // centred on the cell.
                                    if (roundSelect) {
                                        g.setColor(0);
                                        g.drawRoundRect(cellX - 23, cellY - 25, 47, 51, 10, 10);
                                    } else {
                                        if (selectImage == null) {
                                            selectImage = Image.createImage("/res/select.png");
                                        }
                                        g.drawImage(selectImage, cellX - selectImage.getWidth() / 2, cellY, Graphics.VCENTER | Graphics.LEFT);
                                    }
                                    g.setColor(ThemeColors.highlightColors[1]);
                                } else {
                                    g.setColor(ThemeColors.backgroundColors[0]);
                                }
                            } catch (Exception ex) {
                                // A failure while drawing the selection ends the whole method, so
                                // the remaining cells are not drawn for this paint.
                                return;
                            }
                            // The icon's left edge is 23 pixels left of the cell centre, matching
                            // the rounded outline's left edge.
                            g.drawImage(App.ImageMenu[iconIndex], cellX - 23, cellY, Graphics.VCENTER | Graphics.LEFT);
                            if (roundSelect) {
                                // Captions are drawn only in roundSelect mode, centred 25 pixels
                                // below the cell centre, taken from the item with the same index
                                // as the icon.
                                MenuItem menuItem = (MenuItem) cursorState.items.elementAt(iconIndex);
                                g.drawString(menuItem.name, cellX, cellY + 25, Graphics.HCENTER | Graphics.TOP);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
                // Clearing gridOk makes every later call take the numbered-list branch instead.
                gridOk = false;
            }
        }
    }

    /**
     * Fills and outlines a one-row rounded bar across the width, then switches back to the
     * background colour so the caller's next text is not drawn in the fill colour.
     */
    private void drawHighlight(Graphics g, int y, int rows) {
        g.setColor(ThemeColors.fillColors[Settings.themeIndex]);
        g.fillRoundRect(0, y, width - 1, 1 * rowHeight, 10, 10);
        g.setColor(ThemeColors.borderColors[Settings.themeIndex]);
        g.drawRoundRect(0, y, width - 1, 1 * rowHeight, 10, 10);
        g.setColor(ThemeColors.backgroundColors[Settings.themeIndex]);
    }

    /**
     * Draws page.table as a table indexed [row][column] with a header in row 0. The visible rows
     * are paged and the row after page.rowIndex is highlighted. From that selected row it derives
     * nextValue, selectedValue and shortValue for other code to use.
     */
    public final void drawQuoteList(Graphics g) {
        if (page.table == null || page.table[0] == null) {
            return;
        }
        if (clearSplash) {
            clearSplash = false;
        }
        try {
            // The column separator image is shared through App.ImageArrows3. It is loaded and
            // scaled once to rowHeight - 3 tall, and its width becomes splitWidth, which is zero
            // if it could not be loaded.
            if (App.ImageArrows3 == null) {
                App.ImageArrows3 = Image.createImage("/res/bgsplit.png");
                App.ImageArrows3 = scaleImage(App.ImageArrows3, App.ImageArrows3.getWidth(), rowHeight - 3);
            }
        } catch (Exception ex) {
        }
        int splitWidth = 0;
        if (App.ImageArrows3 != null) {
            splitWidth = App.ImageArrows3.getWidth();
        }
        // Normally the table starts rowGap below the title bar. The screen types listed, and the
        // JHFUND sub-mode, start it directly at height.
        int contentY = height + rowGap;
        if (page.pageType == 50 || page.screenType == 813 || page.screenType == 814
                || page.screenType == 630 || page.screenType == 701) {
            contentY = height;
        } else if ((page.screenType == 705 || page.screenType == 704
                || page.screenType == 303) && page.subMode == 3
                && page.subCode.compareTo("JHFUND.0.") == 0) {
            contentY = height;
        }
        // page.rowIndex counts data rows after the header, so it is clamped to 0 .. table.length -
        // 2; e.g. a table of 5 rows allows 0 to 3.
        if (page.rowIndex + 1 >= page.table.length) {
            page.rowIndex = page.table.length - 2;
        }
        if (page.rowIndex < 0) {
            page.rowIndex = 0;
        }
        // The selected data row is table[rowIndex + 1]. For these types nextValue is its first
        // cell, reduced to the text after the first dot, e.g. "A.B" becomes "B".
        if (page.screenType == 813 || page.screenType == 814) {
            if (page.rowIndex + 1 < page.table.length) {
                nextValue = page.table[page.rowIndex + 1][0];
            }
            if (nextValue.indexOf(".") != -1) {
                nextValue = nextValue.substring(nextValue.indexOf(".") + 1);
            }
        } else if (page.screenType != 305 && page.screenType != 701 && page.screenType != 630) {
            // A table holding only its header has no data row, so nothing is drawn.
            if (page.table.length == 1) {
                return;
            }
            if (valueIndex != 0) {
                selectedValue = page.table[page.rowIndex + 1][valueIndex];
            }
            // For screen types 502 to 506, nextValue comes from column StockConfig.stockIndex;
            // otherwise it comes from the last column. shortValue comes from labelColumn, again
            // trimmed to the text after the first dot.
            if (page.screenType >= 502 && page.screenType <= 506) {
                nextValue = page.table[page.rowIndex + 1][StockConfig.stockIndex];
            } else {
                nextValue = page.table[page.rowIndex + 1][page.table[0].length - 1];
            }
            shortValue = page.table[page.rowIndex + 1][labelColumn];
            if (shortValue.indexOf(".") != -1) {
                shortValue = shortValue.substring(shortValue.indexOf(".") + 1);
            }
        }
        // When findIndex returns a column, that column overrides nextValue.
        int toggleColumnIdx = findIndex(page.table);
        if (toggleColumnIdx >= 0) {
            nextValue = page.table[page.rowIndex + 1][toggleColumnIdx];
        }
        if ((page.screenType == 705 || page.screenType == 704
                || page.screenType == 303) && page.subMode == 3
                && page.table != null && page.subCode.equals("JHFUND.0.")) {
            nextValue = page.table[page.rowIndex + 1][0];
            int dotIndex = nextValue.indexOf(".");
            nextValue = nextValue.substring(dotIndex + 1, nextValue.length());
        }
        g.setColor(192, 209, 237);
        g.fillRect(0, contentY, width, rowHeight);
        int firstColumnWidth = 0;
        // Column widths are measured once per page from the whole table and kept in
        // page.colWidths. widthIndex is reset at the same time.
        if (page.colWidths == null) {
            page.widthIndex = 0;
            page.colWidths = new int[page.table[0].length];
            for (int i = 0; i < page.colWidths.length; i++) {
                page.colWidths[i] = columnWidth(page.table, i);
            }
        }
        try {
            firstColumnWidth = page.colWidths[0];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < rowCount; i++) {
            int rowIndex2 = i;
            // Pages step by rowCount - 1 rows, so the last row of one page reappears first on the
            // next, e.g. rowCount 8 gives rows 7 to 14 for page 1.
            int dataRow = page.pageIndex * (rowCount - 1) + rowIndex2;
            if (dataRow >= page.table.length) {
                break;
            }
            if (page.rowIndex == dataRow) {
                // Placed one row lower, so the bar lies over table row rowIndex + 1, which is the
                // selected data row.
                drawHighlight(g, contentY + rowHeight - 2, 1);
            }
            // Colours are kept in flat arrays in row-major order, e.g. 6 columns, row 3 and column
            // 2 give index 3 * 6 + 2 = 20.
            int colorIdx = dataRow * page.table[0].length;
            boolean forceBlack = false;
            // Fixed colours are used for screen type 0, pageType 50, the listed types, and type
            // 305 when it has no rgb arrays: black for the first screen row and white otherwise.
            // Every other case reads per-cell colours from page.rgbR, rgbG and rgbB.
            if (page.screenType != 0 && page.pageType != 50
                    && (page.screenType != 305 || page.rgbR != null)
                    && page.screenType != 813 && page.screenType != 814
                    && page.screenType != 630 && page.screenType != 701) {
            } else {
                forceBlack = true;
            }
            if (forceBlack) {
                if (rowIndex2 == 0) {
                    g.setColor(0);
                } else {
                    g.setColor(0xFFFFFF);
                }
            } else {
                g.setColor(page.rgbR[colorIdx], page.rgbG[colorIdx], page.rgbB[colorIdx]);
            }
            if (page.table != null) {
                if (page.table[dataRow][0] != null) {
                    // Column 0 is drawn at the left edge on every row. The loop below starts at
                    // firstColumn and lays out the remaining columns from x = colWidths[0].
                    g.drawString(page.table[dataRow][0], 0, contentY, 0);
                }
                int splitOffset = firstColumnWidth;
                for (int col = firstColumn; col < page.colCount; col++) {
                    int itemIndex = dataRow * page.table[0].length + col;
                    if (forceBlack) {
                        g.setColor(0);
                    } else {
                        g.setColor(page.rgbR[itemIndex], page.rgbG[itemIndex], page.rgbB[itemIndex]);
                    }
                    if (rowIndex2 == 0) {
                        // header row
                        g.drawImage(App.ImageArrows3, splitOffset - App.ImageArrows3.getWidth(), contentY + 1, Graphics.TOP | Graphics.LEFT);
                        if (col == firstColumn) {
                            g.drawImage(markerImage, splitOffset, contentY + (rowHeight - markerImage.getHeight()) / 2 - 2, Graphics.TOP | Graphics.LEFT);
                            // Moves the first column's offset right by the right marker's width.
                            // Later columns are shifted by the same amount, and data rows subtract
                            // it again for the first column.
                            splitOffset += rightMarkerImage.getWidth();
                            g.drawString(page.table[dataRow][col], splitOffset + markerImage.getWidth() - 3, contentY, Graphics.TOP | Graphics.LEFT);
                        } else if (col == page.colCount - 1) {
                            splitOffset -= 2;
                            g.drawImage(rightMarkerImage, width - rightMarkerImage.getWidth(), contentY - 2 + (rowHeight - markerImage.getHeight()) / 2, 0);
                            g.drawString(page.table[dataRow][col], splitOffset - 3 + splitWidth, contentY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(page.table[dataRow][col], splitOffset - 3 + splitWidth, contentY, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // On these screens data text is always white, overriding the colour chosen
                        // above.
                        if (page.pageType == 50 || page.screenType == 813 || page.screenType == 814
                                || page.screenType == 630 || page.screenType == 701) {
                            g.setColor(0xFFFFFF);
                        }
                        if (col == page.colCount - 1) {
                            if (col == firstColumn) {
                                splitOffset += rightMarkerImage.getWidth();
                            }
                            // text of the row below the selection that does not fit scrolls inside a clip
                            if (page.rowIndex == dataRow - 1 && splitOffset + ScreenFont.stringWidth(page.table[dataRow][col]) > width) {
                                if (scrollTimer == null) {
                                    scrollTimer = new Timer();
                                    StateTimerTask scrollTask = new StateTimerTask(host, 6, page.screenType);
                                    try {
                                        scrollTimer.schedule(scrollTask, 0, 100);
                                    } catch (Exception ignored) {
                                    }
                                }
                                // Within the clip the text is right-anchored at width -
                                // scrollOffset % colWidths[col] + colWidths[col] - 3. With width
                                // 240, column width 60 and scrollOffset 130 that is 287, and it
                                // moves left as scrollOffset grows, wrapping every column width.
                                g.setClip(splitOffset, contentY, width, rowHeight);
                                g.drawString(page.table[dataRow][col],
                                        width - scrollOffset % page.colWidths[col] + page.colWidths[col] - 3,
                                        contentY, Graphics.TOP | Graphics.RIGHT);
                            } else if (page.table != null && page.colWidths != null && page.ratioTable != null) {
                                // The last column's right edge adds ratioTable[widthIndex][1] /
                                // ratioTable[widthIndex][0], using integer division.
                                g.drawString(page.table[dataRow][col],
                                        splitOffset + page.colWidths[col] + page.ratioTable[page.widthIndex][1] / page.ratioTable[page.widthIndex][0] - 3,
                                        contentY, Graphics.TOP | Graphics.RIGHT);
                            }
                        } else if (col == firstColumn) {
                            if (page.table != null && page.colWidths != null) {
                                g.drawString(page.table[dataRow][col],
                                        splitOffset - rightMarkerImage.getWidth() + page.colWidths[col] - 3,
                                        contentY, Graphics.TOP | Graphics.RIGHT);
                            }
                        } else if (page.table != null && page.colWidths != null) {
                            g.drawString(page.table[dataRow][col], splitOffset + page.colWidths[col] - 3, contentY, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    // The offset advances by each column's measured width, so every cell is
                    // right-aligned 3 pixels before the next column's start.
                    splitOffset += page.colWidths[col];
                }
            }
            contentY += rowHeight;
            // Restores the full-width clip after every row, which also undoes the narrowed clip
            // set for scrolling text.
            g.setClip(0, 0, width, rowAreaHeight());
        }
    }

    /**
     * Draws one or two labelled input boxes starting below y and returns the y of the last value
     * line drawn. The field whose number equals page.inputMode shows page.inputText with a "|"
     * caret. Example with rowHeight 20 and y 40: label at 60 and value at 80, then, if label2 is
     * not empty, label at 100 and value at 120, returning 120.
     */
    private int drawInfoLines(Graphics g, int y, String label1, String label2) {
        // Marks the page dirty on every call.
        page.dirty = true;
        g.setColor(ThemeColors.backgroundColors[Settings.themeIndex]);
        y += rowHeight;
        drawTextRow(g, label1, y);
        y += rowHeight;
        if (page.inputMode == 1) {
            cursorText = page.inputText;
            // On these screen types, cursorCache is displayed instead of cursorText, and a timer
            // posting event 10 to host every 100 ms after a 100 ms delay is started once. If
            // scheduling throws, the cache takes the current text and the timer is cleared so the
            // next call tries again.
            if (page.screenType == 511 || page.screenType == 565
                    || page.screenType == 514 || page.screenType == 700) {
                if (cursorTimer == null) {
                    cursorTimer = new Timer();
                    StateTimerTask timerTask = new StateTimerTask(host, 10, page.screenType);
                    try {
                        cursorTimer.schedule(timerTask, 100, 100);
                    } catch (Exception ex) {
                        cursorCache = cursorText;
                        cursorTimer = null;
                    }
                }
                // The value is bottom-anchored one pixel below the row line, inside the box drawn
                // by drawTextRow under the label.
                g.drawString(cursorCache + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString(cursorText + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (page.screenType == 511 || page.screenType == 565
                || page.screenType == 514 || page.screenType == 700) {
            if (cursorTimer == null) {
                cursorTimer = new Timer();
                StateTimerTask timerTask = new StateTimerTask(host, 10, page.screenType);
                try {
                    cursorTimer.schedule(timerTask, 100, 100);
                } catch (Exception ex) {
                    cursorCache = cursorText;
                    cursorTimer = null;
                }
            }
            g.drawString(cursorCache, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawString(cursorText, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        // An empty second label means a single field. Its y is returned without drawing anything
        // more.
        if (label2.length() == 0) {
            return y;
        }
        y += rowHeight;
        drawTextRow(g, label2, y);
        y += rowHeight;
        if (page.inputMode == 2) {
            cursorText2 = page.inputText;
            // The second field follows the same pattern with its own text, cache and timer posting
            // event 11. The list of screen types here also includes 555.
            if (page.screenType == 555 || page.screenType == 511
                    || page.screenType == 565 || page.screenType == 514
                    || page.screenType == 700) {
                if (cursorTimer2 == null) {
                    cursorTimer2 = new Timer();
                    StateTimerTask timerTask = new StateTimerTask(host, 11, page.screenType);
                    try {
                        cursorTimer2.schedule(timerTask, 100, 100);
                    } catch (Exception ex) {
                        cursorCache2 = cursorText2;
                        cursorTimer2 = null;
                    }
                }
                g.drawString(cursorCache2 + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString(cursorText2 + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (page.screenType == 555 || page.screenType == 511
                || page.screenType == 565 || page.screenType == 514
                || page.screenType == 700) {
            if (cursorTimer2 == null) {
                cursorTimer2 = new Timer();
                StateTimerTask timerTask = new StateTimerTask(host, 11, page.screenType);
                try {
                    cursorTimer2.schedule(timerTask, 100, 100);
                } catch (Exception ex) {
                    cursorCache2 = cursorText2;
                    cursorTimer2 = null;
                }
            }
            g.drawString(cursorCache2, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawString(cursorText2, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        return y;
    }

    /**
     * Draws a label bottom-anchored at y, then a box starting at y and one row tall. The box
     * encloses the value line that callers draw a row lower.
     */
    private void drawTextRow(Graphics g, String text, int y) {
        g.drawString(text, 1, y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRect(1, y, width - 3, rowHeight);
    }

    /**
     * Draws page.table as a table indexed [column][row]: column 0 as labels plus up to two value
     * columns, chosen by page.columns. Colours come from page.colors with the same indexing. Rows
     * are paged by rowCount below the title bar.
     */
    private void drawPriceColumns(Graphics g) {
        int contentY = height;
        if (page.screenType != 9) {
            contentY += rowGap;
        }
        // With hideAmount the label column is left-aligned at x 0. Otherwise it is right-aligned
        // at the width of "9999.99"; alignment 8 is Graphics.RIGHT and 4 is Graphics.LEFT.
        int leftX = page.hideAmount ? 0 : ScreenFont.stringWidth("9999.99");
        int leftAlign = 8;
        if (page.hideAmount) {
            leftAlign = 4;
        }
        int midX = width;
        int rightX = width;
        // Both value columns are right-aligned at the screen edge unless there are three columns.
        // Then screen types 3 and 1 pull the middle column to just right of centre, and type 1
        // also leaves 11 pixels at the right for an arrow icon.
        if (page.columns > 2) {
            if (page.screenType == 3) {
                midX = width / 2 + ScreenFont.stringWidth("卖");
            } else if (page.screenType == 1) {
                midX = width / 2 + ScreenFont.stringWidth("99:");
                rightX = width - 11;
            }
        }
        // The value columns are normally columns 1 and 2. A three-column page whose table has
        // fewer columns falls back to the last two, e.g. table.length 2 gives columns 0 and 1.
        int midCol = 1 + 0 * (page.columns - 1);
        int rightCol = 2 + 0 * (page.columns - 1);
        int maxCol = page.table.length - 1;
        if (page.columns == 3 && rightCol > maxCol) {
            midCol = maxCol - 1;
            rightCol = maxCol;
        }
        // Because the table is column-major, the length of column 0 is the number of rows. An
        // empty column 0 means no rows are drawn.
        int dataCols = page.table[0] != null ? page.table[0].length : 0;
        for (int i = 0; i < rowCount; i++) {
            int dataRow = page.pageIndex * rowCount + i;
            // contentY is advanced before each row because text is bottom-anchored. A top edge is
            // therefore contentY - rowHeight.
            contentY += rowHeight;
            if (dataRow >= dataCols) {
                break;
            }
            // On pageType 10, screen type 3, a divider line is drawn above the rows whose labels
            // are "卖五" or "买一".
            if (page.pageType == 10 && page.screenType == 3
                    && (page.table[0][dataRow].equals("卖五") || page.table[0][dataRow].equals("买一"))) {
                g.setColor(ThemeColors.dividerColors[Settings.themeIndex]);
                g.drawLine(0, contentY - rowHeight, width, contentY - rowHeight);
            }
            if (page.showHighlight && page.rowIndex == dataRow) {
                drawHighlight(g, height + i * rowHeight, 1);
            }
            if (page.table[0][dataRow] != null) {
                g.setColor(page.colors[0][dataRow]);
                g.drawString(page.table[0][dataRow], leftX, contentY, leftAlign | Graphics.BOTTOM);
            }
            if (page.columns > 1) {
                if (page.table.length > 1 && page.table[midCol][dataRow] != null) {
                    g.setColor(page.colors[midCol][dataRow]);
                    g.drawString(page.table[midCol][dataRow], midX, contentY, Graphics.RIGHT | Graphics.BOTTOM);
                }
                if (page.columns > 2 && page.table.length > 1 && page.table[rightCol][dataRow] != null) {
                    // On screen type 1 the right column text uses the theme accent colour. Its
                    // colors entry, when it is 0, 1 or 2, instead selects an image from
                    // App.ImageUpDown, drawn at the right edge and centred on the row.
                    if (page.screenType == 1) {
                        g.setColor(ThemeColors.accentColors[Settings.themeIndex]);
                        g.drawString(page.table[rightCol][dataRow], rightX, contentY, Graphics.RIGHT | Graphics.BOTTOM);
                        if (page.colors[rightCol][dataRow] >= 0 && page.colors[rightCol][dataRow] <= 2) {
                            g.drawImage(App.ImageUpDown[Settings.themeIndex][page.colors[rightCol][dataRow]],
                                    width, contentY - rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                        }
                    } else {
                        g.setColor(page.colors[rightCol][dataRow]);
                        g.drawString(page.table[rightCol][dataRow], rightX, contentY, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }
            }
        }
    }

}
