/*
 * Keeps two quotes. setQuoteData loads values into the chosen one, points the table at it and sets
 * the table's dirty flag.
 */
package app.trade;

public final class QuoteView {
	Quote primaryQuote;

	Quote secondaryQuote;

	public boolean isLoaded;

	String title;

	QuoteTable table = new QuoteTable();

	public final void setQuoteData(final String[] values,
			final boolean isPrimary) {
		Quote quote = isPrimary ? primaryQuote : secondaryQuote;
		quote.setValues(values);
		table.quote = quote;
		table.dirty = true;
	}
}
