/*
 * Shows a splash progress bar for one second while it logs in and checks purchase status, and
 * opens MainActivity only after both are done. Two flags record the animation end and the auth
 * result; whichever finishes second starts MainActivity and finishes the splash. Login stores its
 * data in DataPool.loginResponse, and auth may set DataPool.isPurchase before the home screen
 * reads it. Cobub analytics is set up here and paired with resume and pause.
 */
package com.example.h5plandemo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.cobub.CobubHelper;
import com.example.common.util.ToastUtil;
import com.example.common.widget.ProcessView;
import com.example.network.DataPool;
import com.example.network.bean.AuthenticationResponse;
import com.example.network.bean.HttpResult;
import com.example.network.bean.LoginResponse;
import com.example.network.login.LoginApi;
import com.example.network.order.OrderApi;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SplashActivity extends AppCompatActivity {
    /**
     * The request code that checkPermission passes to requestPermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    ProcessView processView;
    /**
     * The animator listener and the auth observer both run on the main thread, so each
     * check-and-navigate step sees the other flag without a race.
     */
    boolean isLoadAnimatorEnd = false;
    boolean isNetworkEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CobubHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CobubHelper.onPause(this);
    }

    private void init() {
        processView = findViewById(R.id.processView);
        Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star);
        processView.setStarBitmap(starBitmap);
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_process_noborder);
        processView.setProcessBitmap(bgBitmap);

        //动画
        ObjectAnimator animator = ObjectAnimator.ofInt(processView, "currentPercent", 0, 100).setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isLoadAnimatorEnd = true;
                // If auth has already finished, navigation happens here; otherwise auth's onNext
                // handles it.
                if (isNetworkEnd) {
                    MainActivity.start(SplashActivity.this);
                    finish();
                }
            }
        });
        animator.start();

        // Runs in onCreate, before the onResume that calls CobubHelper.onResume.
        CobubHelper.init(this);

        // Auth starts only after login succeeds. If either call errors, isNetworkEnd stays false,
        // the splash does not advance and 网络异常 is toasted.
        login();

    }

    private void checkPermission() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Only the write permission is checked, but both permissions are requested. The rationale
        // toast shows when the system reports that the user was asked before.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            //检查读写权限，如果没有，则自己进行提醒
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, permissions, REQUEST_EXTERNAL_STORAGE);
        } else {
            Toast.makeText(this, "授权成功！", Toast.LENGTH_SHORT).show();
            Log.d("msgd", "checkPermission: 已经授权！");
        }
    }

    //登陆
    private void login() {
        LoginApi.getInstance().requestLogin(this).subscribe(new Observer<HttpResult<LoginResponse>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResult<LoginResponse> loginResponseHttpResult) {
                // The login data is stored even when it is null, and the auth request starts only
                // from this callback.
                DataPool.loginResponse = loginResponseHttpResult.getData();
                auth();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("msgd", "login()" + e.getMessage());
                // runOnUiThread posts the toast to the main thread, because this observer has no
                // observeOn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getApplicationContext(), "网络异常");
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });


    }

    //购买鉴权
    private void auth() {
        // Observed on the main thread so onNext can read isLoadAnimatorEnd and start an activity.
        OrderApi.getInstance().authenticationSelf().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HttpResult<AuthenticationResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HttpResult<AuthenticationResponse> authenticationResponseHttpResult) {
                        // Set before the purchase check, so any auth reply counts as network
                        // success; a result other than 1 leaves isPurchase unchanged.
                        isNetworkEnd = true;
                        if (authenticationResponseHttpResult.getData().getResult() == 1) {
                            DataPool.isPurchase = true;
                        }
                        // If the progress animation already ended, navigation happens here.
                        if (isLoadAnimatorEnd) {
                            MainActivity.start(SplashActivity.this);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("msgd", "auth()" + e.getMessage());
                        ToastUtil.show(getApplicationContext(), "网络异常");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
