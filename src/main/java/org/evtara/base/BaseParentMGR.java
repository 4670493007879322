package org.evtara.base;

import org.evtara.client.support.BaseMGRClient;
import org.evtara.util.ClassUtils;

/**
 * A general manager whose calls go through a client of its own, for the calls beyond CRUD that
 * the client offers.
 */
public abstract class BaseParentMGR<DTO extends BaseDTO, CLIENT extends BaseMGRClient<DTO>> extends BaseGeneralMGR<DTO> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public CLIENT getMtsMgr() {
        return getMts().getManager((Class<CLIENT>) ClassUtils.getTypeArgument(getClass(), BaseParentMGR.class, 1));
    }

    @Override
    protected BaseMGRClient<DTO> getBaseMGRClient() {
        return getMtsMgr();
    }
}
