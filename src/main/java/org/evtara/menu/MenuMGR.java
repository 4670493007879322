/*
 * Reads WEB-INF/catMenus.xml with JAXB once, when the application-scoped bean is constructed, and
 * turns it into a PrimeFaces MenuModel that getMenuModel serves to every view. Each Menu becomes a
 * top-level sub menu. A menu item without children becomes a link to its view name, and one with
 * children becomes a nested sub menu, recursively to any depth.
 */
package org.evtara.menu;

import java.io.InputStream;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.faces.context.FacesContext;
import javax.inject.Named;
import javax.xml.bind.JAXBContext;

import org.evtara.util.LogUtils;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuModel;

/**
 * The menu bar of the layout, built from the catMenus file WEB-INF/catMenus.xml: one sub menu a
 * menu, one item a menu item, nested items as nested sub menus.
 */
@Named
@ApplicationScoped
public class MenuMGR implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final LogUtils logger = LogUtils.getLogger(MenuMGR.class);
    private static final String MENU_FILE = "/WEB-INF/catMenus.xml";

    private MenuModel menuModel;

    @PostConstruct
    public void initialize() {
        final String METHODNAME = "initialize ";
        logger.logBegin(METHODNAME);
        // Needs a current FacesContext, so the bean must first be created during a JSF request. A
        // missing file gives a null stream, which the unmarshaller rejects, and that failure is
        // wrapped in IllegalStateException.
        try (InputStream inputStream = FacesContext.getCurrentInstance().getExternalContext().getResourceAsStream(MENU_FILE)) {
            menuModel = getMenuModel(readCatMenus(inputStream));
        } catch (Exception e) {
            throw new IllegalStateException("The menu file " + MENU_FILE + " cannot be read: " + e.getMessage(), e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Static and independent of JSF, so it works on any stream. The caller owns the stream and
     * closes it.
     */
    public static CatMenus readCatMenus(InputStream inputStream) throws Exception {
        return (CatMenus) JAXBContext.newInstance(CatMenus.class).createUnmarshaller().unmarshal(inputStream);
    }

    private static MenuModel getMenuModel(CatMenus catMenus) {
        MenuModel result = new DefaultMenuModel();
        for (Menu menu : catMenus.getMenus()) {
            DefaultSubMenu subMenu = new DefaultSubMenu(menu.getMenuName());
            for (MenuItem menuItem : menu.getMenuItems()) {
                addMenuItem(subMenu, menuItem);
            }
            result.addElement(subMenu);
        }
        return result;
    }

    private static void addMenuItem(DefaultSubMenu parent, MenuItem menuItem) {
        // An item "Rules" with children "Edit" and "List" becomes a sub menu "Rules" holding two
        // links. getMenuItems must not return null.
        if (menuItem.getMenuItems().isEmpty()) {
            DefaultMenuItem item = new DefaultMenuItem(menuItem.getMenuItemName());
            // The view name is used as the URL unchanged.
            item.setUrl(menuItem.getViewName());
            parent.addElement(item);
        } else {
            DefaultSubMenu subMenu = new DefaultSubMenu(menuItem.getMenuItemName());
            for (MenuItem child : menuItem.getMenuItems()) {
                addMenuItem(subMenu, child);
            }
            parent.addElement(subMenu);
        }
    }

    public MenuModel getMenuModel() {
        return menuModel;
    }
}
