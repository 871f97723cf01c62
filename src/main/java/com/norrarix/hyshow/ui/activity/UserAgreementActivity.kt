package com.norrarix.hyshow.ui.activity

import com.zenvodex.xjps.R

/**
 * 用户协议
 */
class UserAgreementActivity : TextPageActivity(R.string.account_agreement_title, R.string.account_agreement_text)
