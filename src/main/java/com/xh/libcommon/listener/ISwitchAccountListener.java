package com.xh.libcommon.listener;

/** Held by the plugins' SDKManager for the game; no call goes through it yet. */
public interface ISwitchAccountListener {
}
