/*
 * A plain holder for a degree, a person count, and a time with its unit.
 */
package com.belmelix.colourmedia.data.local;

public class UserDegree {
    public boolean isColored=false;
    public int degree;
    public int totalPerson;
    public String totaltime;
    public String totaltimeunit;
}
