/*
 * Serves template-identifier DTOs as a named, application-scoped lookup and picks the templates
 * offered for selection at each level of a CDA document. Entries come from the base list's get and
 * getAll. The overriding get also attaches each relation's child template, and the pickers look up
 * related children through that get. Templates are matched to document parts by the root of their
 * II template ids, and getTemplateIdentifierDTOByRoot is the shared case-insensitive root lookup.
 * Each list-returning method builds a fresh list and sorts it with one shared comparator. The
 * methods that check their input log an error on a null or empty value and return an empty list
 * rather than throwing.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.cda.util.ActRelationshipUtils;
import org.evtara.cda.util.ClinicalStatementUtils;
import org.evtara.dto.CdaFieldSourceDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.dto.TemplateIdentifierFieldDTO;
import org.evtara.dto.TemplateIdentifierPrereqDTO;
import org.evtara.dto.TemplateIdentifierRelDTO;
import org.evtara.enumeration.CdaClassification;
import org.evtara.util.comparator.TemplateIdentifierComparator;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;

@Named
@ApplicationScoped
public class TemplateIdentifierDTOList extends BaseDTOList<TemplateIdentifierDTO> {

    /**
     * One comparator instance is shared by every list-returning method below, and each of them
     * sorts its result with it just before returning, so callers get the same ordering at every
     * level.
     */
    private static final TemplateIdentifierComparator templateIdentifierComparator = new TemplateIdentifierComparator();

    protected void initialize() throws Exception {
        // Registers the relation, prerequisite, field and field-source DTO classes as child DTO
        // classes through the base class when initialize runs.
        addChildDtoClass(TemplateIdentifierRelDTO.class);
        addChildDtoClass(TemplateIdentifierPrereqDTO.class);
        addChildDtoClass(TemplateIdentifierFieldDTO.class);
        addChildDtoClass(CdaFieldSourceDTO.class);
    }

    /**
     * Fills in the child template of each relation on the way out. Only relations whose child is
     * still null are resolved, so later calls reuse the stored child. Each child is set first and
     * then fetched through this same method, so the whole descendant tree gets resolved, and a
     * template whose relations lead back to itself stops at the child already set.
     */
    @Override
    public TemplateIdentifierDTO get(Object primaryKey) {
        TemplateIdentifierDTO templateIdentifierDTO = super.get(primaryKey);
        for (TemplateIdentifierRelDTO templateIdentifierRelDTO : templateIdentifierDTO.getTemplateIdentifierRelDTOs()) {
            if (templateIdentifierRelDTO.getChildTemplateIdentifierDTO() == null) {
                // super.get is used for the child so that the link exists before recursing.
                // Calling this get first would descend while the link is still null, and a
                // relation chain leading back to this template would then recurse without end.
                templateIdentifierRelDTO.setChildTemplateIdentifierDTO(super.get(templateIdentifierRelDTO.getChildId()));
                get(templateIdentifierRelDTO.getChildId());
            }
        }
        return templateIdentifierDTO;
    }

    /**
     * Returns every template that shares the given template's classification, including the given
     * one when it is in getAll. For example, an ENTRY template yields all ENTRY templates.
     * Selectability plays no part here. A classification other than DOCUMENT, SECTION or ENTRY
     * gives an empty list.
     */
    public List<TemplateIdentifierDTO> getPrereqTemplates(TemplateIdentifierDTO templateIdentifierDTO) {
        final String METHODNAME = "getPrereqTemplates ";
        List<TemplateIdentifierDTO> result = new ArrayList<TemplateIdentifierDTO>();
        if (templateIdentifierDTO != null) {
            // derive the prereq list from the result using the following rules:
            // if document return all documents
            // if section return all sections
            // if entry return all entries
            if (CdaClassification.DOCUMENT == templateIdentifierDTO.getClassType().getClassification()) {
                for (TemplateIdentifierDTO item : getAll()) {
                    if (CdaClassification.DOCUMENT == item.getClassType().getClassification()) {
                        result.add(item);
                    }
                }
            } else if (CdaClassification.SECTION == templateIdentifierDTO.getClassType().getClassification()) {
                for (TemplateIdentifierDTO item : getAll()) {
                    if (CdaClassification.SECTION == item.getClassType().getClassification()) {
                        result.add(item);
                    }
                }
            } else if (CdaClassification.ENTRY == templateIdentifierDTO.getClassType().getClassification()) {
                for (TemplateIdentifierDTO item : getAll()) {
                    if (CdaClassification.ENTRY == item.getClassType().getClassification()) {
                        result.add(item);
                    }
                }
            }
        } else {
            // A null argument is only logged. The empty list still goes through the sort and is
            // returned, so callers never receive null.
            logger.error(METHODNAME, "templateIdentifierDTO was null!");
        }
        Collections.sort(result, templateIdentifierComparator);
        return result;
    }

    /**
     * Chooses children by classification alone, not by the template's relations. A DOCUMENT gets
     * every selectable SECTION, while a SECTION or an ENTRY gets every selectable ENTRY, so
     * entries may nest under entries. Any other classification yields an empty list.
     */
    public List<TemplateIdentifierDTO> getChildTemplates(TemplateIdentifierDTO templateIdentifierDTO) {
        final String METHODNAME = "getChildTemplates ";
        List<TemplateIdentifierDTO> result = new ArrayList<TemplateIdentifierDTO>();
        if (templateIdentifierDTO != null) {
            if (CdaClassification.DOCUMENT == templateIdentifierDTO.getClassType().getClassification()) {
                for (TemplateIdentifierDTO item : getAll()) {
                    if (CdaClassification.SECTION == item.getClassType().getClassification()
                            && item.isSelectable()) {
                        result.add(item);
                    }
                }
            } else if (CdaClassification.SECTION == templateIdentifierDTO.getClassType().getClassification()
                    || CdaClassification.ENTRY == templateIdentifierDTO.getClassType().getClassification()) {
                for (TemplateIdentifierDTO item : getAll()) {
                    if (CdaClassification.ENTRY == item.getClassType().getClassification()
                            && item.isSelectable()) {
                        result.add(item);
                    }
                }
            }
        } else {
            logger.error(METHODNAME, "templateIdentifierDTO was null!");
        }
        Collections.sort(result, templateIdentifierComparator);
        return result;
    }

    /**
     * Keeps DOCUMENT templates that are selectable and have a CdaType, so a selectable document
     * template whose CdaType is null is left out. getSelectableSectionTemplates draws its
     * candidate document templates from this list.
     */
    public List<TemplateIdentifierDTO> getSelectableDocumentTemplates() {
        final String METHODNAME = "getSelectableDocumentTemplates ";
        List<TemplateIdentifierDTO> result = new ArrayList<TemplateIdentifierDTO>();
        for (TemplateIdentifierDTO item : getAll()) {
            if (CdaClassification.DOCUMENT == item.getClassType().getClassification()
                    && item.isSelectable()
                    && item.getCdaType() != null) {
                result.add(item);
            }
        }
        Collections.sort(result, templateIdentifierComparator);
        return result;
    }

    /**
     * Offers the section templates that the document's matched templates relate to and that the
     * document does not yet contain. For example, suppose the document declares root A, template A
     * relates to sections S1 and S2, and a section in the document already carries root S1; the
     * result is then S2 alone. A null document, or one with no template ids, gives an empty list.
     */
    public List<TemplateIdentifierDTO> getSelectableSectionTemplates(ClinicalDocument clinicalDocument) {
        final String METHODNAME = "getSelectableSectionTemplates ";
        List<TemplateIdentifierDTO> result = new ArrayList<TemplateIdentifierDTO>();
        if (clinicalDocument != null) {
            List<II> documentTemplateIds = clinicalDocument.getTemplateIds();
            if (documentTemplateIds != null && !documentTemplateIds.isEmpty()) {

                // Roots are gathered as plain strings and compared with List.contains, so matching
                // in this method is exact and case-sensitive, unlike
                // getTemplateIdentifierDTOByRoot.
                List<String> documentRootIds = new ArrayList<String>();
                for (II ii : documentTemplateIds) {
                    documentRootIds.add(ii.getRoot());
                }

                List<String> sectionRootIds = new ArrayList<String>();
                // Template roots of the document's sections, used to hide section templates that
                // are already present.
                for (Section section : clinicalDocument.getAllSections()) {
                    for (II ii : section.getTemplateIds()) {
                        sectionRootIds.add(ii.getRoot());
                    }
                }

                // Only selectable document templates with a CdaType can match here. A section under
                // two matching document templates is added once.
                for (TemplateIdentifierDTO documentTemplate : getSelectableDocumentTemplates()) {
                    if (documentRootIds.contains(documentTemplate.getRoot())) {
                        // The template is fetched again through this class's get so that its
                        // relations carry resolved children. Each child is then looked up by id
                        // through the same get.
                        TemplateIdentifierDTO selectedDocumentTemplate = get(documentTemplate.getTemplateId());
                        for (TemplateIdentifierRelDTO item : selectedDocumentTemplate.getTemplateIdentifierRelDTOs()) {
                            TemplateIdentifierDTO templateIdentifierDTO = get(item.getChildId());
                            // Related children that are not classified as SECTION are skipped, and
                            // so are sections whose root already appears in the document.
                            if (CdaClassification.SECTION == templateIdentifierDTO.getClassType().getClassification()
                                    && !sectionRootIds.contains(templateIdentifierDTO.getRoot())
                                    && !result.contains(templateIdentifierDTO)) {
                                result.add(templateIdentifierDTO);
                            }
                        }
                    }
                }

            } else {
                logger.error(METHODNAME, "documentTemplateIds was null or empty! ", documentTemplateIds);
            }
        } else {
            logger.error(METHODNAME, "clinicalDocument was null!");
        }
        Collections.sort(result, templateIdentifierComparator);
        return result;
    }

    /**
     * Given a section, get all of the entry templates (parent/child relationship)
     * that are selectable
     *
     * @param section Section to use to get entry templates
     * @return list of entry templates available for selection
     */
    public List<TemplateIdentifierDTO> getSelectableEntryTemplates(Section section) {
        final String METHODNAME = "getSelectableEntryTemplates ";
        List<TemplateIdentifierDTO> result = new ArrayList<TemplateIdentifierDTO>();
        if (section != null) {
            List<II> sectionTemplateIds = section.getTemplateIds();
            if (sectionTemplateIds != null && !sectionTemplateIds.isEmpty()) {
                for (II ii : sectionTemplateIds) {
                    // Each of the section's template ids is resolved by root. An unknown root, or
                    // one naming a non-SECTION template, is logged and skipped, and the remaining
                    // ids are still tried, so a section carrying several recognised ids collects
                    // entries from all of them.
                    TemplateIdentifierDTO sectionTemplate = getTemplateIdentifierDTOByRoot(ii.getRoot());
                    if (sectionTemplate != null) {
                        if (CdaClassification.SECTION == sectionTemplate.getClassType().getClassification()) {
                            for (TemplateIdentifierRelDTO item : sectionTemplate.getTemplateIdentifierRelDTOs()) {
                                TemplateIdentifierDTO templateIdentifierDTO = get(item.getChildId());
                                // Only the ENTRY classification and earlier presence in the result
                                // are tested here; the child's selectable flag is not consulted.
                                if (CdaClassification.ENTRY == templateIdentifierDTO.getClassType().getClassification()
                                        && !result.contains(templateIdentifierDTO)) {
                                    result.add(templateIdentifierDTO);
                                }
                            }
                        } else {
                            logger.error(METHODNAME, "sectionTemplate was not classified as SECTION!");
                        }
                    } else {
                        logger.error(METHODNAME, "sectionTemplate was null!");
                    }
                }
            } else {
                logger.error(METHODNAME, "sectionTemplateIds was null or empty! ", sectionTemplateIds);
            }
        } else {
            logger.error(METHODNAME, "section was null!");
        }
        Collections.sort(result, templateIdentifierComparator);
        return result;
    }

    /**
     * Given an act relationship, return the templates related to the templates
     * of its clinical statement
     *
     * @param actRelationship ActRelationship to use to get the templates
     * @return list of templates available for selection
     */
    public List<TemplateIdentifierDTO> getSelectableClinicalStatementTemplates(ActRelationship actRelationship) {
        final String METHODNAME = "getSelectableClinicalStatementTemplates ";
        ClinicalStatement clinicalStatement = ActRelationshipUtils.getClinicalStatement(actRelationship);
        logger.info(METHODNAME, "got clinical statement: ", clinicalStatement);
        // Templates are found from the template ids of the relationship's clinical statement, each
        // resolved by root with the case-insensitive lookup.
        List<II> templateConstraints = ClinicalStatementUtils.getTemplateIds(clinicalStatement);
        List<TemplateIdentifierDTO> result = new ArrayList<TemplateIdentifierDTO>();
        if (templateConstraints != null && !templateConstraints.isEmpty()) {
            for (II ii : templateConstraints) {
                TemplateIdentifierDTO templateConstraint = getTemplateIdentifierDTOByRoot(ii.getRoot());
                if (templateConstraint != null) {
                    for (TemplateIdentifierRelDTO item : templateConstraint.getTemplateIdentifierRelDTOs()) {
                        TemplateIdentifierDTO templateIdentifierDTO = get(item.getChildId());
                        // Unlike the entry picker, every related child is added whatever its
                        // classification, with duplicates removed across all of the statement's
                        // template ids. For example, two ids whose templates both relate to child
                        // C contribute C once.
                        if (!result.contains(templateIdentifierDTO)) {
                            result.add(templateIdentifierDTO);
                        }
                    }
                } else {
                    // An unknown root is logged and skipped, and the remaining template ids are
                    // still processed.
                    logger.error(METHODNAME, "templateConstraint was null!");
                }
            }
        } else {
            logger.error(METHODNAME, "templateConstraints was null or empty! ", templateConstraints);
        }
        Collections.sort(result, templateIdentifierComparator);
        return result;
    }

    /**
     * Scans getAll linearly, compares roots without regard to case and returns the first hit, so a
     * stored root "ABC" answers a request for "abc". Returns null when nothing matches. A null
     * root is logged twice, once as null and once as not found. The pickers above check the result
     * for null before using it.
     */
    public TemplateIdentifierDTO getTemplateIdentifierDTOByRoot(String root) {
        final String METHODNAME = "getTemplateIdentifierDTOByRoot ";
        TemplateIdentifierDTO result = null;
        if (root != null) {
            for (TemplateIdentifierDTO templateIdentifierDTO : getAll()) {
                if (root.equalsIgnoreCase(templateIdentifierDTO.getRoot())) {
                    result = templateIdentifierDTO;
                    break;
                }
            }
        } else {
            logger.error(METHODNAME, "root is null!");
        }
        if (result == null) {
            logger.error(METHODNAME, "template root not found: ", root);
        }
        return result;
    }
}
