/*
 * Declares a named, application-scoped CDI bean that is a BaseEnumList over TimeStampType and adds
 * nothing.
 */
package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseEnumList;
import org.evtara.enumeration.TimeStampType;

@Named
@ApplicationScoped
public class SupportedTimeStampTypeList extends BaseEnumList<TimeStampType> {

}
