/*
 * Holds one category as plain strings, with getters and setters that do no checking. Every field
 * stays null until it is set.
 */
package com.calmeza.whatsad.Models;

/**
 * One category node; Sub_Categories keeps the raw JSON text of its children.
 */
public class Category {

    private String id;
    private String name;
    private String image;
    /**
     * Stored as text exactly as set; anyone who needs the child categories has to parse this
     * string themselves.
     */
    private String sub_Categories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSub_Categories() {
        return sub_Categories;
    }

    public void setSub_Categories(String sub_Categories) {
        this.sub_Categories = sub_Categories;
    }
}
