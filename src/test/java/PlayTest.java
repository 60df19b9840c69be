/*
 * Plays one whole game by hand, from the intro key through a meal, a crash, a restarted round and
 * the last life, painting into an offscreen image, since the test calls paint to move state 3 on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest extends EmulatorTest {

	@Test
	public void aGameIsPlayedFromNewGameToGameOver() throws Exception {
		GameEngine e = stopLoop();
		Graphics g = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight).getGraphics();
		e.keyPressed(Canvas.KEY_NUM5);
		e.update();
		while(GameEngine.state == 3)
			e.paint(g);
		e.keyPressed(e.getKeyCode(Canvas.FIRE));
		assertEquals(14, GameEngine.state);
		assertEquals(3, e.lives);
		Game game = e.game;
		while(GameEngine.state == 14)
			e.update();
		assertEquals(1, GameEngine.state);
		assertTrue(game.timerRunning);
		game.foodX = game.bodyX[0] + 1;
		game.foodY = game.bodyY[0];
		// A step runs on every third frame of state 1, so three updates move the head once, onto
		// the food.
		for(int i = 0; i < 3; i++)
			e.update();
		assertEquals(10, game.score);
		assertEquals(4, game.length);
		// new food off the snake's way up, so that the score stays
		game.foodX = game.foodY = 0;
		e.paint(g);
		e.keyPressed(e.getKeyCode(Canvas.UP));
		while(GameEngine.state == 1)
			e.update();
		assertEquals(13, GameEngine.state);
		assertEquals(2, e.lives);
		assertFalse(game.timerRunning);
		// With lives left, state 13 restarts the round once frameCounter passes 30, on the 31st
		// update; reset leaves the score as it was.
		for(int i = 0; i < 31; i++)
			e.update();
		assertEquals(14, GameEngine.state);
		assertEquals(10, game.score);

		// the last life ends the game
		e.lives = 1;
		while(GameEngine.state != 13)
			e.update();
		// With no lives left, state 13 opens the name form only on a key, so it holds through
		// these frames.
		for(int i = 0; i < 40; i++)
			e.update();
		assertEquals(13, GameEngine.state);
		assertEquals(0, e.lives);
		assertEquals(game.timeText(), game.scoreInfo);
		e.paint(g);
		assertEquals("Game over", e.panelLines()[0]);
	}
}
