package com.norrarix.hyshow.utils

import android.os.Build

object SystemDetectionUtils {
    enum class SystemType { MIUI, EMUI, COLOROS, OTHER }

    data class SystemInfo(val brand: String, val model: String, val manufacturer: String, val systemType: SystemType, val sdkInt: Int)

    /** 通过反射读取系统属性，读取失败返回空串 */
    fun getSystemProperty(key: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as? String ?: ""
    } catch (e: Exception) {
        ""
    }

    fun detectSystemType(): SystemType = when {
        getSystemProperty("ro.miui.ui.version.name").isNotEmpty() -> SystemType.MIUI
        getSystemProperty("ro.build.version.emui").isNotEmpty() -> SystemType.EMUI
        getSystemProperty("ro.build.version.opporom").isNotEmpty() ||
            getSystemProperty("ro.oppo.theme.version").isNotEmpty() -> SystemType.COLOROS
        else -> when (Build.MANUFACTURER.lowercase()) {
            "xiaomi" -> SystemType.MIUI
            "huawei", "honor" -> SystemType.EMUI
            "oppo", "realme", "oneplus" -> SystemType.COLOROS
            else -> SystemType.OTHER
        }
    }

    fun getSystemInfo(): SystemInfo =
        SystemInfo(Build.BRAND ?: "", Build.MODEL ?: "", Build.MANUFACTURER ?: "", detectSystemType(), Build.VERSION.SDK_INT)

    fun isMIUI(): Boolean = detectSystemType() == SystemType.MIUI
}
