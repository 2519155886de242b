/*
 * Holds one history record of date, steps and calorie as longs. The constructor or setters fill
 * it, and toString prints all three.
 */
package com.rentemex.util.entity;

public class HeartRateHistory {
    /**
     * Date and Steps are capitalised, so their setters can assign them without "this".
     */
    private long Date;
    private long Steps;
    private long calorie;

    public long getDate() {
        return Date;
    }

    public void setDate(long date) {
        Date = date;
    }

    public long getSteps() {
        return Steps;
    }

    public void setSteps(long steps) {
        Steps = steps;
    }

    public long getCalorie() {
        return calorie;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }

    /**
     * Declaring this constructor removes the no-argument default, so every instance needs all
     * three values up front.
     */
    public HeartRateHistory(long date, long steps, long calorie) {
        Date = date;
        Steps = steps;
        this.calorie = calorie;
    }

    @Override
    public String toString() {
        return "HeartRateHistory{" +
                "Date=" + Date +
                ", Steps=" + Steps +
                ", calorie=" + calorie +
                '}';
    }
}
