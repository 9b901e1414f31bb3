package app.stock;

public final class BoundedValue {

    private int value;
    private int prefixSize;
    private int fixedLength;
    public byte data[];

    /**
     * Only length and lengthPrefix are kept, as fixedLength and prefixSize; the other arguments are not stored.
     */
    public BoundedValue(Packet packet, String name, int type, int length,
                        int lengthPrefix, int reserved, byte bytes[]) {
        value = 0;
        data = null;
        fixedLength = length;
        prefixSize = lengthPrefix;
    }

    /**
     * Field-table form used by Packet: name, type, fixed length (kept as fixedLength), length-prefix size
     * (kept as prefixSize) and a last argument that is not stored, like the 7-argument form.
     */
    public BoundedValue(String name, int type, int length, int lengthPrefix, int reserved) {
        value = 0;
        data = null;
        fixedLength = length;
        prefixSize = lengthPrefix;
    }

    static int getPrefixSize(BoundedValue entry) {
        return entry.prefixSize;
    }

    /**
     * Returns the value it stores, so a caller can assign and use it in one expression.
     */
    static int setValue(BoundedValue entry, int val) {
        entry.value = val;
        return val;
    }

    static int getFixedLength(BoundedValue entry) {
        return entry.fixedLength;
    }

    static int getValue(BoundedValue entry) {
        return entry.value;
    }
}
