/*
 * Extends HomeAdapter to show an online activity's detail. Position 0 is a header with the
 * activity's text, first image, grid/list toggle icons and three sort tabs. Later positions are
 * either PostModel entries, drawn through HomeAdapter's getView, or GridItemInfo rows of up to
 * three thumbnails, depending on isGrid. The caller fills items with an ActivityDetailModel first,
 * then entries that match the current isGrid, since each binder casts its entry. setGrid and
 * setType only store state, so a change shows once rows are bound again. Clicks go to the
 * inherited mBtnClickListener, tagged with a position or Integer 1.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class SunshineOnlineDetailAdapter extends HomeAdapter {

    /**
     * Selects which header tab is highlighted. Only bindHeader reads showType.
     */
    public static final int SHOW_TYPE_TIME = 0;
    public static final int SHOW_TYPE_RATE = 1;
    public static final int SHOW_TYPE_LIKE = 2;

    /**
     * Decides whether positions after 0 use the grid row type or the list row type.
     */
    boolean isGrid = false;
    int showType = SHOW_TYPE_TIME;

    /**
     * One grid row. items must hold at most three posts, because bindGridItem has three cell
     * slots.
     */
    public static class GridItemInfo {
        public ArrayList<PostModel> items;
    }

    ArrayList<Object> items;
    Context context;

    public SunshineOnlineDetailAdapter(Context c, ArrayList<Object> list) {
        // Passes null as HomeAdapter's list. This class keeps its own items, and its bindItemViews
        // override supplies the post at each position.
        super(c, null);
        items = list;
        context = c;
    }

    public void setType(int type) {
        showType = type;
    }

    public int getType() {
        return showType;
    }

    public boolean isGrid() {
        return isGrid;
    }

    public void setGrid(boolean isGrid) {
        this.isGrid = isGrid;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Type 1 is list mode: HomeAdapter's getView builds the row, and binding uses this class's
        // bindItemViews override.
        if (type == 1) {
            convertView = super.getView(position, convertView, parent);
        } else if (type == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_online_detail, parent, false);
            }
            bindHeader(convertView, position);
        } else if (type == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_grid, parent, false);
            }
            bindGridItem(convertView, position);
        }
        return convertView;
    }

    @Override
    protected void bindItemViews(HomeAdapter.ViewHolder mViewHolder, int position) {
        // Only list-mode positions use this type, so the entry here must be a PostModel.
        PostModel mPostModel = (PostModel) items.get(position);
        bindItem(mViewHolder, mPostModel);
        bindUser(mViewHolder, mPostModel);
    }

    protected void bindHeader(View convertView, int position) {
        // Position 0 must hold the ActivityDetailModel, or this cast throws ClassCastException.
        ActivityDetailModel mActivityDetailModel = (ActivityDetailModel) items.get(position);

        TextView textTheme = (TextView) convertView.findViewById(R.id.activity_theme);
        TextView textMessage = (TextView) convertView.findViewById(R.id.activity_author_andr_people_number);
        TextView textTime = (TextView) convertView.findViewById(R.id.activity_time);
        TextView textDetail = (TextView) convertView.findViewById(R.id.activity_activity_detail);
        textTheme.setText(context.getString(R.string.sunshine_activity_online_theme, mActivityDetailModel.getTitle()));
        // getUser must not return null.
        textMessage.setText(context.getString(R.string.sunshine_activity_online_message, mActivityDetailModel.getUser().getDisplayName(), mActivityDetailModel.getJoins()));
        textTime.setText(context.getString(R.string.sunshine_activity_online_time, TextUIUtil.showDate2(mActivityDetailModel.getBeginAt())));
        textDetail.setText(mActivityDetailModel.getContent());

        ArrayList<MediaModel> mediaModels = mActivityDetailModel.getMedia();
        RoundedImageView mRoundedImageView = (RoundedImageView) convertView.findViewById(R.id.image_activity);
        View imageArea = convertView.findViewById(R.id.image_area);
        if (mediaModels.size() > 0) {
            // Integer 1 marks a click on the activity image. The toggle and grid cells are tagged
            // with positions instead.
            mRoundedImageView.setTag(1);
            mRoundedImageView.setOnClickListener(mBtnClickListener);

            imageArea.setVisibility(View.VISIBLE);
            MediaModel mediaModel = mediaModels.get(0);
            ViewGroup.LayoutParams mLayoutParams = imageArea.getLayoutParams();

            String url = mediaModel.getmUrl();
            if (TextUtils.isEmpty(url)) {
                url = mediaModel.getUrl();
            }
            // full width, 16:9 height
            if (mLayoutParams != null) {
                mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // screenSize is inherited from HomeAdapter. On a 720-pixel-wide display the height
                // is 720*9/16 = 405.
                mLayoutParams.height = screenSize.x * 9 / 16;
            }
            mRoundedImageView.setImageUrl(url, VolleyController.getImageLoader());
        } else {
            imageArea.setVisibility(View.GONE);
        }

        ImageView imageGrid = (ImageView) convertView.findViewById(R.id.image_grid);
        ImageView imageList = (ImageView) convertView.findViewById(R.id.image_list);
        // Both toggles carry the same position tag, so the listener must tell them apart by the
        // view itself.
        imageGrid.setTag(position);
        imageList.setTag(position);
        imageGrid.setOnClickListener(mBtnClickListener);
        imageList.setOnClickListener(mBtnClickListener);

        // List mode highlights the list icon, and grid mode highlights the grid icon.
        if (!isGrid) {
            imageGrid.setImageResource(R.drawable.blog_home_archive_unselected);
            imageList.setImageResource(R.drawable.blog_home_list_selected);
        } else {
            imageGrid.setImageResource(R.drawable.blog_home_archive_selected);
            imageList.setImageResource(R.drawable.blog_home_list_unselected);
        }

        // The arrays are ordered so each index equals a showType value: TIME is tab3, RATE is
        // tab2, LIKE is tab1.
        View[] lines = new View[]{
                convertView.findViewById(R.id.tab3_underline), convertView.findViewById(R.id.tab2_underline),
                convertView.findViewById(R.id.tab1_underline)
        };

        TextView[] titles = new TextView[]{
                (TextView) convertView.findViewById(R.id.tab3_text), (TextView) convertView.findViewById(R.id.tab2_text),
                (TextView) convertView.findViewById(R.id.tab1_text)
        };

        convertView.findViewById(R.id.tab_time).setOnClickListener(mBtnClickListener);
        convertView.findViewById(R.id.tab_rate).setOnClickListener(mBtnClickListener);
        convertView.findViewById(R.id.tab_like).setOnClickListener(mBtnClickListener);

        // Every tab is reset first, then one is highlighted. A showType outside 0..2 leaves no tab
        // highlighted.
        for (View line : lines) {
            line.setVisibility(View.INVISIBLE);
        }

        for (TextView tabTitle : titles) {
            tabTitle.setTextColor(context.getResources().getColor(R.color.tab_title_color));
        }

        switch (showType) {
        case SHOW_TYPE_TIME:
            lines[0].setVisibility(View.VISIBLE);
            titles[0].setTextColor(context.getResources().getColor(R.color.headerbar_bg));
            break;
        case SHOW_TYPE_RATE:
            lines[1].setVisibility(View.VISIBLE);
            titles[1].setTextColor(context.getResources().getColor(R.color.headerbar_bg));
            break;
        case SHOW_TYPE_LIKE:
            lines[2].setVisibility(View.VISIBLE);
            titles[2].setTextColor(context.getResources().getColor(R.color.headerbar_bg));
            break;

        default:
            break;
        }
    }

    protected void bindGridItem(View convertView, int position) {
        // Position 1 is the first row after the header, and only it shows the top spacer.
        if (position == 1) {
            convertView.findViewById(R.id.top_empty_view).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.top_empty_view).setVisibility(View.GONE);
        }
        View area1 = convertView.findViewById(R.id.tag1_area);
        View area2 = convertView.findViewById(R.id.tag2_area);
        View area3 = convertView.findViewById(R.id.tag3_area);
        area1.setTag(position);
        area1.setOnClickListener(mBtnClickListener);
        area2.setTag(position);
        area2.setOnClickListener(mBtnClickListener);
        area3.setTag(position);
        area3.setOnClickListener(mBtnClickListener);

        View playBtn1 = convertView.findViewById(R.id.icon1_btn_play);
        View playBtn2 = convertView.findViewById(R.id.icon2_btn_play);
        View playBtn3 = convertView.findViewById(R.id.icon3_btn_play);
        RoundedImageView image1 = (RoundedImageView) convertView.findViewById(R.id.image1);
        RoundedImageView image2 = (RoundedImageView) convertView.findViewById(R.id.image2);
        RoundedImageView image3 = (RoundedImageView) convertView.findViewById(R.id.image3);
        RoundedImageView[] images = new RoundedImageView[]{
                image1, image2, image3
        };

        View[] playBtns = new View[]{
                playBtn1, playBtn2, playBtn3
        };

        View[] areas = new View[]{
                area1, area2, area3
        };

        GridItemInfo mGridItemInfo = (GridItemInfo) items.get(position);
        int index = 0;
        // All three slots are hidden first, so a recycled row keeps no thumbnails from the row it
        // last showed.
        area1.setVisibility(View.INVISIBLE);
        area2.setVisibility(View.INVISIBLE);
        area3.setVisibility(View.INVISIBLE);
        // index moves forward for every post, so post i always owns slot i. A text-only post, or a
        // post without media, leaves its slot invisible. A fourth post would index past the
        // three-slot arrays.
        for (PostModel mPostModel : mGridItemInfo.items) {
            ArrayList<MediaModel> mediaModels = mPostModel.getMedia();
            if (mPostModel.isPic() || mPostModel.isVideo()) {
                if (mediaModels.size() > 0) {
                    areas[index].setVisibility(View.VISIBLE);
                    MediaModel mediaModel = mediaModels.get(0);
                    mediaModel.getH();
                    mediaModel.getW();
                    String url = mediaModel.getmUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = mediaModel.getUrl();
                    }
                    images[index].setImageUrl(url, VolleyController.getImageLoader());
                    // The play overlay is shown only on video posts. The else branch clears it on
                    // recycled views.
                    if (mPostModel.isVideo()) {
                        playBtns[index].setVisibility(View.VISIBLE);
                    } else {
                        playBtns[index].setVisibility(View.INVISIBLE);
                    }
                }
            }
            // each post keeps its own cell slot, shown or not
            index++;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // position 0 is the header; the rest are grid rows or list items
    @Override
    public int getItemViewType(int position) {
        // For example, position 0 gives 0 (header), and position 5 gives 2 in grid mode or 1 in
        // list mode.
        return position == 0 ? 0 : (isGrid ? 2 : 1);
    }
}
