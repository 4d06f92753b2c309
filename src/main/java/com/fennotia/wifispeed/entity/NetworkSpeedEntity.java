/*
 * Two floats with getters and setters. Being Serializable, the result can be put as a whole into
 * an Intent or Bundle.
 */
package com.fennotia.wifispeed.entity;

import java.io.Serializable;

/**
 * Speed test result in KB/s. A new entity (both 0) stands for not connected or failed.
 */
public class NetworkSpeedEntity implements Serializable {
    private float avgSpeed;
    /**
     * Uses the same KB/s unit as avgSpeed, so NetworkUtil's formatters take either value.
     */
    private float maxSpeed;

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
}
