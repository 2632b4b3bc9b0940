// Replacement for the operator's API gateway, used by tests and the start run: one subscriber record from seed.json.
package gateway;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Mapped by Jackson from seed.json; unknown keys are ignored, so fields can be added later. */
public class Subscriber {
    public String msisdn;
    public String subId;
    public String name;
    /** 1 prepaid, 2 postpaid. */
    public int subType;
    /** SHA-256 of the password, lowercase hex; null while the number has no self-care account. */
    public String passwordHash;
    public String avatar_url;
    /** Main (voice) plan name. */
    public String mainPlan;
    /** Money in FBu: prepaid main and promotion balances; postpaid advance credit and debt. */
    public double mainAcc, proAcc, prePost, debPost;
    /** Postpaid monthly subscription fee, FBu. */
    public double monthlyFee;
    /** Remaining data, MB. */
    public double dataVolume;
    /** Bonus minutes and SMS won in the lucky game. */
    public int bonusMinutes, bonusSms;
    /** Registered data plans and service packages: code -> state (1 registered, 2 processing). */
    public Map<String, Integer> dataPlans = new LinkedHashMap<>();
    public Map<String, Integer> services = new LinkedHashMap<>();
    public boolean lockOutgoing;
    public String simSerial;
    public int luckyTurns;
    public long birthday;
    public int jobId, hobbyId;
    public String email, cusAddress, idNo;
    /** Usage (call/sms/other), top-ups (topup), transfers (transfer) and lucky gifts (gift). */
    public List<Record> records = new ArrayList<>();

    public static class Record {
        public String kind;
        /** Seeded as days before the start; time (epoch ms) is computed from it at load. */
        public double daysAgo;
        public long time;
        /** Other party: called number, top-up number, transfer receiver. */
        public String party;
        /** Transfer sender; null means this subscriber. */
        public String from;
        /** Call seconds. */
        public long duration;
        /** Fee or amount in FBu; promo is the part of a fee paid by the promotion balance. */
        public double amount, promo;
        public String serial, code, name;

        public Record() {
        }

        Record(String kind, long time, String party, double amount) {
            this.kind = kind;
            this.time = time;
            this.party = party;
            this.amount = amount;
        }
    }
}
