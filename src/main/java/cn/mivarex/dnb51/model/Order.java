/*
 * Flat order record of eighteen string fields, with int state and code.
 */
package cn.mivarex.dnb51.model;

public class Order {
    public String orderId,device,fault,appointment,address,receivingTime,repairMan,name,phone,faultDesc,map,longitude
            ,latitude,
     photo;
    public String province,city,OrderTime,money;
    public int state,code;
}
