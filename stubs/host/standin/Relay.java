package standin;

import com.mg.network.NetMgrAPI;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native P2P library netmgr and its relay server, as a Robolectric shadow of
 * com.mg.network.NetMgrAPI (enabled in robolectric.properties). P2P_InitNetMgr2 accepts only the relay
 * 127.0.0.1 (the setting sp_server_ip1); until then no channel opens. P2P_Connect_ByID opens a channel
 * to the gateway with that id, with a loopback UDP socket of its own, reported by P2P_GetStatus as event
 * 37 (channel created) with the id in the buffer. P2P_WriteData sends the frame to the gateway stand-in
 * on 127.0.0.1:7788; whatever the gateway sends back to that socket is reported as event 103 (data
 * ready) and read with P2P_ReadData (first call: the length, second call: the bytes). P2P_UninitNetMgr
 * closes every channel (event 40). The other natives return 0 (success).
 */
@Implements(NetMgrAPI.class)
public class Relay {

	public static final int GATEWAY_PORT = 7788;

	private static class Channel {
		final String id;
		final DatagramSocket socket;
		final Queue<byte[]> received = new ConcurrentLinkedQueue<byte[]>();

		Channel(String id, DatagramSocket socket) {
			this.id = id;
			this.socket = socket;
		}
	}

	/** An event for P2P_GetStatus: its code, channel and buffer. */
	private static class Event {
		final int code, channel;
		final byte[] data;

		Event(int code, int channel, byte[] data) {
			this.code = code;
			this.channel = channel;
			this.data = data;
		}
	}

	/** inited: P2P_InitNetMgr2 was called; up: with the relay 127.0.0.1. */
	private static boolean inited, up;
	private static int lastChannel;
	private static final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
	private static final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	@Implementation
	protected static synchronized int P2P_InitNetMgr2(String relaySvr, String devInfoSvr, int devInfoPort) {
		inited = true;
		up = Gateway.HOST.equals(relaySvr);
		return up ? NetMgrAPI.MGR_ERROR_SUCCESS : NetMgrAPI.MGR_ERROR_FAILED;
	}

	@Implementation
	protected static synchronized int P2P_Connect_ByID(String devID) {
		if (!up || devID == null) return NetMgrAPI.MGR_ERROR_OFFLINE;
		final int n = ++lastChannel;
		final Channel c;
		try {
			c = new Channel(devID, new DatagramSocket(new InetSocketAddress(Gateway.HOST, 0)));
		} catch (IOException e) {
			return NetMgrAPI.MGR_ERROR_FAILED;
		}
		channels.put(n, c);
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				while (!c.socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						c.socket.receive(p);
					} catch (IOException e) {
						break;
					}
					c.received.add(Arrays.copyOf(p.getData(), p.getLength()));
					events.add(new Event(NetMgrAPI.MGR_DATA_READY, n, null));
				}
			}
		}, "relay-standin-" + n);
		t.setDaemon(true);
		t.start();
		events.add(new Event(NetMgrAPI.MGR_CTRLCODE_CREATECHNL, n, devID.getBytes(StandardCharsets.UTF_8)));
		return NetMgrAPI.MGR_ERROR_SUCCESS;
	}

	@Implementation
	protected static int P2P_WriteData(int session_id, byte[] data, int len) {
		Channel c = channels.get(session_id);
		if (c == null) return NetMgrAPI.MGR_ERROR_OFFLINE;
		try {
			c.socket.send(new DatagramPacket(data, len, new InetSocketAddress(Gateway.HOST, GATEWAY_PORT)));
			return NetMgrAPI.MGR_ERROR_SUCCESS;
		} catch (IOException e) {
			return NetMgrAPI.MGR_ERROR_FAILED;
		}
	}

	/** With len[0] == 0 gives the length of the next frame, otherwise copies it into data. */
	@Implementation
	protected static int P2P_ReadData(int session_id, byte[] data, int[] len) {
		Channel c = channels.get(session_id);
		byte[] f = c == null ? null : c.received.peek();
		if (f == null) return NetMgrAPI.MGR_ERROR_FAILED;
		if (len[0] != 0) {
			c.received.poll();
			System.arraycopy(f, 0, data, 0, Math.min(f.length, data.length));
		}
		len[0] = f.length;
		return NetMgrAPI.MGR_ERROR_SUCCESS;
	}

	/** Waits up to 200 ms for an event; a status other than 0 means none came. */
	@Implementation
	protected static int P2P_GetStatus(int[] status, int[] errors, byte[] data, int[] buflen) {
		Event e;
		try {
			e = events.poll(200, TimeUnit.MILLISECONDS);
		} catch (InterruptedException x) {
			e = null;
		}
		if (e == null) {
			status[0] = NetMgrAPI.MGR_ERROR_FAILED;
			return NetMgrAPI.MGR_DATA_CANSEND;
		}
		status[0] = NetMgrAPI.MGR_ERROR_SUCCESS;
		errors[0] = e.channel;
		buflen[0] = e.data == null ? 0 : e.data.length;
		if (e.data != null) System.arraycopy(e.data, 0, data, 0, Math.min(e.data.length, data.length));
		return e.code;
	}

	@Implementation
	protected static synchronized int P2P_DisConnectByID(String devID) {
		for (Map.Entry<Integer, Channel> c : channels.entrySet()) {
			if (c.getValue().id.equals(devID)) close(c.getKey());
		}
		return NetMgrAPI.MGR_ERROR_SUCCESS;
	}

	@Implementation
	protected static synchronized void P2P_UninitNetMgr() {
		if (!inited) return;
		for (Integer n : channels.keySet()) close(n);
		inited = up = false;
		events.add(new Event(NetMgrAPI.MGR_CTRLCODE_MGRDESTROY, 0, null));
	}

	private static void close(int n) {
		Channel c = channels.remove(n);
		if (c != null) c.socket.close();
	}
}
