/*
 * Feeds a list with the rows of an offline activity's detail screen, one layout per
 * OfflineActivityInfo.type. getView inflates a layout only when no recycled view is passed in,
 * then binds by type. The activity head row gets the activity's text, organiser and first image.
 * Each sign-list row gets up to four signed-up users. The sign head row is inflated but never
 * bound. Every clickable view gets the one listener given to setOnClickListener, and its tag (an
 * OfflineActivityInfo, or Integer 1 for the image) tells the listener what was clicked. Set the
 * listener before rows are drawn, because binding reads it.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.OfflineActivityInfo;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class SunshineOfflineDetailAdapter extends BaseAdapter {

    /**
     * These values come straight from OfflineActivityInfo.type through getItemViewType, so they
     * must stay in 0..2 to fit the three types reported by getViewTypeCount.
     */
    public static final int TYPE_ACTIVITY_HEAD = 0;
    public static final int TYPE_SIGN_HEAD = 1;
    public static final int TYPE_SIGN_LIST = 2;

    /**
     * May be null, which getCount reports as an empty list. The adapter reads it by position and
     * never changes it.
     */
    ArrayList<OfflineActivityInfo> items;

    Context context;
    /**
     * Display size in pixels, measured once in the constructor. Only its width is used, to size
     * the header image.
     */
    Point screenSize;

    /**
     * Stays null until setOnClickListener is called. Rows bound before that keep a null listener
     * until they are bound again.
     */
    View.OnClickListener mOnClickListener;

    public SunshineOfflineDetailAdapter(Context c, ArrayList<OfflineActivityInfo> l) {
        context = c;
        items = l;
        screenSize = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getSize writes the display's width and height into screenSize.
        wm.getDefaultDisplay().getSize(screenSize);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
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
        // A recycled convertView always has this position's view type, because the list honours
        // getItemViewType. Only a null view needs inflating; either way the view is bound again
        // below.
        if (convertView == null) {
            switch (type) {
            case TYPE_ACTIVITY_HEAD:
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_offline_detail, parent, false);
                break;
            case TYPE_SIGN_HEAD:
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_offline_detail_sign_header, parent, false);
                break;
            case TYPE_SIGN_LIST:
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_offline_detail_sign, parent, false);
                break;
            default:
                break;
            }
        }

        // Sign head rows are skipped here, so their layout shows only what it declares.
        switch (type) {
        case TYPE_ACTIVITY_HEAD:
            bindHeader(position, convertView);
            break;
        case TYPE_SIGN_LIST:
            bindUnCheck(position, convertView);
            break;
        default:
            break;
        }
        return convertView;
    }

    protected void bindHeader(int position, View convertView) {
        // The item at this position must carry a non-null mActivityDetailModel.
        OfflineActivityInfo mActivityInfo = items.get(position);
        ActivityDetailModel mActivityDetailModel = mActivityInfo.mActivityDetailModel;

        TextView textUserName = (TextView) convertView.findViewById(R.id.user_name);
        TextView textTheme = (TextView) convertView.findViewById(R.id.activity_theme);
        TextView textJoinTime = (TextView) convertView.findViewById(R.id.activity_join_time);
        TextView textPlace = (TextView) convertView.findViewById(R.id.activity_address);
        TextView textMessage = (TextView) convertView.findViewById(R.id.activity_people_num);

        TextView textTime = (TextView) convertView.findViewById(R.id.activity_time);
        TextView textDetail = (TextView) convertView.findViewById(R.id.activity_activity_detail);

        textTheme.setText(context.getString(R.string.sunshine_activity_online_theme, mActivityDetailModel.getTitle()));
        textJoinTime.setText(context.getString(R.string.sunshine_activity_offline_start_time, TextUIUtil.showDate2(mActivityDetailModel.getBeginAt())));
        textTime.setText(context.getString(R.string.sunshine_activity_offline_end_time, TextUIUtil.showDate2(mActivityDetailModel.getEndAt())));
        textPlace.setText(context.getString(R.string.sunshine_activity_offline_address, mActivityDetailModel.getAddress()));

        // parseInt throws NumberFormatException if either count is null or not a number. With
        // joins "10" and unCheckIns "3", the text shows 10 joined and 7 signed in.
        int joinsNum = Integer.parseInt(mActivityDetailModel.getJoins());
        int unSignInNum = Integer.parseInt(mActivityDetailModel.getUnCheckIns());
        textMessage.setText(context.getString(R.string.sunshine_activity_offline_number, mActivityDetailModel.getJoins(), "" + (joinsNum - unSignInNum)));

        textDetail.setText(mActivityDetailModel.getContent());
        UserModel mUserModel = mActivityDetailModel.getUser();

        RoundedImageView icon = (RoundedImageView) convertView.findViewById(R.id.user_icon);
        icon.setOval(true);
        icon.setImageUrl(mUserModel.getAvatar(), VolleyController.getImageLoader());
        textUserName.setText(mUserModel.getDisplayName());

        View iconArea = convertView.findViewById(R.id.user_area);
        // The tag hands the whole activity info to the shared listener when the organiser area is
        // clicked.
        iconArea.setTag(mActivityInfo);
        iconArea.setOnClickListener(mOnClickListener);

        RoundedImageView mRoundedImageView = (RoundedImageView) convertView.findViewById(R.id.image_activity);
        View imageArea = convertView.findViewById(R.id.image_area);
        ArrayList<MediaModel> mediaModels = mActivityDetailModel.getMedia();
        // getMedia must not return null here. Only the first media item is shown.
        if (mediaModels.size() > 0) {
            // Integer 1 as the tag lets the listener tell an image click apart from the organiser
            // click, which carries an OfflineActivityInfo.
            mRoundedImageView.setTag(1);
            mRoundedImageView.setOnClickListener(mOnClickListener);

            imageArea.setVisibility(View.VISIBLE);
            MediaModel mediaModel = mediaModels.get(0);
            ViewGroup.LayoutParams mLayoutParams = imageArea.getLayoutParams();

            // The getmUrl address is preferred. TextUtils.isEmpty is true for both null and "",
            // and either one falls back to getUrl.
            String url = mediaModel.getmUrl();
            if (TextUtils.isEmpty(url)) {
                url = mediaModel.getUrl();
            }
            // full width, 16:9 height
            if (mLayoutParams != null) {
                mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Integer math: on a 1080-pixel-wide display the height is 1080*9/16 = 9720/16 =
                // 607.
                mLayoutParams.height = screenSize.x * 9 / 16;
            }
            mRoundedImageView.setImageUrl(url, VolleyController.getImageLoader());
        } else {
            // This else branch matters for recycled views: a view that last showed an image must
            // be hidden when the new activity has none.
            imageArea.setVisibility(View.GONE);
        }
    }

    protected void bindUnCheck(int position, View convertView) {
        OfflineActivityInfo mActivityInfo = items.get(position);

        // Only the last row shows the bottom padding, so the spacing shows once at the end of the
        // list. All other rows hide it.
        if (position < getCount() - 1) {
            convertView.findViewById(R.id.bottom_padding).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.bottom_padding).setVisibility(View.VISIBLE);
        }
        View[] userAreas = new View[]{
                convertView.findViewById(R.id.item), convertView.findViewById(R.id.item2), convertView.findViewById(R.id.item3), convertView.findViewById(R.id.item4)
        };

        // All four cells are hidden first, so a recycled row shows no users from its last binding.
        // INVISIBLE keeps each cell's space, so a short row still lines up with full rows.
        for (View view : userAreas) {
            view.setVisibility(View.INVISIBLE);
        }

        RoundedImageView[] mRoundedImageViews = new RoundedImageView[]{
                (RoundedImageView) convertView.findViewById(R.id.user_icon),
                (RoundedImageView) convertView.findViewById(R.id.user_icon2), (RoundedImageView) convertView.findViewById(R.id.user_icon3),
                (RoundedImageView) convertView.findViewById(R.id.user_icon4)
        };

        TextView[] mTextViews = new TextView[]{
                (TextView) convertView.findViewById(R.id.user_name), (TextView) convertView.findViewById(R.id.user_name2),
                (TextView) convertView.findViewById(R.id.user_name3), (TextView) convertView.findViewById(R.id.user_name4)
        };

        ArrayList<UserModel> users = mActivityInfo.users;
        int count = users.size();
        // users must hold at most four entries, because the cell arrays have four slots. A fifth
        // user would index past them.
        for (int i = 0; i < count; i++) {
            UserModel mUserModel = users.get(i);
            userAreas[i].setVisibility(View.VISIBLE);
            // each user cell gets its own copy tagged with its index for the click listener
            OfflineActivityInfo mActivityInfoCopy = mActivityInfo.copy();
            mActivityInfoCopy.index = i;
            userAreas[i].setTag(mActivityInfoCopy);
            // All cells share the one listener. The index on the tagged copy identifies which user
            // was clicked.
            userAreas[i].setOnClickListener(mOnClickListener);
            bindUser(mRoundedImageViews[i], mTextViews[i], mUserModel);
        }
    }

    /**
     * Draws one user's avatar as a circle through the shared Volley image loader, and sets the
     * display name.
     */
    protected void bindUser(RoundedImageView mImageView, TextView mTextView, UserModel mUserModel) {
        mImageView.setOval(true);
        mImageView.setImageUrl(mUserModel.getAvatar(), VolleyController.getImageLoader());
        mTextView.setText(mUserModel.getDisplayName());
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct TYPE_ values, so the list keeps a separate recycle
        // pool for each layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item's type field directly. items must be non-null here, or this throws.
        return items.get(position).type;
    }
}
