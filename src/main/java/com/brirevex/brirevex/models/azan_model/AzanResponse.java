/*
 * Gson target for the whole response: the JSON "data" array becomes a list of AzanDay, or stays
 * null if the key is absent.
 */
package com.brirevex.brirevex.models.azan_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AzanResponse {

    @Expose
    @SerializedName("data")
    private List<AzanDay> days = null;

    public List<AzanDay> getDays() {
        return days;
    }
}
