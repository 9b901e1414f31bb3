/*
 * Checks the first input of the login screen and starts a login. When its length is between 5 and
 * 12 characters, the code is stored in App, the saved password and address list are loaded from
 * ConfigManager, the first address becomes the network base URL, and the App flags are reset.
 * Finally request 546 or 560 is queued, depending on saved-password and account settings.
 */
package app.stock;

/**
 * <p>Title: 行情界面登录实现</p>
 *
 * <p>Description: 行情界面登录实现 </p>
 *
 */
final class LoginAction extends PushButton {
    /**
     * 回调到外部类，调用private方法
     */
    private final LoginScreen owner2;

    LoginAction(LoginScreen screen, int id, String label) {
        super(screen, 408, label);
        owner2 = screen;
    }

    public final void onPress() {
        // Both ends are inclusive: 5 or 12 characters pass, while 4 or 13 only set the hint and
        // change nothing else.
        if (LoginScreen.getInputValues(owner2)[0].length() < 5 ||
            LoginScreen.getInputValues(owner2)[0].length() > 12) {
            LoginScreen.setHintText(owner2, "长度不符!");
        } else {
            App.mobileCode = LoginScreen.getInputValues(owner2)[0];
            ConfigManager manager = ConfigManager.getInstance();
            manager.readPasswordWithRetry();
            // This split must come before addressParts is indexed below; it fills the array that
            // the base URL is taken from.
            ConfigManager.getInstance().splitAddresses();
            ConfigManager.defaultIndex = 0;
            // With no stored password, "1" is kept so the later request steps find a non-null
            // value.
            if (ConfigManager.savedPassword == null) {
                ConfigManager.savedPassword = "1";
            }

            App.setErrorMobile(new StringBuffer().append("login tel:").append(App.mobileCode).
                               toString());
            // defaultIndex was set to 0 just above, so this is always the first address part, and
            // it is shared by NetworkClient and ConfigManager.
            NetworkClient.baseUrl = ConfigManager.currentAddress =
                    ConfigManager.getInstance().addressParts[ConfigManager.
                    defaultIndex];
            App.readType = false;
            App.mobileType = "2";
            App.isReg = false;

            // When a password is saved and autoLoginMode is not 1, this press sends no request at
            // all.
            if (!App.isSavePW || ConfigManager.autoLoginMode == 1) {
                if (!ConfigManager.getInstance().hasAccount &&
                    ConfigManager.requirePassword) {
                    // 546 is chosen only when no account exists and a password is required; every
                    // other case uses 560.
                    App.GetIns().SetRequest(546);
                } else {
                    App.GetIns().SetRequest(560);
                }
            }
        }
    }
}
