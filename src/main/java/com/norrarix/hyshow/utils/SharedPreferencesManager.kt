package com.norrarix.hyshow.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 全局 SharedPreferences（文件 "hyshow_prefs"）。Application.onCreate 里调用 init；init 之前读返回默认值、写被忽略。
 */
class SharedPreferencesManager private constructor() {

    companion object {
        private const val PREFS_NAME = "hyshow_prefs"
        private val instance = SharedPreferencesManager()

        @JvmStatic
        fun getInstance(): SharedPreferencesManager = instance
    }

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs?.getBoolean(key, defValue) ?: defValue

    fun saveBoolean(key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getString(key: String, defValue: String): String = prefs?.getString(key, defValue) ?: defValue

    fun saveString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun remove(key: String) {
        prefs?.edit()?.remove(key)?.apply()
    }
}
