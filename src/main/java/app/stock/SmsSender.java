package app.stock;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
    private String message;
    private final LoginScreen owner;
    private String url;

    /**
     * Pauses up to two seconds before the screen is switched to the code-entry state.
     */
    private synchronized void waitBriefly() {
        try {
            wait(2000L);
        } catch (InterruptedException e) {
        }
    }

    public SmsSender(LoginScreen loginScreen, String str, String str2) {
        this.owner = loginScreen;
        // The second argument is the destination number and the first is the text to send.
        this.url = new StringBuffer().append("sms://").append(str2).toString();
        this.message = str;
        startSending();
    }

    private synchronized void startSending() {
        start();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open(this.url);
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setPayloadText(this.message);
            // The busy flag is set before the blocking send so the form can show progress. It is
            // cleared only on the success path below.
            TradeCanvas.app.busy = true;
            TradeCanvas.form.refresh();
            connection.send(textMessage);
            LoginScreen.setTipText(this.owner, "激活短信发送成功!");
        } catch (Exception e) {
            LoginScreen.setTipText(this.owner, ConfigManager.getInstance().readResourceUtf16("/code/loginError.code"));
            App.GetIns().SetRequest(0);
            TradeCanvas.form.showMessage(LoginScreen.getTipText(this.owner));
            return;
        }
        waitBriefly();
        PushButton.setLabel(LoginScreen.getLogoutItem(this.owner), "");
        this.owner.scrollList = new LinesPainter(ConfigManager.getInstance().readResourceUtf16("/code/loginreq.code"));
        TradeCanvas.app.busy = false;
        // Marks that the activation message went out, so the login screen can expect the returned
        // code.
        this.owner.codeSent = true;
        LoginScreen.resetFocus(this.owner, 0);
        TradeCanvas.form.refresh();
    }
}
