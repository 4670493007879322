package org.evtara.base;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.evtara.util.ClassUtils;

/**
 * Application-wide list of the constants of one enum, for drop-downs.
 */
public abstract class BaseEnumList<E extends Enum<E>> implements Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public List<E> getAll() {
        return Arrays.asList(((Class<E>) ClassUtils.getTypeArgument(getClass(), BaseEnumList.class, 0)).getEnumConstants());
    }
}
