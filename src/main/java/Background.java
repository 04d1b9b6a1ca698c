/**
 * Keeps a horizontal camera over a level 330 pixels wide, moves it toward a lock point, and draws
 * the stage backdrop and full-screen overlays each frame. The size and scroll fields are static,
 * so the most recently constructed instance sets them for all callers, and other drawing code
 * reads scrollX and scrollY to place items on screen. updateScroll moves the camera by at most
 * SCROLL_STEP per call and then runs updateOffset for a vertical shake. updateTimers chooses which
 * overlay to draw by priority.
 */
public class Background {
	

	static int screenWidth;
	static int screenHeight;
	public static final byte SCROLL_STEP = 20;
	public static final byte SCROLL_MAX = 30;
	
	static int levelWidth;
	static int levelHeight;
	int offsetX;
	int scrollStart;
	static int scrollX;
	static int scrollY;
	GameCore game;

	
	int animTimer;
    int blinkTimer;
    int fadeTimer;
    int pulseTimer;
    
    static int bgOffset = 0;
    static byte[] stageImages = {1, 2, 3, 4, 5 };
    public static final int ICON_SIZE = 47;
    public static final int TILE_SIZE = 39;
	 int tileCount;

	public Background(int width, int height, GameCore game) {
		screenWidth = width;
		screenHeight = height;
		this.game = game;
		// A lock point is held at the horizontal centre of the screen, because scroll targets are
		// computed as lockX - offsetX.
		this.offsetX = width / 2;
		this.scrollStart = 0;
		levelWidth = 3 * 110;
		levelHeight = height;
	}

	public void updateScroll(int lockX, int lockY) {

		// With a 240-wide screen, offsetX is 120; for lockX 300 and scrollX 0 the gap is 180, so
		// scrollX grows by 20 per call until the gap is within 20, then snaps to lockX - offsetX.
		if (Math.abs(lockX - scrollX - offsetX) > SCROLL_STEP) {
			if (lockX - scrollX - offsetX >= SCROLL_STEP)
				scrollX += SCROLL_STEP;
			else
				scrollX -= SCROLL_STEP;
		} else
			scrollX = (short) (lockX - offsetX);
		// The zero floor is applied before the upper clamp, so levelWidth - screenWidth has the
		// final say when the two conflict.
		scrollX = (short) Math.max(scrollX, 0);

		scrollX = (short) Math.min(scrollX, levelWidth - screenWidth);		
		updateOffset();
	}

	/**
	 * Jumps straight to the target with the same clamps, without stepping and without running
	 * updateOffset.
	 */
	public void setScroll(int lockX, int lockY) {
		scrollX = (short) (lockX - offsetX);
		scrollX = (short) Math.max(scrollX, 0);
		scrollX = (short) Math.min(scrollX, levelWidth - screenWidth);
	}

	/**
	 * The flash is drawn whenever pulseTimer is positive; after it, only one of highlight, dim,
	 * toggle or stage is drawn, in that priority order.
	 */
	public void updateTimers() {

		if (pulseTimer > 0) {
			pulseTimer--;
			drawFlash();
		}

		if (blinkTimer > 0) {
			blinkTimer--;
			drawHighlight();
			if (blinkTimer == 0) {
				GameMIDlet.delay = 100;
			}
		} else if (fadeTimer > 0) {
			fadeTimer--;
			drawDim();
		} else if (animTimer > 0) {
			animTimer--;
			drawToggle();
		} else {
			drawStage();			
		}

	}

	/**
	 * bgOffset is a single static shared by every image drawn here; it wraps by one image width,
	 * and screenWidth / w + 2 copies keep the screen covered while shifted left, e.g. w 100 on 240
	 * gives 4 copies.
	 */
	public static void drawBackground(int imageId,int y,int speed,int z) {
		int w=Draw.getImage(imageId).getWidth();
		int bgPieces = Background.screenWidth / w + 2;
		bgOffset -= speed;
		if (bgOffset <= -w) {
			bgOffset += w;
		}
		for (int i = 0; i < bgPieces; i++) {
			Draw.drawImage(imageId, bgOffset + i * w,y,
					20, (byte) 0,z);
		}
		// On the main menu, the top 30 rows and a 98-row strip starting at screenHeight - 120 are
		// drawn again at layer z + 25.
		if (GameCanvas.state == GameCanvas.STATE_MAIN_MENU) {
		for (int i = 0; i < bgPieces; i++) {
			Draw.drawRegion(imageId, bgOffset + i * w, y, 0, 0, w, 30,20, (byte) 0,z+25);
		
	
			}				
			for (int i = 0; i < bgPieces; i++) {
			Draw.drawRegion(imageId, bgOffset + i * w, y+Background.screenHeight-120, 0,Background.screenHeight-120, w, 98,20, (byte) 0,z+25);
			}
		}	     
	
	}
	
	/**
	 * randomPick indexes stageImages, so it must stay in 0..4; picks 3 and 4 also draw a second
	 * copy at x 165 with flag argument 1.
	 */
	private void drawStage() {
	
		switch (GameCanvas.randomPick) {
		case 0:

			
				Draw.drawRect((byte) 1, 0, 22,250,27, true, 20, 0x76CFD1, 0);
			
			break;
		}
		if (GameCanvas.randomPick == 4)
			Draw.drawImage(6, 47 * 2+21, 54,0, (byte) 0, 0);
		if (GameCanvas.randomPick == 3 || GameCanvas.randomPick == 4)
			Draw.drawImage(stageImages[GameCanvas.randomPick], 165, 219,
					36, (byte) 1, 0);
		Draw.drawImage(stageImages[GameCanvas.randomPick], 0, 219,
				36, (byte) 0, 0);
		Draw.drawRect((byte) 1, 0, 300,250,20, true, 20, 0, 0);
	}
	
	public void drawTiles(int x, int y,int z,int id) {
			
		 // 330 / 39 + 1 gives 9 tiles, 351 pixels, enough to cover the level width.
		 tileCount = Background.levelWidth / TILE_SIZE + 1;
		for (int i = 0; i < tileCount; i++)
			Draw.drawImage(id,
					x + i * TILE_SIZE,y,
					36, (byte) 0,z);
	}
	public void drawToggle() {
		// Switches between images 61 and 62 on even and odd ticks.
		Draw.drawImage(GameMIDlet.tickCount % 2 == 0 ? 61 : 62, scrollX, scrollY+22,20, (byte) 0,0);
	}

	private void drawFlash() {
		Draw.drawRect((byte) 1, scrollX, scrollY, screenWidth, screenHeight,
				true, 20, 0x000000, 199);
	}

	private void drawHighlight() {
		// Switches between red and white on each tick.
		int colorSet = GameMIDlet.tickCount % 2 == 0 ? 0xFF0000 : 0xFFFFFF;
		Draw.drawRect((byte) 1, scrollX, scrollY, screenWidth, screenHeight,
				true, 20, colorSet, 10);
	}

	private void drawDim() {
		int colorSet = GameMIDlet.tickCount % 2 == 0 ? 0x000000 : 0xFFFFFF;
		Draw.drawRect((byte) 1, scrollX, scrollY, screenWidth, screenHeight,
				true, 20, colorSet, 10);
	}
	/**
	 * Starting at 4, successive calls shift scrollY by -2, +2, -2, +2, which returns it to 0; once
	 * the count is zero, every call resets scrollY to 0.
	 */
	static byte scrollDelay = 0;
	public void updateOffset() {
		if(scrollDelay>0){
			scrollDelay--;			
			if(scrollDelay%2==0)
				scrollY+=2;
			else
				scrollY-=2;
		}else{
			scrollY=0;
		}
	}
}
