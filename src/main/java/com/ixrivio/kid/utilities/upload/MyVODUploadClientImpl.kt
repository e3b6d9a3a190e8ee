package com.ixrivio.kid.utilities.upload

import android.content.Context
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl

/**
 * The app's VOD upload client.
 */
class MyVODUploadClientImpl(context: Context) : VODUploadClientImpl(context)
