// Replacement for the operator's API gateway, used by tests and the start run: a refused request (errorCode != S200).
package gateway;

public class Refusal extends Exception {
    /** "E001" for ordinary refusals; "E002" for "no turns left" in the lucky game. */
    public final String code;

    public Refusal(String message) {
        this("E001", message);
    }

    public Refusal(String code, String message) {
        super(message);
        this.code = code;
    }
}
