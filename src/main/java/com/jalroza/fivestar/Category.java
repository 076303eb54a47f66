/*
 * Plain record for one category shown in the category grid.
 */
package com.jalroza.fivestar;

public class Category {
    public int id;
    public int viewOrder;
    public int parentId;
    public String name;
    /**
     * CategoriesFragment shows only entries with 0 here when it loads in mode 1.
     */
    public int locked;
    /**
     * Either an http URL or Base64-encoded image data; CategoriesFragment picks the decoding path
     * by the "http" prefix.
     */
    public String imageUrl;
}
