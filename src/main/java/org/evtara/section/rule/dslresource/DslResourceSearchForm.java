package org.evtara.section.rule.dslresource;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.evtara.base.BaseSearchForm;
import org.evtara.dto.lookup.DslResourceLkDTO;

/**
 * Search form injected into DslResourceMGR; the export uses its criteria too.
 */
@Named
@ViewScoped
public class DslResourceSearchForm extends BaseSearchForm<DslResourceLkDTO> {
}
