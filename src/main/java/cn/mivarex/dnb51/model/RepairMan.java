/*
 * Holds a response code plus twenty-one string fields of worker details.
 */
package cn.mivarex.dnb51.model;

public class RepairMan {

    public int code;

    public String msg,phone,face,name,jobTime,address,province,city,area,sex,work,office,remarks,IdNumber,regTime
    ,front,back,money,invalid,issue,state;
}
