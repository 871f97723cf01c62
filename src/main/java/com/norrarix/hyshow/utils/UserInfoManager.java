package com.norrarix.hyshow.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.norrarix.hyshow.base.BaseRepository;
import com.norrarix.hyshow.model.SzkjUserRespAPPVO;
import com.norrarix.hyshow.model.UserInfo;
import com.norrarix.hyshow.repository.PublicRepository;

/**
 * 用户信息管理：缓存 SzkjUserRespAPPVO（内存 + SharedPreferences "user_info_cache"），提供积分、会员状态与刷新。
 * 回调都在主线程。
 */
public class UserInfoManager {
    private static final String TAG = "UserInfoManager";
    private static final String KEY_CACHE = "user_info_cache";
    private static UserInfoManager instance;

    private final Gson gson = new Gson();
    private SzkjUserRespAPPVO cachedUser;

    public interface UserInfoCallback {
        void onSuccess(SzkjUserRespAPPVO userInfo);

        void onError(int code, String msg);
    }

    public interface OnUserInfoRefreshListener {
        void onSuccess(UserInfo userInfo);

        void onError(int code, String msg);
    }

    private UserInfoManager() {
    }

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /** 从持久化缓存恢复（SharedPreferencesManager 需先 init） */
    public void init(Context context) {
        String json = SharedPreferencesManager.getInstance().getString(KEY_CACHE, "");
        try {
            cachedUser = json.isEmpty() ? null : gson.fromJson(json, SzkjUserRespAPPVO.class);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "用户缓存解析失败: " + e.getMessage(), null);
            cachedUser = null;
        }
    }

    public boolean hasCachedUserInfo() {
        return cachedUser != null;
    }

    public int getPoints() {
        SzkjUserRespAPPVO user = cachedUser;
        return user != null && user.getPoints() != null ? user.getPoints() : 0;
    }

    /** 会员：memberStatus == 1 且未过期（过期时间为空视为长期） */
    public boolean isActiveMember() {
        SzkjUserRespAPPVO user = cachedUser;
        if (user == null || user.getMemberStatus() == null || user.getMemberStatus() != 1) {
            return false;
        }
        Long expire = user.getMemberExpireTime();
        return expire == null || expire > System.currentTimeMillis();
    }

    public void updateCache(SzkjUserRespAPPVO user) {
        cachedUser = user;
        SharedPreferencesManager.getInstance().saveString(KEY_CACHE, gson.toJson(user));
    }

    public void clear() {
        cachedUser = null;
        SharedPreferencesManager.getInstance().remove(KEY_CACHE);
    }

    /** 总是从服务器获取，成功后更新缓存 */
    public void getUserInfo(UserInfoCallback callback) {
        new PublicRepository().getUserInfo(new BaseRepository.OnResponseListener<SzkjUserRespAPPVO>() {
            @Override
            public void onSuccess(SzkjUserRespAPPVO data) {
                updateCache(data);
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.INSTANCE.e(TAG, "获取用户信息失败: " + msg, null);
                callback.onError(code, msg);
            }
        });
    }

    /** 重新获取 me 数据，同时刷新用户信息缓存 */
    public void refreshUserInfo(OnUserInfoRefreshListener listener) {
        new PublicRepository().getMe(new BaseRepository.OnResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo me) {
                getUserInfo(new UserInfoCallback() {
                    @Override
                    public void onSuccess(SzkjUserRespAPPVO userInfo) {
                        listener.onSuccess(me);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        listener.onSuccess(me);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}
