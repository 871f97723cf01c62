/*
 * Shared base for repositories; its only content is the two-method success/error listener used by
 * PublicRepository.
 */
package com.norrarix.hyshow.base;

/**
 * 仓库基类。回调接口为Java接口，参数不带可空性注解，实现方可声明可空或非空参数。
 */
public class BaseRepository {

    public BaseRepository() {
    }

    /**
     * 接口响应回调（在主线程调用）
     */
    public interface OnResponseListener<T> {
        void onSuccess(T data);

        void onError(int code, String msg);
    }
}
