/*
 * Holds a response code plus order summaries of six string fields each.
 */
package cn.mivarex.dnb51.model;

import java.util.List;

public class OrderBean {

    public int code;

    public List<OrderData> data;

    public class OrderData{

        public String orderId,device,fault,appointment,city,map;
    }
}
