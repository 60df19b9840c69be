/*
 * Entry point. The first startApp loads the text table and resource pack, then creates, shows and
 * starts GameEngine. Later startApp calls restore the state that pauseApp saved and set the same
 * resume flags as SnakeCanvas.restoreState, without restoring the frame counter or input delay.
 * The class also holds the text table used by getText and formatText, and a table of resource
 * paths whose flags loadResourceName sets.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SnakeMidlet extends MIDlet  {

	public static SnakeMidlet instance = null;

	/**
	 * handleInterrupts gates pause and resume handling; pauseApp sets paused and
	 * SnakeCanvas.restoreState clears it.
	 */
	public static boolean handleInterrupts=true,paused=false;
	/**
	 * Holds the state saved before switching to 18; both pauseApp and SnakeCanvas.hideNotify write
	 * it.
	 */
	public static int savedState = 0;
	public static boolean isSoundOn = false;
    public static boolean debug = false;
    public static boolean isDestroyed = false;
    public static boolean  isInitialized =  false  ;
    public static boolean  started = false  ;
    public static int sharedValue;
    public static int sharedIndex;


    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        quitApp();
    }
    /**
     * Clears running before shutdown, and destroyApp calls this whatever the value of
     * unconditional.
     */
    public static final void quitApp() {
        GameEngine.running = false;
        GameEngine.shutdown();
    }


		
	/**
	 * Clears SnakeCanvas.wasHidden so showNotify ignores this pause. States 18 and 24 are left
	 * alone, so a second pause keeps the first saved state.
	 */
	public void pauseApp() {      
		paused=true;
			if(handleInterrupts){
				SnakeCanvas.wasHidden=false;
				if(GameEngine.state != 18  ){
					if( GameEngine.state!=24){
					savedState = GameEngine.state;
					GameEngine.state = 18;
					}
				}
			}
	}


	public void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
		started=true;
	   if (instance == null) {
			instance = this;
			try {
				// The texts must load before GameEngine is built, because SnakeCanvas's static
				// commands read them; a failure in either load is ignored.
				SnakeMidlet.loadTextFile("/lang.dat");
				ResourcePak.load("/game.pak",true);
				
			} catch (Exception e) {}
			
			GameEngine g = null;
			
            Display.getDisplay(this).setCurrent(g = new GameEngine(this)); 
			g.start();

		}
		else  if(handleInterrupts)
		{ 
			GameEngine.state=savedState;

		      int c=GameEngine.state;
		      GameEngine.needsRedraw=true;
				if((c==14)||
				   (((c==15)||(c==16)||(c==13)) &&
				   GameEngine.instance.game!=null &&
						   GameEngine.instance.lives>0))
				{
						   GameEngine.restoreLevel=true;
						   GameEngine.needsRedraw=true;
				}
			else if(((c==1) ||(c==4 ) ||
					(((c==15) ||(c==16) ||(c==13)) &&
					GameEngine.instance.game!=null &&
				          GameEngine.instance.lives==0))
					&& GameEngine.instance.game!=null) {
					GameEngine.resumePending=true;
	    		    GameEngine.instance.resumeRequested = true;
			}

			if(GameEngine.state==1 && GameEngine.instance.game.timerRunning)
			{
				GameEngine.instance.game.startTime = System.currentTimeMillis();
			}

			if(GameEngine.state==1)
			{
				GameEngine.instance.game.needsRefresh = true;
			}
					
			if(GameEngine.instance!=null)
			{
		GameEngine.resumeDelay=20;   
		GameEngine.refreshAll=true;
			}
			
		}
		
	}

    // returns n scaled by the share of table entries whose flag is set
    public static int computeEnabledShare(Object[][] table,int n) {
        // Uses integer division, so 3 flagged rows of 23 with n = 100 give 300 / 23 = 13; each row
        // holds its Boolean flag at index 1.
        int count = 0;
        for(int i = table.length - 1; i >= 0; i--) {
            if(((Boolean)table[i][1]).booleanValue()) count++;
        }
        return (count*n) / table.length;
    }

    /**
     * Marks entry n as requested and remembers its path; for example, RES_GO (19) returns
     * "/14_go.png".
     */
    public static final String loadResourceName(int n) {
    	resources[n][1] = trueFlag;
        return (lastResourceName=(String)resources[n][0]);
    }
//------------------------------------------------------------------------------
//  Resource paths, each with a flag that is set once the path has been requested
//------------------------------------------------------------------------------
    
    public static int nextResourceId=0;

    /**
     * The post-increment numbers these ids 0 to 22 in declaration order, so they must stay in step
     * with the rows of resources; nextResourceId ends at 23.
     */
    public static final int
        RES_SNAKE01 = nextResourceId++,
        RES_BG01 = nextResourceId++,
        RES_ITEMS = nextResourceId++,
        RES_TILES = nextResourceId++,
        RES_SELECTER = nextResourceId++,
        RES_MENUTILES = nextResourceId++,
        RES_SNAKE_BIG = nextResourceId++,
        RES_SNAKE_LOGO = nextResourceId++,
        RES_SPLASH_LOGO = nextResourceId++,
        RES_SPLASH_ICON = nextResourceId++,
        RES_NUMBERS = nextResourceId++,
        RES_HEAD = nextResourceId++,
        RES_PANEL = nextResourceId++,
        RES_PICKUP = nextResourceId++,
        RES_MENU_ARROW = nextResourceId++,
        RES_TOOLTIPS = nextResourceId++,
        RES_BASE_LOGO = nextResourceId++,
        RES_PILL_ICONS = nextResourceId++,
        RES_COUNTDOWN = nextResourceId++,
        RES_GO = nextResourceId++,
        RES_CLOCK = nextResourceId++,
        RES_BG02 = nextResourceId++,
        RES_SNAKE = nextResourceId++;
    
    /**
     * Shared flag objects: loadResourceName stores trueFlag, and computeEnabledShare reads any
     * flag through booleanValue.
     */
    public static final Boolean trueFlag = new Boolean(true);
    public static final Boolean falseFlag = new Boolean(false);
    
    /**
     * Each row is {path, flag}, and three rows start as already requested.
     */
    public static final Object resources[][] = {
    	    	
        {"/53_snake01.png",trueFlag                          }, // RES_SNAKE01
        {"/bg01.png",falseFlag                          }, // RES_BG01
        {"/02_items01.png",falseFlag                          }, // RES_ITEMS
        {"/04_tiles01.png",falseFlag                          }, // RES_TILES
        {"/07_selecter.png",falseFlag                          }, // RES_SELECTER
        {"/menutiles.png",trueFlag                          }, // RES_MENUTILES
        {"/06_snake_big.png",falseFlag                          }, // RES_SNAKE_BIG
        {"/08_snakelogo.png",falseFlag                          }, // RES_SNAKE_LOGO
        {"/09_macrospace.png",falseFlag                          }, // RES_SPLASH_LOGO
        {"/10_macrospaceicon.png",falseFlag                         }, // RES_SPLASH_ICON
        {"/50_numbers.png",falseFlag                       }, // RES_NUMBERS
        {"/51_head.png",falseFlag                       }, // RES_HEAD
         {"/52_panel.png",falseFlag                       }, // RES_PANEL
        {"/03_pickup.png",falseFlag                         }, // RES_PICKUP
        {"/11_menuarrow.png",falseFlag                          }, // RES_MENU_ARROW
        {"/12_tooltips.png",falseFlag                          }, // RES_TOOLTIPS
        {"/01_base_logo.png",falseFlag                          }, // RES_BASE_LOGO
        {"/13_pill_icons.png",falseFlag                          }, // RES_PILL_ICONS
        {"/00_1_2_3.png",falseFlag                          }, // RES_COUNTDOWN
        {"/14_go.png",falseFlag                          }, // RES_GO
        {"/15_clock.png",falseFlag                          }, // RES_CLOCK
        {"/bg02.png",trueFlag  },                        // RES_BG02
        
        {"/snake.png",falseFlag 
       }                        // RES_SNAKE

    };
    
    public static String lastResourceName = "";
    /**
     * When this is false, SnakeCanvas skips most of its intro drawing.
     */
    public static boolean textReady = true;
    public static boolean getTextReady() {return textReady;}
    public static void setTextReady(boolean b) {textReady = b;}
    
    /**
     * Loads the texts from DAT file.
     * @param fileName  the file name to load the texts from
     * @return the number of texts loaded
     */
    public static int loadTextFile(String fileName) throws Exception {
        // Cleared first so that a failed load leaves no earlier texts behind. The file holds an
        // int count followed by that many readUTF strings, each a two-byte length and then
        // modified UTF-8 bytes; the stream is closed even when reading fails.
        textArray = null;
        InputStream is = instance.getClass().getResourceAsStream(fileName);
        DataInputStream dis = new DataInputStream(is);
        try {
            textArray = new String[dis.readInt()];
            for(int i = 0; i < textArray.length; i++) {
                textArray[i] = dis.readUTF();
            }
        } finally {
            dis.close();
        }
        return textArray.length;
    }
  
    public static String getText(int textId) {
        // An id past the end returns a "No text: " string with the id instead of throwing.
        if(textId < textArray.length) {
            return textArray[textId];
        } else {
            return "No text: "+textId;
        }
    }

    /**
     * Formats the given text with the given parameters.
     * @param textId  the ID of the text to be formatted
     * @param params  the parameters used in this text
     * @return the formatted string
     */
    public static String formatText(int textId, String[] params) {
        // Each parameter fills the next %U in order, so "Score %U of %U" with {"5", "10"} gives
        // "Score 5 of 10". Parameters beyond the last %U are dropped, and any %U left unfilled
        // stays in the text.
        String text = getText(textId);
        if (params.length == 1) {
            text = replaceFirst(text, "%U", params[0]);
        } else {
            for (int i = 0; i < params.length; i++) {
                text = replaceFirst(text, "%U", params[i]);
            }
        }
        return text;
    }

    /**
     * Replaces the first occurence of the search term in the given source string,
     * with a replacement string.
     * @param source  the source string in which the search should be performed
     * @param search  the search string that should be replaced
     * @param replacement  the string that replaces the first occurence of the search string
     * @return the resulting string
     */
    public static String replaceFirst(String source, String search, String replacement) {
        String result = "";
        // For example, replaceFirst("a%Ub", "%U", "X") gives "aXb"; without a match, the source is
        // returned unchanged.
        int index = source.indexOf(search);
        if (index != -1) {
            result = source.substring(0, index) + replacement + source.substring(index + search.length());
        } else {
            result = source;
        }
        return result;
    }
    
    /**
     * loadTextFile fills this, and getText throws a NullPointerException while it is null.
     */
    public static String[] textArray;

}
