/*
 * An HTTPS server on the loopback address answers calls under /AppAdminServices/ from a JSON seed
 * held in memory, using the PKCS12 keystore named by stub.keystore. The constructor has each
 * *Calls class register its handlers, through on when a session is needed or through open when
 * anyone may call. serve collects query or form-encoded values, lower-cased headers and a JSON
 * body, then routes: paths under media/ return picture bytes and open handlers run directly.
 * Session handlers run only when sessions maps the authtoken header to the id sent as userid or
 * user_id, and otherwise the answer is a 401 envelope. Unknown calls get 404 and thrown exceptions
 * get 500, with byte arrays sent as octet-stream and everything else as JSON. Handlers share data,
 * media and sessions, which helpers such as page, find, nextId and store read. Pages count from 1:
 * with limit 10 and 23 rows, page 3 holds rows 20 to 22, and count is (23 + 9) / 10 = 3.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the store's admin web service ("https://" + store url + "/AppAdminServices/"),
 * which can't be had here. A small HTTPS server on a loopback port that keeps its state in memory,
 * seeded from stubs/server/seed.json. Each call does its work from the request: sign-in issues the
 * userid (token) and authtoken that later calls must send, lists are filtered by store, dates,
 * paging and keyword, and every change is kept for the next call. A missing or wrong token answers
 * {"response":401}, as the app expects.
 */
public final class StubServer {

    /** One call of the service. */
    public interface Handler {
        Object handle(Request request);
    }

    /** A parsed request: query values, headers, JSON body and the signed-in account, if any. */
    public static final class Request {
        public final String method;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonObject body = new JsonObject();
        public JsonObject account;

        Request(String method) {
            this.method = method;
        }

        public String q(String name) {
            return query.get(name);
        }

        public int qInt(String name, int otherwise) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        }

        public String b(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    public static final String KEYSTORE_PASSWORD = "changeit";
    public static final String NOT_A_PICTURE = "The image is not a base64 data URL of a JPEG, PNG or GIF image of the type it names.";
    private static final Pattern DATA_URL = Pattern.compile("data:image/(jpeg|png|gif);base64,(.+)");
    public final JsonObject data;
    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Handler> openHandlers = new HashMap<>();
    /** Uploaded pictures by their path ("media/..."); seeded ones are files in stubs/server/media/. */
    public final Map<String, byte[]> media = new HashMap<>();
    /** authtoken -> account id of each live session. */
    public final Map<String, String> sessions = new HashMap<>();
    private HttpsServer server;

    public StubServer(JsonObject seed) {
        this.data = seed;
        AccountCalls.register(this);
        OrderCalls.register(this);
        ReservationCalls.register(this);
        CouponCalls.register(this);
        OfferCalls.register(this);
        ReviewGalleryCalls.register(this);
        StoreSettingCalls.register(this);
    }

    /** A call that needs the userid and authtoken headers of a live session. */
    public void on(String call, Handler handler) {
        handlers.put(call, handler);
    }

    /** The handler of a call that needs a live session, so that a test can wrap it. */
    public Handler handler(String call) {
        return handlers.get(call);
    }

    /** A call that anyone may make. */
    public void open(String call, Handler handler) {
        openHandlers.put(call, handler);
    }

    public static JsonObject readSeed(String path) throws Exception {
        try (Reader reader = new FileReader(path)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Starts serving on localhost at the given port (0 picks a free one). */
    public static StubServer start(int port) throws Exception {
        StubServer stub = new StubServer(readSeed(System.getProperty("stub.seed", "stubs/server/seed.json")));
        stub.listen(port);
        return stub;
    }

    void listen(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server/keystore.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/AppAdminServices/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) {
        try {
            String call = exchange.getRequestURI().getPath().substring("/AppAdminServices/".length());
            Request request = new Request(exchange.getRequestMethod());
            // A form's fields come in its body, read as a query's are.
            boolean form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
            String rawQuery = form ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    request.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (body.isJsonObject()) {
                request.body = body.getAsJsonObject();
            }
            Object answer;
            Handler handler = call.startsWith("media/") ? r -> picture(call) : openHandlers.get(call);
            if (handler == null) {
                handler = handlers.get(call);
                request.account = handler == null ? null : signedIn(request);
                if (handler != null && request.account == null) {
                    handler = r -> result(401, "Your session has expired. Please sign in again.");
                }
            }
            answer = handler == null ? null : handler.handle(request);
            reply(exchange, answer == null ? 404 : 200, answer == null ? result(0, "Unknown call " + call) : answer);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, result(0, String.valueOf(e)));
        }
    }

    private JsonObject signedIn(Request request) {
        String userId = request.headers.containsKey("userid") ? request.headers.get("userid") : request.headers.get("user_id");
        String accountId = sessions.get(request.headers.get("authtoken"));
        return accountId != null && accountId.equals(userId) ? find(data.getAsJsonArray("accounts"), "id", accountId) : null;
    }

    private static void reply(HttpExchange exchange, int status, Object answer) {
        try {
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception clientGone) {
            // The app went away (a test ended) before the answer was written.
        }
    }

    /** A picture's bytes, or null (404) when there is none at that path. */
    private byte[] picture(String path) {
        try {
            return media.containsKey(path) ? media.get(path)
                    : Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")).resolveSibling(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps a base64 data URL of a JPEG, PNG or GIF image (whose bytes are of the type it names) as a new picture
     * and returns its path ("media/..."), or returns null and keeps nothing when it is none.
     */
    public String keepPicture(String dataUrl) {
        Matcher matcher = DATA_URL.matcher(dataUrl.replaceAll("\\s", ""));
        if (!matcher.matches()) {
            return null;
        }
        String type = matcher.group(1);
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(matcher.group(2));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!new String(bytes, StandardCharsets.ISO_8859_1).startsWith(type.equals("jpeg") ? "\u00ff\u00d8\u00ff" : type.equals("png") ? "\u0089PNG" : "GIF8")) {
            return null;
        }
        String path = "media/upload-" + (media.size() + 1) + "." + type;
        media.put(path, bytes);
        return path;
    }

    /** The picture sent as the body's "image", kept: its path, "" when none is sent, or null when it is not a picture. */
    public String keepSentPicture(Request request) {
        String image = request.b("image");
        return image == null || image.isEmpty() ? "" : keepPicture(image);
    }

    /** The address the app loads a stored picture ("media/...") from, on the host the request came to. */
    public static String url(Request request, String path) {
        return "https://" + request.headers.get("host") + "/AppAdminServices/" + path;
    }

    /** The common envelope: {"response": code, "message": text}. */
    public static JsonObject result(int response, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("response", response);
        result.addProperty("message", message);
        return result;
    }

    /**
     * Page page_number (from 1) of the rows under the key, limit rows a page (the request's, or the
     * call's default), with count: the number of pages.
     */
    public static JsonObject page(Request request, Iterable<? extends JsonElement> rows, int limit, String key) {
        limit = request.qInt("limit", limit);
        int number = request.qInt("page_number", 1), i = 0;
        if (limit < 1 || number < 1) {
            return result(0, "page_number and limit must be 1 or more.");
        }
        JsonArray page = new JsonArray();
        for (JsonElement row : rows) {
            if (i >= (number - 1) * limit && i < number * limit) {
                page.add(row);
            }
            i++;
        }
        JsonObject result = result(1, "");
        result.add(key, page);
        result.addProperty("count", (i + limit - 1) / limit);
        return result;
    }

    /** The first object of the array whose field equals the value (compared as text), or null. */
    public static JsonObject find(JsonArray array, String field, Object value) {
        for (JsonElement element : array) {
            JsonElement own = element.getAsJsonObject().get(field);
            if (own != null && !own.isJsonNull() && own.getAsString().equals(String.valueOf(value))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the largest id in the section: the id of a row added to it. */
    public int nextId(String section) {
        int id = 0;
        for (JsonElement row : data.getAsJsonArray(section)) {
            id = Math.max(id, row.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }

    /** The store with this id, if the signed-in account may manage it. */
    public JsonObject store(Request request, int storeId) {
        for (JsonElement id : request.account.getAsJsonArray("stores")) {
            if (id.getAsInt() == storeId) {
                return find(data.getAsJsonArray("stores"), "id", storeId);
            }
        }
        return null;
    }

    /** Serves until the process is stopped: java stub.server.StubServer [port]. */
    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Store server stand-in at https://localhost:" + stub.port() + "/AppAdminServices/");
    }
}
