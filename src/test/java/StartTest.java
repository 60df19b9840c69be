/*
 * Runs the startup with the loop running, from loading through intro and drop-in to the menu's
 * Exit, then checks text lookup and formatting, the resource pack and sprite frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends EmulatorTest {

	@Test
	public void startsThroughIntroAndDropInToTheMenuAndExits() throws Exception {
		// State 21 keeps loading while any row's flag is false, so once state 0 is reached every
		// flag is expected to be the shared trueFlag object.
		for(int i = 0; i < SnakeMidlet.resources.length; i++)
			assertSame(SnakeMidlet.trueFlag, SnakeMidlet.resources[i][1]);
		assertEquals(GameEngine.screenWidth + 32, ImageCache.backgroundTile.getWidth());
		GameEngine e = GameEngine.instance;
		e.keyPressed(Canvas.KEY_NUM5);
		waitForState(3);
		waitForState(2);
		int down = e.getKeyCode(Canvas.DOWN);
		e.keyPressed(down);
		e.keyPressed(down);
		e.keyPressed(down);
		// A menu without Resume holds text ids 4, sound, 7 and 2, so three downs from index 0
		// reach index 3.
		assertEquals("Exit", e.panelLines()[e.menuIndex]);
		e.keyPressed(e.getKeyCode(Canvas.FIRE));
		e.thread.join(5000);
		assertFalse(e.thread.isAlive());
		assertFalse(GameEngine.running);
	}

	@Test
	public void textsAreReadAndFormatted() throws Exception {
		assertEquals(19, SnakeMidlet.loadTextFile("/lang.dat"));
		assertEquals("Press any key", SnakeMidlet.getText(17));
		assertEquals("No text: 19", SnakeMidlet.getText(19));
		assertEquals("Score 30  Lives 2  1:05", SnakeMidlet.formatText(8, new String[] {"30", "2", "1:05"}));
		// Places without an argument keep their marker.
		assertEquals("Score 30  Lives %U  %U", SnakeMidlet.formatText(8, new String[] {"30"}));
	}

	@Test
	public void pakHoldsEveryImageAndSpritesCutSquareFrames() throws Exception {
		ResourcePak.files.put("/old.png", new byte[0]);
		ResourcePak.load("/game.pak", true);
		assertNull(ResourcePak.get("/old.png"));
		assertEquals(SnakeMidlet.resources.length, ResourcePak.files.size());
		for(int i = 0; i < SnakeMidlet.resources.length; i++)
			assertNotNull(ResourcePak.get((String)SnakeMidlet.resources[i][0]));
		SpriteImage icons = new SpriteImage("/12_tooltips.png");
		assertEquals(32, icons._width);
		// The sheet is 32 wide and 16 high, so each frame is 16 wide: two frames.
		assertEquals(16, icons.frameWidth);
		try {
			new SpriteImage("/none.png");
			fail("neither the pak nor the jar holds it");
		} catch(RuntimeException expected) {}
	}
}
