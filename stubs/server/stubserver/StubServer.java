package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement of the app's servers for tests and the start command: the SOAP web service (.asmx)
 * and the "mobile manager" file server, on 127.0.0.1 at the port of -Dhttp.proxyPort (18080).
 * The app reaches it through Java's proxy setting, so the URLs in the code stay as they are:
 * a POST with a SOAPAction header is a web-service call, answered by the method registered under
 * that name; any GET serves stubs/server/data/www/{host}{path}.
 */
public class StubServer {

	/** A web method: gets the SOAP properties (ParasXml, ValidateData...), returns the Result text. */
	public interface Method {
		String call(Map<String, String> props) throws Exception;
	}

	public static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));
	private static final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	private static HttpServer server;

	public static void register(String name, Method m) {
		methods.put(name, m);
	}

	/** Starts the server once per JVM and seeds the store; later calls only reseed. */
	public static synchronized void start() throws Exception {
		if (server == null) {
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				throw new IllegalStateException("port " + port + " is taken", e);
			}
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newFixedThreadPool(8));
			server.start();
		}
		reset();
	}

	/** Reloads every store from stubs/server/data. */
	public static synchronized void reset() throws Exception {
		methods.clear();
		UserService.seed();
		NewsService.seed();
		OrgService.seed();
		TodoService.seed();
		ScheduleService.seed();
		MailService.seed();
		InfoService.seed();
		FrameService.seed();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:" + System.getProperty("http.proxyPort", "18080"));
	}

	private static void handle(HttpExchange ex) {
		try {
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			if ("POST".equals(ex.getRequestMethod()) && action != null) {
				soap(ex, action.replace("\"", ""));
			} else {
				file(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void soap(HttpExchange ex, String action) throws Exception {
		String name = action.substring(action.lastIndexOf('/') + 1);
		Method m = methods.get(name);
		if (m == null) {
			send(ex, 404, "text/plain", ("no method " + name).getBytes("UTF-8"));
			return;
		}
		Element body = parse(new String(readAll(ex.getRequestBody()), "UTF-8"));
		Element call = (Element) body.getElementsByTagNameNS("*", name).item(0);
		if (call == null)
			call = (Element) body.getElementsByTagName(name).item(0);
		Map<String, String> props = new LinkedHashMap<String, String>();
		NodeList nl = call.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				props.put(nl.item(i).getLocalName() != null ? nl.item(i).getLocalName() : nl.item(i).getNodeName(),
						nl.item(i).getTextContent());
		}
		String result = m.call(props);
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + Reply.esc(result) + "</" + name
				+ "Result></" + name + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", reply.getBytes("UTF-8"));
	}

	private static void file(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		File f = new File(new File(DATA, "www/" + host), uri.getPath());
		if (!f.isFile() || uri.getPath().contains("..")) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	/** Reads a JSON array of records from stubs/server/data/{file}. */
	public static <T> List<T> load(String file, Class<T[]> type) throws Exception {
		String json = new String(Files.readAllBytes(new File(DATA, file).toPath()), "UTF-8");
		return new ArrayList<T>(Arrays.asList(new Gson().fromJson(json, type)));
	}

	/** Parses XML from a string (ParasXml declares gb2312 but travels as text). */
	public static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** Text of the first element with that name under e, "" when absent. */
	public static String text(Element e, String name) {
		NodeList nl = e.getElementsByTagName(name);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
