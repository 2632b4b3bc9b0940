// Replacement for the operator's API gateway, used by tests and the start run: card top-up, number sale and SIM change.
package gateway;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NumberServices {
    private NumberServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsDoRecharge", (sub, p) -> {
            String isdn = isdn(State.param(p, "desIsdn"));
            Subscriber target = state.subscribers.get(isdn);
            if (target == null)
                throw new Refusal("This number is not a subscriber of the network");
            Map<String, Object> card;
            try {
                card = State.find(state.cards, "serial", State.param(p, "serial"));
            } catch (Refusal r) {
                throw new Refusal("The card number is not valid");
            }
            if (Boolean.TRUE.equals(card.get("used")))
                throw new Refusal("This card has already been used");
            double value = State.num(card.get("value"));
            // Postpaid top-ups and prepaid ones after an airtime advance pay the debt first.
            double repaid = Math.min(target.debPost, value);
            target.debPost -= repaid;
            if (target.subType == 1)
                target.mainAcc += value - repaid;
            else
                target.prePost += value - repaid;
            card.put("used", true);
            Subscriber.Record topUp = new Subscriber.Record("topup", System.currentTimeMillis(), isdn, value);
            topUp.serial = (String) card.get("serial");
            target.records.add(topUp);
            return State.done("Recharged " + (long) value + " FBu to " + isdn);
        });
        services.put("wsFindIsdnToBuy", (sub, p) -> {
            double min = State.number(p, "minPrice", 0), max = State.number(p, "maxPrice", 0);
            String pattern = State.param(p, "isdnPattern");
            String regex = ".*" + (pattern == null ? "" : pattern.replaceAll("[^0-9*]", "").replace("*", ".*")) + ".*";
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> number : state.numbers) {
                double price = State.num(number.get("price"));
                if ("free".equals(number.get("status")) && price >= min && (max <= 0 || price <= max)
                        && number.get("isdn").toString().matches(regex)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("isdn", number.get("isdn"));
                    row.put("price", number.get("price"));
                    found.add(row);
                }
            }
            return State.page(found, p, "pageNum");
        });
        services.put("wsRegisterBuyIsdn", (sub, p) -> {
            Map<String, Object> number = State.find(state.numbers, "isdn", State.param(p, "isdnToBuy"));
            if (!"free".equals(number.get("status")))
                throw new Refusal("This number is not available");
            number.put("status", "reserved");
            number.put("owner", sub.msisdn);
            return null;
        });
        services.put("wsDoBuyIsdn", (sub, p) -> {
            Map<String, Object> number = State.find(state.numbers, "isdn", State.param(p, "isdnToBuy"));
            Object status = number.get("status");
            if (!"free".equals(status) && !("reserved".equals(status) && sub.msisdn.equals(number.get("owner"))))
                throw new Refusal("This number is not available");
            String serial = State.param(p, "serialOfKit");
            // A new number comes on a new SIM kit; without a kit the subscriber's own number changes.
            String kind = serial == null || serial.isEmpty() ? "CHANGE_NUMBER" : "BUY_NUMBER";
            double total = State.num(number.get("price")) + State.num(state.serviceInfos.get(kind).get("price"));
            if (!confirmed(state, sub, p, "buyIsdn", total))
                return null;
            state.pay(sub, total);
            number.put("status", "sold");
            sub.records.add(new Subscriber.Record("other", System.currentTimeMillis(), "Number " + number.get("isdn"), total));
            return null;
        });
        services.put("wsDoChangeSIM", (sub, p) -> {
            String serial = State.param(p, "serialOfKit");
            if (!sub.msisdn.equals(isdn(State.param(p, "isdnOfKit"))))
                throw new Refusal("The phone number is not yours");
            if (serial == null || !serial.matches("[0-9]{6,20}") || serial.equals(sub.simSerial))
                throw new Refusal("The SIM serial is not valid");
            double fee = State.num(state.serviceInfos.get("CHANGE_SIM").get("price"));
            if (!confirmed(state, sub, p, "changeSim", fee))
                return null;
            state.pay(sub, fee);
            sub.simSerial = serial;
            return PackageServices.serviceInfo(state, sub, "CHANGE_SIM");
        });
    }

    /**
     * Step 1 of a two-step service (no OtpOutside): checks the balance covers the cost, sends an
     * OTP by SMS and answers false. Step 2: consumes the OTP and answers true.
     */
    private static boolean confirmed(State state, Subscriber sub, Map<String, Object> p, String purpose, double cost)
            throws Refusal {
        String otp = State.param(p, "OtpOutside");
        if (otp != null && !otp.isEmpty()) {
            state.useOtp(sub.msisdn, purpose, otp);
            return true;
        }
        if (sub.subType == 1 && sub.mainAcc < cost)
            throw new Refusal("Your balance is not enough");
        state.sendOtp(sub.msisdn, purpose);
        return false;
    }

    /** Digits only, without the country code. */
    private static String isdn(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        return digits.startsWith("257") && digits.length() == 11 ? digits.substring(3) : digits;
    }
}
