package org.evtara.cda.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.evtara.util.LogUtils;
import org.opencds.vmr.v1_0.schema.ClinicalStatement;
import org.opencds.vmr.v1_0.schema.VMR;

/**
 * Static helpers that read the CDS service's vMR output.
 */
public class VmrUtils {

    private static final LogUtils logger = LogUtils.getLogger(VmrUtils.class);

    /**
     * Maps each clinical statement id of the vMR to the classification codes it carries, in vMR
     * order. Statements without an id are skipped; a repeated id gathers the codes of all its
     * statements. A null vMR gives an empty map.
     */
    public static Map<String, List<String>> getVmrIdClassificationMap(VMR vmr) {
        final String METHODNAME = "getVmrIdClassificationMap ";
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (vmr != null) {
            for (ClinicalStatement clinicalStatement : vmr.getClinicalStatements()) {
                if (clinicalStatement.getId() != null) {
                    if (!result.containsKey(clinicalStatement.getId())) {
                        result.put(clinicalStatement.getId(), new ArrayList<>());
                    }
                    result.get(clinicalStatement.getId()).addAll(clinicalStatement.getClassifications());
                } else {
                    logger.debug(METHODNAME, "clinicalStatement id is null!");
                }
            }
        } else {
            logger.debug(METHODNAME, "vmr is null!");
        }
        return result;
    }
}
