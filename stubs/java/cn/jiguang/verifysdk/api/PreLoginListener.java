package cn.jiguang.verifysdk.api;

/** Stand-in for the Jiguang one-click sign-in SDK's pre-login callback: code 0 when a number is there. */
public interface PreLoginListener {
    void onResult(int code, String content);
}
