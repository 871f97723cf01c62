/*
 * Account page. It links to phone binding, privacy policy, user agreement and account deletion,
 * and to points and membership purchase only when Const.isFree is false. User info is fetched in
 * every onResume, so changes made on the purchase pages show when the user comes back. Deleting
 * shows a confirmation dialog with a grid from LogoutDataAdapter. A confirmed, successful delete
 * clears local user data and restarts at the phone binding page as a new task.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvodex.xjps.R
import com.zenvodex.xjps.databinding.ActivityMyProfileBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.SzkjUserRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.LogoutDataAdapter
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UserInfoManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 我的：用户、积分与会员状态（每次回到页面从服务器刷新），更换手机号、隐私政策、用户协议、注销账号
 */
class MyProfileActivity : BaseActivity<ActivityMyProfileBinding>() {

    private val publicRepository = PublicRepository()

    override fun getViewBinding(inflater: LayoutInflater): ActivityMyProfileBinding =
        ActivityMyProfileBinding.inflate(inflater)

    override fun initView() {
        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
        ClickUtils.setOnClickListener(binding.tvBindPhone) {
            startActivity(Intent(this, PhoneBindingActivity::class.java)
                .putExtra(PhoneBindingActivity.EXTRA_FROM_MINE, true))
        }
        ClickUtils.setOnClickListener(binding.tvPrivacy) {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        ClickUtils.setOnClickListener(binding.tvAgreement) {
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }
        ClickUtils.setOnClickListener(binding.tvDeleteAccount) { showDeleteNotice() }
        // 免费版不提供积分与会员购买
        if (!Const.isFree) {
            ClickUtils.setOnClickListener(binding.tvPoints) {
                // Passes the cached points balance, which PointsBuyActivity shows in its header.
                startActivity(Intent(this, PointsBuyActivity::class.java)
                    .putExtra("points", UserInfoManager.getInstance().getPoints()))
            }
            ClickUtils.setOnClickListener(binding.tvVipState) {
                startActivity(Intent(this, MembershipActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the page, not only the first. An error keeps whatever the views
        // showed before.
        UserInfoManager.getInstance().getUserInfo(object : UserInfoManager.UserInfoCallback {
            override fun onSuccess(userInfo: SzkjUserRespAPPVO) = showUser(userInfo)

            override fun onError(code: Int, msg: String) {
                ToastUtil.show(this@MyProfileActivity, "获取用户信息失败: $msg")
            }
        })
    }

    private fun showUser(user: SzkjUserRespAPPVO) {
        // Phone is preferred, then nickname, then empty text.
        binding.tvPhone.text = user.phone ?: user.nickname ?: ""
        binding.tvPoints.text = "积分：${user.points ?: 0}"
        val expire = user.memberExpireTime
        binding.tvVipState.text = when {
            // Membership state comes from UserInfoManager, not from the user object. A non-member
            // sees "未开通" even when an expiry is set; an active member with a null expiry sees
            // "已开通". Otherwise the expiry is formatted as epoch milliseconds.
            !UserInfoManager.getInstance().isActiveMember() -> "会员：未开通"
            expire == null -> "会员：已开通"
            else -> "会员：有效期至 " + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(expire))
        }
    }

    private fun showDeleteNotice() {
        val adapter = LogoutDataAdapter()
        // 免费版没有会员与积分
        adapter.setItemCount(if (Const.isFree) 2 else 4)
        val list = RecyclerView(this)
        // The span count equals the item count, so all 2 or 4 items sit in one row.
        list.layoutManager = GridLayoutManager(this, adapter.itemCount)
        list.adapter = adapter
        AlertDialog.Builder(this)
            .setTitle(R.string.account_delete)
            .setMessage(R.string.account_delete_notice)
            .setView(list)
            .setNegativeButton(R.string.account_cancel, null)
            .setPositiveButton(R.string.account_delete_confirm) { _, _ -> confirmDelete() }
            .show()
    }

    private fun confirmDelete() {
        publicRepository.deleteAccount(object : BaseRepository.OnResponseListener<Boolean?> {
            override fun onSuccess(data: Boolean?) {
                // Only an explicit true counts as deleted; false or null shows the failure toast
                // and leaves local data in place.
                if (data != true) {
                    ToastUtil.show(this@MyProfileActivity, "注销失败")
                    return
                }
                LogUtils.d("MyProfileActivity", "账号已注销")
                UserInfoManager.getInstance().clear()
                ToastUtil.show(this@MyProfileActivity, "账号已注销")
                startActivity(Intent(this@MyProfileActivity, PhoneBindingActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK removes every activity of the task, so back cannot
                    // return to signed-in pages.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                finish()
            }

            override fun onError(code: Int, msg: String) {
                ToastUtil.show(this@MyProfileActivity, "注销失败: $msg")
            }
        })
    }
}
