/*
 * Drives GameEngine by hand after stopLoop, calling update, keyPressed and the visibility hooks
 * directly, to check how a hidden, paused or restored game comes back, how the sound switch sets
 * the music and how the end key stops the loop.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest extends EmulatorTest {

	/** A new game, in play. */
	GameEngine play() throws Exception {
		GameEngine e = stopLoop();
		// Zero delays let the next update run the state switch and let keys act at once; select(4)
		// leaves state 14, which update turns into 1 after 30 frames.
		GameEngine.inputDelay = GameEngine.resumeDelay = 0;
		e.select(4);
		while(GameEngine.state != 1)
			e.update();
		return e;
	}

	@Test
	public void aHiddenGameComesBackPausedAfterStar() throws Exception {
		GameEngine e = play();
		e.hideNotify();
		assertEquals(18, GameEngine.state);
		e.update();
		assertEquals(-1, e.music);
		e.showNotify();
		assertEquals(24, GameEngine.state);
		e.keyPressed(Canvas.KEY_STAR);
		assertEquals(1, GameEngine.state);
		e.update();
		assertEquals(2, GameEngine.state);
		assertEquals("Resume", e.panelLines()[0]);
		assertEquals(0, e.music);
		// keys wait for inputDelay frames
		e.keyPressed(e.getKeyCode(Canvas.FIRE));
		assertEquals(2, GameEngine.state);
	}

	@Test
	public void pausedGameResumesWithItsScoreAndWithoutThePausedTime() throws Exception {
		GameEngine e = play();
		Game game = e.game;
		game.score = 30;
		e.keyPressed(-6);
		assertEquals(2, GameEngine.state);
		long playTime = game.playTime;
		// Resume calls startTimer, which moves startTime to now, so the 100 ms slept while paused
		// never reach playTime.
		Thread.sleep(100);
		e.keyPressed(e.getKeyCode(Canvas.FIRE));
		assertEquals(1, GameEngine.state);
		e.update();
		assertSame(game, e.game);
		assertEquals(30, game.score);
		assertTrue(game.playTime - playTime < 100);
	}

	@Test
	public void soundSwitchStopsAndStartsTheMusicOfTheScreen() throws Exception {
		GameEngine e = stopLoop();
		e.setState(2);
		e.update();
		assertEquals(0, e.music);
		// Items 5 and 6 both toggle soundEnabled; playMusic on the next update stops or restarts
		// the theme.
		e.select(5);
		e.update();
		assertEquals(-1, e.music);
		assertEquals("Sound: off", e.panelLines()[1]);
		e.select(6);
		e.update();
		assertEquals(0, e.music);
	}

	@Test
	public void restoreStateResumesEachGroupOfStates() throws Exception {
		GameEngine e = play();
		// a round interrupted in 13 or 14 with lives left starts again
		e.lives = 2;
		e.setState(13);
		e.hideNotify();
		e.restoreState();
		assertEquals(30, GameEngine.inputDelay);
		e.update();
		assertEquals(14, GameEngine.state);
		// no lives left: the game over gives way to the menu, without Resume
		e.lives = 0;
		e.setState(13);
		e.hideNotify();
		e.restoreState();
		e.update();
		assertEquals(2, GameEngine.state);
		// New game at the head means resumable stayed false, so menuItems left out Resume.
		assertEquals("New game", e.panelLines()[0]);
	}

	@Test
	public void startAppAfterPauseAppBringsTheGameBackPaused() throws Exception {
		GameEngine e = play();
		e.midlet.pauseApp();
		assertEquals(18, GameEngine.state);
		e.midlet.startApp();
		e.update();
		assertEquals(2, GameEngine.state);
		assertTrue(e.resumable);
	}

	@Test
	public void theEndKeyEndsTheLoopAndTheMidlet() throws Exception {
		GameEngine e = stopLoop();
		// stopLoop joined the first thread, so a new one is started; the five-second join keeps a
		// hung loop from hanging the test.
		e.start();
		e.keyPressed(-11);
		e.thread.join(5000);
		assertFalse(e.thread.isAlive());
		assertFalse(GameEngine.running);
	}
}
