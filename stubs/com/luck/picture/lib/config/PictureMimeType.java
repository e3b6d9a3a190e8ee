// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib.config): choose modes and
// the media kind of a MIME type or file.
package com.luck.picture.lib.config;

import java.io.File;
import java.net.URLConnection;

public final class PictureMimeType {
    public static int ofAll() { return 0; }
    public static int ofImage() { return 1; }
    public static int ofVideo() { return 2; }

    /** 2 for a video MIME type, 1 otherwise. */
    public static int isPictureType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/") ? 2 : 1;
    }

    /** The MIME type named by the file's extension. */
    public static String fileToType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }
}
