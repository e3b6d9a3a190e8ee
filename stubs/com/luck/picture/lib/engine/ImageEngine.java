// Stand-in for PictureSelector's ImageEngine (com.luck.picture.lib.engine): the stand-in picker is
// Android's own, which draws its own thumbnails, so no engine method is called.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
