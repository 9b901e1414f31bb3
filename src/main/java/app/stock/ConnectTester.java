/*
 * Tries one host in the background: it opens a PacketConnection on the configured port with the
 * given connect type and sends the request, passing 2 to send. The result is settled under
 * NetworkClient's lock. The first tester to reach the check while NetworkClient.connected is false
 * installs its connection, records the host and type, and calls onLoginSuccess. A tester that
 * arrives after the flag is set closes its own connection instead.
 */
package app.stock;

final class ConnectTester extends Thread {
    private TradePacket callback;
    private byte[] response;
    private PacketConnection connection = null;
    private String host = "";
    private int connectType = 0;
    private byte[] request;

    private final NetworkClient client;

    public ConnectTester(NetworkClient networkClient, String host, TradePacket tradePacket, byte[] requestData, int connectType) {
        this.client = networkClient;
        this.response = null;
        this.host = host;
        this.connectType = connectType;
        this.request = requestData;
        this.callback = tradePacket;
    }

    @Override
    public final void run() {
        try {
            this.connection = new PacketConnection(this.client, this.host, ConfigManager.port, this.connectType);
            this.response = this.connection.send(this.request, 2);
            // Checking and setting connected inside the same lock keeps a second successful
            // connection from being installed over the first.
            synchronized (NetworkClient.getLock()) {
                if (NetworkClient.connected) {
                    NetworkClient.takePending(this.client);
                    this.connection.close();
                    this.connection = null;
                } else {
                    System.out.println(new StringBuffer().append("Test ok: ").append(this.host).toString());
                    ConfigManager.connectType = this.connectType;
                    NetworkClient.currentHost = this.host;
                    System.out.println(new StringBuffer().append("ConnectType = ").append(this.connectType).toString());
                    NetworkClient.setConnection(this.client, this.connection);
                    // The response is stored on the callback before onLoginSuccess receives it.
                    this.callback.response = this.response;
                    NetworkClient.connected = true;
                    ConfigManager.failCount = 0;
                    ConfigManager.getInstance().loggedOut = false;
                    NetworkClient.onLoginSuccess(this.client, this.callback);
                }
            }
        } catch (Exception e) {
            NetworkClient.takePending(this.client);
            this.connection.close();
            this.connection = null;
        }
    }
}
