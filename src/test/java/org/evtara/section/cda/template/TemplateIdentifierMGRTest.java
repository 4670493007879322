/*
 * Tests template identifier management through beans taken from a Weld SE container, checking
 * results by reading the file store named by the evtara.data.file system property. The container
 * and both managers are static and shared by every test, so records saved by one test stay visible
 * to the others, and each test uses its own root prefix ("1.1." or "2.2."). The template manager's
 * parent DTO is shared working state. The add helper fills it in between addMain and saveMain, and
 * tests later call saveMain again to persist edits to whichever template was added last. The
 * checks cover stored relations and fields, deletion, lookup-list rules and how a failed save is
 * reported.
 */
package org.evtara.section.cda.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.faces.application.FacesMessage;

import org.evtara.dto.CdaFieldSourceDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.dto.TemplateIdentifierRelDTO;
import org.evtara.ejb.MtsStore;
import org.evtara.enumeration.CdaFieldName;
import org.evtara.enumeration.CdaType;
import org.evtara.enumeration.ClassType;
import org.evtara.lookup.TemplateIdentifierDTOList;
import org.evtara.section.cda.template.field.TemplateIdentifierFieldMGR;
import org.evtara.test.CdiTestSupport;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TemplateIdentifierMGRTest {

    /**
     * Started once in start() and shut down in stop(). Both managers come from it and keep their
     * current parent DTO from one call to the next.
     */
    private static WeldContainer container;
    private static TemplateIdentifierMGR templateIdentifierMGR;
    private static TemplateIdentifierFieldMGR templateIdentifierFieldMGR;

    @BeforeAll
    static void start() throws Exception {
        container = CdiTestSupport.startContainer();
        templateIdentifierMGR = container.select(TemplateIdentifierMGR.class).get();
        templateIdentifierFieldMGR = container.select(TemplateIdentifierFieldMGR.class).get();
    }

    @AfterAll
    static void stop() {
        container.shutdown();
    }

    /**
     * Creates and saves one template. addMain(null) puts a new DTO in the manager's parent slot,
     * which is then filled in, and when childId is not null, one relation row pointing at that
     * child is added. The DTO is left as the manager's current parent, which later calls such as
     * the field manager's addMain or a second saveMain act on.
     */
    private static TemplateIdentifierDTO add(String root, ClassType classType, boolean selectable, String childId) {
        templateIdentifierMGR.addMain(null);
        TemplateIdentifierDTO dto = templateIdentifierMGR.getParentDTO();
        dto.setRoot(root);
        dto.setAssigningAuthorityName("Name of " + root);
        dto.setClassType(classType);
        dto.setSelectable(selectable);
        if (childId != null) {
            templateIdentifierMGR.addChildDTO(TemplateIdentifierRelDTO.class.getName());
            // The DTO is new and had no relations, so the row just added by addChildDTO is at
            // index 0.
            dto.getTemplateIdentifierRelDTOs().get(0).setChildId(childId);
        }
        templateIdentifierMGR.saveMain(null);
        return templateIdentifierMGR.getParentDTO();
    }

    /**
     * Opens a new MtsStore on the data file so the check sees what was written, not the manager's
     * in-memory DTO. Returns the first template whose root equals the argument exactly, with case
     * counting, or null when none matches.
     */
    private static TemplateIdentifierDTO stored(String root) {
        for (TemplateIdentifierDTO dto : new MtsStore(new File(System.getProperty("evtara.data.file"))).findAll(TemplateIdentifierDTO.class)) {
            if (root.equals(dto.getRoot())) {
                return dto;
            }
        }
        return null;
    }

    @Test
    void templateWithFieldAndChildIsStoredAndDeleted() {
        TemplateIdentifierDTO section = add("1.1.section", ClassType.Section, true, null);
        TemplateIdentifierDTO document = add("1.1.document", ClassType.ClinicalDocument, true, section.getTemplateId());
        // The field is attached to the template that is current in templateIdentifierMGR, here the
        // document just saved, as the read-back of 1.1.document below confirms.
        templateIdentifierFieldMGR.addMain(null);
        templateIdentifierFieldMGR.getParentDTO().setCdaFieldName(CdaFieldName.code);
        templateIdentifierFieldMGR.addChildDTO(CdaFieldSourceDTO.class.getName());
        // The source id is set as a string and read back through getCdaFieldSourceIds as a
        // one-element list.
        templateIdentifierFieldMGR.getParentDTO().getCdaFieldSourceDTOs().get(0).setSourceId("2.16.840.1.113883.6.96");
        templateIdentifierFieldMGR.saveMain(null);

        TemplateIdentifierDTO read = stored("1.1.document");
        assertEquals(section.getTemplateId(), read.getTemplateIdentifierRelDTOs().get(0).getChildId());
        assertEquals(CdaFieldName.code, read.getTemplateIdentifierFieldDTOs().get(0).getCdaFieldName());
        assertEquals(List.of("2.16.840.1.113883.6.96"), read.getTemplateIdentifierFieldDTOs().get(0).getCdaFieldSourceIds());
        assertFalse(read.isNew());

        // Deletion is two steps: onDeleteSelectMain marks the row and deleteMain removes it.
        // Afterwards the template is gone both from the file and from the data table's list.
        templateIdentifierMGR.onDeleteSelectMain(document);
        templateIdentifierMGR.deleteMain(null);
        assertNull(stored("1.1.document"));
        assertFalse(templateIdentifierMGR.getDataTableMGR().getDtoList().contains(document));
    }

    @Test
    void lookupListRules() {
        // Builds the chain document → section → entry, plus an unselectable Act that nothing links
        // to.
        TemplateIdentifierDTO entry = add("2.2.entry", ClassType.Observation, true, null);
        add("2.2.hidden-entry", ClassType.Act, false, null);
        TemplateIdentifierDTO section = add("2.2.section", ClassType.Section, true, entry.getTemplateId());
        TemplateIdentifierDTO document = add("2.2.document", ClassType.ClinicalDocument, true, section.getTemplateId());
        // The document is still the manager's parent after the last add, so this second saveMain
        // stores the CDA type on it.
        document.setCdaType(CdaType.CCDA);
        templateIdentifierMGR.saveMain(null);
        TemplateIdentifierDTOList list = container.select(TemplateIdentifierDTOList.class).get();

        // Child templates are direct children only: the document offers the section but not the
        // entry one level down. An unselectable template is never offered as a child, yet it does
        // appear among the entry's prerequisite templates, where the section does not.
        assertTrue(list.getChildTemplates(document).contains(section));
        assertFalse(list.getChildTemplates(document).contains(entry));
        assertTrue(list.getChildTemplates(section).contains(entry));
        assertFalse(list.getChildTemplates(section).contains(stored("2.2.hidden-entry")));
        assertTrue(list.getPrereqTemplates(entry).contains(stored("2.2.hidden-entry")));
        assertFalse(list.getPrereqTemplates(entry).contains(section));
        assertTrue(list.getSelectableDocumentTemplates().contains(document));
        // The lookup by root ignores case: "2.2.SECTION" finds the template saved as
        // "2.2.section".
        assertEquals(section, list.getTemplateIdentifierDTOByRoot("2.2.SECTION"));
        assertEquals(entry, list.get(section.getTemplateId()).getTemplateIdentifierRelDTOs().get(0).getChildTemplateIdentifierDTO());

        // A template related to itself. addChildDTO acts on the current parent, which is nested,
        // and after the save its relation must resolve to the very same instance held by the list.
        TemplateIdentifierDTO nested = add("2.2.nested-entry", ClassType.Observation, true, null);
        templateIdentifierMGR.addChildDTO(TemplateIdentifierRelDTO.class.getName());
        nested.getTemplateIdentifierRelDTOs().get(0).setChildId(nested.getTemplateId());
        templateIdentifierMGR.saveMain(null);
        TemplateIdentifierDTO read = list.get(nested.getTemplateId());
        assertSame(read, read.getTemplateIdentifierRelDTOs().get(0).getChildTemplateIdentifierDTO(), "an entry nested under itself");
    }

    @Test
    void failingSaveIsShownAsMessage() {
        // The mocked FacesContext collects messages. With the template manager's parent cleared,
        // the field manager has no current template, and its save must end with an error-severity
        // message as the newest one instead of throwing.
        CdiTestSupport.mockFacesContext();
        templateIdentifierMGR.setParentDTO(null);
        templateIdentifierFieldMGR.addMain(null);
        templateIdentifierFieldMGR.saveMain(null);
        List<FacesMessage> messages = CdiTestSupport.getMessages();
        assertEquals(FacesMessage.SEVERITY_ERROR, messages.get(messages.size() - 1).getSeverity());
    }
}
