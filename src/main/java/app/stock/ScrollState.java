package app.stock;

/**
 * Holds a label, position and range together with a panel. open hands its arguments to the
 * evaluator.
 */
public final class ScrollState {
    ScrollState(Evaluator powerIns) {
        this.panel = new Panel();
        this.powerIns = powerIns;
    }

    public final void open(int id, int index) {
        this.powerIns.compute(id, index);
    }

    public String label;
    public int id;
    public int range;

    public Panel panel;
    private Evaluator powerIns;
}
