/*
 * Sends one request packet and returns one response packet, over HTTP or a raw socket depending on
 * mode. Modes 0 and 1 use HTTP, with mode 0 going through a fixed gateway address. Mode 3 and any
 * other value use a socket, with mode 3 going through a gateway behind a hand-written POST header.
 * The socket stays open between calls and is reopened after 15 idle minutes or any failure, while
 * each HTTP request opens and closes its own connection. Both paths end in readPacket, and each
 * failure becomes an exception whose message depends on the step that failed.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

// 封装了基于 MIDP 网络连接的管理与数据交换。
final class PacketConnection {
	/**
	 * The port is kept as a string for building addresses, and the response timeout is read from
	 * ConfigManager once, here.
	 */
	public PacketConnection(final NetworkClient client, final String host, final int port, final int mode) {
		this.host = host;
		this.port = port + "";
		this.responseTimeout = ConfigManager.getInstance().responseTimeout;
		this.mode = mode;
		this.useGateway = (this.mode == 0 || this.mode == 3);
	}
	public final byte[] send(final byte[] data, final int x) {
		if (mode == 0 || mode == 1) {
			return this.sendOverHttp(data);
		}
		return this.sendOverSocket(data);
	}
	// 获取错误提示信息
	private static String getErrorMessage(int step) {
		// Step 1 means sending failed, step 2 means receiving failed, and any other value (0)
		// means connecting failed; callers append the cause's message.
		switch (step) {
			case 1:
				return "发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";

			case 2:
				return "接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";

			default:
				return "连接服务器失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备";
		}
	}
	// 关闭连接
	public final void close() {
		// Each resource is closed on its own, with errors ignored, and its field is nulled. So
		// close can be called repeatedly, and the next send reopens what it needs.
		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (final Exception excep) {
			}
			this.inputStream = null;
		}
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (final Exception excep) {
			}
			this.outputStream = null;
		}
		if (this.streamConnection != null) {
			try {
				this.streamConnection.close();
				System.out.println(this.connectTime + " close: " + this.host);
			} catch (final Exception excep) {
			}
			this.streamConnection = null;
		}
		if (this.httpConnection != null) {
			try {
				this.httpConnection.close();
			} catch (final Exception excep) {
			}
			this.httpConnection = null;
		}
	}
	private byte[] sendOverSocket(final byte[] data) {
		try {
			int step = 0;
			try {
				// After more than 900000 ms (15 minutes) of inactivity, the old socket is dropped
				// and a new one is opened below.
				if (System.currentTimeMillis() - this.lastActivityTime > 900000) {
					this.close();
				}
				this.lastActivityTime = System.currentTimeMillis();
				// A connection is reused only if the socket and both streams exist; close nulls
				// them after a failure, which forces a fresh connect.
				if (this.streamConnection == null || this.inputStream == null || this.outputStream == null) {
					this.connectTime = System.currentTimeMillis();
					System.out.println(this.connectTime + " open: " + this.host);
					this.streamConnection = (StreamConnection) Connector
							.open(this.useGateway ? "socket://10.0.0.200:80" : ("socket://" + this.host + ":" + this.port),
									Connector.READ_WRITE, true);
					this.inputStream = this.streamConnection.openDataInputStream();
					this.outputStream = this.streamConnection.openDataOutputStream();
				}
				step = 1;
				// Through the gateway, each packet is wrapped as an HTTP/1.0 POST whose
				// Content-Length is the payload size and whose host headers name the real server.
				if (this.useGateway) {
					final int lens = data.length;
					final String header = "POST / HTTP/1.0\r\n"
							+ "Connection: Keep-Alive\r\n"
							+ "Accept: application/octet-stream, */*\r\n"
							+ "Content-Type: application/octet-stream\r\n"
							+ "User-Agent: Nokia6610/1.0 (5.52) Profile/MIDP-1.0 Configuration/CLDC-1.0\r\n"
							+ "X-Online-Host: " + this.host + ":" + this.port + "\r\n" + "Host: " + this.host + ":"
							+ this.port + "\r\n" + "Content-Length: " + lens + "\r\n" + "\r\n";
					this.outputStream.write(header.getBytes());
				}
				this.outputStream.write(data);
				this.outputStream.flush();
				step = 2;
				// The gateway's response headers are consumed first so that readPacket starts at
				// the packet header.
				if (this.useGateway) {
					this.skipHeader();
				}
				return readPacket(this.inputStream, 0);
			} catch (final Exception failure) {
				// Closing on any failure keeps a broken socket from being reused; for example, a
				// failure inside readPacket is reported with the step-2 message.
				this.close();
				throw new Exception(getErrorMessage(step) + failure.getMessage());
			}
		} catch (final Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	private byte[] sendOverHttp(final byte[] data) {
		try {
			int step = 0;
			try {
				// Opens a fresh HttpConnection for each call, to the gateway for mode 0 or
				// straight to the host and port for mode 1.
				this.httpConnection = (HttpConnection) Connector
						.open(this.useGateway ? "http://10.0.0.172:80/"
								: ("http://" + this.host + ":" + this.port + "/"), Connector.READ_WRITE, true);
				step = 1;
				this.httpConnection.setRequestMethod("POST");
				this.httpConnection.setRequestProperty("X-Online-Host", this.host + ":" + this.port);
				this.httpConnection.setRequestProperty("Connection", "Keep-Alive");
				this.httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
				this.httpConnection.setRequestProperty("Content-Length", data.length + "");
				this.httpConnection.setRequestProperty("Accept", "application/octet-stream, */*");
				this.httpConnection
						.setRequestProperty("User-Agent", "Nokia6610/1.0 (5.52) Profile/MIDP-1.0 Configuration/CLDC-1.0");

				this.outputStream = this.httpConnection.openDataOutputStream();
				// 写入数据
				this.outputStream.write(data);
				step = 2;
				int responseCode = 0;

				// If reading the response code throws, the whole request is resent on a new
				// connection. This is skipped for screen kinds 50 and 55 and limited by
				// ConfigManager's retryCount through the counter in TradeCanvas. Without a retry,
				// responseCode stays 0 and the call fails below.
				try {
					responseCode = this.httpConnection.getResponseCode();
				} catch (Exception responseError) {
					if (Codes.formState.screenKind != 50 && Codes.formState.screenKind != 55
							&& TradeCanvas.retryCount < ConfigManager.getInstance().retryCount) {
						++TradeCanvas.retryCount;
						this.close();
						return this.sendOverHttp(data);
					}
				}

				// Only a 200 response of type application/octet-stream is read. readPacket reads
				// the whole packet before the finally block closes the connection and resets the
				// retry counter.
				if (responseCode == HttpConnection.HTTP_OK
						&& this.httpConnection.getType().compareTo("application/octet-stream") == 0) {
					// 接收并解码数据
					this.inputStream = this.httpConnection.openDataInputStream();
					return readPacket(this.inputStream, this.responseTimeout);
				}
			} catch (Exception failure) {
				throw new Exception(getErrorMessage(step) + failure.getMessage());
			} finally {
				this.close();
				TradeCanvas.retryCount = 0;
			}

			// Reached when the status code or the content type did not match.
			throw new Exception("接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备");
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Gathers the 6-byte header over as many reads as needed and throws unless the marker check on
	 * bytes 0 and 1 passes. A timeout of 0 reads the body in blocks, and any other value reads it
	 * one byte at a time. The returned array ends up exactly the packet length, header included,
	 * and that size is added to NetworkClient.totalBytes.
	 */
	private static byte[] readPacket(final DataInputStream inputStream, final int responseTimeout) {
		try {
			final byte[] header = new byte[6];
			int count;
			for (int offset = 0;; offset += count) {
				if ((count = inputStream.read(header, offset, 6 - offset)) < 0) {
					throw new Exception();
				}

				if (offset + count >= 6) {
					if ((header[0] == 135) || (header[1] == 33)) {
						break;
					}

					throw new Exception();
				}
			}

			// 包头第 2~5 字节为包体长度
			int length = 6 + (((header[2] >> 4) & 15) << 4) + (header[2] & 15)
					+ (((header[3] >> 4) & 15) << 12) + ((header[3] & 15) << 8)
					+ (((header[4] >> 4) & 15) << 20) + ((header[4] & 15) << 16)
					+ (((header[5] >> 4) & 15) << 28) + ((header[5] & 15) << 24);
			// The nibble sums rebuild bytes 2 to 5 as a little-endian 32-bit length, and 6 is
			// added for the header; for example, 0x10 0x00 0x00 0x00 gives 6 + 16 = 22. A total
			// that wrapped below 6 is rejected.
			if (length < 6) {
				throw new Exception();
			}
			// The buffer starts at the full length, capped at 8192 bytes, and grows only when it
			// is full.
			byte[] packet = new byte[Math.min(length, 8192)];
			System.arraycopy(header, 0, packet, 0, 6);
			int position = 6;
			if (responseTimeout == 0) {
				while (true) {
					if (position >= length) {
						break;
					}

					if (position >= packet.length) {
						packet = growBuffer(packet, length);
					}

					// A read of 0 bytes, or end of stream, before the full length has arrived
					// counts as failure.
					if ((count = inputStream.read(packet, position, packet.length - position)) <= 0) {
						throw new Exception();
					}

					position += count;
				}
			} else {
				while (true) {
					if (position >= length) {
						break;
					}

					if ((count = inputStream.read()) < 0) {
						throw new Exception();
					}

					if (position >= packet.length) {
						packet = growBuffer(packet, length);
					}

					packet[position] = (byte) count;
					++position;
				}
			}

			NetworkClient.totalBytes += packet.length;
			return packet;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// 扩大接收缓冲区，不超过包的总长度
	private static byte[] growBuffer(final byte[] buffer, final int length) {
		// Doubles the buffer until it exceeds half the packet length, then jumps to the exact
		// length; for example, a length of 20000 goes 8192, 16384, 20000.
		final int size = (buffer.length > length / 2) ? length : buffer.length * 2;
		final byte[] larger = new byte[size];
		System.arraycopy(buffer, 0, larger, 0, buffer.length);
		return larger;
	}

	// 跳过网关返回的 HTTP 响应头
	private void skipHeader() {
		try {
			int value = 0;

			do {
				// Scans until the CR LF CR LF sequence that ends the HTTP header; end of stream on
				// the first read of each round throws.
				if ((value = this.inputStream.read()) < 0) {
					throw new Exception();
				}
			} while (value != 13 || this.inputStream.read() != 10 || this.inputStream.read() != 13
					|| this.inputStream.read() != 10);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions escape without a throws clause. The
		// RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
		// the method end.
		throw (T) thrown;
	}

	/**
	 * True for modes 0 and 3, which route through a fixed gateway address.
	 */
	private boolean useGateway;
	private String host;
	private String port;
	private int mode;
	private int responseTimeout;
	/**
	 * The socket stays across socket-mode sends, while the stream fields are shared with the HTTP
	 * path and are nulled by close.
	 */
	private StreamConnection streamConnection = null;
	private HttpConnection httpConnection = null;
	private DataInputStream inputStream = null;
	private DataOutputStream outputStream = null;

	// 最近一次的活动时间
	private long lastActivityTime = System.currentTimeMillis();
	// 连接时间
	private long connectTime = 0;
}
