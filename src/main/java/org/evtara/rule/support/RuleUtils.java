package org.evtara.rule.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.util.LogUtils;
import org.evtara.util.StringUtils;

/**
 * Static helpers for the rule variables that Assign values bind and Refer values use. The tracker
 * map is keyed by variable name (DslResourceVarLkDTO.getVariableName()) and holds, per name, the
 * Assign values registered so far; an Assign value's label is the rule variable it binds, built
 * from the variable's internal name and a number ("$patient1").
 */
public class RuleUtils {

    private static final LogUtils logger = LogUtils.getLogger(RuleUtils.class);

    /**
     * A rule variable inside an expression: "$" followed by letters, digits or underscores.
     */
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$[A-Za-z0-9_]+");

    /**
     * The rule variable an Assign value binds: the one it holds when no other registered
     * assignment holds it too, else the internal name with the first number that no registered
     * assignment holds ("$patient1", "$patient2" ...). With assign set, the value takes that name
     * and is registered under its variable name.
     */
    public static String getDslVariableName(Map<String, VariableTracker> dslResourceVariableTracker,
            DslResourceVarLkDTO dslResourceVarLkDTO,
            RuleDslResourceDTO ruleDslResourceDTO,
            RuleDslResourceValueDTO ruleDslResourceValueDTO,
            boolean assign) {
        final String METHODNAME = "getDslVariableName ";
        logger.logBegin(METHODNAME);
        try {
            String name = ruleDslResourceValueDTO.getValue();
            if (StringUtils.isEmpty(name) || isVariableLabelTaken(dslResourceVariableTracker, name, ruleDslResourceValueDTO)) {
                String internalName = dslResourceVarLkDTO.getInternalName();
                int counter = 1;
                name = internalName + counter;
                while (isVariableLabelTaken(dslResourceVariableTracker, name, ruleDslResourceValueDTO)) {
                    counter++;
                    name = internalName + counter;
                }
            }
            logger.debug(METHODNAME, "variableName=", dslResourceVarLkDTO.getVariableName(), " name=", name, " assign=", assign);
            if (assign) {
                ruleDslResourceValueDTO.setValue(name);
                addVariable(dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO);
            }
            return name;
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Registers an Assign value under its variable name with the rule variable it holds, even
     * when another assignment holds the same one (a stored name is not changed). A value that
     * holds none first gets one as getDslVariableName gives it.
     */
    public static void setDslVariableName(Map<String, VariableTracker> dslResourceVariableTracker,
            DslResourceVarLkDTO dslResourceVarLkDTO,
            RuleDslResourceDTO ruleDslResourceDTO,
            RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        if (StringUtils.isEmpty(ruleDslResourceValueDTO.getValue())) {
            getDslVariableName(dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO, true);
        } else {
            addVariable(dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO);
        }
    }

    /**
     * The assignments a Refer value of this variable may use: those registered under the
     * variable's name, in registration order. With liveOnly, an assignment whose value or
     * resource is deleted is left out. With earlierOnly, the list stops at the first assignment
     * that is known to stand after the given value: one of the value's own resource that comes
     * later in its values (registration follows the rule's order, so every later one stands after
     * it too). Without a resource (null), earlierOnly leaves the list whole.
     */
    public static List<Variable> getVariableAssignments(Map<String, VariableTracker> dslResourceVariableTracker,
            DslResourceVarLkDTO dslResourceVarLkDTO,
            RuleDslResourceDTO ruleDslResourceDTO,
            RuleDslResourceValueDTO ruleDslResourceValueDTO,
            boolean liveOnly,
            boolean earlierOnly) {
        final String METHODNAME = "getVariableAssignments ";
        logger.logBegin(METHODNAME);
        List<Variable> variableAssignments = new ArrayList<>();
        try {
            VariableTracker variableTracker = dslResourceVariableTracker.get(dslResourceVarLkDTO.getVariableName());
            if (variableTracker != null) {
                for (Variable variable : variableTracker.getVariables()) {
                    if (earlierOnly && isAfter(variable, ruleDslResourceDTO, ruleDslResourceValueDTO)) {
                        break;
                    }
                    if (liveOnly && (variable.getRuleDslResourceValueDTO().isDeleted() || variable.getRuleDslResourceDTO().isDeleted())) {
                        continue;
                    }
                    variableAssignments.add(variable);
                }
            }
            logger.debug(METHODNAME, "variableName=", dslResourceVarLkDTO.getVariableName(), " size=", variableAssignments.size());
        } finally {
            logger.logEnd(METHODNAME);
        }
        return variableAssignments;
    }

    /**
     * The rule variables an expression uses ("$patient1.age > $age2" gives $patient1 and $age2),
     * each once, in order; none for null.
     */
    public static Collection<String> getVariablesFromExpression(String expression) {
        Collection<String> variables = new LinkedHashSet<>();
        if (expression != null) {
            Matcher matcher = VARIABLE_PATTERN.matcher(expression);
            while (matcher.find()) {
                variables.add(matcher.group());
            }
        }
        return variables;
    }

    private static void addVariable(Map<String, VariableTracker> dslResourceVariableTracker,
            DslResourceVarLkDTO dslResourceVarLkDTO,
            RuleDslResourceDTO ruleDslResourceDTO,
            RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        dslResourceVariableTracker
                .computeIfAbsent(dslResourceVarLkDTO.getVariableName(), VariableTracker::new)
                .addVariable(new Variable(ruleDslResourceDTO, ruleDslResourceValueDTO));
    }

    /**
     * True when an assignment of another value, under any variable name, binds this label.
     */
    private static boolean isVariableLabelTaken(Map<String, VariableTracker> dslResourceVariableTracker,
            String label,
            RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        boolean taken = false;
        for (VariableTracker variableTracker : dslResourceVariableTracker.values()) {
            for (Variable variable : variableTracker.getVariables()) {
                if (!variable.getRuleDslResourceValueDTO().equals(ruleDslResourceValueDTO)
                        && label.equals(variable.getRuleDslResourceValueDTO().getVariableLabel())) {
                    taken = true;
                    break;
                }
            }
            if (taken) {
                break;
            }
        }
        return taken;
    }

    /**
     * True when the assignment belongs to the given resource and comes after the given value in
     * its values.
     */
    private static boolean isAfter(Variable variable, RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        boolean after = false;
        if (ruleDslResourceDTO != null && ruleDslResourceDTO.equals(variable.getRuleDslResourceDTO())) {
            List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = ruleDslResourceDTO.getRuleDslResourceValueDTOs();
            after = ruleDslResourceValueDTOs.indexOf(variable.getRuleDslResourceValueDTO()) > ruleDslResourceValueDTOs.indexOf(ruleDslResourceValueDTO);
        }
        return after;
    }
}
