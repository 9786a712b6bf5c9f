/*
 * Holds a type and an order in static fields, so every reader in the process shares one value of
 * each.
 */
package cn.mivarex.dnb51.model;

public class PayType {
    public static int type;
    public static String order;
}
