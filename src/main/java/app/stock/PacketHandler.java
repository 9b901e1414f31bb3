/*
 * Turns the state held in a TradePacket context into framed request bytes, and reads the matching
 * response fields back into that context and into static fields of TradePacket, QuoteConfig,
 * QuoteRecord and App. buildRequest and handleResponse dispatch the same way: first on a key that
 * mixes |command| with subCommand shifted left by 8, used only when subCommand is nonzero, then on
 * command alone. Each builder starts a request with context.buildRequest(opcode), adds numbered
 * fields with putEntry, then calls writeFrame and returns getOutput. Each parser pulls numbered
 * fields with getRecordBytes and reads them with decodeText and parseBcd. The context must be set
 * before either entry point is called, and one context should serve both a request and its
 * response. Responses read values the request left behind, such as startPos and stockCode, and
 * they change values such as startPos and maxCount that later requests send.
 */
package app.stock;

import java.util.Vector;

/**
 * Holds no state of its own apart from the context reference, so one instance can serve any
 * TradePacket handed to it. The many static fields it reads and writes are shared by every
 * instance.
 */
public class PacketHandler {

    /**
     * Source of every request and target of every response. It is public, so callers may assign it
     * directly instead of calling setContext. Every method dereferences it without a null check.
     */
    public TradePacket context;

    /**
     * Returns the framed bytes for context.command, or null when no branch knows the command.
     * Several commands send an opcode other than their own value: -26 sends -56, -25 sends -55,
     * -53 sends -49, -46 sends -47, -18 sends -48, 50 sends 48, and both -58 and 60 send 60.
     * handleResponse still dispatches on context.command, so command must stay unchanged between
     * building a request and parsing its response.
     */
    public byte[] buildRequest() {
        // Keeps |command| in the low eight bits and subCommand above them, because << binds
        // tighter than |. For example, subCommand 39 with command 16 or -16 gives 9984 + 16 =
        // 10000, and with command -127 it gives 10111. Since |command| is at most 128, it never
        // reaches bit 8, but a command and its negation share a key.
        int key = Math.abs(this.context.command) | this.context.subCommand << 8;
        // The sub-command table is used only when subCommand is set. A nonzero subCommand whose
        // key matches none of the three cases falls through to the plain command switch.
        if (this.context.subCommand != 0) {
            switch (key) {
                case 10000:
                    // With a nonzero subCommand, buildMessage always adds the device text field,
                    // because its condition tests subCommand first.
                    return buildMessage(this.context.command);
                case 10111:
                    // The command itself is the opcode here. Field 24 gets detail with width 1,
                    // fields 9 and 10 get the four-byte start position and total count, and field
                    // 62 gets a CRLF-separated key=value text.
                    this.context.buildRequest(this.context.command);
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.detail, 1), 24, false);
                    this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                    this.context.request.putEntry(TradePacket.intToBytes(this.context.totalCount, 4), 10, false);
                    // StringBuffer.append((String) null) writes the four letters null, so every
                    // key in this text carries that literal value. The text is kept in
                    // context.hsString as well as being sent.
                    this.context.hsString = new StringBuffer().append("\r\nqs_kind=").append((String) null).append("\r\nop_type=").append((String) null).append("\r\nStatus=").append((String) null).toString();
                    // The width is the text's own length, so the whole string goes into field 62.
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.hsString, this.context.hsString.length()), 62, false);
                    // Every branch in this method calls writeFrame after its last putEntry, and
                    // reads getOutput only after that.
                    this.context.request.writeFrame();
                    return this.context.request.getOutput();
                case 10112:
                    // Only the bare request header is sent, with the command as opcode and no
                    // fields.
                    this.context.buildRequest(this.context.command);
                    this.context.request.writeFrame();
                    return this.context.request.getOutput();
                default:
                    break;
            }
        }
        // Dispatches on the signed command byte. A negative value and a positive value of the same
        // magnitude are different cases here, even though they share a key in the sub-command
        // table.
        switch (this.context.command) {
            // The four authorization commands go to helpers that take most fields from
            // context.currentRecord. Its subtitle must hold decimal digits, because those helpers
            // parse it with Integer.parseInt.
            case -123:
                return buildLogin();
            case -122:
                return buildAuthCode(this.context.command);
            case -121:
                return buildAuth();
            case -120:
                return buildAuthCode(this.context.command);
            // -106, -105 and -97 build the same paged query and differ only in opcode. Field 9 is
            // the start position, field 10 the shared tradePageSize, field 20 the account name
            // (only when non-empty), field 21 the stock code, and field 42 needCheck as one byte.
            case -106:
                this.context.buildRequest((byte) -106);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                // accountName must be non-null, because equals is called on it. An empty name
                // leaves field 20 out instead of sending it empty.
                if (!this.context.accountName.equals("")) {
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.accountName, this.context.accountName.length()), 20, false);
                }
                // The stock code is sent as UTF-8 bytes at whatever length it has, unlike the
                // fixed-width text fields.
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.needCheck, 1), 42, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -105:
                this.context.buildRequest((byte) -105);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                if (!this.context.accountName.equals("")) {
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.accountName, this.context.accountName.length()), 20, false);
                }
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.needCheck, 1), 42, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            // -104 sends only the paging pair. Its response fills stock, account and contract
            // indexes, a default text and a paged grid.
            case -104:
                this.context.buildRequest((byte) -104);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            // Order entry. Both commands share one body and each sends its own value as opcode.
            case -98:
            case 110:
                if (this.context.command == 110) {
                    this.context.buildRequest((byte) 110);
                } else if (this.context.command == -98) {
                    this.context.buildRequest((byte) -98);
                }
                // The trimmed price is written back into context.price before sending, so the
                // caller sees the normalized value afterwards.
                this.context.price = AmountPanel.trimLeadingZeros(this.context.price);
                // accountType and accountName are required here and must be non-null, because
                // their lengths are read. The paged queries send the name only when it is
                // non-empty.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.accountType, this.context.accountType.length()), 19, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.accountName, this.context.accountName.length()), 20, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.price, this.context.price.length()), 22, false);
                // dealNum must be decimal text. Otherwise Integer.parseInt throws
                // NumberFormatException before writeFrame, and no bytes are returned.
                this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.dealNum), 4), 23, false);
                // detail goes into field 24 with width 1.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.detail, 1), 24, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -97:
                this.context.buildRequest((byte) -97);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                if (!this.context.accountName.equals("")) {
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.accountName, this.context.accountName.length()), 20, false);
                }
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.needCheck, 1), 42, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            // -76 and 117 go through buildSimpleRequest, which sends only the paging pair for
            // them. That helper adds title fields for 121 alone.
            case -76:
            case 117:
                return buildSimpleRequest(this.context.command);
            case -75:
                return buildQuery();
            case -58:
                return buildReport();
            // -56 and -26 both send opcode -56 with a fixed first page of start 0 and 100 rows,
            // ignoring startPos.
            case -56:
            case -26:
                this.context.buildRequest((byte) -56);
                this.context.request.putEntry(TradePacket.intToBytes(0, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(100, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            // -55 and -25 both send opcode -55. sortKey is parsed as an integer and sent in two
            // bytes as field 1, so it must be decimal text here, while other branches send it as
            // raw text.
            case -55:
            case -25:
                this.context.buildRequest((byte) -55);
                this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.sortKey), 2), 1, false);
                this.context.request.putEntry(TradePacket.intToBytes(0, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(100, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -54:
                return buildRecordList();
            // Sends opcode -49 rather than -53. The response is still handled under -53, which
            // splits field 13 on line feeds.
            case -53:
                this.context.buildRequest((byte) -49);
                this.context.request.putEntry(TradePacket.intToBytes(0, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(100, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            // These five commands share buildMessage. handleResponse has parseError cases only for
            // -52, -33 and 2, so a response to -50 or -45 returns false there.
            case -52:
            case -50:
            case -45:
            case -33:
            case 2:
                return buildMessage(this.context.command);
            case -51:
                this.context.buildRequest((byte) -51);
                // rawText goes in field 6 here, whereas command 112 puts the same text in field 4.
                // Both strings must be non-null.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.rawText, this.context.rawText.length()), 6, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.extraText, this.context.extraText.length()), 26, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -48:
            case -46:
            case -18: {
                // -48 and -18 send opcode -48 and -46 sends -47. All three describe
                // context.currentRecord. When the -18 response reports a positive count, that
                // record is appended to context.entries.
                byte realCommand = this.context.command;
                if (realCommand != -48 && realCommand != -18) {
                    this.context.buildRequest((byte) -47);
                } else {
                    this.context.buildRequest((byte) -48);
                }
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.extra, this.context.currentRecord.extra.length()), 2, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.title, this.context.currentRecord.title.length()), 3, false);
                // currentRecord.subtitle is sent as a two-byte number in field 1 and must parse as
                // an integer. The other record strings go in at full length.
                this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.currentRecord.subtitle), 2), 1, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.value, this.context.currentRecord.value.length()), 4, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.unit, this.context.currentRecord.unit.length()), 46, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            }
            case -36:
                this.context.buildRequest((byte) -36);
                // Field 62 carries op_type and qs_kind keys whose values are the literal null
                // text, as in the sub-command case.
                this.context.hsString = new StringBuffer().append("\r\nop_type=").append((String) null).append("\r\nqs_kind=").append((String) null).toString();
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.hsString, this.context.hsString.length()), 62, false);
                // sortKey is sent as UTF-8 in field 13 only when it is non-null and non-empty.
                if (this.context.sortKey != null && this.context.sortKey.length() > 0) {
                    this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.sortKey), 13, false);
                }
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -35:
                this.context.buildRequest((byte) -35);
                // Unlike the paged queries, field 9 carries TradePacket.pageLimit and field 10 the
                // configured refreshInterval. marketFlag is cut to width 1 in field 35, and field
                // 24 is always the text 1.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.marketFlag, 1), 35, false);
                // Here detail is sent at full length in field 25, while other branches put its
                // first character in field 24.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.detail, this.context.detail.length()), 25, false);
                this.context.request.putEntry(TradePacket.toFixedBytes("1", 1), 24, false);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.needCheck, 1), 42, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -34:
                this.context.buildRequest((byte) -34);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case -1:
                this.context.buildRequest((byte) -1);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.requestText, this.context.requestText.length()), 61, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 16: {
                // Appending through a StringBuffer turns ConfigManager.filterText into a String
                // for the fixed-width field 41.
                String filterText = new StringBuffer().append(ConfigManager.filterText).append("").toString();
                if (this.context.sortKey != null)
                    this.context.sortKey.indexOf("money");
                // TradePacket.altOpcodes picks opcode 50 with refreshInterval in field 10, or
                // otherwise opcode 80 with tradeMode in field 10. Both paths then send the same
                // trailing fields.
                if (TradePacket.altOpcodes) {
                    this.context.buildRequest((byte) 50);
                    this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 10, false);
                } else {
                    this.context.buildRequest((byte) 80);
                    int tradeMode = ConfigManager.getInstance().tradeMode;
                    this.context.request.putEntry(TradePacket.intToBytes(tradeMode, 4), 10, false);
                }
                // pageLimit goes in field 9 and refreshInterval again in field 23, whichever
                // opcode was chosen.
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
                int refreshInterval = ConfigManager.getInstance().refreshInterval;
                this.context.request.putEntry(TradePacket.intToBytes(refreshInterval, 4), 23, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(filterText, filterText.length()), 41, false);
                // sortKey is sent as fixed-width text in field 62 only when non-empty.
                if (this.context.sortKey != null && this.context.sortKey.length() > 0) {
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.sortKey, this.context.sortKey.length()), 62, false);
                }
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            }
            case 17: {
                // Always opcode 80, with the same fields as the non-alternate path of command 16.
                // Its response is kept as a single notice text.
                this.context.buildRequest((byte) 80);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().tradeMode, 4), 10, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 23, false);
                String filterText = new StringBuffer().append(ConfigManager.filterText).append("").toString();
                this.context.request.putEntry(TradePacket.toFixedBytes(filterText, filterText.length()), 41, false);
                if (this.context.sortKey != null && this.context.sortKey.length() > 0) {
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.sortKey, this.context.sortKey.length()), 62, false);
                }
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            }
            case 31:
                // Header only. The count in the response's field 11 decides whether field 13 is
                // stored.
                this.context.buildRequest((byte) 31);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 32:
                this.context.buildRequest((byte) 32);
                // A missing stock code is replaced by a built-in default, and that default stays
                // in context.stockCode after the request.
                if (this.context.stockCode == null) {
                    this.context.stockCode = "600570";
                }
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 35:
                this.context.buildRequest((byte) 35);
                // Commands 35 and 37 ask for the first 200 entries for the current stock, ignoring
                // startPos.
                this.context.request.putEntry(TradePacket.intToBytes(0, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(200, 4), 10, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 37:
                this.context.buildRequest((byte) 37);
                this.context.request.putEntry(TradePacket.intToBytes(0, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(200, 4), 10, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 38:
            // 38, 39 and 40 share buildSubmit, whose opcode depends on TradeCanvas.forceRefresh
            // rather than on the command.
            case 39:
                return buildSubmit();
            case 40:
                return buildSubmit();
            case 41:
                // Sends the codes already held in context.rows, so codeCount must not exceed
                // rows.length.
                return buildSelectList();
            case 43:
                this.context.buildRequest((byte) 43);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 44:
                // The four-byte start position is kept in context.keyBuffer as well as sent, so a
                // later command 95 resends the same bytes in field 14.
                this.context.keyBuffer = TradePacket.intToBytes(this.context.startPos, 4);
                this.context.buildRequest((byte) 44);
                this.context.request.putEntry(this.context.keyBuffer, 9, false);
                // maxCount goes in field 10. The case-35 and case-44 responses overwrite maxCount
                // with the number of records they received, so that count becomes the next
                // request's value.
                this.context.request.putEntry(TradePacket.intToBytes(this.context.maxCount, 4), 10, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 46:
                this.context.buildRequest((byte) 46);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 50:
                // Command 50 goes out as opcode 48 with just the stock code.
                this.context.buildRequest((byte) 48);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 60:
                // buildTableList sends opcode 60 with the codes from TradeCanvas.codes.
                // buildReport, used by -58, sends the same opcode.
                return buildTableList();
            case 81:
                // 81 and 82 send pageLimit, tradeMode, refreshInterval and the stock code. The
                // response to 81 is a name/label table and the response to 82 a single text.
                this.context.buildRequest((byte) 81);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().tradeMode, 4), 10, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 23, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 82:
                this.context.buildRequest((byte) 82);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().tradeMode, 4), 10, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 23, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                // Only 82 adds sortKey, in field 62, when it is non-empty.
                if (this.context.sortKey != null && this.context.sortKey.length() > 0) {
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.sortKey, this.context.sortKey.length()), 62, false);
                }
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 83:
                // Futures use opcode 90 with the screen size clamped to the configured limits.
                // Every other market goes through buildPageRequest.
                if (TradeCanvas.isFutures) {
                    int screenWidth = Codes.screenWidth;
                    int screenHeight = Codes.screenHeight;
                    // Clamps each dimension to the ConfigManager offsets. A width of 480 with
                    // offsets[0] = 320 is sent as 320, while a width of 240 is sent unchanged.
                    // offsets must hold at least two entries.
                    if (screenWidth > ConfigManager.getInstance().offsets[0]) {
                        screenWidth = ConfigManager.getInstance().offsets[0];
                    }
                    if (screenHeight > ConfigManager.getInstance().offsets[1]) {
                        screenHeight = ConfigManager.getInstance().offsets[1];
                    }
                    this.context.buildRequest((byte) 90);
                    this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                    this.context.request.putEntry(TradePacket.intToBytes(screenWidth, 2), 39, false);
                    this.context.request.putEntry(TradePacket.intToBytes(screenHeight, 2), 40, false);
                    // TradeCanvas.currentNo goes in field 10, the field where paged queries put
                    // their row count.
                    this.context.request.putEntry(TradePacket.intToBytes(TradeCanvas.currentNo, 4), 10, false);
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.filter, this.context.filter.length()), 41, false);
                    // title is optional. A null or empty title leaves field 27 out.
                    if (this.context.title != null && this.context.title.length() > 0) {
                        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.title, this.context.title.length()), 27, false);
                    }
                    // marketFlag is sent at full length in field 35 and must be non-null.
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.marketFlag, this.context.marketFlag.length()), 35, false);
                    this.context.request.writeFrame();
                    return this.context.request.getOutput();
                }
                return buildPageRequest(this.context.command);
            case 91: {
                // Command 91 has two layouts. The stock branch (neither futures nor option) takes
                // its width from the current canvas and may add a channel field. The
                // futures/option branch takes its width from Codes.screenWidth, wraps period by
                // the canvas option count and sends marketFlag instead.
                if (!TradeCanvas.isFutures && !TradeCanvas.isOption) {
                    if (TradePacket.altOpcodes) {
                        // altOpcodes selects opcode 51; otherwise the opcode is 93.
                        this.context.buildRequest((byte) 51);
                    } else {
                        this.context.buildRequest((byte) 93);
                    }
                    // App's current canvas must be a TradeCanvas here, or the cast throws
                    // ClassCastException.
                    TradeCanvas gameCanvas = (TradeCanvas) App.GetIns().GetCurrentCanvas();
                    int screenWidth = gameCanvas.getWidth();
                    int screenHeight = Codes.screenHeight;
                    ConfigManager config = ConfigManager.getInstance();
                    if (screenWidth > config.offsets[0]) {
                        screenWidth = config.offsets[0];
                    }
                    if (screenHeight > config.offsets[1]) {
                        screenHeight = config.offsets[1];
                    }
                    // TradeCanvas.currentId goes in field 9, where paged queries send a start
                    // position.
                    this.context.request.putEntry(TradePacket.intToBytes(TradeCanvas.currentId, 4), 9, false);
                    // Periods 7 and up need a configured bound in field 23. If minValue is 0,
                    // period becomes 8 and maxValue is sent only when positive. Otherwise, if
                    // maxValue is 0, period becomes 7 and minValue is sent. With both set, period
                    // 7 sends minValue and any higher period sends maxValue. For example, minValue
                    // 0, maxValue 30 and period 7 turn into period 8 with 30 in field 23. Periods
                    // below 7 send no field 23.
                    if (config.minValue == 0 && this.context.period >= 7) {
                        // The adjusted period is stored back into context, so later requests start
                        // from it.
                        this.context.period = 8;
                        if (config.maxValue > 0) {
                            this.context.request.putEntry(TradePacket.intToBytes(config.maxValue, 4), 23, false);
                        }
                    } else if (config.maxValue == 0 && this.context.period >= 7) {
                        this.context.period = 7;
                        this.context.request.putEntry(TradePacket.intToBytes(config.minValue, 4), 23, false);
                    } else if (this.context.period >= 7) {
                        if (this.context.period == 7) {
                            this.context.request.putEntry(TradePacket.intToBytes(config.minValue, 4), 23, false);
                        } else {
                            this.context.request.putEntry(TradePacket.intToBytes(config.maxValue, 4), 23, false);
                        }
                    }
                    // period is sent after the adjustment, as a single byte.
                    this.context.request.putEntry(TradePacket.intToBytes(this.context.period, 1), 15, false);
                    // Wraps the indicator index into the table and keeps the wrapped value: with 6
                    // entries, index 8 becomes 2. The table must be non-empty, because % by zero
                    // throws ArithmeticException.
                    this.context.indicatorIndex = this.context.indicatorIndex % QuoteConfig.indexBytes.length;
                    this.context.request.putEntry(TradePacket.intToBytes(QuoteConfig.indexBytes[this.context.indicatorIndex], 1), 16, false);
                    // Field 24 is 5 when the indicator byte lies in 21 to 24. Otherwise it is 3
                    // for margin accounts, and otherwise context.total as text. It is written with
                    // width 1.
                    this.context.request.putEntry(TradePacket.toFixedBytes(QuoteConfig.indexBytes[this.context.indicatorIndex] > 20 && QuoteConfig.indexBytes[this.context.indicatorIndex] < 25 ? "5" : (TradeCanvas.isMargin ? "3" : new StringBuffer().append(this.context.total).append("").toString()), 1), 24, false);
                    // codeType goes in field 34 as text with width 1.
                    this.context.request.putEntry(TradePacket.toFixedBytes(new StringBuffer().append(config.codeType).append("").toString(), 1), 34, false);
                    // offset goes in field 17 as one byte.
                    this.context.request.putEntry(TradePacket.intToBytes(this.context.offset, 1), 17, false);
                    this.context.request.putEntry(TradePacket.intToBytes(TradeCanvas.currentNo, 4), 10, false);
                    this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                    this.context.request.putEntry(TradePacket.intToBytes(screenWidth, 2), 39, false);
                    this.context.request.putEntry(TradePacket.intToBytes(screenHeight, 2), 40, false);
                    this.context.request.putEntry(TradePacket.toFixedBytes(this.context.filter, this.context.filter.length()), 41, false);
                    // When an earlier response stored a channel (cases 35, 37 and 44, quote
                    // details or chart responses), field 34 is put again with 0, and the channel
                    // goes in field 54 as four bytes.
                    if (TradePacket.channel != 0) {
                        this.context.request.putEntry(TradePacket.toFixedBytes(new StringBuffer().append(0).append("").toString(), 1), 34, false);
                        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.channel, 4), 54, false);
                    }
                    this.context.request.writeFrame();
                    return this.context.request.getOutput();
                }
                // Futures and options use the command itself as opcode and take the screen size
                // from Codes, each side clamped as in the stock branch.
                this.context.buildRequest(this.context.command);
                int screenWidth = Codes.screenWidth;
                int screenHeight = Codes.screenHeight;
                if (screenWidth > ConfigManager.getInstance().offsets[0]) {
                    screenWidth = ConfigManager.getInstance().offsets[0];
                }
                if (screenHeight > ConfigManager.getInstance().offsets[1]) {
                    screenHeight = ConfigManager.getInstance().offsets[1];
                }
                this.context.request.putEntry(TradePacket.intToBytes(TradeCanvas.currentId, 4), 9, false);
                // When the canvas has an option list, period is first wrapped into its length.
                // With 6 options, period 8 becomes 2, so the 7-and-up rules then add no field 23.
                if (Codes.activeCanvas.options != null) {
                    this.context.period = this.context.period % Codes.activeCanvas.options.length;
                }
                // The same bound rules as the stock branch, reading ConfigManager directly on each
                // test.
                if (ConfigManager.getInstance().minValue == 0 && this.context.period >= 7) {
                    this.context.period = 8;
                    if (ConfigManager.getInstance().maxValue > 0) {
                        this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().maxValue, 4), 23, false);
                    }
                } else if (ConfigManager.getInstance().maxValue == 0 && this.context.period >= 7) {
                    this.context.period = 7;
                    this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().minValue, 4), 23, false);
                } else if (this.context.period >= 7) {
                    if (this.context.period == 7) {
                        this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().minValue, 4), 23, false);
                    } else {
                        this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().maxValue, 4), 23, false);
                    }
                }
                String digitText;
                // The single digit for field 24 is 2 for futures and 4 for options.
                if (TradeCanvas.isFutures) {
                    digitText = "2";
                } else if (TradeCanvas.isOption) {
                    digitText = "4";
                } else {
                    digitText = new StringBuffer().append(this.context.total).append("").toString();
                }
                this.context.request.putEntry(TradePacket.intToBytes(this.context.period, 1), 15, false);
                // Wrapped and stored back as in the stock branch. The table must be non-empty.
                this.context.indicatorIndex = this.context.indicatorIndex % QuoteConfig.indexBytes.length;
                this.context.request.putEntry(TradePacket.intToBytes(QuoteConfig.indexBytes[this.context.indicatorIndex], 1), 16, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(digitText, 1), 24, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(new StringBuffer().append(ConfigManager.getInstance().codeType).append("").toString(), 1), 34, false);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.offset, 1), 17, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradeCanvas.currentNo, 4), 10, false);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.putEntry(TradePacket.intToBytes(screenWidth, 2), 39, false);
                this.context.request.putEntry(TradePacket.intToBytes(screenHeight, 2), 40, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.filter, this.context.filter.length()), 41, false);
                // marketFlag is sent at full length in field 35. This branch adds no channel
                // field.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.marketFlag, this.context.marketFlag.length()), 35, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            }
            case 94:
            case 96:
                // 94 and 96 use buildPageRequest, as does 83 outside futures.
                return buildPageRequest(this.context.command);
            case 95: {
                this.context.buildRequest(this.context.command);
                // Resends context.keyBuffer in field 14. It holds the bytes last stored there,
                // such as by a command-44 build.
                this.context.request.putEntry(this.context.keyBuffer, 14, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            }
            case 97:
                this.context.buildRequest((byte) 97);
                // pageLimit goes in field 9 and refreshInterval in field 10. The interval is also
                // printed to standard output.
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 10, false);
                System.out.println(ConfigManager.getInstance().refreshInterval);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 98:
                this.context.buildRequest((byte) 98);
                // Sends only the start position. The response returns confirmation text and a
                // code.
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 99:
                // The response carries the current price, a quote time and a price-level text.
                this.context.buildRequest((byte) 99);
                this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 100:
                return buildPayment();
            case 112:
                this.context.buildRequest((byte) 112);
                // rawText goes in field 4, extraText in field 26, and passwordType in field 47 as
                // two bytes.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.rawText, this.context.rawText.length()), 4, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.extraText, this.context.extraText.length()), 26, false);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.passwordType, 2), 47, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 113:
                // 113, 114, 116, 122 and 123 send only the paging pair, each with its own opcode.
                this.context.buildRequest((byte) 113);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 114:
                this.context.buildRequest((byte) 114);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 115:
                this.context.buildRequest((byte) 115);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                // 115 also sends title and subtitle in fields 27 and 28. Both must be non-null,
                // because their lengths are read.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.title, this.context.title.length()), 27, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.subtitle, this.context.subtitle.length()), 28, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 116:
                this.context.buildRequest((byte) 116);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 120:
                this.context.buildRequest((byte) 120);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                // Adds the batchEntrust text in field 29.
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.batchEntrust, this.context.batchEntrust.length()), 29, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 121:
                // 121 goes through buildSimpleRequest, which adds title and subtitle for this
                // command.
                return buildSimpleRequest(this.context.command);
            case 122:
                this.context.buildRequest((byte) 122);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 123:
                this.context.buildRequest((byte) 123);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            case 125: {
                // Same fields as 115, with the command itself as opcode.
                this.context.buildRequest(this.context.command);
                this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
                this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.title, this.context.title.length()), 27, false);
                this.context.request.putEntry(TradePacket.toFixedBytes(this.context.subtitle, this.context.subtitle.length()), 28, false);
                this.context.request.writeFrame();
                return this.context.request.getOutput();
            }
            default:
                // Unknown commands return null without starting a request, so callers must check
                // for null.
                return null;
        }
    }

    /**
     * Reads the response fields for context.command and returns false only for commands no branch
     * handles. TradePacket.resultCode is reset from App.temppm at the start of every call.
     * Branches 16, 17, 81 and 82 then override it, and parseItems and parseRecords test it for 11
     * and 12. TradePacket.tempBytes is shared scratch that each branch overwrites, so after return
     * it holds the last field read.
     */
    public boolean handleResponse() {
        TradePacket.resultCode = App.temppm;
        // Must be computed exactly as in buildRequest, so that a response reaches the same
        // sub-command case as its request.
        int key = Math.abs(this.context.command) | this.context.subCommand << 8;
        if (this.context.subCommand != 0) {
            switch (key) {
                case 10000:
                    // parseError reads the address list only when subCommand is 0. Here it just
                    // stores the user id from field 4 and logs.
                    return parseError();
                case 10111:
                    // Cleared first, so a response without field 12 leaves no earlier message
                    // behind.
                    TradePacket.serverMessage = null;
                    if ((TradePacket.tempBytes = this.context.getRecordBytes(12)) != null) {
                        TradePacket.serverMessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                    }
                    if ((TradePacket.tempBytes = this.context.getRecordBytes(10)) != null) {
                        // Field 10 becomes the shared total row count.
                        TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes, 0, 4);
                    }
                    if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) != null) {
                        String text = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                        // The same text is parsed twice. parseCodeTable is used only to count the
                        // values it yields, and that count becomes the column count for parseGrid.
                        this.context.parseGrid(text, this.context.parseCodeTable(text).values.length);
                        // On the first page, the grid's first row is the header: it moves to
                        // context.names and the rest shift up. With 4 parsed rows, cells becomes
                        // rows 1 to 3. With a single row, cells becomes null.
                        if (this.context.startPos == 0) {
                            this.context.names = this.context.cells[0];
                            if (this.context.cells.length == 1) {
                                this.context.cells = null;
                            } else {
                                String[][] filteredCells = new String[this.context.cells.length - 1][this.context.cells[0].length];
                                // arraycopy copies row references, so each kept row keeps its own
                                // length. The width given to the new array only sizes placeholder
                                // rows that are then replaced.
                                System.arraycopy(this.context.cells, 1, filteredCells, 0, filteredCells.length);
                                this.context.cells = filteredCells;
                            }
                        }
                    }
                    return true;
                case 10112:
                    return true;
                default:
                    break;
            }
        }
        switch (this.context.command) {
            case -123:
            case -51:
            case 112:
                // -123, -51 and 112 only read the server message from field 12. Unlike 10111 and
                // -36, they do not clear it first, so a response without field 12 leaves the
                // previous message in place.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(12)) != null) {
                    TradePacket.serverMessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                return true;
            case -122:
            case 114:
            case 115:
            case 116:
            case 120:
            case 122:
            case 123:
            case 125:
                // These responses are all paged grids handled by parseResult.
                return parseResult();
            case -121:
                // Field 11 becomes pageSize. The message in field 12 is optional.
                this.context.pageSize = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                if ((TradePacket.tempBytes = this.context.getRecordBytes(12)) != null) {
                    TradePacket.serverMessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                return true;
            case -120:
                this.context.pageSize = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                // A negative count in field 11 ends parsing with totalRows untouched.
                if (this.context.pageSize < 0) {
                    return true;
                }
                // Java evaluates arguments left to right, so tempBytes holds field 10 before
                // parseBcd reads it.
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                return true;
            case -106:
            case -105:
            case -97:
                // Copies any returned stock type (37), name (49), code (21), price (22) and
                // price-level text (57) into context. Any missing field keeps its old value. The
                // paged grid is parsed afterwards.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(37)) != null) {
                    this.context.stockType = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(49)) != null) {
                    this.context.stockName = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(21)) != null) {
                    this.context.stockCode = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(22)) != null) {
                    this.context.price = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(57)) != null) {
                    this.context.priceLevelText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                return parseResult();
            case -104: {
                String defmessage;
                // The text in field 41 becomes QuoteRecord.defaultPrice only if it contains |
                // after its first character. a|b passes (indexOf gives 1), |b does not (0), and
                // text with no bar gives -1.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defmessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
                    QuoteRecord.defaultPrice = defmessage;
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(15)) != null) {
                    // Each index is written to both its current copy and its saved static copy.
                    // Fields 15 and 16 are one-byte numbers, and fields 39 and 40 two-byte
                    // numbers.
                    TradePacket.savedStockIndex = TradePacket.stockIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 1);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(16)) != null) {
                    TradePacket.savedAccountIndex = TradePacket.accountIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 1);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(39)) != null) {
                    TradePacket.savedContractIndex = TradePacket.contractIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 2);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(40)) != null) {
                    TradePacket.drawIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 2);
                }
                // Field 62, when present, becomes TradePacket.defaultText.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(62)) != null) {
                    TradePacket.defaultText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                return parseResult();
            }
            case -76:
            case 117:
            case 121: {
                String defmessage;
                // Same default-price and index reads as -104, but without the saved copies or
                // fields 39, 40 and 62.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defmessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
                    QuoteRecord.defaultPrice = defmessage;
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(15)) != null) {
                    TradePacket.stockIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 1);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(16)) != null) {
                    TradePacket.accountIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 1);
                }
                return parseResult();
            }
            case -75:
                return parseNames();
            case -58:
                // totalRows and pageSize come from fields 10 and 11. The pageSize call passes
                // field 11 straight to parseBcd without storing it, so the null test that follows
                // still checks the field-10 bytes.
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                this.context.pageSize = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                if (TradePacket.tempBytes == null) {
                    return true;
                }
                // A page size of zero or less, or a missing field 13, ends parsing without
                // touching cells.
                if (this.context.pageSize <= 0) {
                    return true;
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                this.context.parseGrid(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true), this.context.pageSize);
                return true;
            case -56:
            case -26: {
                // Field 13 is a code table: its keys become names and its values labels. Without
                // field 13, both keep their previous values.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                String text = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                ParsedPair pair = this.context.parseCodeTable(text);
                this.context.names = pair.keys;
                this.context.labels = pair.values;
                return true;
            }
            case -55:
            case -25: {
                // Field 3 gives headers and columns, and field 13 gives names and labels. If
                // either is missing, parsing ends early and the later fields keep their previous
                // values.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(3)) == null) {
                    return true;
                }
                ParsedPair headerPair = this.context.parseCodeTable(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                this.context.headers = headerPair.keys;
                this.context.columns = headerPair.values;
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                ParsedPair namePair = this.context.parseCodeTable(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                this.context.names = namePair.keys;
                this.context.labels = namePair.values;
                // Field 46 is then decoded into extraB.
                TradePacket.tempBytes = this.context.getRecordBytes(46);
                this.context.extraB = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                return true;
            }
            case -54:
                return true;
            case -53:
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                // The context splits field 13 into records on line feeds.
                this.context.parseRecordsByLf(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                return true;
            case -52:
            case -33:
            case 2:
                return parseError();
            case -48:
                return true;
            case -46:
                return true;
            case -36:
                // Cleared first, as in 10111, so only this response's message remains.
                TradePacket.serverMessage = null;
                if ((TradePacket.tempBytes = this.context.getRecordBytes(12)) != null) {
                    TradePacket.serverMessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                return true;
            case -35: {
                // Same early exits as parseSettings, but field 13 is parsed as a grid of pageSize
                // rows.
                this.context.pageSize = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                if (this.context.pageSize <= 0) {
                    return true;
                }
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                String text = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                this.context.parseGrid(text, this.context.pageSize);
                return true;
            }
            case -34:
                return parseSettings();
            case -18: {
                // A positive count in field 11 means the record sent by the -18 request was
                // accepted. It is appended to context.entries, which is created on first use, and
                // TradePacket.recordAdded is set. A zero or negative count changes nothing.
                int added = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                if (added > 0) {
                    if (this.context.entries == null) {
                        this.context.entries = new Vector<>();
                    }
                    this.context.entries.addElement(this.context.currentRecord);
                    TradePacket.recordAdded = true;
                }
                return true;
            }
            case -1:
                if ((TradePacket.tempBytes = this.context.getRecordBytes(14)) != null) {
                    this.context.responseText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                return true;
            case 16: {
                // Field 24 decides how field 13 is read. 49 sets resultCode 0 and parses a
                // name/label table; 50 sets 3 and hands the whole response to parseList; any other
                // value sets 2 and keeps the text as one label.
                int kind = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(24), 0, 1);
                if (kind == 49) {
                    TradePacket.resultCode = 0;
                } else if (kind == 50) {
                    TradePacket.resultCode = 3;
                } else {
                    TradePacket.resultCode = 2;
                }
                // totalRows is taken from field 10 on every path.
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                TradePacket.tempBytes = this.context.getRecordBytes(13);
                if (TradePacket.resultCode == 0) {
                    ParsedPair lineLabelsPair = this.context.parseCodeTable(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                    this.context.names = lineLabelsPair.keys;
                    this.context.labels = lineLabelsPair.values;
                } else {
                    if (TradePacket.resultCode == 3) {
                        // parseList re-reads fields 10, 11, 13 and 14 itself. rowsReturned becomes
                        // the number of grid rows, and lookupA is not rebuilt on this path.
                        this.parseList();
                        this.context.rowsReturned = this.context.cells.length;
                        return true;
                    }
                    this.context.labels = new String[1];
                    this.context.labels[0] = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                // lookupA maps each row to itself: 3 labels give {0, 1, 2}. Indexes above 127 wrap
                // to negative bytes in the cast.
                this.context.rowsReturned = this.context.labels.length;
                this.context.lookupA = new byte[this.context.rowsReturned];
                for (int i = 0; i < this.context.rowsReturned; i++) {
                    this.context.lookupA[i] = (byte) i;
                }
                return true;
            }
            case 17:
                // Always sets resultCode 3 and keeps the whole field 13 text as context.notice.
                TradePacket.resultCode = 3;
                TradePacket.tempBytes = this.context.getRecordBytes(13);
                this.context.notice = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                return true;
            case 31: {
                int found = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                // Field 13 is stored as raw text in cells2 only when the count in field 11 is zero
                // or more and the field is present.
                if (found >= 0 && (TradePacket.tempBytes = this.context.getRecordBytes(13)) != null) {
                    this.context.cells2 = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                return true;
            }
            case 32: {
                String defText;
                if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
                    QuoteRecord.defaultPrice = defText;
                }
                TradePacket.tempBytes = this.context.getRecordBytes(14);
                // Field 14 is a run of 22-byte records: 6 bytes of code and 16 of name. 66 bytes
                // give 3 records; 70 bytes also give 3, and the 4 leftover bytes are ignored. An
                // empty field creates no rows and leaves rows as before.
                this.context.codeCount = TradePacket.tempBytes.length / 22;
                if (this.context.codeCount > 0) {
                    this.context.rows = new QuoteRecord[this.context.codeCount];
                    int offset = 0;
                    for (int i = 0; i < this.context.codeCount; i++) {
                        this.context.rows[i] = new QuoteRecord();
                        this.context.rows[i].label = TradePacket.decodeText(TradePacket.tempBytes, offset, 6, false);
                        offset += 6;
                        this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, offset, 16, true);
                        offset += 16;
                        // Every row from this response is marked suspended, while case 40 marks
                        // its rows not suspended.
                        this.context.rows[i].suspended = true;
                    }
                }
                return true;
            }
            case 35: {
                // Field 54 gives the channel that command 91 and the page requests later send.
                TradePacket.channel = (byte) TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(54), 0, 1);
                // Layout of field 14: a 16-byte name from offset 0, a four-byte record count at
                // 16, and one decimals byte at 20. Only one row is built, and it takes the code
                // already in context.
                TradePacket.tempBytes = this.context.getRecordBytes(14);
                this.context.codeCount = 1;
                int offset = 0;
                if (this.context.codeCount > 0) {
                    this.context.rows = new QuoteRecord[this.context.codeCount];
                    for (int i = 0; i < this.context.codeCount; i++) {
                        this.context.rows[i] = new QuoteRecord();
                        this.context.rows[i].label = this.context.stockCode;
                        this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, offset, 16, true);
                        offset += 16;
                        this.context.stockName = this.context.rows[i].unit;
                    }
                }
                this.context.recordCount = TradePacket.parseBcd(TradePacket.tempBytes, offset, 4);
                offset += 4;
                this.context.rows[0].decimals = TradePacket.tempBytes[offset];
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                // Field 13 holds 8-byte pairs: a four-byte key into TradePacket.keyTable, and a
                // four-byte value divided by 100 into context.numbers. 24 bytes give 3 pairs.
                // maxCount takes the pair count, which command 44 and buildSubmit later send in
                // field 10.
                this.context.maxCount = TradePacket.tempBytes.length / 8;
                int keyOffset = 0;
                if (this.context.maxCount > 0) {
                    this.context.numbers = new long[this.context.maxCount];
                    TradePacket.keyTable = new int[this.context.maxCount];
                    for (int i = 0; i < this.context.maxCount; i++) {
                        TradePacket.keyTable[i] = TradePacket.parseBcd(TradePacket.tempBytes, keyOffset, 4);
                        keyOffset += 4;
                        // The division is done on the int from parseBcd, so the fraction is
                        // dropped before widening: 12345 becomes 123.
                        this.context.numbers[i] = TradePacket.parseBcd(TradePacket.tempBytes, keyOffset, 4) / 100;
                        keyOffset += 4;
                    }
                }
                TradePacket.tempBytes = this.context.getRecordBytes(21);
                // The first six characters of field 21 replace the stock code.
                this.context.stockCode = TradePacket.decodeText(TradePacket.tempBytes, 0, 6, false);
                return true;
            }
            case 37: {
                String defText;
                if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
                    QuoteRecord.defaultPrice = defText;
                }
                TradePacket.channel = (byte) TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(54), 0, 1);
                TradePacket.tempBytes = this.context.getRecordBytes(13);
                // Field 13 becomes errorMessage, and no count, keys or values are read, unlike
                // case 35.
                this.context.errorMessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                TradePacket.tempBytes = this.context.getRecordBytes(14);
                this.context.codeCount = 1;
                if (this.context.codeCount > 0) {
                    this.context.rows = new QuoteRecord[this.context.codeCount];
                    for (int i = 0; i < this.context.codeCount; i++) {
                        this.context.rows[i] = new QuoteRecord();
                        this.context.rows[i].label = this.context.stockCode;
                        // The name is read at offset i << 4, which is 16 bytes per row and so 0
                        // for the single row.
                        this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, i << 4, 16, true);
                        this.context.stockName = this.context.rows[i].unit;
                    }
                }
                return true;
            }
            case 38:
            case 39:
            case 60:
                return parseList();
            case 40: {
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                // Field 11 is the server's row count. It is then limited to the rows that field 14
                // can actually hold.
                this.context.codeCount = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                TradePacket.tempBytes = this.context.getRecordBytes(14);
                // Records start at offset 2 and repeat every 32 bytes: a 6-byte code, a 16-byte
                // name, then 10 skipped bytes (6 + 26 = 32).
                int offset = 2;
                if (this.context.codeCount > 0) {
                    // Record n's name ends 24 + 32 * (n - 1) bytes into the field, so that is all
                    // the last record needs. 88 bytes give (88 - 24) / 32 + 1 = 3 rows, and the
                    // third name ends exactly at 8 + 64 + 16 = 88. Fewer than 24 bytes, or a null
                    // field, give 0 rows.
                    int available = TradePacket.tempBytes == null || TradePacket.tempBytes.length < 24 ? 0 : (TradePacket.tempBytes.length - 24) / 32 + 1;
                    this.context.codeCount = Math.min(this.context.codeCount, available);
                    this.context.rows = new QuoteRecord[this.context.codeCount];
                    for (int i = 0; i < this.context.codeCount; i++) {
                        this.context.rows[i] = new QuoteRecord();
                        this.context.rows[i].label = TradePacket.decodeText(TradePacket.tempBytes, offset, 6, false);
                        offset += 6;
                        this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, offset, 16, true);
                        this.context.rows[i].suspended = false;
                        offset += 26;
                    }
                }
                return true;
            }
            case 41:
                return true;
            case 43:
                return parseDetail();
            // Same header as case 35. maxCount is reset to 0 first, so a missing field 13 leaves
            // no stale record count.
            case 44: {
                TradePacket.channel = (byte) TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(54), 0, 1);
                TradePacket.tempBytes = this.context.getRecordBytes(14);
                this.context.codeCount = 1;
                int offset = 0;
                if (this.context.codeCount > 0) {
                    this.context.rows = new QuoteRecord[this.context.codeCount];
                    for (int i = 0; i < this.context.codeCount; i++) {
                        this.context.rows[i] = new QuoteRecord();
                        this.context.rows[i].label = this.context.stockCode;
                        this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, offset, 16, true);
                        offset += 16;
                        this.context.stockName = this.context.rows[i].unit;
                    }
                }
                this.context.recordCount = TradePacket.parseBcd(TradePacket.tempBytes, offset, 4);
                offset += 4;
                this.context.rows[0].decimals = TradePacket.tempBytes[offset];
                this.context.maxCount = 0;
                if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                    return true;
                }
                // Field 13 holds 11-byte records: a two-part number read by readShort, a four-byte
                // number, a four-byte number divided by 100, and one byte folded to (b << 1) % 3.
                // Bytes 0, 1, 2 and 3 therefore give 0, 2, 1 and 0, and 33 bytes give 3 records.
                this.context.maxCount = TradePacket.tempBytes.length / 11;
                // startPos moves past the records just received, so the next command-44 request
                // asks for the following block.
                this.context.startPos = this.context.startPos + this.context.maxCount;
                if (this.context.maxCount > 0) {
                    int gridOffset = 0;
                    this.context.grid = new int[this.context.maxCount][];
                    for (int i = 0; i <= this.context.maxCount - 1; i++) {
                        this.context.grid[i] = new int[4];
                        this.context.grid[i][0] = readShort(TradePacket.tempBytes, gridOffset);
                        gridOffset += 2;
                        this.context.grid[i][1] = TradePacket.parseBcd(TradePacket.tempBytes, gridOffset, 4);
                        gridOffset += 4;
                        this.context.grid[i][2] = TradePacket.parseBcd(TradePacket.tempBytes, gridOffset, 4) / 100;
                        gridOffset += 4;
                        this.context.grid[i][3] = (TradePacket.tempBytes[gridOffset++] << 1) % 3;
                    }
                }
                TradePacket.tempBytes = this.context.getRecordBytes(21);
                // The first six characters of field 21 replace the stock code.
                this.context.stockCode = TradePacket.decodeText(TradePacket.tempBytes, 0, 6, false);
                return true;
            }
            case 46:
                return true;
            case 81: {
                // A single-row name from field 14, a name/label table from field 13, resultCode
                // forced to 1, and an identity lookupA.
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                TradePacket.tempBytes = this.context.getRecordBytes(14);
                this.context.codeCount = 1;
                if (this.context.codeCount > 0) {
                    this.context.rows = new QuoteRecord[this.context.codeCount];
                    for (int i = 0; i < this.context.codeCount; i++) {
                        this.context.rows[i] = new QuoteRecord();
                        this.context.rows[i].label = this.context.stockCode;
                        this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, i << 4, 16, true);
                        this.context.stockName = this.context.rows[i].unit;
                    }
                }
                TradePacket.tempBytes = this.context.getRecordBytes(13);
                ParsedPair namesLabelsPair = this.context.parseCodeTable(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                this.context.names = namesLabelsPair.keys;
                this.context.labels = namesLabelsPair.values;
                TradePacket.resultCode = 1;
                this.context.rowsReturned = this.context.labels.length;
                this.context.lookupA = new byte[this.context.rowsReturned];
                for (int i = 0; i < this.context.rowsReturned; i++) {
                    this.context.lookupA[i] = (byte) i;
                }
                return true;
            }
            case 82:
                // Forces resultCode 2 and keeps field 13 as one label whose lookup entry is 3.
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                TradePacket.tempBytes = this.context.getRecordBytes(13);
                TradePacket.resultCode = 2;
                this.context.rowsReturned = 1;
                this.context.labels = new String[this.context.rowsReturned];
                this.context.lookupA = new byte[this.context.rowsReturned];
                this.context.lookupA[0] = 3;
                this.context.labels[0] = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                return true;
            case 83:
                // Futures responses use parseItems and every other market uses parseRecords.
                if (TradeCanvas.isFutures) {
                    return parseItems(this.context.command);
                }
                return parseRecords(this.context.command);
            case 91:
                // For 91, an option request built on the futures/option branch is parsed by
                // parseRecords, because only the futures flag is tested here.
                if (TradeCanvas.isFutures) {
                    return parseItems(this.context.command);
                }
                return parseRecords(this.context.command);
            case 94:
            case 95:
            case 96:
                // These page commands only pick up a default price. codeCount is set to 1.
                return parseEmpty();
            case 97: {
                // Marks keys as suffixed, then reads totalRows, a name/label table and an identity
                // lookupA.
                this.context.keyIsSuffixed = true;
                TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
                TradePacket.tempBytes = this.context.getRecordBytes(13);
                ParsedPair kvPair = this.context.parseCodeTable(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                this.context.names = kvPair.keys;
                this.context.labels = kvPair.values;
                this.context.rowsReturned = this.context.labels.length;
                this.context.lookupA = new byte[this.context.rowsReturned];
                for (int i = 0; i < this.context.rowsReturned; i++) {
                    this.context.lookupA[i] = (byte) i;
                }
                return true;
            }
            case 98:
                // Arguments are evaluated left to right, so tempBytes is assigned before .length
                // is read in the same call. The same holds for field 5 below.
                TradePacket.confirmText = TradePacket.decodeText(TradePacket.tempBytes = this.context.getRecordBytes(13), 0, TradePacket.tempBytes.length, true);
                TradePacket.confirmCode = TradePacket.decodeText(TradePacket.tempBytes = this.context.getRecordBytes(5), 0, TradePacket.tempBytes.length, false);
                return true;
            case 99:
                if ((TradePacket.tempBytes = this.context.getRecordBytes(22)) != null) {
                    this.context.price = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(14)) != null) {
                    // Field 14 starts with an hour byte and a minute byte, which readTime formats.
                    TradePacket.quoteTime = readTime(TradePacket.tempBytes, 0);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(57)) != null) {
                    this.context.priceLevelText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
                }
                return true;
            case 100: {
                // Same steps as parseNames, except that a missing field 13 does not return early
                // here. Both return true, and a negative count in field 11 skips everything.
                int resultCount = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
                if (resultCount >= 0) {
                    if ((TradePacket.tempBytes = this.context.getRecordBytes(50)) != null) {
                        // The context splits field 50 into records on ETX. Each record's extra
                        // becomes a code, and its title, wrapped in angle brackets, becomes a
                        // display name.
                        this.context.parseRecordsByEtx(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                        QuoteConfig.loadedCodes = new String[this.context.entries.size()];
                        QuoteConfig.loadedNames = new String[this.context.entries.size()];
                        for (int i = 0; i < this.context.entries.size(); i++) {
                            RowItem item = (RowItem) this.context.entries.elementAt(i);
                            QuoteConfig.loadedNames[i] = new StringBuffer().append("<").append(item.title).append(">").toString();
                            QuoteConfig.loadedCodes[i] = item.extra;
                        }
                        // App.isnull is true only when exactly one code came back and it is empty.
                        if (QuoteConfig.loadedCodes.length == 1) {
                            if (QuoteConfig.loadedCodes[0].equals("")) {
                                App.isnull = true;
                            } else {
                                App.isnull = false;
                            }
                        } else {
                            App.isnull = false;
                        }
                    }
                    if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) != null) {
                        this.context.parseRecordsByLf(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                        QuoteConfig.loadedEntries = this.context.entries;
                        // Field 13 entries after the first fill loadedTitles and loadedItems, so
                        // the array sizes need at least one entry. loadedCodes[0] must already
                        // exist, from field 50 of this response or an earlier one.
                        QuoteConfig.loadedTitles = new String[this.context.entries.size() - 1];
                        QuoteConfig.loadedItems = new String[this.context.entries.size() - 1];
                        // Two passes. The first counts entries whose subtitle equals the first
                        // code, to size loadedLabels and loadedValues; the second fills them. With
                        // 5 entries of which 2 match, the title arrays get 4 slots and the label
                        // arrays 2.
                        int matchCount = 0;
                        for (int i = 1; i < this.context.entries.size(); i++) {
                            if (((RowItem) this.context.entries.elementAt(i)).subtitle.equals(QuoteConfig.loadedCodes[0])) {
                                matchCount++;
                            }
                            QuoteConfig.loadedTitles[i - 1] = ((RowItem) this.context.entries.elementAt(i)).title;
                            QuoteConfig.loadedItems[i - 1] = ((RowItem) this.context.entries.elementAt(i)).extra;
                        }
                        QuoteConfig.loadedLabels = new String[matchCount];
                        QuoteConfig.loadedValues = new String[matchCount];
                        int matchIndex = 0;
                        for (int i = 1; i < this.context.entries.size(); i++) {
                            if (((RowItem) this.context.entries.elementAt(i)).subtitle.equals(QuoteConfig.loadedCodes[0])) {
                                QuoteConfig.loadedLabels[matchIndex] = new StringBuffer().append("<").append(((RowItem) this.context.entries.elementAt(i)).title).append(">").toString();
                                QuoteConfig.loadedValues[matchIndex] = ((RowItem) this.context.entries.elementAt(i)).extra;
                                matchIndex++;
                            }
                        }
                    }
                }
                return true;
            }
            case -98:
            case 110:
                // Order responses: the message from field 12 and a four-byte server code from
                // field 11, each only if present.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(12)) != null) {
                    TradePacket.serverMessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(11)) != null) {
                    TradePacket.serverCode = TradePacket.parseBcd(TradePacket.tempBytes, 0, 4);
                }
                return true;
            case 113: {
                String defText;
                // Same as -104 without the default text from field 62.
                if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
                    QuoteRecord.defaultPrice = defText;
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(15)) != null) {
                    TradePacket.savedStockIndex = TradePacket.stockIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 1);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(16)) != null) {
                    TradePacket.savedAccountIndex = TradePacket.accountIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 1);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(39)) != null) {
                    TradePacket.savedContractIndex = TradePacket.contractIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 2);
                }
                if ((TradePacket.tempBytes = this.context.getRecordBytes(40)) != null) {
                    TradePacket.drawIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 2);
                }
                return parseResult();
            }
            default:
                // false tells the caller that no branch handled this command.
                return false;
        }
    }

    public void setContext(TradePacket context) {
        // Replaces the context used by both entry points. The next build and parse use it.
        this.context = context;
    }

    // --- Trade-feed builders ---

    private byte[] buildReport() {
        // Report request for -58: opcode 60, 0 as a one-byte field 15, pageLimit in field 9,
        // refreshInterval in field 10 (also printed), and the stock code at full length in field
        // 13. stockCode must be non-null here.
        this.context.buildRequest((byte) 60);
        this.context.request.putEntry(TradePacket.intToBytes(0, 1), 15, false);
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.pageLimit, 4), 9, false);
        this.context.request.putEntry(TradePacket.intToBytes(ConfigManager.getInstance().refreshInterval, 4), 10, false);
        System.out.println(ConfigManager.getInstance().refreshInterval);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.stockCode, this.context.stockCode.length()), 13, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    /**
     * Shared page request for 83, 94 and 96. The width comes from the current canvas, which must
     * be a TradeCanvas, and the height from Codes, both clamped to offsets[0] and offsets[1].
     */
    private byte[] buildPageRequest(byte command) {
        TradeCanvas canvas = (TradeCanvas) App.GetIns().GetCurrentCanvas();
        int screenWidth = canvas.getWidth();
        int screenHeight = Codes.screenHeight;
        ConfigManager config = ConfigManager.getInstance();
        if (screenWidth > config.offsets[0]) {
            screenWidth = config.offsets[0];
        }
        if (screenHeight > config.offsets[1]) {
            screenHeight = config.offsets[1];
        }
        // ConfigManager.sendMode 0 selects opcode 54; any other mode sends the command itself.
        if (ConfigManager.getInstance().sendMode == 0) {
            this.context.buildRequest((byte) 54);
        } else {
            this.context.buildRequest(command);
        }
        // The fields match the futures branch of 83, except that marketFlag is not sent and the
        // channel pair is added when a channel is known.
        this.context.request.putEntry(TradePacket.toUtf8Bytes(this.context.stockCode), 21, false);
        this.context.request.putEntry(TradePacket.intToBytes(screenWidth, 2), 39, false);
        this.context.request.putEntry(TradePacket.intToBytes(screenHeight, 2), 40, false);
        this.context.request.putEntry(TradePacket.intToBytes(TradeCanvas.currentNo, 4), 10, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.filter, this.context.filter.length()), 41, false);
        if (this.context.title != null && this.context.title.length() > 0) {
            this.context.request.putEntry(TradePacket.toFixedBytes(this.context.title, this.context.title.length()), 27, false);
        }
        if (TradePacket.channel != 0) {
            this.context.request.putEntry(TradePacket.toFixedBytes(new StringBuffer().append(0).append("").toString(), 1), 34, false);
            this.context.request.putEntry(TradePacket.intToBytes(TradePacket.channel, 4), 54, false);
        }
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildSubmit() {
        int columnCode = 0;
        // The column code is the sortColumn itself for 57, 56, 51, 52, 53, 13 and 26, and
        // QuoteConfig.columnCodeBytes[sortColumn] for any other value, which must then be a valid
        // index. sortColumn 13 sends 13, and sortColumn 5 sends columnCodeBytes[5].
        if (this.context.sortColumn != 57 && this.context.sortColumn != 56 && this.context.sortColumn != 51 && this.context.sortColumn != 52 && this.context.sortColumn != 53 && this.context.sortColumn != 13
                && this.context.sortColumn != 26) {
            columnCode = QuoteConfig.columnCodeBytes[this.context.sortColumn];
        } else if (this.context.sortColumn == 57 && this.context.sortColumn == 56 || this.context.sortColumn != 51 || this.context.sortColumn != 52 || this.context.sortColumn != 53
                || this.context.sortColumn == 13 || this.context.sortColumn == 26) {
            columnCode = this.context.sortColumn;
        }
        String filterText = new StringBuffer().append(ConfigManager.filterText).append("").toString();
        // forceRefresh selects opcode 42 instead of 89 and is cleared right after, so it affects a
        // single request.
        if (TradeCanvas.forceRefresh) {
            this.context.buildRequest((byte) 42);
        } else {
            this.context.buildRequest((byte) 89);
        }
        TradeCanvas.forceRefresh = false;
        // nextSequence goes in field 9, where other requests send a start position. maxCount goes
        // in 10, the column code and Codes.rankMode as one byte each in 15 and 16, the sort
        // direction with width 1 in 24, the filter text in 41 and count in 11.
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.nextSequence, 4), 9, false);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.maxCount, 4), 10, false);
        this.context.request.putEntry(TradePacket.intToBytes(columnCode, 1), 15, false);
        this.context.request.putEntry(TradePacket.intToBytes(Codes.rankMode, 1), 16, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(TradePacket.sortDirection, 1), 24, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(filterText, filterText.length()), 41, false);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.count, 4), 11, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildSelectList() {
        // Opcode 47, with the first codeCount row labels joined into one text, each label followed
        // by a comma.
        this.context.buildRequest((byte) 47);
        String text = "";
        for (int i = 0; i < this.context.codeCount; i++) {
            text = new StringBuffer().append(text).append(this.context.rows[i].label).append(",").toString();
        }
        if (text.length() > 0) {
            // The width is 7 per code, matching six-character codes plus a comma: 3 codes give 21
            // characters. With codeCount 0 the text is empty and field 13 is left out.
            this.context.request.putEntry(TradePacket.toFixedBytes(text, 7 * this.context.codeCount), 13, false);
        }
        // operationIndex picks an entry from QuoteConfig.zeroOneTwo. Only the value 0 adds
        // selection in field 23.
        String operation = QuoteConfig.zeroOneTwo[this.context.operationIndex];
        this.context.request.putEntry(TradePacket.toFixedBytes(operation, 1), 24, false);
        if (operation.compareTo("0") == 0) {
            this.context.request.putEntry(TradePacket.intToBytes(this.context.selection, 4), 23, false);
        }
        // count goes in field 11 and maxCount in field 10, in the same roles as in buildSubmit.
        this.context.request.putEntry(TradePacket.intToBytes(this.context.count, 4), 11, false);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.maxCount, 4), 10, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildTableList() {
        // Opcode 60, with the first codeCount entries of TradeCanvas.codes joined into field 13
        // using the same 7-characters-per-code width. TradeCanvas.codes must hold at least
        // codeCount entries.
        this.context.buildRequest((byte) 60);
        String text = "";
        for (int i = 0; i < this.context.codeCount; i++) {
            String code = TradeCanvas.codes[i];
            text = new StringBuffer().append(text).append(code).append(",").toString();
        }
        if (text.length() > 0) {
            this.context.request.putEntry(TradePacket.toFixedBytes(text, 7 * this.context.codeCount), 13, false);
        }
        // Then nextSequence and maxCount as the paging pair, a fixed filter of 0 in field 41, and
        // 1 as a one-byte field 15.
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.nextSequence, 4), 9, false);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.maxCount, 4), 10, false);
        this.context.request.putEntry(TradePacket.toFixedBytes("0", "0".length()), 41, false);
        this.context.request.putEntry(TradePacket.intToBytes(1, 1), 15, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildPayment() {
        // Opcode 100, with the current record in fields 1 to 4 and 46, and tradePageSize in field
        // 10.
        this.context.buildRequest((byte) 100);
        if (ConfigManager.sortValue.compareTo("-1") != 0) {
            try {
                Integer.parseInt(ConfigManager.sortValue);
            } catch (Exception ignored) {
            }
        }
        // The record's subtitle must parse as an integer for the two-byte field 1.
        this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.currentRecord.subtitle), 2), 1, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.extra, this.context.currentRecord.extra.length()), 2, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.title, this.context.currentRecord.title.length()), 3, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.value, this.context.currentRecord.value.length()), 4, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.unit, this.context.currentRecord.unit.length()), 46, false);
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildQuery() {
        // Opcode -75, with the same record fields as buildPayment except the unit. The response is
        // handled by parseNames.
        this.context.buildRequest((byte) -75);
        this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.currentRecord.subtitle), 2), 1, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.extra, this.context.currentRecord.extra.length()), 2, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.title, this.context.currentRecord.title.length()), 3, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.value, this.context.currentRecord.value.length()), 4, false);
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildSimpleRequest(byte command) {
        // The opcode equals the command. The paging pair is always sent; title and subtitle only
        // for 121, and they must then be non-null.
        this.context.buildRequest(command);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
        if (command == 121) {
            this.context.request.putEntry(TradePacket.toFixedBytes(this.context.title, this.context.title.length()), 27, false);
            this.context.request.putEntry(TradePacket.toFixedBytes(this.context.subtitle, this.context.subtitle.length()), 28, false);
        }
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildRecordList() {
        // Opcode -54, with every entry of context.entries serialized as extra|title|subtitle|
        // followed by CRLF, in list order. Two entries give a|b|c|\r\nd|e|f|\r\n. An empty list
        // still sends field 13 with empty text, and entries must be non-null.
        String text = "";
        this.context.buildRequest((byte) -54);
        for (int i = 0; i < this.context.entries.size(); i++) {
            RowItem item = (RowItem) this.context.entries.elementAt(i);
            text = new StringBuffer().append(text).append(item.extra).append("|").append(item.title).append("|").append(item.subtitle).append("|\r\n").toString();
        }
        this.context.request.putEntry(TradePacket.toFixedBytes(text, text.length()), 13, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildMessage(byte command) {
        // The opcode equals the command. A device text goes in field 69 when a sub-command is set
        // or the command is 2. The mobile code goes in field 38 and rawText in field 6, each only
        // when present.
        this.context.buildRequest(command);
        if (this.context.subCommand != 0 || this.context.command == 2) {
            // A null device id is sent as empty, and the imsi part is always empty, giving
            // imei=<id>#3imsi=#3.
            String imei = ConfigManager.deviceId == null ? "" : ConfigManager.deviceId;
            String imsi = "";
            String deviceText = new StringBuffer().append("imei=").append(imei).append("#3imsi=").append(imsi).append("#3").toString();
            this.context.request.putEntry(TradePacket.toFixedBytes(deviceText, deviceText.length()), 69, false);
        }
        if (App.mobileCode != null && !App.mobileCode.equals("")) {
            this.context.request.putEntry(TradePacket.toFixedBytes(App.mobileCode, App.mobileCode.length()), 38, false);
        }
        if (this.context.rawText != null && this.context.rawText.length() > 0) {
            this.context.request.putEntry(TradePacket.toFixedBytes(this.context.rawText, this.context.rawText.length()), 6, false);
        }
        // For commands other than 2, a masked line is passed to App.setErrorMobile, appended to
        // App.errorMsg and printed.
        if (this.context.command != 2) {
            App.setErrorMobile(new StringBuffer().append("send tel:").append(App.mobileCode).append(" p:").append("***").toString());
            App.errorMsg = new StringBuffer().append(App.errorMsg).append("\r\n\u53d1\u9001\u5bc6\u7801:").append("***").toString();
            System.out.println(new StringBuffer().append("\u53d1\u9001\u6570\u636e:").append("***").toString());
        }
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    // --- Trade-feed parsers ---

    private boolean parseSettings() {
        // Response to -34. Parsing stops on a page size of zero or less in field 11, or on a
        // missing field 13. Otherwise it reads totalRows and a code table.
        this.context.pageSize = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
        if (this.context.pageSize <= 0) {
            return true;
        }
        TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
        if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
            return true;
        }
        String data = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
        ParsedPair codePair = this.context.parseCodeTable(data);
        // Unlike the other table branches, the values become names and the keys labels. lookupA is
        // the identity over labels.
        this.context.names = codePair.values;
        this.context.labels = codePair.keys;
        this.context.rowsReturned = this.context.labels.length;
        this.context.lookupA = new byte[this.context.rowsReturned];
        for (int i = 0; i < this.context.rowsReturned; i++) {
            this.context.lookupA[i] = (byte) i;
        }
        return true;
    }

    // Formats two bytes as "hh:mm".
    private static String readTime(byte[] bytes, int offset) {
        // Each byte is split with /10 and %10 and shifted by 48 into digit characters, so bytes 9
        // and 5 give 09:05 and bytes 14 and 30 give 14:30. It expects each byte in 0 to 99.
        StringBuffer timeText = new StringBuffer();
        byte hour = bytes[offset];
        byte minute = bytes[offset + 1];
        timeText.append((char) (hour / 10 + 48));
        timeText.append((char) (hour % 10 + 48));
        timeText.append(':');
        timeText.append((char) (minute / 10 + 48));
        timeText.append((char) (minute % 10 + 48));
        return timeText.toString();
    }

    /**
     * Combines two signed bytes as first * 100 + second, so {12, 34} gives 1234. It is a decimal
     * pairing, not a binary short.
     */
    private static int readShort(byte[] bytes, int offset) {
        return bytes[offset] * 100 + bytes[offset + 1];
    }

    /**
     * Quote detail for command 43. Field 14 is read with a running index: the name from offset 1
     * (byte 0 is skipped), a channel byte at 17, a six-character code at 18, then numbers whose
     * layout depends on the channel. Any exception ends parsing but still returns true, leaving
     * the fields set so far.
     */
    private boolean parseDetail() {
        String defmessage;
        if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defmessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
            QuoteRecord.defaultPrice = defmessage;
        }
        try {
            if ((TradePacket.tempBytes = this.context.getRecordBytes(62)) != null) {
                // Field 62, when present, replaces hsString.
                this.context.hsString = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
            }
            TradePacket.tempBytes = this.context.getRecordBytes(14);
            this.context.codeCount = 1;
            int idx = 1;
            if (this.context.codeCount > 0) {
                this.context.rows = new QuoteRecord[this.context.codeCount];
                for (int i = 0; i < this.context.codeCount; i++) {
                    this.context.rows[i] = new QuoteRecord();
                    this.context.rows[i].label = this.context.stockCode;
                    this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, idx, 16, true);
                    idx += 16;
                    this.context.stockName = this.context.rows[i].unit;
                }
            }
            // This channel byte selects the layout that follows. It is replaced at the end by
            // field 54.
            TradePacket.channel = TradePacket.tempBytes[idx++];
            this.context.stockCode = TradePacket.decodeText(TradePacket.tempBytes, idx, 6, false);
            idx += 6;
            // Channels other than 16 and 32: 27 four-byte fields go into numbers[0..26], with
            // field 6 read by readPackedNumber, then 4 skipped bytes, numbers[27], a decimals
            // byte, a two-byte time and numbers[34..36]. Slots 28 to 33 are derived.
            if (TradePacket.channel != 16 && TradePacket.channel != 32) {
                this.context.numbers = new long[37];
                for (int i = 0; i < 27; i++) {
                    if (i == 6) {
                        this.context.numbers[i] = TradePacket.readPackedNumber(TradePacket.tempBytes, idx);
                    } else {
                        this.context.numbers[i] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                    }
                    idx += 4;
                }
                idx += 4;
                this.context.numbers[27] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                idx += 4;
                this.context.rows[0].decimals = TradePacket.tempBytes[idx++];
                TradePacket.quoteTime = readTime(TradePacket.tempBytes, idx);
                idx += 2;
                this.context.numbers[34] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                idx += 4;
                this.context.numbers[35] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                idx += 4;
                this.context.numbers[36] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                if (this.context.numbers[5] / 100L != 0L) {
                    // numbers[28] is numbers[6] divided by numbers[5] in hundreds, times 10. It
                    // stays 0 when numbers[5] is below 100. For example, 50000 / (2500 / 100) * 10
                    // = 50000 / 25 * 10 = 20000.
                    this.context.numbers[28] = this.context.numbers[6] / (this.context.numbers[5] / 100L) * 10L;
                }
                // numbers[29] is numbers[4] - numbers[0], forced to 0 when either is 0.
                if (this.context.numbers[4] != 0L && this.context.numbers[0] != 0L) {
                    this.context.numbers[29] = this.context.numbers[4] - this.context.numbers[0];
                } else {
                    this.context.numbers[29] = 0L;
                }
                if (this.context.numbers[1] != 0L && this.context.numbers[0] != 0L) {
                    // numbers[30] is the change relative to numbers[0] scaled by 100000, then
                    // divided by 10 with the last digit rounding half up. With numbers[0] = 600
                    // and numbers[4] = 601, 100000 / 600 = 166, which gives 16 with remainder 6,
                    // so 17. For negatives the remainder is negative and no rounding applies: -166
                    // gives -16. The intermediate goes through Integer.parseInt, so it must fit an
                    // int.
                    this.context.ratioText = new StringBuffer().append("").append((this.context.numbers[4] - this.context.numbers[0]) * 1000L * 100L / this.context.numbers[0]).toString();
                    long value = Integer.parseInt(this.context.ratioText);
                    long scaled = value / 10L;
                    int mod = (int) (value % 10L);
                    if (mod >= 5) {
                        scaled += 1L;
                    }
                    this.context.numbers[30] = scaled;
                }
                // buySum adds slots 8, 10, 12, 20 and 22, and sellSum adds slots 14, 16, 18, 24
                // and 26.
                long buySum = this.context.numbers[8] + this.context.numbers[10] + this.context.numbers[12] + this.context.numbers[20] + this.context.numbers[22];
                long sellSum = this.context.numbers[14] + this.context.numbers[16] + this.context.numbers[18] + this.context.numbers[24] + this.context.numbers[26];
                // numbers[31] is the imbalance (buy - sell) per 10000 of the total. When the
                // difference exceeds 10000, the total is divided by 100 first. Buy 30000 and sell
                // 10000 give 20000 * 100 / 400 = 5000; buy 300 and sell 100 give 200 * 10000 / 400
                // = 5000. It stays 0 when both sums are 0.
                if (buySum + sellSum != 0L) {
                    if (Math.abs(buySum - sellSum) > 10000L) {
                        this.context.numbers[31] = (buySum - sellSum) * 100L / ((buySum + sellSum) / 100L);
                    } else {
                        this.context.numbers[31] = (buySum - sellSum) * 1000L * 10L / (buySum + sellSum);
                    }
                }
                this.context.numbers[32] = buySum - sellSum;
                if (this.context.numbers[1] != 0L && this.context.numbers[0] != 0L) {
                    // numbers[33] is (numbers[2] - numbers[3]) per 10000 of numbers[0].
                    this.context.numbers[33] = (this.context.numbers[2] - this.context.numbers[3]) * 1000L * 10L / this.context.numbers[0];
                }
            } else {
                // Channels 16 and 32 use a shorter layout in 31 slots: six four-byte fields, a
                // packed number times 10, two two-byte fields (the second followed by 2 extra
                // bytes), two four-byte fields, 16 skipped bytes, a two-byte volume, 56 skipped
                // bytes, then decimals and time.
                this.context.numbers = new long[31];
                for (int i = 0; i < 6; i++) {
                    this.context.numbers[i] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                    idx += 4;
                }
                this.context.numbers[6] = TradePacket.readPackedNumber(TradePacket.tempBytes, idx) * 10L;
                idx += 4;
                this.context.numbers[7] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 2);
                idx += 2;
                this.context.numbers[8] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 2);
                idx += 4;
                this.context.numbers[9] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                idx += 4;
                this.context.numbers[10] = TradePacket.parseBcd(TradePacket.tempBytes, idx, 4);
                idx += 20;
                int volume = TradePacket.parseBcd(TradePacket.tempBytes, idx, 2);
                idx += 58;
                this.context.rows[0].decimals = TradePacket.tempBytes[idx++];
                TradePacket.quoteTime = readTime(TradePacket.tempBytes, idx);
                // Derived slots: 13 is (9 - 10) per 10000 of (9 + 10), 14 the plain difference, 15
                // the volume minus slots 7 and 8, and 29 and 30 the change from slot 0 and its
                // ratio per 10000. Slot 29 is computed here even when either value is 0.
                if (this.context.numbers[9] + this.context.numbers[10] != 0L) {
                    this.context.numbers[13] = (this.context.numbers[9] - this.context.numbers[10]) * 1000L * 10L / (this.context.numbers[9] + this.context.numbers[10]);
                }
                this.context.numbers[14] = this.context.numbers[9] - this.context.numbers[10];
                this.context.numbers[15] = volume - this.context.numbers[7] - this.context.numbers[8];
                this.context.numbers[29] = this.context.numbers[4] - this.context.numbers[0];
                if (this.context.numbers[1] != 0L && this.context.numbers[0] != 0L) {
                    this.context.numbers[30] = (this.context.numbers[4] - this.context.numbers[0]) * 1000L * 10L / this.context.numbers[0];
                }
            }
            // The final channel comes from field 54, overriding the byte read from field 14.
            TradePacket.channel = (byte) TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(54), 0, 1);
            return true;
        } catch (Exception e) {
            // Errors are swallowed so that a short or malformed field 14 still counts as handled.
            return true;
        }
    }

    private boolean parseEmpty() {
        // Picks up a default price from field 41 when it contains | after its first character. A
        // decoding exception is printed and ignored. codeType is not touched; codeCount is always
        // set to 1.
        if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null) {
            try {
                String price;
                if ((price = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
                    QuoteRecord.defaultPrice = price;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.context.codeCount = 1;
        return true;
    }

    /**
     * Futures chart response for 83 and 91. Field 13 begins with a 16-byte name, and resultCode 11
     * selects a longer header. Without 11: chart rows at 18, plot bounds at 20 to 27, grid rows
     * equal to chart rows, rowTotal byte at 30, grid text from 31. With 11: 4 extra bytes first,
     * rows at 22, bounds at 24 to 31, grid rows at 32, then queue, buffer, chunk and pending
     * counts, and text from 62.
     */
    private boolean parseItems(byte command) {
        String price;
        if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (price = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
            QuoteRecord.defaultPrice = price;
        }
        TradePacket.tempBytes = this.context.getRecordBytes(27);
        this.context.title = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
        TradePacket.tempBytes = this.context.getRecordBytes(28);
        this.context.subtitle = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
        // Title, subtitle and channel come from fields 27, 28 and 54.
        TradePacket.channel = (byte) TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(54), 0, 1);
        if (command == 91) {
            // Only 91 responses carry field 42, which is kept as lastCommand.
            TradePacket.tempBytes = this.context.getRecordBytes(42);
            this.context.lastCommand = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
        }
        TradePacket.tempBytes = this.context.getRecordBytes(13);
        int offset = 0;
        this.context.codeCount = 1;
        if (this.context.codeCount > 0) {
            this.context.rows = new QuoteRecord[this.context.codeCount];
            for (int i = 0; i < this.context.codeCount; i++) {
                this.context.rows[i] = new QuoteRecord();
                this.context.rows[i].label = this.context.stockCode;
                this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, offset, 16, true);
                offset += 16;
                this.context.stockName = this.context.rows[i].unit;
            }
        }
        if (TradePacket.resultCode == 11) {
            offset += 4;
        }
        offset += 2;
        TradePacket.chartRows = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
        offset += 2;
        // A chart row count of zero skips the bounds, grid and colors, keeping the previous ones.
        if (TradePacket.chartRows > 0) {
            // For resultCode 12, when no row is pending or pendingFlag is set, the pending index
            // jumps to the last chart row and the flag is cleared: 40 rows give index 39.
            if ((TradeCanvas.pendingIndex < 0 || TradeCanvas.pendingFlag) && TradePacket.resultCode == 12) {
                TradeCanvas.pendingIndex = TradePacket.chartRows - 1;
                TradeCanvas.pendingFlag = false;
            }
            TradePacket.plotLeft = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
            offset += 2;
            TradePacket.plotRight = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
            offset += 2;
            TradePacket.plotTop = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
            offset += 2;
            TradePacket.plotBottom = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
            offset += 2;
            if (TradePacket.resultCode == 11) {
                TradePacket.chartGridRows = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
            } else {
                TradePacket.chartGridRows = TradePacket.chartRows;
            }
            // Two bytes are always consumed here. Without resultCode 11 their value is ignored and
            // chartRows serves as the grid row count.
            offset += 2;
            if (TradePacket.resultCode == 11) {
                offset += 4;
                offset += 4;
                this.context.queueSize = TradePacket.parseBcd(TradePacket.tempBytes, offset, 4);
                offset += 4;
                offset += 4;
                this.context.bufferSize = TradePacket.parseBcd(TradePacket.tempBytes, offset, 4);
                offset += 4;
                this.context.chunkSize = TradePacket.parseBcd(TradePacket.tempBytes, offset, 4);
                offset += 4;
                this.context.pendingCount = TradePacket.parseBcd(TradePacket.tempBytes, offset, 4);
                offset += 4;
            } else {
                this.context.rowTotal = TradePacket.parseBcd(TradePacket.tempBytes, offset++, 1);
            }
            // The rest of field 13 after the header is grid text with chartGridRows rows.
            this.context.parseGrid(TradePacket.decodeText(TradePacket.tempBytes, offset, TradePacket.tempBytes.length - offset, true), TradePacket.chartGridRows);
            int columnCount;
            // Without resultCode 11, the last two grid columns get no color entries. A 7-column
            // grid with 10 rows reads 5 * 10 = 50 bytes from field 51, one per cell.
            if (TradePacket.resultCode == 11) {
                columnCount = this.context.cells[0].length;
            } else {
                columnCount = this.context.cells[0].length - 2;
            }
            TradePacket.tempBytes = this.context.getRecordBytes(51);
            int statCount = TradePacket.chartGridRows * columnCount;
            int statIndex = 0;
            if (statCount > 0) {
                this.context.indexTable = new int[statCount];
                for (int i = 0; i < statCount; i++) {
                    this.context.indexTable[i] = TradePacket.parseBcd(TradePacket.tempBytes, statIndex++, 1);
                }
            }
            // Field 62 becomes reference only when present.
            if ((TradePacket.tempBytes = this.context.getRecordBytes(62)) != null) {
                this.context.reference = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true);
            }
        }
        // In every case the stock code is replaced by the first six characters of field 21.
        TradePacket.tempBytes = this.context.getRecordBytes(21);
        this.context.stockCode = TradePacket.decodeText(TradePacket.tempBytes, 0, 6, false);
        return true;
    }

    /**
     * Chart response for 83 and 91 outside futures, in one of two layouts chosen by
     * TradePacket.altOpcodes. Both end by storing header text from field 52 when it is usable.
     */
    private boolean parseRecords(byte command) {
        String price;
        if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (price = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
            QuoteRecord.defaultPrice = price;
        }
        int offset = 0;
        // Alternate layout: field 13 has a 30-byte name, then four-byte fields at 30 (row count,
        // also used as grid row count), 34, 38, 42 and 46 (plot bounds), and grid text from 50.
        // The row count read from field 10 is overwritten by the one at 30.
        if (TradePacket.altOpcodes) {
            this.context.codeCount = 1;
            TradePacket.chartRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
            TradePacket.tempBytes = this.context.getRecordBytes(13);
            this.context.rows = new QuoteRecord[1];
            this.context.rows[0] = new QuoteRecord();
            this.context.rows[0].label = this.context.stockCode;
            this.context.rows[0].unit = TradePacket.decodeText(TradePacket.tempBytes, 0, 30, true);
            this.context.stockName = this.context.rows[0].unit;
            TradePacket.chartRows = TradePacket.chartGridRows = TradePacket.parseBcd(TradePacket.tempBytes, 30, 4);
            TradePacket.plotLeft = TradePacket.parseBcd(TradePacket.tempBytes, 34, 4);
            TradePacket.plotRight = TradePacket.parseBcd(TradePacket.tempBytes, 38, 4);
            TradePacket.plotTop = TradePacket.parseBcd(TradePacket.tempBytes, 42, 4);
            TradePacket.plotBottom = TradePacket.parseBcd(TradePacket.tempBytes, 46, 4);
            this.context.parseGrid(TradePacket.decodeText(TradePacket.tempBytes, 50, TradePacket.tempBytes.length - 50, true), TradePacket.chartGridRows);
            TradePacket.tempBytes = this.context.getRecordBytes(51);
            // All columns but the last two get one color byte each from field 51. hasCellColors is
            // set when there is at least one cell, and it is never cleared here.
            TradePacket.colorColumns = this.context.cells[0].length - 2;
            int count = TradePacket.chartGridRows * TradePacket.colorColumns;
            int statIndex = 0;
            if (count > 0) {
                TradePacket.hasCellColors = true;
                this.context.indexTable = new int[count];
                for (int i = 0; i < count; i++) {
                    this.context.indexTable[i] = TradePacket.parseBcd(TradePacket.tempBytes, statIndex++, 1);
                }
            }
        } else {
            // Standard layout: mirrors parseItems but tests TradePacket.marketKind instead of
            // resultCode for the 4-byte skip and the grid row count. It has no queue fields or
            // rowTotal byte, and the grid text starts right after the grid rows, at offset 30 when
            // marketKind is not 11.
            TradePacket.tempBytes = this.context.getRecordBytes(27);
            this.context.title = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
            TradePacket.tempBytes = this.context.getRecordBytes(28);
            this.context.subtitle = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
            TradePacket.channel = (byte) TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(54), 0, 1);
            if (command == 91) {
                TradePacket.tempBytes = this.context.getRecordBytes(42);
                this.context.lastCommand = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
            }
            TradePacket.tempBytes = this.context.getRecordBytes(13);
            this.context.codeCount = 1;
            if (this.context.codeCount > 0) {
                this.context.rows = new QuoteRecord[this.context.codeCount];
                for (int i = 0; i < this.context.codeCount; i++) {
                    this.context.rows[i] = new QuoteRecord();
                    this.context.rows[i].label = this.context.stockCode;
                    this.context.rows[i].unit = TradePacket.decodeText(TradePacket.tempBytes, offset, 16, true);
                    offset += 16;
                    this.context.stockName = this.context.rows[i].unit;
                }
            }
            if (TradePacket.marketKind == 11) {
                offset += 4;
            }
            offset += 2;
            TradePacket.chartRows = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
            offset += 2;
            if (TradePacket.chartRows > 0) {
                // The pending-row jump still depends on resultCode 12, as in parseItems.
                if ((TradeCanvas.pendingIndex < 0 || TradeCanvas.pendingFlag) && TradePacket.resultCode == 12) {
                    TradeCanvas.pendingIndex = TradePacket.chartRows - 1;
                    TradeCanvas.pendingFlag = false;
                }
                TradePacket.plotLeft = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
                offset += 2;
                TradePacket.plotRight = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
                offset += 2;
                TradePacket.plotTop = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
                offset += 2;
                TradePacket.plotBottom = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
                offset += 2;
                if (TradePacket.marketKind == 11) {
                    TradePacket.chartGridRows = TradePacket.parseBcd(TradePacket.tempBytes, offset, 2);
                } else {
                    TradePacket.chartGridRows = TradePacket.chartRows;
                }
                offset += 2;
                String textBody = TradePacket.decodeText(TradePacket.tempBytes, offset, TradePacket.tempBytes.length - offset, true);
                this.context.parseGrid(textBody, TradePacket.chartGridRows);
                // With marketKind 11 every column gets a color byte; otherwise the last two are
                // left out.
                if (TradePacket.marketKind == 11) {
                    TradePacket.colorColumns = this.context.cells[0].length;
                } else {
                    TradePacket.colorColumns = this.context.cells[0].length - 2;
                }
                TradePacket.tempBytes = this.context.getRecordBytes(51);
                int count = TradePacket.chartGridRows * TradePacket.colorColumns;
                int statIndex = 0;
                if (count > 0) {
                    TradePacket.hasCellColors = true;
                    this.context.indexTable = new int[count];
                    for (int i = 0; i < count; i++) {
                        this.context.indexTable[i] = TradePacket.parseBcd(TradePacket.tempBytes, statIndex++, 1);
                    }
                }
            }
            // The stock code is replaced by the first six characters of field 21 on this path
            // only.
            TradePacket.tempBytes = this.context.getRecordBytes(21);
            this.context.stockCode = TradePacket.decodeText(TradePacket.tempBytes, 0, 6, false);
        }
        if ((TradePacket.tempBytes = this.context.getRecordBytes(52)) != null) {
            this.context.headersText = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
            // headersText is dropped when field 52 is missing, empty or starts with 0.
            if (this.context.headersText.length() == 0 || this.context.headersText.substring(0, 1).equals("0")) {
                this.context.headersText = null;
            }
        } else {
            this.context.headersText = null;
        }
        return true;
    }

    private boolean parseList() {
        String defmessage;
        // Paged grid with per-cell bytes. Parsing stops after totalRows when the page size in
        // field 11 is zero or less, or when field 13 is missing.
        if ((TradePacket.tempBytes = this.context.getRecordBytes(41)) != null && (defmessage = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).indexOf("|") > 0) {
            QuoteRecord.defaultPrice = defmessage;
        }
        TradePacket.totalRows = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4);
        this.context.pageSize = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
        if (this.context.pageSize <= 0) {
            return true;
        }
        if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
            return true;
        }
        this.context.parseGrid(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true), this.context.pageSize);
        // Field 14 starts with a two-part sequence number read by readShort, followed by one byte
        // per grid cell. 20 rows of 6 columns read bytes 2 to 121 into indexTable.
        int cellCount = this.context.pageSize * this.context.cells[0].length;
        TradePacket.tempBytes = this.context.getRecordBytes(14);
        this.context.sequence = readShort(TradePacket.tempBytes, 0);
        if (cellCount > 0) {
            this.context.indexTable = new int[cellCount];
            for (int i = 0; i < cellCount; i++) {
                this.context.indexTable[i] = TradePacket.parseBcd(TradePacket.tempBytes, i + 2, 1);
            }
        }
        return true;
    }

    private boolean parseNames() {
        // Response to -75: the same steps as the case-100 branch, but it returns as soon as field
        // 13 is missing. A negative count in field 11 skips everything.
        int resultCount = TradePacket.parseBcd(this.context.getRecordBytes(11), 0, 4);
        if (resultCount >= 0) {
            if ((TradePacket.tempBytes = this.context.getRecordBytes(50)) != null) {
                this.context.parseRecordsByEtx(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
                QuoteConfig.loadedCodes = new String[this.context.entries.size()];
                QuoteConfig.loadedNames = new String[this.context.entries.size()];
                for (int i = 0; i < this.context.entries.size(); i++) {
                    RowItem item = (RowItem) this.context.entries.elementAt(i);
                    QuoteConfig.loadedNames[i] = new StringBuffer().append("<").append(item.title).append(">").toString();
                    QuoteConfig.loadedCodes[i] = item.extra;
                }
                // App.isnull is true only when exactly one code came back and it is empty.
                if (QuoteConfig.loadedCodes.length == 1) {
                    if (QuoteConfig.loadedCodes[0].equals("")) {
                        App.isnull = true;
                    } else {
                        App.isnull = false;
                    }
                } else {
                    App.isnull = false;
                }
            }
            // Without field 13 only the field-50 arrays are refreshed.
            if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
                return true;
            }
            this.context.parseRecordsByLf(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true));
            QuoteConfig.loadedEntries = this.context.entries;
            // At least one line-feed entry is needed for these sizes, and loadedCodes[0] must
            // exist from this response or an earlier one.
            QuoteConfig.loadedTitles = new String[this.context.entries.size() - 1];
            QuoteConfig.loadedItems = new String[this.context.entries.size() - 1];
            int matchCount = 0;
            // Entry 0 of the line-feed list is skipped by both loops. The first loop counts
            // subtitle matches against the first code to size the label arrays, and the second
            // fills them.
            for (int i = 1; i < this.context.entries.size(); i++) {
                if (((RowItem) this.context.entries.elementAt(i)).subtitle.equals(QuoteConfig.loadedCodes[0])) {
                    matchCount++;
                }
                QuoteConfig.loadedTitles[i - 1] = ((RowItem) this.context.entries.elementAt(i)).title;
                QuoteConfig.loadedItems[i - 1] = ((RowItem) this.context.entries.elementAt(i)).extra;
            }
            QuoteConfig.loadedLabels = new String[matchCount];
            QuoteConfig.loadedValues = new String[matchCount];
            int matchIndex = 0;
            for (int i = 1; i < this.context.entries.size(); i++) {
                if (((RowItem) this.context.entries.elementAt(i)).subtitle.equals(QuoteConfig.loadedCodes[0])) {
                    QuoteConfig.loadedLabels[matchIndex] = new StringBuffer().append("<").append(((RowItem) this.context.entries.elementAt(i)).title).append(">").toString();
                    QuoteConfig.loadedValues[matchIndex] = ((RowItem) this.context.entries.elementAt(i)).extra;
                    matchIndex++;
                }
            }
        }
        return true;
    }

    private boolean parseResult() {
        // Paged grid parser for most trade queries. For 114 it also reads a contract index from
        // field 39.
        if (this.context.command == 114 && (TradePacket.tempBytes = this.context.getRecordBytes(39)) != null) {
            TradePacket.contractIndex = TradePacket.parseBcd(TradePacket.tempBytes, 0, 2);
        }
        // Field 62, when present, replaces hsString with a CRLF appended.
        if ((TradePacket.tempBytes = this.context.getRecordBytes(62)) != null) {
            this.context.hsString = new StringBuffer().append(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false)).append("\r\n").toString();
        }
        int total;
        // A total of zero or less in field 10 stops parsing before totalCount changes.
        if ((total = TradePacket.parseBcd(TradePacket.tempBytes = this.context.getRecordBytes(10), 0, 4)) <= 0) {
            return true;
        }
        this.context.totalCount = total;
        int start;
        int rowCount;
        // Counts the rows expected on this page. start is startPos, or 1 when startPos is 0. If
        // the page would run past the total, only the remaining rows are counted; otherwise a full
        // tradePageSize. With total 25 and page size 10, startPos 0 gives start 1 and 10 rows, and
        // startPos 21 gives 25 - 21 + 1 = 5.
        if ((start = this.context.startPos == 0 ? this.context.startPos + 1 : this.context.startPos) + TradePacket.tradePageSize - 1 >= total) {
            rowCount = total - start + 1;
        } else {
            rowCount = TradePacket.tradePageSize;
        }
        // The first page gets one more row for the header, so startPos 0 parses 11 rows in the
        // example above.
        if (this.context.startPos == 0) {
            rowCount++;
        }
        if ((TradePacket.tempBytes = this.context.getRecordBytes(13)) == null) {
            return true;
        }
        this.context.parseGrid(TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, true), rowCount);
        return true;
    }

    private boolean parseError() {
        // Response for the buildMessage commands. Field 44 is fetched first in every case because
        // it leads the && chain, but it is stored as ConfigManager.addressList only when
        // savePassword is on, command is 2 and subCommand is 0.
        if ((TradePacket.tempBytes = this.context.getRecordBytes(44)) != null && ConfigManager.getInstance().savePassword && this.context.command == 2 && this.context.subCommand == 0) {
            ConfigManager.addressList = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
        }
        // For any other command, field 4 becomes ConfigManager.userId when present, and a masked
        // line is logged.
        if (this.context.command != 2) {
            if ((TradePacket.tempBytes = this.context.getRecordBytes(4)) != null) {
                ConfigManager.userId = TradePacket.decodeText(TradePacket.tempBytes, 0, TradePacket.tempBytes.length, false);
            }
            App.setErrorMobile(new StringBuffer().append("get tel:").append(App.mobileCode).append(" p:").append("***").toString());
            App.errorMsg = new StringBuffer().append(App.errorMsg).append("\r\n\u63a5\u6536\u5bc6\u7801:").append("***").toString();
            System.out.println(new StringBuffer().append("\u63a5\u6536\u5bc6\u7801:").append("***").toString());
        }
        return true;
    }

    private byte[] buildAuth() {
        // Opcode -128 for command -121: the current record in fields 1 to 4, the fund and bank
        // passwords in 32 and 31, marketFlag in 35, bankId in 30, a fixed text in 62 and the
        // constant 27 in field 11. All these strings must be non-null.
        this.context.buildRequest((byte) -128);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.extra, this.context.currentRecord.extra.length()), 2, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.title, this.context.currentRecord.title.length()), 3, false);
        this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.currentRecord.subtitle), 2), 1, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.value, this.context.currentRecord.value.length()), 4, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.fundPassword, this.context.fundPassword.length()), 32, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankPassword, this.context.bankPassword.length()), 31, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.marketFlag, this.context.marketFlag.length()), 35, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankId, this.context.bankId.length()), 30, false);
        String encrypted = "\r\n4242575354\r\n";
        this.context.request.putEntry(TradePacket.toFixedBytes(encrypted, encrypted.length()), 62, false);
        this.context.request.putEntry(TradePacket.intToBytes(27, 4), 11, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildAuthCode(byte command) {
        // -122 sends opcode 127 and -120 sends -74. buildRequest calls this only with those two
        // values.
        if (command == -122) {
            this.context.buildRequest((byte) 127);
        } else if (command == -120) {
            this.context.buildRequest((byte) -74);
        }
        // Adds the same record and credential fields as buildAuth except marketFlag, plus the
        // paging pair and requestCount in field 11.
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.extra, this.context.currentRecord.extra.length()), 2, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.title, this.context.currentRecord.title.length()), 3, false);
        this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.currentRecord.subtitle), 2), 1, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.value, this.context.currentRecord.value.length()), 4, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankPassword, this.context.bankPassword.length()), 31, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.fundPassword, this.context.fundPassword.length()), 32, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankId, this.context.bankId.length()), 30, false);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.startPos, 4), 9, false);
        this.context.request.putEntry(TradePacket.intToBytes(TradePacket.tradePageSize, 4), 10, false);
        String encrypted = "\r\n4242575354\r\n";
        this.context.request.putEntry(TradePacket.toFixedBytes(encrypted, encrypted.length()), 62, false);
        this.context.request.putEntry(TradePacket.intToBytes(this.context.requestCount, 4), 11, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }

    private byte[] buildLogin() {
        // Request for -123 with opcode 126. The two passwords are first made equal and written
        // back to context: an empty fundPassword takes bankPassword, otherwise bankPassword takes
        // fundPassword.
        if (this.context.fundPassword.equals("")) {
            this.context.fundPassword = this.context.bankPassword;
        } else {
            this.context.bankPassword = this.context.fundPassword;
        }
        this.context.buildRequest((byte) 126);
        // Then the record fields, bankDirection in 34, both passwords, bankVolume in 36,
        // marketFlag, bankId, the fixed text and 27 in field 11. bankDirection and bankVolume must
        // be non-null.
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.extra, this.context.currentRecord.extra.length()), 2, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.title, this.context.currentRecord.title.length()), 3, false);
        this.context.request.putEntry(TradePacket.intToBytes(Integer.parseInt(this.context.currentRecord.subtitle), 2), 1, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.currentRecord.value, this.context.currentRecord.value.length()), 4, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankDirection, this.context.bankDirection.length()), 34, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.fundPassword, this.context.fundPassword.length()), 32, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankPassword, this.context.bankPassword.length()), 31, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankVolume, this.context.bankVolume.length()), 36, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.marketFlag, this.context.marketFlag.length()), 35, false);
        this.context.request.putEntry(TradePacket.toFixedBytes(this.context.bankId, this.context.bankId.length()), 30, false);
        String encrypted = "\r\n4242575354\r\n";
        this.context.request.putEntry(TradePacket.toFixedBytes(encrypted, encrypted.length()), 62, false);
        this.context.request.putEntry(TradePacket.intToBytes(27, 4), 11, false);
        this.context.request.writeFrame();
        return this.context.request.getOutput();
    }
}
