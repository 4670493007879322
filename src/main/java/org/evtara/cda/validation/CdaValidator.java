package org.evtara.cda.validation;

import java.io.ByteArrayInputStream;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.emf.ecore.resource.Resource;
import org.evtara.exceptions.ValidationException;
import org.evtara.util.LogUtils;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.util.CDAUtil;

/**
 * Turns the base64 text of an uploaded or stored file into an MDHT ClinicalDocument. A file that
 * is not well-formed XML, or whose root is not an HL7 v3 ClinicalDocument, is refused with a
 * ValidationException whose message can be shown to the user.
 */
public class CdaValidator {

    private static final LogUtils logger = LogUtils.getLogger(CdaValidator.class);

    public static ClinicalDocument getClinicalDocument(String base64XmlText) throws Exception {
        final String METHODNAME = "getClinicalDocument ";
        logger.logBegin(METHODNAME);
        try {
            if (base64XmlText == null) {
                throw new ValidationException("The file is empty.");
            }
            byte[] xml = DatatypeConverter.parseBase64Binary(base64XmlText);
            ClinicalDocument result;
            try {
                result = CDAUtil.load(new ByteArrayInputStream(xml));
            } catch (Resource.IOWrappedException e) {
                // The XML parser's own message, e.g. "Content is not allowed in prolog."
                logger.debug(METHODNAME, "not XML: ", e.getMessage());
                throw new ValidationException("The file is not well-formed XML: " + e.getMessage());
            } catch (ClassCastException e) {
                // MDHT fails this way on XML whose root element it does not know.
                logger.debug(METHODNAME, "not CDA: ", e.getMessage());
                result = null;
            }
            if (result == null) {
                throw new ValidationException("The file is not a CDA document: its root element must be "
                        + "ClinicalDocument in the namespace urn:hl7-org:v3.");
            }
            return result;
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
}
