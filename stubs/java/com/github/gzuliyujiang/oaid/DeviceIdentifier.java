// Stand-in for the OAID device-identifier library: the OAID comes from a device's vendor service,
// and this device has none, so register answers at once with no id and the reason.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static void register(Application application, boolean tryWidevine, IRegisterCallback callback) {
        callback.onComplete(null, new UnsupportedOperationException("no OAID provider on this device"));
    }
}
