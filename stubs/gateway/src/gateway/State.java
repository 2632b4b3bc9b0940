// Replacement for the operator's API gateway, used by tests and the start run: in-memory subscribers, sessions, OTPs, outboxes, pools and catalogues.
package gateway;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * All gateway state. Callers hold the lock on this object. The catalogues and pools are read from
 * seed.json into the public fields below as plain JSON trees; the subscribers through Seed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class State {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PASSWORD_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    public static final long DAY = 86400000L;

    @JsonIgnore
    public final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    /** The ModelAppConfig served (as a JSON string) by wsGetAppConfig. */
    public Map<String, Object> appConfig;
    /** Catalogues: entries carry the model fields the app reads plus the gateway's own (price, volume, daysAgo...). */
    public List<Map<String, Object>> hotNews, dataPlans, serviceGroups, news, offers, apps, experience,
            provinces, stores, careers, hobbies, gifts;
    public Map<String, Map<String, Object>> serviceInfos, vasPages;
    public String adBanner, luckyRules;
    /** Pools: numbers for sale {isdn, price, status free/reserved/sold, owner} and scratch cards {serial, value, used}. */
    public List<Map<String, Object>> numbers, cards;
    /** Mails sent through wsDoSendEmail, oldest first. */
    @JsonIgnore
    public final List<Map<String, Object>> emails = new ArrayList<>();
    /** Draws the lucky game's gifts. */
    @JsonIgnore
    public Random random = new Random();
    /** This server's address, for the pages it serves itself. */
    @JsonIgnore
    public String baseUrl;
    /** Load time; seeded dates are offsets in days before it. */
    @JsonIgnore
    public final long start = System.currentTimeMillis();
    private final Map<String, String> sessions = new HashMap<>();     // token -> msisdn
    private final Map<String, String> otps = new HashMap<>();         // purpose:msisdn -> pending OTP
    private final Map<String, List<String>> outbox = new HashMap<>(); // msisdn -> SMS texts, oldest first

    public static class Seed {
        public List<Subscriber> subscribers = new ArrayList<>();
    }

    public static State load(Path seedFile) throws IOException {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Seed seed = mapper.readValue(seedFile.toFile(), Seed.class);
        State state = mapper.readerForUpdating(new State()).readValue(seedFile.toFile());
        for (Subscriber s : seed.subscribers) {
            for (Subscriber.Record r : s.records)
                r.time = state.start - (long) (r.daysAgo * DAY);
            state.subscribers.put(s.msisdn, s);
        }
        return state;
    }

    /** A number param (numbers or numeric strings), or def when absent or empty. */
    public static double number(Map<String, Object> params, String key, double def) {
        String value = param(params, key);
        if (value == null || value.isEmpty() || value.equals("null"))
            return def;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    /** A copy of the entry with the given key-value pairs added. */
    public static Map<String, Object> with(Map<String, Object> entry, Object... keyValues) {
        Map<String, Object> copy = new LinkedHashMap<>(entry);
        for (int i = 0; i < keyValues.length; i += 2)
            copy.put((String) keyValues[i], keyValues[i + 1]);
        return copy;
    }

    /** The answer of an action: errorCode 1000 (done) and the user message. */
    public static Map<String, Object> done(String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", 1000);
        result.put("message", message);
        return result;
    }

    /** The 1-based page of the list (page size 10 unless the params give one). */
    public static <T> List<T> page(List<T> list, Map<String, Object> params, String pageKey) {
        int size = (int) number(params, "pageSize", 10);
        int from = ((int) number(params, pageKey, 1) - 1) * size;
        return from < 0 || from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The catalogue or pool entry whose key has that value. */
    public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) throws Refusal {
        for (Map<String, Object> entry : list)
            if (String.valueOf(entry.get(key)).equals(String.valueOf(value)))
                return entry;
        throw new Refusal("Not found: " + value);
    }

    /** Charges a fee: prepaid from the main balance (refused when short), postpaid to the debt. */
    public void pay(Subscriber s, double amount) throws Refusal {
        if (s.subType != 1) {
            s.debPost += amount;
            return;
        }
        if (s.mainAcc < amount)
            throw new Refusal("Your balance is not enough");
        s.mainAcc -= amount;
    }

    /** The subscriber's records of that kind in [from, to], oldest first. */
    public static List<Subscriber.Record> records(Subscriber s, String kind, long from, long to) {
        List<Subscriber.Record> list = new ArrayList<>();
        for (Subscriber.Record r : s.records)
            if (r.kind.equals(kind) && r.time >= from && r.time <= to)
                list.add(r);
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    /** Every data plan and service package code -> its entry; a package's entry names its service in "service". */
    public Map<String, Map<String, Object>> registrable() {
        Map<String, Map<String, Object>> all = new LinkedHashMap<>();
        for (Map<String, Object> plan : dataPlans)
            all.put((String) plan.get("code"), plan);
        for (Map<String, Object> service : services())
            for (Map<String, Object> pkg : list(service, "packages"))
                all.put((String) pkg.get("code"), with(pkg, "service", service.get("code")));
        return all;
    }

    /** All services of all groups. */
    public List<Map<String, Object>> services() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> group : serviceGroups)
            all.addAll(list(group, "services"));
        return all;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(Map<String, Object> entry, String key) {
        Object value = entry.get(key);
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    /** A param as a trimmed string (numbers are accepted too), or null. */
    public static String param(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value).trim();
    }

    /** The subscriber with that number who has a self-care account. */
    public Subscriber account(String msisdn) throws Refusal {
        Subscriber s = msisdn == null ? null : subscribers.get(msisdn);
        if (s == null || s.passwordHash == null)
            throw new Refusal("This number has no account");
        return s;
    }

    public String newSession(Subscriber s) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, s.msisdn);
        return token;
    }

    /** Ends every session of that number, as their expiry does. */
    public void endSessions(String msisdn) {
        sessions.values().removeIf(msisdn::equals);
    }

    /** The logged-in subscriber for that token, or null. */
    public Subscriber session(String token) {
        String msisdn = token == null ? null : sessions.get(token);
        return msisdn == null ? null : subscribers.get(msisdn);
    }

    /** Creates a 6-digit OTP for (msisdn, purpose), replacing any pending one, and sends it by SMS. */
    public void sendOtp(String msisdn, String purpose) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(purpose + ":" + msisdn, otp);
        sms(msisdn, "Your OTP code is " + otp);
    }

    /** Consumes the pending OTP for (msisdn, purpose) if it matches. */
    public void useOtp(String msisdn, String purpose, String otp) throws Refusal {
        String key = purpose + ":" + msisdn;
        if (otp == null || !otp.equals(otps.get(key)))
            throw new Refusal("Wrong OTP code");
        otps.remove(key);
    }

    /** Gives the subscriber a new random password, stores its hash and sends the plain one by SMS. */
    public void sendNewPassword(Subscriber s) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 6; i++)
            password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
        s.passwordHash = sha256(password.toString());
        sms(s.msisdn, "Your new password is " + password);
    }

    public void sms(String msisdn, String text) {
        outbox.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(text);
    }

    public List<String> outbox(String msisdn) {
        return new ArrayList<>(outbox.getOrDefault(msisdn, new ArrayList<>()));
    }

    /** SHA-256 of the UTF-8 text, lowercase hex, as the app's password encoder sends it. */
    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
