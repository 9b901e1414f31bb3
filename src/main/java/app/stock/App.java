/*
 * Runs the MIDlet life cycle and routes every screen change of the program through one shared
 * parent chain of RequestState objects. startApp loads configuration, key tables and images once
 * and then picks the first screen. SetRequest either opens a SettingsForm for form-style codes or
 * asks a TradeCanvas for a new RequestState and relinks that state's parent against the previous
 * Codes.formState. DisplayForward walks the same chain back, skipping or replacing screens by
 * code. Navigation state lives in static fields here and in Codes (formState, activeCanvas), so
 * SetRequest and DisplayForward call each other and rely on ShowCanvas keeping CurrentCanvas up to
 * date.
 */
package app.stock;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as the MIDlet and as the command listener for the settings form and its error form;
 * commands arriving while a TradeCanvas is current are turned into key presses.
 */
public class App extends MIDlet implements CommandListener
{
	/**
	 * ComOk and ComCancel are attached to forms by AddCom; commandAction tells them apart by
	 * identity, so each instance must be reused rather than recreated.
	 */
	public Command ComOk=new Command("确定",Command.OK,0);
	public Command ComCancel=new Command("返回",Command.CANCEL,1);
	public Command regCmd = new Command("注册",Command.HELP, 2);
	public Command SelCmd=new Command("选项",Command.OK,0);
	public Command JiHuoCmd=new Command("选项",Command.OK,0);

	
	/**
	 * Set by the constructor and cleared by Update and DoExit, after which GetIns returns null.
	 */
	private static App instance;
	/**
	 * Only the most recent form is kept; commandAction compares displayables against it, so a form
	 * replaced by a later showRequestCanvas call no longer reacts to commands.
	 */
	private static SettingsForm requestCanvas;
	private static Form errorForm;
	public static String errorMsg="";
	public static String errorMP="";
	
	/**
	 * Each call appends one line ending in CRLF, so two calls with "a" and "b" leave errorMP as
	 * "a\r\nb\r\n".
	 */
	public static void setErrorMobile(String line){
		errorMP += line + "\r\n";
	}
	
	public static App GetIns()
	{
		return instance;		
	}


	/**
	 * Sets the static login and request flags to their starting values and publishes this
	 * instance, which startApp and the static helpers reach through GetIns.
	 */
	public App()
	{
	    isPWChecked = false;
	    Jylogin = false;
	    isReg = false;
	    ifRequest = true;
	    mobileType = "0";
	    instance = this;
	}
	/**
	 * Lets startApp tell the first launch from a resume after pauseApp.
	 */
	private boolean isStarted=false;
	public void startApp()
	{
		if(!isStarted)
		{
			isStarted=true;
			App app=GetIns();
			try
			{
				// A failed config load is ignored, so startup continues with whatever values
				// ConfigManager already holds.
				ConfigManager.getInstance().loadConfig();
			}
			catch(Exception e)
			{
			}
		  	// Builds the primary and alternate key tables from the two shortcut key sets; this
		  	// runs after the config load and before any TradeCanvas is created.
		  	TradeCanvas.keyTable = TradeCanvas.buildKeyTable(TradeCanvas.shortcutKeys[0]);
		  	TradeCanvas.altKeyTable = TradeCanvas.buildKeyTable(TradeCanvas.shortcutKeys[1]);
		  	
 		    // Images are loaded before the first screen is chosen, because the canvases draw from
 		    // these static fields.
 		    loadImages();
	    	ConfigManager config = ConfigManager.getInstance(); 
		    if(config.quickStart)
		    {
		    	// Quick start goes straight to request 560 and skips the splash screen.
		    	app.SetRequest(560);
		    }
		    else if(config.serverAddress != null && config.serverAddress.length() > 0)
		    {
		    	Display.getDisplay(app).setCurrent(new SplashCanvas());
		    }
		    else
		    {
		    
		    	try {
                    // Loading the two logo resources works as a test: if both exist, request 801
                    // is shown; if either is missing, the exception path opens the home screen
                    // instead.
                    Image img = Image.createImage("/res/logo1.png");
                    img = Image.createImage("/res/logo2.png");
					
                   	GetIns().SetRequest(801);
				} catch (Exception e) {
				 
                   	// The post-increment compares the old sessionType: with 0 the disclaimer
                   	// dialog is shown and the field becomes 1; with 1 or more it is not shown.
                   	GetIns().SetFirstRequest((ConfigManager.getInstance().sessionType++) <= 0);
				}
		
		    }
		}
		else
		{
			// On resume, the screen saved by pauseApp is shown again instead of starting over.
			instance.ShowCanvas(pausedCanvas);
		}
	}		
	public void pauseApp()
	{
		// Remembers what was on display so startApp can restore it after the pause.
		pausedCanvas=Display.getDisplay(instance).getCurrent();
	}
	public void destroyApp(boolean unconditional)
	{
		try 
		{
			// Network and log cleanup are in one try, so if clear() throws, the error log is not
			// flushed.
			NetworkClient.getInstance(false).clear();
			ConfigManager.getInstance().flushErrorLog();		
		} 
		catch(Exception e)
		{		
		}
	}
	public void commandAction(Command command, Displayable displayable)
	{
		// Any command on the error form returns to the settings form that produced it.
		if(displayable == errorForm)
		{
		    ShowCanvas(requestCanvas);
		}
		else if(displayable == requestCanvas)
		{
			// Commands are ignored until the form reports isExpired() as true.
			if(!requestCanvas.isExpired())	return;
			if(command == ComOk)
			{
				// On a failed submit, a new error form carrying the form's errorMessage is built,
				// given OK and Cancel, and shown; commandAction later sends it back to
				// requestCanvas.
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
				
                     // The mobile code is saved before request 300 replaces requestCanvas with a
                     // new form.
                     requestCanvas.saveMobileCode();
                    SetRequest(300);
                    return;
            }
			else
			{
				// Any command other than OK and register closes the form and returns to its parent
				// screen through DisplayForward.
				requestCanvas.onClose();
				DisplayForward(requestCanvas);
			}
		}
		else if((CurrentCanvas instanceof TradeCanvas))
		{
		    // Dispatches on the static CurrentCanvas, not on the displayable that sent the
		    // command.
		    TradeCanvas screen = ((TradeCanvas)CurrentCanvas);
		    // OK acts as the star key, any other command as the pound key
		    int value = (command == ComOk)?Canvas.KEY_STAR:Canvas.KEY_POUND;
		    screen.handleKey2(value);
		} 
	}
	/**
	 * Destroys the app the same way DoExit does; instance is null afterwards, so GetIns must not
	 * be used again.
	 */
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
	 * Opens the home request 0 first, so CurrentCanvas is the TradeCanvas the disclaimer dialog is
	 * shown on.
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
	/**
	 * Each group of images sits in its own try or loader, so a missing file leaves only that field
	 * null.
	 */
	private static void loadImages()
	{
		// The three images share one try: if wait1.png is missing, leftImage and rightImage are
		// not assigned either.
		try
		{
			ImageWait = Image.createImage("/res/wait1.png");
		    Codes.leftImage = Image.createImage("/res/left1.png");
		    Codes.rightImage = Image.createImage("/res/right1.png");
		}
		catch(Exception e)
		{
		}
		// The list and menu images are read through getImage/getImageMenu, which return null
		// for a missing file; indexes 0/1 of the per-theme arrays follow ConfigManager.firstValue.
		ImageSelect = instance.getImage(1);
		ImageUnSelect = instance.getImage(2);
		ImageArrows = new Image[2];
		// Only the first two entries of each inner array are filled here; index 2 stays null.
		ImageUpDown = new Image[2][3];
		for(int t = 0; t < 2; t++)
		{
			ImageArrows[t] = instance.getImage(3 + t);
			// the buy/sell marks of the tick list (colour 0 up, 1 down): /res/up1.png, down1.png,
			// up2.png and down2.png per theme
			try
			{
				ImageUpDown[t][0] = Image.createImage("/res/up" + (t + 1) + ".png");
				ImageUpDown[t][1] = Image.createImage("/res/down" + (t + 1) + ".png");
			}
			catch(Exception e)
			{
			}
		}
		ImageJyFlag = new Image[2];
		ImageJyFlag[0] = instance.getImage(20);
		ImageJyFlag[1] = instance.getImage(21);
		// Only the home menu icons found without a gap are kept; with none, ImageMenu stays null
		// and the menus are drawn as numbered lists.
		int menuCount = 0;
		// The icon count is bounded by the number of titles in the first menu title table; for
		// example, with 0z.png and 1z.png present and 2z.png missing, ImageMenu holds two images
		// even if 3z.png exists.
		Image[] menuImages = new Image[QuoteConfig.menuTitleTables[0].length];
		while(menuCount < menuImages.length && (menuImages[menuCount] = instance.getImageMenu(menuCount)) != null)
			menuCount++;
		if(menuCount > 0)
		{
			ImageMenu = new Image[menuCount];
			System.arraycopy(menuImages, 0, ImageMenu, 0, menuCount);
		}
	}
	/**
	 * Appends progress markers to Codes.imageLog, giving "*Start5*End5" for a loaded image 5 and
	 * "*Start5imgid=null5" for a missing one.
	 */
	public Image getImage(int id){
		try
		{
			Image image=null;
			Codes.imageLog += "*Start"+id;
			image= Image.createImage("/res/" + id + ".png");
			Codes.imageLog += "*End"+id;
			return image;
		}
		catch(Exception e)
		{
			Codes.imageLog += "imgid=null" + id;
			return null;
		}
	}
	/**
	 * Menu icons are named by index with a "z" suffix, such as /res/0z.png; a missing file gives
	 * null, which ends the loop in loadImages.
	 */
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

    /**
     * Registers this app as the listener and adds Cancel and OK, which commandAction relies on to
     * route form commands.
     */
    public void AddCom(Displayable displayable){
		displayable.setCommandListener(this);
		displayable.addCommand(ComCancel);
		displayable.addCommand(ComOk);
	}
    
	/**
	 * The new form remembers CurrentCanvas as its parent screen, which DisplayForward returns to
	 * when the form closes.
	 */
	private void showRequestCanvas(int code)
	{
			requestCanvas = new SettingsForm(code, CurrentCanvas);
			AddCom(requestCanvas);
			if(code==408){
				// The register command is added only for code 408 and only while
				// ConfigManager.registerState is 0.
				if (ConfigManager.registerState == 0) {
					requestCanvas.addCommand(regCmd);
				}
			}
			
			ShowCanvas(requestCanvas);
	}
	
	public final void SetRequest(int requestCode)
	{
		switch(requestCode)
		{
		    // Builds the login screen on the active canvas and then falls through to the general
		    // TradeCanvas path below.
		    case 408:
			{
		        TradeCanvas.resetTrade();
		        Codes.activeCanvas.loginScreen = new LoginScreen(requestCode);
			}
			break;
			  
			case 624:
			case 625:
				// Codes 624 and 625 open a form only when the password was already checked;
				// otherwise they are handled as ordinary canvas requests.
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
		// Codes 410 through 432 inclusive are also form requests, for example 420.
		if(requestCode >= 410 && requestCode <= 432)
		{
		    TradeCanvas.resetTrade();
			showRequestCanvas(requestCode);
			return;
		}
		TradeCanvas canvas = null;
		try
		{
			// Reuses the current TradeCanvas when there is one, so the new state joins the
			// existing chain; otherwise a new canvas becomes CurrentCanvas.
			if(CurrentCanvas instanceof TradeCanvas)
				canvas = (TradeCanvas)CurrentCanvas;
			else    CurrentCanvas = canvas = new TradeCanvas();

			// The state shown before this request; the switch below decides which node becomes the
			// new state's parent.
			RequestState forward = Codes.formState;
			TradeCanvas.clearCache();
        				
			RequestState state = canvas.createRequest(requestCode);
			// Relinking is skipped on the first request and when createRequest returned the state
			// already shown.
			if(forward != null && forward != state)
			{
				switch(state.screenCode)
				{
				case 0:	
					state.setParent(null);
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
						// Walks up from forward looking for an earlier node with the same screen
						// code, stepping past one 4, 209 or 6 node at a time; if found, that
						// earlier screen is cut out of the chain (for code 11, the nodes in
						// between are cut and it stays); if none matches, the new state hangs off
						// forward.
						RequestState last = state, p = forward;
						while(p != null)
						{
							if(p.screenCode == 4 || p.screenCode == 209 || p.screenCode == 6)	
								p = forward = p.getParent();
							if(p.screenCode == state.screenCode)
							{
								if(state.screenCode == 11)
									last.setParent(p);
								else	last.setParent(p.getParent());
								break;
							}
							last = p;
							p = p.getParent();
						}
						if(p == null)
							state.setParent(forward);
					}
					break;                              
				case 9:
				case 4:
				case 6:
				case 209:
					// Screens 4 and 209 in front of forward are skipped, so the new state's parent
					// is the first ancestor with another code.
					while(forward.screenCode == 4 || forward.screenCode == 209)
						forward = forward.getParent();
					state.setParent(forward);
					break;                              
					
				case 556:
					{
						RequestState p = forward;
						Stack s = new Stack();
						while((p = p.getParent()) != null)
						{
							if(p.screenCode != 555 && p.screenCode != 554 && p.screenCode != 553 && p.screenCode != 552)
							s.push(p);
							
							if(p.screenCode == 550 || p.screenCode == 551) break;
							
							if(!p.optional) break;
						}
						state = p;
					}
					break;
					
				case 551:
					{
						RequestState p = forward;
						Stack s = new Stack();
						if(p != null && p.screenCode != 500)	s.push(p);
						while((p = p.getParent()) != null)
						{
							if(p.screenCode != 500)
							{
								if(p.screenCode == 550 || p.screenCode == 551) 
								{
								    p = p.getParent();
								    break;
								}
							    s.push(p);
							}
							
							if(!p.optional) break;
						}
						while(!s.isEmpty())
						{
							RequestState node = (RequestState)s.pop();
							node.setParent(p);
							p = node;
						}
						state.setParent(p);
					}
					break;
						
				case 546: 
					// When coming from 545 or 560, the parent set by createRequest is kept;
					// otherwise the new state replaces forward as a sibling under forward's
					// parent.
					if(forward.screenCode == 545 || forward.screenCode == 560){
						;
					} else {
						state.setParent(forward.getParent());
		        	}		
		        		        	
					break;
				case 560:
					if(forward.screenCode == 545)
						;
					else state.setParent(forward.getParent());
					break;                              
				case 545: 
					// 545 always replaces forward in the chain.
					state.setParent(forward.getParent());
		        
					break;  

				// after linking, code 500 also runs the generic rules below
				case 500: 
					{
					    // A 500 following a 500 replaces the earlier one instead of stacking on
					    // it.
					    if ((forward.screenCode == 500))
					    {
					        state.setParent(forward.getParent()); 
					        break;
					    }
						// Collects non-500 ancestors until an older 500 or a non-optional node,
						// then relinks them in their old order on top of the anchor, so the older
						// 500 is dropped from the chain.
						RequestState p = forward;
						Stack s = new Stack();
						s.push(p);
						while((p = p.getParent()) != null)
						{
							if(p.screenCode != 500)
							s.push(p);
							  else {
						        p = p.getParent();
							    break;
					             }
							
							if(!p.optional) break;
						}
						while(!s.isEmpty())
						{
							RequestState node = (RequestState)s.pop();
							node.setParent(p);
							p = node;
						}
						state.setParent(p);
					}

				default:                            
				// Codes 624 and 625 always stack directly on forward.
				if(state.screenCode == 624 || state.screenCode == 625)
					state.setParent(forward);
				else if(forward.screenCode == 901)
				{
					// Leaving 901 skips both 901 and its parent unless that parent is the home
					// state 0.
					RequestState p = forward.getParent();
					if(p.screenCode != 0) p = p.getParent();
					state.setParent(p);
				}
				else if(forward.screenCode == 301 && state.screenCode != 301)
				{
				    // Climbs to the first ancestor that is optional and not 301; if the chain ends
				    // first, the parent set by createRequest is kept.
				    RequestState p = forward;
				    do
				    {
				        if((p = p.getParent()) == null)
                            		    break;
                            	    }while(!p.optional || p.screenCode == 301);		  
				    if(p != null)
				        state.setParent(p);
				}
				else if(forward.screenCode == 577 && state.screenCode != 577)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.getParent()) == null)
                            		    break;
                            	    }while(!p.optional || p.screenCode == 577);		  
				    if(p != null)
				        state.setParent(p);
				}
				else if(forward.screenCode == 561 && state.screenCode == 561)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.getParent()) == null)
                            		    break;
                            	    }while(!p.optional || p.screenCode == 561);		  
				    if(p != null)
				        state.setParent(p);
				}
				else if(forward.screenCode == 11 && state.screenCode != 11)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.getParent()) == null)
                            		    break;
                            	    }while(!p.optional || p.screenCode == 11);		  
				    if(p != null)
				        state.setParent(p);
				}
				else if(forward.screenCode == 7 && state.screenCode != 7)
				{            				    
			            // Rebuilds the chain without the earlier 7 screen: nodes are collected up
			            // to the next 7 (skipping 204 and 212), then relinked. For example, with
			            // A(7), optional X and B(7) over Y, the result is state, A, X, Y, and B
			            // drops out.
			            RequestState p = forward;
				    Stack s = new Stack();
				    s.push(p);
				    while((p = p.getParent()) != null)
    			            {
        			        if(p.screenCode != 204 && p.screenCode != 212)
				            {
				                if(p.screenCode == 7)
					        {
					            p = p.getParent();
					            break;
					        }
					        s.push(p);
					    }

					    if(!p.optional) break;
				        }
				        while(!s.isEmpty())
			                {
					    RequestState node = (RequestState)s.pop();
					    node.setParent(p);
					    p = node;
				        }
				        state.setParent(p);
				}
				else if(forward.screenCode == 201 && state.screenCode != 201)
				{
					// Same rebuild as for 7, but it drops the earlier 201 screen and leaves out 4
					// nodes.
					RequestState p = forward;
					Stack s = new Stack();
					s.push(p);
					while((p = p.getParent()) != null)
					{
						if(p.screenCode != 4)
					    {
							if(p.screenCode == 201)
							{
								p = p.getParent();
								break;
							}
					        s.push(p);
					    }
						
						if(!p.optional) break;
					}
					while(!s.isEmpty())
					{
						RequestState node = (RequestState)s.pop();
						node.setParent(p);
						p = node;
					}
					state.setParent(p);
				}
				else if(forward.screenCode == 6 && state.screenCode != 6)
				{
					RequestState p = forward;
					Stack s = new Stack();
					s.push(p);
					while((p = p.getParent()) != null)
					{
						if(p.screenCode == 6)
						{
						    p = p.getParent();
						    break;
						}
						s.push(p);
						
						if(!p.optional) break;
					}
					while(!s.isEmpty())
					{
						RequestState node = (RequestState)s.pop();
						node.setParent(p);
						p = node;
					}
					state.setParent(p);
				}
				else if(forward.screenCode >= 550 && forward.screenCode <= 558 && (state.screenCode < 552 || state.screenCode > 558))
				{
				    RequestState p = forward;
				    Stack s = new Stack();
				    if(p.screenCode < 550 && p.screenCode > 558) 
					  s.push(p);
				    // Nodes 552 through 558 are left out, and an ancestor 550 or 551 ends the walk
				    // with its parent as anchor, so a new state outside 552 to 558 leaves the
				    // whole 550 group behind.
				    while((p = p.getParent()) != null)
				    {
					if(p.screenCode <= 558 && p.screenCode >= 552)	
					    ;
				        else
				        {
				            if(p.screenCode == 550 || p.screenCode == 551) 
					    {
					        p = p.getParent();
					        break;
					    }
				            s.push(p);
			                }
					if(!p.optional) break;
				    }
				    while(!s.isEmpty())
				    {
				        RequestState node = (RequestState)s.pop();
					node.setParent(p);
					p = node;
				    }
				    state.setParent(p);
				}
				else if(forward.screenCode == 517 || forward.screenCode == 507 && state.screenCode != 517)
				{
					RequestState p = forward;
				    do
				    {
				        if((p = p.getParent()) == null)
                            		    break;
                            	    }while(!p.optional || p.screenCode == 507);		  
				    if(p != null)
				        state.setParent(p);
				}
				else if(forward.screenCode == 509 && state.screenCode != 516)
				{
				    RequestState p = forward;
				    do
				    {
				        if((p = p.getParent()) == null)
                            		    break;
                            	    }while(!p.optional || p.screenCode == 509);		  
				    if(p != null)
				        state.setParent(p);
				}
				else if(forward.screenCode == 520 || forward.screenCode == 529 && state.screenCode != 528 ||
				    forward.screenCode == 528 && state.screenCode != 518 && state.screenCode != 522)
				{
			            RequestState p = forward;
				    Stack s = new Stack();
				    while((p = p.getParent()) != null)
    			            {
        			        if(p.screenCode == 519 || p.screenCode == 518 || p.screenCode == 529 || p.screenCode == 528)	
					    ;
				            else
				            {
				                if(p.screenCode == 501 || p.screenCode == 504) 
					        {
					            p = p.getParent();
					            break;
					        }
				                s.push(p);
			                    }             
					    if(!p.optional) break;
				    }
				    while(!s.isEmpty())
				    {
				        RequestState node = (RequestState)s.pop();
					node.setParent(p);
					p = node;
				    }
				    state.setParent(p);
				}
				else if(forward.screenCode == 524)
				{
			            RequestState p = forward;
				    Stack s = new Stack();
				    // Leaving 524 drops 523, 522, 529 and 528 ancestors up to a 502 or 504 anchor.
				    while((p = p.getParent()) != null)
    			            {
        			        if(p.screenCode == 523 || p.screenCode == 522 || p.screenCode == 529 || p.screenCode == 528) 
					    ;
				            else
				            {
				                if(p.screenCode == 502 || p.screenCode == 504) 
					        {
					            p = p.getParent();
					            break;
					        }
				                s.push(p);
			                    }         
					    if(!p.optional) break;
				    }
				    while(!s.isEmpty())
				    {
				        RequestState node = (RequestState)s.pop();
					node.setParent(p);
					p = node;
				    }
				    state.setParent(p);
				}
				else if (forward.screenCode == 526 || 
					((forward.screenCode == 518 || forward.screenCode == 522) && state.screenCode == 9))
				{
					// The new state replaces forward instead of stacking on it.
					state.setParent(forward.getParent());
				}
				else
				    state.setParent(forward);
				break;	
			}
		}    
		    // activeCanvas must point at the canvas before prepare(), which works from Codes
		    // state.
		    Codes.activeCanvas = canvas;	
			canvas.prepare();
			// Show and redraw only if the canvas is still on display and no nested SetRequest call
			// replaced formState. State 813 is shown without refresh.
			if((CurrentCanvas == canvas || CurrentMainCanvas == canvas) && Codes.formState == state)
			{
				ShowCanvas(canvas);
				    if (Codes.formState.screenCode != 813)
				{
					canvas.refresh();
				}
			}
		}
		catch(Exception e)
		{
		    // Errors are reported through the canvas together with the method name.
		    canvas.onError(e + "App.setRequest\r\n");				
		}
	}
	/**
	 * Handles going back from displayable. On a TradeCanvas it follows formState.getParent() while
	 * applying per-code skip rules; from the settings form it returns to the parent TradeCanvas.
	 * Many branches re-enter SetRequest and return at once.
	 */
	public void DisplayForward(Displayable displayable)
	{
		// Every TradeCanvas branch either re-enters SetRequest and returns, or moves
		// Codes.formState up the chain and then redraws the canvas in place.
		if(displayable instanceof TradeCanvas)
		{
		    TradeCanvas canvas = (TradeCanvas)displayable;
		    // A pending switch reruns the current state's own request instead of going back.
		    if(Codes.pendingSwitch)
		    {
		        Codes.pendingSwitch = false;
		        SetRequest(Codes.formState.screenCode);
		        return;
		    }
		    // At the root of the chain, going back opens the home request 0.
		    if((Codes.formState.getParent())==null){
		    	SetRequest(0);
		    	return;
		    }
		    		    

		    if(Codes.formState.screenCode == 302)
		    {
		        // isCZPop is consumed once; the next back press from 302 then applies the
		        // parent-equality rule.
		        if(isCZPop)
		            isCZPop = false;
		        else if(Codes.formState.getParent()!=null && Codes.formState.screenCode != Codes.formState.getParent().screenCode)
		            ;
		        else if(Codes.formState.getParent()!=null){
		        	Codes.formState = Codes.formState.getParent();
		        	SetRequest(711);
		        }
		    }

		    if(Codes.formState.screenCode == 628 ||Codes.formState.screenCode == 629 )
		    {
		    	if((Codes.formState.getParent())==null){
			    	
			    	SetRequest(104);
			    	return;
			    }
		    	// Leaving 628 or 629 sets direction "4" and opens 630 instead of going to the
		    	// parent.
		    	this.direction="4";
		    	SetRequest(630);
		    	return;
		    }
		    else if(Codes.formState.screenCode == 630){		       
		    	// Leaving 630 climbs to the nearest 676 (or the root) and redraws it without a new
		    	// request; leaving 676 does the same toward the home state 0.
		    	while(Codes.formState.screenCode != 676)
		    	{
		    		if (Codes.formState.getParent() == null) {
		    			break;
		    		} else {
		    			Codes.formState = Codes.formState.getParent();
		    		}
		    	}
		       
		        Codes.activeCanvas = canvas;
		        
		        canvas.prepare();
				canvas.refresh();
				return;
		    } else if(Codes.formState.screenCode == 676){		    	
		    	while(Codes.formState.screenCode != 0)
		    	{
		    		if (Codes.formState.getParent() == null) {
		    			break;
		    		} else {
		    			Codes.formState = Codes.formState.getParent();
		    		}
		    	}
		       
		        Codes.activeCanvas = canvas;
		        
		        canvas.prepare();
				canvas.refresh();
				return;
		    }
		    int code = Codes.formState.screenCode;
		    // When a refresh is pending on 209 or 4, going back only redraws the current screen
		    // and does not move.
		    if((code == 209 || code == 4) && canvas.pendingRefresh)
		    {
		        canvas.pendingRefresh = false;
				canvas.refresh();
				return;
		    }
		    if(code == 606)
	        {  
	            Codes.formState = Codes.formState.getParent();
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
			
		    // After a password check on 566 or 515, one extra level is skipped and the flag is
		    // cleared.
		    if(code == 566 || code == 515)
		    {
		        if(isPwdOk)
		        {
		            isPwdOk = false;
		            Codes.formState = Codes.formState.getParent();
		        }
		    }		    

		    // Runs of 814 and 815 are skipped together. This loop dereferences getParent() without a
		    // null check, so a run that reaches the end of the chain throws.
		    if(code == 814 && Codes.formState.getParent().screenCode  == 815)
		    	    while(Codes.formState.getParent().screenCode  == 814 || Codes.formState.getParent().screenCode  == 815)
		    	    {
		    	        if(Codes.formState.getParent() != null)
		    	    	    Codes.formState = Codes.formState.getParent();
		    	    }
		    else if(code == 814 && Codes.formState.getParent().screenCode  == 813)
		        if(TradePacket.countChar(ConfigManager.quoteHeader, (char)0x0D) <= 1)
		        {
		        	Codes.formState = Codes.formState.getParent();
		        }

			if (code == 518 || code == 522)
			{
				// The soft keys of 518 and 522 lose their actions before the screen is left.
				if (Codes.activeCanvas.softKeys.leftKey != null)
					Codes.activeCanvas.softKeys.leftKey.setAction(null);
				if (Codes.activeCanvas.softKeys.rightKey != null)
					Codes.activeCanvas.softKeys.rightKey.setAction(null);
			}
		    
		    TradeCanvas.clearCache();
		    // The general back step: the state moves to its parent unless it is already the root.
		    if(Codes.formState.getParent() != null)
		    	Codes.formState = Codes.formState.getParent();
		    
		    // From 596, walk forward to a 500 node. This assumes one exists; otherwise getParent()
		    // returns null and the loop throws.
		    if(code == 596)
		    	while(Codes.formState.screenCode != 500)
		    	{
		    		Codes.formState = Codes.formState.getParent();
		    	}
		    
		    if(code == 550 && Codes.formState.getParent() != null && Codes.formState.screenCode == 238)
                Codes.formState = Codes.formState.getParent();
		    
		    // 901 and 408 go up one more level on top of the general step.
		    if(code == 901 || code == 408)
            {  
                Codes.formState = Codes.formState.getParent();
            }
		    
		    // Leaving 546 without a saved password sends the user to login request 408.
		    if(code == 546 && !isSavePW)
		    {
		    	SetRequest(408);
		    	return;
		    }
		    
            if(code == 550)
                while((Codes.formState.screenCode == 518 || Codes.formState.screenCode == 522) && Codes.formState.getParent() != null)
                {
                     Codes.formState = Codes.formState.getParent();
                }

		    // Going from 9 back to 2 or 10 restores the saved drawing mode and reruns that request
		    // so its data is reloaded.
		    if(code == 9 && (Codes.formState.screenCode == 2 || Codes.formState.screenCode == 10))
		    {

		        TradeCanvas.mode = TradeCanvas.savedMode;
		        SetRequest(Codes.formState.screenCode);
		        return;
		    }

		    if(Codes.formState.screenCode == 9 && Codes.formState.getParent()!=null)
		    {  
				 Codes.formState = Codes.formState.getParent();
		    }
		    if (code == 518 || code == 522)
            {
        	   while((Codes.formState.screenCode == 518 || Codes.formState.screenCode == 522) && Codes.formState.getParent() != null)
                   {
                       Codes.formState = Codes.formState.getParent();
                   }
            }
		    if(code == 521 || code == 525)
		    {
		        if(Codes.formState.screenCode != 500)
		        {  
		        	SetRequest(500);
		        	return;
		        }  
		    }
		    else if(code == 550 && Codes.formState.screenCode == 512)
		    {
		        if(!Jylogin)
		        {
		            SetRequest(0);
		        	return;
		        }
		    }
		    if(Codes.formState.marketKey.compareTo("zjlc") == 0)
		    {
		        TradeCanvas.mode = TradeCanvas.defaultMode;
		        Codes.formState.marketKey = "";
		    }
		    
		    if(Codes.formState.screenCode == 560)
		    {
		        Codes.formState = Codes.formState.getParent();
		    }
            
		    // Restores the packet id of the state being returned to.
		    TradePacket.totalRows = Codes.formState.packetId;
		    
		    // Except for the listed codes, runs of the same screen are left together: from 5 over
		    // 5 over 3, the general step lands on the second 5 and this loop goes on to 3.
		    if(code != 705 && code != 301 && code != 303 && code != 302 && code != 11) 
		    	while(code == Codes.formState.screenCode)
		    	{
		    	    if(Codes.formState.getParent() != null)
		    		Codes.formState = Codes.formState.getParent();
		    	    else break;
		    	}
		    else if(code == 303 && Codes.formState.resultKind == 3)
		    {
		        while(code == Codes.formState.screenCode && Codes.formState.resultKind == 3)
		    	{
		    	    if(Codes.formState.getParent() != null)
		    		Codes.formState = Codes.formState.getParent();
		    	    else break;
		    	}
		    }
		    
		    Codes.formState.dirty = false;
		    // The home state gets back its saved panel position and width, 152 and 104 the canvas
		    // home position, and others a zero-width panel; the panel is hidden in every case.
		    if(Codes.formState.screenCode == 0)
		    {
		    	canvas.panel.posX = Codes.formState.posX;
		    	canvas.panel.width = Codes.formState.width;
		    }
		    else if(Codes.formState.screenCode == 152|| Codes.formState.screenCode == 104)
		    	canvas.panel.posX = canvas.homePosX;
		    else
		    {
		    	canvas.panel.posX = canvas.panel.width = 0;
		    }
		    canvas.panel.visible = false;

		    // Screen 500 is shown only after Jylogin is set; otherwise request 550 opens instead.
		    if(Codes.formState.screenCode == 500 && !Jylogin)
		    {
		    	canvas.panel.posX = canvas.panel.width = 0;
		        SetRequest(550);
		        return;
		    }
		    
		    // Stacked 4 and 209 states are skipped when the parent is also one of them; otherwise
		    // 624, 625 and 706 are reissued as fresh requests.
		    if(Codes.formState.getParent()!=null && (Codes.formState.getParent().screenCode == 4|| Codes.formState.getParent().screenCode == 209))
		    {
			while(Codes.formState.screenCode == 4 || Codes.formState.screenCode == 209)
			{  
			    Codes.formState = Codes.formState.getParent();
			}
		    }
		    else
		    {
		        if(Codes.formState.screenCode == 624 || Codes.formState.screenCode == 625 || Codes.formState.screenCode == 706)
		        {
				        SetRequest(Codes.formState.screenCode);
				        return;
		        }
		    }
		    if(Codes.formState.screenCode == 303)
		    {
		        if(Codes.formState.marketKey.compareTo("zjlc") == 0)
		        {
		            infoID="zjlc";
		            Codes.fundCode = "zjlc";
		        }
		        else
		        {
		            
		            // A negative index takes the id from marketKey; otherwise targets[index] is
		            // used when in range. InfoPage keeps the index cast to a byte, so -1 stays -1
		            // unless the JHFUND.0. rule sets it to 0.
		            if(Codes.formState.index < 0)
		            {    
			        	Codes.fundCode = infoID = Codes.formState.marketKey;
		            }
		        
		            else if(Codes.formState.targets.length>Codes.formState.index)
		        	    {   
			         	Codes.fundCode = infoID = Codes.formState.targets[Codes.formState.index];	
		        	    }
		
		            InfoPage = (byte)Codes.formState.index;
		            if(InfoPage<0 && Codes.formState.screenCode ==303 && Codes.formState.marketKey.equals("JHFUND.0.") && Codes.formState.resultKind ==3)
		            	InfoPage = 0;
		        }
		    }
		    gTitle = Codes.formState.title;         
			if(code == 527)
			{
				   Codes.formState = Codes.formState.getParent();
			}  
		    Codes.activeCanvas = canvas;	
		
		    // The home state is entered again without clearing its content.
		    if(Codes.formState.screenCode == 0)
		   	 Codes.formState.clearOnEnter = false;
		    if(Codes.formState.screenCode == 238 && Codes.formState.getParent()!=null)
		    	 Codes.formState = Codes.formState.getParent();
		    
		    if(Codes.formState.screenCode == 303)
		    {
			canvas.applyCode(Codes.formState.screenCode);
		    }
		    canvas.prepare();
		    
	            if(Codes.formState.screenCode != 813)
		    {
		    	canvas.refresh();
		    }
		    return;	
		}
		else if(displayable == requestCanvas)
		{
			// Returns to the screen the form was opened from; the cast requires that screen to be
			// a TradeCanvas.
			CurrentCanvas = requestCanvas.parentScreen;
			TradeCanvas canvas = (TradeCanvas)requestCanvas.parentScreen;
			// 104 and 152 put the panel back at the canvas home position.
			if(Codes.formState.screenCode ==  104 || Codes.formState.screenCode ==  152)
				canvas.panel.posX = canvas.homePosX;
			canvas.applyCode(Codes.formState.screenCode);
			// The canvas is marked dirty so it redraws fully after the form.
			canvas.dirty = true;
			
			this.ShowCanvas(CurrentCanvas);
			canvas.refresh();
		}
	}
	public void ShowCanvas(Displayable displayable)
	{
		// CurrentCanvas is updated unless the target is the main canvas and differs from
		// CurrentCanvas; in that case CurrentCanvas keeps its previous value.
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
	  /**
	   * When true, codes 624 and 625 open as forms in SetRequest.
	   */
	  public static boolean isPWChecked;
	  public static byte temppm ;
	  /**
	   * Checked by DisplayForward: 500 redirects to 550 and 512 falls back to home while it is
	   * false.
	   */
	  public static boolean Jylogin;
	  public static boolean IQlogin;
	  public static boolean IQcancel;
	  public static boolean ifRequest;
	  public static boolean isReg;
	  public static boolean isnull = false;
	  /**
	   * Set elsewhere and cleared by DisplayForward after it skips one extra level from 566 or
	   * 515.
	   */
	  public static boolean isPwdOk = false;
	  public static boolean readType;
	  public static boolean isDisplay;
	  public String gTitle;
	  public String PageFooter;
	  /**
	   * Set by DisplayForward on return to a 303 state, from its marketKey or targets entry.
	   */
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
	  /**
	   * Set to "4" by DisplayForward before request 630.
	   */
	  public String direction;
	  public boolean isrefreshstockcode = true;
	  public boolean reloadPending;
	  public String stockprice = "";
	  
	  public int stockIndex;
	  public int accountIndex;
	  public int contractIndex;
	  public String BankDirection;
	  public String BANKPASSWORD="";
	  public int needCheck;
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
