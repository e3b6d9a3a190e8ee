// Stand-in for UMeng share (com.umeng.socialize.media): an image to share, not loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
