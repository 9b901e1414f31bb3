/*
 * Probes one address on its own thread: it opens a Connection with the given connect type, sends
 * the request, and then takes the lock from RequestDispatcher.getLock(). While
 * RequestDispatcher.aborted is false, the task that gets the lock installs its connection, host
 * and connect type as the shared ones and dispatches the callback with the response. It then sets
 * aborted, so every task that finishes later closes its own connection. A task that loses this
 * race or throws calls RequestDispatcher.takeWorkerSlot before it ends.
 */
package app.trade;

final class ConnectTask extends Thread {
	private RequestPacket callback;

	private byte[] response;

	private Connection connection;

	private String address;

	private int connectType;

	private byte[] request;

	private final RequestDispatcher manager;

	public ConnectTask(final RequestDispatcher manager, final String address,
			final RequestPacket callback, final byte[] request,
			final int connectType) {
		this.manager = manager;
		response = null;
		connection = null;
		this.address = "";
		this.connectType = 0;
		this.address = address;
		this.connectType = connectType;
		this.request = request;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			connection = new Connection(manager, address,
					SessionConfig.timeout, connectType);
			response = connection.send(request, 2);

			final Object lock = RequestDispatcher.getLock();
			synchronized (lock) {
				if (!RequestDispatcher.aborted) {
					System.out.println("Test ok: " + address);
					SessionConfig.connectType = connectType;
					RequestDispatcher.host = address;
					System.out.println("ConnectType = " + connectType);
					RequestDispatcher.setConnection(manager, connection);
					callback.response = response;
					// Setting aborted inside the same lock sends every later task into the else
					// branch, so only one connection is kept.
					RequestDispatcher.aborted = true;
					SessionConfig.status = 0;
					SessionConfig.get().locked = false;
					RequestDispatcher.dispatch(manager, callback);
				} else {
					RequestDispatcher.takeWorkerSlot(manager);
					connection.close();
					connection = null;
				}
			}
		} catch (final Exception ex) {
			// The constructor can throw before connection is assigned, so the close is guarded
			// against null.
			RequestDispatcher.takeWorkerSlot(manager);
			if (connection != null)
				connection.close();
			connection = null;
		}
	}
}
