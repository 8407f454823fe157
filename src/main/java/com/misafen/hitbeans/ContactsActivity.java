/*
 * Shows contacts as swipeable tabs, one per department, each tab holding a list of users. onCreate
 * starts the shared Volley queue and sends a forced GET carrying the controller's checksum. A good
 * response is saved through ContactsController and shown. An empty list or an error status falls
 * back to the contacts the controller already holds. showViews builds a ContactsAdapter whose
 * pages are ListViews over DepartmentContactsListAdapter, then binds the tab strip to the pager.
 * Tapping a row opens that user's page, and tapping the number calls it.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.ContactsController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.DepartmentContactsModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.ContactsContent;
import com.misafen.hitbeans.responses.ContactsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.PagerSlidingTabStrip;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsActivity extends BaseActivity {
	ViewPager mPager;
	/**
	 * Supplies the checksum, stores fetched contacts and returns the stored copy used as a
	 * fallback.
	 */
	ContactsController mContactsController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VolleyController.mQueue.start();
		mContactsController = new ContactsController(this);
		setContentView(R.layout.activity_contacts);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		findViewById(R.id.query_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ContactsActivity.this, SearchActivity.class);
				mIntent.putExtra(SearchActivity.KEY_TYPE, SearchActivity.TYPE_CONTACTS);
				startActivity(mIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();

		// The controller's checksum goes out as the only request parameter.
		params.put("checksum", mContactsController.getChecksum());
		GetRequest mContactsRequest = new GetRequest(this, UrlConstant.CONTACTS_URL, params, mSuccessListener,
				mErrorListener);
		mContactsRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mContactsRequest);
		startLoading();

	}

	/**
	 * Saving happens before the isFinishing check, so a closing screen still stores fresh data. An
	 * empty department list falls back to the stored copy, and if none exists nothing is shown and
	 * no tip appears.
	 */
	Response.Listener<String> mSuccessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			ContactsContent mContactsContent = null;
			ContactsResponse mContactsResponse = FastJsonUtil.fromJson(response,
					ContactsResponse.class);
			if (mContactsResponse.isOk()) {
				mContactsContent = mContactsResponse.getData();
				mContactsController.saveContactsResponse(mContactsContent);
				if (!isFinishing()) {
					cancelLoading();
					ArrayList<DepartmentContactsModel> contacts = mContactsContent
							.getContacts();
					if (contacts == null || contacts.isEmpty()) {
						// fall back to the locally saved contacts
						mContactsContent = mContactsController.getContactsContent();
						if (mContactsContent != null) {
							showViews(mContactsContent);
						}
					} else {
						showViews(mContactsContent);
					}
				}
			} else {
				// Error status: the stored copy is shown when present; otherwise the server's
				// error text is shown.
				if (!isFinishing()) {
					cancelLoading();
					mContactsContent = mContactsController.getContactsContent();
					if (mContactsContent == null) {
						showTip(mContactsResponse.getError());
					} else {
						showViews(mContactsContent);
					}
				}
			}

		}
	};
	/**
	 * The row's tag holds its UserModel, set in DepartmentContactsListAdapter.getView.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserModel mUserModel = (UserModel) view.getTag();
			ForwardUtil.toWorkmateCenter(ContactsActivity.this, mUserModel);

		}
	};
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			cancelLoading();
			showTip(R.string.error_net);
		}
	};

	/**
	 * Each call builds a new adapter and re-binds the strip. The tab text size is a pixel value
	 * from a dimension resource.
	 */
	protected void showViews(ContactsContent mContactsContent) {
		ContactsAdapter mContactsAdapter = new ContactsAdapter(this, mContactsContent
				.getContacts());
		mContactsAdapter.setOnItemClickListener(mItemClickListener);
		mPager.setAdapter(mContactsAdapter);
		PagerSlidingTabStrip mPagerTitleStrip = (PagerSlidingTabStrip) findViewById(R.id.viewpagerstrip);

		mPagerTitleStrip.setBackgroundColor(Color.WHITE);
		mPagerTitleStrip.setTextColor(0xffCCCCCC);
		mPagerTitleStrip.setUnderlineColor(Color.WHITE);
		mPagerTitleStrip.setIndicatorHeight(0);
		mPagerTitleStrip.setIndicatorColor(getResources().getColor(R.color.headerbar_bg));
		mPagerTitleStrip.setViewPager(mPager);
		mPagerTitleStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.contact_tab_text));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);

	}

	/**
	 * One page per department. Each page is a new ListView that serves as its own key, so
	 * isViewFromObject is an identity check and destroyItem removes that view.
	 */
	public static class ContactsAdapter extends PagerAdapter {
		ArrayList<DepartmentContactsModel> datas;
		Context context;
		AdapterView.OnItemClickListener listener;

		public ContactsAdapter(Context context, ArrayList<DepartmentContactsModel> datas) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
			this.listener = mItemClickListener;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView mListView = new ListView(context);
			// The page lists that department's users in sortedUsers order.
			mListView.setAdapter(new DepartmentContactsListAdapter(context, datas.get(
					position).sortedUsers()));
			mListView.setDivider(new ColorDrawable(0xffdddddd));
			mListView.setDividerHeight(1);
			mListView.setOnItemClickListener(listener);
			container.addView(mListView);
			return mListView;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return datas.get(position).getName();
		}
	}

	public static class DepartmentContactsListAdapter extends BaseAdapter {
		Context context;
		protected ArrayList<UserModel> datas;

		public DepartmentContactsListAdapter(Context context, ArrayList<UserModel> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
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
		public View getView(int position, View contentView, ViewGroup parent) {
			// Rows are recycled. Inflating with the parent but not attaching gives correct layout
			// params without adding the row twice.
			if (contentView == null) {
				contentView = LayoutInflater.from(context).inflate(
						R.layout.list_item_contact, parent, false);
			}
			UserModel mUserModel = datas.get(position);
			// Row and number both carry the user as their tag, for the item click listener and
			// mClickListener.
			contentView.setTag(mUserModel);
			TextView mUserName = (TextView) contentView.findViewById(R.id.user_name);
			mUserName.setText(mUserModel.getDisplayName());
			TextView mInfo = (TextView) contentView.findViewById(R.id.info);
			mInfo.setText(mUserModel.getNickname());
			TextView mNumber = (TextView) contentView.findViewById(R.id.number);
			mNumber.setText(mUserModel.getPhone());
			mNumber.setTag(mUserModel);
			mNumber.setOnClickListener(mClickListener);
			RoundedImageView mRoundedImageView = (RoundedImageView) contentView
					.findViewById(R.id.user_icon);
			mRoundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mRoundedImageView.setOval(true);
			// The default icon shows until the avatar loads through the shared image loader.
			mRoundedImageView.setDefaultImageResId(R.drawable.default_user_icon);
			mRoundedImageView.setImageUrl(mUserModel.getAvatar(), VolleyController
					.getImageLoader());

			return contentView;
		}

		/**
		 * Calls the phone number of the user tagged on the tapped number view.
		 */
		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserModel mUserModel = (UserModel) v.getTag();
				ForwardUtil.callSomeOne(v.getContext(), mUserModel.getPhone());
			}
		};
	}
}
