/*
 * Paints the body of a stock screen from the shared formState: a menu icon grid or numbered list,
 * a paged multi-column quote table, one or two boxed input lines, and two- or three-column
 * listings. setData fills formState.columnWidths, columnRanges, columnEnd and firstColumn, and
 * paintQuoteTable reads all of them, so it must run first for paged tables. When text does not
 * fit, a repeating Timer with a RefreshTask on callbackTarget is started once, and drawing then
 * uses scrollOffset or the lineOneScrolled/lineTwoScrolled strings instead of the raw text.
 * updateRowLimit sets ResourceReader.rowLimit from visibleRows, one less when a header row takes a
 * line.
 */
package app.stock;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout and state such as formState, topY, rowHeight, visibleRows, screenFont and headerGap are
 * reached unqualified, so they come from Codes or its ancestors and are shared with that code.
 */
public class BaseScreen extends Codes {

   private void paintItems(Graphics g) {
      // The list text starts left of centre by the width of the sample entry, e.g. screenWidth 240
      // and sample width 40 give textX 80.
      int textX = this.screenWidth / 2 - screenFont.stringWidth("1. 杭州");
      // The selection arrow ends 4 pixels before the text, so its left edge also moves by the
      // current theme's arrow width.
      int arrowX = textX - 4 - App.ImageArrows[ThemeIndex.current].getWidth();
      int b = topY;

      try {
         // Anchor 6 is VCENTER|LEFT, so the icon is centred on half of topY; a load failure is
         // ignored and only the icon is missing.
         g.drawImage(Image.createImage("/res/hsinfo16.png"), 2, topY / 2, 6);
      } catch (Exception e) {
         ;
      }

      // Menu screens show an icon grid; everything else is a numbered list
      if((formState.funcId == 0 | formState.funcId == 500 | formState.funcId == 195 | formState.funcId == 512 | formState.funcId == 104) && imagesOk) {
         try {
            g.setColor(217, 217, 217);
            g.fillRect(0, topY, this.getWidth(), bodyHeight);
            // Each grid cell gets an equal share of the body; any remainder pixels stay unused at
            // the right and bottom.
            int cellWidth = this.getWidth() / this.gridCols;
            int cellHeight = bodyHeight / this.gridRows;

            for(int row = 1; row <= this.gridCols; ++row) {
               for(int col = 1; col <= this.gridRows; ++col) {
                  // Cells are numbered with gridCols as the stride, e.g. gridCols 3, row 2, col 1
                  // gives index 3.
                  int index = (row - 1) * this.gridCols + col - 1;
                  // This break only leaves the inner loop; when ImageMenu is null there is no
                  // check and the drawImage below throws into the per-cell catch.
                  if(App.ImageMenu != null && index >= App.ImageMenu.length) {
                     break;
                  }

                  try {
                     // i and k are the cell centre, e.g. cellWidth 80 and col 2 give i = 160 - 40
                     // = 120.
                     int i = col * cellWidth - cellWidth / 2;
                     int k = row * cellHeight - cellHeight / 2 + topY;

                     try {
                        if(this.list.selectedIndex == index) {
                           if(this.textMode) {
                              g.setColor(0);
                              // Text mode outlines the selected cell with a 47 by 51 rounded box
                              // around its centre instead of the select image.
                              g.drawRoundRect(i - 23, k - 25, 47, 51, 10, 10);
                           } else {
                              // The select image is loaded on first use and then reused on every
                              // paint.
                              if(selectImage == null) {
                                 selectImage = Image.createImage("/res/select.png");
                              }

                              g.drawImage(selectImage, i - selectImage.getWidth() / 2, k, 6);
                           }

                           g.setColor(UiResources.highlightColors[1]);
                        } else {
                           g.setColor(UiResources.textColors[0]);
                        }
                     } catch (Exception e) {
                        // A failure here returns from the whole method, so the rest of the grid is
                        // not painted this time.
                        return;
                     }

                     // The icon's left edge is 23 pixels left of centre and anchor 6 centres it
                     // vertically on k.
                     g.drawImage(App.ImageMenu[index], i - 23, k, 6);
                     if(this.textMode) {
                        // Anchor 17 is TOP|HCENTER, so the label is centred under the cell, 25
                        // pixels below the centre.
                        g.drawString(((ScrollState)this.list.items.elementAt(index)).label, i, k + 25, 17);
                     }
                  } catch (Exception e) {
                     ;
                  }
               }
            }
         } catch (Exception e) {
            // Any failure outside the per-cell handler turns the grid off for later paints as
            // well.
            imagesOk = false;
         }

      } else {
         for(int row = 0; row < visibleRows; ++row) {
            // b is moved down before drawing, so with anchor 36 (BOTTOM|LEFT) each entry sits on
            // the bottom edge of its own row.
            b += rowHeight;
            // Entries are paged by visibleRows, e.g. page 2 with visibleRows 5 starts at index 10,
            // shown as "11.".
            int index = formState.page * visibleRows + row;
            if(index >= this.list.items.size()) {
               break;
            }

            if(this.list.selectedIndex == index) {
               g.setColor(UiResources.highlightColors[ThemeIndex.current]);
               // Screen 812 colours the selected entry but draws no arrow.
               if(formState.funcId != 812) {
                  g.drawImage(App.ImageArrows[ThemeIndex.current], arrowX, b - rowHeight / 2, 6);
               }
            } else {
               g.setColor(UiResources.textColors[ThemeIndex.current]);
            }

            ScrollState item = (ScrollState)this.list.items.elementAt(index);
            g.drawString((new StringBuffer()).append(Integer.toString(index + 1)).append(". ").append(item.label).toString(), textX, b, 36);
         }

      }
   }

   /**
    * Fills and outlines a rounded bar one row high across the screen, then leaves the theme text
    * colour set so the text drawn next uses it.
    */
   private void drawSelectionBar(Graphics g, int y, int style) {
      g.setColor(UiResources.barFillColors[ThemeIndex.current]);
      g.fillRoundRect(0, y, screenWidth - 1, 1 * rowHeight, 10, 10);
      g.setColor(UiResources.barBorderColors[ThemeIndex.current]);
      g.drawRoundRect(0, y, screenWidth - 1, 1 * rowHeight, 10, 10);
      g.setColor(UiResources.textColors[ThemeIndex.current]);
   }

   /**
    * Draws formState.cells as a table: row 0 is the header and data rows follow, while
    * formState.selectedRow counts data rows only, so the selected cells are cells[selectedRow +
    * 1]. Besides painting, it updates currentText, nameText and selectedCode from the selected row
    * and may start clipTimer to scroll a value that is too wide. Only the columns from firstColumn
    * to columnEnd - 1 are drawn, next to column 0.
    */
   public final void paintQuoteTable(Graphics g) {
      if(formState.cells != null && formState.cells[0] != null) {
         if(this.needsRedraw) {
            this.needsRedraw = false;
         }

         try {
            // The split image is loaded and scaled to rowHeight - 3 only once and then kept in
            // App.ImageArrows3; if loading fails it stays null and splitWidth stays 0.
            if(App.ImageArrows3 == null) {
               App.ImageArrows3 = Image.createImage("/res/bgsplit.png");
               App.ImageArrows3 = scaleImage(App.ImageArrows3, App.ImageArrows3.getWidth(), rowHeight - 3);
            }
         } catch (Exception e) {
            ;
         }

         int splitWidth = 0;
         if(App.ImageArrows3 != null) {
            splitWidth = App.ImageArrows3.getWidth();
         }

         // Most screens start the table below headerGap; the listed funcIds and category 50 start
         // right at topY.
         int d = topY + headerGap;
         if(formState.category == 50 || formState.funcId == 813 || formState.funcId == 814 || formState.funcId == 630 || formState.funcId == 701) {
            d = topY;
         } else if((formState.funcId == 705 || formState.funcId == 704 || formState.funcId == 303) && formState.queryType == 3 && formState.queryKey.compareTo("JHFUND.0.") == 0) {
            d = topY;
         }

         // selectedRow is clamped so that selectedRow + 1 is a valid row, e.g. 6 rows (header plus
         // 5) allow at most 4; a header-only table first gives -1, and the next check raises it to
         // 0.
         if(formState.selectedRow + 1 >= formState.cells.length) {
            formState.selectedRow = formState.cells.length - 2;
         }

         if(formState.selectedRow < 0) {
            formState.selectedRow = 0;
         }

         // For 813 and 814 the text comes from column 0 of the selected row, with everything up to
         // the first dot removed, so "X.Y" becomes "Y".
         if(formState.funcId == 813 || formState.funcId == 814) {
            if(formState.selectedRow + 1 < formState.cells.length) {
               currentText = formState.cells[formState.selectedRow + 1][0];
            }

            if(currentText.indexOf(".") != -1) {
               currentText = currentText.substring(currentText.indexOf(".") + 1);
            }
         } else if(formState.funcId != 305 && formState.funcId != 701 && formState.funcId != 630) {
            // With only a header there is no selected data row to read, so nothing at all is
            // painted.
            if(formState.cells.length == 1) {
               return;
            }

            // A codeColumn of 0 means no code is taken, so selectedCode keeps its earlier value.
            if(codeColumn != 0) {
               selectedCode = formState.cells[formState.selectedRow + 1][codeColumn];
            }

            // For funcIds 502 to 506 the text column is accountState.stockIndex; otherwise it is
            // the last column.
            int textColumn = formState.funcId >= 502 && formState.funcId <= 506?accountState.stockIndex:formState.cells[0].length - 1;
            currentText = formState.cells[formState.selectedRow + 1][textColumn];
            nameText = formState.cells[formState.selectedRow + 1][labelColumn];
            if(nameText.indexOf(".") != -1) {
               nameText = nameText.substring(nameText.indexOf(".") + 1);
            }
         }

         // A non-negative column from pickHighlightColumn overrides the text chosen above.
         int highlightColumn = pickHighlightColumn(formState.cells);
         if(highlightColumn >= 0) {
            currentText = formState.cells[formState.selectedRow + 1][highlightColumn];
         }

         // compareTo(...) == 0 above and equals here test the same key, so both blocks apply to
         // the same screens.
         if((formState.funcId == 705 || formState.funcId == 704 || formState.funcId == 303) && formState.queryType == 3 && formState.cells != null && formState.queryKey.equals("JHFUND.0.")) {
            int dot = (currentText = formState.cells[formState.selectedRow + 1][0]).indexOf(".");
            currentText = currentText.substring(dot + 1, currentText.length());
         }

         // The header band is filled before any rows, so the header text is drawn on top of it.
         g.setColor(192, 209, 237);
         g.fillRect(0, d, screenWidth, rowHeight);
         int startX = 0;
         // Widths are only computed here when setData has not set them; columnRanges is left
         // alone, so the last-column branch below checks it for null.
         if(formState.columnWidths == null) {
            formState.columnPage = 0;
            formState.columnWidths = new int[formState.cells[0].length];

            for(int col = 0; col < formState.columnWidths.length; ++col) {
               formState.columnWidths[col] = this.columnWidth(formState.cells, col);
            }
         }

         try {
            // Data columns start after column 0; if columnWidths is empty the exception is printed
            // and startX stays 0.
            startX = formState.columnWidths[0];
         } catch (Exception e) {
            e.printStackTrace();
         }

         for(int row = 0; row < visibleRows; ++row) {
            // Each page after the first steps by visibleRows - 1, e.g. visibleRows 6, page 2, row
            // 1 gives rowIndex 11.
            int rowIndex = formState.page * (visibleRows - 1) + row;
            if(rowIndex >= formState.cells.length) {
               break;
            }

            if(formState.selectedRow == rowIndex) {
               // The bar is drawn one row lower because cells row rowIndex + 1 holds data row
               // rowIndex, which matches the selectedRow offset.
               this.drawSelectionBar(g, d + rowHeight - 2, 1);
            }

            // Colours are stored flat per cell with a stride of the column count, e.g. 5 columns
            // and row 3 give index 15 for column 0.
            int colorIndex = rowIndex * formState.cells[0].length;
            // Plain colours are used for funcIds 0, 813, 814, 630 and 701 and for category 50; for
            // 305 only when no reds array exists; otherwise the per-cell RGB arrays are used.
            boolean plainColors = formState.funcId == 0?true:(formState.category == 50?true:((formState.funcId == 305)?formState.reds == null:(formState.funcId == 813?true:(formState.funcId == 814?true:(formState.funcId == 630?true:formState.funcId == 701)))));
            if(plainColors) {
               // The top screen row is drawn in black and the other rows in white (0xFFFFFF).
               if(row == 0) {
                  g.setColor(0);
               } else {
                  g.setColor(16777215);
               }
            } else {
               g.setColor(formState.reds[colorIndex], formState.greens[colorIndex], formState.blues[colorIndex]);
            }

            if(formState.cells != null) {
               if(formState.cells[rowIndex][0] != null) {
                  // Column 0 is always drawn at the left edge with anchor 0, which MIDP treats as
                  // TOP|LEFT.
                  g.drawString(formState.cells[rowIndex][0], 0, d, 0);
               }

               int x = startX;

               for(int j = firstColumn; j < formState.columnEnd; ++j) {
                  int cellIndex = rowIndex * formState.cells[0].length + j;
                  if(plainColors) {
                     g.setColor(0);
                  } else {
                     g.setColor(formState.reds[cellIndex], formState.greens[cellIndex], formState.blues[cellIndex]);
                  }

                  // The header row puts the split image against the left edge of each column and
                  // draws titles with anchor 20 (TOP|LEFT).
                  if(row == 0) {
                     g.drawImage(App.ImageArrows3, x - App.ImageArrows3.getWidth(), d + 1, 20);
                     if (j == firstColumn) {
                        // The first visible column gets the left arrow, and x moves past the arrow
                        // so the title clears it.
                        g.drawImage(this.arrowLeft, x, d + (rowHeight - this.arrowLeft.getHeight()) / 2 - 2, 20);
                        x += this.arrowRight.getWidth();
                        g.drawString(formState.cells[rowIndex][j], x + this.arrowLeft.getWidth() - 3, d, 20);
                     } else if (j == formState.columnEnd - 1) {
                        x -= 2;
                        // The last visible column shows the right arrow at the right screen edge.
                        g.drawImage(this.arrowRight, screenWidth - this.arrowRight.getWidth(), d - 2 + (rowHeight - this.arrowLeft.getHeight()) / 2, 0);
                        g.drawString(formState.cells[rowIndex][j], x - 3 + splitWidth, d, 20);
                     } else {
                        g.drawString(formState.cells[rowIndex][j], x - 3 + splitWidth, d, 20);
                     }
                  } else {
                     // On these screens data text is white, overriding the per-cell colour set
                     // above.
                     if(formState.category == 50 || formState.funcId == 813 || formState.funcId == 814 || formState.funcId == 630 || formState.funcId == 701) {
                        g.setColor(16777215);
                     }

                     // The last visible column is right-aligned (anchor 24 is TOP|RIGHT).
                     if(j == formState.columnEnd - 1) {
                        if(j == firstColumn) {
                           x += this.arrowRight.getWidth();
                        }

                        // Text of the selected row that does not fit is scrolled by a timer
                        if(formState.selectedRow == rowIndex - 1 && x + screenFont.stringWidth(formState.cells[rowIndex][j]) > screenWidth) {
                           // Only one scroll timer exists per screen: it fires every 100 ms from
                           // now, and a failed schedule is ignored with clipTimer left set, so no
                           // second attempt is made.
                           if(this.clipTimer == null) {
                              this.clipTimer = new Timer();
                              RefreshTask task = new RefreshTask(this.callbackTarget, 6, formState.funcId);

                              try {
                                 this.clipTimer.schedule(task, 0L, 100L);
                              } catch (Exception e) {
                                 ;
                              }
                           }

                           // The clip keeps the scrolling text inside the cell; it is reset after
                           // each row.
                           g.setClip(x, d, screenWidth, rowHeight);
                           // The text shifts by scrollOffset modulo the column width, e.g. width
                           // 60 and scrollOffset 130 give a right edge at screenWidth + 47,
                           // wrapping every 60 steps.
                           g.drawString(formState.cells[rowIndex][j], screenWidth - scrollOffset % formState.columnWidths[j] + formState.columnWidths[j] - 3, d, 24);
                        } else if(formState.cells != null && formState.columnWidths != null && formState.columnRanges != null) {
                           // Adds columnRanges[columnPage][1] / [0] in integer division, e.g. 30
                           // and 3 add 10 pixels to the right edge.
                           g.drawString(formState.cells[rowIndex][j], x + formState.columnWidths[j] + formState.columnRanges[formState.columnPage][1] / formState.columnRanges[formState.columnPage][0] - 3, d, 24);
                        }
                     } else if(j == firstColumn) {
                        if(formState.cells != null && formState.columnWidths != null) {
                           // The first column's right edge is pulled back by the arrow width,
                           // keeping its value aligned with the header that was pushed right by
                           // the arrow.
                           g.drawString(formState.cells[rowIndex][j], x - this.arrowRight.getWidth() + formState.columnWidths[j] - 3, d, 24);
                        }
                     } else if(formState.cells != null && formState.columnWidths != null) {
                        g.drawString(formState.cells[rowIndex][j], x + formState.columnWidths[j] - 3, d, 24);
                     }
                  }

                  // x moves by the full column width, so every column's left edge is startX plus
                  // the widths before it.
                  x += formState.columnWidths[j];
               }
            }

            d += rowHeight;
            // Restoring the full content clip keeps the scroll clip from cutting off later rows.
            g.setClip(0, 0, screenWidth, this.getContentHeight());
         }

      }
   }

   /**
    * Draws up to two boxed fields below startY and returns the y of the last text line. The
    * focused field shows formState.inputText with a "|" cursor and saves it into lineOne or
    * lineTwo so it stays after focus moves. For the listed funcIds a 100 ms RefreshTask timer
    * (codes 10 and 11) is started once per line and the scrolled copy is drawn instead; if
    * scheduling fails, the copy falls back to the raw text and the timer is cleared so the next
    * paint tries again.
    */
   private int drawInfoLines(Graphics g, int startY, String firstLabel, String secondLabel) {
      // Every call marks input as active, even when neither field has focus.
      formState.inputActive = true;
      int b = startY;
      g.setColor(UiResources.textColors[ThemeIndex.current]);
      // Label and text each take one row; anchor 36 puts each string on the bottom edge of its
      // row.
      int labelY = b + rowHeight;
      this.drawLabelRow(g, firstLabel, labelY);
      int textY = labelY + rowHeight;
      if(formState.focusedField == 1) {
         lineOne = formState.inputText;
         if(formState.funcId == 511 || formState.funcId == 565 || formState.funcId == 514 || formState.funcId == 700) {
            if(lineOneTimer == null) {
               lineOneTimer = new Timer();
               RefreshTask task = new RefreshTask(this.callbackTarget, 10, formState.funcId);

               try {
                  lineOneTimer.schedule(task, 100L, 100L);
               } catch (Exception e) {
                  lineOneScrolled = lineOne;
                  lineOneTimer = null;
               }
            }

            g.drawString((new StringBuffer()).append(lineOneScrolled).append("|").toString(), 2, textY + 1, 36);
         } else {
            g.drawString((new StringBuffer()).append(lineOne).append("|").toString(), 2, textY + 1, 36);
         }
      } else if(formState.funcId == 511 || formState.funcId == 565 || formState.funcId == 514 || formState.funcId == 700) {
         if(lineOneTimer == null) {
            lineOneTimer = new Timer();
            RefreshTask task = new RefreshTask(this.callbackTarget, 10, formState.funcId);

            try {
               lineOneTimer.schedule(task, 100L, 100L);
            } catch (Exception e) {
               lineOneScrolled = lineOne;
               lineOneTimer = null;
            }
         }

         g.drawString(lineOneScrolled, 2, textY + 1, 36);
      } else {
         g.drawString(lineOne, 2, textY + 1, 36);
      }

      // With no second label only one field is drawn, e.g. startY 20 and rowHeight 18 give label
      // 38 and a returned 56.
      if(secondLabel.length() == 0) {
         return textY;
      } else {
         textY += rowHeight;
         this.drawLabelRow(g, secondLabel, textY);
         textY += rowHeight;
         if(formState.focusedField == 2) {
            lineTwo = formState.inputText;
            // The second line also scrolls for 555, which the first line does not.
            if(formState.funcId == 555 || formState.funcId == 511 || formState.funcId == 565 || formState.funcId == 514 || formState.funcId == 700) {
               if(lineTwoTimer == null) {
                  lineTwoTimer = new Timer();
                  RefreshTask task = new RefreshTask(this.callbackTarget, 11, formState.funcId);

                  try {
                     lineTwoTimer.schedule(task, 100L, 100L);
                  } catch (Exception e) {
                     lineTwoScrolled = lineTwo;
                     lineTwoTimer = null;
                  }
               }

               g.drawString((new StringBuffer()).append(lineTwoScrolled).append("|").toString(), 2, textY + 1, 36);
            } else {
               g.drawString((new StringBuffer()).append(lineTwo).append("|").toString(), 2, textY + 1, 36);
            }
         } else if(formState.funcId == 555 || formState.funcId == 511 || formState.funcId == 565 || formState.funcId == 514 || formState.funcId == 700) {
            if(lineTwoTimer == null) {
               lineTwoTimer = new Timer();
               RefreshTask task = new RefreshTask(this.callbackTarget, 11, formState.funcId);

               try {
                  lineTwoTimer.schedule(task, 100L, 100L);
               } catch (Exception e) {
                  lineTwoScrolled = lineTwo;
                  lineTwoTimer = null;
               }
            }

            g.drawString(lineTwoScrolled, 2, textY + 1, 36);
         } else {
            g.drawString(lineTwo, 2, textY + 1, 36);
         }

         // Two fields return startY plus four rows.
         return textY;
      }
   }

   /**
    * The box spans y to y + rowHeight, which is exactly the row whose bottom the following text
    * line uses.
    */
   private void drawLabelRow(Graphics g, String label, int y) {
      g.drawString(label, 1, y, 36);
      g.drawRect(1, y, screenWidth - 3, rowHeight);
   }

   /**
    * Draws a listing in which cells is column-major: cells[0] holds labels and cells[midRow] and
    * cells[endRow] hold values, all indexed by item, with colors having the same shape. Rows are
    * paged by visibleRows below topY, plus headerGap except on screen 9.
    */
   private void paintRows(Graphics g) {
      int b = topY;
      if(formState.funcId != 9) {
         b += headerGap;
      }

      // When not left-aligned, labels end at the width of the sample string; halign is LEFT (4) or
      // RIGHT (8) and is joined with BOTTOM (32) when drawn.
      int col0 = formState.leftAligned?0:screenFont.stringWidth("9999.99");
      int col1 = this.screenWidth;
      int col2 = this.screenWidth;
      byte halign = (byte)(formState.leftAligned?4:8);
      // With three columns the middle column's right edge is moved to just past mid-screen; for
      // funcId 1 the last column also moves 11 pixels in to leave room for the up/down icon.
      if(formState.columnCount > 2) {
         if(formState.funcId == 3) {
            col2 = this.screenWidth / 2 + screenFont.stringWidth("卖");
         } else if(formState.funcId == 1) {
            col2 = this.screenWidth / 2 + screenFont.stringWidth("99:");
            col1 = this.screenWidth - 11;
         }
      }

      // Both multipliers are 0, so midRow is 1 and endRow is 2 whatever columnCount is.
      int midRow = 0 * (formState.columnCount - 1) + 1;
      int endRow = 0 * (formState.columnCount - 1) + 2;
      int lastRow = formState.cells.length - 1;
      // With three columns but only two rows, e.g. cells.length 2, midRow becomes 0 and endRow 1,
      // so the existing rows are reused.
      if(formState.columnCount == 3 && endRow > lastRow) {
         midRow = lastRow - 1;
         endRow = lastRow;
      }

      // A null label array gives 0 items, so nothing is drawn.
      int itemCount = formState.cells[0] != null?formState.cells[0].length:0;

      for(int i = 0; i < visibleRows; ++i) {
         int index = formState.page * visibleRows + i;
         b += rowHeight;
         if(index >= itemCount) {
            break;
         }

         // Divider between the sell and buy levels
         if(formState.category == 10 && formState.funcId == 3 && (formState.cells[0][index].equals("卖五") || formState.cells[0][index].equals("买一"))) {
            g.setColor(UiResources.dividerColors[ThemeIndex.current]);
            g.drawLine(0, b - rowHeight, this.screenWidth, b - rowHeight);
         }

         if(formState.showSelection && formState.selectedRow == index) {
            this.drawSelectionBar(g, rowHeight * i + topY, 1);
         }

         if(formState.cells[0][index] != null) {
            g.setColor(formState.colors[0][index]);
            g.drawString(formState.cells[0][index], col0, b, halign | 32);
         }

         if(formState.columnCount > 1) {
            if(formState.cells.length > 1 && formState.cells[midRow][index] != null) {
               g.setColor(formState.colors[midRow][index]);
               g.drawString(formState.cells[midRow][index], col2, b, 40);
            }

            if(formState.columnCount > 2 && formState.cells.length > 1 && formState.cells[endRow][index] != null) {
               // On funcId 1 the last value uses the theme price colour; a colors entry of 0 to 2
               // picks the up/down image, drawn right-aligned and vertically centred (anchor 10),
               // and other values draw no icon.
               if(formState.funcId == 1) {
                  g.setColor(UiResources.priceColors[ThemeIndex.current]);
                  g.drawString(formState.cells[endRow][index], col1, b, 40);
                  if(formState.colors[endRow][index] >= 0 && formState.colors[endRow][index] <= 2) {
                     g.drawImage(App.ImageUpDown[ThemeIndex.current][formState.colors[endRow][index]], this.screenWidth, b - rowHeight / 2, 10);
                  }
               } else {
                  g.setColor(formState.colors[endRow][index]);
                  g.drawString(formState.cells[endRow][index], col1, b, 40);
               }
            }
         }
      }

   }

   /**
    * Same layout as paintRows, but each screen position is mapped through a fixed order table
    * before cells and colors are read.
    */
   private void paintIndexedRows(Graphics g) {
      int b = topY + headerGap;
      int col0 = formState.leftAligned?0:screenFont.stringWidth("9999.99");
      int col1 = this.screenWidth;
      int col2 = this.screenWidth;
      byte halign = (byte)(formState.leftAligned?4:8);
      if(formState.columnCount > 2) {
         if(formState.funcId == 3) {
            col2 = this.screenWidth / 2 + screenFont.stringWidth("卖");
         } else if(formState.funcId == 1) {
            col2 = this.screenWidth / 2 + screenFont.stringWidth("99:");
            col1 = this.screenWidth - 11;
         }
      }

      int midRow = 0 * (formState.columnCount - 1) + 1;
      int endRow = 0 * (formState.columnCount - 1) + 2;
      int lastRow = formState.cells.length - 1;
      if(formState.columnCount == 3 && endRow > lastRow) {
         midRow = lastRow - 1;
         endRow = lastRow;
      }

      int itemCount = formState.cells[0] != null?formState.cells[0].length:0;
      // Display order: entries 17-26 first, then 0-16
      int[] order = new int[]{17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

      for(int i = 0; i < visibleRows; ++i) {
         int index = formState.page * visibleRows + i;
         b += rowHeight;
         if(index >= itemCount) {
            break;
         }

         // With 17 or fewer items the index moves up by 10, so lookups start at order[10] = 0 and
         // entries 0 to 16 appear in their natural order.
         if(itemCount <= 17) {
            index += 10;
         }

         // The selection is compared with the mapped entry, so selectedRow is an entry number, not
         // a screen position.
         if(formState.showSelection && formState.selectedRow == order[index]) {
            this.drawSelectionBar(g, rowHeight * i + topY, 1);
         }

         if(formState.cells[0][order[index]] != null) {
            g.setColor(formState.colors[0][order[index]]);
            g.drawString(formState.cells[0][order[index]], col0, b, halign | 32);
         }

         if(formState.columnCount > 1) {
            if(formState.cells.length > 1 && formState.cells[midRow][order[index]] != null) {
               g.setColor(formState.colors[midRow][order[index]]);
               g.drawString(formState.cells[midRow][order[index]], col2, b, 40);
            }

            if(formState.columnCount > 2 && formState.cells.length > 1 && formState.cells[endRow][order[index]] != null) {
               if(formState.funcId == 1) {
                  g.setColor(UiResources.priceColors[ThemeIndex.current]);
                  g.drawString(formState.cells[endRow][order[index]], col1, b, 40);
                  if(formState.colors[endRow][order[index]] >= 0 && formState.colors[endRow][order[index]] <= 2) {
                     g.drawImage(App.ImageUpDown[ThemeIndex.current][formState.colors[endRow][order[index]]], this.screenWidth, b - rowHeight / 2, 10);
                  }
               } else {
                  g.setColor(formState.colors[endRow][order[index]]);
                  g.drawString(formState.cells[endRow][order[index]], col1, b, 40);
               }
            }
         }

         // The divider goes above a row when the entry shown just before it is "卖一" or "买五"; the
         // first row checks its own entry because previous is clamped to 0.
         int previous = index - 1;
         if(formState.category == 10 && formState.funcId == 3 && itemCount > 17) {
            if(previous < 0) {
               previous = 0;
            }

            if(formState.cells[0][order[previous]].equals("卖一") || formState.cells[0][order[previous]].equals("买五")) {
               g.setColor(UiResources.dividerColors[ThemeIndex.current]);
               g.drawLine(0, b - rowHeight, this.screenWidth, b - rowHeight);
            }
         }
      }

   }

   /**
    * Scales logo1 to the screen width and the given height as a background and centres logo2 on
    * callbackTarget's screen size. Both images are loaded before anything is drawn, so any load
    * failure leaves the screen untouched.
    */
   private void drawLogo(Graphics g, int height) {
      try {
         Image logo = Image.createImage((new StringBuffer()).append(resourcePath).append("logo1.png").toString());
         Image background = scaleImage(logo, this.screenWidth, height);
         Image overlay = Image.createImage((new StringBuffer()).append(resourcePath).append("logo2.png").toString());
         g.drawImage(background, 0, 0, 0);
         g.drawImage(overlay, (this.callbackTarget.screenWidth - overlay.getWidth()) / 2, (this.callbackTarget.screenHeight - overlay.getHeight()) / 2, 0);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Collects one column from every row, header included, and returns the widest entry's width
    * plus padding.
    */
   private int columnWidth(String[][] table, int column) {
      String[] values = new String[table.length];

      for(int row = 0; row < table.length; ++row) {
         values[row] = table[row][column];
      }

      return this.longestEntry(values, true);
   }

   /**
    * Column widths and ranges are rebuilt only when none exist or ResourceReader.currentStyle
    * changed; the style is recorded so the next call can skip the work.
    */
   public final void setData(String[][] table) {
      if(formState.columnWidths == null || accountState.style != ResourceReader.currentStyle) {
         accountState.style = ResourceReader.currentStyle;
         formState.columnPage = 0;
         formState.columnWidths = new int[table[0].length];

         for(int col = 0; col < formState.columnWidths.length; ++col) {
            formState.columnWidths[col] = this.columnWidth(table, col);
         }

         // Ranges are filled from column 1, so the last entry stays {0, 0}, which ends the page
         // scan below.
         formState.columnRanges = new int[table[0].length][2];
         int rangeIndex = 0;

         for(int col = 1; col < table[0].length; ++col) {
            int[] range = this.computeColumnRange(col, formState.columnWidths);
            formState.columnRanges[rangeIndex][0] = range[0];
            formState.columnRanges[rangeIndex][1] = range[1];
            ++rangeIndex;
         }

         // The scan stops at the first range whose count is 0; for the current columnPage it shows
         // columns 1 to count, e.g. a count of 3 gives columnEnd 4.
         for(int page = 0; page < formState.columnRanges.length && formState.columnRanges[page][0] != 0; ++page) {
            if(formState.columnPage == page) {
               firstColumn = 1;
               formState.columnEnd = firstColumn + formState.columnRanges[formState.columnPage][0];
            }
         }
      }

      if(formState.columnWidths != null) {
         // labelWidth is the widest column 0 entry plus padding.
         labelWidth = formState.columnWidths[0];
      }

   }

   // Returns the widest entry's width (plus padding) or its index
   private int longestEntry(String[] values, boolean returnWidth) {
      // The earliest entry wins ties because only a strictly wider entry replaces it, and the
      // padding added to both sides does not change the comparison; an empty array throws on
      // values[0] when returnWidth is true.
      int widest = 0;

      for(int i = 0; i < values.length; ++i) {
         if(screenFont.stringWidth(values[widest]) + padding < screenFont.stringWidth(values[i]) + padding) {
            widest = i;
         }
      }

      if(returnWidth) {
         return screenFont.stringWidth(values[widest]) + padding;
      } else {
         return widest;
      }
   }

   /**
    * Sets ResourceReader.rowLimit to visibleRows - 1 for the listed screens, all queryType 3
    * screens and 704/705 with queryType 0, and to visibleRows otherwise; it does nothing while
    * formState is null.
    */
   public static void updateRowLimit() {
      if(formState != null) {
         if(formState.funcId == 630 || formState.queryType == 3 || formState.funcId == 212 || formState.funcId == 6 || formState.funcId == 305 || formState.funcId == 813 || formState.funcId == 814 || (formState.funcId == 705 || formState.funcId == 704) && formState.queryType == 0) {
            ResourceReader.rowLimit = visibleRows - 1;
            return;
         }

         ResourceReader.rowLimit = visibleRows;
      }

   }
}
