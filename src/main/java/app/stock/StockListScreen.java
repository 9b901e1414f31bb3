/*
 * Runs the shared logic of stock list, quote, chart, alert and trading screens. Key handlers move
 * the cursor, pages and chart scroll position in the shared formState, and request methods build
 * TradePacket objects and enqueue them on NetworkClient. Replies come back through onResponse,
 * which routes them by command number and by formState.screenKind to handlers that copy packet
 * fields into formState, currentQuote, stockList and the app object, then call commitState and
 * refreshView. Many values live in static fields of TradePacket and ConfigManager, so a handler
 * often reads data the packet parser stored there rather than in the packet. Each of the three
 * Timer fields is cancelled or checked for null before a new one is stored.
 */
package app.stock;

import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class StockListScreen extends BaseScreen {

    /**
     * Sends a command-41 request for the codes in selectedCode, a comma-separated list, and marks
     * the screen as loading. Nothing is enqueued when selectedCode is empty. Command-41 replies
     * are handled in handleMarketResponse and handleOptions.
     */
    public final void sendStockList(int mode) {
        loading = true;
        TradePacket pt = new TradePacket((byte) 41, formState.currentPage, this);
        pt.count = nextSeq;
        // An empty start position becomes "0", so the parseInt done for mode 0 below has a number
        // to read.
        if (beginText.compareTo("") == 0)
            beginText = "0";
        pt.codeCount = 0;
        // The number of codes is the number of commas, and a string with no comma counts as one
        // code; "600000,000001," holds two commas and gives two rows.
        int codeLength = selectedCode.length();
        if (codeLength > 0) {
            for (int i = 0; i < codeLength; i++)
                if (selectedCode.charAt(i) == ',')
                    pt.codeCount++;
            if (pt.codeCount == 0)
                pt.codeCount = 1;
            pt.rows = new QuoteRecord[pt.codeCount];
            // With one code, the whole selectedCode string is used as the label.
            if (pt.codeCount == 1) {
                pt.rows[0] = new QuoteRecord();
                pt.rows[0].label = selectedCode;
            } else {
                int i = 0;
                int start = 0;
                // Each label runs from the character after the previous comma up to the next
                // comma, so text after the last comma does not become a row; "600000,000001,"
                // yields "600000" and "000001".
                for (int pos = 0; pos < selectedCode.length(); pos++) {
                    if (selectedCode.charAt(pos) == ',') {
                        pt.rows[i] = new QuoteRecord();
                        pt.rows[i].label = selectedCode.substring(start, pos);
                        start = pos + 1;
                        pos++;
                        i++;
                    }
                }
            }
            // mode is sent as the operation index. Only mode 0 also sends a numeric start
            // position, and a non-numeric beginText shows a dialog and returns before anything is
            // enqueued.
            pt.operationIndex = mode;
            try {
                if (mode == 0)
                    pt.selection = Integer.parseInt(beginText);
            } catch (Exception e) {
                showDialog("提示信息", "位置错误，请重新输入！", (byte) 0, (byte) 0);
                return;
            }
            pt.bindConnection(new PacketHandler(), null);
            pt.bindConnection(new PacketHandler(), null);
            // getInstance(false) selects the same client that checkPriceAlerts uses when its
            // silent argument is false.
            NetworkClient.getInstance(false).enqueue(pt);
        }
    }

    /**
     * Acts on the entry of app._stockVector at formState.selectedIndex, which checkResponseError
     * filled from a multi-match reply before opening the chooser. On screen 500 the code goes to
     * request 518 with the settlement tag and deal account cleared. On screen 122 the stock list
     * is resent for that code. Elsewhere the code becomes currentCode and the app returns to
     * app.ShowType, which checkResponseError set from formState.timeout.
     */
    public final void selectStock() {
        if (formState.screenCode == 500) {
            settlementTag = "0";
            app.dealAccountName = "";
            selectedCode = app._stockVector[formState.selectedIndex].label;
            app.SetRequest(518);
            return;
        } else if (formState.screenCode == 500) {
            settlementTag = "0";
            app.dealAccountName = "";
            selectedCode = app._stockVector[formState.selectedIndex].label;
            app.SetRequest(522);
            return;
        } else if (formState.screenCode == 122) {
            settlementTag = "0";
            selectedCode = app._stockVector[formState.selectedIndex].label;
            // refreshPending makes checkResponseError inspect the code count of the next reply
            // once.
            refreshPending = true;
            sendStockList(requestType);
            return;
        } else {
            currentCode = app._stockVector[formState.selectedIndex].label;
            refreshPending = true;
            // When the screen to return to is 8, the chosen record is also added to the
            // ConfigManager list through indexOfOrAdd, and showDetail is cleared.
            if (app.ShowType == 8) {
                ConfigManager.getInstance().indexOfOrAdd(app._stockVector[formState.selectedIndex]);
                showDetail = false;
            }
            app.SetRequest(app.ShowType);
            return;
        }
    }

    /**
     * Builds and sends a command -58 request for every code in the saved price-alert table
     * ConfigManager.quoteHeader. That table is CRLF-separated text with '|'-separated fields, as
     * in the header line written below. When the table has only its header line, the app goes to
     * request 814 instead. silent is passed both as the packet's background flag and to
     * NetworkClient.getInstance. The reply reaches handleMarketResponse, which checks each row
     * against its limits.
     */
    public final void checkPriceAlerts(boolean silent) {
        if (ConfigManager.quoteHeader != null && ConfigManager.quoteHeader.length() > 0) {
            ConfigManager.parseRecordsIntoErrors(ConfigManager.quoteHeader);
        } else {
            // With no saved alert list, only the header line is stored. errorLines keeps the same
            // line index as the table rows so setElementAt(…, i) later replaces the matching row.
            ConfigManager.quoteHeader = "代码|名称|上破价|下破价|状态|\r\n ";
            ConfigManager.errorLines.addElement("代码|名称|上破价|下破价|状态|");
        }
        // Row 0 of the parsed table is the header, so a length of 1 means no alerts are saved.
        int length = (ConfigManager.quoteTable = ConfigManager.parseTable(ConfigManager.quoteHeader)).length;
        String codes = "";
        if (length > 1) {
            for (int i = 1; i < length; i++) {
                // Column 0 holds the code, and a comma follows each one, so rows "600000" and
                // "000001" give "600000,000001,".
                codes = codes + ConfigManager.quoteTable[i][0] + ",";
            }
            TradePacket pt = new TradePacket((byte) -58, formState.currentPage, this);
            // The row count is the number of alert rows when alertMode is on and the screen is not
            // 813, and rowsPerPage otherwise.
            if (alertMode && formState.screenCode != 813) {
                ConfigManager.getInstance().rowCount = length - 1;
            } else {
                ConfigManager.getInstance().rowCount = rowsPerPage;
            }
            // The start index travels in a static field of TradePacket, not in the packet itself.
            TradePacket.startIndex = formState.startIndex;
            pt.stockCode = codes;
            pt.background = silent;
            pt.bindConnection(new PacketHandler(), null);
            NetworkClient.getInstance(silent).enqueue(pt);
            return;
        }
        app.SetRequest(814);
    }

    /**
     * Sends a background command -120 request for account fund movements between beginText and
     * endText. It does so only after a trading login (App.Jylogin) and not on screen 902.
     * onResponse handles the reply at its top and shows a warning dialog when
     * TradePacket.totalRows is above zero.
     */
    public final void checkFundChanges(boolean force) {
        if (App.Jylogin && formState.screenCode != 902) {
            TradePacket pt = new TradePacket((byte) -120, formState.currentPage, activeCanvas);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added to get the month number used in the
            // dates.
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (beginText.compareTo("") == 0) {
                // An empty start date is filled by formatDate from today's year, month and day,
                // with 7 as its last argument.
                beginText = formatDate(year, month, day, 7);
            }
            if (endText.compareTo("") == 0) {
                // An empty end date becomes today as the year followed by a two-digit month and a
                // two-digit day; month 3 and day 5 give the suffix "0305".
                endText = String.valueOf(year) + twoDigits(month) + twoDigits(day);
            }
            pt.title = beginText;
            pt.subtitle = endText;
            pt.currentRecord = sessionState.record;
            // The bank id is reloaded from QuoteConfig.loadedValues[0] on every call and stored on
            // app before it is copied into the packet.
            app.BankIndent = QuoteConfig.loadedValues[0];
            pt.bankId = app.BankIndent;
            pt.bankPassword = app.BANKPASSWORD;
            pt.fundPassword = app.FetchPassword;
            // lastAccount is the total count that the last command -122 reply stored in
            // handleLoginResponse.
            pt.requestCount = lastAccount;
            pt.background = true;
            pt.bindConnection(new PacketHandler(), null);
            NetworkClient.getInstance(true).enqueue(pt);
        }
    }

    /**
     * Sets the static accessFlag for a request code from ConfigManager.paiChu, a comma-separated
     * list whose first item decides how the list is read. If that first item is "paiChu", the flag
     * starts false and listed codes turn it on. Otherwise the flag starts true and listed codes
     * turn it off. Any exception, including a list with no comma, leaves the method with the flag
     * as it stood at that point.
     */
    public static void updateRefreshFlag(int requestCode) {
        try {
            String requestCodeStr = String.valueOf(requestCode);
            String codeList = ConfigManager.paiChu;
            // indexOf returns -1 when there is no comma, and substring(0, -1) then throws, which
            // the catch below swallows.
            String a = ConfigManager.paiChu.substring(0, ConfigManager.paiChu.indexOf(","));
            if (accessFlag) {
                accessFlag = false;
            }
            if (!a.equals("paiChu")) {
                accessFlag = true;
            }
            // The list is applied only while App.isPWChecked is false and the list is neither "0",
            // empty nor a bare CRLF.
            if (!ConfigManager.paiChu.equals("0") && !ConfigManager.paiChu.equals("")
                    && !ConfigManager.paiChu.equals("\r\n") && !App.isPWChecked) {
                // Character 44 is the comma. The mode item is part of the split, so in
                // "paiChu,209,300," a request of 300 matches the third element.
                String[] split = split(codeList, 44);
                int length = split.length;
                for (int i = 0; i < length; i++) {
                    if (requestCodeStr.equals(split[i]) && a.equals("paiChu")) {

                        // In "paiChu" mode a match on 209 grants access unless tradeLocked or
                        // tradeAllowed is set, in which case it denies access.
                        if (requestCodeStr.equals("209") && (tradeLocked || tradeAllowed)) {
                            accessFlag = false;
                        } else {
                            accessFlag = true;
                        }

                    } else if (requestCodeStr.equals(split[i])) {
                        // In the other mode, a listed code denies access.
                        accessFlag = false;
                    }

                }

                if (!App.isPWChecked && !accessFlag) {
                    accessFlag = false;
                }
                return;
            } else if (requestCode == 546 || requestCode == 560) {
                // Requests 546 and 560 are granted when the list is empty, "0" or a bare CRLF, or
                // once the password has been checked.
                accessFlag = true;
                return;
            } else {
                if (!App.isPWChecked)
                    accessFlag = false;
            }
            return;
        } catch (Exception e) {
        }

    }

    /**
     * Looks up the request code in text 89, read with fetchText, whose CRLF lines hold
     * comma-separated fields. The first line whose first field equals requestCode and whose second
     * field is "0" clears pendingFlag. It does not when the form's marketKey is "PRICE.3.26.0" or
     * contains "MARKET.0.61.". A first field that is not a number makes Integer.parseInt throw to
     * the caller.
     */
    public final void clearFlagForCode(int requestCode) {
        String item = fetchText(89);
        if (item.length() > 0) {
            String[] lines = splitSegments("\r\n", item, countSegments("\r\n", item));
            for (int j = 0; j < lines.length; j++) {
                String[] fields = split(lines[j], 44);
                if (fields.length > 0 && requestCode == Integer.parseInt(fields[0]) && formState != null
                        && !fields[1].equals("") && fields[1].equals("0")
                        && !formState.marketKey.equals("PRICE.3.26.0")
                        && formState.marketKey.indexOf("MARKET.0.61.") == -1) {
                    pendingFlag = 0;
                    return;
                }
            }
        }
    }

    /**
     * This returns the integer between the first prefix and the next suffix after it, or 0 when either
     * marker is missing. For example, ("RMBRow=3\r\n", "RMBRow=", "\r\n") gives 3.
     */
    private static int parseValueBetween(String text, String prefix, String suffix) {
        int value = 0;
        int index = text.indexOf(prefix);
        if (index != -1) {
            String rest = text.substring(index + prefix.length());
            int end = rest.indexOf(suffix);
            // The text between the markers must be a plain integer; anything else, such as a
            // trailing space, makes Integer.parseInt throw NumberFormatException.
            if (end != -1)
                value = Integer.parseInt(rest.substring(0, end));
        }
        return value;
    }

    // move 上下键
    public final void moveCursorUp() {
        if (formState.groupTable == null)
            return;
        // The group index goes down first and is clamped at 0.
        formState.selectedGroup--;
        if (formState.selectedGroup < 0)
            formState.selectedGroup = 0;
        // Inside a group, the cursor simply steps back.
        if (cursorPos - formState.groupTable[formState.selectedGroup][0] > 0) {
            cursorPos--;
            formState.focus = cursorPos + formState.groupTable[formState.selectedGroup][0];
        } else if (cursorPos <= 4) {
            // Near the top (cursorPos 4 or less) the cursor steps back; at 0 it is set back to 1
            // and requestPage(false) is called.
            cursorPos--;
            if (cursorPos <= 0) {
                cursorPos = 1;
                requestPage(false);
            }
            formState.focus = cursorPos + formState.groupTable[formState.selectedGroup][0];
        } else if (formState.screenKind != 50) {
            // Other positions, on screens whose kind is not 50, request a page with needsRefresh
            // set and return without redrawing; screens of kind 50 just redraw.
            formState.needsRefresh = 1;
            requestPage(false);
            return;
        }
        commitState();
        refreshView();
    }

    /**
     * Moves the focus down one row and one group at once. The new focus uses the offset of the
     * next group, so groupTable must have an entry for it.
     */
    public final void moveCursorDown() {
        if (formState.groupTable == null)
            return;
        // The step is taken while cursorPos plus the current group's offset is below the length of
        // sourceData. Past that, screens of kind 50 do nothing and others request a page.
        if (cursorPos + formState.groupTable[formState.selectedGroup][0] < formState.sourceData.length) {
            cursorPos++;
            formState.selectedGroup++;
            formState.focus = cursorPos + formState.groupTable[formState.selectedGroup][0];
        } else {
            if (formState.screenKind != 50) {
                if (formState.screenCode != 705 || formState.screenCode != 704 || formState.screenCode != 303)
                    if (formState.resultKind == 3) {
                        // With resultKind 3, the cursor wraps to the first row of the first group
                        // before the page is requested.
                        cursorPos = 1;
                        formState.selectedGroup = 0;
                    }
                formState.focus = cursorPos + formState.groupTable[formState.selectedGroup][0];
                // handleMarketResponse reads needsRefresh when a command 44 reply arrives and then
                // clears it.
                formState.needsRefresh = 1;
                // Screen 701 keeps the refresh flag but sends no page request.
                if (formState.screenCode != 701)
                    requestPage(false);
                return;
            } else
                return;
        }
    }

    // 翻页
    protected final void scrollPage() {
        // Acts on formState.page after a move. Below 0 it steps back a block; at or beyond
        // pageCount it steps forward or wraps; any page in between only redraws. A paged screen
        // that reports no pages and no rows also only redraws.
        if (formState.paged && formState.totalPages <= 0) {
            if (formState.totalRows <= 0) {
                commitState();
                refreshView();
                return;
            }
        }
        if (formState.page < 0) {
            // Paging back from the first page wraps to the last page. For example, totalCount 45
            // with pageLimit 20 gives page 2 and pageStart 41, totalCount 40 page 1 and pageStart 21.
            if (formState.currentPage <= 1) {
                formState.page = 0;
                formState.page = (formState.total - 1) / TradePacket.pageLimit;
                formState.currentPage = formState.page * TradePacket.pageLimit + 1;
                formState.selectedIndex = 0;
                formState.sourceData = null;
                requestPage(false);
            } else {
                formState.goingBack = true;
                if (formState.screenCode != 504 && formState.screenCode != 503 && formState.screenCode != 506
                        && formState.screenCode != 516 && formState.screenCode != 610) {
                    formState.selectedIndex = formState.totalRows - 1;
                } else {
                    formState.selectedIndex = TradePacket.pageLimit - 1;
                }
                // Stepping back from a later block subtracts one pageLimit from the 1-based start
                // record, so 41 becomes 21. The loaded rows are then cleared so requestPage
                // fetches them again.
                formState.currentPage -= TradePacket.pageLimit;
                formState.selectedIndex = 0;
                formState.sourceData = null;
                requestPage(false);
            }
        } else if (formState.page >= formState.pageCount && formState.page != 0) {

            // Record positions are 1-based after the first block (currentPage 21, 41, ...), so one
            // is subtracted except when currentPage is 0. With currentPage 21, selectedIndex 5 and
            // total 25, 21 + 5 - 1 = 25 reaches total and the list wraps.
            int startOffset = formState.currentPage == 0 ? 0 : 1;
            if (formState.paged && formState.currentPage + formState.selectedIndex - startOffset >= formState.total) {
                // The cursor is pulled back to the last record when it runs beyond total, and
                // selectedPos follows it, clamped at 0.
                if (formState.currentPage + formState.selectedIndex >= formState.total) {

                    formState.selectedIndex = formState.total - 1;
                    selectedPos = formState.selectedIndex;
                    if (selectedPos < 0)
                        selectedPos = 0;
                }
                // Wrapping forward returns to currentPage 0, the first block, and fetches it
                // again.
                formState.page = formState.pageCount - 1;
                formState.currentPage = 0;
                formState.selectedIndex = 0; // 顶端
                formState.sourceData = null;
                requestPage(false);
            } else {
                formState.goingBack = false;
                // Moving forward adds one pageLimit. Starting from 0, the result equals pageLimit
                // and is bumped by one, so with pageLimit 20 the starts run 0, 21, 41.
                formState.currentPage += TradePacket.pageLimit;
                if (formState.currentPage == TradePacket.pageLimit)
                    formState.currentPage++;

                formState.selectedIndex = 0; // 顶端
                // offsetShift grows by pageCount with each forward block; resetState clears it.
                formState.offsetShift += formState.pageCount;

                formState.selectedIndex = 0; // 顶端
                formState.sourceData = null;
                requestPage(false);
            }
        } else {

            commitState();
            refreshView();
        }
    }

    /**
     * Chart key handler that does nothing until currentQuote is loaded. Keys 5 and 2 move
     * scrollIndex forward and back over TradePacket.chartRows rows and restart the refresh timer,
     * and they may reload through switchMode(2) when they run off an end. Keys 1 and 6 change
     * formState.zoom within 1 to 6 and reload.
     */
    protected final void handleKey(int key) {
        if (currentQuote == null)
            return;
        switch (key) {
            case 5:
                // 处理循环翻页
                formState.page = 0;
                // The first key 5 press after scrolling has stopped starts from index 0; later
                // presses advance by one.
                if (scrolling) { // 可以翻页
                    scrollIndex++;
                } else {
                    scrollIndex = 0;
                }
                // Every scroll key press restarts the 4-second refresh timer.
                startRefreshTimer();

                // The last usable index is chartRows - 2, so with chartRows 10 a move from 8 to 9
                // runs off the end.
                if (scrollIndex > (TradePacket.chartRows - 2)) {

                    // When historyPage is above 1, historyPage drops by one and the chart reloads.
                    // On the first history page the index steps back instead, so it stays at the
                    // end.
                    if (historyPage > 1) {
                        historyPage--;
                        scrolling = false;
                        switchMode(2);
                        return;
                    } else {
                        scrollIndex--;
                        if (!scrolling) {
                            if (TradePacket.chartRows > 0)
                                scrolling = true;
                            scrollIndex = 0; // 顶端
                        }
                        refreshView();
                        return;
                    }
                }
                if (!scrolling) {
                    scrollIndex = 0; // 顶端
                    if (TradePacket.chartRows > 0)
                        scrolling = true;
                }
                refreshView();
                break;

            case 1:
                // Zooming in also sets reloading; zooming out does not.
                if (formState.zoom < 6) {
                    reloading = true;
                    formState.zoom++;
                    scrolling = false;
                    switchMode(2);
                    return;
                }
                break;
            case 6:
                if (formState.zoom > 1) {
                    formState.zoom--;
                    scrolling = false;
                    switchMode(2);
                    return;
                }
                break;
            case 2:
                // 处理循环翻页
                formState.page = 0;
                // With no chart rows loaded, key 2 raises historyPage and reloads, except when
                // resultFlag is "1", where it only raises scrollIndex.
                if (TradePacket.chartRows <= 0) {
                    historyPage++;
                    if (resultFlag.compareTo("1") == 0) {
                        scrollIndex++;
                        return;
                    } else {
                        switchMode(2);
                        return;
                    }
                }
                // The first key 2 press jumps to the last usable index, chartRows - 2; later
                // presses step back by one.
                if (!scrolling) {
                    scrollIndex = TradePacket.chartRows - 2; // 底部
                } else {
                    scrollIndex--;
                }

                startRefreshTimer();

                // Stepping below 0 stops scrolling. Unless resultFlag is "1", historyPage rises
                // and the chart reloads; with "1" the index is set back to 0.
                if (scrollIndex < (0)) {
                    scrolling = false;
                    // resultFlag comes from packet.sessionToken in handleQuoteResponse and
                    // handleListResponse.
                    if (resultFlag != null && resultFlag.compareTo("1") == 0) {
                        scrollIndex++;
                        return;
                    } else {
                        historyPage++;
                        switchMode(2);
                        return;
                    }
                }
                if (!scrolling) {
                    scrollIndex = TradePacket.chartRows - 2; // 底部
                    if (TradePacket.chartRows > 0)
                        scrolling = true;
                }
                refreshView();
                break;

        }

    }

    /**
     * Replaces the shared refresh timer with one that runs a ScreenTask built with 8 and
     * formState.screenCode. The task first runs 4 seconds from now and then every 4 seconds. No
     * new timer is made when formState.pageCount is 0 or less, but the old one is still cancelled.
     */
    private static void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (formState.pageCount > 0) {
            refreshTimer = new Timer();
            ScreenTask task = new ScreenTask(activeCanvas, 8, formState.screenCode);
            try {
                // Exceptions from schedule are ignored, which leaves the new timer without a task.
                refreshTimer.schedule(task, 4000, 4000);
            } catch (Exception e) {
            }
            formState.page = 0;
        }
    }

    /**
     * Scroll handler for charts drawn between TradePacket.plotLeft and plotRight. Keys 2 and 5
     * first call loadPage with false and true, then move scrollIndex by scrollStep and wrap at
     * either end. Key 6 toggles scrolling, and key 1 requests a page and returns at once. The
     * resulting currentTime is saved in lastTime, which the quote and list reply handlers use on
     * command 83 to restore the cursor.
     */
    protected final void moveScroll(int key) {
        switch (key) {
            case 2:
                loadPage(false);
                break;
            case 5:
                loadPage(true);
                break;
        }
        switch (key) {
            case 1:
                // Key 1 never reaches the redraw at the end.
                requestPage(false);
                return;
            case 6:
                // Keys 6, 2 and 5 do nothing more when no chart rows are loaded, though loadPage
                // has already run for 2 and 5.
                if (TradePacket.chartRows <= 0)
                    return;
                scrolling = !scrolling;
                break;
            case 2:
                if (TradePacket.chartRows <= 0)
                    return;
                scrolling = true;
                // The index steps back only if it stays at zero or above. When it would go
                // negative it wraps to the bottom, using chartRows when every entry has arrived
                // and chartGridRows - 1 otherwise.
                if (scrollIndex - scrollStep >= 0) {
                    scrollIndex -= scrollStep;
                    if (scrollIndex < 0)
                        scrollIndex = 0; // 顶端
                } else if (TradePacket.chartGridRows == TradePacket.chartRows) {
                    scrollIndex = TradePacket.chartRows - scrollStep; // 底部
                } else {
                    scrollIndex = TradePacket.chartGridRows - scrollStep - 1; // 底部
                }
                // This maps the scroll step onto the span between plotLeft and plotRight in
                // proportion to chartRows. For example, scrollIndex 3, a span of 200 and
                // chartRows 10 give moveOffset 60 and currentTime plotLeft + 60. The
                // multiplication comes before the division so integer division does not round the
                // ratio to zero.
                moveOffset = scrollIndex * (TradePacket.plotRight - TradePacket.plotLeft) / TradePacket.chartRows;
                currentTime = moveOffset + TradePacket.plotLeft;
                break;
            case 5:
                if (TradePacket.chartRows <= 0)
                    return;
                scrolling = true;
                // Moving forward wraps to the start when currentTime has reached the last position
                // or when one more step would pass chartGridRows - 1. Otherwise the index advances
                // by scrollStep.
                if (currentTime < TradePacket.plotRight - 1) {
                    // With chartGridRows 10, scrollStep 1 and scrollIndex 8, the next index would
                    // be 9, which is not below 9, so the cursor wraps to plotLeft and index 0.
                    if (!(scrollIndex + scrollStep < TradePacket.chartGridRows - 1)) {
                        currentTime = TradePacket.plotLeft;
                        scrollIndex = 0; // 顶端
                        break;
                    }
                } else {
                    currentTime = TradePacket.plotLeft;
                    scrollIndex = 0; // 顶端
                    break;
                }
                scrollIndex += scrollStep;
                moveOffset = scrollIndex * (TradePacket.plotRight - TradePacket.plotLeft) / TradePacket.chartRows;
                currentTime = moveOffset + TradePacket.plotLeft;
                break;
        }
        // page is reset and lastTime is saved for every key that gets this far.
        formState.page = 0;
        lastTime = currentTime;
        commitState();
        refreshView();
    }

    /**
     * Copies a table reply into formState.table and passes it to the list widgets. view selects a
     * split through splitRows, and 100 keeps the whole table. Commands 113 and -104 pass 10, and
     * the order-list replies pass viewIndex.
     */
    private void applyRows(TradePacket packet, int view) {
        // a reply without rows (field 10 = 0) leaves cells null
        if (packet.cells == null || packet.cells.length == 0) // 没有数据
            return;
        // A one-column reply is read as a header row plus items. The first row becomes
        // formState.headers and the rest become the table, so four rows give a three-row table,
        // which refreshHeaders draws.
        if (packet.cells[0].length == 1) {
            panel.children = null;
            formState.headers = packet.cells[0];
            formState.table = new String[packet.cells.length - 1][packet.cells[0].length];
            System.arraycopy(packet.cells, 1, formState.table, 0, packet.cells.length - 1);
            refreshHeaders();
            sourceRows = null;
            return;
        }
        // Row 0 is kept as the headers. arraycopy copies only row references, so the table shares
        // row arrays with the packet.
        formState.headers = packet.cells[0];
        formState.table = new String[packet.cells.length][packet.cells[0].length];
        System.arraycopy(packet.cells, 0, formState.table, 0, packet.cells.length);

        // pendingRow is the first element of sourceData when there is one, and it sets the
        // starting position below.
        if (formState.sourceData != null) {
            pendingRow = formState.sourceData[0];
        }
        // minPos and maxPos are set together, when either is still 0, to totalPosition minus
        // pendingRow.
        if (minPos == 0 || maxPos == 0) {
            maxPos = minPos = totalPosition - pendingRow;
        }
        // When lookupDisplay is 0, the reply's first row is the column-name row and is saved in
        // app.lableName. Otherwise the reply holds only data rows.
        if (packet.lookupDisplay == 0) {
            app.lableName = packet.cells[0];
            formState.table = packet.cells;
        } else {
            // 首行放列名，其余为数据行
            formState.table = new String[packet.cells.length + 1][packet.cells[0].length];
            // The saved names go in row 0 and data row r moves to row r + 1, so five data rows
            // give a six-row table. app.lableName must hold at least as many names as the reply
            // has columns.
            for (int row = 0; row < formState.table.length; row++) {
                for (int col = 0; col < formState.table[0].length; col++)
                    if (row == 0)
                        formState.table[row][col] = app.lableName[col];
                    else {
                        formState.table[row][col] = packet.cells[(row - 1)][col];
                    }
            }
            packet.cells = formState.table;
        }
        // sourceTable and sourceRows keep the full table before the optional split below.
        sourceTable = formState.table;
        sourceRows = formState.table;
        setupRows(packet.cells.length, packet);
        if (view != 100) {
            formState.table = splitRows(formState.table, view);
        }
        setMenuItems(formState.table);
    }

    /**
     * 此函数为移动 光标时 触发的函数 此函数中 没有对 cursorPos 进行赋值
     */
    protected final void moveSelection(int key) {
        // cursorPre remembers the index, so the redraw at the end happens only when the index
        // changed.
        int cursorPre = formState.selectedIndex;
        int size = stockList != null ? stockList.size() : 0;
        // An empty or missing stockList ignores the key.
        if (size == 0)
            return;
        switch (key) {
            case 5:
                if (formState.pageCount > 1) {
                    // Key 5 jumps to the first row of the next page and wraps to page 0 after the
                    // last. For example, page 2 of 3 with rowsPerPage 8 gives cursor 0.
                    formState.selectedIndex = ((formState.page + 1) % formState.pageCount) * rowsPerPage;
                }

                break;
            case 1:
                // Keys 1 and 6 step the index by one; the range checks below then wrap it or move
                // the window.
                formState.selectedIndex--;
                break;
            case 6:
                formState.selectedIndex++;
                break;
            case 2:
                // Key 2 toggles the record's suspended flag, which filterByFlag selects on.
                // Turning the flag on is refused once 60 records already have it.
                QuoteRecord record = (QuoteRecord) stockList.elementAt(formState.selectedIndex);
                if (!record.suspended && ConfigManager.filterByFlag(stockList, true).length >= 60) {
                    showDialog("错误信息", "已有60个自选股,无法再设新自选股!!", (byte) 0, (byte) 0);
                    return;
                } else {
                    record.suspended = !record.suspended;
                    refreshView();
                    app.busy = true;
                    // app.stock receives the flagged records and app.busy is set. The key then
                    // returns without committing state.
                    app.stock = ConfigManager.filterByFlag(stockList, true);

                }
                return;
        }

        // Going above the first row jumps to the last entry. In the first window (startIndex below
        // rowCount) only the view changes. Otherwise the window moves back one block of rowCount
        // and a new request is sent, so with rowCount 20 a startIndex of 21 becomes 1.
        if (formState.selectedIndex < 0) {
            if (formState.startIndex < ConfigManager.getInstance().rowCount) {
                formState.selectedIndex = stockList != null ? stockList.size() - 1 : 0;
                formState.page = formState.selectedIndex / rowsPerPage;
                commitState();
                refreshView();
                return;
            } else {
                formState.selectedIndex = stockList != null ? stockList.size() - 1 : 0;
                formState.page = formState.selectedIndex / rowsPerPage;
                formState.startIndex -= ConfigManager.getInstance().rowCount;
                fillScroll(favoriteCodes, stockList);
                submitRequest(false);
                return;
            }
        }
        if (formState.selectedIndex >= ConfigManager.getInstance().rowCount) {
            // Moving past the window either stays on the last valid row, when base + cursor
            // exceeds the server's totalRows, or shifts the window forward one block and restarts at
            // row 0.
            if (formState.startIndex + formState.selectedIndex > TradePacket.totalRows) {
                formState.selectedIndex--;
                return;
            } else {
                formState.selectedIndex = 0;
                formState.page = 0;
                formState.startIndex += ConfigManager.getInstance().rowCount;
                fillScroll(favoriteCodes, stockList);
                submitRequest(false);
                return;
            }

        } else {
            if (size == 1) {
                formState.selectedIndex = 0;
            } else if (size > 1) {
                // Taking the index modulo size keeps it inside the list; with size 5, an index of
                // 5 becomes 0.
                formState.selectedIndex = (formState.selectedIndex % size);
            }
            // page follows the index, so index 9 with rowsPerPage 8 is on page 1.
            formState.page = formState.selectedIndex / rowsPerPage;
            commitState();
            if (formState.selectedIndex != cursorPre)
                refreshView();
        }
    }

    // 画客服信息
    public final void drawPanel(Graphics g) {
        // Centres the panel horizontally on the width of a sample phone line. It draws
        // formState.lastResult and then each string in panel.children, one rowHeight lower each
        // time.
        int x = (getWidth() - screenFont.stringWidth("客服电话1 0000-00000000")) / 2;
        screenFont.stringWidth("1、0000-00000000");
        App.ImageArrows[ConfigManager.firstValue].getWidth();
        int y = topMargin;
        y += rowHeight;
        // Graphics.BOTTOM | Graphics.LEFT makes y the bottom of each text line, which is why y is
        // advanced before each draw.
        g.drawString("" + formState.lastResult, x, y, Graphics.BOTTOM | Graphics.LEFT);
        int size = panel.children.size();
        for (int i = 0; i < size; i++) {
            y += rowHeight;
            // Each child line uses the colour QuoteConfig.alertColorsA holds for
            // ConfigManager.firstValue. panel.children must be non-null and hold Strings.
            g.setColor(QuoteConfig.alertColorsA[ConfigManager.firstValue]);

            g.drawString((String) panel.children.elementAt(i), x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Returns true when a reply has been dealt with here and the caller must stop: a not-found
     * dialog, a reply dropped for lack of records, or an opened chooser. It looks at replies only
     * while refreshPending is set or for command 32 lookups. It clears refreshPending, so the code
     * check runs once per request.
     */
    private boolean checkResponseError(TradePacket packet) {
        if (!refreshPending && packet.command != 32)
            return false;
        refreshPending = false;
        if (packet.codeCount <= 0) {
            // The listed commands carry no code count, so a zero count for them is not an error
            // and processing continues.
            if ((packet.command != -52) && (packet.command != -34)
                    && (packet.command != -35) && (packet.command != 114)
                    && (packet.command != -58) && (packet.command != 97)
                    && (packet.command != 46) && (packet.command != 98)
                    && (packet.command != 38) && (packet.command != 39)
                    && (packet.command != 41) && (packet.command != 16)
                    && (packet.command != -106) && (packet.command != -105)
                    && (packet.command != -97) && (packet.command != -1)) {
                showDialog("提示信息", "没有找到该股票", (byte) 0, (byte) 0);
                return true;
            }
            return false;
        }
        // The matched records replace app._stockVector, which selectStock reads after the chooser.
        app._stockVector = packet.rows;
        // Screen 305 accepts a reply with no records; on other screens such a reply ends
        // processing.
        if ((app._stockVector == null) && (formState.screenCode == 305))
            return false;
        if (app._stockVector == null)
            return true;
        // A single match becomes the current quote and processing continues. Several matches go to
        // the chooser (request 9), with timeout (the screen init noted, 8 for the search screen) as the screen to return to.
        if (packet.codeCount == 1) {
            currentQuote = app._stockVector[0];
            return false;
        }

        // currentCode takes the first match when its label is non-empty.
        if (!app._stockVector[0].label.equals(""))
            currentCode = app._stockVector[0].label;

        app.ShowType = formState.timeout;

        app.SetRequest(9);
        return true;
    }


    /**
     * 初始化 根据不同的个股 需要解析不同的行情数据
     */
    private boolean handleMarketResponse(TradePacket packet) {
        // Market-reply handler for screen kind 10 and for every -58 alert reply. Each command
        // copies its fields into currentQuote, the rank or self-selected arrays on app, or
        // formState. The common tail then runs fillTable, commitState and refreshView. Commands 40
        // and 41 and unlisted commands return false without that tail.
        if (checkResponseError(packet))
            return true;

        String[][] cells;
        switch (packet.command) {

            case -58:
                // On screen 813, the alert reply is shown as a self-selected stock grid instead of
                // being checked against limits.
                if (formState.screenCode == 813) {
                    savedSeq = packet.sequence;

                    tabIndex = rankTab;
                    subIndex = rankSub;
                    app.SelfTotle = TradePacket.totalRows;
                    app.SelfStock = packet.cells;
                    app.SelfStockColor = packet.indexTable;
                    pendingSeq = nextSeq;

                    // the grid fillTable (case 813) and paintQuoteTable draw
                    formState.cells = packet.cells;
                } else {
                    // Row i of the reply is matched with row i of the saved alert table, so both
                    // must list the same codes in the same order; checkPriceAlerts sends the codes
                    // in table order.
                    cells = packet.cells;

                    int rowCount = cells.length;

                    ConfigManager.quoteTable = ConfigManager.parseTable(ConfigManager.quoteHeader);

                    for (int i = 1; i < rowCount; i++) {

                        // Column 4 of a saved row is its status, and rows already marked "已报" are
                        // skipped.
                        if (!ConfigManager.quoteTable[i][4].equals("已报")) {
                            // Column 2 of the saved row is the upper limit, and column 3 of the
                            // reply row is the value shown in the dialog. When
                            // ConfigManager.isVersionNewer(limit, value) is false, the upper break
                            // is reported.
                            if (!ConfigManager.isVersionNewer(ConfigManager.quoteTable[i][2], cells[i][3])) {
                                warned = true;

                                showDialog("预警信息", cells[i][1] + " 上破" + cells[i][3] + "请关注！",
                                        (byte) 0, (byte) 0);

                                // The row is rewritten from the reply with status "已报", dropping
                                // the first two characters of the code. quoteHeader is rebuilt
                                // from errorLines, so the same alert is not raised again.
                                ConfigManager.errorLines.setElementAt(
                                        cells[i][0].substring(2) + "|" + cells[i][1] + "|"
                                                + cells[i][2] + "|" + cells[i][3] + "|已报|",
                                        i);
                                ConfigManager.quoteHeader = ConfigManager.joinLines(ConfigManager.errorLines);

                                // The break leaves the row loop, so at most one alert is raised
                                // per reply; submitOrderAlt(false) runs after the text is saved.
                                submitOrderAlt(false);
                                break;
                            }
                            // Column 3 of the saved row is the lower limit, compared the other way
                            // round with the same helper.
                            if (!ConfigManager.isVersionNewer(cells[i][3], ConfigManager.quoteTable[i][3])) {
                                warned = true;
                                showDialog("预警信息", cells[i][1] + " 下破" + cells[i][3] + "请关注！",
                                        (byte) 0, (byte) 0);

                                ConfigManager.errorLines.setElementAt(
                                        cells[i][0].substring(2) + "|" + cells[i][1] + "|"
                                                + cells[i][2] + "|" + cells[i][3] + "|已报|",
                                        i);
                                ConfigManager.quoteHeader = ConfigManager.joinLines(ConfigManager.errorLines);
                                submitOrderAlt(false);
                                break;
                            }
                        }
                    }
                }
                break;

            case -35:
                formState.table = packet.cells;
                formState.loadState = 1;
                sourceTable = packet.cells;
                formState.sourceData = null;

                setMenuItems(formState.table);

                // The column code table is read from the resource file each time this reply
                // arrives.
                columnCodes = parseColumnCodes(ConfigManager.getInstance().readResourceText("/code/stockcol.code"));
                break;

            case 32:
                handleOptions(packet);
                break;

            case 35:
                // Fields come from both the packet and TradePacket static fields. buildRows then
                // gets the new code, which also becomes currentCode.
                currentQuote.status = packet.recordCount;
                currentQuote.count = packet.maxCount;
                currentQuote.history = packet.numbers;
                currentQuote.market = TradePacket.channel;
                currentQuote.label = packet.stockCode;
                currentQuote.unit = packet.stockName;
                currentQuote.market = TradePacket.channel;
                currentQuote.decimals = packet.rows[0].decimals;
                buildRows(currentCode = currentQuote.label);
                break;

            // This case returns false after handleOptions has redrawn the list itself.
            case 40:
                handleOptions(packet);
                return false;

            case 37:
                currentQuote.code = packet.errorMessage;
                currentQuote.label = packet.stockCode;
                currentQuote.unit = packet.stockName;
                currentQuote.decimals = packet.rows[0].decimals;
                buildRows(currentCode = currentQuote.label);
                break;

            case 38:
                // The same self-selected arrays are filled as for alert replies on screen 813.
                savedSeq = packet.sequence;

                tabIndex = rankTab;
                subIndex = rankSub;
                app.SelfTotle = TradePacket.totalRows;
                app.SelfStock = packet.cells;
                app.SelfStockColor = packet.indexTable;
                pendingSeq = nextSeq;
                break;
            case 46:
                Object[] elapsedTimes = null;
                elapsedTimes[errIndex] = "" + (NetworkClient.replyTime - NetworkClient.sendStartTime);
                errIndex++;

                if (errIndex < elapsedTimes.length)
                    submitRequest(false);
                break;
            case 41:

                // On the search screens 8 and 9, the app goes back to request 8 when hasBack is
                // set; typing code 8 clears hasBack.
                if (formState.screenCode == 8 || formState.screenCode == 9) {
                    if (hasBack)
                        app.SetRequest(8);
                    else {
                        showMessage(TradePacket.serverMessage);
                    }
                } else {
                    showMessage(TradePacket.serverMessage);
                }

                return false;
            case 39:
            case 60:
                savedSeq = packet.sequence;

                tabIndex = rankTab;
                subIndex = rankSub;
                app.RankTotle = TradePacket.totalRows;
                app.RankStock = packet.cells;
                app.RankStockColor = packet.indexTable;
                // lastRank keeps TradePacket.rowLimit from this reply.
                lastRank = TradePacket.rowLimit;

                break;

            case 43:

                currentQuote.values = packet.numbers;
                currentQuote.market = TradePacket.channel;
                currentQuote.label = packet.stockCode;
                currentQuote.unit = packet.stockName;
                currentQuote.decimals = packet.rows[0].decimals;
                buildRows(currentCode = currentQuote.label);
                break;

            case 44:
                // A reply with no new grid rows skips the merge but still redraws.
                if (packet.maxCount <= 0)
                    break;

                // oldIndex is the grid row count before this reply and decides whether old rows
                // are carried across.
                int oldIndex = currentQuote.index;
                currentQuote.status = packet.recordCount;
                currentQuote.market = TradePacket.channel;
                currentQuote.label = packet.stockCode;
                currentQuote.unit = packet.stockName;
                currentQuote.decimals = packet.rows[0].decimals;
                buildRows(currentCode = currentQuote.label);
                currentQuote.index = packet.maxCount;
                if (formState.needsRefresh == 1)
                    currentQuote.index = packet.maxCount;
                formState.needsRefresh = 0;
                // The new colour table holds currentQuote.index rows, set above to
                // packet.maxCount. When lookupDisplay is above currentQuote.count, the packet.grid
                // rows go after the kept old rows. Otherwise they go first and the kept rows
                // follow. The kept count is currentQuote.index - packet.maxCount.
                int[][] colors = new int[currentQuote.index][];
                if (packet.lookupDisplay > currentQuote.count) {
                    int skip = oldIndex - currentQuote.index + packet.maxCount;
                    currentQuote.count = currentQuote.count + skip + packet.maxCount;
                    if (oldIndex > 0)
                        System.arraycopy(currentQuote.colorTable, skip, colors, 0,
                                currentQuote.index - packet.maxCount);
                    System.arraycopy(packet.grid, 0, colors,
                            currentQuote.index - packet.maxCount, packet.maxCount);
                } else {
                    currentQuote.count = packet.lookupDisplay;
                    System.arraycopy(packet.grid, 0, colors, 0, packet.maxCount);
                    if (oldIndex > 0) {
                        System.arraycopy(currentQuote.colorTable, 0, colors, packet.maxCount,
                                currentQuote.index - packet.maxCount);
                    }
                }

                currentQuote.colorTable = colors;
                break;
            default:
                return false;
        }


        fillTable();

        commitState();
        refreshView();
        return true;
    }

    /**
     * Handles lookup, list and command-41 replies for option screens. A command 32 lookup with one
     * match adds it to stockList, creating the list with the index records 1A0001 and 2A01 when
     * needed, and asks for its quote with a command-41 request. Several matches open the chooser.
     * Every path returns true.
     */
    private boolean handleOptions(TradePacket packet) {
        if (packet.command == 32) {
            int j;
            // Zero matches show a dialog and end without a redraw.
            if (packet.codeCount <= 0) {
                showDialog("提示信息", "没有找到匹配的股票", (byte) 0, (byte) 0);
            } else {
                formState.selectedIndex = (stockList != null ? stockList.size() : 0);
                // timeout 8 makes the chooser return to screen 8 through app.ShowType in
                // checkResponseError.
                if (packet.codeCount > 1) {
                    formState.timeout = 8;
                    checkResponseError(packet);
                    return true;
                }
                // A new list starts with two index records in markets 16 and 32.
                if (stockList == null) {
                    stockList = new Vector();
                    QuoteRecord shanghai;
                    (shanghai = new QuoteRecord()).market = 16;
                    shanghai.label = "1A0001";
                    shanghai.unit = "上证指数";
                    stockList.addElement(shanghai);
                    QuoteRecord shenzhen;
                    (shenzhen = new QuoteRecord()).market = 32;
                    shenzhen.label = "2A01";
                    shenzhen.unit = "深证成指";
                    stockList.addElement(shenzhen);
                }
                int lastIndex = 0;
                // Each match is added to the ConfigManager list and to stockList. lastIndex ends
                // as the position addIfAbsent returns for the last match, and the cursor moves
                // there.
                for (j = 0; j < packet.codeCount; j++) {
                    ConfigManager.getInstance().indexOfOrAdd(packet.rows[j]);
                    lastIndex = ConfigManager.addIfAbsent(stockList, (packet.rows[j]));
                }
                QuoteRecord[] found = packet.rows;
                // The follow-up request asks for rowCount rows, with requestType as the operation
                // index.
                TradePacket request;
                (request = new TradePacket((byte) 41, 0, this)).maxCount = ConfigManager.getInstance().rowCount;
                request.rows = found;
                request.operationIndex = requestType;
                request.codeCount = request.rows.length;
                NetworkClient.getInstance(false).enqueue(request);
                formState.selectedIndex = lastIndex;
                refreshList();
                commitState();
                refreshView();

            }
        } else if (packet.command == 40) {
            // Command 40 replaces stockList with the reply's records and stores the counts used
            // for paging.
            if (packet.codeCount > 0) {

                formState.total = packet.codeCount;
                formState.rowsReturned = packet.codeCount;
                formState.totalItems = TradePacket.totalRows;
                stockList = new Vector();
                for (int k = 0; k < packet.rows.length; k++)
                    stockList.addElement(packet.rows[k]);
                showList(favoriteCodes, stockList);
                commitState();
                refreshView();
            }
        } else if (packet.command == 41) {

            // Command 41 returns to screen 8 on the search screens when hasBack is set, and
            // otherwise moves forward with DisplayForward.
            if (formState.screenCode == 8 || formState.screenCode == 9) {
                if (hasBack)
                    app.SetRequest(8);
                else {
                    app.DisplayForward(this);
                }
            } else {
                app.DisplayForward(this);
            }
        }
        return true;
    }

    /**
     * Loads a chart or quote reply into currentQuote and formState.table and redraws. resultKind
     * comes from the server's TradePacket.resultCode, unlike handleListResponse, which uses the
     * screen kind.
     */
    private boolean handleQuoteResponse(TradePacket packet) {
        if (checkResponseError(packet))
            return true;

        formState.resultKind = TradePacket.resultCode;
        currentQuote.market = TradePacket.channel;
        currentQuote.label = packet.stockCode;
        currentQuote.unit = packet.stockName;
        buildRows(currentCode = currentQuote.label);
        formState.table = packet.cells;
        // packet.cells is cleared once the table holds the reference.
        packet.cells = null;
        // sessionToken becomes resultFlag, which handleKey compares with "1".
        resultFlag = packet.sessionToken;
        setBody(packet.getHeadersText());
        refreshBody(packet.getHeadersText());
        // On command 83, the chart cursor returns to the last saved time but not left of plotLeft;
        // lastTime 0 with plotLeft 30 gives 30.
        if (packet.command == 83)
            currentTime = (lastTime > TradePacket.plotLeft ? lastTime : TradePacket.plotLeft);
        // Cell colours are applied only for kinds 11 and 12 with rows loaded and
        // TradePacket.hasCellColors set.
        if (((formState.resultKind == 11) || (formState.resultKind == 12)) && (TradePacket.chartRows > 0)
                && (TradePacket.hasCellColors)) {
            setIndexTable(packet.indexTable);
        }
        commitState();
        refreshView();

        return true;
    }

    /**
     * Loads a reply while inListMode is set, and sets app.gTitle to the stock name.
     */
    private boolean handleListResponse(TradePacket packet) {
        if (checkResponseError(packet)) {
            return true;
        }
        formState.resultKind = formState.screenKind;
        currentQuote.market = TradePacket.channel;
        currentQuote.label = packet.stockCode;
        app.gTitle = currentQuote.unit = packet.stockName;
        currentCode = currentQuote.label;
        formState.table = packet.cells;

        resultFlag = packet.sessionToken;

        // Kind 12 keeps one less than rowTotal as rankRow. Other kinds take three column keys from
        // the chunk, buffer and pending counts and use queueSize as rankRow.
        if (formState.resultKind == 12)
            rankRow = (packet.rowTotal - 1);
        else {
            columnKeys = new int[3];
            columnKeys[0] = packet.chunkSize;
            columnKeys[1] = packet.bufferSize;
            columnKeys[2] = packet.pendingCount;
            rankRow = packet.queueSize;
        }
        // A non-empty lastCommand is kept as titleA for kind 12 and as titleB otherwise.
        if ((packet.lastCommand != null) && (packet.lastCommand.length() > 0)) {
            if (formState.resultKind == 12)
                ConfigManager.getInstance().titleA = packet.lastCommand;
            else
                ConfigManager.getInstance().titleB = packet.lastCommand;
        }
        setBody(packet.getHeadersText());
        refreshBody(packet.getHeadersText());
        if (packet.command == 83) {
            currentTime = (lastTime > TradePacket.plotLeft ? lastTime : TradePacket.plotLeft);
        }
        // Here the index table needs only loaded rows, not TradePacket.hasCellColors.
        if ((formState.resultKind == 11) || (formState.resultKind == 12)) {
            if ((TradePacket.chartRows > 0)) {
                setIndexTable(packet.indexTable);
            }
        }
        commitState();
        refreshView();
        return true;
    }

    /**
     * Key 1002 moves forward; key 1001 does so only on screen 610 when no source rows are loaded.
     */
    protected final void onItemSelected2(int key) {
        if (key == 1002) {
            app.DisplayForward(this);
        } else if (key == 1001) {
            if (formState.screenCode == 610 && sourceRows == null) {
                app.DisplayForward(this);
            }
        }
    }

    /**
     * Trading reply handler for screen kind 50, and for command 114 while waitingRemove is set. It
     * settles watched contracts and handles login and password results, account and order tables,
     * and order-entry quotes. It then commits and redraws unless a branch returns early.
     */
    private boolean handleLoginResponse(TradePacket packet) {
        if (checkResponseError(packet))
            return true;
        // 已成交
        if ((packet.command == 114) && (formState.screenCode != 506) && (waitingRemove)) {
            // ConfigManager.lastCode is the comma-separated list of contract numbers being
            // watched. Each reply row after the header is checked against it in the
            // TradePacket.contractIndex column.
            String[] keys = split(ConfigManager.lastCode, 44);
            int rows = packet.cells.length, keyNum = keys.length;

            for (int i = 1; i < rows; i++) {
                for (int j = 0; j < keyNum; j++) {

                    if (keys[j].equals(packet.cells[i][TradePacket.contractIndex])) {

                        showDialog("成交信息", "合同号为：" + keys[j] + "已成交！", (byte) 0, (byte) 0);

                        // The first matched number is reported and removed by shifting the later
                        // keys down. lastCode is rebuilt with a comma after each remaining key, so
                        // "A,B,C," with B matched gives "A,C,".
                        if (keyNum > 1) {
                            for (int k = j + 1; k < keyNum; k++)
                                keys[k - 1] = keys[k];
                        }
                        ConfigManager.lastCode = "";
                        if (keyNum > 1) {
                            for (int k = 0; k < keyNum - 1; k++)
                                ConfigManager.lastCode += keys[k] + ",";
                        }
                        // When the last number is removed, watching stops and the relog timer is
                        // cancelled.
                        if (keyNum <= 1) {
                            waitingRemove = false;
                            if (relogTimer != null) {
                                relogTimer.cancel();
                                relogTimer = null;
                                return true;
                            }
                        }
                        return true;
                    }

                }

            }
            // Command 114 in this mode returns without a redraw whether or not a number matched.
            return true;
        }
        formState.total = packet.totalCount;
        // the cancel (-98) reply is parsed with 110's and answers like it
        if ((packet.command == 112) || (packet.command == 110) || (packet.command == -98)) {
            // These commands mark the password as accepted and show the server message.
            App.isPwdOk = true;

            showMessage(TradePacket.serverMessage);
            if ((packet.command == 110)
                    && ((ConfigManager.accountType == 1) || (ConfigManager.accountType == 3))) {

                // For command 110 on account types 1 and 3, a non-zero TradePacket.serverCode is
                // added to the watch list. The relog timer is then started, only if none exists,
                // to fire every refreshMinutes minutes; 5 minutes gives 300000 ms.
                if (TradePacket.serverCode != 0)
                    ConfigManager.lastCode = ConfigManager.lastCode + TradePacket.serverCode + ",";
                if ((relogTimer == null) && (App.Jylogin) && (!ConfigManager.lastCode.equals(""))) {
                    if (ConfigManager.getInstance().refreshMinutes > 0) {
                        relogTimer = new Timer();
                        ScreenTask task = new ScreenTask(activeCanvas, 17, 0);

                        long delay = ConfigManager.getInstance().refreshMinutes * 60 * 1000;


                        try {
                            relogTimer.schedule(task, delay, delay);

                        } catch (Exception e) {
                        }
                    }
                }
            }
            return true;

        } else if (packet.command == -51) {

            App.isPwdOk = true;
            // The trade password is taken from beginText, and save errors are ignored.
            ConfigManager.tradePassword = beginText;
            try {
                ConfigManager.saveMobileCode();
                ConfigManager.getInstance().flushErrorLog();
            } catch (Exception e) {

            }
            showMessage(TradePacket.serverMessage);
            return true;
        } else if ((packet.command == -52) || (packet.command == -33)
                || (packet.command | packet.subCommand << 8) == 10000) {
            // the loaded config: flushErrorLog drops the singleton, and a fresh one holds only defaults
            ConfigManager config = ConfigManager.getInstance();
            // This branch also takes a combined code. In command | subCommand << 8 the shift binds
            // first, so subCommand 39 with command 16 gives 9984 | 16 = 10000.
            config.askPassword = false;
            App.isSavePW = true;
            ConfigManager.configSaved = true;
            try {
                ConfigManager.saveMobileCode();
                // When the server code is 0 or 203007 and a user id is known, the saved trade
                // password is replaced with ConfigManager.userId and stored again.
                if (!ConfigManager.tradePassword.equals(ConfigManager.userId)
                        && ((TradePacket.serverCode == 0) || (TradePacket.serverCode == 203007))
                        && (ConfigManager.userId != null) && (!ConfigManager.userId.equals(""))) {
                    ConfigManager.tradePassword = ConfigManager.userId;
                    config.flushErrorLog();
                }
                config.saveSystemConfig();

            } catch (Exception e) {
            }

            // After login, paging restarts at startIndex 1, and refreshPending makes the code
            // count of the next reply get checked once.
            ConfigManager.loginFlag = 1;

            formState.startIndex = 1;

            App.isPWChecked = true;
            refreshPending = true;
            // pendingRequest must be non-null here; it is cleared once it has been handed to
            // formState.setParent.
            pendingRequest.modified = true;
            // After a successful login the deferred request is re-attached and marked as modified,
            // so its screen sends it when it shows again.
            formState.setParent(pendingRequest);
            pendingRequest = null;

            if (TradePacket.serverMessage != null) {
                showMessage(TradePacket.serverMessage);
            } else {
                app.DisplayForward(this);
            }
            return true;

        } else if (packet.command == -123) {
            if (TradePacket.serverMessage != null) {
                showMessage(TradePacket.serverMessage);
            } else {
                app.DisplayForward(this);
            }
            return true;
        } else if ((packet.command == 113) || (packet.command == -104)) {

            // Column positions from the reply are copied to app before the table is shown with
            // view 10.
            app.stockIndex = TradePacket.stockIndex;
            app.accountIndex = TradePacket.accountIndex;
            app.contractIndex = TradePacket.contractIndex;
            app.drawIndex = TradePacket.drawIndex;

            formState.table = null;
            applyRows(packet, 10);
            packet.cells = null;
        } else if ((packet.command == 125) || (packet.command == -122)
                || (packet.command == 123) || (packet.command == 122)
                || ((packet.command >= 114) && (packet.command <= 116))
                || (packet.command == 120)) {
            formState.table = null;

            // Command 116 reads three row numbers, RMBRow, USARow and HKRow. They come from
            // hsString when present, and otherwise from the resource file's first three comma
            // fields, such as "RMBRow=2".
            if (packet.command == 116) {

                ConfigManager config = ConfigManager.getInstance();

                String[] parts = null;
                try {
                    String resource = config.readResourceText("/code/huoBi.code");
                    parts = split(resource, 44);

                } catch (Exception e) {
                }

                if (packet.hsString.indexOf("RMBRow") != -1) {
                    rmbRow = parseValueBetween(packet.hsString, "RMBRow=", "\r\n");
                } else if (parts != null) {
                    // A missing RMBRow field defaults to 1, a missing USARow to rmbRow and a
                    // missing HKRow to usaRow. When the resource cannot be read, parts stays null
                    // and the old values remain.
                    rmbRow = (parts.length > 0) && (parts[0].indexOf("RMBRow=") != -1)
                            ? Integer.parseInt(parts[0].substring("RMBRow=".length(), parts[0].length()))
                            : 1;
                }

                if (packet.hsString.indexOf("USARow") != -1) {
                    usaRow = parseValueBetween(packet.hsString, "USARow=", "\r\n");
                } else if (parts != null) {
                    usaRow = (parts.length > 1) && (parts[1].indexOf("USARow=") != -1)
                            ? Integer.parseInt(parts[1].substring("USARow=".length(), parts[1].length()))
                            : rmbRow;
                }

                if (packet.hsString.indexOf("HKRow") != -1) {
                    hkRow = parseValueBetween(packet.hsString, "HKRow=", "\r\n");
                } else if (parts != null) {
                    hkRow = parts.length > 2 && parts[2].indexOf("HKRow=") != -1
                            ? Integer.parseInt(parts[2].substring("HKRow=".length(), parts[2].length()))
                            : usaRow;
                }
            }

            // The total of a -122 reply is kept in lastAccount for the next fund check.
            if (packet.command == -122) {
                lastAccount = packet.totalCount;
            }

            // On the first page, a command 120 table has its header row split off and shown
            // through refreshHeaders.
            if ((formState.currentPage == 0) && (packet.cells != null) && (packet.command == 120)) {
                formState.headers = packet.cells[0];
                formState.table = new String[packet.cells.length - 1][formState.headers.length];
                System.arraycopy(packet.cells, 1, formState.table, 0, packet.cells.length - 1);
                refreshHeaders();
            } else {
                // The other replies choose a view for applyRows by command, and commands without a
                // case reuse the previous viewIndex.
                switch (packet.command) {
                    case 114:
                        viewIndex = 8;
                        break;
                    case 116:
                        viewIndex = 6;
                        // Command 116 also takes its column code from columnCodes, which the -35
                        // and login replies load.
                        columnCode = columnCodes[viewIndex];
                        break;
                    case 123:
                        viewIndex = 4;
                        break;
                    case 125:
                        viewIndex = 12;
                        break;
                    default:

                        break;
                }
                applyRows(packet, viewIndex);
            }

        } else if ((packet.command == 117) || (packet.command == 121)
                || (packet.command == -76)) {
            formState.table = null;
            // On screen 529, the first page's header row is split off before the columns are
            // marked.
            if ((formState.currentPage == 0) && (packet.cells != null) && (formState.screenCode == 529)) {
                formState.headers = packet.cells[0];
                formState.table = new String[packet.cells.length - 1][formState.headers.length];
                System.arraycopy(packet.cells, 1, formState.table, 0, packet.cells.length - 1);
            }
            // The stock and account column positions come from TradePacket static fields.
            formState.codeColumn = TradePacket.stockIndex;
            screenY = TradePacket.accountIndex;
            // Screens 504 and 612 show the rows with views 0 and 2. Screen 529 only marks columns,
            // and other screens keep the cleared table.
            if ((formState.screenCode != 504) && (formState.screenCode != 612)) {
                if (formState.screenCode == 529) {
                    markColumns(TradePacket.accountIndex, TradePacket.stockIndex);
                }
            } else {
                if (formState.screenCode == 504) {
                    viewIndex = 0;
                } else if (formState.screenCode == 612) {
                    viewIndex = 2;
                }
                applyRows(packet, viewIndex);
            }
            packet.cells = null;
        } else if ((packet.command == -106) || (packet.command == -105)
                || (packet.command == -97)) {
            statusText = "";
            if (packet.stockName == null) {
                packet.stockName = "";
            }
            formState.table = null;
            // && binds tighter than ||, so a -97 reply has its first row split off as headers on
            // any page. -106 and -105 replies do so only on the first page with cells present.
            if ((formState.currentPage == 0) && (packet.cells != null) || (packet.command == -97)) {
                formState.headers = packet.cells[0];
                formState.table = new String[packet.cells.length - 1][formState.headers.length];
                System.arraycopy(packet.cells, 1, formState.table, 0, packet.cells.length - 1);
            } else {
                formState.table = packet.cells;
            }
            packet.cells = null;
            // The reply price goes to the amount panel and app.price. When syncPrice is set, it
            // also goes to app.stockprice and tradePrice.
            amountPanel.currentPrice = app.price = packet.price;
            if (syncPrice) {
                app.stockprice = tradePrice = packet.price;
            }
            currentCode = packet.stockCode;
            stockName = packet.stockName;
            availableText = "0.0";
            stockType = packet.stockType;
            formState.loadState = 1;
            clearInput();
            if (app.isrefreshstockcode) {
                lastPriceText = packet.price;
            }
            // priceLevelText is split on '|' into the price levels that the quote holder shows.
            if (packet.priceLevelText != null) {
                Vector vector = splitToVector(packet.priceLevelText, '|');
                priceLevels = new String[vector.size()];
                vector.copyInto(priceLevels);
                amountPanel.holder.setQuotes(priceLevels, amountPanel.holder.ready);
            }
            sameCode = false;
            // The digit rules follow the screen: buyPriceDigits on 518, amountDigits on 598 and
            // sellPriceDigits elsewhere.
            amountPanel.setDigits(formState.screenCode == 518 ? buyPriceDigits(false)
                    : formState.screenCode == 598 ? amountDigits(false) : sellPriceDigits(false));
            // The first reply after isrefreshstockcode was false flips it. It seeds the primary
            // field on 518 or the secondary field on 522, plus endText and AmountPanel.priceText,
            // with app.stockprice. Later replies only clear pendingCode.
            if (app.isrefreshstockcode) {
                pendingCode = "";
            } else {
                app.isrefreshstockcode = !app.isrefreshstockcode;
                if (formState.screenCode == 518) {
                    amountPanel.primary.note = app.stockprice;
                } else if (formState.screenCode == 522) {
                    amountPanel.secondary.note = app.stockprice;
                }
                endText = AmountPanel.priceText = app.stockprice;
            }
        } else if (packet.command == 99) {
            // Command 99 refreshes the same price fields without touching app.stockprice, and
            // priceLevelText must be present.
            app.price = packet.price;
            currentCode = packet.stockCode;
            stockName = packet.stockName;
            formState.loadState = 1;
            clearInput();
            Vector vector = splitToVector(packet.priceLevelText, '|');
            priceLevels = new String[vector.size()];
            vector.copyInto(priceLevels);
            amountPanel.holder.setQuotes(priceLevels, amountPanel.holder.ready);
            amountPanel.setDigits(formState.screenCode == 518 ? buyPriceDigits(false) : sellPriceDigits(false));
        } else if (packet.command == -121) {
            showMessage(TradePacket.serverMessage);
        }

        commitState();
        refreshView();
        return true;
    }

    /**
     * Applies the text being edited, formState.text, to the order-entry fields on screens 518, 522
     * and 598. amountPanel.focusIndex selects the field: 1 is the code, 2 the price and 3 the
     * amount. On 518 and 522 the price is then reformatted and copied into the panel, endText and
     * AmountPanel.priceText.
     */
    protected final void updateInput(boolean fromMenu) {
        formState.fromMenu = fromMenu;
        if ((formState.screenCode == 518) || (formState.screenCode == 522) || (formState.screenCode == 598)) {
            switch (amountPanel.focusIndex) {
                case 1:
                    currentCode = formState.text;
                    // sameCode records whether the typed code equals beginText, and a code shorter
                    // than six characters clears pendingCode.
                    sameCode = currentCode.equals(beginText);
                    if (formState.text.length() < 6) {
                        pendingCode = "";
                    }
                    break;
                case 3:
                    // Input is accepted only while its width plus 2 pixels is less than
                    // AmountPanel.amountWidth.
                    if (screenFont.stringWidth(formState.text) + 2 < AmountPanel.amountWidth) {
                        pendingCode = formState.text;
                    }
                    break;
                case 2:

                    // A non-empty AmountPanel.priceText takes precedence over the typed text for
                    // app.price.
                    if ((!AmountPanel.priceText.equals("")
                            && (screenFont.stringWidth(formState.text) + 2 < AmountPanel.amountWidth))) {
                        app.price = AmountPanel.priceText;
                        break;
                    }
                    if (screenFont.stringWidth(formState.text) + 2 < AmountPanel.amountWidth) {
                        app.price = formState.text;
                    }
                    break;
                default:
                    break;
            }
            String price = "";
            if (formState.screenCode == 518) {
                String input;
                // The price comes from the typed text when the price field has focus, and
                // otherwise from the field's current note.
                if (amountPanel.focusIndex == 2)
                    input = formState.text;
                else {
                    input = amountPanel.primary.note;
                }
                // formatInput is called with the screen font, 2 and 3, and its result is the price
                // stored in every place below.
                lastPriceText = amountPanel.formatInput(input, screenFont, 2, 3);
                price = lastPriceText;
                amountPanel.setDigits(buyPriceDigits(false));
                amountPanel.primary.ratio = amountPanel.currentPrice;
                amountPanel.primary.note = price;
                endText = price;
                AmountPanel.priceText = price;
            } else if (formState.screenCode == 522) {
                String input;
                if (amountPanel.focusIndex == 2)
                    input = formState.text;
                else {
                    input = amountPanel.secondary.note;
                }
                lastPriceText = amountPanel.formatInput(input, screenFont, 2, 3);
                price = lastPriceText;
                amountPanel.setDigits(sellPriceDigits(false));
                amountPanel.secondary.ratio = amountPanel.currentPrice;
                amountPanel.secondary.note = price;
                endText = price;
                AmountPanel.priceText = price;
            } else if (formState.screenCode == 598) {
                amountPanel.setDigits(amountDigits(false));
            }
            // While the price field has focus, the edit text is replaced by the formatted price.
            if (amountPanel.focusIndex == 2) {
                formState.text = price;
            }
        }
        refreshView();
    }

    /**
     * Network status callback that sets formState.waiting and stores the status. Status 100 goes
     * to request 0 when ConfigManager's exitOnError is set. Otherwise redraw forces a repaint, and
     * serviceRepaints makes it happen before returning.
     */
    public final void onStateChanged(boolean active, boolean redraw, int status) {
        formState.waiting = true;
        formState.statusCode = status;
        if (status == 100 && ConfigManager.getInstance().exitOnError) {
            app.SetRequest(0);
            return;
        }
        if (redraw) {
            activeCanvas.repaintPending = true;
            repaint();
            serviceRepaints();
        }
    }

    protected final void deleteLastChar() {
        // formState.text must not be empty, because substring(0, -1) would throw.
        formState.text = formState.text.substring(0, formState.text.length() - 1);
        if (formState.text.length() == 0)
            emptyInput = false;
        // updateInput gets true while text remains or while formState.inputFlag is set.
        updateInput((formState.text.length() > 0) || (formState.inputFlag));
    }

    /**
     * Clears the paging fields of the static formState, so the next list request starts from the
     * first block.
     */
    protected static void resetState() {
        formState.currentPage = 0;
        formState.total = 0;
        formState.totalPages = 0;
        formState.offsetShift = 0;
        formState.paged = false;
        formState.goingBack = false;
    }

    protected final void onQuickMenu(int key, int index) {

        if ((key == 1001) || (key == 1008)) {

            ScrollState item = (ScrollState) panel.children.elementAt(index);
            // The code to open is the part of the item label after its first ':', or the whole
            // label when it has none; "1:600000" gives "600000".
            openItem(item.label.substring(item.label.indexOf(":") + 1));

        } else if (key == 1002) {

            app.DisplayForward(this);

        }
    }

    /**
     * Opens a stock code. With openChart it goes to request 4. On screen 8 it sends a command-32
     * lookup, whose reply goes to handleOptions. Otherwise screens 209 and 3 reload themselves and
     * other screens go to formState.timeout.
     */
    private void navigateToCode(String code, boolean openChart) {
        if ((code == null) || (code.length() <= 0))
            return;
        // previousCode keeps the code being replaced.
        previousCode = currentCode;
        currentCode = code;
        refreshPending = true;
        App midlet;
        int request;
        if (openChart) {
            midlet = app;
            request = 4;
        } else {
            if (formState.screenCode == 8) {
                TradePacket lookup;
                (lookup = new TradePacket((byte) 32, formState.currentPage, this)).stockCode = code;
                NetworkClient.getInstance(false).enqueue(lookup);
                return;
            }
            midlet = app;
            request = (formState.screenCode == 209) || (formState.screenCode == 3) ? formState.screenCode : formState.timeout;
        }
        midlet.SetRequest(request);
    }

    /**
     * Reads a command the user typed. Hidden numbers set flags, codes of one or two characters map
     * to screens, and the three-digit codes 121, 122 and 104 open fixed screens. Any other code of
     * up to six characters is opened as a stock code, and longer codes are ignored.
     */
    public final void handleCommandInput(String code) {
        // All transient input and list state is reset before the command is read, even for codes
        // that are then ignored.
        inListMode = false;
        TradePacket.resultCode = 0;
        App.temppm = 0;
        formState.text = "";
        app.infoID = "";
        sourceTable = null;
        TradePacket.readOffset = 0;
        count = 0;
        infoText = null;
        updateInput(false);


        int value;
        try {
            // Non-numeric input gets -1, which falls through to the stock-code path.
            value = Integer.parseInt(code);
        } catch (Exception e) {
            value = -1;
        }
        // 隐藏指令
        if (value == 781117) {
            // Each hidden value sets one flag, or shows App.errorMP, and returns before any screen
            // change.
            debugMode = true;
            return;
        }
        if (value == 841024) {
            traceMode = true;
            return;
        }
        if (value == 860306) {
            TradeCanvas.showServerSettings = true;
            return;
        }
        if (value == 559943) {
            showMessage(App.errorMP);
            return;
        }

        // Strings are compared before numbers, so "9" gives 3 while "09" reaches the numeric table
        // and gives 7. Likewise "8" opens 606 while "08" gives 5.
        if (code.length() <= 2) {

            if (code.compareTo("03") == 0) {
                navigateToCode("1A0001", true);
                return;
            }
            if (code.compareTo("04") == 0) {
                navigateToCode("2A01", true);
                return;
            }
            if (code.compareTo("30") == 0) {
                app.InfoPage = -1;
                app.gTitle = "创业版-涨幅";
                app.infoID = "MARKET.0.61.0";
                app.SetRequest(303);
                return;
            }
            if (code.compareTo("5") == 0) {
                // "5" gives 4 on screen 209 when neither trade flag is set, and 5 otherwise.
                if (formState.screenCode == 209 && !tradeAllowed && !tradeLocked) {
                    value = 4;
                } else {
                    value = 5;
                }
            } else if (code.compareTo("08") == 0) {
                value = 5;
            } else if (code.compareTo("9") == 0) {
                value = 3;
            } else if (code.compareTo("00") == 0) {
                app.SetRequest(603);
                return;
            } else if (code.compareTo("11") == 0) {
                app.SetRequest(607);
                return;

            } else if (code.compareTo("31") == 0) {
                app.SetRequest(201);
                return;
            } else if (value == 7)
                value = 10;
            else if (value == 12)
                value = 500;
            else if (value == 97) {
                // 97 clears App.Jylogin before going to 578.
                App.Jylogin = false;
                value = 578;
            } else {
                if (value == 8) {
                    hasBack = false;
                    app.SetRequest(606);
                    return;
                }
                // 9 becomes 7, 10 becomes 11, 90 to 96 become 500 to 506, and 98 becomes 610.
                if (value == 9)
                    value = 7;
                else if (value == 10) {
                    app.InfoPage = -1;
                    value = 11;
                } else if ((value <= 96) && (value >= 90))
                    value += 410;
                else if (value == 98) {
                    value = 610;
                }
            }
            // Values 0 to 11 go straight to that request, except 4, 5 and 7, which reset state and
            // open 4, 209 and 212.
            if ((value >= 0) && (value <= 11)) {
                if (value == 6) {
                    if ((formState.screenCode == 705) || (formState.screenCode == 704) || (formState.screenCode == 303)) {
                        formState.startIndex = 1;
                    }
                    // 6 also resets startIndex on the list screens 705, 704 and 303 and clears
                    // nextSeq.
                    nextSeq = 0;
                } else if (value == 4) {
                    tradeLocked = false;
                    tradeAllowed = false;
                    app.SetRequest(value);
                    return;
                } else if (value == 5) {
                    tradeLocked = false;
                    tradeAllowed = false;
                    ConfigManager.pageIndex = 0;
                    ConfigManager.getInstance().rowIndex = 0;
                    app.SetRequest(209);
                    return;
                } else if (value == 7) {
                    // The ranking screen opens on the tab given by ConfigManager.trendMode.
                    rankTab = ConfigManager.trendMode;
                    rankSub = 0;
                    app.SetRequest(212);
                    return;
                }
                app.SetRequest(value);
            } else if ((value > 60) && (value < 75)) {
                // 61 to 74 open the ranking screen with sub-tab value - 61, so 63 gives 2; 61 also
                // drops the cached rank list.
                if ((formState.screenCode == 705) || (formState.screenCode == 704) || (formState.screenCode == 303)) {
                    formState.startIndex = 1;
                }
                rankTab = ConfigManager.trendMode;
                rankSub = value - 61;
                if (value == 61)
                    app.RankStock = null;
                app.SetRequest(212);
            } else if (((value >= 500) && (value <= 512)) || (value == 610) || (value == 578)) {
                // Trading requests need a trading login and otherwise go to 550.
                if (!App.Jylogin) {
                    app.SetRequest(550);
                } else {
                    // The title index is 3 for 610, value - 501 for 501 to 503, and value - 500
                    // otherwise, so 502 gives 1 and 505 gives 5.
                    app.gTitle = QuoteConfig.menuTitleTables[4][(value == 610 ? 3 : value - (value > 500 && value < 504 ? 501 : 500))];
                    formState.currentPage = 0;
                    app.SetRequest(value);
                }
            }

        } else if (code.length() == 3) {
            if (value == 121) {
                app.SetRequest(3);
                return;
            }
            if (value == 122) {
                app.SetRequest(1);
                return;
            }
            if (code.compareTo("104") == 0) {
                app.gTitle = "服务中心";
                app.SetRequest(value);
                return;
            }

        }
        if (code.length() <= 6) {
            // Numeric codes shorter than three characters that no rule above matched do nothing.
            // Non-numeric ones still take the stock-code path.
            if ((value >= 0) && ((code.length() < 3))) {
                return;
            }
            // 股票代码
            navigateToCode(code, false);
        }
    }

    /**
     * Entry point for replies to this screen. Before dispatch it saves the system config once,
     * reads column positions from hsString, updates the notice, and handles commands 98, 17 and
     * -120 itself. It then clears formState.waiting and routes by command or screen kind,
     * returning the chosen handler's result.
     */
    public final boolean onResponse(TradePacket packet) {
        if (!ConfigManager.configSaved) {
            ConfigManager.configSaved = true;
            try {
                ConfigManager.getInstance().saveSystemConfig();
            } catch (Exception e) {
            }
        }
        if (packet.hsString != null) {
            int start;
            // hsString holds items like "newpriceindex=5|", and the number up to the next '|'
            // becomes newPriceIndex. An item without a closing '|' makes substring throw.
            if ((start = packet.hsString.indexOf("newpriceindex=")) != -1) {
                String rest = packet.hsString.substring(start + "newpriceindex=".length());
                int end = rest.indexOf("|");
                newPriceIndex = Integer.parseInt(rest.substring(0, end));
            }

            if ((start = packet.hsString.indexOf("stocknameindex=")) != -1) {
                String rest = packet.hsString.substring(start + "stocknameindex=".length());
                int end = rest.indexOf("|");
                stockNameIndex = Integer.parseInt(rest.substring(0, end));
            }
        }

        // setNotice runs only when the notice text changes.
        if (noticeText.compareTo(packet.notice) != 0) {
            noticeText = packet.notice;
            setNotice(noticeText);
        }

        // Command 98 asks for confirmation and leaves the busy formState. It returns false so the
        // reply is not treated as handled.
        if (packet.command == 98) {
            // confirmShown is set, and confirmTag keeps TradePacket.confirmCode for the dialog's
            // answer.
            formState.confirmShown = true;
            String prompt = null;
            try {
                prompt = fetchText(91);
            } catch (Exception e) {
            }
            // When text 91 is missing or cannot be read, a built-in prompt is used instead.
            if (prompt == null)
                prompt = "按『确定』按钮将直接拨打委托电话";
            showDialog("确认信息", TradePacket.confirmText + "\r\n" + prompt, (byte) 1, (byte) 0);
            confirmTag = TradePacket.confirmCode;
            refreshView();
            formState.waiting = false;
            return false;
        }
        if (packet.command == 17) {
            commitState();
            refreshView();
            return true;
        }
        // A -120 fund reply warns only when TradePacket.totalRows is above zero, and it never
        // reaches the screen handlers.
        if (packet.command == -120) {
            if (TradePacket.totalRows > 0) {
                fundAlertShown = true;
                showDialog("预警信息", "尊敬的用户，您的账户有资金变动,请关注！", (byte) 0, (byte) 0);
            }

            formState.waiting = false;

            return true;
        }
        formState.waiting = false;
        formState.totalItems = TradePacket.totalRows;
        // Watched contracts are settled, and -58 alert replies are checked, whichever screen is
        // showing.
        if ((waitingRemove) && (packet.command == 114)) {
            return handleLoginResponse(packet);
        }
        if (packet.command == -58) {
            return handleMarketResponse(packet);
        }
        boolean handled;
        // The screen kind picks the handler; kinds without a case go only through
        // checkResponseError.
        switch (formState.screenKind) {
            case 10:
                handled = handleMarketResponse(packet);
                break;
            case 11:
                if (packet.cookie2 != null) {
                    splitToVector(packet.cookie2, '|');
                }
                if (inListMode)
                    handled = handleListResponse(packet);

                else {
                    // With a cacheMode other than 0, handleCache serves the reply instead.
                    if (ConfigManager.getInstance().cacheMode == 0)
                        handled = handleQuoteResponse(packet);

                    else
                        handled = handleCache();
                }
                break;
            case 12:
                if (inListMode)
                    handled = handleListResponse(packet);

                else {
                    // Kind 12 also uses the live reply while tradeLocked is set, and marks the
                    // chart as loaded either way.
                    if ((ConfigManager.getInstance().cacheMode == 0) || tradeLocked)
                        handled = handleQuoteResponse(packet);

                    else
                        handled = handleCache();
                }
                formState.chartLoaded = true;
                break;
            case 20:
                // The labelled block lets early results break to the end of the case, skipping the
                // page-count tail.
                caseBlock:
                {
                    if (checkResponseError(packet)) {
                        refreshView();
                        handled = true;
                        break caseBlock;
                    }
                    // For 16 and 97, result kinds 0 and 1 keep lookup tables (loadState 1). Kind 2
                    // wraps the first label into text lines (loadState 2). Other kinds become a
                    // grid (loadState 4). A reply without rows sets loadState 3.
                    if ((packet.command == 16) || (packet.command == 97)) {
                        formState.resultKind = TradePacket.resultCode;
                        formState.rowsReturned = packet.rowsReturned;
                        formState.lookupA = packet.lookupA;
                        formState.lookupB = packet.labels;
                        if ((formState.resultKind == 0) || (formState.resultKind == 1)) {
                            formState.lookupD = packet.names;
                            formState.lookupC = packet.cells;
                        }
                        if (formState.rowsReturned > 0) {
                            if ((formState.resultKind == 0) || (formState.resultKind == 1)) {
                                resetView();
                                formState.loadState = 1;
                                formState.totalItems = TradePacket.totalRows;
                                if (panel.children == null) {
                                    setupScreen(formState.screenCode);
                                }
                            } else {
                                if (formState.resultKind == 2) {
                                    if ((formState.lookupB != null) && (formState.lookupB.length > 0)) {
                                        formState.lines = wrapText(formState.lookupB[0], getWidth());
                                    }
                                    formState.loadState = 2;
                                    if (panel.children == null) {
                                        setupScreen(formState.screenCode);
                                    }
                                } else {
                                    // The grid path sets its own state and breaks out before the
                                    // page count.
                                    prepareRows();
                                    if (panel.children == null) {
                                        setupScreen(formState.screenCode);
                                    }
                                    formState.loadState = 4;
                                    savedSeq = packet.sequence;
                                    formState.totalItems = TradePacket.totalRows;
                                    formState.cells = packet.cells;
                                    setIndexTable(packet.indexTable);
                                    setMenuItems(formState.cells);
                                    commitState();
                                    refreshView();
                                    handled = true;
                                    break caseBlock;
                                }

                            }
                        } else {
                            formState.loadState = 3;
                        }

                    } else if (packet.command == 81) {
                        formState.resultKind = TradePacket.resultCode;
                        formState.rowsReturned = packet.rowsReturned;
                        formState.lookupA = packet.lookupA;
                        formState.lookupB = packet.labels;
                        formState.lookupD = packet.names;
                        formState.lookupC = packet.cells;
                        formState.totalItems = TradePacket.totalRows;
                        currentQuote.unit = packet.stockName;
                        if ((formState.rowsReturned > 0) && ((formState.resultKind == 0) || (formState.resultKind == 1))) {
                            resetView();
                            formState.loadState = 1;
                        }
                    } else if (packet.command == -34) {

                        formState.lookupB = packet.labels;
                        formState.lookupD = packet.names;
                        formState.lookupC = packet.cells;
                        formState.rowsReturned = packet.rowsReturned;
                        formState.lookupA = packet.lookupA;
                        formState.loadState = 1;
                        resetView();
                        formState.totalItems = TradePacket.totalRows;
                        if (panel.children == null) {
                            setupScreen(formState.screenCode);
                        }
                        commitState();
                        refreshView();
                        handled = true;
                        break caseBlock;
                    } else if (packet.command == 82) {
                        formState.resultKind = TradePacket.resultCode;
                        formState.rowsReturned = packet.rowsReturned;
                        formState.lookupA = packet.lookupA;
                        formState.lookupB = packet.labels;
                        if ((formState.rowsReturned > 0) && (formState.resultKind == 2)) {
                            if ((formState.lookupB != null) && (formState.lookupB.length > 0)) {
                                // Command 82 wraps text to totalPosition rather than to the screen
                                // width.
                                formState.lines = wrapText(formState.lookupB[0], totalPosition);
                            }
                            formState.loadState = 2;
                        }
                    } else if (packet.command == -1) {
                        // A -1 reply stores its text in ConfigManager's extraCodes[1] and shows it
                        // wrapped as a single item.
                        ConfigManager.getInstance().extraCodes[1] = packet.responseText;
                        formState.loadState = 2;
                        formState.rowsReturned = 1;
                        formState.lines = wrapText(ConfigManager.getInstance().extraCodes[1], totalPosition);
                    }
                    formState.page = 0;
                    // This is the page count rounded up: 23 wrapped lines with rowsPerPage 10 give
                    // (23 + 9) / 10 = 3 pages. It is 0 when loadState is 1 or there is no item
                    // list.
                    formState.pageCount =
                            formState.loadState != 1 && formState.lines != null ?
                                    (formState.lines.size() + rowsPerPage - 1) / rowsPerPage :
                                    0;
                    commitState();
                    refreshView();
                    handled = true;
                }
                break;
            case 30:
                handled = handleOptions(packet);
                break;
            case 50:
                handled = handleLoginResponse(packet);
                break;
            case 55:
                handled = handleAccountResponse(packet);
                break;
            case 56:
                // Kind 56 wraps the reply's text into panel lines.
                panel.children = wrapText(packet.cells2, getWidth());
                commitState();
                refreshView();
                handled = true;
                break;
            default:
                handled = checkResponseError(packet);
                break;
        }
        return handled;
    }

    /**
     * Account, login and broker-list reply handler for screen kind 55. Most branches end with
     * commitState and refreshView. -54, -48, -18 and -46, a single-match 32 and an empty broker
     * list return early.
     */
    private boolean handleAccountResponse(TradePacket packet) {
        if (packet.command == -53) {
            rows = packet.entries;
            formState.loadState = 1;
            // The page count is rounded up, so 17 entries with rowsPerPage 8 give 3 pages.
            formState.totalPages = formState.pageCount =
                    rows != null ? (rows.size() + rowsPerPage - 1) / rowsPerPage : 0;
            formState.totalRows = rows != null ? rows.size() : 0;
            formState.page = 0;
            formState.offsetShift = 0;
            formState.paged = true;
        } else if (packet.command == -54) {
            if ((rows = packet.entries) != null) {
                for (int i = rows.size() - 1; i >= 0; i--) {
                    rows.elementAt(i);
                }
            }
            // A -54 reply moves forward at once without a redraw.
            app.DisplayForward(this);
            return true;
        } else if ((packet.command == -48) || (packet.command == -18)
                || (packet.command == -46)) {

            // The session text is shown when the server sent a message and
            // ConfigManager.sessionText is non-empty; otherwise the screen moves forward.
            if ((TradePacket.serverMessage != null) && (!ConfigManager.sessionText.equals("")))
                showMessage(ConfigManager.sessionText);
            else
                app.DisplayForward(this);
            return true;
        } else if (packet.command == 100) {
            // Command 100 sets the trading login flag and starts the timers that depend on the
            // account type.
            App.Jylogin = true;


            // Account types 1 and 3 with watched contracts get a relog timer every refreshMinutes
            // minutes, replacing any earlier one.
            if ((!ConfigManager.lastCode.equals("")) && ((ConfigManager.accountType == 1)
                    || (ConfigManager.accountType == 3)) && (ConfigManager.getInstance().refreshMinutes > 0)) {
                if (relogTimer != null) {
                    relogTimer.cancel();
                    relogTimer = null;
                }
                relogTimer = new Timer();
                ScreenTask task = new ScreenTask(activeCanvas, 17, 0);

                long delay = ConfigManager.getInstance().refreshMinutes * 60 * 1000;
                try {
                    relogTimer.schedule(task, delay, delay);
                } catch (Exception e) {
                }
            }

            // Account types 2 and 3 get expireTimer, running a ScreenTask built with 18 every
            // reconnectMinutes minutes.
            if ((ConfigManager.getInstance().reconnectMinutes > 0) && ((ConfigManager.accountType == 2)
                    || (ConfigManager.accountType == 3))) {
                if (expireTimer != null)
                    expireTimer.cancel();
                expireTimer = null;
                expireTimer = new Timer();
                ScreenTask task = new ScreenTask(activeCanvas, 18, 0);

                long delay = ConfigManager.getInstance().reconnectMinutes * 60 * 1000;
                try {
                    expireTimer.schedule(task, delay, delay);
                } catch (Exception e) {
                }
            }

            // Column codes are loaded so that later command 116 replies can use them.
            columnCodes = parseColumnCodes(ConfigManager.getInstance().readResourceText("/code/stockcol.code"));

            if (pendingRequest2 != null)
                pendingRequest2.modified = true;
            formState.setParent(pendingRequest2);
            // After login, the remembered request resumes. 706 keeps the pending entry and marks
            // it unmodified; with no request, the app goes to 500.
            if (formState.getParent() != null) {
                if (formState.getParent().screenCode == 706) {
                    pendingRequest2.modified = false;
                    app.SetRequest(706);
                } else {
                    pendingRequest2 = null;
                    app.SetRequest(formState.getParent().screenCode);
                }
            } else {
                pendingRequest2 = null;
                app.SetRequest(500);
            }

        } else if (packet.command == 32) {

            // Command 32 here completes adding a price alert. The single match's name is stored,
            // the row is added to or replaced in the alert table with status "未报", and the app
            // goes to 814.
            if (packet.codeCount == 1) {
                selectedName = stockName = packet.rows[0].unit;

                ConfigManager.parseRecordsIntoErrors(ConfigManager.quoteHeader);
                // A new alert, or a table holding at most one '\r' (only the header), appends a
                // row; otherwise the row at insertAt is replaced.
                if ((newAlert) || (TradePacket.countChar(ConfigManager.quoteHeader, '\r') <= 1))

                    ConfigManager.errorLines.addElement(
                            selectedCode + "|" + selectedName + "|" + beginText
                                    + "|" + endText + "|未报" + "|");

                else {
                    ConfigManager.errorLines.setElementAt(
                            selectedCode + "|" + selectedName + "|" + beginText + "|"
                                    + endText + "|未报" + "|",
                            insertAt);
                }
                ConfigManager.quoteHeader = ConfigManager.joinLines(ConfigManager.errorLines);
                app.SetRequest(814);
                return true;
            }
            showDialog("提示信息", "没有找到匹配的股票", (byte) 0, (byte) 0);
        } else if (packet.command == -55) {
            // Account mode is switched on, and the account names and types are passed on to
            // request 555.
            ConfigManager.getInstance().accountMode = true;
            screenY = -1;
            app.accountName = packet.columns;
            app.accountType = packet.headers;
            app.SetRequest(555);
        } else if ((packet.command == -56) || (packet.command == -26) || (packet.command == -25)) {


            // Broker and branch lists fill the detail fields. When labels is null, a dialog is
            // shown and the method returns without a redraw.
            formState.labels = packet.labels;
            app.InfoId = packet.names;
            formState.loadState = 1;
            formState.lookupD = packet.names;
            formState.detailA = packet.columns;
            formState.detailB = packet.headers;
            formState.detailC = packet.reference;
            setBodyAlt(formState.labels);
            if (formState.labels == null) {
                if ((packet.command == -56) || (packet.command == -26)) {
                    showDialog("提示信息", "目前没有可用的券商。", (byte) 0, (byte) 0);
                } else if ((packet.command == -55) || (packet.command == -25)) {
                    showDialog("提示信息", "此券商目前没有可用的营业部。", (byte) 0, (byte) 0);
                }
                return true;
            }
        }
        commitState();
        refreshView();
        return true;
    }

    /**
     * Key 1001 refreshes the scroll list and sends a command-41 request for the flagged favourite
     * codes with operation index 1. Key 1002 moves forward, and other keys go to onItemSelected2.
     * app.busy is set only for 1001 and 1002.
     */
    protected final void resetList(int key) {
        if (key == 1001) {
            fillScroll(favoriteCodes, stockList);
            TradePacket request;
            (request = new TradePacket((byte) 41, formState.currentPage, this)).rows =
                    ConfigManager.filterByFlag(favoriteCodes, true);
            request.codeCount = request.rows.length;
            request.operationIndex = 1;
            request.bindConnection(new PacketHandler(), null);
            NetworkClient.getInstance(false).enqueue(request);
        } else if (key == 1002) {
            app.DisplayForward(this);
        } else {
            onItemSelected2(key);
            return;
        }
        app.busy = true;
    }



    // 此处处理 主菜单 用户点击菜单后 会触发此函数
    protected final void onMenuKey(int key) {
        // Opens the selected entry of the menu panel for keys 1001 and 1008. A first press on an
        // entry with a submenu only shows the submenu. A press while it is shown opens the
        // submenu's selected child. Any exception is shown together with menuLabel, which records
        // the panel, its indexes and the item.
        if ((key == 1001) || (key == 1008)) {

            menuLabel = "menu=" + panel + ",menu.m_nSelected=" + panel.selectedIndex + ",menu.m_Select=" + panel.index;
            try {
                // The row and column are saved in formState before any index is changed.
                formState.savedRow = panel.selectedIndex;
                formState.savedColumn = panel.index;
                // An empty menu moves forward instead.
                if ((panel.children == null) || (panel.children.size() == 0)) {
                    app.DisplayForward(this);
                    return;
                }
                // Negative indexes are clamped to 0, and an index beyond the child count is
                // replaced by formState.selectedIndex.
                if (panel.selectedIndex < 0) {
                    panel.selectedIndex = 0;
                }
                if (panel.index < 0) {
                    panel.index = 0;
                }
                if ((panel.selectedIndex > panel.children.size()) || (panel.index > panel.children.size())) {
                    panel.selectedIndex = formState.selectedIndex;
                }
                // selectedIndex is used when the panel is not in index mode and the index is
                // inside the list; otherwise panel.index is used.
                ScrollState item = !panel.useIndex && panel.children != null && panel.children.size() > panel.selectedIndex ? (ScrollState) panel.children.elementAt(panel.selectedIndex) : (ScrollState) panel.children.elementAt(panel.index);
                menuLabel += ",item=" + item;

                if ((item.panel.children.size() > 0) && (!item.panel.visible)) {
                    item.panel.visible = true;
                    refreshView();
                    return;
                } else if (item.panel.visible && item.panel.children.size() > 0) {
                    ScrollState selected;
                    // The submenu child is picked by selectedIndex or by index in the same way,
                    // and its label becomes the title.
                    if (!item.panel.useIndex) {
                        selected = (ScrollState) item.panel.children.elementAt(item.panel.selectedIndex);
                        app.gTitle = selected.label;
                        selected.open(selected.id, item.panel.selectedIndex);
                    }
                    else if (((formState.screenCode == 705) || (formState.screenCode == 704) || (formState.screenCode == 303)) && formState.resultKind == 3) {
                        selected = (ScrollState) item.panel.children.elementAt(item.panel.index);
                        ScrollState first;
                        // On the list screens 705, 704 and 303 with result kind 3, a title
                        // containing '-' is cut before it when the first child's id is 634, 115 or
                        // 660, so "A-B" becomes "A".
                        if ((app.gTitle.indexOf("-") != -1)
                                && (((first = (ScrollState) item.panel.children.elementAt(0)).id == 634)
                                || (first.id == 115) || (first.id == 660))) {
                            app.gTitle = app.gTitle.substring(0,
                                    app.gTitle.indexOf("-"));
                        } else {
                            app.gTitle = selected.label;
                        }
                        selected.open(selected.id, item.panel.index);
                    } else {
                        selected = (ScrollState) item.panel.children.elementAt(item.panel.index);
                        app.gTitle = selected.label;
                        selected.open(selected.id, item.panel.index);
                    }
                } else {
                    // Leaf items on screens 550 and 812 get fixed titles, and ids 563, 564 and 568
                    // keep the current title.
                    if (formState.screenCode == 550) {
                        app.gTitle = "在线交易";
                    } else if (formState.screenCode == 812) {
                        app.gTitle = "客户服务";
                    } else if ((item.id != 563) && (item.id != 564) && (item.id != 568)) {
                        app.gTitle = item.label;
                    }
                    if (!panel.useIndex) {
                        item.open(item.id, panel.selectedIndex);
                    } else
                        item.open(item.id, panel.index);
                }
            } catch (Exception e) {
                showMessage(e.getMessage() + "Draw.KeyPressQuickMenu" + menuLabel);
            }
        }
    }

}
