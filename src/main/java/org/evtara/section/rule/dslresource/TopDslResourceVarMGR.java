package org.evtara.section.rule.dslresource;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * View-scoped manager for the variables of the top-level DSL resource that DslResourceMGR edits.
 */
@Named
@ViewScoped
public class TopDslResourceVarMGR extends BaseDslResourceVarMGR {

    @Override
    protected void initialize() {
        super.initialize();
        setBaseHeader("Variable");
    }
}
