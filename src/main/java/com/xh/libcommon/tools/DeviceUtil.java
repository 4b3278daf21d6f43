/*
 * Reads device and app details from Android APIs and Build fields. getDeviceID tries identifiers
 * in order: first the OAID from XhImp, if it has at least six characters and does not start with a
 * rejected prefix. Next comes an id cached in SharedPreferences, and last a hex hash of a UUID
 * built from Build fields, which is then cached. The other methods report orientation, version,
 * model, brand and network details. Most of them fall back to "", 0 or a fixed label when the
 * Application is missing or a call fails.
 */
package com.xh.libcommon.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xh.sdk.StringFog;
import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.global.AppGlobals;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Name of the preferences file, and of the key under which getDeviceID caches the id it
     * generates.
     */
    private static final String DEVICESYN = StringFog.decrypt(new byte[]{-31,-118,-44,85,-38,32},new byte[]{-59,-41,-67,63,-66,68});
    private static final String PREFS_DEVICE_ID = StringFog.decrypt(new byte[]{72,91,-123,7,60,9,2,95,18,103,-99,15,96,6,57,83},new byte[]{35,60,-11,111,80,110,103,54});

    public static String getDeviceID() {
        if(AppGlobals.getApplication() == null) return StringFog.decrypt(new byte[]{},new byte[]{});
        SharedPreferences prefs = AppGlobals.getApplication().getSharedPreferences(DEVICESYN, Context.MODE_PRIVATE);

        String oaid = XhImp.getInstance().getOAID();
        // The length check keeps substring(0, 6) from throwing. An OAID that passes is returned
        // without being cached.
        if (!TextUtils.isEmpty(oaid) && oaid.length() >= 6) {
            if (!StringFog.decrypt(new byte[]{97,-63,-6,94,81,-110,66,-107,95,38},new byte[]{5,-12,-108,34,50,-22,22,-27}).equals(oaid.substring(0, 6))) { return oaid;}//不能是此 开头的
        }

        // Once an id is cached, every later call returns it unless a usable OAID is found first.
        String device = prefs.getString(PREFS_DEVICE_ID, null);
        if (!TextUtils.isEmpty(device)) {
            return device;
        }
        StringBuilder sbDeviceId = new StringBuilder();
        String android_id = "";
        String uuid = getDeviceUUID().replace(StringFog.decrypt(new byte[]{-53},new byte[]{-60,12}), "");
        if (!TextUtils.isEmpty(android_id)) {
            sbDeviceId.append(android_id);
        }
        if (!TextUtils.isEmpty(uuid)) {
            sbDeviceId.append(uuid);
        }
        if (sbDeviceId.length() > 0) {
            try {
                // getHashByString returns an empty array on failure, and bytesToHex turns that
                // into "". The length check then falls through to the fixed fallback.
                byte[] hashKey = getHashByString(sbDeviceId.toString());
                String sha1 = bytesToHex(hashKey);
                if (sha1 != null && sha1.length() > 0) {
                    device = sha1;
                    // commit writes synchronously, so the id is stored before it is returned and
                    // later calls read the same value.
                    prefs.edit().putString(PREFS_DEVICE_ID, sha1).commit();
                    return device;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This fallback is not cached, so the next call tries again to build an id.
        return StringFog.decrypt(new byte[]{5,2,-32,-126,-106,17,-85,46,101,-55,-54,91,-124,54,47,52,47,-53,-96,-110,-111},new byte[]{70,109,-113,-12,-9,100,-57,69});
    }
    public static String getImei() {
        try {
            // Any exception, such as a missing Application or the platform refusing the device id,
            // becomes "".
            TelephonyManager phoneManager = (TelephonyManager)AppGlobals.getApplication().getSystemService(StringFog.decrypt(new byte[]{8,-88,38,32,-18,41},new byte[]{114,-53,79,83,-98,95}));
            if(phoneManager == null) { return "";}
            return phoneManager.getDeviceId();
        }catch(Exception e) {
            return "";
        }

    }

    public static String getAndroidId() {
        try {
            if(AppGlobals.getApplication() == null){ return "";}
            return Settings.Secure.getString(AppGlobals.getApplication().getContentResolver(), StringFog.decrypt(new byte[]{36,-113,110,35,51,-122,53,117,45,-80,78},new byte[]{71,-26,33,89,84,-38,101,1}));
        }catch (Exception e) {
        }
        return "";
    }

    public static boolean isLandscapeOrientation() {
        int orientation = getOrientation();
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Masking with 0xff gives the unsigned value 0..255; e.g. byte -16 becomes 240, printed "f0".
     * Values below 16 give one hex digit, so a prefix is appended first. The fixed Locale makes
     * the upper-casing independent of the device locale.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xff);
            if (s.length() == 1) {
                sb.append(StringFog.decrypt(new byte[]{},new byte[]{}));
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Hashes the text's bytes in the charset named by the decoded string. Any failure, including
     * an unknown algorithm or charset, returns an empty array instead of throwing.
     */
    private static byte[] getHashByString(String info) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringFog.decrypt(new byte[]{-95,80,-78,-54,-40,43,85},new byte[]{-55,6,-33,-89,-95,69,63,-71}));
            messageDigest.reset();
            messageDigest.update(info.getBytes(StringFog.decrypt(new byte[]{-2,-11,-63,28,-67},new byte[]{-113,-102,-41,119})));
            return messageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private static String getDeviceUUID() {
        // A null serial is replaced by "". Otherwise the text would contain "null", and
        // serial.hashCode() below would throw.
        String serial = Build.SERIAL != null ? Build.SERIAL :"";
        String str = StringFog.decrypt(new byte[]{-50,102,82,94,82,47,68,25,-92,-87,83,-37},new byte[]{-47,24,37,15,51,64,-12,0}) + Build.BOARD
                        + Build.BRAND
                        + Build.DEVICE
                        + Build.HARDWARE
                        + Build.ID
                        + Build.MODEL
                        + Build.PRODUCT
                        + serial;

        // Both halves come from 32-bit hashCode values widened to long, so the top 32 bits of each
        // half are all zeros or all ones. The same Build fields always give the same UUID, so an
        // id regenerated after the cache is lost matches the earlier one.
        return new UUID(str.hashCode(), serial.hashCode()).toString();
    }

    public static int getOrientation() {
        try {
            // 0 equals Configuration.ORIENTATION_UNDEFINED, so isLandscapeOrientation returns
            // false when there is no Application or the call fails.
            if(AppGlobals.getApplication() == null)return 0;
            Configuration mConfiguration = AppGlobals.getApplication().getResources().getConfiguration();
            return mConfiguration.orientation;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getPackageCode() {
        if(AppGlobals.getApplication() == null)return 0;
        PackageManager packageManager = AppGlobals.getApplication().getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(AppGlobals.getApplication().getPackageName(), 0);
            // Reads the int versionCode field; a NameNotFoundException leaves 0.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        if(AppGlobals.getApplication() == null)return "";
        PackageManager packageManager = AppGlobals.getApplication().getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(AppGlobals.getApplication().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getPhoneModel() {
        String phone_Model = Build.MODEL;
        if (phone_Model != null) {
            // Trims the model name, then removes every match of the decoded pattern.
            phone_Model = phone_Model.trim().replaceAll(StringFog.decrypt(new byte[]{-109},new byte[]{-21,57}),"");
        } else {
        	phone_Model ="";
        }
        return phone_Model;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetWorkTypeName() {
        String netWorkTypeName ="";
        NetworkUtils.NetworkType netWorkType = NetworkUtils.getNetworkType();
        // Types not listed reach default and leave "".
        switch (netWorkType) {
            case NETWORK_WIFI:
                netWorkTypeName =StringFog.decrypt(new byte[]{-61,119,-91,-18},new byte[]{-89,36,-50,-112});break;
            case NETWORK_4G:
                netWorkTypeName =StringFog.decrypt(new byte[]{-112,-82},new byte[]{-12,-115});break;
            case NETWORK_3G:
                netWorkTypeName =StringFog.decrypt(new byte[]{-26,29},new byte[]{-104,127});break;
            case NETWORK_2G:
                netWorkTypeName =StringFog.decrypt(new byte[]{-110,90},new byte[]{-14,50});break;
            case NETWORK_UNKNOWN:
            	netWorkTypeName =StringFog.decrypt(new byte[]{85,109,69,-113,-45,61,-123,108,124},new byte[]{-16,-102,-100,-7});break;
            case NETWORK_NO:
            	netWorkTypeName =StringFog.decrypt(new byte[]{-70,20,29,-38,-66,92,-3,38},new byte[]{-52,-60,-55,-65});break;
            default:
            	break;
        }
        return netWorkTypeName;
    }

    public static String getNetworkOperatorName() {
        // Uses Utils.getContext rather than AppGlobals. An empty operator name and a missing
        // TelephonyManager return two different fixed labels.
        TelephonyManager telephonyManager = (TelephonyManager)Utils.getContext().getSystemService(StringFog.decrypt(new byte[]{-58,-7,-13,85,-16,-18},new byte[]{-86,-78,-111,48}));
        if(telephonyManager!=null){
            String networkOperatorName = telephonyManager.getNetworkOperatorName();

            if(!TextUtils.isEmpty(networkOperatorName)){
                return networkOperatorName;
            }else {
                return StringFog.decrypt(new byte[]{-26,42,97,105,-6,108,-44,77,-56,27},new byte[]{-116,71,20,30,-102,2,-114,62});
            }
        }else {
            return StringFog.decrypt(new byte[]{67,-126,-69,-62,33,-22,71,-75,75,-115},new byte[]{38,-19,-13,-87,85,-110,36,-46});
        }
    }
}
