/*
 * Stand-in for the forums' web API (verify.php, checkpoint.php and deductpoint.php on the hosts that
 * LoginActivity and RedeemActivity name), which can't be had here (see README). A small HTTP server
 * on 127.0.0.1 that answers from the accounts it holds; routeHosts() is the setting that sends the
 * app's requests for those hosts to it.
 */
package forum;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ForumServer {
    static final List<String> HOSTS = Arrays.asList(
            "teacher-qa.example", "www.main-site.example", "forum-my.example", "www.site-main.example");

    private static class Account {
        String email, password, userId, ms, zh;
        int points, previousDeduct;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final HttpServer server;

    public ForumServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/api/verify.php", true, this::verify);
        serve("/api/checkpoint.php", false, this::checkpoint);
        serve("/api/deductpoint.php", false, this::deductpoint);
        server.start();
    }

    /** A server holding the accounts of a data file: email, password, user id, ms and zh, tab separated. */
    public static ForumServer start(Path accountsFile) throws IOException {
        ForumServer forum = new ForumServer();
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            forum.addAccount(f[0], f[1], f[2], f[3], f[4]);
        }
        return forum;
    }

    /** A new account starts with 0 points. */
    public synchronized void addAccount(String email, String password, String userId, String ms, String zh) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.userId = userId;
        account.ms = ms;
        account.zh = zh;
        accounts.put(userId, account);
    }

    /** Only for tests: sets an account's points. */
    public synchronized void givePoints(String userId, int points) {
        accounts.get(userId).points = points;
    }

    public synchronized int points(String userId) {
        return accounts.get(userId).points;
    }

    /** Sends the app's https requests for the forum hosts to this server, and refuses all others. */
    public void routeHosts() {
        System.setProperty("forum.stub.port", String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!HOSTS.contains(u.getHost())) {
                        throw new IOException("no network here for " + u.getHost());
                    }
                    return new URL("http", "127.0.0.1", Integer.getInteger("forum.stub.port"), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // the factory is set once per JVM; the one set before reads the port from the property
        }
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String verify(Map<String, String> q) {
        for (Account account : accounts.values()) {
            if (account.email.equals(q.get("m"))) {
                return account.password.equals(q.get("p"))
                        ? "{\"success\":\"1\",\"userid\":\"" + account.userId + "\"}" : "{\"success\":\"2\"}";
            }
        }
        return "{\"success\":\"0\"}";
    }

    private synchronized String checkpoint(Map<String, String> q) {
        Account account = accounts.get(q.get("id"));
        if (account == null) {
            return "{\"success\":\"0\"}";
        }
        return "{\"success\":\"1\",\"point\":\"" + account.points + "\",\"previousdeduct\":\"" + account.previousDeduct
                + "\",\"ms\":\"" + account.ms + "\",\"zh\":\"" + account.zh + "\"}";
    }

    private synchronized String deductpoint(Map<String, String> q) {
        Account account = accounts.get(q.get("id"));
        if (account == null || !account.email.equals(q.get("m"))) {
            return "{\"success\":\"0\"}";
        }
        account.points = Integer.parseInt(q.get("np"));
        account.previousDeduct = Integer.parseInt(q.get("pd"));
        return "{\"success\":\"1\"}";
    }

    /** The fields come from the request's form body when posted (the login's password), else from its URL. */
    private void serve(String path, boolean posted, Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            String raw = posted ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            byte[] body = answer.apply(fields(raw)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static Map<String, String> fields(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
