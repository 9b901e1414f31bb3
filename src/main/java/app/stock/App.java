package app.stock;

import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class App extends MIDlet implements CommandListener
{
	public Command ComOk=new Command("确定",Command.OK,0);
	public Command ComCancel=new Command("返回",Command.CANCEL,1);
	public Command regCmd = new Command("注册",Command.HELP, 2);
	public Command SelCmd=new Command("选项",Command.OK,0);
	public Command JiHuoCmd=new Command("选项",Command.OK,0);

	
	private static App instance;
	private static SettingsForm requestCanvas;
	private static Form errorForm;
	public static String errorMsg="";
	public static String errorMP="";
	
	public static void setErrorMobile(String rstr){
		errorMP += (String)(rstr + "\r\n");
	}
	
	public static App GetIns()
	{
		App ins = instance;
		return ins;		
	}


	public App()
	{
	    isPWChecked = false;
	    Jylogin = false;
	    isReg = false;
	    ifRequest = true;
	    mobileType = "0";
	    instance = this;
	}
	private boolean isStarted=false;
	/**
	 * Runs the first-time setup only once. Later resumes re-show the screen saved by pauseApp.
	 * Config load errors are ignored, so the key tables and images are built from whatever
	 * defaults the config holds.
	 */
	public void startApp()
	{
		if(!isStarted)
		{
			isStarted=true;
			App app=GetIns();
			try
			{
				ConfigManager.getInstance().loadMain();
			}
			catch(Exception e)
			{
			}
		  	TradeCanvas.keyTable = TradeCanvas.buildKeyTable(ConfigManager.getInstance().keyBoard);
		  	TradeCanvas.altKeyTable = TradeCanvas.buildKeyTable(ConfigManager.getInstance().altKeyBoard);
		  	
 		    loadImages();
	    	ConfigManager config = ConfigManager.getInstance(); 
		    if(config.pendingSetup)
		    {
		    	app.SetRequest(560);
		    }
		    else if(config.serverAddress != null && config.serverAddress.length() > 0)
		    {
		    	Display.getDisplay(app).setCurrent(new SplashCanvas());
		    }
		    else
		    {
		    
		    	// Finding both logo images picks start request 801. If either is missing, the
		    	// exception path shows the home screen instead.
		    	try {
                    Image img = Image.createImage("/res/logo1.png");
                    img = Image.createImage("/res/logo2.png");
					
                   	GetIns().SetRequest(801);
				} catch (Exception e) {
				 
                   	// The post-increment means the disclaimer dialog appears only while
                   	// sessionType was at most 0 before this start.
                   	GetIns().SetFirstRequest((ConfigManager.getInstance().sessionType++) <= 0);
				}
		
		    }
		}
		else
		{
			instance.ShowCanvas(pausedCanvas);
		}
	}		
	public void pauseApp()
	{
		pausedCanvas=Display.getDisplay(instance).getCurrent();
	}
	public void destroyApp(boolean unconditional)
	{
		try 
		{
			NetworkClient.getClient(false).close();
			ConfigManager.getInstance().flushErrorLog();		
		} 
		catch(Exception e)
		{		
		}
	}
	public void commandAction(Command command, Displayable displayable)
	{
		if(displayable == errorForm)
		{
		    ShowCanvas(requestCanvas);
		}
		else if(displayable == requestCanvas)
		{
			// Commands on the settings form are ignored until isExpired() returns true.
			if(!requestCanvas.isExpired())	return;
			if(command == ComOk)
			{
				if(!requestCanvas.submit())
				{ 
					String errorMessage = requestCanvas.errorMessage;					
					errorForm = new Form("错误信息");
					errorForm.append(errorMessage);
					AddCom(errorForm);
					ShowCanvas(errorForm);
				}
			}
			else if(command==regCmd){
				
                     requestCanvas.saveMobileCode();
                    SetRequest(300);
                    return;
            }
			else
			{
				requestCanvas.onClose();
				DisplayForward(requestCanvas);
			}
		}
		else if((CurrentCanvas instanceof TradeCanvas))
		{
		    TradeCanvas screen = ((TradeCanvas)CurrentCanvas);
		    // OK acts as the star key, any other command as the pound key
		    int value = (command == ComOk)?42:35;
		    screen.handleKey2(value);
		} 
	}
	public static void Update()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	public static void DoExit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	/**
	 * Shows the home state. When bRequest is true it also opens the disclaimer dialog, which
	 * assumes that SetRequest(0) left a TradeCanvas as CurrentCanvas.
	 */
	public void SetFirstRequest(boolean bRequest)
	{
		SetRequest(0);	
		if(bRequest)
		{
			((TradeCanvas)CurrentCanvas).showDialog("免责条款",
					ConfigManager.getInstance().readResourceUtf16("/code/duty.code"),(byte)(0),(byte)(1));
		}	
	}

	private static Displayable pausedCanvas;
	public static Displayable CurrentCanvas;
	public static Displayable CurrentMainCanvas;
	private static void loadImages()
	{
		try
		{
			ImageWait = Image.createImage("/res/wait1.png");
		    Codes.leftImage = Image.createImage("/res/left1.png");
		    Codes.rightImage = Image.createImage("/res/right1.png");
		}
		catch(Exception e)
		{
		}
	}
	public Image getImage(int id){
		try
		{
			Image rrr=null;
			// imageLog records the start and end of each load, so a failed or hanging load can be
			// located afterwards.
			Codes.imageLog += "*Start"+id;
			rrr= Image.createImage("/res/" + id + ".png");
			Codes.imageLog += "*End"+id;
			return rrr;
		}
		catch(Exception e)
		{
			Codes.imageLog += "imgid=null" + id;
			return null;
		}
	}
	public Image getImageMenu(int menuid){
		try
		{
			return Image.createImage("/res/" + menuid + "z.png");
		}
		catch(Exception e)
		{
			return null;
		}
	}
	public static Image ImageSelect;
	public static Image ImageUnSelect;
	public static Image[] ImageArrows;
	public static Image ImageArrows3;
	public static Image[][] ImageUpDown;
	public static Image[] ImageMenu;
	public static Image[] ImageJyFlag;
	public static Image ImageWait;

    public void AddCom(Displayable displayable){
		displayable.setCommandListener(this);
		displayable.addCommand(ComCancel);
		displayable.addCommand(ComOk);
	}
    
	private void showRequestCanvas(int code)
	{
			requestCanvas = new SettingsForm(code, CurrentCanvas);
			AddCom(requestCanvas);
			// The register command is added to form 408 only while registerState is 0.
			if(code==408){
				if (ConfigManager.registerState == 0) {
					requestCanvas.addCommand(regCmd);
				}
			}
			
			ShowCanvas(requestCanvas);
	}
	
	/**
	 * Switches to the screen for requestCode. Setting codes 300, 401..409 and 410..432 open a
	 * SettingsForm; 624 and 625 do so only after the password check; 408 also sets up a login
	 * screen. All other codes build a RequestState on the shared TradeCanvas and relink its next
	 * chain, which serves as the back history, based on the state shown before.
	 */
	public final void SetRequest(int requestCode)
	{
		switch(requestCode)
		{
		    case 408:
			{
		        TradeCanvas.resetTrade();
		        TradeCanvas.activeScreen.loginScreen = new LoginScreen(requestCode);
			}
			break;
			  
			case 624:
			case 625:
				if (isPWChecked) {
					showRequestCanvas(requestCode);
					return;
				}
				break;
		case 300:   	
		case 401:   
		case 402:   
		case 403:   
		case 404:   
		case 406:   
		case 407:   
		case 409:
			TradeCanvas.resetTrade();
		        showRequestCanvas(requestCode);
			return;
		}
		if(requestCode >= 410 && requestCode <= 432)
		{
		    TradeCanvas.resetTrade();
			showRequestCanvas(requestCode);
			return;
		}
		TradeCanvas canvas = null;
		try
		{
			if(CurrentCanvas instanceof TradeCanvas)
				canvas = (TradeCanvas)CurrentCanvas;
			else    CurrentCanvas = canvas = new TradeCanvas();

			RequestState forward = TradeCanvas.currentState;
			TradeCanvas.clearCache();
        				
			RequestState state = canvas.createRequest(requestCode);
			// Relinking is done only when moving to a different state. When re-entering the same
			// state, its chain is kept.
			if(forward != null && forward != state)
			{
				switch(state.code)
				{
				// Home state 0 clears the back history.
				case 0:	
					state.setNext(null);
					break;
					
				case 1:
				case 2:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 11:
				case 30:
				case 203:
				case 212:
					{
						RequestState last = state, p = forward;
						while(p != null)
						{
							// Skip the filler states 4, 209 and 6 found in the back chain and move
							// forward past them before comparing codes. If p becomes null here,
							// the next line throws and the catch below reports the error.
							if(p.code == 4 || p.code == 209 || p.code == 6)	
								p = forward = p.next();
							// When the same code is already further back, splice it out. State 11
							// keeps the earlier 11 node as its successor; the other codes take the
							// node after it, so the screen appears only once in the back chain.
							if(p.code == state.code)
							{
								if(state.code == 11)
									last.setNext(p);
								else	last.setNext(p.next());
								break;
							}
							last = p;
							p = p.next();
						}
						// If no earlier node has the same code, the whole previous chain becomes
						// the back chain.
						if(p == null)
							state.setNext(forward);
					}
					break;                              
				case 9:
				case 4:
				case 6:
				case 209:
					// Back links from states 9, 4, 6 and 209 skip any leading 4 or 209 nodes, so
					// going back never lands on one of these filler screens.
					while(forward.code == 4 || forward.code == 209)
						forward = forward.next();
					state.setNext(forward);
					break;                              
					
				case 556:
					{
						// Walk back from forward while nodes are optional, stopping at a 550 or
						// 551 node. State becomes the node where the walk ends, which may be null.
						// The stack s is filled here but never popped.
						RequestState p = forward;
						Stack s = new Stack();
						while((p = p.next()) != null)
						{
							if(p.code != 555 && p.code != 554 && p.code != 553 && p.code != 552)
							s.push(p);
							
							if(p.code == 550 || p.code == 551) break;
							
							if(!p.optional) break;
						}
						state = p;
					}
					break;
					
				case 551:
					{
						RequestState p = forward;
						Stack s = new Stack();
						// Collect the back chain, leaving out 500 nodes, until a 550 or 551 node
						// or a required node is reached. The 550 or 551 node itself is skipped.
						// Popping the stack then relinks the collected nodes in their first order,
						// ahead of whatever p was left pointing at.
						if(p != null && p.code != 500)	s.push(p);
						while((p = p.next()) != null)
						{
							if(p.code != 500)
							{
								if(p.code == 550 || p.code == 551) 
								{
								    p = p.next();
								    break;
								}
							    s.push(p);
							}
							
							if(!p.optional) break;
						}
						// Popping rebuilds the list in its first order. For example, if A and B
						// were pushed and p is C, the result is A -> B -> C with the skipped nodes
						// dropped.
						while(!s.isEmpty())
						{
							RequestState tag = (RequestState)s.pop();
							tag.setNext(p);
							p = tag;
						}
						state.setNext(p);
					}
					break;
						
				case 546: 
					// State 546 keeps its own next link when coming from 545 or 560. Otherwise it
					// skips over the current screen.
					if(forward.code == 545 || forward.code == 560){
						;
					} else {
						state.setNext(forward.next());
		        	}		
		        		        	
					break;
				case 560:
					if(forward.code == 545)
						;
					else state.setNext(forward.next());
					break;                              
				case 545: 
					state.setNext(forward.next());
		        
					break;  

				// after linking, code 500 also runs the generic rules below
				case 500: 
					{
					    // Two 500s in a row: link past the current one so no duplicate is stacked.
					    // The break only leaves case 500 here.
					    if ((forward.code == 500))
					    {
					        state.setNext(forward.next()); 
					        break;
					    }
						RequestState p = forward;
						Stack s = new Stack();
						s.push(p);
						// Copy optional nodes up to the next 500 node, dropping that node. Then
						// rebuild them in order and hang the result under the new state. With no
						// break after this block, execution falls through into default, which can
						// overwrite this link.
						while((p = p.next()) != null)
						{
							if(p.code != 500)
							s.push(p);
							  else {
						        p = p.next();
							    break;
					             }
							
							if(!p.optional) break;
						}
						while(!s.isEmpty())
						{
							RequestState tag = (RequestState)s.pop();
							tag.setNext(p);
							p = tag;
						}
						state.setNext(p);
					}

				default:                            
				// Password screens 624 and 625 always return to exactly the screen they were
				// opened from.
				if(state.code == 624 || state.code == 625)
					state.setNext(forward);
				else if(forward.code == 901)
				{
					// Coming from 901, skip it, and skip one more node unless that node is the
					// home state 0. A null after 901 throws here and is reported by the catch
					// below.
					RequestState p = forward.next();
					if(p.code != 0) p = p.next();
					state.setNext(p);
				}
				else if(forward.code == 301 && state.code != 301)
				{
				    // Leaving a 301 node: walk back to the first optional node that is not another
				    // 301. If the walk runs off the end, state keeps its own link.
				    RequestState p = forward;
				    do
				    {
				        if((p = p.next()) == null)
                            		    break;
                            	    }while(!p.optional || p.code == 301);		  
				    if(p != null)
				        state.setNext(p);
				}
				else if(forward.code == 577 && state.code != 577)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.next()) == null)
                            		    break;
                            	    }while(!p.optional || p.code == 577);		  
				    if(p != null)
				        state.setNext(p);
				}
				else if(forward.code == 561 && state.code == 561)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.next()) == null)
                            		    break;
                            	    }while(!p.optional || p.code == 561);		  
				    if(p != null)
				        state.setNext(p);
				}
				else if(forward.code == 11 && state.code != 11)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.next()) == null)
                            		    break;
                            	    }while(!p.optional || p.code == 11);		  
				    if(p != null)
				        state.setNext(p);
				}
				else if(forward.code == 7 && state.code != 7)
				{            				    
			            RequestState p = forward;
				    Stack s = new Stack();
				    s.push(p);
				    while((p = p.next()) != null)
    			            {
        			        if(p.code != 204 && p.code != 212)
				            {
				                if(p.code == 7)
					        {
					            p = p.next();
					            break;
					        }
					        s.push(p);
					    }

					    if(!p.optional) break;
				        }
				        while(!s.isEmpty())
			                {
					    RequestState tag = (RequestState)s.pop();
					    tag.setNext(p);
					    p = tag;
				        }
				        state.setNext(p);
				}
				else if(forward.code == 201 && state.code != 201)
				{
					RequestState p = forward;
					Stack s = new Stack();
					s.push(p);
					while((p = p.next()) != null)
					{
						if(p.code != 4)
					    {
							if(p.code == 201)
							{
								p = p.next();
								break;
							}
					        s.push(p);
					    }
						
						if(!p.optional) break;
					}
					while(!s.isEmpty())
					{
						RequestState tag = (RequestState)s.pop();
						tag.setNext(p);
						p = tag;
					}
					state.setNext(p);
				}
				else if(forward.code == 6 && state.code != 6)
				{
					RequestState p = forward;
					Stack s = new Stack();
					s.push(p);
					while((p = p.next()) != null)
					{
						if(p.code == 6)
						{
						    p = p.next();
						    break;
						}
						s.push(p);
						
						if(!p.optional) break;
					}
					while(!s.isEmpty())
					{
						RequestState tag = (RequestState)s.pop();
						tag.setNext(p);
						p = tag;
					}
					state.setNext(p);
				}
				else if(forward.code >= 550 && forward.code <= 558 && (state.code < 552 || state.code > 558))
				{
				    RequestState p = forward;
				    Stack s = new Stack();
				    if(p.code < 550 && p.code > 558) 
					  s.push(p);
				    while((p = p.next()) != null)
				    {
					if(p.code <= 558 && p.code >= 552)	
					    ;
				        else
				        {
				            if(p.code == 550 || p.code == 551) 
					    {
					        p = p.next();
					        break;
					    }
				            s.push(p);
			                }
					if(!p.optional) break;
				    }
				    while(!s.isEmpty())
				    {
				        RequestState tag = (RequestState)s.pop();
					tag.setNext(p);
					p = tag;
				    }
				    state.setNext(p);
				}
				else if(forward.code == 517 || forward.code == 507 && state.code != 517)
				{
					RequestState p = forward;
				    do
				    {
				        if((p = p.next()) == null)
                            		    break;
                            	    }while(!p.optional || p.code == 507);		  
				    if(p != null)
				        state.setNext(p);
				}
				else if(forward.code == 509 && state.code != 516)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.next()) == null)
                            		    break;
                            	    }while(!p.optional || p.code == 509);		  
				    if(p != null)
				        state.setNext(p);
				}
				else if(forward.code == 520 || forward.code == 529 && state.code != 528 ||
				    forward.code == 528 && state.code != 518 && state.code != 522)
				{
			            RequestState p = forward;
				    Stack s = new Stack();
				    while((p = p.next()) != null)
    			            {
        			        // The 518, 519, 528 and 529 screens are skipped. The walk stops after
        			        // a 501 or 504 node and drops that node.
        			        if(p.code == 519 || p.code == 518 || p.code == 529 || p.code == 528)	
					    ;
				            else
				            {
				                if(p.code == 501 || p.code == 504) 
					        {
					            p = p.next();
					            break;
					        }
				                s.push(p);
			                    }             
					    if(!p.optional) break;
				    }
				    while(!s.isEmpty())
				    {
				        RequestState tag = (RequestState)s.pop();
					tag.setNext(p);
					p = tag;
				    }
				    state.setNext(p);
				}
				else if(forward.code == 524)
				{
			            RequestState p = forward;
				    Stack s = new Stack();
				    while((p = p.next()) != null)
    			            {
        			        // The same pattern as the 520 case, but it skips 522, 523, 528 and 529
        			        // and stops at 502 or 504.
        			        if(p.code == 523 || p.code == 522 || p.code == 529 || p.code == 528) 
					    ;
				            else
				            {
				                if(p.code == 502 || p.code == 504) 
					        {
					            p = p.next();
					            break;
					        }
				                s.push(p);
			                    }         
					    if(!p.optional) break;
				    }
				    while(!s.isEmpty())
				    {
				        RequestState tag = (RequestState)s.pop();
					tag.setNext(p);
					p = tag;
				    }
				    state.setNext(p);
				}
				else if (forward.code == 526 || 
					((forward.code == 518 || forward.code == 522) && state.code == 9))
				{
					state.setNext(forward.next());
				}
				else
				    state.setNext(forward);
				break;	
			}
		}    
		    Codes.activeCanvas = canvas;	
			canvas.prepare();
			// Show and redraw only if the canvas is still on display and no nested SetRequest call
			// replaced currentState. State 813 is shown without refresh.
			if((CurrentCanvas == canvas || CurrentMainCanvas == canvas) && TradeCanvas.currentState == state)
			{
				ShowCanvas(canvas);
				    if (TradeCanvas.currentState.code != 813)
				{
					canvas.refresh();
				}
			}
		}
		catch(Exception e)
		{
		    // If the first cast fails, canvas is still null and this line throws a
		    // NullPointerException.
		    canvas.showError(e + "App.setRequest\r\n");				
		}
	}
	/**
	 * Handles going back from displayable. On a TradeCanvas it follows currentState.next() while
	 * applying per-code skip rules; from the settings form it returns to the parent TradeCanvas.
	 * Many branches re-enter SetRequest and return at once.
	 */
	public void DisplayForward(Displayable displayable)
	{
		if(displayable instanceof TradeCanvas)
		{
		    TradeCanvas canvas = (TradeCanvas)displayable;
		    // A switch that was deferred earlier runs instead of going back.
		    if(Codes.pendingSwitch)
		    {
		        Codes.pendingSwitch = false;
		        SetRequest(TradeCanvas.currentState.code);
		        return;
		    }
		    // With no history left, go to the home state.
		    if((TradeCanvas.currentState.next())==null){
		    	SetRequest(0);
		    	return;
		    }
		    		    

		    if(TradeCanvas.currentState.code == 302)
		    {
		        if(isCZPop)
		            isCZPop = false;
		        else if(TradeCanvas.currentState.next()!=null && TradeCanvas.currentState.code != TradeCanvas.currentState.next().code)
		            ;
		        else if(TradeCanvas.currentState.next()!=null){
		        	TradeCanvas.currentState = TradeCanvas.currentState.next();
		        	SetRequest(711);
		        }
		    }

		    if(TradeCanvas.currentState.code == 628 ||TradeCanvas.currentState.code == 629 )
		    {
		    	if((TradeCanvas.currentState.next())==null){
			    	
			    	SetRequest(104);
			    	return;
			    }
		    	this.direction="4";
		    	SetRequest(630);
		    	return;
		    }
		    else if(TradeCanvas.currentState.code == 630){		       
		    	while(TradeCanvas.currentState.code != 676)
		    	{
		    		if (TradeCanvas.currentState.next() == null) {
		    			break;
		    		} else {
		    			TradeCanvas.currentState = TradeCanvas.currentState.next();
		    		}
		    	}
		       
		        Codes.activeCanvas = canvas;
		        
		        canvas.prepare();
				canvas.refresh();
				return;
		    } else if(TradeCanvas.currentState.code == 676){		    	
		    	while(TradeCanvas.currentState.code != 0)
		    	{
		    		if (TradeCanvas.currentState.next() == null) {
		    			break;
		    		} else {
		    			TradeCanvas.currentState = TradeCanvas.currentState.next();
		    		}
		    	}
		       
		        Codes.activeCanvas = canvas;
		        
		        canvas.prepare();
				canvas.refresh();
				return;
		    }
		    int code = TradeCanvas.currentState.code;
		    if((code == 209 || code == 4) && canvas.pendingRefresh)
		    {
		        canvas.pendingRefresh = false;
				canvas.refresh();
				return;
		    }
		    if(code == 606)
	        {  
	            TradeCanvas.currentState = TradeCanvas.currentState.next();
	        }

		    if(code == 555)
		    {
		        SetRequest(550);
		        return;
		    }
		    
		    if(code == 500)
		    {
		        SetRequest(0);
		        return;
		    }
			
		    if(code == 566 || code == 515)
		    {
		        if(isPwdOk)
		        {
		            isPwdOk = false;
		            TradeCanvas.currentState = TradeCanvas.currentState.next();
		        }
		    }		    

		    // Runs of 814 and 815 are skipped together. This loop dereferences next() without a
		    // null check, so a run that reaches the end of the chain throws.
		    if(code == 814 && TradeCanvas.currentState.next().code  == 815)
		    	    while(TradeCanvas.currentState.next().code  == 814 || TradeCanvas.currentState.next().code  == 815)
		    	    {
		    	        if(TradeCanvas.currentState.next() != null)
		    	    	    TradeCanvas.currentState = TradeCanvas.currentState.next();
		    	    }
		    else if(code == 814 && TradeCanvas.currentState.next().code  == 813)
		        if(TradeCanvas.countMatches(ConfigManager.quoteHeader, (char)0x0D) <= 1)
		        {
		        	TradeCanvas.currentState = TradeCanvas.currentState.next();
		        }

			if (code == 518 || code == 522)
			{
				if (TradeCanvas.activeScreen.softKeys.leftKey != null)
					TradeCanvas.activeScreen.softKeys.leftKey.setAction(null);
				if (TradeCanvas.activeScreen.softKeys.rightKey != null)
					TradeCanvas.activeScreen.softKeys.rightKey.setAction(null);
			}
		    
		    // The cache is cleared before every ordinary step back, so the next screen reloads its
		    // data.
		    TradeCanvas.clearCache();
		    if(TradeCanvas.currentState.next() != null)
		    	TradeCanvas.currentState = TradeCanvas.currentState.next();
		    
		    // From 596, walk forward to a 500 node. This assumes one exists; otherwise next()
		    // returns null and the loop throws.
		    if(code == 596)
		    	while(TradeCanvas.currentState.code != 500)
		    	{
		    		TradeCanvas.currentState = TradeCanvas.currentState.next();
		    	}
		    
		    if(code == 550 && TradeCanvas.currentState.next() != null && TradeCanvas.currentState.code == 238)
                TradeCanvas.currentState = TradeCanvas.currentState.next();
		    
		    if(code == 901 || code == 408)
            {  
                TradeCanvas.currentState = TradeCanvas.currentState.next();
            }
		    
		    if(code == 546 && !isSavePW)
		    {
		    	SetRequest(408);
		    	return;
		    }
		    
            if(code == 550)
                while((TradeCanvas.currentState.code == 518 || TradeCanvas.currentState.code == 522) && TradeCanvas.currentState.next() != null)
                {
                     TradeCanvas.currentState = TradeCanvas.currentState.next();
                }

		    if(code == 9 && (TradeCanvas.currentState.code == 2 || TradeCanvas.currentState.code == 10))
		    {

		        TradeCanvas.mode = TradeCanvas.savedMode;
		        SetRequest(TradeCanvas.currentState.code);
		        return;
		    }

		    if(TradeCanvas.currentState.code == 9 && TradeCanvas.currentState.next()!=null)
		    {  
				 TradeCanvas.currentState = TradeCanvas.currentState.next();
		    }
		    if (code == 518 || code == 522)
            {
        	   while((TradeCanvas.currentState.code == 518 || TradeCanvas.currentState.code == 522) && TradeCanvas.currentState.next() != null)
                   {
                       TradeCanvas.currentState = TradeCanvas.currentState.next();
                   }
            }
		    if(code == 521 || code == 525)
		    {
		        if(TradeCanvas.currentState.code != 500)
		        {  
		        	SetRequest(500);
		        	return;
		        }  
		    }
		    else if(code == 550 && TradeCanvas.currentState.code == 512)
		    {
		        if(!Jylogin)
		        {
		            SetRequest(0);
		        	return;
		        }
		    }
		    if(TradeCanvas.currentState.target.compareTo("zjlc") == 0)
		    {
		        TradeCanvas.mode = TradeCanvas.defaultMode;
		        TradeCanvas.currentState.target = "";
		    }
		    
		    if(TradeCanvas.currentState.code == 560)
		    {
		        TradeCanvas.currentState = TradeCanvas.currentState.next();
		    }
            
		    TradePacket.nextId = TradeCanvas.currentState.packetId;
		    
		    // For most codes, skip any further nodes with the same code so going back leaves that
		    // screen in one step. Codes 705, 301, 302, 303 and 11 allow stepping back through the
		    // repeats one at a time; 303 does so only while kind is 3.
		    if(code != 705 && code != 301 && code != 303 && code != 302 && code != 11) 
		    	while(code == TradeCanvas.currentState.code)
		    	{
		    	    if(TradeCanvas.currentState.next() != null)
		    		TradeCanvas.currentState = TradeCanvas.currentState.next();
		    	    else break;
		    	}
		    else if(code == 303 && TradeCanvas.currentState.kind == 3)
		    {
		        while(code == TradeCanvas.currentState.code && TradeCanvas.currentState.kind == 3)
		    	{
		    	    if(TradeCanvas.currentState.next() != null)
		    		TradeCanvas.currentState = TradeCanvas.currentState.next();
		    	    else break;
		    	}
		    }
		    
		    TradeCanvas.currentState.changed = false;
		    if(TradeCanvas.currentState.code == 0)
		    {
		    	canvas.panel.posX = TradeCanvas.currentState.posX;
		    	canvas.panel.width = TradeCanvas.currentState.width;
		    }
		    else if(TradeCanvas.currentState.code == 152|| TradeCanvas.currentState.code == 104)
		    	canvas.panel.posX = canvas.homePosX;
		    else
		    {
		    	canvas.panel.posX = canvas.panel.width = 0;
		    }
		    canvas.panel.visible = false;

		    // The trade home screen 500 without a trade login goes to 550 instead.
		    if(TradeCanvas.currentState.code == 500 && !Jylogin)
		    {
		    	canvas.panel.posX = canvas.panel.width = 0;
		        SetRequest(550);
		        return;
		    }
		    
		    // If the next node is 4 or 209, move past the filler states. Otherwise, states 624,
		    // 625 and 706 are rebuilt through SetRequest.
		    if(TradeCanvas.currentState.next()!=null && (TradeCanvas.currentState.next().code == 4|| TradeCanvas.currentState.next().code == 209))
		    {
			while(TradeCanvas.currentState.code == 4 || TradeCanvas.currentState.code == 209)
			{  
			    TradeCanvas.currentState = TradeCanvas.currentState.next();
			}
		    }
		    else
		    {
		        if(TradeCanvas.currentState.code == 624 || TradeCanvas.currentState.code == 625 || TradeCanvas.currentState.code == 706)
		        {
				        SetRequest(TradeCanvas.currentState.code);
				        return;
		        }
		    }
		    if(TradeCanvas.currentState.code == 303)
		    {
		        if(TradeCanvas.currentState.target.compareTo("zjlc") == 0)
		        {
		            infoID="zjlc";
		            TradeCanvas.infoCode = "zjlc";
		        }
		        else
		        {
		            
		            if(TradeCanvas.currentState.index < 0)
		            {    
			        	TradeCanvas.infoCode = infoID = TradeCanvas.currentState.target;
		            }
		        
		            else if(TradeCanvas.currentState.targets.length>TradeCanvas.currentState.index)
		        	    {   
			         	TradeCanvas.infoCode = infoID = TradeCanvas.currentState.targets[TradeCanvas.currentState.index];	
		        	    }
		
		            InfoPage = (byte)TradeCanvas.currentState.index;
		            // A JHFUND.0. page with no index falls back to page 0.
		            if(InfoPage<0 && TradeCanvas.currentState.code ==303 && TradeCanvas.currentState.target.equals("JHFUND.0.") && TradeCanvas.currentState.kind ==3)
		            	InfoPage = 0;
		        }
		    }
		    gTitle = TradeCanvas.currentState.title;         
			if(code == 527)
			{
				   TradeCanvas.currentState = TradeCanvas.currentState.next();
			}  
		    Codes.activeCanvas = canvas;	
		
		    if(TradeCanvas.currentState.code == 0)
		   	 TradeCanvas.currentState.clearOnEnter = false;
		    if(TradeCanvas.currentState.code == 238 && TradeCanvas.currentState.next()!=null)
		    	 TradeCanvas.currentState = TradeCanvas.currentState.next();
		    
		    if(TradeCanvas.currentState.code == 303)
		    {
			canvas.applyCode(TradeCanvas.currentState.code);
		    }
		    canvas.prepare();
		    
	            if(TradeCanvas.currentState.code != 813)
		    {
		    	canvas.refresh();
		    }
		    return;	
		}
		else if(displayable == requestCanvas)
		{
			CurrentCanvas = requestCanvas.parentScreen;
			TradeCanvas canvas = (TradeCanvas)requestCanvas.parentScreen;
			if(TradeCanvas.currentState.code ==  104 || TradeCanvas.currentState.code ==  152)
				canvas.panel.posX = canvas.homePosX;
			canvas.applyCode(TradeCanvas.currentState.code);
			canvas.dirty = true;
			
			this.ShowCanvas(CurrentCanvas);
			canvas.refresh();
		}
	}
	/**
	 * A displayable that is already the main canvas, and is not the current one, stays tracked as
	 * main. Anything else becomes CurrentCanvas before it is shown.
	 */
	public void ShowCanvas(Displayable displayable)
	{
		if(displayable != CurrentCanvas && displayable == CurrentMainCanvas)
		    CurrentMainCanvas = displayable;
		else	CurrentCanvas = displayable;
		Display.getDisplay(instance).setCurrent(displayable);
	}
	
	
	public Displayable GetCurrentCanvas()
	{
		return CurrentCanvas;
	}
	
  


	  public static boolean isJunHengOK = false;
	  public static String mobileType;
	  public static String mobileRMS;
	  public static String mobileCode;
	  public static boolean isSavePW;
	  public static boolean isPWChecked;
	  public static byte temppm ;
	  public static boolean Jylogin;
	  public static boolean IQlogin;
	  public static boolean IQcancel;
	  public static boolean ifRequest;
	  public static boolean isReg;
	  public static boolean isnull = false;
	  public static boolean isPwdOk = false;
	  public static boolean readType;
	  public static boolean isDisplay;
	  public String gTitle;
	  public String PageFooter;
	  public String infoID="";
	  public byte InfoPage=-1;
	  public static boolean isCZPop;
	  public boolean busy = false;

	  public int ShowType;
	  
	  public QuoteRecord[] _stockVector;
	  public QuoteRecord[] stock;

	  public String[] InfoId;
	  public String[] accountType;
	  public String[] accountName;
	  public String[] lableName;
	  public String price = "";

	  public String availableNum;
	  public String dealAccountName = "",dealAccountType;
	  public String dealNum;
	  public String dealPrice;
	  public String direction;
	  public boolean isrefreshstockcode = true;
	  public String stockprice = "";
	  
	  public int stockIndex;
	  public int accountIndex;
	  public int contractIndex;
	  public String BankDirection;
	  public String BANKPASSWORD="";
	  public String needCheck;
	  public String BANKVOLUME;
	  public String BankIndent;
	  public String MONEYTYPE;
	  public String FetchPassword="";
	  
	  public int drawIndex;
	  public int startPos = 0;
	  public String commBatchEntrust;

	  public int appendIndex;
	  
	public int SelfTotle;
	public int RankTotle;
	public String[][] SelfStock;
	public int[] SelfStockColor;
	public int SelfSortStartPos;
	public String[][] RankStock;
	public int[] RankStockColor;

	  public int style;
	    
}
