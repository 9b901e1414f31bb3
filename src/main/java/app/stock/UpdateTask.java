/*
 * One-shot timer task: it runs App.Update once, then cancels itself.
 */
package app.stock;

import java.util.TimerTask;

final class UpdateTask extends TimerTask {

    UpdateTask(final TradeCanvas canvas) {
    }

    public final void run() {
        App.Update();
        this.cancel();
    }

}
