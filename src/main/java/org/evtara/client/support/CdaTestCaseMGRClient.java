package org.evtara.client.support;

import org.evtara.base.BaseMGRRemote;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestResultDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.ejb.remote.CdaTestCaseMGRRemote;
import org.evtara.exceptions.MtsException;

/**
 * Client of the test cases: the CRUD calls, and running a test case, which needs the middle
 * tier's CdaTestCaseMGRRemote.
 */
public class CdaTestCaseMGRClient extends BaseMGRClient<CdaTestCaseDTO> {

    public CdaTestCaseMGRClient(BaseMGRRemote<CdaTestCaseDTO> remote) {
        super(remote);
    }

    public CdaTestResultDTO runTest(String testCaseId, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO) throws Exception {
        if (!(remote instanceof CdaTestCaseMGRRemote)) {
            throw new MtsException("Test cases cannot be run: the middle tier offers no CdaTestCaseMGRRemote for them.");
        }
        return ((CdaTestCaseMGRRemote) remote).runTest(testCaseId, sessionDTO, propertyBagDTO);
    }
}
