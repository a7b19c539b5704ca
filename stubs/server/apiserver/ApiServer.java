// Stand-in for the app's API server: a small working replacement that serves the app's data,
// accounts, push registration and phone-call sessions on 127.0.0.1 only.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves every API path under /{language path}api/{endpoint}, the files the data names under
 * /files/NAME, and the shop worker's console under /console/. The data (records, news, member
 * groups, custom layout, placeholder images and pages) comes from data.json beside this class on
 * the class path; "{base}" in it becomes this server's own address.
 */
public class ApiServer {

    private static final String DATA_RESOURCE = "data.json";
    private static final String BASE_PLACEHOLDER = "{base}";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final HttpServer server;
    private final JsonObject data;

    // Kept in memory for this run only.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<RegId> regIds = new ArrayList<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final Map<Integer, Push> pushes = new LinkedHashMap<>();
    private final Map<String, byte[]> generatedFiles = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private int lastPushId = 0;

    static class Account {
        String phone;
        String name;
        String password;
        String code;
        boolean active;
    }

    static class RegId {
        String regid;
        String appId;
        String phone;
    }

    static class Call {
        String device;
        String phone;
        String dataId;
        boolean answered;
        boolean closed;
    }

    static class Push {
        int id;
        Call call;
        String type;
        String message;
        boolean delivered;
    }

    private ApiServer(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer apiServer = start(port);
        System.out.println("API server listening on " + apiServer.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's SMART_ACT_URL should hold, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------
    // What tests read: the log (SMS and mail stand-in) and the stored state
    // ------------------------------------------------------------------

    /** Every line written to the server's log so far, oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The activation code last sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        Account account = accounts.get(phone);
        return account == null ? null : account.code;
    }

    /** The current password of this phone's account, or null. */
    public synchronized String password(String phone) {
        Account account = accounts.get(phone);
        return account == null ? null : account.password;
    }

    /** The registration id last recorded for this phone, or null. */
    public synchronized String regId(String phone) {
        for (int i = regIds.size() - 1; i >= 0; i--) {
            if (regIds.get(i).phone.equals(phone)) {
                return regIds.get(i).regid;
            }
        }
        return null;
    }

    /** Sets a language's basic_ab_switch in the custom layout: "A" requires login, "B" does not. */
    public synchronized void setAbSwitch(String languagePath, String value) {
        language(languagePath).getAsJsonObject("custom_layout").addProperty("basic_ab_switch", value);
    }

    private synchronized void writeLog(String line) {
        log.add(line);
        System.out.println("[api-server] " + line);
    }

    // ------------------------------------------------------------------
    // Routing
    // ------------------------------------------------------------------

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.startsWith("/console/")) {
                sendJson(exchange, console(path.substring("/console/".length()), query));
            } else {
                int apiIndex = path.indexOf("api/");
                JsonObject language = apiIndex < 0 ? null : language(path.substring(1, apiIndex));
                if (language == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    api(exchange, language, path.substring(apiIndex + "api/".length()), query);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, JsonObject language, String endpoint,
                     Map<String, String> query) throws IOException {
        switch (endpoint) {
            case "data_only_available.php":
                sendJson(exchange, childrenOf(language, query.get("fid")));
                break;
            case "search.php":
                sendJson(exchange, search(language, query.get("key")));
                break;
            case "icon.php":
                sendJson(exchange, language.get("custom_layout"));
                break;
            case "news.php":
                sendJson(exchange, news(language, query.get("data_id")));
                break;
            case "member_group.php":
                sendJson(exchange, memberGroups(language));
                break;
            case "account_register.php":
                sendJson(exchange, register(language, query.get("phone"), query.get("name"),
                        query.get("member_group_id")));
                break;
            case "account_register_resend.php":
                sendJson(exchange, resendCode(query.get("phone")));
                break;
            case "account_active.php":
                sendJson(exchange, activate(query.get("phone"), query.get("code")));
                break;
            case "account_login.php":
                sendJson(exchange, login(query.get("phone")));
                break;
            case "forget.php":
                sendJson(exchange, forgetPassword(query.get("phone"), query.get("email")));
                break;
            case "account_ch_password.php":
                sendJson(exchange, changePassword(query.get("phone"), query.get("password"),
                        query.get("new_password")));
                break;
            case "account_android_regid.php":
                sendJson(exchange, recordRegId(query.get("regid"), query.get("app_id"), query.get("phone")));
                break;
            case "phone_call.php":
                sendJson(exchange, openCall(language, query.get("data_id"), query.get("phone"),
                        query.get("device")));
                break;
            case "push_data_handup_status.php":
                send(exchange, 200, "text/plain", callAnswered(query.get("device")));
                break;
            case "push_data_get_id.php":
                send(exchange, 200, "text/plain", nextPushId(query.get("device")));
                break;
            case "push_data.php":
                sendJson(exchange, pushData(query.get("push_id")));
                break;
            case "push_data_over.php":
                sendJson(exchange, pushOver(query.get("push_id")));
                break;
            case "push_data_close.php":
                sendJson(exchange, closeCall(query.get("device")));
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
                break;
        }
    }

    /** The data of a language path such as "1955yes_en/", following "aliases"; null if unknown. */
    private JsonObject language(String languagePath) {
        JsonObject languages = data.getAsJsonObject("languages");
        JsonObject aliases = data.getAsJsonObject("aliases");
        if (aliases != null && aliases.has(languagePath)) {
            languagePath = aliases.get(languagePath).getAsString();
        }
        return languages.has(languagePath) ? languages.getAsJsonObject(languagePath) : null;
    }

    // ------------------------------------------------------------------
    // Base data, search, news, member groups
    // ------------------------------------------------------------------

    private JsonArray childrenOf(JsonObject language, String fatherId) {
        JsonArray result = new JsonArray();
        for (JsonElement record : language.getAsJsonArray("records")) {
            if (text(record.getAsJsonObject(), "father_id").equals(fatherId)) {
                result.add(record);
            }
        }
        return result;
    }

    private JsonArray search(JsonObject language, String key) {
        JsonArray result = new JsonArray();
        if (isEmpty(key)) {
            return result;
        }
        String needle = key.toLowerCase(Locale.ROOT);
        for (JsonElement record : language.getAsJsonArray("records")) {
            String title = text(record.getAsJsonObject(), "basic_title").toLowerCase(Locale.ROOT);
            if (title.contains(needle)) {
                result.add(record);
            }
        }
        return result;
    }

    /** {"status", "message", "data": [news items]}; the list is empty when the item has none. */
    private JsonObject news(JsonObject language, String dataId) {
        JsonObject news = language.getAsJsonObject("news");
        boolean hasNews = dataId != null && news.has(dataId);
        JsonObject reply = hasNews ? status(1, "OK") : status(0, "There is no news for this item.");
        reply.add("data", hasNews ? news.getAsJsonArray(dataId) : new JsonArray());
        return reply;
    }

    private JsonObject memberGroups(JsonObject language) {
        JsonObject reply = status(1, "OK");
        reply.add("data", language.getAsJsonArray("member_groups"));
        return reply;
    }

    private boolean isMemberGroup(JsonObject language, String name) {
        for (JsonElement group : language.getAsJsonArray("member_groups")) {
            if (text(group.getAsJsonObject(), "name").equals(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isItem(JsonObject language, String id) {
        for (JsonElement record : language.getAsJsonArray("records")) {
            if (text(record.getAsJsonObject(), "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Accounts
    // ------------------------------------------------------------------

    private JsonObject register(JsonObject language, String phone, String name, String memberGroup) {
        if (isEmpty(phone)) {
            return status(0, "Please enter a phone number.");
        }
        if (accounts.containsKey(phone)) {
            return status(0, "This phone number is already registered.");
        }
        // The app sends the chosen group's name; it also becomes the account's first password.
        if (isEmpty(memberGroup) || !isMemberGroup(language, memberGroup)) {
            return status(0, "Unknown member group.");
        }
        Account account = new Account();
        account.phone = phone;
        account.name = name;
        account.password = memberGroup;
        account.code = newCode();
        accounts.put(phone, account);
        // Here the code is not sent to the phone, whatever the reply says: it only goes into the
        // server's log, which stands in for SMS and which lastCode and log() read back. resendCode
        // does the same.
        writeLog("activation code for " + phone + ": " + account.code);
        return status(1, "Registered. An activation code has been sent to " + phone + ".");
    }

    private JsonObject resendCode(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            return status(0, "This phone number is not registered.");
        }
        if (account.active) {
            return status(0, "This account is already active.");
        }
        account.code = newCode();
        writeLog("activation code for " + phone + ": " + account.code);
        return status(1, "A new activation code has been sent to " + phone + ".");
    }

    private JsonObject activate(String phone, String code) {
        Account account = accounts.get(phone);
        if (account == null) {
            return status(0, "This phone number is not registered.");
        }
        if (isEmpty(code) || !code.equals(account.code)) {
            return status(0, "The activation code is wrong.");
        }
        account.active = true;
        return status(1, "Your account is active.");
    }

    private JsonObject login(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            return status(0, "This phone number is not registered.");
        }
        if (!account.active) {
            return status(0, "This account is not active yet.");
        }
        return status(1, "Welcome, " + account.name + ".");
    }

    private JsonObject forgetPassword(String phone, String email) {
        Account account = accounts.get(phone);
        if (account == null) {
            return status(0, "This phone number is not registered.");
        }
        account.password = newPassword();
        // No mail goes out: the new password is only written to the log, which stands in for mail,
        // even though the reply names the address.
        writeLog("new password for " + phone + " (mailed to " + email + "): " + account.password);
        return status(1, "A new password has been sent to " + email + ".");
    }

    private JsonObject changePassword(String phone, String password, String newPassword) {
        Account account = accounts.get(phone);
        if (account == null) {
            return status(0, "This phone number is not registered.");
        }
        if (password == null || !password.equals(account.password)) {
            return status(0, "The current password is wrong.");
        }
        account.password = newPassword;
        return status(1, "Your password has been changed.");
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String newPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        return password.toString();
    }

    // ------------------------------------------------------------------
    // Push registration
    // ------------------------------------------------------------------

    private JsonObject recordRegId(String regid, String appId, String phone) {
        RegId record = new RegId();
        record.regid = regid == null ? "" : regid;
        record.appId = appId == null ? "" : appId;
        record.phone = phone == null ? "" : phone;
        // One record per registration id: a new upload of the same id replaces the old one.
        regIds.removeIf(old -> old.regid.equals(regid));
        regIds.add(record);
        writeLog("registration id for phone " + record.phone + " app " + record.appId + ": " + regid);
        return status(1, "The registration id has been recorded.");
    }

    // ------------------------------------------------------------------
    // Phone call: the app's side
    // ------------------------------------------------------------------

    private JsonObject openCall(JsonObject language, String dataId, String phone, String device) {
        if (isEmpty(device)) {
            return status(0, "The device id is empty.");
        }
        if (isEmpty(dataId) || !isItem(language, dataId)) {
            return status(0, "There is no shop with this id.");
        }
        Call call = new Call();
        call.device = device;
        call.phone = phone == null ? "" : phone;
        call.dataId = dataId;
        calls.put(device, call);
        writeLog("call from device " + device + " phone " + call.phone + " to item " + dataId);
        return status(1, "Calling the shop.");
    }

    private String callAnswered(String device) {
        Call call = calls.get(device);
        return call != null && call.answered ? "1" : "0";
    }

    /**
     * The oldest undelivered push of the device's call; else -1 once the call is closed (or when
     * there is none), 0 while it is open.
     */
    private String nextPushId(String device) {
        Call call = calls.get(device);
        if (call == null) {
            return "-1";
        }
        for (Push push : pushes.values()) {
            if (push.call == call && !push.delivered) {
                return String.valueOf(push.id);
            }
        }
        return call.closed ? "-1" : "0";
    }

    private JsonObject pushData(String pushId) {
        Push push = findPush(pushId);
        if (push == null) {
            return status(0, "Unknown push id.");
        }
        JsonObject reply = status(1, push.message);
        reply.addProperty("type", push.type);
        return reply;
    }

    private JsonObject pushOver(String pushId) {
        Push push = findPush(pushId);
        if (push == null) {
            return status(0, "Unknown push id.");
        }
        push.delivered = true;
        return status(1, "Delivered.");
    }

    private JsonObject closeCall(String device) {
        Call call = calls.get(device);
        if (call == null || call.closed) {
            return status(0, "There is no call to hang up.");
        }
        call.closed = true;
        writeLog("device " + call.device + " hung up");
        return status(1, "Hung up.");
    }

    private Push findPush(String pushId) {
        try {
            return pushes.get(Integer.valueOf(pushId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // Phone call: the worker console, used by the shop's worker (and by runs and tests as the
    // shop). /console/calls lists the calls, /console/answer?device answers one,
    // /console/push?device&type&message sends a message (type 1 text, 2 link, 3 URL, 4 HTML),
    // /console/close?device ends it.
    // ------------------------------------------------------------------

    private JsonElement console(String command, Map<String, String> query) {
        String device = query.get("device");
        Call call = calls.get(device);
        switch (command) {
            case "calls": {
                JsonArray list = new JsonArray();
                for (Call each : calls.values()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("device", each.device);
                    item.addProperty("phone", each.phone);
                    item.addProperty("data_id", each.dataId);
                    item.addProperty("answered", each.answered);
                    item.addProperty("closed", each.closed);
                    list.add(item);
                }
                return list;
            }
            case "answer":
                if (call == null || call.closed) {
                    return status(0, "There is no open call from this device.");
                }
                call.answered = true;
                writeLog("worker answered device " + device);
                return status(1, "Answered.");
            case "push": {
                if (call == null || call.closed) {
                    return status(0, "There is no open call from this device.");
                }
                if (!call.answered) {
                    return status(0, "Answer the call first.");
                }
                String type = query.get("type");
                if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type) && !"4".equals(type)) {
                    return status(0, "The type must be 1 (text), 2 (link), 3 (URL) or 4 (HTML).");
                }
                Push push = new Push();
                push.id = ++lastPushId;
                push.call = call;
                push.type = type;
                push.message = query.get("message") == null ? "" : query.get("message");
                pushes.put(push.id, push);
                writeLog("worker pushed " + push.id + " to device " + device);
                JsonObject reply = status(1, "Sent.");
                reply.addProperty("push_id", push.id);
                return reply;
            }
            case "close":
                if (call == null || call.closed) {
                    return status(0, "There is no open call from this device.");
                }
                call.closed = true;
                writeLog("worker closed device " + device);
                return status(1, "Closed.");
            default:
                return status(0, "Unknown console command.");
        }
    }

    // ------------------------------------------------------------------
    // Files: placeholder images, the voice clip and small pages
    // ------------------------------------------------------------------

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        JsonObject images = data.getAsJsonObject("images");
        JsonObject pages = data.getAsJsonObject("pages");
        if (name.endsWith(".png") && images.has(name.substring(0, name.length() - 4))) {
            byte[] png = generatedFiles.computeIfAbsent(name,
                    n -> solidPng(images.getAsJsonObject(n.substring(0, n.length() - 4))));
            send(exchange, 200, "image/png", png);
        } else if (name.equals("voice.wav")) {
            send(exchange, 200, "audio/wav", generatedFiles.computeIfAbsent(name, n -> toneWav()));
        } else if (name.endsWith(".html") && pages.has(name.substring(0, name.length() - 5))) {
            String page = pages.get(name.substring(0, name.length() - 5)).getAsString();
            send(exchange, 200, "text/html; charset=utf-8", withBase(page));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * A PNG of one solid colour, from {"color": "#RRGGBB", "width": W, "height": H}, with the
     * image's "word", if it has one, in black across the middle.
     */
    private static byte[] solidPng(JsonObject image) {
        int width = image.get("width").getAsInt();
        int height = image.get("height").getAsInt();
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = picture.createGraphics();
        pen.setColor(Color.decode(image.get("color").getAsString()));
        pen.fillRect(0, 0, width, height);
        if (image.has("word")) {
            String word = image.get("word").getAsString();
            pen.setColor(Color.BLACK);
            pen.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int size = height / 3;
            do {
                pen.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
            } while (pen.getFontMetrics().stringWidth(word) > width - 4);
            FontMetrics metrics = pen.getFontMetrics();
            pen.drawString(word, (width - metrics.stringWidth(word)) / 2,
                    (height + metrics.getAscent() - metrics.getDescent()) / 2);
        }
        pen.dispose();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Half a second of a 440 Hz tone: 8 kHz, 16-bit, mono PCM in a WAV container. */
    private static byte[] toneWav() {
        int sampleRate = 8000;
        int samples = sampleRate / 2;
        int dataSize = samples * 2;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        writeAscii(wav, "RIFF");
        writeLittleEndian(wav, 36 + dataSize, 4);
        writeAscii(wav, "WAVE");
        writeAscii(wav, "fmt ");
        writeLittleEndian(wav, 16, 4);             // format chunk size
        writeLittleEndian(wav, 1, 2);              // PCM
        writeLittleEndian(wav, 1, 2);              // mono
        writeLittleEndian(wav, sampleRate, 4);
        writeLittleEndian(wav, sampleRate * 2, 4); // bytes per second
        writeLittleEndian(wav, 2, 2);              // bytes per frame
        writeLittleEndian(wav, 16, 2);             // bits per sample
        writeAscii(wav, "data");
        writeLittleEndian(wav, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate));
            writeLittleEndian(wav, sample, 2);
        }
        return wav.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, int value, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Reads data.json and gives every record the record_defaults keys it does not set itself. */
    private static JsonObject loadData() throws IOException {
        JsonObject loaded;
        try (InputStream in = ApiServer.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IOException("apiserver/" + DATA_RESOURCE + " is not on the class path");
            }
            loaded = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject defaults = loaded.getAsJsonObject("record_defaults");
        for (Map.Entry<String, JsonElement> language : loaded.getAsJsonObject("languages").entrySet()) {
            for (JsonElement record : language.getValue().getAsJsonObject().getAsJsonArray("records")) {
                for (Map.Entry<String, JsonElement> key : defaults.entrySet()) {
                    if (!record.getAsJsonObject().has(key.getKey())) {
                        record.getAsJsonObject().add(key.getKey(), key.getValue());
                    }
                }
            }
        }
        return loaded;
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private String withBase(String text) {
        return text.replace(BASE_PLACEHOLDER, baseUrl());
    }

    private void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", withBase(gson.toJson(body)));
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
