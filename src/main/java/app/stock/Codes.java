package app.stock;
public abstract class Codes extends javax.microedition.lcdui.Canvas implements ResponseListener {
}
