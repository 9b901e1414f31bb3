/*
 * Paints the body of the active form onto a MIDP Graphics context, picking a layout from the
 * numeric formState.formId and returning as soon as that layout is drawn. Input forms draw label
 * rows, underlines and a focus rectangle. For the field that has focus, they copy the live
 * formState.inputText into a per-field buffer (UpDown_label, UpDown_label2, UpDown_label3 or
 * pendingText) and add a "|" caret. Some fields draw displayText, bsFillRow1 or passwordText
 * instead of the typed text. For those fields a RefreshTask is scheduled every 100 ms on timer,
 * timer2 or dateTimer, and each timer is created only while it is null. List forms page through
 * formState.lines in windows of wwLines rows.
 */
package app.stock;

import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * paintForm works only on instance or inherited state such as formState, top, lineHeight, the
 * timers and the label buffers, so painting also changes that state.
 */
public class BaseScreen extends Codes {

    /**
     * Draws exactly one layout per call. Unmatched ids fall into the final else, which draws
     * nothing. Besides drawing, branches set formState.redraw and focusMode, update the label
     * buffers, and may start timers, so each repaint has side effects that later paints depend on.
     */
    private void paintForm(Graphics g) {
        // startY begins at the form's top edge. List branches advance it by lineHeight before
        // drawing each row.
        int startY = top;
        // These four ids share one layout: two rows from drawInfoLines, then a label row and a
        // third field. Only the label strings differ between ids.
        if (formState.formId == 511 || formState.formId == 565 || formState.formId == 514 || formState.formId == 700) {
            int labelW;
            formState.redraw = true;
            focusMode = formState.focus;
            if (formState.formId == 565) {
                // The value returned by drawInfoLines is used as a y coordinate, not a width. The
                // next row is placed relative to it.
                labelW = drawInfoLines(g, startY, "\u65e7\u6ce8\u518c\u5bc6\u7801", "\u65b0\u6ce8\u518c\u5bc6\u7801");
            } else if (formState.formId == 700) {
                labelW = drawInfoLines(g, startY, "\u65e7\u8d44\u91d1\u5bc6\u7801", "\u65b0\u8d44\u91d1\u5bc6\u7801");
            } else if (formState.formId == 511) {
                labelW = drawInfoLines(g, startY, "\u65e7\u4ea4\u6613\u5bc6\u7801", "\u65b0\u4ea4\u6613\u5bc6\u7801");
            } else {
                labelW = drawInfoLines(g, startY, "\u65e7\u5bc6\u7801", "\u65b0\u5bc6\u7801");
            }
            // The label row of the third field sits one lineHeight below the y returned by
            // drawInfoLines.
            int startY2 = labelW + lineHeight;
            if (formState.formId == 565) {
                drawLabelRow(g, "\u786e\u8ba4\u6ce8\u518c\u5bc6\u7801", startY2);
            } else if (formState.formId == 700) {
                drawLabelRow(g, "\u786e\u8ba4\u8d44\u91d1\u5bc6\u7801", startY2);
            } else if (formState.formId == 511) {
                drawLabelRow(g, "\u786e\u8ba4\u4ea4\u6613\u5bc6\u7801", startY2);
            } else {
                drawLabelRow(g, "\u786e\u8ba4\u5bc6\u7801", startY2);
            }
            // y3 is the baseline row of the third field, one lineHeight below its label.
            int y3 = startY2 + lineHeight;
            // When focus is 3, the typed text is stored in pendingText, but the field shows
            // displayText followed by a caret.
            if (formState.focus == 3) {
                pendingText = formState.inputText;
                // The timer is created only while null, so repeated repaints reuse one task: first
                // run after 100 ms, then every 100 ms.
                if (timer == null) {
                    // task that keeps the masked password text up to date
                    timer = new Timer();
                    RefreshTask task = new RefreshTask(mainCanvas, 12, formState.formId);
                    try {
                        timer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        // If scheduling throws, displayText takes pendingText directly and timer
                        // goes back to null, so the next paint tries to schedule again.
                        displayText = pendingText;
                        timer = null;
                    }
                }
                // Anchor 36 is Graphics.BOTTOM (32) | Graphics.LEFT (4), so y3 + 1 is the bottom
                // edge of the text, 2 px in from the left.
                g.drawString(new StringBuffer().append(displayText).append("|").toString(), 2, y3 + 1, 36);
                return;
            }
            // Without focus the same task is still started, and the field shows displayText with
            // no caret.
            if (timer == null) {
                timer = new Timer();
                RefreshTask task = new RefreshTask(mainCanvas, 12, formState.formId);
                try {
                    timer.schedule(task, 100L, 100L);
                } catch (Exception e) {
                    displayText = pendingText;
                    timer = null;
                }
            }
            g.drawString(displayText, 2, y3 + 1, 36);
            return;
        } else if (formState.formId == 561) {
            // Row 0 of tableData is the header. quoteIndex picks data row quoteIndex + 1 and is
            // written back as the selection; for example, quoteIndex 0 shows tableData[1].
            formState.selected = quoteIndex;
            drawTable(g, tableData[0], tableData[quoteIndex + 1], 0);
            return;
        } else if (formState.formId == 161 || formState.formId == 621) {
            formState.redraw = true;
            // Values start 2 px past the width of the label string, and rows span from labelWidth3
            // to 3 × labelWidth3. For example, a 60 px label gives a value column at 62 and
            // underlines from 62 to 186.
            int labelWidth3 = screenFont.stringWidth("\u8f6c\u8d26\u5e01\u79cd:") + 2;
            int y16 = startY + lineHeight;
            // The focus rectangle spans one lineHeight above the row's baseline, so it encloses
            // the row drawn with the bottom anchor.
            if (formState.focus == 1) {
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, y16 - lineHeight, labelWidth3 * 3, lineHeight);
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            // Both ids index their bank array with the same bankIndex, which must be in range for
            // whichever array applies.
            if (formState.formId == 621) {
                g.drawString(UiResources.menuItemsD[bankIndex], labelWidth3, y16, 36);
            } else {
                g.drawString(UiResources.menuItemsC[bankIndex], labelWidth3, y16, 36);
            }
            g.drawString("\u8f6c\u8d26\u94f6\u884c:", 1, y16, 36);
            g.drawLine(labelWidth3, y16, labelWidth3 * 3, y16);
            int y17 = y16 + lineHeight;
            // With focus 4 the typed text goes into UpDown_label3, but the row shows bsFillRow1
            // with a caret.
            if (formState.focus == 4) {
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, y17 - lineHeight, labelWidth3 * 3, lineHeight);
                UpDown_label3 = formState.inputText;
                g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
                // A scheduling failure here is swallowed and timer2 keeps its new Timer, so later
                // paints do not retry, unlike the timer branch above.
                if (timer2 == null) {
                    timer2 = new Timer();
                    RefreshTask task = new RefreshTask(mainCanvas, 13, formState.formId);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(new StringBuffer().append(bsFillRow1).append("|").toString(), labelWidth3, y17 + 1, 36);
            } else {
                if (timer2 == null) {
                    timer2 = new Timer();
                    RefreshTask task = new RefreshTask(mainCanvas, 13, formState.formId);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(bsFillRow1, labelWidth3, y17 + 1, 36);
            }
            g.drawString("\u94f6\u884c\u5bc6\u7801:", 1, y17, 36);
            g.drawLine(labelWidth3, y17, labelWidth3 * 3, y17);
            // fillOptionLists turns the note string and the screen width into a Vector of strings,
            // drawn one per row below the second field.
            Vector noteLines = fillOptionLists("\u6ce8\uff1a\u4e00\u4e9b\u94f6\u884c\u4e0d\u652f\u6301\u4f59\u989d\u67e5\u8be2\uff0c\u8bf7\u8c28\u614e\u4f7f\u7528\u3002",
                    getWidth());
            int size = noteLines.size();
            for (int n = 0; n < size; n++) {
                y17 += lineHeight;
                // The note colour is set inside the loop, after the field colour used above.
                g.setColor(UiResources.noteColors[ThemeIndex.index]);
                g.drawString((String) noteLines.elementAt(n), 2, y17, 36);
            }
            return;
        } else if (formState.formId == 159 || formState.formId == 160) {
            // 159 and 160 share currency, bank and amount rows, then differ in how the fourth row
            // and its timer behave.
            focusMode = formState.focus;
            formState.redraw = true;
            // Same column arithmetic as the 161/621 layout: values at label width + 2, underlines
            // out to three times that.
            int labelWidth2 = screenFont.stringWidth("\u8f6c\u8d26\u5e01\u79cd:") + 2;
            int y10 = startY + lineHeight;
            if (formState.focus == 1) {
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, y10 - lineHeight, labelWidth2 * 3, lineHeight);
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            // currencyIndex must be a valid index into menuItemsB.
            g.drawString(UiResources.menuItemsB[currencyIndex], labelWidth2, y10, 36);
            g.drawString("\u8f6c\u8d26\u5e01\u79cd:", 1, y10, 36);
            g.drawLine(labelWidth2, y10, labelWidth2 * 3, y10);
            int startY10 = y10 + lineHeight;
            if (formState.focus == 2) {
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, startY10 - lineHeight, labelWidth2 * 3, lineHeight);
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            g.drawString(UiResources.menuItemsC[bankIndex], labelWidth2, startY10, 36);
            g.drawString("\u8f6c\u8d26\u94f6\u884c:", 1, startY10, 36);
            g.drawLine(labelWidth2, startY10, labelWidth2 * 3, startY10);
            int startY11 = startY10 + lineHeight;
            if (formState.focus == 3) {
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, startY11 - lineHeight, labelWidth2 * 3, lineHeight);
                // The amount is shown as typed, not through a timer-fed buffer, and the caret
                // marks it as the active field.
                UpDown_label = formState.inputText;
                g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
                g.drawString(new StringBuffer().append(UpDown_label).append("|").toString(), labelWidth2, startY11 + 1, 36);
            } else {
                g.drawString(UpDown_label, labelWidth2, startY11 + 1, 36);
            }
            g.drawString("\u8f6c\u8d26\u91d1\u989d:", 1, startY11, 36);
            g.drawLine(labelWidth2, startY11, labelWidth2 * 3, startY11);
            // Only 160 reaches this block. It starts timer2 only while focus is 3 or 4. With other
            // focus it shows UpDown_label3 instead of bsFillRow1.
            if (formState.formId != 159) {
                int startY12 = startY11 + lineHeight;
                if (formState.focus == 4) {
                    UpDown_label3 = formState.inputText;
                    if (timer2 == null) {
                        timer2 = new Timer();
                        RefreshTask task = new RefreshTask(mainCanvas, 13, formState.formId);
                        try {
                            timer2.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                        }
                    }
                    g.setColor(UiResources.fallColors[ThemeIndex.index]);
                    g.drawRect(0, startY12 - lineHeight, labelWidth2 * 3, lineHeight);
                    UpDown_label3 = formState.inputText;
                    g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
                    g.drawString(new StringBuffer().append(bsFillRow1).append("|").toString(), labelWidth2, startY12 + 1, 36);
                } else if (formState.focus == 3) {
                    if (timer2 == null) {
                        timer2 = new Timer();
                        RefreshTask task = new RefreshTask(mainCanvas, 13, formState.formId);
                        try {
                            timer2.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                        }
                    }
                    g.drawString(bsFillRow1, labelWidth2, startY12 + 1, 36);
                } else {
                    g.drawString(UpDown_label3, labelWidth2, startY12 + 1, 36);
                }
                if (formState.formId == 160) {
                    g.drawString("\u8d44\u91d1\u5bc6\u7801:", 1, startY12, 36);
                } else {
                    g.drawString("\u8f6c\u8d26\u5bc6\u7801:", 1, startY12, 36);
                }
                g.drawLine(labelWidth2, startY12, labelWidth2 * 3, startY12);
                return;
            }
            // For 159 the fourth row always starts timer2 and always shows bsFillRow1, with a
            // caret only on focus 4.
            int startY13 = startY11 + lineHeight;
            if (formState.focus == 4) {
                UpDown_label3 = formState.inputText;
                if (timer2 == null) {
                    timer2 = new Timer();
                    RefreshTask task = new RefreshTask(mainCanvas, 13, formState.formId);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, startY13 - lineHeight, labelWidth2 * 3, lineHeight);
                g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
                g.drawString(new StringBuffer().append(bsFillRow1).append("|").toString(), labelWidth2, startY13 + 1, 36);
            } else {
                if (timer2 == null) {
                    timer2 = new Timer();
                    RefreshTask task = new RefreshTask(mainCanvas, 13, formState.formId);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(bsFillRow1, labelWidth2, startY13 + 1, 36);
            }
            g.drawString("\u94f6\u884c\u5bc6\u7801:", 1, startY13, 36);
            g.drawLine(labelWidth2, startY13, labelWidth2 * 3, startY13);
            return;
        } else if (formState.formId == 509 || formState.formId == 507 || formState.formId == 508 || formState.formId == 600 || formState.formId == 626 || formState.formId == 627) {
            // The label width includes the trailing space, and drawRow also receives the 10 px gap
            // used to place the value.
            int labelWidth4 = screenFont.stringWidth("\u8d77\u59cb\u65e5\u671f: ");
            int rowY = drawRow(g, startY, "\u8d77\u59cb\u65e5\u671f: ", labelWidth4, 10);
            g.setColor(UiResources.dateColors[ThemeIndex.index]);
            if (formState.focus == 1) {
                UpDown_label = formState.inputText;
                // Anchor 0 is treated as TOP | LEFT in MIDP, so rowY + 1 is the top edge of the
                // text here, unlike the bottom-anchored branches.
                g.drawString(new StringBuffer().append(UpDown_label).append("|").toString(), labelWidth4 + 10, rowY + 1, 0);
            } else {
                g.drawString(UpDown_label, labelWidth4 + 10, rowY + 1, 0);
            }
            int rowY2 = drawRow(g, rowY + lineHeight, "\u7ed3\u675f\u65e5\u671f: ", labelWidth4, 10);
            g.setColor(UiResources.dateColors[ThemeIndex.index]);
            // The second row shows its stored value unless it has focus. Only with focus 2 is
            // UpDown_label2 refreshed from the typed text.
            if (formState.focus != 2) {
                g.drawString(UpDown_label2, labelWidth4 + 10, rowY2 + 1, 0);
                return;
            }
            UpDown_label2 = formState.inputText;
            g.drawString(new StringBuffer().append(UpDown_label2).append("|").toString(), labelWidth4 + 10, rowY2 + 1, 0);
            return;
        } else if (formState.formId == 501 || formState.formId == 502) {
            formState.redraw = true;
            // 501 and 502 draw one boxed input. The id chooses only the text colour.
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            g.drawRect(1, startY + 1, panelWidth - 3, lineHeight);
            int startY5 = startY + lineHeight;
            if (formState.formId == 501) {
                g.setColor(UiResources.alertColorsB[ThemeIndex.index]);
            } else {
                g.setColor(UiResources.greenColors[ThemeIndex.index]);
            }
            if (formState.focus == 1) {
                // The stored input itself is cut to 6 characters, so extra keystrokes are dropped.
                // For example, "abcdefg" becomes "abcdef" in both formState.inputText and
                // UpDown_label.
                if (formState.inputText.length() > 6) {
                    formState.inputText = formState.inputText.substring(0, 6);
                }
                UpDown_label = formState.inputText;
                g.drawString(new StringBuffer().append(UpDown_label).append("|").toString(), 2, startY5 + 1, 36);
                return;
            }
            g.drawString(UpDown_label, 2, startY5 + 1, 36);
            return;
        } else if (formState.formId == 519 || formState.formId == 523) {
            formState.redraw = true;
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            int startY6 = startY + lineHeight;
            g.drawString("\u4ef7\u683c", 1, startY6, 36);
            g.drawString("\u6700\u65b0\u4ef7", panelWidth / 2, startY6, 36);
            g.drawRect(1, startY6, panelWidth / 2, lineHeight);
            // The right box is 5 px narrower than half. With panelWidth 176, the left box spans x
            // 1 to 89 and the right box spans 88 to 171.
            g.drawRect(panelWidth / 2, startY6, (panelWidth / 2) - 5, lineHeight);
            int startY7 = startY6 + lineHeight;
            g.drawString(sLatestPrice, panelWidth / 2 + 3, startY7, 36);
            if (formState.focus == 1) {
                UpDown_label = formState.inputText;
                // Unlike 501/502, only the displayed copy is cut to 10 characters.
                // formState.inputText keeps the full text.
                if (UpDown_label.length() > 10) {
                    UpDown_label = UpDown_label.substring(0, 10);
                }
                g.drawString(new StringBuffer().append(UpDown_label).append("|").toString(), 2, startY7 + 1, 36);
            } else {
                g.drawString(UpDown_label, 2, startY7 + 1, 36);
            }
            int startY8 = startY7 + lineHeight;
            drawLabelRow(g, "\u6570\u91cf", startY8);
            int startY9 = startY8 + lineHeight;
            if (formState.focus == 2) {
                UpDown_label2 = formState.inputText;
                g.drawString(new StringBuffer().append(UpDown_label2).append("|").toString(), 2, startY9 + 1, 36);
            } else {
                g.drawString(UpDown_label2, 2, startY9 + 1, 36);
            }
            int startY10 = startY9 + lineHeight;
            g.drawString(new StringBuffer().append("\u80a1\u7968\u4ee3\u7801:").append(stockCode).toString(), 0, startY10 + 1, 36);
            int startY11 = startY10 + lineHeight;
            // 519 and 523 differ only in the label drawn before availableNum.
            if (formState.formId == 519) {
                g.drawString(new StringBuffer().append("\u53ef\u4e70\u6570\u91cf:").append(accountState.availableNum).toString(), 0, startY11 + 1, 36);
                return;
            }
            g.drawString(new StringBuffer().append("\u53ef\u5356\u6570\u91cf:").append(accountState.availableNum).toString(), 0, startY11 + 1, 36);
            return;
        } else if (formState.formId == 597 || formState.formId == 520 || formState.formId == 524 || formState.formId == 527 || formState.formId == 577 || formState.formId == 578) {
            // Nothing is drawn while lines is null or empty, or while page is negative.
            if (formState.lines == null || formState.lines.size() <= 0 || formState.page < 0) {
                return;
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            // Row index is page × wwLines + offset. With wwLines 8 and page 2, rows 16 to 23 are
            // drawn, stopping early at the end of lines.
            for (int y4 = 0; y4 < wwLines; y4++) {
                int nl = (formState.page * wwLines) + y4;
                // startY is advanced before drawing, so the first row's bottom edge is one
                // lineHeight below top.
                startY += lineHeight;
                if (nl >= formState.lines.size()) {
                    return;
                }
                g.drawString((String) formState.lines.elementAt(nl), 0, startY, 36);
            }
            return;
        } else if (formState.formId == 517 || formState.formId == 612 || formState.formId == 902 || formState.formId >= 503 && formState.formId <= 506 || formState.formId == 508
                || formState.formId == 510 || formState.formId == 548 || formState.formId == 516 || formState.formId == 610) {
            // 505 shows a single table record instead of lines, using tableData[0] as the header.
            if (formState.formId == 505) {
                // selected maps to data row selected + 1. If it is past the last data row, a blank
                // row of "" and zeros is shown. For example, with 4 table rows and selected 3, the
                // blank row is drawn.
                if (formState.selected < tableData.length - 1) {
                    drawTable(g, tableData[0], tableData[formState.selected + 1], 0);
                    return;
                }
                String[] emptyRow = {"", "0", "0", "0", "0"};
                drawTable(g, tableData[0], emptyRow, 0);
                return;
            }
            // A null lines Vector shows paintTip instead. Unlike the previous list branch, page is
            // not checked here.
            if (formState.lines == null) {
                paintTip(g);
                return;
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            for (int y5 = 0; y5 < wwLines; y5++) {
                int nl2 = (formState.page * wwLines) + y5;
                startY += lineHeight;
                if (nl2 >= formState.lines.size()) {
                    return;
                }
                g.drawString((String) formState.lines.elementAt(nl2), 0, startY, 36);
            }
            return;
        } else if (formState.formId == 518 || formState.formId == 522 || formState.formId == 598) {
            // listRenderer draws column-based lists. 598 uses the detail column names and the
            // others use the account column names. Any exception is printed and swallowed, so it
            // does not escape the paint call.
            try {
                formState.redraw = true;
                if (formState.formId == 598) {
                    listRenderer.drawColumns(g, UiResources.detailColumnNames);
                    return;
                }
                listRenderer.drawColumns(g, UiResources.accountColumnNames);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        } else if (formState.formId == 522 || formState.formId == 528 || formState.formId == 529 || formState.formId == 560 || formState.formId == 817) {
            // Selectable lists use the same paging as above and also draw a bar under the selected
            // row.
            if (formState.lines == null || formState.lines.size() <= 0 || formState.page < 0) {
                return;
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            for (int startY4 = 0; startY4 < wwLines; startY4++) {
                int index = (formState.page * wwLines) + startY4;
                // drawSelectionBar gets the y before it is advanced, which is the top of the row
                // whose text is then drawn with its bottom at the advanced y.
                if (formState.selected == index) {
                    drawSelectionBar(g, startY, 1);
                }
                startY += lineHeight;
                // break rather than return, so the 560 footer below still runs after a short last
                // page.
                if (index >= formState.lines.size()) {
                    break;
                }
                g.drawString((String) formState.lines.elementAt(index), 0, startY, 36);
            }
            if (formState.formId == 560) {
                // The footer starts 10 px below the last list row. Its lines step by the font
                // height rather than lineHeight.
                startY += 10;
                Vector columnsData = fillOptionLists(resourceReader.readResource("/code/connect.code"), panelWidth);
                // A null result from fillOptionLists ends the paint with no footer.
                if (columnsData == null) {
                    return;
                }
                for (int n2 = 0; n2 < columnsData.size(); n2++) {
                    columnsData.elementAt(n2);
                    g.drawString((String) columnsData.elementAt(n2), 0, startY, 36);
                    startY += screenFont.getHeight();
                }
                return;
            }
            return;
        } else if (formState.formId == 526) {
            if (formState.lines == null || formState.lines.size() <= 0 || formState.page < 0) {
                return;
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            // Same paging and selection bar as above, but with no footer.
            for (int y7 = 0; y7 < wwLines; y7++) {
                int nl3 = (formState.page * wwLines) + y7;
                if (formState.selected == nl3) {
                    drawSelectionBar(g, startY, 1);
                }
                startY += lineHeight;
                if (nl3 >= formState.lines.size()) {
                    return;
                }
                g.drawString((String) formState.lines.elementAt(nl3), 0, startY, 36);
            }
            return;
        } else if (formState.formId == 513) {
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            // The settings menu draws every entry of settingItems with no paging, so all of them
            // must fit below top.
            for (int item = 0; item < UiResources.settingItems.length; item++) {
                if (formState.selected == item) {
                    drawSelectionBar(g, startY, 1);
                }
                startY += lineHeight;
                g.drawString(UiResources.settingItems[item], 2, startY + 1, 36);
            }
            return;
        } else if (formState.formId == 555) {
            formState.redraw = true;
            focusMode = formState.focus;
            // The value column starts after a label measured as two copies of a short string plus
            // 2 px.
            int labelWidth = screenFont.stringWidth("\u8f6c\u8d26:\u8f6c\u8d26:") + 2;
            int startY7 = startY + lineHeight;
            // accountIndex is reset to 0 when it points past the account names.
            if (accountState.accountName == null || accountIndex >= accountState.accountName.length) {
                accountIndex = 0;
            }
            // Focus 0 outlines the account-type row across the full panel width.
            if (formState.focus == 0) {
                g.setColor(UiResources.fallColors[ThemeIndex.index]);
                g.drawRect(0, startY7 - lineHeight, panelWidth - 1, lineHeight);
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            // The name is followed by ">" and the label ends with "<", framing the current choice.
            g.drawString(new StringBuffer().append(accountState.accountName[accountIndex]).append(">").toString(), labelWidth + 5, startY7, 36);
            g.drawString("\u8d26\u53f7\u7c7b\u578b:<", 1, startY7, 36);
            g.drawLine(labelWidth, startY7, panelWidth - 1, startY7);
            // drawInfoLines returns the y used for the next row, and its second label is empty
            // here.
            int startY8 = drawInfoLines(g, startY7, "\u4ea4\u6613\u8d26\u53f7", "");
            // The password row is drawn only while resourceReader.connected is true.
            if (!resourceReader.connected) {
                return;
            }
            int startY9 = startY8 + lineHeight;
            drawLabelRow(g, "\u4ea4\u6613\u5bc6\u7801", startY9);
            int y9 = startY9 + lineHeight;
            if (formState.focus == 2) {
                // While focus is 2, focusMode is set to 3 instead of the raw focus value.
                focusMode = 3;
                pendingText = formState.inputText;
                if (timer == null) {
                    timer = new Timer();
                    RefreshTask task = new RefreshTask(mainCanvas, 12, formState.formId);
                    // A failure here is ignored without resetting timer or setting displayText,
                    // unlike the 511/565/514/700 branch.
                    try {
                        timer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(new StringBuffer().append(displayText).append("|").toString(), 2, y9 + 1, 36);
                return;
            }
            if (timer == null) {
                timer = new Timer();
                RefreshTask task = new RefreshTask(mainCanvas, 12, formState.formId);
                try {
                    timer.schedule(task, 100L, 100L);
                } catch (Exception e) {
                }
            }
            g.drawString(displayText, 2, y9 + 1, 36);
            return;
        } else if (formState.formId == 557) {
            // Once sessionState.loggedIn is set, only the drawInfoLines rows are shown. Otherwise
            // a single field is drawn.
            formState.redraw = true;
            g.setColor(UiResources.upDownColorsB[ThemeIndex.index]);
            if (sessionState.loggedIn) {
                drawInfoLines(g, startY, "\u4ea4\u6613\u5bc6\u7801", "\u5bc6\u7801");
                return;
            }
            int startY6 = startY + lineHeight;
            drawLabelRow(g, "\u4ea4\u6613\u5bc6\u7801", startY6);
            int y8 = startY6 + lineHeight;
            // The typed text is stored in UpDown_label, but the field shows passwordText with a
            // caret, alongside a task on dateTimer.
            UpDown_label = formState.inputText;
            focusMode = formState.focus;
            if (dateTimer == null) {
                dateTimer = new Timer();
                RefreshTask task = new RefreshTask(mainCanvas, 10, formState.formId);
                try {
                    dateTimer.schedule(task, 100L, 100L);
                } catch (Exception e) {
                }
            }
            g.drawString(new StringBuffer().append(passwordText).append("|").toString(), 2, y8 + 1, 36);
            return;
        } else {
            // Ids with no layout draw nothing. For these five ids with forwardPending set,
            // accountState.DisplayForward is called from inside paint.
            if ((formState.formId == 515 || formState.formId == 546 || formState.formId == 566 || formState.formId == 521 || formState.formId == 525) && formState.forwardPending) {
                accountState.DisplayForward(mainCanvas);
            }
            return;
        }
    }
}
