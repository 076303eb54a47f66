/*
 * Holds one stream entry as parseStreams reads it from the movie list response.
 */
package com.jalroza.fivestar;

public class MovieStream {
    public int id;
    public int categoryId;
    public String displayName;
    public String icon;
    public String url;
    public int viewOrder;
}
