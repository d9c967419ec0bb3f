package standin;

import com.mg.network.NetPushSvc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native push library pushsvc, as a Robolectric shadow of com.mg.network.NetPushSvc
 * (enabled in robolectric.properties). PSV_InitPushSvc, given the push server 127.0.0.1, opens a UDP
 * socket on 127.0.0.1:7900; P2P_GetStatus reports each datagram that arrives there as the push event
 * 47 (MGR_DEVICE_EVENT_NOTIFY_MSG) with its bytes, and PSV_UninitPushSvc as event 40 (MGR_CTRLCODE_MGRDESTROY).
 * A push in the layout PushConnMgr reads: [0..3] event id LE (low byte: the type), [4..11] the gateway's
 * id, [22..25] UTC seconds LE, [26] name length + 1, [27] content length + 1, [28..] name, 0, content, 0.
 */
@Implements(NetPushSvc.class)
public class PushServer {

	public static final int PORT = 7900;
	private static DatagramSocket socket;
	private static boolean destroyed;

	@Implementation
	protected static String PSV_GetVer() {
		return "standin";
	}

	@Implementation
	protected static synchronized int PSV_InitPushSvc(String relaySvr, String devInfoSvr, String pushSvr, String appID) {
		if (!Gateway.HOST.equals(relaySvr)) return NetPushSvc.MGR_ERROR_FAILED;
		if (socket != null) return NetPushSvc.MGR_ERROR_SUCCESS;
		try {
			socket = new DatagramSocket(new InetSocketAddress(Gateway.HOST, PORT));
			socket.setSoTimeout(200);
			return NetPushSvc.MGR_ERROR_SUCCESS;
		} catch (IOException e) {
			return NetPushSvc.MGR_ERROR_FAILED;
		}
	}

	@Implementation
	protected static synchronized void PSV_UninitPushSvc() {
		if (socket == null) return;
		socket.close();
		socket = null;
		destroyed = true;
	}

	/** The open socket or null; destroy[0] tells (once) that PSV_UninitPushSvc closed it. */
	private static synchronized DatagramSocket current(boolean[] destroy) {
		destroy[0] = socket == null && destroyed;
		destroyed = false;
		return socket;
	}

	/** Waits up to 200 ms for a push; a status other than 0 means nothing came. */
	@Implementation
	protected static int P2P_GetStatus(int[] status, int[] errors, byte[] data, int[] buflen) {
		boolean[] destroy = new boolean[1];
		DatagramSocket s = current(destroy);
		status[0] = destroy[0] ? NetPushSvc.MGR_ERROR_SUCCESS : NetPushSvc.MGR_ERROR_FAILED;
		if (destroy[0]) return NetPushSvc.MGR_CTRLCODE_MGRDESTROY;
		if (s == null) {
			pause();
			return NetPushSvc.MGR_DATA_CANSEND;
		}
		DatagramPacket p = new DatagramPacket(data, data.length);
		try {
			s.receive(p);
		} catch (SocketTimeoutException e) {
			return NetPushSvc.MGR_DATA_CANSEND;
		} catch (IOException e) {
			return NetPushSvc.MGR_DATA_CANSEND; // closed meanwhile: the next call reports event 40
		}
		status[0] = NetPushSvc.MGR_ERROR_SUCCESS;
		errors[0] = 0;
		buflen[0] = p.getLength();
		return NetPushSvc.MGR_DEVICE_EVENT_NOTIFY_MSG;
	}

	private static void pause() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
