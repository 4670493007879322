/*
 * Serves lookups, saves and deletes for one DTO class by handing them to a shared MtsStore.
 * findByPrimaryKey reads the key from the passed DTO and turns a missing record into
 * NotFoundException. findByQueryList knows two query classes: FindAll returns the store's list,
 * and ByGeneralProperties turns the passed DTO into criteria with getCriteria and keeps the stored
 * items that pass matches. Saves give the store the caller's user id, or null without a session.
 */
package org.evtara.ejb;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.evtara.base.BaseDTO;
import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.util.LogUtils;

/**
 * The generic server-side implementation of BaseMGRRemote: one instance per DTO class, all over
 * the one MtsStore.
 */
public class BaseMGRBean<T extends BaseDTO> implements BaseMGRRemote<T> {

    /**
     * Bean property names never used as criteria even when they have a getter and a setter, so
     * bookkeeping state on the search DTO does not narrow the result.
     */
    private static final List<String> NON_CRITERIA = Arrays.asList("uuid", "new", "updated", "deleted", "lastModId",
            "lastModDatetime", "childDTOMap", "class", "primaryKey", "DTOStates");
    protected final LogUtils logger = LogUtils.getLogger(getClass());
    protected final Class<T> dtoClass;
    protected final MtsStore mtsStore;

    public BaseMGRBean(Class<T> dtoClass, MtsStore mtsStore) {
        this.dtoClass = dtoClass;
        this.mtsStore = mtsStore;
    }

    @Override
    public T findByPrimaryKey(T baseDTO, List<Class<? extends BaseDTO>> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws NotFoundException {
        T result = mtsStore.find(dtoClass, baseDTO.getPrimaryKey());
        if (result == null) {
            throw new NotFoundException(dtoClass.getSimpleName() + " " + baseDTO.getPrimaryKey() + " was not found");
        }
        return result;
    }

    @Override
    public List<T> findByQueryList(T baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, MtsException {
        final String METHODNAME = "findByQueryList ";
        logger.debug(METHODNAME, dtoClass.getSimpleName(), " ", queryClass);
        List<T> result;
        if ("FindAll".equals(queryClass)) {
            result = mtsStore.findAll(dtoClass);
        } else if ("ByGeneralProperties".equals(queryClass)) {
            // A null search DTO gives empty criteria, which every item matches, so the result
            // holds the same items as FindAll.
            Map<Method, Object> criteria = baseDTO != null ? getCriteria(baseDTO) : new LinkedHashMap<>();
            result = new ArrayList<>();
            for (T item : mtsStore.findAll(dtoClass)) {
                if (matches(criteria, item)) {
                    result.add(item);
                }
            }
        } else {
            // Query class names are compared exactly, so null or a differently cased name such as
            // findAll ends here.
            throw new ValidationException("Unknown query class " + queryClass + " for " + dtoClass.getSimpleName());
        }
        return result;
    }

    /**
     * The properties that the criteria set, other than to their default, with their values: the
     * getter of each property and the value it must match.
     */
    private Map<Method, Object> getCriteria(T criteria) throws MtsException {
        Map<Method, Object> result = new LinkedHashMap<>();
        try {
            // A new instance from the no-argument constructor gives each property's default; a
            // value still equal to it, such as a boolean left false, counts as not set, so a
            // search cannot require false.
            BaseDTO defaults = dtoClass.getDeclaredConstructor().newInstance();
            for (PropertyDescriptor property : Introspector.getBeanInfo(dtoClass).getPropertyDescriptors()) {
                if (property.getReadMethod() == null || property.getWriteMethod() == null
                        || NON_CRITERIA.contains(property.getName())) {
                    continue;
                }
                Object value = property.getReadMethod().invoke(criteria);
                // Null, empty text and any value equal to the primary key are dropped too; for
                // DslResourceLkDTO that removes dslResourceId, whose value is the key. DTO values
                // are kept even when they equal the default.
                if (value == null || "".equals(value) || value.equals(criteria.getPrimaryKey())
                        || (!(value instanceof BaseDTO) && Objects.equals(value, property.getReadMethod().invoke(defaults)))) {
                    continue;
                }
                result.put(property.getReadMethod(), value);
            }
        } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
            throw new MtsException("Search by " + dtoClass.getSimpleName() + " failed: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Every criterion must match: text as a part of the item's text ignoring case, anything else
     * by equals.
     */
    private boolean matches(Map<Method, Object> criteria, T item) throws MtsException {
        try {
            for (Map.Entry<Method, Object> criterion : criteria.entrySet()) {
                Object value = criterion.getValue();
                Object itemValue = criterion.getKey().invoke(item);
                // Text matches as a substring ignoring case: the criterion "ab" accepts "Cab" and
                // "ABC", and a null item value fails.
                if (value instanceof String) {
                    if (itemValue == null || !itemValue.toString().toLowerCase().contains(((String) value).toLowerCase())) {
                        return false;
                    }
                } else if (!value.equals(itemValue)) {
                    return false;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new MtsException("Search by " + dtoClass.getSimpleName() + " failed: " + e.getMessage(), e);
        }
        return true;
    }

    @Override
    public T addOrUpdate(T baseDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO) throws MtsException {
        // The user id goes to the store with the save; without a session the store gets null.
        return mtsStore.save(baseDTO, sessionDTO != null ? sessionDTO.getUserId() : null);
    }

    @Override
    public void delete(T baseDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO) throws MtsException {
        mtsStore.delete(baseDTO);
    }
}
