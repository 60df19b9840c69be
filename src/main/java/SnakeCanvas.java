/*
 * Draws the intro, drop-in and transition animations over a scrolling tiled background, and draws
 * soft key icons. It turns key presses and the name entry OK command into changes of GameEngine's
 * static state, and it manages MIDI players. When the canvas is hidden, hideNotify stores the
 * state and frame counter in shared fields and switches to state 18. When it is shown again,
 * showNotify either calls restoreState at once (saved state 21 or 19) or switches to state 24,
 * where the star key calls restoreState. initSounds must fill players before playSound or
 * stopSound can act.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SnakeCanvas extends FullCanvas implements CommandListener {
 
	
	public static Graphics graphics = null;

	/**
	 * These static commands call SnakeMidlet.getText while the class initializes, so loadTextFile
	 * must have filled textArray before this class is first used.
	 */
	public static Command backCommand = new Command(SnakeMidlet.getText(0), Command.BACK, 1);
	private Command exitCommand;
	public static Command okCommand = new Command(SnakeMidlet.getText(1), Command.OK, 0);
	public static Command quitCommand = null;
	private Command leftCommand;
	private Command hiddenExitCommand;
	private Command rightCommand;

	public static boolean resumeReady = false;
	public static boolean pausing=false;

	/**
	 * Sprite sheet shared by every instance; only the first constructor call loads it.
	 */
	public static SpriteImage snakeshare = null;

	/**
	 * drawSoftKeys reads these flags to draw each icon, and keyPressed acts on key -7 only while
	 * rightSoftKey is set.
	 */
	public boolean leftSoftKey = false;
	public boolean rightSoftKey = false;

	/**
	 * Set once OK has started a submission, so later OK presses on this canvas submit nothing.
	 */
	public boolean scoreSubmitted = false;

	/**
	 * Each drawn frame moves X down and Y up by one. The tile is drawn at offset % 16 - 16, and
	 * Java's remainder keeps the dividend's sign. So bgScrollX = -5 gives x = -21 and bgScrollY =
	 * 5 gives y = -11, which keeps x in -31..-16 and y in -16..-1.
	 */
	public int bgScrollX = 0;
	public int bgScrollY = 0;

	/**
	 * Phase boundaries for introPhaseProgress: phase 0 covers frames 0 to 29 and phase 1 covers
	 * frames 30 to 44.
	 */
	public int[][] introPhases ={{30, 45}};

	/**
	 * drawIntro sets this to screenHeight - 10, and drawDropIn reads it, so the drop-in depends on
	 * the intro having run first.
	 */
	public static int goBaseY = 0;

	public static final Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * drawDropIn computes this each frame, and drawTransition reuses it so the go image stays
	 * where the drop-in left it.
	 */
	public int goY = 0;

	public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static final int lineHeight = smallFont.getHeight() + 4;




	public boolean spareFlag = false;
	public int margin = 4;


	/**
	 * Static so that SnakeMidlet.pauseApp can clear it; hideNotify sets it.
	 */
	public static boolean wasHidden=false;
	public int savedFrame = 0;
	public boolean active = true;
 
	public void onLoad() {};
	public void onUnload() {};

	/**
	 * serviceRepaints blocks until the requested paint has run, so the screen is current when this
	 * returns.
	 */
	public void repaintNow() {repaint();serviceRepaints();}

	public final void drawOverlay(Graphics g) {
	}

	public SnakeCanvas() {
		
		if(snakeshare == null) 
			snakeshare = new SpriteImage("/snake.png");
		
		exitCommand = new Command(SnakeMidlet.getText(2), Command.EXIT, 0);
		leftCommand = new Command("",Command.BACK, 1);
		hiddenExitCommand = new Command("",Command.EXIT,0);
		rightCommand = new Command("",Command.BACK, 1);
		setSoftKeys(true, false);

	}

	public void setSoftKeys(boolean left, boolean right) {
		
		leftSoftKey = left;
		rightSoftKey = right;
	
	}

	public void paint(Graphics g) {
	}

	/**
	 * The star key counts only in state 24, the state showNotify enters after a hide. Keys -11 and
	 * -12 flag a key press and clear active. The left soft key acts only in state 1.
	 */
	public void keyPressed(int key) {

		// -6 and -7 are the left and right soft keys
		if(key==Canvas.KEY_STAR && GameEngine.state==24 ) 
		{
			// Clearing the flag after restoring means a second star press only sets
			// keyPressedFlag.
			if(wasHidden)
			{
				restoreState();wasHidden=false;
			}

			GameEngine.instance.keyPressedFlag=true;
			return;
		}
		else  if(key==-11||key==-12)
		{
			GameEngine.instance.keyPressedFlag=true;
			active=false;
		}
		else if( rightSoftKey && key==-7	)
			handleMenuKey(); 
		else if(key==-6) 
		{
			if(GameEngine.state==1){	
				GameEngine.instance.keyPressedFlag = true;
				GameEngine.instance.onLeftSoftKey();
			}
		} 

	}

	public void handleMenuKey() { }

	/**
	 * Uses frame 0 for the left icon and frame 1 for the right, with bottom edges 2 pixels above
	 * the screen bottom. The right icon's x is, for example, 176 - 10 - 20 = 146 for a 20 pixel
	 * wide frame.
	 */
	public void drawSoftKeys(Graphics g) {
		
			if(leftSoftKey){
				GameEngine.softKeyIcons.drawFrame(g, 10, (GameEngine.screenHeight-2) - GameEngine.softKeyIcons.frameHeight, 0,0, 0, false, false);
			}
		
			if(rightSoftKey){
				GameEngine.softKeyIcons.drawFrame(g, GameEngine.screenWidth - 10 - GameEngine.softKeyIcons.frameWidth, (GameEngine.screenHeight-2) - GameEngine.softKeyIcons.frameHeight, 1, 0, 0, false, false);
			}
	}

	public static void setGraphicsColor(Graphics g, int color) {
		g.setColor(color);
	}

	// returns the progress (0..512) of the given intro phase and advances the frame counter, or -1 outside the phase
	public int introPhaseProgress(GameEngine g,int phaseSet,int phase) {
		// The counter advances before the ratio is taken. In phase 1, a counter of 36 becomes 37
		// and yields (7 << 9) / 15 = 238, and the last frame of a phase yields exactly 512;
		// outside the phase the counter is untouched.
		int r,o;
		r = 0;
		o=0;
		
		r=phase-1<0? 0:introPhases[phaseSet][phase-1];
		
		if(GameEngine.frameCounter >=r && GameEngine.frameCounter < (o=introPhases[phaseSet][phase])) { 
			GameEngine.frameCounter++;
			return (((GameEngine.frameCounter-r)<<9)/(o-r));
		 }
		return -1;
	}
	/**
	 * Multiplies l by a fraction in 512ths, so scale(256, 100) = 50.
	 */
	public int scale(int k, int l) {return (l*k)>>9;}


	/**
	 * Each call draws the background and the snake and bases images, then one of three things: the
	 * phase 0 white bars, the phase 1 slide-in, or both images held centred. Exactly one branch
	 * advances frameCounter per call.
	 */
	public void drawIntro(GameEngine g, Graphics gr) {
		// scroll background
		
		goBaseY=GameEngine.screenHeight-10;
		int y=-10;
		if(SnakeMidlet.textReady)
		{
			gr.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
		}

		bgScrollX--;
		bgScrollY++;
		
		// draw text flash frame
		int c;
		int w1=GameEngine.screenWidth/4;
		int h2=GameEngine.screenHeight/4;
		// On a 176 by 208 screen this gives w1 = 44, h2 = 52 and step = 96 / 30 = 3.
		int step=(h2+w1)/introPhases[0][0];

		// 0:snake, 1:bases, ready
		if(SnakeMidlet.textReady) 
		{
		gr.drawImage(GameEngine.introSnake.image, (GameEngine.screenWidth>>1)-5, GameEngine.screenHeight-1, Graphics.BOTTOM|Graphics.HCENTER);
		gr.drawImage(GameEngine.introBases.image, GameEngine.screenWidth-1, GameEngine.screenHeight-1, Graphics.BOTTOM|Graphics.RIGHT);
		}

		// The first call advances the counter only inside phase 0, and when it returns -1 the
		// second call tests phase 1. With these phase lengths any in-phase result is at least 1,
		// so > 0 only rules out -1.
		if((c=introPhaseProgress(g,0,0))>0 ) 
		{
			if(SnakeMidlet.textReady) {
				gr.setColor(0xffffff);
				for(int a=0;a<6;a++) {
					
					// Each bar's width (and, in the second call, height) is h2 - frameCounter *
					// step and narrows as the counter grows; once that size is negative, fillRect
					// draws nothing.
					gr.fillRect(w1/2+a*w1-((w1-GameEngine.frameCounter*step)/2), 0, h2-GameEngine.frameCounter*step, GameEngine.screenHeight);
					gr.fillRect(0, w1/2+a*w1-((w1-GameEngine.frameCounter*step)/2), GameEngine.screenWidth, h2-GameEngine.frameCounter*step);
				}
			}			
		}
		else if((c=introPhaseProgress(g,0,1))>0) {

			// 2:console, 3:go!

			int v1 = (GameEngine.screenWidth>>1)+(GameEngine.introConsole._width>>1);
			// At full progress 512 the console's x becomes screenWidth + w/2 - (screenWidth/2 +
			// w/2) = screenWidth/2. So the console slides from just off the right edge to the
			// centre, and the go image likewise from just off the left edge.
			int v2 = (GameEngine.screenWidth>>1)+(GameEngine.introGo._width>>1);
			if(SnakeMidlet.textReady) {
			gr.drawImage(GameEngine.introConsole.image, GameEngine.screenWidth+(GameEngine.introConsole._width>>1)-scale(c,v1), (GameEngine.screenHeight>>1)+y, Graphics.VCENTER|Graphics.HCENTER);
			gr.drawImage(GameEngine.introGo.image, -(GameEngine.introGo._width>>1)+scale(c,v2), goBaseY+y, Graphics.BOTTOM|Graphics.HCENTER);
			}
			
		}
		else  {
			if(SnakeMidlet.textReady) {	
				gr.drawImage(GameEngine.introConsole.image, GameEngine.screenWidth>>1, (GameEngine.screenHeight>>1)+y, Graphics.VCENTER|Graphics.HCENTER);
				gr.drawImage(GameEngine.introGo.image, GameEngine.screenWidth>>1, goBaseY+y, Graphics.BOTTOM|Graphics.HCENTER);
			}
			GameEngine.frameCounter++;
		}

		// The caption shows while frameCounter % 20 is 11 to 19, which is 9 of every 20 frames;
		// two black copies offset by one pixel lie under the white text.
		if(SnakeMidlet.textReady && GameEngine.frameCounter>50 && GameEngine.frameCounter%20>10) {
			gr.setFont(textFont);
			gr.setColor(0x000000);
			gr.drawString(SnakeMidlet.getText(17), GameEngine.screenWidth>>1, 2, Graphics.HCENTER | Graphics.TOP);
			gr.drawString(SnakeMidlet.getText(17), 1+(GameEngine.screenWidth>>1), 1, Graphics.HCENTER | Graphics.TOP);
			gr.setColor(0xffffff);
			gr.drawString(SnakeMidlet.getText(17), GameEngine.screenWidth>>1, 1, Graphics.HCENTER | Graphics.TOP);
		}
	}
	/**
	 * Moves the console down and the go image up by 10 pixels per frame, starting where drawIntro
	 * left them. The go image stops at introGo._height + 5. Once it is there and the console's
	 * centre is more than half its height below the screen, frameCounter is reset and the state
	 * becomes 2.
	 */
	public void drawDropIn(GameEngine g, Graphics gr) {

		if(SnakeMidlet.textReady)
		{
			gr.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
		}

		bgScrollX--;
		bgScrollY++;

	 int y=-10;
		// 2:console, 3:go
		int v = (GameEngine.screenHeight>>1)+y+GameEngine.frameCounter;
		gr.drawImage(GameEngine.introConsole.image, GameEngine.screenWidth>>1, v, Graphics.VCENTER|Graphics.HCENTER);

		goY = goBaseY-y - GameEngine.frameCounter;

		if(goY < GameEngine.introGo._height+5) 
			goY = GameEngine.introGo._height+5;

		if(goY == (GameEngine.introGo._height+5) && v > (GameEngine.screenHeight+(GameEngine.introConsole._height>>1))) {
			GameEngine.frameCounter = 0;
			GameEngine.state = 2;
		}
		else GameEngine.frameCounter+=10;

		gr.drawImage(GameEngine.introGo.image, GameEngine.screenWidth>>1, goY, Graphics.BOTTOM|Graphics.HCENTER);
	}

	/**
	 * frameCounter is only read here, never advanced.
	 */
	public void drawTransition(GameEngine g, Graphics gr) {

		// after the first frames, the background is redrawn everywhere
		// except inside the rectangle from (viewLeft, viewTop) to (viewRight, viewBottom)
		int y=-10;
		// first frames - full background
		if(GameEngine.frameCounter <= 8) {
			gr.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
			gr.drawImage(GameEngine.introGo.image, GameEngine.screenWidth>>1, goY, Graphics.BOTTOM|Graphics.HCENTER);
		}
		else {
			// The top strip spans the full width above viewTop and the bottom strip the full width
			// below viewBottom, while the side strips cover only the rows between them, so no area
			// is drawn twice.
			gr.setClip(0, 0, GameEngine.screenWidth, g.viewTop);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
			gr.drawImage(GameEngine.introGo.image, GameEngine.screenWidth>>1, goY, Graphics.BOTTOM|Graphics.HCENTER);
			gr.setClip(0, g.viewBottom, GameEngine.screenWidth, GameEngine.screenHeight-g.viewBottom);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
			gr.setClip(0, g.viewTop, g.viewLeft, g.viewBottom-g.viewTop);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
			gr.setClip(g.viewRight, g.viewTop, GameEngine.screenWidth-g.viewRight, g.viewBottom-g.viewTop);
			gr.drawImage(ImageCache.backgroundTile, bgScrollX%16-16, bgScrollY%16-16, Graphics.TOP|Graphics.LEFT);
		}
		
		// The clip is reset so later drawing in this frame is not limited to the last strip.
		gr.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		bgScrollX--;
		bgScrollY++;
	}


	public SpriteImage getSprite() {return snakeshare;}
	
	/**
	 * Back returns to this canvas. OK acts only when the name is non-empty and only once per
	 * canvas, and an empty name leaves everything as it is.
	 */
	public void commandAction(Command com, Displayable dis) {

		if(com == backCommand) {
			Display.getDisplay(SnakeMidlet.instance).setCurrent(this);
			return;
		}
		else if(com == okCommand) {
			String s = GameEngine.nameField.getString();
			if(s != null && !s.equals("")) 
				
			{
				wasHidden=false;
				if(!scoreSubmitted)
				{
				// submit highscore
				Display.getDisplay(GameEngine.instance.midlet).setCurrent(this);				
				// The name reaches the thread through launch before start. submitScore runs on
				// that thread, so commandAction returns without waiting, and any exception from it
				// is ignored.
				new Thread() {
					public String text = "";
					public void run() {
						try {
							GameEngine.submitScore(
								(GameEngine.instance.game.score), 
								(GameEngine.playerName=text), 
								(GameEngine.instance.game.scoreInfo)
							);

						} catch(Exception e) {
						}
					}
					public void launch(String string) {text=string; start();}
				}.launch(s);
				
				GameEngine.instance.showScreen(GameEngine.waitScreen);				
				GameEngine.instance.resumable = false;
				GameEngine.frameCounter=0;  				
				GameEngine.instance.submittedScore = GameEngine.instance.game.score;
				GameEngine.state=9;
				scoreSubmitted=true;
				}
			}
		}
	}
	/**
	 * pauseTime first takes lastTick. Unless the state is already 18 or 24, the music stops,
	 * pauseTime becomes wall clock time, and the state and counter are saved before switching to
	 * 18; this keeps a second hide from overwriting the saved state with 18.
	 */
	public void hideNotify() {
		wasHidden=true;
		GameEngine.instance.pauseTime=GameEngine.lastTick;
		if(GameEngine.state!=18) 
		{ 		
			if( GameEngine.state!=24){
			//pause music
			stopSound();
			
			GameEngine.instance.pauseTime=System.currentTimeMillis();
			
			SnakeMidlet.savedState=GameEngine.state;
			savedFrame=GameEngine.frameCounter;	
			GameEngine.state=18;
			}
		}
	}
    /**
     * Restores the saved state and counter, then sets resume flags by state group. State 14, or
     * 13/15/16 with a game and lives left, asks for the level to be restored. States 2, 9, 11, 12
     * and 17 resume only when resumable. States 1 and 4, or 13/15/16 with no lives, mark a pending
     * resume if a game exists.
     */
    public void restoreState(){

    	GameEngine.state= SnakeMidlet.savedState; 
    
    		GameEngine.savedFrameCounter=savedFrame;
    		GameEngine.frameCounter=savedFrame;

    		GameEngine.needsRedraw=true;

            if((GameEngine.state==14)||
              (((GameEngine.state==15)||(GameEngine.state==16)||(GameEngine.state==13))
              && GameEngine.instance.game!=null && GameEngine.instance.lives>0))
            	{

            		   if(GameEngine.state!=14) {
            			   GameEngine.savedFrameCounter=savedFrame;
            			   GameEngine.frameCounter=savedFrame;
            		   }

            		   GameEngine.restoreLevel=true;
            		   GameEngine.needsRedraw=true;
               }
            else if((GameEngine.state==2) ||(GameEngine.state==9) ||(GameEngine.state==12)  ||(GameEngine.state==11)||(GameEngine.state==17)  ){
            	if(GameEngine.instance.resumable)
    		{

            		GameEngine.savedFrameCounter=savedFrame;
            		GameEngine.frameCounter=savedFrame;

            		GameEngine.instance.resumeState=GameEngine.state;	
            		GameEngine.instance.game.needsRefresh=true;
            		GameEngine.resumePending=true;
            		GameEngine.instance.resumeRequested=true;

            	}

            }
            else if((GameEngine.state==1) ||(GameEngine.state==4 ) ||
            		(((GameEngine.state==15) ||(GameEngine.state==16) ||(GameEngine.state==13))
            		&& GameEngine.instance.game != null && GameEngine.instance.lives == 0)) {

            		GameEngine.savedFrameCounter=savedFrame;
             		GameEngine.frameCounter=savedFrame;

                 if(GameEngine.instance.game != null) {
                 	GameEngine.resumePending=true;
            		GameEngine.instance.resumeRequested = true;
                }
            	}

            
            if(GameEngine.state==1 ) 
            {
        		// In state 1 the game is dereferenced without a null check, and a running timer
        		// restarts from now.
        		if(GameEngine.instance.game.timerRunning)
        		GameEngine.instance.game.startTime = System.currentTimeMillis();      
        	
	        }

            
            if(GameEngine.state==1 ) 
            {GameEngine.instance.game.needsRefresh = true;
            }
	    
	    
			if(GameEngine.instance!=null)
			{
	    GameEngine.resumeDelay=30;   
		GameEngine.inputDelay=30;
		GameEngine.refreshAll=true;
			}
			SnakeMidlet.paused=false;
    }
	
	/**
	 * Acts only after a hide: saved states 21 and 19 are restored at once, and any other state
	 * waits in 24 for the star key.
	 */
	public void showNotify() {

		if(wasHidden) {

			if(SnakeMidlet.savedState==21 || SnakeMidlet.savedState==19){
				restoreState();
			}
		
			else 
				{
				GameEngine.state= 24;
			    }	
		}
	}


	/**
	 * Set after the first initSounds call even if some players failed, so loading is never
	 * retried.
	 */
	public static boolean soundsLoaded = false;
	public static Player[] players;
	public static Object soundHandle = null;
	public static int lastSoundIndex = -1, soundIndex = -1;


    /**
     * Builds one prefetched MIDI player per soundFiles entry; a file that fails leaves its slot
     * null while the rest still load.
     */
    public void initSounds() {
        if(!soundsLoaded) {
            try {
                int i = 0;
                try {
                    players = new Player[soundFiles.length];
                    for(i = 0; i < soundFiles.length; i++) {
                        try {
                            players[i] = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[i]), "audio/midi");
                            players[i].realize();
                            players[i].prefetch();
                        } catch(Exception e) {
                        }
                    }
                } catch(Exception e) {
                      System.out.println("Can't load sound! : "+soundFiles[i]+" "+e.toString());
            
                }
            } catch(Exception e) {
                System.out.println("snd init failed");
            }
            soundsLoaded = true;
        }
    }
    
    /**
     * These indices are the n passed to playSound: 0 for the theme and 1 for the background track.
     */
    public static final String[] soundFiles = {
            "/theme.mid",
            "/bg.mid"};
 
    /**
     * Does nothing while sound is off; otherwise it stops the current player, rewinds player n and
     * starts it, sleeping 15 ms between steps. A loop of 0 or less becomes -1, which repeats
     * without end, and a loop of 2 plays twice. Every exception is ignored, including one from a
     * null slot.
     */
    public static void playSound(int n, int loop) {
    	
    	if(GameEngine.soundEnabled) 
    	{
    	
		        try {
		        	try{
		          if(soundIndex > -1) {players[soundIndex].stop();}
		        	}
		        	catch(Exception exx){}
		        	try{
		        		Thread.sleep(15);
		        	}
		        	 catch(Exception exxx){}
		        	
		            lastSoundIndex = soundIndex;
		            // Updated before the start, so stopSound targets player n even if starting it
		            // failed.
		            soundIndex = n;
		            try {
		        
		                players[n].setMediaTime(0L);
		                try{
			        		Thread.sleep(15);
			        	}
			        	 catch(Exception exxx){}
				        players[n].setLoopCount((loop<=0?-1:loop));
				        players[n].start();
				        try{
			        		Thread.sleep(15);
			        	}
			        	 catch(Exception exxx){}
		            } catch(Exception e) {}
		        } catch(Exception e) {}
    	}
    }

    /**
     * soundIndex is kept, so a later call stops the same player again.
     */
    public static void stopSound() {
       
    	lastSoundIndex=soundIndex;
        try {
            if(soundIndex > -1) players[soundIndex].stop();
        } catch(Exception e) {}
        soundHandle = null;
    }

}
