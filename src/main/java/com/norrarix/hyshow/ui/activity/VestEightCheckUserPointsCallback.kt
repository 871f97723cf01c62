/*
 * Decides what happens after the user's points are fetched for a module. The loading dialog is
 * dismissed on both success and error. If the user has at least requiredPoints, the activity goes
 * on to image validation. Otherwise a non-free build opens the points purchase screen with the
 * current points, and a free build only shows a toast. A fetch error shows a toast and does
 * nothing else.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserRespAPPVO
import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UserInfoManager

class VestEightCheckUserPointsCallback(
    private val requiredPoints: Long,
    private val activity: VestEightActivity,
    private val module: SzkjModuleRespAPPVO
) : UserInfoManager.UserInfoCallback {

    override fun onSuccess(userInfo: SzkjUserRespAPPVO) {
        LoadingDialogUtils.dismiss()  // ✅ 关闭加载提示

        val userPoints = userInfo.points ?: 0
        // Null points count as 0, so with requiredPoints of 10 such a user goes to the shortfall
        // branch.
        if (userPoints >= requiredPoints.toInt()) {
            // 积分足够，继续验证图片
            activity.proceedWithImageValidation(module)
        } else {
            LogUtils.d(activity.TAG, "积分不足")

            // 仅在非免费版本中启用积分购买功能
            if (!Const.isFree) {
                // 跳转到积分购买界面
                val intent = Intent(activity, PointsBuyActivity::class.java)
                intent.putExtra("points", userPoints)  // 传递当前积分
                activity.startActivity(intent)
                LogUtils.d(activity.TAG, "跳转到积分购买界面")
            } else {
                // 免费版本中提示功能不可用
                ToastUtil.show(activity, "免费版本暂不支持积分功能")
                LogUtils.d(activity.TAG, "免费版本，积分购买功能已禁用")
            }
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        LoadingDialogUtils.dismiss()  // ✅ 关闭加载提示
        LogUtils.e(activity.TAG, "获取用户信息失败: $errorMsg")
        ToastUtil.show(activity, "获取用户信息失败")
    }
}
