/*
 * Drives whole publishing flows on Robolectric, from login through the publish screens to the stub
 * server, then checks what the server holds. The step helpers tap through screens, wait on replies
 * with waitFor, and use back() to hand a finished screen's result to its parent. Nested screens
 * must be unwound child first. The device helpers put pictures into MediaStore and video length
 * and frames into the shadow metadata retriever before a screen reads them. The server helpers
 * read the server's post list, newest first, to see what arrived.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FileUtil;
import com.misafen.hitbeans.view.SelectTagDialog;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;


/**
 * Publishing from the main screen's publish button: a text post with tags or departments, a post
 * with pictures through the filter and watermark steps, a draft sent later, a recorded video.
 */
public class PublishJobsTest extends AppTestCase {

    static final String ADD_CHAN_PHONE = "13800000003";

    // ---------------------------------------------------------------- jobs

    @Test
    public void textPostWithATagIsPublishedAndShownInTheFeed() throws Exception {
        MainActivity main = loginFromTheCover(PHONE);
        Activity p = publish(main, R.id.write_word);
        // The header of the publish screen shows the logged-in account's name.
        assertEquals("李娜", ((TextView) p.findViewById(R.id.title)).getText().toString());
        type(p, R.id.edit_title, "周五技术沙龙");
        type(p, R.id.edit_content, "本周五下午三点在三楼会议室分享缓存设计");
        tap(p, R.id.icon_tag);
        pickTags("技术分享");
        // The chosen tag now appears in the screen's tag row, ending in a newline as texts() joins
        // it.
        assertEquals("技术分享\n", texts(p.findViewById(R.id.tags_container)));

        send(p);
        assertEquals("发送成功", toast());
        assertTrue(p.isFinishing());
        // Read from the server, not the screen, so the check covers what was actually sent.
        JSONObject post = latestPost();
        assertEquals("周五技术沙龙", post.getString("title"));
        assertEquals("3", post.getString("listType"));
        assertEquals("技术分享", post.getJSONArray("tags").getJSONObject(0).getString("tagName"));

        tap(main, R.id.tab2);
        // The feed fills in after its own request, so this polls until the post's content shows
        // anywhere in the window.
        waitFor("the post in the feed", () -> {
            pass(100);
            return texts(main.getWindow().getDecorView()).contains("本周五下午三点在三楼会议室分享缓存设计");
        });
    }

    @Test
    public void picturesFromTheGalleryGoThroughFilterAndWatermarkAndAreUploaded() throws Exception {
        devicePicture("Camera", "IMG_0001.jpg", Color.RED, 960, 720);
        devicePicture("Screenshots", "S_0001.jpg", Color.BLUE, 480, 800);
        MainActivity main = loginFromTheCover(PHONE);
        Activity camera = publish(main, R.id.send_pic);
        Activity filter = pickFromGallery(camera, "Camera");
        // Picking from the gallery closes the camera screen, so the later results flow through the
        // filter and watermark screens alone.
        assertTrue(camera.isFinishing());
        Activity mark = filterAndWatermark(filter);
        Activity p = next(mark);
        assertEquals(PublishContentActivity.class, p.getClass());
        LinearLayout pics = (LinearLayout) p.findViewById(R.id.pics_container);
        assertEquals(2, pics.getChildCount()); // the picture and the add tile

        // A second picture through the add tile: the same steps, each handing its result back.
        pics.getChildAt(1).performClick();
        Activity camera2 = next(p);
        Activity filter2 = pickFromGallery(camera2, "Screenshots");
        Activity mark2 = filterAndWatermark(filter2);
        // The second round's results are handed back in reverse order, watermark to filter to
        // camera to the publish screen, because each screen only acts on its child's result.
        back(filter2, mark2);
        back(camera2, filter2);
        back(p, camera2);
        // Two picture tiles plus the add tile.
        assertEquals(3, pics.getChildCount());

        tap(p, R.id.icon_tag);
        pickTags("团队活动");
        type(p, R.id.edit_content, "团建照片");
        send(p);
        assertEquals("发送成功", toast());
        JSONArray media = latestPost().getJSONArray("media");
        assertEquals(2, media.size());
        // The 960×720 picture arrives scaled by three quarters to 720×540, keeping its 4:3 ratio.
        // The 480×800 one arrives at its own size.
        assertEquals(Arrays.asList(720, 540), Arrays.asList(media.getJSONObject(0).getInteger("w"), media.getJSONObject(0).getInteger("h")));
        assertEquals(Arrays.asList(480, 800), Arrays.asList(media.getJSONObject(1).getInteger("w"), media.getJSONObject(1).getInteger("h")));
        byte[] jpeg = download(media.getJSONObject(0).getString("url"));
        // FF D8 is the JPEG start-of-image marker, so the uploaded file is a real JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void aFailedPostIsKeptAsADraftAndSentLaterFromTheDraftBox() throws Exception {
        MainActivity main = loginFromTheCover(PHONE);
        Activity p = publish(main, R.id.write_word);
        type(p, R.id.edit_title, "下周聚餐地点");
        tap(p, R.id.icon_tag);
        pickTags("团队活动");
        send(p); // no content: the server refuses it
        // The refusal toast comes first, then the question whether to keep a draft.
        assertEquals("内容不能为空", toast());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存为草稿？", shadowOf(ask).getMessage().toString());
        // Choosing yes closes the screen and writes the draft in the background, hence the wait
        // for the folder count.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        waitFor("the draft", () -> drafts(p) == 1);

        tap(main, R.id.tab3);
        // The button on my page exists only once that tab has built its view.
        waitFor("my page", () -> main.findViewById(R.id.setting_or_calling) != null);
        tap(main, R.id.setting_or_calling);
        Activity settings = next(main);
        final ListView items = (ListView) settings.findViewById(R.id.content_list);
        waitFor("the settings", () -> items.getAdapter().getCount() > 0); // after the tags reply
        clickRow(items, "草稿箱");
        Activity drafts = next(settings);
        ListView list = (ListView) drafts.findViewById(R.id.content_list);
        // Each draft row starts with its title.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("标题：下周聚餐地点\n"));
        clickRow(list, "标题：下周聚餐地点");
        Activity again = next(drafts);
        assertEquals("下周聚餐地点", ((TextView) again.findViewById(R.id.edit_title)).getText().toString());
        // The draft's tags load back asynchronously, so this waits for them before sending.
        waitFor("the tags", () -> texts(again.findViewById(R.id.tags_container)).equals("团队活动\n"));

        type(again, R.id.edit_content, "公司旁边新开的火锅店怎么样？");
        send(again);
        assertEquals("发送成功", toast());
        assertEquals("公司旁边新开的火锅店怎么样？", latestPost().getString("content"));
        // A successful send from a draft removes the draft's folder info.
        waitFor("the draft to go", () -> drafts(again) == 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover screen shows its frames by file URI
    public void recordedVideoWithAChosenCoverIsUploaded() throws Exception {
        MainActivity main = loginFromTheCover(PHONE);
        CaptureVideoActivity rec = (CaptureVideoActivity) publish(main, R.id.send_video);
        SurfaceView surface = (SurfaceView) rec.findViewById(R.id.surfaceview);
        // The shadow's fake holder never creates a surface by itself, so each registered callback
        // is told directly, as when the preview becomes ready.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        tap(rec, R.id.ok_btn); // nothing recorded yet
        // OK before any recording starts no screen.
        assertNull(shadowOf(rec).peekNextStartedActivity());

        tap(rec, R.id.capture_video_btn);
        assertTrue(rec.isRecording);
        // The path the recorder writes to is where the sample video is planted, so the cover
        // screen reads this file.
        String out = shadowOf(rec.mMediaRecorder).getOutputPath();
        byte[] video = download(UrlConstant.SERVER + "/img/sample.mp4");
        // Eight frames give a length of 8 × 250 = 2000 ms, with frames at 0.25 s through 2 s.
        deviceRecords(out, video, 8);
        pass(9000);
        // Still recording after this much time has passed; the loop below waits until it stops
        // without a tap.
        assertTrue(rec.isRecording);
        waitFor("the longest a video may be", () -> {
            pass(100);
            return !rec.isRecording; // stopped by itself
        });
        ProgressBar progress = (ProgressBar) rec.findViewById(R.id.progress);
        // When recording stops by itself, the progress bar is full.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals("已到最长录制时间", toast());
        tap(rec, R.id.ok_btn);

        CaptureVideoSelectCoverActivity cover = (CaptureVideoSelectCoverActivity) next(rec);
        waitFor("the frames", () -> cover.mImageAdapter != null);
        // Child 0 of the horizontal list is the row that holds the frame views.
        ViewGroup frames = (ViewGroup) ((HListView) cover.findViewById(R.id.cover_list)).getChildAt(0);
        // One view per frame planted by deviceRecords.
        assertEquals(8, frames.getChildCount());
        frames.getChildAt(2).performClick();
        // The chosen frame's file bytes are kept to compare with the uploaded cover.
        byte[] chosen = Files.readAllBytes(cover.mImageAdapter.getFileByPosition(2).toPath());
        tap(cover, R.id.ok_btn);

        Activity p = next(cover);
        // Wait for the tags, as publish() does, because this screen was reached through the cover
        // screen.
        waitFor("the tags", () -> ((PublishContentActivity) p).tags != null);
        // A video post shows the play icon over its cover.
        assertEquals(View.VISIBLE, p.findViewById(R.id.image_play).getVisibility());
        tap(p, R.id.icon_tag);
        pickTags("美食");
        type(p, R.id.edit_content, "食堂午餐新菜");
        send(p);
        assertEquals("发送成功", toast());
        JSONObject m = latestPost().getJSONArray("media").getJSONObject(0);
        assertEquals("3", m.getString("action"));
        // The target is the video itself; the url is the chosen cover frame.
        assertArrayEquals(video, download(m.getString("target")));
        assertArrayEquals(chosen, download(m.getString("url")));

        // a video shorter than one frame step has no frames: the screen stays open, OK takes none
        File shortVideo = new File(p.getCacheDir(), "short.mp4");
        // Zero frames write a length of "0" and no frame bitmaps.
        deviceRecords(shortVideo.getPath(), video, 0);
        // Started directly with the path extra instead of through recording.
        CaptureVideoSelectCoverActivity none = start(CaptureVideoSelectCoverActivity.class,
                new Intent().putExtra(CaptureVideoSelectCoverActivity.KEY_PATH, shortVideo.getPath()));
        waitFor("no frames", () -> none.mImageAdapter != null);
        assertEquals(0, none.mImageAdapter.getCount());
        tap(none, R.id.ok_btn);
        // With no frames, OK leaves the screen open.
        assertFalse(none.isFinishing());
    }

    // ---------------------------------------------------------------- rules and branches

    @Test
    public void aPostWithoutATagIsRefusedBeforeAnyRequest() throws Exception {
        MainActivity main = loginFromTheCover(PHONE);
        Activity p = publish(main, R.id.write_word);
        // A snapshot of the server's posts to compare after the refusal.
        String before = serverGet("/v1/posts");
        type(p, R.id.edit_content, "没有选标签的内容");
        tap(p, R.id.send_btn);
        assertEquals("请选择标签", toast());
        assertFalse(p.isFinishing());
        // The refusal opens the tag dialog for the user.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectTagDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pass(1000);
        // An unchanged list after time has passed shows no post request went out.
        assertEquals(before, serverGet("/v1/posts"));
    }

    @Test
    public void anOfficialPostNeedsADepartmentAndReachesOnlyTheChosenOnes() throws Exception {
        MainActivity main = loginFromTheCover(ADD_CHAN_PHONE);
        Activity p = publish(main, R.id.write_word);
        // This account's publish screen hides the area choice.
        assertEquals(View.GONE, p.findViewById(R.id.area_check).getVisibility());
        type(p, R.id.edit_content, "研发部下周二进行消防演练");
        tap(p, R.id.send_btn);
        assertEquals("请选择部门", toast());
        assertFalse(p.isFinishing());

        tap(p, R.id.edit_department);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the row whose label matches, wherever it is in the list.
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf("技术研发部"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("技术研发部", ((TextView) p.findViewById(R.id.edit_department)).getText().toString());
        send(p); // no tag needed: the company tag goes with it
        assertEquals("发送成功", toast());
        // Only the chosen department's feed gets the post; another department's feed does not.
        assertTrue(serverGet("/v1/posts?type=depa&departmentId=3").contains("研发部下周二进行消防演练"));
        assertFalse(serverGet("/v1/posts?type=depa&departmentId=4").contains("研发部下周二进行消防演练"));
        assertEquals("公司动态", latestPost().getJSONArray("tags").getJSONObject(0).getString("tagName"));
    }

    @Test
    public void anOfficialPostScreenOpensWithNoDepartmentsStoredAndOffersThemOnceStored() throws Exception {
        MainActivity main = (MainActivity) login(ADD_CHAN_PHONE, PASSWORD);
        // none stored: the login screen's reply with them comes after it closed
        main.getSharedPreferences("HitBeans_Departments_Prefrences", Context.MODE_PRIVATE).edit().clear().commit();
        Activity p = publish(main, R.id.write_word);
        tap(p, R.id.edit_department);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing stored, the department dialog has no items.
        assertEquals(0, shadowOf(d).getItems().length);
        press(d, AlertDialog.BUTTON_NEGATIVE);

        new DepartmentsController(p).load(p, null); // as the cover screen stores them
        // A fresh controller reads the stored content, so this polls until the load has saved it.
        waitFor("the departments", () -> new DepartmentsController(p).getDepartmentsContent() != null);
        // The dialog is built again on each tap, so it now lists the stored departments.
        tap(p, R.id.edit_department);
        d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf("技术研发部"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        type(p, R.id.edit_content, "研发部周五下午停电检修");
        send(p);
        assertEquals("发送成功", toast());
    }

    @Test
    public void theShutterTakesNothingWhereThePictureFileCannotBeMade() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SelectPictureActivity shoot = start(SelectPictureActivity.class);
        // the temp folder is gone and cannot be made again: a link to a place under a file
        File temp = new File(FileUtil.getTempPath(shoot));
        // The delete succeeds only if the folder existed and was empty.
        assertTrue(temp.delete());
        // The link points under a regular file, so no directory can be made at its target, and the
        // picture file cannot be created.
        Files.createSymbolicLink(temp.toPath(), new File(File.createTempFile("file", null), "Temp").toPath());
        TextureView preview = (TextureView) shoot.findViewById(R.id.surfaceView);
        // Calls the preview's listener directly, as when its surface becomes ready, so the screen
        // opens the camera.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        tap(shoot, R.id.take_picture_btn);
        assertNull(shadowOf(shoot).peekNextStartedActivity());
        assertFalse(shoot.isFinishing());
    }

    @Test
    public void aPictureTakenWithTheCameraGoesToTheFilterStep() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, so the screen has an orientation to apply to its
        // preview and picture.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = loginFromTheCover(PHONE);
        SelectPictureActivity shoot = (SelectPictureActivity) publish(main, R.id.send_pic);
        TextureView preview = (TextureView) shoot.findViewById(R.id.surfaceView);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Reads the camera the controller holds through reflection, to check its state and
        // parameters.
        Camera camera = ReflectionHelpers.getField(shoot.mCameraController, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        TextView flash = (TextView) shoot.findViewById(R.id.flash_mode);
        tap(shoot, R.id.flash_mode);
        // Each tap steps the flash through on, auto, off, and the label and camera parameters
        // follow.
        assertEquals("打开", flash.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        tap(shoot, R.id.flash_mode);
        assertEquals("自动", flash.getText().toString());
        tap(shoot, R.id.flash_mode);
        assertEquals("关闭", flash.getText().toString());

        tap(shoot, R.id.take_picture_btn);
        assertNull(shadowOf(shoot).peekNextStartedActivity()); // waits for the focus
        // A successful focus result lets the shot go ahead.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Intent filter = shadowOf(shoot).getNextStartedActivity();
        assertEquals(SelectPictureFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter screen gets the path of a picture file that was really written.
        assertTrue(new File(filter.getStringExtra(SelectPictureFilterActivity.KEY_PATH)).exists());
        assertTrue(shoot.isFinishing());
    }

    // ---------------------------------------------------------------- steps

    /** The app from its launcher: the cover, the login screen, then the main screen. */

    /** Taps the publish button of the main screen, then one choice of its popup. */
    static Activity publish(MainActivity main, int choice) throws Exception {
        // The tap on the add button creates the publish popup; the choice is clicked inside its
        // content view.
        tap(main, R.id.add_btn);
        assertNotNull(main.mPublishPopupwindow);
        main.mPublishPopupwindow.getContentView().findViewById(choice).performClick();
        final Activity screen = next(main);
        if (screen instanceof PublishContentActivity) {
            // The publish screen's tags fill in after it opens. Tag dialogs and sends need them,
            // so this waits until tags is no longer null.
            waitFor("the tags", () -> ((PublishContentActivity) screen).tags != null);
        }
        return screen;
    }

    /** Ticks the named tags in the open tag dialog, then its OK button. */
    static void pickTags(String... names) {
        // Works on whatever dialog opened last, so the tag icon must have been tapped just before.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.grid);
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (String name : names) {
            for (int i = 0; i < a.getCount(); i++) {
                // Each name is compared with a trailing newline, as texts() returns it. Every
                // matching row is clicked, and a name with no row is skipped silently.
                if (texts(a.getView(i, null, grid)).equals(name + "\n")) {
                    grid.performItemClick(null, i, 0);
                }
            }
        }
        // Only OK applies the ticked tags to the screen.
        d.findViewById(R.id.btn_ok).performClick();
        pass(100);
    }

    /** Taps publish and waits for SendPostTask's reply. */
    static void send(final Activity p) throws Exception {
        // The dialog open before the tap is remembered, so an old dialog is not mistaken for the
        // reply.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(p, R.id.send_btn);
        waitFor("the reply to the post", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Done when the screen closes on success, or a new alert dialog shows that is not a
            // ProgressDialog, such as the draft question after a refusal.
            return p.isFinishing() || d != before && !(d instanceof ProgressDialog);
        });
    }

    /** Album, the named folder, its first picture, done: the screen that opens after it. */
    static Activity pickFromGallery(Activity camera, String folder) throws Exception {
        tap(camera, R.id.gallery_btn);
        Activity gallery = next(camera);
        final ListView list = (ListView) gallery.findViewById(R.id.list_content);
        // The picture list fills in asynchronously, so this polls until its adapter is set.
        waitFor("the pictures", () -> {
            pass(100);
            return list.getAdapter() != null;
        });
        tap(gallery, R.id.text_to_gallery);
        Activity folders = next(gallery);
        // A folder row shows its name and its picture count; each folder here holds one picture.
        clickRow((ListView) folders.findViewById(R.id.list_content), folder + "\n1\n");
        back(gallery, folders);
        assertEquals(3, list.getAdapter().getCount()); // header, one row, footer
        // Position 1 is the only picture row; its first cell is the picture.
        list.getAdapter().getView(1, null, list).findViewById(R.id.relative_image1).performClick();
        // The counter shows one picked out of a limit of one.
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.text_select_number)).getText().toString());
        tap(gallery, R.id.btn_finish);
        // The gallery's result must reach the camera screen before it starts the filter screen,
        // which next(camera) returns.
        back(camera, gallery);
        return next(camera);
    }

    /** Picks a filter, goes on, picks the first watermark from the server and goes on. */
    static Activity filterAndWatermark(Activity filter) throws Exception {
        ViewGroup filters = (ViewGroup) ((HListView) filter.findViewById(R.id.fliter_list)).getChildAt(0);
        // Picks the filter at position 4 of the filter row.
        filters.getChildAt(4).performClick();
        tap(filter, R.id.next_btn);
        final AddWatermarkActivity mark = (AddWatermarkActivity) next(filter);
        ViewGroup marks = (ViewGroup) ((HListView) mark.findViewById(R.id.watermark_list)).getChildAt(0);
        // The watermark row lists the no-watermark tile and those the server offers.
        assertEquals("无\n无水印\n公司标志\n节日快乐\n", texts(marks));
        marks.getChildAt(1).performClick();
        // The watermark is drawn once its image arrives, so this polls until it shows.
        waitFor("the watermark", () -> {
            pass(100);
            return mark.mWatermark.isShow();
        });
        tap(mark, R.id.next_btn);
        // Returns the finished watermark screen, so the caller can take its next screen or hand
        // its result back.
        waitFor("the picture with its watermark", () -> mark.isFinishing());
        return mark;
    }

    /** Taps a button of a dialog; the dialog hands the click on through the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Running the main looper lets the posted click handler act before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list whose texts start with the given ones. */
    static void clickRow(ListView list, String start) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Only the first matching row is clicked. With no match the test fails with the wanted
            // start.
            if (texts(a.getView(i, null, list)).startsWith(start)) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + start);
    }

    /** Hands the finished child's result back to the screen that started it, as Android does. */
    static void back(Activity parent, Activity child) {
        // The child must already be finishing, or there is no result to hand back.
        assertTrue(child.isFinishing());
        // Uses the child's starting intent, so the parent matches the result to its request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- the device and the server

    /** A JPEG of one colour in the device's pictures, saved through MediaStore as a camera app does. */
    static void devicePicture(String folder, String name, int color, int w, int h) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folder);
        // MediaStore assigns the file path, so the DATA column is queried for where to write the
        // JPEG.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The parent folder may not exist yet on the device.
        new File(path).getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90 JPEG of one colour at the given size, so uploads can be checked by width
            // and height.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** What the device's recorder and media framework give for a video: its file, length and frames. */
    static void deviceRecords(String path, byte[] video, int frames) throws Exception {
        Files.write(new File(path).toPath(), video);
        // The length in milliseconds is frames × 250. Frame times are in microseconds at 250000 ×
        // i, so frame i sits at i quarter seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + frames * 250);
        for (int i = 1; i <= frames; i++) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Each frame gets a different red level, so frames differ from one another.
            b.eraseColor(Color.rgb(30 * i, 120, 200));
            ShadowMediaMetadataRetriever.addFrame(path, 250000L * i, b);
        }
    }

    /** How many drafts the device holds: the draft folders with their info file written. */
    static int drafts(Context context) {
        int n = 0;
        // Only draft folders whose draft_info file is written count. A folder without it is not
        // counted.
        for (File dir : new File(FileUtil.getDraftPath(context)).listFiles()) {
            n += new File(dir, "draft_info").exists() ? 1 : 0;
        }
        return n;
    }

    static byte[] download(String url) throws Exception {
        // Reads the whole response body into memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** What the stub server now answers for a GET of the path. */
    static String serverGet(String path) throws Exception {
        return new String(download(UrlConstant.SERVER + path), StandardCharsets.UTF_8);
    }

    /** The newest post the server holds. */
    static JSONObject latestPost() throws Exception {
        // The server lists posts newest first, so element 0 is the latest.
        return JSON.parseObject(serverGet("/v1/posts")).getJSONObject("data").getJSONArray("posts").getJSONObject(0);
    }
}
