/*
 * Holds a user record: code, id, profile and device strings, double balance.
 */
package cn.mivarex.dnb51.model;

public class User {

    public int code,id;
    public String msg,phone,nick,face,bg,brand,system,model,sex,sign,cid,regTime,loginTime,city,province,area,version;
    public double money;
}
