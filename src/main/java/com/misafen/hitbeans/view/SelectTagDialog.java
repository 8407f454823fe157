/*
 * Dialog that lets the user toggle tags in a grid and confirm the choice. The constructor builds
 * the views, then sets full width, wrapped height, a vertical offset equal to the display height
 * and the main_menu_animstyle animations. setTags supplies parallel name and flag arrays, and each
 * tap flips the flag at that position. setOnSelectTagFinish wires the OK button to pass the flag
 * array back and cancel the dialog. Cancel and outside taps close it without any callback.
 */
package com.misafen.hitbeans.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.misafen.hitbeans.R;

public class SelectTagDialog extends Dialog {

    private String[] tagsName;
    /**
     * Parallel to tagsName: selectValues[i] holds the state of tagsName[i], so it must be at least
     * as long as tagsName because the adapter reads it for every name.
     */
    private boolean[] selectValues;
    private GridView mGridView;

    public SelectTagDialog(Context context, int theme) {
        super(context, theme);
        // Must run before initViews, because Android requires window features to be requested
        // before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initPositionAndAnimation();
    }

    protected void initPositionAndAnimation() {
        final Window window = this.getWindow();
        android.view.WindowManager windowManager = window.getWindowManager();
        Point mPoint = new Point();
        // The display size in pixels; only its height is used, as the y offset.
        windowManager.getDefaultDisplay().getSize(mPoint);
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams windowManagerParams = window.getAttributes();
        // 新位置X坐标
        windowManagerParams.x = 0;
        // 新位置Y坐标
        windowManagerParams.y = mPoint.y;
        // 宽度
        windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 高度
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(windowManagerParams);
        this.setCanceledOnTouchOutside(true);
    }

    public SelectTagDialog(Context context) {
        this(context, R.style.transparentFrameWindowStyle);
    }

    /**
     * 设置标签及其选中状态
     */
    public void setTags(String[] tagsName, boolean[] selectValue) {
        // The caller's array is kept, not copied, so each tap changes it directly, and the caller
        // sees the toggles even if the dialog is cancelled.
        this.selectValues = selectValue;
        this.tagsName = tagsName;
        // A new adapter on each call, so calling setTags again replaces the grid contents.
        mTagsAdapter = new TagsAdapter(getContext());
        mGridView.setAdapter(mTagsAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Flips the flag in place, then redraws the cells so the check icon matches.
                selectValues[position] = !selectValues[position];
                mTagsAdapter.notifyDataSetChanged();
            }
        });
    }

    class TagsAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;

        public TagsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Before setTags is called the grid is empty.
            return tagsName != null ? tagsName.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are never looked up by object or id; the click handler uses the position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and each call resets both the text and the icon
            // visibility so a reused cell shows no stale state.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.grid_item_setting_tag, parent, false);
            }
            final String name = tagsName[position];
            final boolean isSelect = selectValues[position];
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(name);
            View mSelectIcon = convertView.findViewById(R.id.icon);
            if (isSelect) {
                mSelectIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so labels do not shift when a tag is toggled.
                mSelectIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    TagsAdapter mTagsAdapter;
    private View conentView;

    /**
     * The constructor calls this, so mGridView exists before any setTags call.
     */
    protected void initViews() {
        conentView = getLayoutInflater().inflate(R.layout.dialog_select_tag,
                null);
        initCancelButton(conentView);
        setContentView(conentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridView = (GridView) conentView.findViewById(R.id.grid);

    }

    private void initCancelButton(View view) {
        TextView btnCancel = (TextView) view
                .findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel closes the dialog without calling the finish listener.
                cancel();
            }
        });

    }

    OnSelectTagFinish mOnSelectTagFinish;

    public interface OnSelectTagFinish {
        public void onSelectFinish(boolean[] selectValues);
    }

    /**
     * The OK button gets its click handler only here; calling this again replaces both the
     * listener and the handler.
     */
    public void setOnSelectTagFinish(OnSelectTagFinish mOnSelectTagFinish) {
        this.mOnSelectTagFinish = mOnSelectTagFinish;
        TextView btnOk = (TextView) conentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The array passed back is the one given to setTags, with the user's toggles
                // applied, or null if setTags was never called.
                if (SelectTagDialog.this.mOnSelectTagFinish != null) {
                    SelectTagDialog.this.mOnSelectTagFinish
                            .onSelectFinish(selectValues);
                }
                cancel();
            }
        });
    }
}
