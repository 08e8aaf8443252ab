/*
 * Stand-in for the home-automation controller that the SDK drives. No controller exists here, so
 * this plain JDK-only program plays one as ../shared/CONTROLLER.md describes: it answers the
 * SDK's HTTP/SOAP calls, UPnP security and uploads, pushes events to its subscribers and answers
 * the LAN query, all from the state it keeps (nodes and scenes read from stubs/network.xml at
 * start). It is not a device and drives no lights.
 *
 * Usage: java stubs/StandInController.java PORT [--user NAME] [--password PWD] [--security 1|2|3]
 *        [--https] [--lan] [--type DEVICETYPE] [--mac xx:xx:xx:xx:xx:xx] [--network FILE]
 * Each line on standard input, "event CONTROL ACTION [NODE|-] [EVENTINFO-XML]" (a node address
 * with spaces in double quotes), is pushed to every subscriber as that event. It prints "ready
 * PORT" once it listens, then one line per request it handles.
 */

import java.io.*;
import java.net.*;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Keeps its whole network and every setting in static fields that start from the network file and
 * the built-in defaults on each run and are lost when it exits, unlike a real controller, which
 * keeps its configuration across restarts.
 */
public class StandInController {
	static final String SERVICE_TYPE = "urn:udi-com:service:X_Insteon_Lighting_Service:1";
	static final long NTP_OFFSET = 2208988800L;

	static int port;
	static String user = "admin", password = "admin";
	static int securityLevel = 0;
	static boolean https = false, lan = false;
	static String deviceType = "urn:udi-com:device:X_Insteon_Lighting_Device:1";
	static String mac = "02:00:0a:d2:00:02";
	static String networkFile = "stubs/network.xml";

	static class Node {
		String address, name, type, flag;
		boolean controller, responder, queryable;
		Map<String, String> vars = new LinkedHashMap<String, String>();
	}

	static class Group {
		String address, name, flag;
		Map<String, String> links = new LinkedHashMap<String, String>();
	}

	static final Object lock = new Object();
	static String networkName;
	static Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	static Map<String, Group> groups = new LinkedHashMap<String, Group>();
	static List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();
	static int seq = 0, sidCount = 0, foundCount = 0;
	static StringBuffer report = new StringBuffer();
	static long clockOffset = 0;
	static int tmzOffset = 0;
	static boolean dst = false;
	static String latitude = "34.05", longitude = "-118.24";
	static Map<String, String> options = new LinkedHashMap<String, String>();
	static String smtp = "<SMTPConfig><UseDefaultSMTP>true</UseDefaultSMTP><SMTPServer></SMTPServer><SMTPPort>25</SMTPPort></SMTPConfig>";
	static int pendingNotifications = 0;
	static boolean discovering = false;
	static String linkMode = "0";
	static int debugLevel = 0;
	static Map<String, Map<String, String[]>> sceneProfiles = new HashMap<String, Map<String, String[]>>();
	static Map<String, byte[]> files = new TreeMap<String, byte[]>();
	static Map<String, String> nodeProps = new HashMap<String, String>();
	static String floorPlan = "";
	static String d2dKey = "0";
	static Map<String, String> programs = new TreeMap<String, String>();
	static Map<String, String> securityConfigs = new TreeMap<String, String>();
	static String panelState = "0";
	static String nodeDeviceProps = "<NodeDeviceProps></NodeDeviceProps>";
	static byte[] lanRecord = new byte[153];

	static String lifetimeBase = null, sessionId = null;
	static byte[] keyToDevice = null;
	static KeyPair deviceKeys = null;

	public static void main(String[] args) throws Exception {
		port = Integer.parseInt(args[0]);
		for (int i = 1; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--user")) user = args[++i];
			else if (a.equals("--password")) password = args[++i];
			else if (a.equals("--security")) securityLevel = Integer.parseInt(args[++i]);
			else if (a.equals("--https")) https = true;
			else if (a.equals("--lan")) lan = true;
			else if (a.equals("--type")) deviceType = args[++i];
			else if (a.equals("--mac")) mac = args[++i];
			else if (a.equals("--network")) networkFile = args[++i];
		}
		loadNetwork();
		options.put("MailTo", "");
		options.put("HTMLRole", "2");
		options.put("CompactEmail", "false");
		options.put("QueryOnInit", "false");
		options.put("PCatchUp", "true");
		options.put("PGracePeriod", "900");
		options.put("NTPHost", "pool.ntp.example");
		options.put("NTPEnabled", "false");
		options.put("NTPInterval", "3600");
		if (securityLevel == 3) {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(1024);
			deviceKeys = kpg.genKeyPair();
		}
		ServerSocket ss;
		InetAddress bind = lan ? null : InetAddress.getLoopbackAddress();
		if (https) {
			ss = tlsContext().getServerSocketFactory().createServerSocket(port, 50, bind);
		} else {
			ss = new ServerSocket(port, 50, bind);
		}
		if (lan) startLanQuery();
		Thread heartbeat = new Thread() {
			public void run() {
				while (true) {
					try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
					push("_0", "30", null, null);
				}
			}
		};
		heartbeat.setDaemon(true);
		heartbeat.start();
		Thread input = new Thread() {
			public void run() { readInput(); }
		};
		input.setDaemon(true);
		input.start();
		System.out.println("ready " + port);
		while (true) {
			final Socket s = ss.accept();
			new Thread() {
				public void run() { serve(s); }
			}.start();
		}
	}

	static SSLContext tlsContext() throws Exception {
		File ks = File.createTempFile("standin", ".p12");
		ks.delete();
		ks.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:10.210.0.2", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		p.waitFor();
		System.out.println("keystore " + ks.getPath());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "standin".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void loadNetwork() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(networkFile));
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) continue;
			Element e = (Element) children.item(i);
			if (e.getTagName().equals("root")) {
				networkName = e.getTextContent();
			} else if (e.getTagName().equals("node")) {
				Node n = new Node();
				n.flag = e.getAttribute("flag");
				n.address = text(e, "address");
				n.name = text(e, "name");
				n.type = text(e, "type");
				n.controller = e.getElementsByTagName("controller").getLength() > 0;
				n.responder = e.getElementsByTagName("responder").getLength() > 0;
				n.queryable = e.getElementsByTagName("queryable").getLength() > 0;
				n.vars.put("ST", "0");
				nodes.put(n.address, n);
			} else if (e.getTagName().equals("group")) {
				Group g = new Group();
				g.flag = e.getAttribute("flag");
				g.address = text(e, "address");
				g.name = text(e, "name");
				NodeList links = e.getElementsByTagName("link");
				for (int j = 0; j < links.getLength(); j++) {
					Element l = (Element) links.item(j);
					g.links.put(l.getTextContent(), l.getAttribute("type"));
				}
				groups.put(g.address, g);
			}
		}
	}

	static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	static String tag(String xml, String name) {
		if (xml == null) return null;
		int s = xml.indexOf("<" + name + ">");
		if (s < 0) return null;
		int e = xml.indexOf("</" + name + ">", s);
		if (e < 0) return null;
		return xml.substring(s + name.length() + 2, e);
	}

	/** The arguments read as XML, entities decoded: name to text; null when they are not well-formed. */
	static Map<String, String> xmlArguments(String a) {
		try {
			NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(("<a>" + a + "</a>").getBytes("UTF-8"))).getDocumentElement().getChildNodes();
			Map<String, String> m = new HashMap<String, String>();
			for (int i = 0; i < l.getLength(); i++) m.put(l.item(i).getNodeName(), l.item(i).getTextContent());
			return m;
		} catch (Exception e) {
			return null;
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void log(String line) {
		if (line.length() > 160) line = line.substring(0, 160) + "...";
		System.out.println(line);
		synchronized (report) {
			report.append(line).append('\n');
		}
	}

	/* ---------------- HTTP ---------------- */

	static class Request {
		String method, path, action, body = "";
		Map<String, String> headers = new HashMap<String, String>();
	}

	static class Reply {
		int status = 200;
		String type = "text/xml; charset=\"utf-8\"";
		byte[] body = new byte[0];
		String sid;
		boolean keep;
		int upload = -1;
		String uploadKind, uploadName;

		Reply(String text) {
			if (text != null) body = text.getBytes();
		}

		Reply(int status) {
			this.status = status;
		}
	}

	static Request parseRequest(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c, n = 0;
		while ((c = in.read()) != -1) {
			head.write(c);
			n = (c == '\r' || c == '\n') ? n + 1 : 0;
			if (n == 4) break;
		}
		if (c == -1) return null;
		return parseHead(head.toString(), in);
	}

	static Request parseHead(String head, InputStream in) throws IOException {
		Request r = new Request();
		String[] lines = head.split("\r\n");
		String[] first = lines[0].split(" ");
		r.method = first[0];
		r.path = first.length > 1 ? first[1] : "/";
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) r.headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
		}
		String len = r.headers.get("CONTENT-LENGTH");
		if (len != null && in != null) {
			byte[] b = new byte[Integer.parseInt(len)];
			int got = 0;
			while (got < b.length) {
				int k = in.read(b, got, b.length - got);
				if (k < 0) break;
				got += k;
			}
			r.body = new String(b, 0, got);
		}
		String sa = r.headers.get("SOAPACTION");
		if (sa != null) r.action = sa.replace("\"", "").substring(sa.replace("\"", "").indexOf('#') + 1);
		return r;
	}

	static byte[] render(Reply r) {
		StringBuffer h = new StringBuffer("HTTP/1.1 ");
		h.append(r.status).append(r.status == 200 ? " OK" : " Error").append("\r\n");
		h.append("Content-Type: ").append(r.type).append("\r\n");
		if (r.sid != null) h.append("SID:").append(r.sid).append("\r\n");
		h.append("Content-Length: ").append(r.body.length).append("\r\n\r\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(h.toString().getBytes());
		out.writeBytes(r.body);
		return out.toByteArray();
	}

	static void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Request req = parseRequest(in);
			if (req == null) {
				s.close();
				return;
			}
			Reply rep = handle(req, s, out);
			out.write(render(rep));
			out.flush();
			if (rep.keep) return;
			if (rep.upload >= 0) {
				receiveUpload(rep, in, out);
			}
			s.close();
		} catch (Exception e) {
			try { s.close(); } catch (IOException x) {}
		}
	}

	static void receiveUpload(Reply rep, InputStream in, OutputStream out) throws IOException {
		byte[] data = new byte[rep.upload];
		int got = 0;
		while (got < data.length) {
			int k = in.read(data, got, data.length - got);
			if (k < 0) break;
			got += k;
		}
		out.write(Integer.toString(got).getBytes());
		out.flush();
		in.read();
		synchronized (lock) {
			stored(rep.uploadKind, rep.uploadName, Arrays.copyOf(data, got));
		}
	}

	static boolean credentialsOk(Request r) {
		String auth = r.headers.get("AUTHORIZATION");
		if (auth == null || !auth.startsWith("Basic ")) return false;
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()));
		return pair.equals(user + ":" + password);
	}

	static final Set<String> OPEN_ACTIONS = new HashSet<String>(Arrays.asList("GetISYConfig", "GetLifetimeSequenceBase",
			"GetPublicKeys", "SetSessionKeys", "ExpireSessionKeys", "Authenticate", "DecryptAndExecute"));

	static Reply handle(Request req, Socket s, OutputStream out) throws Exception {
		if (req.method.equals("GET")) {
			log("GET " + req.path);
			if (req.path.endsWith("/desc") || req.path.endsWith("d.xml")) return new Reply(description(req));
			return new Reply(404);
		}
		if (securityLevel > 0 && !OPEN_ACTIONS.contains(req.action)) {
			if (sessionId == null || !req.body.contains("<KeyName>" + sessionId + "</KeyName>")) {
				log("refused " + req.action + ": no session");
				return new Reply(781);
			}
		}
		if (req.method.equals("SUBSCRIBE")) {
			if (!credentialsOk(req)) return new Reply(401);
			return subscribe(req, s, out);
		}
		if (req.method.equals("UNSUBSCRIBE")) {
			String sid = req.headers.get("SID");
			log("UNSUBSCRIBE " + sid);
			for (Subscriber sub : subscribers) {
				if (sub.sid.equals(sid)) sub.close();
			}
			return new Reply("");
		}
		if (req.action == null) return new Reply(401);
		if (!OPEN_ACTIONS.contains(req.action) && !credentialsOk(req)) {
			log("refused " + req.action + ": credentials");
			return new Reply(401);
		}
		synchronized (lock) {
			return soap(req, req.action, actionArguments(req));
		}
	}

	static String actionArguments(Request req) {
		Matcher m = Pattern.compile("<u:" + req.action + "[^>]*>(.*)</u:" + req.action + ">", Pattern.DOTALL).matcher(req.body);
		return m.find() ? m.group(1) : "";
	}

	static String description(Request req) {
		String host = req.headers.get("HOST");
		StringBuffer d = new StringBuffer("<?xml version=\"1.0\"?><root><specVersion><major>1</major><minor>0</minor></specVersion>");
		d.append("<URLBase>").append(https ? "https://" : "http://").append(host).append("/</URLBase>");
		d.append("<device><deviceType>").append(deviceType).append("</deviceType>");
		d.append("<friendlyName>Stand-in Controller</friendlyName>");
		d.append("<UDN>uuid:").append(mac).append("</UDN>");
		d.append("<presentationURL>/index.htm</presentationURL>");
		d.append("<serviceList><service><serviceType>").append(SERVICE_TYPE).append("</serviceType>");
		d.append("<serviceId>urn:udi-com:serviceId:X_Insteon_Lighting_Service</serviceId>");
		d.append("<controlURL>/services</controlURL><eventSubURL>/eventing</eventSubURL>");
		d.append("<SCPDURL>/desc/service.xml</SCPDURL></service></serviceList></device></root>");
		return d.toString();
	}

	static String configuration() {
		StringBuffer c = new StringBuffer("<configuration><deviceSpecs><make>Stand-in</make>");
		c.append("<manfacturerURL>http://127.0.0.1/</manfacturerURL><model>Stand-in Controller</model>");
		c.append("<icon>/web/standin.gif</icon><archive>/web/standin.jar</archive></deviceSpecs>");
		c.append("<app>Insteon_UD99</app><app_version>2.7.0</app_version><platform>ISY-C-99</platform>");
		c.append("<queryOnInit>false</queryOnInit><product><id>1040</id><desc>Stand-in</desc></product>");
		c.append("<triggers>true</triggers><features><feature><id>21010</id><desc>Electricity</desc></feature></features>");
		c.append("<upnpSecurity>").append(securityLevel).append("</upnpSecurity>");
		c.append("<security>").append(https ? "SSL" : "None").append("</security><isDefaultCert>true</isDefaultCert>");
		c.append("<internetAccessURL></internetAccessURL><controls>");
		String[][] controls = { { "ST", "Status", "true", "0", "255", "%" }, { "OL", "On Level", "true", "0", "255", "%" },
				{ "RR", "Ramp Rate", "true", "0", "31", "" }, { "DON", "On", "false" }, { "DOF", "Off", "false" },
				{ "DFON", "Fast On", "false" }, { "DFOF", "Fast Off", "false" }, { "DIM", "Dim", "false" },
				{ "BRT", "Brighten", "false" }, { "BMAN", "Start Manual Change", "false" }, { "SMAN", "Stop Manual Change", "false" } };
		for (String[] k : controls) {
			c.append("<control><name>").append(k[0]).append("</name><label>").append(k[1]).append("</label>");
			c.append("<description>").append(k[1]).append("</description><isGUI>true</isGUI>");
			c.append("<isNumeric>").append(k[2]).append("</isNumeric>");
			if (k.length > 3) {
				c.append("<minVal>").append(k[3]).append("</minVal><maxVal>").append(k[4]).append("</maxVal>");
				c.append("<numericUnit>").append(k[5]).append("</numericUnit><queryAble>true</queryAble><readOnly>false</readOnly>");
			}
			c.append("<isGlobal>true</isGlobal><actions><action><name>").append(k[0]).append("</name><label>").append(k[1]);
			c.append("</label></action></actions></control>");
		}
		c.append("</controls></configuration>");
		return c.toString();
	}

	static String nodesConfig() {
		StringBuffer b = new StringBuffer("<nodes><root>").append(esc(networkName)).append("</root>");
		for (Node n : nodes.values()) {
			b.append("<node flag=\"").append(n.flag).append("\"><address>").append(n.address).append("</address><name>");
			b.append(esc(n.name)).append("</name><type>").append(n.type).append("</type>");
			if (n.controller) b.append("<controller/>");
			if (n.responder) b.append("<responder/>");
			if (n.queryable) b.append("<queryable/>");
			b.append("</node>");
		}
		for (Group g : groups.values()) {
			b.append("<group flag=\"").append(g.flag).append("\"><address>").append(g.address).append("</address><name>");
			b.append(esc(g.name)).append("</name>");
			for (Map.Entry<String, String> l : g.links.entrySet()) {
				b.append("<link type=\"").append(l.getValue()).append("\">").append(l.getKey()).append("</link>");
			}
			b.append("</group>");
		}
		return b.append("</nodes>").toString();
	}

	static String nodeXml(Node n) {
		return "<node flag=\"" + n.flag + "\"><address>" + n.address + "</address><name>" + esc(n.name) + "</name><type>" + n.type + "</type></node>";
	}

	static Group root() {
		return groups.get(mac);
	}

	/* ---------------- SOAP actions ---------------- */

	static Reply soap(Request req, String action, String a) throws Exception {
		log(action + " " + a.replaceAll("\\s+", " "));
		String id = tag(a, "id"), name = tag(a, "name"), flag = tag(a, "flag");
		switch (action) {
		case "GetISYConfig":
			return new Reply(configuration());
		case "Authenticate": {
			Map<String, String> login = xmlArguments(a);
			if (login == null || !user.equals(login.get("name")) || !password.equals(login.get("id"))) return new Reply(401);
			return new Reply("");
		}
		case "GetNodesConfig":
			return new Reply(nodesConfig());
		case "GetSystemTime":
			return new Reply(systemTime());
		case "SetSystemTime": {
			long now = System.currentTimeMillis() / 1000 + NTP_OFFSET;
			clockOffset = Long.parseLong(tag(a, "NTP")) - now;
			tmzOffset = (int) Double.parseDouble(tag(a, "TMZOffset"));
			dst = "true".equals(tag(a, "DST"));
			latitude = tag(a, "Lat");
			longitude = tag(a, "Long");
			notifyConfigChanged();
			return new Reply("");
		}
		case "UDIService":
			return udiService(tag(a, "control"), tag(a, "action"), tag(a, "node"), tag(a, "flag"));
		case "SetDebugLevel":
			debugLevel = Integer.parseInt(tag(a, "option"));
			return new Reply("");
		case "GetDebugLevel":
			return new Reply("<DebugLevel>" + debugLevel + "</DebugLevel>");
		case "ExpireSessionKeys":
			if (sessionId == null || !sessionId.equals(tag(a, "DeviceKeyID"))) return new Reply(781);
			sessionId = null;
			keyToDevice = null;
			return new Reply("");
		case "GetLifetimeSequenceBase":
			lifetimeBase = Long.toString(new SecureRandom().nextInt(1 << 30));
			return new Reply("<LifetimeSequenceBase>" + lifetimeBase + "</LifetimeSequenceBase>");
		case "GetPublicKeys": {
			RSAPublicKey pub = (RSAPublicKey) deviceKeys.getPublic();
			byte[] modulus = pub.getModulus().toByteArray();
			return new Reply("<PublicKeys><Confidentiality><RSAKeyValue><Modulus>" + b64(Arrays.copyOfRange(modulus, modulus.length - 128, modulus.length))
					+ "</Modulus><Exponent>" + b64(pub.getPublicExponent().toByteArray())
					+ "</Exponent></RSAKeyValue></Confidentiality></PublicKeys>");
		}
		case "SetSessionKeys":
			return setSessionKeys(a);
		case "DecryptAndExecute":
			return decryptAndExecute(a);
		case "AddNode": {
			Node n = new Node();
			n.address = id;
			n.name = name;
			n.type = tag(a, "ntype") == null ? "1.32.65.0" : tag(a, "ntype");
			n.flag = "128";
			n.vars.put("ST", "0");
			addNode(n);
			return new Reply("");
		}
		case "RemoveNode":
			if (nodes.remove(id) == null) return new Reply(501);
			for (Group g : groups.values()) g.links.remove(id);
			push("_3", "NR", id, null);
			return new Reply("");
		case "RenameNode": {
			Node n = nodes.get(id);
			if (n == null) return new Reply(501);
			n.name = name;
			push("_3", "NN", id, "<newName>" + esc(name) + "</newName>");
			return new Reply("");
		}
		case "AddGroup": {
			Group g = new Group();
			g.address = id;
			g.name = name;
			g.flag = flag;
			groups.put(id, g);
			push("_3", "GD", id, "<groupName>" + esc(name) + "</groupName><groupType>" + flag + "</groupType>");
			return new Reply("");
		}
		case "RemoveGroup":
			if (groups.remove(id) == null) return new Reply(501);
			push("_3", "GR", id, null);
			return new Reply("");
		case "RenameGroup": {
			Group g = groups.get(id);
			if (g == null) return new Reply(501);
			g.name = name;
			push("_3", "GN", id, "<newName>" + esc(name) + "</newName>");
			return new Reply("");
		}
		case "MoveNode": {
			Group g = groups.get(name);
			if (g == null || !nodes.containsKey(id)) return new Reply(501);
			String role = "16".equals(flag) ? "16" : "32";
			g.links.put(id, role);
			push("_3", "MV", name, "<movedNode>" + id + "</movedNode><linkType>" + role + "</linkType>");
			return new Reply("");
		}
		case "RemoveFromGroup": {
			Group g = groups.get(name);
			if (g == null || g.links.remove(id) == null) return new Reply(501);
			push("_3", "RG", name, "<removedNode>" + id + "</removedNode>");
			return new Reply("");
		}
		case "RenameNetwork":
			networkName = name;
			push("_3", "WR", name, null);
			return new Reply("");
		case "QueryAll": {
			List<Node> targets = targets(id, flag);
			if (targets == null) return new Reply(501);
			push("_5", "1", null, null);
			// Reports each node's stored ST value as it stands and asks no device anything, unlike
			// a real controller, whose query reads the current status back from the devices
			// themselves.
			for (Node n : targets) push("ST", n.vars.get("ST"), n.address, null);
			push("_5", "0", null, null);
			return new Reply("");
		}
		case "DiscoverNodes":
			discovering = true;
			push("_3", "SN", null, null);
			final String ntype = tag(a, "ntype");
			// Discovery here always yields exactly one made-up device, 300 ms after the call,
			// unless it is cancelled first; a real controller adds whatever devices it actually
			// finds on its network, which may be none or many.
			new Thread() {
				public void run() {
					try { Thread.sleep(300); } catch (InterruptedException e) {}
					synchronized (lock) {
						if (!discovering) return;
						Node n = new Node();
						n.address = "14 B0 " + String.format("%02X", ++foundCount) + " 1";
						n.name = "Found Device " + foundCount;
						n.type = ntype == null ? "1.32.65.0" : ntype;
						n.flag = "128";
						n.vars.put("ST", "0");
						addNode(n);
					}
				}
			}.start();
			return new Reply("");
		case "CancelNodesDiscovery":
			discovering = false;
			push("_3", "SC", null, null);
			return new Reply("");
		case "SetDeviceLinkMode":
			linkMode = flag;
			return new Reply("");
		case "GetSystemStatus":
			// NumRemainingOps is always 0 and the delay is always 0 here, whereas a real
			// controller reports the work it still has queued.
			return new Reply("<SystemStatus><Stat>" + (discovering ? 1 : 0) + "</Stat><NumRemainingOps>0</NumRemainingOps>"
					+ "<DelayBetweenOps>0</DelayBetweenOps></SystemStatus>");
		case "GetSystemOptions":
		case "GetNotConf": {
			StringBuffer o = new StringBuffer("<SystemOptions>");
			for (Map.Entry<String, String> e : options.entrySet()) {
				o.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			}
			return new Reply(o.append("</SystemOptions>").toString());
		}
		case "SetSystemOptions":
		case "SetNTPOptions":
		case "SetNotConf": {
			Matcher e = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(a);
			while (e.find()) options.put(e.group(1), e.group(2));
			notifyConfigChanged();
			return new Reply("");
		}
		case "GetSMTPConfig":
			return new Reply(smtp);
		case "SetSMTPConfig":
			smtp = a;
			notifyConfigChanged();
			return new Reply("");
		case "GetReport":
			synchronized (report) {
				return new Reply(report.toString());
			}
		case "ResetReport":
			synchronized (report) {
				report.setLength(0);
			}
			return new Reply("");
		case "GetNumPendNot":
			return new Reply("<NumPendingNot>" + pendingNotifications + "</NumPendingNot>");
		case "ResetNot":
			pendingNotifications = 0;
			push("_4", "0", null, null);
			return new Reply("");
		case "SetUserCredentials": {
			Map<String, String> login = xmlArguments(a);
			if (login == null) return new Reply(401);
			user = login.get("name");
			password = login.get("id");
			return new Reply("");
		}
		case "Reboot":
			// Reboot here only drops the event subscribers after 200 ms; the process, its
			// listening socket and all its state stay as they were, unlike a real reboot, which
			// restarts the controller.
			new Thread() {
				public void run() {
					try { Thread.sleep(200); } catch (InterruptedException e) {}
					for (Subscriber sub : subscribers) sub.close();
				}
			}.start();
			return new Reply("");
		case "InternetAccess":
			if ("24".equals(flag)) push("_6", "1", null, "http://" + req.headers.get("HOST") + "/");
			else push("_6", "0", null, null);
			return new Reply("");
		case "DeviceSpecific":
			return deviceSpecific(tag(a, "command"), tag(a, "node"), tag(a, "option"), tag(a, "CDATA"));
		case "FU":
			return upload("file", name, tag(a, "ContentLength"));
		case "SaveNodeProps":
			return upload("nodeProps", id, tag(a, "ContentLength"));
		case "SaveFLPL":
			return upload("floorPlan", null, tag(a, "ContentLength"));
		case "SetD2D":
			d2dKey = tag(a, "key");
			return upload("program", id, tag(a, "ContentLength"));
		case "ConfigureSecuritySys":
			return upload("security", id, tag(a, "ContentLength"));
		case "GetNodeProps": {
			String p = nodeProps.get(id);
			return new Reply(p == null ? "<NodeProperties><location></location><description></description><isLoad>false</isLoad></NodeProperties>" : p);
		}
		case "GetFLPL":
			return new Reply(floorPlan);
		case "GetAllD2D": {
			StringBuffer b = new StringBuffer("<triggers><key>").append(d2dKey).append("</key>");
			for (String p : programs.values()) b.append(p);
			return new Reply(b.append("</triggers>").toString());
		}
		case "GetAllD2DStatus": {
			StringBuffer b = new StringBuffer("<statuses>");
			// Every program is always reported as not running, because this class never runs any
			// program it stores.
			for (String pid : programs.keySet()) b.append("<status><id>").append(pid).append("</id><running>false</running></status>");
			return new Reply(b.append("</statuses>").toString());
		}
		case "GetSysConf": {
			byte[] f = files.get(name);
			if (f == null) return new Reply(501);
			Reply r = new Reply(null);
			r.type = "application/octet-stream";
			r.body = f;
			return r;
		}
		case "GetSysConfFiles": {
			StringBuffer b = new StringBuffer("<files>");
			for (String f : files.keySet()) b.append("<file>").append(esc(f)).append("</file>");
			return new Reply(b.append("</files>").toString());
		}
		case "GetSecuritySysConfig": {
			String c = securityConfigs.get(id);
			return c == null ? new Reply(501) : new Reply(c);
		}
		case "GetSecuritySysURLs": {
			if (!securityConfigs.containsKey(id)) return new Reply(501);
			return new Reply("<URLs><url>http://" + req.headers.get("HOST") + "/CONF/SEC/" + esc(id) + "</url></URLs>");
		}
		case "SecuritySystemRequest": {
			String state = "a0".equals(id) ? "DA" : "a7".equals(id) ? "AW" : "a8".equals(id) ? "AS" : null;
			if (state == null || securityConfigs.isEmpty()) return new Reply(501);
			panelState = state;
			push("_8", state, null, "<code>" + esc(tag(a, "code")) + "</code>");
			return new Reply("");
		}
		case "GetNodeDeviceProps":
			return new Reply(nodeDeviceProps);
		case "SetNodeDeviceProps":
			nodeDeviceProps = tag(a, "CDATA");
			return new Reply("");
		case "ClearConfiguration":
			files.clear();
			nodeProps.clear();
			programs.clear();
			securityConfigs.clear();
			floorPlan = "";
			return new Reply("");
		// These actions do nothing and always answer success; a real controller would carry each
		// one out, such as sending the test email or replacing a device.
		case "SendTestEmail":
		case "D2DCommand":
		case "RestoreDevicesFromNodes":
		case "RestoreDeviceFromNode":
		case "ReplaceModem":
		case "RemoveModem":
		case "ReplaceDevice":
		case "SynchWithNTS":
			return new Reply("");
		default:
			return new Reply(501);
		}
	}

	static void addNode(Node n) {
		nodes.put(n.address, n);
		if (root() != null) root().links.put(n.address, "16");
		push("_3", "ND", n.address, nodeXml(n));
	}

	static List<Node> targets(String address, String flag) {
		List<Node> out = new ArrayList<Node>();
		if ("4".equals(flag)) {
			Group g = groups.get(address);
			if (g == null) return null;
			for (String m : g.links.keySet()) if (nodes.containsKey(m)) out.add(nodes.get(m));
		} else {
			Node n = nodes.get(address);
			if (n == null) return null;
			out.add(n);
		}
		return out;
	}

	static Reply udiService(String control, String value, String address, String flag) {
		List<Node> targets = targets(address, flag);
		if (targets == null || control == null) return new Reply(501);
		// Only the stored ST, OL or RR value changes and its event is pushed at once; no command
		// reaches any device and no ramp rate is applied, unlike a real controller, whose status
		// follows what the device reports.
		for (Node n : targets) {
			int st = Integer.parseInt(n.vars.get("ST"));
			String var = "ST";
			switch (control) {
			case "DON":
			case "DFON":
				st = value == null || value.isEmpty() ? 255 : Integer.parseInt(value);
				break;
			case "DOF":
			case "DFOF":
				st = 0;
				break;
			case "DIM":
				st = Math.max(0, st - 32);
				break;
			case "BRT":
				st = Math.min(255, st + 32);
				break;
			case "BMAN":
				st = "1".equals(value) ? 255 : 0;
				break;
			case "SMAN":
				break;
			case "OL":
			case "RR":
				var = control;
				break;
			default:
				return new Reply(501);
			}
			String v = var.equals("ST") ? Integer.toString(st) : value;
			n.vars.put(var, v);
			push(var, v, n.address, null);
		}
		return new Reply("");
	}

	static Reply deviceSpecific(String command, String node, String option, String value) {
		if ("S_OL_SP".equals(command) || "S_RR_SP".equals(command)) {
			Map<String, String[]> profile = sceneProfiles.computeIfAbsent(option, k -> new LinkedHashMap<String, String[]>());
			String[] v = profile.computeIfAbsent(node, k -> new String[] { "255", "28" });
			v["S_OL_SP".equals(command) ? 0 : 1] = value;
			return new Reply("");
		}
		if ("G_SP".equals(command)) {
			Map<String, String[]> profile = sceneProfiles.get("none".equals(node) ? option : node);
			StringBuffer b = new StringBuffer("<SPs>");
			if (profile != null) {
				for (Map.Entry<String, String[]> e : profile.entrySet()) {
					b.append("<SP><node>").append(e.getKey()).append("</node><OL>").append(e.getValue()[0]);
					b.append("</OL><RR>").append(e.getValue()[1]).append("</RR></SP>");
				}
			}
			return new Reply(b.append("</SPs>").toString());
		}
		return new Reply(501);
	}

	static Reply upload(String kind, String name, String length) {
		if (length == null) return new Reply(501);
		Reply r = new Reply(null);
		r.upload = Integer.parseInt(length);
		r.uploadKind = kind;
		r.uploadName = name;
		return r;
	}

	static void stored(String kind, String name, byte[] data) {
		log("stored " + kind + " " + (name == null ? "" : name) + " " + data.length + " bytes");
		String text = new String(data);
		switch (kind) {
		case "file":
			files.put(name, data);
			break;
		case "nodeProps":
			nodeProps.put(name, text);
			break;
		case "floorPlan":
			floorPlan = text;
			break;
		case "program":
			programs.put(name, text);
			break;
		case "security":
			boolean first = securityConfigs.isEmpty();
			securityConfigs.put(name, text);
			if (first) {
				panelState = "1";
				push("_8", "1", null, null);
			}
			break;
		}
	}

	static void notifyConfigChanged() {
		pendingNotifications++;
		push("_4", Integer.toString(pendingNotifications), null, null);
	}

	static String systemTime() {
		long ntp = System.currentTimeMillis() / 1000 + NTP_OFFSET + clockOffset;
		// Sunrise and sunset are always local midnight plus six and eighteen hours, whatever Lat
		// and Long hold; a real controller works them out from its location and the date.
		long midnight = ntp - (ntp + tmzOffset) % 86400;
		return "<DT><NTP>" + ntp + "</NTP><TMZOffset>" + tmzOffset + "</TMZOffset><DST>" + dst + "</DST><Lat>" + latitude
				+ "</Lat><Long>" + longitude + "</Long><Sunrise>" + (midnight + 6 * 3600) + "</Sunrise><Sunset>"
				+ (midnight + 18 * 3600) + "</Sunset></DT>";
	}

	/* ---------------- UPnP security ---------------- */

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	static byte[] unb64(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	static Reply setSessionKeys(String a) throws Exception {
		if (lifetimeBase == null) return new Reply(714);
		if (securityLevel >= 2) {
			byte[] bulk = unb64(tag(a, "EncipheredBulkKey"));
			if (securityLevel == 3) {
				Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
				rsa.init(Cipher.DECRYPT_MODE, deviceKeys.getPrivate());
				bulk = rsa.doFinal(bulk);
			}
			byte[] keys = aes(Arrays.copyOfRange(bulk, 16, 32), Arrays.copyOfRange(bulk, 0, 16), unb64(tag(a, "CipherText")));
			String conf = new String(keys);
			if (!conf.startsWith("<SessionKeys>")) return new Reply(1006);
			keyToDevice = unb64(tag(tag(conf, "Confidentiality"), "KeyToDevice"));
		}
		sessionId = Integer.toString(1000 + new SecureRandom().nextInt(9000));
		return new Reply("<SessionKeys><DeviceKeyID>" + sessionId + "</DeviceKeyID><SequenceBase>" + lifetimeBase
				+ "</SequenceBase></SessionKeys>");
	}

	static Reply decryptAndExecute(String a) throws Exception {
		if (keyToDevice == null || !tag(a, "DeviceKeyID").equals(sessionId)) return new Reply(781);
		byte[] plain = aes(keyToDevice, unb64(tag(a, "InIV")), unb64(tag(a, "Request")));
		String inner = new String(plain);
		int split = inner.indexOf("\r\n\r\n");
		Request req = parseHead(inner.substring(0, split + 4), null);
		req.body = inner.substring(split + 4);
		if (!"Authenticate".equals(req.action) && !credentialsOk(req)) return new Reply(401);
		return soap(req, req.action, actionArguments(req));
	}

	/* ---------------- Events ---------------- */

	static class Subscriber extends Thread {
		String sid;
		Socket socket;
		String callbackHost;
		int callbackPort;
		BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		volatile boolean closed = false;

		public void run() {
			try {
				Thread.sleep(300);
				while (!closed) {
					String event = queue.take();
					byte[] b = event.getBytes();
					byte[] msg = ("NOTIFY /eventing HTTP/1.1\r\nContent-Length: " + b.length + "\r\n\r\n" + event).getBytes();
					if (socket != null) {
						socket.getOutputStream().write(msg);
						socket.getOutputStream().flush();
					} else {
						try (Socket c = new Socket()) {
							c.connect(new InetSocketAddress(callbackHost, callbackPort), 5000);
							c.getOutputStream().write(msg);
							c.getOutputStream().flush();
						}
					}
				}
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			closed = true;
			subscribers.remove(this);
			interrupt();
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {}
		}
	}

	static Reply subscribe(Request req, Socket s, OutputStream out) {
		String callback = req.headers.get("CALLBACK");
		Subscriber sub = new Subscriber();
		sub.sid = "uuid:" + (++sidCount);
		Reply r = new Reply("");
		r.sid = sub.sid;
		if (callback != null && callback.startsWith("<http")) {
			URI u = URI.create(callback.substring(1, callback.length() - 1));
			sub.callbackHost = u.getHost();
			sub.callbackPort = u.getPort();
		} else {
			sub.socket = s;
			r.keep = true;
		}
		log("SUBSCRIBE " + sub.sid + " " + callback);
		subscribers.add(sub);
		sub.queue.add(event("_0", "30", null, null, sub.sid));
		sub.start();
		return r;
	}

	static String event(String control, String action, String node, String info, String sid) {
		StringBuffer e = new StringBuffer("<?xml version=\"1.0\"?><Event seqnum=\"").append(++seq).append("\" sid=\"").append(sid).append("\">");
		e.append("<control>").append(control).append("</control><action>").append(esc(action)).append("</action>");
		if (node != null) e.append("<node>").append(esc(node)).append("</node>");
		e.append("<eventInfo>").append(info == null ? "" : info).append("</eventInfo></Event>");
		return e.toString();
	}

	static synchronized void push(String control, String action, String node, String info) {
		for (Subscriber sub : subscribers) {
			sub.queue.add(event(control, action, node, info, sub.sid));
		}
	}

	static void readInput() {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = r.readLine()) != null) {
				Matcher m = Pattern.compile("event\\s+(\\S+)\\s+(\\S+)(?:\\s+(\"[^\"]*\"|\\S+))?(?:\\s+(.*))?").matcher(line.trim());
				if (!m.matches()) continue;
				String node = m.group(3);
				if (node != null && node.startsWith("\"")) node = node.substring(1, node.length() - 1);
				if ("-".equals(node)) node = null;
				log("event " + m.group(1) + " " + m.group(2));
				push(m.group(1), m.group(2), node, m.group(4));
			}
		} catch (IOException e) {}
	}

	/* ---------------- LAN query (UDP 20034) ---------------- */

	static final int STATIC_IP = 9, MASK = 13, GATEWAY = 17, BAUD = 25, WAIT = 29, MAC_AT = 112, SERIAL = 118, DNS = 119,
			IP_USED = 131, MASK_USED = 135;

	static void startLanQuery() throws Exception {
		final InetAddress self = siteLocalAddress();
		putInt(lanRecord, 0, 0x4E455442);
		lanRecord[4] = 0x52;
		putInt(lanRecord, 5, 153);
		System.arraycopy(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 }, 0, lanRecord, MASK, 4);
		putInt(lanRecord, BAUD, 115200);
		lanRecord[WAIT] = 2;
		String[] hex = mac.split(":");
		for (int i = 0; i < 6; i++) lanRecord[MAC_AT + i] = (byte) Integer.parseInt(hex[i], 16);
		System.arraycopy(self.getAddress(), 0, lanRecord, IP_USED, 4);
		System.arraycopy(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 }, 0, lanRecord, MASK_USED, 4);
		final byte[] text = ("Stand-in:=http://" + self.getHostAddress() + ":" + port + "/desc\0").getBytes();
		final DatagramSocket ds = new DatagramSocket(20034);
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				while (true) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						ds.receive(p);
						byte[] d = Arrays.copyOf(p.getData(), p.getLength());
						if (d.length < 5 || getInt(d, 0) != 0x4255524E) continue;
						if (d[4] == 0x57 && d.length >= DNS + 4) {
							synchronized (lanRecord) {
								for (int off : new int[] { STATIC_IP, MASK, GATEWAY, BAUD, DNS }) System.arraycopy(d, off, lanRecord, off, 4);
								lanRecord[WAIT] = d[WAIT];
								lanRecord[SERIAL] = d[SERIAL];
							}
							log("LAN WRITE from " + p.getAddress().getHostAddress());
						} else if (d[4] == 0x52) {
							ByteArrayOutputStream b = new ByteArrayOutputStream();
							synchronized (lanRecord) {
								b.writeBytes(lanRecord);
							}
							b.writeBytes(text);
							byte[] answer = b.toByteArray();
							ds.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
							log("LAN READ from " + p.getAddress().getHostAddress());
						}
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	static InetAddress siteLocalAddress() throws SocketException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a;
			}
		}
		return InetAddress.getLoopbackAddress();
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	static int getInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}
}
