/*
 * Backs a settings list: each SettingItemInfo picks, by its type, one of three row layouts and a
 * bind method that fills that row and shows or hides its widgets. The interest row hosts a nested
 * grid whose TagsAdapter loads all tags and the user's selected tag ids once. Tapping a tag
 * toggles it in memory only; the selection is written out only when save() is called on this
 * adapter. The list passed to the constructor is kept by reference, so later changes to it show
 * after notifyDataSetChanged.
 */
package com.misafen.hitbeans.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.view.NoScrollGridView;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mLayoutInflater;
    List<SettingItemInfo> mItems;
    /**
     * Created lazily by the first interest row that is bound, then reused on later binds so tag
     * toggles survive row recycling; until such a row has been shown it stays null and save() does
     * nothing.
     */
    TagsAdapter mTagsAdapter;

    public SettingAdapter(Context context, List<SettingItemInfo> items) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView or getItemViewType for a
        // position.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is offered, so click handlers must look items up in mItems by
        // position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when nothing is recycled; the list recycles by getItemViewType, so a
        // recycled view already has the layout for this position's type.
        if (convertView == null) {
            int type = getItemViewType(position);
            switch (type) {
                case SettingItemInfo.TYPE_CATEGORY:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_setting_category, parent, false);
                    break;
                case SettingItemInfo.TYPE_INTERSET:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_setting_interest, parent, false);
                    break;
                // TYPE_EDIT_PHONE and TYPE_EDIT_USER_ICON also land here, so the common layout
                // must contain every id that bindSingle and bindUserIcon look up.
                default:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_setting_common, parent, false);
                    break;
            }
        }
        SettingItemInfo itemInfo = mItems.get(position);
        // The binder is chosen again for new and recycled views alike, so each binder sets the
        // visibility of every widget it touches. Example: type 6 gets the common layout from the
        // default branch above, then bindSingle hides the arrow, value and user area.
        switch (itemInfo.type) {
            case SettingItemInfo.TYPE_CATEGORY:
                bindCategory(convertView, itemInfo);
                break;
            case SettingItemInfo.TYPE_SINA:
            case SettingItemInfo.TYPE_CACHE:
            case SettingItemInfo.TYPE_MODEFY_PASSWORD:
            case SettingItemInfo.TYPE_ABOUT_US:
            case SettingItemInfo.TYPE_EDIT_NICK_NAME:
            case SettingItemInfo.TYPE_LOGOUT:
            case SettingItemInfo.TYPE_VERSION:
            case SettingItemInfo.TYPE_DRAFT:
                bindCommon(convertView, itemInfo);
                break;
            case SettingItemInfo.TYPE_INTERSET:
                bindInterest(convertView, itemInfo);
                break;
            case SettingItemInfo.TYPE_EDIT_PHONE:
                bindSingle(convertView, itemInfo);
                break;
            case SettingItemInfo.TYPE_EDIT_USER_ICON:
                bindUserIcon(convertView, itemInfo);
                break;
        }
        return convertView;
    }

    /**
     * Shows only the label, in a lighter gray than common rows, with no arrow, value or avatar.
     */
    protected void bindSingle(View convertView, SettingItemInfo itemInfo) {
        TextView mText = (TextView) convertView.findViewById(R.id.text);
        TextView mText2 = (TextView) convertView.findViewById(R.id.text2);
        ImageView mArrow = (ImageView) convertView.findViewById(R.id.image);
        View mUserArea = convertView.findViewById(R.id.user_area);

        mText.setVisibility(View.VISIBLE);
        mText.setText(itemInfo.text);
        mText.setTextColor(0xff999999);
        mUserArea.setVisibility(View.INVISIBLE);
        mText2.setVisibility(View.INVISIBLE);
        mArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the value text and user area and hides the label and arrow. A null icon_local loads
     * the icon URL through VolleyController's image loader, drawn as an oval. A non-null
     * icon_local hides that network image and shows the local Uri in default_icon instead, so a
     * local picture takes precedence over the remote icon.
     */
    protected void bindUserIcon(View convertView, SettingItemInfo itemInfo) {
        TextView mText = (TextView) convertView.findViewById(R.id.text);
        TextView mText2 = (TextView) convertView.findViewById(R.id.text2);
        View mUserArea = convertView.findViewById(R.id.user_area);
        mUserArea.setVisibility(View.VISIBLE);
        RoundedImageView mImage = (RoundedImageView) convertView.findViewById(R.id.icon);
        ImageView mDefaultIcon = (ImageView) convertView.findViewById(R.id.default_icon);
        ImageView mArrow = (ImageView) convertView.findViewById(R.id.image);

        mText2.setVisibility(View.VISIBLE);
        mArrow.setVisibility(View.INVISIBLE);
        mText2.setText(itemInfo.text2);
        mDefaultIcon.setVisibility(View.VISIBLE);
        mText.setVisibility(View.INVISIBLE);
        if (itemInfo.icon_local == null) {
            mImage.setOval(true);
            mImage.setImageUrl(itemInfo.icon, VolleyController.getImageLoader());
        } else {
            mImage.setVisibility(View.INVISIBLE);
            mDefaultIcon.setImageURI(itemInfo.icon_local);
        }
    }

    /**
     * Resets every widget first because a recycled view may come from another common row that
     * showed a value. By default the row is label plus arrow; a text2 that is neither null nor
     * empty replaces the arrow with that value.
     */
    protected void bindCommon(View convertView, SettingItemInfo itemInfo) {
        TextView mText = (TextView) convertView.findViewById(R.id.text);
        TextView mText2 = (TextView) convertView.findViewById(R.id.text2);
        RoundedImageView mImage = (RoundedImageView) convertView.findViewById(R.id.icon);
        View mUserArea = convertView.findViewById(R.id.user_area);
        ImageView mArrow = (ImageView) convertView.findViewById(R.id.image);

        mArrow.setVisibility(View.VISIBLE);
        mText2.setVisibility(View.INVISIBLE);
        mImage.setVisibility(View.INVISIBLE);
        mUserArea.setVisibility(View.INVISIBLE);
        mText.setTextColor(0xff444444);
        mText.setVisibility(View.VISIBLE);
        mText.setText(itemInfo.text);
        if (!TextUtils.isEmpty(itemInfo.text2)) {
            mText2.setVisibility(View.VISIBLE);
            mArrow.setVisibility(View.INVISIBLE);
            mText2.setText(itemInfo.text2);
        }
    }

    /**
     * Persists the tag selection held by the grid adapter; without this call, toggles made in the
     * grid are lost.
     */
    public void save() {
        if (mTagsAdapter != null)
            mTagsAdapter.save();
    }

    /**
     * The grid adapter is created once and reattached on each bind, so the same in-memory
     * selection is shown however often the row is rebound.
     */
    protected void bindInterest(View convertView, SettingItemInfo itemInfo) {
        NoScrollGridView mGridView = (NoScrollGridView) convertView.findViewById(R.id.grid);
        if (mTagsAdapter == null)
            mTagsAdapter = new TagsAdapter(context);
        mGridView.setAdapter(mTagsAdapter);
    }

    protected void bindCategory(View convertView, SettingItemInfo itemInfo) {
        TextView mText = (TextView) convertView.findViewById(R.id.title);
        mText.setText(itemInfo.text);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is returned as the view type, so every type must lie in 0 to
        // getViewTypeCount() - 1, because list views index their recycle bins by this value.
        return mItems != null ? mItems.get(position).type : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Twelve covers the TYPE constants 0 through 11; a new type needs this count raised.
        return 12;
    }

    /**
     * Grid adapter for the interest row: it lists every tag, marks the ones whose id is in
     * userTags, and toggles membership on tap.
     */
    class TagsAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        ArrayList<TagModel> tags;
        ArrayList<String> userTags;
        TagsController mTagsController;
        UserInfoController mUserInfoController;

        /**
         * Both lists are read once here; changes made elsewhere later are not seen by this
         * instance.
         */
        public TagsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mTagsController = new TagsController(context);
            mUserInfoController = new UserInfoController(context);
            tags = mTagsController.getTags();
            // getView and the click listener call contains on userTags without a null check, so
            // getSelectTags must return a list.
            userTags = mUserInfoController.getSelectTags();
        }

        public void save() {
            mUserInfoController.saveSelectTags(userTags);
        }

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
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
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.grid_item_setting_tag, parent, false);
            }
            TagModel mTagModel = tags.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(mTagModel.getTagName());
            View mSelectIcon = convertView.findViewById(R.id.icon);
            // A tag is selected when its id is in userTags; the tick is set both ways because the
            // cell may be recycled from a selected tag.
            if (userTags.contains(mTagModel.getTagId()))
                mSelectIcon.setVisibility(View.VISIBLE);
            else
                mSelectIcon.setVisibility(View.INVISIBLE);
            // The position is stored on every bind because recycled cells move between positions,
            // and the shared listener reads it back to find the tapped tag.
            convertView.setTag(position);
            convertView.setOnClickListener(mOnClickListener);
            return convertView;
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add happens only after a failed contains check, so a tap never adds an id twice;
                // remove drops the first matching entry.
                int position = (Integer) v.getTag();
                TagModel mTagModel = tags.get(position);
                if (userTags.contains(mTagModel.getTagId()))
                    userTags.remove(mTagModel.getTagId());
                else
                    userTags.add(mTagModel.getTagId());
                // Redraws the grid so the tick follows the toggle; nothing is persisted until
                // save().
                notifyDataSetChanged();
            }
        };
    }
}
