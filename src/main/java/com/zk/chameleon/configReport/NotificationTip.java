/*
 * Shows one notification banner at a time at the top of the current activity's content frame. The
 * banner's text scrolls sideways by itself and the banner removes itself a few seconds after the
 * text reaches its end. show builds the view, fills the text, images and click action, then
 * attaches it and starts scrolling. A static flag keeps a second banner from appearing while one
 * is current. Tapping the text opens a web dialog or the user-center dialog, depending on the
 * link, and the close image removes the banner.
 */
package com.zk.chameleon.configReport;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhangkun.core.common.bean.UnionUserInfo;
import com.zhangkun.core.res.UIManager;
import com.zhangkun.core.usercenter.UserManager;
import com.zhangkun.core.usercenter.widget.FloatViewDetail;
import com.zhangkun.core.utils.UiUtil;

public class NotificationTip extends FrameLayout {

    /**
     * Shared by all banners: instance is 1 while a banner is current, and notificationTip is the
     * most recently created one. hide uses notificationTip, and removeFromView uses it to tell
     * whether it still owns the flag.
     */
    private static NotificationTip notificationTip;
    private static int instance = 0;

    public View rootView;
    public Context mContext;
    private HorizontalScrollView scrollView;
    private TextView textView;
    /**
     * new Handler() binds to the Looper of the constructing thread. show must therefore run on a
     * thread with a Looper, normally the UI thread, for the scroll ticks to run.
     */
    private final Handler mHandler = new Handler();
    private ImageView zk_new_iv_notification;
    private ImageView zk_new_iv_notification_close;

    /**
     * show uses this constructor; the public ones allow inflation from XML.
     */
    private NotificationTip(Context context) {
        this(context, null);
    }

    public NotificationTip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private FrameLayout viewGroup;

    public NotificationTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with this as root attaches the layout and returns the root, so rootView is
        // this frame itself.
        rootView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "zk_new_main_user_notification_tip"), this);
        scrollView = rootView.findViewById(UIManager.getID(mContext, "zk_new_hs_notification_tip"));
        textView = rootView.findViewById(UIManager.getID(mContext, "zk_new_tv_notification_tip"));
        zk_new_iv_notification = rootView.findViewById(UIManager.getID(mContext, "zk_new_iv_notification"));
        zk_new_iv_notification_close = rootView.findViewById(UIManager.getID(mContext, "zk_new_iv_notification_close"));
        zk_new_iv_notification_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromView();
            }
        });
        // Move events are consumed (true) so dragging does not scroll the text by hand. All other
        // actions return false and are handled normally.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Takes the frame's own measured size first, then measures the children again with the
     * parent's original specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int layoutWidth = getMeasuredWidth();
        int layoutHeight = getMeasuredHeight();
        int width = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.getMode(widthMeasureSpec));
        int height = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.getMode(heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    /**
     * Without a global activity nothing is attached and scrolling never starts. The layout
     * transition animates the banner's adding and removal.
     */
    public void setContent() {
        if (UiUtil.getGlobleActivity() != null) {
            viewGroup = UiUtil.getGlobleActivity().findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            LayoutTransition transition = new LayoutTransition();
            viewGroup.setLayoutTransition(transition);
            viewGroup.addView(this, layoutParams);

            autoScroll();
        }
    }

    /**
     * Each tick moves 2 px and repeats every 20 ms, roughly 100 px per second. With 600 px of
     * overflow, the end comes after about 300 ticks (6 s), then removal follows 3 s later. Text
     * that already fits is removed 3 s after the first tick.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollView.canScrollHorizontally(1)) {
                scrollView.scrollBy(2, 0);
            }
            if (!scrollView.canScrollHorizontally(1)) {
                mHandler.removeCallbacks(this);
                // Posted on viewGroup rather than mHandler, so removeCallbacks in removeFromView
                // does not cancel it and it still runs after a manual close. The ownership check
                // in removeFromView keeps this late call from clearing the flag of a newer banner.
                viewGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeFromView();
                    }
                }, 3000);
            } else {
                mHandler.postDelayed(this, 20);
            }
        }
    };

    /**
     * Resetting instance first lets a new banner be shown even if removal throws. A banner that
     * is no longer the current one leaves instance to the one that is.
     */
    private void removeFromView() {
        try {
            mHandler.removeCallbacks(scrollRunnable);
            if (notificationTip == this) {
                instance = 0;
            }
            // rootView is this banner. If setContent never attached it, viewGroup is null and the
            // resulting exception is caught.
            viewGroup.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty link containing "http" but not "red_package" closes the banner and opens the web
     * dialog. Every other value stays on the banner, and "certify", "password" and "phone" do
     * nothing. Any other value, including an empty link or one with both "http" and "red_package",
     * opens the user-center dialog with that whole value as its type.
     */
    private void prepareLoadLink(String url) {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url) && url.contains("http") && !url.contains("red_package")) {
                    removeFromView();
                    //load webview
                    showWebViewCenter(mContext, url);
                } else {
                    // Switching on a null String would throw, so null becomes "" and reaches the
                    // default case.
                    String type = url == null ? "" : url;
                    switch (type) {
                        case "certify":
                            //实名认证
                            break;

                        case "password":
                            break;

                        case "phone":
                            break;

                        default:
                            // Needs a logged-in user from UserManager, and mContext must be an
                            // Activity for the cast below.
                            FloatViewDetail detail = new FloatViewDetail();
                            UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
                            detail.setBaseInfo(userInfo.getUnion_user_account(), userInfo.getUnion_user_id(), type);
                            Activity activity = (Activity) mContext;
                            detail.setContext(mContext);
                            detail.show(activity.getFragmentManager(), "user_center");
                            break;
                    }

                }

            }
        });
    }

    private void autoScroll() {
        mHandler.post(scrollRunnable);
    }

    /**
     * Ignores a null context or empty text. The steps fill the view first; setContent then
     * attaches it and starts scrolling.
     */
    public static void show(Context context, String text, String bgImage, String btnImage, String realUrl) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            synchronized (NotificationTip.class) {
                // The check and the set both happen under the class lock, so two callers cannot
                // both pass the check.
                if (instance == 0) {
                    notificationTip = new NotificationTip(context);
                    instance = 1;
                    notificationTip.prepareLoadText(text);
                    notificationTip.prepareLoadImage(bgImage, btnImage);
                    notificationTip.prepareLoadLink(realUrl);
                    notificationTip.setContent();
                }

            }
        }
    }

    /**
     * Acts on the most recent banner, even one that is already removed; removing it again leaves
     * the parent unchanged.
     */
    public static void hide() {
        synchronized (NotificationTip.class) {
            if (notificationTip != null) {
                notificationTip.removeFromView();
            }

        }
    }

    // 弹出网页弹窗
    private void showWebViewCenter(Context context, String url) {
        // context must be an Activity because its fragment manager shows the dialog.
        ActivityWebTip activityTip = new ActivityWebTip();
        activityTip.setContext(context);
        activityTip.setUrl(url);
        Activity activity = (Activity) context;
        activityTip.show(activity.getFragmentManager(), "activityWebTip");

    }

    private void prepareLoadText(String text) {
        if (textView != null) {
            // The text is treated as HTML markup, so tags render as styling.
            textView.setText(Html.fromHtml(text));
        }
    }

    private void prepareLoadImage(String bgImage, String btnImage) {
        // The concatenation is empty only when both strings are empty. If only one has content,
        // both are still decoded and set.
        if (!TextUtils.isEmpty(bgImage.concat(btnImage))) {
            zk_new_iv_notification.setImageDrawable(UiUtil.base64ToDrawable(bgImage));
            zk_new_iv_notification_close.setImageDrawable(UiUtil.base64ToDrawable(btnImage));
        }
    }


}
