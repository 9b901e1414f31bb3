package app.stock;

/**
 * Action run when a menu entry (ScrollState) is chosen: it gets the entry's id and the chosen
 * index.
 */
interface Evaluator {
    void compute(int id, int index);
}
