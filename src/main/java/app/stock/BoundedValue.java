package app.stock;

public final class BoundedValue {

    private int value;
    private int max;
    private int min;
    public byte data[];

    /**
     * Only startDate and endDate are kept, as min and max; the other arguments are not stored.
     */
    public BoundedValue(Packet ci, String name, int chartType, int startDate,
                        int endDate, int radarType, byte bytes[]) {
        value = 0;
        data = null;
        min = startDate;
        max = endDate;
    }

    /**
     * Field-table form used by Packet: name, type, fixed length (kept as min), length-prefix size
     * (kept as max) and a last argument that is not stored, like the 7-argument form.
     */
    public BoundedValue(String name, int chartType, int startDate, int endDate, int radarType) {
        value = 0;
        data = null;
        min = startDate;
        max = endDate;
    }

    static int getMax(BoundedValue ch) {
        return ch.max;
    }

    /**
     * Returns the value it stores, so a caller can assign and use it in one expression.
     */
    static int setValue(BoundedValue ch, int val) {
        ch.value = val;
        return val;
    }

    static int getMin(BoundedValue ch) {
        return ch.min;
    }

    static int getValue(BoundedValue ch) {
        return ch.value;
    }
}
