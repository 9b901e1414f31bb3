/*
 * Plain record of a list row's display strings plus flagged and visible switches; each string
 * starts empty, and each row starts visible and unflagged.
 */
package app.stock;

public final class RowItem {
    public String title;
    public String subtitle;
    public String detail;
    public String extra;
    public boolean flagged;
    public boolean visible;
    public String value;
    public String unit;

    public RowItem() {
        this.title = "";
        this.subtitle = "";
        this.detail = "";
        this.extra = "";
        this.value = "";
        this.unit = "";
        this.flagged = false;
        this.visible = true;
    }
}
