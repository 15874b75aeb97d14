/*
 * Shows one full-screen overlay at a time over the current activity's content frame. The overlay
 * has a decoded background, a close image and a WebView that renders HTML sent by the server. show
 * creates the view, attaches it, then applies the images and loads the markup. A static flag
 * blocks a second overlay until the current one is removed. Downloads started from the page are
 * passed to the system only when the link names an .apk file.
 */
package com.zk.chameleon.configReport;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zhangkun.core.res.UIManager;
import com.zhangkun.core.utils.LogUtil;
import com.zhangkun.core.utils.UiUtil;

public class ReportTip extends FrameLayout {

    private static ReportTip reportTip;
    /**
     * 1 while an overlay is current; every call to removeFromView sets it back to 0.
     */
    private static int instance = 0;

    public View rootView;
    public Context mContext;
    private ScrollView scrollView;
    private WebView webView;
    /**
     * Recorded during each onMeasure pass and reused to build the final size specs.
     */
    private int layoutHeight, layoutWidth;
    private ImageView zk_new_iv_close;

    private ReportTip(Context context) {
        this(context, null);
    }

    public ReportTip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private FrameLayout viewGroup;

    public ReportTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "zk_new_main_user_report_tip"), this);
        scrollView = rootView.findViewById(UIManager.getID(mContext, "zk_new_fl_report_tip"));
        webView = rootView.findViewById(UIManager.getID(mContext, "zk_new_tv_report_tip"));
        zk_new_iv_close = rootView.findViewById(UIManager.getID(mContext, "zk_new_iv_close"));

        // Only URLs containing ".apk" are handed to an ACTION_VIEW intent; any other download is
        // only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtil.d("===ReportTip s-",url);
                LogUtil.d("===ReportTip s1-",userAgent);
                LogUtil.d("===ReportTip s2-",contentDisposition);
                LogUtil.d("===ReportTip s3-",mimetype);
                if (url.contains(".apk")){
                    // 调用系统浏览器下载
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                }
            }
        });
    }



    /**
     * Stores the frame's measured size before measuring the children with the parent's original
     * specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutWidth = getMeasuredWidth();
        layoutHeight = getMeasuredHeight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.getMode(widthMeasureSpec));
        int height = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.getMode(heightMeasureSpec));
        setMeasuredDimension(width, height);

    }

    /**
     * The close listener is set only when the overlay is attached. Without a global activity
     * nothing is added and the close image does nothing.
     */
    public void setContent() {
        if (UiUtil.getGlobleActivity() != null) {
            viewGroup = UiUtil.getGlobleActivity().findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            LayoutTransition transition = new LayoutTransition();
            viewGroup.setLayoutTransition(transition);
            viewGroup.addView(this, layoutParams);
            zk_new_iv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFromView();
                }
            });

        }
    }


    /**
     * The flag is cleared before removal, so even a failed removal lets the next show create an
     * overlay. viewGroup is null when setContent never attached, and that exception is caught.
     */
    private void removeFromView() {
        try {
            instance = 0;
            viewGroup.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a null context or empty text. Unlike NotificationTip, the view is attached first,
     * and the images and markup are then loaded into the attached view.
     */
    public static void show(Context context, String text, String bgImage, String btnImage, String realUrl) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            synchronized (ReportTip.class) {
                if (instance == 0) {
                    reportTip = new ReportTip(context);
                    instance = 1;
                    reportTip.setContent();
                    reportTip.prepareLoad(bgImage,btnImage);
                    reportTip.prepareLoadText(text);
                }

            }
        }
    }

    /**
     * Removes the most recent overlay, even one already closed, which again clears the flag.
     */
    public static void hide() {
        synchronized (ReportTip.class) {
            if (reportTip != null) {
                reportTip.removeFromView();
            }

        }
    }


    /**
     * Both images are decoded from the given strings and set as backgrounds, the first on the
     * scroll container and the second on the close image.
     */
    public void prepareLoad(String bgImage,String btnImage) {
        if(scrollView!=null){
            scrollView.setBackgroundDrawable(UiUtil.base64ToDrawable(bgImage));
        }

        if(zk_new_iv_close!=null){
            zk_new_iv_close.setBackgroundDrawable(UiUtil.base64ToDrawable(btnImage));
        }
    }


    /**
     * The HTML markup is loaded with an empty base URL.
     */
    public void prepareLoadText(String html){
        if(webView!=null){
            // With the wide viewport off, the page is laid out at the WebView's own width.
            webView.getSettings().setUseWideViewPort(false);

            // Served as text/html in UTF-8, with "about:blank" as the history URL.
            webView.loadDataWithBaseURL("",html,"text/html","UTF-8","about:blank");
        }
    }

}
