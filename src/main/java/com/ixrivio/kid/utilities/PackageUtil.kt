/*
 * Reads this app's version name and code from the package manager, opens the system settings page
 * for this app, and checks whether a given package is installed.
 */
package com.ixrivio.kid.utilities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object PackageUtil {
    /**
     * 获取应用的版本名称
     *
     * @param context 上下文对象
     * @return  应用的版本名称
     */
    fun getVersionName(context: Context):String{
        val pm = getPackageManager(context)
        // GET_ACTIVITIES also loads the activity list, although only the version name is read from
        // the result.
        val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        return pi.versionName
    }

    /**
     * 获取应用的版本代号
     *
     * @param context 上下文对象
     * @return  应用的版本代号
     */
    fun getVersionCode(context: Context):Int{
        val packageManager = getPackageManager(context)
        val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        return packageInfo.versionCode
    }

    /**
     * 访问应用详情页面
     */
    fun gotoAppSetting(context: Context){
        // Any failure here, such as no screen handling the intent, is only printed, and the call
        // returns normally.
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Builds a package: URI with this app's package name, so the details screen opens for
            // this app.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 判断是否存在某个应用
     */
    fun isAvilible(context: Context,packageName: String):Boolean{

        val packageManager = context.packageManager
        // Flag 0 asks for basic package info only; the names are copied into a list and then
        // searched one by one.
        val packageInfos = packageManager.getInstalledPackages(0)
        var packageNames = arrayListOf<String>()
        // If the list is null, no names are collected and the method returns false.
        if (packageInfos != null){
            for (i in packageInfos.indices){
                packageNames.add(packageInfos[i].packageName)
            }
        }
        // 判断是否存在相应的匹配项
        return packageNames.contains(packageName)
    }

    private fun getPackageManager(context: Context):PackageManager{
        // Both version lookups go through the application context rather than the caller's
        // context.
        val applicationContext = context.applicationContext
        return applicationContext.packageManager
    }

}
