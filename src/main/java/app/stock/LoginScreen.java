/*
 * Drives a phone-number login screen; only screen type 408 has behaviour, and any other type
 * paints nothing and handles no keys. The constructor resets shared login state in App and
 * ConfigManager, loads info text into a LinesPainter and builds a login button and a submit
 * button. handleKey first offers each key to handleInput, which edits the number or presses the
 * focused button. It then offers the key to the info painter while that is scrolling, and
 * otherwise uses it to move focus. Focus runs over four slots (0 the number box, 1 the login
 * button, 2 the submit button, 3 the info painter), and paint reads the same index to draw
 * highlights.
 */
package app.stock;

import javax.microedition.lcdui.Graphics;

// 登录界面：渲染与按键处理
public final class LoginScreen {

    /**
     * Static accessors let other classes in the package read and change this screen's private
     * fields; setHintText returns the new text because it is an assignment expression.
     */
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

    /**
     * Returns true when the key was consumed. Key 1002 also issues request 0 to App before any
     * normal handling. While the info painter is scrolling it gets the key first, and its result
     * is returned if it is still scrolling afterwards. If that key ended scrolling, the same key
     * then also goes through the focus switch below; for example, key 1 stopping the painter also
     * moves focus from 3 to 2.
     */
    public final boolean handleKey(final int key) {
        if (key == 1002) {
            App.GetIns().SetRequest(0);
        }
        if (!this.handleInput(key)) {
            if (this.infoPainter != null && this.infoPainter.moving) {
                final boolean handled = this.infoPainter.handleKey(key);
                if (this.infoPainter.moving) {
                    return handled;
                }
            }
            // Keys 1 and 1006 step focus back, and 6 and 1007 step it forward; any other key is
            // reported as unhandled.
            switch (key) {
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

    /**
     * Paints only screen type 408, laying rows top to bottom from just under Codes.topMargin, each
     * Codes.rowHeight tall, with lineY tracking the next free y. While smsSent is false it shows
     * the label, the number box with its hint, both buttons, a separator line and the info area.
     * Once smsSent is set it shows a centred status line, the label one row lower, the box and
     * only the login button.
     */
    public final void paint(final Graphics graphics) {
        switch (this.screenType) {
            case 408: {
                final int textColor = QuoteConfig.upDownColorsB[ConfigManager.firstValue];
                int lineY = Codes.topMargin + 2;
                final String label = "\u624b\u673a(\u5c0f\u7075\u901a)\u53f7\u7801:";
                final int x = 2;
                final int y = lineY;
                graphics.setFont(Codes.screenFont);
                graphics.setColor(textColor);
                if (!this.smsSent) {
                    graphics.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
                    lineY = y + Codes.rowHeight;
                    final int boxX = 2;
                    final int boxY = lineY;
                    // The box is as wide as the label plus twelve '8' characters in the screen
                    // font; the same width is kept in inputWidth.
                    final int boxWidth = Codes.screenFont.stringWidth(label) + Codes.screenFont.stringWidth("888888888888");
                    final int boxHeight = Codes.rowHeight;
                    this.inputWidth = boxWidth;
                    graphics.fillRect(boxX, boxY, boxWidth + 2, boxHeight);
                    drawFrame(graphics, this.focusIndex == 0, boxX, boxY, boxWidth, boxHeight);
                    // While the box has focus the array slot mirrors the typed number; after focus
                    // leaves, the slot keeps the last value copied here.
                    if (this.focusIndex == 0) {
                        this.inputValues[0] = this.phoneInput;
                    }
                    // Typed text uses the colour-table entry after the label's, wrapping to entry
                    // 0 past the end; for example, with three colours and firstValue 2 it uses
                    // entry 0.
                    int colorIndex = ConfigManager.firstValue + 1;
                    if (colorIndex >= QuoteConfig.upDownColorsB.length) {
                        colorIndex = 0;
                    }
                    graphics.setColor(QuoteConfig.upDownColorsB[colorIndex]);
                    // A trailing bar serves as the cursor, and it is shown only while the box is
                    // focused.
                    graphics.drawString(new StringBuffer().append(this.inputValues[0]).append((this.focusIndex == 0) ? "|" : "").toString(), boxX + 2, boxY, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16711935);
                    // The hint goes right of the box when it fits within Codes.screenWidth.
                    // Otherwise it goes on an extra row under the box, which pushes everything
                    // below down by one row.
                    if (boxX + boxWidth + 2 + Codes.screenFont.stringWidth(this.hintText) > Codes.screenWidth) {
                        lineY += Codes.rowHeight;
                        graphics.drawString(this.hintText, 2, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        graphics.drawString(this.hintText, boxWidth + 4, boxY, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setColor(textColor);
                    this.loginButton.setSelected(this.focusIndex == 1);
                    // Each button sits 4 pixels below the previous element, and its own height is
                    // read back to advance lineY.
                    lineY += Codes.rowHeight + 4;
                    this.loginButton.drawButton(graphics, 2, lineY);
                    lineY += PushButton.getButtonHeight(this.loginButton) + 4;
                    this.submitButton.setSelected(this.focusIndex == 2);
                    this.submitButton.drawButton(graphics, 2, lineY);
                    lineY += PushButton.getButtonHeight(this.submitButton) + 4;
                    graphics.setColor(5460819);
                    graphics.drawLine(0, lineY, Codes.activeCanvas.getWidth(), lineY);
                    graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                    // The info area takes what is left above the bottom margin, rounded down to
                    // whole rows. For example, screenHeight 208, lineY 120, topMargin 20 and
                    // rowHeight 16 leave 68 pixels, which gives 4 rows or 64 pixels. If not even
                    // one whole row is left, the area is not painted.
                    final int infoHeight = (Codes.screenHeight - lineY - Codes.topMargin) / Codes.rowHeight * Codes.rowHeight;
                    if (infoHeight > 0) {
                        this.infoPainter.paintInto(graphics, 0, lineY, Codes.screenWidth, infoHeight);
                        break;
                    }
                    break;
                }
                else {
                    // The status text is stored and centred on the first row. The layout below
                    // repeats the earlier one without the hint, the submit button and the
                    // separator, and the info area starts right under the login button with no
                    // gap.
                    graphics.drawString(this.statusText = "\u6fc0\u6d3b\u77ed\u4fe1\u53d1\u9001\u6210\u529f", (Codes.activeCanvas.getWidth() - Codes.screenFont.stringWidth(this.statusText)) / 2, lineY, Graphics.TOP | Graphics.LEFT);
                    lineY = y + Codes.rowHeight;
                    graphics.drawString(label, x, lineY, Graphics.TOP | Graphics.LEFT);
                    lineY += Codes.rowHeight;
                    final int boxX = 2;
                    final int boxY = lineY;
                    final int boxWidth = Codes.screenFont.stringWidth(label) + Codes.screenFont.stringWidth("888888888888");
                    final int boxHeight = Codes.rowHeight;
                    this.inputWidth = boxWidth;
                    graphics.fillRect(boxX, boxY, boxWidth + 2, boxHeight);
                    drawFrame(graphics, this.focusIndex == 0, boxX, boxY, boxWidth, boxHeight);
                    if (this.focusIndex == 0) {
                        this.inputValues[0] = this.phoneInput;
                    }
                    int colorIndex = ConfigManager.firstValue + 1;
                    if (colorIndex >= QuoteConfig.upDownColorsB.length) {
                        colorIndex = 0;
                    }
                    graphics.setColor(QuoteConfig.upDownColorsB[colorIndex]);
                    graphics.drawString(new StringBuffer().append(this.inputValues[0]).append((this.focusIndex == 0) ? "|" : "").toString(), boxX + 2, boxY, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                    this.loginButton.setSelected(this.focusIndex == 1);
                    lineY = boxY + Codes.rowHeight + 4;
                    this.loginButton.drawButton(graphics, 2, lineY);
                    lineY += PushButton.getButtonHeight(this.loginButton);
                    final int infoHeight = (Codes.screenHeight - lineY - Codes.topMargin) / Codes.rowHeight * Codes.rowHeight;
                    if (infoHeight > 0) {
                        this.infoPainter.paintInto(graphics, 0, lineY, Codes.screenWidth, infoHeight);
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns true if the focused control consumed the key. Focus 3 and any other screen type
     * return false, so handleKey can pass the key on.
     */
    private boolean handleInput(final int key) {
        switch (this.screenType) {
            case 408: {
                switch (this.focusIndex) {
                    case 0:
                        // Keys 48 to 57 are the characters '0' to '9' and append themselves to the
                        // number. Keys 1004 and 1030 erase the last character and leave an empty
                        // number as it is. Any of these keys clears the hint text.
                        if ((key >= 48 && key <= 57) || key == 1004 || key == 1030) {
                            int typedChar = 0;
                            switch (key) {
                                case 48:
                                    typedChar = 48;
                                    break;
                                case 49:
                                    typedChar = 49;
                                    break;
                                case 50:
                                    typedChar = 50;
                                    break;
                                case 51:
                                    typedChar = 51;
                                    break;
                                case 52:
                                    typedChar = 52;
                                    break;
                                case 53:
                                    typedChar = 53;
                                    break;
                                case 54:
                                    typedChar = 54;
                                    break;
                                case 55:
                                    typedChar = 55;
                                    break;
                                case 56:
                                    typedChar = 56;
                                    break;
                                case 57:
                                    typedChar = 57;
                                    break;
                                case 1004:
                                case 1030:
                                    this.phoneInput = ((this.phoneInput.length() > 0) ? this.phoneInput.substring(0, this.phoneInput.length() - 1) : this.phoneInput);
                                    break;
                            }
                            // typedChar stays 0 for the erase keys, so only digits are appended.
                            if (typedChar != 0) {
                                this.phoneInput = new StringBuffer().append(this.phoneInput).append((char)typedChar).toString();
                            }
                            this.hintText = "";
                            return true;
                        }
                        // 其余按键按登录按钮的方式处理
                    case 1:
                        // Keys 8, 1001 and 1008 press the focused button. With focus 0 they arrive
                        // here through the fall-through, so they press the login button from the
                        // number box too.
                        if (key == 8 || key == 1001 || key == 1008) {
                            this.loginButton.onPress();
                            return true;
                        }
                        return false;
                    case 2:
                        if (key == 8 || key == 1001 || key == 1008) {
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

    /**
     * Steps focus cyclically over 0..lastIndex: for type 408 over four slots, so forward from 3
     * returns to 0 and back from 0 goes to 3. For other types focus stays at 0.
     */
    private void moveFocus(final boolean forward) {
        int lastIndex;
        switch (this.screenType) {
            case 408:
                lastIndex = 3;
                break;
            default:
                lastIndex = 0;
                break;
        }
        if (forward) {
            ++this.focusIndex;
            if (this.focusIndex > lastIndex) {
                this.focusIndex = 0;
            }
        }
        else {
            --this.focusIndex;
            if (this.focusIndex < 0) {
                this.focusIndex = lastIndex;
            }
        }
        // Reaching the info painter's slot (3) from either direction switches it into scrolling
        // mode. From then on handleKey gives it keys first until it ends scrolling itself.
        if (this.screenType == 408 && this.focusIndex == this.infoPainter.focusIndex) {
            this.infoPainter.moving = true;
        }
    }

    /**
     * Always puts focus back on the number box and returns 0.
     */
    static int resetFocus(final LoginScreen screen, final int n) {
        return screen.focusIndex = 0;
    }

    /**
     * Starts with an empty number and hint, focus on the box and smsSent false. For type 408 it
     * appends a line to App.errorMsg and clears App.mobileCode, then seeds inputValues and
     * phoneInput from it. It also clears App.isPWChecked and ConfigManager.loginText and loads the
     * info text from /code/login.code. Other types leave the buttons and the info painter null;
     * the other methods touch these only for 408.
     */
    public LoginScreen(final int screenType) {
        this.focusIndex = 0;
        this.smsSent = false;
        this.screenType = screenType;
        this.phoneInput = "";
        this.hintText = "";
        switch (this.screenType) {
            case 408: {
                final LoginScreen loginScreen2 = this;
                App.errorMsg = new StringBuffer().append(App.errorMsg).append("\r\n登陆").toString();
                App.mobileCode = "";
                loginScreen2.inputValues = new String[] { App.mobileCode };
                loginScreen2.phoneInput = loginScreen2.inputValues[0];
                App.isPWChecked = false;
                ConfigManager.loginText = "";
                loginScreen2.infoPainter = new LinesPainter(ConfigManager.getInstance().readResourceUtf16("/code/login.code"));
                // The painter takes slot 3, after the two buttons, which matches the last focus
                // slot used in moveFocus.
                loginScreen2.infoPainter.focusIndex = 3;
                // The buttons receive this screen, request ids 408 and 409, and their captions.
                loginScreen2.loginButton = new LoginAction(this, 408, "已激活过的用户请登陆");
                loginScreen2.submitButton = new SubmitButton(this, 409, "将产生0.1元信息费");
                break;
            }
        }
    }

    /**
     * Outlines the box with a dotted stroke when focused and a solid one otherwise. It always
     * restores the solid stroke, so later drawing is not dotted.
     */
    public static void drawFrame(final Graphics graphics, final boolean focused, final int x, final int y, final int width, final int height) {
        if (focused) {
            graphics.setStrokeStyle(Graphics.DOTTED);
        }
        graphics.drawRect(2, y, width, height);
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    /**
     * Message shown beside or under the number box; it is cleared whenever the number is edited.
     */
    private String hintText;
    /**
     * One-slot array holding the number as it was last copied from phoneInput while the box had
     * focus.
     */
    private String[] inputValues;
    private int inputWidth;
    /**
     * Number as typed, containing only the digits '0' to '9'.
     */
    private String phoneInput;
    private int screenType;
    private PushButton loginButton;
    private PushButton submitButton;
    /**
     * Focused slot: 0 box, 1 login button, 2 submit button, 3 info painter.
     */
    private int focusIndex;
    private String statusText;
    /**
     * Selects the layout that paint uses once it is set.
     */
    boolean smsSent;
    /**
     * Scrollable info text; its moving flag decides whether handleKey hands keys to it first.
     */
    LinesPainter infoPainter;
}
