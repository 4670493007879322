package org.evtara.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.evtara.enumeration.DTOState;

/**
 * Base of every DTO: a stable uuid that survives reloads (equals and hashCode rest on it), the
 * new/updated/deleted states, the last modification stamp and the child DTOs, kept by class.
 * Subclasses expose their children through typed getters over getChildrenDTOs.
 */
public abstract class BaseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid = UUID.randomUUID().toString();
    private boolean newDTO = true;
    private boolean updated;
    private boolean deleted;
    private String lastModId;
    private Date lastModDatetime;
    private Map<String, List<BaseDTO>> childDTOMap = new LinkedHashMap<>();

    /**
     * The key that lookups and the store use. It is the uuid unless a DTO has an id of its own.
     */
    public Object getPrimaryKey() {
        return uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isNew() {
        return newDTO;
    }

    public void setNew(boolean newDTO) {
        this.newDTO = newDTO;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Marks the DTO deleted (or not); the deletion reaches the store with the next save.
     */
    public void delete(boolean deleted) {
        this.deleted = deleted;
    }

    public Set<DTOState> getDTOStates() {
        Set<DTOState> result = EnumSet.noneOf(DTOState.class);
        if (newDTO) {
            result.add(DTOState.NEW);
        }
        if (updated) {
            result.add(DTOState.UPDATED);
        }
        if (deleted) {
            result.add(DTOState.DELETED);
        }
        return result;
    }

    public String getLastModId() {
        return lastModId;
    }

    public void setLastModId(String lastModId) {
        this.lastModId = lastModId;
    }

    public Date getLastModDatetime() {
        return lastModDatetime;
    }

    public void setLastModDatetime(Date lastModDatetime) {
        this.lastModDatetime = lastModDatetime;
    }

    public Map<String, List<BaseDTO>> getChildDTOMap() {
        return childDTOMap;
    }

    public void setChildDTOMap(Map<String, List<BaseDTO>> childDTOMap) {
        this.childDTOMap = childDTOMap;
    }

    /**
     * The live list of the children of the given class; it is created empty on first use.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseDTO> List<T> getChildrenDTOs(Class<T> childClass) {
        return (List<T>) getChildren(childClass);
    }

    private List<BaseDTO> getChildren(Class<?> childClass) {
        return childDTOMap.computeIfAbsent(childClass.getName(), k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseDTO> void setChildrenDTOs(Class<T> childClass, List<T> children) {
        childDTOMap.put(childClass.getName(), (List<BaseDTO>) (List<?>) children);
    }

    /**
     * Adds the child to the list of its class, or replaces the equal one already there.
     */
    public void addOrUpdateChildDTO(BaseDTO childDTO) {
        List<BaseDTO> children = getChildren(childDTO.getClass());
        int index = children.indexOf(childDTO);
        if (index >= 0) {
            childDTO.setUpdated(!childDTO.isNew());
            children.set(index, childDTO);
        } else {
            children.add(childDTO);
        }
        setUpdated(!isNew());
    }

    /**
     * Takes a new child out at once; a stored one is marked deleted until the next save.
     */
    public void deleteChildDTO(BaseDTO childDTO) {
        List<BaseDTO> children = getChildren(childDTO.getClass());
        int index = children.indexOf(childDTO);
        if (index >= 0) {
            if (children.get(index).isNew()) {
                children.remove(index);
            } else {
                children.get(index).delete(true);
            }
        }
        setUpdated(!isNew());
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && uuid.equals(((BaseDTO) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
