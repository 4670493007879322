package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsVersionDTO;

/**
 * Named, application-scoped bean for the CDS versions that resources and rules belong to.
 */
@Named
@ApplicationScoped
public class CdsVersionDTOList extends BaseDTOList<CdsVersionDTO> {

}
