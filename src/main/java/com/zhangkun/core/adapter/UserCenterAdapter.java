/*
 * Puts one floating button on the activity's content view and, when it is tapped, opens a
 * FloatViewDetail dialog for the user given to setUserInfo. The button is built lazily on the
 * first showFloatWindow and afterwards only shown or hidden. release removes it and clears the
 * field, so the next show builds it again. The open dialog is kept in mDetail, so hiding, release
 * and onActivityResult all reach the same dialog.
 */
package com.zhangkun.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zhangkun.core.common.bean.UnionUserInfo;
import com.zhangkun.core.usercenter.widget.FloatViewDetail;

/**
 * The floating user-center button over the game; a tap opens the user center of the user set.
 */
public class UserCenterAdapter {
    private final Activity mActivity;
    /**
     * Null until the first showFloatWindow and again after release; the other calls check it
     * before use.
     */
    private Button mFloatView;
    private FloatViewDetail mDetail;
    private UnionUserInfo mUserInfo;

    public UserCenterAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void showFloatWindow() {
        if (mFloatView == null) {
            mFloatView = new Button(mActivity);
            mFloatView.setText("用户中心");
            // The drawable is found by name at run time; if zk_float is absent, getIdentifier
            // gives 0 and the button gets no background.
            mFloatView.setBackgroundResource(mActivity.getResources().getIdentifier("zk_float", "drawable", mActivity.getApplicationInfo().packageName));
            mFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mFloatView, params);
        }
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void hideFloatWindow() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    public void hideFloatWindowDetail() {
        if (mDetail != null && mDetail.isAdded()) {
            mDetail.dismissAllowingStateLoss();
        }
    }

    public void release() {
        hideFloatWindowDetail();
        if (mFloatView != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            mFloatView = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDetail != null && mDetail.isAdded()) {
            mDetail.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openDetail() {
        if (mUserInfo == null) {
            // A tap before setUserInfo does nothing, as there is no account to open.
            return;
        }
        // Each tap builds a new dialog and replaces mDetail with it.
        mDetail = new FloatViewDetail();
        mDetail.setContext(mActivity);
        mDetail.setBaseInfo(mUserInfo.getUnion_user_account(), mUserInfo.getUnion_user_id(), "");
        mDetail.show(mActivity.getFragmentManager(), "user_center");
    }
}
