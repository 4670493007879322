/*
 * Small stand-in for outside code of the CDS service's maker (the vMR schema classes): only the
 * members that this application uses.
 */
package org.opencds.vmr.v1_0.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A clinical statement of the vMR (observation result, problem, substance administration ...)
 * reduced to its id and the codes it is classified with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClinicalStatement {

    @XmlAttribute
    private String id;
    @XmlElement(name = "classification")
    private List<String> classifications = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<String> getClassifications() {
        return classifications;
    }
}
