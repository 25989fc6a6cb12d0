/*
 * Holds two lists, series and chapters, each with a getter. The nested Series and Chapter classes
 * hold string codes and ints behind getters, and each has a toString that prints every field.
 */
package com.example.network.bean;

import java.util.List;

public class LessonAllResponse {
    /**
     * Nothing in this class initializes or assigns these lists, so the getters return null until
     * something fills them.
     */
    private List<Series> series;
    private List<Chapter> chapters;

    public List<Series> getSeries() {
        return series;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * 课程系列
     */
    public static class Series {
        private String code;
        private String remark;//所属主题
        private String chargeType;//free, limit, paid
        private int limitedChapter;//可免费学习的课程数

        public String getCode() {
            return code;
        }

        public String getRemark() {
            return remark;
        }

        public String getChargeType() {
            return chargeType;
        }

        /**
         * Returns 0, the int default, when the field was never filled.
         */
        public int getLimitedChapter() {
            return limitedChapter;
        }

        @Override
        public String toString() {
            // Each string field is quoted and limitedChapter is printed bare; a null string prints
            // as null inside the quotes.
            return "Series{" +
                    "code='" + code + '\'' +
                    ", remark='" + remark + '\'' +
                    ", chargeType='" + chargeType + '\'' +
                    ", limitedChapter=" + limitedChapter +
                    '}';
        }
    }

    /**
     * 课程
     */
    public static class Chapter {
        private String seriesCode;
        private String chapterCode;
        private int position;
        private String resourcesUrl;

        public String getSeriesCode() {
            return seriesCode;
        }

        public String getChapterCode() {
            return chapterCode;
        }

        public int getPosition() {
            return position;
        }

        public String getResourcesUrl() {
            return resourcesUrl;
        }

        @Override
        public String toString() {
            // Same layout as Series.toString: strings quoted and position printed as a plain
            // number.
            return "Chapter{" +
                    "seriesCode='" + seriesCode + '\'' +
                    ", chapterCode='" + chapterCode + '\'' +
                    ", position=" + position +
                    ", resourcesUrl='" + resourcesUrl + '\'' +
                    '}';
        }
    }
}
