package org.evtara.util.cda;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.emf.ecore.EObject;
import org.evtara.cda.util.ClinicalStatementUtils;
import org.evtara.dto.SessionDTO;
import org.evtara.util.LogUtils;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.hl7.datatypes.DatatypesFactory;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;

/**
 * Prepares an uploaded document for classification: every clinical statement, in every section
 * and at any depth, must have an id, since classifications and the CDS service's results are
 * keyed by it (see ActRelationshipUtils.getId).
 */
@ApplicationScoped
public class CdaNormalizer {

    private static final LogUtils logger = LogUtils.getLogger(CdaNormalizer.class);

    /**
     * Gives each clinical statement whose first id has no root a new id (root = a new UUID),
     * placed first so that it is the one read; ids it had are kept after it.
     */
    public void normalizeCda(ClinicalDocument clinicalDocument, SessionDTO sessionDTO) {
        final String METHODNAME = "normalizeCda ";
        logger.logBegin(METHODNAME);
        try {
            int added = 0;
            if (clinicalDocument != null) {
                Iterator<EObject> iterator = clinicalDocument.eAllContents();
                while (iterator.hasNext()) {
                    EObject eObject = iterator.next();
                    if (eObject instanceof ClinicalStatement) {
                        List<II> ids = ClinicalStatementUtils.getIds((ClinicalStatement) eObject);
                        if (ids.isEmpty() || ids.get(0).getRoot() == null || ids.get(0).getRoot().isEmpty()) {
                            ids.add(0, DatatypesFactory.eINSTANCE.createII(UUID.randomUUID().toString()));
                            added++;
                        }
                    }
                }
            } else {
                logger.error(METHODNAME, "clinicalDocument is null!");
            }
            logger.debug(METHODNAME, "ids added: ", added, " for ", (sessionDTO != null ? sessionDTO.getUserName() : null));
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
}
