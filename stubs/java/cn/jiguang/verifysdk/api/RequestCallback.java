// Stand-in for the one-click phone sign-in SDK: the init result callback.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T content);
}
