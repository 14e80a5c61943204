// Test-only stand-in for the app's SOAP web service (an .asmx over SQL Server): a loopback HTTP
// endpoint that answers the SOAP 1.1 calls Connectivity makes by running the `qry` property on an
// in-memory H2 database in MSSQLServer mode, further properties bound to its `?` marks in order.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public final class WebServiceStandIn {
    private static final String JDBC_URL = "jdbc:h2:mem:webservice_standin;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static final String SCHEMA = "src/main/sql/schema.sql";
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    private static HttpServer server;
    private static String url;
    private static Connection serviceConnection;
    private static Connection testConnection;

    private WebServiceStandIn() {
    }

    /**
     * Starts the endpoint once per JVM (later calls reuse it), empties the database and loads
     * src/main/sql/schema.sql (relative to the working directory); returns the endpoint URL.
     */
    public static synchronized String start() {
        try {
            if (server == null) {
                // TCP_NODELAY on the JDK server's sockets: without it each answer waits ~40 ms (Nagle)
                if (System.getProperty("sun.net.httpserver.nodelay") == null) {
                    System.setProperty("sun.net.httpserver.nodelay", "true");
                }
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", WebServiceStandIn::handle);
                // started from a daemon thread, the server's dispatcher thread is a daemon too and
                // does not keep the JVM alive after the tests
                Thread starter = new Thread(s::start, "web-service-stand-in-start");
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
                server = s;
                url = "http://127.0.0.1:" + s.getAddress().getPort() + "/webservice.asmx";
            }
            File schema = new File(SCHEMA);
            if (!schema.isFile()) {
                throw new IllegalStateException("schema not found: " + schema.getAbsolutePath());
            }
            Connection c = serviceConnection();
            try (Statement st = c.createStatement()) {
                st.execute("DROP ALL OBJECTS");
            }
            try (Reader r = Files.newBufferedReader(schema.toPath(), StandardCharsets.UTF_8)) {
                RunScript.execute(c, r);
            }
            return url;
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("web service stand-in failed to start: " + e, e);
        }
    }

    /** The connection tests use to put their own data in (auto-commit). */
    public static synchronized Connection db() {
        try {
            if (testConnection == null || testConnection.isClosed()) {
                testConnection = open();
            }
            return testConnection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Connection serviceConnection() throws SQLException {
        if (serviceConnection == null || serviceConnection.isClosed()) {
            serviceConnection = open();
        }
        return serviceConnection;
    }

    private static Connection open() throws SQLException {
        // the driver directly, not DriverManager: class-loader independent (Robolectric's sandbox)
        Connection c = new org.h2.Driver().connect(JDBC_URL, new Properties());
        c.setAutoCommit(true);
        return c;
    }

    // ---- HTTP / SOAP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Element method;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                DocumentBuilder builder = f.newDocumentBuilder();
                builder.setErrorHandler(new DefaultHandler()); // fail quietly, no printing to stderr
                Document doc = builder.parse(new ByteArrayInputStream(body));
                Element b = child(doc.getDocumentElement(), "Body");
                method = b == null ? null : firstElement(b);
            } catch (Exception e) {
                fault(ex, "soap:Client", "Unreadable request: " + e.getMessage());
                return;
            }
            String name = method != null ? method.getLocalName() : null;
            String ns = method != null && method.getNamespaceURI() != null ? method.getNamespaceURI() : "http://tempuri.org/";
            String qry = null;
            List<String> params = new ArrayList<>();
            if (method != null) {
                for (Element p = firstElement(method); p != null; p = nextElement(p)) {
                    boolean nil = "true".equals(p.getAttributeNS(XSI_NS, "nil"));
                    String v = nil ? null : p.getTextContent();
                    if (qry == null && "qry".equals(p.getLocalName())) {
                        qry = v;
                    } else {
                        params.add(v);
                    }
                }
            }
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (name == null || !isMethod(name) || !("\"" + ns + name + "\"").equals(action)) {
                fault(ex, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
                return;
            }
            String result = run(name, qry, params);
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"" + ENV_NS + "\" xmlns:xsi=\"" + XSI_NS
                    + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + escape(ns) + "\">"
                    + "<" + name + "Result>" + escape(result) + "</" + name + "Result>"
                    + "</" + name + "Response></soap:Body></soap:Envelope>";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            fault(ex, "soap:Server", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static boolean isMethod(String name) {
        switch (name) {
            case "get_all_records_sql": case "get_all_records_orcl":
            case "get_one_row_sql": case "get_one_row_orcl":
            case "get_one_record_sql": case "get_one_record_orcl":
            case "save_record_sql":
                return true;
            default:
                return false;
        }
    }

    private static void fault(HttpExchange ex, String code, String text) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV_NS + "\"><soap:Body><soap:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- running the SQL ----

    private static String run(String method, String qry, List<String> params) {
        if (qry == null) {
            return "";
        }
        synchronized (WebServiceStandIn.class) {
            try (PreparedStatement ps = serviceConnection().prepareStatement(adapt(qry))) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                boolean hasRows = ps.execute();
                if (method.equals("save_record_sql")) {
                    return hasRows ? "-1" : String.valueOf(ps.getUpdateCount());
                }
                if (!hasRows) {
                    return "";
                }
                try (ResultSet rs = ps.getResultSet()) {
                    int cols = rs.getMetaData().getColumnCount();
                    StringBuilder sb = new StringBuilder();
                    boolean firstRow = true;
                    while (rs.next()) {
                        if (method.startsWith("get_one_record")) {
                            return text(rs, 1);
                        }
                        if (!firstRow) {
                            sb.append(":::");
                        }
                        for (int c = 1; c <= cols; c++) {
                            if (c > 1) {
                                sb.append("__");
                            }
                            sb.append(text(rs, c));
                        }
                        if (method.startsWith("get_one_row")) {
                            break;
                        }
                        firstRow = false;
                    }
                    return sb.toString();
                }
            } catch (SQLException e) {
                return e.getMessage();
            }
        }
    }

    private static String text(ResultSet rs, int col) throws SQLException {
        String s = rs.getString(col);
        return s == null ? "" : s;
    }

    /**
     * Rewrites the two T-SQL forms H2 lacks: a string literal used as a column alias right after ')'
     * or 'end' becomes a double-quoted alias, and convert(varchar(n), x, 105|107) becomes FORMATDATETIME.
     * String literals elsewhere are left as they are.
     */
    static String adapt(String sql) {
        List<String> literals = new ArrayList<>();
        StringBuilder masked = new StringBuilder(sql.length());
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            if (c != '\'') {
                masked.append(c);
                i++;
                continue;
            }
            StringBuilder value = new StringBuilder();
            int j = i + 1;
            boolean closed = false;
            while (j < n) {
                char d = sql.charAt(j);
                if (d == '\'') {
                    if (j + 1 < n && sql.charAt(j + 1) == '\'') {
                        value.append('\'');
                        j += 2;
                        continue;
                    }
                    closed = true;
                    break;
                }
                value.append(d);
                j++;
            }
            if (!closed) {
                masked.append(sql, i, n);
                break;
            }
            String literal = sql.substring(i, j + 1);
            if (aliasPosition(masked)) {
                literal = "\"" + value.toString().replace("\"", "\"\"") + "\"";
            }
            masked.append('\u0001').append(literals.size()).append('\u0002');
            literals.add(literal);
            i = j + 1;
        }
        String s = convertDates(masked.toString());
        StringBuilder out = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\u0001') {
                int end = s.indexOf('\u0002', k);
                out.append(literals.get(Integer.parseInt(s.substring(k + 1, end))));
                k = end;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static boolean aliasPosition(CharSequence before) {
        int k = before.length() - 1;
        while (k >= 0 && Character.isWhitespace(before.charAt(k))) {
            k--;
        }
        if (k < 0) {
            return false;
        }
        if (before.charAt(k) == ')') {
            return true;
        }
        if (k >= 2 && before.subSequence(k - 2, k + 1).toString().equalsIgnoreCase("end")) {
            return k == 2 || !isWordChar(before.charAt(k - 3));
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$' || c == '\u0002';
    }

    /** convert(varchar(n), x, 105) -> FORMATDATETIME(x,'dd-MM-yyyy'); 107 -> 'MMM dd, yyyy' (English). */
    private static String convertDates(String s) {
        StringBuilder out = new StringBuilder(s.length());
        String lower = s.toLowerCase();
        int from = 0;
        while (true) {
            int at = lower.indexOf("convert", from);
            if (at < 0) {
                break;
            }
            int open = at + 7;
            while (open < s.length() && Character.isWhitespace(s.charAt(open))) {
                open++;
            }
            boolean word = (at == 0 || !isWordChar(s.charAt(at - 1)));
            if (!word || open >= s.length() || s.charAt(open) != '(') {
                out.append(s, from, at + 7);
                from = at + 7;
                continue;
            }
            // split the arguments at top-level commas up to the matching ')'
            List<String> args = new ArrayList<>();
            int depth = 0;
            int start = open + 1;
            int close = -1;
            for (int k = open + 1; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    if (depth == 0) {
                        args.add(s.substring(start, k));
                        close = k;
                        break;
                    }
                    depth--;
                } else if (c == ',' && depth == 0) {
                    args.add(s.substring(start, k));
                    start = k + 1;
                }
            }
            String format = null;
            if (close > 0 && args.size() == 3
                    && args.get(0).trim().toLowerCase().matches("n?varchar\\s*\\(\\s*(\\d+|max)\\s*\\)")) {
                String style = args.get(2).trim();
                if (style.equals("105")) {
                    format = "'dd-MM-yyyy'";
                } else if (style.equals("107")) {
                    format = "'MMM dd, yyyy', 'en'";
                }
            }
            if (format == null) {
                out.append(s, from, open + 1);
                from = open + 1;
                continue;
            }
            out.append(s, from, at);
            out.append("FORMATDATETIME(").append(convertDates(args.get(1).trim())).append(',').append(format).append(')');
            from = close + 1;
        }
        out.append(s.substring(from));
        return out.toString();
    }

    // ---- XML helpers ----

    private static Element child(Element parent, String localName) {
        for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
            if (localName.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        sb.append(c);
                    } // other control characters cannot be carried by XML 1.0: dropped
            }
        }
        return sb.toString();
    }
}
