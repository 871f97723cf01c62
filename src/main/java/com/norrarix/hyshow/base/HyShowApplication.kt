package com.norrarix.hyshow.base

import android.app.Application
import com.norrarix.hyshow.ad.AdPlacementIds
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.utils.PayPopManager
import com.norrarix.hyshow.utils.SharedPreferencesManager
import com.norrarix.hyshow.utils.UserInfoManager
import com.zenvodex.xjps.R

class HyShowApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SharedPreferencesManager.getInstance().init(this)
        UserInfoManager.getInstance().init(this)
        PayPopManager.getInstance().init(this)
        PublicRepository.baseUrl = getString(R.string.api_base_url)
        AdPlacementIds.init(this)
    }
}
