/*
 * Checks the sort order of two comparators. Nulls come first at every level, then values by text
 * with case ignored.
 */
package org.evtara.util.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evtara.dto.CdaDocumentDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.evtara.dto.TemplateIdentifierDTO;
import org.junit.jupiter.api.Test;

/**
 * Both comparators put nulls first and ignore case.
 */
class ComparatorsTest {

    @Test
    void relationsByFileName() {
        // A relation with no document sorts before one whose document has no file name.
        CdaGroupCdaRelDTO noDocument = new CdaGroupCdaRelDTO();
        CdaGroupCdaRelDTO noName = relation(null);
        CdaGroupCdaRelDTO a = relation("a.xml");
        CdaGroupCdaRelDTO b = relation("B.xml");
        CdaGroupCdaRelDTO c = relation("c.xml");
        List<CdaGroupCdaRelDTO> list = new ArrayList<>(Arrays.asList(c, b, null, noName, a, noDocument));
        list.sort(new CdaGroupCdaRelComparator());
        // "B.xml" falls between "a.xml" and "c.xml" only because case is ignored.
        assertEquals(Arrays.asList(null, noDocument, noName, a, b, c), list);
    }

    @Test
    void templatesByAssigningAuthority() {
        TemplateIdentifierDTO noName = template(null);
        TemplateIdentifierDTO a = template("alpha");
        TemplateIdentifierDTO b = template("Beta");
        List<TemplateIdentifierDTO> list = new ArrayList<>(Arrays.asList(b, a, null, noName));
        list.sort(new TemplateIdentifierComparator());
        // A case-sensitive order would put "Beta" before "alpha".
        assertEquals(Arrays.asList(null, noName, a, b), list);
    }

    /**
     * Wraps a document with the given file name, which may be null, in a relation.
     */
    private static CdaGroupCdaRelDTO relation(String sourceFileName) {
        CdaDocumentDTO cdaDocumentDTO = new CdaDocumentDTO();
        cdaDocumentDTO.setSourceFileName(sourceFileName);
        CdaGroupCdaRelDTO cdaGroupCdaRelDTO = new CdaGroupCdaRelDTO();
        cdaGroupCdaRelDTO.setCdaDocumentDTO(cdaDocumentDTO);
        return cdaGroupCdaRelDTO;
    }

    private static TemplateIdentifierDTO template(String assigningAuthorityName) {
        TemplateIdentifierDTO templateIdentifierDTO = new TemplateIdentifierDTO();
        templateIdentifierDTO.setAssigningAuthorityName(assigningAuthorityName);
        return templateIdentifierDTO;
    }
}
