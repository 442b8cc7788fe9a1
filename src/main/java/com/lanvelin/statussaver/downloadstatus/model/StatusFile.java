/*
 * A Serializable record of one status file: its name, path, size, timestamp, video flag and
 * selection flag. A static selectedCount, shared by all instances, is moved up or down by every
 * setSelected call. selectAll and deselectAll walk mixed lists and touch only the StatusFile
 * entries.
 */
package com.lanvelin.statussaver.downloadstatus.model;

import java.io.Serializable;
import java.util.List;

public class StatusFile implements Serializable {

    private String fileName;
    private String filePath;
    private long fileSize;
    private long timestamp;
    private boolean selected;
    private boolean video;

    public StatusFile(){

    }

    /**
     * Static, so it is shared by every instance and is not written out when an instance is
     * serialized. Each setSelected(true) adds one whatever the previous flag was, so selecting the
     * same file twice counts it twice.
     */
    public static int selectedCount = 0;

    /**
     * The count starts from zero and setSelected increments it once per StatusFile, so entries
     * that are not StatusFile are not counted.
     */
    public static  void selectAll(List<Object> items){
        selectedCount = 0;
        for (Object object: items) {
            if (object instanceof StatusFile){
                StatusFile thisItem = (StatusFile) object;
                thisItem.setSelected(true);
            }
        }
    }

    /**
     * Clamps at zero, so extra deselections cannot drive the count negative. For example, a count
     * of 0 goes to -1 and is reset to 0.
     */
    public static void decrementSelectedCount() {
        selectedCount--;
        if (selectedCount < 0){
            selectedCount = 0;
        }
    }

    /**
     * Each setSelected(false) below decrements the count. It is then forced to 0 regardless,
     * including for items that were never selected.
     */
    public static  void deselectAll(List<Object> items){
        for (Object object: items) {
            if (object instanceof StatusFile){
                StatusFile thisItem = (StatusFile) object;
                thisItem.setSelected(false);
            }
        }
        selectedCount = 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVideo() {
        return video;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Selecting increments the shared count, and deselecting goes through the clamped decrement.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected){
            selectedCount++;
        }else {
            decrementSelectedCount();
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
