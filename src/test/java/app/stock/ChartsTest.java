package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job: charts (issue 14). The time-sharing (83, kind 11) and K-line (91, kind 12) requests as BaseScreen
 * builds them, through the program's PacketHandler and NetworkClient to the stand-in; the parsed reply is
 * what drawHighlightBar / drawContent read (cells, bounds, colour levels).
 */
public class ChartsTest {
	static TradePacket reply;

	static TradePacket exchange(TradePacket p, int kind) throws Exception {
		reply = null;
		TradePacket.marketKind = kind;
		p.password = "600000";
		p.filter = QuoteConfig.tabCodes[0];
		p.bindConnection(new PacketHandler(), null);
		final TradePacket sent = p;
		NetworkClient.getInstance(false).enqueue(p);
		Phone.await("the reply to " + p.command, new Phone.Condition() {
			public boolean holds() {
				return reply == sent;
			}
		});
		return p;
	}

	@Test
	public void timeSharingAndKLineRepliesFillTheChartCursorData() throws Exception {
		Phone.startHome();
		ResponseListener l = new ResponseListener() {
			public boolean onResponse(TradePacket p) {
				reply = p;
				return true;
			}

			public void onError(String msg) {
			}

			public void onStateChanged(boolean a, boolean b, int s) {
			}
		};
		TradePacket t = exchange(new TradePacket((byte) 83, 0, l), 11);
		assertEquals("浦发银行", t.stockName);
		assertEquals("时间", t.cells[0][0]);
		assertEquals(TradePacket.timeoutCount, t.cells.length);
		assertEquals(240, TradePacket.errorsCount); // the session's minutes: the cursor's x scale
		assertEquals(t.cells.length * t.cells[0].length, t.indexTable.length);

		TradePacket k = new TradePacket((byte) 91, 0, l);
		k.height = 1; // 五分钟
		k.total = 3;
		exchange(k, 12);
		assertEquals("X", k.cells[0][0]);
		assertEquals(TradePacket.errorsCount, k.cells.length);
		assertEquals("1", k.lastCommand); // the period sent in field 15
		int x = Integer.parseInt(k.cells[1][0]);
		assertTrue(x >= TradePacket.bytesSent && x <= TradePacket.bytesReceived);
	}
}
