/*
 * Posts a test case's documents to a CDS service and turns its answer into a DiagnosticResponse.
 * getDiagnosticResponse first builds the whole XML request in memory with getRequest, then sends
 * it over an HttpURLConnection and reads the body. A 200 body is unmarshalled through
 * CdsObjectAssist; any other status, and every I/O failure, ends in an MtsException. The begin and
 * end of each call are logged at the finer level.
 */
package org.evtara.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.evtara.cds.vmr.CdsObjectAssist;
import org.evtara.dto.CdaDocumentDTO;
import org.evtara.exceptions.MtsException;
import org.evtara.util.LogUtils;

/**
 * Sends a test case's documents to the CDS service and reads its diagnostic response. The request
 * is a cdsRequest element holding one document element per CDA: attributes cdaId and consent
 * (true/false), text the CDA XML as base64.
 */
public class CdsServiceClient {

    private static final LogUtils logger = LogUtils.getLogger(CdsServiceClient.class);
    /**
     * Timeouts are in milliseconds: 10 s to connect and 60 s per read; running past either throws
     * a SocketTimeoutException, which is an IOException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;

    /**
     * Posts the documents to the service URL; consentDocument tells which documents are consent
     * documents. An unreachable service or an answer other than 200 throws an MtsException that
     * says so.
     */
    public static DiagnosticResponse getDiagnosticResponse(String serviceUrl, List<CdaDocumentDTO> cdaDocumentDTOs,
            Predicate<CdaDocumentDTO> consentDocument) throws Exception {
        final String METHODNAME = "getDiagnosticResponse ";
        logger.logBegin(METHODNAME);
        try {
            // The request is built before any connection opens, so a failure while writing the XML
            // is thrown as is and is never reported as an unreachable service.
            byte[] request = getRequest(cdaDocumentDTOs, consentDocument);
            logger.debug(METHODNAME, "posting ", cdaDocumentDTOs.size(), " documents to ", serviceUrl);
            byte[] answer;
            int responseCode;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("POST");
                // Without doOutput the connection would not hand out a stream for the POST body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
                // The body stream is closed before the status is read.
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(request);
                }
                // Reading the status sends the request and blocks until the answer's status line
                // arrives.
                responseCode = connection.getResponseCode();
                // Non-200 bodies come from the error stream, which can be null when the server
                // sent no body.
                InputStream inputStream = responseCode == HttpURLConnection.HTTP_OK
                        ? connection.getInputStream() : connection.getErrorStream();
                // The default stays an empty array, so a body-less error still yields a message,
                // e.g. "answered 404: ".
                answer = new byte[0];
                if (inputStream != null) {
                    try (InputStream in = inputStream) {
                        answer = in.readAllBytes();
                    }
                }
            } catch (IOException e) {
                // A malformed URL is also an IOException, so a bad serviceUrl is reported here as
                // unreachable too.
                throw new MtsException("The CDS service at " + serviceUrl + " cannot be reached: " + e, e);
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new MtsException("The CDS service at " + serviceUrl + " answered " + responseCode + ": "
                        + new String(answer, StandardCharsets.UTF_8));
            }
            // Reached only for status 200; the raw bytes, possibly empty, go to CdsObjectAssist.
            return (DiagnosticResponse) CdsObjectAssist.cdsObjectFromByteArray(answer, DiagnosticResponse.class);
        } finally {
            // Runs on success and on every exception, so begin and end always pair in the log.
            logger.logEnd(METHODNAME);
        }
    }

    private static byte[] getRequest(List<CdaDocumentDTO> cdaDocumentDTOs, Predicate<CdaDocumentDTO> consentDocument)
            throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
        writer.writeStartDocument("UTF-8", "1.0");
        writer.writeStartElement("cdsRequest");
        // Example: documents 7 and 9, the second a consent document, give cdsRequest holding
        // document cdaId="7" consent="false" followed by document cdaId="9" consent="true".
        for (CdaDocumentDTO cdaDocumentDTO : cdaDocumentDTOs) {
            writer.writeStartElement("document");
            writer.writeAttribute("cdaId", String.valueOf(cdaDocumentDTO.getCdaId()));
            // The predicate is called once per document, in list order.
            writer.writeAttribute("consent", String.valueOf(consentDocument.test(cdaDocumentDTO)));
            // A document without a payload is sent as an empty document element.
            if (cdaDocumentDTO.getPayload() != null) {
                // The payload bytes are read as US-ASCII text; writeCharacters escapes markup
                // characters, so the text stays element content.
                writer.writeCharacters(new String(cdaDocumentDTO.getPayload(), StandardCharsets.US_ASCII));
            }
            writer.writeEndElement();
        }
        writer.writeEndElement();
        writer.writeEndDocument();
        writer.close();
        return outputStream.toByteArray();
    }
}
