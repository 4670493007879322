/*
 * Stand-in for the CDS service, a server of the product's maker that can't be had. JDK only:
 *
 *   java stubs/CdsService.java [port]      (default port 8099, context path /cds)
 *
 * It listens on localhost and prints "CdsService listening on http://localhost:PORT/cds" once it
 * takes requests (port 0 picks a free port). Every answer is computed from the documents received.
 *
 * Request: POST /cds, an XML body
 *   <cdsRequest>
 *     <document cdaId="..." consent="true|false">base64 of the CDA XML</document> ...
 *   </cdsRequest>
 *
 * Work:
 * - Each clinical statement of a clinical (non-consent) document is found under an entry, an
 *   entryRelationship or an organizer's component. Its id is the first id element's @root, or
 *   "@root^@extension" when it has an extension; its codes are code/@code, value/@code and
 *   consumable/manufacturedProduct/manufacturedMaterial/code/@code.
 * - The vMR input lists these statements (cdsInput/vmrInput/clinicalStatement with cdaId, id, type
 *   and its code elements).
 * - Each statement is classified by the code table beside this file (cds-codes.properties,
 *   "code=classification[,classification...]"): the classifications of all its codes, in order,
 *   without repeats.
 * - The vMR output (cdsOutput/vmrOutput/clinicalStatement[@id]/classification) holds one
 *   clinical statement per statement id.
 * - Consent form: a consent document lists the codes it withholds as
 *   ClinicalDocument/documentationOf/serviceEvent/code/@code, one per documentationOf. Each
 *   clinical document gets a redacted copy without the entries (top-level entry elements) that
 *   hold a statement classified with a withheld code. The section narrative is left as it is.
 *
 * Answer: 200 with
 *   <diagnosticResponse>
 *     <cdsInputPayload>base64 vMR input</cdsInputPayload>
 *     <cdsOutputPayload>base64 vMR output</cdsOutputPayload>
 *     <redactedOutputPayload>base64 redacted CDA</redactedOutputPayload> ... (one per clinical document)
 *   </diagnosticResponse>
 * A bad request gets 400 with a plain text message, another method than POST 405.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CdsService {

    private static final Set<String> CLINICAL_STATEMENTS = Set.of("observation", "act", "substanceAdministration",
            "supply", "encounter", "procedure", "organizer", "observationMedia", "regionOfInterest");

    private final Map<String, List<String>> codeTable;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path source = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/CdsService.java"));
        CdsService cdsService = new CdsService(source.toAbsolutePath().resolveSibling("cds-codes.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cds", cdsService::handle);
        server.start();
        System.out.println("CdsService listening on http://localhost:" + server.getAddress().getPort() + "/cds");
    }

    private CdsService(Path codeTableFile) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(codeTableFile, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        codeTable = new LinkedHashMap<>();
        for (String code : properties.stringPropertyNames()) {
            List<String> classifications = new ArrayList<>();
            for (String classification : properties.getProperty(code).split(",")) {
                if (!classification.isBlank()) {
                    classifications.add(classification.trim());
                }
            }
            codeTable.put(code, classifications);
        }
        System.out.println("CdsService code table " + codeTableFile + ": " + codeTable.size() + " codes");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Use POST with a cdsRequest XML body.");
                return;
            }
            byte[] answer;
            try (InputStream inputStream = exchange.getRequestBody()) {
                answer = answer(inputStream.readAllBytes());
            } catch (BadRequestException e) {
                System.out.println("CdsService bad request: " + e.getMessage());
                send(exchange, 400, "text/plain", e.getMessage());
                return;
            }
            send(exchange, 200, "application/xml", answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "CdsService failed: " + e);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    private byte[] answer(byte[] body) throws Exception {
        Document request = parse(body, "The request");
        if (!"cdsRequest".equals(request.getDocumentElement().getLocalName())) {
            throw new BadRequestException("The request's root element must be cdsRequest, not "
                    + request.getDocumentElement().getLocalName() + ".");
        }
        List<Element> documentElements = getChildren(request.getDocumentElement(), "document");
        if (documentElements.isEmpty()) {
            throw new BadRequestException("The request lists no document.");
        }
        Map<String, Document> clinicalDocuments = new LinkedHashMap<>();
        Set<String> withheldCodes = new LinkedHashSet<>();
        for (Element documentElement : documentElements) {
            String cdaId = documentElement.getAttribute("cdaId");
            if (cdaId.isEmpty()) {
                throw new BadRequestException("A document has no cdaId.");
            }
            byte[] cda;
            try {
                cda = Base64.getMimeDecoder().decode(documentElement.getTextContent().trim());
            } catch (IllegalArgumentException e) {
                throw new BadRequestException("Document " + cdaId + " is not base64: " + e.getMessage());
            }
            Document clinicalDocument = parse(cda, "Document " + cdaId);
            if (!"ClinicalDocument".equals(clinicalDocument.getDocumentElement().getLocalName())) {
                throw new BadRequestException("Document " + cdaId + " is not a CDA: its root element is "
                        + clinicalDocument.getDocumentElement().getLocalName() + ".");
            }
            if ("true".equals(documentElement.getAttribute("consent"))) {
                withheldCodes.addAll(getWithheldCodes(clinicalDocument));
            } else {
                clinicalDocuments.put(cdaId, clinicalDocument);
            }
        }

        Document cdsInput = newDocument();
        Element vmrInput = append(append(cdsInput, "cdsInput"), "vmrInput");
        Document cdsOutput = newDocument();
        Element vmrOutput = append(append(cdsOutput, "cdsOutput"), "vmrOutput");
        Map<String, Element> outputStatements = new LinkedHashMap<>();
        List<String> redactedPayloads = new ArrayList<>();
        for (Map.Entry<String, Document> entry : clinicalDocuments.entrySet()) {
            Set<Element> withheldEntries = new LinkedHashSet<>();
            for (Element actRelationship : getActRelationships(entry.getValue())) {
                Element clinicalStatement = getClinicalStatement(actRelationship);
                if (clinicalStatement == null) {
                    continue;
                }
                String id = getId(clinicalStatement);
                List<Element> codes = getCodes(clinicalStatement);
                Set<String> classifications = new LinkedHashSet<>();
                for (Element code : codes) {
                    classifications.addAll(codeTable.getOrDefault(code.getAttribute("code"), List.of()));
                }
                if (id != null) {
                    Element inputStatement = append(vmrInput, "clinicalStatement");
                    inputStatement.setAttribute("cdaId", entry.getKey());
                    inputStatement.setAttribute("id", id);
                    inputStatement.setAttribute("type", clinicalStatement.getLocalName());
                    for (Element code : codes) {
                        Element inputCode = append(inputStatement, "code");
                        inputCode.setAttribute("code", code.getAttribute("code"));
                        if (code.hasAttribute("codeSystem")) {
                            inputCode.setAttribute("codeSystem", code.getAttribute("codeSystem"));
                        }
                    }
                    Element outputStatement = outputStatements.get(id);
                    if (outputStatement == null) {
                        outputStatement = append(vmrOutput, "clinicalStatement");
                        outputStatement.setAttribute("id", id);
                        outputStatements.put(id, outputStatement);
                    }
                    for (String classification : classifications) {
                        append(outputStatement, "classification").setTextContent(classification);
                    }
                }
                for (String classification : classifications) {
                    if (withheldCodes.contains(classification)) {
                        withheldEntries.add(getEntry(actRelationship));
                    }
                }
            }
            for (Element withheldEntry : withheldEntries) {
                if (withheldEntry.getParentNode() != null) {
                    withheldEntry.getParentNode().removeChild(withheldEntry);
                }
            }
            redactedPayloads.add(base64(entry.getValue(), false));
        }

        Document diagnosticResponse = newDocument();
        Element root = append(diagnosticResponse, "diagnosticResponse");
        append(root, "cdsInputPayload").setTextContent(base64(cdsInput, true));
        append(root, "cdsOutputPayload").setTextContent(base64(cdsOutput, true));
        for (String redactedPayload : redactedPayloads) {
            append(root, "redactedOutputPayload").setTextContent(redactedPayload);
        }
        System.out.println("CdsService answered: " + clinicalDocuments.size() + " clinical documents, "
                + (documentElements.size() - clinicalDocuments.size()) + " consent documents withholding "
                + withheldCodes + ", " + outputStatements.size() + " statement ids");
        return serialize(diagnosticResponse, true);
    }

    /**
     * The codes that a consent document withholds: documentationOf/serviceEvent/code/@code.
     */
    private static List<String> getWithheldCodes(Document consentDocument) {
        List<String> result = new ArrayList<>();
        for (Element documentationOf : getChildren(consentDocument.getDocumentElement(), "documentationOf")) {
            for (Element serviceEvent : getChildren(documentationOf, "serviceEvent")) {
                for (Element code : getChildren(serviceEvent, "code")) {
                    if (!code.getAttribute("code").isEmpty()) {
                        result.add(code.getAttribute("code"));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Entries, entry relationships and organizer components, in document order.
     */
    private static List<Element> getActRelationships(Document clinicalDocument) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = clinicalDocument.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String name = element.getLocalName();
            if ("entry".equals(name) || "entryRelationship".equals(name)
                    || ("component".equals(name) && "organizer".equals(element.getParentNode().getLocalName()))) {
                result.add(element);
            }
        }
        return result;
    }

    private static Element getClinicalStatement(Element actRelationship) {
        for (Node node = actRelationship.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && CLINICAL_STATEMENTS.contains(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * The top-level entry element that holds the act relationship (itself for an entry).
     */
    private static Element getEntry(Element actRelationship) {
        Element result = actRelationship;
        for (Node node = actRelationship; node instanceof Element; node = node.getParentNode()) {
            if ("entry".equals(node.getLocalName())) {
                result = (Element) node;
            }
        }
        return result;
    }

    private static String getId(Element clinicalStatement) {
        List<Element> ids = getChildren(clinicalStatement, "id");
        if (ids.isEmpty() || ids.get(0).getAttribute("root").isEmpty()) {
            return null;
        }
        Element id = ids.get(0);
        return id.getAttribute("extension").isEmpty() ? id.getAttribute("root")
                : id.getAttribute("root") + "^" + id.getAttribute("extension");
    }

    private static List<Element> getCodes(Element clinicalStatement) {
        List<Element> candidates = new ArrayList<>(getChildren(clinicalStatement, "code"));
        candidates.addAll(getChildren(clinicalStatement, "value"));
        for (Element consumable : getChildren(clinicalStatement, "consumable")) {
            for (Element manufacturedProduct : getChildren(consumable, "manufacturedProduct")) {
                for (Element manufacturedMaterial : getChildren(manufacturedProduct, "manufacturedMaterial")) {
                    candidates.addAll(getChildren(manufacturedMaterial, "code"));
                }
            }
        }
        List<Element> result = new ArrayList<>();
        for (Element candidate : candidates) {
            if (!candidate.getAttribute("code").isEmpty()) {
                result.add(candidate);
            }
        }
        return result;
    }

    private static List<Element> getChildren(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Document parse(byte[] xml, String what) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (org.xml.sax.SAXException e) {
            throw new BadRequestException(what + " is not well-formed XML: " + e.getMessage());
        }
    }

    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static Element append(Node parent, String name) {
        Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        return (Element) parent.appendChild(document.createElement(name));
    }

    private static String base64(Document document, boolean indent) throws Exception {
        return Base64.getEncoder().encodeToString(serialize(document, indent));
    }

    private static byte[] serialize(Document document, boolean indent) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        if (indent) {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(outputStream));
        return outputStream.toByteArray();
    }

    private static class BadRequestException extends Exception {

        private static final long serialVersionUID = 1L;

        BadRequestException(String message) {
            super(message);
        }
    }
}
