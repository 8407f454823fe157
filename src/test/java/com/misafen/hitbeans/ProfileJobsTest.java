/*
 * Drives the app under Robolectric from the login screen into the profile, wallet, settings,
 * password change and drafts, and checks both what the lists show and what the server then
 * reports. Tests tap views and wait with until() for the asynchronous loads, reading a list as
 * text through rows(), which prefixes each row with "#position" and joins its texts with "|". The
 * server() helper fetches the server's data as the logged-in user, so an assertion can follow an
 * action's effect on that data. The screen helpers must be called in order: center() before
 * settings(), and settings() before clickSetting(), since each waits for the previous screen's
 * list. yes() and message() read the latest alert dialog that the shadows track.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.misafen.hitbeans.controller.DraftController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.localimageload.LocalImageChooseActivity;
import com.misafen.hitbeans.setting.SettingItemInfo;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.task.SendPostTask;
import com.misafen.hitbeans.task.TaskInfo;
import com.misafen.hitbeans.utils.FileUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.XListView;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Profile, wallet, settings, change of password and drafts, each run from the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the cropped avatar is shown and uploaded as a real picture
public class ProfileJobsTest extends AppTestCase {

    /**
     * Login phone numbers of two more accounts, used with the same PASSWORD as PHONE.
     */
    static final String LIU_YANG = "13800000004";
    static final String ZHANG_WEI = "13800000003";

    // ---------------------------------------------------------------- jobs

    @Test
    public void profileListsOnesPostsLikesFavouritesAndActivitiesAndActsOnThem() throws Exception {
        Activity main = login(ZHANG_WEI, PASSWORD);
        final XListView l = center(main);
        // Row #0 is the list's own header and row #1 the profile header with its four counts, so
        // posts begin at row #2.
        assertTrue(rows(l), rows(l).contains("\n#1 张伟|总经理办公室|4|发布|1|喜欢|1|收藏|3|活动|\n#2 张伟|"));
        assertEquals(4, posts(l));

        // rows() begins "#0 …\n#1 …\n#2 …", so index 2 of the split is the first post's line.
        // substring(3) strips its "#2 " prefix, so the next check finds the text at no position at
        // all.
        String first = rows(l).split("\n")[2];
        // Row 2 is the first post, because of the two header rows before it.
        row(l, 2).findViewById(R.id.star_or_delete).performClick(); // one's own post: delete
        yes();
        until("the post gone", () -> posts(l) == 3);
        assertFalse(rows(l).contains(first.substring(3)));
        assertEquals("3", server("/v1/user/3").getString("postCount"));

        // Each tab() click swaps the list below the header. The until() inside it waits for the
        // load to end before the rows are read.
        tab(l, R.id.like_area);
        assertTrue(rows(l), rows(l).contains("\n#2 李娜|") && rows(l).contains("参赛作品：春日樱花"));
        row(l, 2).findViewById(R.id.like).performClick();
        until("the like taken back", () -> "0".equals(server("/v1/user/3").getString("likedPostCount")));

        tab(l, R.id.collect_area);
        assertTrue(rows(l), rows(l).contains("今天的部门团建活动太开心了！"));
        row(l, 2).findViewById(R.id.star_or_delete).performClick(); // not one's own post here: collect
        until("no longer a favourite", () -> "0".equals(server("/v1/user/3").getString("favoritePostCount")));
        // The collect click must leave the post owner's post count unchanged.
        assertEquals("3", server("/v1/user/1").getString("postCount"));

        tab(l, R.id.send_activity_area);
        assertTrue(rows(l), rows(l).contains("\n#2 新员工入职培训|张伟 发起，3 人参加|地点：总部三楼会议室|")
                && rows(l).contains("\n#3 春季摄影大赛|") && rows(l).contains("\n#4 合理化建议征集|"));
        // Row 3 is the second activity, whose detail screen must receive its id under the extra
        // key the detail screen reads.
        row(l, 3).findViewById(R.id.activity_area).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SunshineOnlineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("KEY_ACTVITY_ID"));
    }

    @Test
    public void walletListsIncomeAndSpendingAndOpensItsHelp() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        center(main);
        tap(main, R.id.left_text);
        Activity wallet = next(main);
        final XListView w = list(wallet);
        // Besides the rows, the wallet list holds a header, a balance row and a footer. A count
        // above 3 together with no load in progress means the first page has arrived.
        until("the wallet", () -> w.getAdapter().getCount() > 3 && !w.isLoading());
        String shown = rows(w);
        assertTrue(shown, shown.contains("\n#1 95 豆|获得记录|消费记录|\n#2 发帖奖励|"));
        // The date column is matched only by its pattern, so the test does not depend on when the
        // records were made.
        assertTrue(shown, shown.matches("(?s).*\n#3 答题奖励：办公软件技能测试\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|10 豆\\|.*"));
        assertTrue(shown, shown.contains("新员工入职奖励|") && !shown.contains("周末香山登山"));

        // Row 1 holds the income and spending tabs, so the spending tab is clicked there. The
        // regex then requires the spending row at #2 and exactly one more row, the footer, at the
        // end.
        row(w, 1).findViewById(R.id.tab_cost).performClick();
        shown = rows(w);
        assertTrue(shown, shown.matches("(?s).*\n#2 参加活动：周末香山登山\\|[-0-9: ]+\\|20 豆\\|\n#3 [^\n]*\n$"));

        tap(wallet, R.id.help);
        Activity help = next(wallet);
        assertEquals("钱包帮助", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertTrue(page(help).contains("<h3>知了币说明</h3>"));

        // pulled down while the network is gone: the refresh header stops with the error
        serverGone();
        FeedJobsTest.pull(w);
        assertTrue(w.isLoading());
        until("the failed refresh", () -> !w.isLoading());
        assertEquals("网络错误，请稍后再试", toast());
    }

    @Test
    public void nicknameIsChangedInTheSettings() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        center(main);
        final SettingActivity setting = settings(main);
        ListView l = (ListView) setting.findViewById(R.id.content_list);
        int p = position(setting, SettingItemInfo.TYPE_EDIT_NICK_NAME);
        assertEquals("李娜", ((TextView) row(l, p).findViewById(R.id.text)).getText().toString());
        clickSetting(setting, SettingItemInfo.TYPE_EDIT_NICK_NAME);
        ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("娜娜");
        yes();
        assertEquals("娜娜", ((TextView) row(l, p).findViewById(R.id.text)).getText().toString());
        // Save only finishes the settings screen after the server accepts the change, so the toast
        // and the server's nickname are checked after the screen finishes.
        tap(setting, R.id.save);
        until("the change", () -> setting.isFinishing());
        assertEquals("修改成功", toast());
        assertEquals("娜娜", server("/v1/user/1").getJSONObject("user").getString("nickname"));
    }

    @Test
    public void settingsTakeANewAvatarFromTheCameraOrTheGalleryThroughTheCrop() throws Exception {
        galleryPicture("Camera", "IMG_1.jpg", Color.rgb(200, 60, 40));
        // A back-facing camera is registered with the shadow so that the picture screen can open a
        // camera at index 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity main = login(PHONE, PASSWORD);
        center(main);
        SettingActivity setting = settings(main);

        clickSetting(setting, SettingItemInfo.TYPE_EDIT_USER_ICON);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
        SelectPictureActivity camera = (SelectPictureActivity) next(setting);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.gallery_btn).getVisibility());
        TextureView preview = (TextureView) camera.findViewById(R.id.surfaceView);
        // Without a real display, no surface becomes available on its own. The preview's listener
        // is called directly with a 720×1280 texture.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        tap(camera, R.id.take_picture_btn);
        // The Camera object is read from the controller's private field so that its autofocus
        // callback can be fired with success, which lets the shot go ahead.
        Camera device = ReflectionHelpers.getField(camera.mCameraController, "mCamera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        backTo(setting, camera);
        Intent crop = shadowOf(setting).getNextStartedActivity(); // Robolectric's camera shoots an empty file: not cropped here
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is started with the temporary IMG_ORIGIN.jpg as its data, which ties the
        // camera path to the crop step.
        assertEquals(new File(FileUtil.getTempPath(setting), "IMG_ORIGIN.jpg").getPath(), crop.getData().getPath());

        clickSetting(setting, SettingItemInfo.TYPE_EDIT_USER_ICON);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        Activity gallery = next(setting);
        // The gallery is opened for a single choice, since an avatar is one picture.
        assertEquals(1, gallery.getIntent().getIntExtra(LocalImageChooseActivity.KEY_MAX_SELECT_NUM, 0));
        final ListView pictures = (ListView) gallery.findViewById(R.id.list_content);
        until("the pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 3);
        // Clicks the picture that galleryPicture() stored before login.
        row(pictures, 1).findViewById(R.id.relative_image1).performClick();
        tap(gallery, R.id.btn_finish);
        backTo(setting, gallery);
        final Activity cropper = next(setting);
        // The crop screen shows a dialog while it loads the picture; the frame is ready once that
        // dialog is no longer showing.
        until("the crop frame", () -> !ShadowDialog.getLatestDialog().isShowing());
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        until("the cropped picture", () -> cropper.isFinishing());
        backTo(setting, cropper);
        View icon = row((ListView) setting.findViewById(R.id.content_list), 1);
        assertEquals(View.INVISIBLE, icon.findViewById(R.id.icon).getVisibility()); // the cropped picture shows instead
        assertNotNull(((android.widget.ImageView) icon.findViewById(R.id.default_icon)).getDrawable());

        tap(setting, R.id.save);
        until("the upload", () -> setting.isFinishing());
        assertEquals("修改成功", toast());
        String avatar = server("/v1/user/1").getJSONObject("user").getString("avatar");
        assertTrue(avatar, avatar.startsWith(UrlConstant.SERVER + "/files/"));
        // The bytes the server now serves for the avatar must equal the local header_icon.jpg byte
        // for byte, so the upload sent exactly the cropped file.
        assertArrayEquals(Files.readAllBytes(new File(FileUtil.getTempPath(setting), "header_icon.jpg").toPath()), bytes(avatar));
        // The locally stored user info must also have taken the new avatar address.
        assertEquals(avatar, new UserInfoController(setting).getUserInfo().getAvatar());
    }

    @Test
    public void settingsSaveTagsPickedBeforeMeasuringAndClearingTheCacheCheckingTheVersionTryingWeiboAndAboutUs() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        center(main);
        final SettingActivity setting = settings(main);
        final ListView sl = (ListView) setting.findViewById(R.id.content_list);
        // The cache row shows "正在计算…" until its size is measured, so the cache checks wait for a
        // real value first.
        until("the cache size", () -> !"正在计算…".equals(settingText(setting, SettingItemInfo.TYPE_CACHE)));
        ViewGroup tags = (ViewGroup) row(sl, position(setting, SettingItemInfo.TYPE_INTERSET)).findViewById(R.id.grid);
        // Tag index 4 is the one that, after saving, must read isSelect "1" at index 4 of the
        // server's tag list.
        assertEquals("美食\n", texts(tags.getChildAt(4)));
        assertEquals(View.INVISIBLE, tags.getChildAt(4).findViewById(R.id.icon).getVisibility());
        tags.getChildAt(4).performClick();
        // Gives the click's handler time to show the tick icon.
        pass(50);
        assertEquals(View.VISIBLE, tags.getChildAt(4).findViewById(R.id.icon).getVisibility());

        final String before = settingText(setting, SettingItemInfo.TYPE_CACHE);
        assertTrue(before, before.matches("\\d+\\.\\d\\d[KM]")); // the replies cached so far
        clickSetting(setting, SettingItemInfo.TYPE_CACHE);
        yes();
        // Both conditions are needed: the toast alone could come before the row's text is measured
        // again.
        until("the cache cleared", () -> "清除完成".equals(toast()) && !before.equals(settingText(setting, SettingItemInfo.TYPE_CACHE)));
        String after = settingText(setting, SettingItemInfo.TYPE_CACHE);
        // size() turns both texts into bytes. For example, "1.25K" becomes 1280, which a new value
        // of "0B" or "0.50K" (512) undercuts.
        assertTrue(after, after.equals("0B") || size(after) < size(before)); // "0B" unless the 15 s message check came in between

        clickSetting(setting, SettingItemInfo.TYPE_VERSION);
        until("the version", () -> "已是最新版本".equals(toast()));

        assertEquals("绑定", settingText(setting, SettingItemInfo.TYPE_SINA));
        clickSetting(setting, SettingItemInfo.TYPE_SINA); // the sign-in stand-in signs in nothing and reports an error
        pass(100);
        assertEquals("绑定", settingText(setting, SettingItemInfo.TYPE_SINA));

        clickSetting(setting, SettingItemInfo.TYPE_ABOUT_US);
        Activity about = next(setting);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertTrue(page(about).contains("联系电话：010-12345678"));

        row(sl, 0);
        tap(setting, R.id.save);
        assertTrue(setting.isFinishing());
        // The tags are sent only on save, after the screen finishes, so the server is polled until
        // tag 4 is selected.
        until("the tags saved", () -> "1".equals(server("/v1/tags").getJSONArray("tags").getJSONObject(4).getString("isSelect")));
    }

    @Test
    public void logoutClosesTheOpenScreensAndForgetsTheUser() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        center(main);
        SettingActivity setting = settings(main);
        clickSetting(setting, SettingItemInfo.TYPE_LOGOUT);
        // The logout must be confirmed in a dialog before anything is forgotten.
        assertEquals("确定退出登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing()); // the "logout" broadcast
        assertFalse(new UserInfoController(main).isUserLogin());
        Activity cover = next(setting);
        assertEquals(CoverActivity.class, cover.getClass());
        // The cover screen moves on to login only after time passes, so the clock runs 2.5 s
        // before the next screen is read.
        pass(2500);
        assertEquals(LoginActivity.class, next(cover).getClass());
    }

    @Test
    public void passwordIsChangedWithTheOldOneAndTheUserLogsInAgain() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        center(main);
        SettingActivity setting = settings(main);
        clickSetting(setting, SettingItemInfo.TYPE_MODEFY_PASSWORD);
        final Activity pw = next(setting);
        type(pw, R.id.old_password, PASSWORD);
        type(pw, R.id.new_password, "654321");
        type(pw, R.id.new_password_again, "654321");
        tap(pw, R.id.save);
        until("the change", () -> pw.isFinishing());
        assertEquals("修改成功", toast());
        // A successful change logs the user out, closing the main and settings screens as well.
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertFalse(new UserInfoController(pw).isUserLogin());
        assertEquals(CoverActivity.class, next(pw).getClass());

        // Logging in again with the new password reaches the main screen, so the server stored it.
        assertEquals(MainActivity.class, login(PHONE, "654321").getClass());
    }

    @Test
    public void draftsSavedFromThePublishScreenAreListedReopenedAndDeleted() throws Exception {
        MainActivity main = (MainActivity) login(PHONE, PASSWORD);
        tap(main, R.id.add_btn);
        main.mPublishPopupwindow.getContentView().findViewById(R.id.write_word).performClick();
        final PublishContentActivity p = (PublishContentActivity) next(main);
        until("the tags", () -> p.tags != null);
        type(p, R.id.edit_title, "周五读书会");
        tap(p, R.id.icon_tag);
        pickTag("团队活动");
        tap(p, R.id.send_btn);
        // A title and tag without content are refused with a toast, and the refusal offers to keep
        // the input as a draft.
        until("the refusal", () -> "是否保存为草稿？".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("内容不能为空", toast());
        yes();
        // drafts() counts only folders whose info file is written, so this waits until the draft
        // is fully saved.
        until("the draft", () -> drafts(p) == 1);

        center(main);
        SettingActivity setting = settings(main);
        clickSetting(setting, SettingItemInfo.TYPE_DRAFT);
        Activity drafts = next(setting);
        final ListView dl = (ListView) drafts.findViewById(R.id.content_list);
        assertEquals(1, dl.getAdapter().getCount());
        long saved = DraftController.getAllDraft(drafts).get(0).time;
        // A row shows the title and the save time as "yyyy-MM-dd HH:mm", read back from the stored
        // draft so the test is independent of the clock.
        assertEquals("标题：周五读书会\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(saved)) + "\n", texts(row(dl, 0)));

        dl.performItemClick(row(dl, 0), 0, 0);
        final PublishContentActivity again = (PublishContentActivity) next(drafts);
        assertEquals("周五读书会", ((TextView) again.findViewById(R.id.edit_title)).getText().toString());
        until("the draft's tags", () -> texts(again.findViewById(R.id.tags_container)).equals("团队活动\n"));
        tap(again, R.id.back_btn);
        assertEquals(1, drafts(drafts)); // left unsent, it stays a draft

        // The long-click listener is called directly with the first row, which asks for
        // confirmation before deleting.
        dl.getOnItemLongClickListener().onItemLongClick(dl, row(dl, 0), 0, 0);
        assertEquals("确定删除吗？", message(ShadowAlertDialog.getLatestAlertDialog()));
        yes();
        assertEquals(0, dl.getAdapter().getCount());
        assertEquals(0, drafts(drafts));
        clickSetting(setting, SettingItemInfo.TYPE_DRAFT);
        next(setting);
        // Once the draft box is empty, opening it only shows a toast.
        assertEquals("草稿箱是空的", toast());

        // a text draft's row, reused for a picture draft, shows its icon again
        TaskInfo text = new TaskInfo();
        // Type 3 is a text draft with no picture, and type 1 a picture draft with one picture
        // file. The times 1 and 2 only keep the two drafts apart.
        text.type = 3;
        text.time = 1;
        TaskInfo pictures = new TaskInfo();
        pictures.type = 1;
        pictures.time = 2;
        File picture = new File(setting.getCacheDir(), "draft.jpg");
        Files.write(picture.toPath(), new byte[] {1});
        pictures.picPaths = new ArrayList<String>(Arrays.asList(picture.getPath()));
        DraftController.addDraft(setting, text);
        DraftController.addDraft(setting, pictures);
        clickSetting(setting, SettingItemInfo.TYPE_DRAFT);
        DraftActivity two = (DraftActivity) next(setting);
        ListView rows = (ListView) two.findViewById(R.id.content_list);
        // The order of the drafts is not fixed by the test, so the text draft's row is found by
        // its type.
        int textRow = two.mDraftInfos.get(0).type == 3 ? 0 : 1;
        // A view built fresh for the text draft hides its image.
        View recycled = rows.getAdapter().getView(textRow, null, rows);
        assertEquals(View.GONE, recycled.findViewById(R.id.image).getVisibility());
        // The same view, handed back as convertView for the picture draft, must show the image
        // again, so binding resets the visibility in both directions.
        recycled = rows.getAdapter().getView(1 - textRow, recycled, rows);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.image).getVisibility());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aDraftSavedInTheAfternoonShowsItsHourOfTheDay() throws Exception {
        TaskInfo draft = new TaskInfo();
        draft.type = 3;
        draft.title = "下午茶";
        // A 15:30 time checks that the row uses the 24-hour "HH" pattern and not a 12-hour one,
        // which would print 03:30.
        draft.time = new GregorianCalendar(2024, Calendar.MAY, 17, 15, 30).getTimeInMillis();
        DraftController.addDraft(RuntimeEnvironment.getApplication(), draft);
        // The activity is started straight away, with no login needed, because drafts are read
        // from local storage.
        ListView dl = (ListView) start(DraftActivity.class).findViewById(R.id.content_list);
        assertEquals("标题：下午茶\n2024-05-17 15:30\n", texts(row(dl, 0)));
    }

    @Test
    public void aColleaguesProfileShowsTheirHeaderCallsThemAndCollectsInsteadOfDeleting() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        tap(main, R.id.tab2);
        final XListView feed = list(main);
        until("the feed", () -> feed.getAdapter().getCount() > 3 && !feed.isLoading());
        // Clicking the author's icon on that colleague's feed row opens their profile.
        row(feed, position(feed, "张伟|")).findViewById(R.id.user_icon_area).performClick();
        Activity mate = next(main);
        final XListView l = list(mate);
        until("the colleague's profile", () -> l.getAdapter().getCount() > 3 && !l.isLoading());
        // A colleague's header shows only the post count, and not the four clickable counts of
        // one's own profile.
        assertTrue(rows(l), rows(l).contains("\n#1 张伟|总经理办公室|发布 4|\n"));
        assertEquals(View.VISIBLE, mate.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.INVISIBLE, mate.findViewById(R.id.left_text).getVisibility());

        // On a colleague's profile, the settings button becomes a call button that dials their
        // number.
        tap(mate, R.id.setting_or_calling);
        Intent call = shadowOf(mate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());

        // Row 3 is one of the colleague's posts, so the button collects it. The viewer's favourite
        // count rises to 3 and the owner's post count stays 4.
        row(l, 3).findViewById(R.id.star_or_delete).performClick();
        until("the favourite", () -> "3".equals(server("/v1/user/1").getString("favoritePostCount")));
        assertEquals("4", server("/v1/user/3").getString("postCount"));
    }

    @Test
    public void profileAndWalletLoadPagesUntilTheLastOne() throws Exception {
        final Activity main = login(LIU_YANG, PASSWORD);
        UserInfoController user = new UserInfoController(main);
        // The posts are sent as user 4 with that user's session. The tasks run asynchronously, so
        // the loop does not wait for them.
        for (int i = 1; i <= 8; i++) { // 3 posts of his own and 8 more: two pages
            HashMap<String, String> params = ParamsUtil.getBasicParams(main);
            params.put("userId", "4");
            params.put("sess", user.getSess());
            params.put("listType", "3");
            params.put("content", "食堂每日菜单第" + i + "期");
            params.put("tagIds", "5");
            SendPostTask task = new SendPostTask(main);
            task.setPostUrl(UrlConstant.LIVE_URL);
            task.setParams(params);
            task.execute();
        }
        until("the posts", () -> "11".equals(server("/v1/user/4").getString("postCount")));

        final XListView l = center(main);
        // The first page holds 10 of the 11 posts. The footer then offers more, and after loading
        // the one remaining post it reports the end.
        assertEquals(10, posts(l));
        assertEquals("查看更多\n", loadMore(l));
        until("the next page", () -> posts(l) == 11 && !l.isLoading());
        assertEquals("没有更多了\n", texts(row(l, l.getAdapter().getCount() - 1)));

        tap(main, R.id.left_text);
        Activity wallet = next(main);
        final XListView w = list(wallet);
        until("the wallet", () -> w.getAdapter().getCount() > 3 && !w.isLoading());
        assertTrue(rows(w), rows(w).contains("\n#1 100 豆|获得记录|消费记录|\n#2 新员工入职奖励|"));
        assertEquals(5 + 3, w.getAdapter().getCount()); // the income of the 10 newest records: 100 and four times 5
        assertEquals("查看更多\n", loadMore(w));
        until("the next page", () -> rows(w).contains("推荐新员工奖励|"));
        // The second page adds one more income row, 6 in all, and the footer then reports the end.
        assertEquals(6 + 3, w.getAdapter().getCount());
        assertEquals("没有更多了\n", texts(row(w, w.getAdapter().getCount() - 1)));
    }

    @Test
    public void passwordFieldsAreCheckedBeforeSendingAndTheServersRefusalIsShown() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        center(main);
        SettingActivity setting = settings(main);
        clickSetting(setting, SettingItemInfo.TYPE_MODEFY_PASSWORD);
        Activity pw = next(setting);
        tap(pw, R.id.save);
        // The checks run in field order and each stops the send with its own toast, so one field
        // is filled per tap.
        assertEquals("请输入原密码", toast());
        type(pw, R.id.old_password, "111111");
        tap(pw, R.id.save);
        assertEquals("请输入新密码", toast());
        type(pw, R.id.new_password, "654321");
        tap(pw, R.id.save);
        assertEquals("请再次输入新密码", toast());
        type(pw, R.id.new_password_again, "654320");
        tap(pw, R.id.save);
        assertEquals("两次输入的新密码不一致", toast());

        type(pw, R.id.new_password_again, "654321");
        tap(pw, R.id.save);
        // Only a wrong old password reaches the server, and its refusal leaves the screen open and
        // the user logged in.
        until("the refusal", () -> "原密码错误".equals(toast()));
        assertFalse(pw.isFinishing());
        assertTrue(new UserInfoController(pw).isUserLogin());
    }

    // ---------------------------------------------------------------- steps

    static XListView list(Activity a) {
        return (XListView) a.findViewById(R.id.content_list);
    }

    /** Taps the "mine" tab and waits for the profile. */
    static XListView center(Activity main) throws Exception {
        // The profile is the third tab. Waiting for more than 3 rows means at least one post is
        // there beside the two headers and the footer.
        tap(main, R.id.tab3);
        final XListView l = list(main);
        until("the profile", () -> l.getAdapter() != null && l.getAdapter().getCount() > 3 && !l.isLoading());
        return l;
    }

    /** Taps one of the four counts of one's own profile header and waits for that list. */
    static void tab(final XListView l, int area) throws Exception {
        // Row 1 is the profile header, which holds the count areas.
        row(l, 1).findViewById(area).performClick();
        until("the list of " + area, () -> !l.isLoading());
    }

    /** Rows of posts or activities of the profile (without the list's header, profile header, footer). */
    static int posts(ListView l) {
        // Subtracts the list's header, the profile header and the footer. For example, an adapter
        // count of 7 gives 4 posts.
        return l.getAdapter().getCount() - 3;
    }

    /** Taps the "more" footer of the list; returns what it showed. */
    static String loadMore(XListView l) {
        // The footer is the last adapter position. Its text is read before the click, because the
        // click changes it to a loading state.
        View footer = row(l, l.getAdapter().getCount() - 1);
        String shown = texts(footer);
        footer.performClick();
        return shown;
    }

    /** Bytes of a size the cache row shows ("0B", "1.25K", "2.50M"). */
    static double size(String shown) {
        // Drops the one-letter unit and scales by 1024 per step. For example, "2.50M" gives 2.5 ×
        // 1024 × 1024 = 2621440, and "0B" gives 0.
        double n = Double.parseDouble(shown.substring(0, shown.length() - 1));
        return shown.endsWith("M") ? n * 1024 * 1024 : shown.endsWith("K") ? n * 1024 : n;
    }

    /** The settings from one's own profile, once the list is filled. */
    static SettingActivity settings(Activity main) throws Exception {
        tap(main, R.id.setting_or_calling);
        final SettingActivity setting = (SettingActivity) next(main);
        final ListView l = (ListView) setting.findViewById(R.id.content_list);
        // More than 5 rows means the settings items have been built into the list.
        until("the settings", () -> l.getAdapter().getCount() > 5);
        return setting;
    }

    /**
     * The index into mItems is used as the list position, which holds while the settings list has
     * no header rows. A missing type fails the test.
     */
    static int position(SettingActivity setting, int type) {
        for (int i = 0; i < setting.mItems.size(); i++) {
            if (setting.mItems.get(i).type == type) {
                return i;
            }
        }
        throw new AssertionError("no setting of type " + type);
    }

    /** What the settings row of this type shows on its right. */
    static String settingText(SettingActivity setting, int type) {
        ListView l = (ListView) setting.findViewById(R.id.content_list);
        return ((TextView) row(l, position(setting, type)).findViewById(R.id.text2)).getText().toString();
    }

    static void clickSetting(SettingActivity setting, int type) {
        ListView l = (ListView) setting.findViewById(R.id.content_list);
        int position = position(setting, type);
        // The row's view is passed so that the click listener sees the view as a real tap would
        // supply it. The pass lets any dialog or screen appear.
        l.performItemClick(row(l, position), position, 0);
        pass(50);
    }

    /** The list position of the first row whose texts start so (rows' texts joined by "|"). */
    static int position(ListView l, String start) {
        ListAdapter ad = l.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each row is built fresh with getView(i, null, l), so rows scrolled out of view are
            // found too. Newlines become "|" to match the start text.
            if (texts(ad.getView(i, null, l)).replace('\n', '|').startsWith(start)) {
                return i;
            }
        }
        throw new AssertionError("no row " + start + " in\n" + rows(l));
    }

    /** The texts of every row of the list, as its adapter binds them ("#position text|text|"). */
    static String rows(ListView l) {
        StringBuilder sb = new StringBuilder();
        ListAdapter ad = l.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each line reads "#position text|text|". Rows are bound anew rather than taken from
            // the screen, so the whole list is covered.
            sb.append("#").append(i).append(' ').append(texts(ad.getView(i, null, l)).replace('\n', '|')).append('\n');
        }
        return sb.toString();
    }

    /** Scrolls the row at this list position into view and returns it. */
    static View row(ListView l, int position) {
        // setSelection only takes effect after layout, hence the pass. Children are indexed from
        // the first visible row, so if position 12 is shown first, child 0 is returned.
        l.setSelection(position);
        pass(50);
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    /** The network goes: the server stops (the next test's setup starts another). */
    static void serverGone() throws Exception {
        // The server field's stop method is found by reflection, so its class need not be known
        // here. The system property is removed along with it.
        server.getClass().getMethod("stop").invoke(server);
        System.getProperties().remove("hitbeans.stubserver");
    }

    /** Answers the latest dialog with its positive button. */
    static void yes() {
        // The pass lets the button's handler and whatever it starts run before the test reads the
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(50);
    }

    static String message(AlertDialog d) {
        // Returns null both when no dialog has been shown and when the dialog has no message, so
        // until() can poll safely before the dialog appears.
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? null : m.toString();
    }

    /** Ticks the named tag in the open tag dialog of the publish screen, then its OK button. */
    static void pickTag(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.grid);
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (texts(a.getView(i, null, grid)).equals(name + "\n")) {
                // Clicks every item whose text matches exactly; an item's texts end with "\n", as
                // texts() joins them.
                grid.performItemClick(null, i, 0);
            }
        }
        d.findViewById(R.id.btn_ok).performClick();
        pass(50);
    }

    /** How many drafts the device holds: the draft folders with their info file written. */
    static int drafts(Context context) {
        int n = 0;
        // A draft counts only once its draft_info file exists inside its folder.
        for (File dir : new File(FileUtil.getDraftPath(context)).listFiles()) {
            n += new File(dir, "draft_info").exists() ? 1 : 0;
        }
        return n;
    }

    /** Hands the finished child's result back to the screen that started it, as Android does. */
    static void backTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent stands for the request, and its result code and data are
        // delivered to the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        pass(50);
    }

    /** The html a web screen (about us, wallet help) was given, once its reply came. */
    static String page(Activity a) throws Exception {
        final WebView web = (WebView) a.findViewById(R.id.webview);
        // The page arrives asynchronously, so this waits until loadDataWithBaseURL has been called
        // and then returns its data.
        until("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A JPEG taken earlier with the device's camera app: on its storage and in its MediaStore. */
    static void galleryPicture(String folder, String name, int color) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // RELATIVE_PATH places the picture under DCIM/<folder>/. The DATA column then gives the
        // file path the media store assigned.
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + folder + "/");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        File file;
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The media store row alone creates no file, so the folder is created and a 960×720 JPEG
        // in the given color is written at quality 90.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }


    /** What the stub server now answers to a GET of this path for the logged-in user (its data). */
    static JSONObject server(String path) throws Exception {
        UserInfoController user = new UserInfoController(RuntimeEnvironment.getApplication());
        // The query string starts with "&" if the path already has one, and with "?" otherwise.
        // For example, "/v1/user/3" becomes "/v1/user/3?userId=<id>&sess=<sess>". The reply's
        // "data" object is returned.
        URL url = new URL(UrlConstant.SERVER + path + (path.contains("?") ? "&" : "?")
                + "userId=" + user.getUserInfo().getUserId() + "&sess=" + user.getSess());
        return JSON.parseObject(new String(bytes(url.toString()), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    static byte[] bytes(String url) throws Exception {
        // Reads the whole reply body, for both JSON replies and uploaded files.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
