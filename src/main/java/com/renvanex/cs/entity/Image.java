package com.renvanex.cs.entity;

/**
 * 设备上的一张图片；同一路径即同一张图片
 */
public class Image {

    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only path, so name and time never affect set or map membership;
        // path must not be null.
        return o instanceof Image && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public String toString() {
        return "Image path:" + path + " name:" + name + " time:" + time;
    }
}
