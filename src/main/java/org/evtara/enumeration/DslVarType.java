package org.evtara.enumeration;

/**
 * Kinds of DSL variable. String, Number and Date take a typed value, Dropdown an item of a CDS
 * list, Assign binds a rule variable, Refer uses one bound earlier, and Conditions stands for the
 * conditions of the sub resources. The code is the constant's name.
 */
public enum DslVarType {
    String("String"),
    Number("Number"),
    Date("Date"),
    Dropdown("Dropdown"),
    Assign("Assign"),
    Refer("Refer"),
    Conditions("Conditions");

    private java.lang.String code;

    private DslVarType(java.lang.String code) {
        this.code = code;
    }

    public java.lang.String getCode() {
        return code;
    }
}
