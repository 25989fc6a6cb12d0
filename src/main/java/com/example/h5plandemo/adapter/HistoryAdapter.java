/*
 * Supplies the rows of a RecyclerView from the item_history layout and fills each row's title and
 * content with fixed text. onCreateViewHolder inflates a row and wraps it in a HistoryHolder,
 * which finds its views once and gives the row container a white rounded background;
 * onBindViewHolder then casts the holder back and sets the text.
 */
package com.example.h5plandemo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.common.util.DimensionUtil;
import com.example.common.util.DrawableFactory;
import com.example.h5plandemo.R;

public class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * Built once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater mInflater;

    public HistoryAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params resolve.
        View view = mInflater.inflate(R.layout.item_history, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a HistoryHolder for every viewType.
        HistoryHolder historyHolder = (HistoryHolder) holder;
        historyHolder.title.setText("标题");
        historyHolder.content.setText("内容");
    }

    @Override
    public int getItemCount() {
        // RecyclerView creates and binds rows only for positions below the returned count.
        return 0;
    }

    private static class HistoryHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView content;
        Button continueButton;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            init(itemView);
        }

        /**
         * Views are looked up once per holder, so binding a recycled row needs no further
         * findViewById calls.
         */
        private void init(View itemView){
            title = itemView.findViewById(R.id.item_history_title);
            content = itemView.findViewById(R.id.item_history_content);
            continueButton = itemView.findViewById(R.id.item_history_button);
            // The 12dp corner radius is converted to pixels for the screen density of the row's
            // context.
            itemView.findViewById(R.id.item_history_father).setBackground(
                    DrawableFactory.createRoundShapeDrawable(DimensionUtil.dp2px(itemView.getContext(),12), Color.WHITE));
        }
    }

}
