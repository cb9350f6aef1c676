package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MidletTest
{
	/**
	 * The MIDlet starts its frame loop, which runs through the main class: the intro state loads
	 * the first-run screen and hands over to it.
	 */
	@Test(timeout = 30000)
	public void frameLoopRunsThroughTheMainClass() throws InterruptedException
	{
		Emulator.startMidlet();
		while (GameController.state == 0 || GameController.frameCounter < 20)
		{
			Thread.sleep(50);
		}
		assertTrue(GameController.host != null);
		assertTrue(GameController.state == 1);
	}
}
