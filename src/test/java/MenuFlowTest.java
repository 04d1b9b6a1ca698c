import static org.junit.Assert.*;

import org.junit.Test;

public class MenuFlowTest {
	/** From STATE_SPLASH_1 through the loading, the showcase of all five fighters and the intro. */
	@Test
	public void startSequenceReachesTheMainMenu() {
		GameCanvas c = Host.canvas(-2);
		Host.until(c, -1, 20);
		Host.until(c, 28, 20);
		Host.until(c, 29, 20);
		assertEquals(5, GameCore.fighters.length);
		Host.until(c, 30, 800);
		assertEquals(5, c.game.selected);
		Host.until(c, 0, 30);
		Host.key(c, -5);
		assertEquals(2, GameCanvas.state);
	}

	static void move(GameCanvas c, int key) {
		Host.key(c, key);
		Host.ticks(c, 3);
	}

	/** The carousel opens the mode select, wraps both ways, opens help (page turns stop at both ends) and about. */
	@Test
	public void mainMenuWrapsAndOpensHelpAndAbout() {
		GameCanvas c = Host.canvas(2);
		GameCanvas.selected = 0;
		Host.tick(c);
		Host.key(c, -5);
		assertEquals(27, GameCanvas.state);
		Host.key(c, -7);
		move(c, -2);
		assertEquals(4, GameCanvas.selected);
		move(c, -1);
		assertEquals(0, GameCanvas.selected);
		move(c, -1);
		move(c, -1);
		Host.key(c, -5);
		assertEquals(5, GameCanvas.state);
		Host.tick(c);
		int last = (GameCanvas.helpLines.length - 1) / 8;
		Host.key(c, -3);
		assertEquals(0, GameCanvas.frame);
		for (int i = 0; i < last + 3; i++) {
			Host.key(c, -4);
			Host.tick(c);
		}
		assertEquals(last, GameCanvas.frame);
		Host.key(c, -7);
		assertEquals(2, GameCanvas.state);
		move(c, -1);
		Host.key(c, -5);
		assertEquals(15, GameCanvas.state);
		Host.tick(c);
		Host.key(c, -7);
		assertEquals(2, GameCanvas.state);
	}

	/** Mode 0 takes one pick and meets the first opponent in order. */
	@Test
	public void modeZeroTakesOnePick() {
		GameCanvas c = Host.canvas(27);
		GameCanvas.cursor = 0;
		Host.key(c, -2);
		Host.key(c, -5);
		assertEquals(0, GameCanvas.mode);
		assertEquals(12, GameCanvas.state);
		Host.tick(c);
		Host.key(c, -2);
		Host.key(c, -5);
		assertEquals(13, GameCanvas.state);
		assertArrayEquals(new byte[] { 1, 0 }, c.choices);
	}

	/** Modes 1 and 2 take two picks; back undoes the first, then leaves the map. */
	@Test
	public void modesOneAndTwoTakeTwoPicks() {
		for (int mode = 1; mode <= 2; mode++) {
			GameCanvas c = Host.canvas(27);
			GameCanvas.cursor = 0;
			for (int i = 0; i < (mode == 2 ? 2 : 0); i++) {
				Host.key(c, -2);
			}
			Host.key(c, -5);
			assertEquals(mode, GameCanvas.mode);
			Host.key(c, -5);
			assertEquals(0, GameCanvas.leftPick);
			Host.key(c, -7);
			assertEquals(-1, GameCanvas.leftPick);
			Host.key(c, -7);
			assertEquals(27, GameCanvas.state);
			Host.key(c, -5);
			Host.key(c, -2);
			Host.key(c, -5);
			Host.key(c, -2);
			Host.key(c, -2);
			Host.key(c, -5);
			Host.until(c, 13, 5);
			assertArrayEquals(new byte[] { 1, 3 }, c.choices);
		}
	}
}
