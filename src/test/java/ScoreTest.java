/*
 * Runs the score flow from game over through the name form to the stored table, and checks the
 * table's order and size limit; each test starts with the loop stopped and the scores record store
 * deleted.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class ScoreTest extends EmulatorTest {

	GameEngine e;

	@Before
	public void noScores() throws Exception {
		e = stopLoop();
		try {
			// Deleting throws when no store exists yet, so the exception is ignored.
			RecordStore.deleteRecordStore("scores");
		} catch(Exception none) {}
	}

	/** A game over after a game of the given score. */
	void gameOver(int score) throws Exception {
		e.select(4);
		e.game.score = score;
		// food off the snake's row, so that it scores nothing on its way to the wall
		e.game.foodX = e.game.foodY = 0;
		e.lives = 1;
		while(GameEngine.state != 13)
			e.update();
		// The crash leaves frameCounter at 0; after 11 frames it passes 10, so the next key opens
		// the name form.
		for(int i = 0; i < 11; i++)
			e.update();
	}

	@Test
	public void aScoreIsEnteredAfterGameOverAndShownInTheTable() throws Exception {
		gameOver(40);
		e.keyPressed(Canvas.KEY_NUM5);
		e.update();
		// the form hides the canvas
		waitForState(18);
		assertSame(e.nameForm, Display.getDisplay(e.midlet).getCurrent());
		GameEngine.nameField.setString("Ann");
		e.commandAction(SnakeCanvas.okCommand, e.nameForm);
		assertEquals(9, GameEngine.state);
		// submitScore sets submitDone in a finally block; these updates poll it for up to about
		// two seconds.
		for(int i = 0; i < 100 && GameEngine.state == 9; i++) {
			Thread.sleep(20);
			e.update();
		}
		assertEquals(11, GameEngine.state);
		assertEquals("1. Ann 40 " + e.game.scoreInfo, e.panelLines()[1]);
		e.keyPressed(-7);
		assertEquals(2, GameEngine.state);
	}

	@Test
	public void anEmptyNameKeepsTheEntryUp() throws Exception {
		gameOver(10);
		GameEngine.nameField.setString("");
		e.commandAction(SnakeCanvas.okCommand, e.nameForm);
		assertEquals(13, GameEngine.state);
		assertFalse(e.scoreSubmitted);
	}

	@Test
	public void theTableKeepsTheBestScoresBestFirst() throws Exception {
		e.select(7);
		assertEquals("No scores yet", e.panelLines()[1]);
		int[] scores = {30, 70, 10, 50, 90, 20, 60};
		for(int i = 0; i < scores.length; i++)
			GameEngine.submitScore(scores[i], "P" + i, "0:0" + i);
		GameEngine.loadScores();
		assertEquals(GameEngine.MAX_SCORES, GameEngine.scores.size());
		// Each score goes before the first lower one and the list is cut to five: 20 goes in
		// before 10 and pushes it out, then 60 goes in third and pushes out 20.
		int[] best = {90, 70, 60, 50, 30};
		for(int i = 0; i < best.length; i++)
			assertEquals(new Integer(best[i]), ((Object[])GameEngine.scores.elementAt(i))[1]);
	}
}
