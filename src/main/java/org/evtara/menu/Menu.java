package org.evtara.menu;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Menu complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="Menu">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="menuName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{}menuItem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Menu", propOrder = {
    "menuName",
    "menuItems"
})
public class Menu {

    // propOrder writes menuName first and then the menuItem elements, and reading expects the same
    // order.
    @XmlElement(required = true)
    protected String menuName;
    // Items are written as unqualified menuItem elements (namespace ""), while menuName is
    // qualified with the package namespace. At least one item is required by the schema, but
    // nothing here enforces it.
    @XmlElement(name = "menuItem", namespace = "", required = true)
    protected List<MenuItem> menuItems;

    /**
     * Gets the value of the menuName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMenuName() {
        return menuName;
    }

    /**
     * Sets the value of the menuName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMenuName(String value) {
        this.menuName = value;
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
        // Stays null after unmarshalling a menu with no items, so this lazy getter is the only
        // route that is always non-null.
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
        }
        return this.menuItems;
    }

}
