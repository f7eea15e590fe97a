package com.melvarel.sdk;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import v3.c_2;

/**
 * readExternal must read fields in exactly the order writeExternal writes them: version,
 * longitude, latitude, description, label.
 */
public class GeoPoint implements Externalizable {
    @c_2("lng")
    double longitude;
    @c_2("lat")
    double latitude;
    @c_2("desc")
    String description;
    String label;

    /**
     * The written version is never checked on reading.
     */
    double version = 3.4d;

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // the stored format version is read and ignored
        ((Double) objectInput.readObject()).doubleValue();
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
