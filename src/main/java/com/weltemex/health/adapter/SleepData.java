/*
 * Holds eight integer sleep readings with date parts, a time index and a flag; the average is
 * their integer mean.
 */
package com.weltemex.health.adapter;

public class SleepData {

    public int FF = 0;
    public int GG = 0;
    public int HH = 0;
    public int II = 0;
    public int JJ = 0;
    public int KK = 0;
    public int LL = 0;
    public int MM = 0;
    public String day;
    public String month;
    public String year;
    public int timeIndex;

    public boolean sportSleepFlag ;
    
    public int getAverageSleepData() {
        // Integer division truncates: readings summing to 30 give 3.
        return (FF + GG + HH + II + JJ + KK + LL + MM) / 8;
    }
}
