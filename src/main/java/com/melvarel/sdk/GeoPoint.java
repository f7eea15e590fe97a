/*
 * A geographic point with a description and a label. Gson maps it from the short JSON names "lng",
 * "lat" and "desc". Java serialization writes it as five boxed objects in a fixed order, starting
 * with a format version.
 */
package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.google.gson.annotations.SerializedName;

public class GeoPoint implements Externalizable {
    @SerializedName("lng")
    double longitude;
    @SerializedName("lat")
    double latitude;
    @SerializedName("desc")
    String description;
    String label;

    /**
     * Always written first by writeExternal, but readExternal never assigns it, so a deserialized
     * point keeps 3.4 whatever was stored.
     */
    double version = 3.4d;

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // the stored format version is read and ignored
        ((Double) objectInput.readObject()).doubleValue();
        // Reads must follow writeExternal's order: version, longitude, latitude, description,
        // label. A stream in another order fails with ClassCastException on these casts.
        this.longitude = ((Double) objectInput.readObject()).doubleValue();
        this.latitude = ((Double) objectInput.readObject()).doubleValue();
        this.description = (String) objectInput.readObject();
        this.label = (String) objectInput.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeObject(Double.valueOf(this.version));
        objectOutput.writeObject(Double.valueOf(this.longitude));
        objectOutput.writeObject(Double.valueOf(this.latitude));
        objectOutput.writeObject(this.description);
        objectOutput.writeObject(this.label);
    }
}
