/*
 * Declares a named, application-scoped CDI bean that is a BaseDTOList of CdaTestSuiteDTO and adds
 * nothing.
 */
package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdaTestSuiteDTO;

@Named
@ApplicationScoped
public class CdaTestSuiteDTOList extends BaseDTOList<CdaTestSuiteDTO> {

}
