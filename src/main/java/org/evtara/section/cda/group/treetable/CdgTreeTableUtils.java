/*
 * Finds, for a node in a PrimeFaces tree table, the nearest enclosing ActRelationship, Entry,
 * Section, group-to-document relation DTO or document group DTO. All five methods share one
 * recursive pattern: check the parent's data with instanceof, return it on a match, otherwise
 * repeat from the parent. So a node whose own data has the type is skipped.
 */
package org.evtara.section.cda.group.treetable;

import org.evtara.dto.CdaDocumentGroupDTO;
import org.evtara.dto.CdaGroupCdaRelDTO;
import org.openhealthtools.mdht.uml.cda.Entry;
import org.openhealthtools.mdht.uml.cda.Section;
import org.openhealthtools.mdht.uml.hl7.rim.ActRelationship;
import org.primefaces.model.TreeNode;

/**
 * Helpers that search a PrimeFaces tree upward for the nearest ancestor whose data has a given
 * type. Each helper starts at the node's parent, never at the node itself. Each returns null when
 * treeNode is null or no ancestor up to the root holds that type.
 */
public class CdgTreeTableUtils {
 
    /**
     * Recursion makes one call per ancestor level and stops at the root, whose getParent is null.
     * For a node under an Entry under an ActRelationship, the Entry fails the check and the next
     * call returns the ActRelationship.
     */
    public static ActRelationship getParentActRelationship(TreeNode treeNode) {
        ActRelationship result = null;
        if (treeNode != null && treeNode.getParent() != null) {
            if (treeNode.getParent().getData() instanceof ActRelationship) {
                result = (ActRelationship) treeNode.getParent().getData();
            } else {
                result = getParentActRelationship(treeNode.getParent());
            }
        }
        return result;
    }
    
    public static Entry getParentEntry(TreeNode treeNode) {
        Entry result = null;
        if (treeNode != null && treeNode.getParent() != null) {
            if (treeNode.getParent().getData() instanceof Entry) {
                result = (Entry) treeNode.getParent().getData();
            } else {
                result = getParentEntry(treeNode.getParent());
            }
        }
        return result;
    }
    
    /**
     * Because instanceof also matches subtypes, the first ancestor holding any Section subtype
     * ends the search. For a node below an Entry below a Section, the Entry level recurses once
     * and the Section is returned.
     */
    public static Section getParentSection(TreeNode treeNode) {
        Section result = null;
        if (treeNode != null && treeNode.getParent() != null) {
            if (treeNode.getParent().getData() instanceof Section) {
                result = (Section) treeNode.getParent().getData();
            } else {
                result = getParentSection(treeNode.getParent());
            }
        }
        return result;
    }
    
    /**
     * If the tree nests two relation DTOs, the one closest to the node wins, since the search
     * stops at the first match.
     */
    public static CdaGroupCdaRelDTO getParentCdaGroupCdaRelDTO(TreeNode treeNode) {
        CdaGroupCdaRelDTO result = null;
        if (treeNode != null && treeNode.getParent() != null) {
            if (treeNode.getParent().getData() instanceof CdaGroupCdaRelDTO) {
                result = (CdaGroupCdaRelDTO) treeNode.getParent().getData();
            } else {
                result = getParentCdaGroupCdaRelDTO(treeNode.getParent());
            }
        }
        return result;
    }
    
    public static CdaDocumentGroupDTO getParentCdaDocumentGroupDTO(TreeNode treeNode) {
        CdaDocumentGroupDTO result = null;
        if (treeNode != null && treeNode.getParent() != null) {
            if (treeNode.getParent().getData() instanceof CdaDocumentGroupDTO) {
                result = (CdaDocumentGroupDTO) treeNode.getParent().getData();
            } else {
                result = getParentCdaDocumentGroupDTO(treeNode.getParent());
            }
        }
        return result;
    }
}
