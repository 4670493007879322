/*
 * Tests DSL resource management and the lookup lists it relies on, inside one Weld container
 * shared by all tests. v1 is the version of the preloaded flow group "flow-Classification", while
 * v2 is a new version named "2.0". The helpers build a resource or a variable on a manager's
 * current parent DTO without saving it, so each test chooses when saveMain runs and which DTO is
 * current at that moment. A new mocked FacesContext is installed after every test, and viewHas
 * stubs its view root id, which decides how a later save in another manager is applied to the
 * current variable.
 */
package org.evtara.section.rule.dslresource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.evtara.client.support.Mts;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.MtsStore;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.lookup.CdsListDTOList;
import org.evtara.lookup.DslResourceLkDTOList;
import org.evtara.lookup.RuleActivationGroupLkDTOList;
import org.evtara.lookup.RuleAgendaGroupLkDTOList;
import org.evtara.lookup.RuleFlowGroupLkDTOList;
import org.evtara.section.cds.cdslist.CdsListMGR;
import org.evtara.section.rule.dsresourcevarname.DslResourceVarNameMGR;
import org.evtara.test.CdiTestSupport;
import org.evtara.util.UtilityMGR;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.primefaces.behavior.ajax.AjaxBehavior;
import org.primefaces.component.picklist.PickList;
import org.primefaces.event.TransferEvent;

class DslResourceMGRTest {

    private static WeldContainer container;
    private static DslResourceMGR dslResourceMGR;
    private static TopDslResourceVarMGR topDslResourceVarMGR;
    private static CdsVersionDTO v1;
    /**
     * Created in the field initializer and named in start(). No flow group belongs to it, as
     * lookupListFilters checks.
     */
    private static CdsVersionDTO v2 = new CdsVersionDTO();
    private static RuleFlowGroupLkDTOList flowGroups;

    @BeforeAll
    static void start() throws Exception {
        container = CdiTestSupport.startContainer();
        dslResourceMGR = container.select(DslResourceMGR.class).get();
        topDslResourceVarMGR = container.select(TopDslResourceVarMGR.class).get();
        flowGroups = container.select(RuleFlowGroupLkDTOList.class).get();
        v1 = flowGroups.get("flow-Classification").getCdsVersionDTO();
        v2.setName("2.0");
    }

    @AfterEach
    void newFacesContext() {
        CdiTestSupport.mockFacesContext();
    }

    @AfterAll
    static void stop() {
        container.shutdown();
    }

    /**
     * Starts a new resource as the DSL manager's parent on version v1 and fires the "version"
     * change before choosing a flow group, because a version change empties the chosen flow
     * groups, as the second test shows. The flow group is then moved to the pick list target
     * through a TransferEvent whose true flag marks an add. Nothing is saved here.
     */
    private static DslResourceLkDTO add(String name, DslScope dslScope, DslLevel dslLevel, String flowGroup) {
        dslResourceMGR.addMain(null);
        DslResourceLkDTO dto = dslResourceMGR.getParentDTO();
        dto.setDslResourceName(name);
        dto.setDslScope(dslScope);
        dto.setDslLevel(dslLevel);
        dto.setCdsVersionDTO(v1);
        dslResourceMGR.onChangeMain("version");
        dto.setDslSentence(name + " {x}");
        dto.setMapping("m(" + name + ")");
        dslResourceMGR.onPickListTransfer(new TransferEvent(new PickList(), new AjaxBehavior(), List.of(flowGroups.get(flowGroup)), true));
        return dto;
    }

    /**
     * Starts a new variable as the top variable manager's parent. The "varType" change is fired
     * before the name is set; the third test shows that a type change clears type-dependent links.
     * Nothing is saved here.
     */
    private static DslResourceVarLkDTO addVar(DslVarType dslVarType, String name) {
        topDslResourceVarMGR.addMain(null);
        DslResourceVarLkDTO var = topDslResourceVarMGR.getParentDTO();
        var.setDslVarType(dslVarType);
        topDslResourceVarMGR.onChangeMain("varType");
        var.setName(name);
        return var;
    }

    /**
     * FacesContext.getCurrentInstance() returns the Mockito mock installed by mockFacesContext, so
     * its getViewRoot call can be stubbed to report the given id.
     */
    private static void viewHas(String id) {
        UIViewRoot viewRoot = mock(UIViewRoot.class);
        when(viewRoot.getId()).thenReturn(id);
        when(FacesContext.getCurrentInstance().getViewRoot()).thenReturn(viewRoot);
    }

    @Test
    void resourceWithVariablesAndFlowGroupIsStoredAndExported() throws Exception {
        DslResourceLkDTO dto = add("Age check", DslScope.Condition, DslLevel.TopLevel, "flow-Classification");
        dto.setDslSentence("Patient is older than {age} {unit}");
        dto.setMapping("Patient(age > {age})");
        // Each variable is saved into the current resource in turn, and the stored order (age,
        // then unit) matches the order of these calls.
        addVar(DslVarType.Number, "age");
        topDslResourceVarMGR.saveMain(null);
        addVar(DslVarType.String, "unit");
        topDslResourceVarMGR.saveMain(null);
        dslResourceMGR.saveMain(null);

        DslResourceLkDTO read = new MtsStore(new File(System.getProperty("evtara.data.file"))).find(DslResourceLkDTO.class, dto.getDslResourceId());
        assertFalse(read.isNew());
        assertEquals("age", read.getDslResourceVarLkDTOs().get(0).getVariableName());
        assertEquals(DslVarType.String, read.getDslResourceVarLkDTOs().get(1).getDslVarType());
        // The flow group was picked by its lookup key "flow-Classification", but its stored name
        // is "Classification".
        assertEquals("Classification", read.getDslResourceFlowGroupLkDTOs().get(0).getRuleFlowGroupLkDTO().getName());

        // Export follows the search form's name criterion, which matches ignoring case and on part
        // of the name, so "age CHECK" finds "Age check". The output is one line: "[when]", the
        // sentence, "=", the mapping and a newline.
        container.select(DslResourceSearchForm.class).get().getSearchCriteriaDTO().setDslResourceName("age CHECK");
        String dsl = new String(dslResourceMGR.export().getStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("[when]Patient is older than {age} {unit}=Patient(age > {age})\n", dsl);
    }

    @Test
    void versionChangeResetsFlowGroupsAndMovesSubResources() {
        // Sub is saved before Top is created, so it is already stored and offered as a sub
        // resource to the relation manager.
        add("Sub", DslScope.Condition, DslLevel.SubLevel, "flow-Redaction");
        dslResourceMGR.saveMain(null);
        DslResourceLkDTO sub = dslResourceMGR.getParentDTO();
        DslResourceLkDTO top = add("Top", DslScope.Condition, DslLevel.TopLevel, "flow-Classification");
        DslResourceRelMGR dslResourceRelMGR = container.select(DslResourceRelMGR.class).get();
        assertEquals(List.of(sub), dslResourceRelMGR.getSubDslResourceLkDTOs());
        dslResourceRelMGR.addMain(null);
        // Relates the unsaved Top to the stored Sub.
        dslResourceRelMGR.getParentDTO().setDslResourceLkDTO(dslResourceRelMGR.getSubDslResourceLkDTOs().get(0));
        dslResourceRelMGR.saveMain(null);

        // Moving Top to v2 clears its chosen flow groups and leaves the pick list source empty,
        // since v2 has no flow groups. The related Sub copy moves to v2 with its flow groups
        // cleared too, while the stored Sub in the lookup list stays on v1.
        top.setCdsVersionDTO(v2);
        dslResourceMGR.onChangeMain("version");
        assertTrue(top.getDslResourceFlowGroupLkDTOs().isEmpty());
        assertTrue(dslResourceMGR.getRuleFlowGroups().getSource().isEmpty());
        DslResourceLkDTO moved = top.getDslResourceRelLkDTOs().get(0).getDslResourceLkDTO();
        assertEquals(v2, moved.getCdsVersionDTO());
        assertTrue(moved.getDslResourceFlowGroupLkDTOs().isEmpty());
        assertEquals(v1, container.select(DslResourceLkDTOList.class).get().get(sub.getPrimaryKey()).getCdsVersionDTO());

        // a stored resource keeps its flow groups
        dslResourceMGR.onRowSelectMain(UtilityMGR.getEmulatedSelectEvent(sub));
        dslResourceMGR.getParentDTO().setCdsVersionDTO(v2);
        dslResourceMGR.onChangeMain("version");
        // The single flow group chosen when Sub was created is still in the target.
        assertEquals(1, dslResourceMGR.getRuleFlowGroups().getTarget().size());
    }

    @Test
    void savedVariableNameOrListIsTakenWhenVersionsMatch() {
        add("Set flag", DslScope.Consequence, DslLevel.TopLevel, "flow-Classification");
        DslResourceVarLkDTO var = addVar(DslVarType.Assign, null);
        DslResourceVarNameMGR dslResourceVarNameMGR = container.select(DslResourceVarNameMGR.class).get();
        viewHas("varNameGrid");
        // The names are saved for v2 first, then v1. With the view id "varNameGrid", a saved name
        // is assigned to the variable only when its version matches the resource's version, v1, so
        // the first pass leaves the variable name null and the second gives "flag 1.0".
        for (CdsVersionDTO version : List.of(v2, v1)) {
            dslResourceVarNameMGR.addMain(null);
            dslResourceVarNameMGR.getParentDTO().setName("flag " + version.getName());
            dslResourceVarNameMGR.getParentDTO().setCdsVersionDTO(version);
            dslResourceVarNameMGR.saveMain(null);
            assertEquals(version == v1 ? "flag 1.0" : null, var.getVariableName());
        }

        // Switching to Dropdown drops the link to the saved variable name.
        var.setDslVarType(DslVarType.Dropdown);
        topDslResourceVarMGR.onChangeMain("varType");
        assertNull(var.getDslResourceVarNameLkDTO());
        CdsListMGR cdsListMGR = container.select(CdsListMGR.class).get();
        viewHas("varListNameGrid");
        // With the view id "varListNameGrid", a list tied only to v2 is not taken, while a list
        // with no related versions ("list 0") is. Each list gets one item before it is saved.
        for (List<CdsVersionDTO> versions : List.of(List.of(v2), List.<CdsVersionDTO>of())) {
            cdsListMGR.addMain(null);
            cdsListMGR.getParentDTO().setName("list " + versions.size());
            cdsListMGR.getParentDTO().getRelatedVersions().addAll(versions);
            cdsListMGR.addChildDTO(CdsListItemDTO.class.getName());
            cdsListMGR.saveMain(null);
            assertEquals(versions.isEmpty() ? "list 0" : null, var.getCdsListDTO().getName());
        }
    }

    @Test
    void lookupListFilters() throws Exception {
        RuleFlowGroupLkDTO classification = flowGroups.get("flow-Classification");
        RuleFlowGroupLkDTO redaction = flowGroups.get("flow-Redaction");
        // v1 offers three flow groups and v2 none.
        assertEquals(3, flowGroups.selectItems(v1).size());
        assertTrue(flowGroups.selectItems(v2).isEmpty());

        DslResourceLkDTO condition = add("Filtered condition", DslScope.Condition, DslLevel.TopLevel, "flow-Classification");
        dslResourceMGR.saveMain(null);
        add("Filtered sub", DslScope.Condition, DslLevel.SubLevel, "flow-Classification");
        dslResourceMGR.saveMain(null);
        DslResourceLkDTOList resources = container.select(DslResourceLkDTOList.class).get();
        // getConditions keeps only Condition resources of the given version and flow group at top
        // level, so the sub-level resource added above is excluded.
        List<DslResourceLkDTO> conditions = resources.getConditions(v1, classification);
        assertTrue(conditions.contains(condition));
        assertTrue(conditions.stream().allMatch(dto -> dto.getDslLevel() == DslLevel.TopLevel));
        assertFalse(resources.getConditions(v1, redaction).contains(condition));
        assertFalse(resources.getConsequences(v1, classification).contains(condition));

        RuleAgendaGroupLkDTOList agendaGroups = container.select(RuleAgendaGroupLkDTOList.class).get();
        // Agenda and activation group choices depend on the flow group, and a null flow group
        // gives an empty list.
        assertEquals(List.of("General"), agendaGroups.selectItems(redaction).stream().map(g -> g.getName()).toList());
        assertEquals(2, agendaGroups.selectItems(classification).size());
        assertTrue(agendaGroups.selectItems(null).isEmpty());
        RuleActivationGroupLkDTOList activationGroups = container.select(RuleActivationGroupLkDTOList.class).get();
        assertEquals(List.of("FirstMatch"), activationGroups.selectItems(classification).stream().map(g -> g.getName()).toList());
        assertEquals(2, activationGroups.selectItems(redaction).size());

        // This list is saved straight through the DTO manager with the session, not through
        // CdsListMGR, and the lookup list is refreshed before it is queried.
        CdsListDTO forV2 = new CdsListDTO();
        forV2.getRelatedVersions().add(v2);
        forV2.addOrUpdateChildDTO(new CdsListItemDTO());
        Mts mts = container.select(Mts.class).get();
        forV2 = mts.getDtoManager(CdsListDTO.class).addOrUpdate(forV2, mts.getSessionDTO());
        CdsListDTOList lists = container.select(CdsListDTOList.class).get();
        lists.refresh();
        assertTrue(lists.selectItems(v2).contains(forV2));
        assertFalse(lists.selectItems(v1).contains(forV2));
        // Items are returned only when the list is related to the given version, and a null list
        // gives an empty result.
        assertEquals(1, lists.getListItems(forV2, v2).size());
        assertTrue(lists.getListItems(forV2, v1).isEmpty());
        assertTrue(lists.getListItems(null, v1).isEmpty());
    }
}
