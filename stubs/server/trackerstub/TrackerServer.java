/*
 * Stand-in for the app's ship tracking server (www.trackerapi.example, www.shipdata.example), which can't
 * be had here. A plain JDK HTTP server over the ships in stubs/server/ships.csv, answering as the app's HTTP
 * proxy (the app sets http.proxyHost/http.proxyPort): tokens, accounts, ships in a map box, tracks, details,
 * search, nearby ships, feedback and placeholder photos. Ships move along their heading at their speed and
 * make a position report every 10 s of wall time. HTTPS requests come as CONNECT tunnels to its HTTPS side,
 * whose self-signed certificate for both hosts keytool makes at start; the app trusts it through
 * javax.net.ssl.trustStore (getTrustStore). Log in and sign up are answered over HTTPS only.
 */
package trackerstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackerServer {
	static final String DATA_FILE = "stubs/server/ships.csv";
	static final String API_HOST = "www.trackerapi.example";
	static final String DATA_HOST = "www.shipdata.example";
	static final long REPORT_MILLIS = 10000;
	static final int HISTORY_REPORTS = 20;
	static final double EARTH_NM = 3440.065;
	public static final String TRUST_STORE_PASSWORD = "trackerstub";

	static class Area {
		String name;
		double lat, lon, zoom;
	}

	static class Ship {
		int id;
		String name, mmsi, imo, callSign, type, status, destination, country, eta, source;
		double lat, lon, speed, heading, length, draught;
	}

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket proxy;
	private final ExecutorService executor;
	private Path trustStore;
	private final long startMillis = System.currentTimeMillis();
	private final List<Area> areas = new ArrayList<Area>();
	private final Map<Integer, Ship> ships = new LinkedHashMap<Integer, Ship>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final SecureRandom random = new SecureRandom();

	private TrackerServer(int port) throws IOException {
		loadData();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "tracker-stub");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer s : new HttpServer[] { server, secure }) {
			s.setExecutor(executor);
			s.createContext("/", this::handle);
			s.start();
		}
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		executor.execute(this::acceptLoop);
	}

	public static TrackerServer start(int port) throws IOException {
		return new TrackerServer(port);
	}

	public int getPort() {
		return proxy.getLocalPort();
	}

	/** The trust store (PKCS12, TRUST_STORE_PASSWORD) holding the HTTPS side's certificate. */
	public String getTrustStore() {
		return trustStore.toString();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// closing anyway
		}
		server.stop(0);
		secure.stop(0);
		executor.shutdownNow();
	}

	public List<Map<String, String>> getFeedback() {
		synchronized (feedback) {
			return new ArrayList<Map<String, String>>(feedback);
		}
	}

	public static void main(String[] args) throws IOException {
		TrackerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Tracker server stand-in listening on 127.0.0.1:" + s.getPort());
		System.out.println("Its certificate's trust store: " + s.getTrustStore() + " (password " + TRUST_STORE_PASSWORD + ")");
	}

	/** A key and a self-signed certificate for both hosts, made by the JDK's keytool; the certificate also goes into the trust store. */
	private SSLContext sslContext() throws IOException {
		try {
			Path dir = Files.createTempDirectory("trackerstub");
			Path keys = dir.resolve("keys.p12");
			char[] password = TRUST_STORE_PASSWORD.toCharArray();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "trackerstub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + DATA_HOST, "-ext", "SAN=dns:" + DATA_HOST + ",dns:" + API_HOST, "-storetype", "PKCS12",
					"-keystore", keys.toString(), "-storepass", TRUST_STORE_PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keys)) {
				keyStore.load(in, password);
			}
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("trackerstub", keyStore.getCertificate("trackerstub"));
			trustStore = dir.resolve("trust.p12");
			try (OutputStream out = Files.newOutputStream(trustStore)) {
				trust.store(out, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	// ---- proxy ---------------------------------------------------------------------------------

	/** Each client connection goes to the HTTP side; a CONNECT tunnel goes to the HTTPS side. */
	private void acceptLoop() {
		while (true) {
			Socket client;
			try {
				client = proxy.accept();
			} catch (IOException e) {
				return;
			}
			executor.execute(() -> tunnel(client));
		}
	}

	private void tunnel(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			// the head ends with an empty line: the last four bytes are CR LF CR LF
			for (int last = 0; last != 0x0D0A0D0A;) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
				last = last << 8 | b;
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket upstream = new Socket("127.0.0.1", (connect ? secure : server).getAddress().getPort())) {
				if (connect) {
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					upstream.getOutputStream().write(head.toByteArray());
				}
				executor.execute(() -> pipe(c, upstream));
				pipe(upstream, c);
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the connection ended
		}
	}

	private void loadData() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split(",", -1);
			if (f[0].equals("area")) {
				Area a = new Area();
				a.name = f[1];
				a.lat = Double.parseDouble(f[2]);
				a.lon = Double.parseDouble(f[3]);
				a.zoom = Double.parseDouble(f[4]);
				areas.add(a);
			} else if (f[0].equals("ship")) {
				Ship s = new Ship();
				s.id = Integer.parseInt(f[1]);
				s.name = f[2];
				s.mmsi = f[3];
				s.imo = f[4];
				s.callSign = f[5];
				s.type = f[6];
				s.status = f[7];
				s.lat = Double.parseDouble(f[8]);
				s.lon = Double.parseDouble(f[9]);
				s.speed = Double.parseDouble(f[10]);
				s.heading = Double.parseDouble(f[11]);
				s.destination = f[12];
				s.country = f[13];
				s.length = Double.parseDouble(f[14]);
				s.draught = Double.parseDouble(f[15]);
				s.eta = f[16];
				s.source = f[17];
				ships.put(s.id, s);
			}
		}
	}

	// ---- movement ------------------------------------------------------------------------------

	/** Number of the latest position report; report HISTORY_REPORTS + 1 is the one made at start. */
	private int currentReport() {
		return HISTORY_REPORTS + 1 + (int) ((System.currentTimeMillis() - startMillis) / REPORT_MILLIS);
	}

	/** Position at report k along the rhumb line of the ship's heading (constant heading), lon in [-180, 180). */
	private static double[] position(Ship s, int k) {
		double dist = s.speed * (k - HISTORY_REPORTS - 1) * REPORT_MILLIS / 3600000.0;
		double delta = dist / EARTH_NM;
		double theta = Math.toRadians(s.heading);
		double phi1 = Math.toRadians(s.lat);
		double phi2 = phi1 + delta * Math.cos(theta);
		double dPsi = Math.log(Math.tan(Math.PI / 4 + phi2 / 2) / Math.tan(Math.PI / 4 + phi1 / 2));
		double q = Math.abs(dPsi) > 1e-12 ? (phi2 - phi1) / dPsi : Math.cos(phi1);
		double lon = s.lon + Math.toDegrees(delta * Math.sin(theta) / q);
		lon = ((lon + 180) % 360 + 360) % 360 - 180;
		return new double[] { Math.toDegrees(phi2), lon };
	}

	private static double distanceNm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_NM * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---- http ----------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			}
			String path = uri.getPath();
			Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
			String route = host.toLowerCase(Locale.ROOT) + path;
			if (route.startsWith(API_HOST + "/photos/") && path.endsWith(".png")) {
				Ship s = ships.get(parseId(path.substring(8, path.length() - 4)));
				if (s == null) {
					send(ex, 404, "text/plain", "not found");
				} else {
					send(ex, 200, "image/png", photo(s));
				}
				return;
			}
			String answer;
			switch (route) {
			case API_HOST + "/APIv2/guest_init":
				answer = "{\"token\":" + q(newToken()) + "}";
				break;
			case API_HOST + "/APIv2/auth":
				answer = ex instanceof HttpsExchange ? auth(form) : error("HTTPS required");
				break;
			case API_HOST + "/app_ios_process_feedback.php":
				answer = feedback(form);
				send(ex, 200, "text/plain; charset=utf-8", answer);
				return;
			case DATA_HOST + "/APIv2/app_signup":
				answer = ex instanceof HttpsExchange ? withToken(form, this::signup) : error("HTTPS required");
				break;
			case DATA_HOST + "/APIv2/marine_data_filter":
				answer = withToken(form, this::dataFilter);
				break;
			case API_HOST + "/APIv2/shipinfo":
				answer = withToken(form, this::shipInfo);
				break;
			case API_HOST + "/APIv2/shiptrail":
				answer = withToken(form, this::shipTrail);
				break;
			case API_HOST + "/APIv2/marine_autocomplete":
				answer = withToken(form, this::autocomplete);
				break;
			case API_HOST + "/APIv2/marine_search":
				answer = withToken(form, this::search);
				break;
			case API_HOST + "/APIv2/nearby_ship":
				answer = withToken(form, this::nearby);
				break;
			default:
				send(ex, 404, "text/plain", "not found");
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", answer);
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** The request's answer when its token was issued here, else an error. */
	private String withToken(Map<String, String> form, Function<Map<String, String>, String> request) {
		return tokens.contains(String.valueOf(form.get("token"))) ? request.apply(form) : error("invalid token");
	}

	private static String readAll(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(name), decode(value));
		}
		return form;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// ---- requests ------------------------------------------------------------------------------

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		tokens.add(sb.toString());
		return sb.toString();
	}

	private String auth(Map<String, String> form) {
		String password = passwords.get(key(form.get("u")));
		if (password == null || !password.equals(form.get("p"))) {
			return "{\"success\":false,\"error\":" + q("Wrong e-mail or password") + "}";
		}
		return "{\"success\":true,\"account_type\":\"free\",\"favorites\":" + favorites() + ",\"token\":" + q(newToken()) + "}";
	}

	private String signup(Map<String, String> form) {
		String email = form.get("email"), password = form.get("password");
		if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
			return error("E-mail and password are required");
		}
		if (passwords.putIfAbsent(key(email), password) != null) {
			return error("This e-mail is already registered");
		}
		return "{\"success\":true,\"token\":" + q(newToken()) + ",\"favorites\":" + favorites() + "}";
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private String favorites() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < areas.size(); i++) {
			Area a = areas.get(i);
			sb.append(i > 0 ? "," : "").append("[").append(i + 1).append(",0,").append(q(a.name)).append(",")
					.append(num(a.lat)).append(",").append(num(a.lon)).append(",").append(num(a.zoom)).append("]");
		}
		return sb.append("]").toString();
	}

	private String dataFilter(Map<String, String> form) {
		String[] p = String.valueOf(form.get("params")).split(",");
		double south, west, north, east;
		try {
			south = Double.parseDouble(p[0]);
			west = Double.parseDouble(p[1]);
			north = Double.parseDouble(p[2]);
			east = Double.parseDouble(p[3]);
		} catch (RuntimeException e) {
			return error("bad params");
		}
		int k = currentReport();
		StringBuilder sb = new StringBuilder("[\"trackerstub 1.0\",").append(System.currentTimeMillis() / 1000);
		for (Ship s : ships.values()) {
			double[] pos = position(s, k);
			boolean inLon = west <= east ? pos[1] >= west && pos[1] <= east : pos[1] >= west || pos[1] <= east;
			if (pos[0] >= south && pos[0] <= north && inLon) {
				sb.append(",[").append(row(s, k, pos)).append("]");
			}
		}
		return sb.append("]").toString();
	}

	/** Row fields 0-14 in the order the app's ship entity reads them. */
	private static String row(Ship s, int k, double[] pos) {
		return s.id + "," + k + ",\"\"," + q(s.mmsi) + "," + q(s.imo) + "," + q(s.callSign) + "," + q(s.name) + ","
				+ q(s.type) + "," + num(pos[0]) + "," + num(pos[1]) + "," + q(num(s.speed)) + "," + q(num(s.heading)) + ","
				+ q(s.status) + "," + q(s.country) + "," + q(s.destination);
	}

	private Ship ship(Map<String, String> form) {
		return ships.get(parseId(form.get("sid")));
	}

	private static Integer parseId(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String shipInfo(Map<String, String> form) {
		Ship s = ship(form);
		if (s == null) {
			return error("unknown ship");
		}
		return "{\"SNAM\":" + q(s.name) + ",\"SCAL\":" + q(s.callSign) + ",\"SDST\":" + q(s.destination) + ",\"SETA\":"
				+ q(s.eta) + ",\"SAY\":" + q(s.country) + ",\"SCGTDEC\":" + q(s.type) + ",\"SUSI\":" + q(s.mmsi) + ",\"SST\":"
				+ q(s.status) + ",\"SSOG\":" + q(num(s.speed)) + ",\"SLEN\":" + q(num(s.length)) + ",\"SDRA\":" + q(num(s.draught))
				+ ",\"LK\":" + q("http://" + API_HOST + "/ship/" + s.id) + ",\"PTTN\":" + q("http://" + API_HOST + "/photos/" + s.id + ".png")
				+ "}";
	}

	private String shipTrail(Map<String, String> form) {
		Ship s = ship(form);
		if (s == null) {
			return error("unknown ship");
		}
		int now = currentReport();
		StringBuilder sb = new StringBuilder("[");
		for (int k = 1; k <= now; k++) {
			double[] pos = position(s, k);
			sb.append(k > 1 ? "," : "").append("[").append(num(pos[0])).append(",").append(num(pos[1])).append(",")
					.append(num(s.heading)).append(",").append(k).append("]");
		}
		return sb.append("]").toString();
	}

	private String autocomplete(Map<String, String> form) {
		String kw = String.valueOf(form.get("keywords")).trim().toLowerCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder("[");
		for (Ship s : ships.values()) {
			if ((s.name + "\n" + s.mmsi + "\n" + s.imo + "\n" + s.callSign).toLowerCase(Locale.ROOT).contains(kw)) {
				sb.append(sb.length() > 1 ? "," : "").append("[\"ship\",").append(q(String.valueOf(s.id))).append(",")
						.append(q(s.mmsi)).append(",").append(q(s.imo)).append(",").append(q(s.name)).append(",")
						.append(q(s.destination)).append("]");
			}
		}
		return sb.append("]").toString();
	}

	private String search(Map<String, String> form) {
		Ship s = ships.get(parseId(String.valueOf(form.get("keywords"))));
		if (s == null) {
			return error("not found");
		}
		double[] pos = position(s, currentReport());
		return "{\"latitude\":" + num(pos[0]) + ",\"longitude\":" + num(pos[1]) + ",\"unique_ID\":" + s.id + ",\"SUSI\":"
				+ q(s.mmsi) + ",\"SIMO\":" + q(s.imo) + "}";
	}

	private String nearby(Map<String, String> form) {
		double lat, lon, radius;
		try {
			lat = Double.parseDouble(form.get("lat"));
			lon = Double.parseDouble(form.get("lon"));
			radius = Double.parseDouble(form.get("radius"));
		} catch (RuntimeException e) {
			return error("bad params");
		}
		int k = currentReport();
		List<double[]> found = new ArrayList<double[]>();
		for (Ship s : ships.values()) {
			double[] pos = position(s, k);
			double d = distanceNm(lat, lon, pos[0], pos[1]);
			if (d <= radius) {
				found.add(new double[] { s.id, d, pos[0], pos[1] });
			}
		}
		found.sort((a, b) -> Double.compare(a[1], b[1]));
		StringBuilder sb = new StringBuilder("[");
		for (double[] f : found) {
			Ship s = ships.get((int) f[0]);
			sb.append(sb.length() > 1 ? "," : "").append("[").append(row(s, k, new double[] { f[2], f[3] })).append(",")
					.append(q(s.source)).append(",").append(q(String.format(Locale.ROOT, "%.2f", f[1]))).append("]");
		}
		return sb.append("]").toString();
	}

	private String feedback(Map<String, String> form) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		StringBuilder line = new StringBuilder("Feedback:");
		for (String name : new String[] { "name", "email", "app", "version", "feedback" }) {
			String value = form.containsKey(name) ? form.get(name) : "";
			item.put(name, value);
			line.append(" ").append(name).append("=").append(q(value));
		}
		feedback.add(item);
		System.out.println(line);
		return "ok";
	}

	// ---- photo --------------------------------------------------------------------------------

	private static byte[] photo(Ship s) throws IOException {
		BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((s.id * 0.137f) % 1f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- json ----------------------------------------------------------------------------------

	private static String error(String text) {
		return "{\"error\":" + q(text) + "}";
	}

	private static String num(double d) {
		String s = String.format(Locale.ROOT, "%.5f", d);
		s = s.replaceAll("0+$", "");
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append("\"").toString();
	}
}
