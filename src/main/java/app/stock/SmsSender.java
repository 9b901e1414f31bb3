/*
 * Sends one text message over the sms scheme on its own thread, which the constructor starts; the
 * first string is the body and the second the address. On failure it clears the busy flag, shows
 * error text read from a resource and calls SetRequest(0). On success it waits up to two seconds,
 * then clears the login button label, swaps in the request info text, sets smsSent and resets
 * focus.
 */
package app.stock;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
    private String message;
    private final LoginScreen owner;
    private String url;

    private synchronized void waitBriefly() {
        try {
            // Waits up to two seconds on this object's monitor; an interrupt only ends the wait
            // early.
            wait(2000L);
        } catch (InterruptedException e) {
        }
    }

    public SmsSender(LoginScreen loginScreen, String str, String str2) {
        this.owner = loginScreen;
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
            // cleared when the send fails and on the success path below.
            Codes.app.busy = true;
            Codes.activeCanvas.refresh();
            connection.send(textMessage);
            LoginScreen.setHintText(this.owner, "激活短信发送成功!");
        } catch (Exception e) {
            Codes.app.busy = false;
            LoginScreen.setHintText(this.owner, ConfigManager.getInstance().readResourceUtf16("/code/loginError.code"));
            App.GetIns().SetRequest(0);
            Codes.activeCanvas.showMessage(LoginScreen.getHintText(this.owner));
            return;
        }
        // The pause runs after the success hint is set and before the form changes.
        waitBriefly();
        PushButton.setLabel(LoginScreen.getLoginButton(this.owner), "");
        this.owner.infoPainter = new LinesPainter(ConfigManager.getInstance().readResourceUtf16("/code/loginreq.code"));
        Codes.app.busy = false;
        this.owner.smsSent = true;
        LoginScreen.resetFocus(this.owner, 0);
        Codes.activeCanvas.refresh();
    }
}
