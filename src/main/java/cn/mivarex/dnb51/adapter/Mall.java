/*
 * Holds a list of items, each with an id, title, photo and price text.
 */
package cn.mivarex.dnb51.adapter;

import java.util.List;

public class Mall {
    public List<MallData> data;

    public static class MallData {
        public int id;
        public String title;
        public String photo;
        public String price;

    }
}
