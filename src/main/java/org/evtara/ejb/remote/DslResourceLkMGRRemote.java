package org.evtara.ejb.remote;

import javax.ejb.Remote;

import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;

/**
 * Remote business interface for DSL resources: the generic CRUD contract and the export of the
 * resources that a search finds as a Drools DSL file.
 */
@Remote
public interface DslResourceLkMGRRemote extends BaseMGRRemote<DslResourceLkDTO> {

    /**
     * The resources that the query finds, one DSL line each: "[when]" for a condition, "[then]"
     * for a consequence, then sentence=mapping. The file comes back as UTF-8 bytes.
     */
    public byte[] exportDsl(DslResourceLkDTO baseDTO, String queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException;
}
