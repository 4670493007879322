/*
 * Backs a JSF view for choosing DSL resources to add to the rule held by the injected RuleMGR,
 * either top-level or nested under one existing rule DSL resource. For top-level picks, the view
 * sets a scope, then reads getDslResourceLkDTOs, binds an id and calls addSelectedDslResource. For
 * nested picks, setCurrentRuleDslResourceByUuid is called first, then getFilteredDslResourceLkDTOs
 * lists candidates and addSelectedSubDslResource adds one. Both lists are filtered so a resource
 * is offered only if each of its Refer variables is satisfied by Assign values already present in
 * the rule. The scope, ids and current resource live in fields across these requests within one
 * view.
 */
package org.evtara.section.rule.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;
import javax.faces.component.html.HtmlPanelGrid;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.RuleDslResource;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.lookup.DslResourceLkDTOList;
import org.evtara.rule.support.RuleUtils;
import org.evtara.rule.support.Variable;
import org.evtara.util.JsfUtils;
import org.evtara.util.LogUtils;
import org.evtara.util.comparator.DslResourceLkNameComparator;
import org.primefaces.component.dialog.Dialog;

@Named
@ViewScoped
public class DslResourceSelectorMGR implements Serializable {

    private static LogUtils logger = LogUtils.getLogger(DslResourceSelectorMGR.class);
    /**
     * Id chosen from the top-level list; it is a key into dslResourceLkDTOList.getAllMap(), and it
     * is cleared after each add or scope change.
     */
    private Integer selectedDslResourceId;
    /**
     * Id chosen from the nested list; it is matched against the related resources of
     * currentRuleDslResourceDTO.
     */
    private Integer selectedSubDslResourceId;
    /**
     * Rule DSL resource that nested picks attach to; set by setCurrentRuleDslResourceByUuid.
     */
    private RuleDslResourceDTO currentRuleDslResourceDTO;
    /**
     * Component bindings; their client ids are passed to JsfUtils.setUpdateIds so these grids are
     * refreshed after the scope or current resource changes.
     */
    private HtmlPanelGrid dslResourceGrid;
    private HtmlPanelGrid subDslResourceGrid;
    /**
     * Decides whether getDslResourceLkDTOs lists conditions, consequences or nothing.
     */
    private DslScope selectedDslScope;
    @Inject
    private RuleMGR ruleMGR;
    @Inject
    private DslResourceLkDTOList dslResourceLkDTOList;
    private Dialog subDslResourceDialog;

    /**
     * Resolves the bound id through the lookup map and hands the match to RuleMGR as a top-level
     * resource.
     */
    public void addSelectedDslResource() {
        final String METHODNAME = "addSelectedDslResource ";
        logger.logBegin(METHODNAME);

        try {
            logger.debug(METHODNAME, "selectedDslResourceId=", selectedDslResourceId);

            DslResourceLkDTO selectedDslResourceLkDTO = getSelectedDslResourceLkDTO();

            // A null id or an id missing from the map gives null here, so nothing is added and
            // only an error is logged.
            if (selectedDslResourceLkDTO != null) {
                ruleMGR.addRuleDslResourceDTO(selectedDslResourceLkDTO);
            } else {
                logger.error(METHODNAME + "selectedDslResourceLkDTO is null");
            }

            // Cleared whether or not the add happened, so the selector starts empty for the next
            // pick.
            selectedDslResourceId = null;
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Needs currentRuleDslResourceDTO set first; the chosen related resource is added under it.
     */
    public void addSelectedSubDslResource() {
        final String METHODNAME = "addSelectedSubDslResource ";
        logger.logBegin(METHODNAME);

        try {

            DslResourceLkDTO subDslResourceLkDTO = getSelectedSubDslResourceLkDTO();

            if (subDslResourceLkDTO != null) {
                ruleMGR.addRuleDslResourceDTO(currentRuleDslResourceDTO, subDslResourceLkDTO);
            } else {
                logger.error(METHODNAME, "subDslResourceLkDTO is null");
            }

            // Cleared on success and failure alike, as with the top-level selection.
            selectedSubDslResourceId = null;
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Returns null when no id is set, the id is zero or negative, or no related resource has that
     * id; otherwise the first match in list order.
     */
    private DslResourceLkDTO getSelectedSubDslResourceLkDTO() {
        final String METHODNAME = "getSelectedSubDslResourceLkDTO ";
        logger.logBegin(METHODNAME);
        DslResourceLkDTO subDslResourceLkDTO = null;

        try {
            logger.debug(METHODNAME, "selectedSubDslResourceId=", selectedSubDslResourceId);
            if (selectedSubDslResourceId != null && selectedSubDslResourceId > 0) {
                // Reached only with a positive id, and relies on currentRuleDslResourceDTO having
                // been set by setCurrentRuleDslResourceByUuid.
                List<DslResourceRelLkDTO> dslResourceRelLkDTOs = currentRuleDslResourceDTO.getDslResourceLkDTO().getDslResourceRelLkDTOs();

                for (DslResourceRelLkDTO dslResourceRelLkDTO : dslResourceRelLkDTOs) {
                    if (dslResourceRelLkDTO.getDslResourceLkDTO().getDslResourceId().equals(selectedSubDslResourceId)) {
                        subDslResourceLkDTO = dslResourceRelLkDTO.getDslResourceLkDTO();
                        logger.debug(METHODNAME, "subDslResourceLkDTO.getDslResourceName()", subDslResourceLkDTO.getDslResourceName());
                        break;
                    }
                }
            }

        } finally {
            logger.logEnd(METHODNAME);
        }
        return subDslResourceLkDTO;
    }

    /**
     * Finds the rule DSL resource with this uuid in the parent rule and makes it the target for
     * nested picks.
     */
    public void setCurrentRuleDslResourceByUuid(String uuid) {
        final String METHODNAME = "setCurrentRuleDslResourceByUuid ";
        logger.logBegin(METHODNAME);

        try {
            logger.debug(METHODNAME + "uuid=" + uuid);
            currentRuleDslResourceDTO = RuleMGRUtils.getRuleDslResourceDTO(ruleMGR.getParentDTO(), uuid);
        } finally {
            // Runs in finally so the nested grid is marked for update even if the lookup throws;
            // this needs subDslResourceGrid to have been bound by the view.
            JsfUtils.setUpdateIds(METHODNAME, new String[]{getSubDslResourceGrid().getClientId()});
            logger.logEnd(METHODNAME);
        }
    }

    public DslScope getSelectedDslScope() {
        return selectedDslScope;
    }

    /**
     * Takes the scope as a code string and converts it with DslScope.codeOf.
     */
    public void setSelectedDslScope(String selectedDslScope) {
        final String METHODNAME = "setSelectedDslScope ";
        logger.logBegin(METHODNAME);

        try {
            logger.debug(METHODNAME, "selectedDslScope=", selectedDslScope);
            this.selectedDslScope = DslScope.codeOf(selectedDslScope);
            // The old id belonged to the other scope's list, so it is dropped before the grid is
            // redrawn.
            selectedDslResourceId = null;

        } finally {
            JsfUtils.setUpdateIds(METHODNAME, new String[]{getDslResourceGrid().getClientId()});
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Returns an empty list when the rule has no flow group, and also when the scope is neither
     * Condition nor Consequence, since the candidate list then stays empty.
     */
    public List<DslResourceLkDTO> getDslResourceLkDTOs() {
        final String METHODNAME = "getDslResourceLkDTOs ";
        logger.logBegin(METHODNAME);
        List<DslResourceLkDTO> dslResourceLkFilteredDTOs = new ArrayList<DslResourceLkDTO>();

        try {
            RuleFlowGroupLkDTO ruleFlowGroupLkDTO = ruleMGR.getParentDTO().getRuleFlowGroupLkDTO();
            CdsVersionDTO cdsVersionDTO = ruleMGR.getParentDTO().getCdsVersionDTO();

            if (ruleFlowGroupLkDTO != null) {
                logger.debug(METHODNAME, "selectedDslScope=", selectedDslScope, " flowGroupId=", ruleFlowGroupLkDTO.getFlowGroupId());
                List<DslResourceLkDTO> dslResourceLkNonFilteredDTOs = new ArrayList<DslResourceLkDTO>();

                if (this.selectedDslScope == DslScope.Condition) {
                    // Candidates come from the lookup list narrowed by the rule's CDS version and
                    // flow group.
                    dslResourceLkNonFilteredDTOs = dslResourceLkDTOList.getConditions(cdsVersionDTO, ruleFlowGroupLkDTO);
                } else if (this.selectedDslScope == DslScope.Consequence) {
                    dslResourceLkNonFilteredDTOs = dslResourceLkDTOList.getConsequences(cdsVersionDTO, ruleFlowGroupLkDTO);
                }

                List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleMGR.getParentDTO().getRuleDslResourceDTOs();

                logger.debug(METHODNAME, "dslResourceLkNonFilteredDTOs.size()=", dslResourceLkNonFilteredDTOs.size(), " ruleDslResourceDTOs.size()=", ruleDslResourceDTOs.size());

                List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = new ArrayList<RuleDslResourceValueDTO>();

                // Every Assign value from every resource already in the rule counts, in any scope
                // or order, when deciding what top-level resources can refer to.
                for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
                    Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> ruleDslResourceValueMap = ruleDslResourceDTO.getRuleDslResourceValueMap(DslVarType.Assign);
                    Collection<RuleDslResource> ruleDslResources = ruleDslResourceValueMap.get(DslVarType.Assign).values();
                    for (RuleDslResource ruleDslResource : ruleDslResources) {
                        ruleDslResourceValueDTOs.add(ruleDslResource.getRuleDslResourceValueDTO());
                    }
                }

                dslResourceLkFilteredDTOs = getFilteredDslResourceLkDTOs(dslResourceLkNonFilteredDTOs, ruleDslResourceValueDTOs);

                // Sorted by the name comparator so the list reads alphabetically; filtering keeps
                // the lookup order otherwise.
                Collections.sort(dslResourceLkFilteredDTOs, new DslResourceLkNameComparator());
            }
        } finally {
            logger.debug(METHODNAME, "dslResourceLkFilteredDTOs.size()=", dslResourceLkFilteredDTOs.size());
            logger.logEnd(METHODNAME);
        }

        return dslResourceLkFilteredDTOs;
    }

    /**
     * Lists the resources related to the current rule DSL resource that may be nested under it;
     * empty when no current resource is set.
     */
    public List<DslResourceLkDTO> getFilteredDslResourceLkDTOs() {
        final String METHODNAME = "getFilteredDslResourceLkDTOs ";
        logger.logBegin(METHODNAME);
        List<DslResourceLkDTO> dslResourceLkFilteredDTOs = new ArrayList<DslResourceLkDTO>();

        try {
            List<DslResourceLkDTO> dslResourceLkNonFilteredDTOs = new ArrayList<DslResourceLkDTO>();

            RuleDslResourceDTO currentRuleDslResourceDTO = getCurrentRuleDslResourceDTO();

            if (currentRuleDslResourceDTO != null) {
                List<DslResourceRelLkDTO> dslResourceRelLkDTOs = currentRuleDslResourceDTO.getDslResourceLkDTO().getDslResourceRelLkDTOs();
                for (DslResourceRelLkDTO dslResourceRelLkDTO : dslResourceRelLkDTOs) {
                    dslResourceLkNonFilteredDTOs.add(dslResourceRelLkDTO.getDslResourceLkDTO());
                }

                logger.debug(METHODNAME, "dslResourceLkNonFilteredDTOs.size()=", dslResourceLkNonFilteredDTOs.size());

                // Starts with the current resource's own Assign values, then adds those of earlier
                // resources below.
                List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = new ArrayList<RuleDslResourceValueDTO>();
                Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> ruleDslResourceValueMap = currentRuleDslResourceDTO.getRuleDslResourceValueMap(DslVarType.Assign);
                Collection<RuleDslResource> ruleDslResources = ruleDslResourceValueMap.get(DslVarType.Assign).values();
                for (RuleDslResource ruleDslResource : ruleDslResources) {
                    ruleDslResourceValueDTOs.add(ruleDslResource.getRuleDslResourceValueDTO());
                }

                logger.debug(METHODNAME, "ruleDslResourceValueDTOs.size()=", ruleDslResourceValueDTOs.size());

                // get all RuleDslResourceDTOs with a lower sort sequence number
                // and add their value assignments to ruleDslResourceValueDTOs
                List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleMGR.getParentDTO().getRuleDslResourceDTOs(currentRuleDslResourceDTO.getDslResourceLkDTO().getDslScope());
                for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
                    // Strictly lower only: with current sortSequence 3 and same-scope resources at
                    // 1, 2, 3 and 5, only those at 1 and 2 contribute, so the current resource is
                    // not counted twice and later ones are ignored.
                    if (currentRuleDslResourceDTO.getSortSequence() > ruleDslResourceDTO.getSortSequence()) {
                        ruleDslResourceValueMap = ruleDslResourceDTO.getRuleDslResourceValueMap(DslVarType.Assign);
                        ruleDslResources = ruleDslResourceValueMap.get(DslVarType.Assign).values();
                        for (RuleDslResource ruleDslResource : ruleDslResources) {
                            ruleDslResourceValueDTOs.add(ruleDslResource.getRuleDslResourceValueDTO());
                        }
                    }
                }

                logger.debug(METHODNAME, "ruleDslResourceValueDTOs.size()=", ruleDslResourceValueDTOs.size());

                dslResourceLkFilteredDTOs = getFilteredDslResourceLkDTOs(dslResourceLkNonFilteredDTOs, ruleDslResourceValueDTOs);
                Collections.sort(dslResourceLkFilteredDTOs, new DslResourceLkNameComparator());
            }
        } finally {
            logger.debug(METHODNAME, "dslResourceLkFilteredDTOs.size()=", dslResourceLkFilteredDTOs.size());
            logger.logEnd(METHODNAME);
        }

        return dslResourceLkFilteredDTOs;
    }

    /**
     * Keeps candidates in input order; a resource that evaluates conditions is judged by its
     * related resources instead of its own variables.
     */
    private List<DslResourceLkDTO> getFilteredDslResourceLkDTOs(List<DslResourceLkDTO> dslResourceLkNonFilteredDTOs, List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs) {
        final String METHODNAME = "getFilteredDslResourceLkDTOs ";
        logger.logBegin(METHODNAME);
        List<DslResourceLkDTO> dslResourceLkFilteredDTOs = new ArrayList<DslResourceLkDTO>();

        try {
            for (DslResourceLkDTO dslResourceLkDTO : dslResourceLkNonFilteredDTOs) {

                if (!dslResourceLkDTO.isEvaluatesConditions()) {
                    boolean isSelectable = isDslResourceLkDTOSelectable(dslResourceLkDTO, ruleDslResourceValueDTOs);
                    if (isSelectable) {
                        dslResourceLkFilteredDTOs.add(dslResourceLkDTO);
                    }
                } else {
                    // One selectable related resource is enough; the break stops the parent
                    // resource from being added more than once.
                    for (DslResourceRelLkDTO dslResourceRelLkDTO : dslResourceLkDTO.getDslResourceRelLkDTOs()) {
                        boolean isSelectable = isDslResourceLkDTOSelectable(dslResourceRelLkDTO.getDslResourceLkDTO(), ruleDslResourceValueDTOs);
                        if (isSelectable) {
                            dslResourceLkFilteredDTOs.add(dslResourceLkDTO);
                            break;
                        }
                    }
                }

            }
        } finally {
            logger.debug(METHODNAME, "dslResourceLkFilteredDTOs.size()=", dslResourceLkFilteredDTOs.size());
            logger.logEnd(METHODNAME);
        }

        return dslResourceLkFilteredDTOs;
    }

    /**
     * Returns true only when every Refer variable of the resource gets a non-empty assignment list
     * from RuleUtils; a resource with no Refer variables is always selectable because both
     * counters stay at zero.
     */
    private boolean isDslResourceLkDTOSelectable(DslResourceLkDTO dslResourceLkDTO, List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs) {
        final String METHODNAME = "isDslResourceLkDTOSelectable ";
        boolean addDslResourceLkDTO = false;
        boolean selection = true;
        int referCounter = 0;
        int assignCounter = 0;

        for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceLkDTO.getDslResourceVarLkDTOs()) {
            DslVarType dslVarType = dslResourceVarLkDTO.getDslVarType();
            logger.debug(METHODNAME, "dslVarType=", dslVarType, " dslResourceVarLkDTO.getVariableName()=", dslResourceVarLkDTO.getVariableName());

            if (dslVarType == DslVarType.Refer) {
                referCounter++;

                // With no Assign values at all, any Refer variable makes the resource
                // unselectable.
                if (ruleDslResourceValueDTOs.isEmpty()) {
                    selection = false;
                    break;
                }

                // only the first value assignment is checked
                for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
                    List<Variable> assignments = RuleUtils.getVariableAssignments(ruleMGR.getDslResourceVariableTracker(),
                            dslResourceVarLkDTO, null, ruleDslResourceValueDTO, false, false);

                    // Example: two Refer variables where the first resolves and the second does
                    // not give referCounter 2, assignCounter 1 and selection false, so the loop
                    // stops and false is returned.
                    if (!assignments.isEmpty()) {
                        selection = true;
                        assignCounter++;
                    } else {
                        selection = false;
                    }
                    break;
                }
            }
            if (!selection) {
                break;
            }
        }

        // Both checks must hold; the counter match guards against a Refer variable whose inner
        // loop did not run.
        if (selection == true && referCounter == assignCounter) {
            addDslResourceLkDTO = true;
        }

        return addDslResourceLkDTO;
    }

    public RuleDslResourceDTO getCurrentRuleDslResourceDTO() {
        return currentRuleDslResourceDTO;
    }

    private void setCurrentRuleDslResourceDTO(RuleDslResourceDTO currentRuleDslResourceDTO) {
        this.currentRuleDslResourceDTO = currentRuleDslResourceDTO;
    }

    public HtmlPanelGrid getSubDslResourceGrid() {
        return subDslResourceGrid;
    }

    public void setSubDslResourceGrid(HtmlPanelGrid subDslResourceGrid) {
        this.subDslResourceGrid = subDslResourceGrid;
    }

    public HtmlPanelGrid getDslResourceGrid() {
        return dslResourceGrid;
    }

    public void setDslResourceGrid(HtmlPanelGrid dslResourceGrid) {
        this.dslResourceGrid = dslResourceGrid;
    }

    public Integer getSelectedDslResourceId() {
        return selectedDslResourceId;
    }

    public void setSelectedDslResourceId(Integer selectedDslResourceId) {
        this.selectedDslResourceId = selectedDslResourceId;
    }

    private DslResourceLkDTO getSelectedDslResourceLkDTO() {
        // Null or unknown ids yield null from the map, which the caller logs as an error.
        return dslResourceLkDTOList.getAllMap().get(selectedDslResourceId);
    }

    public Integer getSelectedSubDslResourceId() {
        return selectedSubDslResourceId;
    }

    public void setSelectedSubDslResourceId(Integer selectedSubDslResourceId) {
        this.selectedSubDslResourceId = selectedSubDslResourceId;
    }

    public Dialog getSubDslResourceDialog() {
        return subDslResourceDialog;
    }

    public void setSubDslResourceDialog(Dialog subDslResourceDialog) {
        this.subDslResourceDialog = subDslResourceDialog;
    }

    /**
     * Derives a bean-style name from the class name: "DslResourceSelectorMGR" has "mgr" at index
     * 19, giving "d" plus "slResourceSelector", i.e. "dslResourceSelector". A class name without
     * "mgr" in any case makes indexOf return -1 and substring throw.
     */
    protected String getName() {
        String simpleName = this.getClass().getSimpleName();
        return simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1, simpleName.toLowerCase().indexOf("mgr"));
    }
}
