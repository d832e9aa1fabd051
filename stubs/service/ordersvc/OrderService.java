/*
 * Stand-in for the restaurant's order service, the SOAP web service at http://svc-host.example/webdlayer2/ and
 * http://tablehost.example/webdlayer2/, which can't be had here. A small HTTP server on this machine that answers the
 * app's calls in the .NET style, from state that it loads from a data file (stubs/orders.txt) and changes as the calls
 * ask. start() points the JVM's standard http.proxyHost/http.proxyPort at it, so the app's URLs stay as they are.
 */
package ordersvc;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class OrderService implements HttpHandler {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The data file's records by kind (user, table, order, item, msg), each the line's fields split by '|'. */
    final Map<String, List<String[]>> data = new HashMap<>();

    public OrderService(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", -1);
            data.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
        }
    }

    /** Serves the data file on a free port of this machine and points the JVM's HTTP proxy at it. */
    public static HttpServer start(Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new OrderService(dataFile));
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return server;
    }

    List<String[]> all(String kind) {
        return data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    String[] find(String kind, String key) {
        for (String[] record : all(kind))
            if (record[1].equals(key)) return record;
        throw new IllegalArgumentException("no " + kind + " " + key);
    }

    List<String[]> openOrders(String tbl) {
        List<String[]> orders = new ArrayList<>();
        for (String[] o : all("order"))
            if (o[2].equals(tbl) && o[6].equals("open")) orders.add(o);
        return orders;
    }

    static String orNo(String s) {
        return s.isEmpty() ? "no" : s;
    }

    /** The rows that a call answers, or null for a call that answers nothing. */
    synchronized List<String> answer(String method, Map<String, String> p) {
        List<String> rows = new ArrayList<>();
        switch (method) {
            case "mo_login":
                for (String[] u : all("user"))
                    if (u[1].equals(p.get("username")) && u[2].equals(p.get("Password"))) return List.of(u[3], u[4], u[5]);
                return List.of("0");
            case "mo_get_per":
                for (String[] u : all("user"))
                    if (u[3].equals(p.get("usernum"))) return List.of("yes");
                return List.of("no");
            case "get_tbls":
                for (String[] t : all("table")) rows.add(t[1] + "," + t[2]);
                return rows;
            case "get_msgs":
                List<String[]> msgs = new ArrayList<>(all("msg"));
                msgs.sort(Comparator.comparing((String[] m) -> Integer.valueOf(m[1])).reversed());
                for (String[] m : msgs)
                    if (m[5].equals("0")) rows.add(String.join(",", m[1], m[2], m[3], m[4]));
                return rows;
            case "set_msg_seen":
                find("msg", p.get("id"))[5] = "1";
                return null;
            case "clear_tbl":
                find("table", p.get("tbl"))[2] = "1";
                return null;
            case "mo_get_orders":
                for (String[] o : openOrders(p.get("tbl"))) rows.add(String.join(",", o[1], orNo(o[3]), orNo(o[4]), o[5]));
                return rows;
            case "mo_get_order_details2":
                for (String[] o : openOrders(p.get("tbl")))
                    for (String[] i : all("item"))
                        if (i[1].equals(o[1])) rows.add(String.join(",", i[1], i[2], i[3], i[4], i[5]));
                return rows;
            case "mo_finish_order":
                find("order", p.get("transact"))[6] = "finished by " + p.get("userid");
                return null;
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    /** The parameters of the request's method element, by name. */
    static Map<String, String> parameters(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node method = factory.newDocumentBuilder().parse(body).getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
        while (method.getNodeType() != Node.ELEMENT_NODE) method = method.getNextSibling();
        Map<String, String> params = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) params.put(n.getLocalName(), n.getTextContent());
        return params;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
        int status = 200;
        try {
            // SOAPAction is the namespace followed by the method's name
            String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
            String ns = action.substring(0, action.lastIndexOf('/') + 1);
            String method = action.substring(ns.length());
            List<String> rows = answer(method, parameters(exchange.getRequestBody()));
            xml.append('<').append(method).append("Response xmlns=\"").append(ns).append("\">");
            if (rows != null) {
                xml.append('<').append(method).append("Result>");
                for (String row : rows) xml.append("<string>").append(escape(row)).append("</string>");
                xml.append("</").append(method).append("Result>");
            }
            xml.append("</").append(method).append("Response>");
        } catch (Exception ex) {
            status = 500;
            xml.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>").append(escape("" + ex)).append("</faultstring></soap:Fault>");
        }
        byte[] body = xml.append("</soap:Body></soap:Envelope>").toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
