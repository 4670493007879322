package org.evtara.util.cda;

import java.util.Date;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.evtara.cda.util.ActRelationshipUtils;
import org.evtara.cda.util.ClinicalDocumentUtils;
import org.evtara.cda.util.ClinicalStatementUtils;
import org.evtara.cda.util.SectionUtils;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.evtara.enumeration.ClassType;
import org.evtara.util.DateUtils;
import org.evtara.util.LogUtils;
import org.openhealthtools.mdht.uml.cda.Act;
import org.openhealthtools.mdht.uml.cda.AssignedAuthor;
import org.openhealthtools.mdht.uml.cda.AssignedCustodian;
import org.openhealthtools.mdht.uml.cda.Author;
import org.openhealthtools.mdht.uml.cda.CDAFactory;
import org.openhealthtools.mdht.uml.cda.ClinicalDocument;
import org.openhealthtools.mdht.uml.cda.ClinicalStatement;
import org.openhealthtools.mdht.uml.cda.Component4;
import org.openhealthtools.mdht.uml.cda.Custodian;
import org.openhealthtools.mdht.uml.cda.CustodianOrganization;
import org.openhealthtools.mdht.uml.cda.DocumentationOf;
import org.openhealthtools.mdht.uml.cda.Entry;
import org.openhealthtools.mdht.uml.cda.EntryRelationship;
import org.openhealthtools.mdht.uml.cda.InfrastructureRootTypeId;
import org.openhealthtools.mdht.uml.cda.Observation;
import org.openhealthtools.mdht.uml.cda.Organizer;
import org.openhealthtools.mdht.uml.cda.PatientRole;
import org.openhealthtools.mdht.uml.cda.Person;
import org.openhealthtools.mdht.uml.cda.RecordTarget;
import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.cda.ServiceEvent;
import org.openhealthtools.mdht.uml.hl7.datatypes.DatatypesFactory;
import org.openhealthtools.mdht.uml.hl7.datatypes.II;
import org.openhealthtools.mdht.uml.hl7.datatypes.IVL_TS;
import org.openhealthtools.mdht.uml.hl7.datatypes.PN;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;
import org.openhealthtools.mdht.uml.hl7.vocab.ActClassObservation;
import org.openhealthtools.mdht.uml.hl7.vocab.ActMood;
import org.openhealthtools.mdht.uml.hl7.vocab.x_ActClassDocumentEntryAct;
import org.openhealthtools.mdht.uml.hl7.vocab.x_ActClassDocumentEntryOrganizer;
import org.openhealthtools.mdht.uml.hl7.vocab.x_ActMoodDocumentObservation;
import org.openhealthtools.mdht.uml.hl7.vocab.x_ActRelationshipEntryRelationship;
import org.openhealthtools.mdht.uml.hl7.vocab.x_DocumentActMood;

/**
 * Builds and edits CDA documents for the document screens: a new document per CDA type (CCDA,
 * C32, consent), each a minimal header with its type's template ids and no body yet, and the
 * sections, entries and nested entry relationships or components made from template identifiers.
 * Every new part carries the template's root as template id and a new UUID as id.
 */
@ApplicationScoped
public class CdaUtils {

    private static final LogUtils logger = LogUtils.getLogger(CdaUtils.class);

    private static final String HL7_TYPE_ID_ROOT = "2.16.840.1.113883.1.3";
    private static final String HL7_TYPE_ID_EXTENSION = "POCD_HD000040";
    private static final String US_REALM_HEADER_TEMPLATE_ID = "2.16.840.1.113883.10.20.22.1.1";
    private static final String CCD_TEMPLATE_ID = "2.16.840.1.113883.10.20.22.1.2";
    private static final String C32_TEMPLATE_ID = "2.16.840.1.113883.3.88.11.32.1";
    private static final String LOINC = "2.16.840.1.113883.6.1";
    private static final String CONFIDENTIALITY = "2.16.840.1.113883.5.25";
    private static final String SUMMARIZATION_OF_EPISODE_NOTE = "34133-9";
    private static final String TS_PATTERN = "yyyyMMddHHmmssZ";

    /**
     * A new C-CDA continuity of care document: US realm header and CCD template ids.
     */
    public ClinicalDocument getConsolClinicalDocument(SessionDTO sessionDTO) {
        ClinicalDocument result = getClinicalDocument(sessionDTO, "Continuity of Care Document");
        result.getRealmCodes().add(DatatypesFactory.eINSTANCE.createCS("US"));
        result.getTemplateIds().add(DatatypesFactory.eINSTANCE.createII(US_REALM_HEADER_TEMPLATE_ID));
        result.getTemplateIds().add(DatatypesFactory.eINSTANCE.createII(CCD_TEMPLATE_ID));
        result.setCode(DatatypesFactory.eINSTANCE.createCE(SUMMARIZATION_OF_EPISODE_NOTE, LOINC, "LOINC",
                "Summarization of Episode Note"));
        result.getDocumentationOfs().add(getDocumentationOf(result.getEffectiveTime().getValue()));
        return result;
    }

    /**
     * A new HITSP C32 summary document.
     */
    public ClinicalDocument getC32ClinicalDocument(SessionDTO sessionDTO) {
        ClinicalDocument result = getClinicalDocument(sessionDTO, "C32 Summary Document");
        result.getTemplateIds().add(DatatypesFactory.eINSTANCE.createII(C32_TEMPLATE_ID));
        result.setCode(DatatypesFactory.eINSTANCE.createCE(SUMMARIZATION_OF_EPISODE_NOTE, LOINC, "LOINC",
                "Summarization of Episode Note"));
        result.getDocumentationOfs().add(getDocumentationOf(result.getEffectiveTime().getValue()));
        return result;
    }

    /**
     * A new consent document titled "Consent" (see ClinicalDocumentUtils for the form). It has one
     * documentationOf/serviceEvent whose code is empty, for the user to pick a withheld code.
     */
    public ClinicalDocument getConsentClinicalDocument(SessionDTO sessionDTO) {
        ClinicalDocument result = getClinicalDocument(sessionDTO, "Consent");
        result.getTemplateIds().add(DatatypesFactory.eINSTANCE.createII(ClinicalDocumentUtils.CONSENT_TEMPLATE_ID));
        result.setCode(DatatypesFactory.eINSTANCE.createCE(ClinicalDocumentUtils.CONSENT_DOCUMENT_CODE, LOINC, "LOINC",
                "Privacy Policy Acknowledgment Document"));
        DocumentationOf documentationOf = CDAFactory.eINSTANCE.createDocumentationOf();
        ServiceEvent serviceEvent = CDAFactory.eINSTANCE.createServiceEvent();
        serviceEvent.setCode(DatatypesFactory.eINSTANCE.createCE());
        documentationOf.setServiceEvent(serviceEvent);
        result.getDocumentationOfs().add(documentationOf);
        return result;
    }

    /**
     * Adds a section made from a template of class type Section to the document's body (the body
     * is made when missing). Its title is the template's assigning authority name and its code is
     * empty, for the user to pick.
     */
    public Section addSectionToClinicalDocument(TemplateIdentifierDTO templateIdentifierDTO,
            ClinicalDocument clinicalDocument, SessionDTO sessionDTO) {
        final String METHODNAME = "addSectionToClinicalDocument ";
        if (templateIdentifierDTO.getClassType() != ClassType.Section) {
            throw new IllegalArgumentException("The template " + templateIdentifierDTO.getRoot() + " has the class type "
                    + templateIdentifierDTO.getClassType() + "; only a template of class type Section can be added as a"
                    + " section.");
        }
        Section result = CDAFactory.eINSTANCE.createSection();
        result.getTemplateIds().add(getTemplateId(templateIdentifierDTO));
        result.setId(getNewId());
        result.setCode(DatatypesFactory.eINSTANCE.createCE());
        result.setTitle(DatatypesFactory.eINSTANCE.createST(templateIdentifierDTO.getAssigningAuthorityName() != null
                ? templateIdentifierDTO.getAssigningAuthorityName() : ""));
        clinicalDocument.addSection(result);
        logger.debug(METHODNAME, "added section ", templateIdentifierDTO.getRoot(), " for ",
                (sessionDTO != null ? sessionDTO.getUserName() : null));
        return result;
    }

    /**
     * Adds an entry holding a new clinical statement made from the template to the section.
     */
    public ActRelationship addEntryToSection(TemplateIdentifierDTO templateIdentifierDTO, Section section) {
        Entry result = CDAFactory.eINSTANCE.createEntry();
        setClinicalStatement(result, getClinicalStatement(templateIdentifierDTO));
        section.getEntries().add(result);
        return result;
    }

    /**
     * Adds a new clinical statement made from the template under the clinical statement of the
     * parent relationship: as a component when that statement is an organizer, otherwise as an
     * entry relationship of type COMP.
     */
    public ActRelationship addActRelationshipToClinicalStatement(TemplateIdentifierDTO templateIdentifierDTO,
            ActRelationship parentActRelationship, SessionDTO sessionDTO) {
        final String METHODNAME = "addActRelationshipToClinicalStatement ";
        ActRelationship result;
        ClinicalStatement parentClinicalStatement = ActRelationshipUtils.getClinicalStatement(parentActRelationship);
        if (parentClinicalStatement == null) {
            throw new IllegalArgumentException("The selected " + ActRelationshipUtils.getTitle(parentActRelationship)
                    + " holds no clinical statement to add to.");
        }
        ClinicalStatement clinicalStatement = getClinicalStatement(templateIdentifierDTO);
        if (ClinicalStatementUtils.isOrganizer(parentClinicalStatement)) {
            Component4 component = CDAFactory.eINSTANCE.createComponent4();
            setClinicalStatement(component, clinicalStatement);
            ((Organizer) parentClinicalStatement).getComponents().add(component);
            result = component;
        } else {
            EntryRelationship entryRelationship = CDAFactory.eINSTANCE.createEntryRelationship();
            entryRelationship.setTypeCode(x_ActRelationshipEntryRelationship.COMP);
            setClinicalStatement(entryRelationship, clinicalStatement);
            ClinicalStatementUtils.getEntryRelationships(parentClinicalStatement).add(entryRelationship);
            result = entryRelationship;
        }
        logger.debug(METHODNAME, "added ", result.eClass().getName(), " ", templateIdentifierDTO.getRoot(), " for ",
                (sessionDTO != null ? sessionDTO.getUserName() : null));
        return result;
    }

    /**
     * Removes the section, with the component that holds it, from the document body or from its
     * parent section.
     */
    public void removeSectionFromClinicalDocument(Section section, ClinicalDocument clinicalDocument) {
        final String METHODNAME = "removeSectionFromClinicalDocument ";
        if (section.getClinicalDocument() != clinicalDocument) {
            logger.warn(METHODNAME, "the section is not part of the given document: ", SectionUtils.getTitle(section, false));
        }
        EObject component = section.eContainer();
        if (component != null) {
            EcoreUtil.remove(component);
        }
    }

    public void removeEntryFromSection(Entry entry, Section section) {
        section.getEntries().remove(entry);
    }

    /**
     * Removes a nested entry relationship or component from the clinical statement of its parent.
     */
    public void removeActRelationshipFromActRelationship(ActRelationship actRelationship,
            ActRelationship parentActRelationship) {
        ClinicalStatement parentClinicalStatement = ActRelationshipUtils.getClinicalStatement(parentActRelationship);
        if (actRelationship instanceof Component4 && parentClinicalStatement instanceof Organizer) {
            ((Organizer) parentClinicalStatement).getComponents().remove(actRelationship);
        } else {
            ClinicalStatementUtils.getEntryRelationships(parentClinicalStatement).remove(actRelationship);
        }
    }

    public String getSectionTitle(Section section, boolean includeCode) {
        return SectionUtils.getTitle(section, includeCode);
    }

    /**
     * The header every new document shares: type id, id, title, effective time (now),
     * confidentiality N, language en-US, a record target with a new patient id, the signed-in user
     * as author and a custodian organization with a new id.
     */
    private ClinicalDocument getClinicalDocument(SessionDTO sessionDTO, String title) {
        String now = DateUtils.getFormattedDate(new Date(), TS_PATTERN);
        ClinicalDocument result = CDAFactory.eINSTANCE.createClinicalDocument();
        InfrastructureRootTypeId typeId = CDAFactory.eINSTANCE.createInfrastructureRootTypeId();
        typeId.setRoot(HL7_TYPE_ID_ROOT);
        typeId.setExtension(HL7_TYPE_ID_EXTENSION);
        result.setTypeId(typeId);
        result.setId(getNewId());
        result.setTitle(DatatypesFactory.eINSTANCE.createST(title));
        result.setEffectiveTime(DatatypesFactory.eINSTANCE.createTS(now));
        result.setConfidentialityCode(DatatypesFactory.eINSTANCE.createCE("N", CONFIDENTIALITY));
        result.setLanguageCode(DatatypesFactory.eINSTANCE.createCS("en-US"));

        RecordTarget recordTarget = CDAFactory.eINSTANCE.createRecordTarget();
        PatientRole patientRole = CDAFactory.eINSTANCE.createPatientRole();
        patientRole.getIds().add(getNewId());
        recordTarget.setPatientRole(patientRole);
        result.getRecordTargets().add(recordTarget);

        Author author = CDAFactory.eINSTANCE.createAuthor();
        author.setTime(DatatypesFactory.eINSTANCE.createTS(now));
        AssignedAuthor assignedAuthor = CDAFactory.eINSTANCE.createAssignedAuthor();
        assignedAuthor.getIds().add(sessionDTO != null && sessionDTO.getUserId() != null
                ? DatatypesFactory.eINSTANCE.createII(sessionDTO.getUserId()) : getNewId());
        if (sessionDTO != null && sessionDTO.getUserName() != null) {
            Person person = CDAFactory.eINSTANCE.createPerson();
            PN name = DatatypesFactory.eINSTANCE.createPN();
            name.addText(sessionDTO.getUserName());
            person.getNames().add(name);
            assignedAuthor.setAssignedPerson(person);
        }
        author.setAssignedAuthor(assignedAuthor);
        result.getAuthors().add(author);

        Custodian custodian = CDAFactory.eINSTANCE.createCustodian();
        AssignedCustodian assignedCustodian = CDAFactory.eINSTANCE.createAssignedCustodian();
        CustodianOrganization custodianOrganization = CDAFactory.eINSTANCE.createCustodianOrganization();
        custodianOrganization.getIds().add(getNewId());
        assignedCustodian.setRepresentedCustodianOrganization(custodianOrganization);
        custodian.setAssignedCustodian(assignedCustodian);
        result.setCustodian(custodian);
        return result;
    }

    /**
     * The documented care event of a summary document, from and to the given time.
     */
    private DocumentationOf getDocumentationOf(String time) {
        DocumentationOf result = CDAFactory.eINSTANCE.createDocumentationOf();
        ServiceEvent serviceEvent = CDAFactory.eINSTANCE.createServiceEvent();
        IVL_TS effectiveTime = DatatypesFactory.eINSTANCE.createIVL_TS(time, time);
        serviceEvent.setEffectiveTime(effectiveTime);
        result.setServiceEvent(serviceEvent);
        return result;
    }

    /**
     * A new act, observation or organizer, by the template's class type, with the template id, a
     * new id and an empty code for the user to pick. Class type Entry gives an act; a class type
     * without a clinical statement class (ClinicalDocument, ClinicalStatement, Section) is refused.
     */
    private ClinicalStatement getClinicalStatement(TemplateIdentifierDTO templateIdentifierDTO) {
        ClinicalStatement result;
        ClassType classType = templateIdentifierDTO.getClassType();
        if (classType == ClassType.Act || classType == ClassType.Entry) {
            Act act = CDAFactory.eINSTANCE.createAct();
            act.setClassCode(x_ActClassDocumentEntryAct.ACT);
            act.setMoodCode(x_DocumentActMood.EVN);
            act.setCode(DatatypesFactory.eINSTANCE.createCD());
            result = act;
        } else if (classType == ClassType.Observation) {
            Observation observation = CDAFactory.eINSTANCE.createObservation();
            observation.setClassCode(ActClassObservation.OBS);
            observation.setMoodCode(x_ActMoodDocumentObservation.EVN);
            observation.setCode(DatatypesFactory.eINSTANCE.createCD());
            result = observation;
        } else if (classType == ClassType.Organizer) {
            Organizer organizer = CDAFactory.eINSTANCE.createOrganizer();
            organizer.setClassCode(x_ActClassDocumentEntryOrganizer.CLUSTER);
            organizer.setMoodCode(ActMood.EVN);
            organizer.setCode(DatatypesFactory.eINSTANCE.createCD());
            organizer.setStatusCode(DatatypesFactory.eINSTANCE.createCS("completed"));
            result = organizer;
        } else {
            throw new IllegalArgumentException("The template " + templateIdentifierDTO.getRoot() + " has the class type "
                    + classType + ", for which no CDA entry can be made; an entry needs the class type Act, Entry,"
                    + " Observation or Organizer.");
        }
        result.getTemplateIds().add(getTemplateId(templateIdentifierDTO));
        ClinicalStatementUtils.getIds(result).add(getNewId());
        return result;
    }

    /**
     * Puts the statement into the relationship's slot of the statement's kind ("act",
     * "observation", "organizer" ...).
     */
    private void setClinicalStatement(ActRelationship actRelationship, ClinicalStatement clinicalStatement) {
        String className = clinicalStatement.eClass().getName();
        String featureName = Character.toLowerCase(className.charAt(0)) + className.substring(1);
        actRelationship.eSet(actRelationship.eClass().getEStructuralFeature(featureName), clinicalStatement);
    }

    private II getTemplateId(TemplateIdentifierDTO templateIdentifierDTO) {
        II result = DatatypesFactory.eINSTANCE.createII(templateIdentifierDTO.getRoot());
        if (templateIdentifierDTO.getAssigningAuthorityName() != null) {
            result.setAssigningAuthorityName(templateIdentifierDTO.getAssigningAuthorityName());
        }
        return result;
    }

    private II getNewId() {
        return DatatypesFactory.eINSTANCE.createII(UUID.randomUUID().toString());
    }
}
