/*
 * Three content kinds, each with a numeric code; Gson writes each one as its digit string and also
 * reads the lowercase word.
 */
package com.melvarel.sdk;

import com.google.gson.annotations.SerializedName;

public enum ContentType {
    @SerializedName(alternate = {"html"}, value = "1")
    Html(1),
    @SerializedName(alternate = {"url"}, value = "2")
    Url(2),
    @SerializedName(alternate = {"image"}, value = "3")
    Image(3);
    
    private final int value;

    ContentType(int value) {
        this.value = value;
    }
}
