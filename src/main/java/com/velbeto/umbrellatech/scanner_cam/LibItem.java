/*
 * Plain holder for one library entry: display name, path, display date, numeric timestamp,
 * selection flag and type. Nothing here keeps the two dates in step, so whoever fills an item sets
 * both.
 */
package com.velbeto.umbrellatech.scanner_cam;

/**
 * One entry of the library: a PDF (type 1) or a document folder (type 0).
 */
public class LibItem {

    private String fileName;
    private String filePath;
    private String fileDate;
    /**
     * The timestamp as a number; fileDate holds the text shown in the row.
     */
    private long rawdate;
    /**
     * Picks the row background in LibAdapter.
     */
    private boolean selected;
    /**
     * LibAdapter treats 1 as a PDF and every other value as a document.
     */
    private int fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public long getRawdate() {
        return rawdate;
    }

    public void setRawdate(long rawdate) {
        this.rawdate = rawdate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
