/*
 * Decides what the current stockState calls for and then does it. One path is a local step that
 * fills the input fields primary, secondary, tertiary and quaternary and advances with nextStep.
 * The other builds a TradePacket from stockState, accountState, stockConfig and TradeSettings,
 * binds it to a PacketHandler and enqueues it on the NetworkClient. Gating checks run first and
 * may divert to a password prompt, or park the current state in nextState or pendingRequest and
 * switch accountState to request 560 or 550. After the gates, requestType selects a group and
 * requestCode selects the branch. Branches that return early never reach the shared send steps at
 * the end. Any exception is printed and reported through callback.
 */
package app.stock;

import java.util.Calendar;

/**
 * Declares no fields of its own, so every unqualified field that sendRequest reads or writes comes
 * from Codes; the rest are static members of App, TradeSettings, TradePacket and ServerList.
 */
public class BaseScreen extends Codes {

    /**
     * toBackground is passed on to reloadSession and sendMarketRequest, copied into
     * packet.checkVersion, and used to pick the NetworkClient instance, so one flag steers the
     * whole request.
     */
    public final void sendRequest(boolean toBackground) {
        try {
            // Runs for every request code before any gate, so it sees codes that are later
            // diverted or handled locally.
            TradeCanvas.checkCode(stockState.requestCode);
		    // Until App.isPWChecked or loginDone is true, every code except 408 is turned into a
		    // password prompt and nothing is sent. Code 408 is exempt, so it can always get
		    // through this gate.
		    if(! App.isPWChecked   && ( !loginDone) && stockState.requestCode !=408 ){	
                requestPassword();
				return;
			}
			// remember this state and run request 560 first
			if(! TradeSettings.hasAccount &&(! TradeSettings.hasTrade) && stockState.requestCode !=560 && stockState.requestCode !=546){
				     // The pending state is parked in nextState and accountState switches to 560.
				     // Codes 560 and 546 are exempt from this check; otherwise 560 would keep
				     // diverting to itself.
				     nextState = stockState;
                     accountState.SetRequest(560);
			       return;
		    }
            // Stays null in every branch that returns early; any branch that falls through to the
            // send steps must assign it first.
            TradePacket packet = null;
            // Type 20 is handed to reloadSession as a whole, and no packet is built here.
            if (stockState.requestType == 20) {
                reloadSession(toBackground);
                return;
            } else if (stockState.requestType == 10) {
                // Codes 606 to 609 send nothing. They copy stockCode into primary and inputValue,
                // and 606 also sets tertiary to "0" before nextStep.
                if (stockState.requestCode ==606 || stockState.requestCode ==607 || stockState.requestCode ==608 || stockState.requestCode ==609) {
                    primary = stockCode;
                    stockState.inputValue = primary;
                    if (stockState.requestCode == 606)
                        tertiary = "0";
                    nextStep();
                    return;
                } else {
                    // Every other type-10 code is handed to sendMarketRequest with the same
                    // background flag.
                    sendMarketRequest(toBackground);
                    return;
                }
            } else if (stockState.requestType == 11) {
				// itemTable.key becomes selStock below, so with no table the request is dropped
				// silently.
				if(itemTable == null) return;
				// With a custom parameter, opcode 83 is always used and the request type is
				// recorded in App.temppm and TradePacket.customRequest. This is also the only case
				// that binds to connectionTarget further down.
				if (useCustomParam) {
					packet = new TradePacket((byte) 83, stockState.pageNo, callback);
					App.temppm = stockState.requestType;
					packet.server = ServerList.entries[TradeSettings.serverIndex];
					packet.selStock = itemTable.key;
					packet.fromValue = loginParam;
					TradePacket.customRequest = stockState.requestType;
					// ch is "0" when stockConfig.extra holds any text and "1" when it is empty.
					if (stockConfig.extra.length() > 0)
						packet.ch = "0";
					else
						packet.ch = "1";
					saveState();
				}else {
					// Without the custom parameter, the opcode depends on state. tradeMode 0 gives
					// 83. Any other mode gives 96 when stockState.loggedIn is true, and 94
					// otherwise.
					if (stockConfig.tradeMode == 0)
						packet = new TradePacket((byte) 83, stockState.pageNo, callback);
					else if (stockState.loggedIn)
						packet = new TradePacket((byte) 96, stockState.pageNo, callback);
					else
						packet = new TradePacket((byte) 94, stockState.pageNo, callback);
					// serverIndex must lie inside ServerList.entries; an index out of range throws
					// and ends up in the catch block.
					packet.server = ServerList.entries[TradeSettings.serverIndex];
					packet.selStock = itemTable.key;
					packet.fromValue = loginParam;
					// Sets static TradePacket fields, so they apply to whatever later reads them
					// and not only to this packet.
					TradePacket.request = stockState.requestType;
					TradePacket.para = false;
				}
            } else if (stockState.requestType == 30) {
                // Type 30 marks the screen as waiting and sends opcode 40 carrying the current
                // selection index.
                waiting = true;
                packet = new TradePacket((byte) 40, stockState.pageNo, callback);
                packet.selectedIndex = stockConfig.selectedIndex;
            }else if (stockState.requestType ==50){
				// remember this state and run request 550 first
				if(!App.Jylogin && stockState.requestCode !=546 && stockState.requestCode !=560 && stockState.requestCode !=817 && stockState.requestCode !=555 && stockState.requestCode !=565 && stockState.requestCode !=566 && stockState.requestCode !=626 && stockState.requestCode !=627 && stockState.requestCode !=561 && stockState.requestCode !=630){
					// Unless App.Jylogin is set, the state is parked in pendingRequest and the
					// flow switches to 550. The listed codes are exempt, and 550 itself is type
					// 55, so it is never caught here.
					pendingRequest = stockState;
                    accountState.SetRequest(550);
					return;
				}			
                // Points the selection at the last row of a page: with rowsPerPage 10 it becomes
                // 9. Every type-50 packet then carries this value through bCurrTransNum.
                stockConfig.selectedIndex = rowsPerPage - 1;
                waitingData = false;
                // Code 512 stops with a message when App.isnull is set. Because this test comes
                // first, 512 only reaches the clearing branch below when isnull is false.
                if (stockState.requestCode == 512 && App.isnull) {
                    showMessage("银行账号为空,是否重新获取！");
                    return;
                } else if (stockState.requestCode == 511 || stockState.requestCode == 565 || stockState.requestCode ==159 
					 || stockState.requestCode ==512 || stockState.requestCode ==160 || stockState.requestCode ==621 || stockState.requestCode ==161 || stockState.requestCode ==555 || stockState.requestCode ==557  || stockState.requestCode ==513 || stockState.requestCode == 514 || stockState.requestCode == 700) {
                    // These codes send nothing. They blank all four fields and the input value so
                    // the next step starts empty.
                    primary = secondary = tertiary = quaternary = "";
                    stockState.inputValue = "";
                    nextStep();
                    return;
                } else if (stockState.requestCode == 161) {
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    tertiary = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    secondary = formatDate(y, m, d, 7);
                    stockState.inputValue = primary;
					nextStep();
                    return;
                } else if (stockState.requestCode == 903) {
                    // Bank fields are copied from accountState, and the session object travels in
                    // requestType; code 901 below fills the same set.
                    packet = new TradePacket((byte) -121, stockState.pageNo, callback);
                    packet.requestType = sessionState;
                    packet.bankDirection = accountState.BankDirection;
                    packet.initdate = accountState.BankIndent;
                    packet.moneyType = accountState.MONEYTYPE;
                    packet.down = accountState.FetchPassword;
                    packet.selName = accountState.BANKPASSWORD;
                    packet.pwdOrYb = accountState.BANKVOLUME;

                } else if (stockState.requestCode == 501 || stockState.requestCode == 502) {
                    // The stock code must be exactly six characters, so a five-character code is
                    // replaced by an empty string before it becomes the input.
                    if (stockCode.length() != 6)
                        stockCode = "";
                    stockState.inputValue = stockCode;
                    primary = stockState.inputValue;
                    nextStep();
                    return;
                } else if (stockState.requestCode == 612) {
                    // Sends primary and secondary as a from/to pair, together with the current
                    // selection index.
                    packet = new TradePacket((byte) 121, stockState.pageNo, callback);
                    packet.fromValue = primary;
                    packet.toValue = secondary;
                    TradePacket.bCurrTransNum = stockConfig.selectedIndex;
                } else if (stockState.requestCode == 503) {
                    packet = new TradePacket((byte) 113, stockState.pageNo, callback);
                    TradePacket.bCurrTransNum = stockConfig.selectedIndex;
                } else if (stockState.requestCode == 610) {
                    packet = new TradePacket((byte) -104, stockState.pageNo, callback);
                } else if (stockState.requestCode == 901) {
                    packet = new TradePacket((byte) -123, stockState.pageNo, callback);
                    packet.requestType = sessionState;
                    packet.bankDirection = accountState.BankDirection;
                    packet.initdate = accountState.BankIndent;
                    packet.moneyType = accountState.MONEYTYPE;
                    packet.down = accountState.FetchPassword;
                    packet.selName = accountState.BANKPASSWORD;
                    packet.pwdOrYb = accountState.BANKVOLUME;
                } else if (stockState.requestCode == 902) {
                    packet = new TradePacket((byte) -122, stockState.pageNo, callback);
                    // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    // Each field is filled only when empty. secondary gets formatDate with 7, and
                    // tertiary gets the year followed by twoDigits of month and day, so values the
                    // user entered are kept.
                    if (secondary.compareTo("") == 0)
                        secondary = formatDate(y, m, d, 7);
                    if (tertiary.compareTo("") == 0)
                        tertiary = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    packet.fromValue = secondary;
                    packet.toValue = tertiary;
                    packet.requestType = sessionState;
                    packet.initdate = accountState.BankIndent;
                    packet.selName = accountState.BANKPASSWORD;
                    packet.down = accountState.FetchPassword;
                } else if (stockState.requestCode == 503) {
                    packet = new TradePacket((byte) 113, stockState.pageNo, callback);
                    TradePacket.bCurrTransNum = stockConfig.selectedIndex;
                } else if (stockState.requestCode == 610) {
                    packet = new TradePacket((byte) -104, stockState.pageNo, callback);
                    TradePacket.bCurrTransNum = stockConfig.selectedIndex;
                } else if (stockState.requestCode == 504 || stockState.requestCode == 529) {
					// This is a two-pass flow. The first pass, while App.ifRequest is false, sets
					// the flag, restores page, table and row from the saved state, reselects the
					// account and advances without sending. A later pass with the flag set sends
					// opcode 117.
					if (!App.ifRequest) {
                        App.ifRequest = true;
                        stockState.pageNo = stockState.getSavedState().pageNo;
                        stockState.tableData = stockState.getSavedState().tableData;
                        stockState.selectedRow = stockState.getSavedState().selectedRow;
                        stockState.stockIndex = accountState.stockIndex;
                        accountIndex = accountState.accountIndex;
                        selectAccount(accountIndex, stockState.stockIndex);
                        nextStep();
                        return;
                    }
                    packet = new TradePacket((byte) 117, stockState.pageNo, callback);
                    // Recomputed here because the restore pass above may run in between; the value
                    // is again the last row of a page.
                    stockConfig.selectedIndex = rowsPerPage - 1;
                    TradePacket.bCurrTransNum = stockConfig.selectedIndex;
                } else if (stockState.requestCode == 505) {
                    packet = new TradePacket((byte) 116, stockState.pageNo, callback);
                } else if (stockState.requestCode == 506) {
                    packet = new TradePacket((byte) 114, stockState.pageNo, callback);

                } else if (stockState.requestCode == 509 || stockState.requestCode == 600) {
                    // Both ends of the range get the same formatDate result with argument 1.
                    secondary = primary = formatDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE), 1);
                    stockState.inputValue = primary;
                    nextStep();
                    return;
                } else if (stockState.requestCode == 508) {
                    // secondary gets the compact year-month-day form, and primary gets formatDate
                    // with 30. The branch for 507, 626 and 627 below does the same with 7.
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    secondary = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    primary = formatDate(y, m, d, 30);
                    stockState.inputValue = primary;
                    nextStep();
                    return;
                } else if (stockState.requestCode == 507 || stockState.requestCode ==626 || stockState.requestCode ==627) {
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    secondary = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    primary = formatDate(y, m, d, 7);
                    stockState.inputValue = primary;
                    nextStep();
                    return;
                } else if (stockState.requestCode == 548) {
                    packet = new TradePacket((byte) 123, stockState.pageNo, callback);
                    packet.fromValue = primary;
                    packet.toValue = secondary;
                } else if (stockState.requestCode == 515) {
                    // maxRetry is sent as aPrice, next to primary as appendText and secondary as
                    // pAskVol.
                    packet = new TradePacket((byte) 112, stockState.pageNo, callback);
                    packet.appendText = primary;
                    packet.pAskVol = secondary;
                    packet.aPrice = maxRetry;
                } else if (stockState.requestCode == 566) {
                    // Same field mapping as 515 but with a different opcode and without aPrice.
                    packet = new TradePacket((byte) -51, stockState.pageNo, callback);
                    packet.appendText = primary;
                    packet.pAskVol = secondary;
                } else if (stockState.requestCode == 516) {
                    packet = new TradePacket((byte) 125, stockState.pageNo, callback);
                    packet.fromValue = primary;
                    packet.toValue = secondary;
                } else if (stockState.requestCode == 517) {
                    packet = new TradePacket((byte) 115, stockState.pageNo, callback);
                    packet.fromValue = primary;
                    packet.toValue = secondary;
                } else if (stockState.requestCode == 598) {
                    // Page 0 is raised to 1, so paging starts at 1. With an empty primary, the
                    // list comes from buildAccountList(true) and nothing is sent.
                    waitingData = true;
                    if (stockState.pageNo == 0)
                        stockState.pageNo = 1;
					stockView.selectedRow = 1;
                    if (primary.compareTo("") == 0) {
                        stockView.setItems(buildAccountList(true));
                        return;
                    }
                    // When a stock is given in primary, it is sent as selStock and stockCode is
                    // cleared so it is not reused.
                    packet = new TradePacket((byte) -97, stockState.pageNo, callback);
                    stockCode = "";
					packet.selStock = primary;
					packet.accountName = accountState.dealAccountName;
					packet.font = titleColor;                    
					
                } else if (stockState.requestCode == 518) {
					waitingData = true;
					if (stockState.pageNo == 0)
						stockState.pageNo = 1;
					// The selection is reset to row 1 when the last selected row differs from the
					// current one, or when it was 0 with an empty filter. Otherwise the user's row
					// is kept.
					if (ListState.lastSelectedRow != stockView.selectedRow|| (ListState.lastSelectedRow == 0&& stockView.filterText.equals("")))
						stockView.selectedRow = 1;
					if (primary.compareTo("") == 0) {
						stockView.setItems(buildDealList(true));
						return;
					}
					packet = new TradePacket((byte) -106, stockState.pageNo, callback);
					stockCode = "";
					packet.selStock = primary;
					packet.accountName = accountState.dealAccountName;
					packet.font = titleColor;                    
                } else if (stockState.requestCode == 522) {
                    waitingData = true;
                    if (stockState.pageNo == 0)
                        stockState.pageNo = 1;
                    // Same pattern as 518: an empty primary shows buildOrderList(true) locally,
                    // and a non-empty one sends opcode -105.
                    if (primary.compareTo("") == 0) {
                        stockView.setItems(buildOrderList(true));
                        return;
                    }
                    packet = new TradePacket((byte) -105, stockState.pageNo, callback);
                    stockCode = "";
					packet.selStock = primary;
					packet.accountName = accountState.dealAccountName;
					packet.font = titleColor;  
                } else if (stockState.requestCode == 519 || stockState.requestCode == 523) {
                    // accountState.price may be null, so primary is turned into "" before it
                    // becomes the input value. priceValue keeps the raw value, which may be null.
                    primary = accountState.price;
					priceValue = accountState.price;
                    if (primary == null)
                        primary = "";
                    secondary = "";
                    stockState.inputValue = primary;
                    // screenType 1 is set only on this path, before the step advances.
                    stockState.screenType = 1;
                    nextStep();
                    return;
                } else if (stockState.requestCode == 520 || stockState.requestCode == 524 || stockState.requestCode == 597) {
                    resetFields();
                    nextStep();
                    return;
                } else if (stockState.requestCode == 577 || stockState.requestCode == 578) {
                    String msg;
                    // For 577 the confirmation text lists account, stock code, name, direction,
                    // price and quantity, one per CRLF-separated line. For 578 it is a fixed
                    // prompt. Either way only a confirm is shown and nothing is sent.
                    if (stockState.requestCode == 577)
                        msg = new StringBuffer().append("账号:").append(accountState.dealAccountName).append("\r\n").append("股票代码:").append(stockCode).append("\r\n").append("股票名称:").append(stockName).append("\r\n").append("方向:").append(accountState.direction).append("\r\n").append("价格:").append(accountState.dealPrice).append("\r\n").append("数量:").append(accountState.dealNum).append("\r\n").append("是否同意发出该笔委托?\r\n[确定*]键同意,[#返回]键不同意.").toString();
                    else
                        msg = "是否退出交易?\r\n[确定*]键同意,[#返回]键不同意.";
                    showConfirm(msg);
                    nextStep();
                    return;
                } else if (stockState.requestCode == 521 || stockState.requestCode == 525 || stockState.requestCode == 596) {
                    // 596 uses opcode -98 and the others use 110. All three carry stockCode with
                    // the deal fields from accountState.
                    if (stockState.requestCode == 596)
                        packet = new TradePacket((byte) -98, stockState.pageNo, callback);
                    else
                        packet = new TradePacket((byte) 110, stockState.pageNo, callback);
                    packet.selStock = stockCode;
                    packet.dealPrice = accountState.dealPrice;
                    packet.dealNum = accountState.dealNum;
                    packet.accountName = accountState.dealAccountName;
                    packet.accountType = accountState.dealAccountType;
                    packet.direction = accountState.direction;
                } else if (stockState.requestCode == 526) {
                    clearSelection();
                    nextStep();
                    return;
                } else if (stockState.requestCode == 527) {
                    // Sends the batch entries held in accountState.commBatchEntrust.
                    packet = new TradePacket((byte) 120, stockState.pageNo, callback);
					packet.batchEntrust = accountState.commBatchEntrust;     
                } else if (stockState.requestCode == 528) {
                    clearBatch();
                    nextStep();
                    return;
                } else if (stockState.requestCode == 902) {
                    packet = new TradePacket((byte) -122, stockState.pageNo, callback);
                    packet.fromValue = secondary;
                    packet.toValue = tertiary;
                    packet.requestType = sessionState;
                    packet.selName = accountState.BANKPASSWORD;
                } else if (stockState.requestCode == 510) {
                    packet = new TradePacket((byte) 122, stockState.pageNo, callback);
                } else if (stockState.requestCode == 561) {
                    // Code 561 ends here with no packet; it is also exempt from the login gate
                    // above.
                    return;
                } else if (stockState.requestCode == 546) {
                    // Uses the int constructor rather than a byte opcode. Clearing isPWChecked
                    // means the password gate applies again to later requests unless loginDone is
                    // set.
                    packet = new TradePacket(10000, stockState.pageNo, callback);
                    packet.appendText = TradeSettings.sessionKey;
                    App.isPWChecked = false;
                    primary = secondary = "";
                } else if (stockState.requestCode == 560 || stockState.requestCode == 817) {
                    // Builds a one-column table with a fixed label in row 0 and account names from
                    // accountTable column 0 below it. Three accounts give four rows.
                    stockState.tableData = new String[TradeSettings.accountTable.length + 1][1];
                    stockState.tableData[0][0] = "自动拨号";

                    for (int i = 1; i < TradeSettings.accountTable.length + 1; i++) {
                        stockState.tableData[i][0] = TradeSettings.accountTable[i - 1][0];
                    }
                    fillLists();
                    // For 560 the selected row is the account whose column 1 equals accountNumber
                    // as a string. The last match wins, no match leaves row 0, and autoDial 1
                    // forces row 0. For 817, autoDial is used directly as the row.
                    if (stockState.requestCode == 560) {
                        stockState.selectedRow = 0;
                        for (int i = 1; i <= TradeSettings.accountTable.length; i++) {
                            if (TradeSettings.accountTable[i - 1][1].equals(new StringBuffer().append(TradeSettings.accountNumber).append("").toString())) {
                                stockState.selectedRow = i;
                            }
                        }
						if(TradeSettings.autoDial == 1)   stockState.selectedRow = 0;
                    } else
                        stockState.selectedRow = TradeSettings.autoDial;
                    // Integer division gives the page that holds the selected row: row 12 with
                    // rowsPerPage 10 is page 1.
                    stockState.page = stockState.selectedRow / rowsPerPage;
                    nextStep();
                    return;
                }
            } else if (stockState.requestType == 55) {
                if (stockState.requestCode == 550) {
                    // When 550 is reached without a parked state, a fresh RequestState with code
                    // 500 becomes the pending request, so pendingRequest is never null after this.
                    if (pendingRequest == null) {
                        pendingRequest = new RequestState();
                        pendingRequest.requestCode = 500;
                    }
                    packet = new TradePacket((byte) -53, stockState.pageNo, callback);
                    stockState.screenType = 2;
                } else if (stockState.requestCode == 552) {
                    packet = new TradePacket((byte) -56, stockState.pageNo, callback);
                } else if (stockState.requestCode == 553) {
                    packet = new TradePacket((byte) -55, stockState.pageNo, callback);
                    // appendIndex must be a valid index into stockState.appendOptions; otherwise
                    // the lookup throws and is caught. The same holds for 583.
                    packet.appendOption = stockState.appendOptions[accountState.appendIndex];
                } else if (stockState.requestCode == 815) {
                    // When useCurrentQuote is false and quoteHeader holds more than one character
                    // 13, the fields come from entry menuIndex of errorLines, split on character
                    // 124. That entry needs at least four parts, or the access throws and is
                    // caught.
                    if (!useCurrentQuote && countChar(TradeSettings.quoteHeader, 13) > 1) {
                        String[] strings = splitFields((String) TradeSettings.errorLines.elementAt(menuIndex), 124);
                        stockState.inputValue = strings[0];
                        quaternary = strings[1];
                        secondary = strings[2];
                        tertiary = strings[3];
                    } else {
                        stockState.inputValue = stockCode;
                        quaternary = stockName;
                        if (inputText != null) {
                            // The same inputText is formatted twice with width 5; only the boolean
                            // flag differs between the secondary and tertiary values.
                            secondary = TradeSettings.formatPrice(inputText, 5, true);
                            tertiary = TradeSettings.formatPrice(inputText, 5, false);
                        } else {
                            secondary = "";
                            tertiary = "";
                        }
						// When the saved state was 813, 814 or 815, the values just copied are
						// blanked again so that request starts empty.
						if(stockState.getSavedState().requestCode ==815 || stockState.getSavedState().requestCode ==814 || stockState.getSavedState().requestCode ==813){
							stockState.inputValue = secondary = tertiary = quaternary = "";
						}
                    }
					showMessage(stockState.selectedAccount);
                    nextStep();
                    return;
                } else if (stockState.requestCode == 554) {
                    // Copies the chosen account name and type from accountState into stockState
                    // before showing the name; 584 does the same.
                    stockState.selectedAccount = accountState.accountName;
                    stockState.accountType = accountState.accountType;
					showMessage(stockState.selectedAccount);
                    nextStep();
                    return;
                } else if (stockState.requestCode == 558) {
				
					// An empty accountId stops here with a message, so opcode 100 is only sent for
					// a session that has an account.
					if (sessionState.accountId.length() == 0) {
						showMessage("请添加账户！");
						return;
					}
					packet = new TradePacket((byte) 100, stockState.pageNo, callback);
					packet.appendText = TradeSettings.sessionKey;
					packet.requestType = sessionState;
                } else if (stockState.requestCode == 559) {
                	// Walks backwards so that removeElementAt does not shift rows still to be
                	// checked. Invisible rows are removed from selectedItems itself, not from a
                	// copy.
                	for(int i=selectedItems.size()-1;i>=0;i--){
                		RowItem rowItem=(RowItem) selectedItems.elementAt(i);
                		if(!rowItem.visible) selectedItems.removeElementAt(i);
                	}
                    packet = new TradePacket((byte) -54, stockState.pageNo, callback);
					packet.bytes = selectedItems;
                } else if (stockState.requestCode == 208) {
                    // Sends currentRow as the requestType of the packet; 210 and 238 use the same
                    // pattern with other opcodes.
                    packet = new TradePacket((byte) -48, stockState.pageNo, callback);
                    packet.requestType = new RowItem();
                    packet.requestType = currentRow;
                } else if (stockState.requestCode == 210) {
                    packet = new TradePacket((byte) -46, stockState.pageNo, callback);
                    packet.requestType = new RowItem();
                    packet.requestType = currentRow;
                } else if (stockState.requestCode == 582) {
                    packet = new TradePacket((byte) -26, stockState.pageNo, callback);
                } else if (stockState.requestCode == 583) {
                    packet = new TradePacket((byte) -25, stockState.pageNo, callback);
                    packet.appendOption = stockState.appendOptions[accountState.appendIndex];
                } else if (stockState.requestCode == 584) {
                    stockState.selectedAccount = accountState.accountName;
                    stockState.accountType = accountState.accountType;
					showMessage(stockState.selectedAccount);
                    nextStep();
                   return;
                } else if (stockState.requestCode == 585) {
                    // Blanks the fields and input, then shows the selected account and advances
                    // without sending.
                    primary = secondary = tertiary = stockState.inputValue = "";
                    showMessage(stockState.selectedAccount);
                    nextStep();
                    return;
                } else if (stockState.requestCode == 238) {
                    packet = new TradePacket((byte) -18, stockState.pageNo, callback);
                    packet.requestType = new RowItem();
                    packet.requestType = currentRow;
                }
            } else if (stockState.requestType == 56) {
                // Type 56 always sends opcode 31, whatever the request code.
                packet = new TradePacket((byte) 31, stockState.pageNo, callback);
            }
			
            // Every packet that reaches this point sets the static bCurrTransNum from the
            // selection index; for type 50 that is the value set near the top of that group.
            TradePacket.bCurrTransNum = stockConfig.selectedIndex;
            // Only custom-parameter type-11 requests are bound to connectionTarget; every other
            // packet gets null.
            if (stockState.requestType == 11 && useCustomParam)
                packet.bindConnection(new PacketHandler(), connectionTarget);
            else
                packet.bindConnection(new PacketHandler(), null);
			packet.checkVersion = toBackground;
            // dirty is cleared only once a packet is ready to enqueue; any exception before this
            // point leaves it as it was.
            stockState.dirty = false;
            // The queue used depends on toBackground, the same flag copied into checkVersion.
            NetworkClient.getInstance(toBackground).enqueue(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // The report carries the exception text and message, followed by requestType and
            // requestCode, so a failure can be traced to its branch.
            callback.reportError(new StringBuffer().append(e.toString()).append(";").append(e.getMessage()).append(",MakeTransTool,d.bigType=").append(stockState.requestType).append(",d.tnum=").append(stockState.requestCode).toString());
        }
    }

}
