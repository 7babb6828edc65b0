/*
 * Stand-in for the app's cloud server (the "MyE" service at server_address:server_port that the app
 * talks to, and that in turn commands the home gateways). It is not the real server: it answers each
 * request path from a JSON file of a data folder, sets a session cookie on /login, and records every
 * request so tests can check what the app sent.
 *
 * Request /some_path (GET query or form-encoded POST body, UTF-8) is answered with:
 *   - the reply a test set with reply("/some_path", json), if any;
 *   - else the file dataDir/some_path.json;
 *   - else, if dataDir/some_path exists as another file (e.g. an .apk download), its bytes;
 *   - else {"result":1}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayServer
{
	public static final String LOGIN_PATH = "/login";

	private static final String COOKIE_NAME = "JSESSIONID";

	private static final String DEFAULT_REPLY = "{\"result\":1}";

	/** One request as the server received it. */
	public static class Request
	{
		public final String path;

		public final Map<String, String> params;

		/** Whether the request carried a session cookie issued by this server's login. */
		public final boolean session;

		Request(String path, Map<String, String> params, boolean session)
		{
			this.path = path;
			this.params = params;
			this.session = session;
		}

		@Override
		public String toString()
		{
			return path + " " + params + (session ? " (session)" : "");
		}
	}

	private final HttpServer server;

	private final ExecutorService executor;

	private final File dataDir;

	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	private final Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());

	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

	private final SecureRandom random = new SecureRandom();

	private GatewayServer(int port, File dataDir) throws IOException
	{
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) answering from dataDir. */
	public static GatewayServer start(int port, File dataDir)
	{
		try
		{
			GatewayServer gatewayServer = new GatewayServer(port, dataDir);
			gatewayServer.server.start();
			return gatewayServer;
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot start the stub server on port " + port, e);
		}
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	/** Sets the reply for a path, taking precedence over the data folder; null clears it. */
	public void reply(String path, String json)
	{
		if (json == null)
		{
			replies.remove(path);
		}
		else
		{
			replies.put(path, json);
		}
	}

	/** A copy of the requests received so far, oldest first. */
	public List<Request> requests()
	{
		synchronized (requests)
		{
			return new ArrayList<Request>(requests);
		}
	}

	/** The latest request to the path, or null. */
	public Request last(String path)
	{
		synchronized (requests)
		{
			for (int i = requests.size() - 1; i >= 0; i--)
			{
				if (requests.get(i).path.equals(path))
				{
					return requests.get(i);
				}
			}
		}
		return null;
	}

	public void clear()
	{
		requests.clear();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();

			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

			String cookie = sessionCookie(exchange.getRequestHeaders().get("Cookie"));
			boolean session = cookie != null && sessions.contains(cookie);

			if (LOGIN_PATH.equals(path))
			{
				byte[] bytes = new byte[16];
				random.nextBytes(bytes);
				StringBuilder id = new StringBuilder();
				for (byte b : bytes)
				{
					id.append(String.format("%02X", b));
				}
				sessions.add(id.toString());
				exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + id + "; Path=/");
			}

			String contentType = "application/json; charset=UTF-8";
			byte[] body;
			String json = replies.get(path);
			File jsonFile = dataFile(path + ".json");
			File otherFile = dataFile(path);
			if (json != null)
			{
				body = json.getBytes(StandardCharsets.UTF_8);
			}
			else if (jsonFile != null && jsonFile.isFile())
			{
				body = Files.readAllBytes(jsonFile.toPath());
			}
			else if (otherFile != null && otherFile.isFile() && !otherFile.getName().endsWith(".json"))
			{
				body = Files.readAllBytes(otherFile.toPath());
				String guessed = Files.probeContentType(otherFile.toPath());
				contentType = guessed != null ? guessed : "application/octet-stream";
			}
			else
			{
				body = DEFAULT_REPLY.getBytes(StandardCharsets.UTF_8);
			}

			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
			// Recorded once answered, so a test that sees the request knows its reply is on the way.
			requests.add(new Request(path, params, session));
		}
		finally
		{
			exchange.close();
		}
	}

	/** The file for a request path inside the data folder, or null if the path leaves it. */
	private File dataFile(String path) throws IOException
	{
		String name = path.startsWith("/") ? path.substring(1) : path;
		if (name.isEmpty() || name.equals(".json"))
		{
			return null;
		}
		File file = new File(dataDir, name);
		if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator))
		{
			return null;
		}
		return file;
	}

	private static String sessionCookie(List<String> headers)
	{
		if (headers == null)
		{
			return null;
		}
		for (String header : headers)
		{
			for (String part : header.split(";"))
			{
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE_NAME))
				{
					return pair[1];
				}
			}
		}
		return null;
	}

	private static void parseForm(String form, Map<String, String> params)
	{
		if (form == null || form.isEmpty())
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Usage: GatewayServer [port] [dataDir]; prints the port it listens on and runs until killed. */
	public static void main(String[] args) throws InterruptedException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		final GatewayServer gatewayServer = start(port, dataDir);
		System.out.println(gatewayServer.port());
		System.out.flush();
		Runtime.getRuntime().addShutdownHook(new Thread(gatewayServer::stop));
		new CountDownLatch(1).await();
	}
}
