/*
 * Holds a list of address entries and a count. Each entry has an id, contact name, phone, address
 * and the checkd flag.
 */
package cn.mivarex.dnb51.adapter;

import java.util.List;

    public class Address {
        public List<AddressData> data;
        public int num;

        public static class AddressData {
            public int id;
            public String name;
            public String phone;
            public String address;
            public boolean checkd;
        }
    }
