/*
 * Holds the schedule for one date as three status codes, one for each time slot, with plain
 * getters and setters.
 */
package com.welledor.doctor.bean.response;

public class SchedulingRespEntity {

    /**
     * Only the codes 1 and 2 are documented, and nothing enforces them. An unset status reads as
     * 0, which falls outside both documented codes.
     */
    private int amSchedulingStatus;//上午排班状态 1排班，2取消排班
    private int pmSchedulingStatus;//下午排班状态 1排班，2取消排班
    private int eveningSchedulingStatus;//晚上排班状态 1排班，2取消排班
    /**
     * schedulingDate is a raw string, and nothing here parses it.
     */
    private String schedulingDate;//时间

    public String getSchedulingDate() {
        return schedulingDate;
    }

    public void setSchedulingDate(String schedulingDate) {
        this.schedulingDate = schedulingDate;
    }

    public int getAmSchedulingStatus() {
        return amSchedulingStatus;
    }

    public void setAmSchedulingStatus(int amSchedulingStatus) {
        this.amSchedulingStatus = amSchedulingStatus;
    }

    public int getPmSchedulingStatus() {
        return pmSchedulingStatus;
    }

    public void setPmSchedulingStatus(int pmSchedulingStatus) {
        this.pmSchedulingStatus = pmSchedulingStatus;
    }

    public int getEveningSchedulingStatus() {
        return eveningSchedulingStatus;
    }

    public void setEveningSchedulingStatus(int eveningSchedulingStatus) {
        this.eveningSchedulingStatus = eveningSchedulingStatus;
    }
}
