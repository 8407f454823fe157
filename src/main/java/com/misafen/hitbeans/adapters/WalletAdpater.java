/*
 * Renders a wallet screen in a list: one header row with the user's avatar, remaining coin balance
 * and two tabs, followed by money rows. Each WalletItem carries its row type, the shared
 * WalletContent and, for money rows, an index into that content's list. getView picks the layout
 * from the type and binds it. The tab highlight follows the item's tab field, and taps on both
 * tabs go to the listener given to setOnClick, which must be set before the header is bound or the
 * tabs get a null listener.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.datamodel.WalletMoneyModel;
import com.misafen.hitbeans.responses.WalletContent;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class WalletAdpater extends BaseAdapter {

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_MONEY = 1;

	Context context;
	/**
	 * Rows in display order; may be null, in which case getCount reports 0 rows.
	 */
	ArrayList<WalletItem> items;
	View.OnClickListener mClickListener;

	public void setOnClick(View.OnClickListener mOnClickListener) {
		this.mClickListener = mOnClickListener;
	}

	public WalletAdpater(Context context, ArrayList<WalletItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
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

		// Views are reused only within a type because getViewTypeCount returns 2 and
		// getItemViewType reports each item's type, so a recycled convertView already has the
		// matching layout.
		WalletItem mWalletItem = items.get(position);

		switch (getItemViewType(position)) {
		case TYPE_HEADER:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_wallet_header, null);
			}
			bindHeader(convertView, mWalletItem);
			break;
		case TYPE_MONEY:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_wallet, null);
			}
			bindCost(convertView, mWalletItem);
			break;
		}
		return convertView;

	}

	/**
	 * Looks up the model at the item's index in the content's list, so index must be valid for
	 * that list. Coins are shown as an absolute value, so -30 and 30 both render with 30.
	 */
	protected void bindCost(View convertView, WalletItem mWalletItem) {
		ArrayList<WalletMoneyModel> walletMoneyModels = mWalletItem.mWalletContent
				.getLists();
		WalletMoneyModel mWalletMoneyModel = walletMoneyModels
				.get(mWalletItem.index);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		money.setText(context.getString(R.string.wallect_money_show,
				Math.abs(mWalletMoneyModel.getCoins())));
		content.setText(mWalletMoneyModel.getRemark());
		time.setText(TextUIUtil.showDate2(mWalletMoneyModel.getCreatedAt()));
	}

	protected void bindHeader(View convertView, WalletItem mWalletItem) {

		RoundedImageView mUserIcon = (RoundedImageView) convertView
				.findViewById(R.id.header_icon);
		TextView view = (TextView) convertView
				.findViewById(R.id.header_user_name);
		TextView moneyLeft = (TextView) convertView
				.findViewById(R.id.header_money);

		TextView tab1 = (TextView) convertView.findViewById(R.id.tab1_text);
		TextView tab2 = (TextView) convertView.findViewById(R.id.tab2_text);

		View tab1Line = convertView.findViewById(R.id.tab1_underline);
		View tab2Line = convertView.findViewById(R.id.tab2_underline);

		convertView.findViewById(R.id.tab_source).setOnClickListener(
				mClickListener);
		convertView.findViewById(R.id.tab_cost).setOnClickListener(
				mClickListener);

		// Any tab value other than 0 or 1 leaves the colours and underlines as the recycled view
		// had them.
		switch (mWalletItem.tab) {
		case 0:
			tab1.setTextColor(context.getResources().getColor(
					R.color.headerbar_bg));
			tab2.setTextColor(context.getResources().getColor(
					R.color.tab_title_color));

			tab1Line.setVisibility(View.VISIBLE);
			tab2Line.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tab1.setTextColor(context.getResources().getColor(
					R.color.tab_title_color));
			tab2.setTextColor(context.getResources().getColor(
					R.color.headerbar_bg));

			tab1Line.setVisibility(View.INVISIBLE);
			tab2Line.setVisibility(View.VISIBLE);
			break;
		}

		UserModel userModel = mWalletItem.mWalletContent.getUser();
		mUserIcon.setOval(true);
		mUserIcon.setImageUrl(userModel.getAvatar(),
				VolleyController.getImageLoader());

		moneyLeft.setText(context.getString(R.string.wallect_money_show,
				Math.abs(mWalletItem.mWalletContent.getRemainCoins())));

	}

	@Override
	public int getItemViewType(int position) {
		// The type comes straight from the item, so it must be TYPE_HEADER or TYPE_MONEY; the
		// BaseAdapter fallback is used only when items is null.
		return (items != null) ? items.get(position).type : super
				.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * One list row: type selects the layout, index picks the money record for TYPE_MONEY rows, and
	 * tab marks which header tab is highlighted (0 first, 1 second).
	 */
	public static class WalletItem {
		int index;// pos
		int type;

		public WalletItem(int type, int index,
				WalletContent mWalletContent) {
			super();
			this.type = type;
			this.index = index;
			this.mWalletContent = mWalletContent;
		}

		public int tab = 0; // 0: source 1cost
		public WalletContent mWalletContent;
	}
}
