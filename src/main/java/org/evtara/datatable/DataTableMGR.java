package org.evtara.datatable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a manager's data table, with the filtered rows that a filtering table keeps.
 */
public class DataTableMGR<T> implements DataTableInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> dtoList = new ArrayList<>();
    private List<T> filteredDtoList;

    @Override
    public List<T> getDtoList() {
        return dtoList;
    }

    public void setDtoList(List<T> dtoList) {
        this.dtoList = dtoList;
        this.filteredDtoList = null;
    }

    public List<T> getFilteredDtoList() {
        return filteredDtoList;
    }

    public void setFilteredDtoList(List<T> filteredDtoList) {
        this.filteredDtoList = filteredDtoList;
    }
}
