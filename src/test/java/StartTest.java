import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	/** The host starts the MIDlet: the loop ticks at about ten a second and paints the logo. */
	@Test
	public void startsThroughTheHostAndPaintsTheLogo() throws Exception {
		GameCanvas.gameFlag = 0;
		GameCanvas.setState((byte) -3);
		GameMIDlet midlet = Host.midlet;
		MIDletBridge.getMIDletAccess(midlet).startApp();
		int start = GameMIDlet.tickCount;
		Thread.sleep(500);
		midlet.destroyApp(true);
		Thread.sleep(200);
		int ticks = GameMIDlet.tickCount - start;
		assertTrue("ticks " + ticks, ticks >= 3 && ticks <= 7);
		assertTrue("logo frames " + GameCanvas.frame, GameCanvas.frame >= 3);
		assertEquals(-3, GameCanvas.state);
	}
}
