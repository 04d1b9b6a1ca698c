/*
 * Runs one two-fighter match. A per-tick phase machine in updateGame moves the fighters, applies
 * hits and projectiles and decides rounds. paint draws the scene and HUD, and it also advances the
 * countdown and results screens through phaseTicks. Phase changes go through setPhase and take
 * effect at the start of the next updateGame, except in resetGame, which applies PHASE_START at
 * once. Projectiles live as int[10] records in effectsP2 and effectsP1, and one-shot sparks as
 * int[5] records in effects; paint ages and expires them. The class also drives a roster showcase,
 * recolours PNG palettes for alternate sprites, and saves options, unlock flags and the high score to the
 * record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCore {
	//---------------------------------------------
	GameCanvas game;
	static Random random = new Random();
	static Background background;
	/**
	 * players[0] is the human side: it alone gets handleInput, onKey and onPointer. players[1] is
	 * driven each tick by think() against players[0].
	 */
	static Fighter[] players = new Fighter[2];
	/**
	 * 0..2, the three labels of GameCanvas.drawDifficulty; players[1]'s think() acts well more
	 * often the higher it is.
	 */
	int difficulty;
	
	// saved to the record store
	static int[][] unlocked = new int[5][1];
	static{
		unlocked[0][0] = 1;
		unlocked[1][0] = 1;
		// Unlocks all five fighters by default. loadGame overwrites them from the save
		// record, and saveGame writes them as five ints in this index order.
		for(int i = 0; i < 5; i++){
			unlocked[i][0] = 1;
		}
	}
	
	/**
	 * Values for phase and nextPhase. updateGame has cases for START, LOAD, PLAY, FIGHT, DRAW and
	 * PAUSE, and paint also reacts to LOAD and FIGHT.
	 */
	public static final byte PHASE_START = 0;
	public static final byte PHASE_LOAD = 1;
	public static final byte PHASE_PLAY = 2;
	public static final byte PHASE_FIGHT = 3;
	public static final byte PHASE_PAUSE = 4;
	//---------------------------------------------
	public static final byte PHASE_WIN = 6;
	public static final byte PHASE_DRAW = 7;
	public static final byte PHASE_RESULT = 8;
	
	public static final byte PHASE_OVER = 9;
	//
	static byte phase = PHASE_START, nextPhase = PHASE_START, previousPhase = PHASE_START;
	/**
	 * Round clock in ticks. resetGame sets it to 990, PHASE_PLAY decrements it once per tick, and
	 * the HUD shows timeLeft / 10, so 990 reads as 99.
	 */
	static int timeLeft;
	static int round = 1;

	/**
	 * Five showcase fighters, one per charId 0..4. handlePhase(1) builds them and drawFighters
	 * walks them on and off screen.
	 */
	static Fighter[] fighters = new Fighter[5];
	/**
	 * drawFighters state. selected is the fighter being shown (0..4) and stage is its walk step,
	 * held at -1 while the banner slides in. size is the banner slide counter and offset the
	 * info-panel slide counter, which runs from 0 down to -2.
	 */
	public int selected,stage,size, offset;
	/**
	 * Counts paint calls since the last setPhase. drawCountdown and drawResults use it to time
	 * their screens.
	 */
	static byte phaseTicks = 0;
	public static final byte STATE_START = 0;
	public static final byte STATE_END = 1;
	/**
	 * Tick counter for runIntro; resetGame sets it back to 0.
	 */
	int step;
	/**
	 * Index of the current round within a match, starting at 0. drawCountdown picks its round
	 * label by it from a three-entry table, so it must stay 0..2 while that screen shows.
	 * drawResults increments it and onGameEvent(2) resets it.
	 */
	static int wave;
	int frame;
	/**
	 * Set together with frame and pendingCode by startInput; cleared by stopInput and resetGame.
	 */
	boolean inputActive;
	int pendingCode;
	/**
	 * Source rectangles {x, y, width, height} in HUD image 20, as drawHud uses them: [0] the top
	 * bar mask, [1] one round-won marker, [2] the cooldown frame.
	 */
	short[][] hudRects = {
			new short[]{ 0, 0, 160, 35 },
			new short[]{ 0, 35, 8, 8 },
			new short[]{ 0, 43, 19, 12 } };
	/**
	 * Source rectangles {x, y, width, height} in image 21, as drawHud uses them: [0] the corner
	 * icon, [2] the power-bar frame, [3] one stock pip.
	 */
	short[][] iconRects = {
			new short[]{ 0, 0, 27, 27 },
			new short[]{ 27, 0, 18, 22 },
			new short[]{ 45, 0, 61, 21 },
			new short[]{ 31, 23, 5, 4 },
			new short[]{ 46, 23, 54, 4 } };
	/**
	 * displayedHealth0/1 trail the real health so the bar drains visibly. lastCombo0/1 hold the
	 * last combo values seen by toggleBlink0/1.
	 */
	int displayedHealth0, displayedHealth1, lastCombo1, lastCombo0;
	int blink1, blink0;

	//---------------------------------------------
	static final int PLAYER_COUNT = 2;

	/**
	 * Projectile lists of int[10] records built by addEffect. Records in effectsP2 are tested
	 * against players[1], and those in effectsP1 against players[0]; see updateEffects.
	 */
	static Vector effectsP2 = new Vector();
	static Vector effectsP1 = new Vector();
	static byte[][] frameRects = {
			new byte[]{ 0, 0, 44, 21 }, new byte[]{ 0, 21, 44, 26 }, new byte[]{ 0, 48, 27, 21 },
			new byte[]{ 29, 48, 27, 26 }, new byte[]{ 45, 0, 13, 21 }, new byte[]{ 45, 21, 13, 26 },
			new byte[]{ 57, 48, 3, 26 }, new byte[]{ 61, 53, 44, 24 }, new byte[]{ 61, 0, 84, 53 },
			
			new byte[]{ 0, 75, 48, 36 }, new byte[]{ 49, 78, 60, 30 },
			new byte[]{ 111, 85, 56, 23 }
			};

	static byte[][] largeFrames = {
			new byte[]{ 0, 0, 35, 31 }, new byte[]{ 0, 31, 33, 63 }, new byte[]{ 35, 0, 33, 104 },
			new byte[]{ 110, 0, 38, 120 }, new byte[]{ 68, 0, 42, 120 }
			};

	/**
	 * Compared against Fighter.action. updateGame only turns a fighter to face the opponent in
	 * STATE_IDLE or STATE_MOVE, and PHASE_DRAW waits for STATE_DOWN.
	 */
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_MOVE = 1;
	public static final byte STATE_HIT = 2;
	public static final byte STATE_JUMP = 3;
	public static final byte STATE_ATTACK = 4;
	public static final byte STATE_GUARD = 5;
	public static final byte STATE_DOWN = 6;
	public static final byte STATE_KO = 7;
	//---------------------------------------------

	public static Vector effects = new Vector();

	/**
	 * Takes game from GameCanvas.instance. Later calls read choices, lastChoice, cursor and the
	 * dialog fields through it.
	 */
	public GameCore(){
		game = GameCanvas.instance;
		// background is static, so building another GameCore replaces the background that every static
		// method here draws and times against.
		GameCore.background = new Background(320, 240, this);
	}
	
	/**
	 * Called once per PHASE_PLAY tick, after hits are resolved. A knockout moves to PHASE_DRAW at
	 * once and credits the round. A timeout waits until both fighters stand on the floor line
	 * (posY 210), then freezes them and moves to PHASE_FIGHT.
	 */
	public void checkRoundEnd(){
		if (players[0].health <= 0 || players[1].health <= 0) {
			setPhase(PHASE_DRAW);
			GameCore.background.blinkTimer = 10;
			GameMIDlet.delay = 200;
			
			// Ties go to players[1]: with health 40 against 40 the else branch credits players[1].
			if (players[0].health > players[1].health) {
				players[0].roundsWon++;
			} else {
				players[1].roundsWon++;
			}
			return;
		}
		if (timeLeft > 0) {
			return;
		}
		// On a timeout with either fighter still airborne, the round stays open and is checked
		// again next tick.
		if (players[0].posY == 240 - 30
				&& players[1].posY == 240 - 30){
		} else {
			return;
		}
		players[0].velocityX = 0;
		players[0].velocityY = 0;
		players[1].velocityX = 0;
		players[1].velocityY = 0;
		if (players[0].health > players[1].health) {
			// The winner takes action 18 and the loser action 20 before PHASE_FIGHT shows the
			// results; equal health again favours players[1].
			players[0].setAction((byte) 18);
			players[1].setAction((byte) 20);
		} else {
			players[1].setAction((byte) 18);
			players[0].setAction((byte) 20);
		}
		if (players[0].health > players[1].health) {
			players[0].roundsWon++;
		} else {
			players[1].roundsWon++;
		}
		setPhase(PHASE_FIGHT);
	}

	/**
	 * Showcase setup steps selected by id. Step 0 frees sprite images and empties every effect
	 * list. Step 1 builds the five fighters with base sprites. Step 2 places them off screen
	 * before drawFighters walks them in.
	 */
	public void handlePhase(int phaseId) {
		switch (phaseId) {
		case 0:
			// Release sprite images
			Draw.releaseImages();
			// Clear effects
			effects.removeAllElements();
			effectsP2.removeAllElements();
			effectsP1.removeAllElements();
			System.gc();
			break;
		case 1:
			// Create Fighters
			for (int i = 0; i < fighters.length; i++) {
				fighters[i] = new Fighter(this, i, 0);
				setupFighterSprite(fighters[i], 0);
			}
			break;
		case 2:
			// Init Position
			for (int i = 0; i < fighters.length; i++) {
				fighters[i].facingLeft = (i % 2 != 0);
				fighters[i].posX = (i % 2 == 0 ? -40 : Background.screenWidth + 10);
				fighters[i].posY = Background.screenHeight - 30;
			}
			break;
		}
	}

	public void advanceStage() {
		stage++;
	}
	

	/**
	 * Per-frame showcase of fighters[selected]. A name banner slides in 28 px per frame and an
	 * info panel slides in 50 px per step. The fighter then walks on, plays two poses and walks
	 * off. After the fifth fighter leaves, GameCanvas state 30 is set.
	 */
	public void drawFighters() {
		byte choice[] = {53,54,55,56,57};
		// Banner x is scrollX + screenWidth + 140 - size * 28. Size 0 puts it 140 px past the right
		// edge, and size 5 lands it exactly on that edge.
		Draw.drawImage(choice[selected], Background.scrollX + Background.screenWidth + 140 - size * 28, Background.scrollY, 24, (byte) 0, 11);
		// Until the banner is in, stage is held at -1 so no switch case runs. During stage 3, size
		// grows by 2 per frame, so the banner keeps sliding left while the fighter walks off.
		if(size < 5){
			size++;
			stage = -1;
		}else{
			if(stage == -1){
				stage =0;
			}
			if(stage == 3){
				size+=2;
			}
		}
		if(stage != 3){
		byte baseinfo[][] = {
				{0,0,52,31},
				{0,31,52,29},
				{0,60,100,28},
				{0,89,76,28},
				{0,117,76,30}
				};	
		// Panel x is scrollX - 100 - offset * 50. Once stage is above 0, offset drops from 0 to
		// -2, which places the panel at -100, -50 and finally 0 relative to the camera. The panel
		// is not drawn during stage 3.
		Draw.drawFrame(40, Background.scrollX - 100 - offset * 50, Background.scrollY, baseinfo[selected], 20, (byte) 0, 11);
		if(stage >0 && offset >-2)
			offset--;
		}
		moveEffects(effectsP2);
		
		switch (stage) {
		case 0:
			// The fighter starts walking once, at three times its speed toward its exit edge. The
			// action check keeps the velocity from being reset every frame.
			if(fighters[selected].action != 13){
				fighters[selected].setAction((byte) 13);
				fighters[selected].velocityX = (fighters[selected].facingLeft ? -(fighters[selected].speed * 3) : fighters[selected].speed * 3);
			}
			if(fighters[selected].facingLeft){
				// Stops 20 px inside the edge it entered from. For example, a left-facing fighter
				// starting at screenWidth + 10 stops at screenWidth - 20.
				if(fighters[selected].posX <= Background.screenWidth-20){
					fighters[selected].velocityX = 0;
					advanceStage();
				}
			}else{
				if(fighters[selected].posX >= 20){
					fighters[selected].velocityX = 0;
					advanceStage();
				}
			}
			break;
		case 1:
			fighters[selected].setAction((byte) 28);
			break;
		case 2:
			fighters[selected].setAction((byte) 18);
			break;
		case 3:
			if(fighters[selected].action != 13){
				fighters[selected].setAction((byte) 13);
				fighters[selected].velocityX = (fighters[selected].facingLeft ? -(fighters[selected].speed * 3) : fighters[selected].speed * 3);
			}
			if(fighters[selected].facingLeft){
				// Once the fighter is 60 px beyond the far edge, the counters reset for the next
				// fighter; after the fifth, state 30 is set.
				if(fighters[selected].posX <= -60){
					stage = 0;
					size = 0;
					offset = 0;
					selected++;
					if(selected == 5){
						GameCanvas.setState(GameCanvas.STATE_INTRO);
						break;
					}
				}
			}else{
				if(fighters[selected].posX >= Background.screenWidth+60){
					stage = 0;
					size = 0;
					offset = 0;
					selected++;
					if(selected == 5){
						GameCanvas.setState(GameCanvas.STATE_INTRO);
						break;
					}
				}
			}
			break;
		}		
	}

	/**
	 * Match setup by event id. Event 0 frees images and clears effects. Event 1 creates both
	 * players from game.choices and assigns their sprites. Event 2 starts a fresh match at wave 0
	 * through resetGame, which needs the players from event 1.
	 */
	public void onGameEvent(int event) {
		switch (event) {
		case 0:
			// Release sprite images
			Draw.releaseImages();
			// Clear effects
			effects.removeAllElements();
			effectsP2.removeAllElements();
			effectsP1.removeAllElements();
			System.gc();
			break;
		case 1:
			// Create Fighters
			for (int i = 0; i < 2; i++) {
				players[i] = new Fighter(this, game.choices[i], i);
			}
			updateFighters();
			break;
		case 2:
			wave = 0;
			resetGame();
			break;
		}
	}

	/**
	 * Set up both fighters' sprites
	 */
	public void updateFighters() {
		// players[0] uses the sprite kind in game.lastChoice; players[1] gets kind 0 on either
		// branch.
		setupFighterSprite(players[0], game.lastChoice);
		if (players[1].charId == players[0].charId) {
			setupFighterSprite(players[1], 0);
		} else {
			setupFighterSprite(players[1], 0);
		}
	}

	/**
	 * Instance Sprite
	 */
	private void setupFighterSprite(Fighter fighter, int kind) {
		// Maps charId 0..4 to a sprite id. Kind 0 loads the base image by its testPal id. Kind 1
		// takes the playerPal id and registers under it a copy of the base PNG recoloured with
		// PALETTE_MAP[charId]. Any other kind leaves fighter.sp unchanged.
		byte[] testPal = { 45, 46, 47, 48, 49 };
		byte[] playerPal = { 75, 76, 77, 78, 79 };
		switch (kind) {
		case 0:
			fighter.sp = testPal[fighter.charId];
			Draw.getImage(fighter.sp);
			break;
		case 1:
			fighter.sp = playerPal[fighter.charId];
			// recolored copy of the base sprite
			Draw.putImage(loadImage(testPal[fighter.charId], fighter.charId), fighter.sp);
			break;
		default:
			break;
		}

	}

	/**
	 * @param num
	 *            Key Code
	 */
	public void onKey(int num) {
		// Keys only count during PHASE_PLAY while time remains. The fighter sees every key first;
		// then -7 and -6 switch GameCanvas to states 9 and 16.
		switch (phase) {
		default:
			break;
		case PHASE_PLAY:
			if (timeLeft <= 0) {
				break;
			}
			players[0].onKey(num);

			switch (num) {
			case GameCanvas.KEY_SOFT_RIGHT:
				GameCanvas.setState(GameCanvas.STATE_PAUSE);
				return;
			case GameCanvas.KEY_SOFT_LEFT:
				GameCanvas.setState(GameCanvas.STATE_FIGHT_MENU);
				return;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * The pointer argument is ignored; only players[0] is told of the touch.
	 */
	public void onPointer(int num) {
		players[0].onPointer();
	}

	/**
	 * Applies one strike from target's attackBox to player's bodyBox, so the first argument is the
	 * one hit and the second the attacker; updateGame calls it both ways each tick. The attacker's
	 * action, charId and frame pick a hitId for takeHit. The strike may also set screen timers,
	 * start a grab, or bounce the attacker off a guard.
	 */
	public void resolveHit(Fighter player, Fighter target) {
		// A zero attack width means no active hitbox, and an invincible defender is skipped as
		// well.
		if (target.attackBox[2] == 0 || player.invincibleTime != 0) {
			return;
		}
		if(Draw.intersects(player.bodyBox[0], player.bodyBox[1],  player.bodyBox[2], player.bodyBox[3], target.attackBox[0], target.attackBox[1], target.attackBox[2], target.attackBox[3]) == false){
			return;
		}
		int hitId = 0;
		// Actions not listed below leave hitId at 0.
		switch(target.action){
		case 0x0008:
			switch (target.charId) {
			case 0:
				switch (target.frame) {
				default:
					hitId = 3;
					break;
				}
				break;
			case 1:
				switch (target.frame) {
				default:
					hitId = 3;
					break;
				}
				break;
			case 2:
				hitId = 3;
				break;
			case 3:
				hitId = 7;
				break;
			case 4:
				switch (target.frame) {
				case 0x0026:
					hitId = 1;
					break;
				default:
					hitId = 4;
					break;
				}
			}
			background.fadeTimer = 3;
			break;
		case 0x0009:
			switch (target.charId) {
			case 0:
				// Against a guard the grab fails. The attacker is knocked back at twice its speed,
				// opposite its facing, and launched upward at -12, with hitId left at 0.
				if(player.isGuarding()){
					target.setAction((byte) 14);
					target.velocityX = 2 * (target.facingLeft ? target.speed : -target.speed);
					target.velocityY = -12;
					background.fadeTimer = 3;				
				}else{
					target.setAction((byte) 26);
					target.grabbed = true;
					target.lockTime = 201;
					hitId = 10;
					// On a successful grab the defender is pinned 10 px inside the attacker's
					// leading edge and 10 px higher. For example, facing left at posX 100 with a
					// defender width of 30 gives 100 + 10 - 15 = 95.
					player.posX = target.posX
							+ (target.facingLeft ? 10 - (player.width / 2) : target.width
									- 10 - (player.width / 2));
					player.posY = target.posY - 10;
					background.fadeTimer = 0;
					background.pulseTimer = 5;
				}
				break;
			case 1:
				switch (target.frame) {
				case 0x0032:
				case 0x0033:
					hitId = 1;
					break;
				default:
					hitId = 4;
					break;
				}
				break;
			case 2:
				hitId = 2;
				break;
			case 3:
				switch (target.frame) {
				default:
					hitId = 4;
					break;
				}
				break;
			case 4:
				hitId= 9;
				background.fadeTimer = 3;	
				break;
			}
			break;
		case 0x000A:
			switch (target.charId) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Every character gets the same guard bounce. Otherwise the attacker switches to
				// action 28 with lockTime 201.
				if(player.isGuarding()){
					target.setAction((byte) 14);
					target.velocityX = 2 * (target.facingLeft ? target.speed : -target.speed);
					target.velocityY = -12;
					background.fadeTimer = 3;				
				}else{
					target.setAction((byte) 28);
					target.lockTime = 201;
					background.fadeTimer = 0;
					background.pulseTimer = 5;
				}
				break;
			}
			// This runs after the inner switch, so every 0x000A hit ends with fadeTimer at 3.
			background.fadeTimer = 3;
			break;
		case 0x0011:
			switch (target.charId) {
			case 0:
				switch (target.frame) {
				default:
					hitId = 3;
					break;
				}
				break;
			case 1:
				hitId = 2;
				break;
			case 2:
				switch (target.frame) {
				default:
					hitId = 3;
					break;
				}
				break;
			case 3:
				hitId = 7;
				break;
			case 4:
				hitId = 1;
				break;
			}

			break;
		case 0x001C:
			switch (target.charId) {
			case 0:
				switch (target.frame) {
				case 0x0016:
				case 0x002D:
				case 0x002E:
					hitId = 7;
					break;
				default:
					hitId = 3;
					break;
				}
				break;
			case 1:
				switch (target.frame) {
				case 0x001C:
				case 0x001E:
					hitId = 7;
					break;
				default:
					hitId = 3;
					break;
				}
				break;
			case 2:
				switch (target.frame) {
				case 0x0016:
				case 0x0028:
				case 0x0029:
					hitId = 11;
					break;
				case 0x0022:
				case 0x0023:
				case 0x0024:
				case 0x0025:
				case 0x0026:
				case 0x0027:
					hitId = 2;
					break;
				default:
					hitId = 4;
					break;
				}
				break;
			case 3:
				switch (target.frame) {
				case 0x000D:
				case 0x000E:
					hitId = 7;
					break;
				default:
					hitId = 4;
					break;
				}
				break;
			case 4:
				switch (target.frame) {
				case 0x0004:
					hitId = 2;
					break;
				default:
					hitId = 3;
					break;
				}
				break;
			}
			break;
		
		}

		// Damage and power still apply after a guard bounce. The defender gains 7 power and the
		// attacker 5.
		player.takeHit(target.attackPower, hitId);
		player.gainPower(7);
		target.gainPower(5);

		// Each character recoils on three fixed frames of its attack, except while in action
		// 0x000A.
		switch (target.charId) {
		case 0:
			if (target.action != 0x000A) {
				if (target.frame == 18 || target.frame == 22 || target.frame == 27) {
					target.recoil();
				}
			}

			break;
		case 1:
			if (target.action != 0x000A) {
				if (target.frame == 19 || target.frame == 22 || target.frame == 25) {
					target.recoil();
				}
			}

			break;
		case 2:
			if (target.action != 0x000A) {
				if (target.frame == 19 || target.frame == 22 || target.frame == 26) {
					target.recoil();
				}
			}

			break;
		case 3:
			if (target.action != 0x000A) {
				if (target.frame == 20 || target.frame == 23 || target.frame == 26) {
					target.recoil();
				}
			}
			break;
		case 4:
			if (target.action != 0x000A) {
				if (target.frame == 23 || target.frame == 28 || target.frame == 33) {
					target.recoil();
				}
			}
			break;
		}
	}

	
	/**
	 * Tests live projectiles against the opposing body boxes on each PLAY tick, iterating
	 * backward. Each fighter is tested only while its invincibleTime is 0. A hit calls takeHit
	 * with the damage in slot 6 and hitId 6, and gives 7 power to the fighter hit and 5 to the
	 * owner.
	 */
	public void updateEffects() {
		if (players[1].invincibleTime == 0) {
			for (int i = effectsP2.size() - 1; i >= 0; i--) {
				int[] elem = (int[]) effectsP2.elementAt(i);
				// Collision check
				if (elem[9] == 1) {
					continue;
				}
				if(Draw.intersects(elem[0], elem[1],  elem[4], elem[5], players[1].bodyBox[0], players[1].bodyBox[1],  players[1].bodyBox[2], players[1].bodyBox[3]) == false ){
					continue;
				}
					players[1].takeHit(elem[6], 6);
					// Only kind 0 (slot 7 equal to 0) stays live after a hit. It can strike again
					// on later ticks while it still overlaps and the target is not invincible.
					if (elem[7] != 0) {
						elem[9] = 1;
					}
					players[0].gainPower(5);
					players[1].gainPower(7);
			}
		}
		if (players[0].invincibleTime == 0) {
			for (int i = effectsP1.size() - 1; i >= 0; i--) {
				int[] elem = (int[]) effectsP1.elementAt(i);
				if (elem[9] == 1) {
					continue;
				}
				if(Draw.intersects(elem[0], elem[1],  elem[4], elem[5], players[0].bodyBox[0], players[0].bodyBox[1],  players[0].bodyBox[2], players[0].bodyBox[3]) == false){
					continue;
				}
					players[0].takeHit(elem[6], 6);
					if (elem[7] != 0) {
						elem[9] = 1;
					}
					players[0].gainPower(7);
					players[1].gainPower(5);
			}
		}
	}

	/**
	 * Scripted walk-in driven by step, one call per PHASE_START tick. At step 0 both fighters walk
	 * inward at twice their speed; at 3 they stop in action 16; at 7 both take action 17. At 14
	 * the phase moves to PHASE_LOAD without advancing step, so the request comes on the fifteenth
	 * call.
	 */
	public void runIntro() {
		switch (step) {
		case 0:
			players[0].setAction((byte) 13);
			players[0].velocityX = players[0].speed *2;// 移动速度
			players[1].setAction((byte) 13);
			players[1].velocityX = -players[1].speed *2;
			break;
		case 3:
			players[0].velocityX = 0;
			players[0].setAction((byte) 16);
			players[1].velocityX = 0;
			players[1].setAction((byte) 16);
			break;
		case 7:
			players[0].setAction((byte) 17);
			players[1].setAction((byte) 17);
			break;
		case 14:
			setPhase(PHASE_LOAD);
			return;
		}
		step++;
	}

	/**
	 * Only records the request; updateGame applies it at the start of its next tick. phaseTicks
	 * restarts so the countdown and results screens time from zero.
	 */
	public void setPhase(byte next) {
		nextPhase = next;
		phaseTicks = 0;
	}

	/**
	 * Per Tick Action
	 */
	public void updateGame() {
		// Because the pending phase is applied here, a setPhase made during this tick takes effect
		// next tick. previousPhase keeps the phase just left.
		if (phase != nextPhase) {
			previousPhase = phase;
			phase = nextPhase;
		}
		switch (phase) {
		case PHASE_START: {
			runIntro();
			players[0].update();
			players[1].update();
			break;
		}
		case PHASE_LOAD: {
			// show wave round in front
			players[0].update();
			players[1].update();
			break;
		}
		case PHASE_PLAY: {
			if (timeLeft > 0) {
				timeLeft--;
			}
			// While the background animTimer runs, the clock still ticks but all movement, hits
			// and round checks are frozen.
			if (background.animTimer > 0) {
				break;
			}
			// attackPower by action: actions 8, 9, 10, 26 and 28 hit for 4, action 17 for 3, and
			// all others for 2. An active burst adds 1 to each, giving 5, 4 and 3.
			if (players[0].burstTime > 0) {
				if(players[0].action==8||players[0].action==9
						||players[0].action==26||players[0].action==10
						||players[0].action==28
						){
				players[0].attackPower = 5;}
				else if(players[0].action==17){
					players[0].attackPower = 4;
				}else
				players[0].attackPower = 3;
			} else if(players[0].action==8||players[0].action==9
						||players[0].action==26||players[0].action==10
						||players[0].action==28
						){
				players[0].attackPower = 4;
			}else if(players[0].action==17)
				players[0].attackPower = 3;
			else 
				players[0].attackPower = 2;

			if (players[1].burstTime > 0) {
				if(players[1].action==8||players[1].action==9
						||players[1].action==26||players[1].action==10
						||players[1].action==28
						){
				players[1].attackPower =5;}
				else if(players[1].action==17){
					players[1].attackPower = 4;
				}
				else 
				players[1].attackPower = 3;
			} else if(players[1].action==8||players[1].action==9
						||players[1].action==26||players[1].action==10
						||players[1].action==28
						){
				players[1].attackPower = 4;
			} else if(players[1].action==17){
				players[1].attackPower = 3;
			} else 
				players[1].attackPower = 2;

			// Compares centres. For example, posX 50 and 120 with width 40 gives 70 < 140, so
			// players[0] is on the left.
			players[0].onLeft = players[0].posX + players[0].width / 2 < players[1].posX
					+ players[1].width / 2;
			players[1].onLeft = !players[0].onLeft;

			// Facing is only updated while idle or moving, so a fighter mid-attack keeps its
			// direction.
			if (players[0].action == STATE_IDLE
					|| players[0].action == STATE_MOVE) {
				players[0].facingLeft = !players[0].onLeft;
			}
			if (players[1].action == STATE_IDLE
					|| players[1].action == STATE_MOVE) {
				players[1].facingLeft = players[0].onLeft;
			}
			// Order matters: both fighters move, then projectiles move, then melee hits resolve
			// both ways, then projectiles hit. Only after that is the round checked and the camera
			// centred between the two fighters, so both hits of a simultaneous trade land before a
			// KO is decided.
			players[0].handleInput();
			players[0].update();

			players[1].think(players[0]);
			players[1].update();

			moveEffects(effectsP2);
			moveEffects(effectsP1);

			resolveHit(players[0], players[1]);
			resolveHit(players[1], players[0]);

			updateEffects();

			checkRoundEnd();

			// center two
			background.updateScroll((players[0].posX + players[0].width / 2 + players[1].posX + players[1].width
					/ 2) / 2, 0);
			break;
		}
		case PHASE_FIGHT: {

			players[0].onLeft = players[0].posX + players[0].width / 2 < players[1].posX
					+ players[1].width / 2;
			players[1].onLeft = !players[0].onLeft;
			// In PHASE_FIGHT the fighters only finish their poses; drawResults, called from paint,
			// moves the game out of this phase.
			players[0].updatePose();
			players[1].updatePose();
			
			players[0].update();
			players[1].update();

			break;
		}
		
		case PHASE_DRAW: {
			players[0].onLeft = players[0].posX + players[0].width / 2 < players[1].posX
					+ players[1].width / 2;
			players[1].onLeft = !players[0].onLeft;
			
			players[0].update();
			players[1].update();
			// The KO phase lasts until both fighters are on the floor line and at least one is in
			// STATE_DOWN. Then the winner by health, with ties going to players[1], takes action
			// 18 and the results phase starts.
			if (players[0].posY == 240 - 30
					&& players[1].posY == 240 - 30
					&& (players[0].action == STATE_DOWN || players[1].action == STATE_DOWN)) {
				if (players[0].health > players[1].health) {
					players[0].setAction((byte) 18);
				} else {
					players[1].setAction((byte) 18);
				}
				players[0].velocityX = 0;
				players[0].velocityY = 0;
				players[1].velocityX = 0;
				players[1].velocityY = 0;
				setPhase(PHASE_FIGHT);
			}
			break;
		}
		
		case PHASE_PAUSE: {
			players[0].update();
			players[1].update();
			break;
		}
		}
	}

	

	/**
	 * Called from paint during PHASE_LOAD. Calls 0..9 show image 51 beside the round label chosen
	 * by wave. Calls 10..19 show image 60, and the twentieth call requests PHASE_PLAY.
	 */
	public void drawCountdown(int x, int y, int z){
		if (phaseTicks < 10) {
			Draw.drawImage(51, x + 160 - 52, y + 120, 6, (byte) 0, z);
			Draw.drawFrame(52, x + 160 + 20, y + 120, 
					(new byte[][]{	{ 0, 0, 18, 28 }, 
								{ 18, 0, 24, 28 }, 
								{ 42, 0, 23, 28 }
					 })[wave], 6, (byte) 0, z);
		} else if (phaseTicks < 20) {
			Draw.drawImage(60, x + 160, y + 120, 3, (byte) 0, z);
		}
		if (++phaseTicks == 20) {
			setPhase(PHASE_PLAY);
		}
	}
	
	
	/**
	 * Called from paint during PHASE_FIGHT; the winner by health picks which half of image 12 is
	 * drawn (source x 0 or 43). After more than ten calls it tallies scores in mode 2 and sets the
	 * next GameCanvas state. It repeats this on each paint until the state changes.
	 */
	public void drawResults(int x, int y, int z){
		Draw.drawRegion(12, x + 160, y + 120, 43*( players[0].health > players[1].health ? 0 : 1),
				0, 43, 43, 3, (byte) 0, z);
		if(players[0].health > players[1].health){
			Draw.drawRegion(12, x + 160, y + 120, 0 ,0, 47, 33, 3, (byte) 0, z);
		}else{
			Draw.drawRegion(12, x + 160, y + 120, 47 ,0, 45, 33, 3, (byte) 0, z);
		}
		if (++phaseTicks > 10) {
			if(GameCanvas.mode == 2){
				// In mode 2 the round is scored when players[0] leads on health, already has two
				// rounds, or wave is 2. Otherwise the per-round score slots are zeroed.
				if (players[0].health > players[1].health || players[0].roundsWon ==2 || wave==2) {
					// Score parts: [1] is timeLeft / 100, so 450 gives 4, and [3] is
					// players[1].maxCombo capped at 20. [0] is health / 20 + 1 with [2] = 0, so
					// health 57 gives [0] = 3; at full health [0] is 0 and [2] is 20.
					GameCanvas.scores[1] = timeLeft / 100;
					if(players[1].maxCombo > 20){
						GameCanvas.scores[3] = 20;
					}else{
						GameCanvas.scores[3] = players[1].maxCombo;
					}
					if(players[0].health == players[0].maxHealth){
						GameCanvas.scores[0] = 0;
						GameCanvas.scores[2] = 20;
					}else{
						GameCanvas.scores[0] = players[0].health / 20 + 1;
						GameCanvas.scores[2] = 0;
					}
					
					// [4] holds this round's subtotal. [5] becomes the previous round's [4] plus
					// this one, or just this one in the first round.
					if (wave == 0) {
						GameCanvas.scores[4] = GameCanvas.scores[0] + GameCanvas.scores[1] + GameCanvas.scores[2] + GameCanvas.scores[3];
						GameCanvas.scores[5] = GameCanvas.scores[4];
					} else {
						GameCanvas.scores[5] = GameCanvas.scores[4];
						GameCanvas.scores[4] = GameCanvas.scores[0] + GameCanvas.scores[1] + GameCanvas.scores[2] + GameCanvas.scores[3];
						GameCanvas.scores[5] += GameCanvas.scores[4];
					}
					wave++;
					GameCanvas.setState(GameCanvas.STATE_STATS);
				} else {
					wave++;
					// Clears every slot except the last two, which keep the subtotal and running
					// total.
					for(int i2 = 0; i2 < GameCanvas.scores.length - 2;i2++){
						GameCanvas.scores[i2] = 0;
					}
					GameCanvas.setState(GameCanvas.STATE_FADE_CLOSE);
				}
			}else{
				wave++;
				GameCanvas.setState(GameCanvas.STATE_FADE_CLOSE);
			}
		}
	}
	
	/**
	 * Decides what follows the results screen. Two rounds for players[0] ends the match according
	 * to mode; two for players[1] goes to state 26. Otherwise the next round starts through state
	 * 20 and resetGame. In mode 2 the high score is saved whenever scores[5] beats it.
	 */
	public void finishRound(){
		if (players[0].roundsWon >= 2) {
			switch (GameCanvas.mode) {
			case 0 :
				// Mode 0 ends at state 25 once game.orderPos reaches 5. Before that, the next
				// opponent is assigned and state 13 starts with dialogIdx 0.
				if(game.orderPos >= 5){
					GameCanvas.setState(GameCanvas.STATE_MATCH_WON);
					game.dialogStage = 0;
				}else{
					game.assignPlayer(GameCanvas.cursor);
					GameCanvas.setState(GameCanvas.STATE_VERSUS);
					GameCanvas.dialogIdx = 0;
				}
				break;
			
			
			case 1:
				GameCanvas.setState(GameCanvas.STATE_MATCH_WON);
				game.dialogStage = 0;
				break;
			case 2:
				GameCanvas.setState(GameCanvas.STATE_MATCH_WON);
				game.dialogStage = 0;
				if (GameCanvas.scores[5] > SaveData.highScore) {
					SaveData.highScore = GameCanvas.scores[5];
					saveGame();
				}
				break;
			}
		} else if (players[1].roundsWon >= 2) {
			GameCanvas.setState(GameCanvas.STATE_MATCH_LOST);
			game.dialogStage = 1;
			if (GameCanvas.mode == 2) {
				if (GameCanvas.scores[5] > SaveData.highScore) {
					SaveData.highScore = GameCanvas.scores[5];
					saveGame();
				}
			}
		} else {//next wave
			GameCanvas.setState(GameCanvas.STATE_FADE_OPEN);
			resetGame();
		}
	}
	
	
	/**
	 * Reset the round state
	 */
	public void resetGame() {
		// Clears all effect lists and resets both fighters. It then snaps the displayed health
		// bars to real health so no drain animation carries over.
		effects.removeAllElements();
		effectsP2.removeAllElements();
		effectsP1.removeAllElements();
		for (int i = 0; i < PLAYER_COUNT; i++) {
			players[i].reset();
			players[i].burstTime = 0;
		}
		displayedHealth0 = players[0].health;
		displayedHealth1 = players[1].health;
		background.setScroll((players[0].posX + players[0].width / 2 + players[1].posX + players[1].width
				/ 2) / 2, 0);
		// Sets phase directly as well as nextPhase, so the intro starts on this tick rather than
		// the next.
		setPhase(PHASE_START);
		phase = nextPhase;
		step = 0;
		// 990 ticks, shown on the HUD as 99.
		timeLeft = 99 * 10;

		// Clears the background timers so a freeze or flash from the last round does not carry
		// over.
		background.fadeTimer = 0;
		background.animTimer = 0;
		Background.scrollDelay = 0;

		inputActive = false;
	}

	/**
	 * Render entrance
	 */
	public void paint(Graphics graphics) {

		/**
		 * Transform POV
		 */
		graphics.translate(-Background.scrollX,
				-Background.scrollY);

		/**
		 * Advance Background Pulse Effects
		 */
		background.updateTimers();

		/**
		 * Draw Fighters
		 */
		players[0].draw();
		// Drawing happens in world coordinates after the camera translation. HUD elements are
		// placed at scrollX and scrollY so they stay fixed on screen.
		players[1].draw();
		// Ages and expires projectiles once per paint, so projectile animation and lifetime follow
		// the paint rate, not updateGame.
		moveEffectsAll(effectsP2);
		moveEffectsAll(effectsP1);

		/**
		 * Draw Fighters' Skill SFX Animation
		 */
		drawPendingEffects();
		// The HUD is drawn over the world at z 2000. The countdown and results overlays follow it,
		// and they also advance phaseTicks.
		drawHud(Background.scrollX,
				Background.scrollY);

		switch (phase) {
		case PHASE_LOAD:
			drawCountdown(Background.scrollX,
					Background.scrollY, 2000);
			break;
		case PHASE_FIGHT:
			drawResults(Background.scrollX,
					Background.scrollY, 2000);
			break;
		}

	}

	/**
	 * Starts a pending input: frame restarts at 0 and the code is kept in pendingCode until
	 * stopInput.
	 */
	public void startInput(int code) {
		inputActive = true;
		frame = 0;
		pendingCode = code;
	}

	public void stopInput() {
		inputActive = false;
	}

	/**
	 * blink1 becomes 0 only when players[1]'s combo rose and blink1 was 1; every other case sets
	 * it to 1. lastCombo1 always takes the current combo.
	 */
	public void toggleBlink1() {
		boolean changed = lastCombo1 < players[1].combo;
		lastCombo1 = players[1].combo;
		blink1 = changed && blink1 == 1 ? 0 : 1;
	}

	public void toggleBlink0() {
		boolean changed = lastCombo0 < players[0].combo;
		lastCombo0 = players[0].combo;
		blink0 = changed && blink0 == 1 ? 0 : 1;
	}

	/**
	 * Draws the whole HUD for a camera origin (i, j) on a 320 x 240 screen, with players[0] on the
	 * left and players[1] mirrored on the right. It also changes state: displayed health drains,
	 * burstTime counts down, maxCombo is raised and pointerIndex is cleared.
	 */
	public void drawHud(int i, int j) {
		/**************************
		 * DrawFriendlyStatus
		 */
		if (displayedHealth0 > players[0].health) {
			// Drains 2 per call toward the real health and snaps once within 1. For example, going
			// from 50 to 45 shows 48, 46, then 45. A rise in health is not followed.
			if (Math.abs(displayedHealth0 - players[0].health) >= 2) {
				displayedHealth0 -= 2;
			} else {
				displayedHealth0 = players[0].health;
			}
		}
		if (displayedHealth1 > players[1].health) {
			if (Math.abs(displayedHealth1 - players[1].health) >= 2) {
				displayedHealth1 -= 2;
			} else {
				displayedHealth1 = players[1].health;
			}
		}

		/**************************
		 * DrawHUDMask
		 */
		Draw.drawFrame(20, i, j, hudRects[0], 
			20, (byte) 0, 2000);

		Draw.drawFrame(20, i + 320, j,
			hudRects[0], 24, (byte) 1, 2000);
		/**************************
		 * DrawFriendlyHealth
		 */
		int blinkPhase = GameMIDlet.tickCount % 2;
		// Below a third of max health the bar is drawn only on even ticks, so it flashes. Its
		// width is 85 * health / maxHealth, so 60 of 120 gives 42 px.
		if (players[0].health < players[0].maxHealth / 3) {
			if (blinkPhase == 0) {
				Draw.drawRegion(20, i + 11, j + 31, 20, 36,
						85 * players[0].health / players[0].maxHealth, 9, 36, (byte) 0, 2000);
			}
		} else {
			Draw.drawRegion(20, i + 11, j + 31, 20, 36, 85 * players[0].health
					/ players[0].maxHealth, 9, 36, (byte) 0, 2000);
		}
		if (players[1].health < players[1].maxHealth / 3) {
			if (blinkPhase == 0) {
				Draw.drawRegion(20, i + 320 - 11, j + 31, 20, 36,
						85 * (players[1].health) / (players[1].maxHealth), 9, 40, (byte) 1,
						2000);
			}
		} else {
			Draw.drawRegion(20, i + 320 - 11, j + 31, 20, 36,
				85 * (players[1].health)
						/ (players[1].maxHealth), 9, 40, (byte) 1, 2000);
		}
		// Draw HUD Face
		Draw.drawRegion(18, i + 5, j + 7, 0,
				players[0].charId * 19, 25, 19, 20, (byte) 0,
				2000);

		Draw.drawRegion(18, i + 320 - 5, j + 7,
				0, players[1].charId * 19, 25, 19, 24, (byte) 1,
				2000);
		/**************************
		 * SkillCooldown
		 */
		Draw.drawFrame(20, i + 25, j + 22, hudRects[2], 20,
				(byte) 0, 2000);
		Draw.drawFrame(20, i + 320 - 25, j + 22,
				hudRects[2], 24, (byte) 1, 2000);
		Draw.drawFrame(
				21,
				i + 27,
				j + 240, iconRects[2], 36, (byte) 0, 2000);
		Draw.drawFrame(
				21,
				i + 320 - 27,
				j + 240, iconRects[2], 40, (byte) 1, 2000);
		
		// Power bar width is power * 54 / maxPower, so 30 of 100 gives 16 px.
		Draw.drawRegion(
				21,
				i + 28,
				j + 240 - 12, 46, 23, (players[0].power * 54 / players[0].maxPower), 4, 36, (byte) 0, 2000);
		Draw.drawRegion(
				21,
				i + 320 - 28,
				j + 240 - 12, 46, 23, (players[1].power * 54 / players[1].maxPower), 4, 40, (byte) 1, 2000);
			
		/**************************
		 * Quan
		 */
		Draw.drawFrame(21, i, j + 240,
				iconRects[0], 36, (byte) 0, 2000);
		Draw.drawFrame(21, i + 320, j + 240,
				iconRects[0], 40, (byte) 0, 2000);
		/**************************
		 * Baoqi
		 */
		if(players[0].burstTime>0)
		{	
			// burstTime counts down here, once per paint. When it reads 99..95 after the
			// decrement, skillinfo[99 - burstTime] picks frames 0..4, so a burst started at 100
			// shows a five-frame flash.
			players[0].burstTime--;
			byte[][] skillinfo = {
					new byte[]{0,27,17,15},
					new byte[]{39,23,20,20},
					new byte[]{17,23,22,22},
					new byte[]{0,1,24,22},
					new byte[]{29,0,24,23}
					};
			switch(players[0].burstTime){
			case 99:
			case 98:
			case 97:
			case 96:
			case 95:
				System.out.println("baoqi");
				Draw.drawFrame(0, i + 13,j + 240 - 13, skillinfo[99 - players[0].burstTime] , 3, (byte) 0, 2000);
				break;				
			
			}
			
			// Gauge height is 22 * burstTime / 100, with its source top moved down by the same
			// amount, so it shrinks from the top. For example, burstTime 50 draws 11 px starting
			// 11 px down.
			Draw.drawRegion(21,i + 4,  j + 240 - 3, 27  ,22 - 22*players[0].burstTime/100 ,  18 ,0 + 22*players[0].burstTime/100 , 36, (byte) 0 , 2000);
		}
		
		if(players[1].burstTime >0)
		{	
			players[1].burstTime--;
			byte[][] skillinfo = {
					new byte[]{0,27,17,15},
					new byte[]{39,23,20,20},
					new byte[]{17,23,22,22},
					new byte[]{0,1,24,22},
					new byte[]{29,0,24,23}
					};
			
			switch(players[1].burstTime){
			case 99:
			case 98:
			case 97:
			case 96:
			case 95:
				Draw.drawFrame(0, i + 320 - 13,j + 240 - 13, skillinfo[99 - players[1].burstTime] , 3, (byte) 0, 2000);
				break;	
			}
			
			Draw.drawRegion(21,i + 320 - 4,  j + 240 - 3, 27  ,22 - 22*players[1].burstTime/100 ,  18 ,0 + 22*players[1].burstTime/100 , 40, (byte) 0 , 2000);
		}
		
		/**************************
		 * Round
		 */
		for (int n = 0; n < players[0].roundsWon; n++) {
			// Round markers step 13 px toward the screen edge per round won.
			Draw.drawFrame(20, i + 87 - (13 * n), j + 13, hudRects[1], 24,
					(byte) 0, 2000);
		}
		for (int n0 = 0; n0 < players[1].roundsWon; n0++) {
			Draw.drawFrame(20, i + 320 - 87 + (13 * n0), j + 13,
					hudRects[1], 20, (byte) 0, 2000);
		}
		
		/**************************
		 * ComboIcon
		 */
		for (int n1 = 0; n1 < players[0].stocks; n1++) {
			// One pip per stock, 8 px apart.
			Draw.drawFrame(21, i + (8 * n1) + 31, j + 240 - 5,
					iconRects[3], 36, (byte) 0, 2000);
		}
		for (int n2 = 0; n2 < players[1].stocks; n2++) {
			Draw.drawFrame(21, i + 320 - (8 * n2) - 31, j
					+ 240 - 5, iconRects[3], 40, (byte) 0, 2000);
		}
		/**************************
		 * Time
		 */
		drawNumber((byte) 63, timeLeft / 10 , (i
				+ (320 / 2) - 6 * countDigits(timeLeft / 10) ), j + 16 , -1,
				2000, 36);
		/**************************
		 * HurtText
		 */
		toggleBlink1();
		toggleBlink0();
		// players[1]'s combo shows on the left side and players[0]'s on the right. Only
		// players[1]'s maxCombo is tracked here, and drawResults uses it for scores[3].
		if (players[1].combo > 1) {
			drawNumber((byte) 41, players[1].combo, (i + 59),
					(j + 90), -1 , 2000, 36);
			Draw.drawImage(14, i, (j + 90),
					36, (byte) 0, 2000);
			if (players[1].combo > players[1].maxCombo) {
				players[1].maxCombo = players[1].combo;
			}
		}

		if (players[0].combo > 1) {
			drawNumber((byte) 41, players[0].combo, (i + 320 - 59),
					(j + 90), -1, 2000, 40);
			Draw.drawImage(14, i + 320, (j + 90),
					40, (byte) 0, 2000);
		}

		drawWinIcon(i + (320 / 2), j + 240 - 30,
				2000);
		/**************************
		 * ButtonText
		 */
		Draw.drawText((byte) 4, "菜单", i + 42, j + 240 - 18, 36,
				0xffffff, 2000);
		Draw.drawText((byte) 4, "暂停", i + 320 - 42, j
				+ 240 - 18, 40, 0xffffff, 2000);
		
	}

	public void drawWinIcon(int i, int j,
			int z) {
		/**************************
		 * WinIcon
		 */
		Draw.drawRegion(71, i, j, 0,
				0, 109, 27, 17, (byte) 0, z);
		// A highlighted button shows for one paint only: pointerIndex is reset to -1 right after
		// drawing. Highlights sit 26 px apart per index.
		if (GameCanvas.pointerIndex != -1) {
			Draw.drawRegion(
					71,
					(((i + 4) + (26 * GameCanvas.pointerIndex)) - 52),
					j + 4, 23 * GameCanvas.pointerIndex, 27, 23, 19, 20, (byte) 0,
					z);
			GameCanvas.pointerIndex = -1;// reset
		}
	}

	/**
	 * Counts decimal digits with a do-while, so 0 still counts as one digit. For example, 99 gives
	 * 2, which centres the timer 12 px left of mid-screen.
	 */
	public int countDigits(int num) {
		int idx = 0;
		do {
			idx++;
		} while ((num /= 10) > 0);
		return idx;
	}

	/**
	 * Builds a projectile record. Slots 0 and 1 hold the position, 2 the direction (0 moves left,
	 * 1 right) and 3 the speed per tick. Slots 4 and 5 hold the hitbox width and height, 6 the
	 * damage, 7 the kind, 8 the age counter and 9 the spent flag. These uses follow moveEffects,
	 * updateEffects and expireEffects.
	 */
	public static void addEffect(int x, int y, int direction, int speed, int width,
			int height, int damage, int kind, Vector effects) {
		int[] buffer = new int[10];
		buffer[0] = x;
		buffer[1] = y;
		buffer[2] = direction;
		buffer[3] = speed;
		buffer[4] = width;
		buffer[5] = height;
		buffer[6] = damage;
		buffer[7] = kind;
		buffer[8] = 0;
		buffer[9] = 0;
		effects.addElement(buffer);
	}

	/**
	 * Kind 0 follows a 13-step table indexed by age (slot 8), moving and resizing its hitbox; it
	 * uses frameX for direction 0 and frameX0 otherwise. Every other kind slides by slot 3 on each
	 * call. Age is advanced only by expireEffects.
	 */
	public final static void moveEffects(Vector effects) {
		for (int i = effects.size() - 1; i >= 0; i--) {
			// Buffer
			int[] buffer = (int[]) effects.elementAt(i);
			switch (buffer[7]) {
			case 0:
				byte[] 
			     frameX0 = { 0, 3, -3, 2, -2 , 8, 3, 4, 4 , 7, 6, 6 , 7 },
				frameX = 	{ 0,-8,-11,-9,-15,-7, -5,-2,-2,-5, 0,-1,-1},
				frameY = 	{ 0, 0,  1, 0,  1, 0,  0,-2, 0,-1, 0,-3,-10},
				fWidth = 	{ 4, 9, 23,30,47,46,48,46,44,42, 36,31, 25 };
				short[]	
				fHeight = 	{ 4, 9, 13,19,27,26,29,29,30,29,29,27,19 };

				// Guards against ages past the table. expireEffects removes kind 0 at age 13,
				// which matches the table length. For example, at age 1 with direction 0, x drops
				// by 8 and the hitbox becomes 9 by 9.
				if (buffer[8] < frameX0.length) {
					buffer[0] += (buffer[2] == 0 ? frameX[buffer[8]]
							: frameX0[buffer[8]]);
					buffer[1] += frameY[buffer[8]];
					buffer[4] = fWidth[buffer[8]];
					buffer[5] = fHeight[buffer[8]];
				} 
				break;
			default:
				switch(buffer[2]){
					case 0 : buffer[0] -= buffer[3];break;
					case 1 : buffer[0] += buffer[3];break;
				}
				break;
			}
		}
	}

	/**
	 * Called from paint for each projectile list: queues each unspent record's image (id 19) at
	 * its hitbox, mirrored when it moves left, at z 400, then ages and expires the records in
	 * expireEffects.
	 */
	public final static void moveEffectsAll(Vector effects) {
		int ox1 = 400;
		for (int i = 0, len1 = effects.size(); i < len1; i++) {
			// Buffer
			int[] buffer = (int[]) effects.elementAt(i);
			if (buffer[9] == 0) {
				Draw.drawRegion(19, buffer[0], buffer[1], 0, 0, buffer[4], buffer[5], 20,
						(buffer[2] == 0 ? (byte) 1 : (byte) 0), ox1);
			}
		}
		expireEffects(effects);
	}

	/**
	 * Advances each record's age and removes it at its kind's lifetime: 13 for kind 0, 6 for kind
	 * 1 and 7 otherwise. It is skipped while animTimer runs, so projectiles freeze with the fight.
	 * Backward iteration keeps indices valid while removing.
	 */
	public final static void expireEffects(Vector effects) {
		if (GameCore.background.animTimer > 0) {
			return;
		}
		for (int i = effects.size() - 1; i >= 0; i--) {
			// Buffer
			int[] buffer = (int[]) effects.elementAt(i);
			buffer[8]++;
			switch (buffer[7]) {
			case 0:
				if (buffer[8] >= 13) {
					effects.removeElement(buffer);
				}
				break;
			case 1:
				if (buffer[8] >= 6) {
					effects.removeElement(buffer);
				}
				break;
			default:
				if (buffer[8] >= 7) {
					effects.removeElement(buffer);
				}
				break;
			}
		}
	}

	/**
	 * Plays one frame per paint of each queued spark, then removes the spark after its last frame.
	 * Slot 2 is the frame index and slot 3 the type that selects the frame table. Types 5, 6 and 7
	 * draw directly and continue; types 0..2 fall through to the shared draw below.
	 */
	public void drawPendingEffects() {
		for (int i = effects.size() - 1; i >= 0; i--) {
			// Buffer
			int[] buffer = (int[]) effects.elementAt(i);

			int image = -1;
			byte[] selected = null, offsetY = null, offsetX = null, mirroredOffsetX = null;
			byte[][] selInfo = null;
			int zOrder = 500;
			switch (buffer[3]) {
			case 0: 
			selInfo = new byte[][] { new byte[]{ 0, 0, 22, 26 },
					new byte[]{ 22, 0, 37, 39 },
					new byte[]{ 59, 0, 40, 39 }, };

			selected = new byte[] { 0, 1, 2 };
			offsetY = new byte[] { 0, 9, 5 };
			offsetX = new byte[] { 0, -6, -8 };
			mirroredOffsetX = new byte[] { 0, -9, -10 };
			image = 13;
			break;
			case 1: 
			selInfo = new byte[][] { new byte[]{ 0, 0, 44, 13 },
					new byte[]{ 0, 13, 52, 16 }, new byte[]{ 0, 29, 52, 16 }, };

			selected = new byte[] { 0, 1, 2 };
			offsetY = new byte[] { 0, -1, -5 };
			offsetX = new byte[] { 0, -4, -3 };
			mirroredOffsetX = new byte[] { 0, -4, -3 };
			image = 9;
			break;
			case 2: 
			selInfo = new byte[][] { new byte[]{ 0, 0, 38, 34 }, new byte[]{ 0, 34, 48, 27 },
					new byte[] { 40, 0, 37, 27 }, new byte[]{ 48, 27, 35, 34 }, };

			selected = new byte[] { 0, 1, 2, 3 };
			offsetY = new byte[] { 0, -14, -13, 5 };
			offsetX = new byte[] { 0, -17, -19, -18 };
			mirroredOffsetX = new byte[] { 0, 7, 20, 21 };
			image = 7;
			break;
			case 5:
				selInfo = new byte[][] { new byte[]{ 0, 0, 29, 24 },
						new byte[]{ 0, 24, 31, 26 }, new byte[]{ 29, 0, 29, 24 },
						new byte[]{ 33, 24, 18, 24 } };

				selected = new byte[] { 0, 1, 2, 3 };

				// Types 5 and 6 share frames from image 10 and differ only in anchor (40 against
				// 36). Type 7 uses image 11 unflipped.
				Draw.drawFrame(10, buffer[0], buffer[1],
						selInfo[selected[buffer[2]]], 40,
						(buffer[4] == 0 ? (byte) 0 : (byte) 1), 2000);
				if (++buffer[2] == selected.length) {
					effects.removeElementAt(i);
				}
				continue;
			case 6:
				selInfo = new byte[][] { new byte[]{ 0, 0, 29, 24 },
						new byte[]{ 0, 24, 31, 26 }, new byte[]{ 29, 0, 29, 24 },
						new byte[]{ 33, 24, 18, 24 } };

				selected = new byte[] { 0, 1, 2, 3 };

				Draw.drawFrame(10, buffer[0], buffer[1],
						selInfo[selected[buffer[2]]], 36,
						(buffer[4] == 0 ? (byte) 0 : (byte) 1), 2000);
				if (++buffer[2] == selected.length) {
					effects.removeElementAt(i);
				}
				continue;
			case 7:
				selInfo = new byte[][] { new byte[]{ 0, 0, 24, 28 },
						new byte[]{ 24, 0, 17, 25 }, new byte[]{ 41, 0, 24, 24 },
						new byte[] { 0, 28, 37, 38 }, new byte[] { 37, 28, 45, 47 } };

				selected = new byte[] { 0, 1, 2, 3, 4 };

				Draw.drawFrame(11, buffer[0], buffer[1],
						selInfo[selected[buffer[2]]], 3, (byte) 0,  zOrder);
				if (++buffer[2] == selected.length) {
					effects.removeElementAt(i);
				}
				continue;
			}
			// The x offset comes from offsetX when unflipped (slot 4 equal to 0) and from mirroredOffsetX
			// when flipped; the y offset comes from offsetY. Depth is y + 500, so it grows with
			// the spark's y.
			Draw.drawFrame(
					image,
					buffer[0]
							+ (buffer[4] == 0 ? offsetX[buffer[2]]
									: mirroredOffsetX[buffer[2]]),
					buffer[1] + offsetY[buffer[2]], selInfo[selected[buffer[2]]], 36,
					(buffer[4] == 0 ? (byte) 0 : (byte) 1), buffer[1] + zOrder);

			// Animation end
			if (++buffer[2] == selected.length) {
				effects.removeElementAt(i);
			}
		}
	}
		
	/**
	 * Queue effect
	 */
	public static void queueEffect(int x, int y, int type, int mirror) {
		// Spark record {x, y, frame 0, type, mirror}; drawPendingEffects reads slot 4 as its mirror
		// flag.
		effects.addElement(new int[] { x, y, 0, type, mirror });
	}
	
	/**
	 * Draws a non-negative number from a strip of ten equal-width digit glyphs in sprite sp.
	 * Digits are split least significant first, so 507 becomes 7, 0, 5. Anchor 36 draws them left
	 * to right from x; anchor 40 draws right to left, so the number ends at x. A spaceX of -1
	 * overlaps the glyphs by 1 px.
	 */
	public static void drawNumber(byte sp, int num, int i, int j, int spaceX, int z, int anchor) {
		int idx = 0;
		int[] digits = new int[10];
		do {
			digits[idx++] = num % 10;
		} while ((num /= 10) > 0);
		int xOffset;
		int w = Draw.getImage(sp).getWidth() / 10;
		int h = Draw.getImage(sp).getHeight();
		switch (anchor) {
		case 36:
			for (int i0 = idx - 1; i0 >= 0; i0--) {
				Draw.drawRegion(sp, i, j, digits[i0] * w, 0, w, h, anchor,
						(byte) 0, z);
				i += spaceX + w;
			}
		break;
		
		case 40:
			for (xOffset = 0; xOffset <= idx - 1; xOffset++) {
				Draw.drawRegion(sp, i, j, digits[xOffset] * w, 0, w, h, anchor,
						(byte) 0, z);
				i -= spaceX + w;
			}
		break;
		}
	}
	
	//************************************************
	public byte[][] loadPairs(String fn) {
		// Reads /dat/fn as a big-endian short count followed by that many two-byte pairs. On an
		// IOException it returns null if the count failed, and otherwise the array filled so far.
		DataInputStream secure = new DataInputStream(getClass()
				.getResourceAsStream("/dat/" + fn));
		byte[][] info = null;
		try {
			int len = secure.readShort();
			info = new byte[len][2];
			for (int i0 = 0; i0 < len; i0++) {
				info[i0][0] = secure.readByte();
				info[i0][1] = secure.readByte();
			}
			secure.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Same layout as loadPairs, but with four bytes per entry.
	 */
	public byte[][] loadQuads(String fn) {
		DataInputStream secure = new DataInputStream(getClass()
				.getResourceAsStream("/dat/" + fn));
		byte[][] info = null;
		try {
			int len = secure.readShort();
			info = new byte[len][4];
			for (int i0 = 0; i0 < len; i0++) {
				info[i0][0] = secure.readByte();
				info[i0][1] = secure.readByte();
				info[i0][2] = secure.readByte();
				info[i0][3] = secure.readByte();
			}
			secure.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Load Packed Sprite Module Data
	 */
	public byte[][] loadPacked(String fn) {
		// Layout: one count byte for the number of modules, then for each module a count byte n
		// followed by n * 5 data bytes, so n = 3 gives 15 bytes. Counts pass through
		// Draw.toUnsigned. Any exception leaves the later modules null.
		InputStream secure = getClass().getResourceAsStream("/dat/" + fn);
		DataInputStream is = new DataInputStream(secure);
		byte[][] ab = null;
		try {
			ab = new byte[Draw.toUnsigned(is.readByte())][];
			for (int i0 = 0; i0 < ab.length; i0++) {
				ab[i0] = new byte[(Draw.toUnsigned(is.readByte()) * 5)];
				for (int i2 = 0; i2 < ab[i0].length; i2++) {
					ab[i0][i2] = is.readByte();
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ab;
	}
	
	//rms---------------------------------
	RecordStore recordStore;

	/**
	 * Record layout, which loadGame must read in the same order: the options bytes, the five unlock
	 * ints, one flag int (0 when Config.mode is 0), then the high score int.
	 */
	public void saveGame() {
		openRecords();
		try {
			// write record
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.write(SaveData.options);
			for(int i = 0; i< unlocked.length; i++ ){
				for(int j = 0; j < unlocked[i].length; j++){
					daos.writeInt(unlocked[i][j]);
				}
			}
			if (Config.mode == 0) {
				daos.writeInt(0);
			} else {
				daos.writeInt(GameCanvas.gameFlag);
			}
			daos.writeInt(SaveData.highScore);
			byte[] b = baos.toByteArray();
			try {
				// setRecord on record 1 fails while the store is empty. addRecord then creates it,
				// and the first record id in a new store is 1.
				recordStore.setRecord(1 , b, 0, b.length);
			} catch (Exception e) {
				recordStore.addRecord(b, 0, b.length);
			}
			baos.close();
			daos.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {

			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns with the defaults untouched when the store has no records. Otherwise it reads record
	 * 1 in saveGame's order.
	 */
	public void loadGame() {
		openRecords();
		try {
			int numRecords = recordStore.getNumRecords();
			if (numRecords < 1) {
				recordStore.closeRecordStore();
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(recordStore
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);

			dis.read(SaveData.options);
			for(int i = 0; i< unlocked.length; i++ ){
				for(int j = 0; j < unlocked[i].length; j++){
					unlocked[i][j] = dis.readInt();
				}
			}
			GameCanvas.gameFlag = dis.readInt();
			SaveData.highScore = dis.readInt();
			bais.close();
			dis.close();
			recordStore.closeRecordStore();

		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {

			}
			e.printStackTrace();
		}

	}

	private void openRecords() {
		try {
			// Opens the store, creating it on first use. On failure recordStore keeps its previous
			// value.
			recordStore = RecordStore.openRecordStore("qw", true);
		} catch (Exception e) {
		}
	}

	/**
	 * Closes and then deletes the whole store, so the next openRecords starts empty.
	 */
	private void deleteRecords() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RecordStore.deleteRecordStore("qw");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	//********************************************
	
	private static Image loadImage(int sprite, int kind){
		// Reads the whole PNG for sprite into memory, recolours its palette with PALETTE_MAP[kind]
		// and decodes the result. Any failure returns null.
		try {
			InputStream is = "".getClass().getResourceAsStream("/images/" + Draw.imageNames[sprite] + ".png");

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = 0;

			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			is.close();

			byte[] data = baos.toByteArray();

			recolorImage(data, kind);

			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
	
	// Swaps PLTE colors in a PNG: chunk length at 33, type at 37, data at 41, then the chunk CRC is rewritten
	private static void recolorImage(byte[] data, int palette){
		// Expects the palette to be the chunk right after IHDR. The 8-byte PNG signature plus the
		// 25-byte IHDR chunk put its length at 33, its type at 37 and its data at 41.
		try{
			int offset = 33;
			int chunkLen = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
			int nidx;
			int c0, chunkCRC;

			offset = offset + 8;// 41

			// Each 3-byte RGB entry is compared against PALETTE_MAP[palette][0]. If it equals
			// entry j it becomes [1][j], with the last match winning; unmatched colours stay as
			// they are.
			for (int i = offset; i < offset + chunkLen; i = i + 3) {
				c0 = (data[i + 0] & 255) << 16 | (data[i + 1] & 255)
						<< 8 | data[i + 2] & 255;
				nidx = c0; 

				for (int j = 0; j < PALETTE_MAP[palette][0].length; j++) {
					if (c0 == PALETTE_MAP[palette][0][j]) {
						nidx = PALETTE_MAP[palette][1][j];
					}
				}

				if (nidx != c0) {
					data[i + 0] = (byte) (nidx >> 16 & 255);
					data[i + 1] = (byte) (nidx >> 8 & 255);
					data[i + 2] = (byte) (nidx & 255);
				}
			}

			// The CRC covers the 4 type bytes and the chunk data and sits right after the data.
			// For example, 16 colours give chunkLen 48 and CRC bytes at 89..92. A decoder that
			// checks CRCs would reject the changed image without this rewrite.
			chunkCRC = 37 + 4 + chunkLen;

			long crc = crc32(data, 37, chunkCRC - 37);
			data[chunkCRC + 0] = (byte) (crc >>> 24 & 255);
			data[chunkCRC + 1] = (byte) (crc >>> 16 & 255);
			data[chunkCRC + 2] = (byte) (crc >>> 8 & 255);
			data[chunkCRC + 3] = (byte) (crc & 255);
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * One entry per palette index. Row 0 lists source colours as 24-bit RGB and row 1 holds the
	 * replacements at the same positions; setupFighterSprite passes charId 0..4 as the index.
	 */
	private static int[][][] PALETTE_MAP = {
		{
			{ 
				11360809, 13472089, 14728835, 15852191, 2041394, 3290958, 4018781, 5992068
			}, 
			{ 
				11374889, 13484377, 14409859, 14610847, 3937567, 6103848, 7220304, 10110308
			}
		}, 
		{
			{
				4736582, 7894647,11644847,2695431, 3943702, 4206598, 6114064, 8480546
			},
			{
				3496249, 7571813, 10404514, 462633, 1451324, 398912, 1057373, 2243713
			}
		}, 
		{
			{ 
				12095231,
				7027643, 
				3281003
			}, 
			{
				10944398, 
				5618491, 
				2321168
			}
		}, 
		{
			{ 9934743,
				7500402, 
				4671303 },
			{ 13450043, 
				10168103, 
				5901838 }
		}, 
		{
			{ 16503607, 14846220, 14167044, 10496012, 5509121 },
			{ 16777215, 10790052, 4749022, 2838690, 1583959 } }, 
		{
			{ 11568639, 4591532, 2293859, },
			{ 15269507, 9546765, 5267968, } }

	};

	/**
	 * Standard CRC-32 as used by PNG. It starts at all ones, runs byte by byte through the table,
	 * inverts at the end, and returns an unsigned 32-bit value in a long.
	 */
	static long crc32(byte[] data, int offset, int length) {
		int crc = 0xffffffff; // initial value
		while(--length >= 0)
			crc = CRC_TABLE[(crc ^ data[offset++]) & 0xff] ^ (crc >>> 8);
		return ~crc & 0xffffffffL; // final xor-value
	}
	static int[] CRC_TABLE = new int[256];
	static {
		// Initialisation
		for(int i=0;i<256;i++){
			// Builds the reflected CRC-32 table for polynomial 0xEDB88320 by shifting each byte
			// value eight times.
			int k = i;
			for(int j=8;--j >= 0;)
				if((k&1) != 0)
					k = 0xedb88320^(k>>>1);
				else
					k >>>= 1;
			CRC_TABLE[i] = k;
		}
	}
}
