/*
 * Holds a list of reward entries whose boxed money may be null.
 */
package cn.mivarex.dnb51.model;

import java.util.List;

public class Reward {

    public List<RewardData> data;

    public class RewardData{
        public String descs,phone,title,Time,photo;

        public Double money;
    }
}
