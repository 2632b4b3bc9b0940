// Replacement for the operator's API gateway, used by tests and the start run: app config, hot news, apps, news, offers, 3G/4G links and support mail.
package gateway;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentServices {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ContentServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsGetAppConfig", (sub, p) -> {
            if (state.appConfig == null)
                return null;
            Map<String, Object> result = new LinkedHashMap<>();
            try {
                result.put("appConfig", MAPPER.writeValueAsString(state.appConfig));
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(e);
            }
            result.put("isEnableLucky", String.valueOf(!state.gifts.isEmpty()));
            return result;
        });
        services.put("wsGetHotNews", (sub, p) -> {
            int limit = (int) State.number(p, "limit", state.hotNews.size());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ojbList", state.hotNews.subList(0, Math.max(0, Math.min(limit, state.hotNews.size()))));
            return result;
        });
        services.put("wsGetAllApps", (sub, p) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("adBanner", state.adBanner);
            result.put("apps", state.apps);
            return result;
        });
        services.put("wsGetNews", (sub, p) -> State.page(newestFirst(state.news), p, "pageNum"));
        services.put("wsGetNewsDetail", (sub, p) -> State.find(state.news, "id", State.param(p, "newsId")));
        services.put("wsGetNewPromotions", (sub, p) -> State.page(newestFirst(state.offers), p, "pageNum"));
        services.put("wsGetPromotionInfo", (sub, p) -> State.find(state.offers, "code", State.param(p, "packageCode")));
        services.put("wsGetExperienceLink3G4G", (sub, p) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("items", state.experience);
            return result;
        });
        services.put("wsDoSendEmail", (sub, p) -> {
            String content = State.param(p, "content");
            if (content == null || content.isEmpty())
                throw new Refusal("The message is empty");
            Map<String, Object> mail = new LinkedHashMap<>();
            mail.put("msisdn", sub.msisdn);
            mail.put("fromAddr", State.param(p, "fromAddr"));
            mail.put("subject", State.param(p, "subject"));
            mail.put("content", content);
            mail.put("time", System.currentTimeMillis());
            state.emails.add(mail);
            return null;
        });
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> entries) {
        List<Map<String, Object>> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingDouble(e -> State.num(e.get("daysAgo"))));
        return sorted;
    }
}
