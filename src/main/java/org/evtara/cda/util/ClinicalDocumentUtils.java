package org.evtara.cda.util;

import java.util.ArrayList;
import java.util.List;

import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.DocumentationOf;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;

/**
 * Static helpers for whole CDA documents, chiefly consent documents. A consent document carries
 * the LOINC code 57016-8 (privacy policy acknowledgment) or the consent template id; the codes it
 * withholds are the codes of its documentationOf/serviceEvent elements, one each, which is the form
 * the CDS service reads too.
 */
public class ClinicalDocumentUtils {

    public static final String CONSENT_DOCUMENT_CODE = "57016-8";
    /**
     * Template id of the consent documents this program makes; an id under HL7's example arc, not
     * a published template.
     */
    public static final String CONSENT_TEMPLATE_ID = "2.16.840.1.113883.19.57016.1";

    public static boolean isConsentDocument(ClinicalDocument clinicalDocument) {
        boolean result = false;
        if (clinicalDocument != null) {
            if (clinicalDocument.getCode() != null
                    && CONSENT_DOCUMENT_CODE.equals(clinicalDocument.getCode().getCode())) {
                result = true;
            } else {
                for (II ii : clinicalDocument.getTemplateIds()) {
                    if (CONSENT_TEMPLATE_ID.equals(ii.getRoot())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The withheld codes of the document, in document order: the code of each
     * documentationOf/serviceEvent that has a code value. A null document gives an empty list.
     */
    public static List<CD> getDisclosureList(ClinicalDocument clinicalDocument) {
        List<CD> result = new ArrayList<>();
        if (clinicalDocument != null) {
            for (DocumentationOf documentationOf : clinicalDocument.getDocumentationOfs()) {
                if (documentationOf.getServiceEvent() != null) {
                    CD code = documentationOf.getServiceEvent().getCode();
                    // A new consent document holds one empty code for the user to pick.
                    if (code != null && code.getCode() != null && !code.getCode().isEmpty()) {
                        result.add(code);
                    }
                }
            }
        }
        return result;
    }
}
