/*
 * The reward an app receives when a rewarded ad is watched to the end: an item name and an
 * amount, both fixed at construction.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class Reward
{
    private final String item;
    private final int amount;

    public Reward(String item, int amount)
    {
        this.item = item;
        this.amount = amount;
    }

    /**
     * The name of the rewarded item, for example "coins".
     */
    public String getItem() {
        return item;
    }

    /**
     * How many of the item are granted.
     */
    public int getAmount() {
        return amount;
    }
}
