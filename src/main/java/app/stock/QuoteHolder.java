package app.stock;

public final class QuoteHolder {
    QuoteData primaryQuotes;
    QuoteData secondaryQuotes;
    public boolean ready;
    QuoteRenderer renderer = new QuoteRenderer();

    /**
     * usePrimary picks which data set is loaded and shown. The renderer is pointed at it and marked for
     * repaint.
     */
    public final void setQuotes(String[] parts, boolean usePrimary) {
        QuoteData quoteData = usePrimary ? this.primaryQuotes : this.secondaryQuotes;
        quoteData.load(parts);
        this.renderer.quote = quoteData;
        this.renderer.dirty = true;
    }
}
