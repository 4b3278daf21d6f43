/*
 * Hands out linearly growing retry delays until the retry limit is reached. It keeps a mutable
 * count, and reset() clears that count to start a fresh sequence.
 */
package com.xh.sdk.tools;

/**
 * 简单重试退避计数器
 */
public class RetryBackoff {
    // 最大重试次数
    private final int maxRetryCount;
    // 每次重试基础延迟
    private final long baseDelayMs;
    // 当前重试次数
    private int retryCount;

    /**
     * 构造方法
     * @param maxRetryCount 最大重试次数
     * @param baseDelayMs 每次重试基础延迟
     */
    public RetryBackoff(int maxRetryCount, long baseDelayMs) {
        // Negative limits and delays are clamped to zero.
        this.maxRetryCount = Math.max(0, maxRetryCount);
        this.baseDelayMs = Math.max(0L, baseDelayMs);
        this.retryCount = 0;
    }

    /**
     * 重置重试次数
     */
    public void reset() {
        this.retryCount = 0;
    }

    /**
     * 获取当前重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 获取下一次重试延迟
     * @return 返回 -1 表示停止重试
     */
    public long nextDelayMs() {
        // With base 500 and max 3, calls return 500, 1000 and 1500, then -1 until reset; with a
        // max of 0 the first call returns -1.
        if (retryCount >= maxRetryCount) {
            return -1;
        }
        retryCount++;
        return baseDelayMs * retryCount;
    }
}
