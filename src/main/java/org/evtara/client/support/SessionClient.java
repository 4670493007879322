package org.evtara.client.support;

import org.evtara.dto.SessionDTO;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: every request runs in the session
 * of the one user that the setting evtara.user names. There is no login and no permission check.
 */
public class SessionClient {

    public static SessionDTO getSessionDTO() {
        SessionDTO sessionDTO = new SessionDTO();
        String userId = System.getProperty("evtara.user", "author");
        sessionDTO.setUserId(userId);
        sessionDTO.setUserName(userId);
        return sessionDTO;
    }
}
