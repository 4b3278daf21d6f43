/*
 * Finds a channel name by reading the installed APK as a zip from the application's sourceDir and
 * taking the first entry name that contains a decoded marker string. The cleaned-up name is cached
 * in the static channel field. getUmengChannel only delegates to getChannel.
 */
package com.xh.libcommon.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.xh.sdk.StringFog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {

    /**
     * Null or empty means no channel has been found yet, so a search that found nothing runs again
     * on the next call.
     */
    public static String channel;

    public static String getUmengChannel(Context context){
        return getChannel(context);
    }

    public static String getChannel(Context context) {
        if(!TextUtils.isEmpty(channel)) return channel;
        if (context == null) {
            return "";
        }

        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String current_channel = "";

        String key = StringFog.decrypt(new byte[]{}, new byte[]{});
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains(key)) {
                    // replaceAll treats the decoded string as a regular expression and removes
                    // every match from the full entry name, including any directory part.
                    channel = entryName.replaceAll(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
                    current_channel = channel;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns "" when no entry matches or the APK cannot be opened, and in that case nothing
        // is cached.
        return current_channel;
    }

}
