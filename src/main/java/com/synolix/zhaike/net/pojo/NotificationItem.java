/*
 * Holds one notification that Gson fills from JSON, each field from the key named in its
 * annotation, and can be Java-serialized.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    private static final long serialVersionUID = -1411773130703202597L;
    /**
     * The JSON key is "avatar", not the field name.
     */
    @SerializedName(value = "avatar")
    private String                ImageUrl;
    @SerializedName(value = "comment")
    private String                comment;
    @SerializedName(value = "createTime")
    private String                createTime;
    @SerializedName(value = "username")
    private String                userName;
}
