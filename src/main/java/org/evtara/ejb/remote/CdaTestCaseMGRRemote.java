/*
 * Declares the remote EJB contract for managing CDA test cases, extending a shared base manager
 * typed on CdaTestCaseDTO. Callers can export tests as bytes or run one test by its id. They can
 * also queue several tests, then fetch or cancel them using the UUIDs the queueing call returns.
 */
package org.evtara.ejb.remote;

import java.util.List;
import java.util.UUID;

import javax.ejb.Remote;

import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestResultDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;

@Remote
public interface CdaTestCaseMGRRemote extends BaseMGRRemote<CdaTestCaseDTO> {

    public byte[] exportTests(CdaTestCaseDTO cdaTestCaseDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBag)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException;

    public CdaTestResultDTO runTest(String testCaseId, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, ConstraintViolationException;

    /**
     * The result is a List of UUID, the same type that getCompletedTests and cancelTests accept,
     * so it can be passed straight to either of them.
     */
    public List<UUID> queueTests(List<String> testCaseIds);

    public List<CdaTestResultDTO> getCompletedTests(List<UUID> ids);

    public void cancelTests(List<UUID> ids);

}
