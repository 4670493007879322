/*
 * Wraps one BaseMGRRemote for a DTO type. Every call passes copy(baseDTO) rather than the caller's
 * object, along with a freshly built PropertyBagDTO, and returns or throws whatever the remote
 * does.
 */
package org.evtara.client.support;

import java.util.List;

import org.evtara.base.BaseDTO;
import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.ejb.MtsStore;

/**
 * Client side of the middle tier for one DTO type: hands each call, with a copy of its
 * argument, to the remote implementation.
 */
public class BaseMGRClient<T extends BaseDTO> {

    /**
     * Protected so that subclasses can cast it to their own remote interface for calls beyond the
     * generic four.
     */
    protected final BaseMGRRemote<T> remote;

    public BaseMGRClient(BaseMGRRemote<T> remote) {
        this.remote = remote;
    }

    @SuppressWarnings("unchecked")
    protected T copy(T baseDTO) {
        // Null is passed on as null; MtsStore.copy is called only for a non-null DTO.
        return baseDTO == null ? null : (T) MtsStore.copy(baseDTO);
    }

    public T findByPrimaryKey(T baseDTO, List<Class<? extends BaseDTO>> childClassDTOs, SessionDTO sessionDTO) throws Exception {
        // childClassDTOs and sessionDTO go to the remote unchanged; only the DTO is copied.
        return remote.findByPrimaryKey(copy(baseDTO), childClassDTOs, sessionDTO, new PropertyBagDTO());
    }

    public List<T> findByQueryList(T baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs, SessionDTO sessionDTO) throws Exception {
        return remote.findByQueryList(copy(baseDTO), queryClass, childClassDTOs, sessionDTO, new PropertyBagDTO());
    }

    public T addOrUpdate(T baseDTO, SessionDTO sessionDTO) throws Exception {
        return remote.addOrUpdate(copy(baseDTO), sessionDTO, new PropertyBagDTO());
    }

    public void delete(T baseDTO, SessionDTO sessionDTO) throws Exception {
        remote.delete(copy(baseDTO), sessionDTO, new PropertyBagDTO());
    }
}
