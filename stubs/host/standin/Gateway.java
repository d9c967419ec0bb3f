package standin;

import com.renrirel.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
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
		/** Flags bit 2: the gateway holds the node's whole record (false: only MAC and name are meaningful). */
		public boolean complete = true;
		public int brightness = 200, colorTemp = 0, hue = 0, sat = 0, val = 255;
		/** Seconds of the last identify blink (sub 0x40) asked for. */
		public volatile int blinkSeconds;
		/** Bit n set: the node is a member of group n. */
		public long groups;

		public Node(byte[] mac, String type) {
			this.mac = mac;
			this.type = type;
		}

		Node copy() {
			Node n = new Node(mac, type);
			n.on = on; n.brightness = brightness; n.colorTemp = colorTemp; n.hue = hue; n.sat = sat; n.val = val;
			return n;
		}
	}

	/** A sensor; type "1100" light, "1101" PIR, "1102" PIR+light, "1105" door, "1106" door+light. */
	public static class Sensor {
		public byte[] mac;
		public String type;
		public String name = "";
		public int eventId, battery = 100;
		public boolean online = true;
		/** The settings block as 0x0710 sends it and 0x0701 returns it (empty: none). */
		public byte[] settings = new byte[0];

		public Sensor(byte[] mac, String type) {
			this.mac = mac;
			this.type = type;
		}
	}

	/** A scene: its name and its member lights as they were when it was saved. */
	public static class Scene {
		public String name = "";
		public final List<Node> members = new ArrayList<Node>();
	}

	/** The remote; device type "0100", "0200", "0300", "0310" or "0315". */
	public static class Remote {
		public byte[] mac;
		public String deviceType;
		public boolean programming;
		/** 10-byte node records (MAC + type LE; zeros: empty slot), then group numbers (FF: none). */
		public byte[] nodes, groups;

		public Remote(byte[] mac, String deviceType) {
			this.mac = mac;
			this.deviceType = deviceType;
			boolean one = deviceType.startsWith("03");
			nodes = new byte[one ? 10 : 40];
			// 0100 remotes report group slots too (RemoteControlActivity reads the map for every key)
			groups = new byte[one ? 1 : 4];
			Arrays.fill(groups, (byte) 0xFF);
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
	public final List<Node> sockets = new CopyOnWriteArrayList<Node>();
	public final List<Sensor> sensors = new CopyOnWriteArrayList<Sensor>();
	/** Group names by number (8-15 on 0x8000, 32-63 on 0x8888); the members are the lights' group bits. */
	public final Map<Integer, String> groups = new ConcurrentSkipListMap<Integer, String>();
	public final Map<Integer, Scene> scenes = new ConcurrentSkipListMap<Integer, Scene>();
	/**
	 * Alarms as the 24-byte entries of 0x0800/0x0801: +0..1 id, +2..5 start (UTC seconds), +6 bit0 on,
	 * +7 weekday bits, +9 group, +17 brightness, +18 colour.
	 */
	public final List<byte[]> alarms = new CopyOnWriteArrayList<byte[]>();
	/** Null: the gateway has no remote (0x0410 answers 0x70). */
	public Remote remote;
	public boolean armed, permitJoin, networkFull;
	/** UTC seconds last set by 0x0111. */
	public volatile long utcTime;
	private int nextAlarmId = 1, pushSerial = 0xF000;

	/** False: discovery goes unanswered (the gateway is away from the app's LAN). */
	public volatile boolean answersDiscovery = true;
	private volatile SocketAddress peer;
	private DatagramSocket discovery, commands;
	private final List<Thread> listeners = new CopyOnWriteArrayList<Thread>();

	public synchronized void start() throws Exception {
		discovery = new DatagramSocket(new InetSocketAddress(HOST, 7000));
		commands = new DatagramSocket(new InetSocketAddress(HOST, 7788));
		listen(discovery, true);
		listen(commands, false);
	}

	/**
	 * Announces a node that joined with the unsolicited 0x0080 frame to whoever sent the last command
	 * (the app's port 7799 on the LAN, or the relay); kind is 0xF0F0 for a light, 0x0105 for a remote,
	 * 0xF1F1 for a sensor.
	 */
	public synchronized void announce(byte[] nodeMac, int kind, String nodeType) throws IOException {
		byte[] body = new Out().a(mac).b(networkFull ? 0x80 : 0).a(nodeMac).le(kind, 2).a(type(nodeType)).toByteArray();
		int serial = pushSerial++;
		byte[] r = frame(0x0080, (byte) serial, (byte) (serial >> 8), body, password);
		for (Node n : lights) if (Arrays.equals(n.mac, nodeMac)) n.online = true;
		commands.send(new DatagramPacket(r, r.length, peer != null ? peer : new InetSocketAddress(HOST, 7799)));
	}

	/**
	 * Closes both sockets and waits for their threads, so that a later start() in the same JVM can bind
	 * again (a socket closed while a thread is blocked in receive keeps its port until that thread leaves).
	 */
	public void stop() {
		synchronized (this) {
			if (discovery != null) discovery.close();
			if (commands != null) commands.close();
			discovery = commands = null;
		}
		for (Thread t : listeners) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		listeners.clear();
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
						if (!isDiscovery) peer = p.getSocketAddress();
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
		listeners.add(t);
		t.start();
	}

	/** The 61-byte reply DeviceBean.decode reads: MAC, 127.0.0.1, id, type, version. */
	private byte[] onDiscovery(byte[] f) {
		if (!answersDiscovery || f.length < 12 || f[0] != 'I' || u16(f, 7) != 0x0001) return null;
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
		case 0x010A: return setPassword(f);
		case 0x0111: return setTime(f);
		case 0x0401: return nodeList(f, lights, true);
		case 0x0406: return nodeList(f, sockets, false);
		case 0x0410: return remoteInfo();
		case 0x0415: return setName(f);
		case 0x0420: return oneLight(f);
		case 0x0470: return permitJoin();
		case 0x0475: return deleteNodes(f);
		case 0x0480: return groupList(f);
		case 0x0486: return setGroup(f);
		case 0x0500: return sceneList(f);
		case 0x0505: return useScene(f);
		case 0x0506: return setScene(f);
		case 0x0600: return switchAll(f);
		case 0x0700: return sensorList(f);
		case 0x0701: return oneSensor(f);
		case 0x0710: return setSensor(f);
		case 0x0720: return deleteSensor(f);
		case 0x0730: return new Out().b(0, armed ? 0x55 : 0).toByteArray();
		case 0x0731: return arm(f);
		case 0x0800: return alarmList(f);
		case 0x0801: return saveAlarm(f);
		case 0x0802: return switchAlarm(f);
		case 0x0803: return deleteAlarm(f);
		case 0x0A00: return groupControl(f);
		case 0x0B00: return u16(f, 21) == 0x0105 ? remoteControl(f) : nodeControl(f);
		default: return null;
		}
	}

	// ---- commands: f is the plain request, offsets as MessageUtils writes them ----

	private byte[] setTime(byte[] f) {
		utcTime = CommonUtil.little_byteToInt4(new byte[] { f[11], f[12], f[13], f[14] });
		return new Out().b(0).toByteArray();
	}

	/** Old and new password, each zero-padded to 8; the reply goes out under the old one. */
	private byte[] setPassword(byte[] f) {
		String old = str(f, 17, 8), pwd = str(f, 25, 8);
		boolean ok = Arrays.equals(mac, Arrays.copyOfRange(f, 11, 17)) && old.equals(password) && !pwd.isEmpty();
		if (ok) password = pwd;
		return status(ok);
	}

	/** Lights or sockets: [11] total, [12] start, [13] count, then the records of the page asked for. */
	private byte[] nodeList(byte[] f, List<Node> all, boolean isLight) {
		int start = f[13] & 0xFF, n = Math.max(0, Math.min(pageSize, all.size() - start));
		Out o = new Out().b(all.size(), start, n);
		for (int i = start; i < start + n; i++) {
			Node x = all.get(i);
			if (isLight) record(o, x, x.colorTemp, value(x), true);
			else record(o, x, 0, x.on ? 0x55 : 0xAA, true);
		}
		return o.toByteArray();
	}

	/** S, MAC, device type, node and group counts, node records, group numbers; S 0x70: no remote. */
	private byte[] remoteInfo() {
		Remote r = remote;
		if (r == null) return new Out().b(0x70).toByteArray();
		return new Out().b(0).a(r.mac).a(type(r.deviceType)).b(r.nodes.length / 10, r.groups.length).a(r.nodes).a(r.groups).toByteArray();
	}

	/** [13..20] MAC, [21] name length with its 00, [22..] name. */
	private byte[] setName(byte[] f) {
		Node n = find(lights, f, 13);
		if (n == null) n = find(sockets, f, 13);
		if (n != null) n.name = str(f, 22, (f[21] & 0xFF) - 1);
		return status(n != null);
	}

	/** S, then the light's record without its name. */
	private byte[] oneLight(byte[] f) {
		Node n = find(lights, f, 13);
		if (n == null) return status(false);
		Out o = new Out().b(0);
		record(o, n, n.colorTemp, value(n), false);
		return o.toByteArray();
	}

	private byte[] permitJoin() {
		permitJoin = true;
		return status(true);
	}

	/** [13..14] F0 F0 lights / F2 F2 sockets, [16] count, MACs from [17]. */
	private byte[] deleteNodes(byte[] f) {
		List<Node> all = (f[13] & 0xFF) == 0xF2 ? sockets : lights;
		for (int i = 0; i < (f[16] & 0xFF); i++) {
			Node n = find(all, f, 17 + 8 * i);
			if (n != null) all.remove(n);
		}
		return status(true);
	}

	/** [11] end group, [12] start, [13] count, the name lengths, then the names (1 byte for no group). */
	private byte[] groupList(byte[] f) {
		int start = f[13] & 0xFF, end = deviceType == 0x8000 ? 16 : 64;
		int n = Math.max(0, Math.min(8, end - start));
		return names(new Out().b(end, start, n), start, n, groups, null);
	}

	/** [13] group, [14] k, [15] name length, k x (MAC + 01 add / 00 remove), name; k 0 and no name: delete. */
	private byte[] setGroup(byte[] f) {
		int g = f[13] & 0xFF, k = f[14] & 0xFF, len = f[15] & 0xFF;
		Out failed = new Out();
		if (k == 0 && len <= 1) {
			groups.remove(g);
			for (Node l : lights) l.groups &= ~(1L << g);
		} else {
			for (int i = 0; i < k; i++) {
				int at = 16 + 9 * i;
				Node l = find(lights, f, at);
				boolean add = f[at + 8] == 1;
				if (l == null || add && !l.online) failed.a(Arrays.copyOfRange(f, at, at + 8)).b(1);
				else if (add) l.groups |= 1L << g;
				else l.groups &= ~(1L << g);
			}
			String name = str(f, 16 + 9 * k, len - 1);
			if (!name.isEmpty() || !groups.containsKey(g)) groups.put(g, name);
		}
		return new Out().b(0, g, failed.size() / 9).a(failed.toByteArray()).toByteArray();
	}

	/** [11] slots, [12] start, [13] count, count x (number, name length), then the names. */
	private byte[] sceneList(byte[] f) {
		int start = f[13] & 0xFF, end = f[14] & 0xFF;
		int n = Math.max(0, Math.min(8, end - start));
		return names(new Out().b(end, start, n), start, n, null, scenes);
	}

	/** Sets each member light as the scene keeps it. */
	private byte[] useScene(byte[] f) {
		Scene s = scenes.get(f[13] & 0xFF);
		if (s != null) {
			for (Node m : s.members) {
				Node l = find(lights, m.mac, 0);
				if (l != null) {
					l.on = m.on; l.brightness = m.brightness; l.colorTemp = m.colorTemp; l.hue = m.hue; l.sat = m.sat; l.val = m.val;
				}
			}
		}
		return new Out().b(s == null ? 1 : 0, f[13], f[13]).toByteArray();
	}

	/** [13]=[14] scene, [15] k, [16] name length, k x (MAC + 01/00), name; k 0 and no name: delete. */
	private byte[] setScene(byte[] f) {
		int sn = f[13] & 0xFF, k = f[15] & 0xFF, len = f[16] & 0xFF;
		Out failed = new Out();
		if (k == 0 && len <= 1) {
			scenes.remove(sn);
			for (Node l : lights) l.groups &= ~(1L << sn);
		} else {
			Scene s = scenes.get(sn);
			if (s == null) scenes.put(sn, s = new Scene());
			for (int i = 0; i < k; i++) {
				int at = 17 + 9 * i;
				Node l = find(lights, f, at);
				boolean add = f[at + 8] == 1;
				Node old = find(s.members, f, at);
				if (l == null || add && !l.online) {
					failed.a(Arrays.copyOfRange(f, at, at + 8)).b(1);
					continue;
				}
				if (old != null) s.members.remove(old);
				// the light list reports scene n as bit n, as it does groups
				if (add) {
					s.members.add(l.copy());
					l.groups |= 1L << sn;
				} else l.groups &= ~(1L << sn);
			}
			String name = str(f, 17 + 9 * k, len - 1);
			if (!name.isEmpty()) s.name = name;
		}
		return new Out().b(0, sn, sn, failed.size() / 9).a(failed.toByteArray()).toByteArray();
	}

	/** [15] 55 on / AA off for every online light; the reply echoes it at [14]. */
	private byte[] switchAll(byte[] f) {
		for (Node l : lights) if (l.online) l.on = f[15] == 0x55;
		return new Out().b(0, 0xF0, 0xF0, f[15]).toByteArray();
	}

	/** S, [12] total, [13] start, [14] count, entries of MAC, type, event id, battery, flags, name length, 0, name. */
	private byte[] sensorList(byte[] f) {
		int start = f[13] & 0xFF, n = Math.max(0, Math.min(pageSize, sensors.size() - start));
		Out o = new Out().b(0, sensors.size(), start, n);
		for (int i = start; i < start + n; i++) {
			Sensor s = sensors.get(i);
			byte[] nm = nm(s.name);
			o.a(s.mac).a(type(s.type)).le(s.eventId, 2).b(s.battery, s.online ? 1 : 0, nm.length, 0).a(nm);
		}
		return o.toByteArray();
	}

	/** S, MAC, type, event id, battery, flags, name length, settings length, name, settings. */
	private byte[] oneSensor(byte[] f) {
		Sensor s = findSensor(f);
		if (s == null) return status(false);
		byte[] nm = nm(s.name);
		return new Out().b(0).a(s.mac).a(type(s.type)).le(s.eventId, 2).b(s.battery, s.online ? 1 : 0, nm.length, s.settings.length)
				.a(nm).a(s.settings).toByteArray();
	}

	/** [13..20] MAC, [23] name length, [24] settings length, [25..] name, then the settings block. */
	private byte[] setSensor(byte[] f) {
		Sensor s = findSensor(f);
		if (s != null) {
			int len = f[23] & 0xFF, at = 25 + len;
			s.name = str(f, 25, len - 1);
			s.settings = Arrays.copyOfRange(f, at, Math.min(at + (f[24] & 0xFF), f.length - 1));
		}
		return status(s != null);
	}

	private byte[] deleteSensor(byte[] f) {
		Sensor s = findSensor(f);
		if (s != null) sensors.remove(s);
		return status(s != null);
	}

	/** [13] 55 arm / AA disarm, echoed at [12]. */
	private byte[] arm(byte[] f) {
		armed = f[13] == 0x55;
		return new Out().b(0, f[13]).toByteArray();
	}

	/** [14] group, [22] start: [11] total, [12] start, [13] count, then the group's 24-byte entries. */
	private byte[] alarmList(byte[] f) {
		List<byte[]> of = new ArrayList<byte[]>();
		for (byte[] e : alarms) if (e[9] == f[14]) of.add(e);
		int start = f[22] & 0xFF, n = Math.max(0, Math.min(pageSize, of.size() - start));
		Out o = new Out().b(of.size(), start, n);
		for (int i = start; i < start + n; i++) o.a(of.get(i));
		return o.toByteArray();
	}

	/** [13] 55 new / AA edit, [14..37] the entry; a new alarm gets the next id. */
	private byte[] saveAlarm(byte[] f) {
		byte[] e = Arrays.copyOfRange(f, 14, 38);
		if (f[13] == 0x55) {
			e[0] = (byte) nextAlarmId;
			e[1] = (byte) (nextAlarmId++ >> 8);
			alarms.add(e);
			return status(true);
		}
		byte[] old = findAlarm(f, 14);
		if (old != null) alarms.set(alarms.indexOf(old), e);
		return status(old != null);
	}

	/** [13..14] id, [15] 55 on / AA off: S, id, state. */
	private byte[] switchAlarm(byte[] f) {
		byte[] e = findAlarm(f, 13);
		boolean on = f[15] == 0x55;
		if (e != null) e[6] = (byte) (on ? e[6] | 1 : e[6] & ~1);
		return new Out().b(e == null ? 1 : 0, f[13], f[14], on ? 0x55 : 0xAA).toByteArray();
	}

	private byte[] deleteAlarm(byte[] f) {
		byte[] e = findAlarm(f, 13);
		if (e != null) alarms.remove(e);
		return status(e != null);
	}

	/** [13] group, [16] sub, [17..] value: type, group, sub, S, value(s); applied to the group's lights. */
	private byte[] groupControl(byte[] f) {
		int g = f[13] & 0xFF, sub = f[16] & 0xFF;
		boolean ok = groups.containsKey(g);
		if (ok) for (Node l : lights) if ((l.groups >> g & 1) != 0 && l.online) apply(l, sub, f, 17);
		if (sub == 0x40) return null;
		return new Out().b(f[11], f[12], f[13], sub, ok ? 0 : 1).a(values(f, 17, sub)).toByteArray();
	}

	/** [13..20] MAC, [23] sub, [24..] value: type, MAC, sub, S, value(s). */
	private byte[] nodeControl(byte[] f) {
		Node n = find(lights, f, 13);
		if (n == null) n = find(sockets, f, 13);
		int sub = f[23] & 0xFF;
		boolean ok = n != null && n.online;
		if (ok) apply(n, sub, f, 24);
		if (sub == 0x40) return null;
		return new Out().a(Arrays.copyOfRange(f, 11, 21)).b(sub, ok ? 0 : 1).a(values(f, 24, sub)).toByteArray();
	}

	/** Sub 0x30: programming state (AA on), answered as sub, state, S. Sub 0x20: binding, answered as sub, S. */
	private byte[] remoteControl(byte[] f) {
		Remote r = remote;
		int sub = f[23] & 0xFF;
		boolean ok = r != null && Arrays.equals(r.mac, Arrays.copyOfRange(f, 13, 21));
		Out o = new Out().a(Arrays.copyOfRange(f, 11, 21));
		if (sub == 0x30) {
			if (ok) r.programming = f[24] == (byte) 0xAA;
			return o.b(sub, f[24], ok ? 0 : 1).toByteArray();
		}
		if (ok && sub == 0x20) {
			// [24..25] device type, [26] node count, [27] group count, node records from [28], then groups
			int nc = f[26] & 0xFF, gc = f[27] & 0xFF;
			r.deviceType = String.format("%02X%02X", f[25], f[24]);
			r.nodes = Arrays.copyOfRange(f, 28, 28 + 10 * nc);
			if (gc > 0) r.groups = Arrays.copyOfRange(f, 28 + 10 * nc, 28 + 10 * nc + gc);
		}
		return o.b(sub, ok ? 0 : 1).toByteArray();
	}

	/**
	 * 0x8000: MAC, type, 2 group bytes, flags, colour, value (15 bytes). 0x8888: MAC, type, 8 group
	 * bytes, flags, colour, value (21 bytes), then the name length and name when named.
	 */
	private void record(Out o, Node n, int colour, int value, boolean named) {
		boolean big = deviceType != 0x8000;
		o.a(n.mac).a(type(n.type)).le(n.groups, big ? 8 : 2).b((n.online ? 1 : 0) | (n.complete ? 4 : 0), colour, value);
		if (big && named) {
			byte[] nm = nm(n.name);
			o.b(nm.length).a(nm);
		}
	}

	// ---- helpers ----

	/** Sub 0x10 on/off (55 on), 0x18 brightness, 0x20 colour temperature, 0x22 H S V. */
	private static void apply(Node n, int sub, byte[] f, int at) {
		if (sub == 0x10) n.on = f[at] == 0x55;
		else if (sub == 0x18) n.brightness = f[at] & 0xFF;
		else if (sub == 0x20) n.colorTemp = f[at] & 0xFF;
		else if (sub == 0x40) n.blinkSeconds = u16(f, at);
		else if (sub == 0x22) {
			n.hue = f[at] & 0xFF; n.sat = f[at + 1] & 0xFF; n.val = f[at + 2] & 0xFF;
		}
	}

	/** The value byte of a light record: brightness (0 when off); 55/AA for on/off-only types. */
	private static int value(Node n) {
		if (n.type.equals("0101") || n.type.equals("01FF") || n.type.equals("01FE")) return n.on ? n.brightness : 0;
		return n.on ? 0x55 : 0xAA;
	}

	private static byte[] values(byte[] f, int at, int sub) {
		return Arrays.copyOfRange(f, at, at + (sub == 0x22 ? 3 : 1));
	}

	/** Group or scene names of a page: lengths (or number and length for scenes), then the names. */
	private static byte[] names(Out o, int start, int n, Map<Integer, String> groups, Map<Integer, Scene> scenes) {
		Out data = new Out();
		for (int i = start; i < start + n; i++) {
			String s = groups != null ? groups.get(i) : scenes.containsKey(i) ? scenes.get(i).name : null;
			byte[] nm = nm(s);
			if (nm.length == 0) nm = new byte[1];
			if (scenes != null) o.b(i);
			o.b(nm.length);
			data.a(nm);
		}
		return o.a(data.toByteArray()).toByteArray();
	}

	private static Node find(List<Node> all, byte[] f, int at) {
		byte[] m = Arrays.copyOfRange(f, at, at + 8);
		for (Node n : all) if (Arrays.equals(n.mac, m)) return n;
		return null;
	}

	private Sensor findSensor(byte[] f) {
		byte[] m = Arrays.copyOfRange(f, 13, 21);
		for (Sensor s : sensors) if (Arrays.equals(s.mac, m)) return s;
		return null;
	}

	/** The alarm whose id is at f[at..at+1]. */
	private byte[] findAlarm(byte[] f, int at) {
		for (byte[] e : alarms) if (e[0] == f[at] && e[1] == f[at + 1]) return e;
		return null;
	}

	private static byte[] status(boolean ok) {
		return new byte[] { (byte) (ok ? 0 : 1) };
	}

	/** The UTF-8 name and its 00; nothing for no name. */
	static byte[] nm(String s) {
		return s == null || s.isEmpty() ? new byte[0] : (s + "\0").getBytes(StandardCharsets.UTF_8);
	}

	/** Text of up to len bytes from at, ending at the first 00. */
	static String str(byte[] f, int at, int len) {
		int end = at;
		while (end < Math.min(at + len, f.length) && f[end] != 0) end++;
		return new String(f, at, end - at, StandardCharsets.UTF_8);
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
