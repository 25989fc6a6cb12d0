/*
 * Request body for reporting a finished lesson step: the login token, the series and chapter
 * codes, the step position and the time spent, sent as JSON by ILessonService.commitLessonComplete
 * through Gson.
 */
package com.example.network.bean;

public class LessonCompleteBundle {
    /**
     * Gson serialises these private fields by their names, so renaming one changes the JSON key
     * the server receives.
     */
    private String token;
    private String seriesCode;
    private String chapterCode;
    private int position;//步骤顺序
    private long  costTime;//耗费时间

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSeriesCode() {
        return seriesCode;
    }

    public void setSeriesCode(String seriesCode) {
        this.seriesCode = seriesCode;
    }

    public String getChapterCode() {
        return chapterCode;
    }

    public void setChapterCode(String chapterCode) {
        this.chapterCode = chapterCode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }
}
