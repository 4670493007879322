/*
 * Carries the caller's user id and user name as two plain properties; BaseMGRBean passes the user
 * id to the store on save, and a null session saves without one.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * The signed-in user a call is made for.
 */
public class SessionDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;

    public SessionDTO() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
