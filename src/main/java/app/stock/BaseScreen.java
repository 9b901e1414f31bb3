/*
 * Paints a stock-quote screen on a MIDP Graphics canvas: an optional row of icons, a boxed bar
 * listing the labels and values of one chosen column of formState.cells, a wrapped text panel near
 * the bottom, and paged text or image lists. drawContent is the main path for the quote form: it
 * calls drawHighlightBar to size, place and draw the bar and get the rows per page, then draws the
 * rows at barX. drawDetailList and drawImageList render the other list views. All methods share
 * inherited state (formState, barX, barWidth, columnIndex, contentY, headerHeight, rowsPerPage),
 * so drawHighlightBar must run before any row is drawn at barX, and formState.page picks the slice
 * of rows shown.
 */
package app.stock;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen extends Codes {
	/**
	 * Sets the shared barWidth and barX, draws a marker line, and fills and outlines the bar,
	 * returning how many rows fit on one page. The bar goes to the right edge when barPos lies
	 * left of the midpoint between TradePacket.bytesSent and bytesReceived. For example, with
	 * bytesSent 0 and bytesReceived 200 the midpoint is 100, so barPos 60 gives barX = width -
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
        int cellIndex0 = longestEntry(formState.cells[columnIndex + 1], false);
		
        int barPos = 0;
        // Except for formType 11, the first cell of the selected column must be a numeric x
        // coordinate, or parseInt throws NumberFormatException.
        if (formState.formType == 11)
            barPos = defaultX;
        else
            barPos = Integer.parseInt(formState.cells[columnIndex + 1][0]);
        
        String highLightItem = formState.cells[columnIndex + 1][cellIndex0];
        // drawContent right-aligns values against barX + barWidth, so this width also fixes where
        // the values end.
        barWidth = leftLabelWidth + screenFont.stringWidth(highLightItem);
        // Compact mode never lets the bar be narrower than a fixed sample string.
        if(compactMode && (barWidth<screenFont.stringWidth("最新 666.66"))){
        	barWidth = screenFont.stringWidth("最新 666.66");
        }        
        
        // bar goes to the side opposite the marker line
        if (barPos < (TradePacket.bytesReceived - TradePacket.bytesSent) / 2 + TradePacket.bytesSent)
        	barX = width - barWidth - 2;
        else
            barX = !compactMode && ResourceReader.extraCount != 0 ? 1 : 0;
       
		
        graphics.setColor(UiResources.palette[ThemeIndex.current == 0 ? 1 : 0]);
        // Most forms get a vertical line at defaultX spanning packetsSent..packetsReceived.
        // formType 12 and "zjlc" instead draw a cross whose y and x come from cells 1 and 0 of the
        // selected column.
        if (formState.formType != 12 && !formState.formCode.equals("zjlc"))
        	graphics.drawLine(defaultX, TradePacket.packetsSent + contentY + BaseScreen.headerHeight, BaseScreen.defaultX, TradePacket.packetsReceived + contentY + BaseScreen.headerHeight);
        else {
            int lineY = Integer.parseInt(formState.cells[columnIndex + 1][1]) +contentY + BaseScreen.headerHeight;
            graphics.drawLine(TradePacket.bytesSent, lineY, TradePacket.bytesReceived, lineY);
            barPos = Integer.parseInt(formState.cells[columnIndex + 1][0]);
            
            graphics.drawLine(barPos, TradePacket.packetsSent + contentY +BaseScreen.headerHeight, barPos, TradePacket.packetsReceived + contentY +BaseScreen.headerHeight);
        }

        graphics.setColor(UiResources.palette[ThemeIndex.current]);
        int barHeight;
        int rowsFit;
        // packetsReceived serves as the height limit. barHeight is assigned inside the condition
        // and then corrected when the rows are paged.
        if ((barHeight = quoteColumnCount * screenFont.getHeight()) > TradePacket.packetsReceived)
        {
        	// too many rows: split into pages
        	rowsFit = availableHeight/screenFont.getHeight();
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
        
        
        graphics.fillRect(barX, contentY + 1 + headerHeight, barWidth, barHeight);
        graphics.setColor(UiResources.palette[ThemeIndex.current == 0 ? 1 : 0]);
        graphics.drawRect(barX, contentY + 1 + headerHeight, barWidth, barHeight);
        // Callers use this value both as the loop bound and as the page stride.
        return rowsFit;
	}
	
	/**
	 * When popupShown is set, draws one row per text entry (label on the left, a second string
	 * right-aligned) inside a red-outlined box placed at barX = -barWidth.
	 */
	private void drawHintPopup(Graphics graphics, String[] text)
	{
		graphics.setFont(screenFont);
		if(popupShown)
		{
	        // The box grows by one font height per entry.
	        int itemHeight = screenFont.getHeight() * text.length;
	        graphics.setColor(UiResources.palette[ThemeIndex.current == 0 ? 1 : 0]);
	        graphics.drawLine(0, 0, 0, 0);
	        graphics.setColor(UiResources.palette[ThemeIndex.current]);
	        // This overwrites the shared barX, so any later drawing that uses barX sees the popup
	        // position.
	        barX = 0 - barWidth;
	        graphics.fillRect(barX, 0, barWidth, itemHeight);
	        graphics.setColor(0xff0000);
	        graphics.drawRect(barX, 0, barWidth, itemHeight);

	        int labelY = 0;
	        for (short k = 0; k < text.length; k++)
	        {
	            graphics.setColor(UiResources.labelColors[ThemeIndex.current]);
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
            menuEntries = splitPipeFields(ResourceReader.menuText);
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
					  String temp_1 = info.substring(0, indx);
					  String temp_2 = info.substring(indx+srch[i].length());
					  for(int j=0;j<replaceValues.length;j++)
						  if(i == j)
						  info = temp_1 + replaceValues[j] + temp_2;
				   }
				}
				infoText = info;
                
				// Text wraps to half the screen width. The box is one line taller than the wrapped
				// text.
				Vector vItems = wrapText(infoText, width/2);
				int inum_infoLn = vItems.size() + 1;
				int h = inum_infoLn * screenFont.getHeight();
				graphics.setColor(0);
		        graphics.fillRect(width/2,bottomY() - h -1,width/2-2 ,h );
		        graphics.setColor(0x7f0000);
		        graphics.drawRect(width/2,bottomY() - h -1,width/2-2 ,h );
		       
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
		        		graphics.drawString(stinfo,width/2, y, Graphics.LEFT | Graphics.BOTTOM);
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
		if (RequestState.bitmaps != null)
		{
			int x = 0;
			try
			{
				// Icons are laid left to right. The count comes from RequestState.bitmaps but the
				// images from iconImages, and any exception quietly ends the icon row.
				for (int i = 0; i < RequestState.bitmaps.length; i++)
				{
					graphics.drawImage(iconImages[i], x, contentY + headerHeight,  Graphics.LEFT|Graphics.TOP);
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
				String[] labels = (formState.category == 11) ? UiResources.headerNames : UiResources.stateNames;
				int columns=0, barHeight=0,line = 0;
				
				// For formType 12 and "zjlc", the first two cells of each column hold the
				// coordinates read by drawHighlightBar. line = 2 skips them and columns excludes
				// them.
				if(formState.formType == 12 || formState.formCode.equals("zjlc")){
					barHeight = labels.length;
					columns = formState.cells[columnIndex].length-2; 
					line = 2;
				}else{
					// Otherwise labels come from cells[0], and the row count is the larger of that
					// header length and the default label count.
					columns = formState.cells[columnIndex].length;
					if(formState.cells != null)	
					{
						barHeight = formState.cells[0].length;
						labels = formState.cells[0];
					}
					barHeight = barHeight> labels.length ? barHeight:labels.length;
					line = 0;
				}
				// From here barHeight holds rows per page, not a pixel height.
				barHeight = drawHighlightBar(graphics, barHeight);
				int labelY = contentY + 1 + headerHeight;
				int dataIdx = 0;
				
				for (int k = 0; k < labels.length; k++)
				{
					dataIdx = formState.page * barHeight + k+line;
					if(dataIdx >= columns)
						break;
					graphics.setColor(UiResources.labelColors[ThemeIndex.current]);
		            graphics.drawString(labels[k], barX, labelY, 0);
	            	dataIdx = (columnIndex + 1) * columns + k;
					graphics.setColor(formState.reds[dataIdx],formState.greens[dataIdx],formState.blues[dataIdx]);
            		// Right-aligns the value inside the bar: x = barX + 1 + (barWidth -
            		// textWidth).
            		graphics.drawString(formState.cells[columnIndex + 1][k + line],barX + 1 +(barWidth- screenFont.stringWidth(formState.cells[columnIndex + 1][k + line])),labelY, 0);
		            labelY += screenFont.getHeight();
				}
			}
			else
			{
                // itemCount is a field, so the count stays visible to other members after
                // painting.
                if(formState.formType == 12 || formState.formCode.equals("zjlc"))
            		itemCount = formState.cells[columnIndex].length-2; 
            	else
            		itemCount = formState.cells[columnIndex].length;
                
                int barHeight = drawHighlightBar(graphics, itemCount);
                
                int firstRowY = contentY + 1 + headerHeight;
				int dataIdx = 0;
				
	            // Rows on a page are indexed page * rowsFit + k. Page 1 with 5 rows per page shows
	            // items 5..9.
	            for (int k = 0; k < barHeight; k++)
	            {
	            	dataIdx = formState.page * barHeight + k;
	            	if(dataIdx >= itemCount)
	            		break;
	    			// Per-cell colours are only used when TradePacket.loggedIn is set. Otherwise
	    			// the theme text colour is used.
	    			if (TradePacket.loggedIn)
	                    graphics.setColor(formState.reds[dataIdx],formState.greens[dataIdx],formState.blues[dataIdx]);
	                else
	                    graphics.setColor(UiResources.textColors[ThemeIndex.current]);
	                String itemLabel;
	                // The +2 skips the two coordinate cells of these form types.
	                if(formState.formType == 12 || formState.formCode.equals("zjlc")){
	                    graphics.drawString(formState.cells[0][dataIdx + 2], barX + 1, firstRowY, 0);
	                    itemLabel = formState.cells[columnIndex + 1][dataIdx + 2];
	                }
	                else{
	                    graphics.drawString(formState.cells[0][dataIdx], barX + 1, firstRowY, 0);
	                    itemLabel = formState.cells[columnIndex + 1][dataIdx];
	                }
	                
	                int colorIdx = (columnIndex + 1) * itemCount + dataIdx; //second column
	                 
	                if (TradePacket.loggedIn)
	                    graphics.setColor(formState.reds[colorIdx],formState.greens[colorIdx],formState.blues[colorIdx]);
	                else
	                    graphics.setColor(UiResources.textColors[ThemeIndex.current]);
	                // Anchoring RIGHT at barX + barWidth lines the values up against the bar's
	                // right edge.
	                graphics.drawString(itemLabel, barX + barWidth, firstRowY, Graphics.RIGHT | Graphics.TOP);
	                
	                firstRowY += screenFont.getHeight();
	            }
	            
			}
		}

		// In compact mode, formType 12 draws a full-width help panel. Every other type uses
		// drawInfoPanel.
		if(compactMode){
			if(formState.formType == 12){
				Graphics g;
				g = graphics;
				if(helpEntries == null)
					helpEntries = splitPipeFields(ResourceReader.helpText);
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
						  String temp_1 = info.substring(0, indx);
						  String temp_2 = info.substring(indx+srch[i].length());
						  // A placeholder takes the value of a row at or after selectedRow whose
						  // cells[0] label appears inside the placeholder past position 0. The
						  // last matching row wins.
						  for(int j=selectedRow;j<formState.cells[columnIndex].length;j++)
							  if(srch[i].indexOf(formState.cells[0][j]) > 0)
							  info = temp_1 + formState.cells[columnIndex + 1][j] + temp_2;
					   }
					}
					infoText = info;
	                
					// Unlike drawInfoPanel, this wraps to the full width minus 2.
					Vector vItems = wrapText(infoText, width-2);
					int inum_infoLn = vItems.size() + 1;
					int h = inum_infoLn * screenFont.getHeight();
					g.setColor(0);
			        g.fillRect(1 , bottomY() - h -1, width-1,h );
			        g.setColor(0x7f0000);
			        g.drawRect(1 , bottomY() - h -1,width-2,h );
			       
			        String stinfo;
			        int y = 0, i = 0;
			       	g.setColor(0xffffff);
			        if (vItems != null && vItems.size()>0)
			        {
			        	y = bottomY() -h -2;
			        	for (i = 0; i < rowsPerPage-1 && i < vItems.size(); i++)
			        	{
			        		y += rowHeight;
			        		stinfo = (String)vItems.elementAt(i);
			        		g.drawString(stinfo,1, y, Graphics.LEFT | Graphics.BOTTOM);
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
		// Kind 711 and viewMode 0 draw nothing.
		if (formState.kind == 711)
			return;
		if (formState.viewMode == 0) {
			return;
		}
		else if((formState.viewMode == 3 || formState.lineCount <=0 )
				&& (formState.kind == 301 ||formState.kind == 302 
				||formState.kind == 11||formState.kind == 705
				||formState.kind == 704||formState.kind == 303
				||formState.kind == 812 || formState.kind == 676)){
			// A fixed message is centred just above the vertical middle when the listed kinds have
			// no lines or viewMode is 3.
			graphics.drawString("没有内容", width/2, bottomY()/2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
			return;
	    }
			else if(formState.kind == 630 || formState.formType == 3 || formState.formCode.equals("zjlc")){
				if(formState.data != null){
					setData(formState.data);
				}
				paintQuoteTable(graphics);
				return;
			}
			else if(formState.formType != 2 && 
					(formState.kind == 301 ||formState.kind == 302 
							||formState.kind == 11||formState.kind == 705
							||formState.kind == 704||formState.kind == 303)
							|| formState.kind == 812 || formState.kind == 676){
				// Derives the page from the selection so the selected item stays visible.
				// Selection 23 with 10 rows per page gives page 2.
				formState.page = formState.selection/rowsPerPage;				
			}
		int pageStart, offset, lineStart;
		// pageStart and offset are the index of the first wrapped line on the page. e_offset below
		// is the last one.
		pageStart = offset = formState.page * rowsPerPage;
		int rowY = contentY;
		if (formState.viewMode == 1)
		{
			if(formState.offsets == null || formState.labels == null)
				return;
			int e_offset = offset + rowsPerPage -1;
			int inum;
			lineStart = 0;
			if(formState.lineCount <= 0)
				return;
			// offsets[i] is the first wrapped line of label i, so this finds the label containing
			// offset. If no later label starts past it, lineStart stays 0.
			for (inum = 1; inum < formState.lineCount; inum++){
				if(offset < formState.offsets[inum]){	
					lineStart = inum - 1;
					break;
				}
			}
			// lines is rebuilt on every paint and released at the end of this branch.
			formState.lines = new Vector();
			if ((formState.kind == 705 || formState.kind == 704 ||formState.kind == 303 ||formState.kind == 301 
					||formState.kind == 11 ||formState.kind == 812 || formState.kind == 676))
			{
				// These kinds get one unwrapped line per label from pageStart, numbered from
				// startNumber.
				for (inum = pageStart; inum < formState.lineCount; inum++)
				{
					formState.lines.addElement((inum + formState.startNumber) + ". " + formState.labels[inum]);
				}
			} else {
				// count tracks the global wrapped-line index. Only lines within offset..e_offset
				// are kept.
				int count = formState.offsets[lineStart];
				for (inum = lineStart; inum < formState.lineCount; inum++)
				{
					String content;
					content = ((formState.kind == 705 || formState.kind == 704 ||formState.kind == 303 ||formState.kind == 301 
							||formState.kind == 11||formState.kind == 812 || formState.kind == 676)?formState.startNumber:1) + inum + ". " + formState.labels[inum];
					Vector vItems = wrapText(content, width);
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
			graphics.setColor(UiResources.textColors[ThemeIndex.current]);
			
			for (int jnum = 0; jnum < rowsPerPage && jnum < formState.lines.size(); jnum++)
			{
				int dataIdx = pageStart + jnum;
				// The selection is compared with pageStart + jnum, which treats each kept line as
				// one selectable row.
				if (formState.selection == dataIdx) {
					drawSelectionBar(graphics, rowY, 1);
				}
				rowY += rowHeight;
				String dataVor = (String)formState.lines.elementAt(jnum);
				if (screenFont.stringWidth(dataVor) > width && formState.selection == dataIdx)
				{
					// selected line is too wide: start the scroll timer and draw it shifted
					if (scrollTimer == null)
					{
						// The non-null scrollTimer keeps a second timer from being created. The
						// task first runs after 50 ms, then every 100 ms.
						scrollTimer = new Timer();
						RefreshTask action = new RefreshTask(callbackTarget, 5, formState.kind);
						try{
						  scrollTimer.schedule(action, 50, 100);
						} catch (Exception ex) { 
						
						}
					}
					// x = width - scrollOffset mod (textWidth + width), so the text enters from
					// the right and repeats. With textWidth 300, width 176 and scrollOffset 100, x
					// is 76.
					graphics.drawString(dataVor, callbackTarget.width - scrollOffset % (screenFont.stringWidth(dataVor) + callbackTarget.width), rowY, Graphics.LEFT | Graphics.BOTTOM);
				}
				else
					graphics.drawString(dataVor, 0, rowY, Graphics.LEFT | Graphics.BOTTOM);
			}
		formState.lines.removeAllElements();
		formState.lines = null;
		} else{
			graphics.setColor(UiResources.textColors[ThemeIndex.current]);
			// Other view modes page through the existing lines. pageCount is a ceiling division,
			// and selection is forced to the first line of the page.
			formState.pageCount = formState.lines.size()/rowsPerPage + ((formState.lines.size()% rowsPerPage)> 0 ? 1 : 0);
			formState.selection = formState.page* rowsPerPage;
			for (int iv = formState.selection; iv < (formState.selection + rowsPerPage) && iv < formState.lines.size();	iv++)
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
		y = contentY;
		int baseIndex = formState.page * rowsPerPage;
		int length = detailItems == null ? 0 : detailItems.size();
		if (length<= 0)
			return;
		graphics.setColor(UiResources.textColors[ThemeIndex.current]);
        int j;
        int index;
        for (j = 0; j < rowsPerPage && (index = baseIndex + j) < length; j++)
        {
            QuoteRecord item = (QuoteRecord)detailItems.elementAt(index);
            
            if (formState.selection == index)
                drawSelectionBar(graphics, y, 1);
            y += rowHeight;

            // Anchor 6 is LEFT | VCENTER, which centres the icon half a row above the text
            // baseline.
            graphics.drawImage(item.suspended ? App.ImageSelect : App.ImageUnSelect, 4, y - imageOffset, 0x00000006);
            graphics.drawString(item.unit + "-" + item.label, offsetX, y, Graphics.LEFT | Graphics.BOTTOM);
        }
	}
	
	
    // Helper for two-column item drawing
    private void drawTwoColumnItems(Graphics g, String[] labels, String[] values, int index) {
        int col1x = 10, col2x = 0;
        int lineHeight = g.getFont().getHeight() + 3;
        int headerOffset = 28;
        int y1 = headerOffset, y2 = headerOffset;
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
            g.drawString(label + ":", col1x, y1, Graphics.LEFT | Graphics.TOP);
            y1 += lineHeight;
        }	
        if (values != null) {
        	g.setColor(0xffff00);
	        // The value loop is also bounded by the label count, so values beyond the labels are
	        // never drawn.
	        for(int i = 0 ,j = formState.page * maxLines; i < values.length && i < values.length && j <= labels.length - 1 && j <= (formState.page + 1) * maxLines - 1; j++,i++){
	    		String value = values[j];
	            g.drawString(value, col2x , y2, Graphics.LEFT | Graphics.TOP);
	            y2 += lineHeight;
	        }
        }		
    }


}
