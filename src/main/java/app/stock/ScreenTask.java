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
final class ScreenTask extends TimerTask {

    /**
     * 任务类型
     */
    private int mode;
    /**
     * 创建任务时的页面代码, 页面切换后任务自行取消
     */
    private int expectedMode;
    private TradeCanvas screen;
    private long lastTime;
    private int lastLength;
    private int prevLength;

    public ScreenTask(TradeCanvas c, int type, int code) {
        screen = c;
        mode = type;
        expectedMode = code;
    }

    /**
     * Cancels itself once the user has left the page the task was created for, so a stale timer
     * never repaints or mutates another page.
     */
    private boolean isModeCurrent() {
        if (TradeCanvas.session.screenCode != expectedMode) {
            cancel();
            return false;
        }
        return true;
    }

    public final void run()  {
        // cancel() only stops future runs; this run still goes on with a null screen.
        if (screen == null) {
            cancel();
        }
        switch (mode) {
        default:
            return;
        case 14:
            screen.finish();
            cancel();
            return;

        case 0:
            // Refreshes only while input is blocked; unlisted page codes cancel the task.
            if (TradeCanvas.isInputBlocked()) {
                switch (TradeCanvas.session.screenCode) {
                case 1:
                    // Page 1 reloads only while the list holds at most two pages of rows.
                    if (TradeCanvas.state.size > 2 * TradeCanvas.pageRows) {
                        return;
                    }
                    TradeCanvas.session.stage = 1;
                    break;

                case 2:
                case 3:
                case 4:
                case 6:
                case 212:
                case 305:
                    break;

                case 303:
                    if (TradeCanvas.session.loginStep == 3) {
                        App.temppm = Request.resultCode;
                        screen.submitRequest(true);
                    }
                    return;

                case 504:
                    TradeCanvas.loadPage(true);
                    return;

                case 518:
                case 522:
                case 598:
                    if (screen.pendingRequest) {
                        screen.pendingRequest = false;
                        App.GetIns().SetRequest(TradeCanvas.session.screenCode);
                    }
                    return;

                case 519:
                case 523:
                    Request request = new Request( (byte) 99,
                                   TradeCanvas.session.count, screen);
                    request.password = TradeCanvas.passwordValue;
                    request.checkVersion = true;
                    request.bindConnection(new RequestConnection(), null);
                    NetworkClient.getClient(true).send(request);
                    return;

                case 801:
                    // The post-increment reads the old count, so only the first run since it was
                    // zero sends the first request.
                    int c = ConfigManager.getInstance().sessionType++;
                    App.GetIns().SetFirstRequest(c > 0 ? false : true);
                    // Calendar field 2 is MONTH and is zero-based, so 1 is added; January is
                    // stored as "1".
                    ConfigManager.monthStamp = (new StringBuffer()).append( (
                            Calendar.getInstance().get(2) + 1)).append("").
                            toString();
                    return;

                default:
                    cancel();
                    return;
                }
                // 其余页面重新提交请求, 仅页面 4 设置 forceFlag
                if (TradeCanvas.session.screenCode == 4) {
                    TradeCanvas.session.forceFlag = true;
                } else {
                    TradeCanvas.session.forceFlag = false;
                }
                App.temppm = Request.resultCode;
                screen.submitRequest(true);
            }
            break;

        case 5:
            if (isModeCurrent()) {
                TradeCanvas.animB += 2;
                screen.repaint();
                return;
            }
            break;

        case 6:
            if (isModeCurrent()) {
                TradeCanvas.animC += 2;
                screen.repaint();
                return;
            }
            break;

        case 1:
            TradeCanvas.animA += 2;
            screen.repaint();
            return;

        // 10-13: 输入内容显示为 "*", 刚输入的最后一位短时间内可见
        case 10:
            if (isModeCurrent()) {
                TradeCanvas.maskedPassword = TradeCanvas.passwordInput;
                lastLength = TradeCanvas.maskedPassword.length();
                lastTime = System.currentTimeMillis();
                TradeCanvas.maskedPassword = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        TradeCanvas.maskedPassword = (new StringBuffer()).
                                append(TradeCanvas.maskedPassword).append("*").
                                toString();
                    }

                    // inputKind 1 stands for this field, since the other fields' kinds are
                    // excluded here.
                    if (lastTime - TradeCanvas.lastKeyTime < 700L
                        && TradeCanvas.inputKind != 4
                        && TradeCanvas.inputKind != 3 &&
                        TradeCanvas.inputKind != 2) {
                        TradeCanvas.maskedPassword += TradeCanvas.passwordInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    TradeCanvas.maskedPassword = (new StringBuffer()).append(
                            TradeCanvas.maskedPassword).append("*").toString();
                    // With the last character now hidden, a repaint is needed only when the length
                    // changed since the previous tick, which avoids constant redraws.
                    if (lastLength != prevLength) {
                        prevLength = lastLength;
                        screen.repaint();
                        return;
                    }
                    break;
                }
                // An emptied field repaints once, so the deleted mask disappears.
                if (lastLength != prevLength) {
                    prevLength = lastLength;
                    screen.repaint();
                    return;
                }
            }
            break;

        case 11:
            if (isModeCurrent()) {
                TradeCanvas.pinMasked = TradeCanvas.pinInput;
                lastLength = TradeCanvas.pinMasked.length();
                lastTime = System.currentTimeMillis();
                TradeCanvas.pinMasked = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        TradeCanvas.pinMasked = (new StringBuffer()).append(
                                TradeCanvas.pinMasked).append("*").toString();
                    }

                    if (lastTime - TradeCanvas.lastKeyTime < 700L
                        && TradeCanvas.inputKind != 1 &&
                        TradeCanvas.inputKind != 3 &&
                        TradeCanvas.inputKind != 4) {
                        TradeCanvas.pinMasked += TradeCanvas.pinInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    TradeCanvas.pinMasked = (new StringBuffer()).append(
                            TradeCanvas.pinMasked).append("*").toString();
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
                TradeCanvas.maskedTradePw = TradeCanvas.tradePwInput;
                lastLength = TradeCanvas.maskedTradePw.length();
                lastTime = System.currentTimeMillis();
                TradeCanvas.maskedTradePw = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        TradeCanvas.maskedTradePw = (new StringBuffer()).append(
                                TradeCanvas.maskedTradePw).append("*").toString();
                    }

                    if (lastTime - TradeCanvas.lastKeyTime < 700L
                        && TradeCanvas.inputKind != 1 &&
                        TradeCanvas.inputKind != 2 &&
                        TradeCanvas.inputKind != 4) {
                        TradeCanvas.maskedTradePw += TradeCanvas.tradePwInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    TradeCanvas.maskedTradePw = (new StringBuffer()).append(
                            TradeCanvas.maskedTradePw).append("*").toString();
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
                TradeCanvas.maskedRepeat = TradeCanvas.repeatInput;
                lastLength = TradeCanvas.maskedRepeat.length();
                lastTime = System.currentTimeMillis();
                TradeCanvas.maskedRepeat = "";
                if (lastLength > 0) {
                    for (int i = 0; i < lastLength - 1; i++) {
                        TradeCanvas.maskedRepeat = (new StringBuffer()).append(
                                TradeCanvas.maskedRepeat).append("*").toString();
                    }

                    // The repeat field uses a 500 ms window rather than 700 ms.
                    if (lastTime - TradeCanvas.lastKeyTime < 500L
                        && TradeCanvas.inputKind != 1 &&
                        TradeCanvas.inputKind != 2 &&
                        TradeCanvas.inputKind != 3) {
                        TradeCanvas.maskedRepeat += TradeCanvas.repeatInput.
                                substring(lastLength - 1, lastLength);
                        screen.repaint();
                        return;
                    }
                    TradeCanvas.maskedRepeat = (new StringBuffer()).append(
                            TradeCanvas.maskedRepeat).append("*").toString();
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
            screen.refreshAll(true);
            return;

        case 16:
            if (TradeCanvas.isInputBlocked()) {
                // Assigns tableRows as a side effect before testing it; a table with one row or
                // fewer moves on to the next page instead of refreshing.
                if ( (ConfigManager.tableRows = ConfigManager.parseTable(ConfigManager.
                        quoteHeader)).length <= 1) {
                    TradeCanvas.goNext(false);
                    break;
                }
                screen.refreshPage(true);
                return;
            }
            break;

        case 19:
            Timer timer = null;
            timer.cancel();
            TradeCanvas.refreshTimer = null;
            break;

        case 17:

            if (App.Jylogin &&
                !ConfigManager.lastCode.equals("")) {
                StockListScreen.loginSent = true;
                Request l = new Request( (byte) 114,
                              StockListScreen.currentState.count, screen);
                // Sets a shared static timeout before this automatic login request is sent, which
                // also applies to requests made after it.
                Request.connectTimeout = 100;
                l.checkVersion = true;
                l.bindConnection(new RequestConnection(), null);
                NetworkClient.getClient(true).send(l);
            }

            break;

        case 8:
            if (isModeCurrent()) {
                TradeCanvas.session.tick++;
                // tick wraps into the range 0 to tickLimit-1; a tickLimit of zero would throw.
                TradeCanvas.session.tick %= TradeCanvas.session.tickLimit;
                screen.repaint();
                return;
            }
            break;

        case 15:
            if (TradeCanvas.isInputBlocked()) {
                if (ConfigManager.getInstance().soundOn) {
                    TradeCanvas.startSession(true);
                }
            }
            break;
        }
    }
}
