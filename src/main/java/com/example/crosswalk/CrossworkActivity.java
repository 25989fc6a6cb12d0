/*
 * Shows lesson pages in a Crosswalk view, starting from the chapter that DataPool's theme, series
 * and chapter indices select. While a page loads, a jump game covers the view and a progress view
 * follows load progress, capped at 80 percent. When the page calls javaBridge.onLoadFinish, the
 * bar is set to 100, the game is hidden and the page is shown. When the page calls onCloseGame,
 * the play time is posted as a lesson completion, and the server reply triggers doLoadNext. That
 * method moves to the next chapter, series or theme, and opens OrderActivity when the access check
 * refuses. onCreate must run init so that mWebView exists, while settings and the first load wait
 * for onXWalkReady.
 */
package com.example.crosswalk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.cobub.CobubHelper;
import com.example.common.util.DimensionUtil;
import com.example.common.util.DrawableFactory;
import com.example.common.widget.ProcessView;
import com.example.crosswalk.util.WebViewKeyUtil;
import com.example.game_dragon_jump.ASurfaceView;
import com.example.game_dragon_jump.DragonJump;
import com.example.network.DataPool;
import com.example.network.bean.GameCompleteBundle;
import com.example.network.bean.GameCompleteResponse;
import com.example.network.bean.HttpResult;
import com.example.network.bean.LessonAllResponse;
import com.example.network.bean.LessonCompleteBundle;
import com.example.network.bean.LessonCompleteResponse;
import com.example.network.business.LessonSeries;
import com.example.network.game.GameApi;
import com.example.network.lesson.LessonApi;
import com.example.order.OrderActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.List;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class CrossworkActivity extends XWalkActivity {

    /**
     * Request code used by every OrderActivity launch; onActivityResult uses it to tell order
     * results apart from results that are forwarded to the web view.
     */
    private static final int ORDER_ACTIVITY_REQUEST_CODE = 0x65;
    private static final boolean DEBUG = true;
    /**
     * Millisecond timestamps for a load benchmark, set by the resource client callbacks and
     * JSInterface.onLoadFinish and logged as differences by printBenchMark.
     */
    long downloadStart;
    long downloadEnd;
    long libLoadStart;
    long libLoadEnd;
    long renderStart;
    long renderEnd;
    long totalStart;
    long totalEnd;
    String mUrl;
    CrossWebView mWebView;
    /**
     * Set only in onXWalkReady; onResume and onPause check it before touching timers, because the
     * Crosswalk runtime may not be ready yet.
     */
    boolean isWebViewReady = false;
    boolean shouldLoading = true;
    ProcessView processView;
    ConstraintLayout placeHolderLayout;
    TextView loadModuleTitle;
    TextView loadModuleNum;
    TextView loadModuleIntroduce;
    TextView loadModuleLabel1;
    TextView loadModuleLabel2;
    ImageView placeHolderIcon;
    ASurfaceView mDragonJump;
    /**
     * Set when the order screen is cancelled; while it is true, every key-down in page mode opens
     * the order screen again.
     */
    boolean needReOrder = false;

    LessonApi mLessonApi =  LessonApi.getInstance();
    GameApi mGameApi = GameApi.getInstance();
    Disposable disposable;
    Disposable lessonDisposable;

    LessonSeries mLessonSeries;
    List<LessonAllResponse.Chapter> mChapterList;
    long mGameStartTime;
    long mGameEndTime;
    /**
     * True between showLoading and showWebView; it decides whether keys go to the jump game or to
     * the page.
     */
    boolean isLoading = false;
    /**
     * Index into mChapterList of the chapter on screen; doLoadNext increments it and resets it to
     * 0 when moving to another series or theme.
     */
    int learningChapterIndex = 0;

    @Override
    protected void onXWalkReady() {
        isWebViewReady = true;
        Log.d("msgd", "onXWalkReady()");
        // Settings, the resource client and the javaBridge interface are attached before the first
        // loadUrl, so the very first page already gets scratch.js interception and the JS
        // callbacks.
        initWebView(mWebView);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross);
        Log.d("msgd", "onCreate()");
        // Runs before init so mUrl is ready by the time onXWalkReady loads it; an out-of-range
        // DataPool index or an empty chapter list throws here, from List.get.
        getFirstUrl();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null && isWebViewReady)
            mWebView.resumeTimers();
        CobubHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null && isWebViewReady)
            mWebView.pauseTimers();
        CobubHelper.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ORDER_ACTIVITY_REQUEST_CODE) {
            // A purchase flag in DataPool counts as success even if the order screen returned
            // another code. In that case mUrl, already advanced by doLoadNext before the order
            // screen opened, is reloaded behind the loading game with progress reset to 0.
            if (resultCode == RESULT_OK || DataPool.isPurchase) {
                needReOrder = false;
                processView.setCurrentPercent(0);
                showLoading();
                mWebView.loadUrl(mUrl);
            } else if (resultCode == RESULT_CANCELED) {
                needReOrder = true;
                finish();
            }
        } else if (mWebView != null) {
            // Results for any other request code are passed on to the Crosswalk view.
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mWebView != null) {
            mWebView.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("msgd", "CrossActivity onDestroy");
        // Undoes the preference that initWebView turns on.
        XWalkPreferences.setValue("animatable-xwalk-view", false);
        if (mWebView != null) {
            // The listener is cleared before the view is destroyed, so no key is routed to this
            // finishing activity.
            mWebView.releaseListener();
            mWebView.onDestroy();
        }
        if(mDragonJump != null)
            mDragonJump.release();
        if(disposable != null)
            disposable.dispose();
        if(lessonDisposable != null)
            lessonDisposable.dispose();
        super.onDestroy();
    }

    private void init() {
        Log.d("msgd", "init()");
        mWebView = findViewById(R.id.wv);
        placeHolderLayout = findViewById(R.id.cross_load_placeholder);
        placeHolderIcon = findViewById(R.id.cross_loadModule_icon);
        processView = findViewById(R.id.game_processView);
        loadModuleTitle = findViewById(R.id.cross_loadModule_title);
        loadModuleNum = findViewById(R.id.cross_loadModule_lesson_num);
        loadModuleIntroduce = findViewById(R.id.cross_loadModule_introduction);
        loadModuleLabel1 = findViewById(R.id.cross_loadModule_label_1);
        loadModuleLabel2 = findViewById(R.id.cross_loadModule_label_2);


        loadModuleLabel1.setBackground(DrawableFactory.createRoundShapeDrawable(
                DimensionUtil.dp2px(this, 15.0f), Color.parseColor("#FF9F74")));
        loadModuleLabel2.setBackground(DrawableFactory.createRoundShapeDrawable(
                DimensionUtil.dp2px(this, 15.0f), Color.parseColor("#9E7CFF")));

        // Every key reaches this listener before the input method. Back always closes the
        // activity. While loading, all other keys go to the jump game. Otherwise only key-down
        // events are inspected, and false is returned so the page still receives the key.
        mWebView.setKeyEventListener(new CrossWebView.KeyEventListener() {
            @Override
            public boolean onDispatchKeyEvent(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                if(isLoading) {
                    return mDragonJump.onKeyDown(keyCode, event);
                }else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The order screen is opened, but the key itself still goes on to the
                        // page.
                        if (needReOrder) {
                            Intent intent = new Intent(CrossworkActivity.this, OrderActivity.class);
                            startActivityForResult(intent, ORDER_ACTIVITY_REQUEST_CODE);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Rewrite the key code in place so the page receives "O" for the center key
                            try {
                                // Reflection on KeyEvent's private mKeyCode field; if the lookup
                                // or the write throws, the trace is printed and the center key
                                // passes on unchanged.
                                Field keyCodeField = event.getClass().getDeclaredField("mKeyCode");
                                keyCodeField.setAccessible(true);
                                keyCodeField.set(event, KeyEvent.KEYCODE_O);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if( keyCode == KeyEvent.KEYCODE_BACK){
                            finish();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_star);
        processView.setStarBitmap(bitmap);
        Bitmap processBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_process_noborder);
        processView.setProcessBitmap(processBitmap);
        // initGame must come before showLoading, because showLoading resets and shows mDragonJump.
        initGame();
        showLoading();

    }

    private void initGame() {
        mDragonJump = findViewById(R.id.dragonJump);
        Bitmap sceneBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.scene_bg);
        mDragonJump.setSceneBitmap(sceneBitmap);
        Bitmap[] dragonAppearanceBitmapList = new Bitmap[3];
        dragonAppearanceBitmapList[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.dragon_action_1);
        dragonAppearanceBitmapList[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.dragon_action_2);
        dragonAppearanceBitmapList[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.dragon_action_3);
        mDragonJump.setDragonAppearanceBitmapList(dragonAppearanceBitmapList);
        Bitmap coinBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_coin);
        mDragonJump.setCoinBitmap(coinBitmap);
        // Each game over posts the coins earned. A success reply is ignored and errors are only
        // logged. disposable keeps the latest subscription for onDestroy to dispose.
        mDragonJump.setCallback(new DragonJump.Callback() {
            @Override
            public void onGameOver(int coin) {
                Log.e("msgd", "游戏结束 获得硬币" + coin);
                GameCompleteBundle bundle = new GameCompleteBundle();
                // DataPool.loginResponse must already hold a login; otherwise this line throws.
                bundle.setToken(DataPool.loginResponse.getToken());
                bundle.setCoin(coin);
                disposable = mGameApi.commitGameOver(bundle).subscribe(new Consumer<HttpResult<GameCompleteResponse>>() {
                    @Override
                    public void accept(HttpResult<GameCompleteResponse> gameCompleteResponseHttpResult) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("msgd", "commitGameOver()" + throwable.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Puts the jump game in front of the page. The game is reset, made visible and drawn on top
     * with setZOrderOnTop, while the web view drops to elevation 1, against 4 in showWebView.
     */
    private void showLoading() {
        isLoading = true;
        mDragonJump.reset();
        mWebView.setElevation(1.0f);
        mDragonJump.setVisibility(View.VISIBLE);
        mDragonJump.setZOrderOnTop(true);

        processView.setNeedRotate(false);

        processView.invalidate();
    }

    private void setLoadingProfile() {
        loadModuleTitle.setText("");
        loadModuleNum.setText(getLessonNum() + "");
        loadModuleIntroduce.setText("");
    }

    /**
     * Reverses showLoading: the game is stopped and hidden, the web view is raised to elevation 4,
     * and isLoading false sends keys to the page.
     */
    private void showWebView() {
        isLoading = false;
        mDragonJump.stopAll();
        mDragonJump.setVisibility(View.INVISIBLE);
        mWebView.setElevation(4.0f);

        processView.setNeedRotate(false);
    }

    private void initWebView(XWalkView webView) {
        XWalkPreferences.setValue("animatable-xwalk-view", true);
        //获取设置对象
        XWalkSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(false);
        //支持js
        settings.setJavaScriptEnabled(true);
        //支持通过js打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否允许访问文件
        settings.setAllowFileAccess(true);
        //设置是否支持缩放
        settings.setSupportZoom (true);
        //设置内置的缩放控件
        settings.setBuiltInZoomControls(true);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        //允许同时打开多窗口
        settings.setSupportMultipleWindows(true);
        //是否开启本地DOM存储
        settings.setDomStorageEnabled(true);
        //是否启用了加载图片资源
        settings.setLoadsImagesAutomatically(true);
        //是否启动内容呈现
        settings.setAllowContentAccess(true);
        //设置缓存模式（不使用缓存）
        settings.setCacheMode(XWalkSettings.LOAD_NO_CACHE);

        // Any request whose URL contains scratch.js is answered from the bundled raw resource
        // R.raw.scratch instead of the network; every other URL falls through to the default
        // handling.
        webView.setResourceClient(new XWalkResourceClient(webView) {

            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                if (!TextUtils.isEmpty(url)
                        && url.contains("scratch.js")) {
                    Log.e("msgd", "load0");
                    // Only this string-URL override records libLoadStart, so the request-object
                    // override leaves it at its previous value.
                    libLoadStart = System.currentTimeMillis();
                    return getLocalJavaScriptLib();
                }
                return super.shouldInterceptLoadRequest(view, url);
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view,
                                                                       XWalkWebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)
                        && url.contains("scratch.js")) {
                    Log.e("msgd", "load");
                    // The response constructor needs the request's internal bridge object
                    Object bridge = null;
                    try {
                        // Reads the request's private bridge field by reflection; if that fails,
                        // bridge stays null, which is logged and passed to the constructor anyway.
                        Field bridgeField = request.getClass().getDeclaredField("bridge");
                        bridgeField.setAccessible(true);
                        bridge = bridgeField.get(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bridge == null) {
                        Log.e("msgd", "bridge is null");
                    }
                    XWalkWebResourceResponse response = new XWalkWebResourceResponse(bridge);
                    response.setMimeType("application/x-javascript");
                    response.setEncoding("utf-8");
                    // A new stream is opened from the raw resource for each intercepted request.
                    response.setData(getResources().openRawResource(R.raw.scratch));
                    return response;
                }
                return super.shouldInterceptLoadRequest(view, request);
            }

            private WebResourceResponse getLocalJavaScriptLib() {
                return new WebResourceResponse("application/x-javascript", "utf-8",
                        getResources().openRawResource(R.raw.scratch));
            }

            @Override
            public void onLoadStarted(XWalkView view, String url) {
                // The total and download timers start at the same instant for each page load.
                totalStart = System.currentTimeMillis();
                downloadStart = System.currentTimeMillis();
                super.onLoadStarted(view, url);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                Log.d("msgd", "onLoadFinished()" + Thread.currentThread().getName());
                downloadEnd = System.currentTimeMillis();
                // Download end, library-load end and render start all share the load-finished
                // instant; the render time ends only when the page calls onLoadFinish.
                libLoadEnd = System.currentTimeMillis();
                renderStart = System.currentTimeMillis();
                super.onLoadFinished(view, url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                Log.d("msgd", "onProgressChanged(): " + progressInPercent);
                // Progress is capped so the bar never reaches full on network progress alone; for
                // example, 95 is shown as 80 until onLoadFinish sets 100.
                if (progressInPercent >= 80) {
                    progressInPercent = 80;
                }
                processView.setCurrentPercent(progressInPercent);
                super.onProgressChanged(view, progressInPercent);
            }
        });
        // Page script reaches JSInterface under the name javaBridge, as javaBridge.onLoadFinish()
        // and javaBridge.onCloseGame().
        webView.addJavascriptInterface(new JSInterface(), "javaBridge");
    }

    /**
     * Starts the activity with no extras, because the lesson to show comes from DataPool's
     * indices.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CrossworkActivity.class);
        context.startActivity(starter);
    }

    private void getFirstUrl(){
        // Takes the theme at DataPool.themeIndex, its series at DataPool.lessonIndex, and the
        // chapter at learningChapterIndex, which is 0 at creation.
        mLessonSeries = DataPool.lessonThemeList.get(DataPool.themeIndex).getSeriesList().get(DataPool.lessonIndex);
        mChapterList = mLessonSeries.getChapterList();
        LessonAllResponse.Chapter chapter = mChapterList.get(learningChapterIndex);
        mUrl = chapter.getResourcesUrl();
        Log.e("msgd", "firstUrl: " + mUrl);
    }

    /**
     * Reads the url extra and throws a RuntimeException when it is missing.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url == null) {
            throw new RuntimeException("url can not be null");
        }
        mUrl = url;
    }

    /**
     * Each line logs end minus start in milliseconds; a start never set for this activity is still
     * 0, so that line logs the raw end timestamp.
     */
    private void printBenchMark() {
        Log.d("msgd", "loadTime: " + (downloadEnd - downloadStart));
        Log.d("msgd", "libloadTime: " + (libLoadEnd - libLoadStart));
        Log.d("msgd", "renderTime: " + (renderEnd - renderStart));
        Log.d("msgd", "totalTime: " + (totalEnd - totalStart));
    }

    /**
     * Advances in order: next chapter of the series, else the first chapter of the next series in
     * the theme, else the first chapter of the next theme's first series, else finish. Each step
     * sets mUrl first and then asks isLessonAccessibility. If allowed, the load is posted through
     * runOnUiThread; if refused, OrderActivity opens and onActivityResult later loads the new
     * mUrl. For example, with 3 chapters at index 2, the index becomes 3, fails the size check and
     * the next series is tried.
     */
    private void doLoadNext() {
        learningChapterIndex++;
        if(learningChapterIndex > 0 && learningChapterIndex < mChapterList.size()){
            mUrl = mChapterList.get(learningChapterIndex).getResourcesUrl();
            if(isLessonAccessibility()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processView.setCurrentPercent(0);
                        showLoading();
                        mWebView.loadUrl(mUrl);
                    }
                });
            }else {
                Intent intent = new Intent(this, OrderActivity.class);
                startActivityForResult(intent, ORDER_ACTIVITY_REQUEST_CODE);
            }
        } else{
            // DataPool.lessonIndex is updated globally, so the new position is shared with
            // anything else that reads DataPool.
            List<LessonSeries> seriesList =  DataPool.lessonThemeList.get(DataPool.themeIndex).getSeriesList();
            int nextIndex = DataPool.lessonIndex + 1;
            if(nextIndex < seriesList.size()){
                DataPool.lessonIndex = nextIndex;
                mLessonSeries = seriesList.get(nextIndex);
                mChapterList = mLessonSeries.getChapterList();
                learningChapterIndex = 0;
                mUrl = mChapterList.get(learningChapterIndex).getResourcesUrl();
                if(isLessonAccessibility()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processView.setCurrentPercent(0);
                            showLoading();
                            mWebView.loadUrl(mUrl);
                        }
                    });
                }else {
                    Intent intent = new Intent(this, OrderActivity.class);
                    startActivityForResult(intent, ORDER_ACTIVITY_REQUEST_CODE);
                }
            } else {
                // lessonIndex and learningChapterIndex are reset before the theme check, so they
                // are 0 even when the last theme ends and the activity finishes.
                DataPool.lessonIndex = 0;
                learningChapterIndex = 0;
                int themeNextIndex = DataPool.themeIndex + 1;
                if (themeNextIndex < DataPool.lessonThemeList.size()) {
                    DataPool.themeIndex = themeNextIndex;
                    // The next theme's first series must have at least one chapter, or get(0)
                    // throws.
                    mLessonSeries = DataPool.lessonThemeList.get(themeNextIndex).getSeriesList().get(DataPool.lessonIndex);
                    mChapterList = mLessonSeries.getChapterList();
                    LessonAllResponse.Chapter chapter = mChapterList.get(learningChapterIndex);
                    mUrl = chapter.getResourcesUrl();
                    if(isLessonAccessibility()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processView.setCurrentPercent(0);
                                showLoading();
                                mWebView.loadUrl(mUrl);
                            }
                        });
                    }else {
                        Intent intent = new Intent(this, OrderActivity.class);
                        startActivityForResult(intent, ORDER_ACTIVITY_REQUEST_CODE);
                    }
                } else {
                    Log.d("msgd", "课程学完");
                    finish();
                }
            }
        }
    }


    /**
     * The debug and purchase flags grant access first. Otherwise chargeType decides: "free" allows
     * every chapter, and "limit" allows chapters whose 1-based position is within
     * getLimitedChapter(). For example, with a limit of 2, indices 0 and 1 pass, while index 2
     * gives position 3 and is refused. Any other value is refused, and a null chargeType throws in
     * the switch.
     */
    private boolean isLessonAccessibility() {
        if(DataPool.isDebug){
            return true;
        }
        if(DataPool.isPurchase){
            return true;
        }
        String chargeType = mLessonSeries.getSeriesInfo().getChargeType();
        switch (chargeType){
            case "free":
                return true;
            case "limit":
                int pos = learningChapterIndex + 1;
                if( pos <= mLessonSeries.getSeriesInfo().getLimitedChapter() ) {
                    return true;
                }
                return false;
            default:
                Log.e("msgd", "chargeType unknown error");
                return false;
        }
    }

    /**
     * Methods called by page script through javaBridge; view changes are posted to the main thread
     * with runOnUiThread.
     */
    private class JSInterface {
        @JavascriptInterface
        public void onLoadFinish() {
            Log.d("msgd", "JSI onLoadFinish()");
            renderEnd = System.currentTimeMillis();
            totalEnd = System.currentTimeMillis();
            printBenchMark();
            // Play time runs from this moment to onCloseGame and is sent as costTime.
            mGameStartTime = System.currentTimeMillis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processView.setCurrentPercent(100);
                    showWebView();
                    // Once the page is visible, a synthetic key-down is sent to it through
                    // WebViewKeyUtil.
                    WebViewKeyUtil.sendKeyDown(mWebView, KeyEvent.KEYCODE_BACKSLASH, "i");
                }
            });
        }

        @JavascriptInterface
        public void onCloseGame(){
            Log.e("msgd", "JSI onCloseGame");
            mGameEndTime = System.currentTimeMillis();
            commitLessonFinish();
        }
    }

    /**
     * Reports the chapter at learningChapterIndex, which must still point at the chapter just
     * closed, because doLoadNext advances it only after the reply. On error nothing is loaded and
     * the current page stays.
     */
    private void commitLessonFinish() {
        LessonCompleteBundle bundle = new LessonCompleteBundle();
        bundle.setToken(DataPool.loginResponse.getToken());
        bundle.setSeriesCode(mLessonSeries.getSeriesInfo().getCode());
        bundle.setChapterCode(mChapterList.get(learningChapterIndex).getChapterCode());
        bundle.setCostTime(mGameEndTime - mGameStartTime);
        bundle.setPosition(mChapterList.get(learningChapterIndex).getPosition());
        mLessonApi.commitLessonComplete(bundle)
                .subscribe(new Observer<HttpResult<LessonCompleteResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel a request still in flight.
                        lessonDisposable = d;
                    }

                    @Override
                    public void onNext(HttpResult<LessonCompleteResponse> lessonCompleteResponseHttpResult) {
                        Log.e("msgd", "课程完成提交回复");
                        // Any reply, whatever the HttpResult holds, advances to the next lesson.
                        doLoadNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("msgd", "commitLessonComplete()" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Builds the tens digit, then the character for ten, then the units digit; for example, 23
     * gives 二, 十 and 三, which is "二十三".
     */
    private String numberConvertChineseStr(int number){
        if(number >= 10){
            int ten = number / 10;
            return numberConvertChinese(ten) + "十" + numberConvertChinese(number % 10);
        }
        return "" + numberConvertChinese(number);
    }

    /**
     * Returns the fixed prefix that setLoadingProfile puts into loadModuleNum.
     */
    private String getLessonNum() {
        return "(第";
    }

    /**
     * Maps 1 to 9 to Chinese numeral characters; 0 and any other value give '?'.
     */
    private char numberConvertChinese(int num){
        switch (num) {
            case 1:
                return '一';
            case 2:
                return '二';
            case 3:
                return '三';
            case 4:
                return '四';
            case 5:
                return '五';
            case 6:
                return '六';
            case 7:
                return '七';
            case 8:
                return '八';
            case 9:
                return '九';
            default:
                return '?';
        }
    }
}
