package org.evtara.rule.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The assignments of one rule variable name, in the order they were registered. The rule manager
 * registers them while it lays the rule out, so that order is the rule's order and a Refer drawn
 * at some point finds the assignments made before it.
 */
public class VariableTracker implements Serializable {

    private static final long serialVersionUID = 1L;

    private String variableName;
    private List<Variable> variables = new ArrayList<>();

    public VariableTracker(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableName() {
        return variableName;
    }

    /**
     * The registered assignments (live list).
     */
    public List<Variable> getVariables() {
        return variables;
    }

    /**
     * Registers an assignment. One of the same value that is already registered is replaced in
     * its place, so registering again on each layout keeps the order.
     */
    public void addVariable(Variable variable) {
        int index = -1;
        for (int i = 0; i < variables.size(); i++) {
            if (variables.get(i).getRuleDslResourceValueDTO().equals(variable.getRuleDslResourceValueDTO())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            variables.set(index, variable);
        } else {
            variables.add(variable);
        }
    }
}
