package org.evtara.dto;

import org.evtara.base.BaseDTO;
import org.evtara.service.DiagnosticResponse;

/**
 * The outcome of one test run: the test case and the CDS service's diagnostic response.
 */
public class CdaTestResultDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String testCaseId;
    private DiagnosticResponse diagnosticResponse;

    public CdaTestResultDTO() {
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(String testCaseId) {
        this.testCaseId = testCaseId;
    }

    public DiagnosticResponse getDiagnosticResponse() {
        return diagnosticResponse;
    }

    public void setDiagnosticResponse(DiagnosticResponse diagnosticResponse) {
        this.diagnosticResponse = diagnosticResponse;
    }
}
