// Replacement for the operator's API gateway, used by tests and the start run: one subscriber record from seed.json.
package gateway;

/** Mapped by Jackson from seed.json; unknown keys are ignored, so fields can be added later. */
public class Subscriber {
    public String msisdn;
    public String subId;
    public String name;
    /** 1 prepaid, 2 postpaid. */
    public int subType;
    /** SHA-256 of the password, lowercase hex; null while the number has no self-care account. */
    public String passwordHash;
}
