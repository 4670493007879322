/*
 * Tests the rule editor by driving RuleMGR and DslResourceSelectorMGR the way the page does,
 * inside a single Weld container that start() boots once for the whole class. The fixtures are a
 * top-level resource that assigns a patient variable, a top-level age check that refers to it and
 * owns a sub-level dropdown resource, and one version and flow group. Each test starts a new rule
 * through buildRule, adds conditions through the selector, then edits, moves or saves them.
 * Persisted results are checked by reading the data file back through a separate store. The beans
 * and the captured faces messages are shared by every test, so lastMessage reads the newest
 * message of the whole run.
 */
package org.evtara.section.rule.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.faces.application.Application;
import javax.faces.component.html.HtmlPanelGrid;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceFlowGroupLkDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.MtsStore;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.exceptions.CatException;
import org.evtara.lookup.CdsVersionDTOList;
import org.evtara.lookup.DslResourceLkDTOList;
import org.evtara.lookup.RuleFlowGroupLkDTOList;
import org.evtara.test.CdiTestSupport;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.primefaces.component.dialog.Dialog;

/**
 * A rule built through the selector, the grid and the gear menu actions, as the page drives them.
 */
class RuleMGRTest {

    /**
     * Held for the whole class and shut down in stop().
     */
    private static WeldContainer container;
    /**
     * The same bean instances serve every test, so each test resets the edited rule through
     * addMain before relying on its contents.
     */
    private static RuleMGR ruleMGR;
    private static DslResourceSelectorMGR selector;
    /**
     * The first stored version and its first flow group; every resource and rule built here points
     * at these two.
     */
    private static CdsVersionDTO version;
    private static RuleFlowGroupLkDTO flowGroup;
    /**
     * patient assigns "patient", age refers to it and adds a number, and code is a sub-level
     * dropdown that is reachable only as a child of age.
     */
    private static DslResourceLkDTO patient, age, code;

    @BeforeAll
    static void start() throws Exception {
        container = CdiTestSupport.startContainer();
        // This is the Mockito mock that startContainer installed as the current instance, which is
        // why it can be stubbed with when().
        FacesContext facesContext = FacesContext.getCurrentInstance();
        // Gives code that asks the faces context for its application, expression factory, EL
        // context or render kit a usable value instead of null.
        Application application = mock(Application.class);
        ExpressionFactory expressionFactory = ExpressionFactory.newInstance();
        when(application.getExpressionFactory()).thenReturn(expressionFactory);
        when(facesContext.getApplication()).thenReturn(application);
        when(facesContext.getELContext()).thenReturn(new StandardELContext(expressionFactory));
        when(facesContext.getRenderKit()).thenReturn(mock(RenderKit.class));
        ruleMGR = container.select(RuleMGR.class).get();
        selector = container.select(DslResourceSelectorMGR.class).get();
        RuleDslResourceMGR ruleDslResourceMGR = container.select(RuleDslResourceMGR.class).get();
        // Ids are set on the grids and dialogs because the managers are handed bare components
        // with no view around them.
        ruleMGR.getRuleDslResourceGrid().setId("ruleGrid");
        selector.setDslResourceGrid(grid("dslResourceGrid"));
        selector.setSubDslResourceGrid(grid("subDslResourceGrid"));
        selector.setSubDslResourceDialog(dialog("subDialog"));
        ruleDslResourceMGR.setRuleDslResourceEditForm(dialog("editDialog"));
        ruleDslResourceMGR.setRuleDslResourceDeleteConfirmDialog(dialog("deleteDialog"));
        ruleDslResourceMGR.setRuleDslResourceDeleteMessageGrid(grid("deleteGrid"));

        // Must run before any resource() call, since resource() reads version and flowGroup.
        version = container.select(CdsVersionDTOList.class).get().getAll().get(0);
        flowGroup = container.select(RuleFlowGroupLkDTOList.class).get().selectItems(version).get(0);
        DslResourceVarNameLkDTO patientName = new DslResourceVarNameLkDTO();
        patientName.setName("patient");
        CdsListDTO codes = new CdsListDTO();
        for (String name : new String[]{"Ethnicity", "Psychiatry"}) {
            CdsListItemDTO item = new CdsListItemDTO();
            item.setName(name);
            codes.getCdsListItemDTOs().add(item);
        }
        // code is not saved on its own; it is stored through the relation that age gets below.
        code = resource("Code is", DslLevel.SubLevel, "the code is {code}", variable(DslVarType.Dropdown, "code", null, codes));
        // The assign variable has no name of its own and takes its name from the shared
        // patientName lookup, the same one the refer in age uses.
        patient = save(resource("Patient exists", DslLevel.TopLevel, "There is a patient {patient}",
                variable(DslVarType.Assign, null, patientName, null)));
        age = resource("Age check", DslLevel.TopLevel, "Patient {patient} is older than {age} years",
                variable(DslVarType.Refer, null, patientName, null), variable(DslVarType.Number, "age", null, null));
        // Making code a child of age is what later lets the selector offer "Code is" under an age
        // condition.
        DslResourceRelLkDTO rel = new DslResourceRelLkDTO();
        rel.setDslResourceLkDTO(code);
        age.addOrUpdateChildDTO(rel);
        // The saved copy returned by the store replaces the local one, so later ids come from the
        // stored resource.
        age = save(age);
        // Reloads the lookup list so the selector sees the two resources just saved.
        container.select(DslResourceLkDTOList.class).get().refresh();
    }

    @AfterAll
    static void stop() {
        container.shutdown();
    }

    private static HtmlPanelGrid grid(String id) {
        HtmlPanelGrid grid = new HtmlPanelGrid();
        grid.setId(id);
        return grid;
    }

    private static Dialog dialog(String id) {
        Dialog dialog = new Dialog();
        dialog.setId(id);
        // The widget variable is the id with "Var" appended, e.g. "subDialog" gives
        // "subDialogVar".
        dialog.setWidgetVar(id + "Var");
        return dialog;
    }

    /**
     * Arguments that a type does not use are passed as null, e.g. only Dropdown gets a list and
     * only Assign or Refer get a shared name.
     */
    private static DslResourceVarLkDTO variable(DslVarType type, String name, DslResourceVarNameLkDTO varName, CdsListDTO list) {
        DslResourceVarLkDTO variable = new DslResourceVarLkDTO();
        variable.setDslVarType(type);
        variable.setName(name);
        variable.setDslResourceVarNameLkDTO(varName);
        variable.setCdsListDTO(list);
        return variable;
    }

    /**
     * Every resource made here has Condition scope and is linked to the shared flow group through
     * a DslResourceFlowGroupLkDTO child.
     */
    private static DslResourceLkDTO resource(String name, DslLevel level, String sentence, DslResourceVarLkDTO... variables) {
        DslResourceLkDTO resource = new DslResourceLkDTO();
        resource.setDslResourceName(name);
        resource.setDslScope(DslScope.Condition);
        resource.setDslLevel(level);
        resource.setCdsVersionDTO(version);
        resource.setDslSentence(sentence);
        DslResourceFlowGroupLkDTO link = new DslResourceFlowGroupLkDTO();
        link.setRuleFlowGroupLkDTO(flowGroup);
        resource.addOrUpdateChildDTO(link);
        for (DslResourceVarLkDTO variable : variables) {
            resource.addOrUpdateChildDTO(variable);
        }
        return resource;
    }

    /**
     * Saves under the author name "author" and returns the stored object, which callers keep
     * instead of their argument.
     */
    private static <T extends BaseDTO> T save(T dto) throws Exception {
        return MtsStore.getInstance().save(dto, "author");
    }

    private static List<String> names(List<DslResourceLkDTO> resources) {
        return resources.stream().map(DslResourceLkDTO::getDslResourceName).collect(Collectors.toList());
    }

    /**
     * Returns the first value whose variable has the given type; if there is none, get() throws.
     */
    private static RuleDslResourceValueDTO value(RuleDslResourceDTO resource, DslVarType type) {
        return resource.getRuleDslResourceValueDTOs().stream().filter(v -> v.getDslResourceVarLkDTO().getDslVarType() == type).findFirst().get();
    }

    /**
     * Takes the newest message captured since the faces context was made; with no messages,
     * get(-1) throws.
     */
    private static String lastMessage() {
        List<javax.faces.application.FacesMessage> messages = CdiTestSupport.getMessages();
        return messages.get(messages.size() - 1).getSummary();
    }

    /**
     * Opens a new store on the same data file so the result reflects what was written, not the
     * objects held in memory; null when no rule has that name.
     */
    private static RuleDTO stored(String name) {
        return new MtsStore(new File(System.getProperty("evtara.data.file"))).findAll(RuleDTO.class).stream()
                .filter(r -> name.equals(r.getName())).findFirst().orElse(null);
    }

    /**
     * A new rule with "Patient exists" then "Age check", added through the condition selector.
     */
    private static RuleDTO buildRule(String name) {
        // Replaces the rule held by ruleMGR, so anything left from an earlier test is dropped.
        ruleMGR.addMain(null);
        RuleDTO rule = ruleMGR.getParentDTO();
        rule.setName(name);
        rule.setCdsVersionDTO(version);
        rule.setRuleFlowGroupLkDTO(flowGroup);
        selector.setSelectedDslScope("Condition");
        for (DslResourceLkDTO resource : new DslResourceLkDTO[]{patient, age}) {
            // Patient is added before age, so the refer in condition 2 has an earlier assign to
            // link to.
            selector.setSelectedDslResourceId(resource.getDslResourceId());
            selector.addSelectedDslResource();
        }
        return rule;
    }

    private static RuleDslResourceDTO condition(RuleDTO rule, int index) {
        return rule.getRuleDslResourceDTOs(DslScope.Condition).get(index);
    }

    @Test
    void referToAnEarlierAssignIsSavedAndReadBack() {
        // An empty rule is set up first so the selector can be checked before any condition
        // exists.
        ruleMGR.addMain(null);
        ruleMGR.getParentDTO().setCdsVersionDTO(version);
        ruleMGR.getParentDTO().setRuleFlowGroupLkDTO(flowGroup);
        selector.setSelectedDslScope("Condition");
        assertTrue(names(selector.getDslResourceLkDTOs()).contains("Patient exists"));
        // With no condition yet, the age check is not offered; after buildRule adds the patient
        // condition, it is.
        assertFalse(names(selector.getDslResourceLkDTOs()).contains("Age check"));
        RuleDTO rule = buildRule("Older patients");
        assertTrue(names(selector.getDslResourceLkDTOs()).contains("Age check"));
        RuleDslResourceValueDTO assign = value(condition(rule, 0), DslVarType.Assign);
        RuleDslResourceValueDTO number = value(condition(rule, 1), DslVarType.Number);
        // Assign labels are the variable name with a "$" and a running number, here "$patient1".
        assertEquals("$patient1", assign.getVariableLabel());
        // The refer is linked to the very assign object, not to a copy.
        assertSame(assign, value(condition(rule, 1), DslVarType.Refer).getParentRuleDslResourceValueDTO());

        // The typed value is keyed by the value's uuid; the change event's id carries scope, level
        // and that uuid.
        ruleMGR.getValueMap().put(number.getUuid(), "70");
        ruleMGR.onChangeMain("Condition_TopLevel_" + number.getUuid());
        // An id with no level part between scope and uuid yields no scope.
        assertNull(new RuleDslResourceValueElement("Condition_" + number.getUuid()).getDslScope(), "no level code");
        ruleMGR.saveMain(null);

        RuleDTO read = stored("Older patients");
        // The sentence starts with the display sequence 2 and shows each value in bold, the refer
        // by its assign's label.
        assertEquals("2 Patient <b>$patient1</b> is older than <b>70</b> years", RuleMGRUtils.getDslSentence(condition(read, 1)));
        // The link survives the round trip through the data file as a shared object.
        assertSame(value(condition(read, 0), DslVarType.Assign), value(condition(read, 1), DslVarType.Refer).getParentRuleDslResourceValueDTO());
    }

    @Test
    void movingTheReferAboveItsAssignIsRefused() {
        RuleDTO rule = buildRule("Move");
        RuleDslResourceDTO second = condition(rule, 1);
        // Moving condition 2 up would put the refer to $patient1 above the assign it depends on.
        ruleMGR.moveRuleDslResourceDTO("TopLevel", second.getUuid(), "up");
        assertEquals("Condition 2 and Condition 1 share the variable $patient1: the move is refused.", lastMessage());
        // The refusal leaves the order as it was.
        assertEquals(second, condition(rule, 1));

        selector.setSelectedDslResourceId(patient.getDslResourceId());
        selector.addSelectedDslResource();
        RuleDslResourceDTO third = condition(rule, 2);
        // A second patient assign gets the next number, $patient2.
        assertEquals("$patient2", value(third, DslVarType.Assign).getVariableLabel());
        // Condition 3 shares no variable with condition 2, so this move up goes through and it
        // becomes the second condition.
        ruleMGR.moveRuleDslResourceDTO("TopLevel", third.getUuid(), "up");
        assertEquals(third, condition(rule, 1));
    }

    @Test
    void unbalancedParenthesesAreRefusedWithThePositions() {
        RuleDTO rule = buildRule("Groups");
        RuleDslResourceDTO second = condition(rule, 1);
        selector.setCurrentRuleDslResourceByUuid(second.getUuid());
        // Under the age condition the selector offers only its child resource.
        assertEquals(List.of("Code is"), names(selector.getFilteredDslResourceLkDTOs()));
        for (int i = 0; i < 2; i++) {
            selector.setSelectedSubDslResourceId(code.getDslResourceId());
            selector.addSelectedSubDslResource();
        }
        String first = second.getRuleDslResourceRelDTOs().get(0).getRuleDslResourceDTO().getUuid();
        String last = second.getRuleDslResourceRelDTOs().get(1).getRuleDslResourceDTO().getUuid();
        // "(" sets the prefix and "and" sets the suffix of the same sub-condition, leaving one
        // open parenthesis unclosed.
        ruleMGR.setPrefixSuffix("SubLevel", first, "(");
        ruleMGR.setPrefixSuffix("SubLevel", first, "and");
        ruleMGR.saveMain(null);
        // The position names the sub-condition as 2.1, and the failed save writes nothing.
        assertEquals("Error: A Rule at position(s): Condition 2.1 contain unbalanced parethesis.", lastMessage());
        assertNull(stored("Groups"));

        // Closing on the second sub-condition balances the group; the later "or" replaces "and" as
        // the suffix.
        ruleMGR.setPrefixSuffix("SubLevel", last, ")");
        ruleMGR.setPrefixSuffix("SubLevel", first, "or");
        ruleMGR.saveMain(null);
        RuleDslResourceDTO readFirst = condition(stored("Groups"), 1).getRuleDslResourceRelDTOs().get(0).getRuleDslResourceDTO();
        // Prefix and suffix are read back from the stored rule.
        assertEquals("( or", readFirst.getPrefix() + " " + readFirst.getSuffix());
    }

    @Test
    void valuesAreResolvedByLabelIdLiteralOrItem() throws Exception {
        RuleDTO rule = buildRule("Values");
        RuleDslResourceDTO second = condition(rule, 1);
        RuleDslResourceValueDTO assign = value(condition(rule, 0), DslVarType.Assign);
        RuleDslResourceValueDTO refer = value(second, DslVarType.Refer);
        String uuid = refer.getUuid();

        // A value that matches no assign label is kept as a literal and drops any link.
        assertTrue(ruleMGR.updateRuleDslResourceDTOValue(second, uuid, "literal"));
        assertEquals("literal", refer.getVariableLabel());
        assertNull(refer.getParentRuleDslResourceValueDTO());
        // Matching labels ignores case.
        assertTrue(ruleMGR.updateRuleDslResourceDTOValue(second, uuid, "$PATIENT1"));
        assertSame(assign, refer.getParentRuleDslResourceValueDTO());
        // The link is cleared first, so the next assertion proves that matching by id works on its
        // own.
        refer.setParentRuleDslResourceValueDTO(null);
        assertTrue(ruleMGR.updateRuleDslResourceDTOValue(second, uuid, assign.getRuleDslResourceValueId().toString()));
        assertSame(assign, refer.getParentRuleDslResourceValueDTO());
        // An id that matches no value is an error rather than a literal.
        assertThrows(CatException.class, () -> ruleMGR.updateRuleDslResourceDTOValue(second, uuid, "0"));
        // An assign itself is not relinked, and a uuid that is not in the given condition is
        // rejected; both return false.
        assertFalse(ruleMGR.updateRuleDslResourceDTOValue(condition(rule, 0), assign.getUuid(), "$other"));
        assertFalse(ruleMGR.updateRuleDslResourceDTOValue(condition(rule, 0), uuid, "literal"));

        ruleMGR.addRuleDslResourceDTO(second, code);
        RuleDslResourceValueDTO dropdown = value(second.getRuleDslResourceRelDTOs().get(0).getRuleDslResourceDTO(), DslVarType.Dropdown);
        // Index 1 is "Psychiatry", following the order the items were added in start().
        CdsListItemDTO psychiatry = code.getDslResourceVarLkDTOs().get(0).getCdsListDTO().getCdsListItemDTOs().get(1);
        // A dropdown value is chosen by item id and takes the item's name as its label.
        assertTrue(ruleMGR.updateRuleDslResourceDTOValue(second, dropdown.getUuid(), psychiatry.getItemId()));
        assertEquals("Psychiatry", dropdown.getVariableLabel());
        assertFalse(ruleMGR.updateRuleDslResourceDTOValue(second, dropdown.getUuid(), "unknown"));
    }

    @Test
    void sentencesShowLabelsHighlightTheTargetAndBlankConditions() {
        // Built in memory only, never saved.
        RuleDslResourceDTO resource = new RuleDslResourceDTO();
        resource.setDisplaySequence("1.2");
        resource.setDslResourceLkDTO(resource("Any", DslLevel.SubLevel, "Any {conds} of {age} and {gone} end",
                variable(DslVarType.Conditions, "conds", null, null), variable(DslVarType.Number, "age", null, null)));
        for (DslResourceVarLkDTO variable : resource.getDslResourceLkDTO().getDslResourceVarLkDTOs()) {
            RuleDslResourceValueDTO value = new RuleDslResourceValueDTO();
            value.setDslResourceVarLkDTO(variable);
            // Each value is set to the variable's name plus "!", e.g. "age!".
            value.setValue(variable.getVariableName() + "!");
            resource.getRuleDslResourceValueDTOs().add(value);
        }
        // The Conditions variable shows as an empty bold tag, and "and {gone}", which has no
        // variable, is left out of the sentence.
        assertEquals("1.2 Any <b></b> of <b>age!</b> end", RuleMGRUtils.getDslSentence(resource));
        // Passing a value as the target wraps that value alone in red.
        assertEquals("1.2 Any <b></b> of <font color=red><b>age!</b></font> end",
                RuleMGRUtils.getDslSentence(resource, value(resource, DslVarType.Number)));
    }
}
