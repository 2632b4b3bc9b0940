// Replacement for the operator's API gateway, used by tests and the start run: in-memory subscribers, sessions, OTPs and SMS outbox.
package gateway;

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
import java.util.UUID;

/** All gateway state. Callers hold the lock on this object. */
public class State {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String PASSWORD_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    public final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();     // token -> msisdn
    private final Map<String, String> otps = new HashMap<>();         // purpose:msisdn -> pending OTP
    private final Map<String, List<String>> outbox = new HashMap<>(); // msisdn -> SMS texts, oldest first

    public static class Seed {
        public List<Subscriber> subscribers = new ArrayList<>();
    }

    public static State load(Path seedFile) throws IOException {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Seed seed = mapper.readValue(seedFile.toFile(), Seed.class);
        State state = new State();
        for (Subscriber s : seed.subscribers)
            state.subscribers.put(s.msisdn, s);
        return state;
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
