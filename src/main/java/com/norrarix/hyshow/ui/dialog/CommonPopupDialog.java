/*
 * Shows a full-screen transparent dialog in one of two modes: an error prompt with retry and close
 * buttons, or a subscription agreement with links to three terms pages. Page views and clicks go
 * to UmengEventTracker. onCreate inflates the layout, wires the click handlers, applies the mode's
 * texts and any overrides stored earlier, and in subscription mode attaches a background touch
 * handler. User actions go to an optional OnDialogClickListener. The close paths dismiss the
 * dialog, but the main action leaves dismissing to the listener. Tracking ids come from the owner
 * activity's intent extras.
 */
package com.norrarix.hyshow.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenvodex.xjps.R;
import com.norrarix.hyshow.utils.UmengEventTracker;

/**
 * 通用弹窗Dialog
 * 合并了错误提示、订阅协议、会员服务协议等功能
 */
public class CommonPopupDialog extends Dialog {

    /**
     * The mode is fixed in the constructor and selects the texts, which controls are visible, the
     * tracked event names and whether background touches are intercepted.
     */
    public enum DialogType {
        ERROR,              // 出错提示
        SUBSCRIPTION        // 订阅协议
    }

    private DialogType dialogType;
    /**
     * Stays null until setOnDialogClickListener is called, and every call site checks it. With no
     * listener, the terms links do nothing and the close paths only dismiss.
     */
    private OnDialogClickListener listener;
    // 自定义主按钮文本（用于覆盖默认的"再试一次"或"订阅"）
    private String mainActionTextOverride = null;
    // 自定义消息文本（用于覆盖默认的消息内容）
    private String messageOverride = null;

    /**
     * onCloseClick is reached from the close icon, from cancellation and from the subscription
     * background touch. After onMainActionClick the dialog stays open.
     */
    public interface OnDialogClickListener {
        void onCloseClick();
        void onMainActionClick(); // "再试一次"或"订阅"按钮
        void onUserTermsClick();
        void onSubscriptionTermsClick();
        void onMembershipServiceTermsClick();
    }

    /**
     * With a context that is not an Activity, the owner stays unset, so every tracking event falls
     * back to null ids and the "before" page suffix.
     */
    public CommonPopupDialog(@NonNull Context context, DialogType type) {
        super(context, R.style.TransparentDialog);
        // getContext() is the theme wrapper, so the events below read the Activity's intent through the owner.
        if (context instanceof Activity) setOwnerActivity((Activity) context);
        this.dialogType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_popup);
        setCanceledOnTouchOutside(true);
        
        // Cancelling with the back key or a touch outside reports the same close callback as the
        // close icon, but sends no click event.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCloseClick();
            }
        });
        
        Window window = getWindow();
        if (window != null) {
            // Filling the screen makes the layout's root cover the whole window, so touches
            // anywhere reach the dialog's views.
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);
            // 设置窗口背景为透明，使自定义背景资源生效
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Order matters. The views must exist before setupDialogType sets their text, and
        // setupDialogType then reapplies any overrides stored by setMainActionText or setMessage
        // calls made before onCreate.
        initViews();
        setupDialogType();
        setupRootViewClickListener();

        // 埋点：根据来源 type 打弹窗浏览（pop_agree_{type} / pop_payerror_{type}）
        if (dialogType == DialogType.SUBSCRIPTION) {
            // These stay empty if there is no owner activity or the activity has no intent.
            String triggerType = "";
            String templateId = "";
            String collectId = "";
            String goodsId = "";
            if (getOwnerActivity() != null) {
                Activity activity = getOwnerActivity();
                Intent intent = activity.getIntent();
                if (intent != null) {
                    triggerType = intent.getStringExtra("trigger_type");
                    if (triggerType == null) triggerType = "";
                    templateId = intent.getStringExtra("template_id");
                    if (templateId == null) templateId = "";
                    collectId = intent.getStringExtra("collect_id");
                    if (collectId == null) collectId = "";
                    goodsId = intent.getStringExtra("goods_id");
                    if (goodsId == null) goodsId = "";
                }
            }
            // An empty trigger_type becomes "before", so trigger_type "home" gives pop_agree_home
            // and a missing one gives pop_agree_before. Empty ids are then sent as null.
            String pageName = "pop_agree_" + (triggerType.isEmpty() ? "before" : triggerType);
            UmengEventTracker.INSTANCE.trackPayPage(getContext(), pageName,
                    null,
                    templateId.isEmpty() ? null : templateId,
                    collectId.isEmpty() ? null : collectId,
                    goodsId.isEmpty() ? null : goodsId);
        } else if (dialogType == DialogType.ERROR) {
            String triggerType = "";
            String templateId = "";
            String collectId = "";
            String goodsId = "";
            if (getOwnerActivity() != null) {
                Activity activity = getOwnerActivity();
                Intent intent = activity.getIntent();
                if (intent != null) {
                    triggerType = intent.getStringExtra("trigger_type");
                    if (triggerType == null) triggerType = "";
                    templateId = intent.getStringExtra("template_id");
                    if (templateId == null) templateId = "";
                    collectId = intent.getStringExtra("collect_id");
                    if (collectId == null) collectId = "";
                    goodsId = intent.getStringExtra("goods_id");
                    if (goodsId == null) goodsId = "";
                }
            }
            // Same derivation with the pop_payerror_ prefix, so a missing trigger_type gives
            // pop_payerror_before.
            String pageName = "pop_payerror_" + (triggerType.isEmpty() ? "before" : triggerType);
            UmengEventTracker.INSTANCE.trackPayPage(getContext(), pageName,
                    null,
                    templateId.isEmpty() ? null : templateId,
                    collectId.isEmpty() ? null : collectId,
                    goodsId.isEmpty() ? null : goodsId);
        }
    }

    private void initViews() {
        View contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            Window window = getWindow();
            if (window != null) {
                contentView = window.getDecorView().findViewById(android.R.id.content);
            }
        }

        // 关闭按钮（适用于 ERROR 类型）
        ImageView ivClose = findViewById(R.id.ivClose);
        // Each lookup is null-checked, so a layout that lacks one of these controls simply gets no
        // handler for it.
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> handleCloseClick(v));
        }

        // 主操作按钮
        TextView btnMainAction = findViewById(R.id.btnMainAction);
        if (btnMainAction != null) {
            btnMainAction.setOnClickListener(v -> handleMainActionClick(v));
        }

        // 使用协议
        TextView tvUserTerms = findViewById(R.id.tvUserTerms);
        if (tvUserTerms != null) {
            tvUserTerms.setOnClickListener(v -> handleUserTermsClick(v));
        }

        // 订阅协议
        TextView tvSubscriptionTerms = findViewById(R.id.tvSubscriptionTerms);
        if (tvSubscriptionTerms != null) {
            tvSubscriptionTerms.setOnClickListener(v -> handleSubscriptionTermsClick(v));
        }

        // 会员服务协议
        TextView tvMembershipServiceTerms = findViewById(R.id.tvMembershipServiceTerms);
        if (tvMembershipServiceTerms != null) {
            tvMembershipServiceTerms.setOnClickListener(v -> handleMembershipTermsClick(v));
        }
    }

    private void handleCloseClick(View view) {
        // 埋点：弹窗
        String templateId = "";
        String collectId = "";
        String goodsId = "";
        if (getOwnerActivity() != null) {
            Activity activity = getOwnerActivity();
            Intent intent = activity.getIntent();
            if (intent != null) {
                templateId = intent.getStringExtra("template_id");
                if (templateId == null) templateId = "";
                collectId = intent.getStringExtra("collect_id");
                if (collectId == null) collectId = "";
                goodsId = intent.getStringExtra("goods_id");
                if (goodsId == null) goodsId = "";
            }
        }
        // Only the event name depends on the mode (agree_pop_close or error_pop_close).
        // trigger_type is not read for clicks.
        if (dialogType == DialogType.SUBSCRIPTION) {
            UmengEventTracker.INSTANCE.trackPayClick(getContext(), "agree_pop_close",
                    templateId.isEmpty() ? null : templateId,
                    collectId.isEmpty() ? null : collectId,
                    goodsId.isEmpty() ? null : goodsId);
        } else if (dialogType == DialogType.ERROR) {
            UmengEventTracker.INSTANCE.trackPayClick(getContext(), "error_pop_close",
                    templateId.isEmpty() ? null : templateId,
                    collectId.isEmpty() ? null : collectId,
                    goodsId.isEmpty() ? null : goodsId);
        }
        
        // The listener runs before dismiss, while the dialog is still showing.
        if (listener != null) {
            listener.onCloseClick();
        }
        dismiss();
    }

    private void handleMainActionClick(View view) {
        // 埋点：弹窗
        String templateId = "";
        String collectId = "";
        String goodsId = "";
        if (getOwnerActivity() != null) {
            Activity activity = getOwnerActivity();
            Intent intent = activity.getIntent();
            if (intent != null) {
                templateId = intent.getStringExtra("template_id");
                if (templateId == null) templateId = "";
                collectId = intent.getStringExtra("collect_id");
                if (collectId == null) collectId = "";
                goodsId = intent.getStringExtra("goods_id");
                if (goodsId == null) goodsId = "";
            }
        }
        // Sends agree_pop_ok or error_pop_ok with the same null-for-empty ids as the close click.
        if (dialogType == DialogType.SUBSCRIPTION) {
            UmengEventTracker.INSTANCE.trackPayClick(getContext(), "agree_pop_ok",
                    templateId.isEmpty() ? null : templateId,
                    collectId.isEmpty() ? null : collectId,
                    goodsId.isEmpty() ? null : goodsId);
        } else if (dialogType == DialogType.ERROR) {
            UmengEventTracker.INSTANCE.trackPayClick(getContext(), "error_pop_ok",
                    templateId.isEmpty() ? null : templateId,
                    collectId.isEmpty() ? null : collectId,
                    goodsId.isEmpty() ? null : goodsId);
        }
        
        // The dialog stays open after this, so the listener decides when to dismiss it, for
        // example after a retry or a subscription succeeds.
        if (listener != null) {
            listener.onMainActionClick();
        }
        // 注意：不在这里dismiss
    }

    /**
     * The terms links only forward to the listener, with no tracking and no dismiss, so the dialog
     * is still showing after the listener opens a terms page.
     */
    private void handleUserTermsClick(View view) {
        if (listener != null) {
            listener.onUserTermsClick();
        }
    }

    private void handleSubscriptionTermsClick(View view) {
        if (listener != null) {
            listener.onSubscriptionTermsClick();
        }
    }

    private void handleMembershipTermsClick(View view) {
        if (listener != null) {
            listener.onMembershipServiceTermsClick();
        }
    }

    /**
     * Builds the subscription root handler. A press outside contentView's on-screen rectangle
     * closes the dialog, and any other touch falls through to the child views.
     */
    private View.OnTouchListener createRootTouchListener(View contentView) {
        return (v, event) -> {
            // 通过事件坐标判断点击区域
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are relative to the screen, as getLocationOnScreen is, so the
                // two can be compared directly.
                float touchX = event.getRawX();
                float touchY = event.getRawY();
                
                // 获取内容视图在屏幕上的位置和尺寸
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);
                int contentLeft = location[0];
                int contentTop = location[1];
                // For example, content at left 100 with width 500 spans 100 to 600. A press at x
                // 50 closes the dialog, while one at x 600 counts as inside because the
                // comparisons are strict.
                int contentRight = contentLeft + contentView.getWidth();
                int contentBottom = contentTop + contentView.getHeight();
                
                // 如果点击坐标不在内容区域内，说明点击了背景，直接关闭弹窗
                if (touchX < contentLeft || touchX > contentRight || 
                    touchY < contentTop || touchY > contentBottom) {
                    // 点击了背景区域，直接关闭弹窗，不传递事件到底层
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                    // The listener is told before dismiss, mirroring the close icon but sending no
                    // tracking event.
                    dismiss();
                    return true; // 消费事件
                }
            }
            
            // 不是背景区域，不处理（让子View自己处理）
            return false;
        };
    }

    private void setupDialogType() {
        // The switch calls setters on these four views directly, so the layout must define all of
        // them.
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvMessage = findViewById(R.id.tvMessage);
        TextView btnMainAction = findViewById(R.id.btnMainAction);
        LinearLayout layoutTerms = findViewById(R.id.layoutTerms);

        switch (dialogType) {
            case ERROR:
                // 出错提示弹窗
                tvTitle.setText("糟糕,出错了");
                tvMessage.setText("糟糕,出错了,请再试一次~");
                btnMainAction.setText("再试一次");
                tvMessage.setVisibility(View.VISIBLE);
                layoutTerms.setVisibility(View.GONE);
                // 错误提示弹窗显示关闭按钮
                ImageView ivCloseError = findViewById(R.id.ivClose);
                if (ivCloseError != null) {
                    ivCloseError.setVisibility(View.VISIBLE);
                }
                break;

            case SUBSCRIPTION:
                // 订阅协议弹窗
                tvTitle.setText("请同意并阅读");
                // The message is hidden here, so a messageOverride is still written to tvMessage
                // below but is not seen in this mode.
                tvMessage.setVisibility(View.GONE);
                layoutTerms.setVisibility(View.VISIBLE);
                btnMainAction.setText("订阅");
                // 订阅协议弹窗不显示关闭按钮
                ImageView ivCloseSub = findViewById(R.id.ivClose);
                if (ivCloseSub != null) {
                    ivCloseSub.setVisibility(View.GONE);
                }
                break;
        }
        
        // 应用自定义的主按钮文本（如果已设置）
        if (mainActionTextOverride != null && btnMainAction != null) {
            btnMainAction.setText(mainActionTextOverride);
        }
        
        // 应用自定义的消息文本（如果已设置）
        if (messageOverride != null && tvMessage != null) {
            tvMessage.setText(messageOverride);
        }
    }

    /**
     * 设置主按钮文本（"再试一次"或"订阅"）
     * @param text 按钮文本
     */
    public void setMainActionText(String text) {
        // The value is stored so that it survives onCreate, which first sets the mode's default
        // text and then reapplies this override.
        this.mainActionTextOverride = text;
        // 如果dialog已经初始化，立即更新按钮文本
        TextView btnMainAction = findViewById(R.id.btnMainAction);
        if (btnMainAction != null) {
            btnMainAction.setText(text);
        }
    }

    /**
     * 设置消息文本
     * @param message 消息文本
     */
    public void setMessage(String message) {
        // The value is stored for the same reason as the button text, since onCreate would
        // otherwise reset the error message to its default.
        this.messageOverride = message;
        // 如果dialog已经初始化，立即更新消息文本
        TextView tvMessage = findViewById(R.id.tvMessage);
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

    /**
     * 设置标题文本
     * @param title 标题文本
     */
    public void setTitle(String title) {
        // The title is not stored, and setupDialogType writes the mode's title in onCreate, so
        // only a call made after the dialog is created lasts.
        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    private void setupRootViewClickListener() {
        // 对于订阅协议弹窗，设置rootView点击事件（确保内容区域点击不会关闭弹窗）
        if (dialogType == DialogType.SUBSCRIPTION) {
            // Only subscription mode intercepts background touches. Error mode relies on the close
            // icon and on cancel-on-outside-touch.
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                // 在decorView加载完成后再设置监听器
                decorView.post(() -> {
                    // Posting delays these lookups until the decor view's queue runs after the
                    // content is attached. If either view is missing, no handler is installed.
                    View rootView = findViewById(R.id.rootLayout);
                    View contentView = findViewById(R.id.dialog_content);
                    if (rootView != null && contentView != null) {
                        // 设置全局触摸监听器，判断DialogContent区域
                        // 直接处理触摸坐标，阻止触摸事件传递到底层View
                        rootView.setOnTouchListener(createRootTouchListener(contentView));
                    }
                });
            }
        }
    }

    /**
     * The handlers read this field at click time, so it can be set before or after the dialog is
     * shown.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}
