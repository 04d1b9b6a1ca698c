/*
 * The activation module around the game: the logo, the prompt to activate online (or quit), the
 * retry prompt after a failure, the exit prompts, and the thread that asks the activation server.
 * The server's address is the descriptor's Activation-URL. It answers one line of numbers: the
 * answer code (0 activated, otherwise a refusal, see errorMessages), and on success the result
 * (0: nothing charged this time) and the price index.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public class Menus extends Thread {
	/**
	 * One row per answer code; [code][1] is the text shown for it.
	 */
	static final String[][] errorMessages = { { "0", "激活成功" }, { "1", "尚未付费,激活失败" },
			{ "2", "请求无效,激活失败" } };
	static final int[] prices = { 2, 4, 6 };
	static int priceIdx = 1;
	static int status, result;
	static String errorText;
	static volatile boolean done;
	static String serverUrl;

	GameCore game;

	public Menus(GameCore game) {
		this.game = game;
		done = false;
	}

	static void init() {
		serverUrl = GameMIDlet.display.getAppProperty("Activation-URL");
	}

	public void run() {
		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open(serverUrl);
			InputStream in = conn.openInputStream();
			StringBuffer answer = new StringBuffer();
			int c;
			while ((c = in.read()) != -1) {
				answer.append((char) c);
			}
			in.close();
			String line = answer.toString().trim();
			int a = line.indexOf(' ');
			status = Integer.parseInt(a < 0 ? line : line.substring(0, a));
			if (status == 0) {
				int b = line.indexOf(' ', a + 1);
				result = Integer.parseInt(line.substring(a + 1, b));
				priceIdx = Integer.parseInt(line.substring(b + 1));
				GameCanvas.gameFlag = 1;
				game.saveGame();
			}
		} catch (Exception e) {
			status = -1;
			errorText = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		try {
			conn.close();
		} catch (Exception e) {
		}
		done = true;
	}

	/**
	 * White with the logo for ten frames, then any key goes on (paint counts the frames).
	 */
	static void drawLogo(Graphics g) {
		if (GameCanvas.frame < 10) {
			GameCanvas.instance.fillBackground(0xFFFFFF);
			Draw.draw(38, 160, 120, 3, (byte) 0, 20);
		} else {
			GameCanvas.instance.keyPressed('0');
		}
	}

	static void onKey(int keyCode) {
		GameCanvas.setState(GameCanvas.gameFlag == 0 ? GameCanvas.STATE_ACTIVATE_PROMPT : GameCanvas.STATE_SPLASH_1);
	}

	static void drawActivatePrompt() {
		drawLines(new String[] { "本游戏需联网激活", "激活费用" + prices[priceIdx] + "元(不含通信费)", "是否现在激活?" });
		drawFooter("激活", "退出");
	}

	static void drawRetryPrompt(Graphics g) {
		drawLines(new String[] { "激活未成功", "是否重新激活?" });
		drawFooter("重试", "退出");
	}

	static void drawExitPrompt(Graphics g) {
		GameCanvas.instance.fillBackground(0);
		drawLines(new String[] { "确定要退出游戏吗?" });
		drawFooter("返回", "退出");
	}

	static void drawMoreGamesPrompt(Graphics g) {
		GameCanvas.instance.fillBackground(0);
		drawLines(new String[] { "更多精彩游戏", "是否前往看看?" });
		drawFooter("更多游戏", "退出");
	}

	static void drawLines(String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			Draw.draw((byte) 4, lines[i], 160, 80 + i * 25, 17, 0xFFFFFF, 10);
		}
	}

	static void drawFooter(String left, String right) {
		Draw.draw((byte) 4, left, 2, 237, 36, 0xFFFFFF, 1300);
		Draw.draw((byte) 4, right, 318, 237, 40, 0xFFFFFF, 1300);
	}
}
