/*
 * Runs App.Update once, then cancels itself so the timer never runs it again.
 */
package app.trade;

import java.util.TimerTask;

import app.stock.App;
import app.stock.TradeCanvas;

final class RefreshTask extends TimerTask {
	RefreshTask(TradeCanvas screen) {
	}

	public final void run() {
		App.Update();
		this.cancel();
	}
}
