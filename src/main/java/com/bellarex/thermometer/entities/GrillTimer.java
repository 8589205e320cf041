package com.bellarex.thermometer.entities;

/**
 * A countdown in seconds; state is TouchCircleView's (0 running, 1 stopped).
 */
public class GrillTimer {
    public String Uid;
    public int state;
    public int current;
    public int total;
}
