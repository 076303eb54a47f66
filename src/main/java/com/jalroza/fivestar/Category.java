package com.jalroza.fivestar;

public class Category {
    public int id;
    public int parentId;
    public int type;
    public String name;
    public int locked;
    public String imageUrl;
}
