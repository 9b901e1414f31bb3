package app.stock;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Paints a stock-quote screen on a MIDP Graphics canvas: an optional row of icons, a boxed bar
 * listing the labels and values of one chosen column of formState.cells, a wrapped text panel near
 * the bottom, and paged text or image lists. drawContent is the main path for the quote form: it
 * calls drawHighlightBar to size, place and draw the bar and get the rows per page, then draws the
 * rows at barX. drawDetailList and drawImageList render the other list views. All methods share
 * inherited state (formState, barX, barWidth, columnIndex, topMargin, headerHeight, rowsPerPage),
 * so drawHighlightBar must run before any row is drawn at barX, and formState.page picks the slice
 * of rows shown.
 */
public abstract class BaseScreen extends Codes {
	/**
	 * Sets the shared barWidth and barX, draws a marker line, and fills and outlines the bar,
	 * returning how many rows fit on one page. The bar goes to the right edge when barPos lies
	 * left of the midpoint between TradePacket.plotLeft and plotRight. For example, with
	 * plotLeft 0 and plotRight 200 the midpoint is 100, so barPos 60 gives barX = width -
	 * barWidth - 2.
	 */
	private int drawHighlightBar(Graphics graphics, int quoteColumnCount)
	{
		// The label column width is one fixed character in compact mode, otherwise the width
		// returned for cells[0].
		int leftLabelWidth;
		if (compactMode)
			leftLabelWidth = screenFont.stringWidth("开");
		else
			leftLabelWidth = longestEntry(formState.cells[0], true);
        int widestIndex = longestEntry(formState.cells[columnIndex + 1], false);
		
        int barPos = 0;
        // Except for formType 11, the first cell of the selected column must be a numeric x
        // coordinate, or parseInt throws NumberFormatException.
        if (formState.resultKind == 11)
            barPos = defaultX;
        else
            barPos = Integer.parseInt(formState.cells[columnIndex + 1][0]);
        
        String highLightItem = formState.cells[columnIndex + 1][widestIndex];
        // drawContent right-aligns values against barX + barWidth, so this width also fixes where
        // the values end.
        barWidth = leftLabelWidth + screenFont.stringWidth(highLightItem);
        // Compact mode never lets the bar be narrower than a fixed sample string.
        if(compactMode && (barWidth<screenFont.stringWidth("最新 666.66"))){
        	barWidth = screenFont.stringWidth("最新 666.66");
        }        
        
        // bar goes to the side opposite the marker line
        if (barPos < (TradePacket.plotRight - TradePacket.plotLeft) / 2 + TradePacket.plotLeft)
        	barX = screenWidth - barWidth - 2;
        else
            barX = !compactMode && ConfigManager.extraCount != 0 ? 1 : 0;
       
		
        graphics.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue == 0 ? 1 : 0]);
        // Most forms get a vertical line at defaultX spanning plotTop..plotBottom.
        // formType 12 and "zjlc" instead draw a cross whose y and x come from cells 1 and 0 of the
        // selected column.
        if (formState.resultKind != 12 && !formState.marketKey.equals("zjlc"))
        	graphics.drawLine(defaultX, TradePacket.plotTop + topMargin + BaseScreen.headerHeight, BaseScreen.defaultX, TradePacket.plotBottom + topMargin + BaseScreen.headerHeight);
        else {
            int lineY = Integer.parseInt(formState.cells[columnIndex + 1][1]) +topMargin + BaseScreen.headerHeight;
            graphics.drawLine(TradePacket.plotLeft, lineY, TradePacket.plotRight, lineY);
            barPos = Integer.parseInt(formState.cells[columnIndex + 1][0]);
            
            graphics.drawLine(barPos, TradePacket.plotTop + topMargin +BaseScreen.headerHeight, barPos, TradePacket.plotBottom + topMargin +BaseScreen.headerHeight);
        }

        graphics.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue]);
        int barHeight;
        int rowsFit;
        // plotBottom serves as the height limit. barHeight is assigned inside the condition
        // and then corrected when the rows are paged.
        if ((barHeight = quoteColumnCount * screenFont.getHeight()) > TradePacket.plotBottom)
        {
        	// too many rows: split into pages
        	rowsFit = contentHeight/screenFont.getHeight();
        	// This is a ceiling division. With 11 rows and 4 fitting per page, pageCount is 3.
        	if (quoteColumnCount%rowsFit == 0)
        		formState.pageCount = quoteColumnCount / rowsFit;
        	else
        		formState.pageCount = quoteColumnCount / rowsFit + 1;
        	// The last page is only as tall as its leftover rows. On page 2 of that example it
        	// holds 11 - 8 = 3 rows.
        	if(formState.page == formState.pageCount - 1)
        		barHeight = (quoteColumnCount - formState.page * rowsFit) * screenFont.getHeight();
        	else
        		barHeight = rowsFit * screenFont.getHeight();
        }
         else
        	 rowsFit = quoteColumnCount;
        
        
        graphics.fillRect(barX, topMargin + 1 + headerHeight, barWidth, barHeight);
        graphics.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue == 0 ? 1 : 0]);
        graphics.drawRect(barX, topMargin + 1 + headerHeight, barWidth, barHeight);
        // Callers use this value both as the loop bound and as the page stride.
        return rowsFit;
	}
	
	/**
	 * When popupShown is set, draws one row per text entry (label on the left, a second string
	 * right-aligned) inside a red-outlined box placed at barX = screenWidth - barWidth.
	 */
	private void drawHintPopup(Graphics graphics, String[] text)
	{
		graphics.setFont(screenFont);
		if(popupShown)
		{
	        // The box grows by one font height per entry.
	        int boxHeight = screenFont.getHeight() * text.length;
	        graphics.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue == 0 ? 1 : 0]);
	        graphics.drawLine(0, 0, 0, 0);
	        graphics.setColor(QuoteConfig.upDownColorsA[ConfigManager.firstValue]);
	        // This overwrites the shared barX, so any later drawing that uses barX sees the popup
	        // position.
	        barX = screenWidth - barWidth;
	        graphics.fillRect(barX, 0, barWidth, boxHeight);
	        graphics.setColor(0xff0000);
	        graphics.drawRect(barX, 0, barWidth, boxHeight);

	        int labelY = 0;
	        for (short k = 0; k < text.length; k++)
	        {
	            graphics.setColor(QuoteConfig.labelColors[ConfigManager.firstValue]);
	            graphics.drawString(text[k], barX + 2, labelY, 0);

	            String hintText = null;
	            String hintLine = "" + hintText;
	            graphics.drawString(hintLine, barX + barWidth - (screenFont.stringWidth(hintLine)), labelY, 0);
	            labelY += screenFont.getHeight();
	        }

		}
	}

	/**
	 * For selectedRow > 0, draws image /res/k<selectedRow>.png at the bottom left and a black,
	 * dark-red-outlined box on the right half holding the matching menu entry after placeholder
	 * substitution.
	 */
	private void drawInfoPanel(Graphics graphics)
	{
		// Parsed once and cached. Later calls reuse menuEntries.
		if (menuEntries == null)
            menuEntries = splitPipeFields(ConfigManager.menuText);
		if(selectedRow > 0){
			 try {
                // Any failure loading or drawing the image is swallowed, so the text panel is
                // still drawn.
                Image menuImage = Image.createImage("/res/k" + selectedRow + ".png");
                graphics.drawImage(menuImage, 0, bottomY() - menuImage.getHeight(), 0);
            } catch (Exception ex) {
            }
			int inum;
			if((inum = selectedRow) > 0 ){
				// The first character of the entry is dropped, and selectedRow is treated as
				// 1-based.
				String info = menuEntries[inum-1].substring(1, menuEntries[inum-1].length());
			    String srch[]={"&BuyDay","&BuyPrice","&AimPrice"};
			    int indx;
			    // Each placeholder is replaced by replaceValues at the same index (i == j). Only
			    // its first occurrence is replaced, and one found at position 0 is left as is
			    // because the test is indx > 0.
			    for (int i=0;i<3;i++){
				   indx =  info.indexOf(srch[i]);
				   if(indx > 0){
					  String head = info.substring(0, indx);
					  String tail = info.substring(indx+srch[i].length());
					  for(int j=0;j<replaceValues.length;j++)
						  if(i == j)
						  info = head + replaceValues[j] + tail;
				   }
				}
				infoText = info;
                
				// Text wraps to half the screen width. The box is one line taller than the wrapped
				// text.
				Vector vItems = wrapText(infoText, screenWidth/2);
				int inum_infoLn = vItems.size() + 1;
				int h = inum_infoLn * screenFont.getHeight();
				graphics.setColor(0);
		        graphics.fillRect(screenWidth/2,bottomY() - h -1,screenWidth/2-2 ,h );
		        graphics.setColor(0x7f0000);
		        graphics.drawRect(screenWidth/2,bottomY() - h -1,screenWidth/2-2 ,h );
		       
		        String stinfo;
		        int y = 0, i = 0;
		       	graphics.setColor(0xffffff);
		        if (vItems != null && vItems.size()>0)
		        {
		        	y = bottomY() -h -2;
		        	// At most rowsPerPage - 1 lines are drawn, bottom-anchored, stepping down by
		        	// rowHeight from the box top.
		        	for (i = 0; i < rowsPerPage-1 && i < vItems.size(); i++)
		        	{
		        		y += rowHeight;
		        		stinfo = (String)vItems.elementAt(i);
		        		graphics.drawString(stinfo,screenWidth/2, y, Graphics.LEFT | Graphics.BOTTOM);
		        	}
		        }
				
			}
		       		
		}
	}
    /**
     * Returns one piece per '|' found: the text before each separator. Text after the last '|' is
     * dropped, so "a|b|c" gives ["a","b"], and text with no '|' gives an empty array.
     */
    private static String[] splitPipeFields(String text)
    {
    	int cnt = TradePacket.countChar(text, '|');
    	String[] pieces = new String[cnt];
    	int i;
    	int fromIdx = 0;
    	for(i = 0; i < cnt; i++) {
    		int offset = text.indexOf('|', fromIdx);
    		pieces[i] = text.substring(fromIdx, offset);
    		fromIdx = offset + 1;
    	}
        return pieces;
    }
	/**
	 * Draws icons, then the bar with one label/value pair per row, then in compact mode a bottom
	 * help or info panel.
	 */
	private void drawContent(Graphics graphics, int quoteColumnCount)
	{
		System.gc();
		if (RequestState.buffers != null)
		{
			int x = 0;
			try
			{
				// Icons are laid left to right. The count comes from RequestState.buffers but the
				// images from iconImages, and any exception quietly ends the icon row.
				for (int i = 0; i < RequestState.buffers.length; i++)
				{
					graphics.drawImage(iconImages[i], x, topMargin + headerHeight,  Graphics.LEFT|Graphics.TOP);
					x += iconImages[i].getWidth();
				}
			}
			catch (Exception ex)
			{
			}
		}
		
		if (popupShown && quoteColumnCount > 0)
		{
			if (compactMode)
			{
				String[] labels = (formState.category == 11) ? QuoteConfig.timeColumnNames : QuoteConfig.priceStateNames;
				int columns=0, rowCount=0,line = 0;
				
				// For formType 12 and "zjlc", the first two cells of each column hold the
				// coordinates read by drawHighlightBar. line = 2 skips them and columns excludes
				// them.
				if(formState.resultKind == 12 || formState.marketKey.equals("zjlc")){
					rowCount = labels.length;
					columns = formState.cells[columnIndex].length-2; 
					line = 2;
				}else{
					// Otherwise labels come from cells[0], and the row count is the larger of that
					// header length and the default label count.
					columns = formState.cells[columnIndex].length;
					if(formState.cells != null)	
					{
						rowCount = formState.cells[0].length;
						labels = formState.cells[0];
					}
					rowCount = rowCount> labels.length ? rowCount:labels.length;
					line = 0;
				}
				// From here rowCount holds rows per page.
				rowCount = drawHighlightBar(graphics, rowCount);
				int labelY = topMargin + 1 + headerHeight;
				int dataIdx = 0;
				
				// Rows on a page are indexed page * rowsFit + k, as in the full mode below.
				for (int k = 0; k < rowCount; k++)
				{
					dataIdx = formState.page * rowCount + k;
					if(dataIdx >= columns || dataIdx >= labels.length)
						break;
					graphics.setColor(QuoteConfig.labelColors[ConfigManager.firstValue]);
		            graphics.drawString(labels[dataIdx], barX, labelY, 0);
	            	int colorIdx = (columnIndex + 1) * columns + dataIdx;
					graphics.setColor(formState.reds[colorIdx],formState.greens[colorIdx],formState.blues[colorIdx]);
            		// Right-aligns the value inside the bar: x = barX + 1 + (barWidth -
            		// textWidth).
            		graphics.drawString(formState.cells[columnIndex + 1][dataIdx + line],barX + 1 +(barWidth- screenFont.stringWidth(formState.cells[columnIndex + 1][dataIdx + line])),labelY, 0);
		            labelY += screenFont.getHeight();
				}
			}
			else
			{
                // itemCount is a field, so the count stays visible to other members after
                // painting.
                if(formState.resultKind == 12 || formState.marketKey.equals("zjlc"))
            		itemCount = formState.cells[columnIndex].length-2; 
            	else
            		itemCount = formState.cells[columnIndex].length;
                
                int pageRows = drawHighlightBar(graphics, itemCount);
                
                int firstRowY = topMargin + 1 + headerHeight;
				int dataIdx = 0;
				
	            // Rows on a page are indexed page * rowsFit + k. Page 1 with 5 rows per page shows
	            // items 5..9.
	            for (int k = 0; k < pageRows; k++)
	            {
	            	dataIdx = formState.page * pageRows + k;
	            	if(dataIdx >= itemCount)
	            		break;
	    			// Per-cell colours are only used when TradePacket.hasCellColors is set. Otherwise
	    			// the theme text colour is used.
	    			if (TradePacket.hasCellColors)
	                    graphics.setColor(formState.reds[dataIdx],formState.greens[dataIdx],formState.blues[dataIdx]);
	                else
	                    graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
	                String itemValue;
	                // The +2 skips the two coordinate cells of these form types.
	                if(formState.resultKind == 12 || formState.marketKey.equals("zjlc")){
	                    graphics.drawString(formState.cells[0][dataIdx + 2], barX + 1, firstRowY, 0);
	                    itemValue = formState.cells[columnIndex + 1][dataIdx + 2];
	                }
	                else{
	                    graphics.drawString(formState.cells[0][dataIdx], barX + 1, firstRowY, 0);
	                    itemValue = formState.cells[columnIndex + 1][dataIdx];
	                }
	                
	                int colorIdx = (columnIndex + 1) * itemCount + dataIdx; //second column
	                 
	                if (TradePacket.hasCellColors)
	                    graphics.setColor(formState.reds[colorIdx],formState.greens[colorIdx],formState.blues[colorIdx]);
	                else
	                    graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
	                // Anchoring RIGHT at barX + barWidth lines the values up against the bar's
	                // right edge.
	                graphics.drawString(itemValue, barX + barWidth, firstRowY, Graphics.RIGHT | Graphics.TOP);
	                
	                firstRowY += screenFont.getHeight();
	            }
	            
			}
		}

		// In compact mode, formType 12 draws a full-width help panel. Every other type uses
		// drawInfoPanel.
		if(compactMode){
			if(formState.resultKind == 12){
				if(helpEntries == null)
					helpEntries = splitPipeFields(ConfigManager.helpText);
				int helpIndex;
				// The selected column's cell at selectedRow holds a 1-based help index. Zero means
				// no panel, and a non-number throws NumberFormatException.
				if(selectedRow > 0 && (helpIndex = Integer.parseInt(formState.cells[columnIndex+1][selectedRow])) > 0){
					String info = helpEntries[helpIndex-1].substring(1, helpEntries[helpIndex-1].length());
				    String srch[]={"&BuyDay","&BuyPrice","&AimPrice"};
				    int indx;
				    for (int i=0;i<3;i++){
					   indx =  info.indexOf(srch[i]);
					   if(indx > 0){
						  String head = info.substring(0, indx);
						  String tail = info.substring(indx+srch[i].length());
						  // A placeholder takes the value of a row at or after selectedRow whose
						  // cells[0] label appears inside the placeholder past position 0. The
						  // last matching row wins.
						  for(int j=selectedRow;j<formState.cells[columnIndex].length;j++)
							  if(srch[i].indexOf(formState.cells[0][j]) > 0)
							  info = head + formState.cells[columnIndex + 1][j] + tail;
					   }
					}
					infoText = info;
	                
					// Unlike drawInfoPanel, this wraps to the full width minus 2.
					Vector vItems = wrapText(infoText, screenWidth-2);
					int inum_infoLn = vItems.size() + 1;
					int h = inum_infoLn * screenFont.getHeight();
					graphics.setColor(0);
			        graphics.fillRect(1 , bottomY() - h -1, screenWidth-1,h );
			        graphics.setColor(0x7f0000);
			        graphics.drawRect(1 , bottomY() - h -1,screenWidth-2,h );
			       
			        String stinfo;
			        int y = 0, i = 0;
			       	graphics.setColor(0xffffff);
			        if (vItems != null && vItems.size()>0)
			        {
			        	y = bottomY() -h -2;
			        	for (i = 0; i < rowsPerPage-1 && i < vItems.size(); i++)
			        	{
			        		y += rowHeight;
			        		stinfo = (String)vItems.elementAt(i);
			        		graphics.drawString(stinfo,1, y, Graphics.LEFT | Graphics.BOTTOM);
			        	}
					}
				}
			}
			else
				drawInfoPanel(graphics);
		}
	}

    /**
     * Draws the plain-text list.
     */
	private void drawDetailList(Graphics graphics)
	{
		// Kind 711 and loadState 0 (nothing loaded) draw nothing.
		if (formState.screenCode == 711)
			return;
		if (formState.loadState == 0) {
			return;
		}
		else if((formState.loadState == 3 || formState.rowsReturned <=0 )
				&& (formState.screenCode == 301 ||formState.screenCode == 302 
				||formState.screenCode == 11||formState.screenCode == 705
				||formState.screenCode == 704||formState.screenCode == 303
				||formState.screenCode == 812 || formState.screenCode == 676)){
			// A fixed message is centred just above the vertical middle when the listed kinds have
			// no lines or loadState is 3.
			graphics.drawString("没有内容", screenWidth/2, bottomY()/2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
			return;
	    }
			else if(formState.screenCode == 630 || formState.resultKind == 3 || formState.marketKey.equals("zjlc")){
				if(formState.cells != null){
					setData(formState.cells);
				}
				paintQuoteTable(graphics);
				return;
			}
			else if(formState.resultKind != 2 && 
					(formState.screenCode == 301 ||formState.screenCode == 302 
							||formState.screenCode == 11||formState.screenCode == 705
							||formState.screenCode == 704||formState.screenCode == 303)
							|| formState.screenCode == 812 || formState.screenCode == 676){
				// Derives the page from the selection so the selected item stays visible.
				// Selection 23 with 10 rows per page gives page 2.
				formState.page = formState.selectedIndex/rowsPerPage;				
			}
		int pageStart, offset, lineStart;
		// pageStart and offset are the index of the first wrapped line on the page. e_offset below
		// is the last one.
		pageStart = offset = formState.page * rowsPerPage;
		int rowY = topMargin;
		if (formState.loadState == 1)
		{
			if(formState.lookupA == null || formState.lookupB == null)
				return;
			int e_offset = offset + rowsPerPage -1;
			int inum;
			lineStart = 0;
			if(formState.rowsReturned <= 0)
				return;
			// lookupA[i] is the first wrapped line of label i, so this finds the label containing
			// offset. If no later label starts past it, lineStart stays 0.
			for (inum = 1; inum < formState.rowsReturned; inum++){
				if(offset < formState.lookupA[inum]){	
					lineStart = inum - 1;
					break;
				}
			}
			// lines is rebuilt on every paint and released at the end of this branch.
			formState.lines = new Vector();
			if ((formState.screenCode == 705 || formState.screenCode == 704 ||formState.screenCode == 303 ||formState.screenCode == 301 
					||formState.screenCode == 11 ||formState.screenCode == 812 || formState.screenCode == 676))
			{
				// These kinds get one unwrapped line per label from pageStart, numbered from
				// startNumber.
				for (inum = pageStart; inum < formState.rowsReturned; inum++)
				{
					formState.lines.addElement((inum + formState.startIndex) + ". " + formState.lookupB[inum]);
				}
			} else {
				// count tracks the global wrapped-line index. Only lines within offset..e_offset
				// are kept.
				int count = formState.lookupA[lineStart];
				for (inum = lineStart; inum < formState.rowsReturned; inum++)
				{
					String content;
					content = ((formState.screenCode == 705 || formState.screenCode == 704 ||formState.screenCode == 303 ||formState.screenCode == 301 
							||formState.screenCode == 11||formState.screenCode == 812 || formState.screenCode == 676)?formState.startIndex:1) + inum + ". " + formState.lookupB[inum];
					Vector vItems = wrapText(content, screenWidth);
					if (vItems == null || vItems.size() <= 0)
							continue;
					for (int jnum = 0; jnum < vItems.size(); jnum++)
					{
						if (count >= offset && count <= e_offset){
							formState.lines.addElement(vItems.elementAt(jnum));
						}

						// Stops as soon as the page is full, in both the inner and outer loops.
						if (++count > e_offset)
							break;
					}

					vItems.removeAllElements();
					if (count > e_offset)
						break;
				}
			}
			graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
			
			for (int jnum = 0; jnum < rowsPerPage && jnum < formState.lines.size(); jnum++)
			{
				int dataIdx = pageStart + jnum;
				// The selection is compared with pageStart + jnum, which treats each kept line as
				// one selectable row.
				if (formState.selectedIndex == dataIdx) {
					drawSelectionBar(graphics, rowY, 1);
				}
				rowY += rowHeight;
				String dataVor = (String)formState.lines.elementAt(jnum);
				if (screenFont.stringWidth(dataVor) > screenWidth && formState.selectedIndex == dataIdx)
				{
					// selected line is too wide: start the scroll timer and draw it shifted
					if (scrollTimer == null)
					{
						// The non-null scrollTimer keeps a second timer from being created. The
						// task first runs after 50 ms, then every 100 ms.
						scrollTimer = new Timer();
						ScreenTask action = new ScreenTask(activeCanvas, 5, formState.screenCode);
						try{
						  scrollTimer.schedule(action, 50, 100);
						} catch (Exception ex) { 
						
						}
					}
					// x = width - scrollOffset mod (textWidth + width), so the text enters from
					// the right and repeats. With textWidth 300, width 176 and scrollOffset 100, x
					// is 76.
					graphics.drawString(dataVor, screenWidth - lineScrollOffset % (screenFont.stringWidth(dataVor) + screenWidth), rowY, Graphics.LEFT | Graphics.BOTTOM);
				}
				else
					graphics.drawString(dataVor, 0, rowY, Graphics.LEFT | Graphics.BOTTOM);
			}
		formState.lines.removeAllElements();
		formState.lines = null;
		} else{
			graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
			// Other view modes page through the existing lines. pageCount is a ceiling division,
			// and selection is forced to the first line of the page.
			formState.pageCount = formState.lines.size()/rowsPerPage + ((formState.lines.size()% rowsPerPage)> 0 ? 1 : 0);
			formState.selectedIndex = formState.page* rowsPerPage;
			for (int iv = formState.selectedIndex; iv < (formState.selectedIndex + rowsPerPage) && iv < formState.lines.size();	iv++)
			{
				rowY += rowHeight;
				String dataVor = (String)formState.lines.elementAt(iv);
				graphics.drawString(dataVor, 0, rowY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}
	
	/**
	 * Each visible QuoteRecord gets a selected or unselected icon, depending on its suspended
	 * flag, followed by "unit-label".
	 */
	private void drawImageList(Graphics graphics)
	{
		// The text column starts 8 px past the width of the select image.
		int offsetX = App.ImageSelect.getWidth() + 8;
		int imageOffset = rowHeight / 2;
		int y;
		y = topMargin;
		int baseIndex = formState.page * rowsPerPage;
		int length = detailItems == null ? 0 : detailItems.size();
		if (length<= 0)
			return;
		graphics.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        int j;
        int index;
        for (j = 0; j < rowsPerPage && (index = baseIndex + j) < length; j++)
        {
            QuoteRecord item = (QuoteRecord)detailItems.elementAt(index);
            
            if (formState.selectedIndex == index)
                drawSelectionBar(graphics, y, 1);
            y += rowHeight;

            // Anchor 6 is LEFT | VCENTER, which centres the icon half a row above the text
            // baseline.
            graphics.drawImage(item.suspended ? App.ImageSelect : App.ImageUnSelect, 4, y - imageOffset, Graphics.LEFT | Graphics.VCENTER);
            graphics.drawString(item.unit + "-" + item.label, offsetX, y, Graphics.LEFT | Graphics.BOTTOM);
        }
	}
	
	
    // Helper for two-column item drawing
    private void drawTwoColumnItems(Graphics g, String[] labels, String[] values, int index) {
        int col1x = 10, col2x = 0;
        int lineHeight = g.getFont().getHeight() + 3;
        int headerOffset = 28;
        int labelY = headerOffset, valueY = headerOffset;
        // Rows per page come from the free height. With screenHeight 208, headerHeight 20 and
        // lineHeight 16, that is (208 - 20 - 28) / 16 = 10 rows.
        int maxLines = (screenHeight - headerHeight - headerOffset) / lineHeight;
        int totalLines = labels.length;
        int maxPage = (totalLines + maxLines - 1) / maxLines;
        if (formState.page > maxPage - 1 || formState.page < 0) formState.page = 0;
        g.setColor(0xffffff);
        for(int i = 0 ,j = formState.page * maxLines; i < labels.length && i < labels.length && j <= labels.length - 1 && j <= (formState.page + 1) * maxLines - 1 ;j++,i++){
            String label = labels[j];
            // The value column starts 10 px past the widest label. It is set only inside this
            // loop, so with no labels it stays 0.
            col2x = col1x + longestEntry(labels, true) + 10;
            g.drawString(label + ":", col1x, labelY, Graphics.LEFT | Graphics.TOP);
            labelY += lineHeight;
        }	
        if (values != null) {
        	g.setColor(0xffff00);
	        // The value loop is also bounded by the label count, so values beyond the labels are
	        // never drawn.
	        for(int i = 0 ,j = formState.page * maxLines; i < values.length && i < values.length && j <= labels.length - 1 && j <= (formState.page + 1) * maxLines - 1; j++,i++){
	    		String value = values[j];
	            g.drawString(value, col2x , valueY, Graphics.LEFT | Graphics.TOP);
	            valueY += lineHeight;
	        }
        }		
    }



	/*
	 * Draws the body area of the active form onto a MIDP Graphics context and picks a layout from the
	 * form's numeric type: paged single-column lists, a four-row entry form, forms with masked input
	 * rows, or a call to DisplayForward. Every layout starts at the shared startY and moves down one
	 * rowHeight per row. Text is anchored LEFT|BOTTOM, so each y value is the bottom edge of a row.
	 * An entry row copies formState.text into its passwordInput..repeatInput field only while that row
	 * has focus, so unfocused rows keep showing the last text stored. Masked rows draw pinMasked,
	 * maskedRepeat or maskedTradePw, and each has a ScreenTask Timer that is created once per
	 * null field and repeats every 100 ms.
	 */

    // Draws the body of the current form, laid out according to its type.
    private void drawScreen(Graphics g) {
        // y is the bottom edge of the last row drawn. Each row adds rowHeight before it draws
        // text, so the first line of text sits at startY + rowHeight.
        int y = topMargin;

        // Type 551 lists RowItem entries from rows, one page at a time.
        if (formState.screenCode == 551) {
            // Nothing is drawn while rows is null. An empty vector draws no rows because the index
            // check breaks on the first pass.
            if (this.rows == null) {
                return;
            }
            App.ImageSelect.getWidth();
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            int rowIdx = 0;
            while (rowIdx < rowsPerPage) {
                // Paging example: with rowsPerPage 5 and page 2, rowIdx 0..4 maps to indexes
                // 10..14. The loop stops at the end of rows, so a partial last page just shows
                // fewer lines.
                int index = formState.page * rowsPerPage + rowIdx;
                if (index >= this.rows.size()) {
                    break;
                }
                // drawSelectionBar gets y before it is advanced, which is the top of the row whose
                // text is drawn next.
                if (formState.selectedIndex == index) {
                    this.drawSelectionBar(g, y, 1);
                }

                y += rowHeight;
                // Each row shows the item's extra and detail joined by a dash.
                g.drawString(new StringBuffer().append(((RowItem) this.rows.elementAt(index)).extra).append("-")
                        .append(((RowItem) this.rows.elementAt(index)).detail).toString(), 1, y, Graphics.LEFT | Graphics.BOTTOM);
                ++rowIdx;
            }
        } else if (formState.screenCode == 815) {
            formState.dirty = true;
            this.focus = formState.focus;
            // The value column is measured from the first label only and is reused for every row,
            // offset a further 2 px for text.
            int col = screenFont.stringWidth("\u9884\u8b66\u4ee3\u7801:") + 2;

            y += rowHeight;
            int nextY;
            // With focus 1 the live input is copied into passwordInput, the row is outlined in
            // fallColors and a '|' caret is added. Without focus the stored text is drawn with no
            // caret.
            if (formState.focus == 1) {
                this.passwordInput = formState.text;
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, y - rowHeight, screenWidth - 1, rowHeight);
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(new StringBuffer().append(this.passwordInput).append("|").toString(), col + 2, y + 1,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(this.passwordInput, col + 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            g.drawString("\u9884\u8b66\u4ee3\u7801:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, screenWidth - 1, y);
            y += rowHeight;

            // The second row always draws repeatInput and has no focus branch. Focus values 2 and
            // 3 go to the third and fourth rows.
            nextY = y + 1;
            g.drawString(this.repeatInput, col + 2, nextY, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            g.drawString("\u9884\u8b66\u80a1\u7968:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, screenWidth - 1, y);
            y += rowHeight;

            nextY = y + 1;
            // Focus 2 edits pinInput, which is shown on the third row.
            if (formState.focus == 2) {
                this.pinInput = formState.text;
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, y - rowHeight, screenWidth - 1, rowHeight);
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(new StringBuffer().append(this.pinInput).append("|").toString(), col + 2, nextY,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(this.pinInput, col + 2, nextY, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            g.drawString("\u4e0a\u9884\u8b66\u4ef7:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, screenWidth - 1, y);
            y += rowHeight;

            nextY = y + 1;
            // Focus 3 edits tradePwInput, which is shown on the fourth row.
            if (formState.focus == 3) {
                this.tradePwInput = formState.text;
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, y - rowHeight, screenWidth - 1, rowHeight);
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(new StringBuffer().append(this.tradePwInput).append("|").toString(), col + 2, nextY,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(this.tradePwInput, col + 2, nextY, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            g.drawString("\u4e0b\u9884\u8b66\u4ef7:", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, screenWidth - 1, y);
        } else if (formState.screenCode == 550) {
            formState.dirty = true;
            this.focus = formState.focus;
            int col = screenFont.stringWidth("\u8f6c\u8d26:") + 2;

            y += rowHeight;
            int nextY;
            // selectedRow goes back to 0 when rows is missing or has shrunk below it, so elementAt
            // is not handed a stale index past the end.
            if (this.rows == null || this.selectedRow >= this.rows.size()) {
                this.selectedRow = 0;
            }

            if (this.rows != null && this.rows.size() > 0) {
                this.currentRow = (RowItem) this.rows.elementAt(this.selectedRow);
            } else {
                // With no or empty rows, a blank RowItem stands in, so the later reads of extra, detail and
                // flagged still have an object.
                this.currentRow = new RowItem();
            }
            if (formState.focus == 1) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, y - rowHeight, screenWidth - 1, rowHeight);
            }

            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // The row text starts at col + 5 and ends with '>', paired with the '<' that ends the
            // label drawn next.
            g.drawString(new StringBuffer().append(this.currentRow.extra).append("-")
                    .append(this.currentRow.detail).append(">").toString(), col + 5, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u8d26\u53f7:<", 1, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(col, y, screenWidth - 1, y);
            y += rowHeight;

            nextY = y;
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // marginx is the width of a five-character string plus 2, wider than col. It is the
            // value column for the masked rows below.
            int marginx = screenFont.stringWidth("\u8f6c\u8d26\u8f6c\u8d26:") + 2;
            if (formState.focus == 2) {
                this.pinInput = formState.text;
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, y - rowHeight, screenWidth - 1, rowHeight);
                // The masking timer starts only when passwordTimer is null. It runs a ScreenTask
                // with code 11 and this form type after 100 ms, then every 100 ms.
                if (this.passwordTimer == null) {
                    this.passwordTimer = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 11, formState.screenCode);

                    try {
                        this.passwordTimer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        // If scheduling throws, the plain pinInput is copied into
                        // pinMasked and the timer is dropped, so the next paint tries to
                        // schedule again.
                        this.pinMasked = this.pinInput;
                        this.passwordTimer = null;
                    }
                }

                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                // With input present, pinMasked is drawn with the caret. With empty input the
                // empty text and caret are drawn and passwordTimer is cancelled and set to null, so
                // the next paint creates a fresh timer.
                if (!this.pinInput.equals("")) {
                    g.drawString(new StringBuffer().append(this.pinMasked).append("|").toString(), marginx + 2, nextY + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(new StringBuffer().append(this.pinInput).append("|").toString(), marginx + 2, nextY + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                    if (this.passwordTimer != null)
                        this.passwordTimer.cancel();
                    this.passwordTimer = null;
                }
            } else {
                // Without focus the code-11 task is still started once, so it runs whether or not
                // the masked row has focus.
                if (this.passwordTimer == null) {
                    this.passwordTimer = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 11, formState.screenCode);

                    try {
                        this.passwordTimer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        ;
                    }
                }

                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(this.pinMasked, marginx + 2, nextY + 1,
                        Graphics.LEFT | Graphics.BOTTOM);
            }

            g.drawString("\u4ea4\u6613\u5bc6\u7801:", 1, nextY, Graphics.LEFT | Graphics.BOTTOM);
            // This underline sits 2 px above nextY, while the row above draws its underline at y.
            g.drawLine(marginx, nextY - 2, screenWidth - 1, nextY - 2);
            // captchaMode "1" adds a row. Example with screenWidth 176 and captchaX 50:
            // captchaEditWidth is 126, the underline runs from x 50 to x 126, and verifyCode is
            // drawn in fallColors at x 130.
            if (ConfigManager.captchaMode.equals("1")) {
                nextY += rowHeight;
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString("\u9a8c \u8bc1 \u7801:", 1, nextY,
                        Graphics.LEFT | Graphics.BOTTOM);
                int captchaX = screenFont.stringWidth("\u9a8c \u8bc1 \u7801:") + 2;
                screenFont.stringWidth("7894 ");
                int captchaEditWidth = screenWidth - captchaX;

                g.drawLine(captchaX, nextY - 2, captchaEditWidth, nextY - 2);
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawString(this.verifyCode, captchaEditWidth + 4, nextY - 2,
                        Graphics.LEFT | Graphics.BOTTOM);
                // Focus 3 copies input into tradePwInput and draws it with a caret and an outline.
                // Without focus the stored tradePwInput is drawn at captchaX.
                if (formState.focus == 3) {
                    this.tradePwInput = formState.text;
                    g.drawString(new StringBuffer().append(this.tradePwInput).append("|").toString(), captchaX + 2, nextY - 2,
                            Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                    g.drawRect(2, nextY - rowHeight, screenWidth - captchaX, rowHeight);
                } else {
                    g.drawString(this.tradePwInput, captchaX, nextY + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            // A flagged RowItem adds a row one line below nextY, which is the captcha row if one
            // was drawn and the masked row if not.
            if (this.currentRow.flagged) {
                int commX = screenFont.stringWidth("\u901a\u8baf\u5bc6\u7801:") + 2;

                y = nextY + rowHeight;
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                if (formState.focus == 4) {
                    g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                    // The outline and underline for this row span only up to marginx * 3, not the
                    // full screen width.
                    g.drawRect(0, y - rowHeight, marginx * 3, rowHeight);
                    this.repeatInput = formState.text;
                    this.focus = formState.focus;
                    // commTimer is created once with task code 13, in the same way as the code-11
                    // timer above, but only while this row has focus.
                    if (this.commTimer == null) {
                        this.commTimer = new Timer();
                        ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);

                        try {
                            this.commTimer.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                    // maskedRepeat is drawn, not repeatInput; repeatInput only receives the live
                    // input text.
                    g.drawString(new StringBuffer().append(this.maskedRepeat).append("|").toString(), commX, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(this.maskedRepeat, commX, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                }

                g.drawString("\u901a\u8baf\u5bc6\u7801:", 1, y,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawLine(marginx, y, marginx * 3, y);
            }
        } else if (formState.screenCode == 554) {
            if (formState.choices == null) {
                return;
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            int rowIdx = 0;
            while (rowIdx < rowsPerPage) {
                int index = formState.page * rowsPerPage + rowIdx;
                if (index >= formState.choices.length) {
                    break;
                }
                if (formState.selectedIndex == index) {
                    this.drawSelectionBar(g, y, 1);
                }

                y += rowHeight;
                g.drawString(formState.choices[index], 1, y, Graphics.LEFT | Graphics.BOTTOM);
                ++rowIdx;
            }
        } else if (formState.screenCode == 584) {
            if (formState.choices == null) {
                return;
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            int rowIdx = 0;
            while (rowIdx < rowsPerPage) {
                int index = formState.page * rowsPerPage + rowIdx;
                if (index >= formState.choices.length) {
                    break;
                }
                if (formState.selectedIndex == index) {
                    this.drawSelectionBar(g, y, 1);
                }

                y += rowHeight;
                g.drawString(formState.choices[index], 1, y, Graphics.LEFT | Graphics.BOTTOM);
                ++rowIdx;
            }
        } else {

            // Type 585 places each field under a drawLabelRow header, so every field takes two
            // lines, and values start at x 2.
            if (formState.screenCode == 585) {
                formState.dirty = true;
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                y += rowHeight;
                this.drawLabelRow(g, "\u4ea4\u6613\u5e10\u53f7", y);
                y += rowHeight;
                if (formState.focus == 1) {
                    this.passwordInput = formState.text;
                    g.drawString(new StringBuffer().append(this.passwordInput).append("|").toString(), 2, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(this.passwordInput, 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
                }

                y += rowHeight;
                this.drawLabelRow(g, "\u4ea4\u6613\u5bc6\u7801", y);
                y += rowHeight;
                // Focus 2 copies input into pinInput but draws pinMasked with a caret. The
                // code-11 timer starts once whether or not this row has focus.
                if (formState.focus == 2) {
                    this.pinInput = formState.text;
                    if (this.passwordTimer == null) {
                        this.passwordTimer = new Timer();
                        ScreenTask task = new ScreenTask(activeCanvas, 11, formState.screenCode);

                        try {
                            this.passwordTimer.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    g.drawString(new StringBuffer().append(this.pinMasked).append("|").toString(), 2, y + 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else if (this.passwordTimer == null) {
                    this.passwordTimer = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 11, formState.screenCode);

                    try {
                        this.passwordTimer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        ;
                    }
                }

                // This draw runs for every focus value, including 2, in the same place as the
                // caret version above.
                g.drawString(this.pinMasked, 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
                // The third field appears only when the context settings' commEnabled equals "1".
                // It uses commPasswordTimer with task code 12 and displays maskedTradePw.
                if (ConfigManager.getInstance().commEnabled.equals("1")) {
                    y += rowHeight;
                    this.drawLabelRow(g, "\u901a\u8baf\u5bc6\u7801", y);
                    y += rowHeight;
                    if (formState.focus == 3) {
                        this.tradePwInput = formState.text;
                        if (this.commPasswordTimer == null) {
                            this.commPasswordTimer = new Timer();
                            ScreenTask task = new ScreenTask(activeCanvas, 12, formState.screenCode);

                            try {
                                this.commPasswordTimer.schedule(task, 100L, 100L);
                            } catch (Exception e) {
                                ;
                            }
                        }

                        g.drawString(new StringBuffer().append(this.maskedTradePw).append("|").toString(), 2, y + 1,
                                Graphics.LEFT | Graphics.BOTTOM);
                    } else if (this.commPasswordTimer == null) {
                        this.commPasswordTimer = new Timer();
                        ScreenTask task = new ScreenTask(activeCanvas, 12, formState.screenCode);

                        try {
                            this.commPasswordTimer.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    g.drawString(this.maskedTradePw, 2, y + 1, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else if (formState.screenCode == 558) {
                if (formState.forward) {
                    app.DisplayForward(activeCanvas);
                }
            } else {
                // Any other type is a numbered list of form.labels, paged like the lists above.
                // Numbers come from the absolute index plus 1, so with rowsPerPage 5, page 1
                // starts at "6.".
                if (formState.labels == null) {
                    return;
                }
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                int rowIdx = 0;
                while (rowIdx < rowsPerPage) {
                    int index = formState.page * rowsPerPage + rowIdx;
                    if (index >= formState.labels.length) {
                        break;
                    }
                    if (formState.selectedIndex == index) {
                        this.drawSelectionBar(g, y, 1);
                    }

                    y += rowHeight;
                    g.drawString(new StringBuffer().append(index + 1).append(".").append(formState.labels[index]).toString(),
                            1, y,
                            Graphics.LEFT | Graphics.BOTTOM);
                    ++rowIdx;
                }
            }
        }
    }

	/*
	 * Paints the body of the active form onto a MIDP Graphics context, picking a layout from the
	 * numeric formState.screenCode and returning as soon as that layout is drawn. Input forms draw label
	 * rows, underlines and a focus rectangle. For the field that has focus, they copy the live
	 * formState.text into a per-field buffer (passwordInput, pinInput, repeatInput or
	 * tradePwInput) and add a "|" caret. Some fields draw maskedTradePw, maskedRepeat or maskedPassword
	 * instead of the typed text. For those fields a ScreenTask is scheduled every 100 ms on timer,
	 * timer2 or dateTimer, and each timer is created only while it is null. List forms page through
	 * formState.lines in windows of rowsPerPage rows.
	 */


	/**
	 * paintForm works only on instance or inherited state such as formState, top, rowHeight, the
	 * timers and the label buffers, so painting also changes that state.
	 */

    /**
     * Draws exactly one layout per call. Unmatched ids fall into the final else, which draws
     * nothing. Besides drawing, branches set formState.dirty and focusMode, update the label
     * buffers, and may start timers, so each repaint has side effects that later paints depend on.
     */
    private void paintForm(Graphics g) {
        // startY begins at the form's top edge. List branches advance it by rowHeight before
        // drawing each row.
        int startY = topMargin;
        // These four ids share one layout: two rows from drawInfoLines, then a label row and a
        // third field. Only the label strings differ between ids.
        if (formState.screenCode == 511 || formState.screenCode == 565 || formState.screenCode == 514 || formState.screenCode == 700) {
            int infoEndY;
            formState.dirty = true;
            focusMode = formState.focus;
            if (formState.screenCode == 565) {
                // The value returned by drawInfoLines is used as a y coordinate, not a width. The
                // next row is placed relative to it.
                infoEndY = drawInfoLines(g, startY, "\u65e7\u6ce8\u518c\u5bc6\u7801", "\u65b0\u6ce8\u518c\u5bc6\u7801");
            } else if (formState.screenCode == 700) {
                infoEndY = drawInfoLines(g, startY, "\u65e7\u8d44\u91d1\u5bc6\u7801", "\u65b0\u8d44\u91d1\u5bc6\u7801");
            } else if (formState.screenCode == 511) {
                infoEndY = drawInfoLines(g, startY, "\u65e7\u4ea4\u6613\u5bc6\u7801", "\u65b0\u4ea4\u6613\u5bc6\u7801");
            } else {
                infoEndY = drawInfoLines(g, startY, "\u65e7\u5bc6\u7801", "\u65b0\u5bc6\u7801");
            }
            // The label row of the third field sits one rowHeight below the y returned by
            // drawInfoLines.
            int confirmLabelY = infoEndY + rowHeight;
            if (formState.screenCode == 565) {
                drawLabelRow(g, "\u786e\u8ba4\u6ce8\u518c\u5bc6\u7801", confirmLabelY);
            } else if (formState.screenCode == 700) {
                drawLabelRow(g, "\u786e\u8ba4\u8d44\u91d1\u5bc6\u7801", confirmLabelY);
            } else if (formState.screenCode == 511) {
                drawLabelRow(g, "\u786e\u8ba4\u4ea4\u6613\u5bc6\u7801", confirmLabelY);
            } else {
                drawLabelRow(g, "\u786e\u8ba4\u5bc6\u7801", confirmLabelY);
            }
            // confirmY is the baseline row of the third field, one rowHeight below its label.
            int confirmY = confirmLabelY + rowHeight;
            // When focus is 3, the typed text is stored in tradePwInput, but the field shows
            // maskedTradePw followed by a caret.
            if (formState.focus == 3) {
                tradePwInput = formState.text;
                // The timer is created only while null, so repeated repaints reuse one task: first
                // run after 100 ms, then every 100 ms.
                if (timer == null) {
                    // task that keeps the masked password text up to date
                    timer = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 12, formState.screenCode);
                    try {
                        timer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                        // If scheduling throws, maskedTradePw takes tradePwInput directly and timer
                        // goes back to null, so the next paint tries to schedule again.
                        maskedTradePw = tradePwInput;
                        timer = null;
                    }
                }
                // Anchor 36 is Graphics.BOTTOM (32) | Graphics.LEFT (4), so confirmY + 1 is the bottom
                // edge of the text, 2 px in from the left.
                g.drawString(new StringBuffer().append(maskedTradePw).append("|").toString(), 2, confirmY + 1, Graphics.LEFT | Graphics.BOTTOM);
                return;
            }
            // Without focus the same task is still started, and the field shows maskedTradePw with
            // no caret.
            if (timer == null) {
                timer = new Timer();
                ScreenTask task = new ScreenTask(activeCanvas, 12, formState.screenCode);
                try {
                    timer.schedule(task, 100L, 100L);
                } catch (Exception e) {
                    maskedTradePw = tradePwInput;
                    timer = null;
                }
            }
            g.drawString(maskedTradePw, 2, confirmY + 1, Graphics.LEFT | Graphics.BOTTOM);
            return;
        } else if (formState.screenCode == 561) {
            // Row 0 of tableData is the header. quoteIndex picks data row quoteIndex + 1 and is
            // written back as the selection; for example, quoteIndex 0 shows tableData[1].
            formState.selectedIndex = quoteIndex;
            drawTwoColumnItems(g, formState.table[0], formState.table[quoteIndex + 1], 0);
            return;
        } else if (formState.screenCode == 161 || formState.screenCode == 621) {
            formState.dirty = true;
            // Values start 2 px past the width of the label string, and rows span from fieldX
            // to 3 × fieldX. For example, a 60 px label gives a value column at 62 and
            // underlines from 62 to 186.
            int fieldX = screenFont.stringWidth("\u8f6c\u8d26\u5e01\u79cd:") + 2;
            int bankY = startY + rowHeight;
            // The focus rectangle spans one rowHeight above the row's baseline, so it encloses
            // the row drawn with the bottom anchor.
            if (formState.focus == 1) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, bankY - rowHeight, fieldX * 3, rowHeight);
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // Both ids index their bank array with the same bankIndex, which must be in range for
            // whichever array applies.
            if (formState.screenCode == 621) {
                g.drawString(QuoteConfig.loadedValues[bankIndex], fieldX, bankY, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(QuoteConfig.loadedLabels[bankIndex], fieldX, bankY, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawString("\u8f6c\u8d26\u94f6\u884c:", 1, bankY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(fieldX, bankY, fieldX * 3, bankY);
            int bankPwY = bankY + rowHeight;
            // With focus 4 the typed text goes into repeatInput, but the row shows maskedRepeat
            // with a caret.
            if (formState.focus == 4) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, bankPwY - rowHeight, fieldX * 3, rowHeight);
                repeatInput = formState.text;
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                // A scheduling failure here is swallowed and timer2 keeps its new Timer, so later
                // paints do not retry, unlike the timer branch above.
                if (timer2 == null) {
                    timer2 = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(new StringBuffer().append(maskedRepeat).append("|").toString(), fieldX, bankPwY + 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                if (timer2 == null) {
                    timer2 = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(maskedRepeat, fieldX, bankPwY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawString("\u94f6\u884c\u5bc6\u7801:", 1, bankPwY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(fieldX, bankPwY, fieldX * 3, bankPwY);
            // wrapText turns the note string and the screen width into a Vector of strings,
            // drawn one per row below the second field.
            Vector noteLines = wrapText("\u6ce8\uff1a\u4e00\u4e9b\u94f6\u884c\u4e0d\u652f\u6301\u4f59\u989d\u67e5\u8be2\uff0c\u8bf7\u8c28\u614e\u4f7f\u7528\u3002",
                    getWidth());
            int size = noteLines.size();
            for (int n = 0; n < size; n++) {
                bankPwY += rowHeight;
                // The note colour is set inside the loop, after the field colour used above.
                g.setColor(QuoteConfig.noteColors[ConfigManager.firstValue]);
                g.drawString((String) noteLines.elementAt(n), 2, bankPwY, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        } else if (formState.screenCode == 159 || formState.screenCode == 160) {
            // 159 and 160 share currency, bank and amount rows, then differ in how the fourth row
            // and its timer behave.
            focusMode = formState.focus;
            formState.dirty = true;
            // Same column arithmetic as the 161/621 layout: values at label width + 2, underlines
            // out to three times that.
            int fieldX = screenFont.stringWidth("\u8f6c\u8d26\u5e01\u79cd:") + 2;
            int currencyY = startY + rowHeight;
            if (formState.focus == 1) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, currencyY - rowHeight, fieldX * 3, rowHeight);
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // currencyIndex must be a valid index into menuItemsB.
            g.drawString(QuoteConfig.loadedNames[currencyIndex], fieldX, currencyY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u8f6c\u8d26\u5e01\u79cd:", 1, currencyY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(fieldX, currencyY, fieldX * 3, currencyY);
            int bankY = currencyY + rowHeight;
            if (formState.focus == 2) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, bankY - rowHeight, fieldX * 3, rowHeight);
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            g.drawString(QuoteConfig.loadedLabels[bankIndex], fieldX, bankY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u8f6c\u8d26\u94f6\u884c:", 1, bankY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(fieldX, bankY, fieldX * 3, bankY);
            int amountY = bankY + rowHeight;
            if (formState.focus == 3) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, amountY - rowHeight, fieldX * 3, rowHeight);
                // The amount is shown as typed, not through a timer-fed buffer, and the caret
                // marks it as the active field.
                passwordInput = formState.text;
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(new StringBuffer().append(passwordInput).append("|").toString(), fieldX, amountY + 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(passwordInput, fieldX, amountY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawString("\u8f6c\u8d26\u91d1\u989d:", 1, amountY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(fieldX, amountY, fieldX * 3, amountY);
            // Only 160 reaches this block. It starts timer2 only while focus is 3 or 4. With other
            // focus it shows maskedRepeat without the caret.
            if (formState.screenCode != 159) {
                int passwordY = amountY + rowHeight;
                if (formState.focus == 4) {
                    repeatInput = formState.text;
                    if (timer2 == null) {
                        timer2 = new Timer();
                        ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);
                        try {
                            timer2.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                        }
                    }
                    g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                    g.drawRect(0, passwordY - rowHeight, fieldX * 3, rowHeight);
                    repeatInput = formState.text;
                    g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                    g.drawString(new StringBuffer().append(maskedRepeat).append("|").toString(), fieldX, passwordY + 1, Graphics.LEFT | Graphics.BOTTOM);
                } else if (formState.focus == 3) {
                    if (timer2 == null) {
                        timer2 = new Timer();
                        ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);
                        try {
                            timer2.schedule(task, 100L, 100L);
                        } catch (Exception e) {
                        }
                    }
                    g.drawString(maskedRepeat, fieldX, passwordY + 1, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString(maskedRepeat, fieldX, passwordY + 1, Graphics.LEFT | Graphics.BOTTOM);
                }
                if (formState.screenCode == 160) {
                    g.drawString("\u8d44\u91d1\u5bc6\u7801:", 1, passwordY, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString("\u8f6c\u8d26\u5bc6\u7801:", 1, passwordY, Graphics.LEFT | Graphics.BOTTOM);
                }
                g.drawLine(fieldX, passwordY, fieldX * 3, passwordY);
                return;
            }
            // For 159 the fourth row always starts timer2 and always shows maskedRepeat, with a
            // caret only on focus 4.
            int bankPwY = amountY + rowHeight;
            if (formState.focus == 4) {
                repeatInput = formState.text;
                if (timer2 == null) {
                    timer2 = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, bankPwY - rowHeight, fieldX * 3, rowHeight);
                g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
                g.drawString(new StringBuffer().append(maskedRepeat).append("|").toString(), fieldX, bankPwY + 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                if (timer2 == null) {
                    timer2 = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 13, formState.screenCode);
                    try {
                        timer2.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(maskedRepeat, fieldX, bankPwY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawString("\u94f6\u884c\u5bc6\u7801:", 1, bankPwY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(fieldX, bankPwY, fieldX * 3, bankPwY);
            return;
        } else if (formState.screenCode == 509 || formState.screenCode == 507 || formState.screenCode == 508 || formState.screenCode == 600 || formState.screenCode == 626 || formState.screenCode == 627) {
            // The label width includes the trailing space, and drawRow also receives the 10 px gap
            // used to place the value.
            int dateLabelWidth = screenFont.stringWidth("\u8d77\u59cb\u65e5\u671f: ");
            int rowY = drawRow(g, startY, "\u8d77\u59cb\u65e5\u671f: ", dateLabelWidth, 10);
            g.setColor(QuoteConfig.dateColors[ConfigManager.firstValue]);
            if (formState.focus == 1) {
                passwordInput = formState.text;
                // Anchor 0 is treated as TOP | LEFT in MIDP, so rowY + 1 is the top edge of the
                // text here, unlike the bottom-anchored branches.
                g.drawString(new StringBuffer().append(passwordInput).append("|").toString(), dateLabelWidth + 10, rowY + 1, 0);
            } else {
                g.drawString(passwordInput, dateLabelWidth + 10, rowY + 1, 0);
            }
            int endRowY = drawRow(g, rowY + rowHeight, "\u7ed3\u675f\u65e5\u671f: ", dateLabelWidth, 10);
            g.setColor(QuoteConfig.dateColors[ConfigManager.firstValue]);
            // The second row shows its stored value unless it has focus. Only with focus 2 is
            // pinInput refreshed from the typed text.
            if (formState.focus != 2) {
                g.drawString(pinInput, dateLabelWidth + 10, endRowY + 1, 0);
                return;
            }
            pinInput = formState.text;
            g.drawString(new StringBuffer().append(pinInput).append("|").toString(), dateLabelWidth + 10, endRowY + 1, 0);
            return;
        } else if (formState.screenCode == 501 || formState.screenCode == 502) {
            formState.dirty = true;
            // 501 and 502 draw one boxed input. The id chooses only the text colour.
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            g.drawRect(1, startY + 1, screenWidth - 3, rowHeight);
            int fieldY = startY + rowHeight;
            if (formState.screenCode == 501) {
                g.setColor(QuoteConfig.alertColorsB[ConfigManager.firstValue]);
            } else {
                g.setColor(QuoteConfig.greenColors[ConfigManager.firstValue]);
            }
            if (formState.focus == 1) {
                // The stored input itself is cut to 6 characters, so extra keystrokes are dropped.
                // For example, "abcdefg" becomes "abcdef" in both formState.text and
                // passwordInput.
                if (formState.text.length() > 6) {
                    formState.text = formState.text.substring(0, 6);
                }
                passwordInput = formState.text;
                g.drawString(new StringBuffer().append(passwordInput).append("|").toString(), 2, fieldY + 1, Graphics.LEFT | Graphics.BOTTOM);
                return;
            }
            g.drawString(passwordInput, 2, fieldY + 1, Graphics.LEFT | Graphics.BOTTOM);
            return;
        } else if (formState.screenCode == 519 || formState.screenCode == 523) {
            formState.dirty = true;
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            int headerY = startY + rowHeight;
            g.drawString("\u4ef7\u683c", 1, headerY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u6700\u65b0\u4ef7", screenWidth / 2, headerY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawRect(1, headerY, screenWidth / 2, rowHeight);
            // The right box is 5 px narrower than half. With screenWidth 176, the left box spans x
            // 1 to 89 and the right box spans 88 to 171.
            g.drawRect(screenWidth / 2, headerY, (screenWidth / 2) - 5, rowHeight);
            int priceY = headerY + rowHeight;
            g.drawString(sLatestPrice, screenWidth / 2 + 3, priceY, Graphics.LEFT | Graphics.BOTTOM);
            if (formState.focus == 1) {
                passwordInput = formState.text;
                // Unlike 501/502, only the displayed copy is cut to 10 characters.
                // formState.text keeps the full text.
                if (passwordInput.length() > 10) {
                    passwordInput = passwordInput.substring(0, 10);
                }
                g.drawString(new StringBuffer().append(passwordInput).append("|").toString(), 2, priceY + 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(passwordInput, 2, priceY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            int quantityLabelY = priceY + rowHeight;
            drawLabelRow(g, "\u6570\u91cf", quantityLabelY);
            int quantityY = quantityLabelY + rowHeight;
            if (formState.focus == 2) {
                pinInput = formState.text;
                g.drawString(new StringBuffer().append(pinInput).append("|").toString(), 2, quantityY + 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(pinInput, 2, quantityY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            int codeY = quantityY + rowHeight;
            g.drawString(new StringBuffer().append("\u80a1\u7968\u4ee3\u7801:").append(stockCode).toString(), 0, codeY + 1, Graphics.LEFT | Graphics.BOTTOM);
            int availableY = codeY + rowHeight;
            // 519 and 523 differ only in the label drawn before availableNum.
            if (formState.screenCode == 519) {
                g.drawString(new StringBuffer().append("\u53ef\u4e70\u6570\u91cf:").append(app.availableNum).toString(), 0, availableY + 1, Graphics.LEFT | Graphics.BOTTOM);
                return;
            }
            g.drawString(new StringBuffer().append("\u53ef\u5356\u6570\u91cf:").append(app.availableNum).toString(), 0, availableY + 1, Graphics.LEFT | Graphics.BOTTOM);
            return;
        } else if (formState.screenCode == 597 || formState.screenCode == 520 || formState.screenCode == 524 || formState.screenCode == 527 || formState.screenCode == 577 || formState.screenCode == 578) {
            // Nothing is drawn while lines is null or empty, or while page is negative.
            if (formState.lines == null || formState.lines.size() <= 0 || formState.page < 0) {
                return;
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // Row index is page × rowsPerPage + offset. With rowsPerPage 8 and page 2, rows 16 to 23 are
            // drawn, stopping early at the end of lines.
            for (int row = 0; row < rowsPerPage; row++) {
                int index = (formState.page * rowsPerPage) + row;
                // startY is advanced before drawing, so the first row's bottom edge is one
                // rowHeight below top.
                startY += rowHeight;
                if (index >= formState.lines.size()) {
                    return;
                }
                g.drawString((String) formState.lines.elementAt(index), 0, startY, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        } else if (formState.screenCode == 517 || formState.screenCode == 612 || formState.screenCode == 902 || formState.screenCode >= 503 && formState.screenCode <= 506 || formState.screenCode == 508
                || formState.screenCode == 510 || formState.screenCode == 548 || formState.screenCode == 516 || formState.screenCode == 610) {
            // 505 shows a single table record instead of lines, using tableData[0] as the header
            // (until the reply brings the table, the lines branch below draws the tip).
            if (formState.screenCode == 505 && formState.table != null) {
                // selected maps to data row selected + 1. If it is past the last data row, a blank
                // row of "" and zeros is shown. For example, with 4 table rows and selected 3, the
                // blank row is drawn.
                if (formState.selectedIndex < formState.table.length - 1) {
                    drawTwoColumnItems(g, formState.table[0], formState.table[formState.selectedIndex + 1], 0);
                    return;
                }
                String[] emptyRow = {"", "0", "0", "0", "0"};
                drawTwoColumnItems(g, formState.table[0], emptyRow, 0);
                return;
            }
            // A null lines Vector shows paintTip instead. Unlike the previous list branch, page is
            // not checked here.
            if (formState.lines == null) {
                paintTip(g);
                return;
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            for (int row = 0; row < rowsPerPage; row++) {
                int index = (formState.page * rowsPerPage) + row;
                startY += rowHeight;
                if (index >= formState.lines.size()) {
                    return;
                }
                g.drawString((String) formState.lines.elementAt(index), 0, startY, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        } else if (formState.screenCode == 518 || formState.screenCode == 522 || formState.screenCode == 598) {
            // amountPanel draws column-based lists. 598 uses the detail column names and the
            // others use the account column names. Any exception is printed and swallowed, so it
            // does not escape the paint call.
            try {
                formState.dirty = true;
                if (formState.screenCode == 598) {
                    amountPanel.paintRows(g, QuoteConfig.accountColumnNamesCopy);
                    return;
                }
                amountPanel.paintRows(g, QuoteConfig.accountColumnNames);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        } else if (formState.screenCode == 522 || formState.screenCode == 528 || formState.screenCode == 529 || formState.screenCode == 560 || formState.screenCode == 817) {
            // Selectable lists use the same paging as above and also draw a bar under the selected
            // row.
            if (formState.lines == null || formState.lines.size() <= 0 || formState.page < 0) {
                return;
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            for (int row = 0; row < rowsPerPage; row++) {
                int index = (formState.page * rowsPerPage) + row;
                // drawSelectionBar gets the y before it is advanced, which is the top of the row
                // whose text is then drawn with its bottom at the advanced y.
                if (formState.selectedIndex == index) {
                    drawSelectionBar(g, startY, 1);
                }
                startY += rowHeight;
                // break rather than return, so the 560 footer below still runs after a short last
                // page.
                if (index >= formState.lines.size()) {
                    break;
                }
                g.drawString((String) formState.lines.elementAt(index), 0, startY, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (formState.screenCode == 560) {
                // The footer starts 10 px below the last list row. Its lines step by the font
                // height rather than rowHeight.
                startY += 10;
                Vector footerLines = wrapText(ConfigManager.getInstance().readResourceUtf16("/code/connect.code"), screenWidth);
                // A null result from wrapText ends the paint with no footer.
                if (footerLines == null) {
                    return;
                }
                for (int n = 0; n < footerLines.size(); n++) {
                    footerLines.elementAt(n);
                    g.drawString((String) footerLines.elementAt(n), 0, startY, Graphics.LEFT | Graphics.BOTTOM);
                    startY += screenFont.getHeight();
                }
                return;
            }
            return;
        } else if (formState.screenCode == 526) {
            if (formState.lines == null || formState.lines.size() <= 0 || formState.page < 0) {
                return;
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // Same paging and selection bar as above, but with no footer.
            for (int row = 0; row < rowsPerPage; row++) {
                int index = (formState.page * rowsPerPage) + row;
                if (formState.selectedIndex == index) {
                    drawSelectionBar(g, startY, 1);
                }
                startY += rowHeight;
                if (index >= formState.lines.size()) {
                    return;
                }
                g.drawString((String) formState.lines.elementAt(index), 0, startY, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        } else if (formState.screenCode == 513) {
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // The settings menu draws every entry of settingItems with no paging, so all of them
            // must fit below top.
            for (int item = 0; item < QuoteConfig.tradePasswordNames.length; item++) {
                if (formState.selectedIndex == item) {
                    drawSelectionBar(g, startY, 1);
                }
                startY += rowHeight;
                g.drawString(QuoteConfig.tradePasswordNames[item], 2, startY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        } else if (formState.screenCode == 555) {
            formState.dirty = true;
            focusMode = formState.focus;
            // The value column starts after a label measured as two copies of a short string plus
            // 2 px.
            int labelWidth = screenFont.stringWidth("\u8f6c\u8d26:\u8f6c\u8d26:") + 2;
            int typeY = startY + rowHeight;
            // accountIndex is reset to 0 when it points past the account names.
            if (app.accountName == null || accountIndex >= app.accountName.length) {
                accountIndex = 0;
            }
            // Focus 0 outlines the account-type row across the full panel width.
            if (formState.focus == 0) {
                g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
                g.drawRect(0, typeY - rowHeight, screenWidth - 1, rowHeight);
            }
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            // The name is followed by ">" and the label ends with "<", framing the current choice.
            g.drawString(new StringBuffer().append(app.accountName == null ? "" : app.accountName[accountIndex]).append(">").toString(), labelWidth + 5, typeY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u8d26\u53f7\u7c7b\u578b:<", 1, typeY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawLine(labelWidth, typeY, screenWidth - 1, typeY);
            // drawInfoLines returns the y used for the next row, and its second label is empty
            // here.
            int accountY = drawInfoLines(g, typeY, "\u4ea4\u6613\u8d26\u53f7", "");
            // The password row is drawn only while ConfigManager.getInstance().accountMode is true
            // (set by the -55 reply that opens 555).
            if (!ConfigManager.getInstance().accountMode) {
                return;
            }
            int passwordLabelY = accountY + rowHeight;
            drawLabelRow(g, "\u4ea4\u6613\u5bc6\u7801", passwordLabelY);
            int passwordY = passwordLabelY + rowHeight;
            if (formState.focus == 2) {
                // While focus is 2, focusMode is set to 3 instead of the raw focus value.
                focusMode = 3;
                tradePwInput = formState.text;
                if (timer == null) {
                    timer = new Timer();
                    ScreenTask task = new ScreenTask(activeCanvas, 12, formState.screenCode);
                    // A failure here is ignored without resetting timer or setting maskedTradePw,
                    // unlike the 511/565/514/700 branch.
                    try {
                        timer.schedule(task, 100L, 100L);
                    } catch (Exception e) {
                    }
                }
                g.drawString(new StringBuffer().append(maskedTradePw).append("|").toString(), 2, passwordY + 1, Graphics.LEFT | Graphics.BOTTOM);
                return;
            }
            if (timer == null) {
                timer = new Timer();
                ScreenTask task = new ScreenTask(activeCanvas, 12, formState.screenCode);
                try {
                    timer.schedule(task, 100L, 100L);
                } catch (Exception e) {
                }
            }
            g.drawString(maskedTradePw, 2, passwordY + 1, Graphics.LEFT | Graphics.BOTTOM);
            return;
        } else if (formState.screenCode == 557) {
            // Once sessionState.loggedIn is set, only the drawInfoLines rows are shown. Otherwise
            // a single field is drawn.
            formState.dirty = true;
            g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            if (sessionState.loggedIn) {
                drawInfoLines(g, startY, "\u4ea4\u6613\u5bc6\u7801", "\u5bc6\u7801");
                return;
            }
            int passwordLabelY = startY + rowHeight;
            drawLabelRow(g, "\u4ea4\u6613\u5bc6\u7801", passwordLabelY);
            int passwordY = passwordLabelY + rowHeight;
            // The typed text is stored in passwordInput, but the field shows maskedPassword with a
            // caret, alongside a task on dateTimer.
            passwordInput = formState.text;
            focusMode = formState.focus;
            if (dateTimer == null) {
                dateTimer = new Timer();
                ScreenTask task = new ScreenTask(activeCanvas, 10, formState.screenCode);
                try {
                    dateTimer.schedule(task, 100L, 100L);
                } catch (Exception e) {
                }
            }
            g.drawString(new StringBuffer().append(maskedPassword).append("|").toString(), 2, passwordY + 1, Graphics.LEFT | Graphics.BOTTOM);
            return;
        } else {
            // Ids with no layout draw nothing. For these five ids with forwardPending set,
            // app.DisplayForward is called from inside paint.
            if ((formState.screenCode == 515 || formState.screenCode == 546 || formState.screenCode == 566 || formState.screenCode == 521 || formState.screenCode == 525) && formState.forwardPending) {
                app.DisplayForward(activeCanvas);
            }
            return;
        }
    }

	/*
	 * Paints every screen of the stock client onto a Graphics context, choosing what to draw from the
	 * shared formState.screenCode and formState.screenKind. renderScreen clears the background and
	 * works out the page count and page text. It then draws both bars through drawBottomBar and hands
	 * the body to a painter such as paintBody, paintItems or paintForm. relayout sets topMargin,
	 * contentHeight, rowsPerPage and rowHeight, which every painter uses for positions, so it must run
	 * before painting. On form screens, painting copies formState.text into the focused field's
	 * buffer, so the text being typed shows with a trailing caret.
	 */

	/**
	 * Uses layout fields and formState declared outside this class. Branches key off numeric screen
	 * codes, so a new screen usually needs matching cases in paintBody, renderScreen, drawBottomBar
	 * and updatePageIndex.
	 */

	/**
	 * 按当前界面代码绘制内容区
	 */
	private void paintBody(Graphics g) {
		// Screen 6 reloads through init() before anything is drawn, so the quote table below
		// paints the reloaded state rather than stale rows.
		if (formState.screenCode == 6 && app.reloadPending) {
			init();
		}
		// This is the default text colour for the current theme; branches below switch to the
		// highlight colour for a focused row and then switch back.
		g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
		if (formState.screenCode == 10) {
			int y = topMargin;
			// no lines before the 37 reply (fillTable clears them without a record code)
			for (int i = formState.scrollOffset; formState.lines != null && i < formState.scrollOffset + rowsPerPage
					&& i < formState.lines.size(); i++) {
				// Anchor 20 is Graphics.TOP|LEFT; the anchor 36 used below is BOTTOM|LEFT, which
				// is why those rows draw at y+1 after y has advanced one row.
				g.drawString((String) (formState.lines.elementAt(i)), 0, (i - formState.scrollOffset)
						* rowHeight + y, Graphics.LEFT | Graphics.TOP);
			}
			return;
		}

		if (formState.screenCode == 6
				|| formState.screenCode == 212
				|| formState.screenCode == 305
				|| formState.screenCode == 813
				|| formState.screenCode == 814
				|| formState.screenCode == 630) {
			paintQuoteTable(g);
		} else if (formState.screenCode == 606
				|| formState.screenCode == 607
				|| formState.screenCode == 609
				|| formState.screenCode == 611
				|| formState.screenCode == 433) {
			if (formState.screenCode == 606 || formState.screenCode == 433) {
				String label;
				String subtitle;
				if (formState.screenCode == 606) {
					label = "股票代码";
					subtitle = "";
				} else {
					label = "日线周期";
					subtitle = "分钟K线周期";
				}
				// drawInfoLines returns the y after its rows, and the group selector is stacked
				// beneath that.
				int y = drawInfoLines(g, topMargin, label, subtitle);
				if (formState.screenCode == 606) {
					int groupY = y + rowHeight;
					drawLabelRow(g, "自选分组", groupY);
					// Focus index 2 is the group selector, so only it gets the highlight colour.
					if (formState.focus == 2) {
						g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
					} else {
						g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
					}
					groupY += rowHeight;
					// groupIndex must be a valid index into QuoteConfig.optionalGroupNames or this draw
					// throws.
					g.drawString("<  " + QuoteConfig.optionalGroupNames[groupIndex] + "  >", 2, groupY + 1, Graphics.LEFT | Graphics.BOTTOM);
				}
			} else if (formState.screenCode == 609) {
				drawInfoLines(g, topMargin, "股票代码", "目标位置");
			} else if (formState.screenCode == 611) {
				// A null or empty input is turned into "", so the caret line never prints "null".
				if (formState.text == null
						|| formState.text.compareTo("") == 0) {
					formState.text = "";
				}
				passwordInput = formState.text;
				formState.dirty = true;
				int y = topMargin;
				int labelY = y + rowHeight;
				g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
				drawLabelRow(g, "时间(格式：20090101)", labelY);
				int inputY = labelY + rowHeight;
				g.drawString(passwordInput + "|", 2, inputY + 1, Graphics.LEFT | Graphics.BOTTOM);
			} else if (formState.screenCode == 607) {
				formState.dirty = true;
				int y = topMargin;
				g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
				int labelY = y + rowHeight;
				drawLabelRow(g, "股票代码", labelY);
				int inputY = labelY + rowHeight;
				// Only the focused row takes the live inputText; an unfocused row keeps whatever
				// passwordInput last held.
				if (formState.focus == 1) {
					passwordInput = formState.text;
					g.drawString(passwordInput + "|", 2, inputY + 1, Graphics.LEFT | Graphics.BOTTOM);
				} else {
					g.drawString(passwordInput, 2, inputY + 1, Graphics.LEFT | Graphics.BOTTOM);
				}

				labelY = inputY + rowHeight;
				drawLabelRow(g, "自选分组", labelY);
				if (formState.focus == 2) {
					g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
				} else {
					g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
				}
				inputY = labelY + rowHeight;
				g.drawString("<  " + QuoteConfig.optionalGroupNames[groupIndex] + "  >", 2, inputY + 1, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else if (formState.screenCode == 608) {
			formState.dirty = true;
			int y = topMargin + 1;
			g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);

			// Screen 608 draws rowsPerPage labelled boxes, each sixteen digit-widths wide
			// (charWidth('4') << 4); cellValues must hold at least rowsPerPage entries.
			for (int i = 0; i < rowsPerPage; i++) {
				passwordInput = formState.text;
				g.drawString("股票" + (i + 1) + ":", 1, y, 0);
				g.drawRect(screenFont.stringWidth("股票" + (i + 1) + ":") + 1,
						y, screenFont.charWidth('4') << 4, rowHeight);
				y += rowHeight;
				if (formState.focus == i + 1) {
					// The focused cell copies the live input into cellValues, so each cell keeps
					// its own text after focus moves on.
					cellValues[i] = formState.text;
					g.drawString(cellValues[i] + "|", screenFont.stringWidth("股票" + (i + 1) + ":") + 2,
							y + 1, Graphics.LEFT | Graphics.BOTTOM);
				} else {
					g.drawString(cellValues[i], screenFont.stringWidth("股票" + (i + 1) + ":") + 2,
							y + 1, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		} else if (formState.screenCode == 194) {
			formState.dirty = true;
			int x;
			int y = topMargin + 1;
			int rowY = y + rowHeight;
			g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
			// x is the label width plus 2, and the input frame and underline are drawn three times
			// that wide.
			x = screenFont.stringWidth("好友手机号码:") + 2;
			g.drawString("好友手机号码:", 1, rowY, Graphics.LEFT | Graphics.BOTTOM);

			rowY += rowHeight;
			if (formState.focus == 1) {
				g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
				// The frame starts topMargin above rowY because the text is bottom-anchored at rowY.
				g.drawRect(0, rowY - topMargin, x * 3, rowHeight);
				passwordInput = formState.text;
				g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
				g.drawString(passwordInput + "|", 1, rowY + 1, Graphics.LEFT | Graphics.BOTTOM);
			} else {
				g.drawString(passwordInput, 1, rowY + 1, Graphics.LEFT | Graphics.BOTTOM);
			}
			g.drawLine(1, rowY, x * 3, rowY);

			rowY += rowHeight;

			for (int i = 0; i < formState.history.size(); i++) {
				// A null detail line ends the whole paint, not just this loop.
				if (formState.history.elementAt(i) == null) {
					return;
				}
				g.drawString((String) formState.history.elementAt(i), 1, rowY, Graphics.LEFT | Graphics.BOTTOM);
				rowY += rowHeight;
			}
		} else if (formState.screenCode == 152) {

		} else if (formState.screenCode == 609) {
			formState.dirty = true;
			int y = topMargin;
			g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
			int rowY = y + rowHeight;
			drawLabelRow(g, "源位置", rowY);
			rowY += rowHeight;
			if (formState.focus == 1) {
				// Each position field takes the live input only while focused and otherwise shows
				// its saved value.
				sourcePos = formState.text;
				g.drawString(sourcePos + "|", 2, rowY + 1, Graphics.LEFT | Graphics.BOTTOM);
			} else {
				g.drawString(sourcePos, 2, rowY + 1, Graphics.LEFT | Graphics.BOTTOM);
			}
			rowY += rowHeight;
			drawLabelRow(g, "目标位置", rowY);
			rowY += rowHeight;
			if (formState.focus == 2) {
				targetPos = formState.text;
				g.drawString(targetPos + "|", 2, rowY + 1, Graphics.LEFT | Graphics.BOTTOM);
			} else {
				g.drawString(targetPos, 2, rowY + 1, Graphics.LEFT | Graphics.BOTTOM);
			}
		} else if (formState.screenCode == 3
				&& (TradePacket.functionNo < 90 || TradePacket.functionNo > 99)
				&& (TradePacket.functionNo < 71 || TradePacket.functionNo > 73)
				&& TradePacket.functionNo != 75) {
			// the quote of screen 3 lists the bid/ask levels first (paintIndexedRows' order table
			// is laid out for its 27 or at most 17 entries); ticks and price levels go in order
			paintIndexedRows(g);
		} else {
			paintRows(g);
		}
	}


	/**
	 * 计算页码并绘制整个界面
	 */
	public final void renderScreen(Graphics g) {
		drawBackground(g);

		// Page count is a ceiling division: 25 items and rowsPerPage 8 give (25+7)/8 = 4.
		if (panel.children != null && panel.children.size() > 0
				&& formState.screenCode != 11
				&& formState.screenCode != 3
				&& formState.screenCode != 2
				&& formState.screenCode != 6
				&& formState.screenCode != 212
				&& formState.screenCode != 305
				&& formState.screenCode != 209) {
			formState.pageCount = (panel.children.size() +
					rowsPerPage - 1) / rowsPerPage;
		} else if (formState.screenCode != 303
				&& formState.screenCode != 11
				&& formState.screenCode != 302
				&& (formState.screenCode < 603 || formState.screenCode > 604)
				&& formState.screenCode != 3
				&& formState.screenCode != 601
				&& formState.screenCode != 1
				&& formState.screenCode != 2) {
			formState.pageCount = 0;
		} else if (formState.screenCode == 2 && formState.cells[0] != null) {
			// Screen 2 counts its pages from cells[0].length (the price levels fillTable wrote,
			// none before the 35 reply) in the same way: 17 rows and rowsPerPage 8 give 2 + 1 = 3.
			formState.pageCount = formState.cells[0].length / rowsPerPage + ((formState.cells[0].length % rowsPerPage) > 0 ? 1 : 0);
		}

		// Page text is only rebuilt for more than one page; with one page, screens 4, 6, 209, 212,
		// 303 and 305 keep their previous pageText.
		if (formState.pageCount > 1) {
			if (formState.pageCount == 0
					&& formState.screenCode != 303
					&& formState.screenCode != 11
					&& (formState.screenCode < 603 || formState.screenCode > 604)
					&& formState.screenCode != 3
					|| formState.screenCode == 4
					|| formState.screenCode == 6
					|| formState.screenCode == 212
					|| formState.screenCode == 305) {
				formState.pageText = "";
			} else if (formState.screenCode != 303 && formState.screenCode != 11) {
				if (formState.screenCode != 3) {
					// This gives a one-based page index over the count, e.g. "2/4"; screen 3 keeps
					// its earlier text.
					formState.pageText = formState.page + 1 + "/" + formState.pageCount;
				}
			} else {
				// Screens 303 and 11 show an absolute position, scrollOffset plus baseIndex, over
				// totalCount.
				formState.pageText = Integer.toString(formState.scrollOffset + formState.startIndex)
						+ "/" + Integer.toString(formState.total);
			}
		} else if (formState.screenCode != 4
				&& formState.screenCode != 6
				&& formState.screenCode != 209
				&& formState.screenCode != 305
				&& formState.screenCode != 212
				&& formState.screenCode != 303) {
			formState.pageText = "";
		}

		drawBottomBar(g, formState.title, formState.pageText);

		// Screen 408 is drawn by loginScreen after the bars and skips the paintMode dispatch.
		if (formState.screenCode == 408) {
			loginScreen.paint(g);
			return;
		}

		// paintMode picks the body painter; an unknown mode leaves only the background and bars.
		switch (formState.screenKind) {
		case 0:
			paintItems(g);
			break;

		case 10:
			paintBody(g);
			break;

		case 11:
		case 12:
			// Content is shown when there is no data, or in mode 12 once loaded; otherwise, with
			// ConfigManager.getInstance().mode 1, a hint popup is shown instead (confirm hints for 11, option
			// hints for 12).
			if (noData || (loaded && formState.screenKind == 12)) {
				drawContent(g, TradePacket.chartRows);
			} else if (ConfigManager.getInstance().mode == 1) {
				if (formState.screenKind == 11) {
					drawHintPopup(g, QuoteConfig.timeColumnNames);
				} else {
					drawHintPopup(g, QuoteConfig.priceStateNames);
				}
			} else {
				drawContent(g, TradePacket.chartRows);
			}
			break;

		case 13:
			drawLogo(g, topMargin);
			break;

		case 20:
			drawDetailList(g);
			break;

		case 30:
			drawImageList(g);
			break;

		case 50:
			if (formState.screenCode == 512) {
				paintItems(g);
			} else {
				paintForm(g);
			}
			break;

		case 55:
			drawScreen(g);
			break;

		case 56:
			if (formState.screenCode == 56) {
				paintItems(g);
			} else if (formState.screenCode == 707) {
				activeCanvas.paintInfo(g);
			} else {
				paintImages(g);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 按 visibles 中的显示标记增删 items；items 为空时从 allItems 重建 visibleItems
	 */
	public final void mergeItems(Vector items, Vector visibles) {
		// Every record in visibles is checked against each element of items by label. A suspended
		// record with a different label that is missing from visibleItems is appended once, and
		// the loop then visits it too because size() grows. A record with the same label that is not
		// suspended but is present in visibleItems removes the element, and i-- re-reads the
		// shifted slot.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				QuoteRecord cur = (QuoteRecord) items.elementAt(i);
				for (int j = 0; j < visibles.size(); j++) {
					QuoteRecord visible = (QuoteRecord) visibles.elementAt(j);
					boolean found = false;
					// A linear label search of visibleItems; the total cost is items × visibles ×
					// visibleItems comparisons.
					for (int k = 0; k < visibleItems.size(); k++) {
						QuoteRecord item = (QuoteRecord) visibleItems.elementAt(k);
						if (item.label.compareTo(visible.label) == 0) {
							found = true;
							break;
						}
					}

					if (visible.label.compareTo(cur.label) != 0) {
						if (visible.suspended && !found && !items.contains(visible)) {
							items.addElement(visible);
						}
					} else if (!visible.suspended && found) {
						items.removeElementAt(i);
						i--;
					}
				}
			}
			return;
		}

		// With null or empty items, visibleItems is rebuilt from allItems, keeping only the
		// suspended records in their original order.
		Vector all = allItems;
		Vector visible = new Vector();
		for (int i = 0, size = all.size(); i < size; i++) {
			QuoteRecord cur = (QuoteRecord) all.elementAt(i);
			if (cur.suspended) {
				visible.addElement(cur);
			}
		}
		visibleItems = visible;
	}

	/** */
	protected final void loadImages() {
		try {
			// 如果未加载图片
			if (images == null || 0 == images.length) {
				images = new Image[5];

				images[1] = Image.createImage("/res/down1.png");
				images[2] = Image.createImage("/res/up1.png");

				images[3] = Image.createImage("/res/down2.png");
				images[4] = Image.createImage("/res/up2.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从第 1 项起取出分类与 keyNames[index] 相同的项，填入选项名称和值
	 */
	public static void fillOptionLists(Vector configItems, int index) {
		if (configItems == null) {
			return;
		}
		RowItem cur;

		int len = 0, filled = 0;
		// Counting starts at index 1, so element 0 is never taken; a count pass sizes the arrays
		// exactly before a fill pass writes them in the same order.
		for (int i = 1; i < configItems.size(); i++) {
			cur = (RowItem) configItems.elementAt(i);
			if (cur.subtitle.equals(QuoteConfig.loadedCodes[index])) {
				len++;
			}
		}

		// These replace the shared static arrays, so readers of QuoteConfig see the new options
		// right away.
		QuoteConfig.loadedLabels = new String[len];
		QuoteConfig.loadedValues = new String[len];

		for (int i = 1; i < configItems.size(); i++) {
			cur = (RowItem) configItems.elementAt(i);
			if (cur.subtitle.equals(QuoteConfig.loadedCodes[index])) {
				QuoteConfig.loadedLabels[filled] = "<" + ((RowItem) (configItems.elementAt(i))).title + ">";
				QuoteConfig.loadedValues[filled] = ((RowItem) (configItems.elementAt(i))).extra;
				filled++;
			}
		}
	}

	/**
	 * 图片缩放
	 */
	public static Image scaleImage(Image bufImg, int toW, int toH) {
		// Nearest-neighbour scaling in two passes: columns into a toW×h image, then rows into the
		// toW×toH result.
		int w = bufImg.getWidth();
		int h = bufImg.getHeight();

		Image widthScaled = Image.createImage(toW, h);
		Graphics gT = widthScaled.getGraphics();

		// horizontal scaling, 16.16 fixed point
		int stepX = (w << 16) / toW;
		// Starting at half a step samples the centre of each source span; e.g. w 100 to toW 50
		// gives a step of 131072, so column 0 takes source column 1 and column 1 takes column 3.
		int accum = stepX / 2;
		for (int x = 0; x < toW; x++) {
			gT.setClip(x, 0, 1, h);
			// With a one-pixel clip, offsetting the source by accum>>16 copies exactly that source
			// column into x.
			gT.drawImage(bufImg, x - (accum >> 16), 0, Graphics.TOP | Graphics.LEFT);
			accum += stepX;
		}

		Image scaled = Image.createImage(toW, toH);
		Graphics g2 = scaled.getGraphics();

		// vertical scaling
		int stepY = (h << 16) / toH;
		// The same centred fixed-point step is applied to rows of the intermediate image.
		accum = stepY / 2;
		for (int y = 0; y < toH; y++) {
			g2.setClip(0, y, toW, 1);
			g2.drawImage(widthScaled, 0, y - (accum >> 16), Graphics.TOP | Graphics.LEFT);
			accum += stepY;
		}
		return scaled;
	}

	/**
	 * 设置缩放级别及对应的笔宽
	 */
	protected static void setZoomLevel(int level) {
		int[] levelTable = { 3, 5, 7, 9, 11 };
		// Levels 0..4 map to pen widths 3..11; an out-of-range level leaves both the zoom level
		// and the pen width unchanged.
		if (level >= 0 && level <= levelTable.length - 1) {
			ConfigManager.getInstance().zoomLevel = level;
			formState.penWidth = levelTable[level];
		}
	}

	/*
	 * 更新pageIndex
	 */
	public static void updatePageIndex() {
		if ((formState.screenCode != 705
				&& formState.screenCode != 704
				&& formState.screenCode != 303
				|| formState.resultKind != 3 && formState.resultKind != 0)
				&& formState.screenCode != 212
				&& formState.screenCode != 6) {
			// Most screens page by full rowsPerPage rows; e.g. offset 14 with 8 rows per page is
			// page 1.
			formState.page = formState.scrollOffset / rowsPerPage;
		} else {
			// Screens 6 and 212, and 704/705/303 with subType 0 or 3, page by rowsPerPage-1, so
			// offset 14 with 8 rows per page is page 2; rowsPerPage must exceed 1 here.
			formState.page = formState.scrollOffset / (rowsPerPage - 1);
		}
	}

	/** */
	public final void drawSplash(Graphics g) {
		try {
			// The wait image is always centred; the theme name is drawn only while the password is
			// unchecked and progress has started.
			g.drawImage(App.ImageWait, screenWidth / 2, getAreaHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

			if (!App.isPWChecked && formState.progress > 0) {
				drawLogo(g, topMargin);
				g.setColor(0xffffff);

				// 获取当前主题名
				ConfigManager.getInstance();
				// The table comes from string entry 87 as rows of name and number; a non-numeric
				// number throws, and the empty catch then also skips the progress bar.
				ConfigManager.colorTable = ConfigManager.parseTable(Codes.publicTexts.elementAt(87) + "");
				int iThemeCount = ConfigManager.colorTable.length;
				String strTheme = "";
				for (int i = 0; i < iThemeCount; i++) {
					if (Integer.parseInt(ConfigManager.colorTable[i][1]) == ConfigManager.firstValue) {
						strTheme = ConfigManager.colorTable[i][0];
						break;
					}
				}

				Image img = Image.createImage(resourcePath + "logo2.png");
				int y;
				// The theme name sits one logo height below the middle, or two rows above the
				// bottom if that would run past the drawable area.
				if (getAreaHeight() / 2 + img.getHeight() + rowHeight > getAreaHeight()) {
					y = getAreaHeight() - (rowHeight << 1);
				} else {
					y = getAreaHeight() / 2 + img.getHeight();
				}
				g.drawString(strTheme, 2, y, 0);
			}

			// draw progress
			g.setColor(0xff0000);
			// A 2-pixel bar scaled to progress; e.g. 50 on a 240-pixel width is 120 pixels.
			g.fillRect(0, getAreaHeight() - 2, screenWidth * formState.progress / 100, 2);
		} catch (Exception e) {
		}
	}

	/**
	 * 重新计算布局；宽度变化时重新排版或重新请求数据
	 */
	public final void relayout() {
		int fontHeight = screenFont.getHeight();
		topMargin = 23;
		// Content height is the area minus two topMargin bars and footerHeight.
		contentHeight = getAreaHeight() - topMargin - footerHeight - topMargin;

		rowsPerPage = contentHeight / (fontHeight + 2);
		// rowHeight spreads the leftover pixels over the rows: content 200 and font 16 give 11
		// rows of 18 each; content shorter than font+2 makes rowsPerPage 0 and this division
		// throws.
		rowHeight = contentHeight / rowsPerPage;

		// The old width is saved before the new one is read, so a change such as a rotation is
		// detected below.
		lastWidth = screenWidth;
		screenWidth = getWidth();
		screenHeight = getHeight();

		if (backgroundImage == null) {
			try {
				// Scaled to the longer side so the same bar still covers the width after a
				// rotation.
				backgroundImage = scaleImage(Image.createImage("/res/touchBg.png"),
						screenWidth > screenHeight ? screenWidth : screenHeight,
						topMargin);
			} catch (Exception e) {
			}
		}

		// 检查宽度是否有变化,如果有,需要重新计算
		if (lastWidth != screenWidth) {
			// relayouting is true only while the width-change work below runs.
			relayouting = true;
			layoutDirty = true;

			if (formState.screenCode == 303
					&& (formState.resultKind == 0 || formState.resultKind == 2)) {
				if (formState.dataTable != null && formState.dataTable.length > 0) {
					// Screen 303 with subType 0 or 2 re-wraps its text locally for the new width;
					// any other screen asks for its data again.
					formState.history = wrapText(formState.dataTable[0], getWidth());
				}
			} else {
				app.SetRequest(formState.screenCode);
			}

			relayouting = false;
		}

		// minHeight is raised to twice the font height whenever the font is taller than half of
		// it.
		if (fontHeight > Codes.minHeight / 2) {
			Codes.minHeight = fontHeight << 1;
		}

		updateRowLimit();
	}

	/** */
	public final void drawBackground(Graphics g) {
		g.setColor(QuoteConfig.backgroundColors[ConfigManager.firstValue]);

		// Both bars are filled only when layoutDirty is set; the content area is cleared on every
		// paint.
		if (layoutDirty) {
			// top bar
			g.fillRect(0, 0, screenWidth, topMargin);
			// bottom bar
			g.fillRect(0, topMargin + contentHeight, screenWidth, topMargin);
		}

		// content
		g.fillRect(0, topMargin, screenWidth, contentHeight);
	}

	/**
	 * 画上面标题和底部选项栏.
	 * @param g
	 * @param barTitle
	 * @param pageText
	 */
	public final void drawBottomBar(Graphics g, String barTitle, String pageText) {
		// Built here too, so the bar works even when painting happens before relayout or after its
		// load failed.
		if (backgroundImage == null) {
			try {
				backgroundImage = scaleImage(Image.createImage("/res/touchBg.png"),
						screenWidth > screenHeight ? screenWidth : screenHeight,
						topMargin);
			} catch (Exception e) {
			}
		}

		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 0);
		}

		g.setColor(QuoteConfig.bottomBarColors[ConfigManager.firstValue]);
		g.fillRect(0, getAreaHeight() - topMargin, screenWidth, topMargin);

		g.setColor(QuoteConfig.bottomTextColors[ConfigManager.firstValue]);
		// The left key reads "确定" on full-screen 812 or on the listed market keys with these
		// titles, and "F10" on 704/705/303 with fund key JHFUND.0. and subType 3; otherwise the
		// options label depends on data being present and the screen state.
		if ((formState.screenCode == 812 && formState.fullscreen)
				|| ((formState.marketKey.compareTo("MARKET.8.") == 0
						|| formState.marketKey.compareTo("MARKET.6.") == 0
						|| formState.marketKey.compareTo("block") == 0)
				&& (formState.title.equals("沪深股票")
					|| formState.title.equals("期货外盘")
					|| formState.title.equals("板块概念")))) {
			g.drawString("确定", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
		} else if ((formState.screenCode != 705
				&& formState.screenCode != 704
				&& formState.screenCode != 303)
				|| fundCode.compareTo("JHFUND.0.") != 0
				|| formState.resultKind != 3) {
			if (formState.screenKind != 0
					&& !formState.inactive
					&& (panel.children != null && !panel.children.isEmpty()
							|| formState.screenCode == 303)
					&& (formState.marketKey.compareTo("zjlc") != 0
							|| formState.screenCode != 705 && formState.screenCode != 704 && formState.screenCode != 303
							|| formState.resultKind != 3)
					&& (fundCode.compareTo("JHFUND.0.") != 0
							|| formState.screenCode != 705 && formState.screenCode != 704 && formState.screenCode != 303
							|| formState.resultKind != 0)
					&& formState.screenCode != 194
					&& formState.screenCode != 56
					&& formState.screenCode != 606
					&& formState.screenCode != 607
					&& formState.screenCode != 520
					&& formState.screenCode != 524
					&& formState.screenCode != 512
					&& !panel.visible
					&& !formState.fullscreen) {
				// Screens 59 and 56, and subType 2, show no label; screen 11 always shows it.
				if (formState.screenCode != 59
						&& formState.screenCode != 11
						&& formState.resultKind != 2
						&& formState.screenCode != 56
						|| formState.screenCode == 11) {
					g.drawString("选项", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				g.drawString("确定", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			g.drawString("F10", 0, getAreaHeight() - topMargin, Graphics.LEFT | Graphics.TOP);
		}

		// The right key reads "退出" only on screen 0 outside full screen, and "返回" everywhere else.
		if (formState.screenCode == 0 && !formState.fullscreen) {
			g.drawString("退出", screenWidth, getAreaHeight() - topMargin, Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("返回", screenWidth, getAreaHeight() - topMargin, Graphics.RIGHT | Graphics.TOP);
		}

		if (!formState.fullscreen) {
			switch (formState.screenCode) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 10:
			case 212:
			case 303:
			case 305:
			case 704:
			case 705:
				// The centre label is hidden for 704/705/303 on MARKET or JHFUND.0. keys, for
				// 704/303 with subType 0, and for 303 with subType 2.
				if ((formState.screenCode != 705
						&& formState.screenCode != 704
						&& formState.screenCode != 303
						|| formState.marketKey.compareTo("MARKET") != 0
						&& formState.marketKey.compareTo("JHFUND.0.") != 0)
						&& (formState.screenCode != 704 && formState.screenCode != 303 || formState.resultKind != 0)
						&& (formState.screenCode != 303 || formState.resultKind != 2)) {
					g.drawString("分时", (screenWidth - screenFont.stringWidth("分时")) / 2, getAreaHeight() - topMargin, 0);
				}
				break;

			case 4:
				g.drawString("K线", (screenWidth - screenFont.stringWidth("K线")) / 2, getAreaHeight() - topMargin, 0);
				break;

			case 11:
				g.drawString("确定", (screenWidth - screenFont.stringWidth("确定")) / 2, getAreaHeight() - topMargin, 0);
				break;

			case 209:
				g.drawString("报价", (screenWidth - screenFont.stringWidth("报价")) / 2, getAreaHeight() - topMargin, 0);
				break;

			case 622:
				g.drawString("编辑", (screenWidth - screenFont.stringWidth("编辑")) / 2, getAreaHeight() - topMargin, 0);
				break;

			default:
				break;
			}
		}

		if (barTitle != null) {
			g.setColor(QuoteConfig.bottomTextColors[ConfigManager.firstValue]);
			if (formState.fullscreen) {
				g.drawString(barTitle, 0, (topMargin - screenFont.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
			} else {
				// The title starts at the left edge or the screen centre, according to
				// formState.align; screen 512 works out a centred left x from the title width.
				int iTopLeft = formState.align != Graphics.LEFT ? screenWidth / 2 : 0;

				if (formState.screenCode == 512) {
					iTopLeft = (screenWidth - screenFont.stringWidth(barTitle)) / 2;
				}

				g.drawString(barTitle, iTopLeft, (topMargin - screenFont.getHeight()) / 2,
						formState.align | Graphics.TOP);
			}
		}

		if (pageText != null) {
			g.setColor(QuoteConfig.bottomBarColors[ConfigManager.firstValue]);
			// fill page number box
			g.fillRect(screenWidth - 1 - screenFont.stringWidth(pageText + "9"), 0, screenFont.stringWidth(pageText + "9"), topMargin);

			g.setColor(QuoteConfig.bottomTextColors[ConfigManager.firstValue]);
			screenFont.stringWidth(pageText + "9");
			// Page text is right-anchored one pixel in from the top-right corner, on the same bar
			// as the title.
			g.drawString(pageText, screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
		}

		// A separator is drawn under the top bar, then the colour is reset to the text colour so
		// the painters that follow start from it.
		g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
		g.drawLine(0, topMargin - 1, screenWidth, topMargin - 1);

		g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
	}

	/*
	 * Paints the body of a stock screen from the shared formState: a menu icon grid or numbered list,
	 * a paged multi-column quote table, one or two boxed input lines, and two- or three-column
	 * listings. setData fills formState.columnWidths, columnRanges, columnEnd and firstColumn, and
	 * paintQuoteTable reads all of them, so it must run first for paged tables. When text does not
	 * fit, a repeating Timer with a ScreenTask on activeCanvas is started once, and drawing then
	 * uses cellScrollOffset or the maskedPassword/pinMasked strings instead of the raw text.
	 * updateRowLimit sets TradePacket.pageLimit from rowsPerPage, one less when a header row takes a
	 * line.
	 */

	/**
	 * Layout and state such as formState, topMargin, rowHeight, rowsPerPage, screenFont and headerHeight are
	 * reached unqualified, so they come from Codes or its ancestors and are shared with that code.
	 */

   private void paintItems(Graphics g) {
      // The list text starts left of centre by the width of the sample entry, e.g. screenWidth 240
      // and sample width 40 give textX 80.
      int textX = this.screenWidth / 2 - screenFont.stringWidth("1. 杭州");
      // The selection arrow ends 4 pixels before the text, so its left edge also moves by the
      // current theme's arrow width.
      int arrowX = textX - 4 - App.ImageArrows[ConfigManager.firstValue].getWidth();
      int y = topMargin;

      try {
         // Anchor 6 is VCENTER|LEFT, so the icon is centred on half of topMargin; a load failure is
         // ignored and only the icon is missing.
         g.drawImage(Image.createImage("/res/hsinfo16.png"), 2, topMargin / 2, Graphics.LEFT | Graphics.VCENTER);
      } catch (Exception e) {
         ;
      }

      // Menu screens show an icon grid; everything else is a numbered list
      if((formState.screenCode == 0 | formState.screenCode == 500 | formState.screenCode == 195 | formState.screenCode == 512 | formState.screenCode == 104) && imagesOk) {
         try {
            g.setColor(217, 217, 217);
            g.fillRect(0, topMargin, this.getWidth(), contentHeight);
            // Each grid cell gets an equal share of the body; any remainder pixels stay unused at
            // the right and bottom.
            int cellWidth = this.getWidth() / this.gridCols;
            int cellHeight = contentHeight / this.gridRows;

            for(int row = 1; row <= this.gridRows; ++row) {
               for(int col = 1; col <= this.gridCols; ++col) {
                  // Cells are numbered with gridCols as the stride, e.g. gridCols 3, row 2, col 1
                  // gives index 3.
                  int index = (row - 1) * this.gridCols + col - 1;
                  // This break only leaves the inner loop; when ImageMenu is null there is no
                  // check and the drawImage below throws into the per-cell catch.
                  if(App.ImageMenu != null && index >= App.ImageMenu.length) {
                     break;
                  }

                  try {
                     // centerX and centerY are the cell centre, e.g. cellWidth 80 and col 2 give centerX = 160 - 40
                     // = 120.
                     int centerX = col * cellWidth - cellWidth / 2;
                     int centerY = row * cellHeight - cellHeight / 2 + topMargin;

                     try {
                        if(this.panel.selectedIndex == index) {
                           if(this.textMode) {
                              g.setColor(0);
                              // Text mode outlines the selected cell with a 47 by 51 rounded box
                              // around its centre instead of the select image.
                              g.drawRoundRect(centerX - 23, centerY - 25, 47, 51, 10, 10);
                           } else {
                              // The select image is loaded on first use and then reused on every
                              // paint.
                              if(selectImage == null) {
                                 selectImage = Image.createImage("/res/select.png");
                              }

                              g.drawImage(selectImage, centerX - selectImage.getWidth() / 2, centerY, Graphics.LEFT | Graphics.VCENTER);
                           }

                           g.setColor(QuoteConfig.fallColors[1]);
                        } else {
                           g.setColor(QuoteConfig.upDownColorsB[0]);
                        }
                     } catch (Exception e) {
                        // A failure here returns from the whole method, so the rest of the grid is
                        // not painted this time.
                        return;
                     }

                     // The icon's left edge is 23 pixels left of centre and anchor 6 centres it
                     // vertically on centerY.
                     g.drawImage(App.ImageMenu[index], centerX - 23, centerY, Graphics.LEFT | Graphics.VCENTER);
                     if(this.textMode) {
                        // Anchor 17 is TOP|HCENTER, so the label is centred under the cell, 25
                        // pixels below the centre.
                        g.drawString(((ScrollState)this.panel.children.elementAt(index)).label, centerX, centerY + 25, Graphics.HCENTER | Graphics.TOP);
                     }
                  } catch (Exception e) {
                     imagesOk = false;
                  }
               }
            }
         } catch (Exception e) {
            // Any failure outside the per-cell handler turns the grid off for later paints as
            // well.
            imagesOk = false;
         }

      } else {
         for(int row = 0; row < rowsPerPage; ++row) {
            // y is moved down before drawing, so with anchor 36 (BOTTOM|LEFT) each entry sits on
            // the bottom edge of its own row.
            y += rowHeight;
            // Entries are paged by rowsPerPage, e.g. page 2 with rowsPerPage 5 starts at index 10,
            // shown as "11.".
            int index = formState.page * rowsPerPage + row;
            if(index >= this.panel.children.size()) {
               break;
            }

            if(this.panel.selectedIndex == index) {
               g.setColor(QuoteConfig.fallColors[ConfigManager.firstValue]);
               // Screen 812 colours the selected entry but draws no arrow.
               if(formState.screenCode != 812) {
                  g.drawImage(App.ImageArrows[ConfigManager.firstValue], arrowX, y - rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
               }
            } else {
               g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
            }

            ScrollState item = (ScrollState)this.panel.children.elementAt(index);
            g.drawString((new StringBuffer()).append(Integer.toString(index + 1)).append(". ").append(item.label).toString(), textX, y, Graphics.LEFT | Graphics.BOTTOM);
         }

      }
   }

   /**
    * Fills and outlines a rounded bar one row high across the screen, then leaves the theme text
    * colour set so the text drawn next uses it.
    */
   private void drawSelectionBar(Graphics g, int y, int style) {
      g.setColor(QuoteConfig.barFillColors[ConfigManager.firstValue]);
      g.fillRoundRect(0, y, screenWidth - 1, 1 * rowHeight, 10, 10);
      g.setColor(QuoteConfig.barBorderColors[ConfigManager.firstValue]);
      g.drawRoundRect(0, y, screenWidth - 1, 1 * rowHeight, 10, 10);
      g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
   }

   /**
    * Draws formState.cells as a table: row 0 is the header and data rows follow, while
    * formState.selectedIndex counts data rows only, so the selected cells are cells[selectedRow +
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

         // Most screens start the table below headerHeight; the listed funcIds and category 50 start
         // right at topMargin.
         int y = topMargin + headerHeight;
         if(formState.screenKind == 50 || formState.screenCode == 813 || formState.screenCode == 814 || formState.screenCode == 630 || formState.screenCode == 701) {
            y = topMargin;
         } else if((formState.screenCode == 705 || formState.screenCode == 704 || formState.screenCode == 303) && formState.resultKind == 3 && formState.marketKey.compareTo("JHFUND.0.") == 0) {
            y = topMargin;
         }

         // selectedRow is clamped so that selectedRow + 1 is a valid row, e.g. 6 rows (header plus
         // 5) allow at most 4; a header-only table first gives -1, and the next check raises it to
         // 0.
         if(formState.selectedIndex + 1 >= formState.cells.length) {
            formState.selectedIndex = formState.cells.length - 2;
         }

         if(formState.selectedIndex < 0) {
            formState.selectedIndex = 0;
         }

         // For 813 and 814 the text comes from column 0 of the selected row, with everything up to
         // the first dot removed, so "X.Y" becomes "Y".
         if(formState.screenCode == 813 || formState.screenCode == 814) {
            if(formState.selectedIndex + 1 < formState.cells.length) {
               currentText = formState.cells[formState.selectedIndex + 1][0];
            }

            if(currentText.indexOf(".") != -1) {
               currentText = currentText.substring(currentText.indexOf(".") + 1);
            }
         } else if(formState.screenCode != 305 && formState.screenCode != 701 && formState.screenCode != 630) {
            // With only a header there is no selected data row to read, so nothing at all is
            // painted.
            if(formState.cells.length == 1) {
               return;
            }

            // A codeColumn of 0 means no code is taken, so selectedCode keeps its earlier value.
            if(codeColumn != 0) {
               selectedCode = formState.cells[formState.selectedIndex + 1][codeColumn];
            }

            // For funcIds 502 to 506 the text column is app.stockIndex; otherwise it is
            // the last column.
            int textColumn = formState.screenCode >= 502 && formState.screenCode <= 506?app.stockIndex:formState.cells[0].length - 1;
            currentText = formState.cells[formState.selectedIndex + 1][textColumn];
            nameText = formState.cells[formState.selectedIndex + 1][labelColumn];
            if(nameText.indexOf(".") != -1) {
               nameText = nameText.substring(nameText.indexOf(".") + 1);
            }
         }

         // A non-negative column from pickHighlightColumn overrides the text chosen above.
         int highlightColumn = pickHighlightColumn(formState.cells);
         if(highlightColumn >= 0) {
            currentText = formState.cells[formState.selectedIndex + 1][highlightColumn];
         }

         // compareTo(...) == 0 above and equals here test the same key, so both blocks apply to
         // the same screens.
         if((formState.screenCode == 705 || formState.screenCode == 704 || formState.screenCode == 303) && formState.resultKind == 3 && formState.cells != null && formState.marketKey.equals("JHFUND.0.")) {
            int dot = (currentText = formState.cells[formState.selectedIndex + 1][0]).indexOf(".");
            currentText = currentText.substring(dot + 1, currentText.length());
         }

         // The header band is filled before any rows, so the header text is drawn on top of it.
         g.setColor(192, 209, 237);
         g.fillRect(0, y, screenWidth, rowHeight);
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

         for(int row = 0; row < rowsPerPage; ++row) {
            // Each page after the first steps by rowsPerPage - 1, e.g. rowsPerPage 6, page 2, row
            // 1 gives rowIndex 11.
            int rowIndex = formState.page * (rowsPerPage - 1) + row;
            if(rowIndex >= formState.cells.length) {
               break;
            }

            if(formState.selectedIndex == rowIndex) {
               // The bar is drawn one row lower because cells row rowIndex + 1 holds data row
               // rowIndex, which matches the selectedRow offset.
               this.drawSelectionBar(g, y + rowHeight - 2, 1);
            }

            // The top screen row shows the header row 0 on every page.
            if(row == 0) {
               rowIndex = 0;
            }

            // Colours are stored flat per cell with a stride of the column count, e.g. 5 columns
            // and row 3 give index 15 for column 0.
            int colorIndex = rowIndex * formState.cells[0].length;
            // Plain colours are used for funcIds 0, 813, 814, 630 and 701 and for category 50; for
            // 305 only when no reds array exists; otherwise the per-cell RGB arrays are used.
            boolean plainColors = formState.screenCode == 0?true:(formState.screenKind == 50?true:((formState.screenCode == 305)?formState.reds == null:(formState.screenCode == 813?true:(formState.screenCode == 814?true:(formState.screenCode == 630?true:formState.screenCode == 701)))));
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
                  g.drawString(formState.cells[rowIndex][0], 0, y, 0);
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
                     g.drawImage(App.ImageArrows3, x - App.ImageArrows3.getWidth(), y + 1, Graphics.LEFT | Graphics.TOP);
                     if (j == firstColumn) {
                        // The first visible column gets the left arrow, and x moves past the arrow
                        // so the title clears it.
                        g.drawImage(this.leftImage, x, y + (rowHeight - this.leftImage.getHeight()) / 2 - 2, Graphics.LEFT | Graphics.TOP);
                        x += this.rightImage.getWidth();
                        g.drawString(formState.cells[rowIndex][j], x + this.leftImage.getWidth() - 3, y, Graphics.LEFT | Graphics.TOP);
                     } else if (j == formState.columnEnd - 1) {
                        x -= 2;
                        // The last visible column shows the right arrow at the right screen edge.
                        g.drawImage(this.rightImage, screenWidth - this.rightImage.getWidth(), y - 2 + (rowHeight - this.leftImage.getHeight()) / 2, 0);
                        g.drawString(formState.cells[rowIndex][j], x - 3 + splitWidth, y, Graphics.LEFT | Graphics.TOP);
                     } else {
                        g.drawString(formState.cells[rowIndex][j], x - 3 + splitWidth, y, Graphics.LEFT | Graphics.TOP);
                     }
                  } else {
                     // On these screens data text is white, overriding the per-cell colour set
                     // above.
                     if(formState.screenKind == 50 || formState.screenCode == 813 || formState.screenCode == 814 || formState.screenCode == 630 || formState.screenCode == 701) {
                        g.setColor(16777215);
                     }

                     // The last visible column is right-aligned (anchor 24 is TOP|RIGHT).
                     if(j == formState.columnEnd - 1) {
                        if(j == firstColumn) {
                           x += this.rightImage.getWidth();
                        }

                        // Text of the selected row that does not fit is scrolled by a timer
                        if(formState.selectedIndex == rowIndex - 1 && x + screenFont.stringWidth(formState.cells[rowIndex][j]) > screenWidth) {
                           // Only one scroll timer exists per screen: it fires every 100 ms from
                           // now, and a failed schedule is ignored with clipTimer left set, so no
                           // second attempt is made.
                           if(this.clipTimer == null) {
                              this.clipTimer = new Timer();
                              ScreenTask task = new ScreenTask(activeCanvas, 6, formState.screenCode);

                              try {
                                 this.clipTimer.schedule(task, 0L, 100L);
                              } catch (Exception e) {
                                 ;
                              }
                           }

                           // The clip keeps the scrolling text inside the cell; it is reset after
                           // each row.
                           g.setClip(x, y, screenWidth, rowHeight);
                           // The text shifts by cellScrollOffset modulo the column width, e.g. width
                           // 60 and cellScrollOffset 130 give a right edge at screenWidth + 47,
                           // wrapping every 60 steps.
                           g.drawString(formState.cells[rowIndex][j], screenWidth - cellScrollOffset % formState.columnWidths[j] + formState.columnWidths[j] - 3, y, Graphics.RIGHT | Graphics.TOP);
                        } else if(formState.cells != null && formState.columnWidths != null && formState.columnRanges != null) {
                           // Adds columnRanges[columnPage][1] / [0] in integer division, e.g. 30
                           // and 3 add 10 pixels to the right edge.
                           g.drawString(formState.cells[rowIndex][j], x + formState.columnWidths[j] + formState.columnRanges[formState.columnPage][1] / formState.columnRanges[formState.columnPage][0] - 3, y, Graphics.RIGHT | Graphics.TOP);
                        }
                     } else if(j == firstColumn) {
                        if(formState.cells != null && formState.columnWidths != null) {
                           // The first column's right edge is pulled back by the arrow width,
                           // keeping its value aligned with the header that was pushed right by
                           // the arrow.
                           g.drawString(formState.cells[rowIndex][j], x - this.rightImage.getWidth() + formState.columnWidths[j] - 3, y, Graphics.RIGHT | Graphics.TOP);
                        }
                     } else if(formState.cells != null && formState.columnWidths != null) {
                        g.drawString(formState.cells[rowIndex][j], x + formState.columnWidths[j] - 3, y, Graphics.RIGHT | Graphics.TOP);
                     }
                  }

                  // x moves by the full column width, so every column's left edge is startX plus
                  // the widths before it.
                  x += formState.columnWidths[j];
               }
            }

            y += rowHeight;
            // Restoring the full content clip keeps the scroll clip from cutting off later rows.
            g.setClip(0, 0, screenWidth, contentHeight);
         }

      }
   }

   /**
    * Draws up to two boxed fields below startY and returns the y of the last text line. The
    * focused field shows formState.text with a "|" cursor and saves it into passwordInput or
    * pinInput so it stays after focus moves. For the listed funcIds a 100 ms ScreenTask timer
    * (codes 10 and 11) is started once per line and the scrolled copy is drawn instead; if
    * scheduling fails, the copy falls back to the raw text and the timer is cleared so the next
    * paint tries again.
    */
   private int drawInfoLines(Graphics g, int startY, String firstLabel, String secondLabel) {
      // Every call marks input as active, even when neither field has focus.
      formState.dirty = true;
      g.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
      // Label and text each take one row; anchor 36 puts each string on the bottom edge of its
      // row.
      int labelY = startY + rowHeight;
      this.drawLabelRow(g, firstLabel, labelY);
      int textY = labelY + rowHeight;
      if(formState.focus == 1) {
         passwordInput = formState.text;
         if(formState.screenCode == 511 || formState.screenCode == 565 || formState.screenCode == 514 || formState.screenCode == 700) {
            if(lineOneTimer == null) {
               lineOneTimer = new Timer();
               ScreenTask task = new ScreenTask(activeCanvas, 10, formState.screenCode);

               try {
                  lineOneTimer.schedule(task, 100L, 100L);
               } catch (Exception e) {
                  maskedPassword = passwordInput;
                  lineOneTimer = null;
               }
            }

            g.drawString((new StringBuffer()).append(maskedPassword).append("|").toString(), 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
         } else {
            g.drawString((new StringBuffer()).append(passwordInput).append("|").toString(), 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
         }
      } else if(formState.screenCode == 511 || formState.screenCode == 565 || formState.screenCode == 514 || formState.screenCode == 700) {
         if(lineOneTimer == null) {
            lineOneTimer = new Timer();
            ScreenTask task = new ScreenTask(activeCanvas, 10, formState.screenCode);

            try {
               lineOneTimer.schedule(task, 100L, 100L);
            } catch (Exception e) {
               maskedPassword = passwordInput;
               lineOneTimer = null;
            }
         }

         g.drawString(maskedPassword, 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
      } else {
         g.drawString(passwordInput, 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
      }

      // With no second label only one field is drawn, e.g. startY 20 and rowHeight 18 give label
      // 38 and a returned 56.
      if(secondLabel.length() == 0) {
         return textY;
      } else {
         textY += rowHeight;
         this.drawLabelRow(g, secondLabel, textY);
         textY += rowHeight;
         if(formState.focus == 2) {
            pinInput = formState.text;
            // The second line also scrolls for 555, which the first line does not.
            if(formState.screenCode == 555 || formState.screenCode == 511 || formState.screenCode == 565 || formState.screenCode == 514 || formState.screenCode == 700) {
               if(lineTwoTimer == null) {
                  lineTwoTimer = new Timer();
                  ScreenTask task = new ScreenTask(activeCanvas, 11, formState.screenCode);

                  try {
                     lineTwoTimer.schedule(task, 100L, 100L);
                  } catch (Exception e) {
                     pinMasked = pinInput;
                     lineTwoTimer = null;
                  }
               }

               g.drawString((new StringBuffer()).append(pinMasked).append("|").toString(), 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
            } else {
               g.drawString((new StringBuffer()).append(pinInput).append("|").toString(), 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
            }
         } else if(formState.screenCode == 555 || formState.screenCode == 511 || formState.screenCode == 565 || formState.screenCode == 514 || formState.screenCode == 700) {
            if(lineTwoTimer == null) {
               lineTwoTimer = new Timer();
               ScreenTask task = new ScreenTask(activeCanvas, 11, formState.screenCode);

               try {
                  lineTwoTimer.schedule(task, 100L, 100L);
               } catch (Exception e) {
                  pinMasked = pinInput;
                  lineTwoTimer = null;
               }
            }

            g.drawString(pinMasked, 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
         } else {
            g.drawString(pinInput, 2, textY + 1, Graphics.LEFT | Graphics.BOTTOM);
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
      g.drawString(label, 1, y, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRect(1, y, screenWidth - 3, rowHeight);
   }

   /**
    * Draws a listing in which cells is column-major: cells[0] holds labels and cells[midRow] and
    * cells[endRow] hold values, all indexed by item, with colors having the same shape. Rows are
    * paged by rowsPerPage below topMargin, plus headerHeight except on screen 9.
    */
   private void paintRows(Graphics g) {
      int y = topMargin;
      if(formState.screenCode != 9) {
         y += headerHeight;
      }

      // When not left-aligned, labels end at the width of the sample string; halign is LEFT (4) or
      // RIGHT (8) and is joined with BOTTOM (32) when drawn.
      int col0 = formState.leftAligned?0:screenFont.stringWidth("9999.99");
      int endX = this.screenWidth;
      int midX = this.screenWidth;
      byte halign = (byte)(formState.leftAligned?Graphics.LEFT:Graphics.RIGHT);
      // With three columns the middle column's right edge is moved to just past mid-screen; for
      // funcId 1 the last column also moves 11 pixels in to leave room for the up/down icon.
      if(formState.columnCount > 2) {
         if(formState.screenCode == 3) {
            midX = this.screenWidth / 2 + screenFont.stringWidth("卖");
         } else if(formState.screenCode == 1) {
            midX = this.screenWidth / 2 + screenFont.stringWidth("99:");
            endX = this.screenWidth - 11;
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

      for(int i = 0; i < rowsPerPage; ++i) {
         int index = formState.page * rowsPerPage + i;
         y += rowHeight;
         if(index >= itemCount) {
            break;
         }

         // Divider between the sell and buy levels
         if(formState.screenKind == 10 && formState.screenCode == 3 && (formState.cells[0][index].equals("卖五") || formState.cells[0][index].equals("买一"))) {
            g.setColor(QuoteConfig.dividerColors[ConfigManager.firstValue]);
            g.drawLine(0, y - rowHeight, this.screenWidth, y - rowHeight);
         }

         if(formState.showSelection && formState.selectedIndex == index) {
            this.drawSelectionBar(g, y - rowHeight, 1);
         }

         if(formState.cells[0][index] != null) {
            g.setColor(formState.cellColors[0][index]);
            g.drawString(formState.cells[0][index], col0, y, halign | Graphics.BOTTOM);
         }

         if(formState.columnCount > 1) {
            if(formState.cells.length > 1 && formState.cells[midRow][index] != null) {
               g.setColor(formState.cellColors[midRow][index]);
               g.drawString(formState.cells[midRow][index], midX, y, Graphics.RIGHT | Graphics.BOTTOM);
            }

            if(formState.columnCount > 2 && formState.cells.length > 1 && formState.cells[endRow][index] != null) {
               // On funcId 1 the last value uses the theme price colour; a colors entry of 0 to 2
               // picks the up/down image, drawn right-aligned and vertically centred (anchor 10),
               // and other values draw no icon.
               if(formState.screenCode == 1) {
                  g.setColor(QuoteConfig.priceColors[ConfigManager.firstValue]);
                  g.drawString(formState.cells[endRow][index], endX, y, Graphics.RIGHT | Graphics.BOTTOM);
                  if(formState.cellColors[endRow][index] >= 0 && formState.cellColors[endRow][index] <= 2) {
                     g.drawImage(App.ImageUpDown[ConfigManager.firstValue][formState.cellColors[endRow][index]], this.screenWidth, y - rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                  }
               } else {
                  g.setColor(formState.cellColors[endRow][index]);
                  g.drawString(formState.cells[endRow][index], endX, y, Graphics.RIGHT | Graphics.BOTTOM);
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
      int y = topMargin + headerHeight;
      int col0 = formState.leftAligned?0:screenFont.stringWidth("9999.99");
      int endX = this.screenWidth;
      int midX = this.screenWidth;
      byte halign = (byte)(formState.leftAligned?Graphics.LEFT:Graphics.RIGHT);
      if(formState.columnCount > 2) {
         if(formState.screenCode == 3) {
            midX = this.screenWidth / 2 + screenFont.stringWidth("卖");
         } else if(formState.screenCode == 1) {
            midX = this.screenWidth / 2 + screenFont.stringWidth("99:");
            endX = this.screenWidth - 11;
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

      for(int i = 0; i < rowsPerPage; ++i) {
         int index = formState.page * rowsPerPage + i;
         y += rowHeight;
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
         if(formState.showSelection && formState.selectedIndex == order[index]) {
            this.drawSelectionBar(g, rowHeight * i + topMargin, 1);
         }

         if(formState.cells[0][order[index]] != null) {
            g.setColor(formState.cellColors[0][order[index]]);
            g.drawString(formState.cells[0][order[index]], col0, y, halign | Graphics.BOTTOM);
         }

         if(formState.columnCount > 1) {
            if(formState.cells.length > 1 && formState.cells[midRow][order[index]] != null) {
               g.setColor(formState.cellColors[midRow][order[index]]);
               g.drawString(formState.cells[midRow][order[index]], midX, y, Graphics.RIGHT | Graphics.BOTTOM);
            }

            if(formState.columnCount > 2 && formState.cells.length > 1 && formState.cells[endRow][order[index]] != null) {
               if(formState.screenCode == 1) {
                  g.setColor(QuoteConfig.priceColors[ConfigManager.firstValue]);
                  g.drawString(formState.cells[endRow][order[index]], endX, y, Graphics.RIGHT | Graphics.BOTTOM);
                  if(formState.cellColors[endRow][order[index]] >= 0 && formState.cellColors[endRow][order[index]] <= 2) {
                     g.drawImage(App.ImageUpDown[ConfigManager.firstValue][formState.cellColors[endRow][order[index]]], this.screenWidth, y - rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                  }
               } else {
                  g.setColor(formState.cellColors[endRow][order[index]]);
                  g.drawString(formState.cells[endRow][order[index]], endX, y, Graphics.RIGHT | Graphics.BOTTOM);
               }
            }
         }

         // The divider goes above a row when the entry shown just before it is "卖一" or "买五"; the
         // first row checks its own entry because previous is clamped to 0.
         int previous = index - 1;
         if(formState.screenKind == 10 && formState.screenCode == 3 && itemCount > 17) {
            if(previous < 0) {
               previous = 0;
            }

            if("卖一".equals(formState.cells[0][order[previous]]) || "买五".equals(formState.cells[0][order[previous]])) {
               g.setColor(QuoteConfig.dividerColors[ConfigManager.firstValue]);
               g.drawLine(0, y - rowHeight, this.screenWidth, y - rowHeight);
            }
         }
      }

   }

   /**
    * Scales logo1 to the screen width and the given height as a background and centres logo2 on
    * activeCanvas's screen size. Both images are loaded before anything is drawn, so any load
    * failure leaves the screen untouched.
    */
   private void drawLogo(Graphics g, int height) {
      try {
         Image logo = Image.createImage((new StringBuffer()).append(resourcePath).append("logo1.png").toString());
         Image background = scaleImage(logo, this.screenWidth, height);
         Image overlay = Image.createImage((new StringBuffer()).append(resourcePath).append("logo2.png").toString());
         g.drawImage(background, 0, 0, 0);
         g.drawImage(overlay, (activeCanvas.screenWidth - overlay.getWidth()) / 2, (activeCanvas.screenHeight - overlay.getHeight()) / 2, 0);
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
    * Column widths and ranges are rebuilt only when none exist or ConfigManager.currentStyle
    * changed; the style is recorded so the next call can skip the work.
    */
   public final void setData(String[][] table) {
      if(formState.columnWidths == null || app.style != ConfigManager.currentStyle) {
         app.style = ConfigManager.currentStyle;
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
    * Sets TradePacket.pageLimit to rowsPerPage - 1 for the listed screens, all queryType 3
    * screens and 704/705 with queryType 0, and to rowsPerPage otherwise; it does nothing while
    * formState is null.
    */
   public static void updateRowLimit() {
      if(formState != null) {
         if(formState.screenCode == 630 || formState.resultKind == 3 || formState.screenCode == 212 || formState.screenCode == 6 || formState.screenCode == 305 || formState.screenCode == 813 || formState.screenCode == 814 || (formState.screenCode == 705 || formState.screenCode == 704) && formState.resultKind == 0) {
            TradePacket.pageLimit = rowsPerPage - 1;
            return;
         }

         TradePacket.pageLimit = rowsPerPage;
      }

   }

	/*
	 * Turns quote, ranking and watch-list data into a grid of strings with a matching grid of colours
	 * on the shared table object, and builds the network request that fetches that data. Everything
	 * branches on formState.screenCode. sendMarketRequest either enqueues a TradePacket with an opcode for that form
	 * or, for a few forms, rebuilds the view locally. prepareData sizes or resets the grid and then
	 * calls fillTable, which copies the current record or the cached rank and self lists into the grid
	 * and computes paging. Static fields on TradePacket and Codes carry state between calls, notably
	 * TradePacket.channel, which sendMarketRequest sets from the record's market and fillTable reads to choose a
	 * column layout.
	 */

	/**
	 * Allocates the row arrays when needed, drops cached lists whose context changed, builds forms
	 * 814 and 305 directly, and otherwise sets the column count and hands off to fillTable. Form
	 * 305 returns early and never reaches fillTable.
	 */
	private void prepareData() {
		// Set up front; only the 305 branch overrides it, from the number of rows it builds.
		formState.multiRow = true;
		// Reads as cells == null || (formType == 6 && reloadPending), so a pending reload
		// reallocates only form 6; for other forms an existing grid is reused.
		if (formState.cells == null || formState.screenCode == 6
				&& app.reloadPending) {
			// Row counts match what fillTable writes: three rows for forms 1, 3, 6 and 212, one
			// row for form 9, and two rows for every other form.
			if (formState.screenCode != 6 && formState.screenCode != 1 && formState.screenCode != 3 && formState.screenCode != 212) {
				if (formState.screenCode == 9) {
					formState.cells = new String[1][];
					formState.cellColors = new int[1][];
				} else {
					formState.cells = new String[2][];
					formState.cellColors = new int[2][];
				}
			} else {
				formState.cells = new String[3][];
				formState.cellColors = new int[3][];
			}
		}
		// Cleared unconditionally, so this call consumes a pending reload even when no
		// reallocation happened.
		app.reloadPending = false;
		

		// Form 212 drops its cached ranking whenever the form changed, the tab parameter differs
		// from its base value, or the tab parameter is 56. The next fill then starts empty from
		// position 1 instead of showing a stale list.
		if (formState.screenCode == 212 && (subIndex != rankSub || tabIndex != rankTab || rankTab == 56)) {
			formState.cells = new String[3][];
			formState.cellColors = new int[3][];
			formState.sortIndicator = null;
			app.RankStock = null;
			app.RankStockColor = null;
			formState.startIndex = 1;
		} else if (formState.screenCode == 6) {
			// A changed sort type invalidates the self list. With the same sort, the start
			// position saved by the last form-6 request in sendMarketRequest is restored, so paging
			// resumes where it was.
			if (pendingSeq != nextSeq) {
				app.SelfStock = null;
			} else {
				formState.startIndex = app.SelfSortStartPos;
			}
			// Covers both a list cleared just above and one never loaded: the grid is reset to
			// three empty rows starting at position 1.
			if (app.SelfStock == null) {
				formState.cells = new String[3][];
				formState.cellColors = new int[3][];
				formState.sortIndicator = null;
				formState.startIndex = 1;
			}
		} else if (formState.screenCode == 814) {
			// The header string is reloaded and parsed into ConfigManager.quoteTable on every call. Its
			// first row and the rows from startPos onward are then copied into a fresh grid.
			ConfigManager.parseRecordsIntoErrors(ConfigManager.quoteHeader);
			ConfigManager.quoteTable = ConfigManager.parseTable(ConfigManager.quoteHeader);
			System.out.println(formState.startIndex);

			// header row followed by the rows from startPos on
			String[][] parsedRows = new String[ConfigManager.quoteTable.length - formState.startIndex + 1][];
			parsedRows[0] = ConfigManager.quoteTable[0];
			for (int ii = 1; ii < parsedRows.length; ii++) {
				// Row ii maps to columns[startPos + ii - 1]. With 10 parsed rows and startPos 4,
				// the grid has 7 rows: the header plus columns[4] to columns[9]. A startPos beyond
				// columns.length makes the allocation or the header copy throw, and nothing here
				// catches it.
				parsedRows[ii] = ConfigManager.quoteTable[formState.startIndex + ii - 1];
			}
			
			formState.cells = parsedRows;

			// This branch does not return, so the grid goes on through the default column count
			// and fillTable, whose switch has no case for 814 and only recomputes paging from
			// cells[0] and refreshes.
			setData(formState.cells);
			
		} else if (formState.screenCode == 305) {

			// One header row plus one row per pending item; when the list is null or empty, only
			// the header row is built. Every row has as many columns as QuoteConfig.sortColumnNames.
			if (pendingItems != null && pendingItems.size() > 0) {
				formState.cells = new String[pendingItems.size() + 1][QuoteConfig.sortColumnNames.length];
			} else {
				formState.cells = new String[1][QuoteConfig.sortColumnNames.length];
			}
			int row = 0;
			// Row 0 copies the column names. Each later row holds the pending name in its last
			// column and empty strings elsewhere, so pendingNames needs at least as many entries
			// as pendingItems.
			while (row < formState.cells.length) {
				int col = 0;
				while (col < formState.cells[row].length) {
					if (row == 0) {
						formState.cells[row][col] = QuoteConfig.sortColumnNames[col];
					} else {
						if (col == formState.cells[row].length - 1) {
							String name = pendingNames[row - 1];
							formState.cells[row][col] = name;
						} else {
							formState.cells[row][col] = "";
						}
					}
					col++;
				}
				row++;
			}
			setData(formState.cells);
	        // True only if at least one item row exists below the header.
	        if (formState.cells.length > 1) {
	            formState.multiRow = true;
	        } else {
	        	formState.multiRow = false;
	        }
	        // The grid stays marked as not loaded, and fillTable's form-305 case, which reads the
	        // cached ranking, is not run from here.
	        formState.dataLoaded = false;
			return;
		}
		// Two columns by default, three for forms 1 and 3, and one for form 9, matching the row
		// counts allocated above.
		formState.columnCount = 2;
		if (formState.screenCode == 3 || formState.screenCode == 1) {
			formState.columnCount = 3;
		} else if (formState.screenCode == 9) {
			formState.columnCount = 1;
		}
		
		// fillTable writes into cells[0..2] directly for forms 1, 2, 3 and 9, so it depends on the
		// row arrays allocated above.
		fillTable();


		// Forms 6 and 212 keep their selection across refreshes; fillTable applies the same rule
		// but also spares form 305.
		if (formState.screenCode != 6 && formState.screenCode != 212) {
			formState.selectedIndex = 0;
		}
		
	}

	/**
	 * Fills the grid for the current form from record or the stock cache and sets dataLoaded when
	 * real data was present. It then recomputes pageCount, clamps pageIndex and calls refreshView.
	 * Callers must first allocate the row arrays the form writes, as prepareData does.
	 */
	public final void fillTable() {
		// Any exception, such as an index past the end of a column table or a null grid, ends the
		// method silently before paging and refreshView run, leaving the grid partly filled.
		try {
			// Starts false so each case only sets it when its source data is present; it also
			// decides whether the rows below get filled.
			formState.dataLoaded = false;
			switch (formState.screenCode) {
			case 1:
				if (currentQuote != null && currentQuote.index > 0
						&& currentQuote.colorTable != null) {
					formState.dataLoaded = true;
				}
				if (formState.dataLoaded) {
					// One column per colorTable entry up to record.index. Each entry carries the
					// code, the price, a number shown as text, and a ready-made colour in slots 0
					// to 3.
					int length = currentQuote.index;
					formState.cells[0] = new String[length];
					formState.cells[1] = new String[length];
					formState.cells[2] = new String[length];
					formState.cellColors[0] = new int[length];
					formState.cellColors[1] = new int[length];
					formState.cellColors[2] = new int[length];
					int i = 0;
					while (i < currentQuote.index) {
						formState.cells[0][i] = formatTime(
								currentQuote.colorTable[i][0]);
						formState.cellColors[0][i] = QuoteConfig.upDownColorsB[ConfigManager.firstValue];
						formState.cells[1][i] = currentQuote.formatValue(
								currentQuote.colorTable[i][1], false, true,
								currentQuote.decimals);
						// The price colour comes from QuoteConfig.compareColor comparing the price with
						// record.status.
						formState.cellColors[1][i] = QuoteConfig.compareColor(
								currentQuote.colorTable[i][1], currentQuote.status);
						formState.cells[2][i] = new StringBuffer().append(
								currentQuote.colorTable[i][2]).append("")
								.toString();
						formState.cellColors[2][i] = currentQuote.colorTable[i][3];
						i++;
					}
				}
				break;
			case 2:
				if (currentQuote != null && currentQuote.count > 0
						&& currentQuote.history != null) {
					formState.dataLoaded = true;
				}
				if (formState.dataLoaded) {
					// The first pass counts entries whose history value is non-negative. Only
					// those become columns; negative entries are skipped entirely.
					int count = 0;
					int i = 0;
					while (i < currentQuote.count) {
						if (currentQuote.history[i] >= 0L) {
							count++;
						}
						i++;
					}
					formState.cells[0] = new String[count];
					formState.cells[1] = new String[count];
					formState.cellColors[0] = new int[count];
					formState.cellColors[1] = new int[count];
					// rows are filled from the bottom up
					int filled = 0;
					int j = 0;
					while (j < currentQuote.count) {
						// Prices come from the static TradePacket.keyTable at the same index, so it
						// must hold at least record.count values.
						int value = TradePacket.keyTable[j];
						if (currentQuote.history[j] >= 0L) {
							// Kept entries are written from the last column backwards. With count
							// 3 and history {5, -1, 7}, count becomes 2, entry 0 lands in column 1
							// and entry 2 in column 0.
							formState.cells[0][count - filled - 1] = currentQuote
									.formatValue(value, false, true,
											currentQuote.decimals);
							formState.cellColors[0][count - filled - 1] = QuoteConfig
									.compareColor(value, currentQuote.status);
							formState.cells[1][count - filled - 1] = new StringBuffer()
									.append(currentQuote.history[j])
									.append("").toString();
							formState.cellColors[1][count - filled - 1] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							filled++;
						}
						j++;
					}
				}
				break;
			case 3:
				int tableIndex;
				// Picks a label table from TradePacket.channel: 16 or 32 gives 1, any other value up
				// to 70 gives 0, 81 to 83 gives 2, and everything else (71 to 80, 84 and up) gives
				// 3.
				if (TradePacket.channel == 16 || TradePacket.channel == 32) {
					tableIndex = 1;
				} else if (TradePacket.channel <= 70) {
					tableIndex = 0;
				} else if (TradePacket.channel > 80 && TradePacket.channel < 84) {
					tableIndex = 2;
				} else {
					tableIndex = 3;
				}
				if (currentQuote != null && currentQuote.values != null) {
					formState.dataLoaded = true;
				}
				// Row 0 is the very label array held by Theme, and its length sets the column
				// count for rows 1 and 2.
				formState.cells[0] = QuoteConfig.marketColumnTables[tableIndex];
				int columns = formState.cells[0].length;
				formState.cellColors[0] = new int[columns];
				int i = 0;
				while (i < columns) {
					formState.cellColors[0][i] = QuoteConfig.upDownColorsB[ConfigManager.firstValue];
					i++;
				}
				// Rows 1 and 2 start as nulls. The code below fills row 2 fully but row 1 only in
				// some layouts, so unset cells stay null.
				formState.cells[1] = new String[columns];
				formState.cellColors[1] = new int[columns];
				formState.cells[2] = new String[columns];
				formState.cellColors[2] = new int[columns];
				if (formState.dataLoaded) {
					// values[0] is the reference for colouring prices and is also shown itself in
					// column 4.
					long nominalValue = currentQuote.values[0];
					formState.cells[2][0] = currentQuote.label;
					formState.cellColors[2][0] = QuoteConfig.yellowColors[ConfigManager.firstValue];
					formState.cells[2][1] = currentQuote.formatValue(
							currentQuote.values[4], false, true,
							currentQuote.decimals);
					formState.cellColors[2][1] = QuoteConfig.compareColor(
							currentQuote.values[4], nominalValue);
					formState.cells[2][2] = currentQuote.formatValue(
							currentQuote.values[29], false, false,
							currentQuote.decimals);
					formState.cellColors[2][2] = QuoteConfig.compareColor(
							currentQuote.values[29], 0L);
					formState.cells[2][3] = QuoteRecord.formatPercent(
							currentQuote.values[30], 10000, false);
					formState.cellColors[2][3] = formState.cellColors[2][2];
					formState.cells[2][4] = currentQuote.formatValue(
							currentQuote.values[0], false, true,
							currentQuote.decimals);
					formState.cellColors[2][4] = QuoteConfig.compareColor(
							currentQuote.values[0], nominalValue);
					formState.cells[2][5] = currentQuote.formatValue(
							currentQuote.values[1], false, true,
							currentQuote.decimals);
					formState.cellColors[2][5] = QuoteConfig.compareColor(
							currentQuote.values[1], nominalValue);
					formState.cells[2][6] = currentQuote.formatValue(
							currentQuote.values[2], false, true,
							currentQuote.decimals);
					formState.cellColors[2][6] = QuoteConfig.compareColor(
							currentQuote.values[2], nominalValue);
					formState.cells[2][7] = currentQuote.formatValue(
							currentQuote.values[3], false, true,
							currentQuote.decimals);
					formState.cellColors[2][7] = QuoteConfig.compareColor(
							currentQuote.values[3], nominalValue);
					// Columns from 8 on depend on record.market, while the default branch also
					// checks TradePacket.channel. sendMarketRequest copies record.market into that channel,
					// so both come from the same record when this record was the last one
					// requested.
					switch (currentQuote.market) {
					case 16:
					case 32:
						// Markets 16 and 32 fill columns 8 to 16 of row 2, which needs a label
						// table of at least 17 entries.
						formState.cells[2][8] = Long
								.toString(currentQuote.values[5]);
						formState.cellColors[2][8] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[2][9] = currentQuote.formatValue(
								currentQuote.values[6], false, true,
								currentQuote.decimals);
						formState.cellColors[2][9] = QuoteConfig.cyanColors[ConfigManager.firstValue];
						formState.cells[2][10] = Long
								.toString(currentQuote.values[9]);
						formState.cellColors[2][10] = QuoteConfig.alertColorsB[ConfigManager.firstValue];
						formState.cells[2][11] = Long
								.toString(currentQuote.values[10]);
						formState.cellColors[2][11] = QuoteConfig.greenColors[ConfigManager.firstValue];
						formState.cells[2][12] = QuoteRecord
								.formatPercent(currentQuote.values[13], 10000,
										false);
						formState.cellColors[2][12] = QuoteConfig
								.compareColor(currentQuote.values[13], 0L);
						formState.cells[2][13] = Long
								.toString(currentQuote.values[14]);
						formState.cellColors[2][13] = formState.cellColors[2][12];
						formState.cells[2][14] = Long
								.toString(currentQuote.values[7]);
						formState.cellColors[2][14] = QuoteConfig.alertColorsB[ConfigManager.firstValue];
						formState.cells[2][15] = Long
								.toString(currentQuote.values[15]);
						formState.cellColors[2][15] = QuoteConfig.whiteBlueColors[ConfigManager.firstValue];
						formState.cells[2][16] = Long
								.toString(currentQuote.values[8]);
						formState.cellColors[2][16] = QuoteConfig.greenColors[ConfigManager.firstValue];
						break;
					case 81:
					case 82:
					case 83:
						// Markets 81 to 83 fill only columns 8 to 10.
						formState.cells[2][8] = QuoteRecord
								.formatPercent(currentQuote.values[33], 10000,
										false);
						formState.cellColors[2][8] = QuoteConfig.compareColor(
								currentQuote.values[33], 0L);
						formState.cells[2][9] = currentQuote.formatValue(
								currentQuote.values[13], false, true,
								currentQuote.decimals);
						formState.cellColors[2][9] = QuoteConfig.compareColor(
								currentQuote.values[13], nominalValue);
						formState.cells[2][10] = currentQuote.formatValue(
								currentQuote.values[7], false, true,
								currentQuote.decimals);
						formState.cellColors[2][10] = QuoteConfig.compareColor(
								currentQuote.values[7], nominalValue);
						break;
					default:
						// Channels up to 70 fill columns 8 to 26, putting prices in row 1 and
						// counts divided by 100 in row 2 from column 17 on, so the label table
						// needs at least 27 entries. The break leaves the market switch and skips
						// the layout below.
						if (TradePacket.channel <= 70) {
							formState.cells[2][8] = currentQuote.formatValue(
									currentQuote.values[28], false, true,
									currentQuote.decimals);
							formState.cellColors[2][8] = QuoteConfig.compareColor(
									currentQuote.values[28], nominalValue);
							// Integer division truncates: a value of 12345 is shown as "123".
							formState.cells[2][9] = Long
									.toString(currentQuote.values[5] / 100L);
							formState.cellColors[2][9] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[2][10] = currentQuote.formatValue(
									currentQuote.values[6] / 10L, false, true,
									currentQuote.decimals);
							formState.cellColors[2][10] = QuoteConfig.cyanColors[ConfigManager.firstValue];
							formState.cells[2][11] = Long
									.toString(currentQuote.values[27] / 100L);
							formState.cellColors[2][11] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[2][12] = QuoteRecord
									.formatPercent(currentQuote.values[34],
											10000, false);
							formState.cellColors[2][12] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[2][13] = QuoteRecord
									.formatPercent(currentQuote.values[31],
											10000, false);
							formState.cellColors[2][13] = QuoteConfig
									.compareColor(currentQuote.values[31], 0L);
							formState.cells[2][14] = Long
									.toString(currentQuote.values[32] / 100L);
							formState.cellColors[2][14] = formState.cellColors[2][13];
							formState.cells[2][15] = Long
									.toString(currentQuote.values[35] / 100L);
							formState.cellColors[2][15] = QuoteConfig.greenColors[ConfigManager.firstValue];
							formState.cells[2][16] = Long
									.toString(currentQuote.values[36] / 100L);
							formState.cellColors[2][16] = QuoteConfig.alertColorsB[ConfigManager.firstValue];
							formState.cells[1][17] = currentQuote.formatValue(
									currentQuote.values[25], false, true,
									currentQuote.decimals);
							formState.cellColors[1][17] = QuoteConfig.compareColor(
									currentQuote.values[25], nominalValue);
							formState.cells[2][17] = Long
									.toString(currentQuote.values[26] / 100L);
							formState.cellColors[2][17] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][18] = currentQuote.formatValue(
									currentQuote.values[23], false, true,
									currentQuote.decimals);
							formState.cellColors[1][18] = QuoteConfig.compareColor(
									currentQuote.values[23], nominalValue);
							formState.cells[2][18] = Long
									.toString(currentQuote.values[24] / 100L);
							formState.cellColors[2][18] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][19] = currentQuote.formatValue(
									currentQuote.values[17], false, true,
									currentQuote.decimals);
							formState.cellColors[1][19] = QuoteConfig.compareColor(
									currentQuote.values[17], nominalValue);
							formState.cells[2][19] = Long
									.toString(currentQuote.values[18] / 100L);
							formState.cellColors[2][19] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][20] = currentQuote.formatValue(
									currentQuote.values[15], false, true,
									currentQuote.decimals);
							formState.cellColors[1][20] = QuoteConfig.compareColor(
									currentQuote.values[15], nominalValue);
							formState.cells[2][20] = Long
									.toString(currentQuote.values[16] / 100L);
							formState.cellColors[2][20] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][21] = currentQuote.formatValue(
									currentQuote.values[13], false, true,
									currentQuote.decimals);
							formState.cellColors[1][21] = QuoteConfig.compareColor(
									currentQuote.values[13], nominalValue);
							formState.cells[2][21] = Long
									.toString(currentQuote.values[14] / 100L);
							formState.cellColors[2][21] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][22] = currentQuote.formatValue(
									currentQuote.values[7], false, true,
									currentQuote.decimals);
							formState.cellColors[1][22] = QuoteConfig.compareColor(
									currentQuote.values[7], nominalValue);
							formState.cells[2][22] = Long
									.toString(currentQuote.values[8] / 100L);
							formState.cellColors[2][22] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][23] = currentQuote.formatValue(
									currentQuote.values[9], false, true,
									currentQuote.decimals);
							formState.cellColors[1][23] = QuoteConfig.compareColor(
									currentQuote.values[9], nominalValue);
							formState.cells[2][23] = Long
									.toString(currentQuote.values[10] / 100L);
							formState.cellColors[2][23] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][24] = currentQuote.formatValue(
									currentQuote.values[11], false, true,
									currentQuote.decimals);
							formState.cellColors[1][24] = QuoteConfig.compareColor(
									currentQuote.values[11], nominalValue);
							formState.cells[2][24] = Long
									.toString(currentQuote.values[12] / 100L);
							formState.cellColors[2][24] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][25] = currentQuote.formatValue(
									currentQuote.values[19], false, true,
									currentQuote.decimals);
							formState.cellColors[1][25] = QuoteConfig.compareColor(
									currentQuote.values[19], nominalValue);
							formState.cells[2][25] = Long
									.toString(currentQuote.values[20] / 100L);
							formState.cellColors[2][25] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							formState.cells[1][26] = currentQuote.formatValue(
									currentQuote.values[21], false, true,
									currentQuote.decimals);
							formState.cellColors[1][26] = QuoteConfig.compareColor(
									currentQuote.values[21], nominalValue);
							formState.cells[2][26] = Long
									.toString(currentQuote.values[22] / 100L);
							formState.cellColors[2][26] = QuoteConfig.yellowColors[ConfigManager.firstValue];
							break;
						}
						// Reached only for other markets on channels above 70. It fills columns 8
						// to 17, so the label table needs at least 18 entries.
						formState.cells[2][8] = QuoteRecord
								.formatPercent(currentQuote.values[31], 10000,
										false);
						formState.cellColors[2][8] = QuoteConfig.compareColor(
								currentQuote.values[31], 0L);
						formState.cells[2][9] = Long
								.toString(currentQuote.values[32] / 100L);
						formState.cellColors[2][9] = formState.cellColors[2][8];
						formState.cells[1][10] = currentQuote.formatValue(
								currentQuote.values[13], false, true,
								currentQuote.decimals);
						formState.cellColors[1][10] = QuoteConfig.compareColor(
								currentQuote.values[13], nominalValue);
						formState.cells[2][10] = Long
								.toString(currentQuote.values[14] / 100L);
						formState.cellColors[2][10] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[1][11] = currentQuote.formatValue(
								currentQuote.values[7], false, true,
								currentQuote.decimals);
						formState.cellColors[1][11] = QuoteConfig.compareColor(
								currentQuote.values[7], nominalValue);
						formState.cells[2][11] = Long
								.toString(currentQuote.values[8] / 100L);
						formState.cellColors[2][11] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[2][12] = Long
								.toString(currentQuote.values[5] / 100L);
						formState.cellColors[2][12] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[2][13] = Long
								.toString(currentQuote.values[9] / 100L);
						formState.cellColors[2][13] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[2][14] = Long
								.toString(currentQuote.values[27] / 100L);
						formState.cellColors[2][14] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[2][15] = Long
								.toString(currentQuote.values[19] / 100L);
						formState.cellColors[2][15] = QuoteConfig.compareColor(
								currentQuote.values[19], 0L);
						formState.cells[2][16] = Long
								.toString(currentQuote.values[15] / 100L);
						formState.cellColors[2][16] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						formState.cells[2][17] = Long
								.toString(currentQuote.values[17] / 100L);
						formState.cellColors[2][17] = QuoteConfig.yellowColors[ConfigManager.firstValue];
						break;
					}
				}
				break;
			case 6:
				// The self list is adopted by reference: afterwards selfCache, formState.cells and
				// app.SelfStock all point to the same array.
				if (app.SelfStock != null && app.SelfStock.length > 0) {
					formState.dataLoaded = true;
					selfCache = app.SelfStock;
				}
				if (formState.dataLoaded) {
					// Replaces the three rows prepared earlier; the total and the colours come
					// from the same cache.
					formState.cells = app.SelfStock;
					formState.total = app.SelfTotle;
					applyColors(app.SelfStockColor);
					setData(formState.cells);
				}
				break;
			case 9:
				// A null vector counts as empty. Zero-length rows are still allocated, so paging
				// sees zero entries.
				int selectedCount = (app._stockVector == null) ? 0
						: app._stockVector.length;
				if (selectedCount > 0) {
					formState.dataLoaded = true;
				}
				formState.cells[0] = new String[selectedCount];
				formState.cellColors[0] = new int[selectedCount];

				int index = 0;
				while (index < selectedCount) {
					// Null entries leave a null cell in their column.
					if (app._stockVector[index] != null) {
						formState.cells[0][index] = new StringBuffer()
								.append(app._stockVector[index].unit).append(app._stockVector[index].code).toString();

						formState.cellColors[0][index] = QuoteConfig.upDownColorsB[ConfigManager.firstValue];
					}
					index++;
				}
				break;
			case 10:
				// Form 10 shows a list rather than the grid. Without a record code the list is
				// cleared, and paging falls to zero.
				if (currentQuote != null && currentQuote.code != null) {
					formState.lines = combineItems(currentQuote.code,
							optionalItems);
					formState.dataLoaded = true;
				} else {
					formState.lines = null;
				}
				break;
			case 212:
			case 305:
				// Forms 212 and 305 share the ranking cache. Form 305 also always clears the sort
				// indicator, even when no data is present.
				if (app.RankStock != null && app.RankStock.length > 0) {
					formState.dataLoaded = true;
				}
				if (formState.screenCode == 305) {
					formState.sortIndicator = null;
				}
				if (formState.dataLoaded) {
					formState.cells = app.RankStock;
					formState.total = app.RankTotle;
					applyColors(app.RankStockColor);
					setData(formState.cells);
				}
				break;
			case 813:
				// Pushes the existing grid unchanged.
				setData(formState.cells);
				break;
			default:
				break;
			}
			// The page count is a ceiling division: 25 entries with rowsPerPage 10 give (25 + 9) / 10
			// = 3 pages. Grid forms count the length of row 0.
			if (formState.screenCode == 10) {
				formState.pageCount = formState.lines == null ? 0
						: (formState.lines.size() + rowsPerPage - 1)
								/ rowsPerPage;
			} else if (formState.cells[0] == null) {
				formState.pageCount = 0;
			} else {
				formState.pageCount = (formState.cells[0].length + rowsPerPage - 1)
						/ rowsPerPage;
			}
			// A page index past the end is pulled back to the last page, so index 5 with 3 pages
			// becomes 2. With zero pages the index is left as it is.
			if (formState.pageCount > 0
					&& formState.page >= formState.pageCount) {
				formState.page = formState.pageCount - 1;
			}
			// Forms 6, 212 and 305 keep the user's selection; all others jump back to the first
			// row.
			if (formState.screenCode != 6 && formState.screenCode != 212 && formState.screenCode != 305) {
				formState.selectedIndex = 0;
			}
			refreshView();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Builds a TradePacket for the current form, sets its fields and some static TradePacket fields, and
	 * enqueues it. Forms 813 and 814 refresh locally instead and send nothing. toBackground becomes the
	 * request's background flag and also selects the client from NetworkClient.getInstance.
	 */
	public final void sendMarketRequest(boolean toBackground) {
		TradePacket request = null;
		switch (formState.screenCode) {
		case 1:
		case 2:
		case 3:
		case 10:
			// Without a record, no request is built for forms 1, 2, 3 and 10.
			if (currentQuote != null) {
				if (formState.screenCode == 10) {
					request = new TradePacket((byte) 37, formState.currentPage, activeCanvas);
				} else if (formState.screenCode == 3) {
					request = new TradePacket((byte) 43, formState.currentPage, activeCanvas);
				} else if (formState.screenCode == 2) {
					request = new TradePacket((byte) 35, formState.currentPage, activeCanvas);
				} else if (formState.screenCode == 1) {
					request = new TradePacket((byte) 44, formState.currentPage, activeCanvas);
					request.startPos = this.requestVersion;
					// Form 1 asks for twice the page size.
					request.maxCount = 2 * rowsPerPage;
				}
				// Every record-based request carries the record label in password. The static
				// channel is set from the record's market, which fillTable later reads for form 3.
				request.stockCode = currentQuote.label;
				TradePacket.channel = currentQuote.market;
			}
			break;
		case 6:
			request = new TradePacket((byte) 38, formState.currentPage, activeCanvas);
			// Form 6 always switches to the default tab and sorts on column 56.
			formState.tabIndex = ConfigManager.tabIndex;
			request.sortColumn = 56;
			// The page limit is one less than the page size and is stored on pager, where forms 8
			// and 305 later reuse it unchanged.
			TradePacket.pageLimit = rowsPerPage - 1;
			request.maxCount = TradePacket.pageLimit;
			// nextSequence is static, so all requests share one value rather than each keeping its
			// own.
			TradePacket.nextSequence = formState.startIndex;
			request.count = nextSeq;
			rankMode = ConfigManager.sortIndex;
			TradePacket.sortDirection = "1";
			// Saved so prepareData can restore this start position on the next reload when the
			// sort type is unchanged.
			app.SelfSortStartPos = formState.startIndex;
			dirty = false;
			break;
		case 8:
			// Form 8 marks the view dirty; form 6 clears it.
			dirty = true;
			request = new TradePacket((byte) 40, formState.currentPage, activeCanvas);
			request.maxCount = TradePacket.pageLimit;
			TradePacket.nextSequence = formState.startIndex;
			break;
		case 194:
			request = new TradePacket((byte) 50, formState.currentPage, activeCanvas);
			request.stockCode = passwordInput;
			break;
		case 212:
			request = new TradePacket((byte) 39, formState.currentPage, activeCanvas);
			// Form 212 sorts on formState.rowLimit rather than a fixed column.
			request.sortColumn = formState.rowLimit;
			TradePacket.pageLimit = rowsPerPage - 1;
			request.maxCount = TradePacket.pageLimit;
			request.count = nextSeq;
			TradePacket.nextSequence = formState.startIndex;
			int version;
			// Outside a reset, rank mode and version are parsed from the current tab's header
			// entries, and rankOnDefault is true only when both are zero. A non-numeric entry
			// throws NumberFormatException out of this method.
			if (!Codes.rankReset) {
				Codes.rankMode = Integer.parseInt(ConfigManager.priceTable[formState.tabIndex][1]);
				version = Integer.parseInt(ConfigManager.priceTable[formState.tabIndex][2]);
				if (Codes.rankMode == 0 && version == 0) {
					Codes.rankOnDefault = true;
				} else {
					Codes.rankOnDefault = false;
				}
			} else {
				// During a reset the version comes from TradePacket.defaultVersion, and rankOnDefault
				// keeps the value from the last non-reset call.
				version = Integer.parseInt(TradePacket.defaultVersion);
			}
			String newVersion = "";
			// Versions of 2 or more collapse to "1"; lower versions are sent as their own number.
			if (version >= 2) {
				newVersion = "1";
			} else if (version < 2) {
				newVersion = String.valueOf(version);
			}
			// On a reset of a default ranking the choice is toggled: version 1 sends "0" and
			// version 0 sends "1". With defaultVersion "1" and rankOnDefault true, sortDirection
			// becomes "0".
			if (Codes.rankReset && Codes.rankOnDefault) {
				if (Codes.rankOnDefault && version == 1) {
					newVersion = "0";
				} else if (Codes.rankOnDefault && version == 0) {
					newVersion = "1";
				}
			}
			TradePacket.sortDirection = newVersion;
			// The reset applies to a single request; the next call reads the tab headers again.
			Codes.rankReset = false;
			formState.sortIndicator = null;
			TradeCanvas.redrawPending = false;
			break;
		case 305:
			// pendingItems must be non-null whenever pendingNames is, since its size goes into
			// attempts.
			if (pendingNames != null) {
				request = new TradePacket((byte) 60, formState.currentPage, activeCanvas);
				request.maxCount = TradePacket.pageLimit;
				TradePacket.nextSequence = formState.startIndex;
				request.codeCount = pendingItems.size();
				request.maxCount = TradePacket.pageLimit;
			}
			break;
		case 630:
			request = new TradePacket((byte) -35, formState.currentPage, activeCanvas);
			request.title = passwordInput;
			request.subtitle = pinInput;
			request.marketFlag = tradePwInput;
			request.needCheck = app.needCheck;
			// Here the page limit is the full page size, not one less, and the start position goes
			// to the static startIndex rather than nextSequence.
			TradePacket.pageLimit = rowsPerPage;
			TradePacket.startIndex = formState.startIndex;
			request.detail = app.direction;
			break;
		case 813:
			// These two forms send no request: 813 asks the callback to refresh, and 814 rebuilds
			// its grid from the local header and redraws rows.
			activeCanvas.refresh(false);
			break;
		case 814:
			prepareData();
			fillTable();
			break;
		default:
			break;
		}
		// Forms with no branch, and record-based forms without a record, arrive here with null and
		// send nothing.
		if (request != null) {
			request.background = toBackground;
			// Every request gets a new PacketHandler attached before it is queued.
			request.bindConnection(new PacketHandler(), null);
			NetworkClient.getInstance(toBackground).enqueue(request);

		}
	}
	


	/*
	 * Decides what the current formState calls for and then does it. One path is a local step that
	 * fills the input fields passwordInput, pinInput, tradePwInput and repeatInput and advances with nextStep.
	 * The other builds a TradePacket from formState, app and ConfigManager,
	 * binds it to a PacketHandler and enqueues it on the NetworkClient. Gating checks run first and
	 * may divert to a password prompt, or park the current state in nextState or pendingRequest and
	 * switch app to request 560 or 550. After the gates, requestType selects a group and
	 * requestCode selects the branch. Branches that return early never reach the shared send steps at
	 * the end. Any exception is printed and reported through activeCanvas.
	 */


	/**
	 * Declares no fields of its own, so every unqualified field that submitRequest reads or writes comes
	 * from Codes; the rest are static members of App, ConfigManager, TradePacket and QuoteConfig.
	 */

    /**
     * toBackground is passed on to requestPage and sendMarketRequest, copied into
     * packet.background, and used to pick the NetworkClient instance, so one flag steers the
     * whole request.
     */
    public final void submitRequest(boolean toBackground) {
        try {
            // Runs for every request code before any gate, so it sees codes that are later
            // diverted or handled locally.
            TradeCanvas.updateRefreshFlag(formState.screenCode);
		    // Until App.isPWChecked or accessFlag is true, every code except 408 is turned into a
		    // password prompt and nothing is sent. Code 408 is exempt, so it can always get
		    // through this gate.
		    if(! App.isPWChecked   && ( !accessFlag) && formState.screenCode !=408 ){	
                requestPassword();
				return;
			}
			// remember this state and run request 560 first
			if(! ConfigManager.getInstance().hasAccount &&(! ConfigManager.hasTrade) && formState.screenCode !=560 && formState.screenCode !=546){
				     // The pending state is parked in nextState and app switches to 560.
				     // Codes 560 and 546 are exempt from this check; otherwise 560 would keep
				     // diverting to itself.
				     nextState = formState;
                     app.SetRequest(560);
			       return;
		    }
            // Stays null in every branch that returns early; any branch that falls through to the
            // send steps must assign it first.
            TradePacket packet = null;
            // Type 20 is handed to requestPage as a whole, and no packet is built here.
            if (formState.screenKind == 20) {
                requestPage(toBackground);
                return;
            } else if (formState.screenKind == 10) {
                // Codes 606 to 609 send nothing. They copy stockCode into passwordInput and inputValue,
                // and 606 also sets tradePwInput to "0" before nextStep.
                if (formState.screenCode ==606 || formState.screenCode ==607 || formState.screenCode ==608 || formState.screenCode ==609) {
                    passwordInput = stockCode;
                    formState.text = passwordInput;
                    if (formState.screenCode == 606)
                        tradePwInput = "0";
                    nextStep();
                    return;
                } else {
                    // Every other type-10 code is handed to sendMarketRequest with the same
                    // background flag.
                    sendMarketRequest(toBackground);
                    return;
                }
            } else if (formState.screenKind == 11) {
				// listState.primaryKey becomes password below, so with no table the request is dropped
				// silently.
				if(listState == null) return;
				// With a custom parameter, opcode 83 is always used and the request type is
				// recorded in App.temppm and TradePacket.marketKind. This is also the only case
				// that binds to requestInfo further down.
				if (useCustomParam) {
					packet = new TradePacket((byte) 83, formState.currentPage, activeCanvas);
					App.temppm = formState.screenKind;
					packet.filter = QuoteConfig.tabCodes[ConfigManager.serverIndex];
					packet.stockCode = listState.primaryKey;
					packet.title = loginParam;
					TradePacket.marketKind = formState.screenKind;
					// marketFlag is "0" when ConfigManager.getInstance().extraCode holds any text and "1" when it is empty.
					if (ConfigManager.getInstance().extraCode.length() > 0)
						packet.marketFlag = "0";
					else
						packet.marketFlag = "1";
					saveState();
				}else {
					// Without the custom parameter, the opcode depends on state. tradeMode 0 gives
					// 83. Any other mode gives 96 when formState.loggedIn is true, and 94
					// otherwise.
					if (ConfigManager.getInstance().tradeMode == 0)
						packet = new TradePacket((byte) 83, formState.currentPage, activeCanvas);
					else if (formState.loggedIn)
						packet = new TradePacket((byte) 96, formState.currentPage, activeCanvas);
					else
						packet = new TradePacket((byte) 94, formState.currentPage, activeCanvas);
					// serverIndex must lie inside QuoteConfig.tabCodes; an index out of range throws
					// and ends up in the catch block.
					packet.filter = QuoteConfig.tabCodes[ConfigManager.serverIndex];
					packet.stockCode = listState.primaryKey;
					packet.title = loginParam;
					// Sets static TradePacket fields, so they apply to whatever later reads them
					// and not only to this packet.
					TradePacket.marketKind = formState.screenKind;
					TradePacket.para = false;
				}
            } else if (formState.screenKind == 30) {
                // Type 30 marks the screen as waiting and sends opcode 40 carrying the current
                // selection index.
                waiting = true;
                packet = new TradePacket((byte) 40, formState.currentPage, activeCanvas);
                packet.sortColumn = ConfigManager.getInstance().selectedIndex;
            }else if (formState.screenKind ==50){
				// remember this state and run request 550 first
				if(!App.Jylogin && formState.screenCode !=546 && formState.screenCode !=560 && formState.screenCode !=817 && formState.screenCode !=555 && formState.screenCode !=565 && formState.screenCode !=566 && formState.screenCode !=626 && formState.screenCode !=627 && formState.screenCode !=561 && formState.screenCode !=630){
					// Unless App.Jylogin is set, the state is parked in pendingRequest2 and the
					// flow switches to 550. The listed codes are exempt, and 550 itself is type
					// 55, so it is never caught here.
					pendingRequest2 = formState;
                    app.SetRequest(550);
					return;
				}			
                // Points the selection at the last row of a page: with rowsPerPage 10 it becomes
                // 9. Every type-50 packet then carries this value through bCurrTransNum.
                ConfigManager.getInstance().selectedIndex = rowsPerPage - 1;
                waitingData = false;
                // Code 512 stops with a message when App.isnull is set. Because this test comes
                // first, 512 only reaches the clearing branch below when isnull is false.
                if (formState.screenCode == 512 && App.isnull) {
                    showMessage("银行账号为空,是否重新获取！");
                    return;
                } else if (formState.screenCode == 511 || formState.screenCode == 565 || formState.screenCode ==159 
					 || formState.screenCode ==512 || formState.screenCode ==160 || formState.screenCode ==621 || formState.screenCode ==161 || formState.screenCode ==555 || formState.screenCode ==557  || formState.screenCode ==513 || formState.screenCode == 514 || formState.screenCode == 700) {
                    // These codes send nothing. They blank all four fields and the input value so
                    // the next step starts empty.
                    passwordInput = pinInput = tradePwInput = repeatInput = "";
                    formState.text = "";
                    nextStep();
                    return;
                } else if (formState.screenCode == 161) {
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    tradePwInput = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    pinInput = formatDate(y, m, d, 7);
                    formState.text = passwordInput;
					nextStep();
                    return;
                } else if (formState.screenCode == 903) {
                    // Bank fields are copied from app, and the session object travels in
                    // currentRecord; code 901 below fills the same set.
                    packet = new TradePacket((byte) -121, formState.currentPage, activeCanvas);
                    packet.currentRecord = sessionState.record;
                    packet.bankDirection = app.BankDirection;
                    packet.bankId = app.BankIndent;
                    packet.marketFlag = app.MONEYTYPE;
                    packet.fundPassword = app.FetchPassword;
                    packet.bankPassword = app.BANKPASSWORD;
                    packet.bankVolume = app.BANKVOLUME;

                } else if (formState.screenCode == 501 || formState.screenCode == 502) {
                    // The stock code must be exactly six characters, so a five-character code is
                    // replaced by an empty string before it becomes the input.
                    if (stockCode.length() != 6)
                        stockCode = "";
                    formState.text = stockCode;
                    passwordInput = formState.text;
                    nextStep();
                    return;
                } else if (formState.screenCode == 612) {
                    // Sends passwordInput and pinInput as a from/to pair, together with the current
                    // selection index.
                    packet = new TradePacket((byte) 121, formState.currentPage, activeCanvas);
                    packet.title = passwordInput;
                    packet.subtitle = pinInput;
                    TradePacket.bCurrTransNum = ConfigManager.getInstance().selectedIndex;
                } else if (formState.screenCode == 503) {
                    packet = new TradePacket((byte) 113, formState.currentPage, activeCanvas);
                    TradePacket.bCurrTransNum = ConfigManager.getInstance().selectedIndex;
                } else if (formState.screenCode == 610) {
                    packet = new TradePacket((byte) -104, formState.currentPage, activeCanvas);
                } else if (formState.screenCode == 901) {
                    packet = new TradePacket((byte) -123, formState.currentPage, activeCanvas);
                    packet.currentRecord = sessionState.record;
                    packet.bankDirection = app.BankDirection;
                    packet.bankId = app.BankIndent;
                    packet.marketFlag = app.MONEYTYPE;
                    packet.fundPassword = app.FetchPassword;
                    packet.bankPassword = app.BANKPASSWORD;
                    packet.bankVolume = app.BANKVOLUME;
                } else if (formState.screenCode == 902) {
                    packet = new TradePacket((byte) -122, formState.currentPage, activeCanvas);
                    // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    // Each field is filled only when empty. pinInput gets formatDate with 7, and
                    // tradePwInput gets the year followed by twoDigits of month and day, so values the
                    // user entered are kept.
                    if (pinInput.compareTo("") == 0)
                        pinInput = formatDate(y, m, d, 7);
                    if (tradePwInput.compareTo("") == 0)
                        tradePwInput = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    packet.title = pinInput;
                    packet.subtitle = tradePwInput;
                    packet.currentRecord = sessionState.record;
                    packet.bankId = app.BankIndent;
                    packet.bankPassword = app.BANKPASSWORD;
                    packet.fundPassword = app.FetchPassword;
                } else if (formState.screenCode == 503) {
                    packet = new TradePacket((byte) 113, formState.currentPage, activeCanvas);
                    TradePacket.bCurrTransNum = ConfigManager.getInstance().selectedIndex;
                } else if (formState.screenCode == 610) {
                    packet = new TradePacket((byte) -104, formState.currentPage, activeCanvas);
                    TradePacket.bCurrTransNum = ConfigManager.getInstance().selectedIndex;
                } else if (formState.screenCode == 504 || formState.screenCode == 529) {
					// This is a two-pass flow. The first pass, while App.ifRequest is false, sets
					// the flag, restores page, table and row from the saved state, reselects the
					// account and advances without sending. A later pass with the flag set sends
					// opcode 117.
					if (!App.ifRequest) {
                        App.ifRequest = true;
                        formState.currentPage = formState.getParent().currentPage;
                        formState.table = formState.getParent().table;
                        formState.selectedIndex = formState.getParent().selectedIndex;
                        formState.stockIndex = app.stockIndex;
                        accountIndex = app.accountIndex;
                        selectAccount(accountIndex, formState.stockIndex);
                        nextStep();
                        return;
                    }
                    packet = new TradePacket((byte) 117, formState.currentPage, activeCanvas);
                    // Recomputed here because the restore pass above may run in between; the value
                    // is again the last row of a page.
                    ConfigManager.getInstance().selectedIndex = rowsPerPage - 1;
                    TradePacket.bCurrTransNum = ConfigManager.getInstance().selectedIndex;
                } else if (formState.screenCode == 505) {
                    packet = new TradePacket((byte) 116, formState.currentPage, activeCanvas);
                } else if (formState.screenCode == 506) {
                    packet = new TradePacket((byte) 114, formState.currentPage, activeCanvas);

                } else if (formState.screenCode == 509 || formState.screenCode == 600) {
                    // Both ends of the range get the same formatDate result with argument 1.
                    pinInput = passwordInput = formatDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE), 1);
                    formState.text = passwordInput;
                    nextStep();
                    return;
                } else if (formState.screenCode == 508) {
                    // pinInput gets the compact year-month-day form, and passwordInput gets formatDate
                    // with 30. The branch for 507, 626 and 627 below does the same with 7.
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    pinInput = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    passwordInput = formatDate(y, m, d, 30);
                    formState.text = passwordInput;
                    nextStep();
                    return;
                } else if (formState.screenCode == 507 || formState.screenCode ==626 || formState.screenCode ==627) {
                    int y = Calendar.getInstance().get(Calendar.YEAR);
                    int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    int d = Calendar.getInstance().get(Calendar.DATE);
                    pinInput = new StringBuffer().append(String.valueOf(y)).append(twoDigits(m)).append(twoDigits(d)).toString();
                    passwordInput = formatDate(y, m, d, 7);
                    formState.text = passwordInput;
                    nextStep();
                    return;
                } else if (formState.screenCode == 548) {
                    packet = new TradePacket((byte) 123, formState.currentPage, activeCanvas);
                    packet.title = passwordInput;
                    packet.subtitle = pinInput;
                } else if (formState.screenCode == 515) {
                    // maxRetry is sent as passwordType, next to passwordInput as rawText and pinInput as
                    // extraText.
                    packet = new TradePacket((byte) 112, formState.currentPage, activeCanvas);
                    packet.rawText = passwordInput;
                    packet.extraText = pinInput;
                    packet.passwordType = maxRetry;
                } else if (formState.screenCode == 566) {
                    // Same field mapping as 515 but with a different opcode and without passwordType.
                    packet = new TradePacket((byte) -51, formState.currentPage, activeCanvas);
                    packet.rawText = passwordInput;
                    packet.extraText = pinInput;
                } else if (formState.screenCode == 516) {
                    packet = new TradePacket((byte) 125, formState.currentPage, activeCanvas);
                    packet.title = passwordInput;
                    packet.subtitle = pinInput;
                } else if (formState.screenCode == 517) {
                    packet = new TradePacket((byte) 115, formState.currentPage, activeCanvas);
                    packet.title = passwordInput;
                    packet.subtitle = pinInput;
                } else if (formState.screenCode == 598) {
                    // Page 0 is raised to 1, so paging starts at 1. With an empty passwordInput, the
                    // list comes from amountDigits(true) and nothing is sent.
                    waitingData = true;
                    if (formState.currentPage == 0)
                        formState.currentPage = 1;
					amountPanel.focusIndex = 1;
                    if (passwordInput.compareTo("") == 0) {
                        amountPanel.setDigits(amountDigits(true));
                        return;
                    }
                    // When a stock is given in passwordInput, it is sent as password and stockCode is
                    // cleared so it is not reused.
                    packet = new TradePacket((byte) -97, formState.currentPage, activeCanvas);
                    stockCode = "";
					packet.stockCode = passwordInput;
					packet.accountName = app.dealAccountName;
					packet.needCheck = titleColor;                    
					
                } else if (formState.screenCode == 518) {
					waitingData = true;
					if (formState.currentPage == 0)
						formState.currentPage = 1;
					// The selection is reset to row 1 when the last selected row differs from the
					// current one, or when it was 0 with an empty filter. Otherwise the user's row
					// is kept.
					if (AmountPanel.activeField != amountPanel.focusIndex|| (AmountPanel.activeField == 0&& amountPanel.filterText.equals("")))
						amountPanel.focusIndex = 1;
					if (passwordInput.compareTo("") == 0) {
						amountPanel.setDigits(buyPriceDigits(true));
						return;
					}
					packet = new TradePacket((byte) -106, formState.currentPage, activeCanvas);
					stockCode = "";
					packet.stockCode = passwordInput;
					packet.accountName = app.dealAccountName;
					packet.needCheck = titleColor;                    
                } else if (formState.screenCode == 522) {
                    waitingData = true;
                    if (formState.currentPage == 0)
                        formState.currentPage = 1;
                    // Same pattern as 518: an empty passwordInput shows sellPriceDigits(true) locally,
                    // and a non-empty one sends opcode -105.
                    if (passwordInput.compareTo("") == 0) {
                        amountPanel.setDigits(sellPriceDigits(true));
                        return;
                    }
                    packet = new TradePacket((byte) -105, formState.currentPage, activeCanvas);
                    stockCode = "";
					packet.stockCode = passwordInput;
					packet.accountName = app.dealAccountName;
					packet.needCheck = titleColor;  
                } else if (formState.screenCode == 519 || formState.screenCode == 523) {
                    // app.price may be null, so passwordInput is turned into "" before it
                    // becomes the input value. priceValue keeps the raw value, which may be null.
                    passwordInput = app.price;
					priceValue = app.price;
                    if (passwordInput == null)
                        passwordInput = "";
                    pinInput = "";
                    formState.text = passwordInput;
                    // screenType 1 is set only on this path, before the step advances.
                    formState.screenType = 1;
                    nextStep();
                    return;
                } else if (formState.screenCode == 520 || formState.screenCode == 524 || formState.screenCode == 597) {
                    resetFields();
                    nextStep();
                    return;
                } else if (formState.screenCode == 577 || formState.screenCode == 578) {
                    String msg;
                    // For 577 the confirmation text lists account, stock code, name, direction,
                    // price and quantity, one per CRLF-separated line. For 578 it is a fixed
                    // prompt. Either way only a confirm is shown and nothing is sent.
                    if (formState.screenCode == 577)
                        msg = new StringBuffer().append("账号:").append(app.dealAccountName).append("\r\n").append("股票代码:").append(stockCode).append("\r\n").append("股票名称:").append(stockName).append("\r\n").append("方向:").append(app.direction).append("\r\n").append("价格:").append(app.dealPrice).append("\r\n").append("数量:").append(app.dealNum).append("\r\n").append("是否同意发出该笔委托?\r\n[确定*]键同意,[#返回]键不同意.").toString();
                    else
                        msg = "是否退出交易?\r\n[确定*]键同意,[#返回]键不同意.";
                    showConfirm(msg);
                    nextStep();
                    return;
                } else if (formState.screenCode == 521 || formState.screenCode == 525 || formState.screenCode == 596) {
                    // 596 uses opcode -98 and the others use 110. All three carry stockCode with
                    // the deal fields from app.
                    if (formState.screenCode == 596)
                        packet = new TradePacket((byte) -98, formState.currentPage, activeCanvas);
                    else
                        packet = new TradePacket((byte) 110, formState.currentPage, activeCanvas);
                    packet.stockCode = stockCode;
                    packet.price = app.dealPrice;
                    packet.dealNum = app.dealNum;
                    packet.accountName = app.dealAccountName;
                    packet.accountType = app.dealAccountType;
                    packet.detail = app.direction;
                } else if (formState.screenCode == 526) {
                    clearSelection();
                    nextStep();
                    return;
                } else if (formState.screenCode == 527) {
                    // Sends the batch entries held in app.commBatchEntrust.
                    packet = new TradePacket((byte) 120, formState.currentPage, activeCanvas);
					packet.batchEntrust = app.commBatchEntrust;     
                } else if (formState.screenCode == 528) {
                    clearBatch();
                    nextStep();
                    return;
                } else if (formState.screenCode == 902) {
                    packet = new TradePacket((byte) -122, formState.currentPage, activeCanvas);
                    packet.title = pinInput;
                    packet.subtitle = tradePwInput;
                    packet.currentRecord = sessionState.record;
                    packet.bankPassword = app.BANKPASSWORD;
                } else if (formState.screenCode == 510) {
                    packet = new TradePacket((byte) 122, formState.currentPage, activeCanvas);
                } else if (formState.screenCode == 561) {
                    // Code 561 ends here with no packet; it is also exempt from the login gate
                    // above.
                    return;
                } else if (formState.screenCode == 546) {
                    // Uses the int constructor rather than a byte opcode. Clearing isPWChecked
                    // means the password gate applies again to later requests unless accessFlag is
                    // set.
                    packet = new TradePacket(10000, formState.currentPage, activeCanvas);
                    packet.rawText = ConfigManager.sessionKey;
                    App.isPWChecked = false;
                    passwordInput = pinInput = "";
                } else if (formState.screenCode == 560 || formState.screenCode == 817) {
                    // Builds a one-column table with a fixed label in row 0 and account names from
                    // accountTable column 0 below it. Three accounts give four rows.
                    formState.table = new String[ConfigManager.connectTypes.length + 1][1];
                    formState.table[0][0] = "自动拨号";

                    for (int i = 1; i < ConfigManager.connectTypes.length + 1; i++) {
                        formState.table[i][0] = ConfigManager.connectTypes[i - 1][0];
                    }
                    fillLists();
                    // For 560 the selected row is the one whose connect type (column 1) equals
                    // connectType. The last match wins, no match leaves row 0, and connectMode 1
                    // (automatic) forces row 0. For 817, connectMode is used directly as the row.
                    if (formState.screenCode == 560) {
                        formState.selectedIndex = 0;
                        for (int i = 1; i <= ConfigManager.connectTypes.length; i++) {
                            if (ConfigManager.connectTypes[i - 1][1].equals(new StringBuffer().append(ConfigManager.connectType).append("").toString())) {
                                formState.selectedIndex = i;
                            }
                        }
						if(ConfigManager.connectMode == 1)   formState.selectedIndex = 0;
                    } else
                        formState.selectedIndex = ConfigManager.connectMode;
                    // Integer division gives the page that holds the selected row: row 12 with
                    // rowsPerPage 10 is page 1.
                    formState.page = formState.selectedIndex / rowsPerPage;
                    nextStep();
                    return;
                }
            } else if (formState.screenKind == 55) {
                if (formState.screenCode == 550) {
                    // When 550 is reached without a parked state, a fresh RequestState with code
                    // 500 becomes the pending request, so pendingRequest2 is never null after this.
                    if (pendingRequest2 == null) {
                        pendingRequest2 = new RequestState();
                        pendingRequest2.screenCode = 500;
                    }
                    packet = new TradePacket((byte) -53, formState.currentPage, activeCanvas);
                    formState.screenType = 2;
                } else if (formState.screenCode == 551) {
                    // the account list of 删除交易帐户 shows the saved accounts (rows) of the -53 reply
                    packet = new TradePacket((byte) -53, formState.currentPage, activeCanvas);
                } else if (formState.screenCode == 552) {
                    packet = new TradePacket((byte) -56, formState.currentPage, activeCanvas);
                } else if (formState.screenCode == 553) {
                    packet = new TradePacket((byte) -55, formState.currentPage, activeCanvas);
                    // appendIndex must be a valid index into formState.names (the ids of the
                    // 552/582 list, set by init); otherwise the lookup throws and is caught. The same holds for 583.
                    packet.sortKey = formState.names[app.appendIndex];
                } else if (formState.screenCode == 815) {
                    // When useCurrentQuote is false and quoteHeader holds more than one character
                    // 13, the fields come from entry menuIndex of errorLines, split on character
                    // 124. That entry needs at least four parts, or the access throws and is
                    // caught.
                    if (!useCurrentQuote && TradePacket.countChar(ConfigManager.quoteHeader, (char) 13) > 1) {
                        String[] strings = split((String) ConfigManager.errorLines.elementAt(menuIndex), 124);
                        formState.text = strings[0];
                        repeatInput = strings[1];
                        pinInput = strings[2];
                        tradePwInput = strings[3];
                    } else {
                        formState.text = stockCode;
                        repeatInput = stockName;
                        if (inputText != null) {
                            // The same inputText is formatted twice with width 5; only the boolean
                            // flag differs between the pinInput and tradePwInput values.
                            pinInput = ConfigManager.formatPrice(inputText, 5, true);
                            tradePwInput = ConfigManager.formatPrice(inputText, 5, false);
                        } else {
                            pinInput = "";
                            tradePwInput = "";
                        }
						// When the saved state was 813, 814 or 815, the values just copied are
						// blanked again so that request starts empty.
						if(formState.getParent().screenCode ==815 || formState.getParent().screenCode ==814 || formState.getParent().screenCode ==813){
							formState.text = pinInput = tradePwInput = repeatInput = "";
						}
                    }
					showMessage(formState.selectedAccount);
                    nextStep();
                    return;
                } else if (formState.screenCode == 554) {
                    // Copies the chosen account name and type from app into formState
                    // before showing the name; 584 does the same.
                    formState.selectedAccount = app.accountName;
                    formState.accountType = app.accountType;
					showMessage(formState.selectedAccount);
                    nextStep();
                    return;
                } else if (formState.screenCode == 558) {
				
					// An empty accountId stops here with a message, so opcode 100 is only sent for
					// a session that has an account.
					if (sessionState.accountId.length() == 0) {
						showMessage("请添加账户！");
						return;
					}
					packet = new TradePacket((byte) 100, formState.currentPage, activeCanvas);
					packet.rawText = ConfigManager.sessionKey;
					packet.currentRecord = sessionState.record;
                } else if (formState.screenCode == 559) {
                	// Walks backwards so that removeElementAt does not shift rows still to be
                	// checked. Invisible rows are removed from selectedItems itself, not from a
                	// copy.
                	for(int i=selectedItems.size()-1;i>=0;i--){
                		RowItem rowItem=(RowItem) selectedItems.elementAt(i);
                		if(!rowItem.visible) selectedItems.removeElementAt(i);
                	}
                    packet = new TradePacket((byte) -54, formState.currentPage, activeCanvas);
					packet.entries = selectedItems;
                } else if (formState.screenCode == 208) {
                    // Sends currentRow as the currentRecord of the packet; 210 and 238 use the same
                    // pattern with other opcodes.
                    packet = new TradePacket((byte) -48, formState.currentPage, activeCanvas);
                    packet.currentRecord = new RowItem();
                    packet.currentRecord = currentRow;
                } else if (formState.screenCode == 210) {
                    packet = new TradePacket((byte) -46, formState.currentPage, activeCanvas);
                    packet.currentRecord = new RowItem();
                    packet.currentRecord = currentRow;
                } else if (formState.screenCode == 582) {
                    packet = new TradePacket((byte) -26, formState.currentPage, activeCanvas);
                } else if (formState.screenCode == 583) {
                    packet = new TradePacket((byte) -25, formState.currentPage, activeCanvas);
                    packet.sortKey = formState.names[app.appendIndex];
                } else if (formState.screenCode == 584) {
                    formState.selectedAccount = app.accountName;
                    formState.accountType = app.accountType;
					showMessage(formState.selectedAccount);
                    nextStep();
                   return;
                } else if (formState.screenCode == 585) {
                    // Blanks the fields and input, then shows the selected account and advances
                    // without sending.
                    passwordInput = pinInput = tradePwInput = formState.text = "";
                    showMessage(formState.selectedAccount);
                    nextStep();
                    return;
                } else if (formState.screenCode == 238) {
                    packet = new TradePacket((byte) -18, formState.currentPage, activeCanvas);
                    packet.currentRecord = new RowItem();
                    packet.currentRecord = currentRow;
                }
            } else if (formState.screenKind == 56) {
                // Type 56 always sends opcode 31, whatever the request code.
                packet = new TradePacket((byte) 31, formState.currentPage, activeCanvas);
            }
			
            // Every packet that reaches this point sets the static bCurrTransNum from the
            // selection index; for type 50 that is the value set near the top of that group.
            TradePacket.bCurrTransNum = ConfigManager.getInstance().selectedIndex;
            // Only custom-parameter type-11 requests are bound to requestInfo; every other
            // packet gets null.
            if (formState.screenKind == 11 && useCustomParam)
                packet.bindConnection(new PacketHandler(), requestInfo);
            else
                packet.bindConnection(new PacketHandler(), null);
			packet.background = toBackground;
            // dirty is cleared only once a packet is ready to enqueue; any exception before this
            // point leaves it as it was.
            formState.dirty = false;
            // The queue used depends on toBackground, the same flag copied into background.
            NetworkClient.getInstance(toBackground).enqueue(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // The report carries the exception text and message, followed by requestType and
            // requestCode, so a failure can be traced to its branch.
            activeCanvas.onError(new StringBuffer().append(e.toString()).append(";").append(e.getMessage()).append(",MakeTransTool,d.bigType=").append(formState.screenKind).append(",d.tnum=").append(formState.screenCode).toString());
        }
    }


    // Copies the current query settings into the shared request info.
    private void saveState() {
        requestInfo.stockCode = stockCode;
        requestInfo.query = queryText;
        requestInfo.page = pageNumber;
        requestInfo.extra = null;
        requestInfo.sortOrder = sortOrder;
        requestInfo.account = ConfigManager.getInstance().account;
        requestInfo.branch = ConfigManager.getInstance().branch;
        requestInfo.market = ConfigManager.getInstance().market;
        requestInfo.options = ConfigManager.getInstance().options;
        requestInfo.selectedRow = selectedRow;
        requestInfo.marketFlags = marketFlags;
    }

    private static int drawRow(Graphics gfx, int y, String label, int labelW, int gap) {
        formState.failed = true;
        int rowY = y + rowHeight;
        int w = screenFont.stringWidth("1234567890111213141516");
        gfx.setColor(QuoteConfig.upDownColorsB[ConfigManager.firstValue]);
        gfx.drawString(label, 10, rowY, 0);
        gfx.setColor(QuoteConfig.frameColors[ConfigManager.firstValue]);
        gfx.drawRect(10 + labelW, rowY, w, rowHeight);
        return rowY;
    }

    public final void sendInfoRequest(int page) {
        TradeCanvas.updateRefreshFlag(formState.screenCode);
        if (!App.isPWChecked && !accessFlag) {
            requestPassword();
            return;
        }
        if (listState == null) {
            return;
        }
        if (page <= 0) {
            pageNumber = 1;
        }
        TradePacket tradePacket;
        if (ConfigManager.getInstance().tradeMode == 0 || resetRequest || resumeRequest) {
            tradePacket = new TradePacket((byte) 91, formState.currentPage, activeCanvas);
            formState.resultKind = formState.screenKind;
            TradePacket.returnMode = formState.screenKind;
            tradePacket.marketFlag = ConfigManager.getInstance().extraCode.length() > 0 ? "0" : "1";
        } else {
            tradePacket = new TradePacket((byte) 95, formState.currentPage, activeCanvas);
        }
        tradePacket.stockCode = listState.primaryKey;
        TradePacket.secondaryKey = listState.secondaryKey;
        tradePacket.filter = QuoteConfig.tabCodes[ConfigManager.firstValue];
        tradePacket.period = formState.originY;
        tradePacket.offset = formState.scrollX;
        tradePacket.total = formState.scrollY;
        tradePacket.indicatorIndex = requestKind;
        TradePacket.marketKind = formState.screenKind;
        if (formState.getParent() != null) {
            formState.message = formState.getParent().message;
        }
        TradePacket.extendedMode = formState.screenCode == 750;
        if (resetRequest) {
            saveState();
            formState.originY = tradePacket.period = 0;
        }
        if (resumeRequest) {
            saveState();
        }
        formState.dirty = false;
        tradePacket.bindConnection(new PacketHandler(), requestInfo);
        NetworkClient.getInstance(false).enqueue(tradePacket);
    }

    public final void init() {
        int selection;
        try {
            clearInputs();
            clearTables();
            clearMenus();
            String[] titles = split(titleList, 124);
            if (formState.getParent() != null && formState.getParent().height >= 0 && formState.getParent().height < titles.length) {
                formTitle = titles[formState.getParent().height];
            }
            menuShown = false;
            helpShown = false;
            tipShown = false;
            if (!(formState.screenCode == 152 || formState.screenCode == 104)) {
                panel = new Panel();
            }
            if (formState.screenCode != 0) {
                if (formState.screenCode == 555) {
                    formState.zoom = 0;
                }
                if (formState.screenCode == 500) {
                    formState.pageSize = 0;
                }
            }
            formState.token = "";
            savedSelectionStart = formState.selectionStart;
            savedSelectionEnd = formState.selectionEnd;
            savedCaption = formState.caption;
            panel.enabled = false;
            formState.dirty = false;
            inputActive = false;
            confirmShown = false;
            panel.height = 0;
            panel.selectedIndex = 0;
            panel.visible = false;
            panel.width = 0;
            panel.children = new Vector();
            detailLines = null;
            tableRows = null;
            tableHeaders = null;
            cachedImage = null;
            app.RankStock = null;
            passwordInput = "";
            pinInput = "";
            tradePwInput = "";
            repeatInput = "";
            AmountPanel.pendingText = "";
            AmountPanel.priceText = "";
            selectedRow = 0;
            lineScrollOffset = 0;
            dragOffset = 0;
            loading = false;
            releaseImages();
            cachedImage = null;
            App.ImageArrows3 = null;
            formState.message = defaultMessage;
            if (formState.screenCode != 303 || formState.screenCode == 303) {
                setupScreen(formState.screenCode);
            }
            layoutScreen();
            if (formState.screenCode == 212 || formState.screenCode == 305 || formState.screenCode == 10 || formState.screenCode == 6 || formState.screenCode == 2 || formState.screenCode == 1 || formState.screenCode == 705 || formState.screenCode == 303 || formState.screenCode == 11 || formState.screenCode == 3 || formState.screenCode == 750 || formState.screenCode == 209 || formState.screenCode == 4 || formState.screenCode == 622) {
                focusIndex = 0;
            } else {
                focusIndex = 0;
            }
            activeCanvas.setScreen(formState.screenCode);
            switch (formState.screenKind) {
                case 0:
                    if (!(formState.screenCode == 0 || formState.screenCode == 104 || formState.screenCode == 500 || formState.screenCode == 195 || formState.screenCode == 512)) {
                        formState.pageCount = ((panel.children.size() + rowsPerPage) - 1) / rowsPerPage;
                        return;
                    }
                    return;
                case 10:
                    if (formState.screenCode != 9 && formState.screenCode != 606 && formState.screenCode != 607 && formState.screenCode != 608) {
                        loadData();
                    }
                    if (formState.screenCode == 1) {
                        if (listState.itemCount <= 0) {
                            selection = 0;
                        } else {
                            selection = listState.selectedItem;
                        }
                        listSelection = selection;
                    } else if (formState.screenCode == 194) {
                        formState.history = lookupHistory(historyData, stockCode);
                        return;
                    }
                    prepareData();
                    if (formState.modified) {
                        formState.modified = false;
                        if (!formState.hasMore) {
                            submitRequest(false);
                            return;
                        }
                        return;
                    }
                    return;
                case 11:
                    formState.timeout = formState.screenCode;
                    loadData();
                    if (formState.modified) {
                        formState.modified = false;
                        if (!formState.hasMore) {
                            submitRequest(false);
                            return;
                        }
                        return;
                    }
                    return;
                case 12:
                    formState.timeout = formState.screenCode;
                    loadData();
                    formState.scrolling = true;
                    if (!(listState == null || formState.originY == ConfigManager.getInstance().defaultOriginY)) {
                        listState.scrollPos = 0;
                    }
                    formState.originY = ConfigManager.getInstance().defaultOriginY;
                    formState.scrollX = ConfigManager.getInstance().defaultScrollX;
                    formState.scrollY = 3;
                    if (formState.modified) {
                        formState.modified = false;
                        sendInfoRequest(0);
                        return;
                    }
                    return;
                case 20:
                    if (formState.screenCode == 11) {
                        loadData();
                    } else if (formState.resultKind == 3 || formState.resultKind == 0) {
                        formState.modified = true;
                    }
                    TradePacket.step = formState.step;
                    if (formState.columnCount == 0) {
                        formState.pageSize = 0;
                        formState.pageCount = 0;
                        formState.variant = app.InfoPage;
                        if (formState.screenCode == 705 || formState.screenCode == 301 || formState.screenCode == 302 || formState.screenCode == 711 || formState.screenCode == 11 || formState.screenCode == 303 || formState.screenCode == 704) {
                            formState.names = app.InfoId;
                        }
                    }
                    if (formState.modified && (formState.columnCount == 0 || formState.resultKind == 3)) {
                        formState.modified = false;
                        requestPage(false);
                        return;
                    }
                    if (formState.screenCode == 812) {
                        requestPage(false);
                        return;
                    }
                    return;
                case 30:
                    formState.modified = true;
                    if (formState.modified) {
                        formState.modified = false;
                        if (!firstRequestDone) {
                            firstRequestDone = true;
                            return;
                        } else if (!formState.hasMore) {
                            submitRequest(false);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 50:
                case 56:
                    formState.modified = true;
                    if (formState.modified) {
                        formState.modified = false;
                        submitRequest(false);
                        return;
                    }
                    return;
                case 55:
                    // both branches pick a random four-digit code
                    if (formState.screenCode != 550 || rows == null) {
                        formState.modified = true;
                        Random rand = new Random();
                        int value = 0;
                        boolean loop = true;
                        while (loop) {
                            value = (rand.nextInt() >>> 1) % 10000;
                            if (value >= 1000) {
                                loop = false;
                            }
                        }
                        verifyCode = new StringBuffer().append("").append(value).toString();
                    } else {
                        formState.modified = true;
                        Random rand = new Random();
                        formState.anchor = rows.size();
                        int value = 0;
                        boolean loop = true;
                        while (loop) {
                            value = (rand.nextInt() >>> 1) % 10000;
                            if (value >= 1000) {
                                loop = false;
                            }
                        }
                        verifyCode = new StringBuffer().append("").append(value).toString();
                    }
                    if (formState.screenCode == 552 || formState.screenCode == 582) {
                        if (formState.screenCode == 582) {
                            app.InfoId = formState.names;
                        }
                    } else {
                        formState.names = app.InfoId;
                    }
                    if (formState.modified && formState.columnCount == 0) {
                        formState.modified = false;
                        submitRequest(false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            activeCanvas.onError(new StringBuffer().append(e.getMessage()).append("DrawTopBase.doinit").toString());
        }
    }
}
