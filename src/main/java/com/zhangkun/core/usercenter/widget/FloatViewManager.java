package com.zhangkun.core.usercenter.widget;

/**
 * The field is static, so one value holds for the whole process; it starts at 0.
 */
public class FloatViewManager {
    /** 1 keeps the float window from showing after login. */
    public static int isShowFloat = 0;
}
