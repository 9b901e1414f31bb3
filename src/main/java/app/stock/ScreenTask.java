/*
 * A timer task whose run method acts on its mode on each tick: it refreshes or re-submits page
 * requests, advances scroll and ticker offsets, masks password-style inputs, and sends background
 * packets. Tasks built with a page code check Codes.formState.screenCode through isModeCurrent and
 * cancel themselves once the page has changed. All work goes through static state shared with
 * Codes, ConfigManager, App and TradeCanvas, plus the canvas passed in, which is repainted or
 * asked to submit requests.
 */
package app.stock;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Title: 绘制页面的timer中掺杂任务</p>
 *
 * <p>Description: 绘制页面的timer中掺杂任务</p>
 *
 */
class ScreenTask extends TimerTask {

    /**
     * 任务类型
     */
    private int mode;
    /**
     * 创建任务时的页面代码, 页面切换后任务自行取消
     */
    private int expectedMode;
    private TradeCanvas screen;
    /**
     * Time of the current masking pass, compared against TradeCanvas.lastKeyTime.
     */
    private long lastTime;
    /**
     * Input length seen on the current masking pass.
     */
    private int lastLength;
    /**
     * Input length at the last masked repaint, so an unchanged masked value is not repainted on
     * every tick.
     */
    private int prevLength;

    public ScreenTask(TradeCanvas c, int type, int code) {
        screen = c;
        mode = type;
        expectedMode = code;
    }

    /**
     * Cancelling is permanent, so a task whose page has changed stops for good instead of pausing.
     */
    private boolean isModeCurrent() {
        if (Codes.formState.screenCode != expectedMode) {
            cancel();
            return false;
        }
        return true;
    }

    public final void run()  {
        if (screen == null) {
            cancel();
        }
        switch (mode) {
        // An unknown mode does nothing and stays scheduled.
        default:
            return;
        // Mode 14 calls finish once, then cancels itself.
        case 14:
            screen.finish();
            cancel();
            return;

        // Mode 0 acts only while the canvas is idle, otherwise it waits for the next tick. Screens
        // 1, 2, 3, 4, 6, 212 and 305 fall through to the request re-submit below, and the other
        // listed screens handle their own work and return.
        case 0:
            if (TradeCanvas.isIdle()) {
                switch (Codes.formState.screenCode) {
                case 1:
                    // Screen 1 refreshes only while its list is short: with rowsPerPage 8, 16
                    // items refresh but 17 skip the tick.
                    if (screen.listState.itemCount > 2 * Codes.rowsPerPage) {
                        return;
                    }
                    Codes.formState.stage = 1;
                    break;

                case 2:
                case 3:
                case 4:
                case 6:
                case 212:
                case 305:
                    break;

                case 303:
                    if (Codes.formState.loginStep == 3) {
                        App.temppm = TradePacket.resultCode;
                        screen.submitRequest(true);
                    }
                    return;

                case 504:
                    screen.loadPage(true);
                    return;

                case 518:
                case 522:
                case 598:
                    // The flag is cleared before the request is sent, so each reload is sent once
                    // rather than on every tick.
                    if (screen.pendingReload) {
                        screen.pendingReload = false;
                        App.GetIns().SetRequest(Codes.formState.screenCode);
                    }
                    return;

                case 519:
                case 523:
                    // Background request of type 99 for the current page and the canvas's
                    // stockCode, queued on the network client.
                    TradePacket request = new TradePacket( (byte) 99,
                                   Codes.formState.currentPage, screen);
                    request.stockCode = screen.stockCode;
                    request.background = true;
                    request.bindConnection(new PacketHandler(), null);
                    NetworkClient.getInstance(true).enqueue(request);
                    return;

                case 801:
                    // Post-increment: the first run reads 0 and calls SetFirstRequest(true), and
                    // every later run passes false.
                    int previousCount = ConfigManager.getInstance().sessionType++;
                    App.GetIns().SetFirstRequest(previousCount > 0 ? false : true);
                    // MONTH is zero-based, so 1 is added; January is
                    // stored as "1".
                    ConfigManager.monthStamp = (new StringBuffer()).append( (
                            Calendar.getInstance().get(Calendar.MONTH) + 1)).append("").
                            toString();
                    return;

                default:
                    // Any screen not listed stops this refresh task.
                    cancel();
                    return;
                }
                // 其余页面重新提交请求, 仅页面 4 设置 forceFlag
                if (Codes.formState.screenCode == 4) {
                    Codes.formState.forceFlag = true;
                } else {
                    Codes.formState.forceFlag = false;
                }
                // temppm takes the last result code before the request is submitted again.
                App.temppm = TradePacket.resultCode;
                screen.submitRequest(true);
            }
            break;

        case 5:
            if (isModeCurrent()) {
                // Modes 5 and 6 move their shared scroll offset by 2 each tick and stop once the
                // page changes.
                Codes.lineScrollOffset += 2;
                screen.repaint();
                return;
            }
            break;

        case 6:
            if (isModeCurrent()) {
                Codes.cellScrollOffset += 2;
                screen.repaint();
                return;
            }
            break;

        case 1:
            // Mode 1 has no page check, so it keeps moving the ticker until it is cancelled from
            // outside.
            TradeCanvas.tickerOffset += 2;
            screen.repaint();
            return;

        // 10-13: 输入内容显示为 "*", 刚输入的最后一位短时间内可见
        case 10:
            // Modes 10 to 13 each mask one input. For "1234" the pass builds "***", then adds "4"
            // when a key came within 700 ms and the focus is not one of the excluded values,
            // giving "***4"; otherwise it adds "*", giving "****".
            if (isModeCurrent()) {
                Codes.maskedPassword = Codes.passwordInput;
                lastLength = Codes.maskedPassword.length();
                lastTime = System.currentTimeMillis();
                Codes.maskedPassword = "";
                // Empty input leaves the masked text as "", and it is repainted only if the length
                // differs from the last repaint.
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        Codes.maskedPassword = (new StringBuffer()).
                                append(Codes.maskedPassword).append("*").
                                toString();
                    }

                    // Each mode excludes a different three of the focus values 1 to 4: mode 10
                    // excludes 2, 3 and 4, mode 11 excludes 1, 3 and 4, mode 12 excludes 1, 2 and
                    // 4, and mode 13 excludes 1, 2 and 3.
                    if (lastTime - TradeCanvas.lastKeyTime < 700L
                        && Codes.formState.focus != 4
                        && Codes.formState.focus != 3 &&
                        Codes.formState.focus != 2) {
                        Codes.maskedPassword += Codes.passwordInput.
                                substring(lastLength - 1, lastLength);
                        // While the last character shows in clear, the screen repaints on every
                        // tick and prevLength stays unchanged.
                        screen.repaint();
                        return;
                    }
                    Codes.maskedPassword = (new StringBuffer()).append(
                            Codes.maskedPassword).append("*").toString();
                    // A fully masked value repaints only when its length has changed since the
                    // last repaint.
                    if (lastLength != prevLength) {
                        prevLength = lastLength;
                        screen.repaint();
                        return;
                    }
                    break;
                }
                if (lastLength != prevLength) {
                    prevLength = lastLength;
                    screen.repaint();
                    return;
                }
            }
            break;

        case 11:
            if (isModeCurrent()) {
                Codes.pinMasked = Codes.pinInput;
                lastLength = Codes.pinMasked.length();
                lastTime = System.currentTimeMillis();
                Codes.pinMasked = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        Codes.pinMasked = (new StringBuffer()).append(
                                Codes.pinMasked).append("*").toString();
                    }

                    if (lastTime - TradeCanvas.lastKeyTime < 700L
                        && Codes.formState.focus != 1 &&
                        Codes.formState.focus != 3 &&
                        Codes.formState.focus != 4) {
                        Codes.pinMasked += Codes.pinInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    Codes.pinMasked = (new StringBuffer()).append(
                            Codes.pinMasked).append("*").toString();
                    if (lastLength != prevLength) {
                        prevLength = lastLength;
                        screen.repaint();
                        return;
                    }
                    break;
                }
                if (lastLength != prevLength) {
                    prevLength = lastLength;
                    screen.repaint();
                    return;
                }
            }
            break;

        case 12:
            if (isModeCurrent()) {
                Codes.maskedTradePw = Codes.tradePwInput;
                lastLength = Codes.maskedTradePw.length();
                lastTime = System.currentTimeMillis();
                Codes.maskedTradePw = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        Codes.maskedTradePw = (new StringBuffer()).append(
                                Codes.maskedTradePw).append("*").toString();
                    }

                    if (lastTime - TradeCanvas.lastKeyTime < 700L
                        && Codes.formState.focus != 1 &&
                        Codes.formState.focus != 2 &&
                        Codes.formState.focus != 4) {
                        Codes.maskedTradePw += Codes.tradePwInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    Codes.maskedTradePw = (new StringBuffer()).append(
                            Codes.maskedTradePw).append("*").toString();
                    if (lastLength != prevLength) {
                        prevLength = lastLength;
                        screen.repaint();
                        return;
                    }
                    break;
                }
                if (lastLength != prevLength) {
                    prevLength = lastLength;
                    screen.repaint();
                    return;
                }
            }
            break;

        case 13:
            if (isModeCurrent()) {
                Codes.maskedRepeat = Codes.repeatInput;
                lastLength = Codes.maskedRepeat.length();
                lastTime = System.currentTimeMillis();
                Codes.maskedRepeat = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        Codes.maskedRepeat = (new StringBuffer()).append(
                                Codes.maskedRepeat).append("*").toString();
                    }

                    // Mode 13 uses a 500 ms window instead of the 700 ms used by modes 10 to 12.
                    if (lastTime - TradeCanvas.lastKeyTime < 500L
                        && Codes.formState.focus != 1 &&
                        Codes.formState.focus != 2 &&
                        Codes.formState.focus != 3) {
                        Codes.maskedRepeat += Codes.repeatInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    Codes.maskedRepeat = (new StringBuffer()).append(
                            Codes.maskedRepeat).append("*").toString();
                    if (lastLength != prevLength) {
                        prevLength = lastLength;
                        screen.repaint();
                        return;
                    }
                    break;
                }
                if (lastLength != prevLength) {
                    prevLength = lastLength;
                    screen.repaint();
                    return;
                }
            }
            break;

        case 18:
            // Mode 18 runs the fund check on every tick, with no page or idle check.
            screen.checkFundChanges(true);
            return;

        case 16:
            if (TradeCanvas.isIdle()) {
                // Assigns quoteTable as a side effect before testing it; a table with one row or
                // fewer moves on to the next page instead of refreshing.
                if ( (ConfigManager.quoteTable = ConfigManager.parseTable(ConfigManager.
                        quoteHeader)).length <= 1) {
                    TradeCanvas.goNext(false);
                    break;
                }
                // Runs only when the parsed table has more than one row.
                screen.checkPriceAlerts(true);
                return;
            }
            break;

        case 19:
            Timer timer = Codes.refreshTimer;
            if (timer != null) {
                // Timer.cancel drops every task scheduled on that timer; clearing the field
                // afterwards lets a new timer be created later.
                timer.cancel();
            }
            Codes.refreshTimer = null;
            break;

        case 17:

            // Mode 17 sends a request only when logged in and lastCode is not empty. tradePageSize
            // is static, so the value 100 set here also applies to later packets.
            if (App.Jylogin &&
                !ConfigManager.lastCode.equals("")) {
                // Marks the canvas as waiting before the background packet of type 114 is queued.
                screen.waitingRemove = true;
                TradePacket login = new TradePacket( (byte) 114,
                              Codes.formState.currentPage, screen);
                TradePacket.tradePageSize = 100;
                login.background = true;
                login.bindConnection(new PacketHandler(), null);
                NetworkClient.getInstance(true).enqueue(login);
            }

            break;

        case 8:
            if (isModeCurrent()) {
                Codes.formState.tick++;
                // tick cycles from 0 to tickLimit - 1: with tickLimit 4, 3 wraps to 0. tickLimit
                // must be non-zero, or % throws ArithmeticException.
                Codes.formState.tick %= Codes.formState.tickLimit;
                screen.repaint();
                return;
            }
            break;

        case 15:
            // Mode 15 requests a broadcast only when the canvas is idle and sound is on; otherwise
            // the tick does nothing.
            if (TradeCanvas.isIdle()) {
                if (ConfigManager.getInstance().soundOn) {
                    TradeCanvas.requestBroadcast(true);
                }
            }
            break;
        }
    }
}
