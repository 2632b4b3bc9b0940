// Replacement for the operator's API gateway, used by tests and the start run: lucky wheel turns, gift draws, gift history and rules.
package gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LuckyServices {
    private LuckyServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsGetAllPlayTurn", (sub, p) -> turns(sub));
        services.put("wsGetNewGift", (sub, p) -> {
            if (sub.luckyTurns <= 0)
                throw new Refusal("E002", "You have no turns left");
            sub.luckyTurns--;
            String code = draw(state);
            String message = apply(sub, code);
            Subscriber.Record gift = new Subscriber.Record("gift", System.currentTimeMillis(), null, 0);
            gift.code = code;
            gift.name = message;
            sub.records.add(gift);
            Map<String, Object> result = turns(sub);
            result.put("giftCode", code);
            result.put("giftMsg", message);
            return result;
        });
        services.put("wsGetAllGift", (sub, p) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Subscriber.Record> gifts = State.records(sub, "gift", 0, Long.MAX_VALUE);
            Collections.reverse(gifts);
            for (Subscriber.Record r : gifts)
                rows.add(State.with(new LinkedHashMap<>(), "time", r.time, "giftName", r.name, "giftCode", r.code));
            return State.page(rows, p, "pageNumber");
        });
        services.put("wsGetRule", (sub, p) -> State.with(new LinkedHashMap<>(), "rules", state.luckyRules));
    }

    private static Map<String, Object> turns(Subscriber sub) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("numOfTurn", sub.luckyTurns);
        return result;
    }

    /** A gift code drawn from the gift table by weight. */
    private static String draw(State state) {
        double total = 0;
        for (Map<String, Object> gift : state.gifts)
            total += State.num(gift.get("weight"));
        double pick = state.random.nextDouble() * total;
        for (Map<String, Object> gift : state.gifts) {
            pick -= State.num(gift.get("weight"));
            if (pick < 0)
                return (String) gift.get("code");
        }
        return (String) state.gifts.get(state.gifts.size() - 1).get("code");
    }

    /** Gives the gift (codes like 100MB, 10GB, 5MINUTE, 10SMS, ADDTURN, LUCKY) and returns its message. */
    private static String apply(Subscriber sub, String code) {
        if (code.equals("ADDTURN")) {
            sub.luckyTurns++;
            return "You won one more turn";
        }
        if (code.equals("LUCKY"))
            return "Better luck next time";
        int amount = Integer.parseInt(code.replaceAll("[^0-9]", ""));
        if (code.endsWith("GB") || code.endsWith("MB")) {
            sub.dataVolume += code.endsWith("GB") ? amount * 1024 : amount;
            return "You won " + amount + (code.endsWith("GB") ? " GB" : " MB") + " of data";
        }
        if (code.endsWith("MINUTE")) {
            sub.bonusMinutes += amount;
            return "You won " + amount + " call minutes";
        }
        sub.bonusSms += amount;
        return "You won " + amount + " SMS";
    }
}
