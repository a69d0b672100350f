/*
 * Gson maps one "data" array element onto this holder, keeping only its nested "timings" object.
 */
package com.brirevex.brirevex.models.azan_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AzanDay {

    @Expose
    @SerializedName("timings")
    private Timings timings;

    public Timings getTimings() {
        return timings;
    }

}
