package org.evtara.util.comparator;

import java.util.Comparator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.cda.Entry;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;

/**
 * Orders CDA entries by the code of the clinical statement each holds: its display name, or the
 * code itself when there is no display name, ignoring case. Entries without a statement, code or
 * name sort first.
 */
public class EntryComparator implements Comparator<Entry> {

    @Override
    public int compare(Entry o1, Entry o2) {
        String value1 = getCodeLabel(o1);
        String value2 = getCodeLabel(o2);
        if (value1 == null && value2 == null) {
            return 0;
        } else if (value1 == null && value2 != null) {
            return -1;
        } else if (value1 != null && value2 == null) {
            return 1;
        } else {
            return value1.toLowerCase().compareTo(value2.toLowerCase());
        }
    }

    private static String getCodeLabel(Entry entry) {
        String result = null;
        if (entry != null) {
            for (EObject eObject : entry.eContents()) {
                if (eObject instanceof ClinicalStatement) {
                    // The statement kinds share no getCode(), so it is read as the EMF feature.
                    EStructuralFeature feature = eObject.eClass().getEStructuralFeature("code");
                    if (feature != null && eObject.eGet(feature) instanceof CD) {
                        CD code = (CD) eObject.eGet(feature);
                        result = (code.getDisplayName() != null ? code.getDisplayName() : code.getCode());
                    }
                    break;
                }
            }
        }
        return result;
    }
}
