/*
 * Shows image urls read from the "jsonobject" argument in a ViewPager, one ImageView per page,
 * with a "position/total" label kept current by onPageSelected. readImages fills images before the
 * adapter is attached, so the pager's count is right from the start. The adapter builds page views
 * on demand and removes them when the pager discards them. Every image shares this fragment as its
 * click listener.
 */
package cn.brivovia.game9.biz.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.module.image.ImageLoader;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen pager over a game's screenshots (page type 109, from the page bridge's
 * showSlideShow). Argument "jsonobject": {"images":[url, ...], "index": first page}. A tap closes
 * it.
 */
public class SlideImageFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Filled once by readImages and read directly by the adapter; notifyDataSetChanged is never
     * called, so the list must not change after setAdapter.
     */
    private final ArrayList<String> images = new ArrayList<String>();
    private TextView indexView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; later onCreateView calls reuse the same pager and label.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.slide_image_page, container, false);
            int index = readImages();
            ViewPager pager = (ViewPager) findView(R.id.slide_image_pager);
            indexView = (TextView) findView(R.id.slide_image_index);
            pager.setAdapter(new ImagePagerAdapter());
            pager.addOnPageChangeListener(this);
            pager.setCurrentItem(index);
            // When the index is 0 the current item does not change and the pager reports no
            // selection. The label is therefore filled here by hand.
            onPageSelected(pager.getCurrentItem());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Fills the image list; returns the first page to show. */
    private int readImages() {
        Bundle args = getArguments();
        String json = args == null ? null : args.getString("jsonobject");
        // With no arguments or no "jsonobject", the list stays empty, page 0 is shown and the
        // label is blank.
        if (json == null) {
            return 0;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray list = obj.optJSONArray("images");
            for (int i = 0; list != null && i < list.length(); i++) {
                images.add(list.optString(i));
            }
            // Clamps the index into the list. With 3 images, index 7 becomes min(7,2)=2 and index
            // -1 becomes 0. With no images, min(index,-1) gives -1, which max raises to 0.
            return Math.max(0, Math.min(obj.optInt("index", 0), images.size() - 1));
        } catch (Exception e) {
            // Malformed JSON is logged, and the page opens at 0 with whatever images were read.
            Logger.warn(e);
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        goBack();
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 of 5 images shows "1/5". An empty list shows "".
        indexView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(SlideImageFragment.this);
            // The url is loaded into the view, with default_icon_9u passed as the drawable
            // argument.
            ImageLoader.loadImage(image, images.get(position), R.drawable.default_icon_9u);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
