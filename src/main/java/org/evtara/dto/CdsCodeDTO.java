/*
 * Carries a code, its code system id and name, and the source and type labels that narrow a
 * search; an entry classification holds one as the code a test case expects. Every field is a
 * plain string with no checks, so any of them may be null.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A code with its code system; source and type are what the code search filters on.
 */
public class CdsCodeDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String code;
    private String displayName;
    /**
     * The code system identifier; codeSystemName next to it is a separate readable label.
     */
    private String codeSystem;
    private String codeSystemName;
    private String source;
    private String type;

    public CdsCodeDTO() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCodeSystem() {
        return codeSystem;
    }

    public void setCodeSystem(String codeSystem) {
        this.codeSystem = codeSystem;
    }

    public String getCodeSystemName() {
        return codeSystemName;
    }

    public void setCodeSystemName(String codeSystemName) {
        this.codeSystemName = codeSystemName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
