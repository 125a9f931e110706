/*
 * Plain bean for one day's opening hours; the times stay strings, so comparing or parsing them is
 * left to callers.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * One opening day of a shop: weekDay 1 = Monday .. 7 = Sunday, times as "HH:mm".
 */
public class ShopBusinessDayVo {

    /**
     * An unset value reads as 0, which lies outside the 1 to 7 range.
     */
    private int weekDay;
    private String openTime;
    private String closeTime;

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }
}
