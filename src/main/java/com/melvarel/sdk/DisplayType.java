package com.melvarel.sdk;

import v3.c_2;

/**
 * Each constant's annotation pairs its numeric code, written as a string, with a lowercase name.
 */
public enum DisplayType {
        @c_2 (value = "-2", alternate = "undefined")
        Undefined(-2),
        @c_2 (value = "-1", alternate = "hidden")
        Hidden(-1),
        @c_2 (value = "0", alternate = "alert")
        Alert(0),
        @c_2 (value = "1", alternate = "html")
        Html(1),
        @c_2 (value = "2", alternate = "url")
        Url(2),
        @c_2 (value = "3", alternate = "image")
        Image(3),
        @c_2 (value = "4", alternate = "map")
        Map(4),
        @c_2 (value = "5", alternate = "passbook")
        Passbook(5);
    
        private final int value;
     
        DisplayType(int value){
                this.value=value;
        }
}
