package com.ixrivio.kid.utilities

import com.luck.picture.lib.engine.ImageEngine

/**
 * The gallery picker's image engine. The picker in use is Android's own, which loads its own
 * thumbnails, so the engine has no image to load.
 */
object GlideEngine : ImageEngine {
    fun createGlideEngine(): GlideEngine = this
}
