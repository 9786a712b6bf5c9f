/*
 * Holds a list of order records and a separate count, num, which is stored beside the list rather
 * than computed from it. Every record field is a string except the integer status.
 */
package cn.mivarex.dnb51.adapter;

import java.util.List;

public class RemoteOrder {

    public List<RemoteData> data;
    public int num;

    public static class RemoteData {
        public int status;
        public String address;
        public String orderId;
        public String price;
        public String money;
        public String device;
        public String doorplate;
        public String photo;
        public String time;
        public String remarks;
        public String dateTime;
        public String phone;
        public String name;
        public String fault;
    }

}
