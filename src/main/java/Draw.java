/*
 * The z-sorted draw queue that every screen uses. Each draw call queues one record; at the end of
 * paint GameCanvas.flushSprites sorts spriteOrder[0..spriteCount) by spriteZ and hands each record
 * to draw(g, record). A byte first argument names the record type (0 round rect, 1 rect, 3 line,
 * 4 string); an int first argument is an image id, drawn whole or as a source rectangle. Images
 * come from /images/<imageNames[id]>.png and stay cached until releaseImages or reset.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Draw {
	static final int MAX_SPRITES = 1024;
	static final byte TYPE_ROUND_RECT = 0, TYPE_RECT = 1, TYPE_IMAGE = 2, TYPE_LINE = 3, TYPE_STRING = 4;

	static int spriteCount;
	static int[] spriteOrder = new int[MAX_SPRITES];
	static int[] spriteZ = new int[MAX_SPRITES];
	static byte[] spriteType = new byte[MAX_SPRITES];
	static String[] spriteText = new String[MAX_SPRITES];
	/**
	 * Per record: image id or colour, x, y, w, h, source x, source y, anchor, transform (or the
	 * fill flag), arc width, arc height. A line keeps its end point in w and h.
	 */
	static int[][] spriteData = new int[MAX_SPRITES][11];

	static String[] imageNames = new String[80];
	static Image[] images = new Image[80];
	static {
		String[] names = { "burst", "stage0", "stage1", "stage2", "stage3", "stage4", "lantern", "spark2",
				"map", "spark1", "spark5", "spark7", "result", "spark0", "combo", "mapnode", "mapstrip",
				"mapicons", "faces", "projectile", "hud", "gauge", "title0", "title1", "title2", "panel", "title",
				"shine", "press", null, null, null, null, null, null, "labels", "row", "rowicon", "logo",
				null, "names", "combodigits", null, null, "picks", "fighter0", "fighter1", "fighter2",
				"fighter3", "fighter4", null, "round", "roundnum", "portrait0", "portrait1", "portrait2",
				"portrait3", "portrait4", "difficulty", "sound", "fight", "super0", "super1",
				"timedigits", "vs", "promo0", "promo1", "promo2", null, "splash1", "splash2", "buttons" };
		System.arraycopy(names, 0, imageNames, 0, names.length);
		// 75..79 hold recoloured copies of the fighter sheets; reloaded, they are the base sheets.
		for (int i = 0; i < 5; i++) {
			imageNames[75 + i] = imageNames[45 + i];
		}
	}

	private static int add(byte type, int value, String text, int x, int y, int w, int h, int sx, int sy,
			int anchor, int transform, int z) {
		int i = spriteCount++;
		int[] d = spriteData[i];
		spriteType[i] = type;
		spriteText[i] = text;
		d[0] = value;
		d[1] = x;
		d[2] = y;
		d[3] = w;
		d[4] = h;
		d[5] = sx;
		d[6] = sy;
		d[7] = anchor;
		d[8] = transform;
		spriteZ[i] = z;
		spriteOrder[i] = i;
		return i;
	}

	/** String record (type 4). */
	public static void draw(byte type, String text, int x, int y, int anchor, int colour, int z) {
		add(type, colour, text, x, y, 0, 0, 0, 0, anchor, 0, z);
	}

	/** Rect record (type 1), filled or outlined. */
	public static void draw(byte type, int x, int y, int w, int h, boolean fill, int anchor, int colour, int z) {
		add(type, colour, null, x, y, w, h, 0, 0, anchor, fill ? 1 : 0, z);
	}

	/** Line record (type 3) from (x1, y1) to (x2, y2). */
	public static void draw(byte type, int x1, int y1, int x2, int y2, int anchor, int colour, int z) {
		add(type, colour, null, x1, y1, x2, y2, 0, 0, anchor, 0, z);
	}

	/** The whole image. */
	public static void draw(int img, int x, int y, int anchor, byte transform, int z) {
		Image image = getImage(img);
		draw(img, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, z);
	}

	/** The source rectangle (sx, sy, sw, sh) of the image. */
	public static void draw(int img, int x, int y, int sx, int sy, int sw, int sh, int anchor, byte transform, int z) {
		add(TYPE_IMAGE, img, null, x, y, sw, sh, sx, sy, anchor, transform, z);
	}

	public static void draw(int img, int x, int y, short[] rect, int anchor, byte transform, int z) {
		draw(img, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, z);
	}

	public static void drawImage(int img, int x, int y, int anchor, byte transform, int z) {
		draw(img, x, y, anchor, transform, z);
	}

	public static void drawRegion(int img, int x, int y, int sx, int sy, int sw, int sh, int anchor, byte transform, int z) {
		draw(img, x, y, sx, sy, sw, sh, anchor, transform, z);
	}

	public static void drawFrame(int img, int x, int y, byte[] rect, int anchor, byte transform, int z) {
		draw(img, x, y, toUnsigned(rect[0]), toUnsigned(rect[1]), toUnsigned(rect[2]), toUnsigned(rect[3]),
				anchor, transform, z);
	}

	public static void drawFrame(int img, int x, int y, short[] rect, int anchor, byte transform, int z) {
		draw(img, x, y, rect, anchor, transform, z);
	}

	public static void drawRect(byte type, int x, int y, int w, int h, boolean fill, int anchor, int colour, int z) {
		draw(type, x, y, w, h, fill, anchor, colour, z);
	}

	public static void drawRoundRect(byte type, int x, int y, int w, int h, int arcW, int arcH, boolean fill,
			int anchor, int colour, int z) {
		int i = add(type, colour, null, x, y, w, h, 0, 0, anchor, fill ? 1 : 0, z);
		spriteData[i][9] = arcW;
		spriteData[i][10] = arcH;
	}

	public static void drawString(byte type, String text, int x, int y, int anchor, int colour, int z, int unused) {
		draw(type, text, x, y, anchor, colour, z);
	}

	public static void drawText(byte type, String text, int x, int y, int anchor, int colour, int z) {
		draw(type, text, x, y, anchor, colour, z);
	}

	/** Draws one queued record. */
	public static void draw(Graphics g, int record) {
		int[] d = spriteData[record];
		int x = d[1], y = d[2], w = d[3], h = d[4], anchor = d[7];
		switch (spriteType[record]) {
		case TYPE_STRING:
			g.setColor(d[0]);
			g.drawString(spriteText[record], x, y, anchor);
			return;
		case TYPE_LINE:
			g.setColor(d[0]);
			g.drawLine(x, y, w, h);
			return;
		case TYPE_IMAGE:
			if (w <= 0 || h <= 0) {
				return;
			}
			g.drawRegion(getImage(d[0]), d[5], d[6], w, h, d[8] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
					x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			return;
		}
		// Rectangles take the anchor by hand, as Graphics has no anchor for them.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		g.setColor(d[0]);
		boolean fill = d[8] == 1;
		if (spriteType[record] == TYPE_ROUND_RECT) {
			if (fill) {
				g.fillRoundRect(x, y, w, h, d[9], d[10]);
			} else {
				g.drawRoundRect(x, y, w, h, d[9], d[10]);
			}
		} else if (fill) {
			g.fillRect(x, y, w, h);
		} else {
			g.drawRect(x, y, w, h);
		}
	}

	public static Image getImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/images/" + imageNames[id] + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return images[id];
	}

	public static void putImage(Image image, int id) {
		images[id] = image;
	}

	public static void releaseImages() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
	}

	public static void reset() {
		releaseImages();
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}
}
