import java.util.Random;

/**
 * One game in progress: the snake on a grid of cols x rows cells, its food, the score and the
 * play time.
 */
public class Game {

	public int score = 0;
	/** The play time, saved with the score. */
	public String scoreInfo = "";
	public boolean timerRunning = false;
	/** The moment up to which the play time is already counted. */
	public long startTime = 0;
	public long playTime = 0;
	public boolean needsRefresh = true;

	public int cols, rows;
	/** The body, head first. */
	public int[] bodyX, bodyY;
	public int length;
	/** The direction of the last step, and the one the next step takes. */
	public int dirX, dirY, nextX, nextY;
	public int foodX, foodY;
	public Random random = new Random();

	public Game(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
		bodyX = new int[cols*rows];
		bodyY = new int[cols*rows];
		reset();
	}

	/** Starts a round: a snake of three cells in the middle, heading right, and new food. */
	public void reset() {
		length = 3;
		for(int i = 0; i < length; i++) {
			bodyX[i] = cols/2 - i;
			bodyY[i] = rows/2;
		}
		dirX = nextX = 1;
		dirY = nextY = 0;
		placeFood();
		needsRefresh = true;
	}

	/** Sets the direction of the next step. A turn straight back onto the body is ignored. */
	public void turn(int x, int y) {
		if(x != -dirX || y != -dirY) {
			nextX = x;
			nextY = y;
		}
	}

	/**
	 * Moves the snake one cell. Food makes it grow by one and adds to the score. Returns true,
	 * without moving, on a crash into the edge or into its own body.
	 */
	public boolean step() {
		dirX = nextX;
		dirY = nextY;
		int x = bodyX[0] + dirX, y = bodyY[0] + dirY;
		boolean eats = x == foodX && y == foodY;
		// Unless the snake grows, its tail leaves its cell in this step.
		if(x < 0 || y < 0 || x >= cols || y >= rows || occupied(x, y, eats ? length : length - 1))
			return true;
		if(eats) {
			length++;
			score += 10;
		}
		for(int i = length - 1; i > 0; i--) {
			bodyX[i] = bodyX[i-1];
			bodyY[i] = bodyY[i-1];
		}
		bodyX[0] = x;
		bodyY[0] = y;
		if(eats)
			placeFood();
		needsRefresh = true;
		return false;
	}

	/** Whether one of the first n cells of the body lies on (x, y). */
	public boolean occupied(int x, int y, int n) {
		for(int i = 0; i < n; i++) {
			if(bodyX[i] == x && bodyY[i] == y) return true;
		}
		return false;
	}

	public void placeFood() {
		do {
			foodX = random.nextInt(cols);
			foodY = random.nextInt(rows);
		} while(occupied(foodX, foodY, length));
	}

	public void startTimer() {
		startTime = System.currentTimeMillis();
		timerRunning = true;
	}

	/** Counts the time since startTime while the timer runs. */
	public void updateTimer() {
		long now = System.currentTimeMillis();
		if(timerRunning)
			playTime += now - startTime;
		startTime = now;
	}

	public void stopTimer() {
		updateTimer();
		timerRunning = false;
		scoreInfo = timeText();
	}

	/** The play time as m:ss. */
	public String timeText() {
		long s = playTime/1000;
		return s/60 + (s%60 < 10 ? ":0" : ":") + s%60;
	}
}
