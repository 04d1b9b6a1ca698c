/*
 * Plays short matches through Host ticks and keys and checks the fight rules in GameCore and
 * Fighter: hits and combos, guarding, knockouts, the clock, match end, scoring, pause and menus,
 * stocks, the super, projectiles and jumps. match builds the fight; the tests then set positions,
 * health or the clock directly to reach each case quickly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
	static Fighter p0, p1;

	/** A match from the title flash, as the game starts one, up to PHASE_PLAY; the opponent stands still. */
	static GameCanvas match(int mode) {
		GameCanvas c = Host.canvas(1);
		GameCanvas.mode = (byte) mode;
		c.choices = new byte[] { 0, 1 };
		Host.until(c, 7, 30);
		p0 = GameCore.players[0];
		p1 = GameCore.players[1];
		// think() only counts aiTime down while it is positive, so this large value keeps
		// players[1] from acting for the whole test.
		p1.aiTime = 100000;
		untilPhase(c, GameCore.PHASE_PLAY);
		return c;
	}

	/** Puts players[0] gap px in front of players[1]. */
	static void close(int gap) {
		// p0's front edge, posX + width, then sits gap px left of p1.posX.
		p0.posX = p1.posX - p0.width - gap;
	}

	static void untilPhase(GameCanvas c, int phase) {
		for (int i = 0; GameCore.phase != phase; i++) {
			assertTrue(i < 60);
			Host.tick(c);
		}
	}

	@Test
	public void attackInReachHurtsAndCountsACombo() {
		GameCanvas c = match(1);
		close(10);
		int health = p1.health;
		Host.key(c, GameCanvas.KEY_G);
		Host.ticks(c, 2);
		assertEquals(health - 2, p1.health);
		assertEquals(1, p1.combo);
		Host.ticks(c, 2);
		Host.key(c, GameCanvas.KEY_FIRE);
		Host.ticks(c, 2);
		assertEquals(health - 4, p1.health);
		assertEquals(2, p1.combo);
		Host.ticks(c, 10);
		// finish() of the hit action sets combo back to 0 once p1 recovers.
		assertEquals(0, p1.combo);
	}

	@Test
	public void guardedAttackTakesNothing() {
		GameCanvas c = match(1);
		close(10);
		p1.setAction(GameCore.STATE_GUARD);
		int health = p1.health, x = p1.posX;
		Host.key(c, GameCanvas.KEY_G);
		Host.ticks(c, 2);
		assertEquals(health, p1.health);
		assertEquals(0, p1.combo);
		// On a guard, takeHit returns before touching health or combo and only pushes by 4 * away;
		// p1 is not onLeft, so away is +1 and posX grows.
		assertTrue(p1.posX > x);
	}

	/** The KO goes through PHASE_DRAW until the loser lies on the floor, then the next round starts. */
	@Test
	public void knockoutEndsTheRound() {
		GameCanvas c = match(1);
		close(10);
		p1.health = 2;
		Host.key(c, GameCanvas.KEY_G);
		Host.tick(c);
		assertEquals(0, p1.health);
		Host.tick(c);
		assertEquals(GameCore.PHASE_DRAW, GameCore.phase);
		untilPhase(c, GameCore.PHASE_FIGHT);
		assertEquals(GameCore.STATE_DOWN, p1.action);
		// land() turns the KO into STATE_DOWN at FLOOR, 240 - 30; finish() keeps a downed fighter
		// with no health lying there.
		assertEquals(210, p1.posY);
		assertEquals(18, p0.action);
		assertEquals(1, p0.roundsWon);
		assertEquals(0, p1.roundsWon);
		Host.until(c, 20, 40);
		assertEquals(p1.maxHealth, p1.health);
		assertEquals(GameCore.PHASE_START, GameCore.phase);
	}

	@Test
	public void clockRunningOutEndsTheRound() {
		GameCanvas c = match(1);
		// With less health than p1 when timeLeft runs out, p0 loses the round and p1 takes action
		// 18, the win.
		p0.health = 50;
		GameCore.timeLeft = 1;
		Host.ticks(c, 2);
		assertEquals(GameCore.PHASE_FIGHT, GameCore.phase);
		assertEquals(18, p1.action);
		assertEquals(20, p0.action);
		assertEquals(1, p1.roundsWon);
	}

	@Test
	public void matchEndsAfterTwoWonRounds() {
		GameCanvas c = match(1);
		p0.roundsWon = 1;
		// Now p1 has less health, so p0 takes the second round and the match reaches state 25.
		p1.health = 10;
		GameCore.timeLeft = 1;
		Host.until(c, 25, 60);
		assertEquals(2, p0.roundsWon);
	}

	@Test
	public void modeTwoKeepsTheHighScore() {
		Host.records.deleteStores();
		SaveData.highScore = 0;
		GameCanvas c = match(2);
		p0.roundsWon = 1;
		p1.health = 10;
		GameCore.timeLeft = 1;
		Host.until(c, 3, 60);
		Host.until(c, 25, 60);
		int score = GameCanvas.scores[5];
		assertTrue(score > 0);
		// Zeroing the field first shows that loadGame reads the score back from the record store.
		SaveData.highScore = 0;
		new GameCore().loadGame();
		assertEquals(score, SaveData.highScore);
	}

	/** Mode 0 meets the opponents in order and ends after the fifth. */
	@Test
	public void modeZeroGoesThroughFiveOpponents() {
		GameCanvas c = Host.canvas(12);
		GameCanvas.mode = 0;
		GameCanvas.cursor = 2;
		Host.key(c, -5);
		for (int n = 0; n < 5; n++) {
			assertEquals(13, GameCanvas.state);
			// Each pass checks the next opponent in order, then forces a won match through
			// finishRound.
			assertEquals(c.order[n], c.choices[1]);
			c.game.onGameEvent(1);
			c.game.onGameEvent(2);
			GameCore.players[0].roundsWon = 2;
			c.game.finishRound();
		}
		assertEquals(25, GameCanvas.state);
	}

	@Test
	public void pauseAndResume() {
		GameCanvas c = match(1);
		Host.key(c, -7);
		assertEquals(9, GameCanvas.state);
		int time = GameCore.timeLeft;
		Host.ticks(c, 5);
		// In state 9 the clock stands still; back in state 7, the next tick lowers timeLeft by
		// one.
		assertEquals(time, GameCore.timeLeft);
		Host.key(c, -7);
		assertEquals(7, GameCanvas.state);
		Host.tick(c);
		assertEquals(time - 1, GameCore.timeLeft);
	}

	/** Left soft opens the in-fight menu: continue goes back, its last row leaves to the main menu. */
	@Test
	public void inFightMenu() {
		GameCanvas c = match(1);
		Host.key(c, -6);
		assertEquals(16, GameCanvas.state);
		Host.tick(c);
		Host.key(c, -5);
		assertEquals(7, GameCanvas.state);
		Host.key(c, -6);
		Host.key(c, -1);
		Host.key(c, -5);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void stocksAndBurst() {
		GameCanvas c = match(1);
		p0.gainPower(105);
		assertEquals(1, p0.stocks);
		// 105 passes maxPower 100: one stock is gained and 5 carries over.
		assertEquals(5, p0.power);
		Host.key(c, GameCanvas.KEY_M);
		assertEquals(0, p0.stocks);
		assertEquals(100, p0.burstTime);
		Host.tick(c);
		assertEquals(3, p0.attackPower);
		p0.gainPower(100);
		// burstTime is still nonzero, so burst() refuses and the stock stays.
		Host.key(c, GameCanvas.KEY_M);
		assertEquals(1, p0.stocks);
		for (int i = 0; i < 3; i++) {
			p0.gainPower(100);
		}
		assertEquals(3, p0.stocks);
		// Power 105 gives the second stock, then 105 gives the third; at three stocks the next
		// overflow clamps power to maxPower.
		assertEquals(100, p0.power);
	}

	/** The super needs two stocks, freezes the fight while it starts, then locks the opponent. */
	@Test
	public void superCostsTwoStocksAndLocks() {
		GameCanvas c = match(1);
		close(10);
		p0.stocks = 1;
		// One stock is short of the two superMove needs, so the action stays idle.
		Host.key(c, GameCanvas.KEY_B);
		assertEquals(GameCore.STATE_IDLE, p0.action);
		p0.stocks = 2;
		Host.key(c, GameCanvas.KEY_B);
		assertEquals(10, p0.action);
		assertEquals(0, p0.stocks);
		int x = p0.posX, time = GameCore.timeLeft;
		Host.tick(c);
		// The super's start holds the fighters still while the clock keeps counting down.
		assertEquals(x, p0.posX);
		assertEquals(time - 1, GameCore.timeLeft);
		for (int i = 0; p0.action != 28; i++) {
			assertTrue(i < 20);
			Host.tick(c);
		}
		int health = p1.health;
		Host.key(c, GameCanvas.KEY_UP);
		Host.ticks(c, 3);
		assertTrue(p1.health < health);
		assertEquals(GameCore.STATE_HIT, p1.action);
		Host.ticks(c, 12);
		// start() of any action other than GRAB or LOCK clears lockTime.
		assertEquals(0, p0.lockTime);
	}

	@Test
	public void projectileHits() {
		GameCanvas c = match(1);
		close(50);
		int health = p1.health;
		Host.key(c, GameCanvas.KEY_V);
		Host.ticks(c, 2);
		assertEquals(1, GameCore.effectsP2.size());
		// paint queues the flying projectile (image 19) at its hitbox, over the fighters
		int[] shot = (int[]) GameCore.effectsP2.elementAt(0);
		// Marking every slot with type -1 first means only records queued by this tick can match.
		java.util.Arrays.fill(Draw.spriteType, (byte) -1);
		Host.tick(c);
		int r = 0;
		while (r < Draw.MAX_SPRITES && (Draw.spriteType[r] != Draw.TYPE_IMAGE || Draw.spriteData[r][0] != 19)) {
			r++;
		}
		assertTrue(r < Draw.MAX_SPRITES);
		// The record carries the shot's x, y and size from its effect entry, anchor 20 (TOP |
		// LEFT) and no mirror.
		assertArrayEquals(new int[] { 19, shot[0], shot[1], shot[4], shot[5], 0, 0, 20, 0 },
				java.util.Arrays.copyOf(Draw.spriteData[r], 9));
		assertEquals(400, Draw.spriteZ[r]);
		Host.ticks(c, 3);
		assertEquals(health - 3, p1.health);
	}

	@Test
	public void jumpLandsOnTheFloor() {
		GameCanvas c = match(1);
		int x = p0.posX;
		// jump(-1) sets velocityX to -speed and velocityY to -12, so p0 rises and drifts left.
		Host.key(c, GameCanvas.KEY_R);
		Host.ticks(c, 2);
		assertTrue(p0.posY < 210);
		Host.key(c, GameCanvas.KEY_G);
		// Fire in the air turns STATE_JUMP into AIR_ATTACK, action 17.
		assertEquals(17, p0.action);
		for (int i = 0; p0.action != GameCore.STATE_IDLE; i++) {
			assertTrue(i < 30);
			Host.tick(c);
		}
		assertEquals(210, p0.posY);
		assertTrue(p0.posX < x);
	}
}
