package org.evtara.datatable;

import java.util.List;

/**
 * The rows that a manager's data table shows.
 */
public interface DataTableInterface {

    public List getDtoList();
}
