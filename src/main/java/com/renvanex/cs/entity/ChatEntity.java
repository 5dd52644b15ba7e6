/*
 * Holds one chat row as a plain mutable object: a type code, a timestamp and text, which ChatModel
 * writes to and reads from the database.
 */
package com.renvanex.cs.entity;

public class ChatEntity {
    /**
     * 三种类型： 用户发送给客服消息（聊天）为 {#link CHATTYPE_FROM_USER}
     * 客服发送给用户消息（聊天）为 {#link CHATTYPE_FROM_CS}
     * 实体中仅带一个时间戳的，类型为{#link CHATTYPE_SHOW_TIP} ，用来显示一条推荐信息
     */
    public static final int CHATTYPE_FROM_CS = 0;
    public static final int CHATTYPE_FROM_USER = 1;
    public static final int CHATTYPE_SHOW_TIP = 2;
    /** 用户发送的照片 */
    public static final int CHATTYPE_FROM_USER_PHOTO = 3;
    public static final int CHATTYPE_NUM = 3;

    public int chatType;
    public long timestamp;
    public String content;

    public ChatEntity() {
    }

    public ChatEntity(int type, long timestamp, String content) {
        this.chatType = type;
        this.timestamp = timestamp;
        this.content = content;
    }

    public String toString() {
        return "ChatEntity \nchatType:" + this.chatType + "\ntimestamp:" + this.timestamp + "\ncontent:"
                + this.content;
    }

    @Override
    public int hashCode() {
        // Multiplies the three hash codes, so any CHATTYPE_FROM_CS entity (type 0, whose hash is
        // 0) hashes to 0; content must be non-null here.
        return Integer.valueOf(this.chatType).hashCode() * String.valueOf(this.timestamp).hashCode()
                * content.hashCode();
    }
}
