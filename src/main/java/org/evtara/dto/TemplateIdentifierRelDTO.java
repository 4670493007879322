/*
 * Holds one parent-to-child link: the child both as an id and as an embedded DTO, plus the
 * relationship kind and cardinality; nothing is checked, and every field may be null.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;
import org.evtara.enumeration.ActRelationshipType;
import org.evtara.enumeration.Cardinality;

/**
 * Links a template to a child template (by its template id), with the kind of act relationship
 * and the cardinality.
 */
public class TemplateIdentifierRelDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * childId and the embedded child DTO are set apart, and setting one leaves the other as it
     * was, so a caller that changes the child must set both for them to agree.
     */
    private String childId;
    private TemplateIdentifierDTO childTemplateIdentifierDTO;
    private ActRelationshipType actRelationshipType;
    private Cardinality cardinality;

    public TemplateIdentifierRelDTO() {
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public TemplateIdentifierDTO getChildTemplateIdentifierDTO() {
        return childTemplateIdentifierDTO;
    }

    public void setChildTemplateIdentifierDTO(TemplateIdentifierDTO childTemplateIdentifierDTO) {
        this.childTemplateIdentifierDTO = childTemplateIdentifierDTO;
    }

    public ActRelationshipType getActRelationshipType() {
        return actRelationshipType;
    }

    public void setActRelationshipType(ActRelationshipType actRelationshipType) {
        this.actRelationshipType = actRelationshipType;
    }

    public Cardinality getCardinality() {
        return cardinality;
    }

    public void setCardinality(Cardinality cardinality) {
        this.cardinality = cardinality;
    }
}
