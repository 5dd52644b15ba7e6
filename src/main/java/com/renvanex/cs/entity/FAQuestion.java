package com.renvanex.cs.entity;

public class FAQuestion {

    public int typeId;
    public String typeName;
    public String title;
    public String contextType;
    public String context;

    @Override
    public int hashCode() {
        return this.title.hashCode();
    }

}
