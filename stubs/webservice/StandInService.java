package webservice;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's web service on host service.example, called by MeitServiceClient. It
 * answers the client's paths with the JSON its parsers read, and keeps users, their pictures and
 * test results in memory, empty at each start. It listens on 127.0.0.1:80, since the app's URLs
 * carry no port, and on 127.0.0.1:443 for its https URLs (login and signup), with the self-signed
 * certificate for service.example in KEYSTORE; stubs/hosts maps service.example there.
 */
public class StandInService {

	/**
	 * A signed-up user. picture holds the decoded image, or null without one.
	 */
	static class User {
		String id, socialId, name, email, password, loginFrom;
		byte[] picture;
	}

	/**
	 * A posted test result. latitude and longitude stay null when the answers carried no
	 * location.
	 */
	public static class Result {
		public String id, socialId, nTest, date;
		public int score;
		public double time;
		public Double latitude, longitude;
		public boolean appear;
	}

	static final String HOST = "http://service.example";
	static final int MAX_SCORE = 130;
	static final JsonFactory JSON = new JsonFactory();

	/**
	 * Generated once with keytool (PKCS12, 100 years, SAN dns:service.example); the app's JVM
	 * trusts it through -Djavax.net.ssl.trustStore (surefire's argLine).
	 */
	static final String KEYSTORE = "stubs/service.example.p12";
	static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

	private static HttpServer server;
	private static HttpsServer secureServer;
	private static final List<User> users = new ArrayList<User>();
	/**
	 * Every result posted since the start, oldest first.
	 */
	public static final List<Result> results = new ArrayList<Result>();

	public static void main(String[] args) throws IOException {
		start();
	}

	/**
	 * Starts the service over HTTP and HTTPS, unless it already runs in this JVM, and returns its
	 * HTTP server.
	 */
	public static synchronized HttpServer start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StandInService::handle);
			server.start();
			secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			secureServer.createContext("/", StandInService::handle);
			secureServer.start();
		}
		return server;
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEYSTORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Stops the service and forgets its data.
	 */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			if (secureServer != null) {
				secureServer.stop(0);
				secureServer = null;
			}
			users.clear();
			results.clear();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] p = path.split("/");
		String last = p[p.length - 1];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JsonGenerator g = JSON.createGenerator(out);
		try {
			if (path.equals("/apps/meit_api/users")) {
				signup(g, read(ex));
			} else if (path.equals("/apps/meit_api/users/login")) {
				Map<String, String> f = read(ex);
				User u = findUser(f.get("email"));
				if (u != null && u.password.equals(f.get("password"))) {
					writeUser(g, u);
				} else {
					writeError(g, "ERROR_LOG_USER");
				}
			} else if (path.equals("/apis/meit/v13/tests")) {
				postTest(g, read(ex));
			} else if (path.startsWith("/apps/meit_api/tests/update/")) {
				Result r = findResult(last);
				if (r != null) {
					r.appear = true;
					g.writeStartObject();
					g.writeEndObject();
				} else {
					writeError(g, "ERROR_QUERY");
				}
			} else if (path.startsWith("/apis/meit/v14/tests/info/")) {
				testsInfo(g, last);
			} else if (path.startsWith("/apps/meit_api/maxResult/")) {
				maxResults(g, last);
			} else if (path.equals("/apps/meit_api/classification")) {
				ranking(g, null, null);
			} else if (path.startsWith("/apis/meit/v14/classificationAll/")) {
				ranking(g, p[5], null);
			} else if (path.startsWith("/apis/meit/v14/classificationFriends/")) {
				ranking(g, p[5], p[6]);
			} else if (path.startsWith("/pictures/") && findUser(last) != null
					&& findUser(last).picture != null) {
				out.write(findUser(last).picture);
			} else if (path.startsWith("/apps/meit/")) {
				out.write(asset(last));
			} else {
				throw new NoSuchFileException(path);
			}
			g.close();
			ex.sendResponseHeaders(200, out.size());
			ex.getResponseBody().write(out.toByteArray());
		} catch (NoSuchFileException e) {
			ex.sendResponseHeaders(404, -1);
		}
		ex.close();
	}

	/**
	 * Reads the request's JSON object into its fields' values, as text.
	 */
	private static Map<String, String> read(HttpExchange ex) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		JsonParser jp = JSON.createParser(ex.getRequestBody());
		while (jp.nextToken() != null) {
			if (jp.currentToken() == JsonToken.FIELD_NAME) {
				String name = jp.currentName();
				jp.nextToken();
				result.put(name, jp.getValueAsString());
			}
		}
		return result;
	}

	/**
	 * A Facebook user's picture is a URL, so none is stored for them; any other user's picture is
	 * base64, with line breaks.
	 */
	private static void signup(JsonGenerator g, Map<String, String> f) throws IOException {
		User u = new User();
		u.name = f.getOrDefault("name", "");
		u.email = f.getOrDefault("email", "");
		u.password = f.getOrDefault("password", "");
		u.loginFrom = f.get("loginFrom");
		boolean facebook = "FB".equalsIgnoreCase(u.loginFrom);
		String picture = f.getOrDefault("picture", "");
		if (u.name.isEmpty() || u.email.isEmpty() || !facebook && u.password.isEmpty()) {
			writeError(g, "ERROR_UNDEF_VARIABLE");
			return;
		}
		if (findUser(u.email) != null) {
			writeError(g, "ERROR_USER_ALREADY_EXISTS");
			return;
		}
		if (!facebook && !picture.isEmpty()) {
			try {
				u.picture = Base64.getDecoder().decode(picture.replaceAll("\\s", ""));
			} catch (IllegalArgumentException e) {
				writeError(g, "ERROR_INSERT_PIC");
				return;
			}
		}
		u.id = Integer.toString(users.size() + 1);
		// Hex only: a picture URL carries the social id, and the app's image cache takes keys of
		// [a-z0-9_], 64 characters at most.
		u.socialId = facebook ? f.get("facebookID") : UUID.randomUUID().toString().replace("-", "");
		users.add(u);
		writeUser(g, u);
	}

	/**
	 * The score sums the answer fields (p1, p2-0, p3-1a...), up to MAX_SCORE; the time sums the
	 * t fields, in seconds.
	 */
	private static void postTest(JsonGenerator g, Map<String, String> f) throws IOException {
		Result r = new Result();
		for (Map.Entry<String, String> e : f.entrySet()) {
			if (e.getKey().matches("p\\d.*")) {
				r.score += Integer.parseInt(e.getValue());
			} else if (e.getKey().matches("t\\d+")) {
				r.time += Double.parseDouble(e.getValue());
			}
		}
		r.score = Math.min(r.score, MAX_SCORE);
		r.id = Integer.toString(results.size() + 1);
		r.socialId = f.get("social_id");
		r.nTest = f.get("nTest");
		r.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		r.appear = "1".equals(f.get("appear"));
		if (f.containsKey("latitude")) {
			r.latitude = Double.valueOf(f.get("latitude"));
			r.longitude = Double.valueOf(f.get("longitude"));
		}
		results.add(r);
		g.writeStartObject();
		g.writeNumberField("resultado", r.score);
		g.writeStringField("id_test", r.id);
		g.writeEndObject();
	}

	/**
	 * The user's results, newest first; average is over every result of the same test.
	 */
	private static void testsInfo(JsonGenerator g, String socialId) throws IOException {
		g.writeStartArray();
		for (int i = results.size() - 1; i >= 0; i--) {
			Result r = results.get(i);
			if (socialId.equals(r.socialId)) {
				double sum = 0;
				int count = 0;
				for (Result other : results) {
					if (other.nTest.equals(r.nTest)) {
						sum += other.score;
						count++;
					}
				}
				g.writeStartObject();
				g.writeStringField("id", r.id);
				g.writeStringField("date", r.date);
				g.writeNumberField("result", r.score);
				g.writeStringField("test_number", r.nTest);
				g.writeNumberField("average", sum / count);
				g.writeNumberField("timeT", r.time);
				g.writeEndObject();
			}
		}
		g.writeEndArray();
	}

	private static void maxResults(JsonGenerator g, String socialId) throws IOException {
		Map<String, Integer> max = new LinkedHashMap<String, Integer>();
		for (Result r : results) {
			if (socialId.equals(r.socialId)) {
				max.merge(r.nTest, r.score, Math::max);
			}
		}
		g.writeStartArray();
		for (Map.Entry<String, Integer> e : max.entrySet()) {
			g.writeStartObject();
			g.writeStringField("test_number", e.getKey());
			g.writeNumberField("maxResult", e.getValue());
			g.writeEndObject();
		}
		g.writeEndArray();
	}

	/**
	 * One row per user, with that user's best result among those that appear, best first. A null
	 * test ranks all tests; with a caller, only the caller and the Facebook users are ranked,
	 * since no friend list exists here.
	 */
	private static void ranking(JsonGenerator g, String test, String caller) throws IOException {
		Map<User, Result> best = new LinkedHashMap<User, Result>();
		for (Result r : results) {
			User u = findUser(r.socialId);
			if (r.appear && u != null && (test == null || test.equals(r.nTest))
					&& (caller == null || caller.equals(u.socialId) || "FB".equalsIgnoreCase(u.loginFrom))
					&& (!best.containsKey(u) || best.get(u).score < r.score)) {
				best.put(u, r);
			}
		}
		List<Map.Entry<User, Result>> rows = new ArrayList<Map.Entry<User, Result>>(best.entrySet());
		rows.sort((a, b) -> b.getValue().score - a.getValue().score);
		g.writeStartArray();
		for (Map.Entry<User, Result> row : rows) {
			User u = row.getKey();
			g.writeStartObject();
			g.writeStringField("id", u.id);
			g.writeStringField("name", u.name);
			g.writeNumberField("result", row.getValue().score);
			g.writeStringField("social_id", u.socialId);
			g.writeStringField("picture", u.picture == null ? "" : HOST + "/pictures/" + u.socialId);
			g.writeEndObject();
		}
		g.writeEndArray();
	}

	/**
	 * The app's own assets, from src/main/assets or the directory named by the system property
	 * webservice.assets. The test definition is test 1; the English one serves when no Spanish one
	 * exists.
	 */
	private static byte[] asset(String name) throws IOException {
		File dir = new File(System.getProperty("webservice.assets", "src/main/assets"));
		File file = new File(dir, name.replace("preguntastest", "test1"));
		if (!file.exists() && name.startsWith("preguntastest")) {
			file = new File(dir, "test1_en.plist");
		}
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Finds a user by email, ignoring case, or by social id.
	 */
	private static User findUser(String key) {
		for (User u : users) {
			if (key.equalsIgnoreCase(u.email) || key.equals(u.socialId)) {
				return u;
			}
		}
		return null;
	}

	private static Result findResult(String id) {
		for (Result r : results) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static void writeUser(JsonGenerator g, User u) throws IOException {
		g.writeStartObject();
		g.writeStringField("id", u.id);
		g.writeStringField("social_id", u.socialId);
		g.writeStringField("name", u.name);
		g.writeStringField("loginFrom", u.loginFrom);
		g.writeEndObject();
	}

	private static void writeError(JsonGenerator g, String code) throws IOException {
		g.writeStartObject();
		g.writeStringField("error", code);
		g.writeEndObject();
	}
}
