package org.evtara.section.rule.rule;

import java.io.Serializable;

import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;

/**
 * For certain valueNames, the value will actually represent a Dsl Element in
 * the library or as a rule to libray relationship. The valueName for these
 * fields will begin with a specific code which tells you what type of field it
 * is. See DslScope for the different types of fields. This class will look for
 * that DslScope in the beginning of the value and parse out the code and the
 * uuid which represents the selected Dsl Element in the library or the Dsl
 * relationship to a rule.
 */
public class RuleDslResourceValueElement implements Serializable {

  private DslLevel dslLevel;
  private DslScope dslScope;
  private String uuid;

  /**
   * Expected layout is scope code, underscore, level code, underscore, uuid. With no underscore,
   * an unknown scope or no second underscore, all three fields stay null. The uuid is everything
   * after the second underscore, so it may itself contain underscores.
   */
  public RuleDslResourceValueElement(String fieldName) {
    int underScorePos = fieldName.indexOf("_");
    if (underScorePos >= 0) {
      dslScope = DslScope.codeOf(fieldName.substring(0, underScorePos));
      if (dslScope != null) {
        // remove the dsl scope code, and parse out the dsl level code and the
        // uuid
        fieldName = fieldName.substring(underScorePos + 1);
        underScorePos = fieldName.indexOf("_");
        // Once the scope matches, a second underscore is required; without it the name is not a
        // value element and the scope is cleared again.
        if (underScorePos >= 0) {
          dslLevel = DslLevel.codeOf(fieldName.substring(0, underScorePos));
          uuid = fieldName.substring(underScorePos + 1);
        } else {
          dslScope = null;
        }
      }
    }
  }

  public DslLevel getDslLevel() {
    return dslLevel;
  }

  public DslScope getDslScope() {
    return dslScope;
  }

  public String getUuid() {
    return uuid;
  }
}
