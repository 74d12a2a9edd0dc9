// Stand-in for the host platform's data entity: the property values of one object, held in a map.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public boolean containsProperty(String property) {
        return values.containsKey(property);
    }

    public long getLong(String property) {
        Object value = values.get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String property) {
        Object value = values.get(property);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String property) {
        return Boolean.TRUE.equals(values.get(property));
    }

    public Date getDate(String property) {
        return (Date) values.get(property);
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) values.get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        return (DynamicObjectCollection) values.get(property);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
