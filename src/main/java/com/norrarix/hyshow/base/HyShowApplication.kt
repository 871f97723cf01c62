/*
 * Application startup in a fixed order. It initializes the preference, user and pay-pop managers,
 * sets the API base URL, stores the context for ad placement IDs, and then runs Umeng's preInit
 * and init.
 */
package com.norrarix.hyshow.base

import android.app.Application
import com.norrarix.hyshow.ad.AdPlacementIds
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.utils.PayPopManager
import com.norrarix.hyshow.utils.SharedPreferencesManager
import com.norrarix.hyshow.utils.UserInfoManager
import com.umeng.commonsdk.UMConfigure
import com.zenvodex.xjps.R

class HyShowApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This runs first because PublicRepository.newRequest reads the saved token from
        // SharedPreferencesManager on every request.
        SharedPreferencesManager.getInstance().init(this)
        UserInfoManager.getInstance().init(this)
        PayPopManager.getInstance().init(this)
        // The base URL has to be set before any request is sent. An empty base URL makes building
        // the request fail, and that failure is reported through onError.
        PublicRepository.baseUrl = getString(R.string.api_base_url)
        AdPlacementIds.init(this)
        // 友盟统计：事件上报前须先初始化（app key 与渠道见 config.xml）
        val umengKey = getString(R.string.umeng_app_key)
        val umengChannel = getString(R.string.umeng_channel)
        UMConfigure.preInit(this, umengKey, umengChannel)
        UMConfigure.init(this, umengKey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}
