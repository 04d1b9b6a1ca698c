import static org.junit.Assert.*;

import org.junit.Test;

public class DialogTest {
	/** Presses fire until the dialog closes. */
	static void close(GameCanvas c) {
		for (int i = 0; GameCanvas.state == 14; i++) {
			assertTrue(i < 10);
			Host.key(c, -5);
			Host.tick(c);
		}
	}

	/** The VS screen opens the challenge (left) then the answer (right), then the title flash. */
	@Test
	public void preFightDialogShowsBothLinesThenTheFight() {
		GameCanvas c = Host.canvas(13);
		c.choices = new byte[] { 2, 4 };
		GameCanvas.dialogIdx = 0;
		Host.until(c, 14, 20);
		assertEquals(GameCanvas.dialogLines[2][0], GameCanvas.dialogText);
		assertFalse(GameCanvas.textRight);
		Host.ticks(c, 3);
		assertEquals(14, GameCanvas.state);
		close(c);
		assertEquals(13, GameCanvas.state);
		Host.until(c, 14, 20);
		assertEquals(GameCanvas.dialogLines[4][1], GameCanvas.dialogText);
		assertTrue(GameCanvas.textRight);
		close(c);
		Host.until(c, 1, 20);
		assertEquals(2, GameCanvas.dialogIdx);
	}

	/** A line longer than 16 characters: a press completes the window, one pages, one closes. */
	@Test
	public void longLinePagesInWindowsOfSixteen() {
		GameCanvas c = Host.canvas(13);
		c.choices = new byte[] { 0, 1 };
		GameCanvas.dialogIdx = 1;
		Host.until(c, 14, 20);
		int length = GameCanvas.dialogText.length();
		assertTrue(length > 16);
		Host.tick(c);
		Host.key(c, -5);
		assertEquals(16, GameCanvas.textEnd);
		Host.key(c, -5);
		assertEquals(16, GameCanvas.textStart);
		Host.ticks(c, length - 16);
		assertEquals(length, GameCanvas.textEnd);
		Host.key(c, -5);
		assertEquals(13, GameCanvas.state);
		assertEquals(2, GameCanvas.dialogIdx);
	}

	/** A lost match ends with the player's fighter's line 3, then the main menu. */
	@Test
	public void lostMatchQuoteThenMainMenu() {
		GameCanvas c = FightTest.match(1);
		c.dialogStage = 2;
		FightTest.p1.roundsWon = 1;
		FightTest.p0.health = 10;
		GameCore.timeLeft = 1;
		Host.until(c, 26, 60);
		Host.until(c, 14, 20);
		assertEquals(GameCanvas.dialogLines[0][3], GameCanvas.dialogText);
		close(c);
		Host.until(c, 2, 20);
	}
}
