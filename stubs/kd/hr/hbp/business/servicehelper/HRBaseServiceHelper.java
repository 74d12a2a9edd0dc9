// Stand-in for the host platform's entity service: the host's objects of each entity, held in memory by id.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /**
     * Holds the objects; one with the id of a held object replaces it.
     */
    public void save(DynamicObject... dynamicObjects) {
        Map<Object, DynamicObject> objects = STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
        synchronized (objects) {
            for (DynamicObject dy : dynamicObjects) {
                objects.put(dy.get("id"), dy);
            }
        }
    }

    /**
     * @return the held objects that pass every filter
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        Map<Object, DynamicObject> objects = STORE.getOrDefault(entityName, new LinkedHashMap<>());
        synchronized (objects) {
            return objects.values().stream().filter(dy -> Arrays.stream(filters).allMatch(filter -> filter.test(dy)))
                    .toArray(DynamicObject[]::new);
        }
    }

    /**
     * @return the comma-separated fields of the objects that pass every filter
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Arrays.stream(loadDynamicObjectArray(filters)).map(dy -> {
            DynamicObject row = new DynamicObject();
            for (String field : selectFields.split(",")) {
                row.set(field.trim(), dy.get(field.trim()));
            }
            return row;
        }).toArray(DynamicObject[]::new);
    }
}
