package org.evtara.cda.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.cda.Organizer;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;

/**
 * Static helpers that read the parts every kind of clinical statement may carry (act, observation,
 * organizer, procedure ...). MDHT gives these kinds no common getters for ids, code or entry
 * relationships, so they are read through the EMF feature of that name.
 */
public class ClinicalStatementUtils {

    private static final String ID_FEATURE = "id";
    private static final String CODE_FEATURE = "code";
    private static final String ENTRY_RELATIONSHIP_FEATURE = "entryRelationship";

    /**
     * The statement's own template id list; a null statement gives an empty list.
     */
    public static List<II> getTemplateIds(ClinicalStatement clinicalStatement) {
        List<II> result = new ArrayList<>();
        if (clinicalStatement != null) {
            result = clinicalStatement.getTemplateIds();
        }
        return result;
    }

    /**
     * The statement's live entry relationship list, so adding to or removing from it changes the
     * document. An organizer has none (its children are components) and a null statement gives an
     * empty list that cannot be changed.
     */
    public static List<ActRelationship> getEntryRelationships(ClinicalStatement clinicalStatement) {
        return getListFeature(clinicalStatement, ENTRY_RELATIONSHIP_FEATURE);
    }

    /**
     * The statement's live id list; a null statement gives an empty list that cannot be changed.
     */
    public static List<II> getIds(ClinicalStatement clinicalStatement) {
        return getListFeature(clinicalStatement, ID_FEATURE);
    }

    /**
     * The statement's code, or null when it has none or its kind carries no code (observation
     * media).
     */
    public static CD getCode(ClinicalStatement clinicalStatement) {
        CD result = null;
        if (clinicalStatement != null) {
            EStructuralFeature feature = clinicalStatement.eClass().getEStructuralFeature(CODE_FEATURE);
            if (feature != null && clinicalStatement.eGet(feature) instanceof CD) {
                result = (CD) clinicalStatement.eGet(feature);
            }
        }
        return result;
    }

    public static boolean isOrganizer(ClinicalStatement clinicalStatement) {
        return (clinicalStatement instanceof Organizer);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> getListFeature(ClinicalStatement clinicalStatement, String featureName) {
        List<T> result = Collections.emptyList();
        if (clinicalStatement != null) {
            EStructuralFeature feature = clinicalStatement.eClass().getEStructuralFeature(featureName);
            if (feature != null && feature.isMany()) {
                result = (List<T>) clinicalStatement.eGet(feature);
            }
        }
        return result;
    }
}
