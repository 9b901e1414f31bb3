/*
 * Draws the body area of the active form onto a MIDP Graphics context and picks a layout from the
 * form's numeric type: paged single-column lists, a four-row entry form, forms with masked input
 * rows, or a call to DisplayForward. Every layout starts at the shared startY and moves down one
 * lineHeight per row. Text is anchored LEFT|BOTTOM, so each y value is the bottom edge of a row.
 * An entry row copies form.inputText into its firstInput..fourthInput field only while that row
 * has focus, so unfocused rows keep showing the last text stored. Masked rows draw maskedPassword,
 * commPassword or commPasswordInput, and each has a RefreshTask Timer that is created once per
 * null field and repeats every 100 ms.
 */
package app.stock;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends Codes {

    // Draws the body of the current form, laid out according to its type.
    private void drawScreen(Graphics g) {
        // y is the bottom edge of the last row drawn. Each row adds lineHeight before it draws
        // text, so the first line of text sits at startY + lineHeight.
        int y = BaseScreen.startY;

        // Type 551 lists RowItem entries from rows, one page at a time.
        if (form.type == 551) {
            // Nothing is drawn while rows is null. An empty vector draws no rows because the index
            // check breaks on the first pass.
            if (this.rows == null) {
                return;
            }
            App.ImageSelect.getWidth();
            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            int rowIdx = 0;
            while (rowIdx < this.visibleRows) {
                // Paging example: with visibleRows 5 and page 2, rowIdx 0..4 maps to indexes
                // 10..14. The loop stops at the end of rows, so a partial last page just shows
                // fewer lines.
                int index = form.page * this.visibleRows + rowIdx;
                if (index >= this.rows.size()) {
                    break;
                }
                // drawSelectionBar gets y before it is advanced, which is the top of the row whose
                // text is drawn next.
                if (form.cursor == index) {
                    this.drawSelectionBar(g, y, 1);
                }

                y += this.lineHeight;
                // Each row shows the item's extra and detail joined by a dash.
                g.drawString(new StringBuffer().append(((RowItem) this.rows.elementAt(index)).extra).append("-")
                        .append(((RowItem) this.rows.elementAt(index)).detail).toString(), 1, y, Graphics.LEFT | Graphics.BOTTOM);
                ++rowIdx;
            }
        } else if (form.type == 815) {
            form.changed = true;
            this.focus = form.focus;
            // The value column is measured from the first label only and is reused for every row,
            // offset a further 2 px for text.
            int col = this.font.stringWidth("\u9884\u8b66\u4ee3\u7801:") + 2;

            y += this.lineHeight;
            int nextY;
            // With focus 1 the live input is copied into firstInput, the row is outlined in
            // fallColors and a '|' caret is added. Without focus the stored text is drawn with no
            // caret.
            if (form.focus == 1) {
                this.firstInput = form.inputText;
                g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                g.drawRect(0, y - this.lineHeight, this.screenWidth - 1, this.lineHeight);
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                g.drawString(new StringBuffer().append(this.firstInput).append("|").toString(), col + 2, y + 1,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                g.drawString(this.firstInput, col + 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            g.drawString("\u9884\u8b66\u4ee3\u7801:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, this.screenWidth - 1, y);
            y += this.lineHeight;

            // The second row always draws fourthInput and has no focus branch. Focus values 2 and
            // 3 go to the third and fourth rows.
            nextY = y + 1;
            g.drawString(this.fourthInput, col + 2, nextY, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            g.drawString("\u9884\u8b66\u80a1\u7968:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, this.screenWidth - 1, y);
            y += this.lineHeight;

            nextY = y + 1;
            // Focus 2 edits secondInput, which is shown on the third row.
            if (form.focus == 2) {
                this.secondInput = form.inputText;
                g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                g.drawRect(0, y - this.lineHeight, this.screenWidth - 1, this.lineHeight);
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                g.drawString(new StringBuffer().append(this.secondInput).append("|").toString(), col + 2, nextY,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(this.secondInput, col + 2, nextY, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            g.drawString("\u4e0a\u9884\u8b66\u4ef7:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, this.screenWidth - 1, y);
            y += this.lineHeight;

            nextY = y + 1;
            // Focus 3 edits thirdInput, which is shown on the fourth row.
            if (form.focus == 3) {
                this.thirdInput = form.inputText;
                g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                g.drawRect(0, y - this.lineHeight, this.screenWidth - 1, this.lineHeight);
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                g.drawString(new StringBuffer().append(this.thirdInput).append("|").toString(), col + 2, nextY,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(this.thirdInput, col + 2, nextY, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            g.drawString("\u4e0b\u9884\u8b66\u4ef7:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, this.screenWidth - 1, y);
        } else if (form.type == 550) {
            form.changed = true;
            this.focus = form.focus;
            int col = this.font.stringWidth("\u8f6c\u8d26:") + 2;

            y += this.lineHeight;
            int nextY;
            // selectedRow goes back to 0 when rows is missing or has shrunk below it, so elementAt
            // is not handed a stale index past the end.
            if (this.rows == null || this.selectedRow >= this.rows.size()) {
                this.selectedRow = 0;
            }

            if (this.rows != null) {
                this.currentRow = (RowItem) this.rows.elementAt(this.selectedRow);
            } else {
                // With no rows, a blank RowItem stands in, so the later reads of extra, detail and
                // flagged still have an object.
                this.currentRow = new RowItem();
            }
            if (form.focus == 1) {
                g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                g.drawRect(0, y - this.lineHeight, this.screenWidth - 1, this.lineHeight);
            }

            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            // The row text starts at col + 5 and ends with '>', paired with the '<' that ends the
            // label drawn next.
            g.drawString(new StringBuffer().append(this.currentRow.extra).append("-")
                    .append(this.currentRow.detail).append(">").toString(), col + 5, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u8d26\u53f7:<", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, this.screenWidth - 1, y);
            y += this.lineHeight;

            nextY = y;
            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            // marginx is the width of a five-character string plus 2, wider than col. It is the
            // value column for the masked rows below.
            int marginx = this.font.stringWidth("\u8f6c\u8d26\u8f6c\u8d26:") + 2;
            if (form.focus == 2) {
                this.secondInput = form.inputText;
                g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                g.drawRect(0, y - this.lineHeight, this.screenWidth - 1, this.lineHeight);
                // The masking timer starts only when passwordTimer is null. It runs a RefreshTask
                // with code 11 and this form type after 100 ms, then every 100 ms.
                if (this.passwordTimer == null) {
                    this.passwordTimer = new Timer();
                    RefreshTask task = new RefreshTask(this.instance, 11, form.type);

                    try {
                        this.passwordTimer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        // If scheduling throws, the plain secondInput is copied into
                        // maskedPassword and the timer is dropped, so the next paint tries to
                        // schedule again.
                        this.maskedPassword = this.secondInput;
                        this.passwordTimer = null;
                    }
                }

                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                // With input present, maskedPassword is drawn with the caret. With empty input the
                // empty text and caret are drawn and passwordTimer is set to null, so the next
                // paint creates a fresh timer.
                if (!this.secondInput.equals("")) {
                    g.drawString(new StringBuffer().append(this.maskedPassword).append("|").toString(), marginx + 2, nextY + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(new StringBuffer().append(this.secondInput).append("|").toString(), marginx + 2, nextY + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                    this.passwordTimer = null;
                }
            } else {
                // Without focus the code-11 task is still started once, so it runs whether or not
                // the masked row has focus.
                if (this.passwordTimer == null) {
                    this.passwordTimer = new Timer();
                    RefreshTask task = new RefreshTask(this.instance, 11, form.type);

                    try {
                        this.passwordTimer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        ;
                    }
                }

                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                g.drawString(this.maskedPassword, marginx + 2, nextY + 1,
                        Graphics.LEFT | Graphics.BOTTOM);
            }

            g.drawString("\u4ea4\u6613\u5bc6\u7801:", 1, nextY, Graphics.LEFT | Graphics.BOTTOM);
            // This underline sits 2 px above nextY, while the row above draws its underline at y.
            g.drawLine(marginx, nextY - 2, this.screenWidth - 1, nextY - 2);
            // captchaMode "1" adds a row. Example with screenWidth 176 and captchaX 50:
            // captchaEditWidth is 126, the underline runs from x 50 to x 126, and captchaText is
            // drawn in fallColors at x 130.
            if (ThemeIndex.captchaMode.equals("1")) {
                nextY += this.lineHeight;
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                g.drawString("\u9a8c \u8bc1 \u7801:", 1, nextY,
                        Graphics.LEFT | Graphics.BOTTOM);
                int captchaX = this.font.stringWidth("\u9a8c \u8bc1 \u7801:") + 2;
                this.font.stringWidth("7894 ");
                int captchaEditWidth = this.screenWidth - captchaX;

                g.drawLine(captchaX, nextY - 2, captchaEditWidth, nextY - 2);
                g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                g.drawString(this.captchaText, captchaEditWidth + 4, nextY - 2,
                        Graphics.LEFT | Graphics.BOTTOM);
                // Focus 3 copies input into thirdInput and draws it with a caret and an outline.
                // Without focus the stored thirdInput is drawn at captchaX.
                if (form.focus == 3) {
                    this.thirdInput = form.inputText;
                    g.drawString(new StringBuffer().append(this.thirdInput).append("|").toString(), captchaX + 2, nextY - 2,
                            Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                    g.drawRect(2, nextY - this.lineHeight, this.screenWidth - captchaX, this.lineHeight);
                } else {
                    g.drawString(this.thirdInput, captchaX, nextY + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            // A flagged RowItem adds a row one line below nextY, which is the captcha row if one
            // was drawn and the masked row if not.
            if (this.currentRow.flagged) {
                int commX = this.font.stringWidth("\u901a\u8baf\u5bc6\u7801:") + 2;

                y = nextY + this.lineHeight;
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                if (form.focus == 4) {
                    g.setColor(UiResources.fallColors[ThemeIndex.colorIndex]);
                    // The outline and underline for this row span only up to marginx * 3, not the
                    // full screen width.
                    g.drawRect(0, y - this.lineHeight, marginx * 3, this.lineHeight);
                    this.fourthInput = form.inputText;
                    this.focus = form.focus;
                    // commTimer is created once with task code 13, in the same way as the code-11
                    // timer above, but only while this row has focus.
                    if (this.commTimer == null) {
                        this.commTimer = new Timer();
                        RefreshTask task = new RefreshTask(this.instance, 13, form.type);

                        try {
                            this.commTimer.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                    // commPassword is drawn, not fourthInput; fourthInput only receives the live
                    // input text.
                    g.drawString(new StringBuffer().append(this.commPassword).append("|").toString(), commX, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(this.commPassword, commX, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                }

                g.drawString("\u901a\u8baf\u5bc6\u7801:", 1, y,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawLine(marginx, y, marginx * 3, y);
            }
        } else if (form.type == 554) {
            if (form.choices == null) {
                return;
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            int rowIdx = 0;
            while (rowIdx < this.visibleRows) {
                int index = form.page * this.visibleRows + rowIdx;
                if (index >= form.choices.length) {
                    break;
                }
                if (form.cursor == index) {
                    this.drawSelectionBar(g, y, 1);
                }

                y += this.lineHeight;
                g.drawString(form.choices[index], 1, y, Graphics.LEFT | Graphics.BOTTOM);
                ++rowIdx;
            }
        } else if (form.type == 584) {
            if (form.choices == null) {
                return;
            }
            g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
            int rowIdx = 0;
            while (rowIdx < this.visibleRows) {
                int index = form.page * this.visibleRows + rowIdx;
                if (index >= form.choices.length) {
                    break;
                }
                if (form.cursor == index) {
                    this.drawSelectionBar(g, y, 1);
                }

                y += this.lineHeight;
                g.drawString(form.choices[index], 1, y, Graphics.LEFT | Graphics.BOTTOM);
                ++rowIdx;
            }
        } else {

            // Type 585 places each field under a drawLabelRow header, so every field takes two
            // lines, and values start at x 2.
            if (form.type == 585) {
                form.changed = true;
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                y += this.lineHeight;
                this.drawLabelRow(g, "\u4ea4\u6613\u5e10\u53f7", y);
                y += this.lineHeight;
                if (form.focus == 1) {
                    this.firstInput = form.inputText;
                    g.drawString(new StringBuffer().append(this.firstInput).append("|").toString(), 2, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(this.firstInput, 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
                }

                y += this.lineHeight;
                this.drawLabelRow(g, "\u4ea4\u6613\u5bc6\u7801", y);
                y += this.lineHeight;
                // Focus 2 copies input into secondInput but draws maskedPassword with a caret. The
                // code-11 timer starts once whether or not this row has focus.
                if (form.focus == 2) {
                    this.secondInput = form.inputText;
                    if (this.passwordTimer == null) {
                        this.passwordTimer = new Timer();
                        RefreshTask task = new RefreshTask(this.instance, 11, form.type);

                        try {
                            this.passwordTimer.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    g.drawString(new StringBuffer().append(this.maskedPassword).append("|").toString(), 2, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else if (this.passwordTimer == null) {
                    this.passwordTimer = new Timer();
                    RefreshTask task = new RefreshTask(this.instance, 11, form.type);

                    try {
                        this.passwordTimer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        ;
                    }
                }

                // This draw runs for every focus value, including 2, in the same place as the
                // caret version above.
                g.drawString(this.maskedPassword, 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
                // The third field appears only when the context settings' commEnabled equals "1".
                // It uses commPasswordTimer with task code 12 and displays commPasswordInput.
                if (form.getContext().getSettings().commEnabled.equals("1")) {
                    y += this.lineHeight;
                    this.drawLabelRow(g, "\u901a\u8baf\u5bc6\u7801", y);
                    y += this.lineHeight;
                    if (form.focus == 3) {
                        this.thirdInput = form.inputText;
                        if (this.commPasswordTimer == null) {
                            this.commPasswordTimer = new Timer();
                            RefreshTask task = new RefreshTask(this.instance, 12, form.type);

                            try {
                                this.commPasswordTimer.schedule(task, 100L, 100L);
                            } catch (Exception e) {
                                ;
                            }
                        }

                        g.drawString(new StringBuffer().append(this.commPasswordInput).append("|").toString(), 2, y + 1,
                                Graphics.LEFT | Graphics.BOTTOM);
                    } else if (this.commPasswordTimer == null) {
                        this.commPasswordTimer = new Timer();
                        RefreshTask task = new RefreshTask(this.instance, 12, form.type);

                        try {
                            this.commPasswordTimer.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    g.drawString(this.commPasswordInput, 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else if (form.type == 558) {
                if (form.forward) {
                    this.accountState.DisplayForward(this.instance);
                }
            } else {
                // Any other type is a numbered list of form.labels, paged like the lists above.
                // Numbers come from the absolute index plus 1, so with visibleRows 5, page 1
                // starts at "6.".
                if (form.labels == null) {
                    return;
                }
                g.setColor(UiResources.upDownColorsB[ThemeIndex.colorIndex]);
                int rowIdx = 0;
                while (rowIdx < this.visibleRows) {
                    int index = form.page * this.visibleRows + rowIdx;
                    if (index >= form.labels.length) {
                        break;
                    }
                    if (form.cursor == index) {
                        this.drawSelectionBar(g, y, 1);
                    }

                    y += this.lineHeight;
                    g.drawString(new StringBuffer().append(index + 1).append(".").append(form.labels[index]).toString(),
                            1, y,
                            Graphics.LEFT | Graphics.BOTTOM);
                    ++rowIdx;
                }
            }
        }
    }
}
