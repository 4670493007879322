package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.TypeIdentifierDTO;

/**
 * Named, application-scoped bean for TypeIdentifierDTO entries; one instance serves the whole
 * application.
 */
@Named
@ApplicationScoped
public class TypeIdentifierDTOList extends BaseDTOList<TypeIdentifierDTO> {

}
