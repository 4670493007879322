/*
 * Holds only a name; identity, deletion state and children are whatever BaseDTO provides.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A named suite of CDA test cases.
 */
public class CdaTestSuiteDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;

    public CdaTestSuiteDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
