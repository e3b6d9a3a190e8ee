/*
 * Launch screen that loads remote settings into APP globals before opening the main screen. Five
 * sysConfig requests run one after another. Each flatMap records a value from the previous
 * response and then issues the next request. The observer handles the last response, and both its
 * success and failure paths call goMain.
 */
package com.ixrivio.kid.ui

import android.content.Intent
import android.os.Bundle
import com.ixrivio.kid.APP
import com.ixrivio.kid.controllers.Preference
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.SysConfigResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.main.MainActivity
import com.orhanobut.logger.Logger

class LauncherActivity : BaseActivity(false) {
    /**
     * Backed by Preference under the key "isFirstLauncher", default true.
     */
    var isFirstLauncher by Preference("isFirstLauncher", true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChildRearingService
            .sysConfig()
            .flatMap { p ->
                p.data?.let {
                    // True only when the list has a first entry whose fname is "0"; an empty list
                    // gives false, while a null data leaves the flag unchanged.
                    APP.isShowJpk = it.firstOrNull()?.fname == "0"
                    Logger.d("APP.isShowJpk:${APP.isShowJpk}")
                }
                // Later requests select settings by a group and key pair, here the home page's
                // recipe section.
                ChildRearingService.sysConfig("app_home_page_hidden_part", "recipe")
            }
            .flatMap { p ->
                p.data?.let {
                    APP.isShowRecipe = it.firstOrNull()?.fname == "0"
                    Logger.d("APP.isShowRecipe:${APP.isShowRecipe}")
                }
                ChildRearingService.sysConfig("app_home_page_hidden_part", "zhuanjiafenxiang")
            }
            .flatMap { p ->
                p.data?.let {
                    APP.isShowExpertPost = it.firstOrNull()?.fname == "0"
                    Logger.d("APP.isShowExpertPost:${APP.isShowExpertPost}")
                }
                ChildRearingService.sysConfig("free_zjk", "app_home_text")
            }
            .flatMap { p ->
                p.data?.let {
                    // Falls back to an empty string when there is no first entry or its content is
                    // null.
                    APP.defaultMonthContent = it.firstOrNull()?.content?:""
                    Logger.d("APP.defaultMonthContent:${APP.defaultMonthContent}")
                }
                ChildRearingService.sysConfig("free_zjk", "kefu")
            }
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<List<SysConfigResp>>() {
                override fun onSuccess(data: List<SysConfigResp>?, code: Int, msg: String?, tag: Any?) {
                    data?.let {
                        APP.kefuContent = it.firstOrNull()?.content?:""
                        Logger.d("APP.kefuContent:${APP.kefuContent}")
                    }

                    goMain()
                }

                override fun onFailure(data: List<SysConfigResp>?, code: Int, msg: String?, tag: Any?) {
                    goMain()
                }

            })


    }

    fun goMain() {
        // Only a VIEW intent forwards its data string; otherwise the "url" extra is null.
        val uri = if (intent != null && intent.action == Intent.ACTION_VIEW) {
            intent.dataString
        } else null

        startActivity(Intent(this, MainActivity::class.java).also {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

            it.putExtra("url", uri)
        })

        // Finishing removes the launcher, so Back from the main screen does not return here.
        finish()
    }
}
