/*
 * Plain record for one channel shown in the channel grid.
 */
package com.jalroza.fivestar;

public class Channel {
    public int id;
    public int order;
    public String name;
    public int channelNumber;

    public int categoryId;
    /**
     * Image URL handed to Volley's ImageLoader for the cell icon.
     */
    public String icon;
    public String streamUrl;
}
