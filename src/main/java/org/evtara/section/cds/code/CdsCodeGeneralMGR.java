/*
 * Narrows the code search to the search form's source and type filters. The base query finds the
 * codes that match the criteria. Each found code is kept only when both its source and its type
 * pass their filter. An empty filter lets everything through.
 */
package org.evtara.section.cds.code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseDTO;
import org.evtara.base.BaseGeneralMGR;
import org.evtara.dto.CdsCodeDTO;

/**
 * Manager of the code search that the code selector shows: codes matching the criteria, limited
 * to the search form's source and type filters.
 */
@Named
@ViewScoped
public class CdsCodeGeneralMGR extends BaseGeneralMGR<CdsCodeDTO> {

    @Inject
    private CdsCodeGeneralSearchForm cdsCodeGeneralSearchForm;

    @Override
    protected void initialize() {
        // The filters read in mgrFindByQueryList come from this same form instance.
        setSearchForm(cdsCodeGeneralSearchForm);
        setInitialQueryClass("FindAll");
        setBaseHeader("Code");
    }

    @Override
    protected List<CdsCodeDTO> mgrFindByQueryList(CdsCodeDTO baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        final String METHODNAME = "mgrFindByQueryList ";
        List<CdsCodeDTO> result = new ArrayList<>();
        String[] sourceFilter = cdsCodeGeneralSearchForm.getCodedElementSourceFilter();
        String[] typeFilter = cdsCodeGeneralSearchForm.getCodedElementTypeFilter();
        // With source filter {"A","B"} and an empty type filter, a code with source "B" is kept
        // and one with source "C" is dropped.
        for (CdsCodeDTO cdsCodeDTO : super.mgrFindByQueryList(baseDTO, queryClass, childClassDTOs)) {
            if (isInFilter(cdsCodeDTO.getSource(), sourceFilter) && isInFilter(cdsCodeDTO.getType(), typeFilter)) {
                result.add(cdsCodeDTO);
            }
        }
        logger.debug(METHODNAME, "sources ", Arrays.toString(sourceFilter), " types ", Arrays.toString(typeFilter), ": ", result.size());
        return result;
    }

    private static boolean isInFilter(String value, String[] filter) {
        // A null or zero-length filter means no restriction. Otherwise the value must equal one of
        // the entries exactly.
        return filter == null || filter.length == 0 || Arrays.asList(filter).contains(value);
    }
}
