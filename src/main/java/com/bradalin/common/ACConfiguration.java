/*
 * Holds process-wide static settings for cloud access: timeouts, preference key names, service
 * names and versions, and the environment mode. The mode picks the router and gateway addresses. 0
 * means sandbox and any other value means online, and setMode also turns debug logging on or off.
 * Router addresses are kept in shared preferences through AC.context and fall back to the built-in
 * defaults, so a saved address is reused on later launches. The gateway address is fixed for each
 * mode.
 */
package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

/**
 * 相关配置
 */
public class ACConfiguration {
    /* 认证超时时间 */
    public static int AUTH_TIMEOUT = 300;

    /* 网络连接超时时间 */
    public static int CONNECT_TIMEOUT = 5;

    /* 套接字超时时间 */
    public static int SOCKET_TIMEOUT = 5;

    /* Key头 */
    public static final String KEY_HEAD         = "ablecloud_private";

    /* 用户Id */
    public static final String KEY_USERID       = KEY_HEAD+"_userId";

    /* Token */
    public static final String KEY_TOKEN        = KEY_HEAD+"_token";

    /* 当前模式(0为沙箱环境) */
    private static int MODE = 1;

    /* 沙箱环境的路由地址 */
    private static String SANDBOX_ROUTER_ADDR = "test.ablecloud.cn:5000";

    /* 线上环境的路由地址 */
    private static String ONLINE_ROUTER_ADDR = "production.ablecloud.cn:5000";

    /* 沙箱环境的后台地址 */
    private static String SANDBOX_APP_GATEWAY_ADDR = "http://test.ablecloud.cn:9001";

    /* 线上环境的后台地址 */
    private static String ONLINE_APP_GATEWAY_ADDR = "http://production.ablecloud.cn:9001";

    /* 账号微服务的名字 */
    public static final String ACCOUNT_SERVICE_NAME = "zc-account";

    /* 账号微服务版本号 */
    public static final int ACCOUNT_SERVICE_VERSION = 1;

    /* 设备微服务的名字 */
    public static final String DEVICE_SERVICE_NAME = "zc-device";

    /* 设备微服务版本号 */
    public static final int DEVICE_SERVICE_VERSION = 1;

    /* 定时任务微服务的名字 */
    public static final String TIMER_SERVICE_NAME = "zc-timer-task";

    /* 定时任务微服务版本号 */
    public static final int TIMER_SERVICE_VERSION = 1;

    /* blobstore微服务的名字 */
    public static final String BLOBSTORE_SERVICE_NAME = "zc-blobstore";

    /* blobstore微服务版本号 */
    public static final int BLOBSTORE_SERVICE_VERSION = 1;

    /* ota微服务的名字 */
    public static final String OTA_SERVICE_NAME = "zc-ota";

    /* ota微服务版本号 */
    public static final int OTA_SERVICE_VERSION = 1;

    /* bind微服务的名字 */
    public static final String BIND_SERVICE_NAME = "zc-bind";

    /* bind微服务版本号 */
    public static final int BIND_SERVICE_VERSION = 1;

    //*****************************************下面是对外提供的函数*****************************************************//
    /**
     * 设置模式
     * @param mode 模式
     */
    public static void setMode(int mode){
        // Every value other than 0 counts as online, here and in the address getters. For example,
        // setMode(2) turns debug logging off and selects the online router and gateway.
        MODE = mode;
        if (mode == 0) {
            LogUtil.setDebug(true);
        } else {
            LogUtil.setDebug(false);
        }
    }

    public static int getMode(){
        return MODE;
    }

    /**
     * 设置路由地址(改设置下次启动会直接使用,不需要重新设置)
     * @param routerAddr 路由地址
     */
    public static void setRouterAddr(String routerAddr){
        // The preference key is chosen by the mode at call time, so setMode must run first or the
        // address is stored for the other environment.
        if(getMode() == 0){
            PreferencesUtils.putString(AC.context,"SANDBOX_ROUTER_ADDR",routerAddr);
        }else{
            PreferencesUtils.putString(AC.context,"ONLINE_ROUTER_ADDR",routerAddr);
        }
    }

    /**
     * 获取路由地址
     * @return 路由地址
     */
    public static String getRouterAddr(){
        String routerAddr;
        if(getMode() == 0){
            // A saved value always wins, and the built-in default is returned only when nothing
            // has been stored under this key.
            routerAddr = PreferencesUtils.getString(AC.context,"SANDBOX_ROUTER_ADDR",SANDBOX_ROUTER_ADDR);
        }else{
            routerAddr = PreferencesUtils.getString(AC.context,"ONLINE_ROUTER_ADDR",ONLINE_ROUTER_ADDR);
        }
        return routerAddr;
    }

    /**
     * 获取后台地址
     * @return 后台地址
     */
    public static String getAppGatewayAddr(){
        // Not read from preferences, so setMode is the only way to change the gateway at run time.
        return getMode() == 0 ? SANDBOX_APP_GATEWAY_ADDR : ONLINE_APP_GATEWAY_ADDR;
    }
}
