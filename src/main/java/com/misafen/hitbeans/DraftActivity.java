/*
 * Lists the saved publish drafts from DraftController in a ListView. Tapping a row opens
 * PublishContentActivity with that draft. A long press asks for confirmation and then deletes the
 * draft from storage and from the list. The adapter reads the mDraftInfos field directly, so the
 * list refreshes by replacing that field and calling notifyDataSetChanged. onResume does exactly
 * that, so a draft changed in the editor shows up updated on return.
 */
package com.misafen.hitbeans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misafen.hitbeans.controller.DraftController;
import com.misafen.hitbeans.task.TaskInfo;
import com.misafen.hitbeans.utils.TextUIUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 此类描述的是：草稿
 * 
 */
public class DraftActivity extends BaseActivity {
	ArrayList<TaskInfo> mDraftInfos = new ArrayList<TaskInfo>();
	ListView mListView;
	DraftAdapter mDraftAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty tip is decided from this first load. onResume runs right after onCreate and
		// loads the list again.
		mDraftInfos = DraftController.getAllDraft(this);
		if (mDraftInfos.isEmpty()) {
			showTip(R.string.draft_empty);
		}
		setContentView(R.layout.activity_draft);
		mListView = (ListView) findViewById(R.id.content_list);
		mDraftAdapter = new DraftAdapter();
		mListView.setAdapter(mDraftAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Resets the static tag target before the editor opens, so values left from an
				// earlier launch do not carry into this draft.
				PublishContentActivity.tagIdTarget = null;
				PublishContentActivity.tagNameTarget = null;
				// The row position is used directly as a list index, which matches the adapter's
				// one-row-per-draft mapping.
				TaskInfo mTaskInfo = mDraftInfos.get(position);
				Intent mIntent = new Intent(DraftActivity.this,
						PublishContentActivity.class);
				mIntent.putExtra(PublishContentActivity.KEY_DRAFT, mTaskInfo);
				// No result handling appears here. The list is refreshed by onResume when the
				// editor returns.
				startActivityForResult(mIntent, 1000);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                showDeleteDialog(mDraftInfos.get(position));
                // Returning true consumes the long press, so the normal click does not also open
                // the draft.
                return true;
            }
        });
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Runs after super.onBackPressed, so the slide-out replaces the default exit animation.
	    overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}

	/**
	 * getItem returns null and getItemId returns 0, so every listener looks up drafts through
	 * mDraftInfos by position rather than through the adapter.
	 */
	class DraftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDraftInfos.size();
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
			// Rows are recycled. This is why the icon, title and content set their visibility
			// every time.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_draft,
						null);
			}
			ImageView mIcon = (ImageView) convertView
					.findViewById(R.id.image);
			TextView mTitle = (TextView) convertView.findViewById(R.id.title);
			TextView mContent = (TextView) convertView.findViewById(R.id.content);
			TextView mTime = (TextView) convertView.findViewById(R.id.time);
			TaskInfo mTaskInfo = mDraftInfos.get(position);
			// A recycled row may have hidden its icon or shown another draft's image.
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageDrawable(null);
			// The default case leaves the icon visible but empty, since its image was cleared just
			// above.
			switch (mTaskInfo.type) {
			case PublishContentActivity.TYPE_PIC: // 1， 图片模式
				if (mTaskInfo.picPaths == null || mTaskInfo.picPaths.isEmpty()) {
					mIcon.setVisibility(View.GONE);
					break;
				}
				
				// 文件是否存在
				String path = mTaskInfo.picPaths.get(0);
				// If the first picture's file is gone, the icon stays visible with no image.
				if (new File(path).exists()) {
					mIcon.setImageURI(Uri.fromFile(new File(path)));
				}
				break;
			case PublishContentActivity.TYPE_VIDEO: // 2，视频
				if (mTaskInfo.coverPath == null || TextUtils.isEmpty(mTaskInfo.coverPath)) {
					mIcon.setVisibility(View.GONE);
					break;
				}
				String coverPath = mTaskInfo.coverPath;
				// Same rule for video: a cover file that no longer exists leaves a visible, blank
				// icon.
				if (new File(coverPath).exists()) {
					mIcon.setImageURI(Uri.fromFile(new File(coverPath)));
				}
				break;
			case PublishContentActivity.TYPE_WORD: // 纯文本
				mIcon.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			if (!TextUtils.isEmpty(mTaskInfo.title)) {
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(getString(R.string.title_str) + mTaskInfo.title);
			} else {
				mTitle.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(mTaskInfo.content)) {
	            mContent.setVisibility(View.VISIBLE);
	            mContent.setText(mTaskInfo.content);
	        } else {
	            mContent.setVisibility(View.GONE);
	        }
			// The draft time is also the key that removeDraft uses when deleting, on the line
			// below in showDeleteDialog.
			mTime.setText(TextUIUtil.changeStrFromMills(mTaskInfo.time));
			return convertView;
		}
	}
	
	   /**
     * 显示删除对话框
     */
    protected void showDeleteDialog(final TaskInfo mTaskInfo) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                R.string.delete_dialog_title)
                .setMessage(R.string.delete_dialog_message)
                .setPositiveButton(R.string.delete_dialog_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The draft is deleted from storage by its time, then the same
                                // instance this row was built from is removed from the in-memory
                                // list, so the list does not need to be reloaded.
                                DraftController.removeDraft(DraftActivity.this, mTaskInfo.time);
                                mDraftInfos.remove(mTaskInfo);
                                mDraftAdapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(R.string.delete_dialog_no, null).create();
        dialog.show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Swaps in a fresh list. The click listeners read the field when they fire, so they see
        // the new drafts.
        mDraftInfos = DraftController.getAllDraft(this);
        mDraftAdapter.notifyDataSetChanged();
    }
}
