/*
 * Static helpers the rule manager uses to check, render, search and update the DSL resources of a
 * rule. A rule holds top-level resources. Each resource holds variable values of several types
 * (Refer, Assign, Dropdown, Conditions and others) and relations to child resources, and the
 * lookups here match those parts by uuid string. createRuleDslResourceValueDTOs seeds a resource's
 * values from its DSL lookup and gives Assign values random ids, which
 * updateRuleDslResourceDTOValue later accepts as a numeric reference from a Refer value.
 * validatePrefixesAndSuffixes and getConflictingRuleDslResourceValueDTOs report problems as a
 * message or a list rather than by throwing, while getDslSentence builds HTML text for display.
 */
package org.evtara.section.rule.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleDslResource;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceRelDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.RuleOperator;
import org.evtara.exceptions.CatException;
import org.evtara.lookup.CdsListDTOList;
import org.evtara.rule.support.RuleUtils;
import org.evtara.rule.support.Variable;
import org.evtara.rule.support.VariableTracker;
import org.evtara.util.DateUtils;
import org.evtara.util.LogUtils;
import org.evtara.util.NumberUtils;
import org.evtara.util.StringUtils;
import org.evtara.util.comparator.RuleDslResourceRelComparator;

/**
 * Common utilities for rule manager methods
 */
public class RuleMGRUtils {

    /**
     * Shared by every method here; most of them pair logBegin with logEnd in a finally block, so
     * the end is logged even when an exception escapes.
     */
    private static LogUtils logger = LogUtils.getLogger(RuleMGRUtils.class);
    
    /**
     * Checks the parenthesis nesting of a list of sibling relations and that each one but the last
     * ends with an AND or an OR. It returns an empty string when all is well, otherwise one
     * sentence per kind of problem, joined by a space. The list is sorted in place first, so the
     * caller's list is left in display order; the sort matters because balance is tracked as a
     * running total from the first position to the last. Only "(" in prefixes and ")" in suffixes
     * are counted.
     */
    protected static String validatePrefixesAndSuffixes(List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs) {

        final String METHODNAME = "validatePrefixesAndSuffixes ";
        
        logger.logBegin(METHODNAME);

        String errorMessage = "";

        try {
            // Sort into display order
            Collections.sort(ruleDslResourceRelDTOs, new RuleDslResourceRelComparator());

            // Collects relations inside a group that is still open; the list is discarded when the
            // group closes, so only groups that never close, or that close unevenly, are reported.
            List<RuleDslResourceRelDTO> unBalanced = new ArrayList<RuleDslResourceRelDTO>();
            List<RuleDslResourceRelDTO> missingOperator = new ArrayList<RuleDslResourceRelDTO>();
            // Running totals since the last point at which a group closed; both are reset to zero
            // at that point.
            int totalLeftParenthesisCount = 0;
            int totalRightParenthesisCount = 0;
            // Iterate them and accumulatively compare for "unbalanced" prefixes
            int index = 0;
            int size = ruleDslResourceRelDTOs.size();

            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "size=" + size);
            }

            for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
                // index is 1-based so that index == size identifies the last relation.
                index++;

                String prefix = ruleDslResourceRelDTO.getRuleDslResourceDTO().getPrefix();
                logger.debug(METHODNAME + "prefix=" + prefix);

                int leftParenthesisCount = 0;
                int rightParenthesisCount = 0;
                if (!StringUtils.isEmpty(prefix)) {
                    leftParenthesisCount = parenthesisCounter(prefix, "(");
                    logger.debug(METHODNAME + "leftParenthesisCount=" + leftParenthesisCount);
                }

                String suffix = ruleDslResourceRelDTO.getRuleDslResourceDTO().getSuffix();
                logger.debug(METHODNAME + "suffix=" + suffix);

                boolean andExists = false;
                boolean orExists = false;
                
                if (!StringUtils.isEmpty(suffix)) {
                    rightParenthesisCount = parenthesisCounter(suffix, ")");
                    logger.debug(METHODNAME + "rightParenthesisCount=" + rightParenthesisCount);
                    // The operator is found by a case-insensitive search for the operator's code
                    // anywhere in the suffix text.
                    andExists = suffix.toLowerCase().indexOf(RuleOperator.And.getCodeId().toLowerCase()) >= 0;
                    orExists = suffix.toLowerCase().indexOf(RuleOperator.Or.getCodeId().toLowerCase()) >= 0;
                }
                
                // The last relation needs no joining operator, so it is never reported as missing
                // one.
                if (index != size) {
                    if (!(andExists || orExists)) {
                    	missingOperator.add(ruleDslResourceRelDTO);
                    }
                }

                // Totals are updated before the balance check below; a relation that is balanced
                // on its own adds equally to both and leaves the running difference unchanged.
                totalLeftParenthesisCount += leftParenthesisCount;
                totalRightParenthesisCount += rightParenthesisCount;

                // Three cases. A relation balanced on its own is skipped. If the running totals
                // still differ, the relation lies in an open group and is held as a suspect. If
                // the totals have just become equal, a relation with only closing parentheses
                // closes the group and clears the suspects; a relation that has opening
                // parentheses but an unequal number of closing ones is reported and the scan
                // stops. Example: "((" then "))" give totals 2/0, then 2/2 with left 0 and right
                // 2, so nothing is reported.
                if (leftParenthesisCount - rightParenthesisCount == 0) {
                    continue;
                } else if (totalLeftParenthesisCount - totalRightParenthesisCount != 0) {
                    unBalanced.add(ruleDslResourceRelDTO);
                } else {
                    if (leftParenthesisCount == 0 && rightParenthesisCount > 0) {
                        totalLeftParenthesisCount = 0;
                        totalRightParenthesisCount = 0;
                        unBalanced = new ArrayList<RuleDslResourceRelDTO>();
                    } else {
                        unBalanced.add(ruleDslResourceRelDTO);
                        break;
                    }
                }
            }

            // Suspects left after the scan belong to groups that never closed, or include the
            // relation at which the scan stopped.
            if (unBalanced.size() > 0) {

                errorMessage = "A Rule at position(s): " + getCommaDelimitedDisplayPositions(unBalanced) + " contain unbalanced parethesis.";
            }
            
            if (missingOperator.size() > 0) {
            	if (!StringUtils.isEmpty(errorMessage)) {
            		errorMessage += " ";
            	}
            	errorMessage += "A Rule at position(s): " + getCommaDelimitedDisplayPositions(missingOperator) + " is missing either an AND or an OR.";
            }

            return errorMessage;
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
    
    /**
     * Joins the display sequences returned by getDisplaySequence(true) with ", " and no trailing
     * delimiter; relations whose sequences are a, b and c give "a, b, c". An empty list gives "".
     */
    private static String getCommaDelimitedDisplayPositions(List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs) {

        String displayPositions = "";
        int size = ruleDslResourceRelDTOs.size();
        int index = 0;
        
        for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
        	index++;
            RuleDslResourceDTO ruleDslResourceDTO = ruleDslResourceRelDTO.getRuleDslResourceDTO();
            String commaDelim = ", ";
            if (index == size) {
            	commaDelim = "";
            }
            displayPositions += ruleDslResourceDTO.getDisplaySequence(true) + commaDelim;
        }
    	return displayPositions;
    }

    /**
     * Counts a token by cutting the string just past each match and searching again: "((a" with
     * "(" matches at 0, then at 0 in "(a", then not at all in "a", returning 2. An empty string
     * returns 0.
     */
    private static int parenthesisCounter(String parenthesisString, String parenthesis) {
        int counter = 0;
        if (!StringUtils.isEmpty(parenthesisString)) {
            // find occurrence of parenthesis
            while (true) {
                int parenthesisPos = parenthesisString.indexOf(parenthesis);
                if (parenthesisPos < 0) {
                    break;
                }
                counter++;
                parenthesisString = parenthesisString.substring(parenthesisPos + 1);
            }
        }
        return counter;
    }
    
    /**
     * Renders the sentence from the resource's own values with nothing highlighted.
     */
    protected static String getDslSentence(RuleDslResourceDTO ruleDslResourceDTO) {
        return getDslSentence(ruleDslResourceDTO, ruleDslResourceDTO.getRuleDslResourceValueDTOs(), null);
    }

    /**
     * Builds an HTML sentence for a resource. Each entry of its DSL lookup's variable-language map
     * pairs a variable name with the text that precedes it; that text is emitted once for every
     * value whose lookup matches the variable, followed by the value's label in bold, or in bold
     * red for the target value when one is given. Text for a variable with no matching value is
     * dropped. Example: display sequence "1", entry mapping a variable to "If age is ", one
     * matching value labelled "65" gives "1 If age is <b>65</b>".
     */
    protected static String getDslSentence(RuleDslResourceDTO ruleDslResourceDTO, List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs, RuleDslResourceValueDTO targetRuleDslResourceValueDTO) {
        
        final String METHODNAME = "getDslSentence ";
        
        logger.logBegin(METHODNAME);
        
        String dslSentence = "";

        Map<String, String> variableLanguageMap = ruleDslResourceDTO.getDslResourceLkDTO().getVariableLanguageMap();
        String displaySequence = ruleDslResourceDTO.getDisplaySequence();
        String languageExpression = null;
        String variableLabel;
        String variableName;
        // Set this flag to assure we only add the Display Sequence to the first expression
        boolean firstExpression = false;
        // The display sequence is prepended to whichever entry the map yields first, so the
        // sentence order follows the map's iteration order.
        for (Entry<String, String> entry : variableLanguageMap.entrySet()) {

            
            languageExpression = entry.getValue();
            variableName = entry.getKey();
            if (!firstExpression) {
                languageExpression = displaySequence + " " + languageExpression;
                firstExpression = true;
            }
            for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
                logger.debug(METHODNAME, "variableName/languageExpression=", variableName, "/", languageExpression);
                // With several values matching the same variable, the preceding text is repeated
                // before each label.
                if (ruleDslResourceValueDTO.getDslResourceVarLkDTO().isVariableMatch(variableName)) {
                    variableLabel = ruleDslResourceValueDTO.getVariableLabel();
                    // Conditions values keep their preceding text but show no label.
                    if (ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType() == DslVarType.Conditions) {
                        variableLabel = "";
                    }
                    if (targetRuleDslResourceValueDTO != null) {
                        // Compared with equals, so the highlight follows RuleDslResourceValueDTO's
                        // notion of equality.
                        if (ruleDslResourceValueDTO.equals(targetRuleDslResourceValueDTO)) {
                            dslSentence += languageExpression + "<font color=red><b>" + variableLabel + "</b></font>";
                        } else {
                            dslSentence += languageExpression + "<b>" + variableLabel + "</b>";
                        }
                    } else {
                        dslSentence += languageExpression + "<b>" + variableLabel + "</b>";
                    }
                }
            }

        }
        // Looked up by key after the loop, so this text comes last whatever the iteration order.
        String trailingText = variableLanguageMap.get("TrailingText");
        if (!StringUtils.isEmpty(trailingText)) {
            dslSentence += trailingText;
        }
        
        logger.debug(METHODNAME, "dslSentence=", dslSentence);
        
        return dslSentence;
    }

    /**
     * Same sentence as the full overload, with the given value shown in red so that one value
     * stands out.
     */
    protected static String getDslSentence(RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        return getDslSentence(ruleDslResourceDTO, ruleDslResourceDTO.getRuleDslResourceValueDTOs(), ruleDslResourceValueDTO);
    }
    
    /**
     * Finds read/write clashes between two resources: a Refer value in one that uses what an
     * Assign value in the other sets. The result holds pairs in order, the source element and then
     * the target element, at most one pair per source value. Source Refers against target Assigns
     * are checked first, and the reverse direction only when that finds nothing. An empty list
     * means no clash.
     */
    protected static List<RuleDslResource> getConflictingRuleDslResourceValueDTOs(RuleDslResourceDTO sourceRuleDslResourceDTO, RuleDslResourceDTO targetRuleDslResourceDTO) {

        final String METHODNAME = "getConflictingRuleDslResourceValueDTOs ";

        logger.logBegin(METHODNAME);

        List<RuleDslResource> conflictingRuleDslResourceValueDTOs = new ArrayList<RuleDslResource>();

        try {
            
            Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> sourceRuleDslResourceValueMap = sourceRuleDslResourceDTO.getRuleDslResourceValueMap();
            Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> targetRuleDslResourceValueMap = targetRuleDslResourceDTO.getRuleDslResourceValueMap();

            RuleDslResourceValueDTO ruleDslResourceValueReferDTO;
            String referVariableLabel;
            String referVariableValue;

            RuleDslResourceValueDTO ruleDslResourceValueAssignDTO;
            String assignVariableLabel;
            String assignVariableValue;

            Map<RuleDslResourceValueDTO, RuleDslResource> sourceValueRefers = sourceRuleDslResourceValueMap.get(DslVarType.Refer);
            Map<RuleDslResourceValueDTO, RuleDslResource> sourceValueAssigns = sourceRuleDslResourceValueMap.get(DslVarType.Assign);

            Map<RuleDslResourceValueDTO, RuleDslResource> targetValueRefers = targetRuleDslResourceValueMap.get(DslVarType.Refer);
            Map<RuleDslResourceValueDTO, RuleDslResource> targetValueAssigns = targetRuleDslResourceValueMap.get(DslVarType.Assign);

            logger.debug(METHODNAME + "sourceValueRefers.size()=" + sourceValueRefers.size() + " sourceAssigns.size()=" + sourceValueAssigns.size() + "targetRefers.size()=" + targetValueRefers.size() + " targetAssigns.size()=" + targetValueAssigns.size());

            boolean conflict = false;
            // Both resources need at least one Refer or Assign value, otherwise the result stays
            // empty. The maps are expected to hold Refer and Assign entries, since their sizes are
            // read above without null checks.
            if ((!sourceValueRefers.isEmpty() || !sourceValueAssigns.isEmpty()) && (!targetValueRefers.isEmpty() || !targetValueAssigns.isEmpty())) {

                // see if the referring value matches an assigned value
                for (Entry<RuleDslResourceValueDTO, RuleDslResource> sourceReferEntry : sourceValueRefers.entrySet()) {

                    for (Entry<RuleDslResourceValueDTO, RuleDslResource> targetAssignEntry : targetValueAssigns.entrySet()) {

                        ruleDslResourceValueReferDTO = sourceReferEntry.getKey();
                        ruleDslResourceValueAssignDTO = targetAssignEntry.getKey();

                        referVariableLabel = ruleDslResourceValueReferDTO.getVariableLabel();
                        assignVariableLabel = ruleDslResourceValueAssignDTO.getVariableLabel();

                        referVariableValue = ruleDslResourceValueReferDTO.getVariableValue();
                        assignVariableValue = ruleDslResourceValueAssignDTO.getVariableValue();

                        logger.debug(METHODNAME + " referVariableValue=" + referVariableValue + " assignVariableValue=" + assignVariableValue + " referVariableLabel=" + referVariableLabel + " assignVariableLabel=" + assignVariableLabel);

                        // A clash is either identical variable values or the assigned label
                        // appearing among the variables parsed from the referring label, so a
                        // Refer whose label is an expression naming the assigned variable counts.
                        if (referVariableValue.equals(assignVariableValue) || RuleUtils.getVariablesFromExpression(referVariableLabel).contains(assignVariableLabel)) {
                            logger.debug(METHODNAME + "Conflict exists, Refer: " + referVariableLabel + " is Assigned. ");
                            conflictingRuleDslResourceValueDTOs.add(sourceReferEntry.getValue());
                            conflictingRuleDslResourceValueDTOs.add(targetAssignEntry.getValue());

                            conflict = true;
                            // Leaves only the inner loop, so the next source Refer is still
                            // checked and may add another pair.
                            break;
                        }
                    }

                }

                // The reverse check runs only when the forward one found nothing, so a result
                // never mixes both directions.
                if (!conflict) {

                    // Do the reverse of above, see if in the assigned value set in the referring value
                    for (Entry<RuleDslResourceValueDTO, RuleDslResource> sourceAssignEntry : sourceValueAssigns.entrySet()) {

                        for (Entry<RuleDslResourceValueDTO, RuleDslResource> targetReferEntry : targetValueRefers.entrySet()) {

                            ruleDslResourceValueAssignDTO = sourceAssignEntry.getKey();
                            ruleDslResourceValueReferDTO = targetReferEntry.getKey();

                            referVariableLabel = ruleDslResourceValueReferDTO.getVariableLabel();
                            assignVariableLabel = ruleDslResourceValueAssignDTO.getVariableLabel();

                            referVariableValue = ruleDslResourceValueReferDTO.getVariableValue();
                            assignVariableValue = ruleDslResourceValueAssignDTO.getVariableValue();

                            logger.debug(METHODNAME + " referVariableValue=" + referVariableValue + " assignVariableValue=" + assignVariableValue + " referVariableLabel=" + referVariableLabel + " assignVariableLabel=" + assignVariableLabel);

                            if (referVariableValue.equals(assignVariableValue) || RuleUtils.getVariablesFromExpression(referVariableLabel).contains(assignVariableLabel)) {
                                logger.debug(METHODNAME + "Conflict exists, Assign " + assignVariableLabel + " is Referred. ");
                                conflictingRuleDslResourceValueDTOs.add(sourceAssignEntry.getValue());
                                conflictingRuleDslResourceValueDTOs.add(targetReferEntry.getValue());

                                conflict = true;
                                break;
                            }
                        }
                    }

                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return conflictingRuleDslResourceValueDTOs;
    }

    /**
     * Finds the relation, under any top-level resource of the rule, whose child resource has the
     * given uuid, and maps it to that top-level resource's whole relation list, which includes the
     * relation itself and its siblings. Only direct children of top-level resources are searched.
     * The map has at most one entry and is empty when nothing matches.
     */
    protected static Map<RuleDslResourceRelDTO, List<RuleDslResourceRelDTO>> getRuleDslResourceMap(RuleDTO ruleDTO, String uuid) {

        final String METHODNAME = "getRuleDslResourceMap ";

        logger.logBegin(METHODNAME);
        Map<RuleDslResourceRelDTO, List<RuleDslResourceRelDTO>> matchingRuleDslResourceMap = new HashMap<RuleDslResourceRelDTO, List<RuleDslResourceRelDTO>>();
        
        try {
            List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleDTO.getRuleDslResourceDTOs();

            for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
                List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = ruleDslResourceDTO.getRuleDslResourceRelDTOs();
                for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
                    // Uuids are compared in their string form, so callers pass the toString text.
                    if (ruleDslResourceRelDTO.getRuleDslResourceDTO().getUuid().toString().equals(uuid)) {
                        matchingRuleDslResourceMap.put(ruleDslResourceRelDTO, ruleDslResourceRelDTOs);
                        break;
                    }
                }
                // Stops after the first top-level resource that yields a match.
                if (!matchingRuleDslResourceMap.isEmpty()) {
                    break;
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return matchingRuleDslResourceMap;
    }

    /**
     * Appends one new value to the resource for each variable of the DSL lookup, in the lookup's
     * order. Existing values are kept, so calling this twice doubles the list.
     */
    protected static void createRuleDslResourceValueDTOs(RuleDslResourceDTO ruleDslResourceDTO, DslResourceLkDTO dslResourceLkDTO) {

        final String METHODNAME = "createRuleDslResourceValueDTOs ";

        logger.logBegin(METHODNAME);

        try {
            List<DslResourceVarLkDTO> dslResourceVarLkDTOs = dslResourceLkDTO.getDslResourceVarLkDTOs();
            logger.info(METHODNAME, "dslResourceVarLkDTOs.size()=", dslResourceVarLkDTOs.size());

            for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceVarLkDTOs) {

                RuleDslResourceValueDTO ruleDslResourceValueDTO = new RuleDslResourceValueDTO();
                ruleDslResourceValueDTO.setDslResourceVarLkDTO(dslResourceVarLkDTO);

                logger.info(METHODNAME, "dslResourceVarLkDTO.getVariableName()=", dslResourceVarLkDTO.getVariableName(), " dslResourceVarLkDTO.getDslVarType()=", dslResourceVarLkDTO.getDslVarType());

                // Only Assign values get an id here, a random one; updateRuleDslResourceDTOValue
                // accepts that id as a numeric reference from a Refer value.
                if (dslResourceVarLkDTO.getDslVarType() == DslVarType.Assign) {
                    ruleDslResourceValueDTO.setRuleDslResourceValueId(NumberUtils.getRandomInteger());
                }

                ruleDslResourceDTO.getRuleDslResourceValueDTOs().add(ruleDslResourceValueDTO);
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
    
    /**
     * Resolves the raw string from the editor into the value held by ruleDslResource, by variable
     * type, and reports whether anything changed. A number that matches no assignment throws a
     * CatException, which reaches the caller like any other failure. An Assign value is never
     * changed here and yields false.
     */
    protected static boolean updateRuleDslResourceDTOValue(
            CdsVersionDTO cdsVersionDTO, 
            Map<String, VariableTracker> dslResourceVariableTracker, 
            CdsListDTOList cdsListDTOList, 
            RuleDslResource ruleDslResource, 
            String value) throws CatException {
        
        final String METHODNAME = "updateRuleDslResourceDTOValue ";
        
        logger.logBegin(METHODNAME);
                
        boolean updated = false;
        String origVariableLabel = null;
        String name = null;
        String uuid = null;
        DslVarType dslVarType = null;
        try {
                // ruleDslResource pairs the owning resource with the value to change, as built by
                // getRuleDslResource.
                RuleDslResourceDTO ruleDslResourceDTO = ruleDslResource.getRuleDslResourceDTO();
                RuleDslResourceValueDTO ruleDslResourceValueDTO = ruleDslResource.getRuleDslResourceValueDTO();

                origVariableLabel = ruleDslResourceValueDTO.getVariableLabel();

                // Assign this for proper reference later
                uuid = ruleDslResourceValueDTO.getUuid().toString();
                logger.info(METHODNAME, "matched on uuid=" + uuid + " ruleDslResourceValueDTO.getRuleDslResourceValueId()=", ruleDslResourceValueDTO.getRuleDslResourceValueId() + " origVariableLabel=" + origVariableLabel + " ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType()=" + ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType() + " value=" + value);
                dslVarType = ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType();
                // A Refer is resolved in this order: a case-insensitive label match against the
                // available assignments, then the value parsed as an assignment id, then, when the
                // text is not an integer, the raw text kept as a literal.
                if (dslVarType == DslVarType.Refer) {
                    try {

                        // First try to match the value against the labels of the available assignments
                        List<Variable> variableAssignments = RuleUtils.getVariableAssignments(dslResourceVariableTracker, ruleDslResourceValueDTO.getDslResourceVarLkDTO(), ruleDslResourceDTO, ruleDslResourceValueDTO, false, false);
                        for (Variable variable : variableAssignments) {
                            
                            RuleDslResourceValueDTO targetDslResourceValueDTO = variable.getRuleDslResourceValueDTO();
                            
                            logger.info(METHODNAME, "targetDslResourceValueDTO.getVariableLabel()=" + targetDslResourceValueDTO.getVariableLabel());
                            logger.info(METHODNAME, "targetDslResourceValueDTO.getRuleDslResourceValueId()=" + targetDslResourceValueDTO.getRuleDslResourceValueId());
                            logger.info(METHODNAME, "targetDslResourceValueDTO.getValue()=" + targetDslResourceValueDTO.getValue());
                            logger.info(METHODNAME, "targetDslResourceValueDTO.getVariableValue()=" + targetDslResourceValueDTO.getVariableValue());
                            // A label match on a variable that is not Assign stops this search
                            // without linking, leaving the id check below to decide.
                            if (value.equalsIgnoreCase(targetDslResourceValueDTO.getVariableLabel())) {
                                logger.info(METHODNAME, "matched on targetDslResourceValueDTO.getVariableLabel()=" + targetDslResourceValueDTO.getVariableLabel() + "targetDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType()=" + targetDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType());
                                // Proper DslVarType
                                if (targetDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType() == DslVarType.Assign) {

                                    // Linking to an assignment clears any literal, so a Refer
                                    // holds either a parent or a value, not both.
                                    ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(targetDslResourceValueDTO);
                                    ruleDslResourceValueDTO.setValue(null);
                                    updated = true;
                                }
                                break;
                            }
                        }
                        
                        // If still unresolved, check whether the value was the assignment ID 
                        if (!updated) {
                            // Text such as "abc" throws NumberFormatException here and is kept as
                            // a literal by the catch below; an integer such as "7" must equal the
                            // id of one of the assignments, or the exception below is thrown.
                            Integer sourceRuleDslResourceValueId = Integer.parseInt(value);
                            logger.info(METHODNAME, "sourceRuleDslResourceValueId=" + sourceRuleDslResourceValueId);
                            logger.info(METHODNAME, "variableAssignments.size()=" + variableAssignments.size());
                            for (Variable variable : variableAssignments) {

                                RuleDslResourceValueDTO targetDslResourceValueDTO = variable.getRuleDslResourceValueDTO();

                                logger.info(METHODNAME, "targetDslResourceValueDTO.getRuleDslResourceValueId()=" + targetDslResourceValueDTO.getRuleDslResourceValueId());

                                if (sourceRuleDslResourceValueId.equals(targetDslResourceValueDTO.getRuleDslResourceValueId())) {
                                    logger.info(METHODNAME, "matched on sourceRuleDslResourceValueId=" + sourceRuleDslResourceValueId);
                                    ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(targetDslResourceValueDTO);
                                    ruleDslResourceValueDTO.setValue(null);
                                    updated = true;
                                    break;
                                }
                            }

                        }
                        
                        if (!updated) {
                            // Reached only for a numeric value that matches no assignment id.
                            throw new CatException(METHODNAME + "Was not able to locate a match for value=" + value + " in the assignment list, this should not have occurred.");                        
                        }
                        
                    } catch (NumberFormatException e) {

                        // Reached when the text is not an integer; the CatException above is not
                        // caught here and still propagates.
                        logger.info("A NumberFormatException for value=" + value + " setting value and nulling out parentRuleDslResourceValue");
                        
                        // The literal replaces any earlier link, the reverse of the linking
                        // branches above.
                        ruleDslResourceValueDTO.setValue(value);
                        ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(null);
                        updated = true;
                    }
                } else if (dslVarType == DslVarType.Assign) {
                    // Assign values are left as they are and only logged, so updated stays false.
                    logger.info(METHODNAME + "ruleDslResourceValueDTO.getValue()=" + ruleDslResourceValueDTO.getValue());
                } else if (dslVarType == DslVarType.Dropdown) {

                    // The value must equal an item id in the variable's list for this version;
                    // with no match the value is left unchanged and false is returned.
                    List<CdsListItemDTO> cdsListItemDTOs = cdsListDTOList.getListItems(ruleDslResourceValueDTO.getDslResourceVarLkDTO().getCdsListDTO(), cdsVersionDTO);
                    logger.info(METHODNAME + "cdsListItemDTOs.size()=" + cdsListItemDTOs.size());
                    for (CdsListItemDTO cdsListItemDTO : cdsListItemDTOs) {
                        
                        logger.info(METHODNAME + "cdsListItemDTO.getItemId()=" + cdsListItemDTO.getItemId() + " cdsListItemDTO.getName()=" + cdsListItemDTO.getName());
                        if (cdsListItemDTO.getItemId().equals(value)) {
                            ruleDslResourceValueDTO.setCdsListItemDTO(cdsListItemDTO);
                            updated = true;
                            break;
                        }
                    }
                } else {
                    // Any other type stores the raw text and reports a change even when the text
                    // equals the old value.
                    updated = true;
                    ruleDslResourceValueDTO.setValue(value);
                }
            // Read only for the log line in the finally block.
            name = ruleDslResourceValueDTO.getDslResourceVarLkDTO().getVariableName();
        } finally {
            // Logged even when an exception escapes, with whatever had been set before the
            // failure.
            logger.info(METHODNAME, "updated=", updated, " dslVarType=", dslVarType, " uuid=", uuid, " name=", name, " value=", value, " origVariableLabel=", origVariableLabel);
            logger.logEnd(METHODNAME);
        }
        return updated;
    }

    /**
     * Depth-first search for a value by uuid: the resource's own values first, then each related
     * child resource recursively, in relation order. Returns the owning resource paired with the
     * value, or null when none matches.
     */
    protected static RuleDslResource getRuleDslResource(RuleDslResourceDTO ruleDslResourceDTO, String uuid) {

        final String METHODNAME = "getRuleDslResource ";

        logger.logBegin(METHODNAME);

        RuleDslResource ruleDslResource = null;

        try {

            List<RuleDslResourceValueDTO> sourceRuleDslResourceValueDTOs = ruleDslResourceDTO.getRuleDslResourceValueDTOs();
            for (RuleDslResourceValueDTO ruleDslResourceValueDTO : sourceRuleDslResourceValueDTOs) {
                if (ruleDslResourceValueDTO.getUuid().toString().equals(uuid)) {
                    ruleDslResource = new RuleDslResource(ruleDslResourceDTO, ruleDslResourceValueDTO);
                    break;
                }
            }

            // The nested search runs only when the resource's own values miss, and stops at the
            // first child subtree that returns a match.
            if (ruleDslResource == null) {
                List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = ruleDslResourceDTO.getRuleDslResourceRelDTOs();
                for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
                    ruleDslResource = getRuleDslResource(ruleDslResourceRelDTO.getRuleDslResourceDTO(), uuid);
                    if (ruleDslResource != null) {
                        break;
                    }
                }
            }
            
        } finally {
            logger.logEnd(METHODNAME);
        }

        return ruleDslResource;
    }

    /**
     * Only top-level resources of the rule are checked, not those reached through relations.
     * Returns null when none matches.
     */
    protected static RuleDslResourceDTO getRuleDslResourceDTO(RuleDTO ruleDTO, String uuid) {

        final String METHODNAME = "getRuleDslResourceDTO ";

        logger.logBegin(METHODNAME);
        RuleDslResourceDTO matchingRuleDslResourceDTO = null;
        try {
            List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleDTO.getRuleDslResourceDTOs();
            logger.debug(METHODNAME, "uuid to locate=", uuid);
            for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
                if (ruleDslResourceDTO.getUuid().toString().equals(uuid)) {
                    matchingRuleDslResourceDTO = ruleDslResourceDTO;

                    logger.debug(METHODNAME, "found matching uuid");
                    break;
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return matchingRuleDslResourceDTO;
    }

    /**
     * Returns the relation found by getRuleDslResourceMap; that map holds at most one entry, so
     * the loop yields its key, or null when the map is empty.
     */
    protected static RuleDslResourceRelDTO getRuleDslResourceRelDTO(RuleDTO ruleDTO, String uuid) {
        RuleDslResourceRelDTO ruleDslResourceRelDTO = null;
        Map<RuleDslResourceRelDTO, List<RuleDslResourceRelDTO>> matchingRuleDslResourceMap = getRuleDslResourceMap(ruleDTO, uuid);
        for (Entry<RuleDslResourceRelDTO, List<RuleDslResourceRelDTO>> entry : matchingRuleDslResourceMap.entrySet()) {
            ruleDslResourceRelDTO = entry.getKey();
        }
        return ruleDslResourceRelDTO;
    }
    
    /**
     * Turns an editor value into text: dates use a fixed pattern, null stays null, and anything
     * else uses toString.
     */
    protected static String onChangeObjectValue(Object objectValue) {

        final String METHODNAME = "onChangeObjectValue ";
        String value = null;
        // instanceof is false for null, so a null value falls past both branches and null is
        // returned.
        if (objectValue instanceof java.util.Date) {

            java.util.Date dtDate = (java.util.Date) objectValue;

            // Dates are always formatted as month/day/year
            value = DateUtils.getFormattedDate(dtDate, "MM/dd/yyyy");
            logger.debug(METHODNAME, "handling date, dtDate/value=", dtDate, "/", value);

        } else if (objectValue != null) {
            value = objectValue.toString();
        }
        
        return value;
    }    
}
