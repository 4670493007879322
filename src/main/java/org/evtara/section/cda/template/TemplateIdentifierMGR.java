/*
 * Drives a view-scoped screen for template identifiers by wiring its search form, lookup list and
 * field child manager into the generic manager base during initialize. Row selection also marks
 * relation, prerequisite, field and field-source DTO classes as children. Messages name the
 * selected identifier by its assigning authority name.
 */
package org.evtara.section.cda.template;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseGeneralMGR;
import org.evtara.dto.CdaFieldSourceDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.dto.TemplateIdentifierFieldDTO;
import org.evtara.dto.TemplateIdentifierPrereqDTO;
import org.evtara.dto.TemplateIdentifierRelDTO;
import org.evtara.lookup.TemplateIdentifierDTOList;
import org.evtara.section.cda.template.field.TemplateIdentifierFieldMGR;

@Named
@ViewScoped
public class TemplateIdentifierMGR extends BaseGeneralMGR<TemplateIdentifierDTO> {

    @Inject
    private TemplateIdentifierSearchForm templateIdentifierSearchForm;
    @Inject
    private TemplateIdentifierDTOList templateIdentifierDTOList;
    @Inject
    private TemplateIdentifierFieldMGR templateIdentifierFieldMGR;

    @Override
    protected void initialize() {
        setSearchForm(templateIdentifierSearchForm);
        setAssociatedList(templateIdentifierDTOList);

        setInitialQueryClass("FindAll");

        // Field rows are loaded through the ByTemplateId query and handed to the injected field
        // child manager.
        registerChild(
                TemplateIdentifierFieldDTO.ByTemplateId.class,
                templateIdentifierFieldMGR);

        addOnRowSelectChildClassDTO(TemplateIdentifierRelDTO.class);
        addOnRowSelectChildClassDTO(TemplateIdentifierPrereqDTO.class);
        addOnRowSelectChildClassDTO(TemplateIdentifierFieldDTO.class);
        addOnRowSelectChildClassDTO(CdaFieldSourceDTO.class);
    }

    @Override
    protected Object[] getMessageArgs() {
        TemplateIdentifierDTO parentDTO = getParentDTO();
        // The second argument is the base header in lower case, so a header of Template becomes
        // template.
        return new Object[]{parentDTO.getAssigningAuthorityName(), getBaseHeader().toLowerCase()};
    }

    @Override
    protected String getDeleteMessage() {
        return getParentDTO().getAssigningAuthorityName();
    }
}
