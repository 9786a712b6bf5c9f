/*
 * Returns the current epoch milliseconds as a decimal string, so calls within the same millisecond
 * give equal values.
 */
package cn.mivarex.dnb51.utils;

public class GetOrderId {
    public String orderId(){
        return String.valueOf(System.currentTimeMillis());
    }
}
