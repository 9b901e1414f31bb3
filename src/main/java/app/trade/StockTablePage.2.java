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
package app.trade;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;

/**
 * Works on fields not declared in this class, such as items, font, lineHeight, width and the timer
 * fields, so their state is shared with the rest of the hierarchy.
 */
public class StockTablePage extends PriceCache {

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
                        + ((AccountEntry) items.elementAt(idx)).accountNo, 1, topY, 36);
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
                g.drawString(alertCode + "|", labelWidth + 2, y + 1, 36);
            } else {
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(alertCode, labelWidth + 2, y + 1, 36);
            }

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u9884\u8b66\u4ee3\u7801:", 1, y, 36);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            // The stock row has no focus case; alertStock is only displayed on this form.
            g.drawString(alertStock, labelWidth + 2, y + 1, 36);
            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u9884\u8b66\u80a1\u7968:", 1, y, 36);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            if (quoteState.focusField == 2) {
                secondInput = quoteState.inputText;
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(secondInput + "|", labelWidth + 2, y + 1, 36);
            } else {
                g.drawString(secondInput, labelWidth + 2, y + 1, 36);
            }

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u4e0a\u9884\u8b66\u4ef7:", 1, y, 36);
            g.drawLine(labelWidth, y, width - 1, y);
            y += lineHeight;

            if (quoteState.focusField == 3) {
                thirdInput = quoteState.inputText;
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawRect(0, y - lineHeight, width - 1, lineHeight);
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString(thirdInput + "|", labelWidth + 2, y + 1, 36);
            } else {
                g.drawString(thirdInput, labelWidth + 2, y + 1, 36);
            }

            g.setColor(Theme.textColor[Settings.schemeIndex]);
            g.drawString("\u4e0b\u9884\u8b66\u4ef7:", 1, y, 36);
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
            // never gets a bad index; with null items a newly constructed AccountEntry is drawn
            // instead.
            if (items == null || this.selectedIndex >= items.size())
                this.selectedIndex = 0;

            if (items != null)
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
            g.drawString(account.marketName + "-" + account.accountNo + ">", labelWidth + 5, y, 36);
            g.drawString("\u8d26\u53f7:<", 1, y, 36);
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
                // input the empty text and caret are drawn and tradeTimer is cleared, so the next
                // focused paint creates a new timer.
                if (!secondInput.equals(""))
                    g.drawString(passwordText + "|", passwordWidth + 2, y + 1, 36);
                else {
                    g.drawString(secondInput + "|", passwordWidth + 2, y + 1, 36);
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
                g.drawString(passwordText, passwordWidth + 2, y + 1, 36);
            }
            g.drawString("\u4ea4\u6613\u5bc6\u7801:", 1, y, 36);
            g.drawLine(passwordWidth, y - 2, width - 1, y - 2);

            // The captcha row appears only when the setting equals "1"; otherwise y is not
            // advanced and the next row sits directly below the password row.
            if (Settings.captchaEnabled.equals("1")) {
                y += lineHeight;
                g.setColor(Theme.textColor[Settings.schemeIndex]);
                g.drawString("\u9a8c \u8bc1 \u7801:", 1, y, 36);
                int width2 = font.stringWidth("\u9a8c \u8bc1 \u7801:") + 2;

                font.stringWidth("7894 ");
                // The entry underline runs from width2 to width - width2, leaving a right strip
                // for the captcha text; with width 176 and width2 50 the line spans 50..126 and
                // the captcha starts at x 130.
                g.drawLine(width2, y - 2, width - width2, y - 2);
                g.setColor(Theme.focusColor[Settings.schemeIndex]);
                g.drawString(captchaText, width - width2 + 4, y - 2, 36);

                // When focused, the typed text and caret start at width2 + 2, two pixels right of
                // the unfocused position.
                if (quoteState.focusField == 3) {
                    thirdInput = quoteState.inputText;
                    g.drawString(thirdInput + "|", width2 + 2, y - 2, 36);
                    g.setColor(Theme.focusColor[Settings.schemeIndex]);
                    g.drawRect(2, y - lineHeight, width - width2, lineHeight);
                } else {
                    g.drawString(thirdInput, width2, y + 1, 36);
                }
            }

            // Only accounts flagged needsCommPassword get this row; its box and underline are
            // sized from passwordWidth (three times it) rather than from the screen width.
            if (account.needsCommPassword) {
                int labelWidth2 = font.stringWidth("\u901a\u8baf\u5bc6\u7801:") + 2;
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
                    g.drawString(commPasswordText + "|", labelWidth2, y + 1, 36);
                } else {
                    g.drawString(commPasswordText, labelWidth2, y + 1, 36);
                }
                g.drawString("\u901a\u8baf\u5bc6\u7801:", 1, y, 36);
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
                g.drawString(quoteState.listItems[idx], 1, topY, 36);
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
                g.drawString(quoteState.listItems[idx], 1, topY, 36);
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
                g.drawString(alertCode + "|", 2, y + 1, 36);
            } else {
                g.drawString(alertCode, 2, y + 1, 36);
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
                g.drawString(passwordText + "|", 2, y + 1, 36);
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
            g.drawString(passwordText, 2, y + 1, 36);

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
                    g.drawString(commPasswordText2 + "|", 2, y + 1, 36);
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
                g.drawString(commPasswordText2, 2, y + 1, 36);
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
            g.drawString((idx + 1) + "." + quoteState.menuItems[idx], 1, topY, 36);
        }
    }
}
