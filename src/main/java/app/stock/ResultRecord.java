/*
 * Plain record of an id, text items, a selection flag, counters and a rectangle with sizes.
 */
package app.stock;

public final class ResultRecord {

    public int id;
    public String items[];
    public boolean selected;
    public int count;
    public int flags;
    public int index;
    public int left;
    public int top;
    public int width;
    public int height;
    public int sizes[];
}
