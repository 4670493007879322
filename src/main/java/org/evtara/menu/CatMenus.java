package org.evtara.menu;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Menus complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="Menus">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pluginName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{}menu" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Menus", propOrder = {
    "pluginName",
    "menus"
})
@XmlRootElement(name = "catMenus")
public class CatMenus {

    // propOrder puts pluginName before the menu elements on output. A renamed field must be
    // renamed in propOrder too, or the JAXB context fails to build.
    @XmlElement(required = true)
    protected String pluginName;
    // namespace "" leaves each menu element in no namespace, which overrides the qualified default
    // from package-info, while pluginName keeps the package namespace. required only shapes a
    // generated schema and is not checked when marshalling.
    @XmlElement(name = "menu", namespace = "", required = true)
    protected List<Menu> menus;

    /**
     * Gets the value of the pluginName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPluginName() {
        return pluginName;
    }

    /**
     * Sets the value of the pluginName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPluginName(String value) {
        this.pluginName = value;
    }

    /**
     * Gets the value of the menus property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the menus property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMenus().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Menu }
     *
     *
     */
    public List<Menu> getMenus() {
        // With field access, JAXB sets this field directly, so it stays null when the input has no
        // menu element. The getter then supplies an empty list and never returns null.
        if (menus == null) {
            menus = new ArrayList<Menu>();
        }
        return this.menus;
    }

}
