/*
 * Describes one template by plain properties and reaches its relations, prerequisites and fields
 * through the base DTO's children, fetched by class, so one object carries the template and what
 * hangs off it. Other templates point at it through its template id, which is the base uuid.
 */
package org.evtara.dto;

import java.util.List;

import org.evtara.base.BaseDTO;
import org.evtara.enumeration.CdaType;
import org.evtara.enumeration.ClassType;

/**
 * A CDA template: its root id and assigning authority, the CDA class it applies to, its child
 * templates (relations), prerequisites and fields.
 */
public class TemplateIdentifierDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String root;
    private String assigningAuthorityName;
    private ClassType classType;
    private CdaType cdaType;
    private boolean selectable;

    public TemplateIdentifierDTO() {
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getAssigningAuthorityName() {
        return assigningAuthorityName;
    }

    public void setAssigningAuthorityName(String assigningAuthorityName) {
        this.assigningAuthorityName = assigningAuthorityName;
    }

    public ClassType getClassType() {
        return classType;
    }

    public void setClassType(ClassType classType) {
        this.classType = classType;
    }

    public CdaType getCdaType() {
        return cdaType;
    }

    public void setCdaType(CdaType cdaType) {
        this.cdaType = cdaType;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * No separate field: the template id is the base uuid, the value that a prerequisite's
     * prereqId or a relation's childId names.
     */
    public String getTemplateId() {
        return getUuid();
    }

    /**
     * Each child list is fetched from the base DTO by its class, so relations, prerequisites and
     * fields stay apart under the one parent.
     */
    public List<TemplateIdentifierRelDTO> getTemplateIdentifierRelDTOs() {
        return getChildrenDTOs(TemplateIdentifierRelDTO.class);
    }

    public List<TemplateIdentifierPrereqDTO> getTemplateIdentifierPrereqDTOs() {
        return getChildrenDTOs(TemplateIdentifierPrereqDTO.class);
    }

    public List<TemplateIdentifierFieldDTO> getTemplateIdentifierFieldDTOs() {
        return getChildrenDTOs(TemplateIdentifierFieldDTO.class);
    }
}
