/*
 * Keeps process-wide static state that the API classes and their callers share: the login result,
 * lesson lists, current indexes and the purchase flag.
 */
package com.example.network;

import com.example.network.bean.LessonAllResponse;
import com.example.network.bean.LoginResponse;
import com.example.network.business.LessonTheme;

import java.util.ArrayList;
import java.util.List;

public class DataPool {
    public static final boolean isDebug = TestHelper.getDebugMode();
    public static boolean isPurchase = false;
    /**
     * Starts null; LessonApi and OrderApi read it, so it must be set after login before their
     * calls.
     */
    public static LoginResponse loginResponse;
    public static List<LessonAllResponse.Series> seriesList;
    public static List<LessonAllResponse.Chapter> chapterList;
    public static List<LessonAllResponse.Chapter> currentChapterList;
    public static int themeIndex;
    public static int lessonIndex;
    public static List<LessonTheme> lessonThemeList = new ArrayList<>();
}
