package org.evtara.client.support;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;

import org.evtara.base.BaseDTO;
import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.ejb.BaseMGRBean;
import org.evtara.ejb.CdaTestCaseMGRBean;
import org.evtara.ejb.DslResourceLkMGRBean;
import org.evtara.ejb.MtsStore;
import org.evtara.util.ClassUtils;

/**
 * The middle tier as the beans see it, running in this JVM: one remote implementation per DTO
 * class over the one store, and the clients that hand calls to them.
 */
@ApplicationScoped
public class Mts implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Class<?>, BaseMGRRemote<?>> remotes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> clients = new ConcurrentHashMap<>();

    protected MtsStore getMtsStore() {
        return MtsStore.getInstance();
    }

    /**
     * The remote implementation for a DTO class: the generic one unless the class has its own.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseDTO> BaseMGRRemote<T> getRemote(Class<T> dtoClass) {
        return (BaseMGRRemote<T>) remotes.computeIfAbsent(dtoClass, c -> createRemote(dtoClass));
    }

    private BaseMGRRemote<?> createRemote(Class<? extends BaseDTO> dtoClass) {
        BaseMGRRemote<?> result;
        if (dtoClass == CdaTestCaseDTO.class) {
            result = new CdaTestCaseMGRBean(getMtsStore());
        } else if (dtoClass == DslResourceLkDTO.class) {
            result = new DslResourceLkMGRBean(getMtsStore());
        } else {
            result = new BaseMGRBean<>(dtoClass, getMtsStore());
        }
        return result;
    }

    /**
     * The client of the given class, e.g. CdaTestCaseMGRClient, bound to the remote of its DTO.
     */
    public <T> T getManager(Class<T> clientClass) {
        return clientClass.cast(clients.computeIfAbsent(clientClass, c -> {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends BaseDTO> dtoClass = (Class<? extends BaseDTO>) ClassUtils.getTypeArgument(c, BaseMGRClient.class, 0);
                return c.getConstructor(BaseMGRRemote.class).newInstance(getRemote(dtoClass));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No client " + c.getName(), e);
            }
        }));
    }

    /**
     * The generic client of a DTO class.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseDTO> BaseMGRClient<T> getDtoManager(Class<T> dtoClass) {
        return (BaseMGRClient<T>) clients.computeIfAbsent(dtoClass, c -> new BaseMGRClient<>(getRemote(dtoClass)));
    }

    public SessionDTO getSessionDTO() {
        return SessionClient.getSessionDTO();
    }
}
