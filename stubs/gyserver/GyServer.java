/*
 * Stand-in for the GY server (gy.as and gy.bs), which can't be had here: a plain HTTP server on
 * 127.0.0.1 that reads the JSON bodies the SDK's requests send and answers in the shape its
 * responses parse, computed from the request and from what it issued before.
 *
 * Run: java stubs/gyserver/GyServer.java PORT APP_ID...
 */
package gyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GyServer {
    private final Set<String> appIds;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> gyuidByDevice = new ConcurrentHashMap<>();
    private final Set<String> gyuids = ConcurrentHashMap.newKeySet();
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> checks = new ConcurrentHashMap<>();
    /** pn -> the code of the last SMS sent to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** every register request, in order */
    public final List<Map<String, Object>> registers = new CopyOnWriteArrayList<>();
    /** every log uploaded to /v2/gy/log */
    public final List<Object> logs = new CopyOnWriteArrayList<>();

    private GyServer(int port, Set<String> appIds) throws IOException {
        this.appIds = appIds;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GyServer start(int port, String... appIds) throws IOException {
        return new GyServer(port, new HashSet<>(Arrays.asList(appIds)));
    }

    public static void main(String[] args) throws IOException {
        GyServer gy = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("GY stand-in server on " + gy.url() + " for apps " + gy.appIds);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(path, body);
        } catch (RuntimeException e) {
            answer = toJson(result(10008, "bad request: " + e.getMessage(), null));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private String answer(String path, String body) {
        if (path.equals("/gylogcenter/json/gyps/v1/type2")) {
            try {
                new Json(body).value();
                return toJson(map("errcode", "success"));
            } catch (RuntimeException e) {
                return toJson(map("errcode", "fail"));
            }
        }
        Map<String, Object> request = (Map<String, Object>) new Json(body).value();
        if (path.equals("/v2/gy/register")) {
            return toJson(register(request));
        }
        if (!gyuids.contains(str(request, "gyuid"))) {
            return toJson(result(40009, "gyuid无效", null));
        }
        switch (path) {
            case "/v2/gy/verify":
                return toJson(verify(request));
            case "/v2/gy/sms_verify":
                String code = smsCodes.get(str(request, "pn"));
                return toJson(code != null && code.equals(str(request, "code"))
                        ? result(22002, "验证成功", map("reqId", UUID.randomUUID().toString()))
                        : result(22003, "验证码错误", null));
            case "/v2/gy/non_sense_captcha/check":
                return toJson(captcha(str(request, "challenge"), str(request, "validate")));
            case "/v1/gy/ct_login/get_menukey":
                return toJson(result(20000, "成功", keys(str(request, "appId"), new LinkedHashMap<>())));
            case "/v1/gy/ct_login/token_upload":
                return toJson(tokenUpload(request));
            case "/v1/gy/ct_login/token_validate":
                String phone = tokens.get(str(request, "token"));
                return toJson(phone != null && phone.equals(str(request, "phone"))
                        ? result(20000, "校验成功", null) : result(30001, "token无效", null));
            case "/v1/af/check/login":
            case "/v1/af/check/register":
                return toJson(check(request));
            case "/v2/gy/log":
                logs.addAll((List<Object>) request.get("logs"));
                return toJson(result(20000, "成功", null));
            default:
                return toJson(result(10008, "unknown path " + path, null));
        }
    }

    private Map<String, Object> register(Map<String, Object> request) {
        registers.add(request);
        String appId = str(request, "appId");
        if (!appIds.contains(appId)) {
            return result(40004, "应用无效，应用不存在", null);
        }
        String device = str(request, "registerId");
        String gyuid = gyuidByDevice.get(device);
        int code = gyuid == null ? 29001 : 29002;
        if (gyuid == null) {
            gyuid = UUID.randomUUID().toString().replace("-", "");
            gyuidByDevice.put(device, gyuid);
            gyuids.add(gyuid);
        }
        Map<String, Object> data = map("gyuid", gyuid, "cid", str(request, "cid"));
        return result(code, "注册成功", keys(appId, data));
    }

    /** the carrier ids and keys of the app, derived from its id */
    private static Map<String, Object> keys(String appId, Map<String, Object> data) {
        for (String carrier : new String[]{"ct", "cu", "cm"}) {
            data.put(carrier, map("id", carrier + "-" + appId, "key", Integer.toHexString((carrier + appId).hashCode())));
        }
        data.put("jy", map("oneLoginId", "ol-" + appId, "oneLoginKey", Integer.toHexString(("ol" + appId).hashCode()),
                "onePassId", "op-" + appId, "onePassKey", Integer.toHexString(("op" + appId).hashCode())));
        return data;
    }

    private Map<String, Object> verify(Map<String, Object> request) {
        String type = str(request, "verifyType");
        if (type.equals("2")) {
            String pn = str(request, "pn");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(pn, code);
            // The code goes to no phone, unlike the real GY service, which delivers it by text
            // message: it is only printed to standard output and kept in smsCodes, where
            // /v2/gy/sms_verify compares it.
            System.out.println("SMS to " + pn + ": 【GY】您的验证码是" + code + "，5分钟内有效。");
        } else if (!type.equals("1")) {
            return result(20001, "验证类型无效", null);
        }
        return result(20000, "成功", map("reqId", UUID.randomUUID().toString()));
    }

    private Map<String, Object> captcha(String challenge, String validate) {
        String expected = challenge.isEmpty() ? null : challenges.remove(challenge);
        if (!validate.isEmpty() && validate.equals(expected)) {
            return result(28001, "验证通过", map("validate", UUID.randomUUID().toString().replace("-", "")));
        }
        int a = 1 + random.nextInt(9);
        int b = 1 + random.nextInt(9);
        String id = UUID.randomUUID().toString().replace("-", "");
        challenges.put(id, String.valueOf(a + b));
        return result(28002, "需要图片验证", map("challenge", id, "question", a + " + " + b + " = ?"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tokenUpload(Map<String, Object> request) {
        Object carrierResult = request.get("result");
        String pn = carrierResult instanceof Map ? str((Map<String, Object>) carrierResult, "pn") : "";
        if (pn.isEmpty()) {
            return result(30002, "运营商结果无效", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, pn);
        return result(20000, "成功", map("pn", pn, "token", token, "expiredTime", System.currentTimeMillis() + 3600 * 1000L));
    }

    private Map<String, Object> check(Map<String, Object> request) {
        List<Object> riskType = new ArrayList<>();
        String account = str(request, "account");
        if (str(request, "phone").isEmpty()) {
            riskType.add("no_phone");
        }
        if (checks.merge(account, 1, Integer::sum) > 3) {
            riskType.add("frequent");
        }
        String level = riskType.isEmpty() ? "low" : riskType.size() == 1 ? "medium" : "high";
        return result(20000, "成功", map("level", level, "riskType", riskType));
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = map("result", code, "msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String str(Map<String, Object> json, String key) {
        Object value = json.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<Object>) value) {
                out.append(out.length() > 1 ? "," : "").append(toJson(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** a small JSON reader: objects to Map, arrays to List, numbers to Double */
    static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            Object value = read();
            skip();
            if (pos != text.length()) {
                throw new IllegalArgumentException("trailing text at " + pos);
            }
            return value;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char next() {
            skip();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return text.charAt(pos++);
        }

        private Object read() {
            char c = next();
            switch (c) {
                case '{':
                    Map<String, Object> map = new LinkedHashMap<>();
                    if (peek('}')) {
                        return map;
                    }
                    do {
                        if (next() != '"') {
                            throw new IllegalArgumentException("key expected at " + pos);
                        }
                        String key = string();
                        if (next() != ':') {
                            throw new IllegalArgumentException("':' expected at " + pos);
                        }
                        map.put(key, read());
                    } while (peek(','));
                    expect('}');
                    return map;
                case '[':
                    List<Object> list = new ArrayList<>();
                    if (peek(']')) {
                        return list;
                    }
                    do {
                        list.add(read());
                    } while (peek(','));
                    expect(']');
                    return list;
                case '"':
                    return string();
                default:
                    int start = --pos;
                    while (pos < text.length() && "{}[],:\" \t\r\n".indexOf(text.charAt(pos)) < 0) {
                        pos++;
                    }
                    String word = text.substring(start, pos);
                    switch (word) {
                        case "true":
                            return true;
                        case "false":
                            return false;
                        case "null":
                            return null;
                        default:
                            return Double.valueOf(word);
                    }
            }
        }

        private boolean peek(char c) {
            skip();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + pos);
            }
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'u':
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        case 'n':
                            out.append('\n');
                            break;
                        case 't':
                            out.append('\t');
                            break;
                        case 'r':
                            out.append('\r');
                            break;
                        case 'b':
                            out.append('\b');
                            break;
                        case 'f':
                            out.append('\f');
                            break;
                        default:
                            out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
        }
    }
}
