/*
 * Wraps one mutable map from names to values.
 */
package org.evtara.dto;

import java.util.HashMap;
import java.util.Map;

import org.evtara.base.BaseDTO;

/**
 * Free properties that go along with a call.
 */
public class PropertyBagDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty HashMap, so iteration order is unspecified; the setter stores the
     * caller's map itself.
     */
    private Map<String, Object> properties = new HashMap<>();

    public PropertyBagDTO() {
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
