/*
 * Builds zoomable preview pages, one per status file, for a ViewPager. instantiateItem inflates a
 * page, loads the file with Glide, wires the play mark and the image tap, and adds the page to the
 * container; destroyItem removes that same view. The page view is also the key object returned to
 * the pager, which is why isViewFromObject compares by identity. The caller can remove a file from
 * the list returned by getItems and call notifyDataSetChanged to rebuild the pages.
 */
package com.lanvelin.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lanvelin.statussaver.downloadstatus.IntentKeys;
import com.lanvelin.statussaver.downloadstatus.R;
import com.lanvelin.statussaver.downloadstatus.model.StatusFile;
import com.lanvelin.statussaver.downloadstatus.uma_activities.VideoActivity;

import java.util.List;

/**
 * One page per status, over the caller's list kept by reference. An image page shows the file; a
 * video page shows its frame with a play mark that opens VideoActivity. A tap on a page is passed
 * to the OnPageClickListener.
 */
public class StatusPagerAdapter extends PagerAdapter {
    private Context context;
    private List<StatusFile> items;
    private OnPageClickListener listener;

    public StatusPagerAdapter(Context context, List<StatusFile> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so both click listeners below can capture the file of this page.
        final StatusFile file = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.page_status_preview, container, false);
        PhotoView imageView = page.findViewById(R.id.image);
        View playView = page.findViewById(R.id.play);
        Glide.with(context.getApplicationContext()).load(file.getFilePath()).into(imageView);
        // Image pages hide the play mark, so only video pages can open VideoActivity.
        playView.setVisibility(file.isVideo() ? View.VISIBLE : View.GONE);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoActivity.class);
                // The StatusFile itself travels as the extra, under the same key the preview
                // screens use.
                intent.putExtra(IntentKeys.dataKey, file);
                context.startActivity(intent);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered the tap is ignored.
                if (listener != null) listener.onPageClick();
            }
        });
        // The page must be in the container before it is returned, as the pager looks up its
        // children by this object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the exact view built in instantiateItem.
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a deleted status leaves the pager.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public List<StatusFile> getItems() {
        return items;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick();
    }
}
