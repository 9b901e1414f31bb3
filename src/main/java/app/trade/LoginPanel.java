/*
 * Draws and drives a phone-number login screen, and only mode 408 has any behaviour. The
 * constructor resets shared login state in App and Settings and builds the two buttons and the
 * code area. paint stacks these top to bottom, while the key and pointer handlers move focusIndex
 * across them. Typed digits collect in inputText and are copied into codeDigits[0] while the field
 * has focus, and smsSent switches to a layout with a status line above the field. Taps on the
 * field are bounded by the inputWidth that paint last computed, so paint must run before pointer
 * input is meaningful.
 */
package app.trade;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginPanel {
	// 当前登录界面的状态模式标识
	private int mode;
	// 当前选中的表单字段索引标识
	private int focusIndex;
	// 界面底部的文本区域
	LoginRequest codeInput;
	// 短信发送成功后显示的状态消息
	private String statusMessage;
	// 输入框文本缓存存储
	private String[] codeDigits;
	// 当前输入框的文本内容
	private String inputText;
	// 输入框的动态宽度
	private int inputWidth;
	// 发起登陆请求按钮
	private ImageButton loginButton;
	// 会产生信息费的按钮
	private ImageButton feeButton;
	// 消息发送成功后的流程控制标识
	boolean smsSent;

	/**
	 * The field is as wide as the label plus twelve '8' glyphs. Its text is drawn in the theme's
	 * next colour, wrapping to index 0, with a '|' caret when focused. The code area gets the
	 * height left above the soft keys, or above a topMargin-high strip when softKeyHeight is 0,
	 * rounded down to whole lines.
	 */
	public final void paint(final Graphics g) {
		int startY, h;
		switch (this.mode) {
			case 408: // 手机号码登陆界面
				g.setFont(GameCanvas.font);
				g.setColor(ColorTheme.colors[Settings.colorIndex]);
				if (!smsSent) {
					startY = GameCanvas.topMargin + 2;
					final String headerLabel = "手机(小灵通)号码:";
					g.drawString(headerLabel, 2, startY, Graphics.TOP | Graphics.LEFT);
					startY += GameCanvas.lineHeight;
					inputWidth = GameCanvas.font.stringWidth(headerLabel) + GameCanvas.font.stringWidth("888888888888");
					g.fillRect(2, startY, inputWidth + 2, GameCanvas.lineHeight);
					drawInputBox(g, this.focusIndex == 0, 2, startY, inputWidth, GameCanvas.lineHeight);
					if (this.focusIndex == 0) {
						// Mirrors live typing into the stored slot so the value survives when
						// focus moves away.
						this.codeDigits[0] = this.inputText;
					}
					int colorIdx = Settings.colorIndex + 1;
					if (colorIdx >= ColorTheme.colors.length) {
						colorIdx = 0;
					}
					g.setColor(ColorTheme.colors[colorIdx]);
					g.drawString(
							new StringBuffer().append(this.codeDigits[0]).append(this.focusIndex == 0 ? "|" : "")
									.toString(),
							4, startY, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xff00ff);
					// The hint goes right of the field if it fits on screen, otherwise on its own
					// line, which pushes the buttons down.
					if (inputWidth + 4 + GameCanvas.font.stringWidth(hintText) > GameCanvas.canvas.screenWidth) {
						startY += GameCanvas.lineHeight;
						g.drawString(hintText, 2, startY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString(hintText, inputWidth + 4, startY, Graphics.TOP | Graphics.LEFT);
					}
					g.setColor(ColorTheme.colors[Settings.colorIndex]);
					this.loginButton.setSelected(this.focusIndex == 1);
					startY += 4;
					startY += GameCanvas.lineHeight;
					this.loginButton.draw(g, 2, startY);
					startY += ImageButton.heightOf(this.loginButton) + 4;
					this.feeButton.setSelected(this.focusIndex == 2);
					this.feeButton.draw(g, 2, startY);
					startY += ImageButton.heightOf(this.feeButton) + 4;
					g.setColor(0x535353);
					g.drawLine(0, startY, GameCanvas.canvas.getWidth(), startY);
					g.setColor(ColorTheme.colors[Settings.colorIndex]);
					// Example: screenHeight 320, startY 200, softKeyHeight 20 and lineHeight 16
					// give (320 - 200 - 20) / 16 * 16 = 96; the area is skipped when this is 0 or
					// less.
					if ((h = ((GameCanvas.canvas.screenHeight - startY) - ((GameCanvas.softKeyHeight != 0) ? GameCanvas.softKeyHeight
							: GameCanvas.topMargin)) / GameCanvas.lineHeight * GameCanvas.lineHeight) > 0) {
						this.codeInput.draw(g, 0, startY, GameCanvas.canvas.screenWidth, h);
					}
					
				} else {
					startY = GameCanvas.topMargin + 2;
					// A centred status line takes the first row, so the field sits one row lower
					// than above, with no hint, fee button or separator.
					final String status = "激活短信发送成功";
					this.statusMessage = status;
					g.drawString(this.statusMessage,
							(GameCanvas.canvas.getWidth() - GameCanvas.font.stringWidth(status)) / 2, startY, Graphics.TOP | Graphics.LEFT);
					startY += GameCanvas.lineHeight;
					final String headerLabel = "手机(小灵通)号码:";
					g.drawString(headerLabel, 2, startY, Graphics.TOP | Graphics.LEFT);
					startY += GameCanvas.lineHeight;
					inputWidth = GameCanvas.font.stringWidth(headerLabel) + GameCanvas.font.stringWidth("888888888888");
					g.fillRect(2, startY, inputWidth + 2, GameCanvas.lineHeight);
					drawInputBox(g, this.focusIndex == 0, 2, startY, inputWidth, GameCanvas.lineHeight);
					if (this.focusIndex == 0) {
						this.codeDigits[0] = this.inputText;
					}
					int colorIdx = Settings.colorIndex + 1;
					if (colorIdx >= ColorTheme.colors.length) {
						colorIdx = 0;
					}
					g.setColor(ColorTheme.colors[colorIdx]);
					g.drawString(
							new StringBuffer().append(this.codeDigits[0]).append(this.focusIndex == 0 ? "|" : "")
									.toString(),
							4, startY, Graphics.TOP | Graphics.LEFT);
					g.setColor(ColorTheme.colors[Settings.colorIndex]);
					this.loginButton.setSelected(this.focusIndex == 1);
					startY += GameCanvas.lineHeight + 4;
					this.loginButton.draw(g, 2, startY);
					startY += ImageButton.heightOf(this.loginButton);
					int codeAreaHeight;
					if ((codeAreaHeight = ((GameCanvas.canvas.screenHeight - startY) - ((GameCanvas.softKeyHeight != 0) ? GameCanvas.softKeyHeight
							: GameCanvas.topMargin)) / GameCanvas.lineHeight * GameCanvas.lineHeight) > 0) {
						this.codeInput.draw(g, 0, startY, GameCanvas.canvas.screenWidth, codeAreaHeight);
					}
					
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Resizes by taking one source pixel for each destination pixel, keeping alpha; System.gc()
	 * runs first because full source and destination pixel arrays are allocated.
	 */
	public static Image scaleImage(final Image image, final int dstWidth, final int dstHeight) {
		System.gc();
		final int srcWidth = image.getWidth();
		final int srcHeight = image.getHeight();
		final int[] srcRgb = new int[srcWidth * srcHeight];
		image.getRGB(srcRgb, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		final int[] rowIndices = new int[dstHeight];
		final int[] columnIndices = new int[dstWidth];
		int j = 0;
		int k = 0;
		int p = 0;
		int q = 0;
		final int m = (srcHeight > dstHeight) ? srcHeight : dstHeight;
		// Steps both axes against m, advancing source row j whenever p passes m and destination
		// row k whenever q does; rowIndices[k] keeps the last j seen. Example: srcHeight 4,
		// dstHeight 2 gives [1, 3]; srcHeight 2, dstHeight 4 gives [0, 0, 1, 1].
		for (int i = 0; i <= m; ++i) {
			rowIndices[k] = j;
			p += srcHeight;
			q += dstHeight;
			if (p > m) {
				p -= m;
				++j;
			}
			if (q > m) {
				q -= m;
				++k;
			}
		}
		int t = 0;
		int b = 0;
		p = 0;
		q = 0;
		final int n = (srcWidth > dstWidth) ? srcWidth : dstWidth;
		// Same stepping for columns: columnIndices holds the source column for each destination column.
		for (int i = 0; i <= n; ++i) {
			columnIndices[b] = (short) t;
			p += srcWidth;
			q += dstWidth;
			if (p > n) {
				p -= n;
				++t;
			}
			if (q > n) {
				q -= n;
				++b;
			}
		}
		final int[] dstRgb = new int[dstWidth * dstHeight];
		t = 0;
		b = 0;
		p = -1;
		// t is the destination offset, b the source offset and p the last source row used,
		// starting at -1 so the first row is always sampled.
		for (int i = 0; i < dstHeight; ++i) {
			// A destination row mapped to the same source row as the previous one copies the row
			// just written instead of resampling.
			if (p == rowIndices[i]) {
				System.arraycopy(dstRgb, t - dstWidth, dstRgb, t, dstWidth);
			} else {
				j = 0;
				for (int l = 0; l < dstWidth; ++l) {
					dstRgb[t + j] = srcRgb[b + columnIndices[l]];
					++j;
				}
				b += (rowIndices[i] - p) * srcWidth;
			}
			p = rowIndices[i];
			t += dstWidth;
		}
		// Passing true keeps the alpha channel read by getRGB.
		return Image.createRGBImage(dstRgb, dstWidth, dstHeight, true);
	}

	/**
	 * Returns whether the key was consumed. Field and button keys are tried first, then an active
	 * code area, then 1/1006 and 6/1007 move focus up or down with wrap-around; any other key
	 * returns false.
	 */
	public final boolean handleKey(final int key) {
		boolean isKeyHandled = false;
		// Runs in every mode and does not mark the key as handled.
		if (key == 1002) {
			App.GetIns().SetRequest(0);
		}
		int keyCode = 0;
		switch (this.mode) {

			case 408: // 手机号码登陆界面
				switch (this.focusIndex) {
					case 0:
						// Key values 48 to 57 are appended as the characters '0' to '9'; 1004 and
						// 1030 delete the last character and do nothing on an empty field, with
						// keyCode set to 0 so nothing is appended.
						if ((key >= 48 && key <= 57) || key == 1004 || key == 1030) {
							keyCode = key;
							switch (keyCode) {
								case 48:
									keyCode = 48;
									break;
								case 49:
									keyCode = 49;
									break;
								case 50:
									keyCode = 50;
									break;
								case 51:
									keyCode = 51;
									break;
								case 52:
									keyCode = 52;
									break;
								case 53:
									keyCode = 53;
									break;
								case 54:
									keyCode = 54;
									break;
								case 55:
									keyCode = 55;
									break;
								case 56:
									keyCode = 56;
									break;
								case 57:
									keyCode = 57;
									break;
								case 1004:
								case 1030:
									if (this.inputText.length() > 0) {
										this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
									}
									keyCode = 0;
									break;
							}
							if (keyCode > 0) {
								this.inputText = new StringBuffer().append(this.inputText).append((char) keyCode)
										.toString();
							}
							// Any edit clears the hint beside the field.
							hintText = "";
							isKeyHandled = true;
							break;
						}
						// 其他按键继续按登陆按钮的规则处理
					case 1:
						// Also reached by fall-through from the field, so keys 8, 1001 and 1008
						// trigger login even while the number field has focus.
						if (key == 8 || key == 1001 || key == 1008) {
							this.loginButton.onClick();
							isKeyHandled = true;
						}
						break;
					case 2:
						if (key == 8 || key == 1001 || key == 1008) {
							this.feeButton.onClick();
							isKeyHandled = true;
						}
						break;
				}
				break;
		}
		if (!isKeyHandled) {
			// While the code area is active it gets the key first, and focus moves only once it
			// deactivates itself.
			if ((this.codeInput != null) && this.codeInput.active) {
				final boolean ret = this.codeInput.handleKey(key);
				if (this.codeInput.active) {
					return ret;
				}
			}
			int endIndex = 0;
			switch (this.mode) {
				case 408: // 手机号码登陆界面
					// 3 matches codeInput.lastIndex; other modes keep endIndex 0, so focus stays
					// at 0.
					endIndex = 3;
					break;
			}
			switch (key) {
				case 1:
				case 1006:
					if (--this.focusIndex < 0) {
						this.focusIndex = endIndex;
					}
					break;
				case 6:
				case 1007:
					if (++this.focusIndex > endIndex) {
						this.focusIndex = 0;
					}
					break;
				default:
					return false;
			}
			// The mode check runs first, so modes without a code area never dereference codeInput.
			if (this.mode == 408 && this.focusIndex == this.codeInput.lastIndex) {
				this.codeInput.active = true;
			}
			isKeyHandled = true;
		}
		return isKeyHandled;
	}

	/**
	 * Repaints only the code area's rectangle when the pointer is inside and over it; always
	 * returns false.
	 */
	public final boolean onPointerMove(final int x, final int y) {
		if (this.codeInput == null || !this.codeInput.contains(x, y) || !this.codeInput.isOver(x, y)) {
			return false;
		}
		GameCanvas.canvas.repaint(this.codeInput.area.x, this.codeInput.area.y, this.codeInput.area.width,
				this.codeInput.area.height);
		return false;
	}

	/**
	 * An active global text input takes every press, and a non-null selection replaces inputText
	 * and closes it. In the content band the row is (y - topMargin) / lineHeight: topMargin 20,
	 * lineHeight 16, y 45 gives row 1. Presses below the band go to GameCanvas.screen.
	 */
	public final boolean onPointerPressed(final int x, final int y) {
		if (GameCanvas.canvas.textInput.active) {
			final String selectText = GameCanvas.canvas.textInput.selectText(x, y);
			if (selectText != null) {
				this.inputText = selectText;
				GameCanvas.canvas.textInput.active = false;
			}
			return true;
		}
		if (y > GameCanvas.topMargin && y < GameCanvas.topMargin + GameCanvas.contentHeight) {
			switch (this.mode) {
				case 408: // 手机号码登陆界面
					if (this.codeInput.contains(x, y)) {
						return this.codeInput.onPointerPressed(x, y);
					}

					final int idx = (y - GameCanvas.topMargin) / GameCanvas.lineHeight;
					switch (idx) {
						case 1:
						case 2:
							if ((!smsSent && idx == 1) || (smsSent && idx == 2)) {
								// A press on the field's row outside x 2 to inputWidth + 2 is
								// ignored rather than tested against the buttons.
								if (x < 2 || x > this.inputWidth + 2) {
									return false;
								}
								this.focusIndex = 0;
								this.inputText = this.codeDigits[0];
								hintText = "";
								return true;
							}
							// 不在输入框所在行时按按钮区域处理
						default:
							// The press only sets focus and the pressed look; the click waits for
							// onPointerReleased.
							if (this.loginButton.contains(x, y)) {
								this.focusIndex = 1;
								ImageButton.setPressed(this.loginButton, true);
							} else {
								if (!this.feeButton.contains(x, y)) {
									return false;
								}
								this.focusIndex = 2;
								ImageButton.setPressed(this.feeButton, true);
							}
							return true;
					}
				default:
					break;
			}
		} else if (y >= GameCanvas.topMargin + GameCanvas.contentHeight) {
			GameCanvas.screen.onPointerPressed(x, y);
		}
		return false;
	}

	/**
	 * A click or field activation happens only when the element under the release matches the
	 * focusIndex that the press set.
	 */
	public final boolean onPointerReleased(final int x, final int y) {
		boolean pressed = false;
		if (GameCanvas.canvas.textInput.active) {
			GameCanvas.canvas.textInput.handlePointer(x, y);
			pressed = true;
		} else if (y > GameCanvas.topMargin && y < GameCanvas.topMargin + GameCanvas.contentHeight) {
			switch (this.mode) {
				case 408: // 手机号码登陆界面
					if (this.codeInput.contains(x, y)) {
						pressed = this.codeInput.onPointerReleased(x, y);
					} else {
						// Row minus one maps the field's row to 0, directly before the SMS is sent
						// and through the remap below after it; a hit on either button overrides
						// the row.
						int idx = (y - GameCanvas.topMargin) / GameCanvas.lineHeight;
						--idx;
						if (idx == 1 && smsSent) {
							idx = 0;
						}

						if (this.loginButton.contains(x, y)) {
							idx = 1;
						} else if (this.feeButton.contains(x, y)) {
							idx = 2;
						}

						if (idx == this.focusIndex) {
							if (this.focusIndex == 0) {
								// Opens the global text input seeded with the current text;
								// onPointerPressed copies its selection back.
								GameCanvas.canvas.textInput.setActive(true);
								GameCanvas.canvas.textInput.text = this.inputText;
								pressed = true;
							} else if (this.focusIndex == 1) {
								pressed = this.loginButton.release(x, y);
							} else if (this.focusIndex == 2) {
								pressed = this.feeButton.release(x, y);
							}
						}
					}
					// Both buttons lose their pressed look on each release in this mode, whether
					// or not a click fired.
					ImageButton.setPressed(this.loginButton, false);
					ImageButton.setPressed(this.feeButton, false);
					break;
				default:
					break;
			}
		} else if (y >= GameCanvas.topMargin + GameCanvas.contentHeight) {
			GameCanvas.screen.onPointerReleased(x, y);
		}
		return pressed;
	}

	/**
	 * Restores the solid stroke afterwards so the dotted focus style does not leak into later
	 * drawing.
	 */
	public static void drawInputBox(final Graphics g, final boolean focused, final int x, final int y, final int w,
			final int h) {
		if (focused) {
			g.setStrokeStyle(Graphics.DOTTED);
		}
		g.drawRect(2, y, w, h);
		g.setStrokeStyle(Graphics.SOLID);
	}

	// 输入框旁显示的提示文本
	private String hintText;

	/**
	 * 获取成员变量 codeDigits。
	 */
	static String[] getCodeDigits(LoginPanel instance) {
		// Returns the array itself, so writing slot 0 changes the stored number.
		return instance.codeDigits;
	}

	/**
	 * 设置成员变量 hintText。
	 */
	static String setHintText(LoginPanel instance, String val) {
		// Returns the stored value so the call can sit inside an expression.
		instance.hintText = val;
		return val;
	}

	static String getHintText(LoginPanel instance) {
		return instance.hintText;
	}

	static ImageButton getLoginButton(LoginPanel instance) {
		return instance.loginButton;
	}

	/**
	 * 清零成员变量 focusIndex。
	 */
	static int resetFocusIndex(LoginPanel instance, int val) {
		// val is ignored; focus always returns to the number field.
		instance.focusIndex = 0;
		return 0;
	}

	/**
	 * Other modes initialise only the common fields.
	 */
	public LoginPanel(int mode) {
		this.mode = mode;
		this.smsSent = false;
		this.focusIndex = 0;
		this.inputText = "";
		this.hintText = "";
		switch (this.mode) {
			case 408: // 手机号码登陆界面
				// Appends a marker line to App.errorMsg on each construction.
				App.errorMsg += "\r\n登陆";
				App.mobileCode = "";
				codeDigits = new String[1];
				codeDigits[0] = this.inputText = App.mobileCode;
				App.isPWChecked = false;
				Settings.lastPassword = "";
				codeInput = new LoginRequest(Settings.getInstance().readResource("/code/login.code"));
				// Must equal handleKey's endIndex for mode 408 so focusing index 3 activates the
				// code area.
				codeInput.lastIndex = 3;
				loginButton = new MobileLoginButton(this, 408, "已激活过的用户请登陆");
				feeButton = new FeeButton(this, 409, "将产生0.1元信息费");
				break;
		}
	}
}
