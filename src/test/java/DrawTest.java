/*
 * Checks the draw queue through single pixels of Host.screen after one tick: depth order and
 * emptying, rectangle anchors, and image mirroring.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawTest {
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		Host.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so colours compare as plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	/** paint draws the queue by z, calls of equal z in their order, and leaves it empty. */
	@Test
	public void paintDrawsTheQueueByDepth() {
		GameCanvas c = Host.canvas(2);
		GameCanvas.state = 8;
		Draw.draw((byte) 1, 0, 0, 20, 20, true, 20, 0xFF0000, 5);
		Draw.draw((byte) 1, 0, 0, 20, 20, true, 20, 0x0000FF, 1);
		Draw.draw((byte) 1, 40, 0, 20, 20, true, 20, 0x00FF00, 3);
		// Both records have z 3 at the same place; yellow is queued later, so it must end up on
		// top.
		Draw.draw((byte) 1, 40, 0, 20, 20, true, 20, 0xFFFF00, 3);
		Host.tick(c);
		assertEquals(0xFF0000, pixel(10, 10));
		assertEquals(0xFFFF00, pixel(50, 10));
		assertEquals(0, Draw.spriteCount);
	}

	/** Rectangles take their anchor; transform 1 mirrors an image's source rectangle. */
	@Test
	public void anchorsAndMirror() {
		GameCanvas c = Host.canvas(2);
		GameCanvas.state = 8;
		// BOTTOM | RIGHT shifts the rectangle to x 80, y 90, so it covers 80..99 by 90..99 and
		// misses (100, 100).
		Draw.draw((byte) 1, 100, 100, 20, 10, true, Graphics.BOTTOM | Graphics.RIGHT, 0x00FF00, 0);
		Image strip = Image.createImage(2, 1);
		Graphics g = strip.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 1, 1);
		Draw.putImage(strip, 79);
		Draw.drawRegion(79, 200, 0, 0, 0, 2, 1, 20, (byte) 1, 1);
		Host.tick(c);
		assertEquals(0x00FF00, pixel(80, 90));
		assertNotEquals(0x00FF00, pixel(100, 100));
		// The strip's left pixel is red and its right one keeps the mutable image's initial white;
		// mirrored at x 200, the red lands at 201.
		assertEquals(0xFF0000, pixel(201, 0));
		assertEquals(0xFFFFFF, pixel(200, 0));
	}
}
