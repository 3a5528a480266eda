/*
 * A Gson model that serializes its single string under the JSON key "type".
 */
package model;

import com.google.gson.annotations.SerializedName;

public class TypeHolder {
    @SerializedName("type")
    private String value;

    public TypeHolder(String value) {
        this.value = value;
    }
}
