/*
 * Drives the Document Groups managers end to end inside one CDI container that is started once for
 * the class. The managers, templates and saved group sit in static fields, and the tests run in
 * @Order, each building on what earlier ones saved. Test 1 creates the group with two documents, a
 * section, an entry, a classification and a test case, and the later tests walk the tree, pick a
 * code, link and delete test cases, and remove parts again. What was persisted is checked through
 * stored(), which reads the data file again rather than trusting the beans' in-memory objects.
 */
package org.evtara.section.cda.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlPanelGrid;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.render.RenderKit;
import javax.xml.bind.DatatypeConverter;

import org.evtara.cda.util.ActRelationshipUtils;
import org.evtara.cda.util.ClinicalStatementUtils;
import org.evtara.cda.validation.CdaValidator;
import org.evtara.client.support.CdaTestCaseMGRClient;
import org.evtara.client.support.Mts;
import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaEntryClassificationDTO;
import org.evtara.dto.CdaFieldSourceDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.CdaTestCaseDTO;
import org.evtara.dto.CdaTestCaseDocumentRelDTO;
import org.evtara.dto.CdsCodeDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.dto.TemplateIdentifierFieldDTO;
import org.evtara.dto.TemplateIdentifierRelDTO;
import org.evtara.ejb.BaseMGRBean;
import org.evtara.ejb.MtsStore;
import org.evtara.enumeration.CdaFieldName;
import org.evtara.enumeration.CdaType;
import org.evtara.enumeration.ClassType;
import org.evtara.exceptions.MtsException;
import org.evtara.lookup.TemplateIdentifierDTOList;
import org.evtara.section.cda.document.CdaGroupCdaRelMGR;
import org.evtara.section.cda.document.CdsCodeSelectorMGR;
import org.evtara.section.cda.group.treetable.CdgTreeTableMGR;
import org.evtara.section.cda.group.treetable.CdgTreeTableUtils;
import org.evtara.section.cda.testcase.CdaTestCaseMGR;
import org.evtara.section.cds.code.CdsCodeGeneralMGR;
import org.evtara.section.cds.code.CdsCodeGeneralSearchForm;
import org.evtara.test.CdiTestSupport;
import org.evtara.util.UtilityMGR;
import org.evtara.util.support.CdaTestCaseUtils;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.Entry;
import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.hl7.datatypes.CD;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.dialog.Dialog;
import org.primefaces.behavior.ajax.AjaxBehavior;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;
import org.primefaces.model.UploadedFile;

/**
 * The Document Groups screen's jobs, in order, through the beans as CDI wires them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DocumentGroupsTest {

    /**
     * The uploaded document's template root equals the document template's root registered in
     * start(), which is the root the upload is expected to be recognized by as CCDA. Allergies
     * holds one entry whose act has an id and one nested observation without one. Test 1 expects
     * that nested relationship to carry an id after saving, and test 6 deletes it. Results has no
     * entries.
     */
    private static final String CCDA = "<ClinicalDocument xmlns='urn:hl7-org:v3'><typeId root='2.16.840.1.113883.1.3' extension='POCD_HD000040'/>"
            + "<templateId root='2.16.840.1.113883.10.20.22.1.2'/><id root='9.9'/><title>Test CCD</title><component><structuredBody>"
            + "<component><section><templateId root='9.9.2.1'/><title>Allergies</title><entry><act classCode='ACT' moodCode='EVN'>"
            + "<id root='9.9.4' extension='a1'/><code code='CONC'/><entryRelationship typeCode='SUBJ'><observation classCode='OBS' moodCode='EVN'>"
            + "<code code='ASSERTION'/></observation></entryRelationship></act></entry></section></component>"
            + "<component><section><title>Results</title></section></component></structuredBody></component></ClinicalDocument>";
    /**
     * The only source id given to the entry template's code field. Test 3 expects every code the
     * search returns to have this source, and expects the picked code to carry it as code system.
     */
    private static final String SNOMED = "2.16.840.1.113883.6.96";

    /**
     * These fields are static because state passes from test to test; group stays null until test
     * 1 sets it, so stored() cannot work in a later test run alone.
     */
    private static WeldContainer container;
    private static CdaDocumentGroupMGR groupMGR;
    private static CdaGroupCdaRelMGR documentMGR;
    private static CdgTreeTableMGR treeMGR;
    private static CdaTestCaseMGR testCaseMGR;
    private static TemplateIdentifierDTO sectionTemplate;
    private static TemplateIdentifierDTO entryTemplate;
    private static TemplateIdentifierDTO refusedTemplate;
    private static CdaDocumentGroupDTO group;

    @BeforeAll
    static void start() throws Exception {
        container = CdiTestSupport.startContainer();
        // FacesContext.getCurrentInstance() must already be a Mockito mock here, since when()
        // accepts only calls on mocks; its render kit is stubbed for components that ask for one.
        when(FacesContext.getCurrentInstance().getRenderKit()).thenReturn(mock(RenderKit.class));
        groupMGR = container.select(CdaDocumentGroupMGR.class).get();
        documentMGR = container.select(CdaGroupCdaRelMGR.class).get();
        treeMGR = container.select(CdgTreeTableMGR.class).get();
        testCaseMGR = container.select(CdaTestCaseMGR.class).get();
        // On the page these components are bound to the managers. Here each is built with the id
        // it would have and set directly, and dialogs also get a widgetVar through component().
        documentMGR.setSectionEditDialog(component(new Dialog(), "sectionEditDialog"));
        documentMGR.setSectionAddDialog(component(new Dialog(), "newSectionDialog"));
        documentMGR.setSectionDeleteConfirmDialog(component(new Dialog(), "sectionDeleteDialog"));
        documentMGR.setActRelationshipEditDialog(component(new Dialog(), "actRelationshipEditDialog"));
        documentMGR.setActRelationshipAddDialog(component(new Dialog(), "newActRelationshipDialog"));
        documentMGR.setActRelationshipDeleteConfirmDialog(component(new Dialog(), "actRelationshipDeleteDialog"));
        documentMGR.setSectionEditForm(component(new HtmlForm(), "sectionEditForm"));
        documentMGR.setActRelationshipEditForm(component(new HtmlForm(), "actRelationshipEditForm"));
        documentMGR.setActRelationshipClassificationDatatable(component(new DataTable(), "classifications"));
        container.select(CdsCodeGeneralSearchForm.class).get().setUiMainPanel(component(new HtmlPanelGrid(), "criteria"));

        // Templates are built from the leaf upward because template() reads the child's template
        // id when it links it, so the entry template must exist before the section template and
        // that before the document template. The entry template's code field lists SNOMED as its
        // one source. refusedTemplate has class type ClinicalStatement and no child; test 5 uses
        // it.
        entryTemplate = template("9.9.4.3", ClassType.Act, null);
        TemplateIdentifierFieldDTO field = new TemplateIdentifierFieldDTO();
        field.setCdaFieldName(CdaFieldName.code);
        CdaFieldSourceDTO source = new CdaFieldSourceDTO();
        source.setSourceId(SNOMED);
        field.addOrUpdateChildDTO(source);
        entryTemplate.addOrUpdateChildDTO(field);
        refusedTemplate = template("9.9.4.9", ClassType.ClinicalStatement, null);
        sectionTemplate = template("9.9.2.5", ClassType.Section, entryTemplate);
        TemplateIdentifierDTO documentTemplate = template("2.16.840.1.113883.10.20.22.1.2", ClassType.ClinicalDocument, sectionTemplate);
        documentTemplate.setCdaType(CdaType.CCDA);
        // Each template is stored through the Mts DTO manager, and the lookup list is refreshed
        // afterward so the managers' template choices include the new ones.
        for (TemplateIdentifierDTO dto : List.of(entryTemplate, refusedTemplate, sectionTemplate, documentTemplate)) {
            container.select(Mts.class).get().getDtoManager(TemplateIdentifierDTO.class).addOrUpdate(dto, null);
        }
        container.select(TemplateIdentifierDTOList.class).get().refresh();
    }

    private static TemplateIdentifierDTO template(String root, ClassType classType, TemplateIdentifierDTO child) {
        TemplateIdentifierDTO result = new TemplateIdentifierDTO();
        result.setRoot(root);
        result.setAssigningAuthorityName("Template " + root);
        result.setClassType(classType);
        result.setSelectable(true);
        if (child != null) {
            TemplateIdentifierRelDTO rel = new TemplateIdentifierRelDTO();
            rel.setChildId(child.getTemplateId());
            result.addOrUpdateChildDTO(rel);
        }
        return result;
    }

    private static <T extends UIComponent> T component(T component, String id) {
        component.setId(id);
        if (component instanceof Dialog) {
            ((Dialog) component).setWidgetVar(id + "Var");
        }
        return component;
    }

    @AfterAll
    static void stop() {
        container.shutdown();
    }

    /**
     * The upload event carries a mocked file that returns the name and the UTF-8 bytes of the XML;
     * documentMGR must already be prepared for an upload through onChildNodeUploadMain.
     */
    private static void upload(String fileName, String xml) throws Exception {
        UploadedFile file = mock(UploadedFile.class);
        when(file.getFileName()).thenReturn(fileName);
        when(file.getInputstream()).thenReturn(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        documentMGR.uploadClinicalDocument(new FileUploadEvent(new UICommand(), file));
    }

    /**
     * Searches the group as groupMGR holds it in memory, not the store; it gives null when no
     * document has that file name.
     */
    private static CdaGroupCdaRelDTO document(String fileName) {
        for (CdaGroupCdaRelDTO rel : groupMGR.getParentDTO().getCdaGroupCdaRelDTOs()) {
            if (fileName.equals(rel.getCdaDocumentDTO().getSourceFileName())) {
                return rel;
            }
        }
        return null;
    }

    private static CdaDocumentGroupDTO stored() {
        // A fresh MtsStore over the file named by the evtara.data.file property, so the result
        // shows only what the managers actually wrote.
        return new MtsStore(new File(System.getProperty("evtara.data.file"))).find(CdaDocumentGroupDTO.class, group.getUuid());
    }

    private static ClinicalDocument clinicalDocument(CdaDocumentDTO cdaDocumentDTO) throws Exception {
        return CdaValidator.getClinicalDocument(new String(cdaDocumentDTO.getPayload()));
    }

    private static Section section(String title) {
        return section(documentMGR.getClinicalDocument(), title);
    }

    private static Section section(ClinicalDocument clinicalDocument, String title) {
        for (Section section : clinicalDocument.getAllSections()) {
            // Expects every section to have a title, which the documents in this test give each
            // section.
            if (title.equals(section.getTitle().getText())) {
                return section;
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void groupWithDocumentsSectionEntryAndClassificationIsSavedAndReadBack() throws Exception {
        // Creates and saves the group first; later steps add children under the saved group object
        // captured below.
        groupMGR.addMain(null);
        groupMGR.getParentDTO().setName("Group 1");
        groupMGR.saveMain(null);
        group = groupMGR.getParentDTO();
        // The CCDA is uploaded and saved. A second document is then added as a plain document,
        // switched to CONSENT through onChangeCdaType, named and saved, which gives the order
        // ccda.xml, consent.xml checked below.
        treeMGR.onChildNodeUploadMain(group);
        upload("ccda.xml", CCDA);
        documentMGR.saveMain(null);
        treeMGR.onChildNodeAddMain(group, "document");
        documentMGR.setCdaType(CdaType.CONSENT);
        documentMGR.onChangeCdaType(null);
        documentMGR.getParentDTO().getCdaDocumentDTO().setSourceFileName("consent.xml");
        documentMGR.saveMain(null);
        treeMGR.onChildNodeAddMain(group, "testcase");
        testCaseMGR.getParentDTO().setName("Test 1");
        testCaseMGR.saveMain(null);
        // The test case id is kept so the classification added later can point at this test case.
        String testCaseId = testCaseMGR.getParentDTO().getTestCaseId();

        // The tree is rebuilt before children are added under the saved documents.
        treeMGR.updateTreeTableMain();
        treeMGR.onChildNodeAddMain(document("ccda.xml"), "section");
        documentMGR.setSelectedNewTemplateIdentifierDTO(sectionTemplate);
        // Adding the section and then an entry under it leaves the new entry selected in
        // documentMGR, and that entry is the key of its classifications.
        documentMGR.addNewSectionToClinicalDocument(null);
        treeMGR.onChildNodeAddMain(section("Template 9.9.2.5"), "entry");
        documentMGR.setSelectedNewTemplateIdentifierDTO(entryTemplate);
        documentMGR.addNewActRelationship(null);
        ActRelationship entry = documentMGR.getSelectedActRelationship();
        documentMGR.addCdaEntryClassificationDTO(entry);
        CdaEntryClassificationDTO classification = documentMGR.getActRelationshipClassificationMap().get(entry).get(0);
        classification.setTestCaseId(testCaseId);
        CdsCodeDTO eth = new CdsCodeDTO();
        eth.setCode("ETH");
        classification.setCdsCodeDTO(eth);
        // One save of the document writes the new section, the entry, and the classification with
        // its test case link and code ETH.
        documentMGR.saveMain(null);

        CdaDocumentGroupDTO read = stored();
        assertEquals(List.of("ccda.xml", "consent.xml"), List.of(read.getCdaDocumentDTOs().get(0).getSourceFileName(),
                read.getCdaDocumentDTOs().get(1).getSourceFileName()));
        CdaDocumentDTO ccda = read.getCdaDocumentDTOs().get(0);
        assertEquals(CdaType.CCDA, ccda.getCdaType());
        assertEquals(CdaType.CONSENT, read.getCdaDocumentDTOs().get(1).getCdaType());
        ClinicalDocument clinicalDocument = clinicalDocument(ccda);
        // Three sections: Allergies and Results from the XML, plus the one added from the section
        // template.
        assertEquals(3, clinicalDocument.getSections().size());
        Entry storedEntry = section(clinicalDocument, "Template 9.9.2.5").getEntries().get(0);
        assertEquals("9.9.4.3", ClinicalStatementUtils.getTemplateIds(ActRelationshipUtils.getClinicalStatement(storedEntry)).get(0).getRoot());
        for (Entry each : section(clinicalDocument, "Allergies").getEntries()) {
            assertNotNull(ActRelationshipUtils.getId(ActRelationshipUtils.getActRelationships(each).get(0)), "normalized id");
        }
        // The classification must be keyed to the stored entry's id and the document's cdaId. The
        // same classification must also be listed under the test case.
        CdaEntryClassificationDTO readClassification = ccda.getCdaEntryClassificationDTOs().get(0);
        assertEquals(ActRelationshipUtils.getId(storedEntry), readClassification.getRootId());
        assertEquals(ccda.getCdaId(), readClassification.getCdaId());
        assertEquals("ETH", readClassification.getCdsCodeDTO().getCode());
        assertEquals(List.of(readClassification), read.getCdaTestCaseDTOs().get(0).getCdaEntryClassificationDTOs());
    }

    @Test
    @Order(2)
    void treeShowsTheGroup() {
        treeMGR.updateTreeTableMain();
        TreeNode groupNode = treeMGR.getObjectTreeNodeMap().get(group);
        assertEquals("Group 1", treeMGR.getTreeObjectName(groupNode.getData()));
        TreeNode documents = groupNode.getChildren().get(0);
        assertEquals("Documents", treeMGR.getTreeObjectName(documents.getData()));
        assertEquals(List.of("ccda.xml", "consent.xml"), List.of(treeMGR.getTreeObjectName(documents.getChildren().get(0).getData()),
                treeMGR.getTreeObjectName(documents.getChildren().get(1).getData())));
        TreeNode ccda = documents.getChildren().get(0);
        assertEquals(List.of("Allergies", "Results", "Template 9.9.2.5"), List.of(treeMGR.getTreeObjectName(ccda.getChildren().get(0).getData()),
                treeMGR.getTreeObjectName(ccda.getChildren().get(1).getData()), treeMGR.getTreeObjectName(ccda.getChildren().get(2).getData())));
        assertEquals("Entry", treeMGR.getTreeObjectType(ccda.getChildren().get(2).getChildren().get(0).getData()));
        // A section node has no act relationship above it, so searching upward for one gives null.
        assertNull(CdgTreeTableUtils.getParentActRelationship(ccda.getChildren().get(2)), "no act relationship up to the root");
        TreeNode consent = documents.getChildren().get(1);
        assertEquals(1, consent.getChildCount());
        // The consent document has no sections, so its single child node carries null data.
        assertNull(consent.getChildren().get(0).getData(), "a document without sections gets a placeholder");
        assertEquals("Test 1", treeMGR.getTreeObjectName(groupNode.getChildren().get(1).getChildren().get(0).getData()));
        assertTrue(groupNode.isExpanded());
    }

    @Test
    @Order(3)
    void pickedCodeIsWrittenIntoTheCd() {
        Entry entry = section("Template 9.9.2.5").getEntries().get(0);
        CD code = ClinicalStatementUtils.getCode(ActRelationshipUtils.getClinicalStatement(entry));
        // The pick command carries the CD to fill and the field name, and setTargetComponent reads
        // them from the action event.
        UICommand pick = component(new UICommand(), "pick");
        pick.getAttributes().put("targetCode", code);
        pick.getAttributes().put("targetField", "code");
        CdsCodeSelectorMGR selectorMGR = container.select(CdsCodeSelectorMGR.class).get();
        selectorMGR.setTargetComponent(new ActionEvent(pick));
        CdsCodeGeneralMGR codeMGR = container.select(CdsCodeGeneralMGR.class).get();
        // The search runs with no criteria entered. Every result is still expected to be a SNOMED
        // code, the source named by the entry template's code field.
        codeMGR.searchMain(null);
        List<CdsCodeDTO> found = codeMGR.getDataTableMGR().getDtoList();
        assertFalse(found.isEmpty());
        for (CdsCodeDTO each : found) {
            assertEquals(SNOMED, each.getSource());
        }
        // Selecting a row is expected to write its code, display name and SNOMED as code system
        // into the very CD object taken from the entry.
        selectorMGR.onRowSelectMain(UtilityMGR.getEmulatedSelectEvent(found.get(0)));
        assertEquals(found.get(0).getCode(), code.getCode());
        assertEquals(SNOMED, code.getCodeSystem());
        assertEquals(found.get(0).getDisplayName(), code.getDisplayName());
    }

    @Test
    @Order(4)
    void testCaseWithItsDocuments() {
        // Selecting the test case's tree node loads that test case into testCaseMGR.
        treeMGR.onNodeSelectMain(new NodeSelectEvent(new UICommand(), new AjaxBehavior(),
                treeMGR.getObjectTreeNodeMap().get(groupMGR.getParentDTO().getCdaTestCaseDTOs().get(0))));
        CdaTestCaseDTO testCase = testCaseMGR.getParentDTO();
        List<String> states = new ArrayList<>();
        // One document relation is added per group document, in group order. The expected consent
        // states are "N/A" for the CCDA and empty for the consent document.
        for (CdaDocumentDTO cdaDocumentDTO : groupMGR.getDocumentGroupDocuments()) {
            CdaTestCaseDocumentRelDTO rel = new CdaTestCaseDocumentRelDTO();
            rel.setCdaId(cdaDocumentDTO.getCdaId());
            testCase.addOrUpdateChildDTO(rel);
            states.add(testCaseMGR.getConsentState(rel));
        }
        assertEquals(List.of("N/A", ""), states);
        testCaseMGR.saveMain(null);
        assertEquals(2, CdaTestCaseUtils.getCdaDocumentListForTestRun(stored(), testCase.getTestCaseId()).size());
        // A second test case is saved, and a classification that points at it is stored on the
        // first document.
        treeMGR.onChildNodeAddMain(group, "testcase");
        testCaseMGR.saveMain(null);
        CdaEntryClassificationDTO deletedWithItsTestCase = new CdaEntryClassificationDTO();
        deletedWithItsTestCase.setTestCaseId(testCaseMGR.getParentDTO().getTestCaseId());
        groupMGR.getParentDTO().getCdaDocumentDTOs().get(0).addOrUpdateChildDTO(deletedWithItsTestCase);
        groupMGR.saveMain(null);
        // The tree delete comes before deleteMain. Removing the test case must also remove its
        // classification, leaving only the ETH one from test 1.
        treeMGR.onNodeDeleteMain(testCaseMGR.getParentDTO());
        testCaseMGR.deleteMain(null);
        assertEquals(1, stored().getCdaDocumentDTOs().get(0).getCdaEntryClassificationDTOs().size());
        // A client built over a generic BaseMGRBean is expected to refuse runTest with an
        // MtsException that names CdaTestCaseMGRRemote.
        CdaTestCaseMGRClient genericClient = new CdaTestCaseMGRClient(new BaseMGRBean<>(CdaTestCaseDTO.class, MtsStore.getInstance()));
        assertTrue(assertThrows(MtsException.class, () -> genericClient.runTest(testCase.getTestCaseId(), null, null))
                .getMessage().contains("CdaTestCaseMGRRemote"));
    }

    @Test
    @Order(5)
    void templateWithoutMdhtClassIsRefusedWithAMessage() throws Exception {
        treeMGR.onChildNodeAddMain(section("Template 9.9.2.5"), "entry");
        documentMGR.setSelectedNewTemplateIdentifierDTO(refusedTemplate);
        // The refused template has class type ClinicalStatement. Adding an entry with it must post
        // a message naming that type, and the stored section must keep only its one entry from
        // test 1.
        documentMGR.addNewActRelationship(null);
        List<FacesMessage> messages = CdiTestSupport.getMessages();
        assertTrue(messages.get(messages.size() - 1).getSummary().contains("ClinicalStatement"));
        assertEquals(1, section(clinicalDocument(stored().getCdaDocumentDTOs().get(0)), "Template 9.9.2.5").getEntries().size());
    }

    @Test
    @Order(6)
    void nestedRelationshipIsRemoved() throws Exception {
        treeMGR.updateTreeTableMain();
        // The Allergies entry's act has exactly one nested relationship, so after the delete the
        // stored entry must have none left.
        ActRelationship nested = ActRelationshipUtils.getActRelationships(section("Allergies").getEntries().get(0)).get(0);
        treeMGR.onNodeDeleteMain(nested);
        documentMGR.actRelationshipDeleteMain(null);
        Entry storedEntry = section(clinicalDocument(stored().getCdaDocumentDTOs().get(0)), "Allergies").getEntries().get(0);
        assertTrue(ActRelationshipUtils.getActRelationships(storedEntry).isEmpty());
    }

    @Test
    @Order(7)
    void uploadedConsentIsDetected() throws Exception {
        treeMGR.onChildNodeUploadMain(group);
        // No type is set before this upload. The document is expected to be recognized as CONSENT
        // from its content, and its service event code PSY must be reported as the consent code.
        upload("consent2.xml", "<ClinicalDocument xmlns='urn:hl7-org:v3'><code code='57016-8' codeSystem='2.16.840.1.113883.6.1'/>"
                + "<documentationOf><serviceEvent><code code='PSY'/></serviceEvent></documentationOf></ClinicalDocument>");
        assertEquals(CdaType.CONSENT, documentMGR.getParentDTO().getCdaDocumentDTO().getCdaType());
        assertEquals("PSY", testCaseMGR.getConsentDocumentCodes(documentMGR.getClinicalDocument()));
        // The uploaded payload is held Base64 encoded, so it is decoded before the document code
        // is looked for.
        String payload = new String(DatatypeConverter.parseBase64Binary(new String(documentMGR.getParentDTO().getCdaDocumentDTO().getPayload())));
        assertTrue(payload.contains("57016-8"));
    }

    @Test
    @Order(8)
    void removedClassificationLeavesTheStore() {
        // The entry comes from groupMGR's parsed document, and the tree map is keyed by that entry
        // object when its node is selected.
        Entry entry = section(groupMGR.getClinicalDocumentMap().get(document("ccda.xml")), "Template 9.9.2.5").getEntries().get(0);
        treeMGR.updateTreeTableMain();
        treeMGR.onNodeSelectMain(new NodeSelectEvent(new UICommand(), new AjaxBehavior(), treeMGR.getObjectTreeNodeMap().get(entry)));
        // Deleting the one classification and saving must empty both lists, the document's and the
        // test case's.
        documentMGR.deleteCdaEntryClassificationDTO(documentMGR.getActRelationshipClassificationMap().get(entry).get(0));
        documentMGR.saveMain(null);
        CdaDocumentGroupDTO read = stored();
        assertTrue(read.getCdaDocumentDTOs().get(0).getCdaEntryClassificationDTOs().isEmpty());
        assertTrue(read.getCdaTestCaseDTOs().get(0).getCdaEntryClassificationDTOs().isEmpty());
    }
}
