package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseEnumList;
import org.evtara.enumeration.XsiType;

/**
 * Named, application-scoped bean for XsiType values; one instance serves the whole application.
 */
@Named
@ApplicationScoped
public class XsiTypeList extends BaseEnumList<XsiType> {
	
}
