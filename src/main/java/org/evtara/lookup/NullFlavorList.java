/*
 * Declares a named, application-scoped CDI bean that is a BaseEnumList over the HL7 NullFlavor
 * vocabulary.
 */
package org.evtara.lookup;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseEnumList;
import org.openhealthtools.mdht.uml.hl7.vocab.NullFlavor;

@Named
@ApplicationScoped
public class NullFlavorList extends BaseEnumList<NullFlavor> {
	
}
