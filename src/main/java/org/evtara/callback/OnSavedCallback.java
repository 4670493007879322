package org.evtara.callback;

import java.io.Serializable;

/**
 * Called by a manager after it saved a DTO, with the stored copy.
 */
public interface OnSavedCallback<T> extends Serializable {

    public void onSaved(T dto);
}
