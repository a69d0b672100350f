/*
 * Checks that Gson maps a response shaped like the prayer-times API onto AzanResponse, reading the
 * first day's timings.
 */
package com.brirevex.brirevex.models.azan_model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class AzanResponseTest {

    @Test
    public void gsonReadsEachDaysTimings() {
        // Sunrise, Sunset and Midnight are included but not checked, and "date" is an empty
        // object, so the parse must cope with a date that has no fields.
        String json = "{\"code\":200,\"data\":[{\"timings\":{\"Fajr\":\"04:31\",\"Sunrise\":\"06:02\","
                + "\"Dhuhr\":\"11:58\",\"Asr\":\"15:05\",\"Sunset\":\"17:54\",\"Maghrib\":\"17:54\","
                + "\"Isha\":\"19:12\",\"Imsak\":\"04:21\",\"Midnight\":\"23:58\"},\"date\":{}}]}";

        // The JSON "data" array is what getDays returns.
        Timings timings = new Gson().fromJson(json, AzanResponse.class).getDays().get(0).getTimings();

        assertEquals("04:31", timings.getFajr());
        assertEquals("11:58", timings.getDhuhr());
        assertEquals("15:05", timings.getAsr());
        assertEquals("17:54", timings.getMaghrib());
        assertEquals("19:12", timings.getIsha());
        assertEquals("04:21", timings.getImsak());
    }
}
