/*
 * Caches the latest contacts response in private SharedPreferences as JSON plus its checksum, and
 * rebuilds it from that JSON on request.
 */
package com.misafen.hitbeans.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.misafen.hitbeans.responses.ContactsContent;
import com.misafen.hitbeans.utils.FastJsonUtil;

public class ContactsController {
	
	final String KEY_CONTACTS_CHECKNUM = "KEY_CONTACTS_CHECKNUM";
	
	final String KEY_CONTACTS_CONTENT = "KEY_CONTACTS_CONTENT";

	private Context context;

	public ContactsController(Context context) {
		super();
		// keep application context
		if (context == null) {
			throw new NullPointerException(
					"ContactsController Context cannot be NULL");
		}
		if (context != null) {
			this.context = context.getApplicationContext();
			if (this.context == null) {
				this.context = context;
			}
		}
	}

	protected SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(
				"HitBeans_Tags_Prefrences", Context.MODE_PRIVATE);
	}

	public void saveContactsResponse(ContactsContent mContent) {
		if (mContent != null) {

			String checksum = mContent.getChecksum();
			String content = FastJsonUtil.toJSONString(mContent);

			SharedPreferences mSharedPreferences = getSharedPreferences();
			final SharedPreferences.Editor mEditor = mSharedPreferences.edit();

			// The checksum is always replaced, but the JSON only when the response has contacts,
			// so an empty or missing list keeps the previously stored contacts under the new
			// checksum.
			mEditor.putString(KEY_CONTACTS_CHECKNUM, checksum);
			
			if( mContent.getContacts() != null 
					&& !mContent.getContacts().isEmpty()) {
				mEditor.putString(KEY_CONTACTS_CONTENT, content);
			}
			

			// commit writes synchronously, so both values are stored before this method returns.
			mEditor.commit();
		}
	}

	public String getChecksum() {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		return mSharedPreferences.getString(
				KEY_CONTACTS_CHECKNUM, null);
	}

	public ContactsContent getContactsContent() {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		String contentStr = mSharedPreferences.getString(
				KEY_CONTACTS_CONTENT, null);
		// Null when nothing has been stored or the stored string is empty.
		return ( !TextUtils.isEmpty(contentStr) ) ? FastJsonUtil.fromJson(contentStr, ContactsContent.class) 
				: null ;
	}
}
