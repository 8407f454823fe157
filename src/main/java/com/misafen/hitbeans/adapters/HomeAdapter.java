/*
 * Binds a list of posts to rows built from one shared item layout, sized to the screen width
 * measured once in the constructor. getView inflates or reuses a row, reaches its child views
 * through a ViewHolder that bindView stores as the row's tag, and stamps the row position on the
 * action buttons. It then calls bindItemViews, which fills the post part through bindItem and the
 * author part through bindUser. Reply, forward, star, like, avatar and image clicks all go to the
 * single listener given to setOnBtnClickListener, which reads the clicked view's tag to find the
 * row.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.FlowLayout;
import com.misafen.hitbeans.view.RoundedImageView;
import com.misafen.hitbeans.view.TextViewFixTouchConsume;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
	/**
	 * Posts shown in order, one row per element; a null list gives zero rows.
	 */
	ArrayList<PostModel> datas;
	Context context;
	/**
	 * When true, long post text is cut short and a see-all link opens the full post; when false,
	 * text is always shown whole.
	 */
	boolean isFoldText = true;

	public void setIsFoldText(boolean b) {
		this.isFoldText = b;
	}

	/**
	 * Screen size in pixels from the default display, read once at construction; its x value is
	 * the width that media images are scaled to.
	 */
	protected Point screenSize;

	public HomeAdapter(Context context, ArrayList<PostModel> datas) {
		this.context = context;
		this.datas = datas;
		screenSize = new Point();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(screenSize);
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	/**
	 * One listener shared by every action button of every row; each button's tag holds its row
	 * position so the listener can tell rows apart.
	 */
	OnClickListener mBtnClickListener;

	public void setOnBtnClickListener(OnClickListener mClickListener) {
		this.mBtnClickListener = mClickListener;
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
		ViewHolder mViewHolder;
		// A new row gets its holder from bindView; a recycled row already carries one as its tag,
		// so the lookups are done once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_common, parent, false);
			mViewHolder = bindView(convertView);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Tags are reset on every bind because a recycled row may have held another position
		// before.
		mViewHolder.reply.setTag(position);
		mViewHolder.reply.setOnClickListener(mBtnClickListener);

		mViewHolder.forward.setTag(position);
		mViewHolder.forward.setOnClickListener(mBtnClickListener);

		mViewHolder.star.setTag(position);
		mViewHolder.star.setOnClickListener(mBtnClickListener);

		mViewHolder.like.setTag(position);
		mViewHolder.like.setOnClickListener(mBtnClickListener);

		mViewHolder.userIcon.setTag(position);
		mViewHolder.userIcon.setOnClickListener(mBtnClickListener);

		mViewHolder.itemImage.setTag(position);
		mViewHolder.itemImage.setOnClickListener(mBtnClickListener);

		// See-all gets only the position tag here; its click listener is set or cleared per post
		// in bindItem, depending on the text length.
		mViewHolder.mSeeAll.setTag(position);

		bindItemViews(mViewHolder, position);

		return convertView;
	}

	protected class ViewHolder {
		TextView hot;
		View reply;
		ImageView like;
		View forward;
		ImageView star;
		RoundedImageView itemImage;
		RoundedImageView userImage;
		TextView itemContent;
		TextView userName;
		TextView mPicNum;
		View mSeeAll;
		View userIcon;
		TextView textDate;
		View imageArea;
		TextView textCommentNum;
		View playIcon;
		FlowLayout tags;
	}

	/**
	 * Reads the post at this position and fills both halves of the row; the position must be in
	 * range of the list.
	 */
	protected void bindItemViews(ViewHolder mViewHolder, final int position) {
		final PostModel mPostModel = datas.get(position);
		bindItem(mViewHolder, mPostModel);
		bindUser(mViewHolder, mPostModel);
	}

	protected void bindUser(ViewHolder mViewHolder, PostModel mPostModel) {
		final UserModel mUserModel = mPostModel.getUser();
		// Avatars are drawn as ovals, and the default icon stays visible until the URL loads
		// through the shared Volley image loader.
		mViewHolder.userImage.setScaleType(ScaleType.CENTER_INSIDE);
		mViewHolder.userImage.setOval(true);
		mViewHolder.userImage.setDefaultImageResId(R.drawable.default_user_icon);
		mViewHolder.userImage.setImageUrl(mUserModel.getAvatar(),
				VolleyController.getImageLoader());
		mViewHolder.userName.setText(mUserModel.getNickname());
	}

	protected void bindItem(ViewHolder mViewHolder, final PostModel mPostModel) {
		ArrayList<MediaModel> mediaModels = mPostModel.getMedia();
		// Every branch sets the visibility of the image area, play icon and count explicitly, so a
		// recycled row never keeps state from an earlier post.
		if (!mPostModel.isPic() && !mPostModel.isVideo()) {
			mViewHolder.imageArea.setVisibility(View.GONE);
		} else {
			if (mediaModels.size() > 0) {
				mViewHolder.imageArea.setVisibility(View.VISIBLE);
				MediaModel mediaModel = mediaModels.get(0);
				int height = mediaModel.getH();
				int width = mediaModel.getW();
				// Keeps the first media item's aspect ratio at full screen width: a 1080 px screen
				// and an 800x600 image give 1080 * 600 / 800 = 810 px.
				int realHeight = (screenSize.x * height / width);
				String url = mediaModel.getUrl();

				LayoutParams mLayoutParams = mViewHolder.imageArea
						.getLayoutParams();
				if (mLayoutParams != null) {
					mLayoutParams.width = LayoutParams.MATCH_PARENT;
					mLayoutParams.height = realHeight;
				}
				mViewHolder.itemImage.setTargetSize(screenSize.x, realHeight);
				mViewHolder.itemImage.setImageUrl(url,
						VolleyController.getImageLoader());
				if (mPostModel.isVideo()) {
					mViewHolder.playIcon.setVisibility(View.VISIBLE);
					// Video rows show the play icon in place of the count; photo rows show how
					// many media items the post has, for example "3".
					mViewHolder.mPicNum.setVisibility(View.INVISIBLE);
				} else {
					mViewHolder.playIcon.setVisibility(View.INVISIBLE);
					mViewHolder.mPicNum.setVisibility(View.VISIBLE);
					mViewHolder.mPicNum.setText(mediaModels.size() + "");
				}
			} else {
				mViewHolder.imageArea.setVisibility(View.GONE);
			}
		}
		String content = mPostModel.getContent();
		if (TextUtils.isEmpty(content)) {
			// Empty or null text hides the text and see-all, and drops the see-all listener left
			// by a prior post.
			mViewHolder.itemContent.setVisibility(View.GONE);
			mViewHolder.mSeeAll.setVisibility(View.GONE);
			mViewHolder.mSeeAll.setOnClickListener(null);
		} else {
			mViewHolder.itemContent.setVisibility(View.VISIBLE);
			mViewHolder.itemContent.setText(content);
			mViewHolder.itemContent
					.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
							.getInstance(context));
			if (isFoldText) {
				// Text of 100 or more characters is shown as its first 90 plus an ellipsis, so a
				// 120-character post shows 90; a 99-character post shows whole with no see-all.
				if (content.length() >= 100) {
					mViewHolder.itemContent.setText(content
							.substring(0, 90) + "···");
					mViewHolder.itemContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
							.getInstance());
					mViewHolder.mSeeAll.setVisibility(View.VISIBLE);
					// A new listener is made per bind so it captures this row's post and opens its
					// detail page.
					mViewHolder.mSeeAll.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ForwardUtil.toDetailPost(context, mPostModel);
						}
					});
				} else {
					mViewHolder.mSeeAll.setVisibility(View.GONE);
					mViewHolder.mSeeAll.setOnClickListener(null);
				}
				
			} else {
				mViewHolder.mSeeAll.setVisibility(View.GONE);
				mViewHolder.mSeeAll.setOnClickListener(null);
			}
		}

		if (mPostModel.isLike()) {
			mViewHolder.like.setImageResource(R.drawable.icon_liked);
		} else {
			mViewHolder.like.setImageResource(R.drawable.icon_like);
		}

		if (mPostModel.isFavorite()) {
			mViewHolder.star.setImageResource(R.drawable.icon_collected);
		} else {
			mViewHolder.star.setImageResource(R.drawable.icon_collect);
		}

		ArrayList<TagModel> tags = mPostModel.getTags();
		String title = mPostModel.getTitle();

		// The tag strip appears if there is at least one tag or a title.
		if (tags.size() > 0 || !TextUtils.isEmpty(title)) {
			mViewHolder.tags.setVisibility(View.VISIBLE);
			// The strip is cleared first, because a recycled row still holds the previous post's
			// tag views.
			mViewHolder.tags.removeAllViews();
			for (final TagModel tag : tags) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_tag, null);
				TextView textView = (TextView) view.findViewById(R.id.text);
				textView.setText(tag.getTagName());
				mViewHolder.tags.addView(view);
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ForwardUtil.toTag(context, tag);
					}
				});
			}
			// The title is added after all tags as a tag-styled view with a transparent background
			// and no click handler.
			if (!TextUtils.isEmpty(title)) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_tag, null);
				TextView textView = (TextView) view.findViewById(R.id.text);
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setText(title);
				mViewHolder.tags.addView(view);
			}
		} else {
			mViewHolder.tags.setVisibility(View.GONE);
		}

		mViewHolder.textDate.setText(TextUIUtil.showDate(mPostModel
				.getCreatedAt()));

		// The hot count and like count fill the two placeholders of the home_number string.
		mViewHolder.hot.setText(context.getString(R.string.home_number,
				mPostModel.getHot(), mPostModel.getLike()));

		String comment = mPostModel.getComment();

		// The comment count comes as a string: "0" or less hides the badge, "42" shows 42, "150"
		// shows "99+", and text that does not parse, or null, lands in the catch and hides the
		// badge.
		try {
			int commenNum = Integer.parseInt(comment);
			if (commenNum > 0) {
				mViewHolder.textCommentNum.setVisibility(View.VISIBLE);
				if (commenNum > 99) {
					mViewHolder.textCommentNum.setText("99+");
				} else {
					mViewHolder.textCommentNum.setText("" + commenNum);
				}
			} else {
				mViewHolder.textCommentNum.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mViewHolder.textCommentNum.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Looks up each child view of a newly inflated row once and keeps the holder as the row's tag,
	 * for getView to fetch on reuse.
	 */
	protected ViewHolder bindView(View convertView) {
		final ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.reply = convertView.findViewById(R.id.reply);
		mViewHolder.like = (ImageView) convertView.findViewById(R.id.like);
		mViewHolder.imageArea = convertView.findViewById(R.id.image_area);
		mViewHolder.forward = convertView.findViewById(R.id.forward);
		mViewHolder.hot = (TextView) convertView.findViewById(R.id.hot);
		mViewHolder.tags = (FlowLayout) convertView.findViewById(R.id.user_tags);
		mViewHolder.userIcon = convertView.findViewById(R.id.user_icon_area);
		mViewHolder.star = (ImageView) convertView
				.findViewById(R.id.star_or_delete);
		mViewHolder.itemContent = (TextView) convertView
				.findViewById(R.id.content_text);
		mViewHolder.itemImage = (RoundedImageView) convertView
				.findViewById(R.id.image);
		mViewHolder.userImage = (RoundedImageView) convertView
				.findViewById(R.id.user_icon);
		mViewHolder.mSeeAll = convertView
				.findViewById(R.id.see_all);
		mViewHolder.userName = (TextView) convertView
				.findViewById(R.id.user_name);
		mViewHolder.mPicNum = (TextView) convertView
				.findViewById(R.id.pic_num);
		mViewHolder.textDate = (TextView) convertView
				.findViewById(R.id.text_time);
		mViewHolder.playIcon = convertView.findViewById(R.id.icon_btn_play);
		mViewHolder.textCommentNum = (TextView) convertView
				.findViewById(R.id.message_number);
		convertView.setTag(mViewHolder);
		return mViewHolder;
	}
}
