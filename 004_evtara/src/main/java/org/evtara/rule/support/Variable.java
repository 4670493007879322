package org.evtara.rule.support;

import java.io.Serializable;

import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;

/**
 * One assignment of a rule variable: the Assign value that binds it and the rule DSL resource
 * that holds the value. Refer drop-downs list these.
 */
public class Variable implements Serializable {

    private static final long serialVersionUID = 1L;

    private RuleDslResourceDTO ruleDslResourceDTO;
    private RuleDslResourceValueDTO ruleDslResourceValueDTO;

    public Variable(RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        this.ruleDslResourceDTO = ruleDslResourceDTO;
        this.ruleDslResourceValueDTO = ruleDslResourceValueDTO;
    }

    public RuleDslResourceDTO getRuleDslResourceDTO() {
        return ruleDslResourceDTO;
    }

    public RuleDslResourceValueDTO getRuleDslResourceValueDTO() {
        return ruleDslResourceValueDTO;
    }
}
