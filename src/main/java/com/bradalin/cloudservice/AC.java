package com.bradalin.cloudservice;

import android.content.Context;

import com.bradalin.service.ACGroupMgr;

/**
 * SDK入口，应用启动时调用init
 */
public class AC {
    public static Context context;
    public static String majorDomain;
    public static String subDomain;

    private static ACGroupMgr groupMgr;

    /* Called once when the app starts, before any other call of the SDK */
    public static void init(Context ctx, String major, String sub) {
        context = ctx.getApplicationContext();
        majorDomain = major;
        subDomain = sub;
    }

    /* 家庭、房间与设备管理 */
    public static ACGroupMgr groupMgr() {
        if (groupMgr == null) {
            groupMgr = new ACGroupManager();
        }
        return groupMgr;
    }
}
