package app.stock;

import java.util.Vector;

public final class RequestState {
    int retries = 1;
    int pageSize;
    public int count;
    public boolean ready;
    private RequestState parent;
    public boolean loggedIn = false;
    public String host;
    public String password;
    public int port;
    public String userName;
    public int userId;
    public int level;
    public boolean sorted;
    public char separator;
    public int currentPage;
    public boolean visible;
    public boolean hasMore;
    public boolean locked;
    public String token;
    public Vector history;
    public byte kind;
    public byte status;
    public int timeout;
    public int flags;
    public int total;
    public int row;
    public int column;
    public int anchor = 0;
    public boolean waiting = false;
    public boolean failed = false;
    public int selectionStart;
    public boolean cancelled = false;
    public byte errorCode;
    public boolean scrolling;
    public String[][] menuTable;
    public int[][] gridCoords;
    public int[] rowIndices;
    public int[] widths;
    public int[] heights;
    public Vector pending;
    public boolean editable;
    public int selectionEnd;
    public int depth;
    public boolean focused;
    public byte mode;
    public int scrollX;
    public int scrollY;
    public int originX;
    public int originY;
    public boolean expanded;
    public int[][] cellValues;
    public int columnCount;
    public int[] columnWidths;
    public Vector items;
    public int itemCount;
    public byte direction;
    public byte fillByte = 111;
    public int rowCount;
    public byte[] data;
    public String[] caption;
    public String[][] cells;
    public boolean dirty;
    public static byte[][] buffers;
    public String[] labels;
    public String[] options;
    public String[] fields;
    public String[] values;
    public String title;
    public int step = 1;
    public int offset = 0;
    public int limit;
    public int startIndex = 0;
    public boolean isReceiveToFind = false;
    public boolean refreshing = false;
    public String[][] table;
    public String[] args;
    public boolean[] Alreadylabel;
    public int[] colors;
    public int[][] positions;
    public int selectedIndex;
    public String[] headers;
    public String[] names;
    public int width;
    public int height;
    public String text = "";
    public String message;
    public int firstVisible = 0;
    public int lastVisible = 0;
    
    public final void setParent(RequestState r) {
        if (r == this)
            return;
        parent = r;
    }
    
    public final RequestState getParent() {
        return parent;
    }
}
