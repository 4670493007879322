/*
 * Declares a named, application-scoped CDI bean that is a BaseEnumList over ClassType and adds
 * nothing.
 */
package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseEnumList;
import org.evtara.enumeration.ClassType;

@Named
@ApplicationScoped
public class ClassTypeList extends BaseEnumList<ClassType> {
	
}
