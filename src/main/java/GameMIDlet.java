/*
 * The MIDlet the host starts. startApp shows the one GameCanvas and runs the game loop: each tick
 * counts tickCount, repaints and sleeps delay ms (100, so ten ticks a second). The running MIDlet
 * is also reached as sync (its lock) and display (the "more games" page).
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	static GameMIDlet sync, display;
	static int tickCount;
	static int delay = 100;

	Object lock = new Object();
	GameCanvas canvas;
	boolean running;

	protected void startApp() {
		if (canvas != null) {
			return;
		}
		sync = display = this;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		running = true;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			tickCount++;
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	static void quit() {
		display.destroyApp(true);
		display.notifyDestroyed();
	}

	/**
	 * Opens the "more games" page named by the descriptor.
	 */
	void show() {
		try {
			platformRequest(getAppProperty("More-Games-URL"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
