package org.evtara.enumeration;

/**
 * Where a DSL resource stands: at the top of a rule, or as a sub resource under a top-level one.
 * The code is the constant's name, so toString() and getCode() both come back through codeOf.
 */
public enum DslLevel {
    TopLevel("TopLevel"),
    SubLevel("SubLevel");

    private String code;

    private DslLevel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The level with this code, or null for an unknown code.
     */
    public static DslLevel codeOf(String code) {
        DslLevel result = null;
        for (DslLevel dslLevel : values()) {
            if (dslLevel.code.equals(code)) {
                result = dslLevel;
                break;
            }
        }
        return result;
    }
}
