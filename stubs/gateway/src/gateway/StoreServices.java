// Replacement for the operator's API gateway, used by tests and the start run: stores by distance or area, provinces and districts.
package gateway;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StoreServices {
    /** The app's "position unknown" latitude and longitude. */
    private static final double UNKNOWN = 999.0;

    private StoreServices() {
    }

    static void register(Map<String, Service> services, State state) {
        services.put("wsGetNearestStores", (sub, p) -> withDistance(state.stores, p));
        services.put("wsFindStoreByAddr", (sub, p) -> {
            String province = State.param(p, "provinceId"), district = State.param(p, "districtId");
            List<Map<String, Object>> area = new ArrayList<>();
            for (Map<String, Object> store : state.stores)
                if (matches(province, store.get("provinceId")) && matches(district, store.get("districtId")))
                    area.add(store);
            return withDistance(area, p);
        });
        services.put("wsGetProvinces", (sub, p) -> {
            List<Map<String, Object>> provinces = new ArrayList<>();
            for (Map<String, Object> province : state.provinces) {
                Map<String, Object> row = new LinkedHashMap<>(province);
                row.remove("districts");
                provinces.add(row);
            }
            return provinces;
        });
        services.put("wsGetDistricts", (sub, p) ->
                State.list(State.find(state.provinces, "id", State.param(p, "provinceId")), "districts"));
    }

    private static boolean matches(String wanted, Object id) {
        return wanted == null || wanted.isEmpty() || wanted.equals("-1") || wanted.equals("null") || wanted.equals(id);
    }

    /** The stores with their great-circle distance in km (0.01 km steps), nearest first; unsorted without a position. */
    private static List<Map<String, Object>> withDistance(List<Map<String, Object>> stores, Map<String, Object> p) {
        double lat = State.number(p, "latitude", UNKNOWN), lon = State.number(p, "longitude", UNKNOWN);
        boolean known = lat != UNKNOWN && lon != UNKNOWN;
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> store : stores) {
            double km = known ? km(lat, lon, State.num(store.get("latitude")), State.num(store.get("longitude"))) : 0;
            result.add(State.with(store, "distance", Math.round(km * 100) / 100.0));
        }
        if (known)
            result.sort(Comparator.comparingDouble(s -> State.num(s.get("distance"))));
        return result;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
