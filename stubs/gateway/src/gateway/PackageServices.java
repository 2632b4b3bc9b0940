// Replacement for the operator's API gateway, used by tests and the start run: data plans, value-added services, service infos and VAS pages.
package gateway;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PackageServices {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private PackageServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsGetAllDataPackages", (sub, p) -> {
            List<Map<String, Object>> plans = new ArrayList<>();
            for (Map<String, Object> plan : state.dataPlans)
                plans.add(State.with(plan, "state", sub.dataPlans.getOrDefault(plan.get("code"), 0)));
            return plans;
        });
        services.put("wsGetDataPackageInfo", (sub, p) -> {
            Map<String, Object> plan = State.find(state.dataPlans, "code", State.param(p, "packageCode"));
            int planState = sub.dataPlans.getOrDefault(plan.get("code"), 0);
            return State.with(plan, "state", planState, "regisState", planState == 1);
        });
        services.put("wsGetDataAccountDetail", (sub, p) -> {
            List<Map<String, Object>> current = new ArrayList<>();
            for (Map<String, Object> plan : state.dataPlans)
                if (Integer.valueOf(1).equals(sub.dataPlans.get(plan.get("code"))))
                    current.add(plan);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("dataPackages", current);
            return result;
        });
        services.put("wsDoBuyData", (sub, p) -> {
            String code = State.param(p, "packageCode");
            // The app sends its RegistrationAction by name.
            if (!"Register".equals(State.param(p, "actionType")))
                throw new Refusal("Unknown action " + p.get("actionType"));
            if (!Integer.valueOf(1).equals(sub.dataPlans.get(code)))
                throw new Refusal("You have not registered this data plan");
            int volume = (int) State.number(p, "volume", 0);
            Map<String, Object> level = State.find(State.list(State.find(state.dataPlans, "code", code), "levels"), "volume", volume);
            double price = State.num(level.get("price"));
            state.pay(sub, price);
            sub.dataVolume += volume;
            sub.records.add(new Subscriber.Record("other", System.currentTimeMillis(), "Data +" + volume + " MB", price));
            return null;
        });
        services.put("wsDoRegister", (sub, p) -> {
            String code = State.param(p, "code");
            Map<String, Object> entry = state.registrable().get(code);
            if (entry == null)
                throw new Refusal("Unknown package " + code);
            boolean isService = entry.containsKey("service");
            Map<String, Integer> registered = isService ? sub.services : sub.dataPlans;
            if (registered.containsKey(code))
                throw new Refusal("You have already registered " + entry.get("name"));
            double price = State.num(entry.getOrDefault("price", 0));
            state.pay(sub, price);
            registered.put(code, 1);
            if (!isService)
                sub.dataVolume += State.num(entry.getOrDefault("volume", 0));
            if (price > 0)
                sub.records.add(new Subscriber.Record("other", System.currentTimeMillis(), String.valueOf(entry.get("name")), price));
            return State.done("You have registered " + entry.get("name"));
        });
        services.put("wsDoUnregister", (sub, p) -> {
            String code = State.param(p, "code");
            Map<String, Object> entry = state.registrable().get(code);
            Map<String, Integer> registered = entry != null && entry.containsKey("service") ? sub.services : sub.dataPlans;
            if (entry == null || registered.remove(code) == null)
                throw new Refusal("You have not registered this package");
            return State.done("You have cancelled " + entry.get("name"));
        });
        services.put("wsGetServices", (sub, p) -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map<String, Object> group : state.serviceGroups) {
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> service : State.list(group, "services"))
                    items.add(item(sub, service));
                groups.add(State.with(group, "services", items));
            }
            return groups;
        });
        services.put("wsGetCurrentUsedServices", (sub, p) -> {
            List<Map<String, Object>> used = new ArrayList<>();
            for (Map<String, Object> service : state.services())
                if (serviceState(sub, service) != 0)
                    used.add(item(sub, service));
            return used;
        });
        services.put("wsGetServiceDetail", (sub, p) -> {
            Map<String, Object> service = State.find(state.services(), "code", State.param(p, "serviceCode"));
            List<Map<String, Object>> packages = new ArrayList<>();
            for (Map<String, Object> pkg : State.list(service, "packages")) {
                int pkgState = sub.services.getOrDefault(pkg.get("code"), 0);
                packages.add(State.with(pkg, "price", String.valueOf(pkg.get("price")), "state", pkgState, "regisState", pkgState == 1));
            }
            return State.with(service, "packages", packages);
        });
        services.put("wsGetServiceInfo", (sub, p) -> serviceInfo(state, sub, State.param(p, "serviceCode")));
        services.put("wsDoLockCallGoIsdn", (sub, p) -> {
            if (sub.lockOutgoing)
                throw new Refusal("Outgoing calls are already locked");
            state.pay(sub, State.num(serviceInfo(state, sub, "LOCK_OUTGOING").get("price")));
            sub.lockOutgoing = true;
            return serviceInfo(state, sub, "LOCK_OUTGOING");
        });
        services.put("wsGetAdvancedServiceInfo", (sub, p) -> {
            String code = vasPage(state, p).get("code").toString();
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("servicePage", state.baseUrl + "/page/" + code);
            return result;
        });
        services.put("wsGetServiceFuntionPage", (sub, p) -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("serviceFunctionPage", vasPage(state, p).get("functionPage"));
            return result;
        });
        // The airtime advance the seeded VAS page asks for: params is the page's JSON {"amount": n}.
        services.put("wsDoAdvanceAirtime", (sub, p) -> {
            Map<String, Object> page = vasPage(state, p);
            double amount;
            try {
                amount = State.num(MAPPER.readValue(String.valueOf(p.get("params")), Map.class).get("amount"));
            } catch (Exception e) {
                throw new Refusal("No amount given");
            }
            if (sub.subType != 1)
                throw new Refusal("Airtime advance is for prepaid subscribers only");
            if (sub.debPost > 0)
                throw new Refusal("Pay back your current advance first");
            if (amount <= 0 || amount > State.num(page.get("maxAmount")))
                throw new Refusal("This amount cannot be advanced");
            double fee = Math.round(amount * State.num(page.get("feePercent")) / 100);
            sub.mainAcc += amount;
            sub.debPost += amount + fee;
            return State.done("You received " + (long) amount + " FBu; " + (long) (amount + fee) + " FBu will be taken from your next top-up");
        });
    }

    static Map<String, Object> serviceInfo(State state, Subscriber sub, String code) throws Refusal {
        Map<String, Object> info = state.serviceInfos.get(code);
        if (info == null)
            throw new Refusal("Unknown service " + code);
        return State.with(info, "lockState", sub.lockOutgoing ? 1 : 0);
    }

    private static Map<String, Object> vasPage(State state, Map<String, Object> params) throws Refusal {
        String code = State.param(params, "serviceCode");
        Map<String, Object> page = code == null ? null : state.vasPages.get(code);
        if (page == null)
            throw new Refusal("Unknown service " + code);
        return State.with(page, "code", code);
    }

    /** 1 when one of the service's packages is registered, 2 when one is processing, else 0. */
    private static int serviceState(Subscriber sub, Map<String, Object> service) {
        int result = 0;
        for (Map<String, Object> pkg : State.list(service, "packages")) {
            int pkgState = sub.services.getOrDefault(pkg.get("code"), 0);
            if (pkgState == 1)
                return 1;
            result = Math.max(result, pkgState);
        }
        return result;
    }

    private static Map<String, Object> item(Subscriber sub, Map<String, Object> service) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[]{"code", "name", "iconUrl", "shortDes"})
            item.put(key, service.get(key));
        item.put("state", serviceState(sub, service));
        return item;
    }
}
