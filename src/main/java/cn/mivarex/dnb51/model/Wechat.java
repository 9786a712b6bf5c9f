/*
 * Holds six string fields named for a payment request, such as prepayid.
 */
package cn.mivarex.dnb51.model;

public class Wechat {

    public String appId,timestamp,noncestr,sign,partnerid,prepayid;
}
