/*
 * Assigns each CDA class a classification. Act, Entry, Observation and Organizer all map to ENTRY,
 * so getClassification groups them together, while the remaining three each map to a category of
 * their own.
 */
package org.evtara.enumeration;

public enum ClassType {
    Act(CdaClassification.ENTRY),
    ClinicalDocument(CdaClassification.DOCUMENT),
    ClinicalStatement(CdaClassification.CLINICAL_STATEMENT),
    Entry(CdaClassification.ENTRY),
    Observation(CdaClassification.ENTRY),
    Organizer(CdaClassification.ENTRY),
    Section(CdaClassification.SECTION);

    private CdaClassification classification;

    private ClassType(CdaClassification classification) {
        this.classification = classification;
    }
    
    public CdaClassification getClassification() {
        return classification;
    }
    
    public void setClassification(CdaClassification classification) {
        this.classification = classification;
    }
}
