/*
 * Test helper: runs the game inside the JUnit JVM on MicroEmulator's device, with no display, an
 * in-memory record store and the application properties below. Tests build the canvas the way
 * GameMIDlet.startApp does and call paint and keyPressed themselves, one tick at a time.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

class Host {
	static final Hashtable properties = new Hashtable();
	/** URLs the game asked the platform to open. */
	static final Vector requests = new Vector();
	static MemoryRecordStoreManager records;
	static boolean destroyed;
	static GameMIDlet midlet;
	static Image screen;

	static {
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		try {
			DeviceImpl device = DeviceImpl.create(context, Host.class.getClassLoader(),
					DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
			DeviceFactory.setDevice(device);
			((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 320, 240));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		records = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return records;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return (String) properties.get(key);
			}

			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
				destroyed = true;
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				requests.addElement(url);
				return false;
			}
		});
		properties.put("Activation-URL", "http://127.0.0.1:1/activate");
		properties.put("More-Games-URL", "http://127.0.0.1:1/more-games");
		midlet = new GameMIDlet();
		screen = Image.createImage(320, 240);
	}

	/** A fresh canvas and game, as startApp builds them, without the game loop, in the given state. */
	static GameCanvas canvas(int state) {
		GameMIDlet.sync = GameMIDlet.display = midlet;
		GameCanvas.gameFlag = 0;
		GameCanvas canvas = new GameCanvas();
		GameCanvas.setState((byte) state);
		return canvas;
	}

	/** One game tick: the counter the loop keeps, then a paint. */
	static void tick(GameCanvas canvas) {
		GameMIDlet.tickCount++;
		canvas.paint(screen.getGraphics());
	}

	static void ticks(GameCanvas canvas, int n) {
		for (int i = 0; i < n; i++) {
			tick(canvas);
		}
	}

	/** Ticks until the state is reached; fails after limit ticks. */
	static void until(GameCanvas canvas, int state, int limit) {
		for (int i = 0; GameCanvas.state != state; i++) {
			if (i == limit) {
				throw new AssertionError("state " + GameCanvas.state + " after " + limit + " ticks, expected " + state);
			}
			tick(canvas);
		}
	}

	/** True when the next paint draws the text. */
	static boolean shows(GameCanvas canvas, String text) {
		java.util.Arrays.fill(Draw.spriteText, null);
		tick(canvas);
		for (int i = 0; i < Draw.spriteText.length; i++) {
			if (text.equals(Draw.spriteText[i])) {
				return true;
			}
		}
		return false;
	}

	/** A key press and its release, as the emulator sends them. */
	static void key(GameCanvas canvas, int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}
}
