/*
 * Named theme holding its LessonSeries, which in turn hold chapters, forming the theme, series and
 * chapter tree kept in DataPool.lessonThemeList.
 */
package com.example.network.business;

import java.util.List;

public class LessonTheme {
    //主题名字
    private String name;
    //主题上分配到的系列
    private List<LessonSeries> seriesList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, and null until set.
     */
    public List<LessonSeries> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<LessonSeries> seriesList) {
        this.seriesList = seriesList;
    }

    @Override
    public String toString() {
        return "LessonTheme{" +
                "name='" + name + '\'' +
                ", seriesList=" + seriesList +
                '}';
    }
}
