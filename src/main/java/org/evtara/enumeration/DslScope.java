package org.evtara.enumeration;

/**
 * The part of a rule a DSL resource belongs to: a condition (when) or a consequence (then). The
 * code is the constant's name and holds no underscore, since it is joined to other codes with one.
 */
public enum DslScope {
    Condition("Condition"),
    Consequence("Consequence");

    private String code;

    private DslScope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The scope with this code, or null for an unknown code.
     */
    public static DslScope codeOf(String code) {
        DslScope result = null;
        for (DslScope dslScope : values()) {
            if (dslScope.code.equals(code)) {
                result = dslScope;
                break;
            }
        }
        return result;
    }
}
