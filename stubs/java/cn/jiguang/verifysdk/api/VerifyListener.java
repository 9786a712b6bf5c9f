package cn.jiguang.verifysdk.api;

/** Stand-in for the Jiguang one-click sign-in SDK's login callback: code 0 with the token as content. */
public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
