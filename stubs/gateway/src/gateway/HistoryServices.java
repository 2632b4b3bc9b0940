// Replacement for the operator's API gateway, used by tests and the start run: charge totals, usage details, top-up and transfer histories.
package gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HistoryServices {
    private static final String[] POST_TYPES = {"call", "sms", "other"};

    private HistoryServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsGetPostageInfo", (sub, p) -> {
            long from = from(p), to = to(p);
            Map<String, Object> result = new LinkedHashMap<>();
            double basic = 0, prom = 0;
            for (String kind : POST_TYPES) {
                double fee = 0;
                List<Subscriber.Record> records = State.records(sub, kind, from, to);
                for (Subscriber.Record r : records) {
                    fee += r.amount;
                    basic += r.amount - r.promo;
                    prom += r.promo;
                }
                result.put(kind + "Fee", fee);
                result.put(kind + "Records", records.size());
            }
            long months = Math.max(1, Math.round((Math.min(to, System.currentTimeMillis()) - from) / (30.0 * State.DAY)));
            result.put("monthlyFee", sub.subType == 1 ? 0 : sub.monthlyFee * months);
            result.put("basic", basic);
            result.put("prom", prom);
            return result;
        });
        services.put("wsGetPostageDetailInfo", (sub, p) -> {
            String kind = POST_TYPES[Math.max(0, Math.min(2, (int) State.number(p, "postType", 0)))];
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Subscriber.Record r : sorted(State.records(sub, kind, from(p), to(p)), p))
                rows.add(row("time", r.time, "isdn", r.party, "duration", r.duration, "fee", r.amount, "type", kind));
            return State.page(rows, p, "pageNum");
        });
        services.put("wsGetRefillHistoryInfo", (sub, p) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Subscriber.Record r : sorted(State.records(sub, "topup", from(p), to(p)), p))
                rows.add(row("time", r.time, "serial", r.serial, "amount", r.amount, "isdn", r.party));
            return State.page(rows, p, "pageNum");
        });
        services.put("wsGetMoneyTransferHistory", (sub, p) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Subscriber.Record r : sorted(State.records(sub, "transfer", from(p), to(p)), p))
                rows.add(row("fromIsdn", r.from == null ? sub.msisdn : r.from, "toMsisdn", r.party,
                        "transferMoney", r.amount, "transfer_time", r.time));
            return State.page(rows, p, "pageNum");
        });
    }

    private static long from(Map<String, Object> p) {
        return (long) State.number(p, "startDate", 0);
    }

    private static long to(Map<String, Object> p) {
        return (long) State.number(p, "endDate", Long.MAX_VALUE);
    }

    /** Newest first unless sort is "asc". */
    private static List<Subscriber.Record> sorted(List<Subscriber.Record> records, Map<String, Object> p) {
        if (!"asc".equalsIgnoreCase(State.param(p, "sort")))
            Collections.reverse(records);
        return records;
    }

    private static Map<String, Object> row(Object... keyValues) {
        return State.with(new LinkedHashMap<>(), keyValues);
    }
}
