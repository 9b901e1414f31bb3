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
package app.trade;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 表格页面
 *
 */
public class StockTablePage extends BasePage {

    // 画数值框的背景与光标线，返回每页行数
    private int drawRowHighlight(Graphics g, int i) {
        // g2 is the width of the label column. Compact layout reserves the width of one character;
        // otherwise it uses findWidest on the header row, whose result is used here as a pixel
        // width.
        int g2;
        if (compactLayout) {
            g2 = ScreenFont.stringWidth("开");
        } else {
            g2 = findWidest(AppState.tableData[0], true);
        }
        // With false, findWidest is used as an index into the row, and the cell at that index sets
        // the value column width.
        int widestIndex = findWidest(AppState.tableData[level + 1], false);
        // This is the cursor's x position. pageType 11 takes cursorX directly; other pages parse
        // cell 0 of the current row, which throws NumberFormatException if that cell is not
        // numeric.
        int parseInt = AppState.pageType == 11 ? cursorX : Integer.parseInt(AppState.tableData[level + 1][0]);
        String widest = AppState.tableData[level + 1][widestIndex];
        boxWidth = g2 + ScreenFont.stringWidth(widest);
        // In compact layout the box is never narrower than the width of the sample text "最新
        // 666.66".
        if (compactLayout && boxWidth < ScreenFont.stringWidth("最新 666.66")) {
            boxWidth = ScreenFont.stringWidth("最新 666.66");
        }
        // 光标在左半边时框放在右边
        if (parseInt < (ScreenLayout.chartRight - ScreenLayout.chartLeft) / 2 + ScreenLayout.chartLeft) {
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
            int parseInt2 = Integer.parseInt(AppState.tableData[level + 1][1]) + contentTop + headerHeight;
            g.drawLine(ScreenLayout.chartLeft, parseInt2, ScreenLayout.chartRight, parseInt2);
            int parseInt3 = Integer.parseInt(AppState.tableData[level + 1][0]);
            g.drawLine(parseInt3, ScreenLayout.chartTop + contentTop + headerHeight, parseInt3,
                    ScreenLayout.chartBottom + contentTop + headerHeight);
        } else {
            g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
            g.drawLine(cursorX, ScreenLayout.chartTop + contentTop + headerHeight, cursorX,
                    ScreenLayout.chartBottom + contentTop + headerHeight);
        }
        g.setColor(ColorTheme.boxColors[Settings.themeIndex]);
        // i2 starts as the box height for all i rows. When that exceeds chartBottom, the rows are
        // split into pages of listHeight/fontHeight rows. For example, 25 rows with 10 per page
        // gives pageCount 3, and the last page (index 2) is 5 rows tall.
        int i2 = ScreenFont.getHeight() * i;
        int height;
        if (i2 > ScreenLayout.chartBottom) {
            height = listHeight / ScreenFont.getHeight();
            if (i % height == 0) {
                AppState.pageCount = i / height;
            } else {
                AppState.pageCount = (i / height) + 1;
            }
            if (AppState.pageIndex == AppState.pageCount - 1) {
                i2 = (i - (AppState.pageIndex * height)) * ScreenFont.getHeight();
            } else {
                i2 = height * ScreenFont.getHeight();
            }
        } else {
            // When everything fits, a single page holds all i rows, and i is returned as the
            // per-page count.
            height = i;
        }
        g.fillRect(boxX, 1 + contentTop + headerHeight, boxWidth, i2);
        g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
        g.drawRect(boxX, 1 + contentTop + headerHeight, boxWidth, i2);
        return height;
    }

    /**
     * Only draws when showPopup is set. It draws one line per string, with the string at the box's
     * left and a second text right-aligned to the box's right edge.
     */
    private void drawPopupBox(Graphics g, String[] strArr) {
        g.setFont(ScreenFont);
        if (showPopup) {
            // The box height is one font line per string.
            int length = ScreenFont.getHeight() * strArr.length;
            g.setColor(ColorTheme.boxColors[Settings.themeIndex == 0 ? 1 : 0]);
            g.drawLine(0, 0, 0, 0);
            g.setColor(ColorTheme.boxColors[Settings.themeIndex]);
            boxX = 0 - boxWidth;
            g.fillRect(boxX, 0, boxWidth, length);
            g.setColor(0xff0000);
            g.drawRect(boxX, 0, boxWidth, length);
            int g3 = 0;
            for (int i = 0; i < strArr.length; i++) {
                g.setColor(ColorTheme.labelColors[Settings.themeIndex]);
                g.drawString(strArr[i], boxX + 2, g3, 0);
                String value = null;
                String text = new StringBuffer().append("").append(value).toString();
                g.drawString(text, (boxX + boxWidth) - ScreenFont.stringWidth(text), g3, 0);
                g3 += ScreenFont.getHeight();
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
                String str = signalTips[signalIndex - 1].substring(1, signalTips[signalIndex - 1].length());
                String[] strArr = {"&BuyDay", "&BuyPrice", "&AimPrice"};
                // 用实际数值替换提示文字中的占位符
                for (int i2 = 0; i2 < strArr.length; i2++) {
                    // Each placeholder takes the buyValues entry at its own position: &BuyDay uses
                    // [0], &BuyPrice [1], &AimPrice [2]. Only the first occurrence is replaced,
                    // and a placeholder at position 0 is left as is because the test is > 0.
                    int indexOf = str.indexOf(strArr[i2]);
                    if (indexOf > 0) {
                        String substring = str.substring(0, indexOf);
                        String substring2 = str.substring(indexOf + strArr[i2].length());
                        // If buyValues has fewer entries than the placeholder list, the later
                        // placeholders stay unreplaced.
                        for (int i3 = 0; i3 < buyValues.length; i3++) {
                            if (i2 == i3) {
                                str = new StringBuffer().append(substring).append(buyValues[i3]).append(substring2).toString();
                            }
                        }
                    }
                }
                tipText = str;
                // The tip is wrapped to half the screen width. The panel is one line taller than
                // the wrapped text and sits 1px above contentHeight().
                Vector fillOptionArrays = fillOptionArrays(tipText, screenWidth / 2);
                int g2 = ((fillOptionArrays.size() + 1) * ScreenFont.getHeight());
                g.setColor(0);
                g.fillRect(screenWidth / 2, contentHeight() - g2 - 1, (screenWidth / 2) - 2, g2);
                g.setColor(8323072);
                g.drawRect(screenWidth / 2, contentHeight() - g2 - 1, (screenWidth / 2) - 2, g2);
                g.setColor(0xffffff);
                if (fillOptionArrays != null && fillOptionArrays.size() > 0) {
                    int contentHeight = (contentHeight() - g2) - 2;
                    int i4 = 0;
                    // At most rowsPerPage-1 lines are drawn, each lineHeight lower. Anchor 36 is
                    // BOTTOM|LEFT, so y is each line's bottom.
                    while (i4 < rowsPerPage - 1 && i4 < fillOptionArrays.size()) {
                        contentHeight += lineHeight;
                        g.drawString((String) fillOptionArrays.elementAt(i4), screenWidth / 2, contentHeight, 36);
                        i4++;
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
        String[] strArr = new String[count];
        int i2 = 0;
        for (int i = 0; i < count; i++) {
            int indexOf = text.indexOf('|', i2);
            strArr[i] = text.substring(i2, indexOf);
            i2 = indexOf + 1;
        }
        return strArr;
    }

    private void drawRows(Graphics g, int i) {
        // Requests a garbage collection before the image-heavy drawing below.
        System.gc();
        // The header images are laid left to right, each starting at the previous one's right
        // edge. Any exception, such as a null image, stops the row without an error.
        if (MenuNode.staticTable != null) {
            int i2 = 0;
            try {
                for (int i3 = 0; i3 < MenuNode.staticTable.length; i3++) {
                    g.drawImage(headerImages[i3], i2, contentTop + headerHeight, 20);
                    i2 += headerImages[i3].getWidth();
                }
            } catch (Exception e) {
            }
        }

        // The value box is drawn only when the popup flag is on and the caller passes a positive
        // count.
        if (showPopup && i > 0) {
            if (compactLayout) {
                // Compact mode takes its labels from ColorTheme, chosen by subType. Normal pages
                // then switch to the header row of tableData. pageType 12 and "zjlc" pages keep
                // the theme labels and skip the two coordinate cells (offset 2).
                String[] g3 = AppState.subType == 11 ? ColorTheme.compactLabels : ColorTheme.defaultLabels;
                int labelCount;
                int columnCount;
                int offset;
                if (AppState.pageType != 12 && !AppState.pageCode.equals("zjlc")) {
                    columnCount = AppState.tableData[level].length;
                    if (AppState.tableData != null) {
                        g3 = AppState.tableData[0];
                    }
                    labelCount = g3.length;
                    offset = 0;
                } else {
                    labelCount = g3.length;
                    columnCount = AppState.tableData[level].length - 2;
                    offset = 2;
                }
                // This call must come before any text, because it sets boxX and boxWidth and
                // returns the number of rows per page.
                int i6 = drawRowHighlight(g, labelCount);
                int i7 = contentTop + 1 + headerHeight;
                // The loop ends at the last label or when the paged position plus offset reaches
                // the column count.
                for (int i8 = 0; i8 < g3.length && (AppState.pageIndex * i6) + i8 + offset < columnCount; i8++) {
                    g.setColor(ColorTheme.labelColors[Settings.themeIndex]);
                    g.drawString(g3[i8], boxX, i7, 0);
                    // The colour arrays are flat, one row after another, each columnCount wide.
                    // For example, level 0, columnCount 6 and i8 2 read entry 8.
                    int colorIndex = ((level + 1) * columnCount) + i8;
                    g.setColor(AppState.cellRed[colorIndex], AppState.cellGreen[colorIndex], AppState.cellBlue[colorIndex]);
                    String value = AppState.tableData[level + 1][i8 + offset];
                    g.drawString(value, (boxX + 1) + (boxWidth - ScreenFont.stringWidth(value)), i7, 0);
                    i7 += ScreenFont.getHeight();
                }
            } else {
                // In non-compact mode rowCount is the number of value columns, excluding the two
                // coordinate cells on pageType 12 and "zjlc" pages.
                if (AppState.pageType != 12 && !AppState.pageCode.equals("zjlc")) {
                    rowCount = AppState.tableData[level].length;
                } else {
                    rowCount = AppState.tableData[level].length - 2;
                }
                int i9 = drawRowHighlight(g, rowCount);
                int i10 = contentTop + 1 + headerHeight;
                int i12;
                for (int i11 = 0; i11 < i9 && (i12 = (AppState.pageIndex * i9) + i11) < rowCount; i11++) {
                    if (ScreenLayout.useCellColors) {
                        // Labels take their colour from flat index i12 (header row); values take
                        // theirs from (level+1)*rowCount+i12.
                        g.setColor(AppState.cellRed[i12], AppState.cellGreen[i12], AppState.cellBlue[i12]);
                    } else {
                        g.setColor(ColorTheme.textColors[Settings.themeIndex]);
                    }
                    String str;
                    if (AppState.pageType != 12 && !AppState.pageCode.equals("zjlc")) {
                        g.drawString(AppState.tableData[0][i12], boxX + 1, i10, 0);
                        str = AppState.tableData[level + 1][i12];
                    } else {
                        g.drawString(AppState.tableData[0][i12 + 2], boxX + 1, i10, 0);
                        str = AppState.tableData[level + 1][i12 + 2];
                    }
                    int i13 = ((level + 1) * rowCount) + i12;
                    if (ScreenLayout.useCellColors) {
                        g.setColor(AppState.cellRed[i13], AppState.cellGreen[i13], AppState.cellBlue[i13]);
                    } else {
                        g.setColor(ColorTheme.textColors[Settings.themeIndex]);
                    }
                    // Anchor 24 is TOP|RIGHT, so values are right-aligned to the box's right edge.
                    g.drawString(str, boxX + boxWidth, i10, 24);
                    i10 += ScreenFont.getHeight();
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
                int parseInt2;
                // A parsed cell value of 0 or less means there is no tip for this row.
                if (signalIndex > 0 && (parseInt2 = Integer.parseInt(AppState.tableData[level + 1][signalIndex])) > 0) {
                    String substring = tableSignalTips[parseInt2 - 1].substring(1, tableSignalTips[parseInt2 - 1].length());
                    String[] strArr3 = {"&BuyDay", "&BuyPrice", "&AimPrice"};
                    for (int i13 = 0; i13 < strArr3.length; i13++) {
                        int indexOf2 = substring.indexOf(strArr3[i13]);
                        if (indexOf2 > 0) {
                            String substring2 = substring.substring(0, indexOf2);
                            String substring3 = substring.substring(indexOf2 + strArr3[i13].length());
                            // A placeholder is replaced by the value of any column from
                            // signalIndex on whose header label appears inside the placeholder
                            // name after position 0. For example, a header "BuyDay" matches
                            // "&BuyDay". If several columns match, the last one wins.
                            for (int i14 = signalIndex; i14 < AppState.tableData[level].length; i14++) {
                                if (strArr3[i13].indexOf(AppState.tableData[0][i14]) > 0) {
                                    substring = new StringBuffer().append(substring2).append(AppState.tableData[level + 1][i14]).append(substring3).toString();
                                }
                            }
                        }
                    }
                    tipText = substring;
                    // This panel is wrapped to the full screen width, less 2px.
                    Vector fillOptionArrays2 = fillOptionArrays(tipText, screenWidth - 2);
                    int contentHeight2 = ((fillOptionArrays2.size() + 1) * ScreenFont.getHeight());
                    g.setColor(0);
                    g.fillRect(1, contentHeight() - contentHeight2 - 1, screenWidth - 1, contentHeight2);
                    g.setColor(8323072);
                    g.drawRect(1, contentHeight() - contentHeight2 - 1, screenWidth - 2, contentHeight2);
                    g.setColor(0xffffff);
                    if (fillOptionArrays2 != null && fillOptionArrays2.size() > 0) {
                        int contentHeight3 = (contentHeight() - contentHeight2) - 2;
                        for (int i15 = 0; i15 < rowsPerPage - 1 && i15 < fillOptionArrays2.size(); i15++) {
                            contentHeight3 += lineHeight;
                            g.drawString((String) fillOptionArrays2.elementAt(i15), 1, contentHeight3, 36);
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
            g.drawString("没有内容", screenWidth / 2, (contentHeight() / 2) - lineHeight, 17);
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
            int i2 = AppState.pageIndex * rowsPerPage;
            int i3 = contentTop;
            // The header height is added to the start y except for the listed screens.
            if (AppState.screenId != 602 && AppState.screenId != 676 && AppState.screenId != 812 && AppState.screenId != 604 && AppState.screenId != 601 && AppState.screenId != 302 && (!serviceCode.equals("JHFUND.0.") || !(AppState.screenId == 705 || AppState.screenId == 704 || AppState.screenId == 303))) {
                i3 += headerHeight;
            }
            // In listMode 1, itemLineStarts[k] is the first wrapped-line number of item k, and
            // i2..i is the window of line numbers shown on this page.
            if (AppState.listMode == 1) {
                if (AppState.itemLineStarts == null || AppState.items == null) {
                    return;
                }
                int i = i2 + rowsPerPage - 1;
                if (AppState.itemCount <= 0) {
                    return;
                }
                // 找出本页第一行所在的条目
                int i6 = 0;
                // The scan finds the item containing line i2: the first k whose start exceeds i2,
                // minus one. If no start exceeds i2, it begins from item 0, and the window check
                // below still skips the earlier lines.
                for (int i5 = 1; i5 < AppState.itemCount; i5++) {
                    if (i2 < AppState.itemLineStarts[i5]) {
                        i6 = i5 - 1;
                        break;
                    }
                }
                AppState.lines = new Vector();
                if (AppState.screenId != 705 && AppState.screenId != 704 && AppState.screenId != 303 && AppState.screenId != 301 && AppState.screenId != 11 && AppState.screenId != 812 && AppState.screenId != 676) {
                    int i8 = AppState.itemLineStarts[i6];
                    for (int i9 = i6; i9 < AppState.itemCount; i9++) {
                        // Numbering here is the item index + 1, because the enclosing condition
                        // already excludes the screens that use numberBase.
                        Vector wrapped = fillOptionArrays(new StringBuffer()
                                .append(i9 + (AppState.screenId != 705 && AppState.screenId != 704 && AppState.screenId != 303 && AppState.screenId != 301
                                        && AppState.screenId != 11 && AppState.screenId != 812 && AppState.screenId != 676 ? 1 : AppState.numberBase))
                                .append(". ").append(AppState.items[i9]).toString(), screenWidth);
                        if (wrapped != null && wrapped.size() > 0) {
                            for (int i11 = 0; i11 < wrapped.size(); i11++) {
                                // Only wrapped lines whose running number falls inside the page
                                // window are kept, and wrapping stops as soon as the number passes
                                // the window end.
                                if (i8 >= i2 && i8 <= i) {
                                    AppState.lines.addElement(wrapped.elementAt(i11));
                                }
                                i8++;
                                if (i8 > i) {
                                    break;
                                }
                            }
                            wrapped.removeAllElements();
                        }
                        if (i8 > i) {
                            break;
                        }
                    }
                } else {
                    // These screens do not wrap. i2 is used as an item index, one line per item
                    // numbered from numberBase, and only the first rowsPerPage lines are drawn.
                    for (int i7 = i2; i7 < AppState.itemCount; i7++) {
                        AppState.lines.addElement(new StringBuffer().append(i7 + AppState.numberBase).append(". ").append(AppState.items[i7]).toString());
                    }
                }
                g.setColor(ColorTheme.textColors[Settings.themeIndex]);
                for (int i12 = 0; i12 < rowsPerPage && i12 < AppState.lines.size(); i12++) {
                    int i13 = i2 + i12;
                    if (AppState.selectedIndex == i13) {
                        drawHighlight(g, i3, 1);
                    }
                    i3 += lineHeight;
                    String str = (String) AppState.lines.elementAt(i12);
                    // A selected line wider than the screen scrolls. A single timer is created
                    // with a 50ms delay and a 100ms period, and x = screenWidth - (scrollOffset
                    // mod (textWidth+screenWidth)). For example, with width 240 and text 300,
                    // offset 0 starts at x 240 and offset 540 wraps back to 240.
                    if (ScreenFont.stringWidth(str) > screenWidth && AppState.selectedIndex == i13) {
                        // 选中行过长时滚动显示
                        if (scrollTimer == null) {
                            scrollTimer = new Timer();
                            StateTimerTask stimertask = new StateTimerTask(Display, 5, AppState.screenId);
                            try {
                                scrollTimer.schedule(stimertask, 50L, 100L);
                            } catch (Exception e) {
                            }
                        }
                        g.drawString(str, Display.screenWidth - (scrollOffset % (ScreenFont.stringWidth(str) + Display.screenWidth)), i3, 36);
                    } else {
                        g.drawString(str, 0, i3, 36);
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
            for (int i14 = AppState.selectedIndex; i14 < AppState.selectedIndex + rowsPerPage && i14 < AppState.lines.size(); i14++) {
                i3 += lineHeight;
                g.drawString((String) AppState.lines.elementAt(i14), 0, i3, 36);
            }
        }
    }

    /**
     * Draws one page of checkItems, each with a selected or unselected image and "code-name" text.
     * Anchor 6 (VCENTER|LEFT) centres the image on the middle of the row.
     */
    private void drawImageItems(Graphics g) {
        int width = App.ImageSelect.getWidth();
        int i = width + 8;
        int i2 = lineHeight / 2;
        int i3 = contentTop;
        int i4 = AppState.pageIndex * rowsPerPage;
        // A null or empty checkItems draws nothing, and the row loop stops at the last item.
        int size = checkItems == null ? 0 : checkItems.size();
        if (size <= 0) {
            return;
        }
        g.setColor(ColorTheme.textColors[Settings.themeIndex]);
        for (int i5 = 0; i5 < rowsPerPage; i5++) {
            int i6 = i4 + i5;
            if (i6 >= size) {
                return;
            }
            ColumnSpec columnSpec = (ColumnSpec) checkItems.elementAt(i6);
            if (AppState.selectedIndex == i6) {
                drawHighlight(g, i3, 1);
            }
            i3 += lineHeight;
            g.drawImage(columnSpec.selected ? App.ImageSelect : App.ImageUnSelect, 4, i3 - i2, 6);
            g.drawString(new StringBuffer().append(columnSpec.code).append("-").append(columnSpec.name).toString(), i, i3, 36);
        }
    }

    /**
     * Draws a page of white "label:" lines at x 10 from y 28, with the matching yellow values in a
     * second column. Rows step by font height + 3. For example, screenHeight 320, headerHeight 20
     * and font height 17 give a step of 20 and (320-20-28)/20 = 13 rows per page, so 30 labels
     * make 3 pages.
     */
    private void drawLabelsAndValues(Graphics g, String[] aSubView, String[] strArr, int i) {
        int y = 28;
        int valueX = 0;
        int i3 = 28;
        Font font = g.getFont();
        int lineStep = font.getHeight() + 3;
        int i5 = (screenHeight - headerHeight - 28) / lineStep;
        int pages = (aSubView.length + i5 - 1) / i5;
        // An out-of-range pageIndex is reset to the first page, for example after the label list
        // becomes shorter.
        if (AppState.pageIndex > pages - 1 || AppState.pageIndex < 0) {
            AppState.pageIndex = 0;
        }
        g.setColor(0xffffff);
        int i32 = AppState.pageIndex * i5;
        int i33 = 0;
        while (i33 < aSubView.length && i33 < aSubView.length && i32 <= aSubView.length - 1 && i32 <= ((AppState.pageIndex + 1) * i5) - 1) {
            // The value column starts 10px after the widest label, which itself starts at x 10.
            valueX = 10 + findWidest(aSubView, true) + 10;
            g.drawString(new StringBuffer().append(aSubView[i32]).append(":").toString(), 10, y, 20);
            y += lineStep;
            i33++;
            i32++;
        }
        // The values reuse the labels' page start and start y, so each value lines up with its
        // label.
        if (strArr != null) {
            g.setColor(0xffff00);
            int i34 = 0;
            int i35 = AppState.pageIndex * i5;
            while (i34 < strArr.length && i34 < strArr.length && i35 <= aSubView.length - 1 && i35 <= ((AppState.pageIndex + 1) * i5) - 1) {
                g.drawString(strArr[i35], valueX, i3, 20);
                i3 += lineStep;
                i34++;
                i35++;
            }
        }
    }

}
