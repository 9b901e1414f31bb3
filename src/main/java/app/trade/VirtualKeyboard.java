/*
 * Draws an on-screen touch keyboard and turns pointer presses on it into typed text. It has three
 * layouts (numbers with quick-entry keys, upper-case letters, lower-case letters) plus a separate
 * one-bar numeric pad. paint and paintPad build each KeyButton through createKey the first time a
 * layout is drawn. The buttons go into the static keyCache, and each layout array keeps only their
 * string cache keys. onPointerPressed and onPadPressed look the buttons up by those keys, hit-test
 * them and edit text or padText, while onPointerReleased clears pressed states and handles the
 * confirm and close areas. The upperCase and lowerCase flags pick the active layout, with both
 * false meaning the number layout, and several branches read or reset AppCanvas state depending on
 * the current page id.
 */
package app.trade;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the layout state and typed text for one keyboard, while the button cache itself is static
 * and shared by every instance.
 */
public final class VirtualKeyboard {
    /**
     * Screen area the keyboard fills; paint clips and fills exactly this width by height from 0,0
     * and derives all key geometry from these two values.
     */
    private int width;
    private int height;
    /**
     * Gap kept between the pad bar and the bottom of height; only paintPad reads it.
     */
    private int bottomOffset;
    /**
     * Size of the key most recently built by createKey. When the next key has the same size, the
     * scaled up and down images are reused instead of being loaded and scaled again, and starting
     * at 0 forces a load for the first key.
     */
    private int lastKeyWidth = 0;
    private int lastKeyHeight = 0;
    /**
     * Pad labels in build order, where each label is also the key's value and image name. Even
     * indexes go in the top half of the bar and odd ones in the bottom half, two per column, so
     * the 14 labels fill 7 columns.
     */
    private String[] padLabels = {"1", "2", "3", "4", "5", "6", "00", "7", "8", "9", "bom", "0", "delete", "confirm"};
    /**
     * Set by setVisible and cleared by confirm or close; while it is false, onPointerPressed
     * ignores touches and paint draws nothing but the header strip.
     */
    public boolean visible = false;
    public boolean padVisible = false;
    /**
     * Layout selector together with upperCase; the key handlers set at most one of them, and with
     * both false the number layout is used.
     */
    private boolean lowerCase = false;
    private boolean upperCase = false;
    /**
     * Built once on the first paint, at the width current then, and reused on every later paint.
     */
    private Image headerImage = null;
    /**
     * Loaded on the first visible paint; onPointerReleased reads its size for the close hit area,
     * so a release before that paint finds it unset.
     */
    private Image closeImage;
    /**
     * Buffer of the full keyboard; setVisible and setPadVisible reset it to empty, and paint or
     * paintPad set it to null while hidden.
     */
    public String text;
    /**
     * Buffer of the pad; setPadVisible leaves it alone and only onPadPressed edits it.
     */
    public String padText;
    private String imagePath = "/key/";
    /**
     * Top-left corner used by the close-button hit test; paint sets both to 0 every time it runs.
     */
    private int originX;
    private int originY;
    /**
     * Static map from a cache key string to its KeyButton, created by the first createKey call.
     * Keys with the same value, colour and size share one entry, so when sizes match, the delete
     * key of all three layouts is the same button.
     */
    static Hashtable keyCache;
    /**
     * Cache key strings, not buttons, indexed by layout slot; a null slot or a key missing from
     * keyCache makes paint rebuild that slot.
     */
    private String[] upperKeys = new String[29];
    private String[] lowerKeys = new String[29];
    private String[] numberKeys = new String[22];
    /**
     * 15 slots for the 14 pad labels; the last one stays null, and onPadPressed skips null slots.
     */
    String[] padKeys = new String[15];
    /**
     * Scaled images for the last key size, handed to each new KeyButton as it is built.
     */
    private Image upImage;
    private Image downImage;

    /**
     * Stores the size only; no keys or images exist until paint or paintPad runs.
     */
    public VirtualKeyboard(int width, int height, int bottomOffset) {
        this.width = width;
        this.height = height;
        this.bottomOffset = bottomOffset;
    }

    // Builds a key, caches it and returns its cache key ("value@color|width:height").
    private String createKey(String value, String imageName, int color, int keyWidth, int keyHeight, int x, int y, int labelX, int labelY) {
        // Creating the shared map lazily means any instance's first key builds it for all
        // instances.
        if (keyCache == null) {
            keyCache = new Hashtable();
        }
        KeyButton keyButton = new KeyButton();
        // Values ending in _b type only their first character, so A_b types A. The cache key below
        // still uses the full value, which keeps A_b in the number layout apart from the letter
        // key A.
        String typedValue = value.endsWith("_b") ? value.substring(0, 1) : value;
        keyButton.value = typedValue;
        keyButton.imageName = imageName;
        // If the PNG is missing or unreadable, the exception is swallowed and icon stays unset;
        // the key is still built and cached.
        try {
            keyButton.icon = Image.createImage(imagePath + keyButton.imageName + ".png");
        } catch (Exception e) {
            if (!(value.equals("confirm") || value.equals("delete") || value.equals("charLow") || value.equals("num") || value.equals("bom"))) {
                value.equals("charUp");
            }
        }
        // Images are reloaded only on a size change, so consecutive keys of the same size share
        // one scaled pair of up and down images.
        if (keyWidth != this.lastKeyWidth || keyHeight != this.lastKeyHeight) {
            this.upImage = Image.createImage(imagePath + "up.png");
            this.upImage = ImageUtil.scale(this.upImage, keyWidth, keyHeight);
            this.downImage = Image.createImage(imagePath + "down.png");
            this.downImage = ImageUtil.scale(this.downImage, keyWidth, keyHeight);
        }
        // These control keys use up1.png as their released image, reloaded and scaled for each
        // such key whatever its size.
        if (value.equals("confirm") || value.equals("delete") || value.equals("charLow") || value.equals("num") || value.equals("charUp")) {
            this.upImage = Image.createImage(imagePath + "up1.png");
            this.upImage = ImageUtil.scale(this.upImage, keyWidth, keyHeight);
        }
        // Each KeyButton takes the images current at this call, so a later reload in this method
        // only reassigns the fields here.
        keyButton.downImage = this.downImage;
        keyButton.upImage = this.upImage;
        keyButton.x = x;
        keyButton.y = y;
        keyButton.width = keyWidth;
        this.lastKeyWidth = keyWidth;
        keyButton.height = keyHeight;
        this.lastKeyHeight = keyHeight;
        keyButton.labelX = labelX;
        keyButton.labelY = labelY;
        // Example: value A, colour 0 and size 30 by 59 give A@0|30:59. An existing entry under the
        // same string is replaced by the new button.
        String cacheKey = new StringBuffer().append(value).append('@').append(color).append('|').append(keyWidth).append(':').append(keyHeight).toString();
        keyCache.put(cacheKey, keyButton);
        return cacheKey;
    }

    /**
     * Returns the key's value when the point hits the button and null otherwise, so callers test
     * for null before comparing.
     */
    private static String keyAt(KeyButton keyButton, int x, int y) {
        if (keyButton.hitTest(x, y)) {
            return keyButton.value;
        }
        return null;
    }

    /**
     * Hiding on pages 518, 522 or 598 also clears the selected, cursor and editing flags of
     * AppCanvas's inputState, while showing leaves them alone. Either way, the typed text starts
     * empty.
     */
    public final void setVisible(boolean show) {
        this.visible = show;
        this.text = "";
        if ((AppCanvas.page.id == 518 || AppCanvas.page.id == 522 || AppCanvas.page.id == 598) && !show) {
            AppCanvas.instance.inputState.selected = false;
            AppCanvas.instance.inputState.cursorVisible = false;
            AppCanvas.instance.inputState.editing = false;
        }
    }

    /**
     * Resets text, the full keyboard's buffer, and leaves padText and inputState as they are.
     */
    public final void setPadVisible(boolean show) {
        this.padVisible = show;
        this.text = "";
    }

    /**
     * Works on the current layout only, looking each slot up in keyCache, so paint must already
     * have built that layout. It clears each button's pressed look and hides the keyboard if the
     * release lands on confirm, and in the number layout only it also resets inputState on pages
     * 518, 522 and 598. The close area in the top-right corner is checked last.
     */
    public final void onPointerReleased(int x, int y) {
        KeyButton keyButton;
        String key;
        if (this.lowerCase) {
            // All 29 slots are visited; each must hold a cache key built by paint, or the lookup
            // returns null.
            for (int index = 0; index < 29; index++) {
                keyButton = (KeyButton) keyCache.get(this.lowerKeys[index]);
                keyButton.setPressed(false);
                keyButton = (KeyButton) keyCache.get(this.lowerKeys[index]);
                key = keyAt(keyButton, x, y);
                // Confirm here only hides the keyboard, because onPointerPressed already returned
                // the text when the key went down.
                if (key != null && key.equals("confirm")) {
                    this.visible = false;
                }
            }
        } else if (this.upperCase) {
            for (int index = 0; index < 29; index++) {
                keyButton = (KeyButton) keyCache.get(this.upperKeys[index]);
                keyButton.setPressed(false);
                keyButton = (KeyButton) keyCache.get(this.upperKeys[index]);
                key = keyAt(keyButton, x, y);
                if (key != null && key.equals("confirm")) {
                    this.visible = false;
                }
            }
        } else {
            // A null slot ends the method at once, skipping the remaining keys and the close check
            // below.
            for (int index = 0; index < 22; index++) {
                if (this.numberKeys[index] == null) {
                    return;
                }
                keyButton = (KeyButton) keyCache.get(this.numberKeys[index]);
                key = keyAt(keyButton, x, y);
                if (key != null && key.equals("confirm")) {
                    this.visible = false;
                    if (AppCanvas.page.id == 518 || AppCanvas.page.id == 522 || AppCanvas.page.id == 598) {
                        AppCanvas.instance.inputState.editing = false;
                        AppCanvas.instance.inputState.cursorVisible = false;
                        AppCanvas.instance.inputState.selected = false;
                    }
                }
                keyButton.setPressed(false);
            }
        }
        // Close button in the top right corner.
        if (x > (this.originX + this.width) - this.closeImage.getWidth() && x < this.originX + this.width && y > this.originY && y < this.originY + (ScreenMetrics.titleBarHeight + this.closeImage.getHeight()) / 2) {
            // Example: with width 240, a 20 by 20 close image and titleBarHeight 30, the release
            // must have x strictly between 220 and 240 and y between 0 and 25. The flag is set for
            // AppCanvas first; setVisible(false) then empties text and resets inputState on the
            // listed pages.
            AppCanvas.instance.keyboardClosed = true;
            setVisible(false);
        }
    }

    /**
     * Returns the typed text when confirm is pressed, and null for any other press or while
     * hidden. Each button in the active layout is told about the press and then hit-tested, and a
     * hit edits text or switches the layout flags. Only confirm ends the loop early.
     */
    public final String onPointerPressed(int x, int y) {
        if (!this.visible) {
            return null;
        }
        // 29 slots for either letter layout and 22 for the number layout.
        int count = !this.upperCase ? !this.lowerCase ? 22 : 29 : 29;
        // Pages 518, 522 and 598 are held to the number layout: any letter mode is dropped before
        // the loop, so a press there works on the 22 number keys.
        if ((AppCanvas.page.id == 518 || AppCanvas.page.id == 522 || AppCanvas.page.id == 598) && (this.upperCase || this.lowerCase)) {
            count = 22;
            this.upperCase = false;
            this.lowerCase = false;
        }
        for (int index = 0; index < count; index++) {
            String key;
            // The flags are read on every pass, so a layout switch earlier in the loop changes
            // which array later passes use, while count stays as computed above.
            if (this.upperCase) {
                ((KeyButton) keyCache.get(this.upperKeys[index])).press(x, y);
                key = keyAt((KeyButton) keyCache.get(this.upperKeys[index]), x, y);
            } else if (this.lowerCase) {
                ((KeyButton) keyCache.get(this.lowerKeys[index])).press(x, y);
                key = keyAt((KeyButton) keyCache.get(this.lowerKeys[index]), x, y);
            } else {
                ((KeyButton) keyCache.get(this.numberKeys[index])).press(x, y);
                key = keyAt((KeyButton) keyCache.get(this.numberKeys[index]), x, y);
            }
            if (key != null) {
                // On those same pages, the letter-switch keys act as num so the number layout
                // stays.
                if ((AppCanvas.page.id == 518 || AppCanvas.page.id == 522 || AppCanvas.page.id == 598) && (key.equals("charUp") || key.equals("charLow"))) {
                    this.lowerCase = false;
                    this.upperCase = false;
                    key = "num";
                }
                if (key.equals("delete")) {
                    // Deleting from empty text leaves it empty.
                    if (this.text.length() > 0) {
                        this.text = this.text.substring(0, this.text.length() - 1);
                    }
                } else if (key.equals("charUp")) {
                    this.upperCase = true;
                    this.lowerCase = false;
                } else if (key.equals("charLow")) {
                    this.upperCase = false;
                    this.lowerCase = true;
                } else if (key.equals("num")) {
                    this.upperCase = false;
                    this.lowerCase = false;
                } else if (key.equals("confirm")) {
                    // Confirm hands back the collected text and clears the buffer; the keyboard is
                    // hidden later, in onPointerReleased.
                    AppCanvas.instance.keyboardClosed = true;
                    key = this.text;
                    this.text = "";
                    return key;
                } else if (key.length() > 0) {
                    // Any other non-empty value is appended; for example, text "12" and the bom
                    // key give "12.".
                    if (key.equals("bom")) {
                        key = ".";
                    }
                    // A null text, as left by a hidden paint, starts a new string with this key.
                    this.text = this.text == null ? key : this.text.concat(key);
                }
            }
        }
        return null;
    }

    /**
     * Returns the pad text after an edit, the string confirm or char for those keys, or null when
     * hidden or when nothing was hit. Unlike onPointerPressed, it returns at the first hit.
     */
    public final String onPadPressed(int x, int y) {
        String key;
        if (!this.padVisible) {
            return null;
        }
        // Slots are tried in label order, and only non-null slots are pressed and tested.
        for (int index = 0; index < 15; index++) {
            if (this.padKeys[index] != null) {
                ((KeyButton) keyCache.get(this.padKeys[index])).press(x, y);
                key = keyAt((KeyButton) keyCache.get(this.padKeys[index]), x, y);
                if (key != null) {
                    if (key.equals("delete")) {
                        // Delete on null or empty text normalises it to empty and returns that.
                        if (this.padText == null || this.padText.length() <= 0) {
                            this.padText = "";
                            return this.padText;
                        }
                        this.padText = this.padText.substring(0, this.padText.length() - 1);
                        return this.padText;
                    } else if (key.equals("confirm")) {
                        // Sets visible, the full keyboard's flag, and leaves padVisible as it is.
                        this.visible = false;
                        return "confirm";
                    } else if (key.equals("char")) {
                        return "char";
                    } else {
                        if (key.length() > 0) {
                            if (key.equals("bom")) {
                                key = ".";
                            }
                            // A null padText starts fresh; for example, padText "12" and key 00
                            // give "1200", with no echo.
                            this.padText = this.padText == null ? key : this.padText.concat(key);
                            // Keys other than the dot and 00 set the static echo fields, but only
                            // while InputState.echoEnabled is on.
                            if (!(key.equals(".") || key.equals("00"))) {
                                if (InputState.echoEnabled) {
                                    InputState.echoPending = true;
                                    InputState.echoText = key;
                                }
                            }
                            return this.padText;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Draws the full keyboard for the current layout, first building any key whose slot is empty
     * or missing from keyCache. The x and y arguments are not read; drawing always starts at 0,0
     * within width by height.
     */
    public final void paint(Graphics graphics, int x, int y) {
        this.originX = 0;
        this.originY = 0;
        if (this.headerImage == null) {
            // Translucent white strip with a fading alpha, drawn over the title area.
            int stripWidth = this.width;
            // The strip is 19 rows tall and full width. Columns 0 and stripWidth-1 stay zero,
            // which leaves them fully transparent once the array is turned into an image with
            // alpha.
            int[] pixels = new int[stripWidth * 19];
            for (int row = 0; row < 19; row++) {
                for (int col = 1; col < stripWidth - 1; col++) {
                    int pixel;
                    if (row == 0) {
                        // Row 0 and the interior of row 1 use fixed ARGB values, and every other
                        // pixel takes the alpha formula below.
                        pixel = 402653183;
                    } else if (row == 1 && col > 1 && col < stripWidth - 2) {
                        pixel = 1828716543;
                    } else {
                        // Alpha falls by 5 per row over white: the two edge pixels of row 1 get
                        // 108, row 2 gets 103 and row 18 gets 23.
                        int alpha = 108 - 5 * (row - 1);
                        pixel = alpha <= 0 ? -alpha << 24 | 0xffffff : alpha << 24 | 0xffffff;
                    }
                    pixels[col + row * stripWidth] = pixel;
                }
            }
            // The true flag makes the per-pixel alpha set above take effect.
            this.headerImage = Image.createRGBImage(pixels, stripWidth, 19, true);
        }
        // The header strip is built even while hidden; a hidden paint then discards the text and
        // draws nothing else.
        if (!this.visible) {
            this.text = null;
            return;
        }
        // Example with width 240 and height 320: inputWidth 140, sideWidth 50, sideX 190,
        // letterWidth 30, letterConfirmX 171, rowUnit 53, keysTop 50, letterHeight 59, quickWidth
        // 36, digitWidth 44, digitConfirmX 145 and digitHeight 48.
        int inputWidth = this.width / 2 + 20;
        // The input box takes just over half the width, and the two side keys (delete and the
        // layout switch) split the rest equally.
        int sideWidth = (this.width - (this.width / 2 + 20)) / 2;
        int sideX = inputWidth + sideWidth;
        int letterWidth = this.width / 7 - 4;
        int letterConfirmX = this.width / 7 * 5 + 1;
        int rowUnit = this.height / 6;
        // Keys start below the input box, whose height is three fifths of rowUnit after rounding
        // rowUnit down to whole fifths.
        int keysTop = rowUnit / 5 * 3 + 20;
        int letterHeight = (this.height - keysTop - 15) / 4 - 4;
        int quickWidth = this.width / 6 - 4;
        int digitWidth = this.width / 5 - 4;
        int digitConfirmX = 1 + digitWidth * 3 + 12;
        int digitHeight = (this.height - keysTop - 15) / 4 - 15;
        int charWidth = ScreenMetrics.font.stringWidth("A");
        graphics.setClip(0, 0, this.width, this.height);
        graphics.setColor(217, 217, 217);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(0);
        // The title depends only on the mode flags: one string for the number layout and another
        // for either letter layout.
        String titleText = !this.upperCase && !this.lowerCase ? "触摸屏数字" : "触摸屏字母";
        graphics.drawString(titleText, 5, 3, Graphics.TOP | Graphics.LEFT);
        // The header strip is drawn over the title text.
        graphics.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.closeImage == null) {
            this.closeImage = Image.createImage(imagePath + "close.png");
        }
        // Placed at the right edge and centred vertically in the title bar; onPointerReleased
        // tests roughly this area.
        graphics.drawImage(this.closeImage, 0 + this.width - this.closeImage.getWidth(), (ScreenMetrics.titleBarHeight - this.closeImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(9940418);
        // Outline of the input box; the clip that follows keeps the text inside the box.
        graphics.drawRect(2, 0 + AppCanvas.contentTop, inputWidth, (rowUnit / 5) * 3);
        graphics.setColor(16777215);
        graphics.setClip(3, 0 + AppCanvas.contentTop, inputWidth, (rowUnit / 5) * 3);
        graphics.fillRect(3, 0 + AppCanvas.contentTop, inputWidth, (rowUnit / 5) * 3);
        if (this.text != null) {
            String shownText;
            graphics.setColor(1197929);
            // Pages 550, 511 and 700, and pages 159, 160 and 621 in mode 4, show one asterisk per
            // character instead of the text.
            if (AppCanvas.page.id == 550 || AppCanvas.page.id == 511 || AppCanvas.page.id == 700) {
                shownText = "";
                int length = this.text.length();
                for (int k = 0; k < length; k++) {
                    shownText = new StringBuffer().append(shownText).append("*").toString();
                }
            } else if ((AppCanvas.page.id == 159 || AppCanvas.page.id == 160 || AppCanvas.page.id == 621) && AppCanvas.page.mode == 4) {
                shownText = "";
                int length = this.text.length();
                for (int k = 0; k < length; k++) {
                    shownText = new StringBuffer().append(shownText).append("*").toString();
                }
            } else {
                shownText = this.text;
            }
            int textWidth = graphics.getFont().stringWidth(shownText);
            int maxWidth = AppCanvas.font.stringWidth("13000000000");
            // Text narrower than both the width of 13000000000 and the box starts at x 5, and
            // longer text is shifted left so its end stays at 5 plus that width. Example: maxWidth
            // 66 and textWidth 80 give textX -9, which puts the first characters outside the clip.
            int textX = textWidth < maxWidth && textWidth < inputWidth ? 5 : 5 - textWidth + maxWidth;
            graphics.drawString(shownText, textX, AppCanvas.contentTop + (((rowUnit / 5) * 3) - ScreenMetrics.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // Text cursor drawn as an I-beam after the text.
            int caretY = AppCanvas.contentTop + (((rowUnit / 5) * 3) - ScreenMetrics.font.getHeight()) / 2;
            // The caret follows the text but stops at x 85; for example, textWidth 40 puts it at
            // 45 and textWidth 100 at 85.
            int caretX = 3 + (textWidth < 82 ? textWidth + 2 : 82);
            int fontHeight = ScreenMetrics.font.getHeight();
            graphics.drawLine(caretX, caretY, caretX + 4, caretY);
            graphics.drawLine(caretX + 2, caretY, caretX + 2, caretY + fontHeight);
            graphics.drawLine(caretX, caretY + fontHeight, caretX + 4, caretY + fontHeight);
        }
        // Restores the full clip before the keys are drawn.
        graphics.setClip(0, 0, this.width, this.height);
        // Letter layouts use 7 columns: rows one to three hold 7 letters each, row four holds 5
        // letters plus a double-width confirm, and delete and the layout switch sit beside the
        // input box.
        if (this.upperCase) {
            int labelX = (letterWidth - charWidth) / 2;
            int labelY = rowUnit / 2;
            for (int k = 0; k < 29; k++) {
                // A slot is built when the cache is missing, the slot was never set, or its key is
                // no longer in the map; otherwise the cached button is drawn as it is.
                if (keyCache == null || this.upperKeys[k] == null || !keyCache.containsKey(this.upperKeys[k])) {
                    switch (k) {
                        case 0:
                            // Confirm spans two letter columns plus the gap and starts at column 5
                            // of the last row; with width 240 it runs from x 171 to 235.
                            this.upperKeys[k] = createKey("confirm", "confirm", 16743424, (letterWidth << 1) + 4, letterHeight, letterConfirmX,
                                    keysTop + 15 + letterHeight * 3 + 12, ((letterWidth << 1) + 4 - ScreenMetrics.font.stringWidth("确定")) / 2,
                                    labelY);
                            break;
                        case 1:
                            this.upperKeys[k] = createKey("A", "a", 0, letterWidth, letterHeight, 1, keysTop + 15, labelX, labelY);
                            break;
                        case 2:
                            // The column x is 1 plus (letterWidth + 4) times the column; for B,
                            // column 1 gives 35 with letterWidth 30.
                            this.upperKeys[k] = createKey("B", "b", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX, labelY);
                            break;
                        case 3:
                            this.upperKeys[k] = createKey("C", "c", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX, labelY);
                            break;
                        case 4:
                            this.upperKeys[k] = createKey("D", "d", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX, labelY);
                            break;
                        case 5:
                            this.upperKeys[k] = createKey("E", "e", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX, labelY);
                            break;
                        case 6:
                            this.upperKeys[k] = createKey("F", "f", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX, labelY);
                            break;
                        case 7:
                            this.upperKeys[k] = createKey("G", "g", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX, labelY);
                            break;
                        case 8:
                            // Each row restarts at x 1 and sits letterHeight + 4 below the
                            // previous one.
                            this.upperKeys[k] = createKey("H", "h", 0, letterWidth, letterHeight, 1, keysTop + 15 + letterHeight + 4, labelX, labelY);
                            break;
                        case 9:
                            // k % 8 turns slot 9 into column 1 of row two and slot 14 into column
                            // 6.
                            this.upperKeys[k] = createKey("I", "i", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 10:
                            this.upperKeys[k] = createKey("J", "j", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 11:
                            this.upperKeys[k] = createKey("K", "k", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 12:
                            this.upperKeys[k] = createKey("L", "l", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 13:
                            this.upperKeys[k] = createKey("M", "m", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 14:
                            this.upperKeys[k] = createKey("N", "n", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 15:
                            this.upperKeys[k] = createKey("O", "o", 0, letterWidth, letterHeight, 1, keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 16:
                            // k % 15 gives the column in row three, so P at slot 16 lands in
                            // column 1.
                            this.upperKeys[k] = createKey("P", "p", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 17:
                            this.upperKeys[k] = createKey("Q", "q", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 18:
                            this.upperKeys[k] = createKey("R", "r", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 19:
                            this.upperKeys[k] = createKey("S", "s", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 20:
                            this.upperKeys[k] = createKey("T", "t", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 21:
                            this.upperKeys[k] = createKey("U", "u", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 22:
                            this.upperKeys[k] = createKey("V", "v", 0, letterWidth, letterHeight, 1, keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 23:
                            // k % 22 gives the column in row four; Z at slot 26 is column 4, at x
                            // 137 with letterWidth 30.
                            this.upperKeys[k] = createKey("W", "w", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 24:
                            this.upperKeys[k] = createKey("X", "x", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 25:
                            this.upperKeys[k] = createKey("Y", "y", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 26:
                            this.upperKeys[k] = createKey("Z", "z", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 27:
                            // Delete and the layout switch share the input box's row at y 22. Each
                            // is sideWidth - 2 wide and two pixels taller than the box, with label
                            // offsets that centre the measured text.
                            this.upperKeys[k] = createKey("delete", "delete", 5411279, sideWidth - 2, rowUnit / 5 * 3 + 2, inputWidth + 2, 22,
                                    (sideWidth - 2 - ScreenMetrics.font.stringWidth("删除")) / 2,
                                    (rowUnit / 5 * 3 + 2 - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        case 28:
                            // In the upper-case layout this switch goes to lower case, while the
                            // lower-case layout's key in the same place is num.
                            this.upperKeys[k] = createKey("charLow", "charlow", 5411279, sideWidth - 2, rowUnit / 5 * 3 + 2, sideX + 2, 22,
                                    (sideWidth - 2 - ScreenMetrics.font.stringWidth("数字")) / 2,
                                    (rowUnit / 5 * 3 + 2 - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        default:
                            break;
                    }
                }
                ((KeyButton) keyCache.get(this.upperKeys[k])).draw(graphics);
            }
        } else if (this.lowerCase) {
            int labelX = (letterWidth - charWidth) / 2;
            int labelY = rowUnit / 2;
            for (int k = 0; k < 29; k++) {
                if (keyCache == null || this.lowerKeys[k] == null || !keyCache.containsKey(this.lowerKeys[k])) {
                    switch (k) {
                        case 0:
                            this.lowerKeys[k] = createKey("confirm", "confirm", 16743424, (letterWidth << 1) + 4, letterHeight, letterConfirmX,
                                    keysTop + 15 + letterHeight * 3 + 12, ((letterWidth << 1) + 4 - ScreenMetrics.font.stringWidth("确定")) / 2,
                                    labelY);
                            break;
                        case 1:
                            // Lower-case keys load images whose names end in 1, so a and a1 are
                            // separate images for the same letter.
                            this.lowerKeys[k] = createKey("a", "a1", 0, letterWidth, letterHeight, 1, keysTop + 15, labelX, labelY);
                            break;
                        case 2:
                            this.lowerKeys[k] = createKey("b", "b1", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX,
                                    labelY);
                            break;
                        case 3:
                            this.lowerKeys[k] = createKey("c", "c1", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX,
                                    labelY);
                            break;
                        case 4:
                            this.lowerKeys[k] = createKey("d", "d1", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX,
                                    labelY);
                            break;
                        case 5:
                            this.lowerKeys[k] = createKey("e", "e1", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX,
                                    labelY);
                            break;
                        case 6:
                            this.lowerKeys[k] = createKey("f", "f1", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX,
                                    labelY);
                            break;
                        case 7:
                            this.lowerKeys[k] = createKey("g", "g1", 0, letterWidth, letterHeight, 1 + letterWidth * (k - 1) + 4 * (k - 1), keysTop + 15, labelX,
                                    labelY);
                            break;
                        case 8:
                            this.lowerKeys[k] = createKey("h", "h1", 0, letterWidth, letterHeight, 1, keysTop + 15 + letterHeight + 4, labelX, labelY);
                            break;
                        case 9:
                            this.lowerKeys[k] = createKey("i", "i1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 10:
                            this.lowerKeys[k] = createKey("j", "j1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 11:
                            this.lowerKeys[k] = createKey("k", "k1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 12:
                            this.lowerKeys[k] = createKey("l", "l1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 13:
                            this.lowerKeys[k] = createKey("m", "m1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 14:
                            this.lowerKeys[k] = createKey("n", "n1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 8) + 4 * (k % 8), keysTop + 15 + letterHeight + 4,
                                    labelX, labelY);
                            break;
                        case 15:
                            this.lowerKeys[k] = createKey("o", "o1", 0, letterWidth, letterHeight, 1, keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 16:
                            this.lowerKeys[k] = createKey("p", "p1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 17:
                            this.lowerKeys[k] = createKey("q", "q1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 18:
                            this.lowerKeys[k] = createKey("r", "r1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 19:
                            this.lowerKeys[k] = createKey("s", "s1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 20:
                            this.lowerKeys[k] = createKey("t", "t1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 21:
                            this.lowerKeys[k] = createKey("u", "u1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 15) + 4 * (k % 15),
                                    keysTop + 15 + (letterHeight << 1) + 8, labelX, labelY);
                            break;
                        case 22:
                            this.lowerKeys[k] = createKey("v", "v1", 0, letterWidth, letterHeight, 1, keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 23:
                            this.lowerKeys[k] = createKey("w", "w1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 24:
                            this.lowerKeys[k] = createKey("x", "x1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 25:
                            this.lowerKeys[k] = createKey("y", "y1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 26:
                            this.lowerKeys[k] = createKey("z", "z1", 0, letterWidth, letterHeight, 1 + letterWidth * (k % 22) + 4 * (k % 22),
                                    keysTop + 15 + letterHeight * 3 + 12, labelX, labelY);
                            break;
                        case 27:
                            this.lowerKeys[k] = createKey("delete", "delete", 5411279, sideWidth - 2, rowUnit / 5 * 3 + 2, inputWidth + 2, 22,
                                    (sideWidth - 2 - ScreenMetrics.font.stringWidth("删除")) / 2,
                                    (rowUnit / 5 * 3 + 2 - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        case 28:
                            // This switch returns to the number layout.
                            this.lowerKeys[k] = createKey("num", "num", 5411279, sideWidth - 2, rowUnit / 5 * 3 + 2, sideX + 2, 22,
                                    (sideWidth - 2 - ScreenMetrics.font.stringWidth("数字")) / 2,
                                    (rowUnit / 5 * 3 + 2 - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        default:
                            break;
                    }
                }
                ((KeyButton) keyCache.get(this.lowerKeys[k])).draw(graphics);
            }
        } else {
            // Number layout: a row of six three-character quick keys, then rows of digits 0 to 4
            // and 5 to 9, then A, B and the dot key beside a double-width confirm at column 3.
            int digitLabelX = (digitWidth - ScreenMetrics.font.stringWidth("6")) / 2;
            int digitLabelY = (digitHeight - ScreenMetrics.font.getHeight()) / 2;
            int quickLabelX = (quickWidth - ScreenMetrics.font.stringWidth("600")) / 2;
            int quickLabelY = (digitHeight - ScreenMetrics.font.getHeight()) / 2;
            for (int k = 0; k < 22; k++) {
                if (keyCache == null || this.numberKeys[k] == null || !keyCache.containsKey(this.numberKeys[k])) {
                    switch (k) {
                        case 0:
                            this.numberKeys[k] = createKey("confirm", "confirm", 16743424, (digitWidth << 1) + 4, digitHeight, digitConfirmX,
                                    keysTop + digitHeight * 3 + 60, ((digitWidth << 1) + 4 - ScreenMetrics.font.stringWidth("确定")) / 2,
                                    (digitHeight - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        case 1:
                            // Quick keys sit at keysTop + 15, and each one types its whole
                            // three-character value.
                            this.numberKeys[k] = createKey("600", "600", 0, quickWidth, digitHeight, 1, keysTop + 15, quickLabelX, quickLabelY);
                            break;
                        case 2:
                            this.numberKeys[k] = createKey("601", "601", 0, quickWidth, digitHeight, 1 + quickWidth * (k - 1) + 4 * (k - 1), keysTop + 15,
                                    quickLabelX, quickLabelY);
                            break;
                        case 3:
                            this.numberKeys[k] = createKey("000", "000", 0, quickWidth, digitHeight, 1 + quickWidth * (k - 1) + 4 * (k - 1), keysTop + 15,
                                    quickLabelX, quickLabelY);
                            break;
                        case 4:
                            this.numberKeys[k] = createKey("002", "002", 0, quickWidth, digitHeight, 1 + quickWidth * (k - 1) + 4 * (k - 1), keysTop + 15,
                                    quickLabelX, quickLabelY);
                            break;
                        case 5:
                            this.numberKeys[k] = createKey("900", "900", 0, quickWidth, digitHeight, 1 + quickWidth * (k - 1) + 4 * (k - 1), keysTop + 15,
                                    quickLabelX, quickLabelY);
                            break;
                        case 6:
                            this.numberKeys[k] = createKey("200", "200", 0, quickWidth, digitHeight, 1 + quickWidth * (k - 1) + 4 * (k - 1), keysTop + 15,
                                    quickLabelX, quickLabelY);
                            break;
                        case 7:
                            // The digit rows sit 30, 45 and 60 pixels below multiples of
                            // digitHeight; with keysTop 50 and digitHeight 48 they start at y 128,
                            // 191 and 254.
                            this.numberKeys[k] = createKey("0", "0", 0, digitWidth, digitHeight, 1, keysTop + digitHeight + 30, digitLabelX, digitLabelY);
                            break;
                        case 8:
                            this.numberKeys[k] = createKey("1", "1", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 7) + 4 * (k % 7), keysTop + digitHeight + 30,
                                    digitLabelX, digitLabelY);
                            break;
                        case 9:
                            this.numberKeys[k] = createKey("2", "2", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 7) + 4 * (k % 7), keysTop + digitHeight + 30,
                                    digitLabelX, digitLabelY);
                            break;
                        case 10:
                            this.numberKeys[k] = createKey("3", "3", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 7) + 4 * (k % 7), keysTop + digitHeight + 30,
                                    digitLabelX, digitLabelY);
                            break;
                        case 11:
                            this.numberKeys[k] = createKey("4", "4", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 7) + 4 * (k % 7), keysTop + digitHeight + 30,
                                    digitLabelX, digitLabelY);
                            break;
                        case 12:
                            this.numberKeys[k] = createKey("5", "5", 0, digitWidth, digitHeight, 1, keysTop + (digitHeight << 1) + 45, digitLabelX, digitLabelY);
                            break;
                        case 13:
                            this.numberKeys[k] = createKey("6", "6", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 12) + 4 * (k % 12),
                                    keysTop + (digitHeight << 1) + 45, digitLabelX, digitLabelY);
                            break;
                        case 14:
                            this.numberKeys[k] = createKey("7", "7", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 12) + 4 * (k % 12),
                                    keysTop + (digitHeight << 1) + 45, digitLabelX, digitLabelY);
                            break;
                        case 15:
                            this.numberKeys[k] = createKey("8", "8", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 12) + 4 * (k % 12),
                                    keysTop + (digitHeight << 1) + 45, digitLabelX, digitLabelY);
                            break;
                        case 16:
                            this.numberKeys[k] = createKey("9", "9", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 12) + 4 * (k % 12),
                                    keysTop + (digitHeight << 1) + 45, digitLabelX, digitLabelY);
                            break;
                        case 17:
                            // The _b suffix makes this key type A while its cache key stays A_b.
                            this.numberKeys[k] = createKey("A_b", "a_b", 0, digitWidth, digitHeight, 1, keysTop + digitHeight * 3 + 60, digitLabelX, digitLabelY);
                            break;
                        case 18:
                            this.numberKeys[k] = createKey("B_b", "b_b", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 17) + 4 * (k % 17),
                                    keysTop + digitHeight * 3 + 60, digitLabelX, digitLabelY);
                            break;
                        case 19:
                            // onPointerPressed types this key as a dot.
                            this.numberKeys[k] = createKey("bom", "bom", 0, digitWidth, digitHeight, 1 + digitWidth * (k % 17) + 4 * (k % 17),
                                    keysTop + digitHeight * 3 + 60, digitLabelX, digitLabelY);
                            break;
                        case 20:
                            this.numberKeys[k] = createKey("delete", "delete", 5411279, sideWidth - 2, rowUnit / 5 * 3 + 2, inputWidth + 2, 22,
                                    (sideWidth - 2 - ScreenMetrics.font.stringWidth("删除")) / 2,
                                    (rowUnit / 5 * 3 + 2 - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        case 21:
                            // Switches to upper case; on pages 518, 522 and 598, onPointerPressed
                            // turns it back into num.
                            this.numberKeys[k] = createKey("charUp", "charup", 5411279, sideWidth - 2, rowUnit / 5 * 3 + 2, sideX + 2, 22,
                                    (sideWidth - 2 - ScreenMetrics.font.stringWidth("英文")) / 2,
                                    (rowUnit / 5 * 3 + 2 - ScreenMetrics.font.getHeight()) / 2);
                            break;
                        default:
                            break;
                    }
                }
                ((KeyButton) keyCache.get(this.numberKeys[k])).draw(graphics);
            }
        }
        System.gc();
    }

    /**
     * Draws the one-bar pad, building missing keys the way paint does, and discards text while the
     * pad is hidden. Each key is a seventh of the width wide and half the bar tall.
     */
    final void paintPad(Graphics graphics, int x, int y) {
        if (!this.padVisible) {
            this.text = null;
            return;
        }
        int keyWidth = this.width / 7;
        int barHeight = ScreenMetrics.barHeight;
        graphics.setColor(2500134);
        // The bar background fills barHeight rows that end bottomOffset above the bottom of
        // height.
        graphics.fillRect(0, (this.height - ScreenMetrics.barHeight) - this.bottomOffset, this.width, barHeight);
        for (int index = 0; index < this.padLabels.length; index++) {
            if (keyCache == null || this.padKeys[index] == null || !keyCache.containsKey(this.padKeys[index])) {
                // The column is index / 2, and index % 2 picks the half: even indexes divide
                // barHeight by 1 for the top half and odd ones by 2 for the bottom half. Example:
                // height 320, barHeight 40, bottomOffset 0 and width 240 put 1 at (0,280), 2 at
                // (0,300) and confirm, index 13, at (204,300).
                this.padKeys[index] = createKey(this.padLabels[index], this.padLabels[index], 0, keyWidth, barHeight / 2, (index / 2) * keyWidth, (this.height - (barHeight / ((index % 2) + 1))) - this.bottomOffset, 2, 3);
            }
            ((KeyButton) keyCache.get(this.padKeys[index])).draw(graphics);
        }
        System.gc();
    }
}
