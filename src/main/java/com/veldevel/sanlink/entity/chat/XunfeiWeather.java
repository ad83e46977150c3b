/*
 * Plain holder of one weather report's text fields, which a RobotReplyChat reaches through its
 * xunfeiWeather field. It has no constructor logic, and each field is null until set.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * A weather report from the Xunfei engine, as a robot's reply carries it.
 */
public class XunfeiWeather {
    private String city;
    private String weather;
    /**
     * One string for the whole range; nothing here splits it into low and high numbers.
     */
    private String tempRange;
    private String wind;
    private String sourceName;
    /**
     * Air quality is kept as text; nothing here parses it.
     */
    private String airQuality;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTempRange() {
        return tempRange;
    }

    public void setTempRange(String tempRange) {
        this.tempRange = tempRange;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }
}
