package app.stock;

/**
 * Receives the outcome of one TradePacket exchange. NetworkClient and LinkThread call it from their
 * worker threads.
 */
public interface ResponseListener {

	/** A reply arrived and was unpacked; returns whether it was handled. */
	boolean onResponse(TradePacket p);

	/** The exchange failed or the reply was refused; msg is shown to the user. */
	void onError(String msg);

	/** Progress of an exchange: busy, progressValid = status holds a progress value, status = percent (0, 50, 100). */
	void onStateChanged(boolean busy, boolean progressValid, int status);
}
