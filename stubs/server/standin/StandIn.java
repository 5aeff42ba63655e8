// StandIn: a stand-in for the relay server (TCP) and the devices it commands (UDP), for local runs and
// tests only. It is NOT the real server or device firmware; it answers by the protocol contract the app
// expects, from the device state it holds (loaded from stubs/server/devices.txt, kept in memory).
// Run: java stubs/server/standin/StandIn.java [dataFile]  -> TCP 127.0.0.1:2026, UDP 127.0.0.1:10000.
// Tests: StandIn s = StandIn.start(tcpPort, udpPort, dataFile); ... s.stop();
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandIn {
	static final int INIT = 0x01, REG = 0x02, RETOKEN = 0x03, BEAT = 0x05, CONNECT = 0x06, DATARW = 0x07,
			ADD = 0x08, CANCEL = 0x09, DELETE = 0x0A, SUMERTIME = 0x0B;
	static final int ACK_TOKEN = 0x01, ACK_OFFLINE = 0x02, ACK_NODEVICE = 0x03, ACK_REJECTED = 0x04,
			ACK_DELETE_FAIL = 0x40, ACK_PUSH = 0xFF;
	static final String HOST = "00000201", HEATER = "00000001", SERVER_MAC = "000000000000";

	/** A device (slave "0000") or a slave of a host. */
	static class Unit {
		String mac, slave, type, vcode, state, zone, name, ssid, pwd;
		Map<String, String> blocks = new HashMap<>();
		boolean cancelled;
		ScheduledFuture<?> pairing;
	}

	/** One app connection; its token is the one the server gave it last. */
	static class Conn {
		Socket socket;
		OutputStream out;
		byte[] token;
		Set<String> macs = ConcurrentHashMap.newKeySet();
	}

	private final Map<String, Unit> units = new LinkedHashMap<>(); // key mac + slave
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final Random random = new Random();
	private ServerSocket server;
	private DatagramSocket udp;
	private ScheduledExecutorService timer;

	public static void main(String[] args) throws Exception {
		StandIn s = start(2026, 10000, Path.of(args.length > 0 ? args[0] : "stubs/server/devices.txt"));
		System.out.println("StandIn: TCP 127.0.0.1:2026, UDP 127.0.0.1:10000, " + s.units.size() + " devices/slaves");
		Thread.currentThread().join();
	}

	public static StandIn start(int tcpPort, int udpPort, Path dataFile) throws IOException {
		StandIn s = new StandIn();
		for (String line : Files.readAllLines(dataFile)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			Unit u = new Unit();
			u.mac = f[0].trim().toUpperCase();
			u.slave = f[1].trim().toUpperCase();
			u.type = f[2].trim().toUpperCase();
			u.vcode = f[3].trim().toUpperCase();
			u.state = f[4].trim();
			u.zone = f[5].trim().toUpperCase();
			u.name = f[6].trim();
			for (int i = 0; i < 5; i++) {
				String b = f[7 + i].trim().toUpperCase();
				if (!b.equals("-")) u.blocks.put("0" + i, b);
			}
			s.units.put(u.mac + u.slave, u);
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		s.server = new ServerSocket();
		s.server.setReuseAddress(true);
		s.server.bind(new InetSocketAddress(lo, tcpPort));
		s.udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		s.timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-timer"));
		s.timer.scheduleAtFixedRate(s::tick, 3, 3, TimeUnit.SECONDS);
		daemon(s::acceptLoop, "standin-tcp").start();
		daemon(s::udpLoop, "standin-udp").start();
		return s;
	}

	public void stop() {
		timer.shutdownNow();
		udp.close();
		try {
			server.close();
			for (Conn c : conns) c.socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	// ---- state accessors for tests ----

	/** The data of a block ("00".."04", "07" for a host) of a device (slave "0000") or slave, or null. */
	public synchronized String block(String mac, String slave, String block) {
		Unit u = units.get(mac + slave);
		return u == null ? null : data(u, block);
	}

	public synchronized String zone(String mac) {
		return units.get(mac + "0000").zone;
	}

	public synchronized List<String> slaves(String mac) {
		List<String> ids = new ArrayList<>();
		for (Unit u : units.values()) if (u.mac.equals(mac) && !u.slave.equals("0000")) ids.add(u.slave);
		return ids;
	}

	public synchronized boolean cancelReceived(String mac) {
		return units.get(mac + "0000").cancelled;
	}

	/** {ssid, password} a device got by Wi-Fi provisioning, or null. */
	public synchronized String[] wifi(String mac) {
		Unit u = units.get(mac + "0000");
		return u.ssid == null ? null : new String[] { u.ssid, u.pwd };
	}

	/**
	 * One step of the room simulation (the timer runs it every 3 s): a unit that is on moves its room
	 * temperature 0.5 C toward its set point; a changed block 01 is pushed to the apps connected to it.
	 */
	public synchronized void tick() {
		for (Unit u : units.values()) {
			String b = u.blocks.get("01");
			String st = units.get(u.mac + "0000").state;
			if (b == null || b.length() < 32 || !(st.equals("1") || st.equals("L"))) continue;
			int in = Integer.parseInt(b.substring(0, 2), 16);
			int set = Integer.parseInt(b.substring(30, 32), 16);
			boolean on = b.startsWith("01", 28);
			if (on && in != set) in += in < set ? 1 : -1;
			String heat = on && in < set ? "01" : "00";
			String nb = String.format("%02X", in) + b.substring(2, 4) + heat + b.substring(6);
			if (nb.equals(b)) continue;
			u.blocks.put("01", nb);
			String z = u.blocks.get("00");
			if (z != null && z.length() >= 6) u.blocks.put("00", nb.substring(0, 6) + z.substring(6));
			push(u.mac, u.slave + "01" + nb);
		}
	}

	// ---- TCP ----

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn();
				c.socket = server.accept();
				c.out = c.socket.getOutputStream();
				c.token = newToken();
				conns.add(c);
				daemon(() -> readLoop(c), "standin-conn").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Conn c) {
		try (Socket s = c.socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int len = in.readUnsignedShort();
				if (len < 26) break;
				byte[] p = new byte[len];
				p[0] = (byte) (len >> 8);
				p[1] = (byte) len;
				in.readFully(p, 2, len - 2);
				handle(c, p);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			conns.remove(c);
		}
	}

	private synchronized void handle(Conn c, byte[] p) {
		byte[] token = Arrays.copyOfRange(p, 2, 6);
		xor(p, token);
		String hex = hex(p);
		String mac = hex.substring(18, 30), serverMac = hex.substring(30, 42), body = hex.substring(52);
		int cmd = p[23] & 0xFF, ack = p[24] & 0xFF;
		if (ack == ACK_PUSH) return; // the app's feedback to a push
		if (cmd == INIT || cmd == RETOKEN) {
			c.token = newToken();
			send(c, mac, serverMac, cmd, 0, "");
			return;
		}
		if (!Arrays.equals(token, c.token)) {
			send(c, mac, serverMac, cmd, ACK_TOKEN, "");
			return;
		}
		if (cmd == BEAT || cmd == REG) {
			send(c, mac, serverMac, cmd, 0, "");
			return;
		}
		Unit d = units.get(mac + "0000");
		if (d == null || d.state.equals("W")) {
			send(c, mac, serverMac, cmd, ACK_NODEVICE, "");
			return;
		}
		if (d.state.equals("0")) {
			send(c, mac, serverMac, cmd, ACK_OFFLINE, "");
			return;
		}
		int a = 0;
		String reply = "";
		if (cmd == CONNECT) {
			c.macs.add(mac);
		} else if (cmd == DATARW && body.length() >= 6) {
			String slave = body.substring(0, 4), blk = body.substring(4, 6), value = body.substring(6);
			Unit u = units.get(mac + slave);
			String cur = u == null ? null : data(u, blk);
			if (u == null) {
				a = ACK_NODEVICE;
			} else if (value.isEmpty()) {
				a = cur == null ? ACK_REJECTED : 0;
				reply = cur == null ? "" : slave + blk + cur;
			} else if (List.of("01", "02", "03", "04").contains(blk)) {
				// block 01: the device keeps its own readings (the first 14 bytes), takes the settings
				boolean merge = blk.equals("01") && cur != null && cur.length() >= 28 && value.length() >= 28;
				u.blocks.put(blk, merge ? cur.substring(0, 28) + value.substring(28) : value);
				reply = slave + blk + value;
			} else {
				a = ACK_REJECTED;
			}
		} else if (cmd == ADD && d.type.equals(HOST)) {
			d.cancelled = false;
			d.pairing = timer.schedule(() -> addSlave(d), 1, TimeUnit.SECONDS);
		} else if (cmd == CANCEL && d.type.equals(HOST)) {
			d.cancelled = true;
			if (d.pairing != null) d.pairing.cancel(false);
		} else if (cmd == DELETE && d.type.equals(HOST)) {
			String id = body.length() >= 4 ? body.substring(0, 4) : "0000";
			if (id.equals("0000") || units.remove(mac + id) == null) a = ACK_DELETE_FAIL;
		} else if (cmd == SUMERTIME) {
			if (body.length() >= 2) d.zone = body.substring(0, 2);
			reply = d.zone;
		} else {
			a = ACK_REJECTED;
		}
		send(c, mac, serverMac, cmd, a, reply);
	}

	/** A new heater slave pairs with the host: next free id; the new slave list is pushed. */
	private synchronized void addSlave(Unit host) {
		int next = 1;
		for (String id : slaves(host.mac)) next = Math.max(next, Integer.parseInt(id, 16) + 1);
		Unit template = units.values().stream().filter(u -> u.type.equals(HEATER)).findFirst().orElseThrow();
		Unit u = new Unit();
		u.mac = host.mac;
		u.slave = String.format("%04X", next);
		u.type = HEATER;
		u.vcode = u.state = u.zone = "-";
		u.name = "Slave " + u.slave;
		u.blocks.putAll(template.blocks);
		units.put(u.mac + u.slave, u);
		host.pairing = null;
		push(host.mac, "000007" + data(host, "07"));
	}

	/** Block data of a unit; a host's block 07 is its slave list: N, then per slave id + type + 8 bytes 00. */
	private String data(Unit u, String blk) {
		if (!blk.equals("07") || !u.type.equals(HOST)) return u.blocks.get(blk);
		List<String> ids = slaves(u.mac);
		StringBuilder sb = new StringBuilder(String.format("%02X", ids.size()));
		for (String id : ids) sb.append(id).append(units.get(u.mac + id).type).append("0000000000000000");
		return sb.toString();
	}

	private void push(String mac, String body) {
		for (Conn c : conns) if (c.macs.contains(mac)) send(c, mac, SERVER_MAC, DATARW, ACK_PUSH, body);
	}

	/** Header (26 bytes) + body, encrypted from byte 8 with the connection's token, in one write. */
	private void send(Conn c, String mac, String serverMac, int cmd, int ack, String body) {
		byte[] b = unhex(body);
		byte[] p = new byte[26 + b.length];
		p[0] = (byte) (p.length >> 8);
		p[1] = (byte) p.length;
		System.arraycopy(c.token, 0, p, 2, 4);
		System.arraycopy(unhex(mac), 0, p, 9, 6);
		System.arraycopy(unhex(serverMac), 0, p, 15, 6);
		p[23] = (byte) cmd;
		p[24] = (byte) ack;
		System.arraycopy(b, 0, p, 26, b.length);
		xor(p, c.token);
		synchronized (c) {
			try {
				c.out.write(p);
				c.out.flush();
			} catch (IOException e) {
				// the reader thread sees the closed connection
			}
		}
	}

	// ---- UDP ----

	private void udpLoop() {
		byte[] buf = new byte[512];
		while (!udp.isClosed()) {
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(dp);
			} catch (IOException e) {
				return;
			}
			byte[] d = Arrays.copyOf(dp.getData(), dp.getLength());
			if (d.length < 12) continue;
			String magic = new String(d, 0, 8, StandardCharsets.US_ASCII);
			byte[] token = Arrays.copyOfRange(d, 8, 12);
			List<byte[]> answers = new ArrayList<>();
			synchronized (this) {
				for (Unit u : units.values()) {
					if (magic.equals("2026WIFI") && u.state.equals("W")) {
						int z = 12;
						while (z < d.length && d[z] != 0) z++;
						u.ssid = new String(d, 12, z - 12, StandardCharsets.UTF_8);
						u.pwd = z < d.length ? new String(d, z + 1, d.length - z - 1, StandardCharsets.UTF_8) : "";
						u.state = "L";
						answers.add(feedback(u, token));
						break;
					}
					if (magic.equals("2026FIND") && u.state.equals("L")) answers.add(feedback(u, token));
				}
			}
			for (byte[] f : answers) {
				try {
					udp.send(new DatagramPacket(f, f.length, dp.getSocketAddress()));
				} catch (IOException e) {
					return;
				}
			}
		}
	}

	/** The 36-byte one-key feedback: 00 24, token, 00 00, then MAC at byte 15, type at 26, vcode at 30. */
	private static byte[] feedback(Unit u, byte[] token) {
		byte[] f = new byte[36];
		f[1] = 0x24;
		System.arraycopy(token, 0, f, 2, 4);
		System.arraycopy(unhex(u.mac), 0, f, 15, 6);
		System.arraycopy(unhex(u.type), 0, f, 26, 4);
		System.arraycopy(unhex(u.vcode), 0, f, 30, 6);
		xor(f, token);
		return f;
	}

	// ---- helpers ----

	/** The cipher: bytes 8.. XOR-ed with the token, key index counted from byte 8. */
	private static void xor(byte[] p, byte[] token) {
		for (int i = 8; i < p.length; i++) p[i] ^= token[(i - 8) % 4];
	}

	private byte[] newToken() {
		byte[] t = new byte[4];
		random.nextBytes(t);
		return t;
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
