// Replacement for the operator's API gateway, used by tests and the start run: login, OTP, password reset and sign-up services.
package gateway;

import java.util.LinkedHashMap;
import java.util.Map;

final class LoginServices {
    private LoginServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsLogin", (sub, p) -> {
            Subscriber s = state.account(State.param(p, "msisdn"));
            if (!s.passwordHash.equals(State.param(p, "password")))
                throw new Refusal("Wrong phone number or password");
            return userFields(state, s);
        });
        services.put("wsGetOtp", (sub, p) -> {
            Subscriber s = state.account(State.param(p, "msisdn"));
            state.sendOtp(s.msisdn, "login");
            return null;
        });
        services.put("wsLoginOtp", (sub, p) -> {
            Subscriber s = state.account(State.param(p, "msisdn"));
            state.useOtp(s.msisdn, "login", State.param(p, "otp"));
            return userFields(state, s);
        });
        services.put("wsForgotPassword", (sub, p) -> {
            Subscriber s = state.account(State.param(p, "msisdn"));
            String otp = State.param(p, "otp");
            if (otp == null || otp.isEmpty()) {
                state.sendOtp(s.msisdn, "reset");
            } else {
                state.useOtp(s.msisdn, "reset", otp);
                state.sendNewPassword(s);
            }
            return null;
        });
        services.put("wsSignUp", (sub, p) -> {
            String msisdn = State.param(p, "msisdn");
            Subscriber s = msisdn == null ? null : state.subscribers.get(msisdn);
            if (s == null)
                throw new Refusal("This number is not a subscriber of the network");
            if (s.passwordHash != null)
                throw new Refusal("This number already has an account");
            state.sendNewPassword(s);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("msisdn", s.msisdn);
            return result;
        });
    }

    /** New session; the fields wsLogin and wsLoginOtp put at the top level of the answer. */
    private static Map<String, Object> userFields(State state, Subscriber s) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("token", state.newSession(s));
        user.put("msisdn", s.msisdn);
        user.put("subId", s.subId);
        user.put("subType", s.subType);
        user.put("name", s.name);
        return user;
    }
}
