import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator, in-process and headless, as the phone's launcher does. */
public abstract class EmulatorTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SnakeMidlet"});
		waitForState(0);
	}

	/** Waits up to ten seconds for the loop to reach the state. */
	static void waitForState(int s) throws InterruptedException {
		for(int i = 0; i < 200 && GameEngine.state != s; i++)
			Thread.sleep(50);
		assertEquals(s, GameEngine.state);
	}

	/** Stops the loop, so that the test runs the frames itself. */
	static GameEngine stopLoop() throws InterruptedException {
		GameEngine.running = false;
		GameEngine.instance.thread.join();
		return GameEngine.instance;
	}
}
