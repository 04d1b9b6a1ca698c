/*
 * Stand-in for the JSR 120 (Wireless Messaging API) interface of the same name, which no Maven
 * registry serves. Only the members the game calls. No sms:// handler stands behind it, so the
 * emulator answers Connector.open("sms://...") with ConnectionNotFoundException: every send fails.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
