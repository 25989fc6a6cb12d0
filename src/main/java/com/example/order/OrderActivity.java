/*
 * Runs the order-and-pay screen. On creation it binds the views, fills the title from the DataPool
 * list sizes and asks OrderApi to create an order. On success it shows the original and sale
 * prices, draws the order URL as a QR code and starts polling the payment result. When the status
 * reaches 1, it marks DataPool.isPurchase, shows a toast, returns RESULT_OK and finishes. Both
 * subscriptions live in mCompositeDisposable, which finish() and onDestroy() dispose so no
 * callback outlives the screen.
 */
package com.example.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cobub.CobubHelper;
import com.example.common.util.DimensionUtil;
import com.example.common.util.DrawableFactory;
import com.example.common.util.QRCodeEncode;
import com.example.common.util.ToastUtil;
import com.example.network.DataPool;
import com.example.network.bean.HttpResult;
import com.example.network.bean.OrderResponse;
import com.example.network.bean.PayResultResponse;
import com.example.network.order.OrderApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class OrderActivity extends AppCompatActivity {
    OrderApi orderApi;
    /**
     * Null until createOrder succeeds; setPrice, processSDKPurchase and loopSequence all read it,
     * so they run only from that success callback.
     */
    OrderResponse orderResponse;
    /**
     * Holds the create-order and polling subscriptions; once disposed, RxJava disposes anything
     * added later right away.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private TextView titleIntroduceTextView;

    private TextView originalPriceTextView;

    private TextView currentPriceTextView;

    private ImageView qrImageView;

    private FrameLayout panelLayout;

    private View titleBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order2);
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
        orderApi = OrderApi.getInstance();

        qrImageView = findViewById(R.id.order_qrcode);
        titleBgView = findViewById(R.id.order_title_bg);
        titleIntroduceTextView = findViewById(R.id.order_title_introduce);
        panelLayout = findViewById(R.id.order_panel);
        originalPriceTextView = findViewById(R.id.order_original_price);
        currentPriceTextView = findViewById(R.id.order_current_price);

        // Both backgrounds get 15dp rounded corners, converted to pixels for the current density.
        titleBgView.setBackground(DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 15), Color.parseColor("#FE963D")));
        panelLayout.setBackground(DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 15), Color.parseColor("#FFF3E9")));
        titleIntroduceTextView.setText(getTitleIntroduce());
        // Runs last so the views it updates are already bound.
        createOrder();
    }

    private void createOrder() {

        // The result is delivered on the main thread so the success handler can touch views
        // directly.
        Disposable disposable = orderApi.createOrder()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    orderResponse = response.getData();
                    Log.d("msgd", "创建订单: " + orderResponse.toString());
                    // Order matters only in that all three need orderResponse; on failure none
                    // runs, so no QR code or polling appears.
                    setPrice();
                    processSDKPurchase();
                    loopSequence();
                }, throwable -> {
                    Log.e("msgd", "创建订单失败!");
                    throwable.printStackTrace();
                    ToastUtil.show(getApplicationContext(), "订单失败！！！");
                });
        mCompositeDisposable.add(disposable);
    }

    protected void processSDKPurchase() {
        // Encodes the payment URL into a bitmap synchronously on the calling thread, which is the
        // main thread when reached from createOrder.
        Bitmap bitmap = QRCodeEncode.syncEncodeQRCode(this.orderResponse.getUrl(), 200);
        qrImageView.setImageBitmap(bitmap);
    }

    // Polls the payment status every 2 seconds until the order is paid
    private void loopSequence() {

        // A one-slot array lets the anonymous callbacks store and read the current upstream
        // subscription, which a plain local variable could not.
        final Disposable[] pollDisposable = new Disposable[1];
        Disposable disposable = orderApi.payResult(orderResponse.getOrderNo()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // Runs on every resubscription caused by repeat() or retry(), so the slot always
                // holds the latest poll request.
                pollDisposable[0] = disposable;
            }
        }).doOnNext(new Consumer<HttpResult<PayResultResponse>>() {
            @Override
            public void accept(HttpResult<PayResultResponse> purchaseQueryResponse) throws Exception {
                // Only status 1 ends the loop; any other status lets the stream complete and
                // repeat() query again.
                if (purchaseQueryResponse.getData().getStatus() == 1) {
                    if (pollDisposable[0] != null) {
                        pollDisposable[0].dispose();
                    }
                    Log.d("msgd", "支付成功" + purchaseQueryResponse.toString());
                    DataPool.isPurchase = true;
                    // doOnNext runs upstream of observeOn(mainThread), so the toast is posted to
                    // the UI thread explicitly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OrderActivity.this.getApplicationContext(), "订购成功", Toast.LENGTH_LONG).show();
                        }
                    });
                    // RESULT_OK reaches the caller of startForResult only through this success
                    // path.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("msgd", "loopSequence doOnError" + throwable.getMessage());

            }
        }).delay(2, TimeUnit.SECONDS, true).subscribeOn(Schedulers.io()).repeat().retry().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult<PayResultResponse>>() {
                    @Override
                    public void accept(HttpResult<PayResultResponse> httpResult) throws Exception {

                    }
                });
        mCompositeDisposable.add(disposable);
    }


    @Override
    public void finish() {
        // Disposing before super.finish() stops further polling callbacks once the screen starts
        // closing.
        mCompositeDisposable.dispose();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also stops the polling when the activity is destroyed without finish().
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    private void setPrice() {
        originalPriceTextView.setText(getOriginalPrice());
        currentPriceTextView.setText(getCurrentPrice());
    }

    private String getTitleIntroduce() {
        // Builds the heading from the current sizes of the theme and chapter lists, read once when
        // init runs.
        return DataPool.lessonThemeList.size() + "大单元(" + DataPool.chapterList.size() + ")节课";
    }

    private SpannableString getOriginalPrice() {
        // Formats the amount by string length, treating the value as hundredths of a yuan: 1990
        // gives "1990", integer division gives 19, and the second-to-last digit gives "19.9". 50
        // gives "0.5", and any single-digit value gives "0.1".
        String price = "" + orderResponse.getOriginalPrice();
        String yuan;
        String priceText;
        if (price.length() >= 3) {

            yuan = orderResponse.getOriginalPrice() / 100 + "";
            priceText = yuan + "." + price.charAt(price.length() - 2);
        } else if (price.length() == 2) {
            yuan = "0";
            priceText = yuan + "." + price.charAt(0);
        } else {
            yuan = "0";
            priceText = yuan + "." + 1;
        }

        SpannableString spannableString;
        String priceWithText = "原价 " + priceText + "元";
        spannableString = new SpannableString(priceWithText);

        // The label "原价 " has 3 characters, so 2 is the space. For "19.9" the span covers indexes
        // 2 to 7 (end exclusive), striking out the space and the number but not "元".
        spannableString.setSpan(new StrikethroughSpan(),
                2, 2 + priceText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    private SpannableString getCurrentPrice() {
        // Uses the same length-based formatting as getOriginalPrice, applied to the sale price.
        String price = "" + orderResponse.getSalePrice();
        String yuan;
        String priceText;
        if (price.length() >= 3) {
            yuan = orderResponse.getSalePrice() / 100 + "";
            priceText = yuan + "." + price.charAt(price.length() - 2);
        } else if (price.length() == 2) {
            yuan = "0";
            priceText = yuan + "." + price.charAt(0);
        } else {
            yuan = "0";
            priceText = yuan + "." + 1;
        }

        String priceWithText = "现价 " + priceText + "元";
        SpannableString spannableString = new SpannableString(priceWithText);

        // Enlarges the space and the number to 50dp, using the same span bounds as the
        // strikethrough; the "现价" label and "元" keep the TextView's size.
        spannableString.setSpan(new AbsoluteSizeSpan(DimensionUtil.dp2px(this, 50)),
                2, 2 + priceText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    private static void start(Context context, String url) {
        Intent intent = new Intent(context, OrderActivity.class);
        // Adds the URL as an extra named "url".
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, OrderActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
