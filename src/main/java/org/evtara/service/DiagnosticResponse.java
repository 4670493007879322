package org.evtara.service;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The CDS service's answer to a test run: the vMR input, the vMR output and one redacted copy per
 * clinical document, each as base64 text. It is read from the service's XML answer
 * (diagnosticResponse root element).
 */
@XmlRootElement(name = "diagnosticResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagnosticResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cdsInputPayload;
    private String cdsOutputPayload;
    @XmlElement(name = "redactedOutputPayload")
    private List<String> redactedOutputPayloads;

    public DiagnosticResponse() {
    }

    public String getCdsInputPayload() {
        return cdsInputPayload;
    }

    public void setCdsInputPayload(String cdsInputPayload) {
        this.cdsInputPayload = cdsInputPayload;
    }

    public String getCdsOutputPayload() {
        return cdsOutputPayload;
    }

    public void setCdsOutputPayload(String cdsOutputPayload) {
        this.cdsOutputPayload = cdsOutputPayload;
    }

    public List<String> getRedactedOutputPayloads() {
        return redactedOutputPayloads;
    }

    public void setRedactedOutputPayloads(List<String> redactedOutputPayloads) {
        this.redactedOutputPayloads = redactedOutputPayloads;
    }
}
