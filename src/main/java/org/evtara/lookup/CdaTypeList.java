/*
 * Declares a named, application-scoped CDI bean that is a BaseEnumList over CdaType and adds
 * nothing.
 */
package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseEnumList;
import org.evtara.enumeration.CdaType;

@Named
@ApplicationScoped
public class CdaTypeList extends BaseEnumList<CdaType> {
	
}
