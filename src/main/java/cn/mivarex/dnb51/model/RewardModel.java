/*
 * Flat reward entry matching Reward.RewardData; money is boxed and may be null.
 */
package cn.mivarex.dnb51.model;

public class RewardModel {

    public String descs,phone,title,Time,photo;

    public Double money;
}
