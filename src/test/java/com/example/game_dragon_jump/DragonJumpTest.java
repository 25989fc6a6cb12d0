/*
 * Drives a DragonJump view directly, without an activity, laid out at 960x540 and drawn onto a
 * bitmap. The test finds the first coin by its pixel color, checks that DPAD_UP lifts the dragon
 * and lands it, and plays percent values through more than 20 rounds until the game-over callback
 * fires. Last it checks that reset clears the missed coins. With the Choreographer paused,
 * animation frames move only as the looper clock is advanced.
 */
package com.example.game_dragon_jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.h5plandemo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragonJumpTest {

    @Test
    public void gameScrollsJumpsCountsCoinsAndEnds() {
        // frames come with the clock, as on a device
        ShadowChoreographer.setPaused(true);
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        DragonJump game = new DragonJump(RuntimeEnvironment.getApplication());
        game.setSceneBitmap(BitmapFactory.decodeResource(res, R.drawable.scene_bg));
        game.setCoinBitmap(BitmapFactory.decodeResource(res, R.drawable.ic_coin));
        game.setDragonAppearanceBitmapList(new Bitmap[]{
                BitmapFactory.decodeResource(res, R.drawable.dragon_action_1),
                BitmapFactory.decodeResource(res, R.drawable.dragon_action_2),
                BitmapFactory.decodeResource(res, R.drawable.dragon_action_3)});
        int[] over = {-1};
        game.setCallback(coinCount -> over[0] = coinCount);
        game.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        game.layout(0, 0, 960, 540);
        game.reset();
        ImageView dragon = (ImageView) game.getChildAt(0);
        TextView score = (TextView) game.getChildAt(1);
        // At a 540-pixel height the dragon view is expected to be laid out 300 pixels tall.
        assertEquals(300, dragon.getHeight());

        Bitmap screen = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // the first coin, 500 scene pixels in, moves left as the scene scrolls (scene height 1080 on 540: half size)
        game.setPercent(0);
        game.draw(canvas);
        assertEquals(250, firstCoinColumn(screen));
        game.setPercent(10);
        game.draw(canvas);
        // percent reads as thousandths of the 4000-pixel scene: 10 moves it 40 scene pixels, which
        // is 20 screen pixels at half size, so 250 becomes 230.
        assertEquals(230, firstCoinColumn(screen));

        // DPAD_UP must be consumed; ten 25 ms idles must lift the dragon to a negative
        // translationY, and 500 ms more must return it to exactly 0.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(dragon.getTranslationY() < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, dragon.getTranslationY(), 0f);

        // 200 coins, 400 scene pixels apart: 20 rounds of the 4000 pixel scene; the last one passes above the dragon
        int[][] coins = ReflectionHelpers.getStaticField(DragonJump.class, "COIN_POSITION_ARRAY");
        // Writes into the static array itself, so any later use of COIN_POSITION_ARRAY in this run
        // sees the changed y.
        coins[199][1] = 0;
        int shown = 0;
        // Up to 22 rounds of 50 draws each, with percent 0 to 980 in steps of 20, leaving two
        // rounds beyond the 20 needed; both loops stop once the callback sets over[0].
        for (int round = 0; round < 22 && over[0] < 0; round++) {
            for (int percent = 0; percent < 1000 && over[0] < 0; percent += 20) {
                game.setPercent(percent);
                game.draw(canvas);
                // The score label is parsed after every draw and the highest value kept; the
                // game-over callback must report exactly that value.
                shown = Math.max(shown, Integer.parseInt(score.getText().toString()));
            }
        }
        assertTrue(shown > 0);
        assertEquals(shown, over[0]);
        // frameCount is read directly because this test sits in the game's own package.
        assertNotEquals(0, game.frameCount);

        // a new game starts with no missed coins of the last one
        game.reset();
        game.setPercent(0);
        game.draw(canvas);
        assertTrue(game.missCoinIndexList.isEmpty());
    }

    /**
     * Scans column by column, left to right, for the first pixel exactly equal to the coin color
     * and returns -1 if none matches; antialiased edge pixels do not match.
     */
    private static int firstCoinColumn(Bitmap screen) {
        int coin = Color.rgb(0xFF, 0xC1, 0x07);
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) {
                if (screen.getPixel(x, y) == coin) {
                    return x;
                }
            }
        }
        return -1;
    }
}
