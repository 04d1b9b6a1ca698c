/*
 * One fighter: GameCore's two players and the five showcase fighters. Its animation comes from
 * /dat, loaded once per character: actions<charId> (loadPacked, one module per action code, five
 * bytes a frame: frame id, ticks, strike reach beyond the body's front, strike top above the feet,
 * strike height), rules<charId> (loadPairs, per action code: what its end does and its forward
 * step per tick) and frames<charId> (loadQuads, per frame id: its rectangle in the sheet sp).
 * players[0] takes the keys; players[1] is driven by think().
 */
import java.util.Vector;

public class Fighter {
	static final int FLOOR = 240 - 30;
	/** End rules: back to idle (or the jump in the air), loop, or hold the last frame. */
	static final byte END_IDLE = 0, END_LOOP = 1, END_HOLD = 2;
	static final byte SKILL_1 = 8, SKILL_2 = 9, SUPER = 10, BOUNCE = 14, AIR_ATTACK = 17, WIN = 18,
			GRAB = 26, LOCK = 28;
	/** Per charId: walk speed, body width, full health, and the projectile kind skill 1 fires. */
	static final int[] SPEEDS = { 5, 6, 4, 5, 5 };
	static final int[] WIDTHS = { 36, 34, 40, 36, 42 };
	static final int[] HEALTHS = { 100, 90, 110, 90, 120 };
	static final int[] SHOTS = { 1, 2, 0, 1, 2 };
	/** The spark type (GameCore.drawPendingEffects) for each hitId. */
	static final byte[] SPARKS = { 0, 1, 2, 0, 1, 5, 7, 2, 6, 5, 6, 7 };

	static byte[][][] actions = new byte[5][][], rules = new byte[5][][], rects = new byte[5][][];

	GameCore core;
	int charId, side, sp;
	int posX, posY, width, velocityX, velocityY, speed;
	boolean facingLeft, onLeft;
	int action, frame;
	int health, maxHealth, power, maxPower = 100, stocks, burstTime, attackPower;
	int combo, maxCombo, roundsWon, invincibleTime, lockTime;
	boolean grabbed;
	/** {x, y, w, h}; an attack width of 0 means no live hit. */
	int[] attackBox = new int[4], bodyBox = new int[4];

	int frameIdx, frameTime;
	/** Set once the current striking frame has hit, so it hits only once. */
	boolean landed;
	boolean dashing, tapReleased;
	int tapKey, tapTime, aiTime;

	public Fighter(GameCore core, int charId, int side) {
		this.core = core;
		this.charId = charId;
		this.side = side;
		speed = SPEEDS[charId];
		width = WIDTHS[charId];
		maxHealth = health = HEALTHS[charId];
		if (actions[charId] == null) {
			actions[charId] = core.loadPacked("actions" + charId);
			rules[charId] = core.loadPairs("rules" + charId);
			rects[charId] = core.loadQuads("frames" + charId);
		}
		posY = FLOOR;
		start(GameCore.STATE_IDLE);
	}

	/**
	 * A new round: after runIntro's walk-in (3 ticks at twice the speed) the two stand 40 px apart
	 * in mid-stage, facing each other. roundsWon, power and stocks carry over.
	 */
	public void reset() {
		health = maxHealth;
		posY = FLOOR;
		int walk = 3 * 2 * speed;
		posX = side == 0 ? Background.levelWidth / 2 - 20 - width - walk : Background.levelWidth / 2 + 20 + walk;
		facingLeft = side == 1;
		onLeft = side == 0;
		velocityX = velocityY = 0;
		combo = invincibleTime = aiTime = 0;
		dashing = false;
		start(GameCore.STATE_IDLE);
	}

	Fighter opponent() {
		return GameCore.players[1 - side];
	}

	/** True while the opponent's grab or lock holds this fighter. */
	boolean isHeld() {
		return GameCore.players[side] == this && opponent().lockTime > 0;
	}

	public void setAction(byte a) {
		if (action != a) {
			start(a);
		}
	}

	void start(int a) {
		action = a;
		frameIdx = frameTime = 0;
		landed = false;
		if (a != GRAB && a != LOCK) {
			lockTime = 0;
			grabbed = false;
		}
		pose();
	}

	/** A move started on the ground stands still. */
	void act(int a) {
		velocityX = 0;
		start(a);
	}

	/** Sets frame and the body and attack boxes for the current frame. */
	void pose() {
		byte[] entry = actions[charId][action];
		int f = frameIdx * 5;
		frame = entry[f];
		int h = Draw.toUnsigned(rects[charId][frame][3]);
		bodyBox[0] = posX;
		bodyBox[1] = posY - h;
		bodyBox[2] = width;
		bodyBox[3] = h;
		int reach = landed ? 0 : entry[f + 2];
		attackBox[0] = facingLeft ? posX - reach : posX + width;
		attackBox[1] = posY - entry[f + 3];
		attackBox[2] = reach;
		attackBox[3] = entry[f + 4];
	}

	public boolean isGuarding() {
		return action == GameCore.STATE_GUARD;
	}

	boolean isAttacking() {
		return action == GameCore.STATE_ATTACK || action == SKILL_1 || action == SKILL_2 || action == SUPER
				|| action == AIR_ATTACK || action == GRAB || action == LOCK;
	}

	/** Idle, walking or guarding on the floor, and not held. */
	boolean isFree() {
		return (action == GameCore.STATE_IDLE || action == GameCore.STATE_MOVE || action == GameCore.STATE_GUARD)
				&& posY == FLOOR && !isHeld();
	}

	public void takeHit(int power, int hitId) {
		if (hitId != 6) {
			// A melee strike lands once per striking frame; hitId 6 is a projectile.
			opponent().landed = true;
			opponent().attackBox[2] = 0;
		}
		int away = onLeft ? -1 : 1;
		if (isGuarding()) {
			velocityX = 4 * away;
			return;
		}
		health = Math.max(health - power, 0);
		combo++;
		GameCore.queueEffect(onLeft ? posX + width : posX, posY - 60, SPARKS[hitId], onLeft ? 1 : 0);
		boolean held = isHeld();
		if (health == 0) {
			start(GameCore.STATE_KO);
			velocityX = 4 * away;
			velocityY = -10;
		} else if (power >= 4 && !held) {
			start(GameCore.STATE_DOWN);
			velocityX = 6 * away;
			Background.scrollDelay = 6;
		} else {
			start(GameCore.STATE_HIT);
			velocityX = held ? 0 : 3 * away;
		}
	}

	/** At maxPower a stock is gained, up to three, and power starts over. */
	public void gainPower(int n) {
		power += n;
		if (power >= maxPower) {
			if (stocks < 3) {
				stocks++;
				power -= maxPower;
			} else {
				power = maxPower;
			}
		}
	}

	public void recoil() {
		posX += facingLeft ? 4 : -4;
	}

	void jump(int dir) {
		start(GameCore.STATE_JUMP);
		velocityX = dir * speed;
		velocityY = -12;
	}

	void burst() {
		if (burstTime == 0 && stocks > 0) {
			stocks--;
			burstTime = 100;
		}
	}

	/** The super spends two stocks and freezes the fight while it starts. */
	void superMove() {
		if (stocks > 1) {
			stocks -= 2;
			act(SUPER);
			GameCore.background.animTimer = 8;
		}
	}

	/** Skill 1 fires its projectile at the opponent's list. */
	void shoot() {
		Vector list = GameCore.players[0] == this ? GameCore.effectsP2 : GameCore.effectsP1;
		int kind = SHOTS[charId];
		GameCore.addEffect(facingLeft ? posX - 20 : posX + width, posY - 66, facingLeft ? 0 : 1, 12, 20, 16,
				kind == 0 ? 1 : 3, kind, list);
	}

	/** Key presses of players[0]. */
	public void onKey(int keyCode) {
		if (isHeld()) {
			return;
		}
		boolean ground = isFree();
		switch (keyCode) {
		case GameCanvas.KEY_LEFT:
		case GameCanvas.KEY_F:
		case GameCanvas.KEY_RIGHT:
		case GameCanvas.KEY_H:
			// A second tap of the same direction, released in between, dashes.
			int dir = keyCode == GameCanvas.KEY_LEFT || keyCode == GameCanvas.KEY_F ? -1 : 1;
			dashing = dir == tapKey && tapTime > 0 && tapReleased;
			tapKey = dir;
			tapTime = 4;
			tapReleased = false;
			break;
		case GameCanvas.KEY_UP:
		case GameCanvas.KEY_T:
		case GameCanvas.KEY_R:
		case GameCanvas.KEY_Y:
			if (ground) {
				jump(keyCode == GameCanvas.KEY_R ? -1 : keyCode == GameCanvas.KEY_Y ? 1 : 0);
			}
			break;
		case GameCanvas.KEY_FIRE:
		case GameCanvas.KEY_G:
			if (ground) {
				act(GameCore.STATE_ATTACK);
			} else if (action == GameCore.STATE_JUMP) {
				start(AIR_ATTACK);
			}
			break;
		case GameCanvas.KEY_V:
		case GameCanvas.KEY_N:
			if (ground) {
				act(keyCode == GameCanvas.KEY_V ? SKILL_1 : SKILL_2);
			}
			break;
		case GameCanvas.KEY_B:
			if (ground) {
				superMove();
			}
			break;
		case GameCanvas.KEY_M:
			burst();
			break;
		}
	}

	/** A key was released; it separates the taps of a double tap. */
	public void onPointer() {
		tapReleased = true;
	}

	/** Held keys of players[0], each tick: walk, dash, or guard by holding away from the opponent. */
	public void handleInput() {
		if (tapTime > 0) {
			tapTime--;
		}
		if (!isFree()) {
			return;
		}
		boolean left = GameCanvas.isKeyHeld(GameCanvas.KEY_LEFT) || GameCanvas.isKeyHeld(GameCanvas.KEY_F);
		boolean right = GameCanvas.isKeyHeld(GameCanvas.KEY_RIGHT) || GameCanvas.isKeyHeld(GameCanvas.KEY_H);
		if (left == right) {
			dashing = false;
			setAction(GameCore.STATE_IDLE);
			velocityX = 0;
			return;
		}
		int dir = right ? 1 : -1;
		if (dashing) {
			setAction(GameCore.STATE_MOVE);
			velocityX = 2 * dir * speed;
		} else if (onLeft == left) {
			setAction(GameCore.STATE_GUARD);
			velocityX = dir * speed / 2;
		} else {
			setAction(GameCore.STATE_MOVE);
			velocityX = dir * speed;
		}
	}

	/**
	 * players[1] each PLAY tick: every few ticks (fewer on a higher difficulty) it walks in,
	 * attacks in reach, guards, jumps, or uses its skills, burst and super.
	 */
	public void think(Fighter opponent) {
		if (!isFree()) {
			return;
		}
		if (aiTime > 0) {
			aiTime--;
			return;
		}
		aiTime = 3 - core.difficulty;
		int gap = onLeft ? opponent.posX - posX - width : posX - opponent.posX - opponent.width;
		int toward = onLeft ? 1 : -1;
		int roll = GameCore.random.nextInt(100);
		boolean well = GameCore.random.nextInt(100) < 40 + 25 * core.difficulty;
		if (opponent.isAttacking() && gap < 50 && well) {
			act(GameCore.STATE_GUARD);
		} else if (stocks > 1 && gap < 40 && well) {
			superMove();
		} else if (stocks > 0 && health < maxHealth / 2 && well) {
			burst();
		} else if (gap < 24) {
			act(roll < 70 ? GameCore.STATE_ATTACK : SKILL_2);
		} else if (gap > 80 && roll < 20) {
			act(SKILL_1);
		} else if (roll < 8) {
			jump(toward);
		} else if (roll < 14) {
			act(GameCore.STATE_IDLE);
		} else {
			setAction(GameCore.STATE_MOVE);
			velocityX = toward * speed;
		}
	}

	/** PHASE_FIGHT: no input and no AI, the pose plays out where it stands. */
	public void updatePose() {
		velocityX = 0;
		if (action == GameCore.STATE_MOVE || action == GameCore.STATE_GUARD) {
			setAction(GameCore.STATE_IDLE);
		}
	}

	/** Each tick: move, fall, land on the floor, count the timers and play the action. */
	public void update() {
		boolean match = GameCore.players[side] == this;
		if (!isHeld()) {
			int step = rules[charId][action][1];
			posX += velocityX + (facingLeft ? -step : step);
			if (posY < FLOOR || velocityY < 0) {
				posY += velocityY;
				velocityY += 2;
				if (posY >= FLOOR) {
					land();
				}
			}
			if (match) {
				posX = Math.max(0, Math.min(posX, Background.levelWidth - width));
			}
		}
		if (posY == FLOOR && velocityX != 0 && (action == GameCore.STATE_HIT || action == GameCore.STATE_GUARD
				|| action == GameCore.STATE_DOWN)) {
			velocityX -= velocityX > 0 ? 1 : -1;
		}
		if (invincibleTime > 0) {
			invincibleTime--;
		}
		byte[] entry = actions[charId][action];
		if (++frameTime == entry[frameIdx * 5 + 1]) {
			if (frameIdx + 1 < entry.length / 5) {
				frameIdx++;
				frameTime = 0;
				landed = false;
				if (action == SKILL_1 && frameIdx == 1) {
					shoot();
				}
			} else if (rules[charId][action][0] == END_LOOP) {
				frameIdx = frameTime = 0;
				landed = false;
			} else {
				finish();
			}
		}
		pose();
	}

	void land() {
		posY = FLOOR;
		velocityY = 0;
		if (action == GameCore.STATE_KO) {
			start(GameCore.STATE_DOWN);
		} else if (action == GameCore.STATE_JUMP || action == AIR_ATTACK || action == BOUNCE) {
			act(GameCore.STATE_IDLE);
		}
	}

	/** The last frame has played. A held action keeps it; frameTime then runs past it. */
	void finish() {
		if (action == WIN || action == LOCK) {
			core.advanceStage();
		}
		if (rules[charId][action][0] == END_HOLD || action == GameCore.STATE_DOWN && health == 0) {
			return;
		}
		if (action == GameCore.STATE_DOWN) {
			invincibleTime = 10;
		}
		if (action == GameCore.STATE_HIT || action == GameCore.STATE_DOWN) {
			combo = 0;
		}
		start(posY < FLOOR ? GameCore.STATE_JUMP : GameCore.STATE_IDLE);
	}

	public void draw() {
		byte[] r = rects[charId][frame];
		Draw.drawRegion(sp, facingLeft ? posX + width : posX, posY, Draw.toUnsigned(r[0]), Draw.toUnsigned(r[1]),
				Draw.toUnsigned(r[2]), Draw.toUnsigned(r[3]), facingLeft ? 40 : 36, (byte) (facingLeft ? 1 : 0),
				300 + side);
	}
}
