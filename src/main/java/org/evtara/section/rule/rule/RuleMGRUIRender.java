/*
 * Builds JSF and PrimeFaces components at runtime for editing the DSL resources of a rule: one
 * typed input per DSL variable value, a gear menu button per resource, and plain output text.
 * getUIInput chooses a component from the value's DslVarType and seeds the shared valueMap with a
 * starting value under the value's uuid. It then binds the component's value to that map entry
 * through an EL expression and attaches an ajax change listener that calls the manager's
 * onChangeMain. Menu actions and listeners are EL method expressions built as strings and created
 * from the current FacesContext, so every builder here must run while a faces request is active.
 * Deleted resources get disabled controls or the "rule-deleted" style class.
 */
package org.evtara.section.rule.rule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UISelectItem;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;

import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.RuleOperator;
import org.evtara.exceptions.CatException;
import org.evtara.lookup.CdsListDTOList;
import org.evtara.rule.support.RuleUtils;
import org.evtara.rule.support.Variable;
import org.evtara.rule.support.VariableTracker;
import org.evtara.util.DateUtils;
import org.evtara.util.LogUtils;
import org.evtara.util.StringUtils;
import org.evtara.util.converter.NullDateConverter;
import org.evtara.util.converter.NullStringConverter;
import org.primefaces.behavior.ajax.AjaxBehavior;
import org.primefaces.behavior.ajax.AjaxBehaviorListenerImpl;
import org.primefaces.component.calendar.Calendar;
import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.inputtext.InputText;
import org.primefaces.component.menubutton.MenuButton;
import org.primefaces.component.menuitem.UIMenuItem;
import org.primefaces.component.selectonemenu.SelectOneMenu;
import org.primefaces.component.separator.UISeparator;
import org.primefaces.component.spinner.Spinner;

/**
 * Holds only static builders and helpers; the render state lives in the maps, trackers and DTOs
 * that callers pass in.
 */
public class RuleMGRUIRender {
    
    private static LogUtils logger = LogUtils.getLogger(RuleMGRUIRender.class);
    /**
     * Item value of the "Choose one ..." placeholder that heads every select menu built here. It
     * is also the value seeded into valueMap for a menu with no stored value, so the menu first
     * shows the placeholder.
     */
    private static String chooseDropdown = "[choose]";

    /**
     * Returns null when dslVarType matches none of the handled types. Otherwise it returns a
     * component with its value expression, required flag and change behavior set. valueMap is read
     * and written under the uuid key, and the final seeding step only fills an entry that is still
     * missing. The DTO can also be changed here through setValue or
     * setParentRuleDslResourceValueDTO. showGearMenu decides whether variable names are registered
     * with dslResourceVariableTracker and whether a reference is chosen from a drop-down.
     */
    protected static UIInput getUIInput(CdsVersionDTO cdsVersionDTO, 
            Map<String, VariableTracker> dslResourceVariableTracker, 
            String mgrName,
            String editFormId,
            RuleDslResourceDTO ruleDslResourceDTO, 
            RuleDslResourceValueDTO ruleDslResourceValueDTO, 
            CdsListDTOList cdsListDTOList, 
            String languageExpression,
            Map<String, Object> valueMap, 
            String valueBinding,
            boolean showGearMenu) throws CatException {
        
        final String METHODNAME = "getUIInput ";
        UIInput uiInput = null;
        try {
            DslResourceVarLkDTO dslResourceVarLkDTO = ruleDslResourceValueDTO.getDslResourceVarLkDTO();
            // Client-side script shared by the calendar's onselect and every HtmlInputText's
            // onchange. With an editFormId of "f1" it reads "onChange('f1');".
            String onchange = "onChange('" + editFormId + "');";

            DslVarType dslVarType = dslResourceVarLkDTO.getDslVarType();
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME, "Handling dslVarType=" + dslVarType);
            }
            logger.debug(METHODNAME, "dslResourceVarLkDTO.getVarReference()=", dslResourceVarLkDTO.getVarReference());

            // The uuid string is the map key, the key inside the value binding, and the last part
            // of the argument passed to onChangeMain, so all three stay tied to the same value
            // DTO.
            String uuid = ruleDslResourceValueDTO.getUuid().toString();

            // A Conditions value still needs a field that posts back, so it gets a hidden
            // InputText rather than a visible control.
            if (dslVarType == DslVarType.Conditions) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "Creating Hidden InputText");
                }
                InputText inputText = new InputText();
                uiInput = inputText;
                inputText.setType("hidden");
                
                // a Conditions entry without a value gets the Conditions code as its value
                if (StringUtils.isEmpty(ruleDslResourceValueDTO.getVariableValue())) {
                    inputText.setValue(DslVarType.Conditions.getCode());
                    ruleDslResourceValueDTO.setValue(DslVarType.Conditions.getCode());                    
                }
                

            } else if (dslVarType == DslVarType.Assign || dslVarType == DslVarType.Refer) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "Creating InputText");
                }
                InputText inputText = new InputText();
                uiInput = inputText;
                
                // The tooltip shows the variable's internal name.
                inputText.setTitle(dslResourceVarLkDTO.getInternalName());

                if (dslVarType == DslVarType.Assign) {
                    // The map entry is read first because whether it exists decides how the
                    // variable name is handled below.
                    Object oValue = valueMap.get(uuid);
                    
                    // Variable names are handled through the tracker only when the gear menu is
                    // shown. A new value with no map entry goes through getDslVariableName. A new
                    // value that already has an entry, or a stored one that is not deleted, goes
                    // through setDslVariableName with the same arguments. A stored deleted value
                    // skips both.
                    if (showGearMenu) {
                        if (ruleDslResourceValueDTO.isNew()) {
                            if (oValue == null) {
                                // no value in the map yet, so create a new variable name
                                RuleUtils.getDslVariableName(
                                    dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO, true);
                            } else {
                                RuleUtils.setDslVariableName(
                                    dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO);
                            }
                        } else if (!ruleDslResourceValueDTO.isDeleted())  {
                            // existing, non-deleted record
                            RuleUtils.setDslVariableName(
                                dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO);
                        }
                    }

                    // The label is read after the RuleUtils calls, which receive this same DTO.
                    String variableLabel = ruleDslResourceValueDTO.getVariableLabel();
                    logger.debug(
                        METHODNAME, 
                        "oValue=" + oValue 
                        + " variableLabel=" + variableLabel
                        + " dslVarType=" + dslVarType
                        + " ruleDslResourceValueDTO.getDTOStates()=" + ruleDslResourceValueDTO.getDTOStates());
                    
                    // only use the variable name when the map has no value yet
                    if (oValue == null) {
                        valueMap.put(uuid, variableLabel);
                    }
                    // The assigned variable name is shown but cannot be edited.
                    inputText.setDisabled(true);
                    
                } else if (dslVarType == DslVarType.Refer) {
                    if (!ruleDslResourceValueDTO.isDeleted()) {
                        // Collects the assignments this reference can point to. Deleted references
                        // skip this and only show their own variable.
                        List<Variable> variableAssignments = RuleUtils.getVariableAssignments(
                            dslResourceVariableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO, true, true);
                        logger.info(METHODNAME, "variableAssignments=", variableAssignments.size());
                        if (variableAssignments != null && variableAssignments.size() > 0) {
                            Integer counter = variableAssignments.size();
                            boolean setDefault = false;
                            Object oValue = valueMap.get(uuid); 
                            String sValue = ruleDslResourceValueDTO.getVariableValue();
                            logger.debug(
                                "getUIInput oValue=" + oValue
                                + " varName=" + ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslResourceVarNameLkDTO().getName()
                                + " dslVarType=" + dslVarType
                                + " ruleDslResourceValueDTO.getDTOStates()=" + ruleDslResourceValueDTO.getDTOStates()
                                + " sValue=" + sValue
                                + " variableAssignments.size()=" + variableAssignments.size());
                            // A default is chosen only when the DTO has no value yet and there is
                            // exactly one candidate. For example, an empty value with one
                            // assignment gives setDefault true; with two assignments it stays
                            // false and the user must choose.
                            if (StringUtils.isEmpty(sValue)) {
                                setDefault = (counter == 1);
                            }

                            // With the gear menu the InputText is replaced by a select menu of the
                            // candidates. Without it, the map is overwritten with the label, so
                            // the field shows the current reference as text.
                            if (showGearMenu) {
                                uiInput = getVariableReferenceDropDown(variableAssignments);
                            } else {
                                valueMap.put(uuid, ruleDslResourceValueDTO.getVariableLabel());
                            }
                            
                            logger.info(METHODNAME + "counter=" + counter + " setDefault=" + setDefault);
                            if (setDefault) {
                                RuleDslResourceValueDTO defaultRuleDslResourceValueDTO = 
                                    variableAssignments.get(0).getRuleDslResourceValueDTO();
                                
                                // When the single candidate is itself an Assign, the reference is
                                // linked to it as its parent. Otherwise the candidate's value is
                                // copied into this DTO.
                                if (defaultRuleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType() == DslVarType.Assign) {
                                    // pre-select it...
                                    ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(defaultRuleDslResourceValueDTO);
                                } else {
                                    ruleDslResourceValueDTO.setValue(defaultRuleDslResourceValueDTO.getVariableValue());
                                }
                                
                            }
                        } else {
                            // no assignments exist, so default to the null string
                            valueMap.put(uuid, NullStringConverter.nullString);
                            ruleDslResourceValueDTO.setValue(NullStringConverter.nullString);
                            inputText.setDisabled(true);
                        }
                    } else if (ruleDslResourceValueDTO.isDeleted()) {
                        // a deleted entry only offers its own variable
                        uiInput = getVariableReferenceDropDown(ruleDslResourceDTO, ruleDslResourceValueDTO);
                    }
                }

            } else if (dslVarType == DslVarType.String) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "Creating InputText");
                }
                InputText inputText = new InputText();
                uiInput = inputText;
                // The converter is attached only to String inputs; the other types keep the
                // component's own conversion.
                NullStringConverter nullStringConverter = new NullStringConverter();
                uiInput.setConverter(nullStringConverter);

            } else if (dslVarType == DslVarType.Number) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "Creating Spinner");
                }
                uiInput = new Spinner();

            } else if (dslVarType == DslVarType.Date) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "Creating Calendar");
                }
                Calendar calendar = new Calendar();
                uiInput = calendar;
                // This pattern must match the one used below to parse stored dates and to format
                // default dates, or stored values will not round-trip.
                calendar.setPattern("MM/dd/yyyy");
                calendar.setMode("popup");
                calendar.setShowOn("button");
                calendar.setOnselect(onchange);
                
                NullDateConverter nullDateConverter = new NullDateConverter();
                uiInput.setConverter(nullDateConverter);

            } else if (dslVarType == DslVarType.Dropdown) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "Creating Dropdown");
                }
                
                // The items come from the CDS list on the variable's lookup, for the given CDS
                // version.
                uiInput = getCdsListDropDown(cdsVersionDTO, ruleDslResourceValueDTO, cdsListDTOList);
            }

            // When no type matched, uiInput is still null, so all binding and behavior setup is
            // skipped and null is returned.
            if (uiInput != null) {
                String expression = valueBinding + "['" + uuid + "']";
                // The value binding is the map entry for this uuid itself, so a submitted value is
                // written back into the map. With a valueBinding of "x.values" and a uuid of "u1",
                // this gives "#{x.values['u1']}".
                String binding = "#{" + expression + "}";
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME, "binding=", binding);
                }
                
                // Seeding happens only when no entry exists yet, so values already posted back in
                // the map survive a re-render.
                Object oValue = valueMap.get(uuid);
                logger.info(
                    METHODNAME, 
                    "get map oValue=" + oValue 
                    + " for uuid=" + uuid 
                    + " dslVarType=" + dslVarType
                    + " ruleDslResourceValueDTO.getDTOStates()=" + ruleDslResourceValueDTO.getDTOStates());
                if (oValue == null) {
                    
                    String sValue = ruleDslResourceValueDTO.getVariableValue();
                    logger.debug(
                        METHODNAME, 
                        "about to load value into map, sValue=" + sValue 
                        + " ruleDslResourceValueDTO.isNew()=" + ruleDslResourceValueDTO.isNew());
                    if (!StringUtils.isEmpty(sValue)) {
                        // Dates are stored in the map as Date objects, parsed with MM/dd/yyyy, to
                        // match the Date-typed value expression created below. Every other type is
                        // stored as the raw string.
                        if (dslVarType != DslVarType.Date) {
                            valueMap.put(uuid, sValue);
                        } else if (dslVarType == DslVarType.Date) {
                            if (!StringUtils.isEmpty(sValue)) {
                                valueMap.put(uuid, DateUtils.parseDateFromString(sValue, "MM/dd/yyyy"));
                            } else {
                                valueMap.put(uuid, sValue);
                            }
                        }
                        
                    } else {

                        logger.info(METHODNAME, "setup default value, without it this, listener error occur, oValue=" + oValue);
                        
                        // A default is needed because the bound map entry would otherwise be
                        // empty. Select menus are checked first; the PrimeFaces SelectOneMenu is
                        // an HtmlSelectOneMenu, so Dropdown and reference menus get the
                        // placeholder. Numbers get "0", Strings the null string, and Dates today.
                        // Any other type leaves oValue null and nothing is stored.
                        if (uiInput instanceof HtmlSelectOneMenu) {
                            oValue = chooseDropdown;
                        } else if (dslVarType == DslVarType.Number) {
                            oValue = "0";
                        } else if (dslVarType == DslVarType.Date) {
                            // Formatting today with MM/dd/yyyy and parsing it back keeps only the
                            // month, day and year.
                            oValue = DateUtils.parseDateFromString(
                                DateUtils.getFormattedDate(new Date(), "MM/dd/yyyy"), "MM/dd/yyyy");
                        } else if (dslVarType == DslVarType.String) {
                            oValue = NullStringConverter.nullString;
                        }

                        if (oValue != null) {
                            valueMap.put(uuid, oValue);
                            // The map keeps the Date object, while the DTO receives it as text in
                            // the same pattern. Menus do not write the placeholder into the DTO.
                            if (dslVarType == DslVarType.Date) {
                                oValue = DateUtils.getFormattedDate((Date) oValue, "MM/dd/yyyy");
                            }
                            if (!(uiInput instanceof HtmlSelectOneMenu)) {
                                ruleDslResourceValueDTO.setValue(oValue.toString());
                            }
                        }
                    }
                } 
                    
                // Spinner, Calendar and PrimeFaces InputText are all HtmlInputText, so each gets
                // the onchange script and is disabled when its value is deleted.
                if (uiInput instanceof HtmlInputText) {
                    
                    HtmlInputText htmlInputText = (HtmlInputText) uiInput;
                    htmlInputText.setOnchange(onchange);

                    if (ruleDslResourceValueDTO.isDeleted()) {
                        htmlInputText.setDisabled(true);
                        
                    }
                    if (uiInput instanceof Spinner) {
                    } else if (uiInput instanceof Calendar) {
                        ((Calendar)uiInput).setOnselect(onchange);
                        if (logger.isDebugEnabled()) {
                            logger.debug(METHODNAME + "got a calendar");
                        }
                        htmlInputText.setStyleClass("rule-calendar");
                    } else {
                        // Only plain text fields are sized to their content, using the current map
                        // value; see getHtmlInputTextStyle.
                        htmlInputText.setStyle(getHtmlInputTextStyle(valueMap.get(uuid)));
                    }
                    
                } else if (uiInput instanceof HtmlSelectOneMenu) {
                    HtmlSelectOneMenu htmlSelectOneMenu = (HtmlSelectOneMenu) uiInput;
                    
                    if (ruleDslResourceValueDTO.isDeleted()) {
                        htmlSelectOneMenu.setDisabled(true);
                    }
                }
                
                ValueExpression valueExpression = null;
                // The expected type follows the map contents: Date for calendars and String for
                // the rest.
                if (dslVarType == DslVarType.Date) {
                    valueExpression = getExpressionFactory().createValueExpression(getELContext(), binding, Date.class);
                } else {
                    valueExpression = getExpressionFactory().createValueExpression(getELContext(), binding, String.class);
                }

                uiInput.setValueExpression("value", valueExpression);

                // Every bound input is required. Its message is built by the DTO from the resource
                // and the language expression.
                uiInput.setRequired(true);
                uiInput.setRequiredMessage(
                    ruleDslResourceValueDTO.getRequiredValidationMessage(ruleDslResourceDTO, languageExpression));

                DslScope dslScope = ruleDslResourceDTO.getDslResourceLkDTO().getDslScope();
                DslLevel dslLevel = ruleDslResourceDTO.getDslLevel();
                // Makes one method binding per value. With mgrName "ruleMGR", a scope code "S", a
                // level code "T" and uuid "u1", it becomes "#{ruleMGR.onChangeMain('S_T_u1')}".
                String changeBinding = "#{" + mgrName + ".onChangeMain('" + dslScope.getCode() + "_" 
                        + dslLevel.getCode() + "_" + uuid + "')}";
                uiInput.addClientBehavior("change", getOnChange(changeBinding));
                // Picking a date from the calendar popup raises dateSelect rather than change, so
                // the same listener is attached to both events.
                if (dslVarType == DslVarType.Date) {
                    uiInput.addClientBehavior("dateSelect", getOnChange(changeBinding));      
                }

            }
        } finally {
            // The end log entry is written even when a DTO or RuleUtils call throws.
            logger.logEnd(METHODNAME);
        }

        return uiInput;
    }
    
    /**
     * Wraps one value as a single Variable, so the result is the placeholder plus that one item.
     */
    private static SelectOneMenu getVariableReferenceDropDown(
            RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
        final String METHODNAME = "getVariableReferenceDropDown ";

        List<Variable> variableAssignments = new ArrayList<>();
        variableAssignments.add(new Variable(ruleDslResourceDTO, ruleDslResourceValueDTO));
        return getVariableReferenceDropDown(variableAssignments);
    }
    
    /**
     * The placeholder always comes first; each variable then adds one item labelled with its
     * variable label and valued with its variable value. An empty list yields only the
     * placeholder.
     */
    private static SelectOneMenu getVariableReferenceDropDown(List<Variable> variableAssignments) {
        final String METHODNAME = "getVariableReferenceDropDown ";

        SelectOneMenu selectOneMenu = new SelectOneMenu();
        
        UISelectItem uiSelectItem = new UISelectItem();
        uiSelectItem.setItemLabel("Choose one ...");
        // placeholder entry
        uiSelectItem.setItemValue(chooseDropdown);
        selectOneMenu.getChildren().add(uiSelectItem);
        for (Variable variable : variableAssignments) {
            RuleDslResourceValueDTO ruleDslResourceValueDTO = variable.getRuleDslResourceValueDTO();
            DslResourceVarLkDTO dslResourceVarLkDTO = ruleDslResourceValueDTO.getDslResourceVarLkDTO();

            logger.debug(METHODNAME + "dslResourceVarLkDTO.getDslVarType()=" + dslResourceVarLkDTO.getDslVarType());
            logger.debug(METHODNAME + "ruleDslResourceValueDTO.getDTOStates()=" + ruleDslResourceValueDTO.getDTOStates());
            
            
            String itemLabel = ruleDslResourceValueDTO.getVariableLabel();
            String itemValue = ruleDslResourceValueDTO.getVariableValue();

            logger.debug(METHODNAME + "itemLabel=" + itemLabel + " itemValue=" + itemValue);
            uiSelectItem = new UISelectItem();
            uiSelectItem.setItemLabel(itemLabel);
            uiSelectItem.setItemValue(itemValue);
            selectOneMenu.getChildren().add(uiSelectItem);
        }
        return selectOneMenu;
    }
    
    /**
     * Derives a pixel width from the value's text length, at least 20 characters at 7 px each.
     * "abc" gives "width: 140px;" and a 30-character value gives "width: 210px;". A null value
     * gives an empty style, so no width is set.
     */
    private static String getHtmlInputTextStyle(Object oValue) {
        final String METHODNAME = "getHtmlInputTextStyle ";
        logger.logBegin(METHODNAME);
        
        String style = "";
        try {
            if (oValue != null) {
                int length = oValue.toString().length();

                if (length < 20) {
                    length = 20;
                }

                style = "width: " + (length * 7) + "px;";
            }
            
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "HtmlInputTextStyle style=" + style);
            }
            logger.logEnd(METHODNAME);
        }
        return style;
    }
        
    /**
     * Any CatException from the list lookup passes up to getUIInput's caller. Each list item adds
     * one entry, with its name as the label and its item id as the value.
     */
    private static SelectOneMenu getCdsListDropDown(CdsVersionDTO cdsVersionDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO, 
            CdsListDTOList cdsListDTOList) throws CatException {
        final String METHODNAME = "getCdsListDropDown ";
        
        logger.logBegin(METHODNAME);
        
        SelectOneMenu selectOneMenu = new SelectOneMenu();
        UISelectItem uiSelectItem = new UISelectItem();
        uiSelectItem.setItemLabel("Choose one ...");
        // placeholder entry
        uiSelectItem.setItemValue(chooseDropdown);
        selectOneMenu.getChildren().add(uiSelectItem);

        List<CdsListItemDTO> cdsListItems = cdsListDTOList.getListItems(
            ruleDslResourceValueDTO.getDslResourceVarLkDTO().getCdsListDTO(), 
            cdsVersionDTO);
        for (CdsListItemDTO cdsListItem : cdsListItems) {

            String itemLabel = cdsListItem.getName();
            String itemValue = cdsListItem.getItemId();
            uiSelectItem = new UISelectItem();
            uiSelectItem.setItemLabel(itemLabel);
            uiSelectItem.setItemValue(itemValue);
            selectOneMenu.getChildren().add(uiSelectItem);
        }
        
        return selectOneMenu;
    }

    private static AjaxBehavior getOnChange(String binding) {
        final String METHODNAME = "getOnChange ";
        logger.logBegin(METHODNAME);
        AjaxBehavior ajaxBehavior = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "binding=" + binding);
            }
            ajaxBehavior = new AjaxBehavior();
            Class<?>[] argTypes = new Class<?> [1];
            argTypes[0] = String.class;
            Class<?> returnType = null;
            MethodExpression methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType,
                    argTypes);

            ajaxBehavior.addAjaxBehaviorListener(new AjaxBehaviorListenerImpl(methodExpression, methodExpression));
            ajaxBehavior.setProcess("@this");
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "ajaxBehavior.getProcess()=" + ajaxBehavior.getProcess()
                        + " ajaxBehavior.getUpdate()=" + ajaxBehavior.getUpdate());
            }
            
        } finally {
            logger.logEnd(METHODNAME);
        }
        return ajaxBehavior;
    }
    
    /**
     * Builds one MenuButton and appends it to buttonGearComponents. Items are added in a fixed
     * order: Add for top-level resources that have related resource types, Edit, Delete, then
     * either the operator items for a sub-level row with showTool, or the move items when showTool
     * is false. Each item disables itself when the resource is deleted.
     */
    protected static void renderGearMenu(
            RuleMGR ruleMGR,
            RuleDslResourceMGR ruleDslResourceMGR,
            DslResourceSelectorMGR dslResourceSelectorMGR,
            RuleDslResourceDTO ruleDslResourceDTO,
            boolean showTool,
            int sizeOfParentList, 
            int indexInParentList,
            List<UIComponent> buttonGearComponents
            ) {
        final String METHODNAME = "renderGearMenu ";
        logger.logBegin(METHODNAME);
        try {
            
            String ruleMGRName = ruleMGR.getMGRName();
            DslLevel dslLevel = ruleDslResourceDTO.getDslLevel();
            Class<?>[] argTypes = null;
            
            MenuButton menuButton = new MenuButton();
            menuButton.setStyleClass("rule-menu-button");
            UIMenuItem menuItem = null;
            MethodExpression methodExpression = null;
            String binding = null;
            argTypes = new Class<?> [1];
            argTypes[0] = String.class;
            Class<?> returnType = null;

            // Add appears only for a top-level resource whose lookup lists related resource types.
            // After the action selects this resource, the oncomplete script opens the sub-resource
            // dialog through its widget variable.
            if (dslLevel == DslLevel.TopLevel && ruleDslResourceDTO.getDslResourceLkDTO().getDslResourceRelLkDTOs().size() > 0) {
                
                menuItem = new UIMenuItem();
                binding = "#{dslResourceSelectorMGR.setCurrentRuleDslResourceByUuid('" 
                    + ruleDslResourceDTO.getUuid().toString() + "')}";
                methodExpression = getExpressionFactory().createMethodExpression(
                        getELContext(), 
                        binding, 
                        returnType,
                        argTypes);
                menuItem.setActionExpression(methodExpression);
                menuItem.setValue("Add");
                menuItem.setIcon("ui-icon ui-icon-plus");
                menuItem.setOncomplete("PF('" + dslResourceSelectorMGR.getSubDslResourceDialog().getWidgetVar() + "').show()");
                
                if (ruleDslResourceDTO.isDeleted()) {
                    menuItem.setDisabled(true);
                }
                menuButton.getChildren().add(menuItem);

            }

            String ruleDslResourceMGRName = ruleDslResourceMGR.getMGRName();
            menuItem = new UIMenuItem();

            // With a level string "L" and uuid "u1" this becomes
            // "#{ruleDslResourceMGRName.setRuleDslResourceToEdit('L', 'u1')}". The leading ":" on
            // the update target makes the client id absolute, so the edit form is re-rendered
            // before its dialog opens.
            binding = "#{" + ruleDslResourceMGRName 
                    + ".setRuleDslResourceToEdit('" 
                    + dslLevel.toString() 
                    + "', '" 
                    + ruleDslResourceDTO.getUuid().toString() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType,
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue("Edit");
            menuItem.setIcon("ui-icon ui-icon-pencil");
            menuItem.setOncomplete("PF('" + ruleDslResourceMGR.getRuleDslResourceEditForm().getWidgetVar() + "').show()");
            menuItem.setUpdate(":" + ruleDslResourceMGR.getRuleDslResourceEditForm().getClientId());
            
            if (ruleDslResourceDTO.isDeleted()) {
                menuItem.setDisabled(true);
            }
            menuButton.getChildren().add(menuItem);


            menuItem = new UIMenuItem();
            // Delete follows the same pattern as Edit. It refreshes the delete message grid so the
            // confirm dialog shows current text.
            binding = "#{" + ruleDslResourceMGRName + ".setRuleDslResourceToDelete('" 
                    + dslLevel.toString() 
                    + "', '" 
                    + ruleDslResourceDTO.getUuid().toString() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType,
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue("Delete");
            menuItem.setIcon("ui-icon ui-icon-trash");
            menuItem.setOncomplete("PF('" + ruleDslResourceMGR.getRuleDslResourceDeleteConfirmDialog().getWidgetVar() + "').show()");
            menuItem.setUpdate(":" + ruleDslResourceMGR.getRuleDslResourceDeleteMessageGrid().getClientId());
            
            if (ruleDslResourceDTO.isDeleted()) {
                menuItem.setDisabled(true);
            }
            menuButton.getChildren().add(menuItem);

            // The binding is left open after the uuid; addAndOrGroupResetMenu closes it once per
            // operator. The last row in the parent list gets its AND and OR items disabled. For
            // example, a size of 3 and an index of 2 gives true.
            if (dslLevel == DslLevel.SubLevel && showTool) {
                UISeparator uiSeparator = new UISeparator();
                menuButton.getChildren().add(uiSeparator);
                binding = "#{" + ruleMGRName + ".setPrefixSuffix('" 
                    + dslLevel.toString() 
                    + "', '" 
                    + ruleDslResourceDTO.getUuid().toString();
                addAndOrGroupResetMenu(menuButton, ruleDslResourceDTO, binding, sizeOfParentList == (indexInParentList + 1));
            }

            // Move items appear only when showTool is false, with a single separator before the
            // first one. Move Up needs index > 0, and Move Down needs index < size - 1. Size 1,
            // index 0 adds neither item and no separator; size 3, index 1 adds a separator, Up and
            // Down.
            if (!showTool) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME 
                            + "indexInParentList=" + indexInParentList 
                            + " sizeOfParentList=" + sizeOfParentList);
                }
                boolean showSeparator = false;
                if (indexInParentList > 0) {
                    UISeparator uiSeparator = new UISeparator();
                    menuButton.getChildren().add(uiSeparator);
                    showSeparator = true;
                    menuItem = new UIMenuItem();

                    binding = "#{" + ruleMGRName + ".moveRuleDslResourceDTO('" 
                        + dslLevel.toString() 
                        + "', '" 
                        + ruleDslResourceDTO.getUuid().toString() + "', 'up')}";
                    methodExpression = getExpressionFactory().createMethodExpression(
                            getELContext(), 
                            binding, 
                            returnType,
                            argTypes);
                    menuItem.setActionExpression(methodExpression);
                    menuItem.setValue("Move Up");
                    menuItem.setIcon("ui-icon ui-icon-arrowthick-1-n");

                    if (ruleDslResourceDTO.isDeleted()) {
                        menuItem.setDisabled(true);
                    }

                    menuButton.getChildren().add(menuItem);
                }

                // showSeparator stops a second separator when Move Up already added one.
                if (indexInParentList < (sizeOfParentList - 1)) {
                    if (!showSeparator) {
                        UISeparator uiSeparator = new UISeparator();
                        menuButton.getChildren().add(uiSeparator);
                    }
                    menuItem = new UIMenuItem();
                    binding = "#{" + ruleMGRName + ".moveRuleDslResourceDTO('" 
                            + dslLevel.toString() 
                            + "', '" 
                            + ruleDslResourceDTO.getUuid().toString() + "', 'down')}";
                    methodExpression = getExpressionFactory().createMethodExpression(
                            getELContext(), 
                            binding, 
                            returnType,
                            argTypes);
                    menuItem.setActionExpression(methodExpression);
                    menuItem.setValue("Move Down");
                    menuItem.setIcon("ui-icon ui-icon-arrowthick-1-s");

                    if (ruleDslResourceDTO.isDeleted()) {
                        menuItem.setDisabled(true);
                    }

                    menuButton.getChildren().add(menuItem);
                }
            }

            buttonGearComponents.add(menuButton);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Builds an icon-only button whose action calls the given binding with one String parameter.
     * The icon class becomes "ui-icon " plus iconString, and the button is disabled for a deleted
     * resource.
     */
    private static CommandButton createCommandButton(RuleDslResourceDTO ruleDslResourceDTO, String binding, String iconString) {
        final String METHODNAME = "createCommandButton ";
        logger.logBegin(METHODNAME);
        CommandButton commandButton = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME, "Creating CommandButton");
                logger.debug(METHODNAME + "binding=" + binding);
            }
            Class<?>[] argTypes = new Class<?>[1];
            argTypes[0] = String.class;
            Class<?> returnType = null;
            MethodExpression methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(),
                    binding, 
                    returnType,
                    argTypes);

            commandButton = new CommandButton();
            
            commandButton.setIcon("ui-icon " + iconString);
            commandButton.setActionExpression(methodExpression);
            commandButton.setStyleClass("rule-button");
            if (ruleDslResourceDTO.isDeleted()) {
                commandButton.setDisabled(true);
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return commandButton;
    }    

    /**
     * Adds AND, OR, "(", ")" and Reset items. Each binding is partialBinding closed with "',
     * '<code>')}", giving for example "...setPrefixSuffix('L', 'u1', '<code>')}". An operator
     * already found in the resource's suffix disables that operator and the right parenthesis. The
     * left parenthesis is never disabled here.
     */
    private static void addAndOrGroupResetMenu(
            MenuButton menuButton, RuleDslResourceDTO ruleDslResourceDTO, 
            String partialBinding, boolean disableOperators) {
        final String METHODNAME = "addAndOrGroupResetMenu ";
        logger.logBegin(METHODNAME);
        try {
            UIMenuItem menuItem = null;
            MethodExpression methodExpression = null;
            String binding = null;

            Class<?>[] argTypes = null;
            argTypes = new Class<?>[1];
            argTypes[0] = String.class;
            Class<?> returnType = null;

            String suffix = ruleDslResourceDTO.getSuffix();
            boolean disableRightParenthesis = false;

            boolean andExists = false;
            boolean orExists = false;
            // The search is a case-insensitive substring test on the suffix, so any occurrence of
            // an operator's code id counts. An empty or null suffix leaves both operators and the
            // right parenthesis enabled.
            if (!StringUtils.isEmpty(suffix)) {
                andExists = (suffix.toLowerCase().indexOf(RuleOperator.And.getCodeId().toLowerCase()) >= 0);
                orExists = (suffix.toLowerCase().indexOf(RuleOperator.Or.getCodeId().toLowerCase()) >= 0);
                if (andExists) {
                    disableRightParenthesis = true;
                }
                // The right parenthesis is disabled when the suffix already holds either operator.
                if (!disableRightParenthesis && orExists) {
                    disableRightParenthesis = true;
                }
            }

            // Create an AND handler
            menuItem = new UIMenuItem();

            binding = partialBinding + "', '" + RuleOperator.And.getCodeId() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType,
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue(RuleOperator.And.getCodeId());
            // disableOperators comes from the caller's last-row test, so AND and OR are disabled
            // on the last row even when the suffix is empty.
            menuItem.setDisabled(disableOperators || andExists);
            menuButton.getChildren().add(menuItem);

            // Create an OR handler
            menuItem = new UIMenuItem();

            binding = partialBinding + "', '" + RuleOperator.Or.getCodeId() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType,
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue(RuleOperator.Or.getCodeId());
            menuItem.setDisabled(disableOperators || orExists);
            menuButton.getChildren().add(menuItem);

            // Create an left "(" handler
            menuItem = new UIMenuItem();

            binding = partialBinding + "', '" + RuleOperator.LeftParenthesis.getCodeId() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType, 
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue(RuleOperator.LeftParenthesis.getCodeId());
            menuButton.getChildren().add(menuItem);

            // Create an right ")" handler
            menuItem = new UIMenuItem();

            binding = partialBinding + "', '" + RuleOperator.RightParenthesis.getCodeId() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    binding, 
                    returnType, 
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue(RuleOperator.RightParenthesis.getCodeId());
            menuItem.setDisabled(disableRightParenthesis);
            menuButton.getChildren().add(menuItem);

            // add a separator
            UISeparator uiSeparator = new UISeparator();
            menuButton.getChildren().add(uiSeparator);

            // Create an reset handler
            menuItem = new UIMenuItem();
            String resetParenBinding = partialBinding + "', '" + RuleOperator.Reset.getCodeId() + "')}";
            methodExpression = getExpressionFactory().createMethodExpression(
                    getELContext(), 
                    resetParenBinding, 
                    returnType, 
                    argTypes);
            menuItem.setActionExpression(methodExpression);
            menuItem.setValue(RuleOperator.Reset.getCodeId());
            menuItem.setIcon("ui-icon ui-icon-arrowreturnthick-1-w");
            menuButton.getChildren().add(menuItem);

            // For a deleted resource the whole MenuButton is disabled, including items the caller
            // added before this method.
            if (ruleDslResourceDTO.isDeleted()) {
                menuButton.setDisabled(true);
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
    
    /**
     * Width is 7 px per character plus 23 px; a length of 10 gives "width: 93px;".
     */
    private String getHtmlSelectOneStyle(int length) {
        return "width: " + ((length * 7) + 23) + "px;";
    }

    /**
     * Same as the three-argument form with no style class.
     */
    protected static HtmlOutputText getOutputText(RuleDslResourceDTO ruleDslResourceDTO, String outputText) {
        return getOutputText(ruleDslResourceDTO, outputText, null);
    }

    protected static HtmlOutputText getOutputText(RuleDslResourceDTO ruleDslResourceDTO, String outputText, String styleClass) {
        final String METHODNAME = "getOutputText ";
        HtmlOutputText htmlOutputText = null;
        try {
            htmlOutputText = new HtmlOutputText();
            htmlOutputText.setValue(outputText);
            // The deleted style takes precedence: a deleted resource always gets "rule-deleted"
            // and the given styleClass is ignored.
            if (ruleDslResourceDTO.isDeleted()) {
                htmlOutputText.setStyleClass("rule-deleted");
            } else if (!StringUtils.isEmpty(styleClass)) {
                htmlOutputText.setStyleClass(styleClass);
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return htmlOutputText;

    }
    
    /**
     * Each helper reads the FacesContext current at the time of the call, so the factory and
     * context belong to the active request.
     */
    private static ExpressionFactory getExpressionFactory() {

        return getApplication().getExpressionFactory();

    }

    private static Application getApplication() {

        return FacesContext.getCurrentInstance().getApplication();

    }

    private static ELContext getELContext() {

        return FacesContext.getCurrentInstance().getELContext();

    }
}
