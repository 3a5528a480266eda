package model;

import serialization.SerializedKey;

public class TypeHolder {
    /**
     * Serialized under the key "type", not under the field name value.
     */
    @SerializedKey("type")
    private String value;

    public TypeHolder(String value) {
        this.value = value;
    }
}
