/*
 * Serves as the JAXB registry for the menu.evtara.org namespace: it hands out empty CatMenus, Menu
 * and MenuItem objects and wraps plain strings as named XML elements. Seven static QName constants
 * are shared with the matching element factory methods, each of which pairs its constant with
 * String.class and a null scope.
 */
package org.evtara.menu;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName must carry the same namespace and local name as the annotation on the method that
     * uses it, or the elements produced would not match the declared ones.
     */
    private final static QName _MenuName_QNAME = new QName("http://menu.evtara.org", "menuName");
    private final static QName _MenuItemType_QNAME = new QName("http://menu.evtara.org", "menuItemType");
    private final static QName _PermissionType_QNAME = new QName("http://menu.evtara.org", "permissionType");
    private final static QName _PermissionClass_QNAME = new QName("http://menu.evtara.org", "permissionClass");
    private final static QName _PluginName_QNAME = new QName("http://menu.evtara.org", "pluginName");
    private final static QName _ViewName_QNAME = new QName("http://menu.evtara.org", "viewName");
    private final static QName _MenuItemName_QNAME = new QName("http://menu.evtara.org", "menuItemName");

    /**
     * Instances start with default field values; callers fill them before marshalling.
     */
    public CatMenus createCatMenus() {
        return new CatMenus();
    }

    public Menu createMenu() {
        return new Menu();
    }

    public MenuItem createMenuItem() {
        return new MenuItem();
    }


    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "menuName")
    public JAXBElement<String> createMenuName(String value) {
        // A null scope makes menuName a global element, usable anywhere rather than only inside
        // one declaring class.
        return new JAXBElement<String>(_MenuName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "menuItemType")
    public JAXBElement<String> createMenuItemType(String value) {
        return new JAXBElement<String>(_MenuItemType_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "permissionType")
    public JAXBElement<String> createPermissionType(String value) {
        return new JAXBElement<String>(_PermissionType_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "permissionClass")
    public JAXBElement<String> createPermissionClass(String value) {
        return new JAXBElement<String>(_PermissionClass_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "pluginName")
    public JAXBElement<String> createPluginName(String value) {
        return new JAXBElement<String>(_PluginName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "viewName")
    public JAXBElement<String> createViewName(String value) {
        return new JAXBElement<String>(_ViewName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://menu.evtara.org", name = "menuItemName")
    public JAXBElement<String> createMenuItemName(String value) {
        // Like the others, the value is wrapped as given.
        return new JAXBElement<String>(_MenuItemName_QNAME, String.class, null, value);
    }
}
