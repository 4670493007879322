package org.evtara.client.support;

import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.ejb.remote.DslResourceLkMGRRemote;

/**
 * Client of the DSL resource middle tier: the generic calls and the DSL export.
 */
public class DslResourceLkMGRClient extends BaseMGRClient<DslResourceLkDTO> {

    public DslResourceLkMGRClient(BaseMGRRemote<DslResourceLkDTO> remote) {
        super(remote);
    }

    public byte[] exportDsl(DslResourceLkDTO baseDTO, String queryClass, SessionDTO sessionDTO) throws Exception {
        return ((DslResourceLkMGRRemote) remote).exportDsl(copy(baseDTO), queryClass, sessionDTO, new PropertyBagDTO());
    }
}
