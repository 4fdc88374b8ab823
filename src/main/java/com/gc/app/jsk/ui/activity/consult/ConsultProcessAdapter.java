/*
 * Adapts a list of step labels to a horizontal progress indicator. Each cell has a dot, a title
 * and connector lines on its left and right; the outer lines at the two ends are hidden so the
 * chain looks continuous. One position can be marked as current, which turns its title green and
 * uses the selected dot.
 */
package com.gc.app.jsk.ui.activity.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.jsk.R;

import java.util.ArrayList;
import java.util.List;

public class ConsultProcessAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so that getCount returns 0 before setList. setList keeps the caller's list
     * reference.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * -1 matches no position, so no step is highlighted until setSelectItem is called.
     */
    private int selectPosition = -1;

    public ConsultProcessAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; the grid relies on position alone.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemView itemView = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_consult_process, null);
            itemView = new ItemView(view);
            view.setTag(itemView);
        } else {
            itemView = (ItemView) view.getTag();
        }

        itemView.setItem(position);
        return view;
    }

    /**
     * Triggers a full rebind so the old and new selected cells both repaint.
     */
    public void setSelectItem(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public class ItemView {

        private ImageView leftLine;
        private ImageView rightLine;
        private ImageView point;
        private TextView title;

        public ItemView(View view) {
            leftLine = (ImageView) view.findViewById(R.id.item_process_leftLine);
            rightLine = (ImageView) view.findViewById(R.id.item_process_rightLine);
            point = (ImageView) view.findViewById(R.id.item_process_point);
            title = (TextView) view.findViewById(R.id.item_process_title);
        }

        /**
         * With five labels, position 0 hides its left line, position 4 hides its right line, and
         * positions 1 to 3 show both. The size check keeps an empty list from matching position
         * -1.
         */
        public void setItem(int position) {
            if (position == 0) {
                leftLine.setVisibility(View.GONE);
            } else {
                leftLine.setVisibility(View.VISIBLE);
            }

            if (list.size() > 0 && position == (list.size() - 1)) {
                rightLine.setVisibility(View.GONE);
            } else {
                rightLine.setVisibility(View.VISIBLE);
            }

            title.setText(list.get(position));

            // Both branches set the color and the dot every time, because recycled views keep
            // whatever was set during an earlier bind.
            if (selectPosition == position) {
                title.setTextColor(context.getResources().getColor(R.color.text_color_green_01));
                point.setImageResource(R.drawable.cosult_process_point_select);
            } else {
                title.setTextColor(context.getResources().getColor(R.color.text_color_black));
                point.setImageResource(R.drawable.cosult_process_point_normal);
            }
        }

    }

}
