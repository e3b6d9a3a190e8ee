/*
 * A multi-upload callback that ignores every result model passed to it.
 */
package com.ixrivio.kid.ui

object EmptyMultiUploadCallback : (MultiUploadModel) -> Unit {
    override fun invoke(model: MultiUploadModel) {
        //do nothing
    }
}
