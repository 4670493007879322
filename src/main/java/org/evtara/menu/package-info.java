/**
 * Gives this package's JAXB elements a default qualified namespace; the menu and menuItem lists
 * override it with namespace "".
 */
@XmlSchema(namespace = "http://menu.evtara.org", elementFormDefault = XmlNsForm.QUALIFIED)
package org.evtara.menu;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
