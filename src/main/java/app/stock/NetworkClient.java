/*
 * Queues TradePacket requests and sends them one at a time from a dedicated thread, with separate
 * clients for normal and priority traffic, each created on first use. Until the static stopped
 * flag is set, each request is encrypted and handed to ConnectTester probes, and run polls every
 * 500 ms until a probe wins, all probes are spent or the reply timeout passes. Once stopped is
 * set, by onLoginSuccess or the retry path of processRequest, requests go to a LinkThread that
 * reuses the installed connection. The queue head is removed only after its wait ends.
 */
package app.stock;

import java.util.Vector;

public final class NetworkClient extends Thread {
    /**
     * Progress marker written by LinkThread and appended to its error text.
     */
    String stage = "";
    
    private final static byte[] emptyBytes = new byte[0];
    /**
     * FIFO of TradePacket, read and changed only under this client's monitor.
     */
    private Vector queue;    
    public static String baseUrl = null;
    
    private static NetworkClient normalInstance = null;
    private static NetworkClient priorityInstance = null;
    
    private LinkThread linkThread = null;
    private PacketConnection connection = null;
    
    public static long sendStartTime;// 发送出去请求的时间
    public static long replyTime;// 后台返回数据的时间
    
    public static boolean stopped = false;
    
    /**
     * Probes still outstanding for the current request; set before polling and decremented by
     * probes through takePending.
     */
    private int pendingCount;
    static int totalBytes = 0;
    public static int requestCount = 0;
    /**
     * Failures allowed before processRequest gives up; reset to 1 after any successful reply.
     */
    private static int tryTimes = 1;
    
    /** Lock under which ConnectTester probes decide the winner. */
    private static final Object lock = new Object();
    /** Set by the first probe that got a reply; later probes then drop their result. */
    public static boolean connected = false;
    /** Host of the probe that won. */
    public static String currentHost = null;
    
    public static void resetInstances() {
        normalInstance = null;
        priorityInstance = null;
    }
    
    /**
     * Takes the first '&'-separated entry of addressList, appending '&' when missing so indexOf
     * always finds one: "a&b" gives "a", and "a" becomes "a&" then "a". addressList must be
     * non-empty, since its last char is read.
     */
    private static void initBaseUrl() {
        if (baseUrl == null || baseUrl.equals(""))
        {
            String addresses = (ConfigManager.addressList.charAt(ConfigManager.addressList.length() - 1) == '&'
                    ? ConfigManager.addressList
                    : ConfigManager.addressList + '&');
            baseUrl = addresses.substring(0, addresses.indexOf('&'));
            if(App.isJunHengOK && ConfigManager.getInstance().serverAddress.indexOf(baseUrl) == -1)
            ConfigManager.currentAddress = baseUrl;
        }
    }
    
    /**
     * Each flavor has its own queue and thread, so priority requests do not wait behind normal
     * ones.
     */
    public static NetworkClient getInstance(boolean isPriority) {
        if (isPriority) {
            if (priorityInstance == null) {
                priorityInstance = new NetworkClient();
            }
            return priorityInstance;
        } else {
            if (normalInstance == null) {
                normalInstance = new NetworkClient();
            }
            return normalInstance;
        }
    }
    
    private NetworkClient() {
        if (baseUrl == null || baseUrl.equals("")) {
            initBaseUrl();
        }
        queue = new Vector();
        start();
    }
    
    public final void clear() {
        clearQueue();
    }
    
    /**
     * Null requests are ignored; foreground ones report a zero-progress state before being queued,
     * and wakeUp then notifies the sleeping run loop.
     */
    public final void enqueue(TradePacket request) {
        if (request == null)
            return;    
        if (!request.background)
            request.listener.onStateChanged(true, false, 0);
        
        synchronized (this) {
            queue.addElement(request);
        }
        wakeUp();
    }
    
    public final synchronized void wakeUp() {
        notify();
    }
    
    private synchronized void waitForWork() {
        try {
            // Loops to survive spurious wakeups; an interrupt is swallowed and run re-checks the
            // queue.
            while (queue.size() == 0)
                wait();
        } catch (Exception e) {
        }
    }
    
    private synchronized void clearQueue() {
        queue.removeAllElements();
    }
    
    public final synchronized int queueSize() {
        return queue.size();
    }
    
    // always returns the head of the queue
    private synchronized TradePacket peekRequest(int pos) {
        return (TradePacket) queue.elementAt(0);
    }
    
    // always removes the head of the queue
    private synchronized void removeFirst(int pos) {
        try {
            queue.removeElementAt(0);
        } catch (Exception e) {
        }
    }
    
    public final void run() {
        while (true) {
            if (queueSize() > 0) {
                // The head is only peeked, so it stays counted in queueSize while in flight.
                TradePacket request = peekRequest(0);
                try {
                    if (stopped) {
                        if (linkThread != null) {
                            // An idle LinkThread is reused; one still pending from a timed-out
                            // request is shut down, which also drops the connection, so the new
                            // LinkThread's constructor opens a fresh one.
                            if (!linkThread.isPending()) {
                                linkThread.assign(request);
                            }else{
                                linkThread.shutdown();                        
                                linkThread=null;   
                                linkThread = new LinkThread(this, request, true);
                            }
                        } else {
                            linkThread = new LinkThread(this, request, true);
                        }                        
                        long startTime = System.currentTimeMillis();
                        // Polls every 500 ms; with replyTimeout 30 the limit is 30000 ms, about 60
                        // checks. On timeout only foreground requests get the error, and the
                        // LinkThread keeps running.
                        while (linkThread.isPending()) {                            
                            if (System.currentTimeMillis() - startTime > (ConfigManager.replyTimeout * 1000)) {
                                if (!request.background) {
                                	if(baseUrl!=null){
                                		request.listener.onError("等待数据应答超时，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备!");
                                	}
                                }
                                break;
                            }
                            sleep(500);
                        }
                    } else {
                    	ConfigManager.getInstance();
                    	if(baseUrl==null||baseUrl.equals(""))initBaseUrl();                    	                    	
                        // Mode 1 starts one probe per connectTypes row, parsing column 1 as its
                        // connect type, all sending the same encrypted bytes.
                        if (ConfigManager.connectMode == 1) {
                            // try every gateway at once, the first answer wins
                            pendingCount = 0;
                            byte[] requestData = encrypt(request.readPacket());                            
                            if(App.isJunHengOK){ConfigManager.getInstance().resetAddress();}
                            for (int i = 0; i < ConfigManager.connectTypes.length; i++) {
                                new ConnectTester(
                                        this,
                                        baseUrl,
                                        request,
                                        requestData,
                                        Integer.parseInt(ConfigManager.connectTypes[i][1])).start();
                                pendingCount++;
                            }

                            long startTime = System.currentTimeMillis();
                            while (stopped == false) {
                                // The loop ends when a probe sets stopped, all probes have
                                // reported, or the timeout passes; the error is shown only when
                                // pendingCount reached zero, so a plain timeout with probes still
                                // out exits silently.
                                if ((System.currentTimeMillis()
                                        - startTime) > (ConfigManager.replyTimeout * 1000)
                                        || pendingCount == 0) {
                                    if (!request.background && !stopped
                                            && baseUrl != null
                                            && pendingCount == 0) {
                                        request
                                                .listener
                                                .onError("等待数据应答超时，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备");
                                    }
                                    break;
                                }
                                sleep(500);
                            }
                        } else {
                        	// Otherwise a single probe uses the configured connectType, and the
                        	// error fires on plain timeout.
                        	ConfigManager.currentAddress = baseUrl;
                            pendingCount = 1;
                            byte[] requestData = encrypt(request.readPacket());
                            
                            new ConnectTester(this, baseUrl, request, requestData, ConfigManager.connectType).start();
                            if(App.isJunHengOK){ConfigManager.getInstance().resetAddress();}
                            long startTime = System.currentTimeMillis();
                            while (stopped == false) {
                                if ((System.currentTimeMillis()
                                        - startTime) > (ConfigManager.replyTimeout * 1000)) {
                                    if (!request.background && !stopped
                                            && baseUrl != null) {
                                        request
                                                .listener
                                                .onError("等待数据应答超时，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备");
                                    }
                                    break;
                                }
                                sleep(500);
                            }
                        }
                    }
                    // Reached after success, timeout or a reported failure alike, so each request
                    // is attempted once here.
                    removeFirst(0);
                } catch (Exception ex) {
                    // Any exception, such as an interrupted sleep or a non-numeric connect type,
                    // drops the whole queue including the head.
                    clearQueue();
                }
                System.gc();
                continue;
            }            
            waitForWork();
        }
    }
    
    // RC4-style stream cipher, followed by a 6-byte header carrying the payload length
    private static byte[] encrypt(byte[] buffer) {
        String pass = "RC4_KEY_PLACEHOLDER";
        
        // Key setup: s starts as i+1 (values 1 to 256) and key repeats the pass characters
        // cyclically, so with a 3-char pass key[3] would equal pass[0].
        int s[] = new int[256];
        int key[] = new int[256];
        byte[] outBuff = new byte[buffer.length];
        
        int nOffset = 0;
        char chTemp;
        for (int i = 0; i < 256; i++) {
            s[i] = i + 1;
            if (nOffset > pass.length() - 1)
                nOffset = 0;
            key[i] = pass.charAt(nOffset);
            nOffset++;
        }
        
        int j = 0;
        // Shuffles s by swapping each entry with one picked from the running sum of s and key,
        // modulo 256.
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + key[i]) % 256;
            chTemp = (char) s[i];
            s[i] = s[j];
            s[j] = (int) chTemp;
        }
        
        int i = 0;
        j = 0;
        char k;
        // Each output byte is the input XORed with a keystream entry taken from the swapped state,
        // so the same routine with the same key reverses it.
        for (int n = 0; n < (buffer.length); n++) {
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;
            chTemp = (char) s[i];
            s[i] = s[j];
            s[j] = (int) chTemp;
            k = (char) s[(s[i] + s[j]) % 256];
            outBuff[n] = (byte) ((int) buffer[n] ^ (int) k);
        }
        
        int dataSize = outBuff.length;
        // Header: two fixed marker bytes, then the payload length little-endian in four bytes; a
        // 300-byte payload gives 0x2C 0x01 0x00 0x00 and 306 bytes in all.
        byte[] sendData = new byte[4 + 2 + outBuff.length];
        sendData[0] = (byte) 0x87;
        sendData[1] = (byte) 0x21;
        sendData[2] = (byte) (dataSize);
        sendData[3] = (byte) (dataSize >> 8);
        sendData[4] = (byte) (dataSize >> 16);
        sendData[5] = (byte) (dataSize >> 24);
        System.arraycopy(outBuff, 0, sendData, 6, dataSize);
        
        totalBytes += sendData.length;
        return sendData;
    }
    
    static byte[] getEmptyBytes() {
        return emptyBytes;
    }

    static PacketConnection setConnection(NetworkClient nc, PacketConnection connection) {
        nc.connection = connection;
        return connection;
    }

    /**
     * A reply that receiveResponse accepts goes to onResponse; a rejected one sends
     * TradePacket.serverMessage to foreground listeners. Either way tryTimes is reset to 1.
     */
    static void processRequest(NetworkClient nc, TradePacket request) throws Exception {
        try {
            if (request.receiveResponse())
                request.listener.onResponse(request);
            else if (!request.background)
                request.listener.onError(TradePacket.serverMessage);
            tryTimes = 1;
        } catch (Exception e) {
            if (request.command == 46) {
                TradeCanvas.resetScreen();
                return;
            }
            // With tryTimes at 1 the first failure leaves 0 and takes the retry path; a second
            // failure before any success gives -1 and ends here, as does screenKind 50 or 55.
            // Foreground requests get the timeout exception, which LinkThread reports with its
            // stage.
            if (--tryTimes < 0 || (Codes.formState.screenKind == 50 || Codes.formState.screenKind == 55))
            {
                Codes.activeCanvas.timedOut = true;
                if (!request.background)
                    throw new Exception("等待数据应答超时，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备!");
                return;
            }
            
            // retry once: drop the queue and the connection, then resend the last request
            nc.clearQueue();
            nc.connection.close();                
            int screenCode = Codes.formState.screenCode;
            Codes.app.DisplayForward(Codes.activeCanvas);
            Codes.formState.waiting = false;
            // Setting stopped routes the resent request through LinkThread and ends any probe wait
            // in run.
            stopped = true;
            Codes.app.SetRequest(screenCode);
        }
    }

    static Object getLock() {
        return lock;
    }

    /**
     * The winning probe's connection is installed: later requests go through LinkThread on it
     * (the wait loop in run() ends on stopped), and the reply is handed to the request.
     */
    static void onLoginSuccess(NetworkClient nc, TradePacket request) throws Exception {
        // If processRequest throws, stopped stays unset and run keeps waiting for other probes or
        // the timeout.
        processRequest(nc, request);
        stopped = true;
    }

    static int takePending(NetworkClient nc) {
        // Post-decrement: with 3 pending it returns 3 and leaves 2.
        return nc.pendingCount--;
    }

    static PacketConnection getConnection(NetworkClient nc) {
        return nc.connection;
    }

    /**
     * Exposes the static encrypt to LinkThread, so both send paths frame packets the same way.
     */
    static byte[] encryptFor(NetworkClient nc, byte[] buffer) {
        return encrypt(buffer);
    }
}
