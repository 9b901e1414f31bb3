/*
 * Splash screen that sends one request for server addresses when built and shows its progress and
 * result over a logo. The constructor saves the current address list and port, switches to the
 * configured lookup server and port, and queues a TradePacket that reports back to this canvas. A
 * reply, an error and a cancel key all lead to finishLoading, which restores the saved port,
 * resets network state and tells App to start its first request. finishLoading sets
 * App.isJunHengOK, so later callbacks return at once and the hand-off happens once.
 */
package app.stock;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements ResponseListener
{
    /**
     * The saved address and port are captured before being overwritten, since every completion
     * path restores from them.
     */
    public SplashCanvas() {
        this.progress = 0;
        this.success = false;
        this.failed = false;
        this.savedAddress = null;
        this.savedAddress = ConfigManager.addressList;
        this.savedPort = ConfigManager.port;
        ConfigManager.addressList = ConfigManager.getInstance().serverAddress;
        TradePacket request = new TradePacket((byte) 2, 0, this);
        request.rawText = ConfigManager.configVersion;
        request.bindConnection(new PacketHandler(), null);
        request.background = false;
        ConfigManager.port = ConfigManager.jPort;
        NetworkClient.getInstance(false).enqueue(request);
        this.setFullScreenMode(true);
    }

    /**
     * The reply's content is not read, so any reply counts as success. The saved address list is
     * restored unless the configuration locks addresses, and connecting is cleared before the
     * hand-off.
     */
    public final boolean onResponse(TradePacket resp) {
        if (App.isJunHengOK) {
            return true;
        }
        this.success = true;
        if (!ConfigManager.getInstance().addressLocked) {
            ConfigManager.addressList = this.savedAddress;
        }
        ConfigManager.getInstance().connecting = false;
        this.repaint();
        this.finishLoading();
        return true;
    }

    private void finishLoading() {
        NetworkClient.resetInstances();
        NetworkClient.connected = false;
        App.isJunHengOK = true;
        NetworkClient.baseUrl = null;
        ConfigManager.port = this.savedPort;
        // Passes true only while sessionType is 0 or less and increments it either way, e.g. 0
        // gives true and leaves 1.
        App.GetIns().SetFirstRequest(ConfigManager.getInstance().sessionType++ <= 0);
    }

    public final void onError(String msg) {
        if (App.isJunHengOK) {
            return;
        }
        this.failed = true;
        this.repaint();
        ConfigManager.addressList = this.savedAddress;
        finishLoading();
    }

    public final void onStateChanged(boolean active, boolean redraw, int percent) {
        this.progress = percent;
        this.repaint();
    }

    /**
     * The pound key or raw code -7 cancels; codes outside printable ASCII 33..126 are mapped to a
     * game action, and GAME_B cancels too. A cancel goes through onError, so it shows the failure
     * text and restores the saved address.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode == Canvas.KEY_POUND || keyCode == -7) {
            onError(null);
            return;
        } else {
            if (keyCode < 33 || keyCode > 126) {
                int action = this.getGameAction(keyCode);
                if (action == Canvas.GAME_B) {
                    onError(null);
                }
            }
        }
    }

    /**
     * Both logo images are loaded, and the first scaled to the screen, on every repaint and then
     * dropped; a load failure is ignored, so the status text and bar still draw.
     */
    protected final void paint(Graphics g) {
        System.gc();
        g.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue]);
        g.fillRect(0, -ConfigManager.bgOffset, this.getWidth(), this.getHeight());
        try {
            this.logo1 = Image.createImage("/res/logo1.png");
            this.logo1 = BaseScreen.scaleImage(this.logo1, this.getWidth(), this.getHeight());
            this.logo2 = Image.createImage("/res/logo2.png");
            g.drawImage(this.logo1, 0, 0, 0);
            g.drawImage(this.logo2, (this.getWidth() - this.logo2.getWidth()) / 2,
                    (this.getHeight() - this.logo2.getHeight()) / 2, 0);
        } catch (Exception ignored) {
        }

        this.logo1 = null;
        this.logo2 = null;
        g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        g.drawString(
                this.failed ? "服务器地址获取失败!" : (this.success ? "服务器地址获取成功!" : "正在获取服务器地址,请稍后....."), 0,
                this.getHeight() - (Font.getDefaultFont().getHeight() << 1), Graphics.TOP | Graphics.LEFT);
        // 255 << 16 sets only the red channel; the bar spans percent of the width, e.g. 50 on a
        // 240 px screen fills 120 px.
        g.setColor(255 << 16);
        g.fillRect(0, this.getHeight() - 2, this.getWidth() * this.progress / 100,
                this.getHeight());
    }

    private int progress; // 绘图进度
    private int savedPort; // 旧的端口
    private boolean success; // 已经成功了
    private boolean failed; // 获取失败
    private String savedAddress; // 保存旧服务器地址
    private Image logo1; // 背景图片
    private Image logo2; // LOGO
}
