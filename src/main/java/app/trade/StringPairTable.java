/*
 * Index i pairs keys[i] with values[i]. Both arrays start full of nulls.
 */
package app.trade;

public final class StringPairTable {
	public String[] keys, values;

	public StringPairTable(final int capacity) {
		keys = new String[capacity];
		values = new String[capacity];
	}
}
