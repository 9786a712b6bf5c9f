/*
 * One row of the place list, holding a name and an address line.
 */
package cn.mivarex.dnb51.model;

public class MapPoi {
    public String name, address;
}
