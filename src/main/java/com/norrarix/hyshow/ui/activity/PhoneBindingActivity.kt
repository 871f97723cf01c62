/*
 * Binds a phone number to the signed-in user. It checks the entered number, asks PublicRepository
 * to send a code and, once that succeeds, locks the send button for a 60-second countdown. Binding
 * needs a non-empty code and the agreement checkbox. A true result refreshes user info through
 * UserInfoManager, then loads the pay-pop data, stores it in PayPopManager and uses its viewType
 * to pick the next screen in a fresh task. Two fields drive the flow: isCountingDown blocks
 * repeated sends and agreed gates binding.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import com.zenvodex.xjps.R
import com.zenvodex.xjps.databinding.ActivityPhoneBindingBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.base.MainActivity
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.UserInfo
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.utils.PayPopManager
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UserInfoManager

class PhoneBindingActivity : BaseActivity<ActivityPhoneBindingBinding>() {
    
    private val publicRepository = PublicRepository()
    /**
     * Set to true by startCountDown and back to false only in onFinish. While it is true,
     * send-code taps are ignored, and the button is also disabled.
     */
    private var isCountingDown = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Starts false, so the checkbox first shows unchecked. Each tap on llAgreement flips it, and
     * bindPhoneNumber stops early while it is false.
     */
    private var agreed: Boolean = false
    private var fromMine = false // 标识是否从我的页面启动 

    override fun getViewBinding(inflater: LayoutInflater): ActivityPhoneBindingBinding = ActivityPhoneBindingBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 获取启动标识
        fromMine = intent.getBooleanExtra(EXTRA_FROM_MINE, false)
        
        // 设置标题栏
        setupToolbar()
        
        // 初始化UI状态
        updateAgreementUI(agreed)
        
        // 设置协议文字点击事件
        setupAgreementLinks()
        
        // 设置点击事件
        binding.llAgreement.setOnClickListener {
            agreed = !agreed
            updateAgreementUI(agreed)
        }
        
        // The isCountingDown check is a second guard beside the disabled state set in
        // startCountDown.
        binding.tvSendCode.setOnClickListener {
            if (!isCountingDown) {
                sendVerificationCode()
            }
        }
        
        binding.btnBind.setOnClickListener {
            bindPhoneNumber()
        }
    }
    
    private fun setupToolbar() {
        // Only a launch with EXTRA_FROM_MINE set to true gets a visible toolbar with a back action
        // that finishes the screen. Otherwise the toolbar is GONE.
        if (fromMine) {
            // 从我的页面启动，显示标题栏
            binding.toolbar.visibility = View.VISIBLE
            binding.toolbar.setNavigationOnClickListener { finish() }
        } else {
            // 非从我的页面启动，隐藏标题栏
            binding.toolbar.visibility = View.GONE
        }
    }
    
    private fun setupAgreementLinks() {
        // Link ranges come from indexOf on this literal. 我已阅读并同意 is 7 characters, so 《隐私政策》 covers
        // 7 to 13 and 《用户协议》 covers 14 to 20. If either phrase is removed from the text, indexOf
        // returns -1 and the >= 0 checks skip that span.
        val text = "我已阅读并同意《隐私政策》和《用户协议》"
        val spannableString = SpannableString(text)
        
        // 设置《隐私政策》点击事件
        val privacyStart = text.indexOf("《隐私政策》")
        val privacyEnd = privacyStart + "《隐私政策》".length
        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@PhoneBindingActivity, PrivacyPolicyActivity::class.java))
            }
            
            // Sets the link color and turns off the underline that ClickableSpan draws by default.
            // The agreement span below uses the same style.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#8B5CF6")
                ds.isUnderlineText = false
            }
        }
        
        // 设置《用户协议》点击事件
        val agreementStart = text.indexOf("《用户协议》")
        val agreementEnd = agreementStart + "《用户协议》".length
        if (privacyStart >= 0) {
            spannableString.setSpan(privacyClickableSpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val agreementClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@PhoneBindingActivity, UserAgreementActivity::class.java))
            }
            
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#8B5CF6")
                ds.isUnderlineText = false
            }
        }
        if (agreementStart >= 0) {
            spannableString.setSpan(agreementClickableSpan, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        binding.tvAgreement.text = spannableString
        // The spans receive no taps without LinkMovementMethod. The transparent highlight hides
        // the background flash on the tapped link.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreement.setHighlightColor(Color.TRANSPARENT)
    }
    
    /**
     * The phone number is checked for emptiness and then format before any request is made. The
     * countdown starts only in onSuccess, so a failed send leaves the button usable at once.
     */
    private fun sendVerificationCode() {
        val phoneNumber = binding.etPhoneNumber.text.toString().trim()
        
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, "请输入手机号")
            return
        }
        
        if (!isValidPhoneNumber(phoneNumber)) {
            ToastUtil.show(this, "请输入正确的手机号")
            return
        }
        
        // 调用接口发送验证码
        publicRepository.sendVerificationCode(phoneNumber, object : BaseRepository.OnResponseListener<Boolean?> {
            // Both callbacks wrap their work in runOnUiThread, so toasts and view changes run on
            // the main thread whichever thread the repository calls back on.
            override fun onSuccess(response: Boolean?) {
                runOnUiThread {
                    ToastUtil.show(this@PhoneBindingActivity, "验证码发送成功")
                    startCountDown()
                }
            }

            override fun onError(code: Int, msg: String) {
                runOnUiThread {
                    ToastUtil.show(this@PhoneBindingActivity, "验证码发送失败: $msg")
                }
            }
        })
    }
    
    /**
     * The checks run in this order: phone empty, phone format, code empty, agreement. The first
     * one that fails shows its toast and ends the method. The code is only checked for being
     * non-empty, and its contents are left to the server.
     */
    private fun bindPhoneNumber() {
        val phoneNumber = binding.etPhoneNumber.text.toString().trim()
        val verificationCode = binding.etVerificationCode.text.toString().trim()
        
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, "请输入手机号")
            return
        }
        
        if (!isValidPhoneNumber(phoneNumber)) {
            ToastUtil.show(this, "请输入正确的手机号")
            return
        }
        
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.show(this, "请输入验证码")
            return
        }
        
        if (!agreed) {
            ToastUtil.show(this, "请先同意用户协议和隐私政策")
            return
        }
        
        // 调用接口绑定手机号
        publicRepository.bindPhoneNumber(phoneNumber, verificationCode, object : BaseRepository.OnResponseListener<Boolean?> {
            override fun onSuccess(response: Boolean?) {
                runOnUiThread {
                    // Only a true response goes on to refresh and navigation. A false or null
                    // response ends here with no toast and no screen change.
                    if (response == true) {
                        // 重新获取最新的me数据
                        UserInfoManager.getInstance().refreshUserInfo(object : UserInfoManager.OnUserInfoRefreshListener {
                            override fun onSuccess(userInfo: UserInfo) {
                                checkAuditStatusAfterBinding()
                            }

                            // The phone is bound either way; the audit check decides the next screen.
                            override fun onError(code: Int, msg: String?) {
                                checkAuditStatusAfterBinding()
                            }
                        })
                    }
                }
            }

            override fun onError(code: Int, msg: String) {
                runOnUiThread {
                    ToastUtil.show(this@PhoneBindingActivity, msg)
                }
            }
        })
    }

    /**
     * Called only after a successful bind. Every branch, the error branch included, starts a new
     * task and finishes this activity, so the user leaves this screen whatever the answer.
     */
    private fun checkAuditStatusAfterBinding() {
        com.norrarix.hyshow.utils.LogUtils.d("PhoneBindingActivity", "开始检查审核状态")
        
        // 调用接口检查审核状态
        publicRepository.getPayPopList(object : BaseRepository.OnResponseListener<com.norrarix.hyshow.model.SzkjGoodsPayPopRespMapVO> {
            override fun onSuccess(response: com.norrarix.hyshow.model.SzkjGoodsPayPopRespMapVO) {
                com.norrarix.hyshow.utils.LogUtils.d("PhoneBindingActivity", "获取审核状态成功，viewType: ${response.viewType}")
                
                // 保存数据
                PayPopManager.getInstance().savePayPopData(response)
                
                // viewType 0 sets Const.isFree to true and opens VestEightActivity. A value of 1,
                // or any other value such as 2, sets it to false and opens MainActivity.
                when (response.viewType) {
                    0 -> {
                        // viewType=0, 跳转到魔法画面
                        Const.isFree = true
                        com.norrarix.hyshow.utils.LogUtils.d("PhoneBindingActivity", "viewType=0，跳转到魔法界面")
                        val intent = Intent(this@PhoneBindingActivity, VestEightActivity::class.java).apply {
                            // CLEAR_TASK together with NEW_TASK empties the current task, so Back
                            // from the next screen cannot return here.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                        finish()
                    }
                    1 -> {
                        // viewType=1, 跳转到主界面
                        Const.isFree = false
                        com.norrarix.hyshow.utils.LogUtils.d("PhoneBindingActivity", "viewType=1，跳转到主界面")
                        val intent = Intent(this@PhoneBindingActivity, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                        finish()
                    }
                    else -> {
                        // 未知value, 跳转到主界面
                        Const.isFree = false
                        com.norrarix.hyshow.utils.LogUtils.d("PhoneBindingActivity", "未知viewType=${response.viewType}，跳转到主界面")
                        val intent = Intent(this@PhoneBindingActivity, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                        finish()
                    }
                }
            }
            
            override fun onError(code: Int, msg: String) {
                // Unlike the success branches, this path leaves Const.isFree unchanged and opens
                // MainActivity.
                com.norrarix.hyshow.utils.LogUtils.e("PhoneBindingActivity", "获取审核状态失败: $msg")
                // 失败时默认跳转到主界面
                val intent = Intent(this@PhoneBindingActivity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
            }
        })
    }
    
    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Requires exactly 11 digits, starting with 1, with a second digit from 3 to 9. For
        // example, 13812345678 passes, while 12812345678 and the 10-digit 1381234567 fail. Callers
        // trim the input first, so outer spaces do not cause a failure.
        return phoneNumber.matches("^1[3-9]\\d{9}$".toRegex())
    }
    
    /**
     * Touches views directly, so it must run on the main thread. The send-success callback calls
     * it inside runOnUiThread.
     */
    fun startCountDown() {
        isCountingDown = true
        binding.tvSendCode.isEnabled = false
        binding.tvSendCode.setTextColor(Color.parseColor("#BCBCBC"))
        
        // Runs for 60 s and ticks every second. Seconds are truncated, so the first tick at about
        // 59999 ms shows "59s后重发". A tick below 1 s may be skipped, and onFinish then restores the
        // button. A countdown still running from an earlier send is cancelled first.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates. For example, 42 700 ms remaining shows "42s后重发".
                val seconds = millisUntilFinished / 1000
                binding.tvSendCode.text = "${seconds}s后重发"
            }
            
            // Undoes every change made at the start of startCountDown, so a new send is possible
            // again.
            override fun onFinish() {
                isCountingDown = false
                binding.tvSendCode.isEnabled = true
                binding.tvSendCode.text = "发送验证码"
                binding.tvSendCode.setTextColor(Color.parseColor("#8B5CF6"))
            }
        }.start()
    }
    
    /**
     * The parameter shadows the field, so callers pass the current value after changing it.
     */
    private fun updateAgreementUI(agreed: Boolean) {
        binding.ivAgreement.setImageResource(
            if (agreed) R.mipmap.icon_cir_sel 
            else R.mipmap.icon_cir_nor
        )
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any later onTick or onFinish from touching the binding after the
        // activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }
    
    companion object {
        /**
         * Boolean extra read in onCreate. If it is missing, the value is false and the toolbar is
         * hidden.
         */
        const val EXTRA_FROM_MINE = "from_mine"
    }
}
