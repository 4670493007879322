/*
 * Declares a named, application-scoped CDI bean that is a BaseEnumList over ActRelationshipType
 * and adds nothing.
 */
package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseEnumList;
import org.evtara.enumeration.ActRelationshipType;

@Named
@ApplicationScoped
public class ActRelationshipTypeList extends BaseEnumList<ActRelationshipType> {
	
}
