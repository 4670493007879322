package org.evtara.section.rule.rule;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.evtara.base.BaseSearchForm;
import org.evtara.dto.RuleDTO;

/**
 * View-scoped search form for rules that adds an advanced-search toggle to the base search
 * criteria.
 */
@Named
@ViewScoped
public class RuleSearchForm extends BaseSearchForm<RuleDTO> {

  // Toggles between the normal and advanced search panels.
  private boolean advancedSearch = false;

  /**
   * default constructor
   */
  public RuleSearchForm() {
  }

  /**
   * @return the advancedSearch
   */
  public boolean isAdvancedSearch() {
    return advancedSearch;
  }

  /**
   * @param advancedSearch the advancedSearch to set
   */
  public void setAdvancedSearch(boolean advancedSearch) {
    this.advancedSearch = advancedSearch;
  }
}
