/*
 * Reply to SDK initialization, with code and msg from BaseBean. Its data nests channel credentials
 * and the API endpoints for login, order create, query and notify, binding and role logging, plus
 * a page id. The common part holds the encrypted device string and an update descriptor. The
 * SDKManager code reads only common.device, and a missing data or common leaves SDKManager's
 * device null. Every nested class is static, so each can be built on its own.
 */
package com.xh.channel.bean;

import com.xh.sdk.bean.BaseBean;

public class InitBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public Channel channel;
        public UrlBean url;
        public CommonBean common;

        public static class Channel {

            public String clientId;
            public String clientToken;
            public String projectId;
            public String serverSecret;
        }

        public static class UrlBean {

            public ApiBean api;
            public PageBean page;

            public static class ApiBean {

                public String login;
                public OrderBean order;
                public BindBean bind;
                public LogBean log;

                public static class OrderBean {

                    public String create;
                    public String query;
                    public String notify;
                }

                public static class BindBean {
                    public String id;
                    public String idConf;
                }

                public static class LogBean {
                    public String role;
                }
            }

            public static class PageBean {

                public String id;
            }
        }

        public static class CommonBean {

            /**
             * Encrypted text; SDKManager.setInitBean decodes it with the game key and parses the
             * result into Device.
             */
            public String device;
            public UpdateBean update;

            public static class UpdateBean {

                public String url;
                public String md5;
                public String desc;
                public String state;
            }
        }
    }
}
