package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.UserDTO;

/**
 * Named, application-scoped bean for the users, which tells the name behind a last-modified id.
 */
@Named
@ApplicationScoped
public class UserDTOList extends BaseDTOList<UserDTO> {

    /**
     * The name of the user with the given id, or the id itself when no such user is stored.
     */
    public String getLastModId(String lastModId) {
        UserDTO userDTO = lastModId != null ? get(lastModId) : null;
        return userDTO != null ? userDTO.getName() : lastModId;
    }
}
