/*
 * Paints the body of one trading screen, picking a layout from appState.pageCode: password change
 * forms, bank and transfer forms, date range queries, order entry, paged text lists, highlighted
 * lists and a menu. Each branch starts from contentTop and moves a running y offset down by rowH
 * per row, anchoring text at the bottom edge of that row. Values being typed come from
 * appState.input and are copied into fields such as fieldA, fieldB, tradeInput and bankInput,
 * which keep their text between paints. Secret fields are drawn from tradeMasked, bankMasked or
 * loginMasked rather than the raw input, while a Timer created on first need runs a StockOpTask
 * every 100 ms and is then reused.
 */
package app.trade;

import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class StockTablePage extends ScreenMetrics {
	/**
	 * Each branch returns when done, so one call draws exactly one layout; a page code that
	 * matches no branch draws nothing in the body.
	 */
	private void paintScreen2(Graphics g){
		 
		 // offset is always the y of the bottom edge of the row just laid out, because every
		 // drawString below uses Graphics.BOTTOM and every highlight rectangle is drawn from
		 // offset-rowH.
		 int offset = contentTop;

		 // Password change pages share one form of old, new and confirm rows; only the label
		 // wording depends on the page code.
		 if(appState.pageCode==511 || appState.pageCode ==565 || appState.pageCode ==514 || appState.pageCode ==700){
			   // last_cursor records which field was focused on this paint, and dirty is set so
			   // the screen is repainted again while the form stays open.
			   last_cursor = appState.cursor;
		       appState.dirty = true;
		       
			      if(appState.pageCode==565)
			    	  offset = drawInfoLines(g,offset,"旧注册密码","新注册密码");
			      else if(appState.pageCode==700)
			    	  offset = drawInfoLines(g,offset,"旧资金密码","新资金密码");
			      else if(appState.pageCode==511)
					  offset = drawInfoLines(g,offset,"旧交易密码","新交易密码");
			      else
					  offset = drawInfoLines(g,offset,"旧密码","新密码");

		       // Skips one row after the two info lines so the confirm label sits below them.
		       offset += rowH;
		       
			      if(appState.pageCode==565)
			    	  drawTextRow(g,"确认注册密码",offset);
			      else if(appState.pageCode==700)
			    	  drawTextRow(g,"确认资金密码",offset);
			      else if(appState.pageCode==511)
			    	  drawTextRow(g,"确认交易密码",offset);
			      else
			    	  drawTextRow(g,"确认密码",offset);
		       
			      offset+=rowH;		     

			     	           
			       // Cursor 3 is the confirm field: the live input is copied into tradeInput and
			       // the caret "|" is appended only while this field has focus.
			       if(appState.cursor==3)
			        {
			           tradeInput= appState.input;
			           // The timer is created only while tradeTimer is null, so repeated paints
			           // reuse one task instead of stacking a new one every frame.
			           if(tradeTimer == null)
			           {
			        	   tradeTimer = new Timer();
			        	   StockOpTask task = new StockOpTask(display,12,appState.pageCode);                                  
			        	   try{
			        		   // First run after 100 ms, then every 100 ms, with the same task
			        		   // built from display, 12 and the current page code.
			        		   tradeTimer.schedule(task ,100,100);
			        	   }catch(Exception e)
			        	   {
			        		   // If scheduling throws, the shown text falls back to tradeInput and
			        		   // tradeTimer is cleared, so the next paint tries to create the
			        		   // timer again.
			        		   tradeMasked = tradeInput;
			        		   tradeTimer = null;
			        	   }
			           }
			           g.drawString(tradeMasked+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
			        }
			        else
			        {
			           // Without focus the same timer setup runs, so the masked text keeps being
			           // drawn even when the cursor is on another row.
			           if(tradeTimer == null)
			           {
			        	   tradeTimer = new Timer();
			        	   StockOpTask task = new StockOpTask(display,12,appState.pageCode);                                  
			        	   try{
			        		   tradeTimer.schedule(task ,100,100);
			        	   }catch(Exception e)
			        	   {
			        		   tradeMasked = tradeInput;
			        		   tradeTimer = null;
			        	   }
			           }
			           g.drawString(tradeMasked, 2, offset + 1, Graphics.BOTTOM|Graphics.LEFT); 
			        }  
			       return;
		 }
		 
			// Page 561 shows one detail record: selectionIndex picks the value row, offset by one
			// because labels[0] holds the headings.
			if(appState.pageCode==561)
		    {
		    	appState.selectedRow = selectionIndex;
				drawLabelsAndValues(g,labels[0],labels[selectionIndex+1],0);
				return;
		    }
		    else if(appState.pageCode==161 || appState.pageCode==621)
		    {
		    	appState.dirty = true;
			    // itemH is the width of one label plus 2 pixels; it serves as the x where values
			    // start, and itemH*3 bounds the underline and the focus box. For a label 60 pixels
			    // wide, itemH is 62, values start at x=62 and the line runs from 62 to 186.
			    int itemH = font.stringWidth("转账币种:") + 2;

			    offset += rowH;
		      
			    // The focus box spans the whole row from x=0 to itemH*3 and from offset-rowH down
			    // to offset, so it encloses both the label and the value.
			    if(appState.cursor==1)
			    {                       //画选中边框
			        g.setColor(Theme.borderColors[Session.colorIndex]);
			        g.drawRect(0,offset-rowH,itemH*3,rowH);
			    }
			    g.setColor(Theme.colors[Session.colorIndex]);
		        // Page 621 takes its bank names from bankNamesAlt and page 161 from bankNames,
		        // both indexed by the same bankIndex.
		        if(appState.pageCode==621)
		        	 g.drawString(Theme.bankNamesAlt[bankIndex], itemH, offset, Graphics.BOTTOM|Graphics.LEFT);
		        else
		        	 g.drawString(Theme.bankNames[bankIndex], itemH, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawString("转账银行:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawLine(itemH, offset, itemH*3, offset);
		        
		        offset += rowH;
		        // Cursor 4 is the bank password row; its focus box is drawn before the colour is
		        // reset, so the text does not take the border colour.
		        if(appState.cursor==4)
		        {
		               	g.setColor(Theme.borderColors[Session.colorIndex]);
		               	g.drawRect(0,offset-rowH,itemH*3,rowH);
		               	// The raw input is kept in bankInput, while what is drawn is bankMasked.
		               	bankInput = appState.input;
		               	g.setColor(Theme.colors[Session.colorIndex]);
		        	if(bankTimer == null)
		               {
		            	   bankTimer = new Timer();
		            	   StockOpTask task3 = new StockOpTask(display,13,appState.pageCode);
		            	   try
		            	   {
		            		   // Scheduling errors are ignored here and bankTimer stays set, so
		            		   // unlike the trade timer there is no retry on a later paint.
		            		   bankTimer.schedule(task3 ,100,100);
		            	   } catch(Exception e)
		            	   {
		            	   }
		               }   
		               g.drawString(bankMasked+"|", itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);         
		        }
		        else
		        { 
		           if(bankTimer==null)
		           {	   
		        	   bankTimer = new Timer();
					   StockOpTask task3 = new StockOpTask(display,13,appState.pageCode);
					   try
					   {
						   bankTimer.schedule(task3 ,100,100);
					   } catch(Exception e)
					   {
					   }
		           }
		           g.drawString(bankMasked, itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);      
		        }
		        g.drawString("银行密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawLine(itemH, offset, itemH*3, offset);
		        
		        // The note is split into lines that fit the screen width, and each line gets its
		        // own row below the password field.
		        Vector notes = fillOptionArrays("注：一些银行不支持余额查询，请谨慎使用。", getWidth());
		        int size = notes.size();
		        for(int i=0;i<size;i++)
		        {
		        	offset += rowH;
		        	g.setColor(Theme.noteColors[Session.colorIndex]);
		        	g.drawString((String)notes.elementAt(i), 2, offset, Graphics.BOTTOM|Graphics.LEFT);
		        }
		        
		        return;    
		    }
		    else if(appState.pageCode==159 || appState.pageCode==160)
		    {
		    	last_cursor = appState.cursor;
		    	appState.dirty = true;
		    	
			    // Transfer pages 159 and 160 share the currency, bank and amount rows and differ
			    // only in the label and handling of the fourth, password row.
			    int itemH = font.stringWidth("转账币种:") +2;
			    offset += rowH;
			     
			    if(appState.cursor == 1)
			    {                       //画选中边框
			        g.setColor(Theme.borderColors[Session.colorIndex]);
			        g.drawRect(0,offset-rowH,itemH*3,rowH);
			    }
		        g.setColor(Theme.colors[Session.colorIndex]);
		        g.drawString(Theme.currencies[currencyIndex], itemH, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawString("转账币种:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		        g.drawLine(itemH, offset, itemH*3, offset);
		        
		        offset += rowH;		        
		        if(appState.cursor == 2)
		        {                       //画选中边框
		            g.setColor(Theme.borderColors[Session.colorIndex]);
		            g.drawRect(0,offset-rowH,itemH*3,rowH);
		        }
		        g.setColor(Theme.colors[Session.colorIndex]);
		        g.drawString(Theme.bankNames[bankIndex], itemH, offset, Graphics.BOTTOM|Graphics.LEFT);           
		        g.drawString("转账银行:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);	        
		        g.drawLine(itemH, offset, itemH*3, offset);
		        
		        offset += rowH;
		        if(appState.cursor == 3)
		        {
		           g.setColor(Theme.borderColors[Session.colorIndex]);
		           g.drawRect(0,offset-rowH,itemH*3,rowH);	           
				   // The amount is stored in fieldA and also in transferState.transferValue, so
				   // the transfer state holds whatever is typed while this field has focus.
				   fieldA = appState.input;
		           transferState.transferValue = fieldA = appState.input;
		           g.setColor(Theme.colors[Session.colorIndex]);
		           g.drawString(fieldA+"|", itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);           
		        }
		        else
		        	g.drawString(fieldA, itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);           		       
		        g.drawString("转账金额:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
				g.drawLine(itemH, offset, itemH*3, offset);
				
				// Page 160 shows the password row with a fund password label, and every other code
				// in this branch gets the bank password layout below.
				if(appState.pageCode != 159)
				{
					offset += rowH;
					if(appState.cursor == 4)
		            {
						// At cursor 4 transferState.transferValue takes the password input,
						// replacing the amount stored there at cursor 3.
						transferState.transferValue = bankInput = appState.input;
						if(bankTimer == null)
			            {
							bankTimer = new Timer();
							StockOpTask task3 = new StockOpTask(display,13,appState.pageCode);
			                try
			                {
			                	bankTimer.schedule(task3 ,100,100);
			                } catch(Exception e)
			                {
			                }
			            }   
				        g.setColor(Theme.borderColors[Session.colorIndex]);
				        g.drawRect(0,offset-rowH,itemH*3,rowH);
				        bankInput = appState.input;
				        g.setColor(Theme.colors[Session.colorIndex]);
				        g.drawString(bankMasked+"|", itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);           
		            }
					else if(appState.cursor==3)
						{ 
						    if(bankTimer==null)
						    {		    
			                    bankTimer = new Timer();
				                StockOpTask task3 = new StockOpTask(display,13,appState.pageCode);
				                try
				                {
				                   bankTimer.schedule(task3 ,100,100);
				                } catch(Exception e)
				                {
				                }
			                }
					         g.drawString(bankMasked, itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);
						}
					else   
					  g.drawString(bankInput, itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);
					         
					if(appState.pageCode==160)
						g.drawString("资金密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
					else
			            g.drawString("转账密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
					g.drawLine(itemH, offset, itemH*3, offset);
				}
				else
				{
					// The page 159 row always draws bankMasked, whatever the cursor, with the
					// caret added only at cursor 4.
					offset += rowH;
					if(appState.cursor == 4)
		            {
						transferState.transferValue = bankInput = appState.input;
						if(bankTimer == null)
			            {
							bankTimer = new Timer();
							StockOpTask task3 = new StockOpTask(display,13,appState.pageCode);
			                try
			                {
			                	bankTimer.schedule(task3 ,100,100);
			                } catch(Exception e)
			                {
			                }
			            }   
				        g.setColor(Theme.borderColors[Session.colorIndex]);
				        g.drawRect(0,offset-rowH,itemH*3,rowH);
				        g.setColor(Theme.colors[Session.colorIndex]);
				        g.drawString(bankMasked+"|", itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);         
		            }
					else
		            {
						if(bankTimer == null)
						{
							bankTimer = new Timer();
							StockOpTask task3 = new StockOpTask(display,13,appState.pageCode);
							try
				            {
				               bankTimer.schedule(task3 ,100,100);
				            } catch(Exception e)
				            {
				            }
						}
						g.drawString(bankMasked, itemH, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		            }
					g.drawString("银行密码:", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
					g.drawLine(itemH, offset, itemH*3, offset);
				}
			   return;
		    }
		    else if(appState.pageCode == 509 || appState.pageCode ==507 || appState.pageCode==508 || appState.pageCode == 600 ||appState.pageCode == 626 || appState.pageCode == 627 )
		    {
		    	// Date query pages draw start and end dates in two rows; drawLabelRow returns the
		    	// new offset, and the values are placed itemH+10 to the right with TOP anchoring,
		    	// unlike the other branches.
		    	int itemH = font.stringWidth("起始日期: ");
		    	offset = drawLabelRow(g,offset,"起始日期: ",itemH,10); 
		    	g.setColor(Theme.accentColors[Session.colorIndex]);
		    	if(appState.cursor == 1)
		    	{
		    		// Cursor 1 edits the start date in fieldA and cursor 2 the end date in fieldB;
		    		// the field without focus keeps its last text.
		    		fieldA = appState.input;
		    		g.drawString(fieldA+"|", itemH+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	}
		    	else
		    		g.drawString(fieldA, itemH+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	
		    	offset += rowH;
		    	offset = drawLabelRow(g,offset,"结束日期: ",itemH,10);
		    	g.setColor(Theme.accentColors[Session.colorIndex]);
		    	if(appState.cursor == 2)
		    	{
		    		fieldB = appState.input;
		    		g.drawString(fieldB+"|", itemH+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	}
		    	else
		    		g.drawString(fieldB, itemH+10, offset+1, Graphics.TOP|Graphics.LEFT);
		    	
			   return;
		    }
		    else if(appState.pageCode == 501 || appState.pageCode == 502)
		    {
		    	appState.dirty = true;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	// A one-row frame is drawn just under the top, and its text colour depends on
		    	// whether the page is 501 or 502.
		    	g.drawRect(1,offset+1,contentWidth-3,rowH);
		    	offset += rowH;
		    	if( appState.pageCode == 501)
		    	{
		    		g.setColor(Theme.focusColors[Session.colorIndex]);
		    	}
		    	else
		    	{
		    		g.setColor(Theme.editColors[Session.colorIndex]);
		    	}
		    	
		    	if(appState.cursor == 1)
		    	{
		    		// Typing is capped at 6 characters by cutting appState.input itself, so a
		    		// seventh key press is dropped: "1234567" becomes "123456" in both the input
		    		// and fieldA.
		    		if(appState.input.length()>6)
		    		{
		    			appState.input = appState.input.substring(0,6);
		    		}
		    		fieldA = appState.input;
		    		g.drawString(fieldA+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	else
		    	{
		    		g.drawString(fieldA, 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	
			   return;
		    }
		    else if(appState.pageCode ==519 || appState.pageCode ==523 )
		    {
		    	// Order entry (519 and 523) draws a price box and a latest-price box side by side,
		    	// each half of contentWidth, followed by quantity, stock code and the available
		    	// quantity.
		    	appState.dirty = true;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	offset += rowH;
				g.drawString("价格", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("最新价", contentWidth/2, offset, Graphics.BOTTOM|Graphics.LEFT);
		    	g.drawRect(1,offset, contentWidth/2,rowH);
		    	g.drawRect(contentWidth/2,offset, contentWidth/2 -5, rowH);
		    	offset += rowH;
		    	g.drawString(latestPrice, contentWidth/2+3, offset, Graphics.BOTTOM|Graphics.LEFT);
		    	
		    	if(appState.cursor == 1)
		    	{
		    		// Only fieldA is cut to 10 characters; appState.input keeps its full length,
		    		// so anything past 10 is just not shown.
		    		if(appState.input.length()>10)
		    		{
		    			fieldA = appState.input.substring(0,10);
		    		}
		    		else
		    		{
		    			fieldA = appState.input;
		    		}
		    		g.drawString(fieldA+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	else
		    	{
		    		g.drawString(fieldA, 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    	}

		    	offset += rowH;
		    	drawTextRow(g,"数量",offset);
		    	offset += rowH;
		    	if(appState.cursor == 2)
		    	{
		    		fieldB = appState.input;
		    		g.drawString(fieldB+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT); 
		    	}
		    	else
		    	{
		    		g.drawString(fieldB, 2, offset+1, Graphics.BOTTOM|Graphics.LEFT); 
		    	}

		    	offset += rowH;
		    	g.drawString("股票代码:"+stockCode,0,offset+1,Graphics.BOTTOM|Graphics.LEFT);

		    	offset += rowH;
		    	// Page 519 labels navigator.availableNum as the quantity that can be bought and
		    	// page 523 as the quantity that can be sold.
		    	if(appState.pageCode == 519)
		    		g.drawString("可买数量:"+navigator.availableNum ,0,offset+1,Graphics.BOTTOM|Graphics.LEFT);
		    	else
		    		g.drawString("可卖数量:"+navigator.availableNum ,0,offset+1,Graphics.BOTTOM|Graphics.LEFT);
		    	
			   return;	    	
		    }
		    else if (appState.pageCode==597 || appState.pageCode==520 || appState.pageCode==524 || appState.pageCode==527 || appState.pageCode==577 || appState.pageCode==578)
		    {
		    	// Lists draw nothing when items is null or empty or the page index is negative.
		    	if(appState.items==null || appState.items.size()<=0 || appState.page<0)
		    		return;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	for(int i=0;i<rowsPerPage;i++)
		    	{
					// Rows are paged: index = page*rowsPerPage + i. With rowsPerPage 5 and page 2
					// the loop asks for items 10 to 14, and with 12 items it stops after drawing
					// 10 and 11.
					int index = appState.page*rowsPerPage+i;
					offset += rowH;
					if(index>=appState.items.size())
						break;
					g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	return;
		    }
		    else if(appState.pageCode == 517 || appState.pageCode == 612 || appState.pageCode ==902 || (appState.pageCode>=503 && appState.pageCode<=506) || appState.pageCode == 508 || appState.pageCode == 510 || appState.pageCode==548 || appState.pageCode ==516 || appState.pageCode == 610 )
		    {
		    	// Page 505 shows one record from labels using selectedRow; when selectedRow is
		    	// past the last record, a row of an empty label and four "0" values is drawn
		    	// instead.
		    	if(appState.pageCode==505)
		    	{
					if(appState.selectedRow <labels.length-1)
					{
						drawLabelsAndValues(g,labels[0],labels[appState.selectedRow+1],0);
						return;
					}
					else
					{
						String[] val = {"","0","0","0","0"};
						drawLabelsAndValues(g,labels[0],val,0);
					}
		    	}
		    	else
		    	{
		    		// With no items loaded the quote list is drawn instead of paged rows.
		    		if(appState.items == null)
		    		{
		    			this.drawQuoteList(g);
		    			return;
		    		}
		        	g.setColor(Theme.colors[Session.colorIndex]);
		        	for(int i=0;i<rowsPerPage;i++)
		        	{
		    			int index = appState.page*rowsPerPage+i;
		    			offset += rowH;
		    			if(index>=appState.items.size())
		    				break;		
		    			g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		        	}
		        	return;
		    	}
		    }
		    else if(appState.pageCode == 518 || appState.pageCode == 522 || appState.pageCode == 598)
		    {
		    	// Exceptions from tradeContext.paint are caught and printed so the paint call
		    	// still ends normally; page 598 passes Theme.altIcon and the others Theme.icon.
		    	try
		    	{
		    		   	appState.dirty = true;
			    		if(appState.pageCode == 598)
			    			tradeContext.paint(g,Theme.altIcon);
			    		else
				    		tradeContext.paint(g,Theme.icon);
		    	}catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    	return; 
		    }
		    else if(appState.pageCode == 522 || appState.pageCode == 528 ||appState.pageCode ==529 ||appState.pageCode ==560 || appState.pageCode == 817)
		    {
		    	if(appState.items == null || appState.items.size()<=0 || appState.page<0)
		    		return;
		    	g.setColor(Theme.colors[Session.colorIndex]);

		    	// The highlight is drawn before offset grows, so drawHighlight gets the top of the
		    	// row that the text below then fills.
		    	for(int i=0;i<rowsPerPage;i++)
		    	{
		    		int index = appState.page*rowsPerPage+i;
					if(appState.selectedRow==index)
						drawHighlight(g,offset,1);
					offset += rowH;
		    		// The highlight check comes before the bounds check, so a selectedRow exactly
		    		// one past the last item still gets a highlight on an empty row.
		    		if(index>=appState.items.size())
		    			break;
		    		g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	// Page 560 then lists text from "/code/connect.code", split to contentWidth, 10
		    	// pixels below the list, stepping by the font height instead of rowH.
		    	if(appState.pageCode==560)
		    	{
		        //连接参数显示
		        offset += 10;
		        Vector params = new Vector();
		        
		        // When the split gives null, nothing more is drawn.
		        if(((params = fillOptionArrays(loader.ReadFile("/code/connect.code"),contentWidth)) == null))
		        	return;
		        for(int i=0;i<params.size();i++){
		        	g.drawString((String)params.elementAt(i),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		        	offset += font.getHeight();
		        	}
		    	}
		    	return;
		    }
		    else if(appState.pageCode ==526)
		    {
		    	if(appState.items == null || appState.items.size()<=0 || appState.page<0)
		    		return;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	// Same paged, highlighted list as above, for page 526 alone.
		    	for(int i=0;i<rowsPerPage;i++)
		    	{
		    		int index = appState.page*rowsPerPage+i;
		    		if(appState.selectedRow==index)
						drawHighlight(g,offset,1);
					offset += rowH;
		    		if(index>=appState.items.size())
		    			break;
		    		g.drawString((String)appState.items.elementAt(index),0,offset, Graphics.BOTTOM|Graphics.LEFT);
		    	}
		    	return;
		    }
		    else if(appState.pageCode ==513)
			{
		    	g.setColor(Theme.colors[Session.colorIndex]);
				// The menu is drawn from Theme.menuItems with no paging, so all entries are laid
				// out even if they run past the screen bottom.
				for(int i=0;i<Theme.menuItems.length;i++)
				{
					if(appState.selectedRow==i)
						drawHighlight(g,offset,1);
					offset += rowH;
					g.drawString(Theme.menuItems[i], 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
				}
				return;
				}
			else if(appState.pageCode ==555)
			{
				appState.dirty = true;
		    	last_cursor = appState.cursor;
		    // Here itemH is measured on a two-label string, giving a wider label column for the
		    // account type row.
		    int itemH = font.stringWidth("转账:转账:") + 2;
		    offset += rowH;
		    // accountIndex is reset to 0 when it is at or past the number of account names, so
		    // stepping past the end wraps to the first.
		    if(navigator.accountName==null ||accountIndex>=navigator.accountName.length)
		    	accountIndex = 0;
		    // In this form focus starts at cursor 0, and the focus box covers the full content
		    // width.
		    if(appState.cursor == 0)
		    {                       //画选中边框
		        g.setColor(Theme.borderColors[Session.colorIndex]);
		    	g.drawRect(0,offset-rowH,contentWidth-1,rowH);
		    }
		    g.setColor(Theme.colors[Session.colorIndex]);
		    g.drawString(navigator.accountName[accountIndex]+">", itemH+5, offset, Graphics.BOTTOM|Graphics.LEFT);
		    
		    g.drawString("账号类型:<", 1, offset, Graphics.BOTTOM|Graphics.LEFT);
		    g.drawLine(itemH, offset, contentWidth-1, offset);
		    
		    offset = drawInfoLines(g,offset,"交易账号","");

		    // The trade password rows appear only when loader.showPasswordField is set; otherwise
		    // the form ends after the account lines.
		    if(loader.showPasswordField){
		    offset += rowH;
		    drawTextRow(g,"交易密码",offset);

		    offset += rowH;
		    if(appState.cursor == 2)
		    {
		    	// When the password field has focus, last_cursor is set to 3 instead of the actual
		    	// cursor value 2.
		    	last_cursor = 3;
		        tradeInput = appState.input;
		        if(tradeTimer==null)
		        {
		        	tradeTimer = new Timer();
		        	StockOpTask task2 = new StockOpTask(display,12,appState.pageCode);
		            try{
		            	tradeTimer.schedule(task2 ,100,100);
		            }catch(Exception e)
		            {}
		        }
		        g.drawString(tradeMasked+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		    }
		    else
		    {
		        if(tradeTimer==null)
		        {
		        	tradeTimer = new Timer();
		        	StockOpTask task2 = new StockOpTask(display,12,appState.pageCode);
		            try{
		            	tradeTimer.schedule(task2 ,100,100);
		            }catch(Exception e)
		            {}
		        }
		        g.drawString(tradeMasked,2,offset+1, Graphics.BOTTOM|Graphics.LEFT);
			}
		}
			return;
		    }    
		    else if(appState.pageCode ==557)
		    {
		    	appState.dirty = true;
		    	g.setColor(Theme.colors[Session.colorIndex]);
		    	// When loginState.passwordRequired is set, two info lines are drawn; otherwise one
		    	// password label and the masked login input follow, fed by loginTimer.
		    	if(loginState.passwordRequired)
		        {       
		           offset = drawInfoLines(g,offset,"交易密码","密码");
		        }
		        else
		        {     
		        	offset += rowH;
		        	drawTextRow(g,"交易密码",offset);

		        	offset += rowH;
		            // fieldA takes the raw input and last_cursor is updated on every paint of this
		            // layout, while the drawn text is loginMasked with a caret always shown.
		            fieldA = appState.input;
		            last_cursor = appState.cursor;
		            if(loginTimer==null)
		            {	
		                loginTimer = new Timer();
		                StockOpTask task1 = new StockOpTask(display,10,appState.pageCode);
		                try
		                {
		                   loginTimer.schedule(task1 ,100,100);
		                } catch(Exception e)
		                {
		                }
		            }
		            g.drawString(loginMasked+"|", 2, offset+1, Graphics.BOTTOM|Graphics.LEFT);
		        }
			return;  
		    }
			else if((appState.pageCode ==515 || appState.pageCode==546 || appState.pageCode==566 ||appState.pageCode==521||appState.pageCode==525) && appState.forwardPending)
			{
				navigator.DisplayForward(display);			
			}
	}
}
