/*
 * Shows a set of MarketItem titles as equal-width labels styled by each item's selection state,
 * and reports clicks with the clicked item. setItems divides the width given to the constructor
 * among at most maxCount labels. onBindViewHolder applies that width and stores the item as the
 * view's tag. The click listener created in onCreateViewHolder passes that tag to the
 * OnRowClickListener.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.central.zyqqb.R;

import java.util.ArrayList;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {

    Context context;
    ArrayList<MarketItem> items = new ArrayList<>();
    StockMarketActivity.OnRowClickListener listener;

    /**
     * Space split among the visible labels; it is fixed at construction and only divided again
     * when setItems runs.
     */
    int totalWidth;
    int itemWidth;

    /**
     * Cap on how many labels share totalWidth; mode 1 raises it to 10.
     */
    public int maxCount = 4;

    /**
     * 0 uses the white and red bar backgrounds; any other value changes only the text color.
     */
    int mode = 0;

    /**
     * With totalWidth 1080, three items give labels of 360 each, while six items with maxCount 4
     * give 270, so four fit across the width. The adapter is not notified here, so the caller has
     * to refresh it after replacing the list.
     */
    public void setItems(ArrayList<MarketItem> items) {
        this.items = items;
        if (this.items.size() <= maxCount) {
            itemWidth = totalWidth / this.items.size();
        } else {
            itemWidth = totalWidth / maxCount;
        }
    }

    public SubtitleAdapter(Context context, int totalWidth) {
        this.context = context;
        this.totalWidth = totalWidth;
    }

    public SubtitleAdapter(Context context, int totalWidth, int mode) {
        this.context = context;
        this.totalWidth = totalWidth;
        this.mode = mode;
        if (mode == 1) {
            maxCount = 10;
        }
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_item_subtitle_item, parent, false);
        SubtitleViewHolder viewHolder = new SubtitleViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the MarketItem set in onBindViewHolder, so the listener receives the
                // item behind the clicked label. setOnItemClickListener has to be called before
                // the first click.
                listener.onRowClick(v, v.getTag());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, int position) {
        holder.label.setWidth(itemWidth);
        holder.label.setText(items.get(position).getTitle());
        holder.itemView.setTag(items.get(position));
        // Only states 0 and 1 restyle the label; any other value keeps the look the reused view
        // had before.
        if (items.get(position).getSelectState() == 0) {
            if (mode == 0) {
                holder.label.setBackgroundResource(R.mipmap.btn_whitebar);
            }
            holder.label.setTextColor(Color.BLACK);
        } else if (items.get(position).getSelectState() == 1) {
            if (mode == 0) {
                holder.label.setBackgroundResource(R.mipmap.btn_redbar);
            }
            holder.label.setTextColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(StockMarketActivity.OnRowClickListener listener) {
        this.listener = listener;
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
