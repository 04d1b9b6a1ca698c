/*
 * Drives the activation module against local HTTP servers, and the exit prompts, through Host's
 * canvas, keys and ticks. Each activation test asks the server from the activation prompt, waits
 * for Menus.done, then checks Menus.status, GameCanvas.gameFlag and the text on screen.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ActivationTest {
	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed at once, so nothing
	 * listens there until a test starts a server on it.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Before
	public void emptyRecordStore() {
		// Clearing the stores before each test keeps one test's saved flag out of another test's
		// loadGame.
		Host.records.deleteStores();
	}

	/** From the activation prompt, left soft asks the server at port; ticks until the result shows. */
	static GameCanvas activate(int port) throws Exception {
		Host.properties.put("Activation-URL", "http://127.0.0.1:" + port + "/activate");
		GameCanvas c = Host.canvas(50);
		Host.tick(c);
		Host.key(c, -6);
		assertEquals(51, GameCanvas.state);
		// Ticks until frame reaches 12, at most 500 of them about 5 ms apart, which gives the
		// request thread time to finish.
		for (int i = 0; i < 500 && GameCanvas.frame < 12; i++) {
			Host.tick(c);
			Thread.sleep(5);
		}
		assertTrue(Menus.done);
		return c;
	}

	@Test
	public void refusedByTheStandIn() throws Exception {
		int port = freePort();
		billing.ActivationServer.main(new String[] { "" + port });
		GameCanvas c = activate(port);
		assertEquals(1, Menus.status);
		assertEquals(0, GameCanvas.gameFlag);
		assertTrue(Host.shows(c, Menus.errorMessages[1][1]));
		Host.key(c, -7);
		assertEquals(52, GameCanvas.state);
	}

	@Test
	public void paidActivationIsSavedAndOpensTheGame() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Menus.run parses this line as status 0, result 1 and priceIdx 2, so the charge shown
			// is prices[2], which is 6.
			byte[] answer = "0 1 2".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			GameCanvas c = activate(server.getAddress().getPort());
			assertEquals(1, GameCanvas.gameFlag);
			assertEquals(1, Menus.result);
			assertTrue(Host.shows(c, "本次消费6元"));
			GameCanvas.gameFlag = 0;
			// Config.mode is 1, so saveGame stored the flag, and this loadGame brings it back
			// after it was zeroed.
			new GameCore().loadGame();
			assertEquals(1, GameCanvas.gameFlag);
			GameCanvas.setState((byte) -3);
			Host.until(c, -2, 12);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noServerIsANetworkError() throws Exception {
		GameCanvas c = activate(freePort());
		assertEquals(-1, Menus.status);
		assertNotNull(Menus.errorText);
		assertTrue(Host.shows(c, "联网错误"));
		assertEquals(0, GameCanvas.gameFlag);
	}

	/** The main menu's last entry asks to leave, then offers more games; both end the MIDlet. */
	@Test
	public void exitPromptsQuitAndOfferMoreGames() {
		// Key -7 runs first and -6 last, so the check after the loop reads the request made in the
		// -6 pass.
		for (int key = -7; key <= -6; key++) {
			GameCanvas c = Host.canvas(2);
			GameCanvas.selected = 4;
			Host.tick(c);
			Host.key(c, -5);
			assertEquals(70, GameCanvas.state);
			Host.tick(c);
			Host.key(c, -7);
			assertEquals(71, GameCanvas.state);
			Host.tick(c);
			Host.destroyed = false;
			// Clearing here makes the size count only this pass's requests: one for -6, none for
			// -7.
			Host.requests.removeAllElements();
			Host.key(c, key);
			assertTrue(Host.destroyed);
			assertEquals(key == -6 ? 1 : 0, Host.requests.size());
		}
		assertEquals(Host.properties.get("More-Games-URL"), Host.requests.elementAt(0));
	}
}
