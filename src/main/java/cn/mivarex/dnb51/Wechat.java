/*
 * Holder of string fields named after WeChat pay request parameters; no logic.
 */
package cn.mivarex.dnb51;

public class Wechat {
    public String appid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String partnerid;
}
