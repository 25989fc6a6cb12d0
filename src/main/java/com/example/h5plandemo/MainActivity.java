/*
 * Runs the home scene: it loads the bitmaps into a MainSceneGroup, tracks which building has
 * focus, and on a click sends the user to CrossworkActivity or OrderActivity. The choice depends
 * on the fetched lessons and on purchase state. requestServerLessonAll fetches every series and
 * chapter, stores them in DataPool, and groups them into LessonTheme entries named after the
 * values of buildingPositionKeyMap. click() finds a theme by matching lessonType, which the scene
 * callback sets, against those names. focusIndex and lessonType come from the scene,
 * mLessonAllResponse comes from the network, and the static DataPool fields (lessonThemeList,
 * themeIndex, isPurchase) are shared with the other screens.
 */
package com.example.h5plandemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cobub.CobubHelper;
import com.example.common.util.ToastUtil;
import com.example.crosswalk.CrossworkActivity;
import com.example.h5plandemo.widget.MainSceneGroup;
import com.example.network.DataPool;
import com.example.network.bean.HttpResult;
import com.example.network.bean.LessonAllResponse;
import com.example.network.business.LessonSeries;
import com.example.network.business.LessonTheme;
import com.example.network.lesson.LessonApi;
import com.example.order.OrderActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Passed to OrderActivity.startForResult and matched again in onActivityResult, so the
     * purchase flow can come back to this screen.
     */
    private static final int ORDER_ACTIVITY_REQUEST_CODE = 99;

    /**
     * Assigned in init during onCreate; onResume and onPause call it without a null check, so init
     * must run first.
     */
    MainSceneGroup mainSceneGroup;
    LessonApi mLessonApi = LessonApi.getInstance();
    //专辑所有信息
    LessonAllResponse mLessonAllResponse;
    String mUrl;
    Disposable lessonAllDisposable;
    /**
     * Maps a scene position to a theme name, with keys 0, 1, 2, 3 and 6; positions 4 and 5 are
     * caught in onClick before any lookup. requestServerLessonAll builds lessonThemeList in
     * values() order, which HashMap does not specify, so click() finds a theme by name, not by
     * position.
     */
    private static Map<Integer, String> buildingPositionKeyMap;

    /**
     * Both start at 0 and null: a click before any move is treated as position 0, and until a move
     * happens lessonType only gets a value from the default chosen in onNext.
     */
    private int focusIndex = 0;
    private String lessonType;

    static{
        buildingPositionKeyMap = new HashMap<>();
        buildingPositionKeyMap.put(0, "color");
        buildingPositionKeyMap.put(1, "toy");
        buildingPositionKeyMap.put(2, "food");
        buildingPositionKeyMap.put(3,"game");
        buildingPositionKeyMap.put(6, "puzzle");
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lifecycle calls go to the scene and to Cobub analytics, and they stay paired with
        // onPause.
        mainSceneGroup.resume();
        CobubHelper.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mainSceneGroup.pause();
        CobubHelper.onPause(this);

    }

    @Override
    protected void onDestroy() {
        // Null when subscribe has not yet delivered onSubscribe; disposing stops a late onNext
        // from writing fields of a destroyed activity.
        if (lessonAllDisposable != null) {
            lessonAllDisposable.dispose();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ORDER_ACTIVITY_REQUEST_CODE) {
            // The lessons open on either an OK result from OrderActivity or DataPool.isPurchase
            // being true; on any other result the user stays on this screen.
            if (resultCode == RESULT_OK || DataPool.isPurchase) {
                CrossworkActivity.start(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the center key at activity level; every other key gets the
            // default Activity handling.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.d("msgd", "onKeyDown()");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {
        mainSceneGroup = findViewById(R.id.scene_view);
        addResource();
        mainSceneGroup.setCallback(new MainSceneGroup.Callback() {
            @Override
            public void onMoveEnd(int index) {
                // Saved for the click listener, which reads focusIndex and lessonType when the
                // scene is clicked.
                focusIndex = index;
                // Yields null for indices without a key. click() then matches no theme and toasts.
                lessonType = buildingPositionKeyMap.get(index);


            }
        });
        mainSceneGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("msgd", "onclick()" + "focusIndex: " + focusIndex + "lessonType: " + lessonType);

                // Positions 4 and 5 have no theme key; they show the under-construction toast here
                // rather than reaching click().
                if (focusIndex == 4 || focusIndex == 5) {
                    ToastUtil.show(getApplicationContext(), "建设中...");
                } else {
                    click();
                }
            }
        });
        // The response arrives asynchronously. Until it sets mLessonAllResponse, click() only
        // shows a toast and returns.
        requestServerLessonAll();
        // post defers requestFocus until this view's message queue runs, after onCreate has
        // finished, so that key events reach the scene from the start.
        mainSceneGroup.post(new Runnable() {
            @Override
            public void run() {
                mainSceneGroup.requestFocus();
            }
        });


    }

    private void addResource() {
        // Seven widget bitmaps in add order, positions 0 to 6, which covers every key of
        // buildingPositionKeyMap.
        List<Bitmap> bitmapList = new ArrayList<Bitmap>(7);
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_1));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_2));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_3));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_hit_rat));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_4));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_4));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_scene_widget_7));
        mainSceneGroup.setWidgetBitmapList(bitmapList);

        // Twelve frames in four groups of three by resource name, passed in this order to
        // setDragonAppearanceList.
        List<Bitmap> dragonStageList = new ArrayList<>();
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_left_1));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_left_2));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_left_3));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_up_1));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_up_2));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_up_3));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.dragon_action_1));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.dragon_action_2));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.dragon_action_3));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_down_1));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_down_2));
        dragonStageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_role_down_3));
        mainSceneGroup.setDragonAppearanceList(dragonStageList);

        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.pic_main_scene_bg);
        mainSceneGroup.setSceneBitmap(bg);

        //焦点框序列帧
        List<Bitmap> frameList = new ArrayList<>(14);
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_1));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_2));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_3));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_4));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_5));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_6));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_7));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_8));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_9));
        frameList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_main_focused_frame_10));

        mainSceneGroup.setFocusedBitmapList(frameList);


    }

    private void click() {
        Log.d("msgd", "start game click");
        // Also stays null after onError, so a failed request leaves every later click at this
        // toast.
        if (mLessonAllResponse == null) {
            ToastUtil.show(getApplicationContext(), "网络异常");
            return;
        }
        //获取课程集合
        boolean hasTheme = false;
        // Linear search by name. The first match's position is kept in DataPool.themeIndex for the
        // lesson screens; for example, lessonType "food" with themes [color, food] gives
        // themeIndex 1.
        for (int i = 0; i < DataPool.lessonThemeList.size(); i++) {
            LessonTheme theme = DataPool.lessonThemeList.get(i);
            // A null lessonType never equals a name, so the search finds nothing and the code
            // falls to the toast below.
            if (theme.getName().equals(lessonType)) {
                Log.d("msgd", "theme name: " + theme.getName() + " type : " + lessonType);
                DataPool.themeIndex = i;
                Log.d("msgd", "theme index " + i);
                hasTheme = true;
                break;
            }
        }
        // A building whose theme has no series has no lessons yet.
        if (!hasTheme) {
            ToastUtil.show(getApplicationContext(), "建设中...");
            return;
        }

        //点击，判断权限/剩余课程包/播放H5
        if (DataPool.isPurchase) {
            CrossworkActivity.start(this);
        } else {
            // Only the first series is checked. get(0) is safe because onNext adds a theme only
            // when its series list is non-empty.
            LessonTheme theme = DataPool.lessonThemeList.get(DataPool.themeIndex);
            LessonSeries series = theme.getSeriesList().get(0);
            Log.d("msgd", series.getSeriesInfo().toString());
            Log.d("msgd", series.getChapterList().toString());

            String chargeType = series.getSeriesInfo().getChargeType();
            if (chargeType == null) {
                Log.e("msgd", "chargeType is null");
            } else {
                // "free" or "limit" with limitedChapter above zero opens the lessons; with 0 the
                // case breaks to the order screen. "paid" goes to the order screen. For example,
                // "limit" with 3 gives CrossworkActivity, and "limit" with 0 gives OrderActivity.
                switch (chargeType) {
                    case "free":
                    case "limit":
                        if (series.getSeriesInfo().getLimitedChapter() > 0) {
                            CrossworkActivity.start(this);
                            return;
                        }
                        break;
                    case "paid":
                        OrderActivity.startForResult(this, ORDER_ACTIVITY_REQUEST_CODE);
                        return;
                }
            }

            // Reached for a null chargeType, for a string the switch does not match, and for free
            // or limit series with no limited chapters.
            OrderActivity.startForResult(this, ORDER_ACTIVITY_REQUEST_CODE);
        }
    }


    private void showMoveOnRoad() {
        // Needs the series list from requestServerLessonAll; without it the method only logs.
        // label is used only in the log line.
        if (DataPool.seriesList == null) {

            Log.e("msgd", "未获取到课程包信息");
            return;
        }
        String label = "food";
        Log.d("msgd", "label: " + label);

        mainSceneGroup.focusNextRect(2);

    }

    private void requestServerLessonAll() {
        mLessonApi.requestLessonAll().subscribe(new Observer<HttpResult<LessonAllResponse>>() {


            @Override
            public void onSubscribe(Disposable d) {
                lessonAllDisposable = d;
            }

            @Override
            public void onNext(HttpResult<LessonAllResponse> lessonAllResponseHttpResult) {
                // A null data payload leaves every field and DataPool unchanged.
                LessonAllResponse response = lessonAllResponseHttpResult.getData();
                if (response != null) {
                    mLessonAllResponse = response;
                    DataPool.seriesList = mLessonAllResponse.getSeries();
                    DataPool.chapterList = mLessonAllResponse.getChapters();
                    // Themes are built only when at least one series came back; otherwise
                    // lessonThemeList is left as it was.
                    if (DataPool.seriesList != null && !DataPool.seriesList.isEmpty()) {
                        //生成所有专辑主题
                        for (String themeName : buildingPositionKeyMap.values()) {
                            LessonTheme theme = new LessonTheme();
                            theme.setName(themeName);
                            //筛选出该主题课程包
                            List<LessonSeries> seriesList = new ArrayList<>();
                            for (LessonAllResponse.Series series : DataPool.seriesList) {
                                // A series belongs to a theme when its remark equals the theme
                                // name.
                                if (series.getRemark().equals(themeName)) {
                                    LessonSeries lessonSeries = new LessonSeries();
                                    lessonSeries.setSeriesInfo(series);
                                    //筛选出该课程列表
                                    List<LessonAllResponse.Chapter> chapterList = new ArrayList<>();
                                    for (LessonAllResponse.Chapter chapter : DataPool.chapterList) {
                                        // Chapters are joined to a series by code; a series with
                                        // code "A" collects every chapter whose seriesCode is "A",
                                        // in response order.
                                        if (series.getCode().equals(chapter.getSeriesCode())) {
                                            chapterList.add(chapter);
                                        }
                                    }
                                    lessonSeries.setChapterList(chapterList);
                                    seriesList.add(lessonSeries);
                                }
                            }
                            // Themes with no matching series are skipped, so each theme in
                            // lessonThemeList has at least one series, which click() relies on.
                            if (seriesList.isEmpty()) {
                                continue;
                            }
                            theme.setSeriesList(seriesList);
                            // Appends to the shared DataPool list rather than replacing it.
                            DataPool.lessonThemeList.add(theme);
                        }
                        // If the user has not moved yet, the first built theme becomes the target,
                        // so an early click matches that theme rather than nothing.
                        if (lessonType == null && !DataPool.lessonThemeList.isEmpty()) {
                            lessonType = DataPool.lessonThemeList.get(0).getName();
                        }
                        // Both indices are reset to the first theme and the first lesson after
                        // each successful load.
                        DataPool.themeIndex = 0;
                        DataPool.lessonIndex = 0;
                    } else {
                        Log.e("msgd", "lessonList is null");
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                Log.e("msgd", "获取课程信息出错: " + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static void start(Context context) {
        // Starts a new MainActivity with a plain intent and no extras.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);

    }


}
