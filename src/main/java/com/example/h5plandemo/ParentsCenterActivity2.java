/*
 * Shows the parents' center: rounded coloured panels, fixed account text, a VIP badge when
 * DataPool.isPurchase is set, and a hand icon that pulses without end. The hand jumps to the
 * bottom-right corner of whichever view gains focus. onCreate runs initUI first because setContent
 * and setFocusObservable both use the views it finds, and onDestroy cancels the animator that
 * initUI started.
 */
package com.example.h5plandemo;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.common.util.DimensionUtil;
import com.example.common.util.DrawableFactory;
import com.example.network.DataPool;

public class ParentsCenterActivity2 extends AppCompatActivity {
    RecyclerView historyRecyclerView;
    TextView topMessageScoreTextView;
    TextView accountNameTextView;
    TextView accountIdTextView;
    private ImageView accountHeadImageView;
    private ImageView vipLogoImageView;
    private ImageView handImageView;

    private ObjectAnimator handAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_center2);
        initUI();
        setContent();
        setFocusObservable();

    }

    @Override
    protected void onDestroy() {
        // handAnimator was created and started in initUI during onCreate; because it repeats
        // without end, this cancel is the only thing that stops it.
        handAnimator.cancel();
        super.onDestroy();
    }

    private void initUI() {

        topMessageScoreTextView = findViewById(R.id.center_top_message_score);
        accountNameTextView = findViewById(R.id.center_account_module_name);
        accountIdTextView = findViewById(R.id.center_account_module_id);
        accountHeadImageView = findViewById(R.id.center_account_module_header);
        vipLogoImageView = findViewById(R.id.center_account_module_vip_logo);
        handImageView=findViewById(R.id.hand);


        ConstraintLayout topMessageLayout = findViewById(R.id.center_top_message_layout);
        // Each panel gets its own round-shape drawable whose radius is converted from dp to pixels
        // for the screen density.
        Drawable drawable = DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 31.0f), Color.parseColor("#3D6BFF"));
        topMessageLayout.setBackground(drawable);

        ImageView accountModuleBoard = findViewById(R.id.center_account_module_board);
        drawable = DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 10.0f), Color.parseColor("#73ACFE"));
        accountModuleBoard.setBackground(drawable);

        ImageView officialAccountModule = findViewById(R.id.center_official_account_module);
        drawable = DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 10.0f), Color.parseColor("#B373FE"));
        officialAccountModule.setBackground(drawable);

        ImageView wechatGroupModule = findViewById(R.id.center_wechat_group_module);
        drawable = DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 10.0f), Color.parseColor("#B373FE"));
        wechatGroupModule.setBackground(drawable);

        TextView privacyPolicy = findViewById(R.id.center_privacy_policy);
        // An eight-digit colour is parsed as AARRGGBB, so the two policy buttons use the top bar's
        // blue with alpha 0x99.
        drawable = DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 19.5f), Color.parseColor("#993D6BFF"));
        privacyPolicy.setBackground(drawable);

        TextView userProtocol = findViewById(R.id.center_user_protocol);
        drawable = DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(this, 19.5f), Color.parseColor("#993D6BFF"));
        userProtocol.setBackground(drawable);
        // Each cycle scales the hand from 1 up to 1.2 and back to 1 over 500 ms.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX",1f,1.2f,1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",1f,1.2f,1f);

        handAnimator = ObjectAnimator.ofPropertyValuesHolder(handImageView,pvhX,pvhY).setDuration(500);
        // The pulse repeats until onDestroy cancels it.
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.start();

        // Glide loads the default head image cropped to a circle.
        Glide.with(this).load(R.drawable.ic_parent_center_default_head).circleCrop().into(accountHeadImageView);

    }

    private void setFocusObservable() {

        ViewGroup contentView = findViewById(android.R.id.content);
        // The first child of android.R.id.content is the layout root, and a global focus listener
        // on its tree observer hears focus changes anywhere in the window.
        View decorView = contentView.getChildAt(0);
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        // 焦点变化时把手势图标移到新焦点的右下角
        observer.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus == null) {
                    return;
                }
                Log.d("msgd", "onGlobalFocus: " + newFocus.getRight());
                // getLeft and getTop ignore translation, so each move is measured from the hand's
                // laid-out position and moves do not add up. For example, focus right 800 and
                // bottom 400 with hand left 100 and top 50 give translation 700, 350.
                int x = newFocus.getRight();
                int y = newFocus.getBottom();
                int handLeft=handImageView.getLeft();
                int handTop=handImageView.getTop();
                handImageView.setTranslationX(x-handLeft);
                handImageView.setTranslationY(y-handTop);
            }
        });
    }

    private void setContent() {
        // Fixed display values; of DataPool, only isPurchase is read on this screen.
        topMessageScoreTextView.setText("30");
        accountNameTextView.setText("宝宝");
        accountIdTextView.setText("ID:10000000000");
        // When not purchased, the VIP view keeps the image from the layout.
        if (DataPool.isPurchase) {
            vipLogoImageView.setImageResource(R.drawable.ic_parent_center_vip);
        }
    }

    private void setHistoryListData() {


    }

    private void showPrivacyPolicy() {

    }

    private void showUserProtocol() {

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ParentsCenterActivity2.class);
        context.startActivity(intent);

    }
}
