// Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib.entity): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String filePath;
    private final String mimeType;
    private final String dateString;

    public LocalMedia(String filePath, String mimeType, String dateString) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.dateString = dateString;
    }

    public String getFilePath() { return filePath; }

    public String getMimeType() { return mimeType; }

    /** The file's date, yyyy-MM-dd. */
    public String getDateString() { return dateString; }
}
