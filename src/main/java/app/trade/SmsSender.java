/*
 * Sends a text SMS to the given number on a thread that its own constructor starts. On success it
 * shows a sent hint, pauses, clears the login button text, installs a new LoginRequest and marks
 * smsSent. On failure it clears the busy flag, shows an error hint and message, and returns.
 */
package app.trade;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
	private String smsAddress;

	private String messageText;

	private final LoginPanel owner;

	public SmsSender(final LoginPanel owner, final String messageText,
			final String phoneNumber) {
		this.owner = owner;
		smsAddress = "sms://" + phoneNumber;
		this.messageText = messageText;
		// run may begin before the constructor returns to the caller.
		startSending();
	}

	private synchronized void startSending() {
		start();
	}

	private synchronized void waitBriefly() {
		try {
			// Nothing shown calls notify, so this is a plain pause of up to two seconds. The
			// monitor that wait needs is held through synchronized.
			wait(2000L);
		} catch (final InterruptedException ex) {
		}
	}

	@Override
	public final void run() {
		try {
			final MessageConnection messageConnection = (MessageConnection) Connector
					.open(smsAddress);
			final TextMessage textMessage = (TextMessage) messageConnection
					.newMessage("text");
			textMessage.setPayloadText(messageText);
			// busy is set before the blocking send so the refreshed screen shows it.
			GameCanvas.appState.busy = true;
			GameCanvas.screenManager.refresh();
			messageConnection.send(textMessage);
			LoginPanel.setHintText(owner, "激活短信发送成功!");
		} catch (final Exception ex) {
			GameCanvas.appState.busy = false;
			LoginPanel.setHintText(owner,
					SessionConfig.get()
							.getString("/code/loginError.code"));
			App.GetIns().SetRequest(0);
			GameCanvas.screenManager.showMessage(LoginPanel.getHintText(owner));
			return;
		}
		waitBriefly();
		ImageButton.setText(LoginPanel.getLoginButton(owner), "");
		owner.codeInput = new LoginRequest(SessionConfig.get()
				.getString("/code/loginreq.code"));
		GameCanvas.appState.busy = false;
		owner.smsSent = true;
		LoginPanel.resetFocusIndex(owner, 0);
		GameCanvas.screenManager.refresh();
	}
}
