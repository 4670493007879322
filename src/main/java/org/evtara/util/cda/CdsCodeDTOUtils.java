package org.evtara.util.cda;

import org.evtara.dto.CdsCodeDTO;
import org.evtara.util.LogUtils;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;

/**
 * Static helpers that copy a picked CdsCodeDTO into an MDHT code.
 */
public class CdsCodeDTOUtils {

    private static final LogUtils logger = LogUtils.getLogger(CdsCodeDTOUtils.class);

    /**
     * Sets code, code system, code system name and display name of the target from the DTO, and
     * drops a null flavor the target had. methodName is the caller's, for the log.
     */
    public static void setCdFromCdsCodeDTO(String methodName, CD target, CdsCodeDTO cdsCodeDTO) {
        if (target != null) {
            if (cdsCodeDTO != null) {
                target.setCode(cdsCodeDTO.getCode());
                target.setCodeSystem(cdsCodeDTO.getCodeSystem());
                target.setCodeSystemName(cdsCodeDTO.getCodeSystemName());
                target.setDisplayName(cdsCodeDTO.getDisplayName());
                target.unsetNullFlavor();
                logger.debug(methodName, "set code: ", cdsCodeDTO.getCode(), " ", cdsCodeDTO.getCodeSystem());
            } else {
                logger.warn(methodName, "cdsCodeDTO is null!");
            }
        } else {
            logger.warn(methodName, "target CD is null!");
        }
    }
}
