/*
 * A Serializable wrapper around a list of StatusFile, built either from one file or from an
 * existing list. The list is kept as given, not copied.
 */
package com.lanvelin.statussaver.downloadstatus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusFileList implements Serializable {
    /**
     * Model class for a list of status files
     */
    public List<StatusFile> items;

    public StatusFileList(StatusFile selected){
        this.items = new ArrayList<>();
        items.add(selected);
    }

    public StatusFileList(List<StatusFile> list){
        this.items = list;
    }
}
