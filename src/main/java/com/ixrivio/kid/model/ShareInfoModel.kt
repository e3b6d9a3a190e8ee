/*
 * Bundles two strings with a nested ShareJsonConfigModel value, all required.
 */
package com.ixrivio.kid.model

data class ShareInfoModel(
    val thumb: String,
    val name: String,
    val json_config_obj: ShareJsonConfigModel
)
