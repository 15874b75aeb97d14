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

/**
 * Polls the server for notices and shows them as overlays.
 */
public class ReportManager {


    private static TimerUtil mTimer;
    private static final String TAG = "===ReportManager";

    /**
     * Reports once immediately and then every 60 seconds after a 60 second delay. Each call
     * stops the previous timer before it replaces mTimer.
     */
    public static void startReport(final String accessToken, final Context mContext, final RoleInfo roleInfo) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new TimerUtil() {
            @Override
            public void run() {
                super.run();
                configReport(accessToken, mContext,roleInfo);

            }
        };
        mTimer.start(60000, 60000);
        configReport(accessToken, mContext,roleInfo);
    }


    /**
     *   消息提示：
     */

    public static void configReport(String accessToken,final Context mContext,RoleInfo roleInfo){
        AccountManager accountManager = new AccountManager();
        accountManager.configReportContent(accessToken, roleInfo, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String content=jsonObject.optString("content");
                // optInt returns 0 when the key is missing, and 0 matches no case, so nothing is
                // shown.
                final Integer notice_type=jsonObject.optInt("notice_category");
                final String bg_image=jsonObject.optString("bg_image");
                final String btn_image=jsonObject.optString("btn_image");

                String tempLink="";

                JSONObject redirect = jsonObject.optJSONObject("redirect");
                if(redirect!=null){
                    tempLink=redirect.optString("link");
                }
                final String finalLink=tempLink;
                LogUtil.d("===LogicA","configReport:content-"+content);
                LogUtil.d("===LogicA","configReport:notice_type-"+notice_type);
                LogUtil.d("===LogicA","configReport:bg_image-"+bg_image);
                LogUtil.d("===LogicA","configReport:finalLink-"+finalLink);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //判断用户是否登陆
                        if(!PreferenceUtil.getBoolean(mContext.getApplicationContext(),"is_login")){
                            return ;
                        }
                        //type  1是强制 2是通知


                        invokeNotificationGameUI(mContext,notice_type,content,bg_image,btn_image,finalLink);
                    }
                });

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Type 1 is the full-screen forced tip and type 2 is the scrolling notification; other values
     * are ignored.
     */
    private static void invokeNotificationGameUI(Context context,Integer type,String text,String bgurl,String btnurl,String realUrl){
        switch (type){
            case 1:
                ReportTip.show(context,text,bgurl,btnurl,realUrl);
                break;
            case 2:
                NotificationTip.show(context,text,bgurl,btnurl,realUrl);
                break;

        }
    }
}
