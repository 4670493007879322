package org.evtara.enumeration;

/**
 * What a sub resource can be joined or grouped with. The code id is the text the operator puts
 * into the rule's prefix or suffix; Reset puts none, it clears them.
 */
public enum RuleOperator {
    And("and"),
    Or("or"),
    LeftParenthesis("("),
    RightParenthesis(")"),
    Reset("");

    private String codeId;

    private RuleOperator(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
