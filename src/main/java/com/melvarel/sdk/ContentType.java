package com.melvarel.sdk;

import v3.c_2;

/**
 * Each constant carries a fixed numeric code from 1 to 3.
 */
public enum ContentType {
    @c_2(alternate = {"html"}, value = "1")
    Html(1),
    @c_2(alternate = {"url"}, value = "2")
    Url(2),
    @c_2(alternate = {"image"}, value = "3")
    Image(3);
    
    private final int value;

    ContentType(int value) {
        this.value = value;
    }
}
