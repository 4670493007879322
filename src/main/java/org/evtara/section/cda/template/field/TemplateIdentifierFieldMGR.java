/*
 * Child manager for the fields of a selected template identifier, set up with the header Template
 * Field and with field-source DTOs as row-select children.
 */
package org.evtara.section.cda.template.field;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.evtara.base.BaseChildMGR;
import org.evtara.dto.CdaFieldSourceDTO;
import org.evtara.dto.TemplateIdentifierFieldDTO;

@Named
@ViewScoped
public class TemplateIdentifierFieldMGR extends BaseChildMGR<TemplateIdentifierFieldDTO> {

    @Override
    protected void initialize() {
        setBaseHeader("Template Field");
        setSaveOnBaseParentMGR(true);
        setRefreshSelection(true);
        addOnRowSelectChildClassDTO(CdaFieldSourceDTO.class);
    }

    @Override
    protected Object[] getMessageArgs() {
        TemplateIdentifierFieldDTO parentDTO = getParentDTO();
        Object[] result = new Object[0];
        // With no parent DTO the arguments are an empty array; otherwise they are the field name
        // and template field, the lowercased header.
        if (parentDTO != null) {
            result = new Object[]{parentDTO.getCdaFieldName(), getBaseHeader().toLowerCase()};
        }
        return result;
    }

    @Override
    protected String getDeleteMessage() {
        return getParentDTO().getCdaFieldName().toString();
    }
}
