/*
 * Polls the server for a notice to show to the player, at once and then on a repeating timer. Each
 * response is read for its content, category, images and redirect link. It is then passed to the
 * UI thread of the given Activity, and shown only while the player is logged in. Category 1 opens
 * a full-screen ReportTip and category 2 a scrolling NotificationTip.
 */
package com.zk.chameleon.configReport;

import android.app.Activity;
import android.content.Context;

import com.zhangkun.core.interfaces.UnionCallBack;
import com.zhangkun.core.server.account.AccountManager;
import com.zhangkun.core.utils.LogUtil;
import com.zhangkun.core.utils.PreferenceUtil;
import com.zhangkun.core.utils.TimerUtil;
import com.zk.chameleon.channel.common.bean.RoleInfo;

import org.json.JSONObject;

public class ReportManager {


    /**
     * Only one timer stays referenced here; startReport cancels the old one before replacing it.
     */
    private static TimerUtil mTimer;
    private static final String TAG = "===ReportManager";

    /**
     * Reports once immediately and then every 60 seconds after a 60 second delay. Each call
     * stops the previous timer before it replaces mTimer.
     */
    public static void startReport(final String accessToken, final Context context, final RoleInfo roleInfo) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new TimerUtil() {
            @Override
            public void run() {
                super.run();
                configReport(accessToken, context,roleInfo);

            }
        };
        mTimer.start(60000, 60000);
        // The first report runs right away on the calling thread, without waiting for the timer's
        // first tick.
        configReport(accessToken, context,roleInfo);
    }


    /**
     *   消息提示：
     */

    public static void configReport(String accessToken,final Context context,RoleInfo roleInfo){
        // A new AccountManager is made for every request, so nothing is shared between ticks.
        AccountManager accountManager = new AccountManager();
        accountManager.configReportContent(accessToken, roleInfo, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The opt calls fall back to defaults: a missing content gives "", a missing
                // category gives 0, and a missing redirect or link gives "". A category of 0
                // matches no case, so nothing is shown.
                String content=jsonObject.optString("content");
                final int notice_type=jsonObject.optInt("notice_category");
                final String bg_image=jsonObject.optString("bg_image");
                final String btn_image=jsonObject.optString("btn_image");

                String tempLink="";

                JSONObject redirect = jsonObject.optJSONObject("redirect");
                if(redirect!=null){
                    tempLink=redirect.optString("link");
                }
                // A final copy so the runnable below can read it. context must be an Activity,
                // because it is cast to post that runnable to its UI thread.
                final String finalLink=tempLink;
                LogUtil.d(TAG,"configReport:content-"+content);
                LogUtil.d(TAG,"configReport:notice_type-"+notice_type);
                LogUtil.d(TAG,"configReport:bg_image-"+bg_image);
                LogUtil.d(TAG,"configReport:finalLink-"+finalLink);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //判断用户是否登陆
                        if(!PreferenceUtil.getBoolean(context.getApplicationContext(),"is_login")){
                            // The "is_login" preference is checked on the UI thread just before
                            // display, so a response that arrives after logout shows nothing.
                            return ;
                        }
                        //type  1是强制 2是通知


                        invokeNotificationGameUI(context,notice_type,content,bg_image,btn_image,finalLink);
                    }
                });

            }

            // A failed request is dropped, and the next timer tick tries again.
            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * 1 selects ReportTip and 2 selects NotificationTip; any other value shows nothing.
     */
    private static void invokeNotificationGameUI(Context context,int type,String text,String bgImage,String btnImage,String realUrl){
        switch (type){
            case 1:
                ReportTip.show(context,text,bgImage,btnImage,realUrl);
                break;
            case 2:
                NotificationTip.show(context,text,bgImage,btnImage,realUrl);
                break;

        }
    }
}
