package app.stock;

public final class QuoteHolder {
    QuoteData primaryQuotes;
    QuoteData secondaryQuotes;
    public boolean ready;
    QuoteRenderer renderer = new QuoteRenderer();

    /**
     * z picks which data set is loaded and shown. The renderer is pointed at it and marked for
     * repaint.
     */
    public final void setQuotes(String[] strArr, boolean z) {
        QuoteData quoteData = z ? this.primaryQuotes : this.secondaryQuotes;
        quoteData.load(strArr);
        this.renderer.quote = quoteData;
        this.renderer.dirty = true;
    }
}
