package com.xh.sdk.constants;

/**
 * Bus 事件类型：同一个 bean 经由不同接口返回时，用来区分来源
 */
public enum BusAction {
    ACCOUNT_LOGIN,          //账号登录
    ACCOUNT_AUTO_LOGIN,     //账号自动登录
    TOKEN_LOGIN,            //token 登录
    QUICK_LOGIN,            //快速注册登录
    PHONE_LOGIN,            //手机验证码登录
    REG_LOGIN,              //手机号注册
    FIND_PWD,               //找回密码
    GETCODE_PHONE_LOGIN,    //手机登录验证码
    GETCODE_REGISTER,       //注册验证码
    GETCODE_FIND_PWD,       //找回密码验证码
    GET_REALNAME_CONFIG     //实名配置
}
