/*
 * Holds a list of items, each with an id, title, photo and price text.
 */
package cn.mivarex.dnb51.adapter;

import java.util.List;

public class Boss {
    public List<BossData> data;

    public static class BossData {
        public int id;
        public String title;
        public String photo;
        public String price;
    }
}
