package app.stock;

/**
 * The fee button of the activation screen: it sends the activation text message. SmsSender does
 * the sending on its own thread and reports the result on the owning LoginScreen.
 */
final class SubmitButton extends PushButton {

    SubmitButton(final LoginScreen owner, final int id, final String label) {
        super(owner, id, label);
    }

    /**
     * The message carries the number typed on the screen and goes to the service number
     * ConfigManager.mobileNumber.
     */
    public final void onPress() {
        new SmsSender(this.owner, LoginScreen.getInputValues(this.owner)[0], ConfigManager.mobileNumber);
    }
}
