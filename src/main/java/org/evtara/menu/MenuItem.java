package org.evtara.menu;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MenuItem complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="MenuItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="menuItemName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="viewName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="menuItemType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="permissionType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{http://menu.evtara.org}permissionClass" minOccurs="0"/>
 *         &lt;element ref="{}menuItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItem", propOrder = {
    "menuItemName",
    "viewName",
    "menuItemType",
    "permissionType",
    "permissionClass",
    "menuItems"
})
public class MenuItem {

    // Element order comes from propOrder on the class, not from field order. A null optional field
    // is omitted on output.
    @XmlElement(required = true)
    protected String menuItemName;
    // viewName, permissionType and permissionClass are optional and remain null when absent from
    // the input, so readers must handle null.
    protected String viewName;
    // required affects only a generated schema; a null menuItemType is simply left out when
    // marshalling.
    @XmlElement(required = true)
    protected String menuItemType;
    protected String permissionType;
    protected String permissionClass;
    // Child items use the same type, forming a tree of any depth. They are not required, so leaf
    // items have no children. Like top-level items they are unqualified, so nested and top-level
    // items share one element name.
    @XmlElement(name = "menuItem", namespace = "")
    protected List<MenuItem> menuItems;

    /**
     * Gets the value of the menuItemName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMenuItemName() {
        return menuItemName;
    }

    /**
     * Sets the value of the menuItemName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMenuItemName(String value) {
        this.menuItemName = value;
    }

    /**
     * Gets the value of the viewName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * Sets the value of the viewName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setViewName(String value) {
        this.viewName = value;
    }

    /**
     * Gets the value of the menuItemType property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMenuItemType() {
        return menuItemType;
    }

    /**
     * Sets the value of the menuItemType property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMenuItemType(String value) {
        this.menuItemType = value;
    }

    /**
     * Gets the value of the permissionType property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPermissionType() {
        return permissionType;
    }

    /**
     * Sets the value of the permissionType property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPermissionType(String value) {
        this.permissionType = value;
    }

    /**
     * Gets the value of the permissionClass property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPermissionClass() {
        return permissionClass;
    }

    /**
     * Sets the value of the permissionClass property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPermissionClass(String value) {
        this.permissionClass = value;
    }

    /**
     * Gets the value of the menuItems property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the menuItems property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getMenuItems().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link MenuItem }
     *
     *
     */
    public List<MenuItem> getMenuItems() {
        // Returns the live list, never null. Calling it on a leaf creates an empty list, which
        // still marshals to no child elements.
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
        }
        return this.menuItems;
    }

}
