// Replacement for the operator's API gateway, used by tests and the start run: one web service (wsCode) handler.
package gateway;

import java.util.Map;

public interface Service {
    /** sub is the logged-in subscriber, or null for services that need no token. Returns the "result". */
    Object handle(Subscriber sub, Map<String, Object> params) throws Refusal;
}
