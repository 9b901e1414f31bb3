/*
 * Prepares a trading screen and sends its page request. initScreen clears the shared view, input,
 * order and image state inherited from PriceCache, picks the selected id from ColumnSpec.spec,
 * sets the footer space and shows the screen for current.column. It then branches on
 * current.align, and several branches end in dispatchRequest, requestInfo or sendPageRequest.
 * sendPageRequest checks the login and textBuffer, builds a ConnectCallback packet from the
 * current selection and layout, copies the layout into the shared transfer object and queues the
 * packet on the RequestDispatcher. drawLabelRow is a static helper that draws one labelled box
 * row.
 */
package app.trade;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class StockTablePage extends PriceCache {

  /**
   * Every step reads current. Any exception is caught and only logged, so a failure partway
   * through leaves the screen partly reset.
   */
  public final void initScreen() {
    try {
      resetView();
      resetLayout();
      resetCursor();

      String[] idParts;

      // '|'-separated list of ids
      idParts = splitFields(ColumnSpec.spec, 124);
      // The parent's marginTop indexes the split ids. The range check stops a negative or
      // too-large value from throwing and leaves ColumnSpec.selected unchanged; for example, three
      // ids with marginTop 3 selects nothing.
      if (current.getParent() != null && current.getParent().marginTop >= 0 && current.getParent().marginTop < idParts.length) {
        ColumnSpec.selected = idParts[current.getParent().marginTop];
      }
      loading = false;
      list = false;
      refreshing = false;
      // Columns 152 and 104 keep their existing ViewState. Every other column starts from a fresh
      // one before the resets below.
      if (current.column != 152 && current.column != 104) {
        view = new ViewState();
      }
      if (current.column != 0) {
        if (current.column == 555) {
          current.scale = 0;
        }
        if (current.column == 500) {
          current.spacing = 0;
        }
      }
      current.hint = "";
      savedFontSize = current.fontSize;
      savedLineHeight = current.lineHeight;
      currentUrl = current.url;
      view.loaded = false;
      current.visible = false;
      buttonsVisible = false;
      editMode = false;
      view.scrollX = 0;
      view.scrollY = 0;
      view.changed = false;
      view.index = 0;
      view.items = new Vector();
      overlayShown = false;
      grid = null;
      leftArrow = null;
      rightArrow = null;
      tempImage = null;
      stockConfig.RankStock = null;
      text1 = "";
      text2 = "";
      text3 = "";
      text4 = "";
      orderPanel.priceText = "";
      orderPanel.lastPrice = "";
      view.start = 0;
      view.end = 0;
      current.focused = false;
      input.confirmed = false;
      input.armed = false;
      input.txtRecieved = false;
      view.pending = 0;
      transferState.setBusy(false);
      scrollOffset = 0;
      selectedIndex = 0;
      pageCount = 0;
      redrawNeeded = false;
      resetSelection();
      tempImage = null;
      App.ImageArrows3 = null;
      current.title2 = defaultTitle;
      if (current.column != 303 || current.column == 303) {
        setCode(current.column);
        resetInput();
      }
      initPanels();
      guideOnQueue = false;
      // Only these columns reserve a footer as tall as the header. sendPageRequest later subtracts
      // both from the screen height.
      if (current.column == 212 || current.column == 305 || current.column == 10
          || current.column == 6 || current.column == 2
          || current.column == 1 || current.column == 705
          || current.column == 303 || current.column == 11
          || current.column == 3 || current.column == 750
          || current.column == 209 || current.column == 4
          || current.column == 622) {
        footerSpace = headerSpace;
      }
      else {
        footerSpace = 0;
      }
      // The screen is shown before the align switch, so every branch below runs after
      // display.showScreen has been given the column.
      display.showScreen(current.column);

      switch (current.align) {
        case 0:
          if (current.column != 0 && current.column != 104
              && current.column != 500
              && current.column != 195
              && current.column != 512
              ) {
            // The page count is a ceiling division: 25 items with rowsPerPage 10 gives (25 + 9) /
            // 10 = 3. rowsPerPage must not be zero.
            current.rowCount = (view.
                                items.size() +
                                rowsPerPage - 1) / rowsPerPage;
          }
          break;
        case 10:
          if (current.column != 9 && current.column != 606
              && current.column != 607
              && current.column != 608
              ) {
            updateSelection();
          }

          if (current.column == 1) {
            // An unused buffer puts tabIndex at 0; otherwise it is set to the buffer's capacity.
            tabIndex = textBuffer.used <= 0 ? 0 : textBuffer.capacity;
          }
          else if (current.column == 194) {
            // Column 194 only refills its option arrays and skips refreshData and any request.
            current.items = fillOptionArrays(
                optionList, optionIndex);
            break;
          }
          refreshData();
          if (current.modal) {
            current.modal = false;
            // A modal screen clears the flag and dispatches a request only if nothing is dirty; a
            // dirty screen sends nothing.
            if (!current.dirty) {
              dispatchRequest(false);
              break;
            }
          }
          break;
        case 11:
          current.posX = current.column;
          updateSelection();
          if (current.modal) {
            current.modal = false;
            if (!current.dirty) {
              dispatchRequest(false);
              break;
            }
          }
          break;
        case 12:
          current.posX = current.column;
          updateSelection();
          current.multiline = true;
          // The text cursor goes back to 0 only when the end row is about to change, so
          // re-entering with the same maxRows keeps the cursor.
          if (textBuffer != null && current.endIndex != itemConfig.maxRows) {
            textBuffer.cursor = 0;
          }
          current.endIndex = itemConfig.maxRows;
          current.selectionStart = itemConfig.minRows;
          current.selectionEnd = 3;
          // A modal screen of this kind sends its page request with fontSize 0, which makes
          // sendPageRequest set requestMode to 1.
          if (current.modal) {
            current.modal = false;
            sendPageRequest(0);
          }
          break;
        case 20:
          if (current.column == 11) {
            updateSelection();
          } else {
            if (current.defaultKey == 3 ||
                current.defaultKey == 0) {
              current.modal = true;
            }
          }
          ConnectCallback.rootNode = current.rootNode;

          // With no items the screen is emptied and carries the info page as its error code. The
          // listed columns also take their captions from the stock config.
          if (current.itemCount == 0) {
            current.spacing = 0;
            current.rowCount = 0;
            current.errorCode =
                stockConfig.InfoPage;

            if (current.column == 705 ||
                current.column == 301 ||
                current.column == 302 ||
                current.column == 711 || current.column == 11
                ||
                current.column == 303 || current.column == 704) {
              current.captions = stockConfig.InfoId;
            }
          }
          if (current.modal) {
            // requestInfo runs for a modal screen that has no items or has defaultKey 3. Column
            // 812 requests info in every case.
            if (current.itemCount == 0 ||
                current.defaultKey == 3) {
              current.modal = false;
              requestInfo(false);
              break;
            }
          }
          if (current.column == 812) {
            requestInfo(false);
            break;
          }
          break;
        case 30:
          current.modal = true;
          if (current.modal) {
            current.modal = false;
            // The first pass only records that the splash was shown and sends nothing. Later
            // passes dispatch unless the screen is dirty.
            if (!splashShown) {
              splashShown = true;
              break;
            }
            if (!current.dirty) {
              dispatchRequest(false);
              break;
            }
          }
          break;
        case 50:
        case 56:
          current.modal = true;
          if (current.modal) {
            current.modal = false;
            dispatchRequest(false);
            break;
          }
          current.cells = current.tables;

          break;
        case 55:
          if (current.column == 550 && randomList != null) {
            current.modal = true;
            // offsetX records how many entries randomList holds.
            current.offsetX = randomList.size();
            Random random = new Random();
            int r = 0;
            boolean running = true;
            // draw until the code has four digits
            while (running) {
              // The >>> 1 clears the sign bit, so the remainder lies in 0..9999. Draws below 1000
              // are repeated, giving 1000..9999; for example, 523 is rejected and 4817 kept.
              r = (random.nextInt() >>> 1) % 10000;
              if (r >= 1000) {
                running = false;
              }
            }
            randomCode = r + "";
          }
          else {
            current.modal = true;
            Random random = new Random();
            int r = 0;
            boolean running = true;
            // draw until the code has four digits
            while (running) {
              r = (random.nextInt() >>> 1) % 10000;
              if (r >= 1000) {
                running = false;
              }
            }
            randomCode = r + "";
          }
          // Column 582 stores its captions back into the stock config, column 552 leaves both
          // untouched, and every other column copies the config's captions in.
          if (current.column == 552 || current.column == 582) {
            if (current.column == 582) {
              stockConfig.InfoId = current.captions;
            }
          }
          else {
            current.captions = stockConfig.InfoId;
          }
          if (current.modal) {
            if (current.itemCount == 0) {
              current.modal = false;
              dispatchRequest(false);
              break;
            }
          }
          break;
        default:
          break;
      }
    } catch (Exception ex) {
      // The logged text is the exception message followed by a fixed tag. A null message is
      // concatenated as the text null.
      display.logError(ex.getMessage() + "DrawTopBase.doinit");
    }
  }

  /**
   * Copies the selected option, request mode, row size, item geometry, scroll offset and flags
   * into the shared transfer object and clears its pending entry. The height set here is replaced
   * by sendPageRequest straight after.
   */
  private void fillTransfer() {
    transfer.option = optionIndex;
    transfer.height = defaultHeight;
    transfer.mode = requestMode;
    transfer.pending = null;
    transfer.rowSize = rowSize;
    transfer.left = itemConfig.left;
    transfer.top = itemConfig.top;
    transfer.width = itemConfig.width;
    transfer.tabs = itemConfig.tabs;
    transfer.scrollOffset = scrollOffset;
    transfer.flagMask = extraFlags;
  }

  /**
   * Moves down one textHeight and draws the title at x 10. It then draws a box to the right of the
   * title, starting at fontSize + 10 and as wide as a fixed sample string, and returns the new y
   * for the next row. It also marks current as hovered.
   */
  private static int drawLabelRow(Graphics g, int startY, String titleKey, int fontSize, int lineHeight) {
    int currentY = startY;
    current.hovered = true;
    currentY += textHeight;
    int adjustedEndX = font.stringWidth("1234567890111213141516");
    g.setColor(ColorTheme.textColors[Settings.themeIndex]);
    g.drawString(titleKey, 10, currentY, 0);
    g.setColor(ColorTheme.borderColors[Settings.themeIndex]);
    g.drawRect(fontSize + 10, currentY, adjustedEndX, textHeight);

    return currentY;
  }

  public final void sendPageRequest(int fontSize) {
    ConnectCallback packet;

    screen.setActive(current.column);

    // If neither password check has passed, the login screen is shown and nothing is sent. A null
    // textBuffer also sends nothing.
    if (!App.isPWChecked && !pwVerified) {
      showLogin();
      return;
    }
    if (textBuffer == null) {
      return;
    }
    // A fontSize of 0 or below switches to requestMode 1; a positive value leaves the mode as it
    // was.
    if (fontSize <= 0) {
      requestMode = 1;
    }
    // Type 91 is used when the item queue is empty or a top or bottom mode is on, and it also
    // records the current alignment as the default; otherwise type 95 is used. The flag is "0"
    // when there is query text and "1" when it is empty.
    if (itemConfig.queueSize == 0 || topMode || bottomMode) {
      packet = new ConnectCallback((byte) 91, current.scrollIndex, display);
      current.defaultKey = current.align;
      ConnectCallback.lastAlign = current.align;
      if (itemConfig.queryText.length() > 0) {
        packet.flag = "0";
      }
      else {
        packet.flag = "1";
      }
    }
    else {
      packet = new ConnectCallback((byte) 95, current.scrollIndex, display);
    }
    packet.buffer = textBuffer.text;
    ConnectCallback.extra = textBuffer.secondary;
    packet.color = ColorTheme.colors[Settings.themeIndex];
    packet.startRow = current.endIndex;
    packet.startCol = current.selectionStart;
    packet.endCol = current.selectionEnd;
    packet.rowHeight = rowHeight;

    ConnectCallback.align = current.align;

    if (view.pending != 0) {
      view.pending = 0;
    }
    if (current.getParent() != null) {
      current.title2 = current.getParent().title2;
    }
    ConnectCallback.special = false;

    if (current.column == 750) {
      ConnectCallback.special = true;
    }

    // Top mode always restarts from row 0, both in the packet and in current.endIndex.
    if (topMode) {
      fillTransfer();
      packet.startRow = 0;
      current.endIndex = 0;
    }
    if (bottomMode) {
      fillTransfer();
    }
    // This is the height left for rows; for example, a screen of 320 minus a top margin of 20, a
    // footer of 30 and a header of 30 gives 240.
    transfer.height = screenHeight() - topMargin - footerSpace - headerSpace;

    current.visible = false;
    // The transfer is complete before start is called, and the packet is started before it is
    // queued.
    packet.start(new ResponseHandler(), transfer);
    RequestDispatcher.getInstance(false).enqueue(packet);
  }
}
