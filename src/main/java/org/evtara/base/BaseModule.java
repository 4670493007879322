package org.evtara.base;

import java.beans.Introspector;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.callback.OnSavedCallback;
import org.evtara.client.support.Mts;
import org.evtara.dto.SessionDTO;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.util.ClassUtils;
import org.evtara.util.JsfUtils;
import org.evtara.util.LogUtils;
import org.evtara.util.MessageMGR;
import org.evtara.util.enumeration.SourceMethod;
import org.primefaces.context.RequestContext;
import org.primefaces.event.CloseEvent;
import org.primefaces.event.SelectEvent;

/**
 * Root of the screen managers: the DTO being edited (the parent DTO), the add, save, delete,
 * close, select and change actions with their hooks, the messages built from getMessageArgs and
 * getDeleteMessage, and the ids and widget vars that pages use. Subclasses say where a DTO is
 * found and saved.
 */
public abstract class BaseModule<DTO extends BaseDTO> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected LogUtils logger = LogUtils.getLogger(getClass());
    @Inject
    private Mts mts;
    private String baseHeader = "";
    private DTO parentDTO;
    private final List<Class<? extends BaseDTO>> onRowSelectChildClassDTOs = new ArrayList<>();
    private final List<OnSavedCallback<DTO>> onSavedCallbacks = new ArrayList<>();
    private final MessageMGR messageMGR = new MessageMGR();

    @PostConstruct
    public void postConstruct() {
        initialize();
    }

    /**
     * Sets the manager up; called once after injection.
     */
    protected void initialize() {
    }

    protected abstract DTO mgrFindByPrimaryKey(DTO baseDTO, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception;

    protected abstract List<DTO> mgrFindByQueryList(DTO baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception;

    protected abstract DTO mgrSave(DTO baseDTO) throws Exception;

    protected abstract void mgrDelete(DTO baseDTO) throws Exception;

    public abstract BaseModule getParentMGR();

    public abstract String getParentEditFormId();

    /**
     * Saves the parent DTO where this manager keeps it, without hooks or messages.
     */
    protected void saveParentDTO() throws Exception {
        setParentDTO(mgrSave(getParentDTO()));
    }

    /**
     * Deletes the parent DTO where this manager keeps it, without hooks or messages.
     */
    protected void deleteParentDTO() throws Exception {
        mgrDelete(getParentDTO());
        setParentDTO(null);
    }

    @SuppressWarnings("unchecked")
    public Class<DTO> getDtoClass() {
        return (Class<DTO>) ClassUtils.getTypeArgument(getClass(), BaseModule.class, 0);
    }

    protected DTO newDTO() throws Exception {
        return getDtoClass().getDeclaredConstructor().newInstance();
    }

    protected Object[] getMessageArgs() {
        return new Object[]{"", getBaseHeader().toLowerCase()};
    }

    protected String getDeleteMessage() {
        return "";
    }

    protected void preSave(ActionEvent actionEvent) throws Exception {
    }

    protected void postSave(ActionEvent actionEvent) throws Exception {
    }

    protected void postAdd(ActionEvent actionEvent) throws Exception {
    }

    protected void postDelete() throws Exception {
    }

    protected void postClose(CloseEvent event) {
    }

    protected void onRowSelect(SelectEvent selectEvent) throws Exception {
    }

    protected void onChange(String fieldName) throws Exception {
    }

    /**
     * Starts a new DTO for the edit dialog.
     */
    public void addMain(ActionEvent actionEvent) {
        final String METHODNAME = "addMain ";
        logger.logBegin(METHODNAME);
        try {
            setParentDTO(newDTO());
            postAdd(actionEvent);
            setNewUpdateIds();
        } catch (Exception e) {
            onExceptionMain(SourceMethod.addMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void saveMain(ActionEvent actionEvent) {
        saveMain(actionEvent, true);
    }

    /**
     * Saves the parent DTO; on success the callbacks get the stored copy, a message is shown and,
     * if hideDialog, the edit dialog is closed. A failure is shown as a message.
     */
    public void saveMain(ActionEvent actionEvent, boolean hideDialog) {
        final String METHODNAME = "saveMain ";
        logger.logBegin(METHODNAME);
        try {
            preSave(actionEvent);
            saveParentDTO();
            postSave(actionEvent);
            for (OnSavedCallback<DTO> onSavedCallback : onSavedCallbacks) {
                onSavedCallback.onSaved(getParentDTO());
            }
            messageMGR.displayInfo("saved", getMessageArgs());
            if (hideDialog) {
                execute(getEditDialogWidgetVar("edit") + ".hide()");
            }
        } catch (Exception e) {
            onExceptionMain(SourceMethod.saveMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Chooses the DTO that the delete confirmation asks about.
     */
    public void onDeleteSelectMain(DTO baseDTO) {
        setParentDTO(baseDTO);
    }

    public void deleteMain(ActionEvent actionEvent) {
        final String METHODNAME = "deleteMain ";
        logger.logBegin(METHODNAME);
        try {
            Object[] args = new Object[]{getDeleteMessage(), getBaseHeader().toLowerCase()};
            deleteParentDTO();
            postDelete();
            messageMGR.displayInfo("deleted", args);
            execute(getDeleteDialogWidgetVar() + ".hide()");
            execute(getEditDialogWidgetVar("edit") + ".hide()");
        } catch (Exception e) {
            onExceptionMain(SourceMethod.deleteMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void closeMain(CloseEvent event) {
        final String METHODNAME = "closeMain ";
        logger.logBegin(METHODNAME);
        try {
            postClose(event);
        } catch (Exception e) {
            onExceptionMain(SourceMethod.closeMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * The DTO to edit for the selected row: the row itself unless the manager reads it again.
     */
    protected DTO loadSelectedDTO(DTO selected) throws Exception {
        return selected;
    }

    public void onRowSelectMain(SelectEvent selectEvent) {
        final String METHODNAME = "onRowSelectMain ";
        logger.logBegin(METHODNAME);
        try {
            @SuppressWarnings("unchecked")
            DTO selected = (DTO) selectEvent.getObject();
            setParentDTO(loadSelectedDTO(selected));
            onRowSelect(selectEvent);
        } catch (Exception e) {
            onExceptionMain(SourceMethod.onRowSelectMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * The entry point of the pages' change events; fieldName names the changed input.
     */
    public void onChangeMain(String fieldName) {
        final String METHODNAME = "onChangeMain ";
        logger.logBegin(METHODNAME);
        try {
            onChange(fieldName);
        } catch (Exception e) {
            onExceptionMain(SourceMethod.onChangeMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void onExceptionMain(SourceMethod sourceMethod, Exception e) {
        onExceptionMain(sourceMethod.toString(), e);
    }

    public void onExceptionMain(String methodName, Exception e) {
        logger.error(methodName, "failed");
        DefaultExceptionHandler.handleException(e, getClass());
    }

    /**
     * Adds a new child of the named DTO class to the parent DTO, for rows that a page edits in
     * place; they are saved with the parent.
     */
    public void addChildDTO(String childClassName) {
        try {
            getParentDTO().addOrUpdateChildDTO((BaseDTO) Class.forName(childClassName).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            onExceptionMain("addChildDTO ", e);
        }
    }

    public void registerOnSavedCallback(OnSavedCallback<DTO> onSavedCallback) {
        onSavedCallbacks.add(onSavedCallback);
    }

    public void addOnRowSelectChildClassDTO(Class<? extends BaseDTO> childClassDTO) {
        onRowSelectChildClassDTOs.add(childClassDTO);
    }

    public List<Class<? extends BaseDTO>> getOnRowSelectChildClassDTOs() {
        return onRowSelectChildClassDTOs;
    }

    public DTO getParentDTO() {
        return parentDTO;
    }

    public void setParentDTO(DTO parentDTO) {
        this.parentDTO = parentDTO;
    }

    public String getBaseHeader() {
        return baseHeader;
    }

    public void setBaseHeader(String baseHeader) {
        this.baseHeader = baseHeader;
    }

    public Mts getMts() {
        return mts;
    }

    public SessionDTO getSessionDTO() {
        return mts.getSessionDTO();
    }

    public MessageMGR getMessageMGR() {
        return messageMGR;
    }

    /**
     * The EL name of the bean: its @Named class's simple name, decapitalized.
     */
    public String getMGRName() {
        Class<?> namedClass = getClass();
        while (namedClass.getSuperclass() != null && !namedClass.isAnnotationPresent(Named.class)) {
            namedClass = namedClass.getSuperclass();
        }
        return Introspector.decapitalize(namedClass.getSimpleName());
    }

    public String getEditDialogWidgetVar(String mode) {
        return getMGRName() + "EditDialogVar";
    }

    public String getDeleteDialogWidgetVar() {
        return getMGRName() + "DeleteDialogVar";
    }

    public String getEditFormId() {
        return getMGRName() + "EditForm";
    }

    /**
     * Queues the components with the given client ids for update by the current ajax request.
     */
    public void setUpdateIds(String methodName, String... clientIds) {
        logger.debug(methodName, "update ", Arrays.toString(clientIds));
        JsfUtils.setUpdateIds(methodName, clientIds);
    }

    public void setNewUpdateIds() {
        setUpdateIds("setNewUpdateIds ", getEditFormId());
    }

    /**
     * Runs the script on the page when the current request is an ajax request.
     */
    protected void execute(String script) {
        RequestContext requestContext = RequestContext.getCurrentInstance();
        if (requestContext != null) {
            requestContext.execute(script);
        }
    }
}
