/*
 * Carries one error report as a plain data object: identity and type, app and OS versions, device
 * model and brand, the exception with its stack trace, user and session, and custom key-value
 * info. Most fields have a getter and setter pair. The fingerprint, network, memory, battery,
 * rooted and emulator fields have only getters, so no method here assigns them. Read through this
 * class alone they stay null or false.
 */
package com.xh.libcommon.crashsight.sdk;

/**
 * 一次异常（崩溃、ANR、手动上报）的上报内容
 */
public class CrashEvent {

    private String eventId;
    /**
     * Kind of report. The class comment names crash, ANR and manual report.
     */
    private String type;
    private String platform;
    private String appVersion;
    private String appBuild;
    private String osVersion;
    private String deviceModel;
    private String deviceBrand;
    private String stackTrace;
    private String exceptionType;
    private String exceptionMessage;
    private String userId;
    /**
     * Kept as a string, so its time format is whatever the setter's caller writes.
     */
    private String occurredAt;
    private String sessionId;
    /**
     * Free-form extras. Values are typed Object, so they may be of any kind.
     */
    private java.util.Map<String, Object> customInfo;
    private String deviceFingerprint;
    private String networkType;
    /**
     * Boxed Long: null means no reading, unlike a primitive, which would show 0.
     */
    private Long memoryTotalMb;
    private Long memoryFreeMb;
    /**
     * Boxed Integer, so a missing level is null rather than 0.
     */
    private Integer batteryLevel;
    /**
     * Primitive flags default to false, so "not rooted" and "never checked" look the same.
     */
    private boolean rooted;
    private boolean emulator;

    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public String getAppBuild() { return appBuild; }
    public void setAppBuild(String appBuild) { this.appBuild = appBuild; }

    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }

    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

    public String getDeviceBrand() { return deviceBrand; }
    public void setDeviceBrand(String deviceBrand) { this.deviceBrand = deviceBrand; }

    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }

    public String getExceptionType() { return exceptionType; }
    public void setExceptionType(String exceptionType) { this.exceptionType = exceptionType; }

    public String getExceptionMessage() { return exceptionMessage; }
    public void setExceptionMessage(String exceptionMessage) { this.exceptionMessage = exceptionMessage; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getOccurredAt() { return occurredAt; }
    public void setOccurredAt(String occurredAt) { this.occurredAt = occurredAt; }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     * Returns the held map itself, so changes the caller makes show up in this event.
     */
    public java.util.Map<String, Object> getCustomInfo() { return customInfo; }
    public void setCustomInfo(java.util.Map<String, Object> customInfo) { this.customInfo = customInfo; }

    public String getDeviceFingerprint() { return deviceFingerprint; }

    public String getNetworkType() { return networkType; }

    public Long getMemoryTotalMb() { return memoryTotalMb; }

    public Long getMemoryFreeMb() { return memoryFreeMb; }

    public Integer getBatteryLevel() { return batteryLevel; }

    public boolean isRooted() { return rooted; }

    public boolean isEmulator() { return emulator; }
}
