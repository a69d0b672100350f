/*
 * Holds one day's prayer and sun times as Gson fills them from the capitalised JSON keys named in
 * each @SerializedName. Every field is a plain string with a getter and a setter, and no parsing
 * or checking of the time text happens here. A key missing from the JSON leaves its field null.
 */
package com.brirevex.brirevex.models.azan_model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Timings {

    @Expose
    @SerializedName("Asr")
    private String asr;
    @Expose
    @SerializedName("Dhuhr")
    private String dhuhr;
    @Expose
    @SerializedName("Fajr")
    private String fajr;
    @Expose
    @SerializedName("Imsak")
    private String imsak;
    @Expose
    @SerializedName("Isha")
    private String isha;
    @Expose
    @SerializedName("Maghrib")
    private String maghrib;
    @Expose
    @SerializedName("Midnight")
    private String midnight;
    @Expose
    @SerializedName("Sunrise")
    private String sunrise;
    @Expose
    @SerializedName("Sunset")
    private String sunset;


    public String getAsr() {
        return asr;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public String getFajr() {
        return fajr;
    }

    public String getImsak() {
        return imsak;
    }

    public String getIsha() {
        return isha;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public String getMidnight() {
        return midnight;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public void setDhuhr(String dhuhr) {
        this.dhuhr = dhuhr;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public void setImsak(String imsak) {
        this.imsak = imsak;
    }

    public void setIsha(String isha) {
        this.isha = isha;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public void setMidnight(String midnight) {
        this.midnight = midnight;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    /**
     * Reports only the Fajr value, for example "Fajr :: 04:35", so log output leaves out the other
     * eight times.
     */
    @Override
    public String toString() {
        return "Fajr :: " + getFajr();
    }
}
