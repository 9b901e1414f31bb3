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
package app.trade;

public class StockTablePage extends ScreenMetrics {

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
                            int tmp = RequestPacket.indexes[i];
                            if (textBuffer.changes[i] >= 0) {
                                // With count 3, the first kept entry goes to slot 2, the second to
                                // slot 1 and the third to slot 0. num advances only for kept
                                // entries.
                                AppState.columns[0][count - num - 1] = textBuffer.formatPrice(tmp, false, true, textBuffer.format);
                                AppState.colors[0][count - num - 1] = ColorTheme.colorFor(tmp, textBuffer.colorMode);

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
                    int len0 = AppState.columns[0].length;
                    AppState.colors[0] = new int[len0];
                    for (int i = 0; i < len0; i++) {
                        AppState.colors[0][i] = ColorTheme.colorNeutral[SessionConfig.themeIndex];
                    }

                    // Columns 1 and 2 start as empty slots of the header length. Cells that no
                    // branch below writes stay null, and their colours stay 0.
                    AppState.columns[1] = new String[len0];
                    AppState.colors[1] = new int[len0];

                    AppState.columns[2] = new String[len0];
                    AppState.colors[2] = new int[len0];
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

                        int market = textBuffer.market;
                        // This switch is keyed on textBuffer.market, while catIndex above came
                        // from RequestPacket.type. After sendRequest copies market into type they
                        // agree, so headers and values line up.
                        switch (market) {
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
                    int len1 = 0;
                    // A null _stockVector is treated as length 0. The arrays are then empty and
                    // hasData stays false.
                    if (pageNavigator._stockVector != null) {
                        len1 = pageNavigator._stockVector.length;
                    }
                    if (len1 > 0) {
                        AppState.hasData = true;
                    }
                    AppState.columns[0] = new String[len1];
                    AppState.colors[0] = new int[len1];
                    for (int i = 0; i < len1; i++) {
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
                int st;
                // Unless a saved sort is in use, sortType and the direction code are parsed from
                // the chosen sortOptions row. sortUnset is set when both are 0. A non-numeric
                // entry makes Integer.parseInt throw out of this method.
                if (!useSavedSort) {
                    sortType = Integer.parseInt(SessionConfig.sortOptions[AppState.sortIndex][1]);
                    st = Integer.parseInt(SessionConfig.sortOptions[AppState.sortIndex][2]);
                    if (sortType != 0 || st != 0) {
                        sortUnset = false;
                    } else {
                        sortUnset = true;
                    }
                } else {
                    // With a saved sort, only the direction is parsed from savedSortDirection.
                    // sortType and sortUnset keep their current values.
                    st = Integer.parseInt(RequestPacket.savedSortDirection);
                }
                String str = "";

                // Direction codes 0 and 1 pass through as text, and any code of 2 or more becomes
                // "1". For example, 3 sends "1".
                if (st < 2) {
                    str = st + "";
                } else if (st >= 2) {
                    str = "1";
                }
                // When a saved sort is applied while sortUnset is true, the direction is flipped:
                // 1 sends "0" and 0 sends "1". Codes of 2 or more keep "1".
                if (useSavedSort) {
                    if (sortUnset) {
                        if (sortUnset && st == 1) {
                            str = "0";
                        } else if (sortUnset && st == 0) {
                            str = "1";
                        }
                    }
                }
                RequestPacket.sortDirection = str;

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
            RequestDispatcher dispatcher = RequestDispatcher.getInstance(showToast);
            dispatcher.submit(req);
        }
    }
}
