package com.pridatec.model;

/**
 * A product shown in the shopping cart bar of the comment panel.
 */
public class GoodsInfo {
    public String title;
    public double price;
    public int volume;
    public String link;
}
