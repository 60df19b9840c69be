/*
 * Checks Game's turning, eating and crash rules on a 10 by 10 grid; the game helper overwrites the
 * body and food that the constructor set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The snake's rules; a new Game's snake lies on (5,5), (4,5), (3,5), heading right. */
public class GameTest {

	Game game(int length) {
		Game g = new Game(10, 10);
		// Food at (0,0) is off row 5, so no step eats unless a test moves it.
		g.foodX = g.foodY = 0;
		g.length = length;
		for(int i = 0; i < length; i++) {
			g.bodyX[i] = 5 - i;
			g.bodyY[i] = 5;
		}
		return g;
	}

	@Test
	public void turnsButNeverStraightBack() {
		Game g = game(3);
		g.turn(-1, 0);
		g.step();
		assertEquals(6, g.bodyX[0]);
		// checked against the last step, not against a turn still pending
		g.turn(0, -1);
		g.turn(-1, 0);
		g.step();
		assertEquals(6, g.bodyX[0]);
		assertEquals(4, g.bodyY[0]);
	}

	@Test
	public void eatingGrowsTheSnakeAndPutsFoodElsewhere() {
		Game g = game(3);
		g.foodX = 6;
		g.foodY = 5;
		assertFalse(g.step());
		assertEquals(10, g.score);
		assertEquals(4, g.length);
		assertEquals(3, g.bodyX[3]);
		assertFalse(g.occupied(g.foodX, g.foodY, g.length));
	}

	@Test
	public void crashesOnTheEdgeAndOnItsBodyButNotOnItsLeavingTail() {
		Game g = game(3);
		for(int i = 0; i < 4; i++)
			assertFalse(g.step());
		assertTrue(g.step());
		assertEquals(9, g.bodyX[0]);
		for(int length = 4; length <= 5; length++) {
			g = game(length);
			g.turn(0, -1);
			g.step();
			g.turn(-1, 0);
			g.step();
			g.turn(0, 1);
			// After up and then left, length 4 lies on (4,4),(5,4),(5,5),(4,5), and down targets
			// (4,5), the tail's cell, which step leaves unchecked; length 5 still has (4,5) among
			// the first four cells it checks, so it crashes.
			assertEquals(length == 5, g.step());
		}
	}
}
