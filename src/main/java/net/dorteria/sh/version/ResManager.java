package net.dorteria.sh.version;

/**
 * 游戏资源在本地的存放目录（以 / 结尾）
 */
public class ResManager {
    public static String resPath;
}
