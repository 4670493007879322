package org.evtara.cda.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.cda.Organizer;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;

/**
 * Static helpers for the act relationships of a CDA body (Entry, EntryRelationship, Component4):
 * the clinical statement each one holds, its id, its title and its nested relationships.
 */
public class ActRelationshipUtils {

    /**
     * Separates the root from the extension in the text id of a clinical statement.
     */
    public static final String ID_EXTENSION_SEPARATOR = "^";

    /**
     * The clinical statement the relationship holds (its act, observation, organizer ... whichever
     * is set), or null when there is none.
     */
    public static ClinicalStatement getClinicalStatement(ActRelationship actRelationship) {
        ClinicalStatement result = null;
        if (actRelationship != null) {
            // The relationship contains template ids and the like besides its one statement.
            for (EObject eObject : actRelationship.eContents()) {
                if (eObject instanceof ClinicalStatement) {
                    result = (ClinicalStatement) eObject;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The first id of the relationship's clinical statement, as "root" or, with an extension,
     * "root^extension" (e.g. "1.2.3.4^conc-1"); the CDS service names its vMR statements the same
     * way. Null when the statement has no id or its first id has no root.
     */
    public static String getId(ActRelationship actRelationship) {
        String result = null;
        List<II> ids = ClinicalStatementUtils.getIds(getClinicalStatement(actRelationship));
        if (!ids.isEmpty()) {
            II ii = ids.get(0);
            if (ii != null && ii.getRoot() != null && !ii.getRoot().isEmpty()) {
                result = ii.getRoot();
                if (ii.getExtension() != null && !ii.getExtension().isEmpty()) {
                    result = result + ID_EXTENSION_SEPARATOR + ii.getExtension();
                }
            }
        }
        return result;
    }

    /**
     * The relationships nested in the relationship's clinical statement: its entry relationships,
     * then, for an organizer, its components. The list is new; changing it leaves the document
     * alone.
     */
    public static List<ActRelationship> getActRelationships(ActRelationship actRelationship) {
        List<ActRelationship> result = new ArrayList<>();
        ClinicalStatement clinicalStatement = getClinicalStatement(actRelationship);
        if (clinicalStatement != null) {
            result.addAll(ClinicalStatementUtils.getEntryRelationships(clinicalStatement));
            if (ClinicalStatementUtils.isOrganizer(clinicalStatement)) {
                result.addAll(((Organizer) clinicalStatement).getComponents());
            }
        }
        return result;
    }

    /**
     * The kind of the clinical statement followed by its code's display name, or its code when
     * there is no display name, e.g. "Observation: Penicillin allergy" or "Act". Without a
     * statement it is the kind of the relationship itself, e.g. "Entry".
     */
    public static String getTitle(ActRelationship actRelationship) {
        String result = "null";
        if (actRelationship != null) {
            ClinicalStatement clinicalStatement = getClinicalStatement(actRelationship);
            if (clinicalStatement != null) {
                result = clinicalStatement.eClass().getName();
                String codeLabel = getCodeLabel(ClinicalStatementUtils.getCode(clinicalStatement));
                if (codeLabel != null) {
                    result = result + ": " + codeLabel;
                }
            } else {
                result = actRelationship.eClass().getName();
            }
        }
        return result;
    }

    private static String getCodeLabel(CD code) {
        String result = null;
        if (code != null) {
            if (code.getDisplayName() != null && !code.getDisplayName().trim().isEmpty()) {
                result = code.getDisplayName().trim();
            } else if (code.getCode() != null && !code.getCode().trim().isEmpty()) {
                result = code.getCode().trim();
            }
        }
        return result;
    }
}
