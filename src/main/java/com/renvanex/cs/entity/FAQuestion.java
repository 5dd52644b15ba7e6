/*
 * Holds one FAQ entry; its hash code depends only on the title.
 */
package com.renvanex.cs.entity;

public class FAQuestion {

    public int typeId;
    public String typeName;
    public String title;
    public String contentType;
    public String content;

    @Override
    public int hashCode() {
        return this.title.hashCode();
    }

}
