package app.stock;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends Codes {
    // Copies the current query settings into the shared request info.
    private void saveState() {
        requestInfo.stockCode = stockCode;
        requestInfo.query = queryText;
        requestInfo.page = pageNumber;
        requestInfo.extra = null;
        requestInfo.sortOrder = sortOrder;
        requestInfo.account = stockConfig.account;
        requestInfo.branch = stockConfig.branch;
        requestInfo.market = stockConfig.market;
        requestInfo.options = stockConfig.options;
        requestInfo.selectedRow = selectedRow;
        requestInfo.marketFlags = marketFlags;
    }

    private static int drawRow(Graphics gfx, int y, String label, int fieldH, int fieldIdx) {
        formState.failed = true;
        int y2 = y + rowHeight;
        int w = screenFont.stringWidth("1234567890111213141516");
        gfx.setColor(UiResources.textColors[ConfigManager.themeIndex]);
        gfx.drawString(label, 10, y2, 0);
        gfx.setColor(UiResources.frameColors[ConfigManager.themeIndex]);
        gfx.drawRect(10 + fieldH, y2, w, rowHeight);
        return y2;
    }

    public final void sendRequest(int c) {
        TradeCanvas.showScreen(formState.count);
        if (!App.isPWChecked && !passwordSkipped) {
            requestPassword();
            return;
        }
        if (listState == null) {
            return;
        }
        if (c <= 0) {
            pageNumber = 1;
        }
        TradePacket tradePacket;
        if (stockConfig.tradeMode == 0 || resetRequest || resumeRequest) {
            tradePacket = new TradePacket((byte) 91, formState.currentPage, callbackTarget);
            formState.fillByte = formState.errorCode;
            TradePacket.returnMode = formState.errorCode;
            tradePacket.passwordFlag = stockConfig.extraCode.length() > 0 ? "0" : "1";
        } else {
            tradePacket = new TradePacket((byte) 95, formState.currentPage, callbackTarget);
        }
        tradePacket.key = listState.primaryKey;
        TradePacket.secondaryKey = listState.secondaryKey;
        tradePacket.themeColor = UiResources.colorCodes[ConfigManager.themeIndex];
        tradePacket.originY = formState.originY;
        tradePacket.scrollX = formState.scrollX;
        tradePacket.scrollY = formState.scrollY;
        tradePacket.kind = requestKind;
        TradePacket.currentMode = formState.errorCode;
        if (formState.getParent() != null) {
            formState.message = formState.getParent().message;
        }
        TradePacket.extendedMode = formState.count == 750;
        if (resetRequest) {
            saveState();
            formState.originY = tradePacket.originY = 0;
        }
        if (resumeRequest) {
            saveState();
        }
        formState.dirty = false;
        tradePacket.bindConnection(new PacketHandler(), requestInfo);
        NetworkClient.getInstance(false).enqueue(tradePacket);
    }

    public final void init() {
        int i;
        try {
            clearInputs();
            clearTables();
            clearMenus();
            String[] titles = split(Form.titleList, 124);
            if (formState.getParent() != null && formState.getParent().height >= 0 && formState.getParent().height < titles.length) {
                Form.title = titles[formState.getParent().height];
            }
            menuShown = false;
            helpShown = false;
            tipShown = false;
            if (!(formState.count == 152 || formState.count == 104)) {
                panel = new Panel();
            }
            if (formState.count != 0) {
                if (formState.count == 555) {
                    formState.zoom = 0;
                }
                if (formState.count == 500) {
                    formState.pageSize = 0;
                }
            }
            formState.token = "";
            savedSelectionStart = formState.selectionStart;
            savedSelectionEnd = formState.selectionEnd;
            savedCaption = formState.caption;
            panel.enabled = false;
            formState.dirty = false;
            inputActive = false;
            confirmShown = false;
            panel.height = 0;
            panel.selectedIndex = 0;
            panel.visible = false;
            panel.width = 0;
            panel.children = new Vector();
            detailLines = null;
            tableRows = null;
            tableHeaders = null;
            cachedImage = null;
            stockInfo.RankStock = null;
            codeInput = "";
            nameInput = "";
            priceInput = "";
            amountInput = "";
            TextInput.value = "";
            TextInput.label = "";
            selectedRow = 0;
            scrollOffset = 0;
            dragOffset = 0;
            loading = false;
            releaseImages();
            cachedImage = null;
            App.ImageArrows3 = null;
            formState.message = defaultMessage;
            if (formState.count != 303 || formState.count == 303) {
                setupScreen(formState.count);
            }
            layoutScreen();
            if (formState.count == 212 || formState.count == 305 || formState.count == 10 || formState.count == 6 || formState.count == 2 || formState.count == 1 || formState.count == 705 || formState.count == 303 || formState.count == 11 || formState.count == 3 || formState.count == 750 || formState.count == 209 || formState.count == 4 || formState.count == 622) {
                focusIndex = 0;
            } else {
                focusIndex = 0;
            }
            callbackTarget.setScreen(formState.count);
            switch (formState.errorCode) {
                case 0:
                    if (!(formState.count == 0 || formState.count == 104 || formState.count == 500 || formState.count == 195 || formState.count == 512)) {
                        formState.maxRetries = ((panel.children.size() + rowsPerPage) - 1) / rowsPerPage;
                        return;
                    }
                    return;
                case 10:
                    if (formState.count != 9 && formState.count != 606 && formState.count != 607 && formState.count != 608) {
                        loadData();
                    }
                    if (formState.count == 1) {
                        if (listState.itemCount <= 0) {
                            i = 0;
                        } else {
                            i = listState.selectedItem;
                        }
                        listSelection = i;
                    } else if (formState.count == 194) {
                        formState.history = lookupHistory(historyData, stockCode);
                        return;
                    }
                    prepareData();
                    if (formState.modified) {
                        formState.modified = false;
                        if (!formState.hasMore) {
                            submitRequest(false);
                            return;
                        }
                        return;
                    }
                    return;
                case 11:
                    formState.timeout = formState.count;
                    loadData();
                    if (formState.modified) {
                        formState.modified = false;
                        if (!formState.hasMore) {
                            submitRequest(false);
                            return;
                        }
                        return;
                    }
                    return;
                case 12:
                    formState.timeout = formState.count;
                    loadData();
                    formState.scrolling = true;
                    if (!(listState == null || formState.originY == stockConfig.defaultOriginY)) {
                        listState.scrollPos = 0;
                    }
                    formState.originY = stockConfig.defaultOriginY;
                    formState.scrollX = stockConfig.defaultScrollX;
                    formState.scrollY = 3;
                    if (formState.modified) {
                        formState.modified = false;
                        sendRequest(0);
                        return;
                    }
                    return;
                case 20:
                    if (formState.count == 11) {
                        loadData();
                    } else if (formState.fillByte == 3 || formState.fillByte == 0) {
                        formState.modified = true;
                    }
                    TradePacket.step = formState.step;
                    if (formState.colCount == 0) {
                        formState.pageSize = 0;
                        formState.maxRetries = 0;
                        formState.variant = stockInfo.InfoPage;
                        if (formState.count == 705 || formState.count == 301 || formState.count == 302 || formState.count == 711 || formState.count == 11 || formState.count == 303 || formState.count == 704) {
                            formState.names = stockInfo.InfoId;
                        }
                    }
                    if (formState.modified && (formState.colCount == 0 || formState.fillByte == 3)) {
                        formState.modified = false;
                        requestPage(false);
                        return;
                    }
                    if (formState.count == 812) {
                        requestPage(false);
                        return;
                    }
                    return;
                case 30:
                    formState.modified = true;
                    if (formState.modified) {
                        formState.modified = false;
                        if (!firstRequestDone) {
                            firstRequestDone = true;
                            return;
                        } else if (!formState.hasMore) {
                            submitRequest(false);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 50:
                case 56:
                    formState.modified = true;
                    if (formState.modified) {
                        formState.modified = false;
                        submitRequest(false);
                        return;
                    }
                    formState.menuTable = formState.rows;
                    return;
                case 55:
                    // both branches pick a random four-digit code
                    if (formState.count != 550 || itemList == null) {
                        formState.modified = true;
                        Random rand = new Random();
                        int value = 0;
                        boolean loop = true;
                        while (loop) {
                            value = (rand.nextInt() >>> 1) % 10000;
                            if (value >= 1000) {
                                loop = false;
                            }
                        }
                        verifyCode = new StringBuffer().append("").append(value).toString();
                    } else {
                        formState.modified = true;
                        Random rand = new Random();
                        formState.anchor = itemList.size();
                        int value = 0;
                        boolean loop = true;
                        while (loop) {
                            value = (rand.nextInt() >>> 1) % 10000;
                            if (value >= 1000) {
                                loop = false;
                            }
                        }
                        verifyCode = new StringBuffer().append("").append(value).toString();
                    }
                    if (formState.count == 552 || formState.count == 582) {
                        if (formState.count == 582) {
                            stockInfo.InfoId = formState.names;
                        }
                    } else {
                        formState.names = stockInfo.InfoId;
                    }
                    if (formState.modified && formState.colCount == 0) {
                        formState.modified = false;
                        submitRequest(false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            callbackTarget.log(new StringBuffer().append(e.getMessage()).append("DrawTopBase.doinit").toString());
        }
    }
}
