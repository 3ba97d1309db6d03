/*
 * User-facing Chinese error texts for missing initialization, already logged in, not logged in,
 * login in progress, an empty order id, network and server failures, an order the server did not
 * receive, idle or remote logout, and unknown errors.
 */
package com.privilin.loginplugin.errors;

public final class ErrorMessages {
    public static String initErrorMessage = "登录失败，程序未进行初始化";
    public static String alreadyLoggedInMessage = "用户已经登陆，请先注销登陆";
    public static String notLoggedInMessage = "用户未登录";
    public static String loggingInMessage = "用户登录中";
    public static String emptyOrderIdMessage = "订单号为空";
    public static String networkExceptionMessage = "网络异常";
    public static String serverExceptionMessage = "服务器异常";
    public static String serverFailureMessage = "服务器发生错误";
    public static String orderNotReceivedMessage = "蓝鲸服务器未接收到订单信息，请稍后手动刷新用户信息";
    public static String idleLogoutMessage = "长时间未操作或已异地登录。";
    public static String unknownErrorMessage = "未知错误";
}
