/*
 * Fills a FlowLayout with one clickable text chip per option and keeps the chips in step with the
 * options' selected flags. A click rewrites the selected flag of every item in the Options list
 * using single-choice, multi-choice or multi-choice-with-"无" rules. refreshCheckState then
 * repaints all chips from those flags. Each chip's tag holds its OptionItem, which is how clicks
 * and repainting find the item.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.OptionItem;
import com.gc.app.jsk.entity.Options;
import com.gc.app.jsk.ui.view.FlowLayout;

import java.util.List;

public class FlowLayoutUtil {

    @SuppressWarnings("deprecation")
    public static void initFlowLayout(final Context context, final FlowLayout layout, final Options options) {

        // Null options or a null option list leave the layout unchanged.
        if (options == null) {
            return;
        }
        List<OptionItem> list = options.getOptionList();

        if (list == null) {
            return;
        }
        final int margin = context.getResources().getDimensionPixelOffset(R.dimen.padding_5dp);

        // Read once when the chips are built, and used by every later click.
        final boolean hasNone = options.hasNone();


        for (OptionItem entity : list) {

            TextView text = new TextView(context);
            text.setText(entity.getValue());
            text.setTag(entity);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            text.setTextColor(context.getResources().getColor(R.color.text_color_black));
            text.setBackgroundResource(R.drawable.selector_flowlayout_item_bg);

            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setClickable(true);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OptionItem currItem = (OptionItem) v.getTag();

                    // True when the clicked chip is the "无" option, matched by its display value.
                    boolean isNoneClick = "无".equals(currItem.getValue());

                    List<OptionItem> list = options.getOptionList();
                    for (int i = 0; i < list.size(); i++) {

                        OptionItem item = list.get(i);
                        Log.i("FlowLayoutUtil", "修改前:[" + item.toString() + "]");
                        // Items are matched by key, so an item with a null key never counts as the
                        // one clicked.
                        if (item.getKey() != null && item.getKey().equals(currItem.getKey())) {
                            //点击选项和当前选项相同
                            if ("SingleSelection".equals(options.getOptionType())) {
                                // In single choice the clicked item is always selected, even if it
                                // already was, and every other item is cleared below.
                                item.setSelected(true);
                            } else if (hasNone && isNoneClick) {
                                item.setSelected(true);
                            } else {
                                // Plain multi-choice toggles the item; for example, clicking a
                                // selected A clears it.
                                item.setSelected(!item.isSelected());
                            }
                        } else {
                            if ("SingleSelection".equals(options.getOptionType())) {
                                item.setSelected(false);
                            } else if (hasNone) {
                                if (isNoneClick) {
                                    item.setSelected(false);
                                } else if ("无".equals(item.getValue())) {
                                    item.setSelected(false);
                                }

                            }
                        }

                        Log.i("FlowLayoutUtil", "修改后:[" + item.toString() + "]");
                    }

                    refreshCheckState(context, layout, options);
                }
            });
            layout.addView(text, lp);
        }

        // Paints the initial state so preselected items show as chosen.
        refreshCheckState(context, layout, options);


    }

    @SuppressWarnings("deprecation")
    private static void refreshCheckState(final Context context, final FlowLayout layout, Options option) {
        int count = layout.getChildCount();
        List<OptionItem> list = option.getOptionList();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            child.setSelected(false);
            TextView tv = (TextView) child;
            tv.setTextColor(context.getResources().getColor(R.color.text_color_grey));
            for (OptionItem item : list) {
                if (item.getKey() != null && item.getKey().equals((((OptionItem) child.getTag()).getKey()))) {
                    if (item.isSelected()) {
                        child.setSelected(true);
                        tv.setTextColor(context.getResources().getColor(R.color.text_color_white));
                        break;
                    }
                }
            }

        }
    }

}
