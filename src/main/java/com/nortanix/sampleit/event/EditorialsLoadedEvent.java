/*
 * Carries a list of Editorial objects to subscribers; the list is stored exactly as passed to the
 * constructor.
 */
package com.nortanix.sampleit.event;

import com.nortanix.sampleit.model.Editorial;

import java.util.List;

public class EditorialsLoadedEvent {

    private List<Editorial> editorials;

    public EditorialsLoadedEvent(List<Editorial> editorials) {
        this.editorials = editorials;
    }

    public List<Editorial> getEditorials() {
        return editorials;
    }
}
