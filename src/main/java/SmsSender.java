/*
 * Builds a space-separated purchase text from static code fields and the current step, sends it
 * over the Wireless Messaging API on a worker thread, and draws the price dialog, the progress box
 * and the result. drawPriceDialog advances GameCanvas.frame on each call; at frame 5 it calls
 * startSending, which composes the text and starts run, and run sends once and sets sendDone. The
 * outcome is kept in the static sendOk. At frame 50 the dialog ends, and either advanceStep
 * unlocks content and saves, or showFailure returns to a menu state.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Purchase state such as step, flags, sending, sendOk and sendDone is static, so every instance
 * shares the one purchase in progress.
 */
public class SmsSender implements Runnable {
	public static GameCore game;

	static String prefix;
	static String serviceCode = "83";
	static String channelCode = "120";
	static String productCode = "Z600";
	static String gameCode;
	static String channelTag;
	static String vendorCode;
	static String keyword;
	static String serialNo;
	static String opCode;
	static String stepCode;
	static String refCode;
	static String senderNumber;

	static int mode = 1;
	String targetNumber = "13000000000";
	static boolean sendOk = true;
	private String tempText;
	private String smsScheme = "sms://";
	private String messageText = "show me the money";
	public static boolean sendDone = true;

	private Thread worker = null;
	protected final static byte marker = 34;

	String[] menuTitles = {"西游记-豪华珍藏版", "拳王2009-南拳北腿", "台球高手-花式锦标赛"};

	static int step = 0;
	/**
	 * One slot for each step 0..4; advanceStep sets a slot to 1 after that step's message
	 * succeeds.
	 */
	static byte[] flags = new byte[5];

	public SmsSender(GameCore game) {
		this.game = game;
	}

	public void startSending(int step) {
		buildMessage();
		// sendDone is cleared before the worker starts so that run's loop executes; a failed class
		// probe is only printed, and the caller then waits on the shared lock for the worker's
		// notifyAll.
		sendDone = false;
		try {
			Class.forName("javax.wireless.messaging.Message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		worker = new Thread(this);
		worker.start();
		try {
			GameMIDlet.sync.lock.wait();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	public static final int ACTION_NONE = 0;
	public static final int ACTION_BUY = 1;
	public static final int ACTION_SEND = 2;
	public static final int ACTION_ZONE = 3;
	public static final int ACTION_CLOSE = 4;
	static byte phase = 1;
	public boolean confirmed;
	

	public void buildMessage() {

		// Steps 0 and 1 use opCode 01 and steps 2 to 4 use 08; any other step keeps the previous
		// opCode.
		switch (step) {
		case 0:
			mode = 2;
			opCode = "01";
			break;
		case 1:
			mode = 2;
			opCode = "01";
			break;
		case 2:
			mode = 2;
			opCode = "08";
			break;
		case 3:
			mode = 2;
			opCode = "08";
			break;
		case 4:
			mode = 2;
			opCode = "08";
			break;
		default:
			mode = 2;
			break;
		}
		// Step 3 gives stepCode 03, step 12 gives 12.
		if(step < 10){
		stepCode = "0".concat(Integer.toString(step));
		}else{
			stepCode = Integer.toString(step);
		}
		targetNumber = senderNumber;
		// Fields are joined with single spaces and productCode appears twice; a null field becomes
		// the text null through Java string concatenation.
		messageText = prefix
				+ " "
				+ serviceCode
				+ " "
				+ channelCode
				+ " "
				+ productCode
				+ " "
				+ gameCode
				+ " "
				+ channelTag
				+ " "
				+ vendorCode
				+ " "
				+ keyword
				+ " "
				+ serialNo
				+ " "
				+ opCode
				+ " "
				+ stepCode
				+ " "
				+ productCode;

	}

	public void run() {
		// The loop body runs once for each startSending, because it sets sendDone to true at the
		// end of its first pass.
		while (sendDone == false) {
			sendMessage();
			try {
				GameMIDlet.sync.lock.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendDone = true;
		}
	}

	/**
	 * 发送短信消息
	 */
	public boolean sendMessage() {
		Object msg = null;
		String addr = smsScheme + targetNumber;

		try {
			MessageConnection conn = (MessageConnection) Connector.open(addr);

			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(addr);
			message.setPayloadText(messageText);
			conn.send(message);

		} catch (Exception e) {
			// Any exception while opening, building or sending sets the shared sendOk to false,
			// and that flag is what the method returns.
			sendOk = false;
			e.printStackTrace();
			System.out.println("message null");
		}

		return sendOk;
	}

	public void drawPurchaseScreen(int x, int y) {

		Draw.drawRect((byte) 1, Background.scrollX, Background.scrollY,
				320, 240, true, 20, 0, 1);
		
		// GameCanvas.frame picks a title and image here, so it must stay in 0..2; the arrow on one
		// side is hidden at each end.
		Draw.drawString((byte) 4, menuTitles[GameCanvas.frame], x + 160, y,
				17, 0xFFFFFF, 1, 0);
		Draw.drawImage(65 + GameCanvas.frame, x + 160, y + 21,
				17, (byte) 0, 1);
		Draw.drawString((byte) 4, "免费下载", x + 160, y + 21 + 120 + 61,
				17, 0xFFFFFF, 1, 0);
		Draw.drawString((byte) 4, "不含通信费", x + 160, y + 21 + 120 + 61 + 21,
				17, 0xFFFFFF, 1, 0);

		if (GameCanvas.frame != 2)
			Draw.drawString((byte) 4, ">>", x + 320 - 20, y + 120 - 10,
					17, 0xFFFFFF, 1, 0);
		if (GameCanvas.frame != 0)
			Draw.drawString((byte) 4, "<<", x + 20, y + 120 - 10,
					17, 0xFFFFFF, 1, 0);

		drawButtons("下载", "返回");
	}

	/**
	 * Labels sit at scrollX + 5 and scrollX + 315, 235 pixels down, which fits a 320x240 view; a
	 * null label is skipped.
	 */
	public void drawButtons(String lk, String rk) {
		if (lk != null)
			Draw.drawString((byte) 4, lk, Background.scrollX + 5,
					Background.scrollY + 235, 36,
					0xFFFFFF, 50, 0);
		if (rk != null)
			Draw.drawString((byte) 4, rk, Background.scrollX + 315,
					Background.scrollY + 235, 40,
					0xFFFFFF, 50, 0);
	}

	public static void idle(int idx) {

	}

	public void advanceStep() {

		// Step 0 only sets its flag; step 1 goes to mode select; steps 2 to 4 also set
		// game.unlocked[step][0] and go to fighter select.
		switch (step) {
		case 0:
			flags[0] = 1;
			idle(1);
			break;
		case 2:
			flags[2] = 1;
			game.unlocked[2][0] = 1;
			GameCanvas.setState(GameCanvas.STATE_FIGHTER_SELECT);
			break;
		case 1:
			flags[step] = 1;
			GameCanvas.setState(GameCanvas.STATE_MODE_SELECT);
			break;
		case 3:
			flags[3] = 1;
			game.unlocked[3][0] = 1;
			GameCanvas.setState(GameCanvas.STATE_FIGHTER_SELECT);
			break;

		case 4:

			flags[4] = 1;
			game.unlocked[4][0] = 1;
			GameCanvas.setState(GameCanvas.STATE_FIGHTER_SELECT);
			break;
		}
	}
	public void showFailure(){
		// No flags or unlocks change: steps 0 and 1 return to mode select, and steps 2 to 4 return
		// to fighter select.
		switch (step) {
		case 0:
			GameCanvas.setState(GameCanvas.STATE_MODE_SELECT);
			break;
		case 2:
			GameCanvas.setState(GameCanvas.STATE_FIGHTER_SELECT);
			break;
		case 1:
			GameCanvas.setState(GameCanvas.STATE_MODE_SELECT);
			break;
		case 3:
			GameCanvas.setState(GameCanvas.STATE_FIGHTER_SELECT);
			break;

		case 4:

			GameCanvas.setState(GameCanvas.STATE_FIGHTER_SELECT);
			break;
		}
	}
	protected final static byte LIMIT_A = 99;
	protected final static byte LIMIT_B = 100;
	public static int screenOffsetY;

	public void drawPriceDialog(int x, int y) {

		String[] prices = {"只需支付信息费4元,发送2条短信,2元/条(不含通信费用),就可开启自由切磋,拳皇争霸,擂台比拼三大模式.瞬间享受三大模式给您带来的刺激与不同.",
				"是否继续发送第2条信息,即将开启所有模式?", "是否永久开启此角色,即可终生免费无限次使用此角色,只需支付信息费2元/条(不含通信费用).",
				"是否永久开启此角色,即可终生免费无限次使用此角色,只需支付信息费2元/条(不含通信费用).",
				"是否永久开启此角色,即可终生免费无限次使用此角色,只需支付信息费2元/条(不含通信费用)." };
		drawWrappedText(Background.scrollX + 161, Background.scrollY + 10, 12,
				prices[step], 17);
		if (sending) {

			Draw.drawRect((byte) 1, x + 160 - 60, y + 120 - 10,
					120 + 4, 24 + 4, true, 20, 0,
					1150);
			Draw.drawRect((byte) 1, x + 160 - 60 + 1, y + 120 - 10 + 1,
					123 - 1, 27 - 1, true, 20, 0x6EB0FF,
					1150);
			Draw.drawRect((byte) 1, x + 160 - 60 + 2, y + 120 - 10 + 2,
					120, 24, true, 20, 0,
					1150);

			// Frames below 5 just count up; at 5 the message is sent and the caller blocks; frame
			// 6 waits for sendDone; after that the frame rises once per call. The wait text shows
			// before frame 20 and the result after it, so sending must begin with frame at or
			// below 5 for a message to go out.
			if (GameCanvas.frame == 5) {
				
				startSending(step);
				GameCanvas.frame++;
			} else if (GameCanvas.frame == 6) {
				if (sendDone)
					GameCanvas.frame++;
			} else {
				GameCanvas.frame++;
			}
			if (GameCanvas.frame < 20)
				Draw.drawString((byte) 4, "请稍候", x + 160, y + 120 - 10 + 2,
						17, 0xFFFFFF, 1200, 0);
			else
				Draw.drawString((byte) 4, sendOk ? "发送成功" : "发送失败", x + 160,
						y + 120 - 10 + 2, 17, 0xFFFFFF,
						1200, 0);
			// Clearing sending makes the next call draw the confirm buttons again; an exception
			// from saveGame is swallowed.
			if (GameCanvas.frame >= 50) {
				sending = false;
				if (sendOk){
					advanceStep();
					try{
						game.saveGame();
						}catch(Exception e){						
						}
					}
				else
					showFailure();
			}
		} else {
			drawButtons("确定", "放弃");
		}

	}

	public void drawWrappedText(int x, int y, int width, String text, int anchor) {

		int len = text.length();
		// For 30 characters with width 12 this gives 3 lines (0-12, 12-24, 24-30), each 30 pixels
		// below the last; a length that is an exact multiple adds one empty last line.
		byte lineLimit = (byte) (len / width + 1);

		for (int i = 0; i < lineLimit; i++) {
			Draw.drawString((byte) 4,
					text.substring(i * width, len > i * width + width ? i
							* width + width : len), x, y + i * 30, anchor,
					0xFFFFFF, 100, 0);
		}
	}
	byte sendingDelay = 0;
	byte resultDelay = 0;
	static boolean sending = false;
	
	/**
	 * An active box uses col1 and draws its label one pixel lower than an inactive box, which uses
	 * col2.
	 */
	public static void drawBox(int x, int y, int w, int h, int indexW,
			boolean active, String str, int col1, int col2, int sColor) {

		if (active) {
			Draw.drawRoundRect((byte) 0, x, y, w, h, 4, 4, true,
					20, col1, indexW);

		} else
			Draw.drawRoundRect((byte) 0, x, y, w, h, 4, 4, true,
					20, col2, indexW);
		Draw.drawString((byte) 4, str, x + w / 2 + 1, active ? y + 2 : y + 1,
				17, sColor, indexW, 0);

	}
}
