/*
 * Builds and uploads a new online or offline event. The starting intent picks the type, plus a
 * forum id for online events. The user fills text fields, picks start and stop times and, for
 * offline events, one or more departments, and chooses a picture that is passed through a system
 * crop screen. send() validates the fields in a fixed order, collects them into a string map plus
 * the picture file, and hands both to a SendPostTask whose listener closes the screen on success.
 * The department list and the departments_select flags share indexes, and the picture file at
 * pic_path is deleted when the activity is destroyed.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.datamodel.DepartmentModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.DepartmentsContent;
import com.misafen.hitbeans.task.SendPostTask;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PublishActivityActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate. KEY_TYPE must hold TYPE_ONLINE or TYPE_OFFLINE, and the
     * forum id is only sent for online events.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_FORUM_ID = "KEY_FORUM_ID";
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_OFFLINE = 1;

    EditText mEditTheme;
    EditText mEditContent;
    EditText mEditAddress;
    TextView mEditStartTime;
    TextView mEditStopTime;
    TextView mEditDepartment;
    /**
     * Parallel to departmentModels: element i says whether departmentModels.get(i) is chosen, so
     * both must keep the same order and length.
     */
    boolean[] departments_select;
    ArrayList<DepartmentModel> departmentModels;
    ImageView mImage;
    /**
     * Path of the chosen picture. The crop screen is told to write back to this same path, send()
     * requires it, and onDestroy deletes the file.
     */
    String pic_path;

    int type;
    String forum_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing type, and the screen then closes before any layout is set.
        type = getIntent().getIntExtra(KEY_TYPE, -1);
        forum_id = getIntent().getStringExtra(KEY_FORUM_ID);
        if (type == -1) {
            onBackPressed();
            return;
        }
        DepartmentsController mDepartmentsController = new DepartmentsController(this);
        // Cached departments are used right away and reordered. Without a cache the list starts
        // empty and a load is requested, and the department dialog rereads the cache when it finds
        // the list empty.
        DepartmentsContent mDepartmentsContent = mDepartmentsController.getDepartmentsContent();
        if (mDepartmentsContent != null) {
            departmentModels = mDepartmentsContent.getDepartment();
            resortDepartment();
        } else {
            departmentModels = new ArrayList<>();
            loadDepartments();
        }

        setContentView(R.layout.activity_publish_activity);
        mEditTheme = (EditText) findViewById(R.id.edit_title);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditAddress = (EditText) findViewById(R.id.edit_address);
        mEditStartTime = (TextView) findViewById(R.id.edit_start_time);
        mEditStopTime = (TextView) findViewById(R.id.edit_stop_time);
        mEditDepartment = (TextView) findViewById(R.id.edit_department);
        mEditStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectDialog(true);
            }
        });
        mEditStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectDialog(false);
            }
        });
        mEditDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDepartmentsSeletctDialog();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputManagerUtil.hideSoftInput(PublishActivityActivity.this, mEditContent);
                send();
            }
        });
        mImage = (ImageView) findViewById(R.id.image);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishActivityActivity.this, SelectPictureActivity.class);
                intent.putExtra("KEY_TYPE", SelectPictureActivity.TYPE_PUBLISH_ACTIVITY);
                startActivityForResult(intent, 10013);
            }
        });
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10013: picture picked, 10010: picture cropped
        if (requestCode == 10013) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("result_path");
                if (!TextUtils.isEmpty(path)) {
                    pic_path = path;
                    Point screenSize = new Point();
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getSize(screenSize);
                    try {
                        // The crop request asks for a 16:9 frame and a JPEG written over the
                        // picked file, so pic_path keeps pointing at the picture to upload.
                        final Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(Uri.fromFile(new File(pic_path)), "image/*")
                                .putExtra("crop", "true")
                                .putExtra("aspectX", 16)
                                        // 限制编辑框比例
                                .putExtra("aspectY", 9)
                                .putExtra("scale", true)
                                .putExtra("scaleUpIfNeeded", true)
                                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic_path)))
                                        // 输出图片格式
                                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        startActivityForResult(intent, 10010);
                    } catch (Exception e) {
                        // If no activity handles the crop action, startActivityForResult throws
                        // and the uncropped picture is shown directly. pic_path is already set, so
                        // send() can still upload it.
                        mImage.setImageURI(Uri.fromFile(new File(pic_path)));
                    }
                }
            }
        } else if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {
                // A cancelled crop leaves the preview unchanged, even though pic_path already
                // names the picked file.
                mImage.setImageURI(Uri.fromFile(new File(pic_path)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the picture file whenever the screen is destroyed, whether or not the event was
        // sent.
        removeFile();
    }

    protected void removeFile() {
        if (!TextUtils.isEmpty(pic_path)) {
            File mFile = new File(pic_path);
            if (mFile.exists()) {
                mFile.delete();
            }
        }
    }

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(R.string.error_net);
        }
    };

    public void loadDepartments() {
        DepartmentsController mDepartmentsController = new DepartmentsController(this);
        // This does not touch departmentModels. showDepartmentsSeletctDialog later rereads the
        // controller's cached content while the list is still empty.
        mDepartmentsController.load(this, mErrorListener);
    }

    SendPostTask.OnResultListener mOnResultListener = new SendPostTask.OnResultListener() {
        @Override
        public void onResult(BasicResponse mBasicResponse) {
            // A null result is treated as a network failure. A response whose isOk() is false
            // shows the server's message and keeps the form for another try.
            if (mBasicResponse != null) {
                if (mBasicResponse.isOk()) {
                    showTip(R.string.send_finish);
                    finish();
                    overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                } else {
                    showTip(mBasicResponse.getError());
                }
            } else {
                showTip(R.string.error_net);
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own tip. The order
     * is theme, content and picture; then the address for offline events; then start time and stop
     * time; then the departments for offline events.
     */
    protected void send() {
        String theme = mEditTheme.getText().toString();
        if (TextUtils.isEmpty(theme)) {
            showTip(R.string.input_theme_error);
        } else {
            String content = mEditContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showTip(R.string.input_content_error);
            } else {
                if (TextUtils.isEmpty(pic_path)) {
                    showTip(R.string.input_pic_error);
                } else {
                    UserInfoController mUserInfoController = new UserInfoController(this);
                    UserModel mUserModel = mUserInfoController.getUserInfo();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userId", mUserModel.getUserId());
                    // The server type code is 1 for online and 2 for any other type value.
                    params.put("type", type == TYPE_ONLINE ? "1" : "2");
                    params.put("title", theme);
                    params.put("content", content);
                    params.put("sess", mUserInfoController.getSess());
                    if (type == TYPE_OFFLINE) {
                        String address = mEditAddress.getText().toString();
                        if (TextUtils.isEmpty(address)) {
                            showTip(R.string.input_address_error);
                            return;
                        } else {
                            params.put("address", address);
                        }
                    } else {
                        // Online events carry the forum id from the intent in place of an address
                        // or departments.
                        params.put("forumId", forum_id);
                    }

                    String startTime = mEditStartTime.getText().toString();
                    if (TextUtils.isEmpty(startTime)) {
                        showTip(R.string.input_start_time_error);
                    } else {
                        String timeZone = SystemUtil.getTimezone();
                        // Each time text gets a space and the device time zone from SystemUtil
                        // appended before it is sent.
                        params.put("beginAt", startTime + " " + timeZone);
                        String stopTime = mEditStopTime.getText().toString();
                        if (TextUtils.isEmpty(stopTime)) {
                            showTip(R.string.input_stop_time_error);
                        } else {
                            params.put("endAt", stopTime + " " + timeZone);

                            if (type == TYPE_OFFLINE) {
                                String departments = mEditDepartment.getText().toString();
                                // The department text is non-empty only after the dialog has
                                // committed at least one choice. That also guarantees
                                // departments_select exists for the loop below.
                                if (TextUtils.isEmpty(departments)) {
                                    showTip(R.string.input_department_error);
                                    return;
                                } else {
                                    StringBuffer mStringBuffer = new StringBuffer();
                                    int index = 0;
                                    int num = 0;
                                    // Walks departmentModels and the flag array in step and joins
                                    // the chosen ids with commas. For flags true, false, true over
                                    // ids a, b, c, the value is a,c.
                                    for (DepartmentModel mDepartmentModel : departmentModels) {
                                        if (departments_select[index]) {
                                            if (num != 0) {
                                                mStringBuffer.append(",");
                                            }
                                            mStringBuffer.append(mDepartmentModel.getId());
                                            num++;
                                        }
                                        index++;
                                    }
                                    params.put("departmentIds", mStringBuffer.toString());
                                }
                            }
                            // Only the parameter names are logged, not their values.
                            Log.e("params", params.keySet().toString());

                            SendPostTask mSendPostTask = new SendPostTask(this);
                            mSendPostTask.setOnResultListener(mOnResultListener);
                            mSendPostTask.setPostUrl(UrlConstant.ACTIVITY_URL);
                            // The picture goes in a separate file map under the field name pic,
                            // with each name mapping to a list of paths.
                            HashMap<String, ArrayList<String>> filesParams = new HashMap<>();
                            ArrayList<String> filesPath = new ArrayList<>();
                            filesPath.add(pic_path);
                            filesParams.put("pic", filesPath);
                            mSendPostTask.setFilesParams(filesParams);
                            mSendPostTask.setParams(params);
                            mSendPostTask.execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Online events hide the address and department fields, matching send(), which only requires
     * them for offline events.
     */
    protected void initViews() {
        TextView mTitle = (TextView) findViewById(R.id.title);
        if (type == TYPE_ONLINE) {
            mEditAddress.setVisibility(View.GONE);
            mEditDepartment.setVisibility(View.GONE);
            mTitle.setText(R.string.sunshine_publish_online_activity_title);
        } else {
            mTitle.setText(R.string.sunshine_publish_offline_activity_title);
        }
    }

    /**
     * Moves the signed-in user's department to index 0 by swapping it with the first entry. For
     * ids x, y, z and user department z, the list becomes z, y, x. If no id matches, the order is
     * unchanged. Existing departments_select flags are not swapped along with the list.
     */
    protected void resortDepartment() {
        UserInfoController mUserInfoController = new UserInfoController(this);
        DepartmentModel mUserDepartmentModel = mUserInfoController.getUserInfo().getDepartment();
        String id = mUserDepartmentModel.getId();
        int departmentSize = departmentModels.size();
        for (int i = 0; i < departmentSize; i++) {
            DepartmentModel mDepartmentModel = departmentModels.get(i);
            if (id.equals(mDepartmentModel.getId())) {
                DepartmentModel mFirstDepartmentModel = departmentModels.get(0);
                departmentModels.set(0, mDepartmentModel);
                departmentModels.set(i, mFirstDepartmentModel);
                break;
            }
        }
    }

    protected void showDepartmentsSeletctDialog() {
        // An empty list means the cache was missing at creation, so it is read again here before
        // the dialog is built.
        if (departmentModels.size() == 0) {
            DepartmentsController mDepartmentsController = new DepartmentsController(this);
            DepartmentsContent mDepartmentsContent = mDepartmentsController.getDepartmentsContent();
            if (mDepartmentsContent != null) {
                departmentModels = mDepartmentsContent.getDepartment();
            }
            resortDepartment();
        }
        // A new all-false array is made when none exists or the list size has changed, which drops
        // earlier choices. Otherwise the last committed choices are shown again.
        if (departments_select == null || departments_select.length != departmentModels.size()) {
            departments_select = new boolean[departmentModels.size()];
            for (int i = 0; i < departments_select.length; i++) {
                departments_select[i] = false;
            }
        }

        String[] department_names = new String[departmentModels.size()];
        for (int i = 0; i < department_names.length; i++) {
            department_names[i] = departmentModels.get(i).getName();
        }
        // The dialog edits a copy, so Cancel leaves the committed selection untouched. Only OK or
        // the all-departments button commits it.
        final boolean[] department_select_temp = departments_select.clone();

        new AlertDialog.Builder(this)
                .setTitle(R.string.select_tags_title)
                .setMultiChoiceItems(department_names, department_select_temp, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        department_select_temp[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok,

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setSelectDepartments(department_select_temp);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.all_department, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The all-departments button marks every entry and commits at once,
                        // without needing OK.
                        for (int i = 0; i < department_select_temp.length; i++) {
                            department_select_temp[i] = true;
                        }
                        setSelectDepartments(department_select_temp);
                    }
                })
                .show();
    }

    /**
     * Keeps the given array as the committed selection and shows the chosen names joined by
     * commas. With nothing chosen the text becomes empty, which send() reports as a missing
     * department.
     */
    protected void setSelectDepartments(boolean[] department_select_temp) {
        departments_select = department_select_temp;
        int index = 0;
        int num = 0;
        StringBuffer mStringBuffer = new StringBuffer();
        for (boolean isSelect : departments_select) {
            if (isSelect) {
                if (num != 0) {
                    mStringBuffer.append(",");
                }
                mStringBuffer.append(departmentModels.get(index).getName());
                num++;
            }
            index++;
        }
        mEditDepartment.setText(mStringBuffer.toString());
    }

    protected void showTimeSelectDialog(final boolean isStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_time, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);
        Calendar cal = Calendar.getInstance();
        // Both pickers start at the current date and time.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        builder.setTitle(isStart ? R.string.sunshine_activity_start_time_hint : R.string.sunshine_activity_stop_time_hint);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        StringBuffer sb = new StringBuffer();
                        // DatePicker months are zero-based, hence the +1, so month index 2 prints
                        // as 03. The month and day are padded to two digits.
                        sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        sb.append(" ");
                        // Hour and minute are zero-padded by hand, so 7 hours and 5 minutes become
                        // 07:05:00. The seconds are always :00.
                        if (timePicker.getCurrentHour() < 10) {
                            sb.append("0");
                        }
                        sb.append(timePicker.getCurrentHour()).append(":");
                        if (timePicker.getCurrentMinute() < 10) {
                            sb.append("0");
                        }
                        sb.append(timePicker.getCurrentMinute()).append(":00");
                        // The same dialog serves both fields, and isStart picks which TextView
                        // receives the text.
                        if (isStart) {
                            mEditStartTime.setText(sb.toString());
                        } else {
                            mEditStopTime.setText(sb.toString());
                        }
                    }
                });

        Dialog dialog = builder.create();
        dialog.show();
    }
}
