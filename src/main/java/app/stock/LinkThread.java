/*
 * Sends one request at a time over the owning NetworkClient's PacketConnection on its own thread,
 * then waits for the next. The constructor installs a connection if the client has none and starts
 * the thread with a first request. run encrypts the packet, sends it, and hands the reply to
 * NetworkClient.processRequest. The monitor-guarded pending flag stays true while a request is in
 * flight, and NetworkClient polls it through isPending. shutdown sets exit, drops the connection
 * and wakes the thread.
 */
package app.stock;

final class LinkThread extends Thread {
    private TradePacket request;    
    private boolean exit;    
    private boolean pending;    
    private boolean reportProgress;
    private final NetworkClient client;
    
    
    public LinkThread(NetworkClient client, TradePacket request, boolean report) {
        this.client = client;
        exit = false;
        if (NetworkClient.getConnection(client) == null) {
        	NetworkClient.setConnection(client,new PacketConnection(client, NetworkClient.baseUrl, ConfigManager.port, ConfigManager.getInstance().connectType));
        }
        
        this.request = request;
        this.reportProgress = report;
        pending = true;
        start();
    }
    
    public final synchronized void assign(TradePacket request) {
        this.request = request;
        pending = true;
        notify();
    }
    
    private synchronized void waitForWork() {
        try {
            // Loops so a spurious wakeup does not start work; exit also ends the wait, so the
            // notify in shutdown lets run leave.
            while (!pending && !exit)
                wait();
        } catch (Exception e) {
        }
    }
    
    private synchronized void setPending(final boolean isPending) {
        pending = isPending;
    }
    
    
    public final synchronized boolean isPending() {
        return pending;
    }
    
    public final synchronized void shutdown() {
        System.out.println("LinkThread DoExit!!");
        exit = true;
        NetworkClient.getConnection(client).close();
        NetworkClient.setConnection(client, null);
        notify();
    }
    
    private void notifyProgress(int percent) {
        if (reportProgress && !request.background && !exit) {
            request.listener.onStateChanged(true, true, percent);
        }
    }
    
    public final void run() {
        while (exit == false) {
            setPending(true);
            try {
                notifyProgress(50);
                byte[] requestData = NetworkClient.encryptFor(client,request.readPacket());
                NetworkClient.sendStartTime = System.currentTimeMillis();
                // stage moves through 1, 4, 2, 3 as sending and processing advance; a failure
                // appends the last value to the error text, so a message ending in 1 means the
                // send itself threw.
                client.stage = "1";
                request.response = NetworkClient.getConnection(client).send(requestData, 2);
                client.stage = "4";
                NetworkClient.replyTime = System.currentTimeMillis();
                // A shutdown during the blocking send drops the reply unprocessed.
                if (exit)break;
                
                if (reportProgress) notifyProgress(100);
                client.stage = "2";
                NetworkClient.processRequest(client, request);
                client.stage = "3";
            } catch (Exception ex) {
                if (exit)break;
                if (!request.background){
                    try {
                        request.listener.onError(ex.getMessage() + client.stage);
                    } catch (Exception e) {
                    }
                }
            }
            request = null;
            setPending(false);
            waitForWork();
        }
    }
}
