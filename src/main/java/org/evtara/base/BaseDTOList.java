/*
 * Keeps an in-memory map from primary key to DTO, loaded through the middle tier's "FindAll" query
 * with the child classes registered through addChildDtoClass. After injection, postConstruct runs
 * the initialize hook, where subclasses add child classes, then refresh; an initialize failure is
 * logged and the load still runs. refresh builds a new map and swaps it in only when the whole
 * read succeeds, so a failed read keeps the previous contents.
 */
package org.evtara.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.evtara.client.support.Mts;
import org.evtara.util.ClassUtils;
import org.evtara.util.LogUtils;

/**
 * Application-wide lookup list of every stored DTO of one type, read from the middle tier with
 * the child classes that initialize asks for, and read again by refresh after a change.
 */
public abstract class BaseDTOList<DTO extends BaseDTO> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected LogUtils logger = LogUtils.getLogger(getClass());
    @Inject
    private Mts mts;
    private final List<Class<? extends BaseDTO>> childDtoClasses = new ArrayList<>();
    /**
     * Empty until the first successful refresh, so get returns null and getAll an empty list
     * before then.
     */
    private Map<Object, DTO> dtoMap = Collections.emptyMap();

    @PostConstruct
    public void postConstruct() {
        final String METHODNAME = "postConstruct ";
        try {
            initialize();
        } catch (Exception e) {
            logger.error(METHODNAME, e);
        }
        refresh();
    }

    protected void initialize() throws Exception {
    }

    public void addChildDtoClass(Class<? extends BaseDTO> childDtoClass) {
        childDtoClasses.add(childDtoClass);
    }

    /**
     * Reads the whole list again from the middle tier.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        final String METHODNAME = "refresh ";
        try {
            // The DTO class is read from the subclass's declared type argument.
            Class<DTO> dtoClass = (Class<DTO>) ClassUtils.getTypeArgument(getClass(), BaseDTOList.class, 0);
            Map<Object, DTO> result = new LinkedHashMap<>();
            for (DTO dto : mts.getDtoManager(dtoClass).findByQueryList(null, "FindAll", childDtoClasses, mts.getSessionDTO())) {
                // DTOs with equal primary keys collapse into one entry, holding the last one read.
                result.put(dto.getPrimaryKey(), dto);
            }
            dtoMap = result;
        } catch (Exception e) {
            logger.error(METHODNAME, e);
        }
    }

    public List<DTO> getAll() {
        // A copy that callers may change freely, unlike getAllMap, which returns the current map
        // itself.
        return new ArrayList<>(dtoMap.values());
    }

    public Map<Object, DTO> getAllMap() {
        return dtoMap;
    }

    public DTO get(Object primaryKey) {
        return dtoMap.get(primaryKey);
    }
}
