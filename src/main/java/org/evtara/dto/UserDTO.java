/*
 * Holds a user's name; the user id is not stored apart but read from the base uuid, so it has no
 * setter.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A user of the program.
 */
public class UserDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;

    public UserDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return getUuid();
    }
}
