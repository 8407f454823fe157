/*
 * Robolectric tests that drive the company activity screens with native graphics enabled. Each
 * test logs in, opens a screen through the search tab or starts it directly with an intent, and
 * waits with until for server replies before checking what the list rows and buttons show.
 * Server-held state, such as the coin balance, is read back through a direct wallet request. The
 * helpers at the end read adapters beneath the list's header and footer wrapper, find rows by the
 * tag bound to them, press dialog buttons, and pass results between activities through their
 * shadows. Some tests add activities first, and many compare against the data the server starts
 * with.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misafen.hitbeans.adapters.SunshineOnlineDetailAdapter;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.SearchItemInfo;
import com.misafen.hitbeans.fragments.ActivitySelectOptionFragment;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.WalletResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.task.ApacheHttpRequest;
import com.misafen.hitbeans.utils.FastJsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Company activities: the online and offline lists, an online activity and its posts, an offline
 * activity with joining by coins and check-in, joining an online activity with a post, and
 * creating an activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityJobsTest extends AppTestCase {

    /** How the screens show a time. */
    static final String DATE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";

    /** The join screen keeps what was picked in static fields; a fresh app starts without. */
    @Before
    public void nothingPicked() {
        // Static fields live as long as the test process, so they are cleared before each test;
        // otherwise a path left by an earlier test would be sent.
        JoinActivityActivity.pic_path = null;
        JoinActivityActivity.isVideo = false;
        JoinActivityActivity.pic_video_path = null;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void activityListsShowEachKindAndPageToTheEnd() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        addActivities(main, "2", 8); // 3 seeded + 8 = 11: two pages
        addActivities(main, "1", 10); // 1 seeded in 摄影天地 + 10
        ListView search = searchList(main);
        // The search row is found by the model bound as its tag, not by its position.
        tapRow(search, t -> t instanceof SearchItemInfo && ((SearchItemInfo) t).action == SearchItemInfo.ACTION_OFFLINE_ACTIVITY);
        SunshineActivity offline = (SunshineActivity) next(main);
        assertEquals(SunshineActivity.TYPE_OFFLINE, offline.type);
        final ListView list = fragmentList(offline.nSunshineOfflineFragment);
        // Pages hold ten rows, so eleven offline activities arrive as 10 and then 1.
        until("first page", () -> rowCount(list) == 10);
        // The last offline activity added heads the first page.
        assertTrue(listed(list).startsWith("周末活动7\n李娜 发起，0 人参加\n地点：远足营地7\n"));
        assertEquals("查看更多\n", footer(list));
        pass(400);
        footerView(list).performClick();
        // The footer click fetches the next page, which grows the list to 11; afterwards the
        // footer shows that there is no more.
        until("second page", () -> rowCount(list) == 11);
        assertTrue(listed(list).contains("年度篮球赛\n赵磊 发起，2 人参加\n地点：公司体育馆"));
        assertEquals("没有更多了\n", footer(list));

        // a forum's online list: only that forum's activities
        tapRow(search, t -> t instanceof SearchItemInfo && ((SearchItemInfo) t).action == SearchItemInfo.ACTION_ONLINE_ACTIVITY
                && "2".equals(((SearchItemInfo) t).mForumModel.getId()));
        // Only the online row of forum "2" matches; rows for other forums are skipped.
        SunshineActivity online = (SunshineActivity) next(main);
        final ListView onlineList = fragmentList(online.mSunshineOnlineFragment);
        until("online list", () -> rowCount(onlineList) == 10);
        assertTrue(texts(online.getWindow().getDecorView()).startsWith("返回\n线上活动\n摄影天地\n发起\n"));
        assertTrue(listed(onlineList).startsWith("周末活动9\n李娜 发起，0 人参加\n"));
        assertEquals("查看更多\n", footer(onlineList));
        pass(400);
        footerView(onlineList).performClick();
        until("online second page", () -> rowCount(onlineList) == 11);
        // Eleven online rows in forum 2: the ten added here plus the one already there, which
        // comes last.
        assertTrue(listed(onlineList).endsWith("周末活动0\n李娜 发起，0 人参加\n春季摄影大赛\n张伟 发起，2 人参加\n"));
        assertEquals("没有更多了\n", footer(onlineList));
    }

    @Test
    public void onlineActivityShowsItsPostsAndTakesLikeFavouriteCommentAndShare() throws Exception {
        SunshineOnlineDetailActivity detail = openOnlineActivity(PHONE);
        final ListView list = (ListView) detail.findViewById(R.id.content_list);
        // Row 0 of the inner adapter is the activity's own head with its sort tabs, so the count
        // of 3 is the head plus two posts.
        assertTrue(texts(inner(list).getView(0, null, list)).matches("主题：春季摄影大赛\n张伟 发起，2 人参加\n时间：" + DATE
                + "\n用镜头记录身边的春天，上传你的摄影作品参加评选。\n最新\n最热\n最赞\n"));
        assertEquals(3, inner(list).getCount());
        String posts = listed(list);
        assertTrue(posts, posts.indexOf("参赛作品：春日樱花") > 0 && posts.indexOf("参赛作品：城市夜景") > posts.indexOf("参赛作品：春日樱花"));
        assertEquals("我要参加", ((TextView) detail.findViewById(R.id.btn_join_in)).getText().toString());

        // grid mode: one row of pictures, back to the list
        inner(list).getView(0, null, list).findViewById(R.id.image_grid).performClick();
        // In grid mode both posts are gathered into one grid row, so the count becomes head plus
        // grid.
        assertEquals(2, inner(list).getCount());
        assertEquals(2, ((SunshineOnlineDetailAdapter.GridItemInfo) detail.items.get(1)).items.size());
        inner(list).getView(0, null, list).findViewById(R.id.image_list).performClick();
        assertTrue(detail.items.get(1) instanceof PostModel);

        // like and favourite the second post (城市夜景)
        View row = inner(list).getView(2, null, list);
        // Adapter row 2 is the second post, because row 0 is the head; posts index 1 below is the
        // same post.
        row.findViewById(R.id.like).performClick();
        row.findViewById(R.id.star_or_delete).performClick();
        final PostModel post = detail.mActivityDetailModel.getPosts().get(1);
        // The model changes only after the server answers, hence the wait.
        until("like and favourite", () -> post.isLike() && post.isFavorite());

        // share through the stand-in: it reports a cancel
        row.findViewById(R.id.forward).performClick();
        until("share", () -> "分享已取消".equals(toast()));

        // comment
        row.findViewById(R.id.reply).performClick();
        // The reply button opens the comment screen for that post.
        final CommentsActivity comments = (CommentsActivity) next(detail);
        type(comments, R.id.edit_content, "夜景拍得真好");
        tap(comments, R.id.btn_reply);
        final ListView commentList = (ListView) comments.findViewById(R.id.content_list);
        until("comment shown", () -> listed(commentList).contains("夜景拍得真好"));

        // the server holds all three
        final SunshineOnlineDetailActivity again = start(SunshineOnlineDetailActivity.class, detail.getIntent());
        // Started again with the same intent, so the data comes fresh from the server, showing
        // that the like, the favourite and the comment count were stored there.
        until("reload", () -> again.mActivityDetailModel != null);
        PostModel kept = again.mActivityDetailModel.getPosts().get(1);
        assertEquals("参赛作品：城市夜景", kept.getContent());
        assertTrue(kept.isLike() && kept.isFavorite());
        assertEquals("1", kept.getComment());
    }

    @Test
    public void offlineActivityIsJoinedWithCoinsThenCheckedIn() throws Exception {
        Activity main = login("13800000006", PASSWORD); // 赵磊
        SunshineActivity offline = openOfflineList(main);
        ListView list = fragmentList(offline.nSunshineOfflineFragment);
        // Offline rows carry their position as a boxed Integer tag; calling equals on the Integer
        // also copes with rows that have no tag.
        tapRow(list, t -> Integer.valueOf(0).equals(t)); // 周末香山登山, in two days
        final SunshineOfflineDetailActivity detail = (SunshineOfflineDetailActivity) next(offline);
        until("detail", () -> detail.mActivityDetailModel != null);
        ListView rows = (ListView) detail.findViewById(R.id.content_list);
        // The trailing (?s).* lets the remaining rows, across line breaks, match anything.
        assertTrue(listed(rows).matches("刘洋\n主题：周末香山登山\n开始时间：" + DATE + "\n结束时间：" + DATE
                + "\n地点：香山公园东门\n2 人报名，0 人已签到\n周六上午九点在香山公园东门集合，一起登山。\n(?s).*"));
        assertTrue(listed(rows).endsWith("李娜\n刘洋\n")); // not yet checked in
        assertEquals("我要参加", bottom(detail));
        // Balance before joining, kept to measure what the join takes.
        int held = coins(detail);

        // join: pick 家属 (10 coins) twice over
        tap(detail, R.id.btn_join_in);
        // Confirms the dialog shown by the join button, which opens the option panel.
        press(DialogInterface.BUTTON_POSITIVE);
        View options = optionFragment(detail).getView();
        assertEquals("选择参与方式\n成人\n-\n20\n+\n家属\n-\n10\n+\n确定\n", texts(options));
        ViewGroup rowsOfOptions = (ViewGroup) options.findViewById(R.id.linear_options);
        // Clicking row 1 selects the second option; its plus button raises the count to 2, and the
        // number shown is the total cost of 20.
        rowsOfOptions.getChildAt(1).performClick();
        rowsOfOptions.getChildAt(1).findViewById(R.id.image_add).performClick();
        assertTrue(texts(rowsOfOptions.getChildAt(1)).contains("家属\n-\n20\n+"));
        options.findViewById(R.id.text_option_ok).performClick();
        until("joined", () -> "已报名".equals(bottom(detail)));
        // The panel is removed once the join succeeds.
        assertNull(optionFragment(detail));
        assertTrue(listed(rows).contains("3 人报名，0 人已签到\n"));
        assertTrue(listed(rows).endsWith("李娜\n刘洋\n赵磊\n"));
        // Exactly the total shown, 2 x 10, is taken from the wallet.
        assertEquals(held - 20, coins(detail));

        // check in at the training that has begun
        tapRow(list, t -> Integer.valueOf(1).equals(t));
        // Row 1 is an activity that has already begun, so its button offers check-in instead of
        // joining.
        final SunshineOfflineDetailActivity training = (SunshineOfflineDetailActivity) next(offline);
        until("training", () -> "签到".equals(bottom(training)));
        final ListView trainingRows = (ListView) training.findViewById(R.id.content_list);
        assertTrue(listed(trainingRows).contains("3 人报名，1 人已签到\n"));
        tap(training, R.id.btn_join_in);
        until("checked in", () -> "已签到".equals(bottom(training)));
        assertTrue(listed(trainingRows).contains("3 人报名，2 人已签到\n"));
        assertTrue(listed(trainingRows).endsWith("李娜\n"));
    }

    @Test
    public void onlineActivityIsJoinedWithAPictureEntry() throws Exception {
        SunshineOnlineDetailActivity detail = openOnlineActivity(PHONE);
        final JoinActivityActivity join = openJoin(detail);
        assertEquals("李娜", ((TextView) join.findViewById(R.id.title)).getText().toString());
        // forum 摄影天地 has permission 1: entries are pictures, taken by the camera screen
        tap(join, R.id.image);
        // The tap starts the picture screen instead of taking a picture, so the test checks the
        // intent and sets the path itself.
        Intent camera = shadowOf(join).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(SelectPictureActivity.TYPE_JOIN_ACTIVITY, camera.getIntExtra("KEY_TYPE", -1));
        JoinActivityActivity.pic_path = picture(join); // as the watermark screen leaves it
        type(join, R.id.edit_title, "湖边晨光");
        type(join, R.id.edit_content, "早上七点的湖边");
        tap(join, R.id.send_btn);
        // The screen finishes only after the server accepts the entry.
        until("sent", () -> join.isFinishing());
        assertEquals("发送成功", toast());

        // Delivers the join screen's result to the detail screen, which then reloads.
        returnResult(detail, join);
        final PostModel[] first = new PostModel[1];
        // A one-element array lets the lambda keep the post it found, since lambdas capture only
        // effectively final locals.
        until("entry shown", () -> {
            first[0] = detail.mActivityDetailModel.getPosts().get(0);
            return "早上七点的湖边".equals(first[0].getContent());
        });
        assertEquals(3, detail.mActivityDetailModel.getPosts().size());
        // List type "1" with one media item is how the server reports a picture entry.
        assertEquals("1", first[0].getListType());
        assertEquals(1, first[0].getMedia().size());
        assertTrue(listed((ListView) detail.findViewById(R.id.content_list)).contains("早上七点的湖边"));
    }

    @Test
    public void offlineActivityIsCreatedAndShownInItsListAndOnTheProfile() throws Exception {
        Activity main = login("13800000005", PASSWORD); // 陈静, 财务部
        SunshineActivity offline = openOfflineList(main);
        final ListView list = fragmentList(offline.nSunshineOfflineFragment);
        // Three offline activities exist before this one is created.
        until("list", () -> rowCount(list) == 3);
        tap(offline, R.id.btn_publish_offline);
        PublishActivityActivity publish = (PublishActivityActivity) next(offline);
        assertEquals("发起线下活动", ((TextView) publish.findViewById(R.id.title)).getText().toString());
        // An end one day after the start gives valid times.
        fillOfflineActivity(publish, "羽毛球友谊赛", 1);
        awaitDepartments(publish);
        tap(publish, R.id.edit_department);
        // Picks the first department offered and confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("财务部", ((TextView) publish.findViewById(R.id.edit_department)).getText().toString());
        tap(publish, R.id.send_btn);
        until("sent", () -> publish.isFinishing());
        assertEquals("发送成功", toast());

        // back on the list, which reloads
        returnResult(offline, publish);
        // The list reloads after the result and shows four activities.
        until("in the list", () -> rowCount(list) == 4);
        assertTrue(listed(list).contains("羽毛球友谊赛\n陈静 发起，0 人参加\n地点：体育馆二楼\n"));

        // on the profile, under published activities
        tap(main, R.id.tab3);
        // The third tab holds the profile, whose list is read from the centre fragment.
        final ListView profile = (ListView) ((MainActivity) main).mCenterFragment.getView().findViewById(R.id.content_list);
        // Waits until the first row is the profile head that carries the published-activities
        // area.
        until("profile", () -> inner(profile).getCount() > 0 && inner(profile).getView(0, null, profile).findViewById(R.id.send_activity_area) != null);
        pass(400); // taps are ignored while the list still shows it is loading
        inner(profile).getView(0, null, profile).findViewById(R.id.send_activity_area).performClick();
        until("published activities", () -> listed(profile).contains("羽毛球友谊赛"));
    }

    // ---------------------------------------------------------------- rules and errors

    @Test
    public void joiningAnOfflineActivityNeedsAnOptionEnoughCoinsAndTime() throws Exception {
        login("13800000002", PASSWORD); // 王强
        // Opened directly by activity id instead of through the list.
        final SunshineOfflineDetailActivity detail = start(SunshineOfflineDetailActivity.class,
                new Intent().putExtra(SunshineOfflineDetailActivity.KEY_ACTVITY_ID, "4"));
        until("detail", () -> "我要参加".equals(bottom(detail)));
        tap(detail, R.id.btn_join_in);
        press(DialogInterface.BUTTON_POSITIVE);
        View options = optionFragment(detail).getView();
        ViewGroup rows = (ViewGroup) options.findViewById(R.id.linear_options);

        // nothing picked: refused before any request
        options.findViewById(R.id.text_option_ok).performClick();
        // The toast is checked at once, without waiting, and the panel stays open.
        assertEquals("请选择一项", toast());
        assertNotNull(optionFragment(detail));

        // the count never drops under 1; then 成人 (20 coins) as many times as costs more than is held
        rows.getChildAt(0).findViewById(R.id.image_sub).performClick();
        assertTrue(texts(rows.getChildAt(0)).contains("-\n20\n+"));
        rows.getChildAt(0).performClick();
        int held = coins(detail);
        // One more than the balance can pay for. For example, 95 coins gives 95 / 20 + 1 = 5
        // entries costing 100.
        int count = held / 20 + 1;
        // The loop starts at 1 because the row is already at a count of 1.
        for (int i = 1; i < count; i++) {
            rows.getChildAt(0).findViewById(R.id.image_add).performClick();
        }
        assertTrue(texts(rows.getChildAt(0)).contains("-\n" + count * 20 + "\n+"));
        options.findViewById(R.id.text_option_ok).performClick();
        until("refused", () -> "知了币余额不足".equals(toast()));
        assertEquals("我要参加", bottom(detail));
        // The refused join leaves the balance unchanged.
        assertEquals(held, coins(detail));

        // an activity that has ended takes no more joins
        final SunshineOfflineDetailActivity ended = start(SunshineOfflineDetailActivity.class,
                new Intent().putExtra(SunshineOfflineDetailActivity.KEY_ACTVITY_ID, "6"));
        // The ended activity's button text says it has ended.
        until("ended", () -> "活动已结束".equals(bottom(ended)));
        // Remembers the latest dialog; tapping the ended activity's button must not show a new
        // one.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        tap(ended, R.id.btn_join_in);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void joinScreenPicksMediaByPublishTypeAndShowsTheServersRefusal() throws Exception {
        login(PHONE, PASSWORD);
        // 读书会 (permission 0) opens with publish type 1: a popup to choose from
        final SunshineOnlineDetailActivity books = start(SunshineOnlineDetailActivity.class,
                new Intent().putExtra(SunshineOnlineDetailActivity.KEY_ACTVITY_ID, "2"));
        until("detail", () -> books.mActivityDetailModel != null);
        JoinActivityActivity join = openJoin(books);
        tap(join, R.id.image);
        // Publish type 1 opens a popup instead of starting another screen.
        assertNotNull(join.mPublishPopupwindow);
        assertNull(shadowOf(join).getNextStartedActivity());
        // Back closes the popup and clears the field, while the screen stays open.
        join.onBackPressed();
        assertNull(join.mPublishPopupwindow);

        // publish type 3: a video, taken by the video screen
        JoinActivityActivity video = start(JoinActivityActivity.class, new Intent(join.getIntent())
                .putExtra(JoinActivityActivity.KEY_ACTIVITY_PUBLISH_TYPE, 3));
        // A copy of the join screen is started with the publish type overridden to 3; its picture
        // area starts the video screen.
        tap(video, R.id.image);
        Intent capture = shadowOf(video).getNextStartedActivity();
        assertEquals(CaptureVideoActivity.class.getName(), capture.getComponent().getClassName());
        // The default is true, so a missing extra also fails the check.
        assertFalse(capture.getBooleanExtra("KEY_IS_NORMAL", true));

        // Balance before both sends.
        int held = coins(join);

        // an entry with neither text nor picture goes out as text and the server refuses it;
        // this activity has coin groups, so the option comes first
        tap(join, R.id.send_btn);
        // Sending first shows the option panel, and the first option is picked.
        View options = optionFragment(join).getView();
        ((ViewGroup) options.findViewById(R.id.linear_options)).getChildAt(0).performClick();
        options.findViewById(R.id.text_option_ok).performClick();
        until("refused", () -> "内容不能为空".equals(toast()));
        assertFalse(join.isFinishing());
        // The refused entry costs nothing.
        assertEquals(held, coins(join));

        // with text it is taken, and the coins are paid
        type(join, R.id.edit_content, "推荐《代码大全》");
        // The second send repeats the option step with the text filled in.
        tap(join, R.id.send_btn);
        options = optionFragment(join).getView();
        ((ViewGroup) options.findViewById(R.id.linear_options)).getChildAt(0).performClick();
        options.findViewById(R.id.text_option_ok).performClick();
        final JoinActivityActivity sent = join;
        until("sent", () -> sent.isFinishing());
        assertEquals(held - 5, coins(join)); // 普通参与
    }

    @Test
    public void creatingAnActivityRefusesMissingFieldsAndShowsTheServersError() throws Exception {
        login("13800000005", PASSWORD);
        SunshineActivity offline = start(SunshineActivity.class,
                new Intent().putExtra(SunshineActivity.KEY_ACTIVITY_TYPE, SunshineActivity.TYPE_OFFLINE));
        // none stored yet (the login screen may close before their reply), and their reply is slow to come
        offline.getSharedPreferences("HitBeans_Departments_Prefrences", Context.MODE_PRIVATE).edit().clear().commit();
        // Stopping Volley's queue holds back the departments reply, so the dialog opens with
        // nothing to pick. The queue is started again before sending.
        VolleyController.mQueue.stop();
        tap(offline, R.id.btn_publish_offline);
        final PublishActivityActivity publish = (PublishActivityActivity) next(offline);
        tap(publish, R.id.edit_department); // opened before they came: none to pick yet
        // No departments are offered yet.
        assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        press(DialogInterface.BUTTON_NEGATIVE);
        VolleyController.mQueue.start();
        tap(publish, R.id.send_btn);
        // Missing fields are refused in order, theme first and then content, each with a toast
        // shown at once.
        assertEquals("请输入活动主题", toast());
        type(publish, R.id.edit_title, "读书会");
        tap(publish, R.id.send_btn);
        assertEquals("请输入活动内容", toast());
        assertFalse(publish.isFinishing());

        // an end time before the start: the server refuses, the screen stays
        fillOfflineActivity(publish, "读书会", -1);
        awaitDepartments(publish);
        tap(publish, R.id.edit_department);
        // The neutral button picks every department, as the joined text shows.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("财务部,人力资源部,技术研发部,市场部,总经理办公室",
                ((TextView) publish.findViewById(R.id.edit_department)).getText().toString());
        tap(publish, R.id.send_btn);
        until("refused", () -> "结束时间必须晚于开始时间".equals(toast()));
        assertFalse(publish.isFinishing());

        // an online activity has neither address nor departments
        SunshineActivity forum = start(SunshineActivity.class, new Intent()
                .putExtra(SunshineActivity.KEY_ACTIVITY_TYPE, SunshineActivity.TYPE_ONLINE)
                .putExtra(SunshineActivity.KEY_ACTIVITY_FORUM_ID, "3"));
        // The online form is opened from a forum's screen.
        tap(forum, R.id.btn_publish_online);
        PublishActivityActivity online = (PublishActivityActivity) next(forum);
        assertEquals("发起线上活动", ((TextView) online.findViewById(R.id.title)).getText().toString());
        // The online form hides both the address and department fields.
        assertEquals(View.GONE, online.findViewById(R.id.edit_address).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.edit_department).getVisibility());
    }

    @Test
    public void optionPanelOfAnActivityWithoutCoinGroupsAsksForAChoice() throws Exception {
        FragmentActivity host = start(FragmentActivity.class);
        // An empty model has no coin groups and no option rows, yet confirming still asks for a
        // choice.
        ActivitySelectOptionFragment options = ActivitySelectOptionFragment.getInstance(new ActivityDetailModel());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, options).commit();
        // Lets the posted fragment commit run, so the panel's view exists.
        pass(0);
        options.getView().findViewById(R.id.text_option_ok).performClick();
        assertEquals("请选择一项", toast());
    }

    // ---------------------------------------------------------------- steps


    static ListView searchList(Activity main) throws Exception {
        tap(main, R.id.tab1);
        final ListView search = (ListView) ((MainActivity) main).mSearchFragment.getView().findViewById(R.id.content_list);
        // More than five rows is taken to mean the search page has loaded.
        until("search page", () -> rowCount(search) > 5);
        return search;
    }

    static SunshineActivity openOfflineList(Activity main) throws Exception {
        tapRow(searchList(main), t -> t instanceof SearchItemInfo && ((SearchItemInfo) t).action == SearchItemInfo.ACTION_OFFLINE_ACTIVITY);
        SunshineActivity offline = (SunshineActivity) next(main);
        final ListView list = fragmentList(offline.nSunshineOfflineFragment);
        // Any row at all means the first page has arrived.
        until("offline list", () -> rowCount(list) > 0);
        return offline;
    }

    /** 春季摄影大赛, from the search page's forum 摄影天地. */
    static SunshineOnlineDetailActivity openOnlineActivity(String phone) throws Exception {
        Activity main = login(phone, PASSWORD);
        tapRow(searchList(main), t -> t instanceof SearchItemInfo && ((SearchItemInfo) t).action == SearchItemInfo.ACTION_ONLINE_ACTIVITY
                && "2".equals(((SearchItemInfo) t).mForumModel.getId()));
        SunshineActivity online = (SunshineActivity) next(main);
        final ListView list = fragmentList(online.mSunshineOnlineFragment);
        until("online list", () -> rowCount(list) > 0);
        // The tag of position 0 picks the first online activity in the forum.
        tapRow(list, t -> Integer.valueOf(0).equals(t));
        final SunshineOnlineDetailActivity detail = (SunshineOnlineDetailActivity) next(online);
        until("detail", () -> detail.mActivityDetailModel != null);
        return detail;
    }

    static JoinActivityActivity openJoin(SunshineOnlineDetailActivity detail) throws Exception {
        tap(detail, R.id.btn_join_in);
        // A confirmation dialog comes before the join screen opens.
        press(DialogInterface.BUTTON_POSITIVE);
        return (JoinActivityActivity) next(detail);
    }

    /** Theme, text, address, a picture, and times: start now, end {@code days} days later. */
    static void fillOfflineActivity(PublishActivityActivity publish, String theme, int days) throws Exception {
        type(publish, R.id.edit_title, theme);
        type(publish, R.id.edit_content, "周五晚上七点，欢迎报名");
        type(publish, R.id.edit_address, "体育馆二楼");
        tap(publish, R.id.edit_start_time);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(publish, R.id.edit_stop_time);
        // Taken before pressing, because this dialog holds the date picker.
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        Calendar end = Calendar.getInstance();
        // Only the date moves: 1 gives tomorrow, -1 gives yesterday, and the time stays as the
        // picker had it.
        end.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) time.findViewById(R.id.date_picker)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        // the picture: the camera screen returns a path, then a crop app is asked for
        tap(publish, R.id.image);
        Intent camera = shadowOf(publish).getNextStartedActivity();
        assertEquals(SelectPictureActivity.TYPE_PUBLISH_ACTIVITY, camera.getIntExtra("KEY_TYPE", -1));
        // Returns a file path under "result_path" as the picture screen's result; the publish
        // screen then asks for a crop.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result_path", picture(publish)));
        Intent crop = shadowOf(publish).getNextStartedActivity();
        // The crop intent is only checked here; no crop result is ever returned.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
    }

    /** Presses a button of the dialog shown last (the dialog hands the press on through the main looper). */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        pass(0);
    }

    /** The publish screen loads the departments when it opens; a user picks them a little later. */
    static void awaitDepartments(final Context c) throws Exception {
        // Done once the departments are stored where DepartmentsController reads them.
        until("departments", () -> new DepartmentsController(c).getDepartmentsContent() != null);
    }

    /** Hands the finished screen's result to the one that started it, as Android does. */
    static void returnResult(Activity to, Activity finished) {
        // The finished screen's own intent serves as the request, together with the result code
        // and data it set.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static ActivitySelectOptionFragment optionFragment(FragmentActivity a) {
        // Lets pending fragment transactions run before the lookup, which returns null when the
        // panel is not shown.
        pass(0);
        return (ActivitySelectOptionFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String bottom(Activity a) {
        return ((TextView) a.findViewById(R.id.btn_join_in)).getText().toString();
    }

    /** The fragment's list: its view is the XListView in the support library's wrapper. */
    static ListView fragmentList(Fragment f) {
        return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
    }

    static ListAdapter inner(ListView list) {
        // Unwraps the header and footer wrapper, so counts and positions leave out XListView's
        // header and footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static int rowCount(ListView list) {
        // Before setAdapter there is no adapter, so this returns 0 and a waiting check keeps
        // polling instead of failing.
        return list.getAdapter() == null ? 0 : inner(list).getCount();
    }

    /** Taps the first row whose bound view carries a matching tag. */
    static void tapRow(ListView list, Predicate<Object> tag) {
        ListAdapter a = inner(list);
        // Each row is built fresh with a null convertView, so rows scrolled off screen are found
        // too, and the click reaches whatever listener the adapter set on that view.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (tag.test(v.getTag())) {
                v.performClick();
                return;
            }
        }
        // No row carried a matching tag.
        throw new AssertionError("no such row");
    }

    /** What every row of the list shows, as its adapter binds them (also those scrolled away). */
    static String listed(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter a = inner(list);
        for (int i = 0; i < a.getCount(); i++) {
            sb.append(texts(a.getView(i, null, list)));
        }
        return sb.toString();
    }

    static View footerView(ListView list) {
        ListAdapter a = list.getAdapter();
        // Uses the wrapping adapter, whose last item is the footer.
        return a.getView(a.getCount() - 1, null, list);
    }

    static String footer(ListView list) {
        return texts(footerView(list));
    }

    /** The logged-in user's coins, as the wallet reads them. */
    static int coins(Context c) throws Exception {
        UserInfoController user = new UserInfoController(c);
        // Builds the URL the way the app's GET requests do and sends it directly, waiting for the
        // reply.
        String reply = new ApacheHttpRequest().get(GetRequest.addParamsToUrl(
                UrlConstant.getUserWalletUrl(user.getUserInfo().getUserId()), null, c));
        return FastJsonUtil.fromJson(reply, WalletResponse.class).getData().getRemainCoins();
    }

    /** A small picture file, as the camera or gallery would leave one. */
    static String picture(Context c) throws Exception {
        File f = File.createTempFile("pic", ".jpg", c.getCacheDir());
        // A 64x36 bitmap filled with one colour and written as a JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3388cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * Activities sent as the publish screen sends them, starting 3, 4, ... days from now: offline
     * ones (type "2"), or online ones (type "1") in forum 摄影天地.
     */
    static void addActivities(Context c, String type, int n) throws Exception {
        UserInfoController user = new UserInfoController(c);
        String pic = picture(c);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < n; i++) {
            // Example: i = 0 begins 3 days from now and i = 7 begins 10 days out, at 86400000 ms
            // per day.
            long begin = System.currentTimeMillis() + (3 + i) * 86400000L;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", user.getUserInfo().getUserId());
            params.put("sess", user.getSess());
            params.put("type", type);
            params.put("title", "周末活动" + i);
            params.put("content", "欢迎参加");
            if ("2".equals(type)) {
                params.put("address", "远足营地" + i);
            } else {
                params.put("forumId", "2");
            }
            params.put("beginAt", format.format(new Date(begin)));
            // Each activity ends two hours, 7200000 ms, after it begins.
            params.put("endAt", format.format(new Date(begin + 7200000L)));
            HashMap<String, ArrayList<String>> files = new HashMap<String, ArrayList<String>>();
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(pic);
            // The same picture file is sent under "pic" for every activity.
            files.put("pic", paths);
            String reply = new ApacheHttpRequest().post(UrlConstant.ACTIVITY_URL, params, files);
            // The reply is the assertion message, so a failure shows what the server answered.
            assertTrue(reply, FastJsonUtil.fromJson(reply, BasicResponse.class).isOk());
        }
    }
}
