package org.evtara.cds.vmr;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.evtara.util.LogUtils;

/**
 * Static helpers that turn the CDS service's XML payloads into JAXB objects (vMR output,
 * diagnostic response).
 */
public class CdsObjectAssist {

    private static final LogUtils logger = LogUtils.getLogger(CdsObjectAssist.class);

    /**
     * Unmarshals the XML bytes into an object of the given JAXB root class.
     */
    public static Object cdsObjectFromByteArray(byte[] payload, Class<?> cdsObjectClass) throws Exception {
        final String METHODNAME = "cdsObjectFromByteArray ";
        logger.logBegin(METHODNAME);
        try {
            logger.debug(METHODNAME, "cdsObjectClass: ", cdsObjectClass.getName());
            Unmarshaller unmarshaller = JAXBContext.newInstance(cdsObjectClass).createUnmarshaller();
            return unmarshaller.unmarshal(new ByteArrayInputStream(payload));
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
}
