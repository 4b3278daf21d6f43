package net.dorteria.sh.version;

import android.app.Activity;

import net.dorteria.sh.MainActivity;

/**
 * 全局变量：游戏主界面与引导页
 */
public class Global {
    public static MainActivity main;
    // 引导页，游戏显示出来后关闭；没有时为 null
    public static Activity splash;
}
