package app.stock;

import javax.microedition.lcdui.Graphics;

// 登录界面：渲染与按键处理
public final class LoginScreen {

    static String[] getInputValues(final LoginScreen screen) {
        return screen.inputValues;
    }

    static String setHintText(final LoginScreen screen, final String s) {
        return screen.hintText = s;
    }

    static String getHintText(final LoginScreen screen) {
        return screen.hintText;
    }

    static PushButton getLoginButton(final LoginScreen screen) {
        return screen.loginButton;
    }

    public final boolean handleKey(final int n) {
        if (n == 1002) {
            App.GetIns().SetRequest(0);
        }
        if (!this.handleInput(n)) {
            final LoginScreen screen = this;
            if (screen.infoPainter != null && screen.infoPainter.moving) {
                final boolean handled = screen.infoPainter.handleKey(n);
                if (screen.infoPainter.moving) {
                    return handled;
                }
            }
            switch (n) {
                case 1:
                case 1006:
                    this.moveFocus(false);
                    break;
                case 6:
                case 1007:
                    this.moveFocus(true);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    public final void paint(final Graphics graphics) {
        final LoginScreen loginScreen = this;
        switch (loginScreen.screenType) {
            case 408: {
                final Graphics graphics2 = graphics;
                final LoginScreen loginScreen2 = loginScreen;
                final int n = QuoteConfig.upDownColorsB[ConfigManager.firstValue];
                int n2 = Codes.topMargin + 2;
                final String s = "\u624b\u673a(\u5c0f\u7075\u901a)\u53f7\u7801:";
                final Graphics graphics3 = graphics2;
                final int n3 = n;
                final int x = 2;
                final int y = n2;
                graphics3.setFont(Codes.screenFont);
                graphics3.setColor(n3);
                if (!loginScreen2.smsSent) {
                    graphics3.drawString(s, x, y, 0x10 | 0x4);
                    n2 = y + Codes.rowHeight;
                    final int x2 = 2;
                    final int y2 = n2;
                    final int width = Codes.screenFont.stringWidth(s) + Codes.screenFont.stringWidth("888888888888");
                    final int height = Codes.rowHeight;
                    loginScreen2.inputWidth = width;
                    graphics3.fillRect(x2, y2, width + 2, height);
                    drawFrame(graphics3, loginScreen2.focusIndex == 0, x2, y2, width, height);
                    if (loginScreen2.focusIndex == 0) {
                        loginScreen2.inputValues[0] = loginScreen2.phoneInput;
                    }
                    int colorIndex = ConfigManager.firstValue + 1;
                    if (colorIndex >= QuoteConfig.upDownColorsB.length) {
                        colorIndex = 0;
                    }
                    graphics3.setColor(QuoteConfig.upDownColorsB[colorIndex]);
                    graphics3.drawString(new StringBuffer().append(loginScreen2.inputValues[0]).append((loginScreen2.focusIndex == 0) ? "|" : "").toString(), x2 + 2, y2, 0x10 | 0x4);
                    graphics3.setColor(16711935);
                    if (x2 + width + 2 + Codes.screenFont.stringWidth(loginScreen2.hintText) > Codes.screenWidth) {
                        n2 += Codes.rowHeight;
                        graphics3.drawString(loginScreen2.hintText, 2, n2, 0x10 | 0x4);
                    }
                    else {
                        graphics3.drawString(loginScreen2.hintText, width + 4, y2, 0x10 | 0x4);
                    }
                    graphics3.setColor(n3);
                    loginScreen2.loginButton.setSelected(loginScreen2.focusIndex == 1);
                    n2 += Codes.rowHeight + 4;
                    loginScreen2.loginButton.drawButton(graphics3, 2, n2);
                    n2 += PushButton.getButtonHeight(loginScreen2.loginButton) + 4;
                    loginScreen2.submitButton.setSelected(loginScreen2.focusIndex == 2);
                    loginScreen2.submitButton.drawButton(graphics3, 2, n2);
                    n2 += PushButton.getButtonHeight(loginScreen2.submitButton) + 4;
                    graphics3.setColor(5460819);
                    graphics3.drawLine(0, n2, Codes.activeCanvas.getWidth(), n2);
                    graphics3.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                    final int n4 = (Codes.screenHeight - n2 - Codes.topMargin) / Codes.rowHeight * Codes.rowHeight;
                    if (n4 > 0) {
                        loginScreen2.infoPainter.paintInto(graphics3, 0, n2, Codes.screenWidth, n4);
                        break;
                    }
                    break;
                }
                else {
                    graphics3.drawString(loginScreen2.statusText = "\u6fc0\u6d3b\u77ed\u4fe1\u53d1\u9001\u6210\u529f", (Codes.activeCanvas.getWidth() - Codes.screenFont.stringWidth(loginScreen2.statusText)) / 2, n2, 0x10 | 0x4);
                    n2 = y + Codes.rowHeight;
                    graphics3.drawString(s, x, n2, 0x10 | 0x4);
                    n2 += Codes.rowHeight;
                    final int x3 = 2;
                    final int y3 = n2;
                    final int width2 = Codes.screenFont.stringWidth(s) + Codes.screenFont.stringWidth("888888888888");
                    final int height2 = Codes.rowHeight;
                    loginScreen2.inputWidth = width2;
                    graphics3.fillRect(x3, y3, width2 + 2, height2);
                    drawFrame(graphics3, loginScreen2.focusIndex == 0, x3, y3, width2, height2);
                    if (loginScreen2.focusIndex == 0) {
                        loginScreen2.inputValues[0] = loginScreen2.phoneInput;
                    }
                    int colorIndex = ConfigManager.firstValue + 1;
                    if (colorIndex >= QuoteConfig.upDownColorsB.length) {
                        colorIndex = 0;
                    }
                    graphics3.setColor(QuoteConfig.upDownColorsB[colorIndex]);
                    graphics3.drawString(new StringBuffer().append(loginScreen2.inputValues[0]).append((loginScreen2.focusIndex == 0) ? "|" : "").toString(), x3 + 2, y3, 0x10 | 0x4);
                    graphics3.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                    loginScreen2.loginButton.setSelected(loginScreen2.focusIndex == 1);
                    n2 = y3 + Codes.rowHeight + 4;
                    loginScreen2.loginButton.drawButton(graphics3, 2, n2);
                    n2 += PushButton.getButtonHeight(loginScreen2.loginButton);
                    final int n5 = (Codes.screenHeight - n2 - Codes.topMargin) / Codes.rowHeight * Codes.rowHeight;
                    if (n5 > 0) {
                        loginScreen2.infoPainter.paintInto(graphics3, 0, n2, Codes.screenWidth, n5);
                        break;
                    }
                    break;
                }
            }
        }
    }

    private boolean handleInput(final int n) {
        final LoginScreen loginScreen = this;
        final int n2 = n;
        switch (loginScreen.screenType) {
            case 408: {
                switch (loginScreen.focusIndex) {
                    case 0:
                        if ((n2 >= 48 && n2 <= 57) || n2 == 1004 || n2 == 1030) {
                            final int n3 = n2;
                            final LoginScreen loginScreen2 = this;
                            int n4 = 0;
                            switch (n3) {
                                case 48:
                                    n4 = 48;
                                    break;
                                case 49:
                                    n4 = 49;
                                    break;
                                case 50:
                                    n4 = 50;
                                    break;
                                case 51:
                                    n4 = 51;
                                    break;
                                case 52:
                                    n4 = 52;
                                    break;
                                case 53:
                                    n4 = 53;
                                    break;
                                case 54:
                                    n4 = 54;
                                    break;
                                case 55:
                                    n4 = 55;
                                    break;
                                case 56:
                                    n4 = 56;
                                    break;
                                case 57:
                                    n4 = 57;
                                    break;
                                case 1004:
                                case 1030:
                                    final LoginScreen loginScreen3 = loginScreen2;
                                    loginScreen3.phoneInput = ((loginScreen3.phoneInput.length() > 0) ? loginScreen3.phoneInput.substring(0, loginScreen3.phoneInput.length() - 1) : loginScreen3.phoneInput);
                                    break;
                            }
                            if (n4 != 0) {
                                final LoginScreen loginScreen4 = loginScreen2;
                                loginScreen4.phoneInput = new StringBuffer().append(loginScreen4.phoneInput).append((char)n4).toString();
                            }
                            loginScreen2.hintText = "";
                            return true;
                        }
                        // 其余按键按登录按钮的方式处理
                    case 1:
                        if (n2 == 8 || n2 == 1001 || n2 == 1008) {
                            this.loginButton.onPress();
                            return true;
                        }
                        return false;
                    case 2:
                        if (n2 == 8 || n2 == 1001 || n2 == 1008) {
                            this.submitButton.onPress();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
            default: {
                return false;
            }
        }
    }

    private void moveFocus(final boolean b) {
        final LoginScreen loginScreen = this;
        final LoginScreen loginScreen2 = this;
        int n2;
        switch (loginScreen.screenType) {
            case 408:
                n2 = 3;
                break;
            default:
                n2 = 0;
                break;
        }
        final int n3 = n2;
        if (b) {
            final LoginScreen loginScreen3 = loginScreen2;
            ++loginScreen3.focusIndex;
            if (loginScreen3.focusIndex > n3) {
                loginScreen3.focusIndex = 0;
            }
        }
        else {
            final LoginScreen loginScreen4 = loginScreen2;
            --loginScreen4.focusIndex;
            if (loginScreen4.focusIndex < 0) {
                loginScreen4.focusIndex = n3;
            }
        }
        if (loginScreen2.screenType == 408 && loginScreen2.focusIndex == loginScreen2.infoPainter.focusIndex) {
            loginScreen2.infoPainter.moving = true;
        }
    }

    static int resetFocus(final LoginScreen screen, final int n) {
        return screen.focusIndex = 0;
    }

    public LoginScreen(final int n) {
        this.focusIndex = 0;
        this.smsSent = false;
        this.screenType = n;
        final LoginScreen loginScreen = this;
        loginScreen.phoneInput = "";
        loginScreen.hintText = "";
        switch (loginScreen.screenType) {
            case 408: {
                final LoginScreen loginScreen2 = this;
                App.errorMsg = new StringBuffer().append(App.errorMsg).append("\r\n登陆").toString();
                App.mobileCode = "";
                loginScreen2.inputValues = new String[] { App.mobileCode };
                loginScreen2.phoneInput = loginScreen2.inputValues[0];
                App.isPWChecked = false;
                ConfigManager.loginText = "";
                loginScreen2.infoPainter = new LinesPainter(ConfigManager.getInstance().readResourceUtf16("/code/login.code"));
                loginScreen2.infoPainter.focusIndex = 3;
                loginScreen2.loginButton = new LoginAction(this, 408, "已激活过的用户请登陆");
                loginScreen2.submitButton = new SubmitButton(this, 409, "将产生0.1元信息费");
                break;
            }
        }
    }

    public static void drawFrame(final Graphics graphics, final boolean b, final int n, final int n2, final int n3, final int n4) {
        if (b) {
            graphics.setStrokeStyle(1);
        }
        graphics.drawRect(2, n2, n3, n4);
        graphics.setStrokeStyle(0);
    }

    private String hintText;
    private String[] inputValues;
    private int inputWidth;
    private String phoneInput;
    private int screenType;
    private PushButton loginButton;
    private PushButton submitButton;
    private int focusIndex;
    private String statusText;
    boolean smsSent;
    LinesPainter infoPainter;
}
