/*
 * Builds and drives a PrimeFaces tree table of CDA document groups, where each group node always
 * gets two container nodes, one for its documents and one for its test cases. Document nodes go
 * down into the sections of their parsed ClinicalDocument and then, recursively, into entries,
 * entry relationships and organizer components. initialize registers one handler per data class
 * for node events; each handler first pushes the selection down through the injected managers
 * (group, then document, then section or act relationship) and then opens a client dialog through
 * RequestContext. updateTreeTable rebuilds the nodes from the group manager's DTO list and records
 * each data object's node in the object-to-node map, which the handlers later use to find a node's
 * ancestors. The remaining public methods supply the labels, type names and audit columns the view
 * shows for whatever data a node holds.
 */
package org.evtara.section.cda.group.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.view.ViewScoped;
import javax.faces.event.ActionEvent;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseDTO;
import org.evtara.base.BaseTreeTableMGR;
import org.evtara.cda.util.ActRelationshipUtils;
import org.evtara.cda.util.ClinicalStatementUtils;
import org.evtara.cda.util.SectionUtils;
import org.evtara.datatable.DataTableInterface;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.lookup.UserDTOList;
import org.evtara.section.cda.document.CdaGroupCdaRelMGR;
import org.evtara.section.cda.group.CdaDocumentGroupMGR;
import org.evtara.section.cda.group.CdaDocumentGroupSearchForm;
import org.evtara.section.cda.testcase.CdaTestCaseMGR;
import org.evtara.util.UtilityMGR;
import org.evtara.util.cda.CdaUtils;
import org.evtara.util.cda.ClassNodeHandler;
import org.evtara.util.comparator.CdaDocumentGroupComparator;
import org.evtara.util.comparator.CdaGroupCdaRelComparator;
import org.evtara.util.comparator.CdaTestCaseComparator;
import org.evtara.util.comparator.EntryComparator;
import org.evtara.util.comparator.SectionComparator;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.cda.Component4;
import org.openhealthtools.mdht.uml.cda.Entry;
import org.openhealthtools.mdht.uml.cda.EntryRelationship;
import org.openhealthtools.mdht.uml.cda.Organizer;
import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;
import org.primefaces.context.RequestContext;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * Being view-scoped, one instance and its injected managers serve a single view across postbacks,
 * so the selections pushed into those managers persist between a node click and the dialog that
 * follows it.
 */
@Named
@ViewScoped
public class CdgTreeTableMGR extends BaseTreeTableMGR {

    /**
     * Supplies the group DTO list the tree is built from, refreshes groups, and owns the map from
     * document rows to parsed ClinicalDocuments.
     */
    @Inject
    private CdaDocumentGroupMGR cdaDocumentGroupMGR;
    /**
     * Holds the selected document, section, act relationship and parent act relationship that the
     * section and act relationship dialogs work on.
     */
    @Inject
    private CdaGroupCdaRelMGR cdaGroupCdaRelMGR;
    @Inject
    private CdaTestCaseMGR cdaTestCaseMGR;
    @Inject
    private CdaDocumentGroupSearchForm cdaDocumentGroupSearchForm;
    @Inject
    private CdaUtils cdaUtils;
    /**
     * Resolves a DTO's last-modified id into the text shown in the audit column.
     */
    @Inject
    private UserDTOList userDTOList;

    /**
     * Each constant's name is used as the node type string given to DefaultTreeNode, and the
     * document and testcase constants also serve as the data of the container nodes.
     * onChildNodeAdd parses type strings back with valueOf, so renaming a constant changes both
     * the node types and the strings the view sends.
     */
    public enum TreeNodeType {

        actRelationship,
        base,
        component,
        container,
        document,
        download,
        empty,
        entry,
        entryRelationship,
        root,
        section,
        testcase,
        upload,
    }

    /**
     * Comparators are built once and reused on every rebuild; sections are ordered by title.
     */
    private final CdaDocumentGroupComparator cdaDocumentGroupComparator = new CdaDocumentGroupComparator();
    private final CdaGroupCdaRelComparator cdaGroupCdaRelComparator = new CdaGroupCdaRelComparator();
    private final EntryComparator entryComparator = new EntryComparator();
    private final SectionComparator sectionComparator = new SectionComparator(SectionComparator.SortOption.BY_TITLE);
    private final CdaTestCaseComparator cdaTestCaseComparator = new CdaTestCaseComparator();

    @Override
    protected void initialize() {
        // Group nodes: selecting one opens the group edit dialog, expanding one refreshes it, and
        // adding a child starts a new document, test case or upload depending on the type string.
        registerClassNodeHandler(CdaDocumentGroupDTO.class, new ClassNodeHandler<CdaDocumentGroupDTO>() {
            @Override
            public void onNodeSelect(CdaDocumentGroupDTO data) {
                // The group must be row-selected before the dialog is shown so that the dialog
                // opens on this group and not on an earlier selection.
                rowSelectDocumentGroupByDTO(data);
                RequestContext.getCurrentInstance().execute(cdaDocumentGroupMGR.getEditDialogWidgetVar(
                        "edit") + ".show()");
            }

            @Override
            public void onNodeUnselect(CdaDocumentGroupDTO data) {
            }

            @Override
            public void onNodeExpand(CdaDocumentGroupDTO data) {
                // Expanding calls refresh so the group's related documents and test cases are
                // loaded before the next rebuild.
                cdaDocumentGroupMGR.refresh(data);
            }

            @Override
            public void onNodeCollapse(CdaDocumentGroupDTO data) {
            }

            @Override
            public void onChildNodeAdd(CdaDocumentGroupDTO data, TreeNode treeNode, String treeNodeTypeString) {
                // A null type string leaves treeNodeType null and falls through to the warning; a
                // string matching no constant makes valueOf throw IllegalArgumentException. For
                // example, "testcase" calls the test case manager's addMain and then shows its
                // "new" dialog.
                final String METHODNAME = "onChildNodeAdd ";
                TreeNodeType treeNodeType = null;
                // addMain takes an ActionEvent, so a synthetic one is built because this call does
                // not come from a button press.
                ActionEvent actionEvent = UtilityMGR.getEmulatedActionEvent();
                if (treeNodeTypeString != null) {
                    treeNodeType = TreeNodeType.valueOf(treeNodeTypeString);
                }
                // Selecting the group first means the group manager's selection is this group when
                // the child manager's addMain runs.
                rowSelectDocumentGroupByDTO(data);
                if (treeNodeType == TreeNodeType.document) {
                    cdaGroupCdaRelMGR.addMain(actionEvent);
                    RequestContext.getCurrentInstance().execute(cdaGroupCdaRelMGR.getEditDialogWidgetVar(
                            "new") + ".show()");
                } else if (treeNodeType == TreeNodeType.testcase) {
                    cdaTestCaseMGR.addMain(actionEvent);
                    RequestContext.getCurrentInstance().execute(cdaTestCaseMGR.getEditDialogWidgetVar(
                            "new") + ".show()");
                } else if (treeNodeType == TreeNodeType.upload) {
                    // The upload branch prepares a new document through addMain but, unlike the
                    // document branch, opens no dialog here.
                    cdaGroupCdaRelMGR.addMain(actionEvent);
                } else {
                    logger.warn(METHODNAME, "unhandled node add treeNodeTypeString: ", treeNodeTypeString);
                }
            }

            @Override
            public void onNodeDelete(CdaDocumentGroupDTO data, TreeNode treeNode) {
                // Delete only marks the group in the manager and shows the confirm dialog; the
                // removal itself happens from that dialog.
                cdaDocumentGroupMGR.onDeleteSelectMain(data);
                RequestContext.getCurrentInstance().execute(cdaDocumentGroupMGR.getDeleteDialogWidgetVar() + ".show()");
            }
        });
        registerClassNodeHandler(CdaGroupCdaRelDTO.class, new ClassNodeHandler<CdaGroupCdaRelDTO>() {
            @Override
            public void onNodeSelect(CdaGroupCdaRelDTO data) {
                // The node comes from the object-to-node map filled by updateTreeTable, so the
                // parent group can be found by walking up from it. The group is selected before
                // the document because rowSelectDocumentByDTO reads the document manager's row
                // list for that group.
                TreeNode treeNode = getObjectTreeNodeMap().get(data);
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(data);
                RequestContext.getCurrentInstance().execute(cdaGroupCdaRelMGR.getEditDialogWidgetVar(
                        "edit") + ".show()");
            }

            @Override
            public void onNodeUnselect(CdaGroupCdaRelDTO data) {
            }

            @Override
            public void onNodeExpand(CdaGroupCdaRelDTO data) {
            }

            @Override
            public void onNodeCollapse(CdaGroupCdaRelDTO data) {
            }

            @Override
            public void onChildNodeAdd(CdaGroupCdaRelDTO data, TreeNode treeNode, String treeNodeTypeString) {
                // Adding a child to a document only sets the group and document selection and
                // opens the new section dialog.
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(data);
                RequestContext.getCurrentInstance().execute("newSectionDialogVar.show()");
            }

            @Override
            public void onNodeDelete(CdaGroupCdaRelDTO data, TreeNode treeNode) {
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                cdaGroupCdaRelMGR.onDeleteSelectMain(data);
                RequestContext.getCurrentInstance().execute(cdaGroupCdaRelMGR.getDeleteDialogWidgetVar() + ".show()");
            }
        });
        // Test case nodes react only to select and delete; expand, collapse and add do nothing.
        registerClassNodeHandler(CdaTestCaseDTO.class, new ClassNodeHandler<CdaTestCaseDTO>() {
            @Override
            public void onNodeSelect(CdaTestCaseDTO data) {
                TreeNode treeNode = getObjectTreeNodeMap().get(data);
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectTestCaseByDTO(data);
                RequestContext.getCurrentInstance().execute(cdaTestCaseMGR.getEditDialogWidgetVar(
                        "edit") + ".show()");
            }

            @Override
            public void onNodeUnselect(CdaTestCaseDTO data) {

            }

            @Override
            public void onNodeExpand(CdaTestCaseDTO data) {

            }

            @Override
            public void onNodeCollapse(CdaTestCaseDTO data) {

            }

            @Override
            public void onChildNodeAdd(CdaTestCaseDTO data, TreeNode treeNode, String treeNodeTypeString) {

            }

            @Override
            public void onNodeDelete(CdaTestCaseDTO data, TreeNode treeNode) {
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                cdaTestCaseMGR.onDeleteSelectMain(data);
                RequestContext.getCurrentInstance().execute(cdaTestCaseMGR.getDeleteDialogWidgetVar() + ".show()");
            }

        });
        // Section nodes set group, document and section in that order, each found by walking up
        // from the section's node.
        registerClassNodeHandler(Section.class, new ClassNodeHandler<Section>() {
            @Override
            public void onNodeSelect(Section data) {
                TreeNode treeNode = getObjectTreeNodeMap().get(data);
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(CdgTreeTableUtils.getParentCdaGroupCdaRelDTO(treeNode));                                
                cdaGroupCdaRelMGR.setSelectedSection(data);
                RequestContext.getCurrentInstance().execute("sectionEditDialogVar.show()");
            }

            @Override
            public void onNodeUnselect(Section data) {
            }

            @Override
            public void onNodeExpand(Section data) {
            }

            @Override
            public void onNodeCollapse(Section data) {
            }

            @Override
            public void onChildNodeAdd(Section data, TreeNode treeNode, String treeNodeTypeString) {
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(CdgTreeTableUtils.getParentCdaGroupCdaRelDTO(treeNode));                                
                cdaGroupCdaRelMGR.setSelectedSection(data);
                // Clears any parent act relationship left over from an earlier click, so the
                // new-item dialog sees this section with no parent.
                cdaGroupCdaRelMGR.setSelectedParentActRelationship(null);
                RequestContext.getCurrentInstance().execute("newActRelationshipDialogVar.show()");
            }

            @Override
            public void onNodeDelete(Section data, TreeNode treeNode) {
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(CdgTreeTableUtils.getParentCdaGroupCdaRelDTO(treeNode));                                
                cdaGroupCdaRelMGR.setSelectedSection(data);                
                RequestContext.getCurrentInstance().execute(cdaGroupCdaRelMGR.getSectionDeleteConfirmDialog(
                        ).getWidgetVar() + ".show()");
            }

        });
        // Act relationship nodes cover entries, entry relationships and components, and also
        // record the enclosing section found from the node's ancestors.
        registerClassNodeHandler(ActRelationship.class, new ClassNodeHandler<ActRelationship>() {
            @Override
            public void onNodeSelect(ActRelationship data) {
                TreeNode treeNode = getObjectTreeNodeMap().get(data);
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(CdgTreeTableUtils.getParentCdaGroupCdaRelDTO(treeNode));                                                
                cdaGroupCdaRelMGR.setSelectedSection(CdgTreeTableUtils.getParentSection(treeNode));
                cdaGroupCdaRelMGR.setSelectedActRelationship(data);
                // An Entry's parent in the tree is a section, so for entries the previously stored
                // parent act relationship is left untouched.
                if (!(data instanceof Entry)) {
                    // not an entry, set the parent act relationship
                    cdaGroupCdaRelMGR.setSelectedParentActRelationship(CdgTreeTableUtils.getParentActRelationship(treeNode));
                }
                RequestContext.getCurrentInstance().execute("actRelationshipEditDialogVar.show()");
            }

            @Override
            public void onNodeUnselect(ActRelationship data) {
            }

            @Override
            public void onNodeExpand(ActRelationship data) {
            }

            @Override
            public void onNodeCollapse(ActRelationship data) {
            }

            @Override
            public void onChildNodeAdd(ActRelationship data, TreeNode treeNode, String treeNodeTypeString) {
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(CdgTreeTableUtils.getParentCdaGroupCdaRelDTO(treeNode));                                                
                cdaGroupCdaRelMGR.setSelectedSection(CdgTreeTableUtils.getParentSection(treeNode));
                // The clicked act relationship becomes the parent of the item the new dialog
                // creates.
                cdaGroupCdaRelMGR.setSelectedParentActRelationship(data);
                RequestContext.getCurrentInstance().execute("newActRelationshipDialogVar.show()");
            }

            @Override
            public void onNodeDelete(ActRelationship data, TreeNode treeNode) {
                rowSelectDocumentGroupByDTO(CdgTreeTableUtils.getParentCdaDocumentGroupDTO(treeNode));
                rowSelectDocumentByDTO(CdgTreeTableUtils.getParentCdaGroupCdaRelDTO(treeNode));                                                
                cdaGroupCdaRelMGR.setSelectedSection(CdgTreeTableUtils.getParentSection(treeNode));
                cdaGroupCdaRelMGR.setSelectedActRelationship(data);
                // Same parent handling as in onNodeSelect, so the delete confirm dialog sees the
                // same selection state as the edit dialog would.
                if (!(data instanceof Entry)) {
                    // not an entry, set the parent act relationship
                    cdaGroupCdaRelMGR.setSelectedParentActRelationship(CdgTreeTableUtils.getParentActRelationship(treeNode));
                }
                RequestContext.getCurrentInstance().execute(cdaGroupCdaRelMGR.getActRelationshipDeleteConfirmDialog(
                        ).getWidgetVar() + ".show()");
            }

        });
    }

    /**
     * All three expanded-list overrides must map keys the same way so that add, remove and lookup
     * agree: an ActRelationship added as its id is found again by any ActRelationship with an
     * equal id.
     */
    @Override
    public boolean isInExpandedList(Object data) {
        boolean result;
        if (data instanceof ActRelationship) {
            // act relationships are tracked by their id
            result = super.isInExpandedList(ActRelationshipUtils.getId((ActRelationship) data));
        } else {
            result = super.isInExpandedList(data);
        }
        return result;
    }

    @Override
    public void removeNodeDataFromExpandedList(Object data) {
        if (data instanceof ActRelationship) {
            // act relationships are tracked by their id
            super.removeNodeDataFromExpandedList(ActRelationshipUtils.getId((ActRelationship) data));
        } else {
            super.removeNodeDataFromExpandedList(data);
        }
    }

    @Override
    public void addNodeDataToExpandedList(Object data) {
        if (data instanceof ActRelationship) {
            // act relationships are tracked by their id
            super.addNodeDataToExpandedList(ActRelationshipUtils.getId((ActRelationship) data));
        } else {
            super.addNodeDataToExpandedList(data);
        }
    }

    /**
     * Wraps the DTO in a synthetic select event to reuse the group manager's normal row-select
     * path.
     */
    public void rowSelectDocumentGroupByDTO(CdaDocumentGroupDTO cdaDocumentGroupDTO) {
        SelectEvent selectEvent = UtilityMGR.getEmulatedSelectEvent(cdaDocumentGroupDTO);
        cdaDocumentGroupMGR.onRowSelectMain(selectEvent);
    }

    /**
     * Selects the instance held in the document manager's row list that equals the argument, not
     * the argument itself, because that instance is the key used in the clinical document map. If
     * the DTO is not in that list, indexOf returns -1 and get throws IndexOutOfBoundsException, so
     * the owning group has to be selected first.
     */
    public void rowSelectDocumentByDTO(CdaGroupCdaRelDTO cdaGroupCdaRelDTO) {
        List<CdaGroupCdaRelDTO> dtoList = cdaGroupCdaRelMGR.getDataTableMGR().getDtoList();
        CdaGroupCdaRelDTO listItem = dtoList.get(dtoList.indexOf(cdaGroupCdaRelDTO));
        SelectEvent selectEvent = UtilityMGR.getEmulatedSelectEvent(listItem);
        cdaGroupCdaRelMGR.onRowSelectMain(selectEvent);
        // The map entry is added by addClinicalDocumentMapEntry during updateTreeTable, so a
        // document not yet placed in the tree gets no ClinicalDocument here.
        cdaGroupCdaRelMGR.setClinicalDocument(cdaDocumentGroupMGR.getClinicalDocumentMap().get(listItem));
    }

    public void rowSelectTestCaseByDTO(CdaTestCaseDTO cdaTestCaseDTO) {
        SelectEvent selectEvent = UtilityMGR.getEmulatedSelectEvent(cdaTestCaseDTO);
        cdaTestCaseMGR.onRowSelectMain(selectEvent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateTreeTable() {
        final String METHODNAME = "updateTreeTable ";
        try {
            DataTableInterface dataTableMGR = cdaDocumentGroupMGR.getDataTableMGR();
            if (dataTableMGR != null) {
                List<CdaDocumentGroupDTO> dtoList = (List<CdaDocumentGroupDTO>) dataTableMGR.getDtoList();
                if (dtoList != null) {
                    logger.debug(METHODNAME, "DTO list items: ", dtoList.size());
                    if (dtoList.isEmpty()) {
                        // add the base because there are no records
                        new DefaultTreeNode(TreeNodeType.base.toString(), null, getTreeTableRoot());
                    } else {
                        Collections.sort(dtoList, cdaDocumentGroupComparator);
                        for (CdaDocumentGroupDTO cdaDocumentGroupDTO : dtoList) {
                            logger.debug(METHODNAME, "processing: ", cdaDocumentGroupDTO.getName());
                            // A group is refreshed only when it is expanded and has no documents
                            // loaded; a group that truly has no documents is therefore refreshed
                            // on every rebuild while it stays expanded.
                            if (isInExpandedList(cdaDocumentGroupDTO)) {
                                // refresh the node to pick up related data
                                if (cdaDocumentGroupDTO.getCdaGroupCdaRelDTOs().isEmpty()) {
                                    // The refreshed DTO replaces the loop variable, so it, not the
                                    // list element, is what the group node and the map hold.
                                    cdaDocumentGroupDTO = cdaDocumentGroupMGR.refresh(cdaDocumentGroupDTO);
                                }
                            }
                            // Group nodes use the base type; the same type with null data is the
                            // placeholder row for an empty list.
                            TreeNode groupNode = new DefaultTreeNode(TreeNodeType.base.toString(), cdaDocumentGroupDTO,
                                    getTreeTableRoot());
                            getObjectTreeNodeMap().put(cdaDocumentGroupDTO, groupNode);
                            // Container nodes carry the enum constant as data, which
                            // getTreeObjectName turns into "Documents" or "Test Cases" and
                            // getTreeObjectType into "Folder". They are always expanded, so only
                            // the group's own expansion controls visibility.
                            TreeNode documentsNode = new DefaultTreeNode(TreeNodeType.container.toString(),
                                    TreeNodeType.document,
                                    groupNode);
                            documentsNode.setExpanded(true);
                            TreeNode testcasesNode = new DefaultTreeNode(TreeNodeType.container.toString(),
                                    TreeNodeType.testcase,
                                    groupNode);
                            testcasesNode.setExpanded(true);
                            // Expansion is restored from the expanded list, which is how open
                            // branches survive a rebuild.
                            if (isInExpandedList(cdaDocumentGroupDTO)) {
                                expandNode(groupNode);
                            }
                            List<CdaGroupCdaRelDTO> documentList = cdaDocumentGroupDTO.getCdaGroupCdaRelDTOs();
                            if (documentList.isEmpty()) {
                                // Placeholder with null data, labelled "No records found." by
                                // getTreeObjectName.
                                new DefaultTreeNode(TreeNodeType.document.toString(), null, documentsNode);
                            } else {
                                Collections.sort(documentList, cdaGroupCdaRelComparator);
                                for (CdaGroupCdaRelDTO cdaGroupCdaRelDTO : documentList) {
                                    // Parses the document and registers it in the group manager's
                                    // clinical document map, which rowSelectDocumentByDTO reads
                                    // later.
                                    ClinicalDocument clinicalDocument = cdaDocumentGroupMGR.addClinicalDocumentMapEntry(cdaGroupCdaRelDTO, false);
                                    TreeNode documentNode = new DefaultTreeNode(TreeNodeType.document.toString(),
                                            cdaGroupCdaRelDTO, documentsNode);
                                    getObjectTreeNodeMap().put(cdaGroupCdaRelDTO, documentNode);
                                    if (isInExpandedList(cdaGroupCdaRelDTO)) {
                                        expandNode(documentNode);
                                    }
                                    // A null document or one with no sections gets a single
                                    // placeholder section node.
                                    if (clinicalDocument == null || clinicalDocument.getAllSections().isEmpty()) {
                                        new DefaultTreeNode(TreeNodeType.section.toString(), null, documentNode);
                                    } else {
                                        // Sorting a copy leaves the ClinicalDocument's own section
                                        // list in its original order.
                                        List<Section> sections = new ArrayList<>();
                                        sections.addAll(clinicalDocument.getAllSections());
                                        Collections.sort(sections, sectionComparator);
                                        for (Section section : sections) {
                                            TreeNode sectionNode = new DefaultTreeNode(TreeNodeType.section.toString(),
                                                    section, documentNode);
                                            getObjectTreeNodeMap().put(section, sectionNode);
                                            if (isInExpandedList(section)) {
                                                expandNode(sectionNode);
                                            }
                                            // A section without entries gets a placeholder entry
                                            // node instead of a call into addActRelationships.
                                            if (section == null || section.getEntries().isEmpty()) {
                                                new DefaultTreeNode(TreeNodeType.entry.toString(), null, sectionNode);
                                            } else {
                                                // Entries are copied before sorting for the same
                                                // reason as the sections.
                                                List<Entry> entries = new ArrayList<>();
                                                entries.addAll(section.getEntries());
                                                Collections.sort(entries, entryComparator);
                                                // The raw cast lets a List<Entry> be passed where a
                                                // List<ActRelationship> is expected; every Entry is
                                                // an ActRelationship and is typed again by
                                                // instanceof inside the method.
                                                addActRelationships((List) entries, sectionNode);
                                            }
                                        }
                                    }
                                }
                            }
                            // Test cases are leaves: each gets a node and a map entry but no
                            // children.
                            List<CdaTestCaseDTO> testCaseList = cdaDocumentGroupDTO.getCdaTestCaseDTOs();
                            if (testCaseList.isEmpty()) {
                                new DefaultTreeNode(TreeNodeType.testcase.toString(), null, testcasesNode);
                            } else {
                                Collections.sort(testCaseList, cdaTestCaseComparator);
                                for (CdaTestCaseDTO cdaTestCaseDTO : testCaseList) {
                                    TreeNode testcaseNode = new DefaultTreeNode(TreeNodeType.testcase.toString(),
                                            cdaTestCaseDTO, testcasesNode);
                                    getObjectTreeNodeMap().put(cdaTestCaseDTO, testcaseNode);
                                    if (isInExpandedList(cdaTestCaseDTO)) {
                                        expandNode(testcaseNode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, getClass());
        }
    }

    /**
     * Walks depth-first: each item gets a node typed by its class and a map entry, then its
     * clinical statement's entry relationships are added beneath it, followed by the organizer's
     * components when the statement is an organizer. For example, an Entry whose organizer has one
     * entry relationship and two Component4s gets the entry relationship node first and then two
     * component nodes. Recursion depth follows the nesting of the document.
     */
    private void addActRelationships(List<ActRelationship> actRelationships, TreeNode parentNode) {
        final String METHODNAME = "addActRelationships ";
        if (actRelationships.isEmpty()) {
            // Callers skip empty entry relationship lists, but organizer components are passed
            // without a check, so an organizer with no components ends up with this "empty"
            // placeholder.
            new DefaultTreeNode(TreeNodeType.empty.toString(), null, parentNode);
        } else {
            for (ActRelationship actRelationship : actRelationships) {
                TreeNodeType treeType;
                if (actRelationship instanceof Entry) {
                    treeType = TreeNodeType.entry;
                } else if (actRelationship instanceof EntryRelationship) {
                    treeType = TreeNodeType.entryRelationship;
                } else if (actRelationship instanceof Component4) {
                    treeType = TreeNodeType.component;
                } else {
                    // Unknown subclasses still get a node, typed empty, so the branch is shown
                    // rather than dropped.
                    logger.error(METHODNAME, "unhandled actRelationship: ", actRelationship);
                    treeType = TreeNodeType.empty;
                }
                TreeNode actRelationshipNode = new DefaultTreeNode(treeType.toString(), actRelationship,
                        parentNode);
                getObjectTreeNodeMap().put(actRelationship, actRelationshipNode);
                if (isInExpandedList(actRelationship)) {
                    expandNode(actRelationshipNode);
                }
                ClinicalStatement clinicalStatement = ActRelationshipUtils.getClinicalStatement(actRelationship);
                if (clinicalStatement != null) {
                    List<ActRelationship> childActRelationships = ClinicalStatementUtils.getEntryRelationships(clinicalStatement);
                    if (!childActRelationships.isEmpty()) {
                        addActRelationships(childActRelationships, actRelationshipNode);
                    }
                    if (ClinicalStatementUtils.isOrganizer(clinicalStatement)) {
                        addActRelationships((List) ((Organizer) clinicalStatement).getComponents(), actRelationshipNode);
                    }
                }
            }
        }
    }

    public void onChildNodeUploadMain(Object data) {
        final String METHODNAME = "onChildNodeUploadMain ";
        // Only group nodes accept uploads. The data is handed to onChildNodeAddMain with the type
        // string "upload"; in the group handler above that string selects the branch that calls
        // addMain without opening a dialog.
        if (data != null) {
            if (data instanceof CdaDocumentGroupDTO) {
                onChildNodeAddMain(data, "upload");
            } else {
                logger.warn(METHODNAME, "unhandled upload event: ", data);
            }
        } else {
            logger.warn(METHODNAME, "data was null! unhandled upload.");
        }
    }

    public void onNodeDownloadMain(Object data) {
        final String METHODNAME = "onNodeDownloadMain ";
        // Data with no node in the map is ignored without a log message.
        TreeNode treeNode = getObjectTreeNodeMap().get(data);
        if (treeNode != null) {
            if (data != null) {
                if (data instanceof CdaGroupCdaRelDTO) {
                    // Going up two levels assumes the layout built in updateTreeTable: document
                    // node, then documents container, then group node holding the group DTO.
                    rowSelectDocumentGroupByDTO((CdaDocumentGroupDTO) treeNode.getParent().getParent().getData());
                    rowSelectDocumentByDTO((CdaGroupCdaRelDTO) data);
                } else {
                    logger.warn(METHODNAME, "unhandled download event: ", data);
                }
            } else {
                logger.warn(METHODNAME, "data was null! unhandled download.");
            }
        }
    }

    /**
     * The type checks below let the view choose per-row rendering; isObjectType is true only for
     * the container nodes' enum data.
     */
    public boolean isCdaDocumentGroupDTO(Object data) {
        return (data instanceof CdaDocumentGroupDTO);
    }

    public boolean isCdaGroupCdaRelDTO(Object data) {
        return (data instanceof CdaGroupCdaRelDTO);
    }

    public boolean isSection(Object data) {
        return (data instanceof Section);
    }

    public boolean isActRelationship(Object data) {
        return (data instanceof ActRelationship);
    }

    public boolean isEntry(Object data) {
        return (data instanceof Entry);
    }

    public boolean isEntryRelationship(Object data) {
        return (data instanceof EntryRelationship);
    }

    public boolean isComponent(Object data) {
        return (data instanceof Component4);
    }

    public boolean isObjectType(Object data) {
        return (data instanceof TreeNodeType );
    }

    /**
     * Enum constants are compared with ==, so only the document and testcase constants get folder
     * names; other constants, such as base, fall through to the "Name not found." default. Null
     * data is the placeholder rows, which is why it maps to "No records found.".
     */
    public String getTreeObjectName(Object data) {
        final String METHODNAME = "getTreeObjectName ";
        String result = "Name not found.";
        logger.debug(METHODNAME, "incoming data: ", data);
        if (data instanceof CdaDocumentGroupDTO) {
            CdaDocumentGroupDTO cdaDocumentGroupDTO = (CdaDocumentGroupDTO) data;
            result = cdaDocumentGroupDTO.getName();
        } else if (data instanceof CdaGroupCdaRelDTO) {
            CdaGroupCdaRelDTO cdaGroupCdaRelDTO = (CdaGroupCdaRelDTO) data;
            // Document rows are named after the source file of their document DTO, not the
            // group-relation DTO itself.
            result = cdaGroupCdaRelDTO.getCdaDocumentDTO().getSourceFileName();
        } else if (data instanceof CdaTestCaseDTO) {
            CdaTestCaseDTO cdaTestCaseDTO = (CdaTestCaseDTO) data;
            result = cdaTestCaseDTO.getName();
        } else if (data == TreeNodeType.document) {
            result = "Documents";
        } else if (data == TreeNodeType.testcase) {
            result = "Test Cases";
        } else if (data instanceof Section) {
            Section section = (Section) data;
            result = SectionUtils.getTitle(section, true);
        } else if (data instanceof ActRelationship) {
            ActRelationship actRelationship = (ActRelationship) data;
            result = ActRelationshipUtils.getTitle(actRelationship);
        } else if (data == null) {
            result = "No records found.";
        }
        return result;
    }

    /**
     * Unmatched data, including null and any ActRelationship that is not an Entry,
     * EntryRelationship or Component4, gives an empty string.
     */
    public String getTreeObjectType(Object data) {
        String result = "";
        if (data instanceof CdaDocumentGroupDTO) {
            result = "Document Group";
        } else if (data instanceof CdaGroupCdaRelDTO) {
            CdaGroupCdaRelDTO cdaGroupCdaRelDTO = (CdaGroupCdaRelDTO) data;
            // The document's CDA type is prefixed, so a type value T is shown as "T Document".
            result = cdaGroupCdaRelDTO.getCdaDocumentDTO().getCdaType() + " Document";
        } else if (data instanceof CdaTestCaseDTO) {
            result = "Test Case";
        } else if (data instanceof TreeNodeType ) {
            result = "Folder";
        } else if (data instanceof Section) {
            result = "Section";
        } else if (data instanceof Entry) {
            result = "Entry";
        } else if (data instanceof EntryRelationship) {
            result = "Entry Relationship";
        } else if (data instanceof Component4) {
            result = "Component";
        }
        return result;
    }

    /**
     * Only BaseDTO rows have audit data; sections, act relationships and containers show an empty
     * cell, as does a DTO with no modification time.
     */
    public String getTreeObjectLastModDatetime(Object data) {
        String result = "";
        if (data instanceof BaseDTO) {
            BaseDTO baseDTO = (BaseDTO) data;
            if (baseDTO.getLastModDatetime() != null) {
                result = UtilityMGR.getFormattedDateTime(baseDTO.getLastModDatetime());
            }
        }
        return result;
    }

    /**
     * The last-modified id is passed to userDTOList as is; whatever that lookup returns, including
     * for a null id, is shown.
     */
    public String getTreeObjectLastModId(Object data) {
        String result = "";
        if (data instanceof BaseDTO) {
            BaseDTO baseDTO = (BaseDTO) data;
            result = userDTOList.getLastModId(baseDTO.getLastModId());
        }
        return result;
    }

}
