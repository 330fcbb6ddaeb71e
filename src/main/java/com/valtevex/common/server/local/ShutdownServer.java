package com.valtevex.common.server.local;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Listens on a loopback port for the stop command, then closes the port and runs the stop action
 * once. Other connections are ignored.
 */
public class ShutdownServer {

	private static final Logger log = LoggerFactory.getLogger(ShutdownServer.class);

	static final String STOP_COMMAND = "stop";

	private final ServerSocket serverSocket;

	/**
	 * Binds 127.0.0.1:port (0 for any free port) and starts listening in a daemon thread.
	 */
	public ShutdownServer(int port, final Runnable onStop) throws IOException {
		this.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread("ShutdownServer-" + getPort()) {
			@Override
			public void run() {
				listen(onStop);
			}
		};
		t.setDaemon(true);
		t.start();
		log.info("Shutdown server listening on port " + getPort());
	}

	public int getPort() {
		return this.serverSocket.getLocalPort();
	}

	private void listen(Runnable onStop) {
		while (!this.serverSocket.isClosed()) {
			try (Socket s = this.serverSocket.accept()) {
				s.setSoTimeout(5000);
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))
						.readLine();
				if (STOP_COMMAND.equals(line)) {
					log.info("Received stop command");
					this.serverSocket.close();
					onStop.run();
				}
			} catch (IOException e) {
				if (!this.serverSocket.isClosed()) {
					log.warn("Shutdown server connection failed", e);
				}
			}
		}
	}

	/**
	 * @throws SocketException if nothing listens on the port (any more)
	 */
	public static void sendStopToLocalhost(int port) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			OutputStream out = s.getOutputStream();
			out.write((STOP_COMMAND + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

}
