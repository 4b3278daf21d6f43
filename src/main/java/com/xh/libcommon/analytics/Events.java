/*
 * Holds public static final String constants, grouped by topic, each computed when its class is
 * initialized by passing two byte arrays to StringFog.decrypt rather than written as a literal.
 * Callers read the fields directly. There is no mutable state and no method to call. Because every
 * value comes from a method call, none of the fields is a compile-time constant: callers read the
 * field at run time rather than having the text inlined, and the fields cannot be used as switch
 * case labels. The nested classes Ad and Pay have their own initialization, so their decrypt calls
 * run only when one of their own fields is first read.
 */
package com.xh.libcommon.analytics;

import com.xh.sdk.StringFog;

/** Event name constants. */
public final class Events {
    /**
     * The private constructor keeps Events from being instantiated, so it serves only as a holder
     * of static fields. The decrypt calls below run once, in source order, the first time any
     * field of Events is read.
     */
    private Events() {}

    // === Lifecycle ===
    public static final String INSTALL = StringFog.decrypt(new byte[]{}
            , new byte[]{});
    /**
     * Each field repeats the pattern of INSTALL above: one decrypt call with its own pair of byte
     * arrays. If any of these calls throws, class initialization fails with
     * ExceptionInInitializerError, and every later use of Events in the same class loader throws
     * NoClassDefFoundError.
     */
    public static final String FIRST_OPEN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String REINSTALL = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String APP_UPDATE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ATTRIBUTION_READY = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String DEEPLINK_OPEN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CAMPAIGN_OPEN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String APP_LAUNCH = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Once initialization finishes, the value is fixed. The final modifier prevents reassignment,
     * and the String it refers to cannot change.
     */
    public static final String SESSION_START = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String SESSION_END = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String BACKGROUND = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String FOREGROUND = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Onboarding / Account ===
    public static final String REGISTER_START = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * To add a constant, add another decrypt call with its own byte arrays. Declaration order sets
     * the order in which the calls run, but no field here reads another field, so reordering
     * changes no value.
     */
    public static final String REGISTER_SUCCESS = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String REGISTER_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String LOGIN_START = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String LOGIN_SUCCESS = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String LOGIN_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String LOGOUT = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String BIND_ACCOUNT = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String UNBIND_ACCOUNT = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ACCOUNT_DELETE = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Tutorial / Onboarding guide ===
    public static final String TUTORIAL_START = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TUTORIAL_STEP = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TUTORIAL_COMPLETE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TUTORIAL_SKIP = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Game - Role / Progression ===
    public static final String ROLE_CREATE = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Nothing in this class checks that different fields hold different strings, so callers that
     * tell events apart by value depend on the byte arrays alone.
     */
    public static final String ROLE_LEVEL_UP = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String STAGE_START = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String STAGE_COMPLETE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String STAGE_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ACHIEVEMENT_UNLOCK = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Game - Economy / Inventory ===
    public static final String CURRENCY_EARN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CURRENCY_SPEND = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ITEM_EARN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ITEM_SPEND = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String INVENTORY_FULL = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Game - Social ===
    public static final String FRIEND_ADD = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String FRIEND_REMOVE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CHAT_SEND = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String SHARE_CLICK = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String SHARE_SUCCESS = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Game - Events / Quests ===
    public static final String EVENT_ENTER = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String EVENT_COMPLETE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String QUEST_ACCEPT = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String QUEST_COMPLETE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String DAILY_SIGNIN = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Retention ===
    public static final String RETURN_USER = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Compare against these fields with equals rather than ==, because the strings are built at
     * run time by a method call rather than taken from literals.
     */
    public static final String CHURN_RISK = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PUSH_PERMISSION = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PUSH_TOKEN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PUSH_RECEIVED = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PUSH_OPEN = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Reliability / Diagnostics ===
    public static final String ANR = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CRASH = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String EXCEPTION_CAUGHT = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String FPS_DROP = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String LOADING_TIME = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Privacy / Consent ===
    public static final String CONSENT_SHOW = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CONSENT_ACCEPT = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CONSENT_DENY = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Experiment / Remote config ===
    public static final String CHANNEL_SELECTED = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String AB_BUCKET = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String REMOTE_CONFIG_APPLIED = StringFog.decrypt(new byte[]{}, new byte[]{});

    // === Monetization ===
    public static final class Ad {
        /**
         * Ad is a static nested class, so reading a field such as Events.Ad.AD_LOAD initializes Ad
         * only. It does not run the decrypt calls of the outer Events fields, and reading an
         * Events field does not run those of Ad.
         */
        public static final String AD_LOAD = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String AD_LOAD_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String AD_SHOW = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String AD_SHOW_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String AD_CLICK = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String AD_CLOSE = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String REWARD_EARN = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String REWARD_SKIP = StringFog.decrypt(new byte[]{}, new byte[]{});
        /**
         * As in Events, the private constructor leaves Ad as a holder of static fields only.
         */
        private Ad() {}
    }

    /**
     * Pay follows the same pattern as Ad. Its own initialization runs these twelve decrypt calls
     * in order the first time any Pay field is read, and a failure there leaves Pay unusable while
     * Events and Ad are unaffected.
     */
    public static final class Pay {
        public static final String IAP_SHOW = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String SKU_CLICK = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String CHECKOUT_START = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String CHECKOUT_CANCEL = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String PURCHASE_SUCCESS = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String PURCHASE_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String PURCHASE_REFUND = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String PURCHASE_RENEW = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String FIRST_PURCHASE = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String RESTORE_START = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String RESTORE_SUCCESS = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static final String RESTORE_FAIL = StringFog.decrypt(new byte[]{}, new byte[]{});
        /**
         * The private constructor keeps Pay from being instantiated, so its fields are reached
         * only through the class name.
         */
        private Pay() {}
    }
}
