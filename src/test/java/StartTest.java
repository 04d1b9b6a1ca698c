import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	/** The host starts the MIDlet: the loop ticks ten times a second at most and paints the logo. */
	@Test
	public void startsThroughTheHostAndPaintsTheLogo() throws Exception {
		GameCanvas.gameFlag = 0;
		GameCanvas.setState((byte) -3);
		GameMIDlet midlet = Host.midlet;
		MIDletBridge.getMIDletAccess(midlet).startApp();
		int start = GameMIDlet.tickCount;
		long begin = System.currentTimeMillis();
		Thread.sleep(500);
		midlet.destroyApp(true);
		int ticks = GameMIDlet.tickCount - start;
		long elapsed = System.currentTimeMillis() - begin;
		Thread.sleep(200);
		assertTrue("ticks " + ticks, ticks >= 3 && ticks <= elapsed / 100 + 1);
		assertTrue("logo frames " + GameCanvas.frame, GameCanvas.frame >= 3);
		assertEquals(-3, GameCanvas.state);
	}

	/** The sound prompt: yes (left soft key) turns sound on, no leaves it off; both go to the logo. */
	@Test
	public void soundPromptYesTurnsSoundOn() {
		GameCanvas c = Host.canvas(-4);
		Host.key(c, -7);
		assertFalse(c.soundOn);
		assertEquals(-3, GameCanvas.state);
		GameCanvas.setState((byte) -4);
		Host.key(c, -6);
		assertTrue(c.soundOn);
		assertEquals(-3, GameCanvas.state);
	}
}
