package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * One item of a CDS list: the name a drop-down shows and the value it stands for. The item id is
 * what a drop-down submits.
 */
public class CdsListItemDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public CdsListItemDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getItemId() {
        return getUuid();
    }
}
