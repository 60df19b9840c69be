import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The frame loop and the game states. States: 21 loading, 0 intro, 3 drop-in, 2 main menu,
 * 14 level start, 1 play, 13 crashed, 9 submitting a score, 11 high scores, 18 paused by the
 * phone, 24 waiting for star after a hide.
 */
public class GameEngine extends SnakeCanvas implements Runnable {

	public static GameEngine instance = null;

	public static int state = 21; // loading
	public static int frameCounter = 0;
	public static int savedFrameCounter = 0;
	public static int screenWidth, screenHeight;
	public static boolean running = false;
	public static long lastTick = 0;

	/** Any of these makes the next frame repaint the whole screen. */
	public static boolean needsRedraw = true, refreshAll = false;
	public static boolean restoreLevel = false, resumePending = false;
	/** Frames that updates and key presses wait after a resume. */
	public static int resumeDelay = 0, inputDelay = 0;

	public static boolean soundEnabled = true;

	/** Every row of SnakeMidlet.resources that state 21 loads, by RES_ id. */
	public static SpriteImage[] sprites = new SpriteImage[SnakeMidlet.resources.length];
	public static SpriteImage softKeyIcons, introSnake, introBases, introConsole, introGo;

	public static String playerName = "";
	public static TextField nameField = new TextField(SnakeMidlet.getText(11), "", 12, TextField.ANY);
	public static String waitScreen = SnakeMidlet.getText(12);

	/** The best scores, best first: each row a name, a score (Integer) and the play time. */
	public static Vector scores = new Vector();
	public static final int MAX_SCORES = 5;
	/** Set once submitScore has ended. */
	public static boolean submitDone = false;

	public SnakeMidlet midlet;
	public Thread thread;
	public Game game = null;
	public int lives = 0;
	public boolean keyPressedFlag = false;
	public boolean resumeRequested = false, resumable = false;
	public int resumeState = 0;
	public int submittedScore = 0;
	public long pauseTime = 0;

	/** The panel in mid-screen where the menus and the board are drawn. */
	public int viewLeft, viewTop, viewRight, viewBottom;
	public int menuIndex = 0;
	/** The text that showScreen puts in the panel. */
	public String screenText = "";
	/** The music playing: 0 the theme, 1 the game's, -1 none. */
	public int music = -1;
	public Form nameForm;

	public GameEngine(SnakeMidlet midlet) {
		this.midlet = midlet;
		instance = this;
		screenWidth = getWidth();
		screenHeight = getHeight();
		viewLeft = 8;
		viewTop = 32;
		viewRight = screenWidth - 8;
		viewBottom = screenHeight - 20;
		nameForm = new Form(SnakeMidlet.getText(10));
		nameForm.append(nameField);
		nameForm.addCommand(okCommand);
		nameForm.addCommand(backCommand);
		nameForm.setCommandListener(this);
	}

	public void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/** Stops the loop and the music. */
	public static void shutdown() {
		running = false;
		stopSound();
	}

	public void run() {
		while(running && active) {
			lastTick = System.currentTimeMillis();
			update();
			// In play only a step or a flag repaints; nothing moves in 18.
			if(state != 18 && (state != 1 || needsRedraw || refreshAll || game.needsRefresh))
				repaintNow();
			long wait = 50 - (System.currentTimeMillis() - lastTick);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch(InterruptedException e) {}
		}
		// The menu's Exit or the end key cleared active.
		if(running) {
			SnakeMidlet.quitApp();
			midlet.notifyDestroyed();
		}
	}

	public void setState(int s) {
		state = s;
		frameCounter = 0;
		menuIndex = 0;
		setSoftKeys(s == 1 || s == 14, s == 11);
	}

	/** One frame of the game. */
	public void update() {
		boolean key = keyPressedFlag;
		keyPressedFlag = false;
		if(inputDelay > 0)
			inputDelay--;
		// A game interrupted in play comes back paused; one that was over, in the menu.
		if(resumePending) {
			resumePending = resumeRequested = false;
			if(state == 1)
				onLeftSoftKey();
			else if(state == 13)
				setState(2);
		}
		if(restoreLevel) {
			restoreLevel = false;
			startRound();
		}
		playMusic();
		if(resumeDelay > 0) {
			resumeDelay--;
			return;
		}
		switch(state) {
		case 21:
			for(int i = 0; i < sprites.length; i++) {
				if(!((Boolean)SnakeMidlet.resources[i][1]).booleanValue()) {
					sprites[i] = new SpriteImage(SnakeMidlet.loadResourceName(i));
					return;
				}
			}
			initSounds();
			introSnake = sprites[SnakeMidlet.RES_SNAKE_BIG];
			introBases = sprites[SnakeMidlet.RES_BASE_LOGO];
			introConsole = sprites[SnakeMidlet.RES_SNAKE_LOGO];
			introGo = sprites[SnakeMidlet.RES_GO];
			softKeyIcons = sprites[SnakeMidlet.RES_TOOLTIPS];
			ImageCache.build(sprites[SnakeMidlet.RES_BG01].image, screenWidth, screenHeight);
			setState(0);
			break;
		case 0:
			if(key)
				setState(3);
			break;
		case 14:
			if(++frameCounter >= 30) {
				setState(1);
				game.startTimer();
			}
			break;
		case 1:
			game.updateTimer();
			if(++frameCounter%3 == 0 && game.step()) {
				game.stopTimer();
				lives--;
				setState(13);
			}
			break;
		case 13:
			frameCounter++;
			if(lives > 0 && frameCounter > 30)
				startRound();
			else if(lives == 0 && key && frameCounter > 10) {
				nameField.setString(playerName);
				Display.getDisplay(midlet).setCurrent(nameForm);
			}
			break;
		case 9:
			if(submitDone) {
				submitDone = false;
				setState(11);
			}
			break;
		}
	}

	public void startRound() {
		game.reset();
		setState(14);
	}

	/** Pauses the game into the main menu, with Resume at its head. */
	public void onLeftSoftKey() {
		game.stopTimer();
		resumable = true;
		setState(2);
	}

	/** The right soft key leaves the high scores. */
	public void handleMenuKey() {
		setState(2);
	}

	/** Shows a screen inside the canvas: its text in the panel. */
	public void showScreen(String text) {
		screenText = text;
		needsRedraw = true;
	}

	/** Plays the music of the state: the game's in a round, none while hidden, else the theme. */
	public void playMusic() {
		int m = !soundEnabled || state == 21 || state == 18 || state == 24 ? -1
				: state == 1 || state == 13 || state == 14 ? 1 : 0;
		if(m != music) {
			music = m;
			if(m < 0)
				stopSound();
			else
				playSound(m, 0);
		}
	}

	/** The main menu's items, by text id. */
	public int[] menuItems() {
		int sound = soundEnabled ? 5 : 6;
		return resumable ? new int[] {3, 4, sound, 7, 2} : new int[] {4, sound, 7, 2};
	}

	public void select(int item) {
		switch(item) {
		case 3: // Resume
			resumable = false;
			setState(1);
			game.startTimer();
			break;
		case 4: // New game
			int cell = getSprite().frameWidth;
			game = new Game((viewRight-viewLeft)/cell, (viewBottom-viewTop-lineHeight)/cell);
			lives = 3;
			scoreSubmitted = false;
			resumable = false;
			startRound();
			break;
		case 5:
		case 6:
			soundEnabled = !soundEnabled;
			break;
		case 7:
			try {
				loadScores();
			} catch(Exception e) {}
			setState(11);
			break;
		case 2: // Exit: the loop ends and the MIDlet exits
			active = false;
			break;
		}
	}

	public void keyPressed(int key) {
		super.keyPressed(key);
		if(inputDelay > 0 || state == 24)
			return;
		keyPressedFlag = true;
		int action = getGameAction(key);
		if(state == 1) {
			if(action == UP) game.turn(0, -1);
			else if(action == DOWN) game.turn(0, 1);
			else if(action == LEFT) game.turn(-1, 0);
			else if(action == RIGHT) game.turn(1, 0);
		}
		else if(state == 2) {
			int[] items = menuItems();
			if(action == UP) menuIndex = (menuIndex + items.length - 1)%items.length;
			else if(action == DOWN) menuIndex = (menuIndex + 1)%items.length;
			else if(action == FIRE) select(items[menuIndex]);
		}
	}

	public static void loadScores() throws Exception {
		scores.removeAllElements();
		RecordStore rs = RecordStore.openRecordStore("scores", true);
		if(rs.getNumRecords() > 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			for(int n = dis.readInt(); n > 0; n--)
				scores.addElement(new Object[] {dis.readUTF(), new Integer(dis.readInt()), dis.readUTF()});
		}
		rs.closeRecordStore();
	}

	/** Adds the score to the best ones kept in the record store, and lets state 9 go on. */
	public static void submitScore(int score, String name, String scoreInfo) throws Exception {
		try {
			loadScores();
			int i = 0;
			while(i < scores.size() && ((Integer)((Object[])scores.elementAt(i))[1]).intValue() >= score)
				i++;
			scores.insertElementAt(new Object[] {name, new Integer(score), scoreInfo}, i);
			if(scores.size() > MAX_SCORES)
				scores.setSize(MAX_SCORES);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			dos.writeInt(scores.size());
			for(i = 0; i < scores.size(); i++) {
				Object[] row = (Object[])scores.elementAt(i);
				dos.writeUTF((String)row[0]);
				dos.writeInt(((Integer)row[1]).intValue());
				dos.writeUTF((String)row[2]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("scores", true);
			if(rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} finally {
			submitDone = true;
		}
	}

	public void paint(Graphics g) {
		needsRedraw = refreshAll = false;
		if(game != null)
			game.needsRefresh = false;
		g.setFont(smallFont);
		switch(state) {
		case 21:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x00ff00);
			g.fillRect(0, screenHeight>>1, SnakeMidlet.computeEnabledShare(SnakeMidlet.resources, screenWidth), 4);
			return;
		case 0:
			drawIntro(this, g);
			break;
		case 3:
			drawDropIn(this, g);
			break;
		case 18:
		case 24:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			if(state == 24)
				g.drawString(SnakeMidlet.getText(18), screenWidth>>1, screenHeight>>1, Graphics.HCENTER|Graphics.BASELINE);
			return;
		default:
			drawTransition(this, g);
			if(state == 1 || state == 14)
				drawBoard(g);
			else
				drawPanel(g, panelLines(), state == 2 ? menuIndex : -1);
		}
		drawSoftKeys(g);
	}

	/** The lines of the panel in states 2, 9, 11 and 13. */
	public String[] panelLines() {
		if(state == 2) {
			int[] items = menuItems();
			String[] lines = new String[items.length];
			for(int i = 0; i < items.length; i++)
				lines[i] = SnakeMidlet.getText(items[i]);
			return lines;
		}
		if(state == 11) {
			String[] lines = new String[Math.max(scores.size(), 1) + 1];
			lines[0] = SnakeMidlet.getText(7);
			lines[1] = SnakeMidlet.getText(14);
			for(int i = 0; i < scores.size(); i++) {
				Object[] row = (Object[])scores.elementAt(i);
				lines[i+1] = SnakeMidlet.formatText(13, new String[] {"" + (i+1), (String)row[0], "" + row[1], (String)row[2]});
			}
			return lines;
		}
		if(state == 13)
			return new String[] {SnakeMidlet.getText(lives > 0 ? 15 : 9), hudText(), lives > 0 ? "" : SnakeMidlet.getText(17)};
		return new String[] {screenText};
	}

	public String hudText() {
		return SnakeMidlet.formatText(8, new String[] {"" + game.score, "" + lives, game.timeText()});
	}

	public void drawPanel(Graphics g, String[] lines, int selected) {
		g.setColor(0x000040);
		g.fillRect(viewLeft, viewTop, viewRight - viewLeft, viewBottom - viewTop);
		for(int i = 0; i < lines.length; i++) {
			g.setColor(i == selected ? 0xffff00 : 0xffffff);
			g.drawString(lines[i], screenWidth>>1, viewTop + 8 + i*lineHeight, Graphics.HCENTER|Graphics.TOP);
		}
	}

	/** The score line, then the grid with the food and the snake; the count-down in state 14. */
	public void drawBoard(Graphics g) {
		g.setColor(0);
		g.fillRect(viewLeft, viewTop, viewRight - viewLeft, viewBottom - viewTop);
		g.setColor(0xffffff);
		g.drawString(hudText(), viewLeft + 2, viewTop + 2, Graphics.TOP|Graphics.LEFT);
		int cell = getSprite().frameWidth, top = viewTop + lineHeight;
		sprites[SnakeMidlet.RES_ITEMS].drawFrame(g, viewLeft + game.foodX*cell, top + game.foodY*cell, 0, 0, 0, false, false);
		for(int i = 0; i < game.length; i++)
			getSprite().drawFrame(g, viewLeft + game.bodyX[i]*cell, top + game.bodyY[i]*cell, i == 0 ? 1 : 0, 0, 0, false, false);
		if(state == 14) {
			g.setColor(0xffff00);
			g.drawString(SnakeMidlet.getText(16) + " " + (3 - frameCounter/10), screenWidth>>1, screenHeight>>1, Graphics.HCENTER|Graphics.BASELINE);
		}
	}
}
