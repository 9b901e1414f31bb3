/*
 * Drives a trading and quote screen: user input such as stock codes, dates, page positions and
 * menu taps becomes RequestPacket objects that are queued on RequestDispatcher, and each reply
 * comes back through handleResponse. handleResponse routes a reply by response code and
 * page.pageType to one of several handlers. Those handlers write shared static state (page,
 * navigator, store, cursor, currentStock, SessionConfig) and then repaint. Key and pointer
 * handlers move selections or scroll within data already loaded, and often issue a refresh request
 * when they reach the end of a block. Repeating timers built on StateTimerTask drive the periodic
 * quote refresh and the deal and fund warnings.
 */
package app.trade;

import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Most of the state this class touches is static, so a handler's result is usually left in page,
 * navigator or store for a later request, repaint or key press to use, not returned to the caller.
 */
public class TradeScreen2 extends BaseScreen {
    /**
     * Sends request 41 for the comma-separated codes in stockCodes. A mode of 0 also sends
     * firstInput as the start row. An empty stockCodes queues nothing. Replies with code 41 are
     * handled in handleSpecialResponse and handleQuoteResponse.
     */
    public final void submitEntrust(int mode) {
        loading = true;
        RequestPacket request;
        (request = new RequestPacket((byte) 41, page.requestStart, this)).pageNo = pageStart;
        // An empty firstInput is read as row 0, so the parse in mode 0 does not fail on an empty
        // field.
        if (firstInput.compareTo("") == 0) {
            firstInput = "0";
        }
        // The number of entries is the number of commas, so each code is expected to end with a
        // comma, as queryStockList builds them. For example, "600000,000001," counts 2, and a
        // string with no comma counts as one code.
        request.stockCount = 0;
        int length;
        if ((length = stockCodes.length()) > 0) {
            for (int i = 0; i < length; i++) {
                if (stockCodes.charAt(i) == ',') {
                    request.stockCount++;
                }
            }
            if (request.stockCount == 0) {
                request.stockCount = 1;
            }
            request.columns = new ColumnSpec[request.stockCount];
            // With exactly one counted entry, the whole string becomes the code. A value such as
            // "600000," then keeps its trailing comma, while a bare "600000" arrives unchanged
            // from onStockSelected.
            if (request.stockCount == 1) {
                request.columns[0] = new ColumnSpec();
                request.columns[0].code = stockCodes;
            } else {
                int index = 0;
                int start = 0;
                // Each comma closes the code that runs from start up to the comma, and start moves
                // just past it. The extra i++ also skips the character after the comma, so two
                // adjacent commas count as one separator here even though the counting loop saw
                // two.
                for (int i = 0; i < stockCodes.length(); i++) {
                    if (stockCodes.charAt(i) == ',') {
                        request.columns[index] = new ColumnSpec();
                        request.columns[index].code = stockCodes.substring(start, i);
                        start = i + 1;
                        i++;
                        index++;
                    }
                }
            }
            request.mode = mode;
            // Only mode 0 parses a start row. When the text is not a number, a message is shown
            // and the method returns before anything is queued.
            try {
                if (mode == 0) {
                    request.startRow = Integer.parseInt(firstInput);
                }
            } catch (Exception e) {
                showPage("提示信息", "位置错误，请重新输入！",
                        (byte) 0, (byte) 0);
                return;
            }
            request.setHandler(new ResponseHandler(), null);
            request.setHandler(new ResponseHandler(), null);
            // The request is queued here. Its reply comes back later and is not awaited.
            RequestDispatcher.getInstance(false).enqueue(request);
            return;
        }
    }

    /**
     * The code is taken from navigator._stockVector at page.selectedIndex, which
     * checkResponseError fills when a search returns several matches. The index must therefore lie
     * inside that array.
     */
    public final void onStockSelected() {
        // Column 500 sends the chosen code on to request 518 with a cleared trade flag and account
        // name.
        if (TradeScreen2.page.column == 500) {
            tradeFlag = "0";
            navigator.dealAccountName = "";
            stockCodes = navigator._stockVector[TradeScreen2.page.selectedIndex].code;
            navigator.SetRequest(518);
            return;
        }
        if (TradeScreen2.page.column == 500) {
            tradeFlag = "0";
            navigator.dealAccountName = "";
            stockCodes = navigator._stockVector[TradeScreen2.page.selectedIndex].code;
            navigator.SetRequest(522);
            return;
        }
        // Column 122 puts the single chosen code into stockCodes, with no comma, and submits it at
        // once. The searching flag makes checkResponseError inspect the reply.
        if (TradeScreen2.page.column == 122) {
            tradeFlag = "0";
            stockCodes = navigator._stockVector[TradeScreen2.page.selectedIndex].code;
            searching = true;
            submitEntrust(addMode);
            return;
        }
        // For every other column the code becomes the current stockCode. When the list was opened
        // with ShowType 8, the code is also added to the store before the screen for ShowType is
        // requested.
        stockCode = navigator._stockVector[TradeScreen2.page.selectedIndex].code;
        searching = true;
        if (navigator.ShowType == 8) {
            store.addStock(navigator._stockVector[TradeScreen2.page.selectedIndex]);
            m_bAddAtSelfStock = false;
        }
        navigator.SetRequest(navigator.ShowType);
    }

    /**
     * Asks for live prices of every stock in the price-alert list so that handleSpecialResponse
     * can compare them with the stored limits. The list text is parsed into
     * SessionConfig.stockTable. Row 0 is a header, and column 0 of each later row is sent, each
     * code followed by a comma.
     */
    public final void queryStockList(boolean refresh) {
        // A stored list is saved again before parsing. An empty or null list is replaced with a
        // header-only table of five columns.
        if (SessionConfig.stockList != null && SessionConfig.stockList.length() > 0) {
            SessionConfig.saveStocks(SessionConfig.stockList);
        } else {
            // stockRows gets the same header row, so index i in stockRows lines up with row i of
            // stockTable and with row i of the price reply that handleSpecialResponse rewrites
            // with setElementAt.
            SessionConfig.stockList = "代码|名称|上破价|下破价|状态|\r\n ";
            SessionConfig.stockRows.addElement("代码|名称|上破价|下破价|状态|");
        }
        int length = (SessionConfig.stockTable = SessionConfig.parseTable(SessionConfig.stockList)).length;
        String codes = "";
        // When only the header exists there is nothing to query, and the method goes to request
        // 814 instead.
        if (length > 1) {
            // For example, a table with a header and three rows yields codes "A,B,C,", which the
            // reply handler matches row by row in the same order.
            for (int i = 1; i < length; i++) {
                codes = new StringBuffer().append(codes).append(SessionConfig.stockTable[i][0]).append(",").toString();
            }
            RequestPacket request = new RequestPacket((byte) -58, page.requestStart, this);
            // When adding to the list outside column 813, every row is made visible (length - 1).
            // Otherwise only one screen page of rows is visible.
            if (m_bAddToList && page.column != 813) {
                store.visibleCount = length - 1;
            } else {
                store.visibleCount = rowsPerPage;
            }
            // startIndex is a static field on RequestPacket, so it is set to the current
            // page.index just before this request is queued.
            RequestPacket.startIndex = page.index;
            request.codes = codes;
            request.refresh = refresh;
            request.setHandler(new ResponseHandler(), null);
            RequestDispatcher.getInstance(refresh).enqueue(request);
            return;
        }
        // With no alert rows, this goes straight to screen 814.
        navigator.SetRequest(814);
    }

    /**
     * Sends request -120 with a date range and account credentials, only when logged in to trading
     * and not on column 902. handleResponse shows a fund-change warning for that reply when
     * recordTotal is above zero.
     */
    public final void requestAccountInfo(boolean refresh) {
        if (App.Jylogin && page.column != 902) {
            RequestPacket request = new RequestPacket((byte) -120, page.requestStart, screen);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so 1 is added to get the calendar month.
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // An empty start date defaults to the result of daysBefore for 7 days before today.
            if (firstInput.compareTo("") == 0) {
                firstInput = daysBefore(year, month, day, 7);
            }
            // An empty end date defaults to today, written as the year followed by
            // twoDigits(month) and twoDigits(day).
            if (secondInput.compareTo("") == 0) {
                secondInput = new StringBuffer().append(String.valueOf(year)).append(twoDigits(month)).append(twoDigits(day)).toString();
            }
            request.beginDate = firstInput;
            request.endDate = secondInput;
            request.passwords = passwords;
            // The first entry of ColorTheme.bankIndents replaces navigator.BankIndent before it is
            // copied into the request.
            navigator.BankIndent = ColorTheme.bankIndents[0];
            request.bankIndent = navigator.BankIndent;
            request.bankPassword = navigator.BANKPASSWORD;
            request.fetchPassword = navigator.FetchPassword;
            // lastRecordCount is the count taken from the most recent -122 reply in
            // handleTradeResponse, and it is sent back as a hint.
            request.recordCountHint = lastRecordCount;
            request.refresh = true;
            request.setHandler(new ResponseHandler(), null);
            RequestDispatcher.getInstance(true).enqueue(request);
        }
    }

    /**
     * Sets the static paiChuOk flag for one screen id from SessionConfig.paiChuList, a
     * comma-separated list whose first field selects how the list is read. If that first field is
     * "paiChu", listed ids turn the flag on and others leave it off. Any other first field makes
     * the flag start on, and listed ids turn it off.
     */
    public static void updatePaiChuFlag(int screenId) {
        try {
            String id = String.valueOf(screenId);
            // A list with no comma makes substring throw here, and the catch below returns with
            // paiChuOk unchanged from its previous value.
            String head = SessionConfig.paiChuList.substring(0, SessionConfig.paiChuList.indexOf(","));
            if (paiChuOk) {
                paiChuOk = false;
            }
            // The default depends only on the head field: true unless the head is "paiChu".
            if (!head.equals("paiChu")) {
                paiChuOk = true;
            }
            // The per-id scan runs only for a non-trivial list and only before the password is
            // checked. The loop does not stop at a match, so when an id appears more than once the
            // last match decides.
            if (!SessionConfig.paiChuList.equals("0") && !SessionConfig.paiChuList.equals("") && !SessionConfig.paiChuList.equals("\r\n") && !App.isPWChecked) {
                String[] ids;
                int length = (ids = splitFields(SessionConfig.paiChuList, 44)).length;
                for (int i = 0; i < length; i++) {
                    if (id.equals(ids[i]) && head.equals("paiChu")) {
                        // Screen 209 is the one listed screen that stays off while price mode or
                        // count mode is on.
                        if (id.equals("209") && (isPriceMode || isCountMode)) {
                            paiChuOk = false;
                        } else {
                            paiChuOk = true;
                        }
                    } else if (id.equals(ids[i])) {
                        paiChuOk = false;
                    }
                }
                if (!App.isPWChecked && !paiChuOk) {
                    paiChuOk = false;
                }
                return;
            }
            // Screens 546 and 560 are turned on whenever the scan above did not run.
            if (screenId == 546 || screenId == 560) {
                paiChuOk = true;
                return;
            }
            // Before the password check, every other screen is turned off here. After the check,
            // the head-based default stands.
            if (!App.isPWChecked) {
                paiChuOk = false;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Looks for a CRLF-separated notice line in notice 89 that names this screen id with a second
     * field of "0". A match resets topOffset and marks the notice as shown.
     */
    public final void checkMarketNotice(int screenId) {
        String notice;
        if ((notice = getNotice(89)).length() > 0) {
            // splitLines is given the delimiter count from countDelims so it can size its result.
            String[] lines = splitLines("\r\n", notice, countDelims("\r\n", notice));
            for (int i = 0; i < lines.length; i++) {
                String[] fields;
                // Each non-empty line needs at least two comma fields and a numeric first field. A
                // shorter line, or a non-numeric id, throws out of this method because nothing
                // here catches it. Pages whose infoKey is "PRICE.3.26.0", or contains
                // "MARKET.0.61.", never match.
                if ((fields = splitFields(lines[i], 44)).length > 0 && screenId == Integer.parseInt(fields[0]) && page != null
                        && !fields[1].equals("") && fields[1].equals("0") && !page.infoKey.equals("PRICE.3.26.0")
                        && page.infoKey.indexOf("MARKET.0.61.") == -1) {
                    topOffset = 0;
                    noticeShown = true;
                    return;
                }
            }
        }
    }

    /**
     * Returns the integer between the first prefix and the next suffix, or 0 when either marker is
     * missing. For example, "RMBRow=3\r\nUSARow=2" with prefix "RMBRow=" and suffix "\r\n" gives
     * rest "3\r\nUSARow=2", end 1, and the value 3. Text between the markers that is not a number
     * throws NumberFormatException.
     */
    private static int extractIntBetween(String text, String prefix, String suffix) {
        int value = 0;
        int start;
        String rest;
        int end;
        // The suffix is searched only after the prefix, so an earlier suffix does not cut the
        // value short.
        if ((start = text.indexOf(prefix)) != -1 && (end = (rest = text.substring(start + prefix.length())).indexOf(suffix)) != -1) {
            value = Integer.parseInt(rest.substring(0, end));
        }
        return value;
    }

    /**
     * Moves one line up in a grid page. page.grid[total][0] is the offset of the current block,
     * and depth is pageCursor plus that offset. A move past the top of a block either clamps the
     * cursor and refreshes, or switches to mode 1 and asks for a new block.
     */
    public final void pageUp() {
        if (page.grid == null) {
            return;
        }
        // total steps back on every call but is clamped at 0, so grid[total] stays a valid index.
        if (--page.total < 0) {
            page.total = 0;
        }
        // While the cursor is still above the block offset, one step up is a local move with no
        // request.
        if (pageCursor - page.grid[page.total][0] > 0) {
            pageCursor--;
            page.depth = pageCursor + page.grid[page.total][0];
        } else if (pageCursor <= 4) {
            pageCursor--;
            if (pageCursor <= 0) {
                pageCursor = 1;
                requestRefresh(false);
            }
            page.depth = pageCursor + page.grid[page.total][0];
        } else if (page.pageType != 50) {
            page.mode = 1;
            requestRefresh(false);
            return;
        }
        recalcView();
        refreshView();
    }

    /**
     * Moves one line down. While the cursor plus the block offset is below sizes.length, this only
     * advances the cursor and total and sets depth, with no repaint here. At the end of the data,
     * pages other than type 50 ask for more rows in mode 1. Type 50 pages do nothing.
     */
    public final void pageDown() {
        if (page.grid == null) {
            return;
        }
        // sizes must be non-null whenever grid is non-null, since its length bounds the local
        // move.
        if (pageCursor + page.grid[page.total][0] < page.sizes.length) {
            pageCursor++;
            page.total++;
            page.depth = pageCursor + page.grid[page.total][0];
            return;
        }
        if (page.pageType != 50) {
            // With viewType 3 the cursor and block index return to the start before the refresh.
            if ((page.column != 705 || page.column != 704 || page.column != 303) && page.viewType == 3) {
                pageCursor = 1;
                page.total = 0;
            }
            page.depth = pageCursor + page.grid[page.total][0];
            page.mode = 1;
            // Column 701 sets up the new depth and mode but sends no refresh.
            if (page.column != 701) {
                requestRefresh(false);
            }
            return;
        }
    }

    /**
     * Runs after paging and decides whether the rows already held are enough or another block must
     * be requested. Blocks are addressed by requestStart: 0 for the first block, then 1-based
     * offsets in steps of RequestPacket.pageSize. Every path that changes block clears
     * selectedIndex and sizes and calls requestRefresh.
     */
    protected final void onLoadPage() {
        // A closed page with no remaining offsets holds all its data, so it only recomputes and
        // redraws.
        if (page.closed && page.offsetY <= 0 && page.offsetX <= 0) {
            recalcView();
            refreshView();
            return;
        }
        // A negative pageIndex means the user moved above the first page of the current block.
        if (page.pageIndex < 0) {
            if (page.requestStart <= 1) {
                page.pageIndex = 0;
                // Moving back from the first block wraps to the last one. Blocks start at 1: with
                // 45 records and pageSize 20, pageIndex becomes 2 and requestStart becomes 2 * 20
                // + 1 = 41; with 40 records, 1 and 21.
                page.pageIndex = (page.totalCount - 1) / RequestPacket.pageSize;
                page.requestStart = page.pageIndex * RequestPacket.pageSize + 1;
                page.selectedIndex = 0;
                page.sizes = null;
                requestRefresh(false);
                return;
            }
            // Away from the first block, this steps back one block. The selection computed in the
            // next lines is replaced by 0 before the refresh.
            page.loaded = true;
            if (page.column != 504 && page.column != 503 && page.column != 506 && page.column != 516 && page.column != 610) {
                page.selectedIndex = page.offsetX - 1;
            } else {
                page.selectedIndex = RequestPacket.pageSize - 1;
            }
            // For example, requestStart 41 with pageSize 20 becomes 21, and 21 becomes 1.
            page.requestStart = page.requestStart - RequestPacket.pageSize;
            page.selectedIndex = 0;
            page.sizes = null;
            requestRefresh(false);
            return;
        }
        // pageIndex past the last page of the current block means the user moved below it.
        if (page.pageIndex >= page.rowCount && page.pageIndex != 0) {
            // Blocks after the first start at pageSize + 1 (see the bump below), so their absolute
            // position is one less than requestStart plus the index, while the first block, at
            // requestStart 0, needs no correction.
            int adjust = page.requestStart == 0 ? 0 : 1;
            // When the closed data set is exhausted, the page wraps to the first block. For
            // example, requestStart 21, selectedIndex 19 and totalCount 39 give 21 + 19 - 1 = 39,
            // which is at least 39, so it wraps. Because 21 + 19 = 40 is also at least 39, the
            // last position is remembered as 38 in lastIndex.
            if (page.closed && page.requestStart + page.selectedIndex - adjust >= page.totalCount) {
                if (page.requestStart + page.selectedIndex >= page.totalCount) {
                    page.selectedIndex = page.totalCount - 1;
                    lastIndex = page.selectedIndex;
                    if (lastIndex < 0) {
                        lastIndex = 0;
                    }
                }
                page.pageIndex = page.rowCount - 1;
                page.requestStart = 0;
                page.selectedIndex = 0;
                page.sizes = null;
                requestRefresh(false);
                return;
            }
            // Otherwise the next block is requested. frameIndex accumulates the rows already
            // passed.
            page.loaded = false;
            page.requestStart = page.requestStart + RequestPacket.pageSize;
            // The first step from 0 lands on pageSize exactly and is bumped by one, so with
            // pageSize 20 the starts run 0, 21, 41 and so on, matching the wrap arithmetic above.
            if (page.requestStart == RequestPacket.pageSize) {
                page.requestStart = page.requestStart + 1;
            }
            page.selectedIndex = 0;
            page.frameIndex = page.frameIndex + page.rowCount;
            page.selectedIndex = 0;
            page.sizes = null;
            requestRefresh(false);
            return;
        }
        recalcView();
        refreshView();
    }

    /**
     * Handles keys on the chart or detail view of currentStock and does nothing when there is
     * none. Keys 1 and 6 change selectionEnd within 1 to 6 and reload through
     * onScrollKeyResult(2). Keys 2 and 5 slide a line cursor through RequestPacket.lineTotal
     * lines. Running off either end changes pageNumber and reloads.
     */
    protected final void onKeyAction(int keyCode) {
        if (currentStock == null) {
            return;
        }
        switch (keyCode) {
            // Key 1 grows selectionEnd up to 6, flags zoomChanged and leaves sliding mode before
            // the reload.
            case 1:
                if (page.selectionEnd < 6) {
                    zoomChanged = true;
                    page.selectionEnd++;
                    m_bSliding = false;
                    onScrollKeyResult(2);
                    return;
                }
                break;
            // Key 2 moves backwards. With no lines loaded, it just requests the next pageNumber,
            // except when queryCode is "1", which only bumps scrollLine.
            case 2:
                page.pageIndex = 0;
                if (RequestPacket.lineTotal <= 0) {
                    pageNumber++;
                    if (queryCode.compareTo("1") == 0) {
                        scrollLine++;
                        return;
                    }
                    onScrollKeyResult(2);
                    return;
                }
                // The first press enters sliding mode at lineTotal - 2, and later presses step
                // back by one line. For example, with lineTotal 10 the presses give 8, 7, … 0. The
                // next press gives -1, which leaves sliding mode and loads pageNumber + 1.
                if (!m_bSliding) {
                    scrollLine = RequestPacket.lineTotal - 2;
                } else {
                    scrollLine--;
                }
                // Each key press restarts the 4-second refresh timer, so automatic refresh waits
                // until the keys stop.
                startRefreshTimer();
                // Before the first line: with queryCode "1" the step is undone, and otherwise the
                // next page number is requested.
                if (scrollLine < 0) {
                    m_bSliding = false;
                    if (queryCode != null && queryCode.compareTo("1") == 0) {
                        scrollLine++;
                        return;
                    }
                    pageNumber++;
                    onScrollKeyResult(2);
                    return;
                }
                // Only reached on the first press. It puts the cursor back on lineTotal - 2 and
                // turns sliding mode on.
                if (!m_bSliding) {
                    scrollLine = RequestPacket.lineTotal - 2;
                    if (RequestPacket.lineTotal > 0) {
                        m_bSliding = true;
                    }
                }
                refreshView();
                return;
            case 5:
                page.pageIndex = 0;
                if (!m_bSliding) {
                    scrollLine = 0;
                } else {
                    scrollLine++;
                }
                startRefreshTimer();
                // Past the last usable line (lineTotal - 2), the previous pageNumber is loaded
                // while one exists. On page 1 the step is undone instead and the cursor stays.
                if (scrollLine > RequestPacket.lineTotal - 2) {
                    if (pageNumber > 1) {
                        pageNumber--;
                        m_bSliding = false;
                        onScrollKeyResult(2);
                        return;
                    }
                    scrollLine--;
                    if (!m_bSliding) {
                        if (RequestPacket.lineTotal > 0) {
                            m_bSliding = true;
                        }
                        scrollLine = 0;
                    }
                    refreshView();
                    return;
                }
                if (!m_bSliding) {
                    scrollLine = 0;
                    if (RequestPacket.lineTotal > 0) {
                        m_bSliding = true;
                    }
                }
                refreshView();
                break;
            // Key 6 shrinks selectionEnd down to 1 and reloads, mirroring key 1.
            case 6:
                if (page.selectionEnd > 1) {
                    page.selectionEnd--;
                    m_bSliding = false;
                    onScrollKeyResult(2);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any running refresh timer with a new one that posts event 8 for the current column
     * every 4000 ms after a 4000 ms delay. With no rows on the page, the old timer is only
     * cancelled and no new one starts.
     */
    private static void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (page.rowCount > 0) {
            // A java.util.Timer runs on its own background thread, so StateTimerTask fires outside
            // the UI event flow.
            refreshTimer = new Timer();
            StateTimerTask task = new StateTimerTask(screen, 8, page.column);
            try {
                // Scheduling exceptions, for example from a timer that is already cancelled, are
                // ignored, and pageIndex is still reset.
                refreshTimer.schedule(task, 4000L, 4000L);
            } catch (Exception e) {}
            page.pageIndex = 0;
        }
    }

    /**
     * Pages the line cursor in steps of pageStep and moves the scroll bar to match. The scroll
     * position is saved in savedScrollPos, which the price and detail handlers restore for reply
     * code 83. Keys 2 and 5 also set the scroll direction first.
     */
    protected final void onScrollKey(int keyCode) {
        switch (keyCode) {
            case 2:
                setScrollingDown(false);
                break;
            case 5:
                setScrollingDown(true);
                break;
            default:
                break;
        }
        switch (keyCode) {
            // Key 1 only refreshes and skips the scroll-bar update.
            case 1:
                requestRefresh(false);
                return;
            // Key 2 pages back. With no lines there is nothing to scroll, and the method returns
            // before any state changes.
            case 2:
                if (RequestPacket.lineTotal <= 0) {
                    return;
                }
                m_bSliding = true;
                // When a full step fits, the cursor moves back by pageStep. Otherwise it wraps to
                // the last page: lineTotal - pageStep when every line is loaded, or lineLimit -
                // pageStep - 1 when fewer are.
                if (scrollLine - pageStep >= 0) {
                    if ((scrollLine -= pageStep) < 0) {
                        scrollLine = 0;
                    }
                } else if (RequestPacket.lineLimit == RequestPacket.lineTotal) {
                    scrollLine = RequestPacket.lineTotal - pageStep;
                } else {
                    scrollLine = RequestPacket.lineLimit - pageStep - 1;
                }
                // The bar offset is proportional to the line. For example, scrollLine 30,
                // lineTotal 120, scrollTop 20 and scrollBottom 220 give 30 * 200 / 120 = 50, so
                // scrollPos is 70. lineTotal is above 0 here because of the early return.
                scrollBarLength = scrollLine * (RequestPacket.scrollBottom - RequestPacket.scrollTop) / RequestPacket.lineTotal;
                scrollPos = RequestPacket.scrollTop + scrollBarLength;
                break;
            case 5:
                if (RequestPacket.lineTotal <= 0) {
                    return;
                }
                m_bSliding = true;
                if (scrollPos < RequestPacket.scrollBottom - 1 && scrollLine + pageStep < RequestPacket.lineLimit - 1) {
                    scrollLine += pageStep;
                    scrollBarLength = scrollLine * (RequestPacket.scrollBottom - RequestPacket.scrollTop) / RequestPacket.lineTotal;
                    scrollPos = RequestPacket.scrollTop + scrollBarLength;
                    break;
                }
                scrollPos = RequestPacket.scrollTop;
                scrollLine = 0;
                break;
            // Key 6 toggles sliding mode when there are lines to slide over.
            case 6:
                if (RequestPacket.lineTotal <= 0) {
                    return;
                }
                m_bSliding = !m_bSliding;
                break;
            default:
                break;
        }
        // Every path that reaches here resets the page index and saves the bar position before the
        // repaint.
        page.pageIndex = 0;
        savedScrollPos = scrollPos;
        recalcView();
        refreshView();
    }

    /**
     * Loads a reply table into page.tables, page.cells and tableData, and then filters columns by
     * mode unless mode is 100. Row 0 of request.rows is a header in a first reply (rowOffset 0).
     * Later replies carry data only and reuse the header saved in navigator.lableName. Callers in
     * this class pass columnMode values (0, 2, 4, 6, 8, 12) or the fixed 10.
     */
    private void applyStockData(RequestPacket request, int mode) {
        // An empty reply leaves every table untouched.
        if (request.rows.length == 0) {
            return;
        }
        // A one-column header marks a simple table. The panel is cleared and the data rows go to
        // page.tables under page.names, then the table is rebuilt.
        if (request.rows[0].length == 1) {
            cursor.items = null;
            cursor.items = null;
            TradeScreen2.panel.components.removeAllElements();
            clearPage();
            TradeScreen2.page.names = request.rows[0];
            TradeScreen2.page.tables = new String[request.rows.length - 1][request.rows[0].length];
            // arraycopy copies the row references only, so page.tables shares its row arrays with
            // request.rows.
            System.arraycopy(request.rows, 1, TradeScreen2.page.tables, 0, request.rows.length - 1);
            rebuildTable();
            // Clearing lastTable here is what lets onLinkKey forward key 1001 on column 610.
            lastTable = null;
            return;
        }
        // The header is taken from row 0 before the offset is known, so for a later block
        // page.names holds that block's first data row.
        TradeScreen2.page.names = request.rows[0];
        TradeScreen2.page.tables = new String[request.rows.length][request.rows[0].length];
        System.arraycopy(request.rows, 0, TradeScreen2.page.tables, 0, request.rows.length);
        // The slider starts from the first column size when sizes exist. Its height and y are set
        // from contentWidth - sliderPos only while one of them is still zero.
        if (TradeScreen2.page.sizes != null) {
            sliderPos = TradeScreen2.page.sizes[0];
        }
        if (sliderHeight == 0 || sliderY == 0) {
            sliderY = sliderHeight = contentWidth - sliderPos;
        }
        // A first block saves its header for later blocks. A later block gets that saved header
        // put in front as row 0. For example, 3 data rows with rowOffset 20 give 4 cells rows, and
        // the first comes from navigator.lableName. This needs the later block's rows to have the
        // same width as the saved header.
        if (request.rowOffset == 0) {
            navigator.lableName = request.rows[0];
            TradeScreen2.page.cells = request.rows;
        } else {
            TradeScreen2.page.cells = new String[request.rows.length + 1][request.rows[0].length];
            for (int i = 0; i < TradeScreen2.page.cells.length; i++) {
                for (int j = 0; j < TradeScreen2.page.cells[0].length; j++) {
                    if (i == 0) {
                        TradeScreen2.page.cells[i][j] = navigator.lableName[j];
                    } else {
                        TradeScreen2.page.cells[i][j] = request.rows[i - 1][j];
                    }
                }
            }
            request.rows = TradeScreen2.page.cells;
        }
        // page.tables, tableData and lastTable all refer to the same full array, so a change
        // through one is seen through the others.
        String[][] cells = TradeScreen2.page.cells;
        TradeScreen2.page.tables = cells;
        tableData = cells;
        lastTable = cells;
        // The row count passed on includes the header row.
        setRowCount(request.rows.length, request);
        // Mode 100 keeps every column. Other modes narrow page.cells through selectColumns before
        // display, while tableData keeps the full table.
        if (mode != 100) {
            TradeScreen2.page.cells = selectColumns(TradeScreen2.page.cells, mode);
        }
        setItems(TradeScreen2.page.cells);
        relayout();
    }

    /**
     * Moves the selection in the user's own stock list, which is held in the selection Vector and
     * loaded from the server in blocks of store.visibleCount starting at page.index. Stepping past
     * either end of a block asks requestStockPage for the neighbouring block after copying the
     * current selection back with syncSelection. Key 2 toggles the current entry instead of
     * moving.
     */
    protected final void moveSelection(int keyCode) {
        int previous = page.selectedIndex;
        int count;
        // An empty or missing list ignores every key.
        if ((count = selection != null ? selection.size() : 0) == 0) {
            return;
        }
        switch (keyCode) {
            // Key 1 moves up, key 6 moves down, and key 5 jumps to the first row of the next
            // screen page.
            case 1:
                page.selectedIndex--;
                break;
            // Key 2 toggles the enabled flag of the selected entry. Enabling is refused when
            // toStockArray(selection, false) already yields 60 or more entries. After a toggle,
            // navigator.stock is rebuilt and navigator.stockChanged is set so the change can be
            // saved.
            case 2:
                {
                    ColumnSpec stock;
                    if (!(stock = (ColumnSpec) selection.elementAt(page.selectedIndex)).enabled && SessionConfig.toStockArray(selection, false).length >= 60) {
                        showPage("错误信息",
                                "已有60个自选股,无法再设新自选股!!",
                                (byte) 0, (byte) 0);
                        return;
                    }
                    stock.enabled = !stock.enabled;
                    refreshView();
                    navigator.stockChanged = true;
                    navigator.stock = SessionConfig.toStockArray(selection, false);
                    return;
                }
            // % and * bind left to right, so this is ((pageIndex + 1) % rowCount) * rowsPerPage.
            // For example, with rowCount 3 and rowsPerPage 5, pageIndex 0 gives 5 and pageIndex 2
            // wraps to 0.
            case 5:
                if (page.rowCount > 1) {
                    page.selectedIndex = (page.pageIndex + 1) % page.rowCount * rowsPerPage;
                }
                break;
            case 6:
                page.selectedIndex++;
                break;
            default:
                break;
        }
        // Above the first row: in the first server block the selection wraps to the last row
        // locally. Otherwise page.index moves back one block and that block is requested, with the
        // selection on its last row.
        if (page.selectedIndex < 0) {
            if (page.index < store.visibleCount) {
                page.selectedIndex = selection != null ? selection.size() - 1 : 0;
                page.pageIndex = page.selectedIndex / rowsPerPage;
                recalcView();
                refreshView();
                return;
            }
            page.selectedIndex = selection != null ? selection.size() - 1 : 0;
            page.pageIndex = page.selectedIndex / rowsPerPage;
            page.index -= store.visibleCount;
            syncSelection(cachedSelection, selection);
            requestStockPage(false);
            return;
        }
        // Below the visible rows: when the next position would pass recordTotal, the step is
        // undone without a repaint. Otherwise the next block is requested from its first row.
        if (page.selectedIndex >= store.visibleCount) {
            if (page.index + page.selectedIndex > RequestPacket.recordTotal) {
                page.selectedIndex--;
                return;
            }
            page.selectedIndex = 0;
            page.pageIndex = 0;
            page.index += store.visibleCount;
            syncSelection(cachedSelection, selection);
            requestStockPage(false);
            return;
        }
        // Inside the block, the index is wrapped to the list size, and the page index follows the
        // selection. A repaint happens only when the selection actually moved.
        if (count == 1) {
            page.selectedIndex = 0;
        } else if (count > 1) {
            page.selectedIndex = page.selectedIndex % count;
        }
        page.pageIndex = page.selectedIndex / rowsPerPage;
        recalcView();
        if (page.selectedIndex != previous) {
            refreshView();
        }
    }

    /**
     * Draws the page title and then each string in cursor.items on successive lines, all
     * left-aligned at an x that centres a fixed sample string. Here cursor.items must hold
     * Strings, not the MenuItem objects used elsewhere.
     */
    public final void drawServiceInfo(Graphics graphics) {
        int x = (getWidth() - font.stringWidth("客服电话1 0123-4567890")) / 2;
        font.stringWidth("1、0123-4567890");
        App.ImageArrows[SessionConfig.colorIndex].getWidth();
        // With Graphics.BOTTOM the y value is the bottom of the text, so the first line ends one
        // lineSpacing below topMargin and each item line ends one lineSpacing lower.
        int y = TradeScreen2.topMargin + lineSpacing;
        graphics.drawString(new StringBuffer().append("").append(page.name).toString(), x, y, Graphics.BOTTOM | Graphics.LEFT);
        int size = cursor.items.size();
        for (int i = 0; i < size; i++) {
            y += lineSpacing;
            graphics.setColor(ColorTheme.colors[SessionConfig.colorIndex]);
            graphics.drawString((String) cursor.items.elementAt(i), x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Returns true when the reply has been fully dealt with here, either by a "not found" message
     * or by moving to a list of several matches, so callers must stop. It only acts while
     * searching is set or for a code-32 reply. It clears searching, so it checks at most one reply
     * per search.
     */
    private boolean checkResponseError(RequestPacket request) {
        if (!searching && request.code != 32) {
            return false;
        }
        searching = false;
        // No matching stock: the listed reply codes are let through (false) so their own handlers
        // run, and any other code shows the not-found message.
        if (request.stockCount <= 0) {
            if (request.code != -52 && request.code != -34 && request.code != -35 && request.code != 114 && request.code != -58 && request.code != 97
                    && request.code != 46 && request.code != 98 && request.code != 38 && request.code != 39 && request.code != 41
                    && request.code != 16 && request.code != -106 && request.code != -105 && request.code != -97 && request.code != -1) {
                showPage("提示信息", "没有找到该股票", (byte) 0, (byte) 0);
                return true;
            }
            return false;
        }
        // Matches are kept in navigator._stockVector, where onStockSelected later reads the user's
        // choice.
        navigator._stockVector = request.columns;
        // A null match array lets column 305 continue but stops every other column.
        if (navigator._stockVector == null && page.column == 305) {
            return false;
        }
        if (navigator._stockVector == null) {
            return true;
        }
        // A single match becomes currentStock, and the caller goes on to use it.
        if (request.stockCount == 1) {
            currentStock = navigator._stockVector[0];
            return false;
        }
        // Several matches: the first non-empty code becomes stockCode, the follow-up screen is
        // recorded in ShowType, and screen 9 is requested. handleQuoteResponse sets nextType 8
        // beforehand, so the later choice goes through the ShowType 8 path in onStockSelected.
        if (!navigator._stockVector[0].code.equals("")) {
            stockCode = navigator._stockVector[0].code;
        }
        navigator.ShowType = page.nextType;
        navigator.SetRequest(9);
        return true;
    }

    /**
     * Handles replies for page type 10 and every -58 reply. Cases ending in break fall through to
     * a header refresh and repaint and return true. Cases 40 and 41 and unknown codes return false
     * without that repaint.
     */
    private boolean handleSpecialResponse(RequestPacket request) {
        if (checkResponseError(request)) {
            return true;
        }
        switch (request.code) {
            // A -58 reply carries prices for the alert list built by queryStockList, in the same
            // row order.
            case -58:
                {
                    // On column 813 the reply is the user's own-stock list, stored the same way as
                    // a code-38 reply.
                    if (page.column == 813) {
                        ownerCode = request.ownerCode;
                        rankBase = requestedRankBase;
                        rankType = requestedRankType;
                        navigator.SelfTotle = RequestPacket.recordTotal;
                        navigator.SelfStock = request.rows;
                        navigator.SelfStockColor = request.colors;
                        savedPageStart = pageStart;
                        page.cells = request.rows;
                        break;
                    }
                    // The alert table is parsed again from stockList so that stockTable rows line
                    // up with the reply rows. Row 0 is a header in both.
                    int length = request.rows.length;
                    SessionConfig.stockTable = SessionConfig.parseTable(SessionConfig.stockList);
                    for (int i = 1; i < length; i++) {
                        // Rows whose status column already holds the reported status are skipped,
                        // so each alert fires once.
                        if (!SessionConfig.stockTable[i][4].equals("已报")) {
                            // An alert fires when priceOk rejects (upper limit in column 2, price
                            // in reply column 3). The one below fires when priceOk rejects (price,
                            // lower limit in column 3).
                            if (!SessionConfig.priceOk(SessionConfig.stockTable[i][2], request.rows[i][3])) {
                                alertShown = true;
                                showPage("预警信息",
                                        new StringBuffer().append(request.rows[i][1]).append(" 上破")
                                        .append(request.rows[i][3]).append("请关注！").toString(), (byte) 0,
                                        (byte) 0);
                                relayout();
                                // The row is rewritten with the reported status. The code drops
                                // its first two characters before being stored, and the list text
                                // is then rebuilt from stockRows and persisted.
                                SessionConfig.stockRows.setElementAt(new StringBuffer().append(request.rows[i][0].substring(2)).append("|")
                                        .append(request.rows[i][1]).append("|").append(request.rows[i][2]).append("|")
                                        .append(request.rows[i][3]).append("|已报|").toString(), i);
                                SessionConfig.stockList = SessionConfig.buildList(SessionConfig.stockRows);
                                persistAlerts(false);
                                // This break leaves the row loop, so at most one alert is shown
                                // per reply, and later rows wait for the next price reply.
                                break;
                            }
                            if (!SessionConfig.priceOk(request.rows[i][3], SessionConfig.stockTable[i][3])) {
                                alertShown = true;
                                showPage("预警信息",
                                        new StringBuffer().append(request.rows[i][1]).append(" 下破")
                                        .append(request.rows[i][3]).append("请关注！").toString(), (byte) 0,
                                        (byte) 0);
                                relayout();
                                SessionConfig.stockRows.setElementAt(new StringBuffer().append(request.rows[i][0].substring(2)).append("|")
                                        .append(request.rows[i][1]).append("|").append(request.rows[i][2]).append("|")
                                        .append(request.rows[i][3]).append("|已报|").toString(), i);
                                SessionConfig.stockList = SessionConfig.buildList(SessionConfig.stockRows);
                                persistAlerts(false);
                                break;
                            }
                        }
                    }
                    break;
                }
            // A -35 reply is a plain table shown in display mode 1. The column map from
            // "/code/stockcol.code" is loaded again here, and handleTradeResponse later indexes
            // it.
            case -35:
                page.cells = request.rows;
                page.displayMode = 1;
                tableData = request.rows;
                page.sizes = null;
                setItems(page.cells);
                relayout();
                columnMap = parseColumns(store.loadResource("/code/stockcol.code"));
                break;
            case 32:
                {
                    handleQuoteResponse(request);
                    break;
                }
            // Codes 35, 37, 43 and 44 copy the stock's identity into currentStock and pass its
            // code to setStockCode. They differ only in the chart data they keep. Each uses
            // request.columns[0], so that array must be present.
            case 35:
                currentStock.baseValue = request.baseValue;
                currentStock.lineCount = request.lineCount;
                currentStock.labels = request.labels;
                currentStock.market = RequestPacket.stockKind;
                currentStock.code = request.codes;
                currentStock.name = request.lines;
                currentStock.market = RequestPacket.stockKind;
                currentStock.stockType = request.columns[0].stockType;
                setStockCode(stockCode = currentStock.code);
                break;
            case 37:
                currentStock.extras = request.extras;
                currentStock.code = request.codes;
                currentStock.name = request.lines;
                currentStock.stockType = request.columns[0].stockType;
                setStockCode(stockCode = currentStock.code);
                break;
            // Own-stock and ranking replies keep the rank base and type that were requested,
            // moving them into rankBase and rankType only once the server has answered.
            case 38:
                ownerCode = request.ownerCode;
                rankBase = requestedRankBase;
                rankType = requestedRankType;
                navigator.SelfTotle = RequestPacket.recordTotal;
                navigator.SelfStock = request.rows;
                navigator.SelfStockColor = request.colors;
                savedPageStart = pageStart;
                tableData = request.rows;
                break;
            // Codes 39 and 60 are ranking lists. They also take the static
            // RequestPacket.rankTotal.
            case 39:
            case 60:
                ownerCode = request.ownerCode;
                rankBase = requestedRankBase;
                rankType = requestedRankType;
                navigator.RankTotle = RequestPacket.recordTotal;
                navigator.RankStock = request.rows;
                navigator.RankStockColor = request.colors;
                rankTotal = RequestPacket.rankTotal;
                tableData = request.rows;
                break;
            // handleQuoteResponse repaints on its own, so this case returns false and skips the
            // shared repaint.
            case 40:
                {
                    handleQuoteResponse(request);
                    return false;
                }
            // On columns 8 and 9 a pending retry requests screen 8 again. onTradeCommand clears
            // m_bTryAgain for command 8.
            case 41:
                if (page.column != 8 && page.column != 9) {
                    showPage(RequestPacket.nextCommand);
                } else if (m_bTryAgain) {
                    navigator.SetRequest(8);
                } else {
                    showPage(RequestPacket.nextCommand);
                }
                return false;
            case 43:
                currentStock.names = request.labels;
                currentStock.market = RequestPacket.stockKind;
                currentStock.code = request.codes;
                currentStock.name = request.lines;
                currentStock.stockType = request.columns[0].stockType;
                setStockCode(stockCode = currentStock.code);
                break;
            // Only a reply that carries lines touches the chart cache. page.mode returns to 0
            // after the merge.
            case 44:
                if (request.lineCount > 0) {
                    int oldCount = currentStock.rowCount;
                    currentStock.baseValue = request.baseValue;
                    currentStock.market = RequestPacket.stockKind;
                    currentStock.code = request.codes;
                    currentStock.name = request.lines;
                    currentStock.stockType = request.columns[0].stockType;
                    setStockCode(stockCode = currentStock.code);
                    currentStock.rowCount = request.lineCount;
                    if (page.mode == 1) {
                        currentStock.rowCount = request.lineCount;
                    }
                    page.mode = 0;
                    // rowOffset compared with rowTotal decides whether rowTotal grows or is reset
                    // to rowOffset. The new int rows are then copied into a fresh array that
                    // replaces currentStock.cache.
                    int[][] rows = new int[currentStock.rowCount][];
                    if (request.rowOffset > currentStock.rowTotal) {
                        int shift = oldCount - currentStock.rowCount + request.lineCount;
                        currentStock.rowTotal = currentStock.rowTotal + shift + request.lineCount;
                        if (oldCount > 0) {
                            System.arraycopy(currentStock.cache, shift, rows, 0, currentStock.rowCount - request.lineCount);
                        }
                        System.arraycopy(request.cellData, 0, rows, currentStock.rowCount - request.lineCount, request.lineCount);
                    } else {
                        currentStock.rowTotal = request.rowOffset;
                        System.arraycopy(request.cellData, 0, rows, 0, request.lineCount);
                        if (oldCount > 0) {
                            System.arraycopy(currentStock.cache, 0, rows, request.lineCount, currentStock.rowCount - request.lineCount);
                        }
                    }
                    currentStock.cache = rows;
                }
                break;
            case 46:
                ((Object[]) null)[pingIndex] = new StringBuffer().append("").append(RequestDispatcher.sentCount - RequestDispatcher.lastSendTime).toString();
                pingIndex++;
                if (pingIndex < ((Object[]) null).length) {
                    requestStockPage(false);
                }
                break;
            // Codes not listed here return false and cause no repaint.
            default:
                return false;
        }
        refreshHeader();
        recalcView();
        refreshView();
        return true;
    }

    /**
     * Handles own-list replies: code 32 adds a searched stock, code 40 loads the list, and code 41
     * confirms a save. It returns true in every case, including codes it does not handle.
     */
    private boolean handleQuoteResponse(RequestPacket request) {
        if (request.code == 32) {
            // A code-32 search with no match only shows a message.
            if (request.stockCount <= 0) {
                showPage("提示信息", "没有找到匹配的股票", (byte) 0,
                        (byte) 0);
            } else {
                page.selectedIndex = selection != null ? selection.size() : 0;
                // Several matches go to the choice screen by way of checkResponseError, with
                // follow-up type 8.
                if (request.stockCount > 1) {
                    page.nextType = 8;
                    checkResponseError(request);
                    return true;
                }
                // A new list starts with two index entries, "1A0001" with market 16 and "2A01"
                // with market 32. These are the same codes that onTradeCommand opens for commands
                // "03" and "04".
                if (selection == null) {
                    selection = new Vector<>();
                    ColumnSpec shanghai;
                    (shanghai = new ColumnSpec()).market = 16;
                    shanghai.code = "1A0001";
                    shanghai.name = "上证指数";
                    selection.addElement(shanghai);
                    ColumnSpec shenzhen;
                    (shenzhen = new ColumnSpec()).market = 32;
                    shenzhen.code = "2A01";
                    shenzhen.name = "深证成指";
                    selection.addElement(shenzhen);
                }
                // Each match is added to the store and to the selection. The index returned by the
                // last addColumn becomes the new selection.
                int index = 0;
                for (int i = 0; i < request.stockCount; i++) {
                    store.addStock(request.columns[i]);
                    index = SessionConfig.addColumn(selection, request.columns[i]);
                }
                // The added stocks are sent at once in a code-41 request with addMode and
                // store.visibleCount, and the reply is handled in the code-41 branch below.
                ColumnSpec[] stocks = request.columns;
                RequestPacket update;
                (update = new RequestPacket((byte) 41, 0, this)).lineCount = store.visibleCount;
                update.columns = stocks;
                update.mode = addMode;
                update.stockCount = update.columns.length;
                RequestDispatcher.getInstance(false).enqueue(update);
                page.selectedIndex = index;
                pageNext();
                recalcView();
                refreshView();
            }
        } else if (request.code == 40) {
            // A code-40 list replaces the selection with every returned entry and copies it into
            // cachedSelection. An empty reply leaves the old selection in place.
            if (request.stockCount > 0) {
                page.totalCount = request.stockCount;
                page.itemCount = request.stockCount;
                page.recordTotal = RequestPacket.recordTotal;
                selection = new Vector<>();
                for (int i = 0; i < request.columns.length; i++) {
                    selection.addElement(request.columns[i]);
                }
                fillSelection(cachedSelection, selection);
                recalcView();
                refreshView();
            }
        } else if (request.code == 41) {
            // A code-41 confirmation returns to the previous screen, except on columns 8 and 9
            // with a pending retry.
            if (page.column != 8 && page.column != 9) {
                navigator.DisplayForward(this);
            } else if (m_bTryAgain) {
                navigator.SetRequest(8);
            } else {
                navigator.DisplayForward(this);
            }
        }
        return true;
    }

    /**
     * Finds the row of page.tables whose numeric first column lies within half a step of value,
     * and returns it as a zero-based index counted from row 1. Row 0 is never parsed. The step is
     * the gap between rows 1 and 2, so at least three rows are required and the values should be
     * evenly spaced.
     */
    public static int findRowIndex(int value) {
        int step = Integer.parseInt(page.tables[2][0]) - Integer.parseInt(page.tables[1][0]);
        for (int i = 1; i < page.tables.length; i++) {
            // For example, first-column values 100, 110 and 120 in rows 1 to 3 give step 10 and
            // tolerance 5. For value 118 the rows differ by 18, 8 and 2, so the method returns 2.
            // Integer division makes a step of 9 give a tolerance of 4.
            if (Math.abs(value - Integer.parseInt(page.tables[i][0])) <= step / 2) {
                return i - 1;
            }
        }
        // When no row is close enough the method returns 0, the same as a match on row 1.
        return 0;
    }

    /**
     * Loads a price-chart reply: stock identity, table rows, queryCode and trend data. It stops
     * early when checkResponseError has already dealt with the reply.
     */
    private boolean handlePricesResponse(RequestPacket request) {
        if (checkResponseError(request)) {
            return true;
        }
        // The view type comes from the static RequestPacket.viewKind, not from the packet itself.
        page.viewType = RequestPacket.viewKind;
        currentStock.market = RequestPacket.stockKind;
        currentStock.code = request.codes;
        currentStock.name = request.lines;
        setStockCode(stockCode = currentStock.code);
        page.tables = request.rows;
        // The rows now belong to page.tables, and the packet's reference is dropped.
        request.rows = null;
        // queryCode "1" stops key 2 in onKeyAction from loading the next page.
        queryCode = request.extraText;
        applyTrendData(request.getTrendData());
        applyTrendScale(request.getTrendData());
        // For code 83 the bar goes back to where onScrollKey left it, but never above scrollTop.
        if (request.code == 83) {
            scrollPos = savedScrollPos > RequestPacket.scrollTop ? savedScrollPos : RequestPacket.scrollTop;
        }
        // Colours are applied only to views 11 and 12, when lines exist and
        // RequestPacket.colorEnabled is set.
        if ((page.viewType == 11 || page.viewType == 12) && RequestPacket.lineTotal > 0 && RequestPacket.colorEnabled) {
            setColors(request.colors);
        }
        recalcView();
        refreshView();
        return true;
    }

    /**
     * Loads a detail-chart reply. It differs from handlePricesResponse in taking the view type
     * from page.pageType, in setting the screen title, and in choosing the highlighted row.
     */
    private boolean handleDetailResponse(RequestPacket request) {
        if (checkResponseError(request)) {
            return true;
        }
        page.viewType = page.pageType;
        currentStock.market = RequestPacket.stockKind;
        currentStock.code = request.codes;
        navigator.gTitle = currentStock.name = request.lines;
        stockCode = currentStock.code;
        page.tables = request.rows;
        queryCode = request.extraText;
        // View 12 highlights the last row, rowTotal - 1. Other views record the high, low and
        // close column indexes and highlight request.lastIndex.
        if (page.viewType == 12) {
            highlightRow = request.rowTotal - 1;
        } else {
            indexColumns = new int[3];
            indexColumns[0] = request.highIndex;
            indexColumns[1] = request.lowIndex;
            indexColumns[2] = request.closeIndex;
            highlightRow = request.lastIndex;
        }
        // A non-empty format string is kept for later detail (view 12) or trend drawing.
        if (request.formatText != null && request.formatText.length() > 0) {
            if (page.viewType == 12) {
                store.detailFormat = request.formatText;
            } else {
                store.trendFormat = request.formatText;
            }
        }
        applyTrendData(request.getTrendData());
        applyTrendScale(request.getTrendData());
        if (request.code == 83) {
            scrollPos = savedScrollPos > RequestPacket.scrollTop ? savedScrollPos : RequestPacket.scrollTop;
        }
        // Unlike the price handler, this one does not check RequestPacket.colorEnabled before
        // applying colours.
        if ((page.viewType == 11 || page.viewType == 12) && RequestPacket.lineTotal > 0) {
            setColors(request.colors);
        }
        recalcView();
        refreshView();
        return true;
    }

    /**
     * Key 1002 goes back to the previous screen. Key 1001 goes back only on column 610 after a
     * one-column table, which is the case where applyStockData clears lastTable.
     */
    protected final void onLinkKey(int keyCode) {
        if (keyCode == 1002) {
            navigator.DisplayForward(this);
            return;
        }
        if (keyCode == 1001 && page.column == 610 && lastTable == null) {
            navigator.DisplayForward(this);
        }
    }

    /**
     * Handles trade replies by response code: deal checks, order and password results, login,
     * account and position tables, and the quote used to fill the order form. It returns true on
     * every path that does not stop at checkResponseError.
     */
    private boolean handleTradeResponse(RequestPacket request) {
        if (checkResponseError(request)) {
            return true;
        }
        // While deals are watched, a code-114 reply outside column 506 is only scanned for the
        // contract numbers held in SessionConfig.contractList.
        if (request.code == 114 && page.column != 506 && watchingDeals) {
            String[] contracts = splitFields(SessionConfig.contractList, 44);
            int length = request.rows.length;
            int contractCount = contracts.length;
            // Row 0 is a header. RequestPacket.contractIndex names the column that holds the
            // contract number.
            for (int i = 1; i < length; i++) {
                for (int j = 0; j < contractCount; j++) {
                    // The first match is announced and removed from the list. For example,
                    // contracts [A, B] with a match on A shift to [B, B], and the rebuild loop
                    // keeps only the first entry, giving "B,".
                    if (contracts[j].equals(request.rows[i][RequestPacket.contractIndex])) {
                        showPage("成交信息",
                                new StringBuffer().append("合同号为：").append(contracts[j])
                                .append("已成交！").toString(), (byte) 0, (byte) 0);
                        if (contractCount > 1) {
                            for (int k = j + 1; k < contractCount; k++) {
                                contracts[k - 1] = contracts[k];
                            }
                        }
                        SessionConfig.contractList = "";
                        if (contractCount > 1) {
                            for (int k = 0; k < contractCount - 1; k++) {
                                SessionConfig.contractList = new StringBuffer().append(SessionConfig.contractList).append(contracts[k]).append(",").toString();
                            }
                        }
                        // When the last watched contract has filled, watching stops and the
                        // warning timer is cancelled.
                        if (contractCount <= 1) {
                            watchingDeals = false;
                            if (m_WarningTimer != null) {
                                m_WarningTimer.cancel();
                                m_WarningTimer = null;
                            }
                        }
                        relayout();
                        return true;
                    }
                }
            }
            // A watched 114 reply returns here, with or without a match, and never reaches the
            // table code or the repaint.
            return true;
        }
        // The record count is stored before any branch, so every path below sees the new total.
        page.totalCount = request.recordCount;
        // Codes 112 and 110 skip to the end: the password is accepted and the next command is
        // shown. Code 110 may also start deal watching.
        if (request.code != 112 && request.code != 110) {
            // A -51 reply accepts the password typed in firstInput and saves it. Save failures are
            // ignored, and the next command is still shown.
            if (request.code == -51) {
                App.isPwdOk = true;
                SessionConfig.pwdText = firstInput;
                try {
                    SessionConfig.save();
                    store.saveSettings();
                } catch (Exception e) {}
                showPage(RequestPacket.nextCommand);
                return true;
            }
            // Codes -52 and -33, and a combined code of 10000, go to the login block further down.
            // The combined code joins codeHigh as the high byte: code 16 with codeHigh 39 gives 16
            // | 9984 = 10000.
            if (request.code != -52 && request.code != -33 && (0 | (request.code | request.codeHigh << 8)) != 10000) {
                if (request.code == -123) {
                    if (RequestPacket.nextCommand != null) {
                        showPage(RequestPacket.nextCommand);
                    } else {
                        TradeScreen2.navigator.DisplayForward(this);
                    }
                    return true;
                }
                // 113 and -104 jump to the final else near the end of this chain. The groups below
                // lead to the table branch, the account branch and the quote branch.
                if (request.code != 113 && request.code != -104) {
                    // Codes 114 to 116, 120, 122, 123, 125 and -122 are table replies, handled in
                    // the else branch further down.
                    if (request.code != 125 && request.code != -122 && request.code != 123 && request.code != 122
                            && (request.code > 116 || request.code < 114) && request.code != 120) {
                        // Codes 117, 121 and -76 are account or position tables, handled in their
                        // own else branch.
                        if (request.code != 117 && request.code != 121 && request.code != -76) {
                            // Codes -106, -105 and -97 are quotes for the order form, handled in
                            // the else branch below. 99 and -121 are handled here.
                            if (request.code != -106 && request.code != -105 && request.code != -97) {
                                // A code-99 reply fills the form from quote text split on '|'.
                                // Column 518 builds the stock query, and other columns build the
                                // price query.
                                if (request.code == 99) {
                                    TradeScreen2.navigator.price = request.priceText;
                                    stockCode = request.codes;
                                    stockName = request.nameText;
                                    page.displayMode = 1;
                                    resetQuote();
                                    Vector vector = splitVector(request.quoteText, '|');
                                    quoteItems = new String[vector.size()];
                                    vector.copyInto(quoteItems);
                                    this.inputState.setFields(page.column == 518 ? buildStockQuery(false) : buildPriceQuery(false));
                                } else if (request.code == -121) {
                                    showPage(RequestPacket.nextCommand);
                                }
                            } else {
                                // Quote for the order form. The first reply block (requestStart 0)
                                // and every -97 reply carry a header row that becomes page.names.
                                priceHint = "";
                                if (request.nameText == null) {
                                    request.nameText = "";
                                }
                                page.tables = null;
                                if (page.requestStart == 0 && request.rows != null || request.code == -97) {
                                    page.names = request.rows[0];
                                    page.tables = new String[request.rows.length - 1][page.names.length];
                                    System.arraycopy(request.rows, 1, page.tables, 0, request.rows.length - 1);
                                } else {
                                    page.tables = request.rows;
                                }
                                request.rows = null;
                                // A price waiting in pendingPrice overrides the quoted price once
                                // and is then cleared. Otherwise the quoted price fills the form,
                                // and with keepPrice it is also saved in stockprice and
                                // savedPrice.
                                if (this.pendingPrice != null && this.pendingPrice.length() > 0) {
                                    String price = this.pendingPrice;
                                    request.priceText = price;
                                    TradeScreen2.navigator.price = price;
                                    this.inputState.priceText = price;
                                    this.pendingPrice = null;
                                } else {
                                    this.inputState.priceText = TradeScreen2.navigator.price = request.priceText;
                                    if (keepPrice) {
                                        TradeScreen2.navigator.stockprice = savedPrice = request.priceText;
                                    }
                                }
                                stockCode = request.codes;
                                stockName = request.nameText;
                                changeText = "0.0";
                                unitText = request.unitText;
                                page.displayMode = 1;
                                resetQuote();
                                // refreshedPrice is updated only on refreshes after the first
                                // fill.
                                if (TradeScreen2.navigator.isrefreshstockcode) {
                                    refreshedPrice = request.priceText;
                                }
                                if (request.quoteText != null) {
                                    Vector vector = splitVector(request.quoteText, '|');
                                    quoteItems = new String[vector.size()];
                                    vector.copyInto(quoteItems);
                                }
                                // codeMatches is reset here. updateInput sets it again when the
                                // code field is edited.
                                codeMatches = false;
                                // Column 518 builds the stock query, 598 the code query, and other
                                // columns the price query.
                                this.inputState.setFields(page.column == 518 ? buildStockQuery(false) : page.column == 598 ? buildCodeQuery(false) : buildPriceQuery(false));
                                // On the first quote, isrefreshstockcode is false. It is then
                                // switched on, and the saved stock price is copied into the buy
                                // entry (518) or sell entry (522) and into secondInput and
                                // InputForm.lastPrice. Later quotes only clear amountText.
                                if (TradeScreen2.navigator.isrefreshstockcode) {
                                    amountText = "";
                                } else {
                                    TradeScreen2.navigator.isrefreshstockcode = !TradeScreen2.navigator.isrefreshstockcode;
                                    if (page.column == 518) {
                                        this.inputState.buyEntry.value = TradeScreen2.navigator.stockprice;
                                    } else if (page.column == 522) {
                                        this.inputState.sellEntry.value = TradeScreen2.navigator.stockprice;
                                    }
                                    secondInput = InputForm.lastPrice = TradeScreen2.navigator.stockprice;
                                }
                            }
                        } else {
                            // Only column 529 turns a first block into header and rows here.
                            // Columns 504 and 612 go through applyStockData with column mode 0 or
                            // 2.
                            page.tables = null;
                            if (page.requestStart == 0 && request.rows != null && page.column == 529) {
                                page.names = request.rows[0];
                                page.tables = new String[request.rows.length - 1][page.names.length];
                                System.arraycopy(request.rows, 1, page.tables, 0, request.rows.length - 1);
                            }
                            // The stock and account column indexes come from static fields on
                            // RequestPacket. accountRow keeps the account index for later use.
                            page.columnIndex = RequestPacket.stockIndex;
                            accountRow = RequestPacket.accountIndex;
                            if (page.column != 504 && page.column != 612) {
                                if (page.column == 529) {
                                    applyColumnIndices(RequestPacket.accountIndex, RequestPacket.stockIndex);
                                }
                            } else {
                                if (page.column == 504) {
                                    columnMode = 0;
                                } else if (page.column == 612) {
                                    columnMode = 2;
                                }
                                applyStockData(request, columnMode);
                            }
                            request.rows = null;
                        }
                    } else {
                        page.tables = null;
                        // A code-116 reply sets the rows used for each currency. The values are
                        // read from "RMBRow=n" style markers in the raw text, or, when a marker is
                        // missing, from the first three comma fields of "/code/huoBi.code". A
                        // failed resource read leaves rows null, and those values stay unchanged.
                        if (request.code == 116) {
                            SessionConfig config = SessionConfig.get();
                            String[] rows = null;
                            try {
                                rows = splitFields(config.readResource("/code/huoBi.code"), 44);
                            } catch (Exception e) {}
                            if (request.rawText.indexOf("RMBRow") != -1) {
                                rmbRow = extractIntBetween(request.rawText, "RMBRow=", "\r\n");
                            } else if (rows != null) {
                                rmbRow = rows.length > 0 && rows[0].indexOf("RMBRow=") != -1
                                        ? Integer.parseInt(rows[0].substring("RMBRow=".length(), rows[0].length())) : 1;
                            }
                            if (request.rawText.indexOf("USARow") != -1) {
                                usaRow = extractIntBetween(request.rawText, "USARow=", "\r\n");
                            } else if (rows != null) {
                                usaRow = rows.length > 1 && rows[1].indexOf("USARow=") != -1
                                        ? Integer.parseInt(rows[1].substring("USARow=".length(), rows[1].length())) : rmbRow;
                            }
                            if (request.rawText.indexOf("HKRow") != -1) {
                                hkRow = extractIntBetween(request.rawText, "HKRow=", "\r\n");
                            } else if (rows != null) {
                                hkRow = rows.length > 2 && rows[2].indexOf("HKRow=") != -1
                                        ? Integer.parseInt(rows[2].substring("HKRow=".length(), rows[2].length())) : usaRow;
                            }
                        }
                        // The -122 record count is sent back as recordCountHint by
                        // requestAccountInfo.
                        if (request.code == -122) {
                            lastRecordCount = request.recordCount;
                        }
                        // The first block of a code-120 reply is split into header and rows and
                        // then rebuilt as a simple table.
                        if (page.requestStart == 0 && request.rows != null && request.code == 120) {
                            page.names = request.rows[0];
                            page.tables = new String[request.rows.length - 1][page.names.length];
                            System.arraycopy(request.rows, 1, page.tables, 0, request.rows.length - 1);
                            rebuildTable();
                        } else {
                            // Other table replies choose a column mode by code, and codes not
                            // listed keep the previous columnMode. Code 116 also picks
                            // currentColumns from columnMap, which must already be loaded by a -35
                            // or login reply.
                            switch (request.code) {
                                case 114:
                                    columnMode = 8;
                                    break;
                                case 116:
                                    columnMode = 6;
                                    currentColumns = columnMap[columnMode];
                                    break;
                                case 123:
                                    columnMode = 4;
                                    break;
                                case 125:
                                    columnMode = 12;
                                    break;
                                default:
                                    break;
                            }
                            applyStockData(request, columnMode);
                        }
                    }
                } else {
                    // Codes 113 and -104 store the static column indexes on the navigator and show
                    // the table with fixed mode 10.
                    TradeScreen2.navigator.stockIndex = RequestPacket.stockIndex;
                    TradeScreen2.navigator.accountIndex = RequestPacket.accountIndex;
                    TradeScreen2.navigator.contractIndex = RequestPacket.contractIndex;
                    TradeScreen2.navigator.drawIndex = RequestPacket.drawIndex;
                    page.tables = null;
                    applyStockData(request, 10);
                    request.rows = null;
                }
                // Every non-login path of this chain ends with a recompute and a repaint.
                recalcView();
                refreshView();
                return true;
            }
            // login accepted: persist the password and resume the pending page
            store.loginPending = false;
            // Saving the login state, restoring the saved password and writing the login details
            // all share one try, so a failure skips the rest of them without stopping the login.
            App.isSavePW = true;
            SessionConfig.initialized = true;
            try {
                SessionConfig.save();
                // When the typed password differs from a non-empty saved one and contractNo is 0
                // or 203007, pwdText goes back to the saved password before the settings are
                // written.
                if (!SessionConfig.pwdText.equals(SessionConfig.savedPassword) && (RequestPacket.contractNo == 0 || RequestPacket.contractNo == 203007) && SessionConfig.savedPassword != null && !SessionConfig.savedPassword.equals("")) {
                    SessionConfig.pwdText = SessionConfig.savedPassword;
                    store.saveSettings();
                }
                store.saveLogin();
            } catch (Exception e) {}
            // After login the page restarts at index 1. searching is set so the next reply goes
            // through checkResponseError.
            SessionConfig.loginState = 1;
            page.index = 1;
            App.isPWChecked = true;
            searching = true;
            // pendingPage must be set before this reply arrives. It becomes the parent of the
            // current page and is then cleared.
            pendingPage.resumed = true;
            page.setParent(pendingPage);
            pendingPage = null;
            if (RequestPacket.nextCommand != null) {
                showPage(RequestPacket.nextCommand);
            } else {
                TradeScreen2.navigator.DisplayForward(this);
            }
            return true;
        }
        // Codes 112 and 110: password accepted, and the next command is shown.
        App.isPwdOk = true;
        showPage(RequestPacket.nextCommand);
        // A code-110 order under warning mode 1 or 3 adds its contract number to the watched list.
        if (request.code == 110 && (SessionConfig.warnMode == 1 || SessionConfig.warnMode == 3)) {
            if (RequestPacket.contractNo != 0) {
                SessionConfig.contractList = new StringBuffer().append(SessionConfig.contractList).append(RequestPacket.contractNo).append(",").toString();
            }
            // The deal timer starts only when none is running, the user is logged in to trading,
            // contracts are pending and a warning interval is set. It then posts event 17 every
            // interval.
            if (m_WarningTimer == null && App.Jylogin && !SessionConfig.contractList.equals("") && SessionConfig.get().dealWarnMinutes > 0) {
                m_WarningTimer = new Timer();
                StateTimerTask task = new StateTimerTask(screen, 17, 0);
                // Minutes become milliseconds: 5 gives 5 * 60 * 1000 = 300000.
                long period = SessionConfig.get().dealWarnMinutes * 60 * 1000;
                try {
                    m_WarningTimer.schedule(task, period, period);
                } catch (Exception e) {}
            }
        }
        return true;
    }

    /**
     * Copies the text being typed in page.hint into the order form on columns 518, 522 and 598,
     * according to the active field (1 code, 2 price, 3 amount). The form fields are then rebuilt
     * so the buy or sell price survives the rebuild. On every column it finishes with a repaint.
     */
    protected final void updateInput(boolean active) {
        page.inputActive = active;
        if (page.column == 518 || page.column == 522 || page.column == 598) {
            switch (inputState.activeField) {
                case 1:
                    stockCode = page.hint;
                    // codeMatches records whether the typed code equals firstInput. A code shorter
                    // than 6 characters clears the amount.
                    codeMatches = stockCode.equals(firstInput);
                    if (page.hint.length() < 6) {
                        amountText = "";
                    }
                    break;
                case 2:
                    // The price is taken only while its text, plus 2 pixels, fits inside the field
                    // width. A non-empty InputForm.lastPrice is preferred over the typed text.
                    if (!InputForm.lastPrice.equals("") && BaseCanvas.font.stringWidth(page.hint) + 2 < InputForm.fieldWidth) {
                        navigator.price = InputForm.lastPrice;
                        break;
                    }
                    if (BaseCanvas.font.stringWidth(page.hint) + 2 < InputForm.fieldWidth) {
                        navigator.price = page.hint;
                    }
                    break;
                case 3:
                    // The amount follows the same width limit as the price.
                    if (BaseCanvas.font.stringWidth(page.hint) + 2 < InputForm.fieldWidth) {
                        amountText = page.hint;
                    }
                    break;
                default:
                    break;
            }
            String value = "";
            // The price comes from the typed text while the price field is active, and otherwise
            // from the existing buy entry. After setFields it is written back to the entry, to
            // secondInput and to InputForm.lastPrice.
            if (page.column == 518) {
                if (inputState.activeField == 2) {
                    value = page.hint;
                } else {
                    value = inputState.buyEntry.value;
                }
                inputState.setFields(buildStockQuery(false));
                inputState.buyEntry.current = inputState.priceText;
                inputState.buyEntry.value = value;
                secondInput = value;
                InputForm.lastPrice = value;
            } else if (page.column == 522) {
                if (inputState.activeField == 2) {
                    value = page.hint;
                } else {
                    value = inputState.sellEntry.value;
                }
                inputState.setFields(buildPriceQuery(false));
                inputState.sellEntry.current = inputState.priceText;
                inputState.sellEntry.value = value;
                secondInput = value;
                InputForm.lastPrice = value;
            } else if (page.column == 598) {
                inputState.setFields(buildCodeQuery(false));
            }
            // When the price field is active, hint is set back to the price worked out above. On
            // column 598 that value is empty, so the hint is cleared.
            if (inputState.activeField == 2) {
                page.hint = value;
            }
        }
        refreshView();
    }

    /**
     * Records an asynchronous state event on the page. Event 100 while an exit is pending requests
     * screen 0 and skips the repaint.
     */
    public final void onStateChange(boolean busyFlag, boolean repaintNow, int eventCode) {
        page.busy = true;
        page.eventCode = eventCode;
        if (eventCode == 100 && store.exitRequested) {
            navigator.SetRequest(0);
            return;
        }
        // serviceRepaints, part of MIDP, blocks until the queued repaint has been painted, so the
        // menu is redrawn before this method returns.
        if (repaintNow) {
            screen.redrawMenu = true;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Removes the last typed character. page.hint must not be empty, because substring(0, -1)
     * would throw.
     */
    protected final void onBackspace() {
        page.hint = page.hint.substring(0, page.hint.length() - 1);
        if (page.hint.length() == 0) {
            hasInput = false;
        }
        // Input stays active while text remains, or when page.keepInput is set.
        updateInput(page.hint.length() > 0 || page.keepInput);
    }

    /**
     * Sets the block-paging fields used by onLoadPage back to their first-block values, so the
     * next load starts at requestStart 0 on an open page.
     */
    protected static void resetPageState() {
        page.requestStart = 0;
        page.totalCount = 0;
        page.offsetY = 0;
        page.frameIndex = 0;
        page.closed = false;
        page.loaded = false;
    }

    /**
     * Keys 1001 and 1008 query the code that follows the first ':' in the selected menu text. For
     * example, "X:600000" gives "600000", and text without a colon is passed whole. Key 1002 goes
     * back, and other keys are ignored.
     */
    protected final void onMenuEvent(int keyCode, int option) {
        if (keyCode != 1001 && keyCode != 1008) {
            if (keyCode == 1002) {
                navigator.DisplayForward(this);
            }
            return;
        }
        MenuItem item;
        int start = (item = (MenuItem) cursor.items.elementAt(option)).text.indexOf(":") + 1;
        queryCodeAt(item.text.substring(start));
    }

    /**
     * Opens a stock by code. A null or empty code is ignored. The previous code is kept in
     * lastCode, and searching is set so checkResponseError inspects the reply.
     */
    private void navigateTo(String code, boolean quote) {
        if (code != null && code.length() > 0) {
            lastCode = TradeScreen2.stockCode;
            TradeScreen2.stockCode = code;
            searching = true;
            int target;
            // A quote jump goes to screen 4.
            if (quote) {
                target = 4;
            } else {
                // Column 8 searches with a code-32 request instead of changing screen. The reply
                // then goes through checkResponseError and handleQuoteResponse.
                if (page.column == 8) {
                    RequestPacket request;
                    (request = new RequestPacket((byte) 32, page.requestStart, this)).codes = code;
                    RequestDispatcher.getInstance(false).enqueue(request);
                    return;
                }
                // Columns 209 and 3 reload themselves with the new code. Others go to
                // page.nextType.
                target = page.column != 209 && page.column != 3 ? page.nextType : page.column;
            }
            TradeScreen2.navigator.SetRequest(target);
            return;
        }
    }

    /**
     * Runs a typed command. Per-command view state is reset first. Short numeric commands go to
     * screens by number, and commands of three to six characters not handled as menu numbers are
     * treated as stock codes. Longer commands open infoScreen.
     */
    public final void onTradeCommand(String command) {
        detailMode = false;
        RequestPacket.infoType = 0;
        App.temppm = 0;
        page.hint = "";
        if (!keepInfoId) {
            navigator.infoID = "";
        }
        if (!keepTable) {
            tableData = null;
        }
        RequestPacket.requestFlag = 0;
        selectedFilter = 0;
        itemArray = null;
        updateInput(false);
        int code;
        // A command that is not a number has code -1, so none of the numeric branches match it.
        try {
            code = Integer.parseInt(command);
        } catch (Exception e) {
            code = -1;
        }
        // hidden codes that switch on diagnostic flags
        if (code == 781117) {
            debugMode = true;
            return;
        }
        if (code == 841024) {
            traceMode = true;
            return;
        }
        if (code == 860306) {
            TradeScreen2.testMode = true;
            return;
        }
        if (code == 559943) {
            showPage(App.errorMP);
            return;
        }
        // One- and two-character commands. Some are compared as strings first, so "5" and "05", or
        // "08" and "8", can map differently.
        if (command.length() <= 2) {
            if (command.compareTo("03") == 0) {
                navigateTo("1A0001", true);
                return;
            }
            if (command.compareTo("04") == 0) {
                navigateTo("2A01", true);
                return;
            }
            // "30" opens a fixed market ranking page with its own title and info id.
            if (command.compareTo("30") == 0) {
                navigator.InfoPage = -1;
                navigator.gTitle = "创业版-涨幅";
                navigator.infoID = "MARKET.0.61.0";
                navigator.SetRequest(303);
                return;
            }
            // "5" goes to screen 4 when already on a plain column-209 page, with neither price
            // mode nor count mode on. Otherwise it goes to 5.
            if (command.compareTo("5") == 0) {
                code = page.column == 209 && !isCountMode && !isPriceMode ? 4 : 5;
            } else if (command.compareTo("08") == 0) {
                code = 5;
            } else if (command.compareTo("9") == 0) {
                code = 3;
            } else {
                if (command.compareTo("00") == 0) {
                    navigator.SetRequest(603);
                    return;
                }
                if (command.compareTo("11") == 0) {
                    navigator.SetRequest(607);
                    return;
                }
                if (command.compareTo("31") == 0) {
                    navigator.SetRequest(201);
                    return;
                }
                // Numeric remaps: 7 to 10, 12 to 500, 9 to 7, 10 to 11 (with InfoPage reset), 90
                // to 96 to 500 to 506 (90 + 410 = 500), and 98 to 610. Code 97 logs out of trading
                // and goes to 578.
                if (code == 7) {
                    code = 10;
                } else if (code == 12) {
                    code = 500;
                } else if (code == 97) {
                    App.Jylogin = false;
                    code = 578;
                } else {
                    // Command 8 clears the retry flag before opening 606, so a later code-41 reply
                    // does not request screen 8 again.
                    if (code == 8) {
                        m_bTryAgain = false;
                        navigator.SetRequest(606);
                        return;
                    }
                    if (code == 9) {
                        code = 7;
                    } else if (code == 10) {
                        navigator.InfoPage = -1;
                        code = 11;
                    } else if (code <= 96 && code >= 90) {
                        code += 410;
                    } else if (code == 98) {
                        code = 610;
                    }
                }
            }
            // Codes 0 to 11 are screen numbers. 6 resets paging first, 4 and 5 leave price and
            // count mode (5 also resets the market position and opens 209), and 7 opens the
            // default ranking at 212.
            if (code >= 0 && code <= 11) {
                if (code == 6) {
                    if (page.column == 705 || page.column == 704 || page.column == 303) {
                        page.index = 1;
                    }
                    pageStart = 0;
                } else {
                    if (code == 4) {
                        isPriceMode = false;
                        isCountMode = false;
                        navigator.SetRequest(code);
                        return;
                    }
                    if (code == 5) {
                        isPriceMode = false;
                        isCountMode = false;
                        store.marketPage = 0;
                        store.marketRow = 0;
                        navigator.SetRequest(209);
                        return;
                    }
                    if (code == 7) {
                        requestedRankBase = SessionConfig.defaultRankBase;
                        requestedRankType = 0;
                        navigator.SetRequest(212);
                        return;
                    }
                }
                navigator.SetRequest(code);
            } else if (code > 60 && code < 75) {
                if (page.column == 705 || page.column == 704 || page.column == 303) {
                    page.index = 1;
                }
                requestedRankBase = SessionConfig.defaultRankBase;
                requestedRankType = code - 61;
                if (code == 61) {
                    navigator.RankStock = null;
                }
                navigator.SetRequest(212);
            } else if (code >= 500 && code <= 512 || code == 610 || code == 578) {
                if (!App.Jylogin) {
                    navigator.SetRequest(550);
                } else {
                    navigator.gTitle = ColorTheme.menuTitles[4][code == 610 ? 3
                            : code - (code > 500 && code < 504 ? 501 : 500)];
                    page.requestStart = 0;
                    navigator.SetRequest(code);
                }
            }
        } else if (command.length() == 3) {
            // Three-digit commands 121, 122 and 104 open fixed screens. Any other three-character
            // command continues below as a stock code.
            if (code == 121) {
                navigator.SetRequest(3);
                return;
            }
            if (code == 122) {
                navigator.SetRequest(1);
                return;
            }
            if (command.compareTo("104") == 0) {
                navigator.gTitle = "服务中心";
                navigator.SetRequest(code);
                return;
            }
        }
        // Numeric commands shorter than three characters stop here, including those already sent
        // to a screen above. Non-numeric short text, and three- to six-character text not handled
        // above, is looked up as a stock code.
        if (command.length() <= 6) {
            if (code >= 0 && command.length() < 3) {
                return;
            }
            stockRequested = true;
            navigateTo(command, false);
        }
        // Commands longer than six characters open infoScreen instead.
        if (command.length() > 6) {
            infoScreen.open(false);
        }
    }

    /**
     * Entry point for every reply. It loads the session configuration on first use, reads column
     * indexes and notices from the raw text, handles confirmation, refresh and fund-warning codes,
     * and then routes by code or page.pageType. Most replies clear page.busy before routing. The
     * return value is the chosen handler's result.
     */
    public final boolean handleResponse(RequestPacket request) {
        // The saved configuration is loaded only once. A failed load is ignored, but the
        // initialized flag stays set.
        if (!SessionConfig.initialized) {
            SessionConfig.initialized = true;
            try {
                SessionConfig.get().load();
            } catch (Exception e) {}
        }
        // "newpriceindex=N|" and "stocknameindex=N|" set the price and name column indexes. A
        // marker without a following '|' makes substring(0, -1) throw.
        if (request.rawText != null) {
            int priceStart;
            if ((priceStart = request.rawText.indexOf("newpriceindex=")) != -1) {
                String rest;
                int end = (rest = request.rawText.substring(priceStart + "newpriceindex=".length())).indexOf("|");
                newPriceIndex = Integer.parseInt(rest.substring(0, end));
            }
            int nameStart;
            if ((nameStart = request.rawText.indexOf("stocknameindex=")) != -1) {
                String rest;
                int end = (rest = request.rawText.substring(nameStart + "stocknameindex=".length())).indexOf("|");
                stockNameIndex = Integer.parseInt(rest.substring(0, end));
            }
        }
        // A notice is shown only when the screen flag differs from the last one shown.
        if (lastNotice.compareTo(request.screenFlag) != 0) {
            lastNotice = request.screenFlag;
            showNotice(lastNotice);
        }
        // A code-98 reply asks the user to confirm a phone order. Notice 91 is used as the hint,
        // or a default text when it is null. The number is kept in dialNumber, and false is
        // returned so nothing else handles the reply.
        if (request.code == 98) {
            page.confirmPending = true;
            String notice = null;
            try {
                notice = getNotice(91);
            } catch (Exception e) {}
            if (notice == null) {
                notice = "按『确定』按钮将直接拨打委托电话";
            }
            showPage("确认信息", new StringBuffer().append(RequestPacket.confirmText).append("\r\n").append(notice).toString(), (byte) 1,
                    (byte) 0);
            // A failure while reading notice 91 is ignored, so the default hint text is used.
            dialNumber = RequestPacket.phoneNumber;
            relayout();
            refreshView();
            page.busy = false;
            return false;
        }
        // Code 17 only redraws and leaves page.busy unchanged.
        if (request.code == 17) {
            recalcView();
            refreshView();
            return true;
        }
        // A -120 reply is the reply to requestAccountInfo. Any records mean the funds changed, so
        // a one-time warning is shown and m_WarningOnce is set.
        if (request.code == -120) {
            if (RequestPacket.recordTotal > 0) {
                m_WarningOnce = true;
                showPage("预警信息",
                        "尊敬的用户，您的账户有资金变动,请关注！",
                        (byte) 0, (byte) 0);
                relayout();
            }
            page.busy = false;
            return true;
        }
        page.busy = false;
        page.recordTotal = RequestPacket.recordTotal;
        // While deals are watched, a code-114 reply goes to the deal check on any page type.
        if (watchingDeals && request.code == 114) {
            return handleTradeResponse(request);
        }
        // Price replies for the alert list (-58) are handled the same way on every page.
        if (request.code == -58) {
            return handleSpecialResponse(request);
        }
        boolean handled;
        switch (page.pageType) {
            case 10:
                handled = handleSpecialResponse(request);
                break;
            case 11:
                // Type 11 pages keep optional '|'-separated field names from the reply in
                // scrollTable. The detail, price or default handler is then chosen from detailMode
                // and store.quoteMode.
                scrollTable = null;
                if (request.fieldText != null) {
                    scrollTable = splitVector(request.fieldText, '|');
                }
                if (detailMode) {
                    handled = handleDetailResponse(request);
                    break;
                }
                if (store.quoteMode == 0) {
                    handled = handlePricesResponse(request);
                    break;
                }
                handled = handleDefault();
                break;
            // Type 12 pages use the price handler unless detail mode is on, or a non-zero quote
            // mode is set without price mode. They also mark the detail as shown.
            case 12:
                if (detailMode) {
                    handled = handleDetailResponse(request);
                } else if (store.quoteMode != 0 && !isPriceMode) {
                    handled = handleDefault();
                } else {
                    handled = handlePricesResponse(request);
                }
                page.detailShown = true;
                break;
            case 20:
                {
                    boolean result;
                    // Type 20 pages show information lists and texts. The labelled block lets the
                    // -34 and table paths leave early with their own repaint, skipping the shared
                    // row-count step at the end.
                    done: {
                        if (checkResponseError(request)) {
                            refreshView();
                            result = true;
                        } else {
                            // Codes 16 and 97 are handled in the else below. 81 is a list, -34 a
                            // list that repaints at once, 82 a text for view 2, and -1 a single
                            // detail text.
                            if (request.code != 16 && request.code != 97) {
                                if (request.code == 81) {
                                    page.viewType = RequestPacket.infoType;
                                    page.itemCount = request.infoCount;
                                    page.infoTitles = request.infoTitles;
                                    page.infoLines = request.infoLines;
                                    page.infoIds = request.infoIds;
                                    page.infoTimes = request.infoTimes;
                                    page.recordTotal = RequestPacket.recordTotal;
                                    currentStock.name = request.lines;
                                    if (page.itemCount > 0 && (page.viewType == 0 || page.viewType == 1)) {
                                        layoutInfoList();
                                        page.displayMode = 1;
                                    }
                                } else {
                                    if (request.code == -34) {
                                        page.infoLines = request.infoLines;
                                        page.infoIds = request.infoIds;
                                        page.infoTimes = request.infoTimes;
                                        page.itemCount = request.infoCount;
                                        page.infoTitles = request.infoTitles;
                                        page.displayMode = 1;
                                        layoutInfoList();
                                        page.recordTotal = RequestPacket.recordTotal;
                                        if (cursor.items == null) {
                                            resetCursor(page.column);
                                            relayout();
                                        }
                                        recalcView();
                                        refreshView();
                                        result = true;
                                        // The -34 path repaints here and leaves, so the row count
                                        // computed below is not updated.
                                        break done;
                                    }
                                    if (request.code == 82) {
                                        page.viewType = RequestPacket.infoType;
                                        page.itemCount = request.infoCount;
                                        page.infoTitles = request.infoTitles;
                                        page.infoLines = request.infoLines;
                                        if (page.itemCount > 0 && page.viewType == 2) {
                                            if (page.infoLines != null && page.infoLines.length > 0) {
                                                page.items = wrapText(page.infoLines[0], contentWidth);
                                            }
                                            page.displayMode = 2;
                                        }
                                    } else if (request.code == -1) {
                                        // The detail text is kept in store.detailTexts[1] and
                                        // wrapped to the content width as one item.
                                        store.detailTexts[1] = request.detailText;
                                        page.displayMode = 2;
                                        page.itemCount = 1;
                                        page.items = wrapText(store.detailTexts[1], contentWidth);
                                    }
                                }
                            } else {
                                // For codes 16 and 97, views 0 and 1 are lists that keep ids and
                                // times, view 2 is a wrapped text, and other views are tables
                                // shown in display mode 4. No items gives display mode 3.
                                page.viewType = RequestPacket.infoType;
                                page.itemCount = request.infoCount;
                                page.infoTitles = request.infoTitles;
                                page.infoLines = request.infoLines;
                                if (page.viewType == 0 || page.viewType == 1) {
                                    page.infoIds = request.infoIds;
                                    page.infoTimes = request.infoTimes;
                                }
                                if (page.itemCount > 0) {
                                    if (page.viewType != 0 && page.viewType != 1) {
                                        // Table views repaint here and leave, so the row-count
                                        // step below does not run for them.
                                        if (page.viewType != 2) {
                                            layoutDetail();
                                            if (cursor.items == null) {
                                                resetCursor(page.column);
                                                relayout();
                                            }
                                            page.displayMode = 4;
                                            ownerCode = request.ownerCode;
                                            page.recordTotal = RequestPacket.recordTotal;
                                            page.cells = request.rows;
                                            setColors(request.colors);
                                            setItems(page.cells);
                                            recalcView();
                                            refreshView();
                                            result = true;
                                            break done;
                                        }
                                        if (page.infoLines != null && page.infoLines.length > 0) {
                                            page.items = wrapText(page.infoLines[0], getWidth());
                                        }
                                        page.displayMode = 2;
                                        if (cursor.items == null) {
                                            resetCursor(page.column);
                                            relayout();
                                        }
                                    } else {
                                        layoutInfoList();
                                        page.displayMode = 1;
                                        page.recordTotal = RequestPacket.recordTotal;
                                        if (cursor.items == null) {
                                            resetCursor(page.column);
                                            relayout();
                                        }
                                    }
                                } else {
                                    page.displayMode = 3;
                                }
                            }
                            // Pages are counted by rounding up, but only for display modes other
                            // than 1. For example, 23 items with 10 rows per page give (23 + 9) /
                            // 10 = 3.
                            page.pageIndex = 0;
                            page.rowCount = page.displayMode != 1 && page.items != null ? (page.items.size() + rowsPerPage - 1) / rowsPerPage : 0;
                            recalcView();
                            refreshView();
                            result = true;
                        }
                    }
                    handled = result;
                    break;
                }
            case 30:
                handled = handleQuoteResponse(request);
                break;
            case 50:
                handled = handleTradeResponse(request);
                break;
            case 55:
                handled = handleInfoResponse(request);
                break;
            case 56:
                cursor.items = wrapText(request.messageText, getWidth());
                recalcView();
                refreshView();
                handled = true;
                break;
            // Page types not listed only run the search check.
            default:
                handled = checkResponseError(request);
                break;
        }
        return handled;
    }

    /**
     * Handles menu, login, broker and alert-list replies, mostly by moving to another screen.
     * Paths that do not return early finish with a recompute and a repaint.
     */
    private boolean handleInfoResponse(RequestPacket request) {
        // A -53 menu is held whole on a closed page. rowCount and offsetY are the page count
        // rounded up, and offsetX is the entry count. For example, 12 entries with 5 rows per page
        // give 3 pages.
        if (request.code == -53) {
            menuEntries = request.menuEntries;
            TradeScreen2.page.displayMode = 1;
            TradeScreen2.page.offsetY = TradeScreen2.page.rowCount = menuEntries != null ? (menuEntries.size() + rowsPerPage - 1) / rowsPerPage : 0;
            TradeScreen2.page.offsetX = menuEntries != null ? menuEntries.size() : 0;
            TradeScreen2.page.pageIndex = 0;
            TradeScreen2.page.frameIndex = 0;
            TradeScreen2.page.closed = true;
        } else {
            // A -54 reply keeps the new menu entries and goes back.
            if (request.code == -54) {
                if ((menuEntries = request.menuEntries) != null) {
                    for (int i = menuEntries.size() - 1; i >= 0; i--) {
                        menuEntries.elementAt(i);
                    }
                }
                navigator.DisplayForward(this);
                return true;
            }
            // Codes -48, -18 and -46 open the pending code when one is set and a next command
            // exists. Otherwise they go back.
            if (request.code == -48 || request.code == -18 || request.code == -46) {
                if (RequestPacket.nextCommand != null && !SessionConfig.pendingCode.equals("")) {
                    showPage(SessionConfig.pendingCode);
                } else {
                    navigator.DisplayForward(this);
                }
                return true;
            }
            // Code 100 is a trading login. It restarts the deal timer (event 17) and the fund
            // timer (event 18) when their warning modes and intervals allow, reloads the column
            // map, and returns to the page saved in loginReturnPage.
            if (request.code == 100) {
                App.Jylogin = true;
                // The deal timer runs only while contracts are pending, under warning mode 1 or 3.
                // Any earlier deal timer is cancelled first so that only one runs.
                if (!SessionConfig.contractList.equals("") && (SessionConfig.warnMode == 1 || SessionConfig.warnMode == 3) && SessionConfig.get().dealWarnMinutes > 0) {
                    if (m_WarningTimer != null) {
                        m_WarningTimer.cancel();
                        m_WarningTimer = null;
                    }
                    m_WarningTimer = new Timer();
                    StateTimerTask task = new StateTimerTask(screen, 17, 0);
                    long period = SessionConfig.get().dealWarnMinutes * 60 * 1000;
                    try {
                        m_WarningTimer.schedule(task, period, period);
                    } catch (Exception e) {}
                }
                // The fund timer needs warning mode 2 or 3 and a positive interval. The period
                // uses the same minutes-to-milliseconds conversion.
                if (SessionConfig.get().fundWarnMinutes > 0 && (SessionConfig.warnMode == 2 || SessionConfig.warnMode == 3)) {
                    if (m_RiskTimer != null) {
                        m_RiskTimer.cancel();
                    }
                    m_RiskTimer = null;
                    m_RiskTimer = new Timer();
                    StateTimerTask task = new StateTimerTask(screen, 18, 0);
                    long period = SessionConfig.get().fundWarnMinutes * 60 * 1000;
                    try {
                        m_RiskTimer.schedule(task, period, period);
                    } catch (Exception e) {}
                }
                columnMap = parseColumns(store.loadResource("/code/stockcol.code"));
                // loginReturnPage becomes the parent of the current page. With no saved page the
                // parent is null, and the user lands on screen 500.
                if (loginReturnPage != null)
                    loginReturnPage.resumed = true;
                TradeScreen2.page.setParent(loginReturnPage);
                if (TradeScreen2.page.getParent() != null) {
                    // A parent on column 706 keeps loginReturnPage, marked not resumed. Any other
                    // parent clears it and reopens the parent's column.
                    if (TradeScreen2.page.getParent().column == 706) {
                        loginReturnPage.resumed = false;
                        navigator.SetRequest(706);
                    } else {
                        loginReturnPage = null;
                        navigator.SetRequest(TradeScreen2.page.getParent().column);
                    }
                } else {
                    loginReturnPage = null;
                    navigator.SetRequest(500);
                }
            } else if (request.code == 32) {
                // Code 32 while editing alerts: a single match supplies the name. A new row
                // "code|name|upper|lower|status|", in the five-column layout seeded by
                // queryStockList, then either replaces row editRow or is appended. The list is
                // rebuilt and screen 814 shows it.
                if (request.stockCount == 1) {
                    alertName = stockName = request.columns[0].name;
                    SessionConfig.saveStocks(SessionConfig.stockList);
                    // Replacing needs editMode off and more than one CR-separated row in the list.
                    // Otherwise the row is appended.
                    if (!editMode && countFields(SessionConfig.stockList, 13) > 1) {
                        SessionConfig.stockRows.setElementAt(new StringBuffer().append(stockCodes).append("|").append(alertName).append("|")
                                .append(firstInput).append("|").append(secondInput).append("|未报|").toString(), editRow);
                    } else {
                        SessionConfig.stockRows.addElement(new StringBuffer().append(stockCodes).append("|").append(alertName).append("|")
                                .append(firstInput).append("|").append(secondInput).append("|未报|").toString());
                    }
                    SessionConfig.stockList = SessionConfig.buildList(SessionConfig.stockRows);
                    navigator.SetRequest(814);
                    return true;
                }
                // No match, or several, only shows a message.
                showPage("提示信息", "没有找到匹配的股票", (byte) 0,
                        (byte) 0);
            } else if (request.code == -55) {
                // A -55 reply stores the chosen account and opens 555. accountRow is reset to -1.
                store.accountSelected = true;
                accountRow = -1;
                navigator.accountName = request.accountName;
                navigator.accountType = request.accountType;
                navigator.SetRequest(555);
            } else if (request.code == -56 || request.code == -26 || request.code == -25) {
                // Broker (-56, -26) and branch (-25) lists become menu items, along with their ids
                // and account details.
                TradeScreen2.page.brokerList = request.infoLines;
                navigator.InfoId = request.infoIds;
                TradeScreen2.page.displayMode = 1;
                TradeScreen2.page.infoIds = request.infoIds;
                TradeScreen2.page.accountName = request.accountName;
                TradeScreen2.page.accountType = request.accountType;
                TradeScreen2.page.remark = request.remark;
                setMenuItems(TradeScreen2.page.brokerList);
                // A null list shows the matching message and returns without a repaint.
                if (TradeScreen2.page.brokerList == null) {
                    if (request.code == -56 || request.code == -26) {
                        showPage("提示信息", "目前没有可用的券商。",
                                (byte) 0, (byte) 0);
                    } else if (request.code == -25) {
                        showPage("提示信息",
                                "此券商目前没有可用的营业部。",
                                (byte) 0, (byte) 0);
                    }
                    return true;
                }
            }
        }
        recalcView();
        refreshView();
        return true;
    }

    /**
     * Key 1001 saves the edited own-stock list: the selection is copied back into cachedSelection
     * and sent as a code-41 request in mode 1. Key 1002 goes back. Other keys go to onLinkKey,
     * return, and leave stockChanged untouched.
     */
    protected final void onCommand(int commandId) {
        if (commandId == 1001) {
            syncSelection(cachedSelection, selection);
            RequestPacket request;
            (request = new RequestPacket((byte) 41, page.requestStart, this)).columns = SessionConfig.toStockArray(cachedSelection, true);
            request.stockCount = request.columns.length;
            request.mode = 1;
            RequestDispatcher.getInstance(false).enqueue(request);
        } else {
            if (commandId != 1002) {
                onLinkKey(commandId);
                return;
            }
            navigator.DisplayForward(this);
        }
        // Only the save and back paths mark the stock list as changed.
        navigator.stockChanged = true;
    }

    /**
     * Maps a tap to a menu row. A tap inside the cursor box selects or scrolls the top-level menu.
     * Otherwise, a tap inside the expanded item's submenu box selects in that submenu. Both paths
     * finish through openMenuItem(1001) unless they scroll, and the method returns false when the
     * tap hits neither box.
     */
    public final boolean handlePointer(int pointerX, int pointerY) {
        if ((pointerX > cursor.x && pointerY > cursor.y && pointerX < cursor.x + cursor.w && pointerY < cursor.y + cursor.h ? 1 : 0) != 0) {
            MenuItem item = null;
            int size;
            // A scrolling menu shows visibleRows items plus an arrow row above and below. The
            // first and last rows therefore scroll, and middle rows are offset by one.
            if (!cursor.scrolling) {
                size = cursor.items.size();
            } else {
                size = visibleRows + 2;
            }
            // The top-level row count is kept in menuRowCount so that a short submenu can be laid
            // out over the same rows below.
            menuRowCount = size;
            if (cursor.items != null && cursor.items.size() > 0) {
                if (!cursor.scrolling) {
                    item = (MenuItem) cursor.items.elementAt(cursor.selectedIndex);
                } else {
                    item = (MenuItem) cursor.items.elementAt(cursor.selectedItem);
                }
            }
            int height = itemFont.getHeight();
            int bottom = contentBottom();
            int menuHeight = size * height;
            // Normal layouts count rows down from topMargin + topOffset, plus lineSpacing when
            // focused. Bottom-anchored menus (layouts 210 and 211, column 550, popups) count from
            // the menu's top, found by subtracting its height from bottom - bottomMargin.
            if (layoutType != 210 && layoutType != 211 && page.column != 550 && !page.popupMode) {
                if (page.focused) {
                    // A pixel on an exact row boundary belongs to the row above. With height 20,
                    // offsets 1 to 20 are row 0, offset 40 gives 40 / 20 - 1 = 1, and offset 41
                    // gives row 2. Taps above the first row are clamped to row 0.
                    if ((pointerY - topOffset - topMargin - lineSpacing) % height > 0) {
                        cursor.touchRow = (pointerY - topMargin - topOffset - lineSpacing) / height;
                    } else {
                        cursor.touchRow = (pointerY - topMargin - topOffset - lineSpacing) / height - 1;
                    }
                } else if ((pointerY - topMargin - topOffset) % height > 0) {
                    cursor.touchRow = (pointerY - topMargin - topOffset) / height;
                } else {
                    cursor.touchRow = (pointerY - topMargin - topOffset) / height - 1;
                }
            } else if ((pointerY - (bottom - bottomMargin - menuHeight)) % height > 0) {
                cursor.touchRow = (pointerY - (bottom - bottomMargin - menuHeight)) / height;
            } else {
                cursor.touchRow = (pointerY - (bottom - bottomMargin - menuHeight)) / height - 1;
            }
            if (cursor.touchRow < 0) {
                cursor.touchRow = 0;
            }
            if (cursor.touchRow == 0) {
                // Without scrolling, position moves by the row difference so it follows the
                // absolute item index. The row is then selected and opened.
                if (!cursor.scrolling) {
                    if (cursor.lastRow - cursor.touchRow > 0) {
                        cursor.position -= cursor.lastRow - cursor.touchRow;
                    } else {
                        cursor.position += cursor.touchRow - cursor.lastRow;
                    }
                    cursor.lastRow = cursor.touchRow;
                    cursor.selectedIndex = cursor.touchRow;
                    cursor.selectedItem = cursor.position;
                    if (item.node.expanded) {
                        redrawMenu = true;
                    } else {
                        redrawMenu = false;
                    }
                    openMenuItem(1001);
                } else if (cursor.position >= 0) {
                    // On a scrolling menu's up arrow, an expanded item is collapsed and the
                    // selection moves up one. Nothing is opened.
                    if (item.node.expanded) {
                        redrawMenu = true;
                    } else {
                        redrawMenu = false;
                    }
                    if (item.node.expanded) {
                        item.node.expanded = false;
                    }
                    moveSelectionDir(1);
                    cursor.lastRow = cursor.selectedIndex + 1;
                    cursor.position = cursor.selectedItem + 1;
                }
            } else {
                // The last row is the down arrow on a scrolling menu and returns without opening.
                // Without scrolling it is an ordinary row.
                if (cursor.touchRow == size - 1) {
                    if (cursor.scrolling) {
                        if (cursor.position < cursor.items.size()) {
                            if (item.node.expanded) {
                                redrawMenu = true;
                            } else {
                                redrawMenu = false;
                            }
                            if (item.node.expanded) {
                                item.node.expanded = false;
                            }
                            moveSelectionDir(6);
                            cursor.lastRow = cursor.selectedIndex + 1;
                            cursor.position = cursor.selectedItem + 1;
                        }
                        return true;
                    }
                    if (cursor.lastRow - cursor.touchRow > 0) {
                        cursor.position -= cursor.lastRow - cursor.touchRow;
                    } else {
                        cursor.position += cursor.touchRow - cursor.lastRow;
                    }
                    cursor.lastRow = cursor.touchRow;
                    cursor.selectedIndex = cursor.touchRow;
                    cursor.selectedItem = cursor.position;
                } else {
                    // Once the menu has scrolled, a middle row's position is the row plus
                    // scrollOffset. Otherwise it moves by the row difference from lastRow.
                    if (cursor.lastRow - cursor.touchRow > 0) {
                        if (cursor.scrollOffset > 0) {
                            cursor.position = cursor.touchRow + cursor.scrollOffset;
                        } else {
                            cursor.position -= cursor.lastRow - cursor.touchRow;
                        }
                    } else if (cursor.scrollOffset > 0) {
                        cursor.position = cursor.touchRow + cursor.scrollOffset;
                    } else {
                        cursor.position += cursor.touchRow - cursor.lastRow;
                    }
                    cursor.lastRow = cursor.touchRow;
                    if (!cursor.scrolling) {
                        cursor.selectedIndex = cursor.touchRow;
                        cursor.selectedItem = cursor.position;
                    } else {
                        // The one-row shift skips the up-arrow row of a scrolling menu.
                        cursor.selectedIndex = cursor.touchRow - 1;
                        cursor.selectedItem = cursor.position - 1;
                    }
                    if (item.node.expanded) {
                        redrawMenu = true;
                    } else {
                        redrawMenu = false;
                    }
                }
                openMenuItem(1001);
            }
            return true;
        }
        int hit;
        // A submenu tap needs the selected item to be inside the list and the tap to fall within
        // its node's bounds.
        if (cursor.selectedIndex < cursor.items.size()) {
            MenuItem item;
            if (!cursor.scrolling) {
                item = (MenuItem) cursor.items.elementAt(cursor.selectedIndex);
            } else {
                item = (MenuItem) cursor.items.elementAt(cursor.selectedItem);
            }
            if (pointerX > item.node.x && pointerY > item.node.y && pointerX < item.node.x + item.node.w && pointerY < item.node.y + item.node.h) {
                hit = 1;
            } else {
                hit = 0;
            }
        } else {
            hit = 0;
        }
        if (hit != 0) {
            MenuItem item;
            if (!cursor.scrolling) {
                item = (MenuItem) cursor.items.elementAt(cursor.selectedIndex);
            } else {
                item = (MenuItem) cursor.items.elementAt(cursor.selectedItem);
            }
            int size;
            // A submenu that fits within visibleRows is measured with the top-level row count. A
            // longer non-scrolling one adds 2 to the row, to allow for the arrow rows above it.
            if (!item.node.scrolling) {
                size = item.node.items.size();
            } else {
                size = visibleRows + 2;
            }
            if (item.node.items.size() <= visibleRows) {
                size = menuRowCount;
            }
            int height = itemFont.getHeight();
            int bottom = contentBottom();
            int menuHeight = size * height;
            // Bottom-anchored submenus measure from bottom - topOffset minus the menu height.
            // Boundary pixels go to the row above, as in the top-level menu.
            if (layoutType != 210 && layoutType != 211 && page.column != 550 && !page.popupMode) {
                if ((pointerY - topMargin - topOffset) % height > 0) {
                    item.node.touchRow = (pointerY - topMargin - topOffset) / height;
                } else {
                    item.node.touchRow = (pointerY - topMargin - topOffset) / height - 1;
                }
            } else if ((pointerY - (bottom - topOffset - menuHeight)) % height > 0) {
                item.node.touchRow = (pointerY - (bottom - topOffset - menuHeight)) / height;
            } else {
                item.node.touchRow = (pointerY - (bottom - topOffset - menuHeight)) / height - 1;
            }
            if (!item.node.scrolling && visibleRows < item.node.items.size()) {
                item.node.touchRow += 2;
            }
            // The submenu's first and last rows follow the same arrow and position rules as the
            // top-level menu, applied to item.node.
            if (item.node.touchRow == 0) {
                if (item.node.scrolling) {
                    if (item.node.position > 0) {
                        redrawMenu = false;
                        moveSelectionDir(1);
                        item.node.lastRow = item.node.selectedIndex + 1;
                        item.node.position = item.node.selectedItem + 1;
                    }
                    return true;
                }
                if (item.node.lastRow - item.node.touchRow > 0) {
                    item.node.position -= item.node.lastRow - item.node.touchRow;
                } else {
                    item.node.position += item.node.touchRow - item.node.lastRow;
                }
                item.node.lastRow = item.node.touchRow;
                item.node.selectedIndex = item.node.touchRow;
                item.node.selectedItem = item.node.position;
            } else if (item.node.touchRow == size - 1) {
                if (item.node.scrolling) {
                    if (item.node.position < item.node.items.size()) {
                        redrawMenu = false;
                        moveSelectionDir(6);
                        item.node.lastRow = item.node.selectedIndex + 1;
                        item.node.position = item.node.selectedItem + 1;
                    }
                    return true;
                }
                if (item.node.lastRow - item.node.touchRow > 0) {
                    item.node.position -= item.node.lastRow - item.node.touchRow;
                } else {
                    item.node.position += item.node.touchRow - item.node.lastRow;
                }
                item.node.lastRow = item.node.touchRow;
                item.node.selectedIndex = item.node.touchRow;
                item.node.selectedItem = item.node.position;
            } else {
                if (item.node.lastRow - item.node.touchRow > 0) {
                    if (item.node.scrollOffset > 0) {
                        item.node.position = item.node.touchRow + item.node.scrollOffset;
                    } else {
                        item.node.position -= item.node.lastRow - item.node.touchRow;
                    }
                } else if (item.node.scrollOffset > 0) {
                    item.node.position = item.node.touchRow + item.node.scrollOffset;
                } else {
                    item.node.position += item.node.touchRow - item.node.lastRow;
                }
                item.node.lastRow = item.node.touchRow;
                if (!item.node.scrolling) {
                    item.node.selectedIndex = item.node.touchRow;
                    item.node.selectedItem = item.node.position;
                } else {
                    item.node.selectedIndex = item.node.touchRow - 1;
                    item.node.selectedItem = item.node.position - 1;
                }
            }
            // A submenu row tap opens the chosen child through the expanded-item path of
            // openMenuItem.
            openMenuItem(1001);
            return true;
        }
        // A tap outside both boxes is not consumed.
        return false;
    }

    /**
     * Activates the selected menu item for keys 1001 and 1008. The first activation of an item
     * with children only expands it, and a later one activates the selected child. Leaf items are
     * activated directly. navigator.gTitle is updated on the way. Any exception is shown together
     * with the collected debugText.
     */
    protected final void openMenuItem(int keyCode) {
        if (keyCode == 1001 || keyCode == 1008) {
            // debugText collects the menu state as it goes, so the error page can show how far
            // selection got.
            debugText = new StringBuffer().append("menu=").append(cursor).append(",menu.m_nSelected=").append(cursor.selectedIndex)
                    .append(",menu.m_Select=").append(cursor.selectedItem).toString();
            try {
                // The page records the menu selection before anything can fail.
                page.menuSelected = cursor.selectedIndex;
                page.menuSelect = cursor.selectedItem;
                // An empty menu goes back instead.
                if (cursor.items == null || cursor.items.size() == 0) {
                    navigator.DisplayForward(this);
                    return;
                }
                // Negative indexes are clamped to 0. An index beyond the list falls back to
                // page.selectedIndex.
                if (cursor.selectedIndex < 0) {
                    cursor.selectedIndex = 0;
                }
                if (cursor.selectedItem < 0) {
                    cursor.selectedItem = 0;
                }
                if (cursor.selectedIndex > cursor.items.size() || cursor.selectedItem > cursor.items.size()) {
                    cursor.selectedIndex = page.selectedIndex;
                }
                MenuItem item;
                // A non-scrolling menu selects by row. A scrolling one selects by absolute item
                // position.
                if (!cursor.scrolling && cursor.items != null && cursor.items.size() > cursor.selectedIndex) {
                    item = (MenuItem) cursor.items.elementAt(cursor.selectedIndex);
                } else {
                    item = (MenuItem) cursor.items.elementAt(cursor.selectedItem);
                }
                debugText = new StringBuffer().append(debugText).append(",item=").append(item).toString();
                // An unexpanded item with children is only expanded and redrawn.
                if (item.node.items.size() > 0 && !item.node.expanded) {
                    item.node.expanded = true;
                    refreshView();
                    return;
                }
                // An expanded item activates its selected child, by row or by position for
                // scrolling submenus, and titles the screen with the child's text.
                if (item.node.expanded && item.node.items.size() > 0) {
                    if (!item.node.scrolling) {
                        MenuItem child = (MenuItem) item.node.items.elementAt(item.node.selectedIndex);
                        navigator.gTitle = child.text;
                        child.activate(child.owner, item.node.selectedIndex);
                    } else {
                        // The title rule below applies only on columns 705, 704 and 303 in view 3.
                        // Elsewhere the child's text is used as the title.
                        if (page.column != 705 && page.column != 704 && page.column != 303 || page.viewType != 3) {
                            MenuItem child = (MenuItem) item.node.items.elementAt(item.node.selectedItem);
                            navigator.gTitle = child.text;
                            child.activate(child.owner, item.node.selectedItem);
                            return;
                        }
                        MenuItem child = (MenuItem) item.node.items.elementAt(item.node.selectedItem);
                        MenuItem first;
                        // On those columns, a title containing '-' is cut back to the part before
                        // it when the first child's owner is 634, 115 or 660. Otherwise the
                        // child's text becomes the title.
                        if (navigator.gTitle.indexOf("-") != -1
                                && ((first = (MenuItem) item.node.items.elementAt(0)).owner == 634 || first.owner == 115 || first.owner == 660)) {
                            navigator.gTitle = navigator.gTitle.substring(0, navigator.gTitle.indexOf("-"));
                        } else {
                            navigator.gTitle = child.text;
                        }
                        child.activate(child.owner, item.node.selectedItem);
                    }
                } else {
                    // Leaf titles: columns 550 and 812 use fixed titles. Owners 563, 564 and 568
                    // keep the current title. Other columns use the item text unless they are 705,
                    // 704 or 303 in a focused view 3.
                    if (page.column == 550) {
                        navigator.gTitle = "在线交易";
                    } else if (page.column == 812) {
                        navigator.gTitle = "客户服务";
                    } else if (page.column != 705 && page.column != 704 && page.column != 303 || page.viewType != 3 || !page.focused) {
                        if (item.owner != 563 && item.owner != 564 && item.owner != 568) {
                            navigator.gTitle = item.text;
                        }
                    } else {
                        // On those focused pages, the item text replaces whatever follows the
                        // first '-', or is appended after a new '-'. For example, "A-B" with item
                        // "C" becomes "A-C", and "A" becomes "A-C".
                        int dash;
                        if ((dash = navigator.gTitle.indexOf("-")) != -1) {
                            navigator.gTitle = new StringBuffer().append(navigator.gTitle.substring(0, dash + 1)).append(item.text)
                                    .toString();
                        } else {
                            navigator.gTitle = new StringBuffer().append(navigator.gTitle).append("-").append(item.text).toString();
                        }
                    }
                    // The leaf is activated with its row index when the menu does not scroll, or
                    // with its absolute position when it does.
                    if (!cursor.scrolling) {
                        item.activate(item.owner, cursor.selectedIndex);
                        return;
                    }
                    item.activate(item.owner, cursor.selectedItem);
                }
                return;
            } catch (Exception e) {
                // The message shown is the exception message followed by a fixed marker and
                // debugText.
                showPage(new StringBuffer().append(e.getMessage()).append("Draw.KeyPressQuickMenu").append(debugText).toString());
                return;
            }
        }
    }
}
