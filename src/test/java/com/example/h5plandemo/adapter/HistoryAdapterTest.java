/*
 * Builds one row of HistoryAdapter in a plain activity, without the TV qualifier. It checks the
 * row's rounded white background and the texts bound at position 0.
 */
package com.example.h5plandemo.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.h5plandemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryAdapterTest {

    @Test
    public void rowsAreInflatedRoundedAndBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        HistoryAdapter adapter = new HistoryAdapter(activity);
        list.setAdapter(adapter);

        // The holder is created and bound directly, with view type 0, so no layout pass of the
        // list is needed.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        GradientDrawable background = (GradientDrawable) row.itemView.findViewById(R.id.item_history_father).getBackground();
        float density = activity.getResources().getDisplayMetrics().density;
        // The 12 dp radius is converted to whole pixels by adding 0.5 and truncating. For example,
        // density 1 gives 12, and density 1.5 gives 18.
        assertEquals((int) (12 * density + 0.5f), background.getCornerRadius(), 0f);
        assertEquals(Color.WHITE, background.getColor().getDefaultColor());
        // These texts are what binding position 0 is expected to show.
        assertEquals("标题", ((TextView) row.itemView.findViewById(R.id.item_history_title)).getText().toString());
        assertEquals("内容", ((TextView) row.itemView.findViewById(R.id.item_history_content)).getText().toString());
        assertEquals("继续", ((Button) row.itemView.findViewById(R.id.item_history_button)).getText().toString());
    }
}
