/*
 * Turns the DSL resources that a query finds into the text of a Drools DSL file, one line per
 * resource, encoded as UTF-8 bytes. The CRUD comes from BaseMGRBean, which is bound here to
 * DslResourceLkDTO and to the store given to the constructor.
 */
package org.evtara.ejb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.ejb.remote.DslResourceLkMGRRemote;
import org.evtara.enumeration.DslScope;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.ValidationException;

/**
 * Server side of DSL resources: the generic CRUD over the store and the DSL export.
 */
public class DslResourceLkMGRBean extends BaseMGRBean<DslResourceLkDTO> implements DslResourceLkMGRRemote {

    public DslResourceLkMGRBean(MtsStore mtsStore) {
        super(DslResourceLkDTO.class, mtsStore);
    }

    @Override
    public byte[] exportDsl(DslResourceLkDTO baseDTO, String queryClass, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
            throws ValidationException, MtsException {
        final String METHODNAME = "exportDsl ";
        logger.logBegin(METHODNAME);
        StringBuilder dsl = new StringBuilder();
        try {
            for (DslResourceLkDTO dslResourceLkDTO : findByQueryList(baseDTO, queryClass, new ArrayList<>(), sessionDTO, propertyBagDTO)) {
                // Any scope other than Consequence, null included, gets "[when]". For example, a
                // Condition with sentence "Age is {age}" and mapping "age > {age}" gives
                // "[when]Age is {age}=age > {age}" and a line break.
                dsl.append(dslResourceLkDTO.getDslScope() == DslScope.Consequence ? "[then]" : "[when]")
                        .append(getLine(dslResourceLkDTO.getDslSentence()))
                        .append('=')
                        .append(getLine(dslResourceLkDTO.getMapping()))
                        .append('\n');
            }
            logger.debug(METHODNAME, "dsl=", dsl);
        } finally {
            logger.logEnd(METHODNAME);
        }
        // The bytes are encoded only after the loop, so an empty result gives an empty array. The
        // finally block logs the end even when the query throws.
        return dsl.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text on one line, since a DSL entry ends at the line break.
     */
    private static String getLine(String text) {
        // Each run of line breaks, together with the whitespace around it, becomes one space. For
        // example, " a\r\n  b \n c " is trimmed to "a\r\n  b \n c" and then becomes "a b c". A
        // null becomes "".
        return text == null ? "" : text.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}
