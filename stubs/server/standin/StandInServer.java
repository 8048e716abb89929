/*
 * Stand-in for the app's back-end server (the serverUrl, secureUrl and chatUrl services and the
 * payment pages), which can't be had here. A small HTTP server on this machine's loopback address:
 * it routes on the last path segment of the URL (the service method, e.g. ".../GetAlapadatok"),
 * serves the payment and partner pages as plain HTML, reads the request bodies as strict JSON,
 * and answers every method from the data files in stubs/server/data and from what earlier requests
 * stored. It always answers HTTP 200; a refused request gets an "H" item in "Uzenetek".
 * Compiled as a test source; run it alone with `main` (port argument, default 8089).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

    /** One service method: the parsed request body in, the answer out. */
    public interface Endpoint {
        JsonObject handle(JsonObject request);
    }

    /** A page of the stand-in (payment and partner pages): the query parameters in, HTML out. */
    public interface Page {
        String render(Map<String, String> query);
    }

    /** Thrown by an endpoint to refuse a request with an "H" message. */
    public static final class Refusal extends RuntimeException {
        final String id;

        public Refusal(String id, String text) {
            super(text);
            this.id = id;
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    public final Data data;

    private StandInServer(int port, Data data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        BasicDataEndpoints.register(this);
        TimetableEndpoints.register(this);
        RouteEndpoints.register(this);
        MapEndpoints.register(this);
        InfoEndpoints.register(this);
        AccountEndpoints.register(this);
        OrderEndpoints.register(this);
        TicketEndpoints.register(this);
        PaymentEndpoints.register(this);
        PartnerEndpoints.register(this);
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port, Data.load());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on " + server.baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds or replaces the handler of a service method; returns the one it replaced. */
    public Endpoint register(String method, Endpoint endpoint) {
        return endpoints.put(method, endpoint);
    }

    /** Adds a page, served at any path whose last segment is its name. */
    public void registerPage(String name, Page page) {
        pages.put(name, page);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        byte[] answer;
        String type;
        try {
            if (pages.containsKey(method)) {
                answer = pages.get(method).render(query(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                answer = answer(method, readBody(exchange.getRequestBody())).toString()
                        .getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (RuntimeException e) {
            answer = refusal("R1", "Stand-in error: " + e).toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The answer of one service method to a request body; used by the HTTP handler. */
    JsonObject answer(String method, String body) {
        Endpoint endpoint = endpoints.get(method);
        if (endpoint == null) {
            return refusal("H404", "Unknown method: " + method);
        }
        JsonObject request = parse(body);
        JsonObject result;
        try {
            synchronized (data) {
                result = endpoint.handle(request);
            }
        } catch (Refusal refusal) {
            return refusal(refusal.id, refusal.getMessage());
        }
        if (!result.has("Uzenetek")) {
            result.add("Uzenetek", new JsonArray());
        }
        return result;
    }

    static JsonObject refusal(String id, String text) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", id.substring(1));
        item.addProperty("Szoveg", text);
        item.addProperty("Tipus", id.substring(0, 1));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject result = new JsonObject();
        result.add("Uzenetek", items);
        return result;
    }

    /**
     * Reads a body as strict JSON, so a value left unquoted ("UAID":abc) is refused; a body that
     * is a JSON string holding JSON is unwrapped.
     */
    static JsonObject parse(String body) {
        if (body == null || body.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = strict(body);
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            element = strict(element.getAsString());
        }
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement strict(String text) {
        try {
            return GSON.getAdapter(JsonElement.class).read(new JsonReader(new StringReader(text)));
        } catch (IOException e) {
            throw new JsonSyntaxException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    static final Gson GSON = new Gson();

    /** A string member of a request, or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The handler now registered for a service method (a test that replaces one puts it back with register). */
    public Endpoint endpoint(String method) {
        return endpoints.get(method);
    }
}
