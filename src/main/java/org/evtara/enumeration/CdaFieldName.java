/*
 * Maps each CDA field name, spelled as the constant name, to whether it is an attribute or an
 * element and to the kind of data it holds. Callers can look up a constant, for instance with
 * valueOf on a field name, and read both properties through its getters.
 */
package org.evtara.enumeration;

public enum CdaFieldName {
    /**
     * Constant names keep camel-case spelling, so name() and valueOf match field names exactly and
     * case-sensitively; only classCode and moodCode are attributes.
     */
    classCode(CdaFieldType.Attribute, CdaFieldDataType.CODE),
    code(CdaFieldType.Element, CdaFieldDataType.CODE),
    confidentialityCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    effectiveTime(CdaFieldType.Element, CdaFieldDataType.INTERVAL),
    id(CdaFieldType.Element, CdaFieldDataType.IDENTIFIER),
    interpretationCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    languageCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    methodCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    moodCode(CdaFieldType.Attribute, CdaFieldDataType.CODE),
    originalText(CdaFieldType.Element, CdaFieldDataType.TEXT),
    participant(CdaFieldType.Element, CdaFieldDataType.CLINICAL_STATEMENT),
    priorityCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    realmCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    reference(CdaFieldType.Element, CdaFieldDataType.TEXT),
    setId(CdaFieldType.Element, CdaFieldDataType.IDENTIFIER),
    statusCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    targetSiteCode(CdaFieldType.Element, CdaFieldDataType.CODE),
    text(CdaFieldType.Element, CdaFieldDataType.TEXT),
    title(CdaFieldType.Element, CdaFieldDataType.TEXT),
    typeId(CdaFieldType.Element, CdaFieldDataType.IDENTIFIER),
    /**
     * value is the only field typed ANY, and participant is the only one typed CLINICAL_STATEMENT.
     */
    value(CdaFieldType.Element, CdaFieldDataType.ANY),
    versionNumber(CdaFieldType.Element, CdaFieldDataType.IDENTIFIER);
    
    private CdaFieldType cdaFieldType;
    private CdaFieldDataType cdaFieldDataType;
    
    private CdaFieldName(CdaFieldType cdaFieldType, CdaFieldDataType cdaFieldDataType) {
        this.cdaFieldType = cdaFieldType;
        this.cdaFieldDataType = cdaFieldDataType;
    }
    
    public CdaFieldType getCdaFieldType() {
        return cdaFieldType;
    }
    
    /**
     * Changes the shared constant, so every later reader of this field name sees the new type.
     */
    public void setCdaFieldType(CdaFieldType cdaFieldType) {
        this.cdaFieldType = cdaFieldType;
    }

    /**
     * @return the cdaFieldDataType
     */
    public CdaFieldDataType getCdaFieldDataType() {
        return cdaFieldDataType;
    }

    /**
     * @param cdaFieldDataType the cdaFieldDataType to set
     */
    public void setCdaFieldDataType(CdaFieldDataType cdaFieldDataType) {
        this.cdaFieldDataType = cdaFieldDataType;
    }
}
