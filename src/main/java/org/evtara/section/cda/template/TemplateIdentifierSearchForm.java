/*
 * Typed search form for template identifiers; it declares no members, so everything comes from the
 * generic base form.
 */
package org.evtara.section.cda.template;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.evtara.base.BaseSearchForm;
import org.evtara.dto.TemplateIdentifierDTO;

@Named
@ViewScoped
public class TemplateIdentifierSearchForm extends BaseSearchForm<TemplateIdentifierDTO> {
}
