package org.evtara.dto;

import java.io.Serializable;

/**
 * A value of a rule together with the rule DSL resource that holds it, for lookups that walk a
 * resource and its sub resources.
 */
public class RuleDslResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private RuleDslResourceDTO ruleDslResourceDTO;
    private RuleDslResourceValueDTO ruleDslResourceValueDTO;

    public RuleDslResource(RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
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
