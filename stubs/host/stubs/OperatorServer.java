/*
 * Stand-in for the operator's servers, which can't be reached from here: the captive portal and
 * WISPr gateway (utils.portal.example), the account site (account.hotspot.example, and
 * local.hotspot.example on the hotspot), the service pages and hotspot directory
 * (service.hotspot.example) and the reporting server (reporting.example). One small HTTP server on
 * port 80, the port the app's URLs use, that also answers HTTPS on port 443 (the reporting URL and
 * the account site's logins);
 * stubs/hosts points the host names at it. It works from its data files,
 * stubs/data/accounts.csv and stubs/data/hotspots.csv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class OperatorServer {

	public static final int PORT = 80;
	public static final int HTTPS_PORT = 443;
	static final String PORTAL = "http://utils.portal.example";

	private static OperatorServer sServer;

	private final HttpServer m_server;
	private final List<String[]> m_accounts;
	private final List<String[]> m_hotspots;

	// Captive portal: the login of the client that is logged in, null while none is
	private volatile String m_portalUser;
	// Web-form login: view state -> event validation of the forms sent
	private final Map<String, String> m_webForms = new ConcurrentHashMap<String, String>();
	// Account site: session cookie -> login
	private final Map<String, String> m_accountSessions = new ConcurrentHashMap<String, String>();
	// Reporting: "appid/name" -> count
	private final Map<String, Long> m_reported = new ConcurrentHashMap<String, Long>();

	public static synchronized OperatorServer start() throws IOException {
		if (sServer == null) {
			sServer = new OperatorServer(new File("stubs/data"), PORT);
		}
		return sServer;
	}

	OperatorServer(File data, int port) throws IOException {
		m_accounts = readCsv(new File(data, "accounts.csv"));
		m_hotspots = readCsv(new File(data, "hotspots.csv"));
		HttpHandler handler = exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString());
			}
		};
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", handler);
		m_server.start();
		// The https of the reporting server and the account site, with the key pair that stubs/test.sh makes (javax.net.ssl.keyStore)
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
		try {
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		https.createContext("/", handler);
		https.start();
	}

	/** The count that the reporting server holds for an app id and an event name. */
	public long reportedCount(String appId, String name) {
		Long count = m_reported.get(appId + "/" + name);
		return count == null ? 0 : count;
	}

	/** The login that the captive portal lets through, null while no client is logged in. */
	public String portalUser() {
		return m_portalUser;
	}

	/** Ends every session, as a new day on the operator's side. */
	public void reset() {
		m_portalUser = null;
		m_accountSessions.clear();
		m_reported.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);

		if (path.equals("/sync.php")) {
			report(exchange);
		} else if (host.equals("utils.portal.example")) {
			portal(exchange, path, params);
		} else if (host.equals("account.hotspot.example") || host.equals("local.hotspot.example")) {
			accountSite(exchange, path, params);
		} else if (host.equals("service.hotspot.example")) {
			servicePages(exchange, path, params);
		} else {
			send(exchange, 404, "text/plain", "Unknown host " + host);
		}
	}

	// ---- captive portal and WISPr 1.0 gateway

	private void portal(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if (path.equals("/wispr/login") && exchange.getRequestMethod().equals("POST")) {
			String[] account = account(params.get("UserName"));
			if (account == null) {
				send(exchange, 200, "text/html", wispr("AuthenticationReply", 120, 100,
						"<ReplyMessage>user not found</ReplyMessage>"));
			} else if (!account[1].equals(params.get("Password"))) {
				send(exchange, 200, "text/html", wispr("AuthenticationReply", 120, 100,
						"<ReplyMessage>invalid username or password</ReplyMessage>"));
			} else {
				m_portalUser = account[0];
				send(exchange, 200, "text/html", wispr("AuthenticationReply", 120, 50,
						"<ReplyMessage>Authentication success</ReplyMessage>"
								+ "<LogoffURL>" + PORTAL + "/wispr/logoff</LogoffURL>"));
			}
		} else if (path.equals("/wispr/logoff")) {
			m_portalUser = null;
			send(exchange, 200, "text/html", wispr("LogoffReply", 130, 150, ""));
		} else if (path.equals("/wispr/abort")) {
			m_portalUser = null;
			send(exchange, 200, "text/html", wispr("AbortLoginReply", 150, 151, ""));
		} else if (path.equals("/web/login.aspx")) {
			webLogin(exchange, params);
		} else if (m_portalUser == null) {
			send(exchange, 200, "text/html", wispr("Redirect", 100, 0,
					"<AccessProcedure>1.0</AccessProcedure>"
							+ "<AccessLocation>hotspot</AccessLocation>"
							+ "<LocationName>Hotspot</LocationName>"
							+ "<LoginURL>" + PORTAL + "/wispr/login</LoginURL>"
							+ "<AbortLoginURL>" + PORTAL + "/wispr/abort</AbortLoginURL>"));
		} else {
			send(exchange, 200, "text/html", page("Connected", "You are connected."));
		}
	}

	// The portal's web-form login: the form's hidden fields must come back with the credentials
	private void webLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (exchange.getRequestMethod().equals("POST")) {
			String[] account = account(params.get("txtUsername"));
			String validation = m_webForms.remove(params.getOrDefault("__VIEWSTATE", ""));
			if (account != null && account[1].equals(params.get("txtPassword"))
					&& validation != null && validation.equals(params.get("__EVENTVALIDATION"))) {
				m_portalUser = account[0];
				send(exchange, 200, "text/html", page("Connected", "You are connected."));
				return;
			}
		}
		String viewState = UUID.randomUUID().toString();
		String validation = UUID.randomUUID().toString();
		m_webForms.put(viewState, validation);
		send(exchange, 200, "text/html", page("Hotspot", "<form name=\"form1\" method=\"post\" action=\"login.aspx\" id=\"form1\">"
				+ "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\" />"
				+ "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"" + validation + "\" />"
				+ "<input name=\"txtUsername\" type=\"text\" /><input name=\"txtPassword\" type=\"password\" /></form>"));
	}

	private static String wispr(String element, int messageType, int responseCode, String fields) {
		return "<html><head><title>Hotspot</title></head><body>\n<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<" + element + "><MessageType>" + messageType + "</MessageType>"
				+ "<ResponseCode>" + responseCode + "</ResponseCode>" + fields + "</" + element + ">"
				+ "</WISPAccessGatewayParam>-->\n</body></html>";
	}

	// ---- account site

	private void accountSite(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if (path.equals("/mobile/account.php")) {
			String[] account = checkedAccount(params);
			if (account == null) {
				send(exchange, 403, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>invalid username or password</error>");
			} else {
				send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><account>"
						+ "<login>" + xml(account[0]) + "</login><name>" + xml(account[2]) + "</name>"
						+ "<firstname>" + xml(account[3]) + "</firstname>"
						+ "<sessionexpire>" + xml(account[4]) + "</sessionexpire></account>");
			}
			return;
		}
		if (exchange.getRequestMethod().equals("POST") && "1".equals(params.get("send"))) {
			String[] account = checkedAccount(params);
			if (account == null) {
				send(exchange, 200, "text/html", page("Mon compte", "Identifiant ou mot de passe incorrect."));
				return;
			}
			String session = UUID.randomUUID().toString();
			m_accountSessions.put(session, account[0]);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
			send(exchange, 200, "text/html", page("Mon compte", "Bienvenue " + xml(account[3] + " " + account[2])));
			return;
		}
		String login = m_accountSessions.get(cookie(exchange, "session"));
		if (login == null) {
			send(exchange, 200, "text/html", page("Mon compte",
					"<form method=\"post\" action=\"/mobile/index.php\"><input name=\"uname\"/>"
							+ "<input name=\"upass\" type=\"password\"/><input type=\"hidden\" name=\"send\" value=\"1\"/></form>"));
		} else if (path.equals("/mobile/") || path.equals("/mobile/index.php")) {
			send(exchange, 200, "text/html", page("Mon compte", "Compte " + xml(login)));
		} else if (path.equals("/mobile/recharge.php")) {
			send(exchange, 200, "text/html", page("Recharger mon cr&eacute;dit", "Compte " + xml(login)));
		} else if (path.equals("/mobile/free_recharge.php")) {
			send(exchange, 200, "text/html", page("Recharge gratuite", "Compte " + xml(login)));
		} else {
			send(exchange, 404, "text/html", page("Introuvable", path));
		}
	}

	private String[] checkedAccount(Map<String, String> params) {
		String[] account = account(params.get("uname"));
		return account != null && account[1].equals(params.get("upass")) ? account : null;
	}

	private String[] account(String login) {
		for (String[] account : m_accounts) {
			if (account[0].equals(login)) {
				return account;
			}
		}
		return null;
	}

	// ---- service pages and hotspot directory

	private void servicePages(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		String number = params.getOrDefault("msisdn", "");
		if (path.equals("/mobile/register.html") || path.equals("/new_registration/register.php") && number.isEmpty()) {
			send(exchange, 200, "text/html", page("Cr&eacute;er un compte", "<form method=\"post\" action=\"/new_registration/register.php\">"
					+ "<input name=\"msisdn\"/><input name=\"email\"/></form>"));
		} else if (path.equals("/new_registration/register.php")) {
			send(exchange, 200, "text/html", page("Cr&eacute;er un compte", "Compte cr&eacute;&eacute; pour le " + xml(number) + "."));
		} else if (path.equals("/mobile/password.html")) {
			send(exchange, 200, "text/html", page("Mot de passe oubli&eacute;",
					"<form method=\"post\"><input name=\"msisdn\"/></form>"));
		} else if (path.equals("/mobile/hotspots.php")) {
			send(exchange, 200, "application/json", hotspots(params));
		} else {
			send(exchange, 404, "text/html", page("Introuvable", path));
		}
	}

	// The hotspots inside the posted bounds, nearest to the region's centre first, at most ?hotspots=N
	private String hotspots(Map<String, String> params) {
		double latMin = Double.parseDouble(params.get("latmin"));
		double latMax = Double.parseDouble(params.get("latmax"));
		double lngMin = Double.parseDouble(params.get("longmin"));
		double lngMax = Double.parseDouble(params.get("longmax"));
		int max = params.containsKey("hotspots") ? Integer.parseInt(params.get("hotspots")) : Integer.MAX_VALUE;
		double centreLat = (latMin + latMax) / 2;
		double centreLng = (lngMin + lngMax) / 2;

		List<Object[]> found = new ArrayList<Object[]>();
		for (String[] hotspot : m_hotspots) {
			double lat = Double.parseDouble(hotspot[7]);
			double lng = Double.parseDouble(hotspot[8]);
			if (lat >= latMin && lat <= latMax && lng >= lngMin && lng <= lngMax) {
				found.add(new Object[] { distanceKm(centreLat, centreLng, lat, lng), hotspot });
			}
		}
		Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));

		StringBuilder json = new StringBuilder("{");
		String[] fields = { "Name", "Address1", "Address2", "City", "Zip Code", "State", "Restricted Access" };
		for (int i = 0; i < found.size() && i < max; i++) {
			String[] hotspot = (String[]) found.get(i)[1];
			json.append(i == 0 ? "" : ",").append('"').append(i).append("\":{");
			for (int f = 0; f < fields.length; f++) {
				json.append('"').append(fields[f]).append("\":\"").append(hotspot[f].replace("\"", "\\\"")).append("\",");
			}
			json.append("\"Latitude\":").append(hotspot[7]).append(",\"Longitude\":").append(hotspot[8])
					.append(",\"Distance\":").append(String.format(Locale.ROOT, "%.3f", (Double) found.get(i)[0])).append('}');
		}
		return json.append('}').toString();
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- reporting server

	// Adds up the posted counts per app id and event name: appid=ID&name=N1&count=C1&name=N2&count=C2...
	private void report(HttpExchange exchange) throws IOException {
		List<String[]> pairs = pairs(body(exchange));
		String appId = null;
		List<String> names = new ArrayList<String>();
		List<Long> counts = new ArrayList<Long>();
		for (String[] pair : pairs) {
			if (pair[0].equals("appid")) {
				appId = pair[1];
			} else if (pair[0].equals("name")) {
				names.add(pair[1]);
			} else if (pair[0].equals("count")) {
				counts.add(Long.parseLong(pair[1]));
			}
		}
		if (appId == null || names.size() != counts.size()) {
			send(exchange, 400, "text/plain", "Bad report");
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			m_reported.merge(appId + "/" + names.get(i), counts.get(i), Long::sum);
		}
		send(exchange, 200, "text/plain", "OK");
	}

	// ---- HTTP plumbing

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String cookie(HttpExchange exchange, String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] pair = part.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(name)) {
						return pair[1];
					}
				}
			}
		}
		return "";
	}

	private static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	// The query's and the form body's parameters
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		List<String[]> pairs = pairs(query == null ? "" : query);
		if (exchange.getRequestMethod().equals("POST") && !exchange.getRequestURI().getPath().equals("/sync.php")) {
			pairs.addAll(pairs(body(exchange)));
		}
		for (String[] pair : pairs) {
			params.put(pair[0], pair[1]);
		}
		return params;
	}

	private static List<String[]> pairs(String text) {
		List<String[]> pairs = new ArrayList<String[]>();
		for (String part : text.split("&")) {
			if (!part.isEmpty()) {
				String[] pair = part.split("=", 2);
				pairs.add(new String[] { URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "" });
			}
		}
		return pairs;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// The rows of a data file, after its header line, split at ";"
	static List<String[]> readCsv(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (!line.trim().isEmpty()) {
				rows.add(line.split(";", -1));
			}
		}
		return rows;
	}
}
