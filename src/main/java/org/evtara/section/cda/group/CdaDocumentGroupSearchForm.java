/*
 * Search form bean for document groups, installed by CdaDocumentGroupMGR as its search form; all
 * its behaviour comes from BaseSearchForm.
 */
package org.evtara.section.cda.group;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.evtara.base.BaseSearchForm;
import org.evtara.dto.CdaDocumentGroupDTO;

/**
 * Search form for document groups.
 */
@Named
@ViewScoped
public class CdaDocumentGroupSearchForm extends BaseSearchForm<CdaDocumentGroupDTO> {

    public CdaDocumentGroupSearchForm() {
        super();
    }

}
