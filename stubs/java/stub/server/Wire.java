// Stand-in for the quote/trade server's wire codec (the server side of app.stock.NetworkClient /
// Packet / TradePacket): 6-byte frame header 0x87 0x21 + LE32 body length, the RC4-like request
// cipher of NetworkClient.encrypt, and the field-group body of Packet (8-byte bitmap per group of
// 64 fields, fixed-size or 1/2/3-byte LE length-prefixed fields). Written from
// shared/notes/protocol.md §2 and the field table of Packet.java; no code shared with the client.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

final class Wire {
	private Wire() {
	}

	/** Cipher key, the literal NetworkClient.encrypt uses. */
	static final String KEY = "RC4_KEY_PLACEHOLDER";

	/**
	 * Field table of Packet.java: for each of the 128 indices "Fn" = fixed n bytes, "Pn" = n-byte
	 * LE length prefix. Group 0 (0..63), then group 1 (64..127).
	 */
	private static final String TABLE =
			"F1 F2 P1 P1 P1 P1 P1 P1 F4 F4 F4 F4 P2 P3 P3 F1 F1 F1 P1 P1 P1 P1 P1 F4 F1 P1 P1 F8 F8 P2 P1 P1 "
			+ "P1 P1 F1 F1 P1 P1 P1 F2 F2 P1 F1 F1 P1 P1 P1 F2 P2 P3 P3 P3 P3 F4 F4 F4 F4 P1 F8 F1 F1 P1 P3 P1 "
			+ "P1 P1 F1 P1 P1 P1 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 "
			+ "P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 P3 F4 F4 F4 F4 P1 P1 F1 F1 P1 P3 P1";
	static final int[] FIXED = new int[128];
	static final int[] PREFIX = new int[128];
	static {
		String[] t = TABLE.trim().split(" +");
		if (t.length != 128) {
			throw new IllegalStateException("field table has " + t.length + " entries");
		}
		for (int i = 0; i < 128; i++) {
			int n = t[i].charAt(1) - '0';
			if (t[i].charAt(0) == 'F') {
				FIXED[i] = n;
			} else {
				PREFIX[i] = n;
			}
		}
	}

	/** NetworkClient.encrypt's key stream XOR (S starts at 1..256); symmetric. */
	static byte[] crypt(byte[] in) {
		int[] s = new int[256];
		int[] k = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i + 1;
			k[i] = KEY.charAt(i % KEY.length());
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + k[i]) % 256;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[in.length];
		int i = 0;
		j = 0;
		for (int n = 0; n < in.length; n++) {
			i = (i + 1) % 256;
			j = (j + s[i]) % 256;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (in[n] ^ s[(s[i] + s[j]) % 256]);
		}
		return out;
	}

	/** A large reply as the client's Packet.unpack reads it: "ZLIB!", LE32(plain length), zlib stream. */
	static byte[] zlib(byte[] body) {
		java.util.zip.Deflater d = new java.util.zip.Deflater();
		d.setInput(body);
		d.finish();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write('Z');
		out.write('L');
		out.write('I');
		out.write('B');
		out.write('!');
		byte[] len = new byte[4];
		putLe(len, 0, body.length, 4);
		out.write(len, 0, 4);
		byte[] buf = new byte[4096];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	/** 0x87 0x21 LE32(len) body. */
	static byte[] frame(byte[] body) {
		byte[] f = new byte[body.length + 6];
		f[0] = (byte) 0x87;
		f[1] = 0x21;
		putLe(f, 2, body.length, 4);
		System.arraycopy(body, 0, f, 6, body.length);
		return f;
	}

	/** Reads one frame whose first byte (0x87) was already consumed; returns the body. */
	static byte[] readFrameRest(DataInputStream in) throws IOException {
		int b1 = in.readUnsignedByte();
		if (b1 != 0x21) {
			throw new IOException("bad frame magic " + b1);
		}
		byte[] h = new byte[4];
		in.readFully(h);
		int len = (int) le(h, 0, 4);
		if (len <= 0 || len > (1 << 24)) {
			throw new IOException("bad frame length " + len);
		}
		byte[] body = new byte[len];
		in.readFully(body);
		return body;
	}

	/** Parses a (decrypted) body into index → data. Throws if the groups do not fit exactly. */
	static TreeMap<Integer, byte[]> parse(byte[] b) {
		TreeMap<Integer, byte[]> m = new TreeMap<Integer, byte[]>();
		int p = 0;
		for (int g = 0; g < 2 && p < b.length; g++) {
			if (p + 8 > b.length) {
				throw new IllegalArgumentException("short bitmap");
			}
			boolean[] present = new boolean[64];
			for (int j = 0; j < 8; j++) {
				int v = b[p++] & 0xFF;
				for (int k = 0; k < 8; k++) {
					present[j * 8 + k] = ((v >> (7 - k)) & 1) == 1;
				}
			}
			for (int k = 0; k < 64; k++) {
				if (!present[k]) {
					continue;
				}
				int idx = g * 64 + k;
				int n;
				if (PREFIX[idx] == 0) {
					n = FIXED[idx];
				} else {
					n = (int) le(b, p, PREFIX[idx]);
					p += PREFIX[idx];
				}
				if (p + n > b.length) {
					throw new IllegalArgumentException("field " + idx + " overruns the body");
				}
				byte[] d = new byte[n];
				System.arraycopy(b, p, d, 0, n);
				p += n;
				m.put(idx, d);
			}
		}
		if (p != b.length) {
			throw new IllegalArgumentException((b.length - p) + " bytes left after the groups");
		}
		return m;
	}

	static long le(byte[] b, int off, int n) {
		long v = 0;
		for (int i = 0; i < n; i++) {
			v |= (long) (b[off + i] & 0xFF) << (8 * i);
		}
		return v;
	}

	/** Signed LE int of a field (1, 2 or 4 bytes), or def when absent. */
	static int intOf(byte[] d, int def) {
		if (d == null || d.length == 0) {
			return def;
		}
		return (int) le(d, 0, Math.min(4, d.length)); // 4 bytes signed, 1/2 bytes unsigned (as parseBcd)
	}

	static void putLe(byte[] b, int off, long v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** Request text: one char per byte (toFixedBytes, ISO-8859-1) or UTF-8 for field 21. */
	static String text(byte[] d) {
		if (d == null) {
			return null;
		}
		int end = d.length;
		while (end > 0 && d[end - 1] == 0) {
			end--;
		}
		return new String(d, 0, end, StandardCharsets.UTF_8);
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Text in exactly n bytes (UTF-8, 0x00 padded, cut on a char boundary). */
	static byte[] fixedText(String s, int n) {
		byte[] out = new byte[n];
		int p = 0;
		for (int i = 0; i < s.length(); i++) {
			byte[] c = String.valueOf(s.charAt(i)).getBytes(StandardCharsets.UTF_8);
			if (p + c.length > n) {
				break;
			}
			System.arraycopy(c, 0, out, p, c.length);
			p += c.length;
		}
		return out;
	}

	static String hex(byte[] b, int max) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length && i < max; i++) {
			sb.append(String.format("%02x ", b[i] & 0xFF));
		}
		if (b.length > max) {
			sb.append("...");
		}
		return sb.toString().trim();
	}

	/** Reads a line ended by LF (CR stripped); null at EOF. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			o.write(c);
		}
		if (c < 0 && o.size() == 0) {
			return null;
		}
		String s = new String(o.toByteArray(), StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	static void readFully(InputStream in, byte[] b) throws IOException {
		int p = 0;
		while (p < b.length) {
			int n = in.read(b, p, b.length - p);
			if (n < 0) {
				throw new EOFException();
			}
			p += n;
		}
	}

	/** A reply body under construction (group 0 only; replies never need group 1). */
	static final class Reply {
		private final byte[][] data = new byte[64][];

		Reply put(int idx, byte[] d) {
			if (idx < 0 || idx > 62) {
				throw new IllegalArgumentException("reply field " + idx);
			}
			if (PREFIX[idx] == 0 && d.length != FIXED[idx]) {
				byte[] f = new byte[FIXED[idx]];
				System.arraycopy(d, 0, f, 0, Math.min(d.length, f.length));
				d = f;
			}
			data[idx] = d;
			return this;
		}

		/** Integer into a fixed field of its own size (1, 2, 4 bytes). */
		Reply num(int idx, long v) {
			int n = FIXED[idx] == 0 ? 4 : FIXED[idx];
			byte[] b = new byte[n];
			putLe(b, 0, v, n);
			return put(idx, b);
		}

		Reply text(int idx, String s) {
			return put(idx, utf8(s == null ? "" : s));
		}

		boolean has(int idx) {
			return data[idx] != null;
		}

		byte[] body() {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (int j = 0; j < 8; j++) {
				int v = 0;
				for (int k = 0; k < 8; k++) {
					v = (v << 1) | (data[j * 8 + k] != null ? 1 : 0);
				}
				o.write(v);
			}
			for (int i = 0; i < 64; i++) {
				byte[] d = data[i];
				if (d == null) {
					continue;
				}
				int n = PREFIX[i];
				for (int k = 0; k < n; k++) {
					o.write(d.length >> (8 * k));
				}
				o.write(d, 0, d.length);
			}
			return o.toByteArray();
		}
	}

	/** Little-endian binary record builder. */
	static final class Bin {
		private final ByteArrayOutputStream o = new ByteArrayOutputStream();

		Bin i8(int v) {
			o.write(v);
			return this;
		}

		Bin i16(int v) {
			o.write(v);
			o.write(v >> 8);
			return this;
		}

		Bin i32(long v) {
			for (int k = 0; k < 4; k++) {
				o.write((int) (v >> (8 * k)));
			}
			return this;
		}

		Bin text(String s, int n) {
			byte[] b = fixedText(s, n);
			o.write(b, 0, b.length);
			return this;
		}

		Bin raw(byte[] b) {
			o.write(b, 0, b.length);
			return this;
		}

		int size() {
			return o.size();
		}

		byte[] bytes() {
			return o.toByteArray();
		}
	}
}
