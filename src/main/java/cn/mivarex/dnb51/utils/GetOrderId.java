package cn.mivarex.dnb51.utils;

public class GetOrderId {
    public String orderId(){
        long time = System.currentTimeMillis();
        // The order id is the current epoch time in milliseconds, as decimal text.
        String orderId = String.valueOf(time);
        return orderId;
    }
}
