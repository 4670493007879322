/*
 * Unmarshals the menu XML the web application ships, using JAXB bound to CatMenus. It then checks
 * the plugin name, the two menus in file order and the views of each menu in order.
 */
package org.evtara.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * The menu file the application ships reads into its menus and their items.
 */
class CatMenusTest {

    @Test
    void readsTheShippedMenuFile() throws Exception {
        // The path is relative to the working directory, so the test has to run from the project
        // root.
        CatMenus catMenus = (CatMenus) JAXBContext.newInstance(CatMenus.class).createUnmarshaller()
                .unmarshal(new File("src/main/webapp/WEB-INF/catMenus.xml"));
        assertEquals("evtara", catMenus.getPluginName());
        assertEquals(2, catMenus.getMenus().size());
        Menu cda = catMenus.getMenus().get(0);
        Menu rules = catMenus.getMenus().get(1);
        assertEquals("CDA", cda.getMenuName());
        assertEquals("Rules", rules.getMenuName());
        // Both are compared as lists, so the order of the items in the file matters as well as
        // their names.
        assertEquals(List.of("documentGroups.xhtml", "templateIdentifiers.xhtml"), viewNames(cda));
        assertEquals(List.of("dslResources.xhtml", "rules.xhtml"), viewNames(rules));
        assertEquals("DSL Resources", rules.getMenuItems().get(0).getMenuItemName());
    }

    private static List<String> viewNames(Menu menu) {
        return menu.getMenuItems().stream().map(MenuItem::getViewName).toList();
    }
}
