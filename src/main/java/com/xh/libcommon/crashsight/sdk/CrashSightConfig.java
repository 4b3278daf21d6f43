/*
 * Holds the settings one init call produces, plus two mutable pieces, userId and customInfo, that
 * every event reads. Builder collects values with defaults (a 30-second heartbeat, debug off), and
 * build rejects a blank appKey. The private constructor then copies the fields and generates a
 * random session id when none was given. One instance is shared by the reporter, the uncaught
 * handler, the heartbeat scheduler and NetworkMonitor, so changes to userId or customInfo reach
 * all of them.
 */
package com.xh.libcommon.crashsight.sdk;

import com.xh.sdk.StringFog;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CrashSight 配置类（Builder 模式）
 */
public class CrashSightConfig {

    private final String appKey;
    private final String reportUrl;
    private final String heartbeatUrl;
    private final String appVersion;
    private final String appBuild;
    private final int heartbeatInterval; // 秒
    private final boolean debug;
    /**
     * Set once at construction, so every event from one init carries the same session id.
     * CrashSight.init never supplies one, so each init starts a new random session.
     */
    private final String sessionId;
    /**
     * The only non-final scalar field; it is null until setUserId is called, and events turn null
     * into an empty string.
     */
    private String userId;
    /**
     * A concurrent map, so putCustomInfo and NetworkMonitor can write from any thread while events
     * copy it.
     */
    private final ConcurrentHashMap<String, Object> customInfo = new ConcurrentHashMap<String, Object>();

    private CrashSightConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.reportUrl = builder.reportUrl;
        this.heartbeatUrl = builder.heartbeatUrl;
        this.appVersion = builder.appVersion;
        this.appBuild = builder.appBuild;
        this.heartbeatInterval = builder.heartbeatInterval;
        this.debug = builder.debug;
        // A null builder sessionId yields a random UUID string.
        this.sessionId = builder.sessionId != null ? builder.sessionId : UUID.randomUUID().toString();
    }

    public String getAppKey() { return appKey; }
    public String getReportUrl() { return reportUrl; }
    public String getHeartbeatUrl() { return heartbeatUrl; }
    public String getAppVersion() { return appVersion; }
    public String getAppBuild() { return appBuild; }
    public int getHeartbeatInterval() { return heartbeatInterval; }
    public boolean isDebug() { return debug; }
    public String getSessionId() { return sessionId; }
    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }
    /**
     * Returns the live map, not a copy; putCustomInfo and NetworkMonitor add entries by mutating
     * it directly.
     */
    public ConcurrentHashMap<String, Object> getCustomInfo() { return customInfo; }

    /**
     * Builder 构建器
     */
    public static class Builder {
        private String appKey;
        private String reportUrl = StringFog.decrypt(new byte[]{}, new byte[]{});
        private String heartbeatUrl = StringFog.decrypt(new byte[]{}, new byte[]{});
        private String appVersion;
        private String appBuild;
        /**
         * Defaults to 30 seconds; a value of 0 or less makes CrashSight.init skip the heartbeat.
         */
        private int heartbeatInterval = 30;
        private boolean debug = false;
        private String sessionId;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder reportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
            return this;
        }

        public Builder heartbeatUrl(String heartbeatUrl) {
            this.heartbeatUrl = heartbeatUrl;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appBuild(String appBuild) {
            this.appBuild = appBuild;
            return this;
        }

        public Builder heartbeatInterval(int seconds) {
            this.heartbeatInterval = seconds;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public CrashSightConfig build() {
            // Same blank-key rule as CrashSight.init, so no config can be built without a
            // non-blank key; whitespace-only keys fail too.
            if (appKey == null || appKey.trim().isEmpty()) {
                throw new IllegalArgumentException(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
            return new CrashSightConfig(this);
        }
    }
}
