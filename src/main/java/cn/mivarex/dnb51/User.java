/*
 * Holder for a user record, with a code and message field; no logic.
 */
package cn.mivarex.dnb51;

public class User {
    public int code;
    public String msg;
    public String face;
    public String name;
    public String sex;
    public String phone;
    public String card;
    public String address;
}
