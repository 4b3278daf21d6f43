/*
 * A tree of plain holder classes with public fields, nested under one data field. The settings are
 * grouped into sdk, game_service, url, login_options and common branches. No class here has
 * methods, so every value is whatever was assigned: unset booleans are false, ints 0 and
 * references null.
 */
package com.xh.sdk.bean;

public class InitBean extends BaseBean{

    public DataBean data;

    public static class DataBean {

        /**
         * Each branch can be null on its own, so readers must check every level; for example,
         * check data.url.api.login before reading its token.
         */
        public SdkBean sdk;
        public GameService game_service;
        public UrlBean url;
        public LoginOptionsBean login_options;
        public CommonBean common;

        /**
         * base_url and version are kept as unparsed strings.
         */
        public static class SdkBean {

            public String base_url;
            public String version;
        }

        public static class UrlBean {

            /**
             * api groups strings by feature, page holds page strings, and privacy holds policy
             * strings together with switches.
             */
            public ApiBean api;
            public PageBean page;
            public PrivacyBean privacy;

            /**
             * uname is a direct string. Every other field is a small holder of one to three
             * strings.
             */
            public static class ApiBean {

                public String uname;
                public LogBean log;
                public LoginBean login;
                public RegBean reg;
                public PasswordBean password;
                public BindBean bind;
                public OrderBean order;
                public CodeBean code;

                public static class LogBean {

                    public String role;
                }

                public static class LoginBean {

                    public String mobile;
                    public String account;
                    public String token;
                }

                public static class RegBean {

                    public String account;
                    public String mobile;
                }

                public static class PasswordBean {

                    public String findPwd;
                    public String bindInfo;
                }

                public static class BindBean {

                    public String id;
                    public String idConf;
                }

                public static class OrderBean {

                    public String create;
                    public String query;
                }

                public static class CodeBean {

                    public String mobile;
                }
            }

            public static class PageBean {

                public String agreement;
                public String id;
                public String play;
            }

            /**
             * Three booleans sit alongside three strings; a missing boolean reads as false, not as
             * unknown.
             */
            public static class PrivacyBean {

                public String user_agreement_url;
                public boolean state;
                public String privacy_policy_url;
                public boolean is_alert;
                public String instructions_text;
                public boolean is_check;
            }
        }

        public static class LoginOptionsBean {

            /**
             * Each of the six options carries enabled and an int order. order is stored as given,
             * so sorting and ties on equal values are left to the reader.
             */
            public OneClickLoginBean one_click_login;
            public WechatAuthBean wechat_auth;
            public AccountLoginBean account_login;
            public MobileQuickLoginBean mobile_quick_login;
            public AccountRegisterBean account_register;
            public MobileRegisterBean mobile_register;

            /**
             * Only this option has provider and appid besides icon; WechatAuthBean spells its id
             * app_id.
             */
            public static class OneClickLoginBean {

                public String appid;
                public String icon;
                public String provider;
                public int order;
                public boolean enabled;
            }

            public static class WechatAuthBean {

                public String icon;
                public String app_id;
                public boolean enabled;
                public int order;
            }

            public static class AccountLoginBean {

                public String icon;
                public boolean enabled;
                public int order;
            }

            public static class MobileQuickLoginBean {

                public String icon;
                public boolean enabled;
                public int order;
            }

            public static class AccountRegisterBean {

                public String icon;
                public boolean enabled;
                public int order;
            }

            public static class MobileRegisterBean {

                public String icon;
                public boolean enabled;
                public int order;
            }
        }

        /**
         * Declares no fields, so it holds no values.
         */
        public static class GameService {
        }

        /**
         * accountReg, sendingEvents and delayUpload are raw ints that read 0 when unset.
         */
        public static class CommonBean {

            public String device;
            public int accountReg;
            public UpdateBean update;
            public int sendingEvents;
            public int delayUpload;

            /**
             * type is a raw int and url a plain string; nothing here checks either one.
             */
            public static class UpdateBean {

                public String desc;
                public int type;
                public String url;
            }
        }
    }
}
