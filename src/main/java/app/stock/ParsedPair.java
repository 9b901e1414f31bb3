package app.stock;

/**
 * Result of TradePacket.parseCodeTable: keys[i] pairs with values[i].
 */
public final class ParsedPair {
	public String[] keys;
	public String[] values;

	public ParsedPair(int capacity) {
		keys = new String[capacity];
		values = new String[capacity];
	}
}
