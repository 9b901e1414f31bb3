package app.trade;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Draws the overlays of a chart or table page: a value box beside a vertical cursor that lists
 * column labels and the values of the row under it, signal tip panels with placeholders filled in,
 * paged text lists, check-box item lists and paged label/value screens. All of it reads shared
 * static state in AppState (tableData, pageIndex, pageCount, selectedIndex, lines) plus inherited
 * fields such as level, cursorX, boxX and boxWidth. In tableData, row 0 holds the column labels
 * and row level+1 holds the values for the cursor position. For pageType 12 and "zjlc" pages, the
 * first two cells of that row are x and y pixel positions, not data. drawRows must call
 * drawRowHighlight before drawing any text, because that call sets boxX, boxWidth and
 * AppState.pageCount.
 */



/**
 * 表格页面
 *
 */
public class StockTablePage extends BasePage {

    // 画数值框的背景与光标线，返回每页行数
    private int drawRowHighlight(Graphics g, int lineCount) {
        // labelWidth is the width of the label column. Compact layout reserves the width of one character;
        // otherwise it uses findWidest on the header row, whose result is used here as a pixel
        // width.
        int labelWidth;
        if (compactLayout) {
            labelWidth = ScreenFont.stringWidth("开");
        } else {
            labelWidth = findWidest(AppState.tableData[0], true);
        }
        // With false, findWidest is used as an index into the row, and the cell at that index sets
        // the value column width.
        int widestIndex = findWidest(AppState.tableData[level + 1], false);
        // This is the cursor's x position. pageType 11 takes cursorX directly; other pages parse
        // cell 0 of the current row, which throws NumberFormatException if that cell is not
        // numeric.
        int cursorLineX = AppState.pageType == 11 ? cursorX : Integer.parseInt(AppState.tableData[level + 1][0]);
        String widest = AppState.tableData[level + 1][widestIndex];
        boxWidth = labelWidth + ScreenFont.stringWidth(widest);
        // In compact layout the box is never narrower than the width of the sample text "最新
        // 666.66".
        if (compactLayout && boxWidth < ScreenFont.stringWidth("最新 666.66")) {
            boxWidth = ScreenFont.stringWidth("最新 666.66");
        }
        // 光标在左半边时框放在右边
        if (cursorLineX < (ScreenLayout.chartRight - ScreenLayout.chartLeft) / 2 + ScreenLayout.chartLeft) {
            boxX = (screenWidth - boxWidth) - 2;
        } else {
            // The box is on the left edge, inset by 1px only in non-compact layout when layoutMode
            // is nonzero.
            boxX = (!compactLayout && ResourceLoader.layoutMode != 0) ? 1 : 0;
        }
        // These pages draw a crosshair: a horizontal line at the row's y (cell 1) and a vertical
        // line at its x (cell 0), both shifted down by contentTop+headerHeight. Other pages draw
        // only the vertical line at cursorX.
        if (AppState.pageType == 12 || AppState.pageCode.equals("zjlc")) {
            // The lines use the opposite theme's box colour (theme 0 takes index 1, any other
            // theme takes index 0), so they contrast with the box fill drawn in
            // boxColors[themeIndex].
            g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
            int lineY = Integer.parseInt(AppState.tableData[level + 1][1]) + contentTop + headerHeight;
            g.drawLine(ScreenLayout.chartLeft, lineY, ScreenLayout.chartRight, lineY);
            int lineX = Integer.parseInt(AppState.tableData[level + 1][0]);
            g.drawLine(lineX, ScreenLayout.chartTop + contentTop + headerHeight, lineX,
                    ScreenLayout.chartBottom + contentTop + headerHeight);
        } else {
            g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
            g.drawLine(cursorX, ScreenLayout.chartTop + contentTop + headerHeight, cursorX,
                    ScreenLayout.chartBottom + contentTop + headerHeight);
        }
        g.setColor(ColorTheme.boxColors[Settings.themeIndex]);
        // boxHeight starts as the box height for all lineCount rows. When that exceeds chartBottom, the rows are
        // split into pages of listHeight/fontHeight rows. For example, 25 rows with 10 per page
        // gives pageCount 3, and the last page (index 2) is 5 rows tall.
        int boxHeight = ScreenFont.getHeight() * lineCount;
        int pageRows;
        if (boxHeight > ScreenLayout.chartBottom) {
            pageRows = listHeight / ScreenFont.getHeight();
            if (lineCount % pageRows == 0) {
                AppState.pageCount = lineCount / pageRows;
            } else {
                AppState.pageCount = (lineCount / pageRows) + 1;
            }
            if (AppState.pageIndex == AppState.pageCount - 1) {
                boxHeight = (lineCount - (AppState.pageIndex * pageRows)) * ScreenFont.getHeight();
            } else {
                boxHeight = pageRows * ScreenFont.getHeight();
            }
        } else {
            // When everything fits, a single page holds all lineCount rows, and lineCount is returned as the
            // per-page count.
            pageRows = lineCount;
        }
        g.fillRect(boxX, 1 + contentTop + headerHeight, boxWidth, boxHeight);
        g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
        g.drawRect(boxX, 1 + contentTop + headerHeight, boxWidth, boxHeight);
        return pageRows;
    }

    /**
     * Only draws when showPopup is set. It draws one line per string, with the string at the box's
     * left and a second text right-aligned to the box's right edge.
     */
    private void drawPopupBox(Graphics g, String[] names) {
        g.setFont(ScreenFont);
        if (showPopup) {
            // The box height is one font line per string.
            int boxHeight = ScreenFont.getHeight() * names.length;
            g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
            g.drawLine(0, 0, 0, 0);
            g.setColor(ColorTheme.boxColors[Settings.themeIndex]);
            boxX = screenWidth - boxWidth;
            g.fillRect(boxX, 0, boxWidth, boxHeight);
            g.setColor(0xff0000);
            g.drawRect(boxX, 0, boxWidth, boxHeight);
            int y = 0;
            for (int i = 0; i < names.length; i++) {
                g.setColor(ColorTheme.labelColors[Settings.themeIndex]);
                g.drawString(names[i], boxX + 2, y, 0);
                String value = null;
                String text = new StringBuffer().append("").append(value).toString();
                g.drawString(text, (boxX + boxWidth) - ScreenFont.stringWidth(text), y, 0);
                y += ScreenFont.getHeight();
            }
        }
    }

    /**
     * Shows the signal image /res/k<signalIndex>.png at the bottom-left, plus a tip panel on the
     * right half of the screen. In the tip, the placeholders are replaced by buyValues.
     */
    private void drawBuyInfo(Graphics g) {
        // The tip list is split once and cached in signalTips for later paints.
        if (signalTips == null) {
            signalTips = splitPipe(ResourceLoader.signalTipText);
        }
        if (signalIndex > 0) {
            try {
                // If the image fails to load, the error is ignored and the text panel is still
                // drawn.
                Image image = Image.createImage(new StringBuffer().append("/res/k").append(signalIndex).append(".png").toString());
                g.drawImage(image, 0, contentHeight() - image.getHeight(), 0);
            } catch (Exception e) {
            }
            if (signalIndex > 0) {
                // signalIndex is 1-based into the tip list, and the first character of each tip
                // entry is dropped.
                String tip = signalTips[signalIndex - 1].substring(1, signalTips[signalIndex - 1].length());
                String[] placeholders = {"&BuyDay", "&BuyPrice", "&AimPrice"};
                // 用实际数值替换提示文字中的占位符
                for (int i = 0; i < placeholders.length; i++) {
                    // Each placeholder takes the buyValues entry at its own position: &BuyDay uses
                    // [0], &BuyPrice [1], &AimPrice [2]. Only the first occurrence is replaced,
                    // and a placeholder at position 0 is left as is because the test is > 0.
                    int pos = tip.indexOf(placeholders[i]);
                    if (pos > 0) {
                        String before = tip.substring(0, pos);
                        String after = tip.substring(pos + placeholders[i].length());
                        // If buyValues has fewer entries than the placeholder list, the later
                        // placeholders stay unreplaced.
                        for (int j = 0; j < buyValues.length; j++) {
                            if (i == j) {
                                tip = new StringBuffer().append(before).append(buyValues[j]).append(after).toString();
                            }
                        }
                    }
                }
                tipText = tip;
                // The tip is wrapped to half the screen width. The panel is one line taller than
                // the wrapped text and sits 1px above contentHeight().
                Vector wrapped = fillOptionArrays(tipText, screenWidth / 2);
                int panelHeight = ((wrapped.size() + 1) * ScreenFont.getHeight());
                g.setColor(0);
                g.fillRect(screenWidth / 2, contentHeight() - panelHeight - 1, (screenWidth / 2) - 2, panelHeight);
                g.setColor(8323072);
                g.drawRect(screenWidth / 2, contentHeight() - panelHeight - 1, (screenWidth / 2) - 2, panelHeight);
                g.setColor(0xffffff);
                if (wrapped != null && wrapped.size() > 0) {
                    int lineY = (contentHeight() - panelHeight) - 2;
                    int line = 0;
                    // At most rowsPerPage-1 lines are drawn, each lineHeight lower. Anchor 36 is
                    // BOTTOM|LEFT, so y is each line's bottom.
                    while (line < rowsPerPage - 1 && line < wrapped.size()) {
                        lineY += lineHeight;
                        g.drawString((String) wrapped.elementAt(line), screenWidth / 2, lineY, Graphics.BOTTOM | Graphics.LEFT);
                        line++;
                    }
                }
            }
        }
    }

    // 按'|'分割字符串，每段以'|'结尾
    private static String[] splitPipe(String text) {
        // There is one entry per '|' and each entry ends before its '|'. For example, "a|b|" gives
        // ["a","b"]. Text after the last '|' is dropped, and text with no '|' gives an empty
        // array.
        int count = ScreenLayout.countChar(text, '|');
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('|', start);
            parts[i] = text.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    private void drawRows(Graphics g, int count) {
        // Requests a garbage collection before the image-heavy drawing below.
        System.gc();
        // The header images are laid left to right, each starting at the previous one's right
        // edge. Any exception, such as a null image, stops the row without an error.
        if (MenuNode.staticTable != null) {
            int x = 0;
            try {
                for (int i = 0; i < MenuNode.staticTable.length; i++) {
                    g.drawImage(headerImages[i], x, contentTop + headerHeight, Graphics.TOP | Graphics.LEFT);
                    x += headerImages[i].getWidth();
                }
            } catch (Exception e) {
            }
        }

        // The value box is drawn only when the popup flag is on and the caller passes a positive
        // count.
        if (showPopup && count > 0) {
            if (compactLayout) {
                // Compact mode takes its labels from ColorTheme, chosen by subType. Normal pages
                // then switch to the header row of tableData. pageType 12 and "zjlc" pages keep
                // the theme labels and skip the two coordinate cells (offset 2).
                String[] rowLabels = AppState.subType == 11 ? ColorTheme.compactLabels : ColorTheme.defaultLabels;
                int labelCount;
                int columnCount;
                int offset;
                if (AppState.pageType != 12 && !AppState.pageCode.equals("zjlc")) {
                    columnCount = AppState.tableData[level].length;
                    if (AppState.tableData != null) {
                        rowLabels = AppState.tableData[0];
                    }
                    labelCount = rowLabels.length;
                    offset = 0;
                } else {
                    labelCount = rowLabels.length;
                    columnCount = AppState.tableData[level].length - 2;
                    offset = 2;
                }
                // This call must come before any text, because it sets boxX and boxWidth and
                // returns the number of rows per page.
                int pageRows = drawRowHighlight(g, labelCount);
                int y = contentTop + 1 + headerHeight;
                // labelIndex runs over the current page's labels; the loop ends at the page's last row, the
                // last label, or when labelIndex plus offset reaches the column count.
                for (int labelIndex = AppState.pageIndex * pageRows; labelIndex < (AppState.pageIndex + 1) * pageRows && labelIndex < rowLabels.length && labelIndex + offset < columnCount; labelIndex++) {
                    g.setColor(ColorTheme.labelColors[Settings.themeIndex]);
                    g.drawString(rowLabels[labelIndex], boxX, y, 0);
                    // The colour arrays are flat, one row after another, each columnCount wide.
                    // For example, level 0, columnCount 6 and labelIndex 2 read entry 8.
                    int colorIndex = ((level + 1) * columnCount) + labelIndex;
                    g.setColor(AppState.cellRed[colorIndex], AppState.cellGreen[colorIndex], AppState.cellBlue[colorIndex]);
                    String value = AppState.tableData[level + 1][labelIndex + offset];
                    g.drawString(value, (boxX + 1) + (boxWidth - ScreenFont.stringWidth(value)), y, 0);
                    y += ScreenFont.getHeight();
                }
            } else {
                // In non-compact mode rowCount is the number of value columns, excluding the two
                // coordinate cells on pageType 12 and "zjlc" pages.
                if (AppState.pageType != 12 && !AppState.pageCode.equals("zjlc")) {
                    rowCount = AppState.tableData[level].length;
                } else {
                    rowCount = AppState.tableData[level].length - 2;
                }
                int pageRows = drawRowHighlight(g, rowCount);
                int y = contentTop + 1 + headerHeight;
                int col;
                for (int i = 0; i < pageRows && (col = (AppState.pageIndex * pageRows) + i) < rowCount; i++) {
                    if (ScreenLayout.useCellColors) {
                        // Labels take their colour from flat index col (header row); values take
                        // theirs from (level+1)*rowCount+col.
                        g.setColor(AppState.cellRed[col], AppState.cellGreen[col], AppState.cellBlue[col]);
                    } else {
                        g.setColor(ColorTheme.textColors[Settings.themeIndex]);
                    }
                    String value;
                    if (AppState.pageType != 12 && !AppState.pageCode.equals("zjlc")) {
                        g.drawString(AppState.tableData[0][col], boxX + 1, y, 0);
                        value = AppState.tableData[level + 1][col];
                    } else {
                        g.drawString(AppState.tableData[0][col + 2], boxX + 1, y, 0);
                        value = AppState.tableData[level + 1][col + 2];
                    }
                    int colorIndex = ((level + 1) * rowCount) + col;
                    if (ScreenLayout.useCellColors) {
                        g.setColor(AppState.cellRed[colorIndex], AppState.cellGreen[colorIndex], AppState.cellBlue[colorIndex]);
                    } else {
                        g.setColor(ColorTheme.textColors[Settings.themeIndex]);
                    }
                    // Anchor 24 is TOP|RIGHT, so values are right-aligned to the box's right edge.
                    g.drawString(value, boxX + boxWidth, y, Graphics.TOP | Graphics.RIGHT);
                    y += ScreenFont.getHeight();
                }
            }
        }
        // In compact layout a signal tip is shown. pageType 12 reads the tip number from the table
        // cell at column signalIndex; other pages use drawBuyInfo.
        if (compactLayout) {
            if (AppState.pageType == 12) {
                if (tableSignalTips == null) {
                    tableSignalTips = splitPipe(ResourceLoader.tableSignalTipText);
                }
                int tipNumber;
                // A parsed cell value of 0 or less means there is no tip for this row.
                if (signalIndex > 0 && (tipNumber = Integer.parseInt(AppState.tableData[level + 1][signalIndex])) > 0) {
                    String tip = tableSignalTips[tipNumber - 1].substring(1, tableSignalTips[tipNumber - 1].length());
                    String[] placeholders = {"&BuyDay", "&BuyPrice", "&AimPrice"};
                    for (int i = 0; i < placeholders.length; i++) {
                        int pos = tip.indexOf(placeholders[i]);
                        if (pos > 0) {
                            String before = tip.substring(0, pos);
                            String after = tip.substring(pos + placeholders[i].length());
                            // A placeholder is replaced by the value of any column from
                            // signalIndex on whose header label appears inside the placeholder
                            // name after position 0. For example, a header "BuyDay" matches
                            // "&BuyDay". If several columns match, the last one wins.
                            for (int col = signalIndex; col < AppState.tableData[level].length; col++) {
                                if (placeholders[i].indexOf(AppState.tableData[0][col]) > 0) {
                                    tip = new StringBuffer().append(before).append(AppState.tableData[level + 1][col]).append(after).toString();
                                }
                            }
                        }
                    }
                    tipText = tip;
                    // This panel is wrapped to the full screen width, less 2px.
                    Vector wrapped = fillOptionArrays(tipText, screenWidth - 2);
                    int panelHeight = ((wrapped.size() + 1) * ScreenFont.getHeight());
                    g.setColor(0);
                    g.fillRect(1, contentHeight() - panelHeight - 1, screenWidth - 1, panelHeight);
                    g.setColor(8323072);
                    g.drawRect(1, contentHeight() - panelHeight - 1, screenWidth - 2, panelHeight);
                    g.setColor(0xffffff);
                    if (wrapped != null && wrapped.size() > 0) {
                        int lineY = (contentHeight() - panelHeight) - 2;
                        for (int line = 0; line < rowsPerPage - 1 && line < wrapped.size(); line++) {
                            lineY += lineHeight;
                            g.drawString((String) wrapped.elementAt(line), 1, lineY, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }
                // Returning here keeps drawBuyInfo from also drawing on pageType 12.
                return;
            }
            drawBuyInfo(g);
        }
    }

    /**
     * Draws the body text list for the current screen id, paged by rowsPerPage. It wraps items,
     * highlights the selected row and scrolls a selected line that is too wide.
     */
    private void drawDetail(Graphics g) {
        if (AppState.screenId == 711) {
            return;
        }
        if (AppState.listMode == 0) {
            return;
        }
        // For these screens, listMode 3 or no items shows a centred "no content" message (anchor
        // 17 is TOP|HCENTER) one line above the middle.
        if ((AppState.listMode == 3 || AppState.itemCount <= 0) && (AppState.screenId == 301 || AppState.screenId == 302 || AppState.screenId == 11 || AppState.screenId == 705 || AppState.screenId == 704 || AppState.screenId == 303 || AppState.screenId == 812 || AppState.screenId == 676)) {
            g.drawString("没有内容", screenWidth / 2, (contentHeight() / 2) - lineHeight, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        // Quote-style pages apply any pending column layout first, then hand drawing to
        // drawQuoteList.
        if (AppState.screenId == 630 || AppState.pageType == 3 || AppState.pageCode.equals("zjlc")) {
            if (AppState.columnLayout != null) {
                layoutColumns(AppState.columnLayout);
            }
            drawQuoteList(g);
        } else {
            // The page follows the selection, so the selected row is always visible. For example,
            // selectedIndex 23 with 10 rows per page gives page 2. Because of operator precedence,
            // screens 812 and 676 apply even when pageType is 2.
            if (AppState.pageType != 2 && (AppState.screenId == 301 || AppState.screenId == 302 || AppState.screenId == 11 || AppState.screenId == 705 || AppState.screenId == 704 || AppState.screenId == 303) || AppState.screenId == 812 || AppState.screenId == 676) {
                AppState.pageIndex = AppState.selectedIndex / rowsPerPage;
            }
            int firstLine = AppState.pageIndex * rowsPerPage;
            int y = contentTop;
            // The header height is added to the start y except for the listed screens.
            if (AppState.screenId != 602 && AppState.screenId != 676 && AppState.screenId != 812 && AppState.screenId != 604 && AppState.screenId != 601 && AppState.screenId != 302 && (!serviceCode.equals("JHFUND.0.") || !(AppState.screenId == 705 || AppState.screenId == 704 || AppState.screenId == 303))) {
                y += headerHeight;
            }
            // In listMode 1, itemLineStarts[k] is the first wrapped-line number of item k, and
            // firstLine..lastLine is the window of line numbers shown on this page.
            if (AppState.listMode == 1) {
                if (AppState.itemLineStarts == null || AppState.items == null) {
                    return;
                }
                int lastLine = firstLine + rowsPerPage - 1;
                if (AppState.itemCount <= 0) {
                    return;
                }
                // 找出本页第一行所在的条目
                int firstItem = 0;
                // The scan finds the item containing line firstLine: the first k whose start exceeds firstLine,
                // minus one. If no start exceeds firstLine, it begins from item 0, and the window check
                // below still skips the earlier lines.
                for (int k = 1; k < AppState.itemCount; k++) {
                    if (firstLine < AppState.itemLineStarts[k]) {
                        firstItem = k - 1;
                        break;
                    }
                }
                AppState.lines = new Vector();
                if (AppState.screenId != 705 && AppState.screenId != 704 && AppState.screenId != 303 && AppState.screenId != 301 && AppState.screenId != 11 && AppState.screenId != 812 && AppState.screenId != 676) {
                    int lineNo = AppState.itemLineStarts[firstItem];
                    for (int item = firstItem; item < AppState.itemCount; item++) {
                        // Numbering here is the item index + 1, because the enclosing condition
                        // already excludes the screens that use numberBase.
                        Vector wrapped = fillOptionArrays(new StringBuffer()
                                .append(item + (AppState.screenId != 705 && AppState.screenId != 704 && AppState.screenId != 303 && AppState.screenId != 301
                                        && AppState.screenId != 11 && AppState.screenId != 812 && AppState.screenId != 676 ? 1 : AppState.numberBase))
                                .append(". ").append(AppState.items[item]).toString(), screenWidth);
                        if (wrapped != null && wrapped.size() > 0) {
                            for (int j = 0; j < wrapped.size(); j++) {
                                // Only wrapped lines whose running number falls inside the page
                                // window are kept, and wrapping stops as soon as the number passes
                                // the window end.
                                if (lineNo >= firstLine && lineNo <= lastLine) {
                                    AppState.lines.addElement(wrapped.elementAt(j));
                                }
                                lineNo++;
                                if (lineNo > lastLine) {
                                    break;
                                }
                            }
                            wrapped.removeAllElements();
                        }
                        if (lineNo > lastLine) {
                            break;
                        }
                    }
                } else {
                    // These screens do not wrap. firstLine is used as an item index, one line per item
                    // numbered from numberBase, and only the first rowsPerPage lines are drawn.
                    for (int item = firstLine; item < AppState.itemCount; item++) {
                        AppState.lines.addElement(new StringBuffer().append(item + AppState.numberBase).append(". ").append(AppState.items[item]).toString());
                    }
                }
                g.setColor(ColorTheme.textColors[Settings.themeIndex]);
                for (int row = 0; row < rowsPerPage && row < AppState.lines.size(); row++) {
                    int lineIndex = firstLine + row;
                    if (AppState.selectedIndex == lineIndex) {
                        drawHighlight(g, y, 1);
                    }
                    y += lineHeight;
                    String line = (String) AppState.lines.elementAt(row);
                    // A selected line wider than the screen scrolls. A single timer is created
                    // with a 50ms delay and a 100ms period, and x = screenWidth - (scrollOffset
                    // mod (textWidth+screenWidth)). For example, with width 240 and text 300,
                    // offset 0 starts at x 240 and offset 540 wraps back to 240.
                    if (ScreenFont.stringWidth(line) > screenWidth && AppState.selectedIndex == lineIndex) {
                        // 选中行过长时滚动显示
                        if (scrollTimer == null) {
                            scrollTimer = new Timer();
                            StateTimerTask scrollTask = new StateTimerTask(Display, 5, AppState.screenId);
                            try {
                                scrollTimer.schedule(scrollTask, 50L, 100L);
                            } catch (Exception e) {
                            }
                        }
                        g.drawString(line, Display.screenWidth - (scrollOffset % (ScreenFont.stringWidth(line) + Display.screenWidth)), y, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawString(line, 0, y, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                // The lines are discarded after drawing, so listMode 1 rebuilds them on every
                // paint.
                AppState.lines.removeAllElements();
                AppState.lines = null;
                return;
            }
            g.setColor(ColorTheme.textColors[Settings.themeIndex]);
            // Other list modes read AppState.lines as already filled. For example, 23 lines at 10
            // per page gives 3 pages, and the selection moves to the first line of the current
            // page.
            AppState.pageCount = (AppState.lines.size() / rowsPerPage) + (AppState.lines.size() % rowsPerPage > 0 ? 1 : 0);
            AppState.selectedIndex = AppState.pageIndex * rowsPerPage;
            for (int i = AppState.selectedIndex; i < AppState.selectedIndex + rowsPerPage && i < AppState.lines.size(); i++) {
                y += lineHeight;
                g.drawString((String) AppState.lines.elementAt(i), 0, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws one page of checkItems, each with a selected or unselected image and "code-name" text.
     * Anchor 6 (VCENTER|LEFT) centres the image on the middle of the row.
     */
    private void drawImageItems(Graphics g) {
        int width = App.ImageSelect.getWidth();
        int textX = width + 8;
        int halfRow = lineHeight / 2;
        int y = contentTop;
        int first = AppState.pageIndex * rowsPerPage;
        // A null or empty checkItems draws nothing, and the row loop stops at the last item.
        int size = checkItems == null ? 0 : checkItems.size();
        if (size <= 0) {
            return;
        }
        g.setColor(ColorTheme.textColors[Settings.themeIndex]);
        for (int i = 0; i < rowsPerPage; i++) {
            int index = first + i;
            if (index >= size) {
                return;
            }
            ColumnSpec columnSpec = (ColumnSpec) checkItems.elementAt(index);
            if (AppState.selectedIndex == index) {
                drawHighlight(g, y, 1);
            }
            y += lineHeight;
            g.drawImage(columnSpec.selected ? App.ImageSelect : App.ImageUnSelect, 4, y - halfRow, Graphics.VCENTER | Graphics.LEFT);
            g.drawString(new StringBuffer().append(columnSpec.code).append("-").append(columnSpec.name).toString(), textX, y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Draws a page of white "label:" lines at x 10 from y 28, with the matching yellow values in a
     * second column. Rows step by font height + 3. For example, screenHeight 320, headerHeight 20
     * and font height 17 give a step of 20 and (320-20-28)/20 = 13 rows per page, so 30 labels
     * make 3 pages.
     */
    private void drawLabelsAndValues(Graphics g, String[] names, String[] values, int i) {
        int y = 28;
        int valueX = 0;
        int valueY = 28;
        Font font = g.getFont();
        int lineStep = font.getHeight() + 3;
        int pageRows = (screenHeight - headerHeight - 28) / lineStep;
        int pages = (names.length + pageRows - 1) / pageRows;
        // An out-of-range pageIndex is reset to the first page, for example after the label list
        // becomes shorter.
        if (AppState.pageIndex > pages - 1 || AppState.pageIndex < 0) {
            AppState.pageIndex = 0;
        }
        g.setColor(0xffffff);
        int labelIndex = AppState.pageIndex * pageRows;
        int labelCount = 0;
        while (labelCount < names.length && labelCount < names.length && labelIndex <= names.length - 1 && labelIndex <= ((AppState.pageIndex + 1) * pageRows) - 1) {
            // The value column starts 10px after the widest label, which itself starts at x 10.
            valueX = 10 + findWidest(names, true) + 10;
            g.drawString(new StringBuffer().append(names[labelIndex]).append(":").toString(), 10, y, Graphics.TOP | Graphics.LEFT);
            y += lineStep;
            labelCount++;
            labelIndex++;
        }
        // The values reuse the labels' page start and start y, so each value lines up with its
        // label.
        if (values != null) {
            g.setColor(0xffff00);
            int valueCount = 0;
            int valueIndex = AppState.pageIndex * pageRows;
            while (valueCount < values.length && valueCount < values.length && valueIndex <= names.length - 1 && valueIndex <= ((AppState.pageIndex + 1) * pageRows) - 1) {
                g.drawString(values[valueIndex], valueX, valueY, Graphics.TOP | Graphics.LEFT);
                valueY += lineStep;
                valueCount++;
                valueIndex++;
            }
        }
    }


	/*
	 * Paints the body of a trading screen, choosing one layout by quoteState.screenId: paged
	 * single-column lists, a numbered fallback menu, and three labelled input forms. All lists follow
	 * one pattern: the visible slice comes from quoteState.page and rowsPerPage, and the row equal to
	 * quoteState.selectedRow is highlighted. Forms copy quoteState.inputText into whichever field has
	 * focus (quoteState.focusField), so painting is also the step that stores typed text into shared
	 * fields such as alertCode, secondInput and thirdInput. Password rows lazily create repeating
	 * java.util.Timer tasks, each guarded by a null check so a timer field holds one timer at a time.
	 * Every branch returns, so one call draws exactly one screen.
	 */

	/**
	 * Works on fields not declared in this class, such as items, font, lineHeight, width and the timer
	 * fields, so their state is shared with the rest of the hierarchy.
	 */

    private void paintScreen(Graphics g) {
        // topY starts at the list top and advances one lineHeight per drawn row; the forms derive
        // their own y from it instead.
        int topY = StockTablePage.listTop;

        // account list
        if (quoteState.screenId == 551) {
            // A null account list draws nothing; an empty one draws nothing because the loop exits
            // on its first bounds check.
            if (items == null)
                return;

            App.ImageSelect.getWidth();
            // Every drawString in this method passes anchor 36, which is Graphics.LEFT (4) plus
            // Graphics.BOTTOM (32), so the y given is the bottom edge of the text.
            g.setColor(Theme.textColor[Settings.schemeIndex]);

            for (int i = 0; i < rowsPerPage; i++) {
                // Rows are addressed globally: with rowsPerPage 6 and page 2, i runs 0..5 and idx
                // covers entries 12..17; the loop stops early when the list ends partway through a
                // page.
                int idx = quoteState.page * rowsPerPage + i;
                if (idx >= items.size())
                    break;

                // The highlight uses topY before it is advanced, the top of the row, while the
                // text below uses the advanced value as its bottom anchor.
                if (quoteState.selectedRow == idx)
                    drawHighlight(g, topY, 1);

                topY += lineHeight;
                // Each element is cast to AccountEntry, so items must hold only that type or the
                // cast throws.
                g.drawString(((AccountEntry) items.elementAt(idx)).marketName + "-"
                        + ((AccountEntry) items.elementAt(idx)).accountNo, 1, topY, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        // price alert form
        if (quoteState.screenId == 815) {
            // Both the editing flag and the recorded focus field are set on every paint, not only
            // when a key is pressed.
            quoteState.editing = true;
            inputState = quoteState.focusField;
            // One label width serves all four rows, so every value column and underline starts at
            // the same x.
            int labelWidth = font.stringWidth("\u9884\u8b66\u4ee3\u7801:") + 2;
            int y = topY + lineHeight;

            // Only the focused field takes the live inputText; the others keep their last stored
            // value, so text typed here persists in alertCode after focus moves. The focused row
            // gets a box covering the row above its baseline and a trailing caret.
            if (quoteState.focusField == 1) {
                alertCode = quoteState.inputText;
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(alertCode + "|", labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(alertCode, labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u9884\u8b66\u4ee3\u7801:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            // The stock row has no focus case; alertStock is only displayed on this form.
            g.drawString(alertStock, labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u9884\u8b66\u80a1\u7968:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            if (quoteState.focusField == 2) {
                secondInput = quoteState.inputText;
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(secondInput + "|", labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString(secondInput, labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u4e0a\u9884\u8b66\u4ef7:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            if (quoteState.focusField == 3) {
                thirdInput = quoteState.inputText;
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(thirdInput + "|", labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString(thirdInput, labelWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u4e0b\u9884\u8b66\u4ef7:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawLine(labelWidth, y, width - 1, y);
            return;
        }

        // transfer form
        if (quoteState.screenId == 550) {
            quoteState.editing = true;
            inputState = quoteState.focusField;
            int labelWidth = font.stringWidth("\u8f6c\u8d26:") + 2;
            // Form rows begin one line below topY because text is anchored at its bottom edge.
            int y = topY + lineHeight;

            // Resets the selection when it is out of range or there is no list, so elementAt below
            // never gets a bad index; with null or empty items a newly constructed AccountEntry is
            // drawn instead.
            if (items == null || this.selectedIndex >= items.size())
                this.selectedIndex = 0;

            if (items != null && items.size() > 0)
                account = (AccountEntry) items.elementAt(this.selectedIndex);
            else
                account = new AccountEntry();

            if (quoteState.focusField == 1) {
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
            }
            g.setColor(Theme.textColor[Settings.schemeIndex]);
            // The account value starts 5 pixels past the label width, between the "<" ending the
            // label and the trailing ">".
            g.drawString(account.marketName + "-" + account.accountNo + ">", labelWidth + 5, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u8d26\u53f7:<", 1, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            // The password rows measure their own, wider label width from a doubled label, so
            // their value column starts further right than the account row's.
            int passwordWidth = font.stringWidth("\u8f6c\u8d26\u8f6c\u8d26:") + 2;
            if (quoteState.focusField == 2) {
                secondInput = quoteState.inputText;
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
                // The timer is created once and scheduled to run its task after 100 ms and then
                // every 100 ms; the null check stops a new Timer being made on each repaint. If
                // scheduling throws, the field goes back to null so a later paint tries again.
                if (tradeTimer == null) {
                    tradeTimer = new Timer();
                    StateTimerTask ttask = new StateTimerTask(display, 11, quoteState.screenId);
                    try {
                        tradeTimer.schedule(ttask, 100L, 100L);
                    } catch (Exception ignored) {
                        passwordText = secondInput;
                        tradeTimer = null;
                    }
                }

                g.setColor(Theme.textColor[Settings.schemeIndex]);
                // Non-empty input shows passwordText rather than the typed secondInput; with empty
                // input the empty text and caret are drawn and tradeTimer is cancelled and cleared,
                // so the next focused paint creates a new timer.
                if (!secondInput.equals(""))
                    g.drawString(passwordText + "|", passwordWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                else {
                    g.drawString(secondInput + "|", passwordWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                    if (tradeTimer != null)
                        tradeTimer.cancel();
                    tradeTimer = null;
                }
            } else {
                // The same timer setup runs when this row lacks focus, so a timer exists whichever
                // field is focused.
                if (tradeTimer == null) {
                    tradeTimer = new Timer();
                    StateTimerTask ttask = new StateTimerTask(display, 11, quoteState.screenId);
                    try {
                        tradeTimer.schedule(ttask, 100L, 100L);
                    } catch (Exception ignored) {
                    }
                }
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(passwordText, passwordWidth + 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            g.drawString("\u4ea4\u6613\u5bc6\u7801:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawLine(passwordWidth, y - 2, width - 1, y - 2);

            // The captcha row appears only when the setting equals "1"; otherwise y is not
            // advanced and the next row sits directly below the password row.
            if (Settings.captchaEnabled.equals("1")) {
                y += lineHeight;
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString("\u9a8c \u8bc1 \u7801:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
                int captchaWidth = font.stringWidth("\u9a8c \u8bc1 \u7801:") + 2;

                font.stringWidth("7894 ");
                // The entry underline runs from captchaWidth to width - captchaWidth, leaving a right strip
                // for the captcha text; with width 176 and captchaWidth 50 the line spans 50..126 and
                // the captcha starts at x 130.
                g.drawLine(captchaWidth, y - 2, width - captchaWidth, y - 2);
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawString(captchaText, width - captchaWidth + 4, y - 2, Graphics.BOTTOM | Graphics.LEFT);

                // When focused, the typed text and caret start at captchaWidth + 2, two pixels right of
                // the unfocused position.
                if (quoteState.focusField == 3) {
                    thirdInput = quoteState.inputText;
                    g.drawString(thirdInput + "|", captchaWidth + 2, y - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(Theme.focusColor[Settings.schemeIndex]);
                    g.drawRect(2, y - lineHeight, width - captchaWidth, lineHeight);
                } else {
                    g.drawString(thirdInput, captchaWidth, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            // Only accounts flagged needsCommPassword get this row; its box and underline are
            // sized from passwordWidth (three times it) rather than from the screen width.
            if (account.needsCommPassword) {
                int commLabelWidth = font.stringWidth("\u901a\u8baf\u5bc6\u7801:") + 2;
                y += lineHeight;
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                if (quoteState.focusField == 4) {
                    g.setColor(Theme.focusColor[Settings.schemeIndex]);
                    g.drawRect(0, y - lineHeight, passwordWidth * 3, lineHeight);

                    alertStock = quoteState.inputText;
                    inputState = quoteState.focusField;
                    // A separate timer field with task code 13 is used here, independent of
                    // tradeTimer.
                    if (commTimer == null) {
                        commTimer = new Timer();
                        StateTimerTask ttask = new StateTimerTask(display, 13, quoteState.screenId);
                        try {
                            commTimer.schedule(ttask, 100L, 100L);
                        } catch (Exception ignored) {
                        }
                    }
                    g.setColor(Theme.textColor[Settings.schemeIndex]);
                    g.drawString(commPasswordText + "|", commLabelWidth, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawString(commPasswordText, commLabelWidth, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawString("\u901a\u8baf\u5bc6\u7801:", 1, y, Graphics.BOTTOM | Graphics.LEFT);
                g.drawLine(passwordWidth, y, passwordWidth * 3, y);
            }
            return;
        }

        // Draws quoteState.listItems with the same paging and highlight rules as the account list;
        // a null array draws nothing.
        if (quoteState.screenId == 554) {
            if (quoteState.listItems == null)
                return;

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            for (int i = 0; i < rowsPerPage; i++) {
                int idx = quoteState.page * rowsPerPage + i;
                if (idx >= quoteState.listItems.length)
                    break;

                if (quoteState.selectedRow == idx)
                    drawHighlight(g, topY, 1);

                topY += lineHeight;
                g.drawString(quoteState.listItems[idx], 1, topY, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        // Identical drawing to the previous screen, over the same listItems array.
        if (quoteState.screenId == 584) {
            if (quoteState.listItems == null)
                return;

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            for (int i = 0; i < rowsPerPage; i++) {
                int idx = quoteState.page * rowsPerPage + i;
                if (idx >= quoteState.listItems.length)
                    break;

                if (quoteState.selectedRow == idx)
                    drawHighlight(g, topY, 1);

                topY += lineHeight;
                g.drawString(quoteState.listItems[idx], 1, topY, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        // trading login form
        if (quoteState.screenId == 585) {
            quoteState.editing = true;
            g.setColor(Theme.textColor[Settings.schemeIndex]);
            int y = topY + lineHeight;

            // Labels take a whole row here, and values are drawn on the following row at x 2, so
            // each field uses two lineHeights.
            drawTextRow(g, "\u4ea4\u6613\u5e10\u53f7", y);
            y += lineHeight;

            if (quoteState.focusField == 1) {
                alertCode = quoteState.inputText;
                g.drawString(alertCode + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString(alertCode, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            y += lineHeight;

            drawTextRow(g, "\u4ea4\u6613\u5bc6\u7801", y);
            y += lineHeight;

            if (quoteState.focusField == 2) {
                secondInput = quoteState.inputText;
                // Both focus paths make sure tradeTimer exists, so the first paint of this form
                // starts it whichever field has focus.
                if (tradeTimer == null) {
                    tradeTimer = new Timer();
                    StateTimerTask ttask = new StateTimerTask(display, 11, quoteState.screenId);
                    try {
                        tradeTimer.schedule(ttask, 100L, 100L);
                    } catch (Exception ignored) {
                    }
                }
                g.drawString(passwordText + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                if (tradeTimer == null) {
                    tradeTimer = new Timer();
                    StateTimerTask ttask = new StateTimerTask(display, 11, quoteState.screenId);
                    try {
                        tradeTimer.schedule(ttask, 100L, 100L);
                    } catch (Exception ignored) {
                    }
                }
            }
            g.drawString(passwordText, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);

            // This switch is read from the context's config, whereas the transfer form's captcha
            // switch comes from Settings.
            if (quoteState.getContext().getConfig().commPasswordEnabled.equals("1")) {
                y += lineHeight;
                drawTextRow(g, "\u901a\u8baf\u5bc6\u7801", y);
                y += lineHeight;
                if (quoteState.focusField == 3) {
                    thirdInput = quoteState.inputText;
                    if (commPasswordTimer == null) {
                        commPasswordTimer = new Timer();
                        // Uses task code 12 and its own timer field, separate from the transfer
                        // form's timers.
                        StateTimerTask ttask = new StateTimerTask(display, 12, quoteState.screenId);
                        try {
                            commPasswordTimer.schedule(ttask, 100L, 100L);
                        } catch (Exception ignored) {
                        }
                    }
                    g.drawString(commPasswordText2 + "|", 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    if (commPasswordTimer == null) {
                        commPasswordTimer = new Timer();
                        StateTimerTask ttask = new StateTimerTask(display, 12, quoteState.screenId);
                        try {
                            commPasswordTimer.schedule(ttask, 100L, 100L);
                        } catch (Exception ignored) {
                        }
                    }
                }
                g.drawString(commPasswordText2, 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        if (quoteState.screenId == 558) {
            // This screen paints nothing; a paint only triggers forward navigation while
            // forwardPending is set.
            if (quoteState.forwardPending)
                navigator.DisplayForward(display);
            return;
        }

        // Any other screen id falls through to the menu list; without menu items nothing is drawn.
        if (quoteState.menuItems == null)
            return;

        g.setColor(Theme.textColor[Settings.schemeIndex]);
        for (int j = 0; j < rowsPerPage; j++) {
            int idx = quoteState.page * rowsPerPage + j;
            if (idx >= quoteState.menuItems.length)
                break;
            if (quoteState.selectedRow == idx)
                drawHighlight(g, topY, 1);

            topY += lineHeight;
            // Numbers come from the global index plus one, so they continue across pages: with
            // rowsPerPage 5, page 1 begins at "6.".
            g.drawString((idx + 1) + "." + quoteState.menuItems[idx], 1, topY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

	/*
	 * Paints the body of one trading screen, picking a layout from appState.pageCode: password change
	 * forms, bank and transfer forms, date range queries, order entry, paged text lists, highlighted
	 * lists and a menu. Each branch starts from contentTop and moves a running y offset down by rowH
	 * per row, anchoring text at the bottom edge of that row. Values being typed come from
	 * appState.input and are copied into fields such as fieldA, fieldB, tradeInput and bankInput,
	 * which keep their text between paints. Secret fields are drawn from tradeMasked, bankMasked or
	 * loginMasked rather than the raw input, while a Timer created on first need runs a StockOpTask
	 * every 100 ms and is then reused.
	 */
	/**
	 * Each branch returns when done, so one call draws exactly one layout; a page code that
	 * matches no branch draws nothing in the body.
	 */
	private void paintScreen2(Graphics g){
		 
		 // offset is always the y of the bottom edge of the row just laid out, because every
		 // drawString below uses Graphics.BOTTOM and every highlight rectangle is drawn from
		 // offset-rowH.
		 int offset = contentTop;

		 // Password change pages share one form of old, new and confirm rows; only the label
		 // wording depends on the page code.
		 if(appState.pageCode==511 || appState.pageCode ==565 || appState.pageCode ==514 || appState.pageCode ==700){
			   // last_cursor records which field was focused on this paint, and dirty is set so
			   // the screen is repainted again while the form stays open.
			   last_cursor = appState.cursor;
		       appState.dirty = true;
		       
			      if(appState.pageCode==565)
			    	  offset = drawInfoLines(g,offset,"旧注册密码","新注册密码");
			      else if(appState.pageCode==700)
			    	  offset = drawInfoLines(g,offset,"旧资金密码","新资金密码");
			      else if(appState.pageCode==511)
					  offset = drawInfoLines(g,offset,"旧交易密码","新交易密码");
			      else
					  offset = drawInfoLines(g,offset,"旧密码","新密码");

		       // Skips one row after the two info lines so the confirm label sits below them.
		       offset += rowH;
		       
			      if(appState.pageCode==565)
			    	  drawTextRow(g,"确认注册密码",offset);
			      else if(appState.pageCode==700)
			    	  drawTextRow(g,"确认资金密码",offset);
			      else if(appState.pageCode==511)
			    	  drawTextRow(g,"确认交易密码",offset);
			      else
			    	  drawTextRow(g,"确认密码",offset);
		       
			      offset+=rowH;		     

			     	           
			       // Cursor 3 is the confirm field: the live input is copied into tradeInput and
			       // the caret "|" is appended only while this field has focus.
			       if(appState.cursor==3)
			        {
			           tradeInput= appState.input;
			           // The timer is created only while tradeTimer is null, so repeated paints
			           // reuse one task instead of stacking a new one every frame.
			           if(tradeTimer == null)
			           {
			        	   tradeTimer = new Timer();
			        	   StockOpTask task = new StockOpTask(display,12,appState.pageCode);                                  
			        	   try{
			        		   // First run after 100 ms, then every 100 ms, with the same task
			        		   // built from display, 12 and the current page code.
			        		   tradeTimer.schedule(task ,100,100);
			        	   }catch(Exception e)
			        	   {
			        		   // If scheduling throws, the shown text falls back to tradeInput and
			        		   // tradeTimer is cleared, so the next paint tries to create the
			        		   // timer again.
			        		   tradeMasked = tradeInput;
			        		   tradeTimer = null;
			        	   }
			           }
			           g.drawString(tradeMasked+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
			        }
			        else
			        {
			           // Without focus the same timer setup runs, so the masked text keeps being
			           // drawn even when the cursor is on another row.
			           if(tradeTimer == null)
			           {
			        	   tradeTimer = new Timer();
			        	   StockOpTask task = new StockOpTask(display,12,appState.pageCode);                                  
			        	   try{
			        		   tradeTimer.schedule(task ,100,100);
			        	   }catch(Exception e)
			        	   {
			        		   tradeMasked = tradeInput;
			        		   tradeTimer = null;
			        	   }
			           }
			           g.drawString(tradeMasked, 2, offset + 1, Graphics.BOTTOM|Graphics.LEFT); 
			        }  
			       return;
		 }
		 
			// Page 561 shows one detail record: selectionIndex picks the value row, offset by one
			// because labels[0] holds the headings.
			if(appState.pageCode==561)
		    {
		    	appState.selectedRow = selectionIndex;
				drawLabelsAndValues(g,labels[0],labels[selectionIndex+1],0);
				return;
		    }
		    else if(appState.pageCode==161 || appState.pageCode==621)
		    {
		    	appState.dirty = true;
			    // labelWidth is the width of one label plus 2 pixels; it serves as the x where values
			    // start, and labelWidth*3 bounds the underline and the focus box. For a label 60 pixels
			    // wide, labelWidth is 62, values start at x=62 and the line runs from 62 to 186.
			    int labelWidth = font.stringWidth("转账币种:") + 2;

			    offset += rowH;
		      
			    // The focus box spans the whole row from x=0 to labelWidth*3 and from offset-rowH down
			    // to offset, so it encloses both the label and the value.
			    if(appState.cursor==1)
			    {                       //画选中边框
			        g.setColor(Theme.borderColors[Session.colorIndex]);
			        g.drawRect(0,offset-rowH,labelWidth*3,rowH);
			    }
			    g.setColor(Theme.colors[Session.colorIndex]);
		        // Page 621 takes its bank names from bankNamesAlt and page 161 from bankNames,
		        // both indexed by the same bankIndex.
		        if(appState.pageCode==621)
		        	 g.drawString(Theme.bankNamesAlt[bankIndex], labelWidth, offset, Graphics.BOTTOM|Graphics.LEFT);
		        else
		        	 g.drawString(Theme.bankNames[bankIndex], labelWidth, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawString("转账银行:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawLine(labelWidth, offset, labelWidth*3, offset);
		        
		        offset += rowH;
		        // Cursor 4 is the bank password row; its focus box is drawn before the colour is
		        // reset, so the text does not take the border colour.
		        if(appState.cursor==4)
		        {
		               	g.setColor(Theme.borderColors[Session.colorIndex]);
		               	g.drawRect(0,offset-rowH,labelWidth*3,rowH);
		               	// The raw input is kept in bankInput, while what is drawn is bankMasked.
		               	bankInput = appState.input;
		               	g.setColor(Theme.colors[Session.colorIndex]);
		        	if(bankTimer == null)
		               {
		            	   bankTimer = new Timer();
		            	   StockOpTask bankTask = new StockOpTask(display,13,appState.pageCode);
		            	   try
		            	   {
		            		   // Scheduling errors are ignored here and bankTimer stays set, so
		            		   // unlike the trade timer there is no retry on a later paint.
		            		   bankTimer.schedule(bankTask ,100,100);
		            	   } catch(Exception e)
		            	   {
		            	   }
		               }   
		               g.drawString(bankMasked+"|", labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);         
		        }
		        else
		        { 
		           if(bankTimer==null)
		           {	   
		        	   bankTimer = new Timer();
					   StockOpTask bankTask = new StockOpTask(display,13,appState.pageCode);
					   try
					   {
						   bankTimer.schedule(bankTask ,100,100);
					   } catch(Exception e)
					   {
					   }
		           }
		           g.drawString(bankMasked, labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);      
		        }
		        g.drawString("银行密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawLine(labelWidth, offset, labelWidth*3, offset);
		        
		        // The note is split into lines that fit the screen width, and each line gets its
		        // own row below the password field.
		        Vector notes = fillOptionArrays("注：一些银行不支持余额查询，请谨慎使用。", getWidth());
		        int size = notes.size();
		        for(int i=0;i<size;i++)
		        {
		        	offset += rowH;
		        	g.setColor(Theme.noteColors[Session.colorIndex]);
		        	g.drawString((String)notes.elementAt(i), 2, offset, Graphics.BOTTOM|Graphics.LEFT);
		        }
		        
		        return;    
		    }
		    else if(appState.pageCode==159 || appState.pageCode==160)
		    {
		    	last_cursor = appState.cursor;
		    	appState.dirty = true;
		    	
			    // Transfer pages 159 and 160 share the currency, bank and amount rows and differ
			    // only in the label and handling of the fourth, password row.
			    int labelWidth = font.stringWidth("转账币种:") +2;
			    offset += rowH;
			     
			    if(appState.cursor == 1)
			    {                       //画选中边框
			        g.setColor(Theme.borderColors[Session.colorIndex]);
			        g.drawRect(0,offset-rowH,labelWidth*3,rowH);
			    }
		        g.setColor(Theme.colors[Session.colorIndex]);
		        g.drawString(Theme.currencies[currencyIndex], labelWidth, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawString("转账币种:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawLine(labelWidth, offset, labelWidth*3, offset);
		        
		        offset += rowH;		        
		        if(appState.cursor == 2)
		        {                       //画选中边框
		            g.setColor(Theme.borderColors[Session.colorIndex]);
		            g.drawRect(0,offset-rowH,labelWidth*3,rowH);
		        }
		        g.setColor(Theme.colors[Session.colorIndex]);
		        g.drawString(Theme.bankNames[bankIndex], labelWidth, offset, Graphics.BOTTOM|Graphics.LEFT);           
		        g.drawString("转账银行:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);	        
		        g.drawLine(labelWidth, offset, labelWidth*3, offset);
		        
		        offset += rowH;
		        if(appState.cursor == 3)
		        {
		           g.setColor(Theme.borderColors[Session.colorIndex]);
		           g.drawRect(0,offset-rowH,labelWidth*3,rowH);	           
				   // The amount is stored in fieldA and also in transferState.transferValue, so
				   // the transfer state holds whatever is typed while this field has focus.
				   fieldA = appState.input;
		           transferState.transferValue = fieldA = appState.input;
		           g.setColor(Theme.colors[Session.colorIndex]);
		           g.drawString(fieldA+"|", labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);           
		        }
		        else
		        	g.drawString(fieldA, labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);           		       
		        g.drawString("转账金额:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
				g.drawLine(labelWidth, offset, labelWidth*3, offset);
				
				// Page 160 shows the password row with a fund password label, and every other code
				// in this branch gets the bank password layout below.
				if(appState.pageCode != 159)
				{
					offset += rowH;
					if(appState.cursor == 4)
		            {
						// At cursor 4 transferState.transferValue takes the password input,
						// replacing the amount stored there at cursor 3.
						transferState.transferValue = bankInput = appState.input;
						if(bankTimer == null)
			            {
							bankTimer = new Timer();
							StockOpTask bankTask = new StockOpTask(display,13,appState.pageCode);
			                try
			                {
			                	bankTimer.schedule(bankTask ,100,100);
			                } catch(Exception e)
			                {
			                }
			            }   
				        g.setColor(Theme.borderColors[Session.colorIndex]);
				        g.drawRect(0,offset-rowH,labelWidth*3,rowH);
				        bankInput = appState.input;
				        g.setColor(Theme.colors[Session.colorIndex]);
				        g.drawString(bankMasked+"|", labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);           
		            }
					else if(appState.cursor==3)
						{ 
						    if(bankTimer==null)
						    {		    
			                    bankTimer = new Timer();
				                StockOpTask bankTask = new StockOpTask(display,13,appState.pageCode);
				                try
				                {
				                   bankTimer.schedule(bankTask ,100,100);
				                } catch(Exception e)
				                {
				                }
			                }
					         g.drawString(bankMasked, labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);
						}
					else   
					  g.drawString(bankMasked, labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);
					         
					if(appState.pageCode==160)
						g.drawString("资金密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
					else
			            g.drawString("转账密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
					g.drawLine(labelWidth, offset, labelWidth*3, offset);
				}
				else
				{
					// The page 159 row always draws bankMasked, whatever the cursor, with the
					// caret added only at cursor 4.
					offset += rowH;
					if(appState.cursor == 4)
		            {
						transferState.transferValue = bankInput = appState.input;
						if(bankTimer == null)
			            {
							bankTimer = new Timer();
							StockOpTask bankTask = new StockOpTask(display,13,appState.pageCode);
			                try
			                {
			                	bankTimer.schedule(bankTask ,100,100);
			                } catch(Exception e)
			                {
			                }
			            }   
				        g.setColor(Theme.borderColors[Session.colorIndex]);
				        g.drawRect(0,offset-rowH,labelWidth*3,rowH);
				        g.setColor(Theme.colors[Session.colorIndex]);
				        g.drawString(bankMasked+"|", labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);         
		            }
					else
		            {
						if(bankTimer == null)
						{
							bankTimer = new Timer();
							StockOpTask bankTask = new StockOpTask(display,13,appState.pageCode);
							try
				            {
				               bankTimer.schedule(bankTask ,100,100);
				            } catch(Exception e)
				            {
				            }
						}
						g.drawString(bankMasked, labelWidth, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		            }
					g.drawString("银行密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
					g.drawLine(labelWidth, offset, labelWidth*3, offset);
				}
			   return;
		    }
		    else if(appState.pageCode == 509 || appState.pageCode ==507 || appState.pageCode==508 || appState.pageCode == 600 ||appState.pageCode == 626 || appState.pageCode == 627 )
		    {
		    	// Date query pages draw start and end dates in two rows; drawLabelRow returns the
		    	// new offset, and the values are placed labelWidth+10 to the right with TOP anchoring,
		    	// unlike the other branches.
		    	int labelWidth = font.stringWidth("起始日期: ");
		    	offset = drawLabelRow(g,offset,"起始日期: ",labelWidth,10); 
		    	g.setColor(Theme.accentColors[Session.colorIndex]);
		    	if(appState.cursor == 1)
		    	{
		    		// Cursor 1 edits the start date in fieldA and cursor 2 the end date in fieldB;
		    		// the field without focus keeps its last text.
		    		fieldA = appState.input;
		    		g.drawString(fieldA+"|", labelWidth+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	}
		    	else
		    		g.drawString(fieldA, labelWidth+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	
		    	offset += rowH;
		    	offset = drawLabelRow(g,offset,"结束日期: ",labelWidth,10);
		    	g.setColor(Theme.accentColors[Session.colorIndex]);
		    	if(appState.cursor == 2)
		    	{
		    		fieldB = appState.input;
		    		g.drawString(fieldB+"|", labelWidth+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	}
		    	else
		    		g.drawString(fieldB, labelWidth+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	
			   return;
		    }
		    else if(appState.pageCode == 501 || appState.pageCode == 502)
		    {
		    	appState.dirty = true;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	// A one-row frame is drawn just under the top, and its text colour depends on
		    	// whether the page is 501 or 502.
		    	g.drawRect(1,offset+1,contentWidth-3,rowH);
		    	offset += rowH;
		    	if( appState.pageCode == 501)
		    	{
		    		g.setColor(Theme.focusColors[Session.colorIndex]);
		    	}
		    	else
		    	{
		    		g.setColor(Theme.editColors[Session.colorIndex]);
		    	}
		    	
		    	if(appState.cursor == 1)
		    	{
		    		// Typing is capped at 6 characters by cutting appState.input itself, so a
		    		// seventh key press is dropped: "1234567" becomes "123456" in both the input
		    		// and fieldA.
		    		if(appState.input.length()>6)
		    		{
		    			appState.input = appState.input.substring(0,6);
		    		}
		    		fieldA = appState.input;
		    		g.drawString(fieldA+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	else
		    	{
		    		g.drawString(fieldA, 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	
			   return;
		    }
		    else if(appState.pageCode ==519 || appState.pageCode ==523 )
		    {
		    	// Order entry (519 and 523) draws a price box and a latest-price box side by side,
		    	// each half of contentWidth, followed by quantity, stock code and the available
		    	// quantity.
		    	appState.dirty = true;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	offset += rowH;
				g.drawString("价格", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("最新价", contentWidth/2, offset, Graphics.BOTTOM|Graphics.LEFT);
		    	g.drawRect(1,offset, contentWidth/2,rowH);
		    	g.drawRect(contentWidth/2,offset, contentWidth/2 -5, rowH);
		    	offset += rowH;
		    	g.drawString(latestPrice, contentWidth/2+3, offset, Graphics.BOTTOM|Graphics.LEFT);
		    	
		    	if(appState.cursor == 1)
		    	{
		    		// Only fieldA is cut to 10 characters; appState.input keeps its full length,
		    		// so anything past 10 is just not shown.
		    		if(appState.input.length()>10)
		    		{
		    			fieldA = appState.input.substring(0,10);
		    		}
		    		else
		    		{
		    			fieldA = appState.input;
		    		}
		    		g.drawString(fieldA+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	else
		    	{
		    		g.drawString(fieldA, 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}

		    	offset += rowH;
		    	drawTextRow(g,"数量",offset);
		    	offset += rowH;
		    	if(appState.cursor == 2)
		    	{
		    		fieldB = appState.input;
		    		g.drawString(fieldB+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT); 
		    	}
		    	else
		    	{
		    		g.drawString(fieldB, 2, offset+1, Graphics.BOTTOM|Graphics.LEFT); 
		    	}

		    	offset += rowH;
		    	g.drawString("股票代码:"+stockCode,0,offset+1,Graphics.BOTTOM|Graphics.LEFT);

		    	offset += rowH;
		    	// Page 519 labels navigator.availableNum as the quantity that can be bought and
		    	// page 523 as the quantity that can be sold.
		    	if(appState.pageCode == 519)
		    		g.drawString("可买数量:"+navigator.availableNum ,0,offset+1,Graphics.BOTTOM|Graphics.LEFT);
		    	else
		    		g.drawString("可卖数量:"+navigator.availableNum ,0,offset+1,Graphics.BOTTOM|Graphics.LEFT);
		    	
			   return;	    	
		    }
		    else if (appState.pageCode==597 || appState.pageCode==520 || appState.pageCode==524 || appState.pageCode==527 || appState.pageCode==577 || appState.pageCode==578)
		    {
		    	// Lists draw nothing when items is null or empty or the page index is negative.
		    	if(appState.items==null || appState.items.size()<=0 || appState.page<0)
		    		return;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	for(int i=0;i<rowsPerPage;i++)
		    	{
					// Rows are paged: index = page*rowsPerPage + i. With rowsPerPage 5 and page 2
					// the loop asks for items 10 to 14, and with 12 items it stops after drawing
					// 10 and 11.
					int index = appState.page*rowsPerPage+i;
					offset += rowH;
					if(index>=appState.items.size())
						break;
					g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	return;
		    }
		    else if(appState.pageCode == 517 || appState.pageCode == 612 || appState.pageCode ==902 || (appState.pageCode>=503 && appState.pageCode<=506) || appState.pageCode == 508 || appState.pageCode == 510 || appState.pageCode==548 || appState.pageCode ==516 || appState.pageCode == 610 )
		    {
		    	// Page 505 shows one record from labels using selectedRow; when selectedRow is
		    	// past the last record, a row of an empty label and four "0" values is drawn
		    	// instead.
		    	if(appState.pageCode==505)
		    	{
					if(appState.selectedRow <labels.length-1)
					{
						drawLabelsAndValues(g,labels[0],labels[appState.selectedRow+1],0);
						return;
					}
					else
					{
						String[] emptyRow = {"","0","0","0","0"};
						drawLabelsAndValues(g,labels[0],emptyRow,0);
					}
		    	}
		    	else
		    	{
		    		// With no items loaded the quote list is drawn instead of paged rows.
		    		if(appState.items == null)
		    		{
		    			this.drawQuoteList(g);
		    			return;
		    		}
		        	g.setColor(Theme.colors[Session.colorIndex]);
		        	for(int i=0;i<rowsPerPage;i++)
		        	{
		    			int index = appState.page*rowsPerPage+i;
		    			offset += rowH;
		    			if(index>=appState.items.size())
		    				break;		
		    			g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		        	}
		        	return;
		    	}
		    }
		    else if(appState.pageCode == 518 || appState.pageCode == 522 || appState.pageCode == 598)
		    {
		    	// Exceptions from tradeContext.paint are caught and printed so the paint call
		    	// still ends normally; page 598 passes Theme.altIcon and the others Theme.icon.
		    	try
		    	{
		    		   	appState.dirty = true;
			    		if(appState.pageCode == 598)
			    			tradeContext.paint(g,Theme.altIcon);
			    		else
				    		tradeContext.paint(g,Theme.icon);
		    	}catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    	return; 
		    }
		    else if(appState.pageCode == 522 || appState.pageCode == 528 ||appState.pageCode ==529 ||appState.pageCode ==560 || appState.pageCode == 817)
		    {
		    	if(appState.items == null || appState.items.size()<=0 || appState.page<0)
		    		return;
		    	g.setColor(Theme.colors[Session.colorIndex]);

		    	// The highlight is drawn before offset grows, so drawHighlight gets the top of the
		    	// row that the text below then fills.
		    	for(int i=0;i<rowsPerPage;i++)
		    	{
		    		int index = appState.page*rowsPerPage+i;
					if(appState.selectedRow==index)
						drawHighlight(g,offset,1);
					offset += rowH;
		    		// The highlight check comes before the bounds check, so a selectedRow exactly
		    		// one past the last item still gets a highlight on an empty row.
		    		if(index>=appState.items.size())
		    			break;
		    		g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	// Page 560 then lists text from "/code/connect.code", split to contentWidth, 10
		    	// pixels below the list, stepping by the font height instead of rowH.
		    	if(appState.pageCode==560)
		    	{
		        //连接参数显示
		        offset += 10;
		        Vector params = new Vector();
		        
		        // When the split gives null, nothing more is drawn.
		        if(((params = fillOptionArrays(loader.ReadFile("/code/connect.code"),contentWidth)) == null))
		        	return;
		        for(int i=0;i<params.size();i++){
		        	g.drawString((String)params.elementAt(i),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		        	offset += font.getHeight();
		        	}
		    	}
		    	return;
		    }
		    else if(appState.pageCode ==526)
		    {
		    	if(appState.items == null || appState.items.size()<=0 || appState.page<0)
		    		return;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	// Same paged, highlighted list as above, for page 526 alone.
		    	for(int i=0;i<rowsPerPage;i++)
		    	{
		    		int index = appState.page*rowsPerPage+i;
		    		if(appState.selectedRow==index)
						drawHighlight(g,offset,1);
					offset += rowH;
		    		if(index>=appState.items.size())
		    			break;
		    		g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	return;
		    }
		    else if(appState.pageCode ==513)
			{
		    	g.setColor(Theme.colors[Session.colorIndex]);
				// The menu is drawn from Theme.menuItems with no paging, so all entries are laid
				// out even if they run past the screen bottom.
				for(int i=0;i<Theme.menuItems.length;i++)
				{
					if(appState.selectedRow==i)
						drawHighlight(g,offset,1);
					offset += rowH;
					g.drawString(Theme.menuItems[i], 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
				}
				return;
				}
			else if(appState.pageCode ==555)
			{
				appState.dirty = true;
		    	last_cursor = appState.cursor;
		    // Here labelWidth is measured on a two-label string, giving a wider label column for the
		    // account type row.
		    int labelWidth = font.stringWidth("转账:转账:") + 2;
		    offset += rowH;
		    // accountIndex is reset to 0 when it is at or past the number of account names, so
		    // stepping past the end wraps to the first.
		    if(navigator.accountName==null ||accountIndex>=navigator.accountName.length)
		    	accountIndex = 0;
		    // In this form focus starts at cursor 0, and the focus box covers the full content
		    // width.
		    if(appState.cursor == 0)
		    {                       //画选中边框
		        g.setColor(Theme.borderColors[Session.colorIndex]);
		    	g.drawRect(0,offset-rowH,contentWidth-1,rowH);
		    }
		    g.setColor(Theme.colors[Session.colorIndex]);
		    g.drawString((navigator.accountName==null ? "" : navigator.accountName[accountIndex])+">", labelWidth+5, offset, Graphics.BOTTOM|Graphics.LEFT);
		    
		    g.drawString("账号类型:<", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		    g.drawLine(labelWidth, offset, contentWidth-1, offset);
		    
		    offset = drawInfoLines(g,offset,"交易账号","");

		    // The trade password rows appear only when loader.showPasswordField is set; otherwise
		    // the form ends after the account lines.
		    if(loader.showPasswordField){
		    offset += rowH;
		    drawTextRow(g,"交易密码",offset);

		    offset += rowH;
		    if(appState.cursor == 2)
		    {
		    	// When the password field has focus, last_cursor is set to 3 instead of the actual
		    	// cursor value 2.
		    	last_cursor = 3;
		        tradeInput = appState.input;
		        if(tradeTimer==null)
		        {
		        	tradeTimer = new Timer();
		        	StockOpTask tradeTask = new StockOpTask(display,12,appState.pageCode);
		            try{
		            	tradeTimer.schedule(tradeTask ,100,100);
		            }catch(Exception e)
		            {}
		        }
		        g.drawString(tradeMasked+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    }
		    else
		    {
		        if(tradeTimer==null)
		        {
		        	tradeTimer = new Timer();
		        	StockOpTask tradeTask = new StockOpTask(display,12,appState.pageCode);
		            try{
		            	tradeTimer.schedule(tradeTask ,100,100);
		            }catch(Exception e)
		            {}
		        }
		        g.drawString(tradeMasked,2,offset+1, Graphics.BOTTOM|Graphics.LEFT);
			}
		}
			return;
		    }    
		    else if(appState.pageCode ==557)
		    {
		    	appState.dirty = true;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	// When loginState.passwordRequired is set, two info lines are drawn; otherwise one
		    	// password label and the masked login input follow, fed by loginTimer.
		    	if(loginState.passwordRequired)
		        {       
		           offset = drawInfoLines(g,offset,"交易密码","密码");
		        }
		        else
		        {     
		        	offset += rowH;
		        	drawTextRow(g,"交易密码",offset);

		        	offset += rowH;
		            // fieldA takes the raw input and last_cursor is updated on every paint of this
		            // layout, while the drawn text is loginMasked with a caret always shown.
		            fieldA = appState.input;
		            last_cursor = appState.cursor;
		            if(loginTimer==null)
		            {	
		                loginTimer = new Timer();
		                StockOpTask loginTask = new StockOpTask(display,10,appState.pageCode);
		                try
		                {
		                   loginTimer.schedule(loginTask ,100,100);
		                } catch(Exception e)
		                {
		                }
		            }
		            g.drawString(loginMasked+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		        }
			return;  
		    }
			else if((appState.pageCode ==515 || appState.pageCode==546 || appState.pageCode==566 ||appState.pageCode==521||appState.pageCode==525) && appState.forwardPending)
			{
				navigator.DisplayForward(display);			
			}
	}

	/*
	 * Paints the stock-trading screens on a MIDP canvas and keeps the layout metrics they depend on up
	 * to date. paintContent is the entry point: it clears the background, works out the page count and
	 * page label, draws the title bar, and then dispatches on appState.viewType. View 10 goes on to
	 * paintPage, which branches again on appState.screenId. Shared state lives in the static appState,
	 * navigator and loader, and in metrics such as rowCount and rowHeight that this class reads but
	 * does not declare. updateLayout or resetLayout must set those metrics before anything is painted,
	 * and the input screens write back into appState and rowCodes while they paint.
	 */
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
				int y = StockTablePage.titleHeight;
				String firstLabel = "股票代码";
				String secondLabel = "";
				if (appState.screenId == 433) {
					firstLabel = "日线周期";
					secondLabel = "分钟K线周期";
				}
				y = drawInfoLines(g, y, firstLabel, secondLabel);
				if (appState.screenId == 606) {
					drawTextRow(g, "自选分组", y += rowHeight);

					// The group selector is highlighted only when focusField is 2, and groupIndex
					// chooses which group name appears between the arrows.
					if (appState.focusField == 2) {
						g.setColor(ColorTheme.focusColors[Settings.themeIndex]);
					} else {
						g.setColor(ColorTheme.textColors[Settings.themeIndex]);
					}
					g.drawString("<  " + ColorTheme.groupNames[groupIndex]
							+ "  >", 2, (y += rowHeight) + 1, Graphics.BOTTOM
							| Graphics.LEFT);
				}
			} else if (appState.screenId == 609) {
				int y = StockTablePage.titleHeight;
				String firstLabel = "股票代码";
				String secondLabel = "目标位置";
				drawInfoLines(g, y, firstLabel, secondLabel);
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
				int y = StockTablePage.titleHeight;
				g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				drawTextRow(g, "时间(格式：20090101)", y += rowHeight);
				g.drawString(inputValue + "|", 2, (y += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else if (appState.screenId == 607) {
				appState.inputActive = true;
				int y = StockTablePage.titleHeight;
				g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				drawTextRow(g, "股票代码", y += rowHeight);
				// Only the focused field shows the live inputText with a trailing cursor; the
				// unfocused field keeps the last value copied into inputValue.
				if (appState.focusField == 1) {
					inputValue = appState.inputText;
					g.drawString(inputValue + "|", 2, (y += rowHeight) + 1, Graphics.BOTTOM
							| Graphics.LEFT);
				} else {
					g.drawString(inputValue, 2, (y += rowHeight) + 1, Graphics.BOTTOM
							| Graphics.LEFT);
				}
				drawTextRow(g, "自选分组", y += rowHeight);

				if (appState.focusField == 2) {
					g.setColor(ColorTheme.focusColors[Settings.themeIndex]);
				} else {
					g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				}
				g.drawString("<  " + ColorTheme.groupNames[groupIndex]
						+ "  >", 2, (y += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
		} else if (appState.screenId == 608) {
			appState.inputActive = true;
			int y = StockTablePage.titleHeight + 1;
			g.setColor(ColorTheme.textColors[Settings.themeIndex]);
			// One labelled entry box per visible row, 16 digit-widths wide; rowCodes needs at
			// least rowCount slots.
			for (int m = 0; m < rowCount; m++) {
				inputValue = appState.inputText;
				g.drawString("股票" + (m + 1) + ":", 1, y, 0);
				g.drawRect(font.stringWidth("股票" + (m + 1) + ":") + 1, y, font
						.charWidth('4')
						* 16, rowHeight);
				y += rowHeight;
				// Only the focused row copies inputText into its rowCodes slot, so the other rows
				// keep their earlier codes.
				if (appState.focusField == (m + 1)) {
					rowCodes[m] = appState.inputText;
					g.drawString(rowCodes[m] + "|", font
							.stringWidth("股票" + (m + 1) + ":")
							+ 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawString(rowCodes[m], font.stringWidth("股票" + (m + 1) + ":")
							+ 2, y + 1, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		} else if (appState.screenId == 194) {
			appState.inputActive = true;
			int y = StockTablePage.titleHeight + 1;
			g.setColor(ColorTheme.textColors[Settings.themeIndex]);
			String label = "好友手机号码:";
			int labelWidth = font.stringWidth(label) + 2;
			g.drawString(label, 1, y += rowHeight, Graphics.BOTTOM | Graphics.LEFT);
			y += rowHeight;
			if (appState.focusField == 1) {
				g.setColor(ColorTheme.focusColors[Settings.themeIndex]);
				// The focus frame is three label-widths wide and starts titleHeight above the
				// current baseline.
				g.drawRect(0, y - StockTablePage.titleHeight, labelWidth * 3, rowHeight);
				inputValue = appState.inputText;
				g.setColor(ColorTheme.textColors[Settings.themeIndex]);
				g.drawString(inputValue + "|", 1, y + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else {
				g.drawString(inputValue, 1, y + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
			g.drawLine(1, y, labelWidth * 3, y);
			y += rowHeight;
			// The listed entries below the input line stop at the first null element.
			for (int m = 0; m < appState.listItems.size(); m++) {
				if (appState.listItems.elementAt(m) == null) {
					break;
				}
				g.drawString((String) appState.listItems.elementAt(m), 1, y,
						Graphics.BOTTOM | Graphics.LEFT);
				y += rowHeight;
			}
		} else if (appState.screenId == 152) {
		} else if (appState.screenId == 609) {
			appState.inputActive = true;
			int y = StockTablePage.titleHeight;
			g.setColor(ColorTheme.textColors[Settings.themeIndex]);
			drawTextRow(g, "源位置", y += rowHeight);
			if (appState.focusField == 1) {
				sourcePos = appState.inputText;
				g.drawString(sourcePos + "|", 2, (y += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else {
				g.drawString(sourcePos, 2, (y += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			}
			drawTextRow(g, "目标位置", y += rowHeight);
			if (appState.focusField == 2) {
				targetPos = appState.inputText;
				g.drawString(targetPos + "|", 2, (y += rowHeight) + 1, Graphics.BOTTOM
						| Graphics.LEFT);
			} else {
				g.drawString(targetPos, 2, (y += rowHeight) + 1, Graphics.BOTTOM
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
			Vector allSpecs = allItems;
			Vector selected = new Vector();
			for (int i = 0, size = allSpecs.size(); i < size; i++) {
				ColumnSpec columnSpec = (ColumnSpec) allSpecs
						.elementAt(i);
				if (columnSpec.selected) {
					selected.addElement(columnSpec);
				}
			}
			selectedItems = selected;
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
						ColumnSpec selectedSpec = (ColumnSpec) selectedItems.elementAt(k);
						if(selectedSpec.key.compareTo(specY.key)==0){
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
						// A selected Y entry that is not yet in selectedItems is appended once,
						// when it is compared with an X entry whose key differs.
						if(specY.selected && !specYExits && !vectorX.contains(specY)){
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

	public static void fillOptionArrays(Vector accounts,
			int groupKeyIndex) {
		if (accounts == null) {
			return;
		}
		int count = 0;
		int index = 0;
		// Both passes start at index 1, so element 0 of the vector is never counted or copied; the
		// first pass sizes the arrays exactly for the second pass.
		for (int i = 1; i < accounts.size(); i++) {
			if (((AccountEntry) accounts
					.elementAt(i)).group
					.equals(ColorTheme.groupKeys[groupKeyIndex])) {
				count++;
			}
		}
		// Both arrays are replaced even when count is 0, and the labels and codes stay aligned by
		// index.
		ColorTheme.groupStockLabels = new String[count];
		ColorTheme.groupStockCodes = new String[count];
		for (int i = 1; i < accounts.size(); i++) {
			if (((AccountEntry) accounts
					.elementAt(i)).group
					.equals(ColorTheme.groupKeys[groupKeyIndex])) {
				ColorTheme.groupStockLabels[index] = "<"
						+ ((AccountEntry) accounts
								.elementAt(i)).name + ">";
				ColorTheme.groupStockCodes[index] = ((AccountEntry) accounts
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

	protected static void setIntervalLevel(int newLevel) {
		// Level indexes 0 to 4 map to intervals 3, 5, 7, 9 and 11, so level 2 gives 7;
		// out-of-range levels change nothing.
		int[] levels = new int[] { 3, 5, 7, 9, 11 };
		if ((newLevel < 0) || (newLevel > (levels.length - 1)))
			return;
		loader.intervalLevel = newLevel;
		appState.interval = levels[newLevel];
	}
	public static void updatePageIndex() {
		// These screens page by rowCount - 1 rows, so topIndex 18 with rowCount 10 gives page 2
		// here instead of page 1.
		if (!(((appState.screenId == 705 || appState.screenId == 704 || appState.screenId == 303) && (appState.subMode == 3 || appState.subMode == 0))
				|| appState.screenId == 212 || appState.screenId == 6)){
			appState.pageIndex = appState.topIndex / (rowCount);
		}else{
			appState.pageIndex = appState.topIndex / (rowCount - 1);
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

	/*
	 * Paints a stock-trading screen onto a MIDP Graphics. It draws a title bar, a numbered menu list
	 * or icon grid, a scrolling quote table, one or two labelled input fields and a two- or
	 * three-column price list. All of these read the current page object and the metrics inherited
	 * from ScreenMetrics. The title bar fills the band from y 0 to height - 1, and every content
	 * method starts drawing at y = height, just below it. Images are loaded on first use and then
	 * cached in fields or App statics. Some drawing paths start java.util.Timer tasks that post
	 * StateTimerTask events back to host for scrolling text and the input caret.
	 */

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
                int centerX = (page.align != Graphics.LEFT) ? width / 2 : 0;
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
                labelX = width - 1 - (rightText == null ? 0 : ScreenFont.stringWidth(rightText)) - App.ImageJyFlag[0].getWidth() - closeImage.getWidth();
            } else {
                labelX = width - 1 - (rightText == null ? 0 : ScreenFont.stringWidth(rightText)) - App.ImageJyFlag[0].getWidth();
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
            g.fillRect(width - 1 - ScreenFont.stringWidth(rightText + "9"), 0, ScreenFont.stringWidth(rightText + "9"), height);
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
                for (int col = 1; col <= gridRows; col++) {
                    for (int row = 1; row <= gridCols; row++) {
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
                            gridOk = false;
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
            // Pages step by rowCount - 1 rows below the header row, e.g. rowCount 8 gives rows 8
            // to 14 for page 1.
            int dataRow = page.pageIndex * (rowCount - 1) + i;
            if (dataRow >= page.table.length) {
                break;
            }
            if (page.rowIndex == dataRow) {
                // Placed one row lower, so the bar lies over table row rowIndex + 1, which is the
                // selected data row.
                drawHighlight(g, contentY + rowHeight - 2, 1);
            }
            // The top screen row shows the header row 0 on every page.
            if (i == 0) {
                dataRow = 0;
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
                if (i == 0) {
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
                    if (i == 0) {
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
        int leftAlign = Graphics.RIGHT;
        if (page.hideAmount) {
            leftAlign = Graphics.LEFT;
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
                drawHighlight(g, contentY - rowHeight, 1);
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


	/*
	 * Prepares and draws a paged stock table on a MIDP canvas through a shared table object, whose
	 * cellText and cellColors arrays are indexed by column first and then by entry. refreshData
	 * allocates those arrays by screenId and fills screens 814 and 305 itself. For every other screen
	 * it sets columnMode and calls fillTable. layoutColumns measures each column's widest string and
	 * keeps the widths until the style changes. drawRows then reads the same arrays to draw one page
	 * of rows with up to three columns, and drawSplash paints two logo images.
	 */

    /**
     * Each row first moves y down by rowHeight, and y is then used as the bottom edge of that
     * row's text.
     */
    private void drawRows(Graphics g) {
        int y = this.top + this.ascent;
        // In compact mode column 0 is left-aligned at x 0. Otherwise it is right-aligned at the
        // width of "9999.99", so values of different lengths end at the same x.
        int leftX = table.compact ? 0 : this.font.stringWidth("9999.99");
        int rightX;
        int midX = rightX = this.width;
        // 4 is Graphics.LEFT and 8 is Graphics.RIGHT; OR-ed with 32 (BOTTOM) when drawn. Anchor 40
        // below is RIGHT|BOTTOM.
        byte anchor = table.compact ? (byte) Graphics.LEFT : (byte) Graphics.RIGHT;

        if(table.columnMode > 2) {
            if(table.screenId == 3) {
                midX = this.width / 2 + this.font.stringWidth("卖");
            } else if(table.screenId == 1) {
                midX = this.width / 2 + font.stringWidth("99:");
                // On screen 1 the third column stops 11 pixels short of the right edge, leaving
                // room for the arrow image drawn at width.
                rightX = this.width - 11;
            }
        }

        // The zero factor makes midCol always 1 and rightCol always 2.
        int midCol = 0 * (table.columnMode - 1) + 1;
        int rightCol = 0 * (table.columnMode - 1) + 2;

        // With fewer than three columns the last two are used instead; for example, length 2 gives
        // midCol 0 and rightCol 1.
        if(table.columnMode == 3 && rightCol > table.cellText.length - 1) {
            midCol = table.cellText.length - 2;
            rightCol = table.cellText.length - 1;
        }

        // Entry count of column 0; when it is zero the first row breaks out at once.
        int entryCount = table.cellText[0] != null ? table.cellText[0].length : 0;
        // display order: entries 17..26 first, then 0..16
        int[] rowOrder = new int[]{17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

        for(int row = 0; row < rowCount; ++row) {
            int idx = table.page * rowCount + row;
            y += this.rowHeight;
            if(idx >= entryCount) break;
            // With 17 or fewer entries the shift makes rowOrder map straight onto 0..16: idx 0
            // reads rowOrder[10], which is 0. With more entries, idx 0 shows entry 17 and idx 10
            // shows entry 0.
            if(entryCount <= 17) idx += 10;

            // selectedIndex is an entry index, so it is compared against rowOrder[idx], not
            // against the screen row.
            if(table.hasSelection && table.selectedIndex == rowOrder[idx]) {
                this.drawHighlight(g, row * this.rowHeight + this.top, 1);
            }

            if(table.cellText[0][rowOrder[idx]] != null) {
                g.setColor(table.cellColors[0][rowOrder[idx]]);
                g.drawString(table.cellText[0][rowOrder[idx]], leftX, y, anchor | Graphics.BOTTOM);
            }

            if(table.columnMode > 1) {
                if(table.cellText.length > 1 && table.cellText[midCol][rowOrder[idx]] != null) {
                    g.setColor(table.cellColors[midCol][rowOrder[idx]]);
                    g.drawString(table.cellText[midCol][rowOrder[idx]], midX, y, Graphics.RIGHT | Graphics.BOTTOM);
                }

                if(table.columnMode > 2 && table.cellText.length > 1 && table.cellText[rightCol][rowOrder[idx]] != null) {
                    if(table.screenId == 1) {
                        g.setColor(ColorTheme.textColors[AppState.themeIndex]);
                        g.drawString(table.cellText[rightCol][rowOrder[idx]], rightX, y, Graphics.RIGHT | Graphics.BOTTOM);
                        if(table.cellColors[rightCol][rowOrder[idx]] >= 0 && table.cellColors[rightCol][rowOrder[idx]] <= 2) {
                            // The value in cellColors for this column picks one of three arrow
                            // images, and values outside 0..2 draw none. The image is anchored
                            // RIGHT|VCENTER half a row above the text bottom.
                            g.drawImage(App.ImageUpDown[AppState.themeIndex][table.cellColors[rightCol][rowOrder[idx]]], this.width, y - this.rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                        }
                    } else {
                        g.setColor(table.cellColors[rightCol][rowOrder[idx]]);
                        g.drawString(table.cellText[rightCol][rowOrder[idx]], rightX, y, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }
            }

            // Steps back to the previous display slot; it only drops below 0 for the first row of
            // page 0, which is clamped.
            --idx;
            if(table.kind == 10 && table.screenId == 3 && entryCount > 17) {
                if(idx < 0) {
                    idx = 0;
                }

                if("卖一".equals(table.cellText[0][rowOrder[idx]]) || "买五".equals(table.cellText[0][rowOrder[idx]])) {
                    g.setColor(ColorTheme.lineColors[AppState.themeIndex]);
                    // Drawn at the top of the current row, so the line falls under a previous row
                    // whose label matches either of the two labels.
                    g.drawLine(0, y - this.rowHeight, this.width, y - this.rowHeight);
                }
            }
        }

    }

    /**
     * Loads logo1, scales it to the full width and height bgHeight, then centres logo2 using the screen
     * size. Both draws come after both loads, so a failure to load either image draws nothing.
     */
    private void drawSplash(Graphics g, int bgHeight) {
        try {

            Image splashBg = Image.createImage(resourcePath + "logo1.png");

            splashBg = scaleImage(splashBg, this.width, bgHeight);

            Image splashLogo = Image.createImage(resourcePath + "logo2.png");

            g.drawImage(splashBg, 0, 0, 0);
            g.drawImage(splashLogo, (screen.width - splashLogo.getWidth()) / 2, (screen.height - splashLogo.getHeight()) / 2, 0);
        } catch(Exception ignored) {
        }

    }

    /**
     * Collects entry colIndex from every row of cellText and returns the widest width plus
     * padding.
     */
    private int columnWidth(String[][] cellText, int colIndex) {
        String[] col = new String[cellText.length];
        for(int row = 0; row < cellText.length; ++row) {
            col[row] = cellText[row][colIndex];
        }
        return this.findWidest(col, true);
    }

    public final void layoutColumns(String[][] cellText) {
        // Widths and spans are rebuilt only when none exist or the style has changed; otherwise
        // the cached ones are kept.
        if(table.columnWidths == null || this.cache.style != viewState.currentStyle) {
            this.cache.style = viewState.currentStyle;
            table.selectedColumn = 0;
            table.columnWidths = new int[cellText[0].length];

            for(int col = 0; col < table.columnWidths.length; ++col) {
                table.columnWidths[col] = this.columnWidth(cellText, col);
            }

            table.columnSpans = new int[cellText[0].length][2];
            int index = 0;

            // Spans for 1..n-1 go into slots 0..n-2, so the last slot stays {0, 0} and ends the
            // loop below.
            for(int span = 1; span < cellText[0].length; ++span) {
                int[] cs = this.columnSpan(span, table.columnWidths);
                table.columnSpans[index][0] = cs[0];
                table.columnSpans[index][1] = cs[1];
                ++index;
            }

            for(int col = 0; col < table.columnSpans.length && table.columnSpans[col][0] != 0; ++col) {
                // selectedColumn was just set to 0, so only column 0 matches: gap becomes 1 and
                // highlightX becomes 1 plus the start of span 0.
                if(table.selectedColumn == col) {
                    gap = 1;
                    table.highlightX = gap + table.columnSpans[table.selectedColumn][0];
                }
            }
        }

        if(table.columnWidths != null) {
            // Runs on every call, even when the cached widths are reused.
            this.firstColumnWidth = table.columnWidths[0];
        }

    }

    /**
     * Linear scan that replaces maxIndex only on a strictly wider string, so ties keep the
     * earliest; for example, widths 30, 45, 45 give index 1. padding is on both sides and does not
     * change the comparison.
     */
    private int findWidest(String[] strings, boolean returnWidth) {
        int maxIndex = 0;

        int i;
        for(i = 0; i < strings.length; ++i) {
            if(font.stringWidth(strings[maxIndex]) + padding < font.stringWidth(strings[i]) + padding) {
                maxIndex = i;
            }
        }

        if(returnWidth) {
            return font.stringWidth(strings[maxIndex]) + padding;
        } else {
            return maxIndex;
        }
    }

    private static void updateRowLimit() {
        if(table != null) {
            // && binds tighter than ||, so screens 705 and 704 lose a row only in subMode 0, while
            // the other listed screens and subMode 3 always do.
            if(table.screenId == 630 || table.subMode == 3 || table.screenId == 212
                    || table.screenId == 6 || table.screenId == 305 || table.screenId == 813
                    || table.screenId == 814 || (table.screenId == 705 || table.screenId == 704)
                    && table.subMode == 0) {
                viewState.rowLimit = rowCount - 1;
            } else {
                viewState.rowLimit = rowCount;
            }

        }
    }

    private void refreshData() {
        table.needsRelayout = true;
        // Allocates three columns for screens 6, 1, 3 and 212, one column for 9 and two for the
        // rest. This happens only when no arrays exist yet or screen 6 has a reload pending.
        if(table.cellText == null || table.screenId == 6 && cache.reloadPending) {
            if(table.screenId != 6 && table.screenId != 1 && table.screenId != 3 && table.screenId != 212) {
                if(table.screenId == 9) {
                    table.cellText = new String[1][];
                    table.cellColors = new int[1][];
                } else {
                    table.cellText = new String[2][];
                    table.cellColors = new int[2][];
                }
            } else {
                table.cellText = new String[3][];
                table.cellColors = new int[3][];
            }
        }
        cache.reloadPending = false;
        int recordCount;
        // Screen 212 starts over from row 1 with empty arrays and a cleared rank cache whenever
        // the sort key or order differs from the expected one, or the expected order is 56.
        if(table.screenId == 212 && (sortKey != expectedSortKey || sortOrder != expectedSortOrder || expectedSortOrder == 56)) {
            table.cellText = new String[3][];
            table.cellColors = new int[3][];
            table.columnWidths = null;
            cache.RankStock = null;
            cache.RankStockColor = null;
            table.startRow = 1;
        } else if(table.screenId == 6) {
            // A changed selfPosition discards the cached SelfStock; otherwise the saved start row
            // is restored.
            if(selfPosition != selfPositionSaved) {
                cache.SelfStock = null;
            } else {
                table.startRow = cache.SelfSortStartPos;
            }

            if(cache.SelfStock == null) {
                table.cellText = new String[3][];
                table.cellColors = new int[3][];
                table.columnWidths = null;
                table.startRow = 1;
            }
        } else if(table.screenId == 814) {
            AppState.prepareRecords(AppState.recordKey);
            AppState.records = AppState.fetchRecords(AppState.recordKey);
            System.out.println(table.startRow);
            // Keeps record 0 as the header plus records from startRow on. For example, 10 records
            // with startRow 4 give 7 rows: the header and records 4..9.
            String[][] rows = new String[AppState.records.length - table.startRow + 1][];
            recordCount = AppState.records.length - table.startRow;
            // keep the header row, then the records from startRow on
            rows[0] = AppState.records[0];

            for(int row = 1; row < recordCount + 1; ++row) {
                rows[row] = AppState.records[table.startRow + row - 1];
            }

            table.cellText = rows;
            this.layoutColumns(table.cellText);
        } else if(table.screenId == 305) {
            if(extraItems != null && extraItems.size() > 0) {
                // One header row plus a row per extra item. Each data row is empty except its last
                // column, which comes from extraLabels.
                table.cellText = new String[extraItems.size() + 1][ColorTheme.headerLabels.length];
            } else {
                table.cellText = new String[1][ColorTheme.headerLabels.length];
            }

            for(int row = 0; row < table.cellText.length; ++row) {
                for(int col = 0; col < table.cellText[row].length; ++col) {
                    if(row == 0) {
                        table.cellText[row][col] = ColorTheme.headerLabels[col];
                    } else {
                        if(col == table.cellText[row].length - 1) {
                            String label = extraLabels[row - 1];
                            table.cellText[row][col] = label;
                        } else {
                            table.cellText[row][col] = "";
                        }
                    }
                }
            }

            this.layoutColumns(table.cellText);
            if(table.cellText.length > 1) {
                // Relayout is requested only when data rows exist. The early return skips
                // columnMode and fillTable.
                table.needsRelayout = true;
            } else {
                table.needsRelayout = false;
            }

            table.dirty = false;
            return;
        }

        // columnMode is 3 for screens 1 and 3, 1 for screen 9 and 2 otherwise; drawRows uses it to
        // decide how many columns to draw.
        table.columnMode = 2;
        if(table.screenId != 3 && table.screenId != 1) {
            if(table.screenId == 9) {
                table.columnMode = 1;
            }
        } else {
            table.columnMode = 3;
        }

        this.fillTable();
        // Screens 6 and 212 keep their selection; every other screen resets it to the first entry.
        if(table.screenId != 6 && table.screenId != 212) {
            table.selectedIndex = 0;
        }

    }

	/*
	 * Builds the on-screen stock table for the current AppState.mode, and sends the request that
	 * fetches the data for that mode. sendRequest picks a RequestPacket command for each mode, fills
	 * its paging and sort fields from AppState, SessionConfig and pageNavigator, and hands it to
	 * RequestDispatcher with a new ResponseHandler. fillTable later reads whatever data is held in
	 * textBuffer, pageNavigator or RequestPacket statics. It writes that data into the parallel
	 * AppState.columns text arrays and AppState.colors colour arrays, then derives the page count and
	 * highlight and calls refreshView. The two methods share static state: sendRequest stores
	 * textBuffer.market in RequestPacket.type, and fillTable reads it in mode 3 to choose the header
	 * set.
	 */

    /**
     * Rebuilds AppState.columns and AppState.colors for the active mode, so that columns[c][r] and
     * colors[c][r] always describe the same cell. It then recomputes paging and the highlight row
     * and repaints. Any exception thrown along the way is caught and discarded, so that pass ends
     * without calling refreshView.
     */
    public final void fillTable() {
        try {
            // Cleared first so every mode starts from no data. Modes that never set it, such as
            // 813 or an empty mode 9, leave it false.
            AppState.hasData = false;
            switch (AppState.mode) {
                case 1: {
                    // All three conditions are needed before rows can be indexed. A zero count
                    // leaves hasData false, and the previous column arrays stay in place.
                    if (textBuffer != null && textBuffer.count > 0 && textBuffer.rows != null) {
                        AppState.hasData = true;
                    }
                    if (AppState.hasData) {
                        // Each of the three columns gets exactly textBuffer.count slots, so the
                        // loop below fills every cell with no gaps.
                        AppState.columns[0] = new String[textBuffer.count];
                        AppState.columns[1] = new String[textBuffer.count];
                        AppState.columns[2] = new String[textBuffer.count];
                        AppState.colors[0] = new int[textBuffer.count];
                        AppState.colors[1] = new int[textBuffer.count];
                        AppState.colors[2] = new int[textBuffer.count];
                        for (int i = 0; i < textBuffer.count; i++) {

                            // Each row's element 0 goes through splitPipe, and its colour is the
                            // theme's neutral colour picked by SessionConfig.themeIndex.
                            AppState.columns[0][i] = splitPipe(textBuffer.rows[i][0]);
                            AppState.colors[0][i] = ColorTheme.colorNeutral[SessionConfig.themeIndex];

                            // Element 1 is formatted with the buffer's own format, and its colour
                            // comes from colorFor with the buffer's colorMode as the second
                            // argument.
                            AppState.columns[1][i] = textBuffer.formatPrice(textBuffer.rows[i][1], false, true, textBuffer.format);
                            AppState.colors[1][i] = ColorTheme.colorFor(textBuffer.rows[i][1], textBuffer.colorMode);

                            // Element 2 is turned into text by string concatenation, while element
                            // 3 is used directly as that cell's colour value.
                            AppState.columns[2][i] = textBuffer.rows[i][2] + "";
                            AppState.colors[2][i] = textBuffer.rows[i][3];
                        }
                    }
                    break;
                }

                case 2: {
                    // Mode 2 uses countB and the changes array rather than count and rows.
                    if (textBuffer != null && textBuffer.countB > 0 && textBuffer.changes != null) {
                        AppState.hasData = true;
                    }
                    if (AppState.hasData) {
                        int count = 0;
                        // The first pass counts only entries whose change is zero or more, so the
                        // arrays are sized exactly. Negative entries are left out of the table.
                        for (int i = 0; i < textBuffer.countB; i++) {
                            if (textBuffer.changes[i] >= 0)
                                count++;
                        }
                        AppState.columns[0] = new String[count];
                        AppState.columns[1] = new String[count];

                        AppState.colors[0] = new int[count];
                        AppState.colors[1] = new int[count];
                        int num = 0;
                        // rows are filled from the end so the list comes out in reverse order
                        for (int i = 0; i < textBuffer.countB; i++) {
                            // The price shown comes from the static RequestPacket.indexes at the
                            // same position i, not from textBuffer. That array must hold at least
                            // countB entries.
                            int price = RequestPacket.indexes[i];
                            if (textBuffer.changes[i] >= 0) {
                                // With count 3, the first kept entry goes to slot 2, the second to
                                // slot 1 and the third to slot 0. num advances only for kept
                                // entries.
                                AppState.columns[0][count - num - 1] = textBuffer.formatPrice(price, false, true, textBuffer.format);
                                AppState.colors[0][count - num - 1] = ColorTheme.colorFor(price, textBuffer.colorMode);

                                AppState.columns[1][count - num - 1] = textBuffer.changes[i] + "";
                                AppState.colors[1][count - num - 1] = ColorTheme.colorUp[SessionConfig.themeIndex];
                                num++;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    int catIndex = 0;
                    // catIndex chooses the row-header set. Type 16 or 32 gives 1, types 81 to 83
                    // give 2, any other type above 70 gives 3, and everything else gives 0. For
                    // example, 82 gives 2, 75 gives 3 and 50 gives 0.
                    if (RequestPacket.type == 16 || RequestPacket.type == 32) {
                        catIndex = 1;
                    } else if ((RequestPacket.type > 70)) {
                        if ((RequestPacket.type > 80 && RequestPacket.type < 84)) {
                            catIndex = 2;
                        } else {
                            catIndex = 3;
                        }
                    }
                    // Only values has to be present here. The header column below is built even
                    // when there is no data, so the labels still show.
                    if (textBuffer != null && textBuffer.values != null) {

                        AppState.hasData = true;
                    }
                    // The header array is shared, not copied. Its length sets how many rows
                    // columns 1 and 2 get, so it must hold at least 27 entries on the type
                    // 70-or-below path and at least 18 on the other paths.
                    AppState.columns[0] = ColorTheme.columnHeaders[catIndex];
                    int headerCount = AppState.columns[0].length;
                    AppState.colors[0] = new int[headerCount];
                    for (int i = 0; i < headerCount; i++) {
                        AppState.colors[0][i] = ColorTheme.colorNeutral[SessionConfig.themeIndex];
                    }

                    // Columns 1 and 2 start as empty slots of the header length. Cells that no
                    // branch below writes stay null, and their colours stay 0.
                    AppState.columns[1] = new String[headerCount];
                    AppState.colors[1] = new int[headerCount];

                    AppState.columns[2] = new String[headerCount];
                    AppState.colors[2] = new int[headerCount];
                    if (AppState.hasData) {
                        // values[0] is the reference that many cells below are coloured against
                        // through colorFor.
                        long prevClose = textBuffer.values[0];
                        // Row 0 of the value column shows the instrument code held in
                        // textBuffer.text.
                        AppState.columns[2][0] = textBuffer.text;
                        AppState.colors[2][0] = ColorTheme.colorUp[SessionConfig.themeIndex];

                        AppState.columns[2][1] = textBuffer.formatPrice(textBuffer.values[4], false, true, textBuffer.format);
                        AppState.colors[2][1] = ColorTheme.colorFor(textBuffer.values[4], prevClose);

                        // Here the third argument to formatPrice is false, unlike the other price
                        // cells, and the colour is taken against 0 rather than prevClose.
                        AppState.columns[2][2] = textBuffer.formatPrice(textBuffer.values[29], false, false, textBuffer.format);
                        AppState.colors[2][2] = ColorTheme.colorFor(textBuffer.values[29], 0);

                        // formatScaled receives 10000 as its scale argument. The next line reuses
                        // row 2's colour, so rows 2 and 3 always share a colour.
                        AppState.columns[2][3] = ColumnSpec.formatScaled(textBuffer.values[30], 10000, false);
                        AppState.colors[2][3] = AppState.colors[2][2];

                        AppState.columns[2][4] = textBuffer.formatPrice(textBuffer.values[0], false, true, textBuffer.format);
                        AppState.colors[2][4] = ColorTheme.colorFor(textBuffer.values[0], prevClose);

                        AppState.columns[2][5] = textBuffer.formatPrice(textBuffer.values[1], false, true, textBuffer.format);
                        AppState.colors[2][5] = ColorTheme.colorFor(textBuffer.values[1], prevClose);

                        AppState.columns[2][6] = textBuffer.formatPrice(textBuffer.values[2], false, true, textBuffer.format);
                        AppState.colors[2][6] = ColorTheme.colorFor(textBuffer.values[2], prevClose);

                        AppState.columns[2][7] = textBuffer.formatPrice(textBuffer.values[3], false, true, textBuffer.format);
                        AppState.colors[2][7] = ColorTheme.colorFor(textBuffer.values[3], prevClose);

                        // This switch is keyed on textBuffer.market, while catIndex above came
                        // from RequestPacket.type. After sendRequest copies market into type they
                        // agree, so headers and values line up.
                        switch (textBuffer.market) {
                            case 16:
                            case 32: {
                                AppState.columns[2][8] = Long.toString(textBuffer.values[5]);
                                AppState.colors[2][8] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[2][9] = textBuffer.formatPrice(textBuffer.values[6], false, true, textBuffer.format);
                                AppState.colors[2][9] = ColorTheme.colorDown[SessionConfig.themeIndex];

                                AppState.columns[2][10] = Long.toString(textBuffer.values[9]);
                                AppState.colors[2][10] = ColorTheme.colorAlt[SessionConfig.themeIndex];

                                AppState.columns[2][11] = Long.toString(textBuffer.values[10]);
                                AppState.colors[2][11] = ColorTheme.colorAlt2[SessionConfig.themeIndex];

                                AppState.columns[2][12] = ColumnSpec.formatScaled(textBuffer.values[13], 10000, false);
                                AppState.colors[2][12] = ColorTheme.colorFor(textBuffer.values[13], 0);

                                AppState.columns[2][13] = Long.toString(textBuffer.values[14]);
                                AppState.colors[2][13] = AppState.colors[2][12];

                                AppState.columns[2][14] = Long.toString(textBuffer.values[7]);
                                AppState.colors[2][14] = ColorTheme.colorAlt[SessionConfig.themeIndex];

                                AppState.columns[2][15] = Long.toString(textBuffer.values[15]);
                                AppState.colors[2][15] = ColorTheme.colorAlt3[SessionConfig.themeIndex];

                                AppState.columns[2][16] = Long.toString(textBuffer.values[8]);
                                AppState.colors[2][16] = ColorTheme.colorAlt2[SessionConfig.themeIndex];
                                break;
                            }
                            case 83:
                            case 82:
                            case 81: {
                                // Types 81 to 83 fill only rows 8 to 10. Rows 11 onward of the
                                // value column are left empty.
                                AppState.columns[2][8] = ColumnSpec.formatScaled(textBuffer.values[33], 10000, false);
                                AppState.colors[2][8] = ColorTheme.colorFor(textBuffer.values[33], 0);

                                AppState.columns[2][9] = textBuffer.formatPrice(textBuffer.values[13], false, true, textBuffer.format);
                                AppState.colors[2][9] = ColorTheme.colorFor(textBuffer.values[13], prevClose);

                                AppState.columns[2][10] = textBuffer.formatPrice(textBuffer.values[7], false, true, textBuffer.format);
                                AppState.colors[2][10] = ColorTheme.colorFor(textBuffer.values[7], prevClose);
                                break;
                            }
                            default: {
                                // In the type 70-or-below layout, rows 8 to 16 use only column 2.
                                // From row 17 on, each row pairs a price in column 1 with an
                                // amount in column 2.
                                if (RequestPacket.type <= 70) {
                                    AppState.columns[2][8] = textBuffer.formatPrice(textBuffer.values[28], false, true, textBuffer.format);
                                    AppState.colors[2][8] = ColorTheme.colorFor(textBuffer.values[28], prevClose);

                                    // Several amounts are divided by 100 before display, and
                                    // values[6] by 10 before formatting. Long division truncates,
                                    // so 1299 becomes 12.
                                    AppState.columns[2][9] = Long.toString(textBuffer.values[5] / 100);
                                    AppState.colors[2][9] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[2][10] = textBuffer.formatPrice(textBuffer.values[6] / 10, false, true, textBuffer.format);
                                    AppState.colors[2][10] = ColorTheme.colorDown[SessionConfig.themeIndex];

                                    AppState.columns[2][11] = Long.toString(textBuffer.values[27] / 100);
                                    AppState.colors[2][11] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[2][12] = ColumnSpec.formatScaled(textBuffer.values[34], 10000, false);
                                    AppState.colors[2][12] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[2][13] = ColumnSpec.formatScaled(textBuffer.values[31], 10000, false);
                                    AppState.colors[2][13] = ColorTheme.colorFor(textBuffer.values[31], 0);

                                    AppState.columns[2][14] = Long.toString(textBuffer.values[32] / 100);
                                    AppState.colors[2][14] = AppState.colors[2][13];

                                    AppState.columns[2][15] = Long.toString(textBuffer.values[35] / 100);
                                    AppState.colors[2][15] = ColorTheme.colorAlt2[SessionConfig.themeIndex];

                                    AppState.columns[2][16] = Long.toString(textBuffer.values[36] / 100);
                                    AppState.colors[2][16] = ColorTheme.colorAlt[SessionConfig.themeIndex];

                                    // Column 1 is written only from row 17 down in this layout.
                                    // Each price is coloured against prevClose, and the paired
                                    // amount in column 2 always uses colorUp.
                                    AppState.columns[1][17] = textBuffer.formatPrice(textBuffer.values[25], false, true, textBuffer.format);
                                    AppState.colors[1][17] = ColorTheme.colorFor(textBuffer.values[25], prevClose);

                                    AppState.columns[2][17] = Long.toString(textBuffer.values[26] / 100);
                                    AppState.colors[2][17] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][18] = textBuffer.formatPrice(textBuffer.values[23], false, true, textBuffer.format);
                                    AppState.colors[1][18] = ColorTheme.colorFor(textBuffer.values[23], prevClose);

                                    AppState.columns[2][18] = Long.toString(textBuffer.values[24] / 100);
                                    AppState.colors[2][18] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][19] = textBuffer.formatPrice(textBuffer.values[17], false, true, textBuffer.format);
                                    AppState.colors[1][19] = ColorTheme.colorFor(textBuffer.values[17], prevClose);

                                    AppState.columns[2][19] = Long.toString(textBuffer.values[18] / 100);
                                    AppState.colors[2][19] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][20] = textBuffer.formatPrice(textBuffer.values[15], false, true, textBuffer.format);
                                    AppState.colors[1][20] = ColorTheme.colorFor(textBuffer.values[15], prevClose);

                                    AppState.columns[2][20] = Long.toString(textBuffer.values[16] / 100);
                                    AppState.colors[2][20] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][21] = textBuffer.formatPrice(textBuffer.values[13], false, true, textBuffer.format);
                                    AppState.colors[1][21] = ColorTheme.colorFor(textBuffer.values[13], prevClose);

                                    AppState.columns[2][21] = Long.toString(textBuffer.values[14] / 100);
                                    AppState.colors[2][21] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][22] = textBuffer.formatPrice(textBuffer.values[7], false, true, textBuffer.format);
                                    AppState.colors[1][22] = ColorTheme.colorFor(textBuffer.values[7], prevClose);

                                    AppState.columns[2][22] = Long.toString(textBuffer.values[8] / 100);
                                    AppState.colors[2][22] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][23] = textBuffer.formatPrice(textBuffer.values[9], false, true, textBuffer.format);
                                    AppState.colors[1][23] = ColorTheme.colorFor(textBuffer.values[9], prevClose);

                                    AppState.columns[2][23] = Long.toString(textBuffer.values[10] / 100);
                                    AppState.colors[2][23] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][24] = textBuffer.formatPrice(textBuffer.values[11], false, true, textBuffer.format);
                                    AppState.colors[1][24] = ColorTheme.colorFor(textBuffer.values[11], prevClose);

                                    AppState.columns[2][24] = Long.toString(textBuffer.values[12] / 100);
                                    AppState.colors[2][24] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][25] = textBuffer.formatPrice(textBuffer.values[19], false, true, textBuffer.format);
                                    AppState.colors[1][25] = ColorTheme.colorFor(textBuffer.values[19], prevClose);

                                    AppState.columns[2][25] = Long.toString(textBuffer.values[20] / 100);
                                    AppState.colors[2][25] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                    AppState.columns[1][26] = textBuffer.formatPrice(textBuffer.values[21], false, true, textBuffer.format);
                                    AppState.colors[1][26] = ColorTheme.colorFor(textBuffer.values[21], prevClose);

                                    AppState.columns[2][26] = Long.toString(textBuffer.values[22] / 100);
                                    AppState.colors[2][26] = ColorTheme.colorUp[SessionConfig.themeIndex];
                                    break;
                                }
                                // This is reached for markets outside the listed cases when
                                // RequestPacket.type is above 70. Rows 10 and 11 here pair a
                                // column 1 price with a column 2 amount.
                                AppState.columns[2][8] = ColumnSpec.formatScaled(textBuffer.values[31], 10000, false);
                                AppState.colors[2][8] = ColorTheme.colorFor(textBuffer.values[31], 0);

                                AppState.columns[2][9] = Long.toString(textBuffer.values[32] / 100);
                                // Row 9 copies row 8's colour, so both follow the sign-based
                                // colour from values[31].
                                AppState.colors[2][9] = AppState.colors[2][8];

                                AppState.columns[1][10] = textBuffer.formatPrice(textBuffer.values[13], false, true, textBuffer.format);
                                AppState.colors[1][10] = ColorTheme.colorFor(textBuffer.values[13], prevClose);

                                AppState.columns[2][10] = Long.toString(textBuffer.values[14] / 100);
                                AppState.colors[2][10] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[1][11] = textBuffer.formatPrice(textBuffer.values[7], false, true, textBuffer.format);
                                AppState.colors[1][11] = ColorTheme.colorFor(textBuffer.values[7], prevClose);

                                AppState.columns[2][11] = Long.toString(textBuffer.values[8] / 100);
                                AppState.colors[2][11] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[2][12] = Long.toString(textBuffer.values[5] / 100);
                                AppState.colors[2][12] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[2][13] = Long.toString(textBuffer.values[9] / 100);
                                AppState.colors[2][13] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[2][14] = Long.toString(textBuffer.values[27] / 100);
                                AppState.colors[2][14] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[2][15] = Long.toString(textBuffer.values[19] / 100);
                                AppState.colors[2][15] = ColorTheme.colorFor(textBuffer.values[19], 0);

                                AppState.columns[2][16] = Long.toString(textBuffer.values[15] / 100);
                                AppState.colors[2][16] = ColorTheme.colorUp[SessionConfig.themeIndex];

                                AppState.columns[2][17] = Long.toString(textBuffer.values[17] / 100);
                                AppState.colors[2][17] = ColorTheme.colorUp[SessionConfig.themeIndex];
                                break;
                            }
                        }
                    }
                    break;
                }
                case 9: {
                    int stockCount = 0;
                    // A null _stockVector is treated as length 0. The arrays are then empty and
                    // hasData stays false.
                    if (pageNavigator._stockVector != null) {
                        stockCount = pageNavigator._stockVector.length;
                    }
                    if (stockCount > 0) {
                        AppState.hasData = true;
                    }
                    AppState.columns[0] = new String[stockCount];
                    AppState.colors[0] = new int[stockCount];
                    for (int i = 0; i < stockCount; i++) {
                        // Null entries are skipped, which leaves a null text and a 0 colour in
                        // that slot while keeping the indexes aligned.
                        if (pageNavigator._stockVector[i] == null)
                            continue;
                        // The label is the entry's name followed directly by its code.
                        AppState.columns[0][i] = pageNavigator._stockVector[i].name + "" + pageNavigator._stockVector[i].code;
                        AppState.colors[0][i] = ColorTheme.colorNeutral[SessionConfig.themeIndex];
                    }
                    break;
                }

                case 6: {
                    // selfStock is updated only when data is present, so an empty reply keeps the
                    // previous value.
                    if (pageNavigator.SelfStock != null && pageNavigator.SelfStock.length > 0) {
                        AppState.hasData = true;
                        selfStock = pageNavigator.SelfStock;
                    }
                    if (AppState.hasData) {
                        // The whole column array is replaced by pageNavigator's own array, shared
                        // by reference, together with its total and colour table. It is then
                        // re-laid out.
                        AppState.columns = pageNavigator.SelfStock;
                        AppState.total = pageNavigator.SelfTotle;
                        setValues(pageNavigator.SelfStockColor);

                        layoutColumns(AppState.columns);
                    }
                    break;
                }

                case 212:
                case 305: {
                    if (pageNavigator.RankStock != null && pageNavigator.RankStock.length > 0) {
                        AppState.hasData = true;
                    }
                    // Mode 305 clears options on every pass, even when RankStock is empty.
                    if (AppState.mode == 305) {
                        AppState.options = null;
                    }
                    if (AppState.hasData) {
                        AppState.columns = pageNavigator.RankStock;
                        AppState.total = pageNavigator.RankTotle;
                        setValues(pageNavigator.RankStockColor);

                        layoutColumns(AppState.columns);
                    }
                    break;
                }
                case 10: {
                    if (textBuffer != null && textBuffer.list != null) {
                        // Mode 10 fills AppState.list through toPageList with the current listMode
                        // instead of using columns. A missing list resets it to null.
                        AppState.list = toPageList(textBuffer.list, listMode);
                        AppState.hasData = true;
                    } else {
                        AppState.list = null;
                    }
                    break;
                }
                case 813: {
                    // Mode 813 only re-lays out the existing columns and never sets hasData.
                    layoutColumns(AppState.columns);
                    break;
                }
            }
            // The page count is rounded up. For example, 45 rows with pageSize 20 gives (45 + 19)
            // / 20 = 3 pages, and an empty list or null first column gives 0.
            if (AppState.mode == 10) {
                AppState.pageCount = (AppState.list == null) ? 0
                        : ((AppState.list.size() + pageSize - 1) / pageSize);
            } else if (AppState.columns[0] == null) {
                AppState.pageCount = 0;
            } else {
                AppState.pageCount = (AppState.columns[0].length + pageSize - 1) / pageSize;
            }
            // This keeps pageIndex inside the new range. With 3 pages and pageIndex 5, it becomes
            // 2. When the count is 0, pageIndex is left unchanged.
            if (AppState.pageCount > 0 && AppState.pageIndex >= AppState.pageCount) {
                AppState.pageIndex = AppState.pageCount - 1;
            }
            // The self, rank and 305 modes keep their current highlight. Every other mode sets it
            // here.
            if (AppState.mode != 6 && AppState.mode != 212 && AppState.mode != 305) {
                if (firstLoad) {
                    // On the first load, the highlight is measured from the number of column
                    // arrays. If the visible window would run past total, it goes to the last
                    // array, otherwise to the third from last. With 3 arrays that gives 2 or 0.
                    // firstLoad is then cleared, so later passes reset it to 0.
                    if ((AppState.start + (itemConfig.rowCount - 1)) > AppState.total) {
                        AppState.highlight = AppState.columns.length - 1;
                    } else {
                        AppState.highlight = AppState.columns.length - 3;
                    }
                    firstLoad = false;
                } else {
                    AppState.highlight = 0;
                }
            }
            refreshView();
        } catch (Exception e) {
        }
    }

    /**
     * Builds one RequestPacket for the current mode and submits it. Modes with no matching case,
     * or with a missing source (textBuffer, rankSource), send nothing. showToast is stored on the
     * request and also passed to RequestDispatcher.getInstance.
     */
    public final void sendRequest(boolean showToast) {
        RequestPacket req = null;
        switch (AppState.mode) {
            case 1:
            case 2:
            case 3:
            case 10: {
                // Modes 1, 2, 3 and 10 need textBuffer for the code and market. Without it, req
                // stays null and nothing is sent.
                if (textBuffer != null) {
                    if (AppState.mode == 10) {
                        req = new RequestPacket((byte) 37, AppState.session, display);
                    } else if (AppState.mode == 3) {
                        req = new RequestPacket((byte) 43, AppState.session, display);
                    } else if (AppState.mode == 2) {
                        req = new RequestPacket((byte) 35, AppState.session, display);
                    } else if (AppState.mode == 1) {
                        // Mode 1 asks for twice pageSize rows and carries detailParam.
                        req = new RequestPacket((byte) 44, AppState.session, display);
                        req.detailParam = detailParam;
                        req.count = 2 * pageSize;
                    }
                    // The market is stored in the static RequestPacket.type, which fillTable's
                    // mode 3 reads to pick headers and layout. It stays set until the next such
                    // request.
                    req.code = textBuffer.text;
                    RequestPacket.type = textBuffer.market;
                }
                break;
            }
            case 6: {
                // The self list requests pageSize - 1 rows starting at AppState.start. It uses
                // sort position 56, the saved self sort index and type, and a fixed direction of
                // "1".
                req = new RequestPacket((byte) 38, AppState.session, display);
                AppState.sortIndex = SessionConfig.selfSortIndex;
                req.sortPos = 56;
                itemConfig.rowCount = pageSize - 1;
                req.count = itemConfig.rowCount;

                RequestPacket.startPos = AppState.start;
                req.sortMode = sortMode;

                sortType = SessionConfig.selfSortType;

                RequestPacket.sortDirection = "1";

                // Records the start position in pageNavigator so it matches the window requested
                // here.
                pageNavigator.SelfSortStartPos = AppState.start;

                singlePage = false;
                break;
            }
            case 8: {
                // Mode 8 marks the view as a single page and requests itemConfig.rowCount rows
                // from AppState.start.
                singlePage = true;

                req = new RequestPacket((byte) 40, AppState.session, display);
                req.count = itemConfig.rowCount;
                RequestPacket.startPos = AppState.start;
                break;
            }
            case 194: {
                req = new RequestPacket((byte) 50, AppState.session, display);
                req.code = selectedCode;
                break;
            }
            case 212: {
                req = new RequestPacket((byte) 39, AppState.session, display);

                // The rank request reuses AppState.sortPos and sortMode and requests pageSize - 1
                // rows starting at AppState.start.
                req.sortPos = AppState.sortPos;
                itemConfig.rowCount = pageSize - 1;
                req.count = itemConfig.rowCount;
                req.sortMode = sortMode;

                RequestPacket.startPos = AppState.start;
                int directionCode;
                // Unless a saved sort is in use, sortType and the direction code are parsed from
                // the chosen sortOptions row. sortUnset is set when both are 0. A non-numeric
                // entry makes Integer.parseInt throw out of this method.
                if (!useSavedSort) {
                    sortType = Integer.parseInt(SessionConfig.sortOptions[AppState.sortIndex][1]);
                    directionCode = Integer.parseInt(SessionConfig.sortOptions[AppState.sortIndex][2]);
                    if (sortType != 0 || directionCode != 0) {
                        sortUnset = false;
                    } else {
                        sortUnset = true;
                    }
                } else {
                    // With a saved sort, only the direction is parsed from savedSortDirection.
                    // sortType and sortUnset keep their current values.
                    directionCode = Integer.parseInt(RequestPacket.savedSortDirection);
                }
                String direction = "";

                // Direction codes 0 and 1 pass through as text, and any code of 2 or more becomes
                // "1". For example, 3 sends "1".
                if (directionCode < 2) {
                    direction = directionCode + "";
                } else if (directionCode >= 2) {
                    direction = "1";
                }
                // When a saved sort is applied while sortUnset is true, the direction is flipped:
                // 1 sends "0" and 0 sends "1". Codes of 2 or more keep "1".
                if (useSavedSort) {
                    if (sortUnset) {
                        if (sortUnset && directionCode == 1) {
                            direction = "0";
                        } else if (sortUnset && directionCode == 0) {
                            direction = "1";
                        }
                    }
                }
                RequestPacket.sortDirection = direction;

                // useSavedSort is reset here, so a saved direction affects only one request.
                // options are cleared and GameCanvas.active is switched off before sending.
                useSavedSort = false;
                AppState.options = null;
                GameCanvas.active = false;
                break;
            }

            case 305: {
                // Without rankSource no request is built. itemCount carries the current size of
                // rankList.
                if (rankSource != null) {
                    req = new RequestPacket((byte) 60, AppState.session, display);
                    req.count = itemConfig.rowCount;
                    RequestPacket.startPos = AppState.start;
                    req.itemCount = rankList.size(); // count
                    req.count = itemConfig.rowCount;
                }
                break;
            }

            case 813: {
                // Mode 813 sends nothing and only switches the display off.
                display.setActive(false);
                break;
            }
            case 814: {
                // Mode 814 also sends nothing and refreshes and repaints locally.
                refreshData();
                repaintPage();
                break;
            }

            case 630: {
                // The range query carries the selected code, the from and to bounds, and
                // pageNavigator's needCheck and direction. Its start goes into the static
                // listStartPos rather than startPos.
                req = new RequestPacket((byte) -35, AppState.session, display);
                req.queryCode = selectedCode;
                req.queryFrom = rangeFrom;
                req.queryTo = rangeTo;
                req.needCheck = pageNavigator.needCheck;
                itemConfig.rowCount = pageSize;
                RequestPacket.listStartPos = AppState.start;
                req.direction = pageNavigator.direction;
                break;
            }
        }
        if (req != null) {
            req.showToast = showToast;
            // Each submission gets a new ResponseHandler. The dispatcher instance is fetched with
            // the same showToast flag that is stored on the request.
            req.setHandler(new ResponseHandler(), null);
            RequestDispatcher.getInstance(showToast).submit(req);
        }
    }

	/*
	 * Builds and sends one trade-server request for the page's current menu state, or handles that
	 * state locally when no request is needed. sendRequest first applies login gates, then branches on
	 * state.menuType and state.column. Many cases only reset or prefill the input strings (inputText,
	 * dateFrom, dateTo, name, state.fieldValue) and call refresh. Others fill a ConnectCallback with a
	 * command byte plus values taken from navigator, table, account or loginState. A request that gets
	 * through reaches a shared tail that attaches a ResponseHandler, records the table row and
	 * enqueues it with RequestDispatcher.
	 */

	/**
	 * waitForReply is stored on the request and also picks which RequestDispatcher instance
	 * receives it. Every path returns nothing, so a caller cannot tell whether a request was sent,
	 * handled locally or blocked. Branches that return early leave state.modified as it was.
	 */
	public final void sendRequest(boolean waitForReply) {
		try {
			// Logging happens before any gate, so actions that are blocked or handled locally are
			// recorded too.
			FunctionLog.record(state.column);

			// First gate: unless the password check has passed or tempLoginEnabled is set, only
			// column 408 gets through. Every other column ends in truncate.
			if (!App.isPWChecked && !tempLoginEnabled
					&& state.column != 408) {
				truncate();
				return;
			}
			// Second gate: without trade access or a login, the current state is parked in
			// pendingState and the navigator is sent to 560. Columns 560 and 546 are exempt so
			// that the navigation target itself is not redirected again.
			if (!TradeSettings.hasTrade && !TradeSettings.isLoggedIn
					&& state.column != 560 && state.column != 546) {
				pendingState = state;
				navigator.SetRequest(560);
				return;
			}
			// Menu types 20 and 10 are delegated or handled locally and never reach the shared
			// send tail.
			if (state.menuType == 20) {
				sendQuery(waitForReply);
				return;
			}
			if (state.menuType == 10) {
				// Only columns 606–609 of menu type 10 stay here; they copy stockCode into the
				// input field instead of sending a list request.
				if (state.column != 606 && state.column != 607
						&& state.column != 608 && state.column != 609) {
					sendListRequest(waitForReply);
					return;
				}
				inputText = stockCode;
				state.fieldValue = inputText;
				if (state.column == 606) {
					// Column 606 alone also forces dateTo to "0" before the refresh.
					dateTo = "0";
				}
				refresh();
				return;
			}
			// send stays null until a branch assigns it; the shared tail at the end dereferences
			// it.
			ConnectCallback send = null;
			if (state.menuType == 11) {
				// No account means nothing to send, so the method returns silently without
				// touching state.modified.
				if (account == null) {
					return;
				}
				// On the secondary path the command is always 83 and the state is captured. This
				// is also the only path whose handler later receives listener.
				if (useSecondary) {
					send = new ConnectCallback((byte) 83, state.arg, display);
					App.temppm = state.menuType;
					send.colors = SampleList.colors[TradeSettings.currentAccountIndex];
					send.code = account.code;
					send.startDate = sessionInfo;
					ConnectCallback.lastBigType = state.menuType;
					// passwordFlag is "0" when the table holds a password and "1" when it is
					// empty.
					if (table.password.length() > 0) {
						send.passwordFlag = "0";
					} else {
						send.passwordFlag = "1";
					}

					captureState();
				} else {
					// Outside the secondary path the command byte depends on the table: 83 for
					// queryMode 0, else 96 or 94 depending on additionalDataList.
					if (table.queryMode == 0) {
						send = new ConnectCallback((byte) 83, state.arg,
								display);
					} else if (state.additionalDataList) {
						send = new ConnectCallback((byte) 96, state.arg,
								display);
					} else {
						send = new ConnectCallback((byte) 94, state.arg,
								display);
					}
					send.colors = SampleList.colors[TradeSettings.currentAccountIndex];
					send.code = account.code;
					send.startDate = sessionInfo;
					ConnectCallback.lastType = state.menuType;
					ConnectCallback.sendFlag = false;
				}
			} else if (state.menuType == 30) {
				// Menu type 30 marks that a page was requested and carries the current table row
				// in the request.
				pageRequested = true;
				send = new ConnectCallback((byte) 40, state.arg, display);
				send.rowIndex = table.rowIndex;
			} else if (state.menuType == 50) {
				// A third gate for menu type 50: without App.Jylogin, the state is saved in
				// savedState and the navigator moves to 550. The listed columns are exempt, mostly
				// login and account screens.
				if (!App.Jylogin
						&& state.column != 546 && state.column != 560
						&& state.column != 817 && state.column != 555
						&& state.column != 565 && state.column != 566
						&& state.column != 626 && state.column != 627
						&& state.column != 561 && state.column != 630) {

					savedState = state;
					navigator.SetRequest(550);
					return;
				}
				// Points the table at the last row of a page, for example row 9 when pageSize is
				// 10. Several later branches copy this into ConnectCallback.currentRow.
				table.rowIndex = pageSize - 1;
				requiresInput = false;
				// Column 512 with App.isnull shows an alert and sends nothing.
				if ((state.column == 512) && App.isnull) {
					showAlert("银行账号为空,是否重新获取！");
					return;
				}
				// These columns open with all input fields cleared and send no request. Because
				// 161 is in this list, the later column-161 date branch is never reached.
				if (state.column == 511 || state.column == 565
						|| state.column == 159 || state.column == 512
						|| state.column == 160 || state.column == 621
						|| state.column == 161 || state.column == 555
						|| state.column == 557 || state.column == 513
						|| state.column == 514 || state.column == 700) {
					inputText = "";
					dateFrom = "";
					dateTo = "";
					name = "";
					state.fieldValue = "";
					refresh();
					return;
				}

				if (state.column == 161) {
					int year = Calendar.getInstance().get(Calendar.YEAR);
					int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					int day = Calendar.getInstance().get(Calendar.DATE);

					// dateTo is built from the year followed by pad(month) and pad(day).
					// Calendar.MONTH counts from 0, so 1 is added first.
					dateTo = String.valueOf(year) + pad(month) + pad(day);
					dateFrom = formatDate(year, month, day, 7);

					state.fieldValue = inputText;
					refresh();
					return;
				}
				if (state.column == 903) {
					send = new ConnectCallback((byte) -121, state.arg,
							display);
					send.loginState = loginState;
					send.bankDirection = navigator.BankDirection;
					send.bankIndent = navigator.BankIndent;
					send.moneyType = navigator.MONEYTYPE;
					send.fetchPassword = navigator.FetchPassword;
					send.bankPassword = navigator.BANKPASSWORD;
					send.bankVolume = navigator.BANKVOLUME;
				} else if (state.column == 501
						|| state.column == 502) {
					// Any stockCode that is not exactly 6 characters is cleared before it is used
					// to prefill the field.
					if (stockCode.length() != 6) {
						stockCode = "";
					}
					state.fieldValue = stockCode;
					inputText = state.fieldValue;
					refresh();
					return;
				} else {
					if (state.column == 612) {
						send = new ConnectCallback((byte) 121,
								state.arg, display);
						send.startDate = inputText;
						send.endDate = dateFrom;
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 503) {
						send = new ConnectCallback((byte) 113,
								state.arg, display);
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 610) {
						send = new ConnectCallback((byte) -104,
								state.arg, display);
					} else if (state.column == 901) {
						send = new ConnectCallback((byte) -123,
								state.arg, display);
						send.loginState = loginState;
						send.bankDirection = navigator.BankDirection;
						send.bankIndent = navigator.BankIndent;
						send.moneyType = navigator.MONEYTYPE;
						send.fetchPassword = navigator.FetchPassword;
						send.bankPassword = navigator.BANKPASSWORD;
						send.bankVolume = navigator.BANKVOLUME;
					} else if (state.column == 902) {

						send = new ConnectCallback((byte) -122,
								state.arg, display);
						int year = Calendar.getInstance().get(
								Calendar.YEAR);
						int month = Calendar.getInstance().get(
								Calendar.MONTH) + 1;
						int day = Calendar.getInstance()
								.get(Calendar.DATE);
						if (dateFrom.compareTo("") == 0) {
							dateFrom = formatDate(year, month, day, 7);
						}
						if (dateTo.compareTo("") == 0) {

							dateTo = String.valueOf(year) + pad(month)
									+ pad(day);
						}
						send.startDate = dateFrom;
						send.endDate = dateTo;
						send.loginState = loginState;
						send.bankIndent = navigator.BankIndent;
						send.bankPassword = navigator.BANKPASSWORD;
						send.fetchPassword = navigator.FetchPassword;
					} else if (state.column == 503) {
						send = new ConnectCallback((byte) 113,
								state.arg, display);
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 610) {
						send = new ConnectCallback((byte) -104,
								state.arg, display);
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 504
							|| state.column == 529) {
						if (!App.ifRequest) {
							App.ifRequest = true;
							// On the first visit App.ifRequest is set and the arg, options and
							// status index are copied from the previous state, along with the
							// stock and account index from the navigator. The page then refreshes
							// without sending. Only a later call, with ifRequest already true,
							// sends command 117.
							state.arg = state.previousState().arg;
							state.options = state.previousState().options;
							state.statusIndex = state.previousState().statusIndex;

							state.stockIndex = navigator.stockIndex;
							accountIndex = navigator.accountIndex;
							setAccount(accountIndex, state.stockIndex);
							refresh();
							return;
						}
						send = new ConnectCallback((byte) 117,
								state.arg, display);
						table.rowIndex = pageSize - 1;
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 505) {
						send = new ConnectCallback((byte) 116,
								state.arg, display);
					} else if (state.column == 506) {
						send = new ConnectCallback((byte) 114,
								state.arg, display);
					} else {
						if (state.column == 509 || state.column == 600) {
							// Columns 509 and 600 prefill both dateFrom and inputText from today's
							// date via formatDate with offset 1, and send nothing.
							dateFrom = inputText = formatDate(
									Calendar.getInstance().get(Calendar.YEAR),
									Calendar.getInstance().get(Calendar.MONTH) + 1,
									Calendar.getInstance().get(Calendar.DATE), 1);
							state.fieldValue = inputText;
							refresh();

							return;
						} else if (state.column == 508) {
							int year = Calendar.getInstance().get(
									Calendar.YEAR);
							int month = Calendar.getInstance().get(
									Calendar.MONTH) + 1;
							int day = Calendar.getInstance()
									.get(Calendar.DATE);
							// Columns 508, 507, 626 and 627 put today's compact date in dateFrom
							// and a formatDate result in inputText, with offset 30 for 508 and 7
							// for the others. The later send branches 548, 516 and 517 read these
							// two fields in the order inputText then dateFrom.
							dateFrom = String.valueOf(year) + pad(month)
									+ pad(day);

							inputText = formatDate(year, month, day, 30);

							state.fieldValue = inputText;
							refresh();
							return;
						} else if (state.column == 507
								|| state.column == 626
								|| state.column == 627) {
							int year = Calendar.getInstance().get(
									Calendar.YEAR);
							int month = Calendar.getInstance().get(
									Calendar.MONTH) + 1;
							int day = Calendar.getInstance()
									.get(Calendar.DATE);
							dateFrom = String.valueOf(year) + pad(month)
									+ pad(day);

							inputText = formatDate(year, month, day, 7);

							state.fieldValue = inputText;
							refresh();
							return;
						} else if (state.column == 548) {
							send = new ConnectCallback((byte) 123,
									state.arg, display);
							send.startDate = inputText;
							send.endDate = dateFrom;
						} else if (state.column == 515) {
							send = new ConnectCallback((byte) 112,
									state.arg, display);
							send.key = inputText;
							send.value = dateFrom;
							// sortOrder travels with the request as seqNo; only column 515 sends
							// it.
							send.seqNo = sortOrder;
						} else if (state.column == 566) {
							send = new ConnectCallback((byte) -51,
									state.arg, display);
							send.key = inputText;
							send.value = dateFrom;
						} else if (state.column == 516) {
							send = new ConnectCallback((byte) 125,
									state.arg, display);
							send.startDate = inputText;
							send.endDate = dateFrom;
						} else if (state.column == 517) {
							send = new ConnectCallback((byte) 115,
									state.arg, display);
							send.startDate = inputText;
							send.endDate = dateFrom;
						} else if (state.column == 598) {
							requiresInput = true;
							// An arg of 0 is raised to 1 before the request is built; the same
							// rule holds for columns 518 and 522.
							if (state.arg == 0) {
								state.arg = 1;
							}
							tradeManager.mode = 1;
							// With no input yet, a login state is handed to tradeManager and
							// nothing is sent. The request is only built once inputText is
							// non-empty.
							if (inputText.compareTo("") == 0) {
								tradeManager.setState(buildLoginState(true));
								return;
							}
							send = new ConnectCallback((byte) -97,
									state.arg, display);
							stockCode = "";
							send.code = inputText;
							send.accountName = navigator.dealAccountName;
							send.extra = extraData;
						} else if (state.column == 518) {
							requiresInput = true;
							if (state.arg == 0) {
								state.arg = 1;
							}

							// Mode is forced to 1 when the current trade context mode differs from
							// tradeManager's, or when it is 0 with empty keyValuePairs.
							if (TradeContext.currentMode != tradeManager.mode
									|| (TradeContext.currentMode == 0 && tradeManager.keyValuePairs
											.equals("")))
							{
								tradeManager.mode = 1;
							}
							if (inputText.compareTo("") == 0) {
								tradeManager.setState(buildTradeState(true));
								return;
							}

							send = new ConnectCallback((byte) -106,
									state.arg, display);
							stockCode = "";
							send.code = inputText;
							send.accountName = navigator.dealAccountName;
							send.extra = extraData;
						} else if (state.column == 522) {
							requiresInput = true;
							if (state.arg == 0) {
								state.arg = 1;
							}
							if (inputText.compareTo("") == 0) {
								tradeManager.setState(buildCancelState(true));
								return;
							}

							send = new ConnectCallback((byte) -105,
									state.arg, display);
							stockCode = "";
							send.code = inputText;
							send.accountName = navigator.dealAccountName;
							send.extra = extraData;
						} else if (state.column == 519
								|| state.column == 523) {
							inputText = navigator.price;
							lastPrice = navigator.price;
							// navigator.price may be null. inputText falls back to "", but
							// lastPrice keeps the raw value.
							if (inputText == null) {
								inputText = "";
							}
							dateFrom = "";
							state.fieldValue = inputText;
							state.x = 1;

							refresh();
							return;

						} else if (state.column == 520
								|| state.column == 524
								|| state.column == 597) {

							loadPrices();
							refresh();
							return;
						} else if (state.column == 577
								|| state.column == 578) {
							String message;
							if (state.column == 577) {

								// The confirmation text for column 577 is built from the
								// navigator's pending order (account, direction, price, quantity)
								// and the page's stockCode and stockName.
								message = "账号:"
										+ navigator.dealAccountName
										+ "\r\n"
										+ "股票代码:"
										+ stockCode
										+ "\r\n"
										+ "股票名称:"
										+ stockName
										+ "\r\n"
										+ "方向:"
										+ navigator.direction
										+ "\r\n" + "价格:"
										+ navigator.dealPrice + "\r\n"
										+ "数量:" + navigator.dealNum
										+ "\r\n"
										+ "是否同意发出该笔委托?\r\n"
										+ "[确定*]键同意,[#返回]键不同意.";

							} else {
								message = "是否退出交易?\r\n" + "[确定*]键同意,[#返回]键不同意.";
							}
							showMessage(message);

							refresh();
							return;
						} else if (state.column == 521
								|| state.column == 525
								|| state.column == 596) {
							// Column 596 uses command -98 and columns 521 and 525 use 110, but all
							// three carry the same order fields from navigator.
							if (state.column == 596) {
								send = new ConnectCallback((byte) -98,
										state.arg, display);
							} else {
								send = new ConnectCallback((byte) 110,
										state.arg, display);
							}
							send.code = stockCode;
							send.price = navigator.dealPrice;
							send.num = navigator.dealNum;
							send.accountName = navigator.dealAccountName;
							send.accountType = navigator.dealAccountType;
							send.direction = navigator.direction;
						} else if (state.column == 526) {
							resetOrder();
							refresh();
							return;
						} else if (state.column == 527) {
							send = new ConnectCallback((byte) 120,
									state.arg, display);
							send.batchEntrust = navigator.commBatchEntrust;
						} else if (state.column == 528) {
							resetFields();
							refresh();
							return;
						} else if (state.column == 902) {
							send = new ConnectCallback((byte) -122,
									state.arg, display);
							send.startDate = dateFrom;
							send.endDate = dateTo;
							send.loginState = loginState;
							send.bankPassword = navigator.BANKPASSWORD;
						} else if (state.column == 510) {
							send = new ConnectCallback((byte) 122,
									state.arg, display);
						} else {
							if (state.column == 561) {
								return;
							} else if (state.column == 546) {
								send = new ConnectCallback(10000,
										state.arg, display);
								send.key = TradeSettings.accountNo;
								// Column 546 clears App.isPWChecked, so the first gate will block
								// later calls until the password check passes again.
								App.isPWChecked = false;
								inputText = "";
								dateFrom = "";
							} else if (state.column == 560
									|| state.column == 817) {

								// Row 0 is a fixed first option and rows 1..n mirror
								// TradeSettings.accounts, so 3 accounts give 4 rows.
								state.options = new String[TradeSettings.accounts.length + 1][1];
								state.options[0][0] = "自动拨号";
								for (int i = 1; i < TradeSettings.accounts.length + 1; i++) {
									state.options[i][0] = TradeSettings.accounts[i - 1][0];
								}
								loadAccounts();
								if (state.column == 560) {
									state.statusIndex = 0;
									// The last account whose second field equals marketId wins,
									// offset by one for the fixed row. For example, fields
									// "3","5","3" with marketId 3 give statusIndex 3. A dialIndex
									// of 1 then overrides this to 0.
									for (int i = 1; i <= TradeSettings.accounts.length; i++) {
										if (TradeSettings.accounts[i - 1][1]
                                                .equals(TradeSettings.marketId
                                                        + "")) {
											state.statusIndex = i;
										}
									}
									if (TradeSettings.dialIndex == 1) {
										state.statusIndex = 0;
									}
								} else {
									state.statusIndex = TradeSettings.dialIndex;
								}
								// Integer division picks the page holding the selection, for
								// example statusIndex 7 with pageSize 5 gives page 1.
								state.pageIndex = state.statusIndex
										/ pageSize;
								refresh();
								return;
							}
						}
					}
				}
			} else if (state.menuType == 55) {
				if (state.column == 550) {
					// Without a saved state, a node for column 500 becomes the default place to
					// return to.
					if (savedState == null) {
						MenuNode node = new MenuNode();
						node.column = 500;
						savedState = node;
					}
					send = new ConnectCallback((byte) -53, state.arg,
							display);

					state.x = 2;
				} else if (state.column == 552) {
					send = new ConnectCallback((byte) -56, state.arg,
							display);
				} else if (state.column == 553) {
					send = new ConnectCallback((byte) -55, state.arg,
							display);
					send.appendName = state.appendNames[navigator.appendIndex];

				}

				else if (state.column == 815) {
					if (!hasAccountList
							&& countFields(TradeSettings.accountList, 13) > 1) {
						final String record = (String) TradeSettings.accountRecords
								.elementAt(selectedAccount);
						final String[] recordFields = split(record, 124);
						state.fieldValue = recordFields[0];
						name = recordFields[1];
						dateFrom = recordFields[2];
						dateTo = recordFields[3];
					} else {
						state.fieldValue = stockCode;
						name = stockName;

						if (fields != null) {
							dateFrom = TradeSettings.formatAccount(fields, 5,
	                                true);
							dateTo = TradeSettings.formatAccount(fields, 5,
	                                false);
						} else {
							dateFrom = "";
							dateTo = "";
						}
						// Coming from column 813, 814 or 815, all prefilled values are cleared
						// again.
						if (state.previousState().column == 815
								|| state.previousState().column == 814
								|| state.previousState().column == 813) {
							state.fieldValue = "";
							dateFrom = "";
							dateTo = "";
							name = "";
						}
					}

					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 554) {
					state.accountNames = navigator.accountName;
					state.accountTypes = navigator.accountType;

					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 558) {

					// An empty account number shows an alert and sends nothing.
					if (loginState.accountNumber.length() == 0) {
						showAlert("请添加账户！");
						return;
					}

					send = new ConnectCallback((byte) 100, state.arg,
							display);
					send.key = TradeSettings.accountNo;
					send.loginState = loginState;
				} else if (state.column == 559) {

					// keep only the entries that are selected
					for (int i = accountEntries.size() - 1; i >= 0; i--) {
						// The loop walks backward because removeElementAt shifts later elements
						// down; a forward pass would skip the element after each removal. The
						// filtered vector itself is then sent as accountList.
						if (!((AccountEntry) accountEntries
								.elementAt(i)).selected) {
							accountEntries.removeElementAt(i);
						}

					}

					send = new ConnectCallback((byte) -54, state.arg,
							display);
					send.accountList = accountEntries;

				} else if (state.column == 208) {
					send = new ConnectCallback((byte) -48, state.arg,
							display);
					send.loginState = new AccountEntry();
					send.loginState = currentAccount;
				} else if (state.column == 210) {
					send = new ConnectCallback((byte) -46, state.arg,
							display);
					send.loginState = new AccountEntry();
					send.loginState = currentAccount;
				} else if (state.column == 582) {
					send = new ConnectCallback((byte) -26, state.arg,
							display);
				} else if (state.column == 583) {
					send = new ConnectCallback((byte) -25, state.arg,
							display);
					// appendIndex must be a valid index into state.appendNames, or an exception
					// ends up in the catch below.
					send.appendName = state.appendNames[navigator.appendIndex];

				} else if (state.column == 584) {
					state.accountNames = navigator.accountName;
					state.accountTypes = navigator.accountType;

					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 585) {

					inputText = "";
					dateFrom = "";
					dateTo = "";
					state.fieldValue = "";
					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 238) {
					send = new ConnectCallback((byte) -18, state.arg,
							display);
					send.loginState = new AccountEntry();
					send.loginState = currentAccount;

				}

			} else if (state.menuType == 56) {
				// Menu type 56 always sends command 31 with no extra fields.
				send = new ConnectCallback((byte) 31, state.arg, display);
			}
			// Every request that is sent records the current table row here, whatever an earlier
			// branch stored.
			ConnectCallback.currentRow = table.rowIndex;
			if (state.menuType == 11 && useSecondary) {
				// Only the secondary path of menu type 11 passes listener with the handler; all
				// other requests get null.
				send.setHandler(new ResponseHandler(), listener);
			} else {
				send.setHandler(new ResponseHandler(), null);
			}
			send.waitForReply = waitForReply;
			// state.modified is cleared only once a request is actually built, just before it is
			// queued.
			state.modified = false;
			RequestDispatcher.getInstance(waitForReply).enqueueRequest(send);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// All failures, including those inside the branch code, are swallowed here. The report
			// carries the menu type and column so the failing case can be found.
			display.reportError(e.toString() + ";" + e.getMessage()
					+ ",MakeTransTool,d.bigType=" + state.menuType
					+ ",d.tnum=" + state.column);
			return;
		}
	}


	/*
	 * Prepares a trading screen and sends its page request. initScreen clears the shared view, input,
	 * order and image state inherited from PriceCache, picks the selected id from ColumnSpec.spec,
	 * sets the footer space and shows the screen for current.column. It then branches on
	 * current.align, and several branches end in dispatchRequest, requestInfo or sendPageRequest.
	 * sendPageRequest checks the login and textBuffer, builds a ConnectCallback packet from the
	 * current selection and layout, copies the layout into the shared transfer object and queues the
	 * packet on the RequestDispatcher. drawLabelRow is a static helper that draws one labelled box
	 * row.
	 */

  /**
   * Every step reads current. Any exception is caught and only logged, so a failure partway
   * through leaves the screen partly reset.
   */
  public final void initScreen() {
    try {
      resetView();
      resetLayout();
      resetCursor();

      String[] idParts;

      // '|'-separated list of ids
      idParts = splitFields(ColumnSpec.spec, 124);
      // The parent's marginTop indexes the split ids. The range check stops a negative or
      // too-large value from throwing and leaves ColumnSpec.selected unchanged; for example, three
      // ids with marginTop 3 selects nothing.
      if (current.getParent() != null && current.getParent().marginTop >= 0 && current.getParent().marginTop < idParts.length) {
        ColumnSpec.selected = idParts[current.getParent().marginTop];
      }
      loading = false;
      list = false;
      refreshing = false;
      // Columns 152 and 104 keep their existing ViewState. Every other column starts from a fresh
      // one before the resets below.
      if (current.column != 152 && current.column != 104) {
        view = new ViewState();
      }
      if (current.column != 0) {
        if (current.column == 555) {
          current.scale = 0;
        }
        if (current.column == 500) {
          current.spacing = 0;
        }
      }
      current.hint = "";
      savedFontSize = current.fontSize;
      savedLineHeight = current.lineHeight;
      currentUrl = current.url;
      view.loaded = false;
      current.visible = false;
      buttonsVisible = false;
      editMode = false;
      view.scrollX = 0;
      view.scrollY = 0;
      view.changed = false;
      view.index = 0;
      view.items = new Vector();
      overlayShown = false;
      grid = null;
      leftArrow = null;
      rightArrow = null;
      tempImage = null;
      stockConfig.RankStock = null;
      text1 = "";
      text2 = "";
      text3 = "";
      text4 = "";
      orderPanel.priceText = "";
      orderPanel.lastPrice = "";
      view.start = 0;
      view.end = 0;
      current.focused = false;
      input.confirmed = false;
      input.armed = false;
      input.txtRecieved = false;
      view.pending = 0;
      transferState.setBusy(false);
      scrollOffset = 0;
      selectedIndex = 0;
      pageCount = 0;
      redrawNeeded = false;
      resetSelection();
      tempImage = null;
      App.ImageArrows3 = null;
      current.title2 = defaultTitle;
      if (current.column != 303 || current.column == 303) {
        setCode(current.column);
        resetInput();
      }
      initPanels();
      guideOnQueue = false;
      // Only these columns reserve a footer as tall as the header. sendPageRequest later subtracts
      // both from the screen height.
      if (current.column == 212 || current.column == 305 || current.column == 10
          || current.column == 6 || current.column == 2
          || current.column == 1 || current.column == 705
          || current.column == 303 || current.column == 11
          || current.column == 3 || current.column == 750
          || current.column == 209 || current.column == 4
          || current.column == 622) {
        footerSpace = headerSpace;
      }
      else {
        footerSpace = 0;
      }
      // The screen is shown before the align switch, so every branch below runs after
      // display.showScreen has been given the column.
      display.showScreen(current.column);

      switch (current.align) {
        case 0:
          if (current.column != 0 && current.column != 104
              && current.column != 500
              && current.column != 195
              && current.column != 512
              ) {
            // The page count is a ceiling division: 25 items with rowsPerPage 10 gives (25 + 9) /
            // 10 = 3. rowsPerPage must not be zero.
            current.rowCount = (view.
                                items.size() +
                                rowsPerPage - 1) / rowsPerPage;
          }
          break;
        case 10:
          if (current.column != 9 && current.column != 606
              && current.column != 607
              && current.column != 608
              ) {
            updateSelection();
          }

          if (current.column == 1) {
            // An unused buffer puts tabIndex at 0; otherwise it is set to the buffer's capacity.
            tabIndex = textBuffer.used <= 0 ? 0 : textBuffer.capacity;
          }
          else if (current.column == 194) {
            // Column 194 only refills its option arrays and skips refreshData and any request.
            current.items = fillOptionArrays(
                optionList, optionIndex);
            break;
          }
          refreshData();
          if (current.modal) {
            current.modal = false;
            // A modal screen clears the flag and dispatches a request only if nothing is dirty; a
            // dirty screen sends nothing.
            if (!current.dirty) {
              dispatchRequest(false);
              break;
            }
          }
          break;
        case 11:
          current.posX = current.column;
          updateSelection();
          if (current.modal) {
            current.modal = false;
            if (!current.dirty) {
              dispatchRequest(false);
              break;
            }
          }
          break;
        case 12:
          current.posX = current.column;
          updateSelection();
          current.multiline = true;
          // The text cursor goes back to 0 only when the end row is about to change, so
          // re-entering with the same maxRows keeps the cursor.
          if (textBuffer != null && current.endIndex != itemConfig.maxRows) {
            textBuffer.cursor = 0;
          }
          current.endIndex = itemConfig.maxRows;
          current.selectionStart = itemConfig.minRows;
          current.selectionEnd = 3;
          // A modal screen of this kind sends its page request with fontSize 0, which makes
          // sendPageRequest set requestMode to 1.
          if (current.modal) {
            current.modal = false;
            sendPageRequest(0);
          }
          break;
        case 20:
          if (current.column == 11) {
            updateSelection();
          } else {
            if (current.defaultKey == 3 ||
                current.defaultKey == 0) {
              current.modal = true;
            }
          }
          ConnectCallback.rootNode = current.rootNode;

          // With no items the screen is emptied and carries the info page as its error code. The
          // listed columns also take their captions from the stock config.
          if (current.itemCount == 0) {
            current.spacing = 0;
            current.rowCount = 0;
            current.errorCode =
                stockConfig.InfoPage;

            if (current.column == 705 ||
                current.column == 301 ||
                current.column == 302 ||
                current.column == 711 || current.column == 11
                ||
                current.column == 303 || current.column == 704) {
              current.captions = stockConfig.InfoId;
            }
          }
          if (current.modal) {
            // requestInfo runs for a modal screen that has no items or has defaultKey 3. Column
            // 812 requests info in every case.
            if (current.itemCount == 0 ||
                current.defaultKey == 3) {
              current.modal = false;
              requestInfo(false);
              break;
            }
          }
          if (current.column == 812) {
            requestInfo(false);
            break;
          }
          break;
        case 30:
          current.modal = true;
          if (current.modal) {
            current.modal = false;
            // The first pass only records that the splash was shown and sends nothing. Later
            // passes dispatch unless the screen is dirty.
            if (!splashShown) {
              splashShown = true;
              break;
            }
            if (!current.dirty) {
              dispatchRequest(false);
              break;
            }
          }
          break;
        case 50:
        case 56:
          current.modal = true;
          if (current.modal) {
            current.modal = false;
            dispatchRequest(false);
            break;
          }
          current.cells = current.tables;

          break;
        case 55:
          if (current.column == 550 && randomList != null) {
            current.modal = true;
            // offsetX records how many entries randomList holds.
            current.offsetX = randomList.size();
            Random random = new Random();
            int r = 0;
            boolean running = true;
            // draw until the code has four digits
            while (running) {
              // The >>> 1 clears the sign bit, so the remainder lies in 0..9999. Draws below 1000
              // are repeated, giving 1000..9999; for example, 523 is rejected and 4817 kept.
              r = (random.nextInt() >>> 1) % 10000;
              if (r >= 1000) {
                running = false;
              }
            }
            randomCode = r + "";
          }
          else {
            current.modal = true;
            Random random = new Random();
            int r = 0;
            boolean running = true;
            // draw until the code has four digits
            while (running) {
              r = (random.nextInt() >>> 1) % 10000;
              if (r >= 1000) {
                running = false;
              }
            }
            randomCode = r + "";
          }
          // Column 582 stores its captions back into the stock config, column 552 leaves both
          // untouched, and every other column copies the config's captions in.
          if (current.column == 552 || current.column == 582) {
            if (current.column == 582) {
              stockConfig.InfoId = current.captions;
            }
          }
          else {
            current.captions = stockConfig.InfoId;
          }
          if (current.modal) {
            if (current.itemCount == 0) {
              current.modal = false;
              dispatchRequest(false);
              break;
            }
          }
          break;
        default:
          break;
      }
    } catch (Exception ex) {
      // The logged text is the exception message followed by a fixed tag. A null message is
      // concatenated as the text null.
      display.logError(ex.getMessage() + "DrawTopBase.doinit");
    }
  }

  /**
   * Copies the selected option, request mode, row size, item geometry, scroll offset and flags
   * into the shared transfer object and clears its pending entry. The height set here is replaced
   * by sendPageRequest straight after.
   */
  private void fillTransfer() {
    transfer.option = optionIndex;
    transfer.height = defaultHeight;
    transfer.mode = requestMode;
    transfer.pending = null;
    transfer.rowSize = rowSize;
    transfer.left = itemConfig.left;
    transfer.top = itemConfig.top;
    transfer.width = itemConfig.width;
    transfer.tabs = itemConfig.tabs;
    transfer.scrollOffset = scrollOffset;
    transfer.flagMask = extraFlags;
  }

  /**
   * Moves down one textHeight and draws the title at x 10. It then draws a box to the right of the
   * title, starting at labelWidth + 10 and as wide as a fixed sample string, and returns the new y
   * for the next row. It also marks current as hovered.
   */
  private static int drawLabelRow(Graphics g, int startY, String titleKey, int labelWidth, int lineHeight) {
    int currentY = startY;
    current.hovered = true;
    currentY += textHeight;
    int sampleWidth = font.stringWidth("1234567890111213141516");
    g.setColor(ColorTheme.textColors[Settings.themeIndex]);
    g.drawString(titleKey, 10, currentY, 0);
    g.setColor(ColorTheme.borderColors[Settings.themeIndex]);
    g.drawRect(labelWidth + 10, currentY, sampleWidth, textHeight);

    return currentY;
  }

  public final void sendPageRequest(int fontSize) {
    ConnectCallback packet;

    screen.setActive(current.column);

    // If neither password check has passed, the login screen is shown and nothing is sent. A null
    // textBuffer also sends nothing.
    if (!App.isPWChecked && !pwVerified) {
      showLogin();
      return;
    }
    if (textBuffer == null) {
      return;
    }
    // A fontSize of 0 or below switches to requestMode 1; a positive value leaves the mode as it
    // was.
    if (fontSize <= 0) {
      requestMode = 1;
    }
    // Type 91 is used when the item queue is empty or a top or bottom mode is on, and it also
    // records the current alignment as the default; otherwise type 95 is used. The flag is "0"
    // when there is query text and "1" when it is empty.
    if (itemConfig.queueSize == 0 || topMode || bottomMode) {
      packet = new ConnectCallback((byte) 91, current.scrollIndex, display);
      current.defaultKey = current.align;
      ConnectCallback.lastAlign = current.align;
      if (itemConfig.queryText.length() > 0) {
        packet.flag = "0";
      }
      else {
        packet.flag = "1";
      }
    }
    else {
      packet = new ConnectCallback((byte) 95, current.scrollIndex, display);
    }
    packet.buffer = textBuffer.text;
    ConnectCallback.extra = textBuffer.secondary;
    packet.color = ColorTheme.colors[Settings.themeIndex];
    packet.startRow = current.endIndex;
    packet.startCol = current.selectionStart;
    packet.endCol = current.selectionEnd;
    packet.rowHeight = rowHeight;

    ConnectCallback.align = current.align;

    if (view.pending != 0) {
      view.pending = 0;
    }
    if (current.getParent() != null) {
      current.title2 = current.getParent().title2;
    }
    ConnectCallback.special = false;

    if (current.column == 750) {
      ConnectCallback.special = true;
    }

    // Top mode always restarts from row 0, both in the packet and in current.endIndex.
    if (topMode) {
      fillTransfer();
      packet.startRow = 0;
      current.endIndex = 0;
    }
    if (bottomMode) {
      fillTransfer();
    }
    // This is the height left for rows; for example, a screen of 320 minus a top margin of 20, a
    // footer of 30 and a header of 30 gives 240.
    transfer.height = screenHeight() - topMargin - footerSpace - headerSpace;

    current.visible = false;
    // The transfer is complete before start is called, and the packet is started before it is
    // queued.
    packet.start(new ResponseHandler(), transfer);
    RequestDispatcher.getInstance(false).enqueue(packet);
  }
}
