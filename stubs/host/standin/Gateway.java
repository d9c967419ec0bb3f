package standin;

import com.renrirel.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the smart-home gateway (device type 0x8000 or 0x8888) that the app finds and drives
 * over UDP. Discovery on 127.0.0.1:7000 (the reply goes to the sender, port 7001); commands on
 * 127.0.0.1:7788, decrypted with the current password and answered to the sender with the request's
 * serial, encrypted. A frame that does not decrypt or check gets the plain 0x01FF reply. Every answer
 * comes from the public state below, which tests and runs set and commands change. Frame layout and
 * cipher are those of com.renrirel (MessageUtils, CommonUtil, DeviceBean).
 */
public class Gateway {

	public static final String HOST = "127.0.0.1";

	/** A light node; type "0101" brightness, "01FF" colour temperature, "01FE" RGB. */
	public static class Node {
		public byte[] mac;
		public String type;
		public String name = "";
		public boolean online = true, on = true;
		public int brightness = 200, colorTemp = 0, hue = 0, sat = 0, val = 255;
		/** Bit n set: the node is a member of group n. */
		public long groups;

		public Node(byte[] mac, String type) {
			this.mac = mac;
			this.type = type;
		}
	}

	public int deviceType = 0x8000;
	public String password = "666666";
	public byte[] mac = { 0x5A, 0x11, 0x22, 0x33, 0x44, 0x55 };
	public String id = "STANDINGATEWAY0123456789ABCDEFGH";
	public int versionMajor = 1, versionMinor = 0;
	/** Records per page of the paged lists. */
	public int pageSize = 4;
	public final List<Node> lights = new CopyOnWriteArrayList<Node>();
	/** UTC seconds last set by 0x0111. */
	public volatile long utcTime;

	private DatagramSocket discovery, commands;

	public synchronized void start() throws Exception {
		discovery = new DatagramSocket(new InetSocketAddress(HOST, 7000));
		commands = new DatagramSocket(new InetSocketAddress(HOST, 7788));
		listen(discovery, true);
		listen(commands, false);
	}

	/** Closes both sockets, so that a later start() in the same JVM can bind again. */
	public synchronized void stop() {
		if (discovery != null) discovery.close();
		if (commands != null) commands.close();
		discovery = commands = null;
	}

	private void listen(final DatagramSocket socket, final boolean isDiscovery) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						byte[] f = Arrays.copyOf(p.getData(), p.getLength());
						byte[] r = isDiscovery ? onDiscovery(f) : onCommand(f);
						// Discovery answers the sender's port 7001; commands answer the sender.
						if (r != null) socket.send(new DatagramPacket(r, r.length, p.getAddress(), isDiscovery ? 7001 : p.getPort()));
					} catch (Exception e) {
						if (!socket.isClosed()) e.printStackTrace();
					}
				}
			}
		}, "gateway-standin-" + socket.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	/** The 61-byte reply DeviceBean.decode reads: MAC, 127.0.0.1, id, type, version. */
	private byte[] onDiscovery(byte[] f) {
		if (f.length < 12 || f[0] != 'I' || u16(f, 7) != 0x0001) return null;
		Out o = new Out().b('I', 'o', 'T', 0, 0x10, f[5], f[6], 0x01, 0x00).le(50, 2);
		o.a(mac).b(127, 0, 0, 1).a(Arrays.copyOf(id.getBytes(StandardCharsets.US_ASCII), 32)).b(0, 0);
		o.le(deviceType, 2).b(0, 0, versionMinor, versionMajor);
		return o.toByteArray();
	}

	private byte[] onCommand(byte[] f) {
		if (f.length < 12) return null;
		String pwd = password;
		boolean ok = CommonUtil.encryption(f, CommonUtil.getCRC16ForU(pwd), CommonUtil.getCRC16ForX0(f)) == 0
				&& f[f.length - 1] == check(f, f.length - 1);
		if (!ok) return frame(0x01FF, f[5], f[6], new byte[0], null);
		byte[] body;
		synchronized (this) {
			body = handle(u16(f, 7), f);
		}
		return body == null ? null : frame(u16(f, 7), f[5], f[6], body, pwd);
	}

	/** Header, body and check byte; encrypted with pwd unless pwd is null. */
	private static byte[] frame(int cmd, byte s0, byte s1, byte[] body, String pwd) {
		Out o = new Out().b('I', 'o', 'T', 0, 0x10, s0, s1).le(cmd, 2).le(body.length, 2).a(body);
		byte[] r = CommonUtil.getCheckNumber(o.toByteArray());
		if (pwd != null) CommonUtil.encryption(r, CommonUtil.getCRC16ForU(pwd), CommonUtil.getCRC16ForX0(r));
		return r;
	}

	/** The reply body (from frame offset 11) for a decrypted request, or null for no reply. */
	private byte[] handle(int cmd, byte[] f) {
		switch (cmd) {
		case 0x0111: return setTime(f);
		case 0x0401: return lightList(f);
		default: return null;
		}
	}

	// ---- commands: f is the plain request, offsets as MessageUtils writes them ----

	private byte[] setTime(byte[] f) {
		utcTime = CommonUtil.little_byteToInt4(new byte[] { f[11], f[12], f[13], f[14] });
		return new Out().b(0).toByteArray();
	}

	/** [11] total, [12] start, [13] count, then one record per light. */
	private byte[] lightList(byte[] f) {
		int start = f[13] & 0xFF;
		List<Node> all = lights;
		int n = Math.max(0, Math.min(pageSize, all.size() - start));
		Out o = new Out().b(all.size(), start, n);
		for (int i = 0; i < n; i++) {
			Node l = all.get(start + i);
			record(o, l, l.colorTemp, l.on ? l.brightness : 0, true);
		}
		return o.toByteArray();
	}

	/**
	 * 0x8000: MAC, type, 2 group bytes, flags, colour, value (15 bytes). 0x8888: MAC, type, 8 group
	 * bytes, flags, colour, value (21 bytes), then the name length and name when named.
	 */
	private void record(Out o, Node n, int colour, int value, boolean named) {
		boolean big = deviceType != 0x8000;
		o.a(n.mac).a(type(n.type)).le(n.groups, big ? 8 : 2).b((n.online ? 1 : 0) | 4, colour, value);
		if (big && named) o.a(name(n.name));
	}

	// ---- helpers ----

	/** Length byte, then the UTF-8 name and its 00 (length 0 for no name). */
	static byte[] name(String s) {
		if (s == null || s.isEmpty()) return new byte[] { 0 };
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		return new Out().b(b.length + 1).a(b).b(0).toByteArray();
	}

	/** "ABCD" is sent as CD AB. */
	static byte[] type(String t) {
		return new byte[] { (byte) Integer.parseInt(t.substring(2, 4), 16), (byte) Integer.parseInt(t.substring(0, 2), 16) };
	}

	/** Low byte of the sum of the first n bytes. */
	static byte check(byte[] f, int n) {
		int s = 0;
		for (int i = 0; i < n; i++) s += f[i] & 0xFF;
		return (byte) s;
	}

	static int u16(byte[] f, int i) {
		return (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
	}

	static class Out extends ByteArrayOutputStream {
		Out b(int... v) {
			for (int x : v) write(x);
			return this;
		}

		Out le(long v, int n) {
			for (int i = 0; i < n; i++) write((int) (v >> (8 * i)));
			return this;
		}

		Out a(byte[] v) {
			write(v, 0, v.length);
			return this;
		}
	}
}
