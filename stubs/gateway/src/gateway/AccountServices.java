// Replacement for the operator's API gateway, used by tests and the start run: Home, balance, profile and password services.
package gateway;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountServices {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AccountServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsGetSubMainInfo", (sub, p) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("name", sub.name);
            result.put("avatar_url", sub.avatar_url);
            result.put("subType", sub.subType);
            return result;
        });
        services.put("wsGetSubAccountInfo", (sub, p) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("name", sub.mainPlan);
            result.put("dataPkgName", dataPlanNames(state, sub));
            result.put("mainAcc", sub.mainAcc);
            result.put("proAcc", sub.proAcc);
            result.put("prePost", sub.prePost);
            result.put("debPost", sub.debPost);
            result.put("dataVolume", sub.dataVolume);
            return result;
        });
        services.put("wsGetAccountsDetail", (sub, p) -> {
            List<Map<String, Object>> lines = new ArrayList<>();
            long month = state.start + 30 * State.DAY;
            if (sub.subType == 1) {
                lines.add(line("Main account", sub.mainAcc, "FBu", state.start + 365 * State.DAY));
                lines.add(line("Promotion account", sub.proAcc, "FBu", month));
                if (sub.debPost > 0)
                    lines.add(line("Airtime advance to pay back", sub.debPost, "FBu", null));
            } else {
                lines.add(line("Advance payment", sub.prePost, "FBu", null));
                lines.add(line("Debt", sub.debPost, "FBu", null));
            }
            lines.add(line("Data", sub.dataVolume, "MB", month));
            if (sub.bonusMinutes > 0)
                lines.add(line("Bonus minutes", sub.bonusMinutes, "min", month));
            if (sub.bonusSms > 0)
                lines.add(line("Bonus SMS", sub.bonusSms, "SMS", month));
            return lines;
        });
        services.put("wsGetSubInfo", (sub, p) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("subId", sub.subId);
            result.put("name", sub.name);
            result.put("birthday", sub.birthday);
            result.put("job", nameOf(state.careers, sub.jobId));
            result.put("hobby", nameOf(state.hobbies, sub.hobbyId));
            result.put("email", sub.email);
            result.put("cusAddress", sub.cusAddress);
            result.put("idNo", sub.idNo);
            return result;
        });
        services.put("wsUpdateSubInfo", (sub, p) -> {
            String email = State.param(p, "email");
            if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches())
                throw new Refusal("The email address is not valid");
            int jobId = (int) State.number(p, "jobId", sub.jobId);
            int hobbyId = (int) State.number(p, "hobbyId", sub.hobbyId);
            if (jobId != -1)
                State.find(state.careers, "id", jobId);
            if (hobbyId != -1)
                State.find(state.hobbies, "id", hobbyId);
            sub.email = email;
            sub.jobId = jobId;
            sub.hobbyId = hobbyId;
            return null;
        });
        services.put("wsGetCareers", (sub, p) -> state.careers);
        services.put("wsGetHobbies", (sub, p) -> state.hobbies);
        services.put("wsChangePassword", (sub, p) -> {
            String newHash = State.param(p, "newPassword");
            if (!sub.passwordHash.equals(State.param(p, "oldPassword")))
                throw new Refusal("Wrong password");
            if (newHash == null || newHash.isEmpty())
                throw new Refusal("The new password is empty");
            sub.passwordHash = newHash;
            return null;
        });
    }

    /** The names of the subscriber's registered data plans, or "". */
    static String dataPlanNames(State state, Subscriber sub) {
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> plan : state.dataPlans)
            if (Integer.valueOf(1).equals(sub.dataPlans.get(plan.get("code"))))
                names.append(names.length() > 0 ? ", " : "").append(plan.get("name"));
        return names.toString();
    }

    private static Map<String, Object> line(String name, double value, String unit, Long expireDate) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("name", name);
        line.put("value", value);
        line.put("unit", unit);
        line.put("expireDate", expireDate);
        return line;
    }

    private static Object nameOf(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> entry : list)
            if (String.valueOf(id).equals(entry.get("id")))
                return entry.get("name");
        return null;
    }
}
