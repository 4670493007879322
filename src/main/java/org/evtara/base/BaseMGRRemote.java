package org.evtara.base;

import java.util.List;

import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;

/**
 * Generic CRUD contract of the middle tier for one DTO type. Arguments and results are copies:
 * nothing a caller changes reaches the store before addOrUpdate.
 */
public interface BaseMGRRemote<T extends BaseDTO> {

    /**
     * The stored DTO with the same primary key, with the child DTOs of the given classes.
     */
    public T findByPrimaryKey(T baseDTO, List<Class<? extends BaseDTO>> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException;

    /**
     * "FindAll" gives every stored DTO, "ByGeneralProperties" those that match the criteria DTO.
     */
    public List<T> findByQueryList(T baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException;

    /**
     * Saves the DTO with its children (new, updated and deleted) and gives back the stored copy.
     */
    public T addOrUpdate(T baseDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, ConstraintViolationException;

    public void delete(T baseDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, ConstraintViolationException;
}
