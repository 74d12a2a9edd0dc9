// Stand-in for the IAttRecordService of the apps wtte (period summaries) and wtdtd (daily details):
// answers from the values the host gives it per file boid, period id or day, and item id.
package kd.wtc.attrecord;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AttRecordService {

    private final Map<Long, Map<String, Map<Long, Object>>> values = new HashMap<>();

    public void put(Long boId, String periodOrDay, Long attItemId, Object value) {
        values.computeIfAbsent(boId, key -> new HashMap<>()).computeIfAbsent(periodOrDay, key -> new HashMap<>()).put(attItemId, value);
    }

    public Map<Long, Map<String, Map<Long, Object>>> getAttItemValueByPerAttPeriodIds(List<String> perAttPeriodIds, List<Long> attItemIds, List<Long> boIds) {
        return select(boIds.stream().collect(Collectors.toMap(boId -> boId, boId -> perAttPeriodIds, (a, b) -> a)), attItemIds);
    }

    public Map<Long, Map<String, Map<Long, Object>>> listDetailAttItems(Map<Long, List<String>> boIdDays, List<Long> attItemIds) {
        return select(boIdDays, attItemIds);
    }

    private Map<Long, Map<String, Map<Long, Object>>> select(Map<Long, List<String>> keysByBoId, Collection<Long> attItemIds) {
        Map<Long, Map<String, Map<Long, Object>>> result = new HashMap<>();
        keysByBoId.forEach((boId, keys) -> {
            Map<String, Map<Long, Object>> held = values.getOrDefault(boId, Map.of());
            for (String key : keys) {
                Map<Long, Object> items = new HashMap<>();
                held.getOrDefault(key, Map.of()).forEach((itemId, value) -> {
                    if (attItemIds.contains(itemId)) {
                        items.put(itemId, value);
                    }
                });
                if (!items.isEmpty()) {
                    result.computeIfAbsent(boId, k -> new HashMap<>()).put(key, items);
                }
            }
        });
        return result;
    }
}
