package com.norrarix.hyshow.ui.activity

import com.zenvodex.xjps.R

/**
 * 隐私政策
 */
class PrivacyPolicyActivity : TextPageActivity(R.string.account_privacy_title, R.string.account_privacy_text)
