/*
 * View-scoped parent manager for DSL resources that wires a search form, an initial FindAll query
 * and a result list, and registers child managers for related resources and for variables. It
 * keeps a pick list of rule flow groups for the selected resource, rebuilt on row select, on add
 * and when the version changes, and writes transfers back into the resource's flow group links
 * through DslResourceMGRUtils. A version change on a new resource also pushes the new version down
 * to its related sub-level resources. export streams the DSL produced for the current search
 * criteria as a download named with a timestamp.
 */
package org.evtara.section.rule.dslresource;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.view.ViewScoped;
import javax.faces.event.ActionEvent;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseParentMGR;
import org.evtara.client.support.DslResourceLkMGRClient;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.handlers.DefaultExceptionHandler;
import org.evtara.lookup.DslResourceLkDTOList;
import org.evtara.lookup.RuleFlowGroupLkDTOList;
import org.evtara.util.JsfUtils;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.TransferEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.DualListModel;
import org.primefaces.model.StreamedContent;

@Named
@ViewScoped
public class DslResourceMGR extends BaseParentMGR<DslResourceLkDTO, DslResourceLkMGRClient> {

    @Inject
    private DslResourceRelMGR dslResourceRelMGR;
    @Inject
    private TopDslResourceVarMGR topDslResourceVarMGR;
    @Inject
    private DslResourceSearchForm dslResourceSearchForm;
    @Inject
    private DslResourceLkDTOList dslResourceLkDTOList;
    @Inject
    private RuleFlowGroupLkDTOList ruleFlowGroupLkDTOList;
    /**
     * Source side holds groups offered for the resource's version and not yet linked, target side
     * holds linked groups; prepareRuleFlowGroupPickList replaces the whole model.
     */
    private DualListModel<RuleFlowGroupLkDTO> ruleFlowGroups;

    @Override
    protected void initialize() {
        final String METHODNAME = "initialize ";
        logger.logBegin(METHODNAME);
        try {
            setSearchForm(dslResourceSearchForm);
            setInitialQueryClass("FindAll");
            setAssociatedList(dslResourceLkDTOList);

            // Register child MGRs (pass the query class and the instance of the child MGR)
            registerChild(DslResourceRelLkDTO.ByParentDslResourceId.class, dslResourceRelMGR);
            registerChild(DslResourceVarLkDTO.ByDslResourceId.class, topDslResourceVarMGR);
            setBaseHeader("DSL Resource");
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    @Override
    protected void onRowSelect(SelectEvent selectEvent) throws Exception {
        final String METHODNAME = "onRowSelect ";
        logger.logBegin(METHODNAME);
        try {
            prepareRuleFlowGroupPickList();
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    @Override
    protected void onChange(String fieldName) throws Exception {
        final String METHODNAME = "onChange ";
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "fieldName=" + fieldName);
        }

        // The order matters: the pick list is rebuilt first, which clears a new resource's links
        // for the old version, then sub-level versions are aligned, then editable component state
        // is reset.
        if (fieldName.equalsIgnoreCase("version")) {
            prepareRuleFlowGroupPickList();
            synchronizeCdsVersionDTO();
            JsfUtils.resetEditableValueHolder();
        }

    }

    @Override
    protected void postAdd(ActionEvent actionEvent) throws Exception {
        // A new resource starts at top level; because it is new, building the pick list also
        // empties its flow group links.
        getParentDTO().setDslLevel(DslLevel.TopLevel);
        prepareRuleFlowGroupPickList();
    }

    @Override
    protected Object[] getMessageArgs() {
        DslResourceLkDTO dslResourceLkDTO = getParentDTO();
        // The resource name is the single message argument.
        return new Object[]{dslResourceLkDTO.getDslResourceName()};
    }

    public StreamedContent export() {
        final String METHODNAME = "export ";
        DefaultStreamedContent content = null;
        try {
            // The current search criteria are sent with the query name ByGeneralProperties; any
            // failure is passed to DefaultExceptionHandler and the method returns null.
            byte[] byteArray = getMtsMgr().exportDsl(dslResourceSearchForm.getSearchCriteriaDTO(), "ByGeneralProperties", getSessionDTO());
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "byteArray.length=" + byteArray.length);
            }
            String dslFileName = "dslFileName.dsl";
            // cut at the first '.' so a date time suffix and the extension can be appended
            int extPos = dslFileName.indexOf(".");
            if (extPos >= 0) {
                dslFileName = dslFileName.substring(0, extPos);
            }
            // The base name has its extension cut at index 11, so the result has the form
            // dslFileName-yyyyMMdd-HHmmss.dsl in the server's default time zone.
            dslFileName = String.format(dslFileName + "-%s.dsl", (new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Timestamp((new Date()).getTime()))));
            content = new DefaultStreamedContent(new ByteArrayInputStream(byteArray), "application/text", dslFileName);
        } catch (Exception e) {
            DefaultExceptionHandler.handleException(e, getClass());
        } finally {
            logger.logEnd(METHODNAME);
        }
        return content;
    }

    /**
     * @return the ruleFlowGroups
     */
    public DualListModel<RuleFlowGroupLkDTO> getRuleFlowGroups() {
        return ruleFlowGroups;
    }

    /**
     * @param ruleFlowGroups the ruleFlowGroups to set
     */
    public void setRuleFlowGroups(DualListModel<RuleFlowGroupLkDTO> ruleFlowGroups) {
        this.ruleFlowGroups = ruleFlowGroups;
    }

    private void prepareRuleFlowGroupPickList() {
        // Refresh is always true here, so a new resource loses its links each time the list is
        // rebuilt.
        ruleFlowGroups = DslResourceMGRUtils.getRuleFlowGroupPickList(getParentDTO(), ruleFlowGroupLkDTOList, true);
    }

    public void onPickListTransfer(TransferEvent transferEvent) {
        final String METHODNAME = "onPickListTransfer ";
        try {
            // Exceptions from the transfer go to onExceptionMain instead of propagating to the
            // page.
            DslResourceMGRUtils.onPickListTransfer(getParentDTO(), transferEvent);
        } catch (Exception ex) {
            onExceptionMain(METHODNAME, ex);
        }
    }

    /**
     * Only a new top-level resource is synchronised; each related sub-level resource with a
     * different version id gets the top-level version and an empty flow group list, since its
     * groups were chosen under the other version. If either version is null the sub-level resource
     * is left unchanged.
     */
    private void synchronizeCdsVersionDTO() {
        final String METHODNAME = "synchronizeCdsVersionDTO ";
        try {
            DslResourceLkDTO topLevelDslResourceLkDTO = getParentDTO();
            if (topLevelDslResourceLkDTO.isNew()) {
                CdsVersionDTO topLevelCdsVersionDTO = topLevelDslResourceLkDTO.getCdsVersionDTO();
                List<DslResourceRelLkDTO> dslResourceRelLkDTOs = topLevelDslResourceLkDTO.getDslResourceRelLkDTOs();
                for (DslResourceRelLkDTO dslResourceRelLkDTO : dslResourceRelLkDTOs) {
                    DslResourceLkDTO subLevelDslResourceLkDTO = dslResourceRelLkDTO.getDslResourceLkDTO();
                    if (subLevelDslResourceLkDTO != null) {
                        CdsVersionDTO subLevelCdsVersionDTO = subLevelDslResourceLkDTO.getCdsVersionDTO();
                        if (topLevelCdsVersionDTO != null
                                && subLevelCdsVersionDTO != null
                                && ! topLevelCdsVersionDTO.getVersionId().equals(subLevelCdsVersionDTO.getVersionId())) {
                            subLevelDslResourceLkDTO.setCdsVersionDTO(topLevelCdsVersionDTO);
                            subLevelDslResourceLkDTO.setDslResourceFlowGroupLkDTOs(new ArrayList<>());
                        }
                    }
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
}
