/*
 * Asks the server for the newest app version and offers its download link in a dialog. checkUpdate
 * queues a GET on the shared Volley queue. The response listener compares the server version with
 * the installed one as floats, then opens showUpdateDialog or, when tips are wanted, shows a
 * message through the owning BaseActivity. isChecking blocks a second check while one is in
 * flight, and both the success and error listeners clear it.
 */
package com.misafen.hitbeans.utils;

import com.misafen.hitbeans.setting.UrlConstant;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.BaseActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.VersionResponse;

import java.util.HashMap;

public class UpdateController {

	BaseActivity context;

	/**
	 * True from queueing until a response or error arrives; calls made in between do nothing.
	 */
	boolean isChecking = false;

	public UpdateController(BaseActivity context) {
		this.context = context;
	}

	public void checkUpdate() {
		// The no-argument form always shows the result tip.
		checkUpdate(true);
	}

	public void checkUpdate(final boolean isShowTip) {
		if (!isChecking) {
			isChecking = true;
			HashMap<String, String> params = ParamsUtil.getBasicParams(context);
			GetRequest mGetRequest = new GetRequest(context, UrlConstant.VERSION_URL,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.e("response", "response :" + response);
							isChecking = false;
							VersionResponse mVersionResponse = FastJsonUtil.fromJson(response,
									VersionResponse.class);
							if (mVersionResponse.isOk()) {
								String versionStr = mVersionResponse.getData().getVersion();
								// A server version that does not parse stays 0, so no dialog
								// appears; a local one that does not parse counts as 1.
								float version = 0;
								try {
									version = Float.parseFloat(versionStr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								String currentVersionStr = ParamsUtil.getVersion(context);
								float currentVersion = 1;
								try {
									currentVersion = Float.parseFloat(currentVersionStr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Numeric comparison, e.g. installed 1.2 and server 1.3 opens the
								// dialog, while an equal or lower server version only shows a tip
								// when isShowTip is set.
								if (currentVersion < version) {
									showUpdateDialog(mVersionResponse.getData().getDownloadUrl());
								} else if (isShowTip) {
									context.showTip(R.string.setting_version_already_new);
								}

							} else if (isShowTip) {
								context.showTip(mVersionResponse.getError());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isChecking = false;
							if (isShowTip) {
								context.showTip(R.string.error_net);
							}
						}
					});
			mGetRequest.setForceRefresh(true);
			VolleyController.mQueue.add(mGetRequest);
		}
	}

	protected void showUpdateDialog(final String downloadUrl) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context)
				.setMessage(R.string.setting_has_new_version)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(downloadUrl);
						Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
						// Hands the download URL to whatever app handles ACTION_VIEW for it, e.g.
						// a browser for an http link.
						context.startActivity(downloadIntent);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		mAlertDialog.show();
	}
}
