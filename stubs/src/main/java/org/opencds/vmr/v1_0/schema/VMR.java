/*
 * Small stand-in for outside code of the CDS service's maker (the vMR schema classes): only the
 * members that this application uses.
 */
package org.opencds.vmr.v1_0.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A virtual medical record reduced to the patient's clinical statements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VMR {

    @XmlElement(name = "clinicalStatement")
    private List<ClinicalStatement> clinicalStatements = new ArrayList<>();

    public List<ClinicalStatement> getClinicalStatements() {
        return clinicalStatements;
    }
}
