// Stand-in for the phone's SMS device (WMA / JSR-120 "sms://" connections) in MicroEmulator.
// MicroEmulator 2.0.4 resolves Connector.open("sms://...") in
// org.microemu.microedition.io.ConnectorImpl.openSecure as Class.forName("org.microemu.cldc." +
// protocol + ".Connection"), makes a new instance and returns openConnection(url, mode, timeouts)
// when it is a ConnectionImplementation (else ClosedConnection.open(url)). The class of that name
// in microemu-jsr-120-2.0.3.jar is a ClosedConnection whose open returns null (so the client's
// SmsSender fails); this class has the same name and, being earlier on the class path
// (target/classes comes before the dependency jars), replaces it. send() prints the message on stdout and reports it to the stand-in
// server (line "SMS <to> <text>" to -Dstub.sms.server, default 127.0.0.1:8800), which treats it as
// the activation message. The message is "sent" even when the server is not reachable.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	private String url;
	private boolean closed;

	public Connection() {
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (name == null || !name.startsWith("sms://")) {
			throw new IllegalArgumentException("not an sms URL: " + name);
		}
		Connection c = new Connection();
		c.url = name;
		log("opened " + name);
		return c;
	}

	public Message newMessage(String type) {
		return newMessage(type, url);
	}

	public Message newMessage(String type, String address) {
		if (TEXT_MESSAGE.equals(type)) {
			return new Text(address);
		}
		if (BINARY_MESSAGE.equals(type)) {
			return new Binary(address);
		}
		throw new IllegalArgumentException("message type " + type);
	}

	public int numberOfSegments(Message msg) {
		if (msg instanceof TextMessage) {
			String t = ((TextMessage) msg).getPayloadText();
			return t == null ? 1 : Math.max(1, (t.length() + 69) / 70);
		}
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("the SMS stand-in only sends");
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (msg == null) {
			throw new NullPointerException("message");
		}
		String to = msg.getAddress() != null ? msg.getAddress() : url;
		String number = to == null ? "" : to.startsWith("sms://") ? to.substring(6) : to;
		String text;
		if (msg instanceof TextMessage) {
			text = ((TextMessage) msg).getPayloadText();
		} else {
			byte[] d = ((BinaryMessage) msg).getPayloadData();
			text = d == null ? "" : new String(d, "ISO-8859-1");
		}
		if (text == null) {
			text = "";
		}
		if (msg instanceof Base) {
			((Base) msg).sent = new Date();
		}
		log("SMS to <" + number + ">: " + text);
		report(number, text);
	}

	/** Tells the stand-in server about the message; a missing server only gets logged. */
	private static void report(String number, String text) {
		String target = System.getProperty("stub.sms.server", "127.0.0.1:8800");
		int c = target.lastIndexOf(':');
		Socket s = null;
		try {
			s = new Socket(target.substring(0, c), Integer.parseInt(target.substring(c + 1)));
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			String line = "SMS " + (number.length() == 0 ? "-" : number.replace(' ', '_')) + " "
					+ text.replace('\r', ' ').replace('\n', ' ') + "\n";
			out.write(line.getBytes("UTF-8"));
			out.flush();
			InputStream in = s.getInputStream();
			StringBuffer reply = new StringBuffer();
			byte[] b = new byte[256];
			int n;
			while ((n = in.read(b)) > 0) {
				reply.append(new String(b, 0, n, "UTF-8"));
			}
			log("server: " + reply.toString().trim());
		} catch (Exception e) {
			log("not reported to " + target + ": " + e);
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void setMessageListener(MessageListener l) throws IOException {
	}

	public void close() throws IOException {
		closed = true;
	}

	private static void log(String s) {
		System.out.println("[sms-stub] " + s);
		System.out.flush();
	}

	private abstract static class Base implements Message {
		private String address;
		Date sent;

		Base(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return sent;
		}
	}

	private static final class Text extends Base implements TextMessage {
		private String payload;

		Text(String address) {
			super(address);
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}

	private static final class Binary extends Base implements BinaryMessage {
		private byte[] payload;

		Binary(String address) {
			super(address);
		}

		public byte[] getPayloadData() {
			return payload;
		}

		public void setPayloadData(byte[] data) {
			payload = data;
		}
	}
}
