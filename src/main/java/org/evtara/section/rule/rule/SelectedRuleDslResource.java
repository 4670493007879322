/*
 * Pairs a DSL level with a uuid to identify one chosen DSL resource. Both values are fixed by the
 * constructor, because the setters are private.
 */
package org.evtara.section.rule.rule;

import java.io.Serializable;

import org.evtara.enumeration.DslLevel;

public class SelectedRuleDslResource implements Serializable {

  private DslLevel dslLevel;
  private String uuid;

  public SelectedRuleDslResource(DslLevel dslLevel, String uuid) {
    this.dslLevel = dslLevel;
    this.uuid = uuid;
  }

  public DslLevel getDslLevel() {
    return dslLevel;
  }

  private void setDslLevel(DslLevel dslLevel) {
    this.dslLevel = dslLevel;
  }

  public String getUuid() {
    return uuid;
  }

  private void setUuid(String uuid) {
    this.uuid = uuid;
  }
}
