/*
 * Holds one pair of display strings, a day value and a use-time value. The constructor sets both,
 * and they can be read as public fields or through the accessors.
 */
package com.privenex.parent.bean;

public class ActRecordRightBean {
    public String dayTime;
    public String useTime;

    public ActRecordRightBean(String dayTime, String useTime) {
        this.dayTime = dayTime;
        this.useTime = useTime;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }
}
