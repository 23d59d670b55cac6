// Stand-in for the organisation's web server (its system under /olive/, its portal under /portal/),
// for runs and tests on this machine; not that server. It answers the pages the app calls, from a
// data file of accounts and messages read at its start. Each page reads its fields from a POST form:
//   java stubs/AwisServer.java stubs/sample.tsv [port: 8080 by default, 0 for a free one]
// Data lines, tab-separated: account <id> <username> <password> <target: system or portal>
//                            message <username> <target> <type> <title> <body>
// Each message is delivered once to each login (token) that the authentication page issues.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class AwisServer
{
    static final String PLUGIN = "/olive/library/plugins/plg_notifications/";
    static final List<String[]> accounts = new ArrayList<>(), messages = new ArrayList<>();
    static final Map<String, String[]> logins = new HashMap<>();           // token -> account
    static final Map<String, Set<Integer>> delivered = new HashMap<>();    // token -> message ids

    public static void main(String[] args) throws IOException
    {
        for (String line : Files.readAllLines(Path.of(args[0])))
        {
            String[] fields = line.split("\t");
            (fields[0].equals("account") ? accounts : messages).add(fields);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8080), 0);
        server.createContext("/", AwisServer::answer);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    static synchronized void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> fields = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.isEmpty() ? new String[0] : form.split("&"))
        {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath(), body;
        if (path.equals(PLUGIN + "androidAuthentication.php"))
        {
            String[] account = account(fields, fields.get("target"));
            if (account == null)
                body = "{\"success\":0,\"message\":\"Wrong username, password or account type\"}";
            else
            {
                String token = UUID.randomUUID().toString();
                logins.put(token, account);
                delivered.put(token, new HashSet<>());
                body = "{\"success\":1,\"user_id\":" + json(account[1]) + ",\"token\":" + json(token) + "}";
            }
        }
        else if (path.equals(PLUGIN + "androidLoadNotifications.php") || path.equals(PLUGIN + "androidLoadPortalNotifications.php"))
        {
            String target = path.contains("Portal") ? "portal" : "system";
            String[] login = logins.get(fields.get("token"));
            if (login == null || login != account(fields, target) || !login[1].equals(fields.get("userID")))
                body = "[{\"message_id\":0,\"success\":0,\"message_title\":\"Login expired\",\"message_body\":\"Kindly login again\",\"type\":\"\"}]";
            else
            {
                StringJoiner items = new StringJoiner(",", "[", "]");
                for (int id = 1; id <= messages.size(); id++)
                {
                    String[] m = messages.get(id - 1);
                    if (m[1].equals(login[2]) && m[2].equals(target) && delivered.get(fields.get("token")).add(id))
                        items.add("{\"message_id\":" + id + ",\"success\":1,\"message_title\":" + json(m[4])
                                + ",\"message_body\":" + json(m[5]) + ",\"type\":" + json(m[3]) + "}");
                }
                body = items.toString();
            }
        }
        else if (path.equals("/olive/check_login.php") || path.equals("/portal/php/Login/login-exec.php"))
        {
            String[] account = account(fields, path.startsWith("/portal/") ? "portal" : "system");
            body = account == null ? "<html><body><h1>Login failed</h1></body></html>"
                    : "<html><body><h1>Welcome " + account[2] + "</h1><p>Page: " + fields.get("rf") + "</p></body></html>";
        }
        else
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // The account whose username, password and target the form gives, or null
    static String[] account(Map<String, String> fields, String target)
    {
        for (String[] a : accounts)
            if (a[2].equals(fields.get("username")) && a[3].equals(fields.get("password")) && a[4].equals(target))
                return a;
        return null;
    }

    static String json(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
