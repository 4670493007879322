package org.evtara.rule.support;

import org.evtara.dto.RuleDslResource;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;

/**
 * One assignment of a rule variable: the Assign value that binds it and the rule DSL resource
 * that holds the value. Refer drop-downs list these.
 */
public class Variable extends RuleDslResource {

    private static final long serialVersionUID = 1L;

    public Variable(RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        super(ruleDslResourceDTO, ruleDslResourceValueDTO);
    }
}
