/*
 * Lists the ways a message can be displayed, each with an integer code. Gson writes a constant as
 * its code in string form and on reading also accepts the lowercase name, so "2" and "url" both
 * give Url.
 */
package com.melvarel.sdk;

import com.google.gson.annotations.SerializedName;

public enum DisplayType {
        @SerializedName (value = "-2", alternate = "undefined")
        Undefined(-2),
        @SerializedName (value = "-1", alternate = "hidden")
        Hidden(-1),
        @SerializedName (value = "0", alternate = "alert")
        Alert(0),
        @SerializedName (value = "1", alternate = "html")
        Html(1),
        @SerializedName (value = "2", alternate = "url")
        Url(2),
        @SerializedName (value = "3", alternate = "image")
        Image(3),
        @SerializedName (value = "4", alternate = "map")
        Map(4),
        @SerializedName (value = "5", alternate = "passbook")
        Passbook(5);
    
        private final int value;
     
        DisplayType(int value){
                this.value=value;
        }
}
