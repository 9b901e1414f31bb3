/*
 * Builds and sends one trade-server request for the page's current menu state, or handles that
 * state locally when no request is needed. sendRequest first applies login gates, then branches on
 * state.menuType and state.column. Many cases only reset or prefill the input strings (inputText,
 * dateFrom, dateTo, name, state.fieldValue) and call refresh. Others fill a ConnectCallback with a
 * command byte plus values taken from navigator, table, account or loginState. A request that gets
 * through reaches a shared tail that attaches a ResponseHandler, records the table row and
 * enqueues it with RequestDispatcher.
 */
package app.trade;

import java.util.Calendar;

public class StockTablePage extends ScreenMetrics
{

	/**
	 * waitForReply is stored on the request and also picks which RequestDispatcher instance
	 * receives it. Every path returns nothing, so a caller cannot tell whether a request was sent,
	 * handled locally or blocked. Branches that return early leave state.modified as it was.
	 */
	public final void sendRequest(boolean waitForReply) {
		try {
			// Logging happens before any gate, so actions that are blocked or handled locally are
			// recorded too.
			FunctionLog.record(state.column);

			// First gate: unless the password check has passed or tempLoginEnabled is set, only
			// column 408 gets through. Every other column ends in truncate.
			if (!App.isPWChecked && !tempLoginEnabled
					&& state.column != 408) {
				truncate();
				return;
			}
			// Second gate: without trade access or a login, the current state is parked in
			// pendingState and the navigator is sent to 560. Columns 560 and 546 are exempt so
			// that the navigation target itself is not redirected again.
			if (!TradeSettings.hasTrade && !TradeSettings.isLoggedIn
					&& state.column != 560 && state.column != 546) {
				pendingState = state;
				navigator.SetRequest(560);
				return;
			}
			// Menu types 20 and 10 are delegated or handled locally and never reach the shared
			// send tail.
			if (state.menuType == 20) {
				sendQuery(waitForReply);
				return;
			}
			if (state.menuType == 10) {
				// Only columns 606–609 of menu type 10 stay here; they copy stockCode into the
				// input field instead of sending a list request.
				if (state.column != 606 && state.column != 607
						&& state.column != 608 && state.column != 609) {
					sendListRequest(waitForReply);
					return;
				}
				inputText = stockCode;
				state.fieldValue = inputText;
				if (state.column == 606) {
					// Column 606 alone also forces dateTo to "0" before the refresh.
					dateTo = "0";
				}
				refresh();
				return;
			}
			// send stays null until a branch assigns it; the shared tail at the end dereferences
			// it.
			ConnectCallback send = null;
			if (state.menuType == 11) {
				// No account means nothing to send, so the method returns silently without
				// touching state.modified.
				if (account == null) {
					return;
				}
				// On the secondary path the command is always 83 and the state is captured. This
				// is also the only path whose handler later receives listener.
				if (useSecondary) {
					send = new ConnectCallback((byte) 83, state.arg, display);
					App.temppm = state.menuType;
					send.colors = SampleList.colors[TradeSettings.currentAccountIndex];
					send.code = account.code;
					send.startDate = sessionInfo;
					ConnectCallback.lastBigType = state.menuType;
					// passwordFlag is "0" when the table holds a password and "1" when it is
					// empty.
					if (table.password.length() > 0) {
						send.passwordFlag = "0";
					} else {
						send.passwordFlag = "1";
					}

					captureState();
				} else {
					// Outside the secondary path the command byte depends on the table: 83 for
					// queryMode 0, else 96 or 94 depending on additionalDataList.
					if (table.queryMode == 0) {
						send = new ConnectCallback((byte) 83, state.arg,
								display);
					} else if (state.additionalDataList) {
						send = new ConnectCallback((byte) 96, state.arg,
								display);
					} else {
						send = new ConnectCallback((byte) 94, state.arg,
								display);
					}
					send.colors = SampleList.colors[TradeSettings.currentAccountIndex];
					send.code = account.code;
					send.startDate = sessionInfo;
					ConnectCallback.lastType = state.menuType;
					ConnectCallback.sendFlag = false;
				}
			} else if (state.menuType == 30) {
				// Menu type 30 marks that a page was requested and carries the current table row
				// in the request.
				pageRequested = true;
				send = new ConnectCallback((byte) 40, state.arg, display);
				send.rowIndex = table.rowIndex;
			} else if (state.menuType == 50) {
				// A third gate for menu type 50: without App.Jylogin, the state is saved in
				// savedState and the navigator moves to 550. The listed columns are exempt, mostly
				// login and account screens.
				if (!App.Jylogin
						&& state.column != 546 && state.column != 560
						&& state.column != 817 && state.column != 555
						&& state.column != 565 && state.column != 566
						&& state.column != 626 && state.column != 627
						&& state.column != 561 && state.column != 630) {

					savedState = state;
					navigator.SetRequest(550);
					return;
				}
				// Points the table at the last row of a page, for example row 9 when pageSize is
				// 10. Several later branches copy this into ConnectCallback.currentRow.
				table.rowIndex = pageSize - 1;
				requiresInput = false;
				// Column 512 with App.isnull shows an alert and sends nothing.
				if ((state.column == 512) && App.isnull) {
					showAlert("银行账号为空,是否重新获取！");
					return;
				}
				// These columns open with all input fields cleared and send no request. Because
				// 161 is in this list, the later column-161 date branch is never reached.
				if (state.column == 511 || state.column == 565
						|| state.column == 159 || state.column == 512
						|| state.column == 160 || state.column == 621
						|| state.column == 161 || state.column == 555
						|| state.column == 557 || state.column == 513
						|| state.column == 514 || state.column == 700) {
					inputText = "";
					dateFrom = "";
					dateTo = "";
					name = "";
					state.fieldValue = "";
					refresh();
					return;
				}

				if (state.column == 161) {
					int year = Calendar.getInstance().get(Calendar.YEAR);
					int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					int day = Calendar.getInstance().get(Calendar.DATE);

					// dateTo is built from the year followed by pad(month) and pad(day).
					// Calendar.MONTH counts from 0, so 1 is added first.
					dateTo = String.valueOf(year) + pad(month) + pad(day);
					dateFrom = formatDate(year, month, day, 7);

					state.fieldValue = inputText;
					refresh();
					return;
				}
				if (state.column == 903) {
					send = new ConnectCallback((byte) -121, state.arg,
							display);
					send.loginState = loginState;
					send.bankDirection = navigator.BankDirection;
					send.bankIndent = navigator.BankIndent;
					send.moneyType = navigator.MONEYTYPE;
					send.fetchPassword = navigator.FetchPassword;
					send.bankPassword = navigator.BANKPASSWORD;
					send.bankVolume = navigator.BANKVOLUME;
				} else if (state.column == 501
						|| state.column == 502) {
					// Any stockCode that is not exactly 6 characters is cleared before it is used
					// to prefill the field.
					if (stockCode.length() != 6) {
						stockCode = "";
					}
					state.fieldValue = stockCode;
					inputText = state.fieldValue;
					refresh();
					return;
				} else {
					if (state.column == 612) {
						send = new ConnectCallback((byte) 121,
								state.arg, display);
						send.startDate = inputText;
						send.endDate = dateFrom;
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 503) {
						send = new ConnectCallback((byte) 113,
								state.arg, display);
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 610) {
						send = new ConnectCallback((byte) -104,
								state.arg, display);
					} else if (state.column == 901) {
						send = new ConnectCallback((byte) -123,
								state.arg, display);
						send.loginState = loginState;
						send.bankDirection = navigator.BankDirection;
						send.bankIndent = navigator.BankIndent;
						send.moneyType = navigator.MONEYTYPE;
						send.fetchPassword = navigator.FetchPassword;
						send.bankPassword = navigator.BANKPASSWORD;
						send.bankVolume = navigator.BANKVOLUME;
					} else if (state.column == 902) {

						send = new ConnectCallback((byte) -122,
								state.arg, display);
						int year = Calendar.getInstance().get(
								Calendar.YEAR);
						int month = Calendar.getInstance().get(
								Calendar.MONTH) + 1;
						int day = Calendar.getInstance()
								.get(Calendar.DATE);
						if (dateFrom.compareTo("") == 0) {
							dateFrom = formatDate(year, month, day, 7);
						}
						if (dateTo.compareTo("") == 0) {

							dateTo = String.valueOf(year) + pad(month)
									+ pad(day);
						}
						send.startDate = dateFrom;
						send.endDate = dateTo;
						send.loginState = loginState;
						send.bankIndent = navigator.BankIndent;
						send.bankPassword = navigator.BANKPASSWORD;
						send.fetchPassword = navigator.FetchPassword;
					} else if (state.column == 503) {
						send = new ConnectCallback((byte) 113,
								state.arg, display);
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 610) {
						send = new ConnectCallback((byte) -104,
								state.arg, display);
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 504
							|| state.column == 529) {
						if (!App.ifRequest) {
							App.ifRequest = true;
							// On the first visit App.ifRequest is set and the arg, options and
							// status index are copied from the previous state, along with the
							// stock and account index from the navigator. The page then refreshes
							// without sending. Only a later call, with ifRequest already true,
							// sends command 117.
							state.arg = state.previousState().arg;
							state.options = state.previousState().options;
							state.statusIndex = state.previousState().statusIndex;

							state.stockIndex = navigator.stockIndex;
							accountIndex = navigator.accountIndex;
							setAccount(accountIndex, state.stockIndex);
							refresh();
							return;
						}
						send = new ConnectCallback((byte) 117,
								state.arg, display);
						table.rowIndex = pageSize - 1;
						ConnectCallback.currentRow = table.rowIndex;
					} else if (state.column == 505) {
						send = new ConnectCallback((byte) 116,
								state.arg, display);
					} else if (state.column == 506) {
						send = new ConnectCallback((byte) 114,
								state.arg, display);
					} else {
						if (state.column == 509 || state.column == 600) {
							// Columns 509 and 600 prefill both dateFrom and inputText from today's
							// date via formatDate with offset 1, and send nothing.
							dateFrom = inputText = formatDate(
									Calendar.getInstance().get(Calendar.YEAR),
									Calendar.getInstance().get(Calendar.MONTH) + 1,
									Calendar.getInstance().get(Calendar.DATE), 1);
							state.fieldValue = inputText;
							refresh();

							return;
						} else if (state.column == 508) {
							int year = Calendar.getInstance().get(
									Calendar.YEAR);
							int month = Calendar.getInstance().get(
									Calendar.MONTH) + 1;
							int day = Calendar.getInstance()
									.get(Calendar.DATE);
							// Columns 508, 507, 626 and 627 put today's compact date in dateFrom
							// and a formatDate result in inputText, with offset 30 for 508 and 7
							// for the others. The later send branches 548, 516 and 517 read these
							// two fields in the order inputText then dateFrom.
							dateFrom = String.valueOf(year) + pad(month)
									+ pad(day);

							inputText = formatDate(year, month, day, 30);

							state.fieldValue = inputText;
							refresh();
							return;
						} else if (state.column == 507
								|| state.column == 626
								|| state.column == 627) {
							int year = Calendar.getInstance().get(
									Calendar.YEAR);
							int month = Calendar.getInstance().get(
									Calendar.MONTH) + 1;
							int day = Calendar.getInstance()
									.get(Calendar.DATE);
							dateFrom = String.valueOf(year) + pad(month)
									+ pad(day);

							inputText = formatDate(year, month, day, 7);

							state.fieldValue = inputText;
							refresh();
							return;
						} else if (state.column == 548) {
							send = new ConnectCallback((byte) 123,
									state.arg, display);
							send.startDate = inputText;
							send.endDate = dateFrom;
						} else if (state.column == 515) {
							send = new ConnectCallback((byte) 112,
									state.arg, display);
							send.key = inputText;
							send.value = dateFrom;
							// sortOrder travels with the request as seqNo; only column 515 sends
							// it.
							send.seqNo = sortOrder;
						} else if (state.column == 566) {
							send = new ConnectCallback((byte) -51,
									state.arg, display);
							send.key = inputText;
							send.value = dateFrom;
						} else if (state.column == 516) {
							send = new ConnectCallback((byte) 125,
									state.arg, display);
							send.startDate = inputText;
							send.endDate = dateFrom;
						} else if (state.column == 517) {
							send = new ConnectCallback((byte) 115,
									state.arg, display);
							send.startDate = inputText;
							send.endDate = dateFrom;
						} else if (state.column == 598) {
							requiresInput = true;
							// An arg of 0 is raised to 1 before the request is built; the same
							// rule holds for columns 518 and 522.
							if (state.arg == 0) {
								state.arg = 1;
							}
							tradeManager.mode = 1;
							// With no input yet, a login state is handed to tradeManager and
							// nothing is sent. The request is only built once inputText is
							// non-empty.
							if (inputText.compareTo("") == 0) {
								tradeManager.setState(buildLoginState(true));
								return;
							}
							send = new ConnectCallback((byte) -97,
									state.arg, display);
							stockCode = "";
							send.code = inputText;
							send.accountName = navigator.dealAccountName;
							send.extra = extraData;
						} else if (state.column == 518) {
							requiresInput = true;
							if (state.arg == 0) {
								state.arg = 1;
							}

							// Mode is forced to 1 when the current trade context mode differs from
							// tradeManager's, or when it is 0 with empty keyValuePairs.
							if (TradeContext.currentMode != tradeManager.mode
									|| (TradeContext.currentMode == 0 && tradeManager.keyValuePairs
											.equals("")))
							{
								tradeManager.mode = 1;
							}
							if (inputText.compareTo("") == 0) {
								tradeManager.setState(buildTradeState(true));
								return;
							}

							send = new ConnectCallback((byte) -106,
									state.arg, display);
							stockCode = "";
							send.code = inputText;
							send.accountName = navigator.dealAccountName;
							send.extra = extraData;
						} else if (state.column == 522) {
							requiresInput = true;
							if (state.arg == 0) {
								state.arg = 1;
							}
							if (inputText.compareTo("") == 0) {
								tradeManager.setState(buildCancelState(true));
								return;
							}

							send = new ConnectCallback((byte) -105,
									state.arg, display);
							stockCode = "";
							send.code = inputText;
							send.accountName = navigator.dealAccountName;
							send.extra = extraData;
						} else if (state.column == 519
								|| state.column == 523) {
							inputText = navigator.price;
							lastPrice = navigator.price;
							// navigator.price may be null. inputText falls back to "", but
							// lastPrice keeps the raw value.
							if (inputText == null) {
								inputText = "";
							}
							dateFrom = "";
							state.fieldValue = inputText;
							state.x = 1;

							refresh();
							return;

						} else if (state.column == 520
								|| state.column == 524
								|| state.column == 597) {

							loadPrices();
							refresh();
							return;
						} else if (state.column == 577
								|| state.column == 578) {
							String message;
							if (state.column == 577) {

								// The confirmation text for column 577 is built from the
								// navigator's pending order (account, direction, price, quantity)
								// and the page's stockCode and stockName.
								message = "账号:"
										+ navigator.dealAccountName
										+ "\r\n"
										+ "股票代码:"
										+ stockCode
										+ "\r\n"
										+ "股票名称:"
										+ stockName
										+ "\r\n"
										+ "方向:"
										+ navigator.direction
										+ "\r\n" + "价格:"
										+ navigator.dealPrice + "\r\n"
										+ "数量:" + navigator.dealNum
										+ "\r\n"
										+ "是否同意发出该笔委托?\r\n"
										+ "[确定*]键同意,[#返回]键不同意.";

							} else {
								message = "是否退出交易?\r\n" + "[确定*]键同意,[#返回]键不同意.";
							}
							showMessage(message);

							refresh();
							return;
						} else if (state.column == 521
								|| state.column == 525
								|| state.column == 596) {
							// Column 596 uses command -98 and columns 521 and 525 use 110, but all
							// three carry the same order fields from navigator.
							if (state.column == 596) {
								send = new ConnectCallback((byte) -98,
										state.arg, display);
							} else {
								send = new ConnectCallback((byte) 110,
										state.arg, display);
							}
							send.code = stockCode;
							send.price = navigator.dealPrice;
							send.num = navigator.dealNum;
							send.accountName = navigator.dealAccountName;
							send.accountType = navigator.dealAccountType;
							send.direction = navigator.direction;
						} else if (state.column == 526) {
							resetOrder();
							refresh();
							return;
						} else if (state.column == 527) {
							send = new ConnectCallback((byte) 120,
									state.arg, display);
							send.batchEntrust = navigator.commBatchEntrust;
						} else if (state.column == 528) {
							resetFields();
							refresh();
							return;
						} else if (state.column == 902) {
							send = new ConnectCallback((byte) -122,
									state.arg, display);
							send.startDate = dateFrom;
							send.endDate = dateTo;
							send.loginState = loginState;
							send.bankPassword = navigator.BANKPASSWORD;
						} else if (state.column == 510) {
							send = new ConnectCallback((byte) 122,
									state.arg, display);
						} else {
							if (state.column == 561) {
								return;
							} else if (state.column == 546) {
								send = new ConnectCallback(10000,
										state.arg, display);
								send.key = TradeSettings.accountNo;
								// Column 546 clears App.isPWChecked, so the first gate will block
								// later calls until the password check passes again.
								App.isPWChecked = false;
								inputText = "";
								dateFrom = "";
							} else if (state.column == 560
									|| state.column == 817) {

								// Row 0 is a fixed first option and rows 1..n mirror
								// TradeSettings.accounts, so 3 accounts give 4 rows.
								state.options = new String[TradeSettings.accounts.length + 1][1];
								state.options[0][0] = "自动拨号";
								for (int i = 1; i < TradeSettings.accounts.length + 1; i++) {
									state.options[i][0] = TradeSettings.accounts[i - 1][0];
								}
								loadAccounts();
								if (state.column == 560) {
									state.statusIndex = 0;
									// The last account whose second field equals marketId wins,
									// offset by one for the fixed row. For example, fields
									// "3","5","3" with marketId 3 give statusIndex 3. A dialIndex
									// of 1 then overrides this to 0.
									for (int i = 1; i <= TradeSettings.accounts.length; i++) {
										if (TradeSettings.accounts[i - 1][1]
                                                .equals(TradeSettings.marketId
                                                        + "")) {
											state.statusIndex = i;
										}
									}
									if (TradeSettings.dialIndex == 1) {
										state.statusIndex = 0;
									}
								} else {
									state.statusIndex = TradeSettings.dialIndex;
								}
								// Integer division picks the page holding the selection, for
								// example statusIndex 7 with pageSize 5 gives page 1.
								state.pageIndex = state.statusIndex
										/ pageSize;
								refresh();
								return;
							}
						}
					}
				}
			} else if (state.menuType == 55) {
				if (state.column == 550) {
					// Without a saved state, a node for column 500 becomes the default place to
					// return to.
					if (savedState == null) {
						MenuNode node = new MenuNode();
						node.column = 500;
						savedState = node;
					}
					send = new ConnectCallback((byte) -53, state.arg,
							display);

					state.x = 2;
				} else if (state.column == 552) {
					send = new ConnectCallback((byte) -56, state.arg,
							display);
				} else if (state.column == 553) {
					send = new ConnectCallback((byte) -55, state.arg,
							display);
					send.appendName = state.appendNames[navigator.appendIndex];

				}

				else if (state.column == 815) {
					if (!hasAccountList
							&& countFields(TradeSettings.accountList, 13) > 1) {
						final String str = (String) TradeSettings.accountRecords
								.elementAt(selectedAccount);
						final String[] strs = split(str, 124);
						state.fieldValue = strs[0];
						name = strs[1];
						dateFrom = strs[2];
						dateTo = strs[3];
					} else {
						state.fieldValue = stockCode;
						name = stockName;

						if (fields != null) {
							dateFrom = TradeSettings.formatAccount(fields, 5,
	                                true);
							dateTo = TradeSettings.formatAccount(fields, 5,
	                                false);
						} else {
							dateFrom = "";
							dateTo = "";
						}
						// Coming from column 813, 814 or 815, all prefilled values are cleared
						// again.
						if (state.previousState().column == 815
								|| state.previousState().column == 814
								|| state.previousState().column == 813) {
							state.fieldValue = "";
							dateFrom = "";
							dateTo = "";
							name = "";
						}
					}

					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 554) {
					state.accountNames = navigator.accountName;
					state.accountTypes = navigator.accountType;

					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 558) {

					// An empty account number shows an alert and sends nothing.
					if (loginState.accountNumber.length() == 0) {
						showAlert("请添加账户！");
						return;
					}

					send = new ConnectCallback((byte) 100, state.arg,
							display);
					send.key = TradeSettings.accountNo;
					send.loginState = loginState;
				} else if (state.column == 559) {

					// keep only the entries that are selected
					for (int i = accountEntries.size() - 1; i >= 0; i--) {
						// The loop walks backward because removeElementAt shifts later elements
						// down; a forward pass would skip the element after each removal. The
						// filtered vector itself is then sent as accountList.
						if (!((AccountEntry) accountEntries
								.elementAt(i)).selected) {
							accountEntries.removeElementAt(i);
						}

					}

					send = new ConnectCallback((byte) -54, state.arg,
							display);
					send.accountList = accountEntries;

				} else if (state.column == 208) {
					send = new ConnectCallback((byte) -48, state.arg,
							display);
					send.loginState = new AccountEntry();
					send.loginState = currentAccount;
				} else if (state.column == 210) {
					send = new ConnectCallback((byte) -46, state.arg,
							display);
					send.loginState = new AccountEntry();
					send.loginState = currentAccount;
				} else if (state.column == 582) {
					send = new ConnectCallback((byte) -26, state.arg,
							display);
				} else if (state.column == 583) {
					send = new ConnectCallback((byte) -25, state.arg,
							display);
					// appendIndex must be a valid index into state.appendNames, or an exception
					// ends up in the catch below.
					send.appendName = state.appendNames[navigator.appendIndex];

				} else if (state.column == 584) {
					state.accountNames = navigator.accountName;
					state.accountTypes = navigator.accountType;

					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 585) {

					inputText = "";
					dateFrom = "";
					dateTo = "";
					state.fieldValue = "";
					showAlert(state.accountNames);
					refresh();
					return;
				} else if (state.column == 238) {
					send = new ConnectCallback((byte) -18, state.arg,
							display);
					send.loginState = new AccountEntry();
					send.loginState = currentAccount;

				}

			} else if (state.menuType == 56) {
				// Menu type 56 always sends command 31 with no extra fields.
				send = new ConnectCallback((byte) 31, state.arg, display);
			}
			// Every request that is sent records the current table row here, whatever an earlier
			// branch stored.
			ConnectCallback.currentRow = table.rowIndex;
			if (state.menuType == 11 && useSecondary) {
				// Only the secondary path of menu type 11 passes listener with the handler; all
				// other requests get null.
				send.setHandler(new ResponseHandler(), listener);
			} else {
				send.setHandler(new ResponseHandler(), null);
			}
			send.waitForReply = waitForReply;
			// state.modified is cleared only once a request is actually built, just before it is
			// queued.
			state.modified = false;
			RequestDispatcher.getInstance(waitForReply).enqueueRequest(send);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// All failures, including those inside the branch code, are swallowed here. The report
			// carries the menu type and column so the failing case can be found.
			display.reportError(e.toString() + ";" + e.getMessage()
					+ ",MakeTransTool,d.bigType=" + state.menuType
					+ ",d.tnum=" + state.column);
			return;
		}
	}

}
