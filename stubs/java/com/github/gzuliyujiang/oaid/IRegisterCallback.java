// Stand-in for the OAID device-identifier library: the answer to DeviceIdentifier.register.
package com.github.gzuliyujiang.oaid;

public interface IRegisterCallback {
    void onComplete(String supplierId, Exception error);
}
