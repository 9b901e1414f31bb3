package app.trade;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	RefreshTask(TradeScreen screen) {
	}

	/**
	 * Cancels itself after one update, so the task runs at most once.
	 */
	public final void run() {
		App.Update();
		this.cancel();
	}
}
