/*
 * Prepares and draws a paged stock table on a MIDP canvas through a shared table object, whose
 * cellText and cellColors arrays are indexed by column first and then by entry. refreshData
 * allocates those arrays by screenId and fills screens 814 and 305 itself. For every other screen
 * it sets columnMode and calls fillTable. layoutColumns measures each column's widest string and
 * keeps the widths until the style changes. drawRows then reads the same arrays to draw one page
 * of rows with up to three columns, and drawSplash paints two logo images.
 */
package app.trade;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StockTablePage extends ScreenMetrics {

    /**
     * Each row first moves y down by rowHeight, and y is then used as the bottom edge of that
     * row's text.
     */
    private void drawRows(Graphics g) {
        int y = this.top + this.ascent;
        // In compact mode column 0 is left-aligned at x 0. Otherwise it is right-aligned at the
        // width of "9999.99", so values of different lengths end at the same x.
        int leftX = table.compact ? 0 : this.font.stringWidth("9999.99");
        int promptX;
        int alignX = promptX = this.width;
        // 4 is Graphics.LEFT and 8 is Graphics.RIGHT; OR-ed with 32 (BOTTOM) when drawn. Anchor 40
        // below is RIGHT|BOTTOM.
        byte anchor = table.compact ? (byte)4 : (byte)8;

        if(table.columnMode > 2) {
            if(table.screenId == 3) {
                alignX = this.width / 2 + this.font.stringWidth("卖");
            } else if(table.screenId == 1) {
                alignX = this.width / 2 + font.stringWidth("99:");
                // On screen 1 the third column stops 11 pixels short of the right edge, leaving
                // room for the arrow image drawn at width.
                promptX = this.width - 11;
            }
        }

        // The zero factor makes c always 1 and d always 2.
        int c = 0 * (table.columnMode - 1) + 1;
        int d = 0 * (table.columnMode - 1) + 2;

        // With fewer than three columns the last two are used instead; for example, length 2 gives
        // c 0 and d 1.
        if(table.columnMode == 3 && d > table.cellText.length - 1) {
            c = table.cellText.length - 2;
            d = table.cellText.length - 1;
        }

        // Entry count of column 0; when it is zero the first row breaks out at once.
        int i = table.cellText[0] != null ? table.cellText[0].length : 0;
        // display order: entries 17..26 first, then 0..16
        int[] rowOrder = new int[]{17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

        for(int row = 0; row < rowCount; ++row) {
            int idx = table.page * rowCount + row;
            y += this.rowHeight;
            if(idx >= i) break;
            // With 17 or fewer entries the shift makes rowOrder map straight onto 0..16: idx 0
            // reads rowOrder[10], which is 0. With more entries, idx 0 shows entry 17 and idx 10
            // shows entry 0.
            if(i <= 17) idx += 10;

            // selectedIndex is an entry index, so it is compared against rowOrder[idx], not
            // against the screen row.
            if(table.hasSelection && table.selectedIndex == rowOrder[idx]) {
                this.drawHighlight(g, row * this.rowHeight + this.top, 1);
            }

            if(table.cellText[0][rowOrder[idx]] != null) {
                g.setColor(table.cellColors[0][rowOrder[idx]]);
                g.drawString(table.cellText[0][rowOrder[idx]], leftX, y, anchor | 32);
            }

            if(table.columnMode > 1) {
                if(table.cellText.length > 1 && table.cellText[c][rowOrder[idx]] != null) {
                    g.setColor(table.cellColors[c][rowOrder[idx]]);
                    g.drawString(table.cellText[c][rowOrder[idx]], alignX, y, 40);
                }

                if(table.columnMode > 2 && table.cellText.length > 1 && table.cellText[d][rowOrder[idx]] != null) {
                    if(table.screenId == 1) {
                        g.setColor(ColorTheme.textColors[AppState.themeIndex]);
                        g.drawString(table.cellText[d][rowOrder[idx]], promptX, y, 40);
                        if(table.cellColors[d][rowOrder[idx]] >= 0 && table.cellColors[d][rowOrder[idx]] <= 2) {
                            // The value in cellColors for this column picks one of three arrow
                            // images, and values outside 0..2 draw none. The image is anchored
                            // RIGHT|VCENTER half a row above the text bottom.
                            g.drawImage(App.ImageUpDown[AppState.themeIndex][table.cellColors[d][rowOrder[idx]]], this.width, y - this.rowHeight / 2, 10);
                        }
                    } else {
                        g.setColor(table.cellColors[d][rowOrder[idx]]);
                        g.drawString(table.cellText[d][rowOrder[idx]], promptX, y, 40);
                    }
                }
            }

            // Steps back to the previous display slot; it only drops below 0 for the first row of
            // page 0, which is clamped.
            --idx;
            if(table.kind == 10 && table.screenId == 3 && i > 17) {
                if(idx < 0) {
                    idx = 0;
                }

                if(table.cellText[0][rowOrder[idx]].equals("卖一") || table.cellText[0][rowOrder[idx]].equals("买五")) {
                    g.setColor(ColorTheme.lineColors[AppState.themeIndex]);
                    // Drawn at the top of the current row, so the line falls under a previous row
                    // whose label matches either of the two labels.
                    g.drawLine(0, y - this.rowHeight, this.width, y - this.rowHeight);
                }
            }
        }

    }

    /**
     * Loads logo1, scales it to the full width and height i, then centres logo2 using the screen
     * size. Both draws come after both loads, so a failure to load either image draws nothing.
     */
    private void drawSplash(Graphics g, int i) {
        try {

            Image splashBg = Image.createImage(resourcePath + "logo1.png");

            splashBg = scaleImage(splashBg, this.width, i);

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
            i = font.stringWidth(strings[maxIndex]) + padding;
            return i;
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
        int i;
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
            String[][] tmpText = new String[AppState.records.length - table.startRow + 1][];
            i = AppState.records.length - table.startRow;
            // keep the header row, then the records from startRow on
            tmpText[0] = AppState.records[0];

            for(int row = 1; row < i + 1; ++row) {
                tmpText[row] = AppState.records[table.startRow + row - 1];
            }

            table.cellText = tmpText;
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
                            String tmp = extraLabels[row - 1];
                            table.cellText[row][col] = tmp;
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
}
