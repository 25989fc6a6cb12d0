/*
 * Groups one series from the all-lessons response with the chapters assigned to it; LessonTheme
 * holds a list of these, and DataPool.lessonThemeList holds the themes.
 */
package com.example.network.business;

import com.example.network.bean.LessonAllResponse;

import java.util.List;

/**
 * series整合:series和它的chapter列表
 */
public class LessonSeries {
    //系列信息
    private LessonAllResponse.Series seriesInfo;
    //分配到此系列的课程列表
    private List<LessonAllResponse.Chapter> chapterList;

    public LessonAllResponse.Series getSeriesInfo() {
        return seriesInfo;
    }

    public void setSeriesInfo(LessonAllResponse.Series seriesInfo) {
        this.seriesInfo = seriesInfo;
    }

    public List<LessonAllResponse.Chapter> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<LessonAllResponse.Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * Prints nested objects through their own toString, so the output grows with the length of the
     * chapter list.
     */
    @Override
    public String toString() {
        return "LessonSeries{" +
                "seriesInfo=" + seriesInfo +
                ", chapterList=" + chapterList +
                '}';
    }
}
