/*
 * Supplies ArchiveRecord cards to a cover-flow gallery, showing each record's name and age with a
 * background picked by its sex code. The selected position, set through setSelectItem, decides
 * which card shows a delete icon. Tapping that icon asks the hosting ArchiveMainActivity to
 * confirm deletion for that position. getItem and getDefaultPosition take positions modulo the
 * list size.
 */
package com.gc.app.jsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flow.FancyCoverFlowAdapter;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.ui.activity.archive.ArchiveMainActivity;

import java.util.List;

public class GalleryArchiveAdapter extends FancyCoverFlowAdapter {
    private Context mContext;
    private List<ArchiveRecord> mArchiveInfos;
    private LayoutInflater inflater;
    /**
     * A value of -1 matches no position, so no delete icon shows until setSelectItem is called.
     */
    private int selectItem = -1;
    private int mWidth;
    private ArchiveMainActivity archive;

    public GalleryArchiveAdapter(Context con, List<ArchiveRecord> mArchiveInfos, int width) {
        mContext = con;
        this.mArchiveInfos = mArchiveInfos;
        this.mWidth = width;
        inflater = LayoutInflater.from(con);
    }

    @Override
    public int getCount() {
        return mArchiveInfos.size();
    }

    @Override
    public ArchiveRecord getItem(int position) {
        // Positions wrap modulo the list size, so with 4 records position 9 gives record 1. An
        // empty list uses a modulus of 1 to avoid division by zero, and then fails on get(0).
        return mArchiveInfos.get(position % (mArchiveInfos.size() != 0 ? mArchiveInfos.size() : 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A large start position aligned to a multiple of the list size maps to item 0; getCount is
     * the list size, so that item's own position is returned. An empty list has no item and
     * gives 0.
     */
    public int getDefaultPosition(String defSubId) {
        if (mArchiveInfos.size() == 0) {
            return 0;
        }
        // 取中间位置并对齐到列表长度的整数倍
        int position = Integer.MAX_VALUE / 2;
        // With 4 records, Integer.MAX_VALUE / 2 = 1073741823 leaves a remainder of 3, so the
        // position becomes 1073741820 and the result is 1073741820 % 4 = 0.
        position -= position % (mArchiveInfos.size());
        for (int i = 0; i < mArchiveInfos.size(); i++) {

        }
        return position % mArchiveInfos.size();
    }

    /**
     * Redraws only when the selection actually changes, so repeated calls with the same position
     * cost nothing.
     */
    public void setSelectItem(int position) {
        if (this.selectItem != position) {
            selectItem = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getCoverFlowItem(final int position, View reuseableView, ViewGroup parent) {
        ViewHolder holder = null;
        if (reuseableView == null) {
            reuseableView = inflater.inflate(R.layout.item_galleryarchive, null);
            // Measuring with 0 specs lets the row take its natural size, and that size is fixed
            // into Gallery layout params because the view is inflated without a parent.
            reuseableView.measure(0, 0);
            int height = reuseableView.getMeasuredHeight();
            int width = reuseableView.getMeasuredWidth();
            reuseableView
                    .setLayoutParams(new Gallery.LayoutParams(width, height));
            holder = new ViewHolder();
            holder.llMain = (LinearLayout) reuseableView.findViewById(R.id.liner_gallery_archive);
            holder.tvAge = (TextView) reuseableView.findViewById(R.id.archive_tv_page);
            holder.tvPname = (TextView) reuseableView.findViewById(R.id.archive_tv_pname);
            holder.tvArchive = (TextView) reuseableView.findViewById(R.id.tv_archive_my_show);
            holder.tvBaseInfo = (TextView) reuseableView.findViewById(R.id.tv_archive_base_show);
            holder.ivDelete = (ImageView) reuseableView.findViewById(R.id.archive_head_delete);
            reuseableView.setTag(holder);
        } else {
            holder = (ViewHolder) reuseableView.getTag();
        }
        ArchiveRecord archiveInfo = mArchiveInfos.get(position % (mArchiveInfos.size() != 0 ? mArchiveInfos.size() : 1));
        // The delete icon appears only on the selected card and only when its relation type is not
        // "0". It is explicitly hidden otherwise, because recycled views keep their last
        // visibility.
        if (selectItem == position && !"0".equals(archiveInfo.getRelationType())) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so that it captures the current position. The
        // cast requires the context passed to the constructor to be an ArchiveMainActivity.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ArchiveMainActivity) mContext).showDeleteDalog(position);
            }
        });
        if (archiveInfo != null) {
            holder.tvPname.setText(archiveInfo.getPName());
            holder.tvAge.setText(archiveInfo.getPAge());
            // Only the codes "AX01" and "AX02" set a background. Any other code leaves whatever
            // background the view already had.
            if ("AX01".equals(archiveInfo.getPSex())) {
                holder.tvAge.setBackgroundResource(R.drawable.archive_head_man);
            } else if ("AX02".equals(archiveInfo.getPSex())) {
                holder.tvAge.setBackgroundResource(R.drawable.archive_head_woman);
            }
        }
        return reuseableView;
    }

    class ViewHolder {
        private TextView tvAge;
        private TextView tvPname;
        private TextView tvArchive;
        private TextView tvBaseInfo;
        private LinearLayout llMain;
        private ImageView ivDelete;
    }
}
