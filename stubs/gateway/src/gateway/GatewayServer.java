// Replacement for the operator's API gateway, used by tests and the start run: HTTP server on 127.0.0.1 and service dispatcher.
package gateway;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /&lt;wsCode&gt; with a JSON object of params; header "token" carries the session after login.
 * Answers {"errorCode": "S200" | "E001" | ..., "errorMessage": ..., "result": ...}; HTTP 401 for a
 * missing or unknown token on a service that needs one.
 */
public class GatewayServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern LAST_CODE = Pattern.compile("([0-9A-Za-z]+)\\W*$");
    /** Services that need no session token. */
    private static final Set<String> OPEN = Set.of("wsLogin", "wsGetOtp", "wsLoginOtp", "wsForgotPassword", "wsSignUp");
    /** Services whose result fields go at the top level of the answer instead of under "result". */
    private static final Set<String> TOP_LEVEL = Set.of("wsLogin", "wsLoginOtp");

    private final State state;
    private final Map<String, Service> services = new HashMap<>();
    private final HttpServer server;

    public GatewayServer(int port, Path seed) throws IOException {
        state = State.load(seed);
        LoginServices.register(services, state);
        AccountServices.register(services, state);
        ContentServices.register(services, state);
        PackageServices.register(services, state);
        HistoryServices.register(services, state);
        NumberServices.register(services, state);
        StoreServices.register(services, state);
        LuckyServices.register(services, state);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        state.baseUrl = url();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with stubs/gateway/seed.json from the working directory. */
    public static GatewayServer start(int port) throws IOException {
        return start(port, Paths.get("stubs/gateway/seed.json"));
    }

    public static GatewayServer start(int port, Path seed) throws IOException {
        GatewayServer gateway = new GatewayServer(port, seed);
        gateway.server.start();
        return gateway;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** SMS texts sent to that number, oldest first. */
    public List<String> outbox(String msisdn) {
        synchronized (state) {
            return state.outbox(msisdn);
        }
    }

    /** Support mails sent through wsDoSendEmail, oldest first: {msisdn, fromAddr, subject, content, time}. */
    public List<Map<String, Object>> emails() {
        synchronized (state) {
            return new ArrayList<>(state.emails);
        }
    }

    /** The live record of that subscriber (balances, plans, records...); read it under no other lock. */
    public Subscriber subscriber(String msisdn) {
        synchronized (state) {
            return state.subscribers.get(msisdn);
        }
    }

    /** Stand-in API for tests: the lucky game draws its gifts with this Random (e.g. a seeded one). */
    public void setRandom(Random random) {
        synchronized (state) {
            state.random = random;
        }
    }

    /** Stand-in API for tests: that number's sessions expire, so its next request is answered 401. */
    public void expireSessions(String msisdn) {
        synchronized (state) {
            state.endSessions(msisdn);
        }
    }

    /** The code or password at the end of the newest SMS to that number, or null. */
    public String lastCode(String msisdn) {
        List<String> texts = outbox(msisdn);
        if (texts.isEmpty())
            return null;
        Matcher m = LAST_CODE.matcher(texts.get(texts.size() - 1));
        return m.find() ? m.group(1) : null;
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String ws = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/page/")) {
                page(exchange, ws);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, Object> params = body.length == 0 ? new HashMap<>() : MAPPER.readValue(body, Map.class);
            Map<String, Object> answer;
            synchronized (state) {
                answer = answer(ws, exchange.getRequestHeaders().getFirst("token"), params);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            byte[] out = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** GET /page/<serviceCode>: a VAS service's start page, which asks the app for the function page. */
    private void page(HttpExchange exchange, String code) throws IOException {
        Map<String, Object> page;
        synchronized (state) {
            page = state.vasPages.get(code);
        }
        if (page == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = String.valueOf(page.get("startPage")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
    }

    /** The answer envelope, or null when the service needs a token that is missing or unknown. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String ws, String token, Map<String, Object> params) {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Service service = services.get(ws);
            if (service == null)
                throw new Refusal("Unknown service " + ws);
            Subscriber sub = null;
            if (!OPEN.contains(ws)) {
                sub = state.session(token);
                if (sub == null)
                    return null;
            }
            Object result = service.handle(sub, params);
            answer.put("errorCode", "S200");
            answer.put("errorMessage", null);
            if (TOP_LEVEL.contains(ws))
                answer.putAll((Map<String, Object>) result);
            else
                answer.put("result", result);
        } catch (Refusal r) {
            answer.put("errorCode", r.code);
            answer.put("errorMessage", r.getMessage());
            answer.put("result", null);
        }
        return answer;
    }

    public static void main(String[] args) throws IOException {
        GatewayServer gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(gateway.url());
    }
}
