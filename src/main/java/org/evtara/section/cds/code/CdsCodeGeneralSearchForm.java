package org.evtara.section.cds.code;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.evtara.base.BaseSearchForm;
import org.evtara.dto.CdsCodeDTO;

/**
 * Search form for codes: the criteria, plus the sources and the types that the found codes must
 * have (an empty filter lets every source or type through). The code selector sets the source
 * filter from the fields of the template being edited.
 */
@Named
@ViewScoped
public class CdsCodeGeneralSearchForm extends BaseSearchForm<CdsCodeDTO> {

    private String[] codedElementSourceFilter = new String[0];
    private String[] codedElementTypeFilter = new String[0];

    public String[] getCodedElementSourceFilter() {
        return codedElementSourceFilter;
    }

    public void setCodedElementSourceFilter(String[] codedElementSourceFilter) {
        this.codedElementSourceFilter = codedElementSourceFilter;
    }

    public String[] getCodedElementTypeFilter() {
        return codedElementTypeFilter;
    }

    public void setCodedElementTypeFilter(String[] codedElementTypeFilter) {
        this.codedElementTypeFilter = codedElementTypeFilter;
    }
}
