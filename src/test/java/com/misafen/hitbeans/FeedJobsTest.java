/*
 * Drives the home feed, the post screens (detail, comments, gallery, video, web), the tag pages
 * and the live lists through Robolectric, acting as a user would and checking both what the
 * screens show and what the server then holds. Each test logs in through home or login, reaches a
 * list, and uses the helpers at the end of the class. Those helpers find rows by their text,
 * scroll rows into view, and count posts without the list's refresh header and load-more footer.
 * Screens load asynchronously, so every action is followed by until with a condition on the views,
 * or by pass to let time run. serverPost and the direct upload read the saved user's session, so
 * they only work after a login.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.datamodel.SearchItemInfo;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.task.ApacheHttpRequest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The home feed and what a user does with a post (like, favourite, share, detail,
 * comments, pictures, video, link, tag posts) and the live lists.
 */
public class FeedJobsTest extends AppTestCase {

    /**
     * Rows are matched with contains, so any row whose joined texts include one of these snippets
     * counts as that post in position and order.
     */
    static final String POST1 = "公司年度总结大会于昨天下午"; // offi, 1 picture, tag 公司动态, liked by user 1
    static final String POST2 = "今天的部门团建活动太开心了！"; // live, 2 pictures, tags 工作日常 团队活动

    @Test
    public void feedPagesRefreshesAndOpensAPost() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // The first page holds ten posts: posts subtracts the header and footer from the adapter
        // count, so an adapter count of 12 gives 10.
        assertEquals(10, posts(list));
        // Position 0 is the refresh header, so position 1 is the newest post.
        View first = row(list, 1);
        String folded = texts(first);
        // A long post is folded: its text is cut with an ellipsis and followed by the see-all
        // link's text, which texts joins with a newline.
        assertTrue(folded, folded.contains("在新的一年里取得更好···\n查看全文"));
        // next page from the reply's next URL, then no more
        View footer = footer(list);
        assertEquals("查看更多\n", texts(footer));
        footer.performClick();
        // The next page adds two posts, so the adapter grows from 12 to 14 entries and row 12 is
        // the last post.
        until("page 2", () -> posts(list) == 12);
        assertTrue(texts(row(list, 12)).contains("上周拓展训练的照片已经上传到共享盘了。"));
        // The footer view fetched before the load now shows the end text, so the adapter hands
        // back the same footer view across pages.
        assertEquals("没有更多了\n", texts(footer));
        // pulling down loads the first page again
        pull(list);
        // A refresh replaces both pages with the first page only, and the footer offers more
        // again.
        until("first page again", () -> posts(list) == 10);
        assertEquals("查看更多\n", texts(footer));
        // a long post opens whole in its detail screen
        row(list, 1).findViewById(R.id.see_all).performClick();
        Activity detail = next(main);
        assertEquals(MessageDetailActivity.class, detail.getClass());
        // The detail screen loads the whole post after it opens, so time must run before its texts
        // are read.
        pass(100);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("在新的一年里取得更好的成绩！会后全体员工合影留念。"));
    }

    @Test
    public void aRowOfALongPostReboundToAPictureOnlyPostHasNoSeeAllLink() throws Exception {
        MainActivity main = home(PHONE);
        // The upload below runs outside the app, with the session that the login saved for this
        // user.
        UserInfoController user = new UserInfoController(main);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", user.getUserInfo().getUserId());
        params.put("sess", user.getSess());
        params.put("listType", "1");
        // An empty content with one picture makes a picture-only post, tagged with tag id 1.
        params.put("content", "");
        params.put("tagIds", "1");
        HashMap<String, ArrayList<String>> files = new HashMap<String, ArrayList<String>>();
        files.put("imgFiles[]", new ArrayList<String>(Arrays.asList(ActivityJobsTest.picture(main))));
        // The multipart field name imgFiles[] carries the list of file paths; the reply is the
        // server's raw text.
        String reply = new ApacheHttpRequest().post(UrlConstant.LIVE_URL, params, files);
        assertTrue(reply, reply.contains("\"ok\""));
        ListView list = feed(main);
        pull(list);
        // The first page still holds ten posts, and the new post on top pushes POST1 from position
        // 1 to position 2.
        until("the picture post", () -> posts(list) == 10 && position(list, POST1) == 2);
        // A fresh row for the long post shows its see-all link.
        View row = list.getAdapter().getView(position(list, POST1), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.see_all).getVisibility());
        // Rebinding that same row to position 1 (the picture-only post) must hide the link, or a
        // recycled row would keep the long post's link.
        list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.see_all).getVisibility());
    }

    @Test
    public void likeAndFavouriteFollowTheServer() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // In the seed data user 1 likes post 1, so the heart starts filled and the row reads 39
        // heat and 3 likes.
        assertTrue(shows((ImageView) row(list, 1).findViewById(R.id.like), R.drawable.icon_liked));
        assertTrue(texts(row(list, 1)).contains("热度 39 · 赞 3"));
        row(list, 1).findViewById(R.id.like).performClick();
        // child reads the view already on screen, so the polled condition neither scrolls nor lets
        // time pass as row would.
        until("unliked", () -> shows((ImageView) child(list, 1).findViewById(R.id.like), R.drawable.icon_like));
        // The server copy of post 1 must now say it is not liked by this user.
        assertEquals("0", serverPost("1").getJSONObject("post").getString("isLike"));

        // The position is read once and captured by the lambdas below; the favourite does not
        // reorder the list.
        int p = position(list, POST2);
        assertTrue(shows((ImageView) row(list, p).findViewById(R.id.star_or_delete), R.drawable.icon_collect));
        row(list, p).findViewById(R.id.star_or_delete).performClick();
        until("favourite", () -> shows((ImageView) child(list, p).findViewById(R.id.star_or_delete), R.drawable.icon_collected));
        assertEquals("1", serverPost("2").getJSONObject("post").getString("isFavorite"));

        // the counts come with the next load
        pull(list);
        // The row's counts change only after the reload: on the server the unlike lowered heat
        // from 39 to 37 and likes from 3 to 2.
        until("new counts", () -> texts(row(list, 1)).contains("热度 37 · 赞 2"));
        // The favourite survives the reload because the server now holds it.
        assertTrue(shows((ImageView) row(list, p).findViewById(R.id.star_or_delete), R.drawable.icon_collected));
    }

    @Test
    public void aFailedLikeShowsTheServersErrorAndKeepsTheState() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // After the reset the like request fails with the server's message, shown as a toast.
        resetServer(); // the session ends on the server
        row(list, 1).findViewById(R.id.like).performClick();
        until("error", () -> "登录已失效，请重新登录".equals(toast()));
        // The icon stays filled after the failed request.
        assertTrue(shows((ImageView) row(list, 1).findViewById(R.id.like), R.drawable.icon_liked));
    }

    @Test
    public void sharingAPostReportsTheOutcome() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // The forward button starts the share of post 1.
        row(list, 1).findViewById(R.id.forward).performClick();
        // the ShareSDK stand-in shares nothing and reports a cancel, which the app shows
        until("share outcome", () -> "分享已取消".equals(toast()));
    }

    @Test
    public void aNoticeAndAPostOpenFromTheMessages() throws Exception {
        MainActivity main = (MainActivity) login(PHONE, PASSWORD);
        ListView messages = messages(main);
        // open finds the message row by its text, taps it and returns the screen it started.
        Activity notice = open(main, messages, "关于春节放假的通知");
        until("notice", () -> texts(notice.getWindow().getDecorView()).contains("春节放假时间为除夕至正月初六"));
        // The decor texts start with the back button, the title bar, then the notice's own title.
        assertTrue(texts(notice.getWindow().getDecorView()).startsWith("返回\n详情\n关于春节放假的通知\n"));

        Activity post = open(main, messages, "年度总结大会");
        assertEquals(MessageDetailActivity.class, post.getClass());
        until("post", () -> texts(post.getWindow().getDecorView()).contains("会后全体员工合影留念。"));
    }

    @Test
    public void commentsOfAPostAreListedAndAdded() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // The reply button of post 1 opens its comments screen.
        row(list, 1).findViewById(R.id.reply).performClick();
        CommentsActivity comments = (CommentsActivity) next(main);
        ListView shown = (ListView) comments.findViewById(R.id.content_list);
        until("comments", () -> texts(shown).contains("赵磊：辛苦了，新的一年继续加油！"));

        // an empty comment is refused before any request (no sending dialog)
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(comments, R.id.btn_reply);
        assertEquals("请输入评论内容", toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(comments, R.id.edit_content, "谢谢大家");
        tap(comments, R.id.btn_reply);
        until("my comment", () -> texts(shown).contains("李娜：谢谢大家"));
        // A sent comment clears the input box.
        assertEquals("", ((EditText) comments.findViewById(R.id.edit_content)).getText().toString());
        // Post 1 now holds two comments on the server: the seeded one and this one.
        assertEquals(2, serverPost("1").getJSONArray("comments").size());

        // a tap on a comment answers its writer
        shown.performItemClick(child(shown, 1), 1, 0);
        assertEquals("回复 赵磊：", ((EditText) comments.findViewById(R.id.edit_content)).getHint().toString());
        type(comments, R.id.edit_content, "一起加油");
        tap(comments, R.id.btn_reply);
        // A reply shows as the sender, a reply marker, the writer and the text.
        until("reply", () -> texts(shown).contains("李娜 回复 赵磊：一起加油"));

        // after a tap on a comment, the write button starts a comment of one's own again
        shown.performItemClick(child(shown, 1), 1, 0);
        // The write button resets the target, so the next comment shows without a reply marker.
        tap(comments, R.id.write_btn);
        type(comments, R.id.edit_content, "明年见");
        tap(comments, R.id.btn_reply);
        until("my second comment", () -> texts(shown).contains("李娜：明年见"));
    }

    @Test
    public void anActivitysPostIsLikedFavouritedAndCommented() throws Exception {
        MainActivity main = (MainActivity) login(PHONE, PASSWORD);
        Activity activity = open(main, messages(main), "邀请您参加：春季摄影大赛");
        ListView rows = (ListView) activity.findViewById(R.id.content_list);
        // More than three adapter entries means the activity screen has loaded its rows.
        until("activity", () -> rows.getAdapter().getCount() > 3);
        row(rows, 1).findViewById(R.id.image_grid).performClick();
        pass(100);
        // The tag area of row 2 opens a screen whose post list sits inside a fragment under
        // frame_container, found with listIn.
        row(rows, 2).findViewById(R.id.tag1_area).performClick();
        Activity detail = next(activity);
        ListView post = listIn(detail.findViewById(R.id.frame_container));
        pass(100);
        assertTrue(texts(post).contains("参赛作品：春日樱花"));

        // The first attached child is the post's row.
        post.getChildAt(0).findViewById(R.id.like).performClick();
        until("liked", () -> shows((ImageView) post.getChildAt(0).findViewById(R.id.like), R.drawable.icon_liked));
        post.getChildAt(0).findViewById(R.id.star_or_delete).performClick();
        until("favourite", () -> shows((ImageView) post.getChildAt(0).findViewById(R.id.star_or_delete), R.drawable.icon_collected));
        // Post 101 must hold both the like and the favourite on the server.
        JSONObject held = serverPost("101").getJSONObject("post");
        assertEquals("1", held.getString("isLike"));
        assertEquals("1", held.getString("isFavorite"));

        post.getChildAt(0).findViewById(R.id.reply).performClick();
        CommentsActivity comments = (CommentsActivity) next(detail);
        ListView shown = (ListView) comments.findViewById(R.id.content_list);
        until("comments", () -> texts(shown).contains("张伟：拍得真美。"));
        type(comments, R.id.edit_content, "构图很好");
        tap(comments, R.id.btn_reply);
        until("my comment", () -> texts(shown).contains("李娜：构图很好"));
        // The seeded comment plus this one make two.
        assertEquals(2, serverPost("101").getJSONArray("comments").size());
    }

    @Test
    public void picturesOfAPostSwipeAndClose() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // POST2 has two pictures, so the gallery's pager has two pages.
        row(list, position(list, POST2)).findViewById(R.id.image).performClick();
        GalleryActivity gallery = (GalleryActivity) next(main);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // On the first page only the right arrow shows; on the last only the left.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.left_arrow).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.right_arrow).getVisibility());
        // A drag from x 280 to x 40 moves the pager one page forward.
        swipe(pager, 280, 40);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.left_arrow).getVisibility());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.right_arrow).getVisibility());
        // The left arrow goes back one page and hides itself again.
        tap(gallery, R.id.left_arrow);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.left_arrow).getVisibility());
        // a tap on the picture closes the gallery
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        // The tap on a picture finishes the gallery screen.
        assertTrue(gallery.isFinishing());

        // one picture: no arrows
        row(list, 1).findViewById(R.id.image).performClick();
        GalleryActivity single = (GalleryActivity) next(main);
        assertEquals(View.INVISIBLE, single.findViewById(R.id.left_arrow).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.right_arrow).getVisibility());
        // turning the device recreates the gallery with its picture
        ActivityController<?> turned = started.get(started.size() - 1).recreate();
        assertFalse(turned.get().isFinishing());
        assertEquals(1, ((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void aPostsVideoPlaysAndAnUnplayableOneCloses() throws Exception {
        // This user sees the video post because the feed follows the post's tag.
        MainActivity main = home("13800000005"); // 陈静 follows 美食, the tag of the video post
        ListView list = feed(main);
        row(list, position(list, "食堂新菜品")).findViewById(R.id.image).performClick();
        VideoPlayerActivity video = (VideoPlayerActivity) next(main);
        ShadowVideoView player = Shadow.extract(video.findViewById(R.id.box_sidebar_videov));
        // The video address is the server address plus the post's file path.
        assertEquals(UrlConstant.SERVER + "/img/sample.mp4", player.getVideoURIString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.box_sidebar_video_progressbar).getVisibility());
        // Robolectric's video view is the device: it reports the video ready
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        // On prepare the app starts playback and hides the progress bar.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, video.findViewById(R.id.box_sidebar_video_progressbar).getVisibility());

        // a video the device cannot play: a tip, then the screen closes
        row(list, position(list, "食堂新菜品")).findViewById(R.id.image).performClick();
        VideoPlayerActivity broken = (VideoPlayerActivity) next(main);
        ShadowVideoView failing = Shadow.extract(broken.findViewById(R.id.box_sidebar_videov));
        failing.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("视频无法播放", ShadowToast.getTextOfLatestToast());
        // The screen does not close at once after the error.
        assertFalse(broken.isFinishing());
        pass(1000);
        // Within a second it has closed and stopped the video.
        assertTrue(broken.isFinishing());
        assertEquals(ShadowVideoView.STOP, failing.getCurrentVideoState());
    }

    @Test
    public void aLinkOpensInTheWebScreen() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // The link post's image opens the web screen with the server's news page.
        row(list, position(list, "公司最新新闻稿已发布")).findViewById(R.id.image).performClick();
        WebActivity web = (WebActivity) next(main);
        assertEquals(UrlConstant.SERVER + "/html/news", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(web, R.id.btn_close);
        assertTrue(web.isFinishing());
    }

    @Test
    public void aTagsPostsByTimeHotAndLikes() throws Exception {
        MainActivity main = home(PHONE);
        ListView list = feed(main);
        // The tag chips of POST2; the first chip's text opens that tag's screen.
        ViewGroup chips = (ViewGroup) row(list, position(list, POST2)).findViewById(R.id.user_tags);
        chips.getChildAt(0).findViewById(R.id.text).performClick();
        RelationActivity tag = (RelationActivity) next(main);
        assertEquals("工作日常", ((TextView) tag.findViewById(R.id.title)).getText().toString());
        // Page 0 lists the tag's posts by time: ids 2, 6 and 9.
        ListView byTime = page(tag, 0);
        until("by time", () -> posts(byTime) == 3);
        assertEquals("2 6 9", order(byTime));
        // liked on the time page, post 9 moves up the liked page
        row(byTime, 3).findViewById(R.id.like).performClick();
        // child keeps the polled condition from scrolling or letting time run.
        until("liked", () -> shows((ImageView) child(byTime, 3).findViewById(R.id.like), R.drawable.icon_liked));

        tap(tag, R.id.tab_rate);
        ListView hot = page(tag, 1);
        until("hot", () -> posts(hot) == 3);
        // Page 1 orders the same three posts by heat.
        assertEquals("2 9 6", order(hot));
        tap(tag, R.id.tab_like);
        pass(500);
        ListView liked = page(tag, 2);
        until("liked page", () -> posts(liked) == 3);
        // Page 2 orders them by likes, and the new like puts post 9 before post 6.
        assertEquals("2 9 6", order(liked));

        // a post sent from the tag's publish button; meanwhile the tag's screen is made anew (turned)
        tap(tag, R.id.btn_publish);
        // The publish button opens a popup; its write-word item starts the publish screen for this
        // tag.
        tag.mPublishPopupwindow.getContentView().findViewById(R.id.write_word).performClick();
        Activity p = next(tag);
        type(p, R.id.edit_content, "本周工作日常小结");
        PublishJobsTest.send(p);
        // send must leave the success toast as the latest one.
        assertEquals("发送成功", toast());
        // The controller that launched the tag screen is found by its activity and recreated; the
        // fresh screen's liked page must load four posts, the new one included.
        RelationActivity again = (RelationActivity) started.stream().filter(c -> c.get() == tag).findFirst().get().recreate().get();
        ListView fresh = page(again, 2);
        until("the new post", () -> posts(fresh) == 4);
    }

    @Test
    public void liveListsOfficialDepartmentAndStaff() throws Exception {
        // This login starts from the cover screen.
        MainActivity main = loginFromTheCover(PHONE);
        pass(500);
        // The discover page is built asynchronously; the live row is the view whose tag is a
        // SearchItemInfo with action 0.
        until("discover", () -> tagged(main.getWindow().getDecorView(), LIVE) != null);
        tagged(main.getWindow().getDecorView(), LIVE).performClick();
        LiveActivity live = (LiveActivity) next(main);
        ListView official = page(live, 0);
        until("official", () -> posts(official) == 2);
        // The official page lists posts 1 and 5.
        assertEquals("1 5", order(official));

        tap(live, R.id.tab_department);
        ListView department = page(live, 1);
        until("department", () -> posts(department) == 2);
        // The department page first lists posts 6 and 13.
        assertEquals("6 13", order(department));
        // a second tap picks a department; the user's own comes first
        tap(live, R.id.tab_department);
        // A second tap on the already chosen department tab opens a chooser whose first item is
        // the user's own department.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("人力资源部", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        // Choosing it leaves only post 13 on the department page.
        until("one department", () -> posts(department) == 1);
        assertEquals("13", order(department));

        tap(live, R.id.tab_staff);
        ListView staff = page(live, 2);
        until("staff", () -> posts(staff) == 9);
        // The staff page lists nine posts in this order.
        assertEquals("2 3 4 7 9 10 11 12 14", order(staff));

        // recreated (the device turned), the screen still switches pages
        Activity turned = started.get(started.size() - 1).recreate().get();
        assertEquals(View.VISIBLE, turned.findViewById(R.id.tab3_underline).getVisibility());
        pass(500);
        // A tab tap on the new instance must still switch to page 0 and load it.
        tap(turned, R.id.tab_offic);
        ListView again = page(turned, 0);
        until("official again", () -> posts(again) == 2);
    }

    // ---------------------------------------------------------------- steps

    /** The discover page's 现场 row. */
    static final Predicate<Object> LIVE = t -> t instanceof SearchItemInfo && ((SearchItemInfo) t).action == 0;


    /** Logs in, opens the home tab and waits for its first page. */
    static MainActivity home(String phone) throws Exception {
        MainActivity main = (MainActivity) login(phone, PASSWORD);
        // The second tab is the home feed.
        tap(main, R.id.tab2);
        final ListView list = feed(main);
        // posts is 0 while the list has no adapter, so the wait covers the first load.
        until("feed", () -> posts(list) > 0);
        pass(500); // the refresh header closes
        return main;
    }


    static ListView feed(MainActivity main) {
        // The view exists only once the home fragment has been shown; before that getView returns
        // null and this line throws.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("HOME_TAG").getView().findViewById(R.id.content_list);
    }

    static ListView messages(MainActivity main) throws Exception {
        // The fourth tab is the messages tab.
        tap(main, R.id.tab4);
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("MESSAGE_TAG").getView().findViewById(R.id.content_list);
        // More than five adapter entries, header and footer included, means the messages have
        // loaded.
        until("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
        return list;
    }

    /** Taps the list's row that shows the text and returns the screen it opens. */
    static Activity open(Activity from, ListView list, String text) throws Exception {
        // The adapter position, header included, is what performItemClick expects.
        int p = position(list, text);
        list.performItemClick(row(list, p), p, 0);
        return next(from);
    }

    /** The list of a pager screen's page (each page is a HomeFragment). */
    static ListView page(Activity a, int index) {
        // Time runs first so the pager has created its page fragments.
        pass(500);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // A FragmentPagerAdapter with default item ids tags each page android:switcher:<pager
        // id>:<position>, so this finds page index.
        String tag = "android:switcher:" + pager.getId() + ":" + index;
        return (ListView) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.content_list);
    }

    /** Posts shown: the list without its refresh header and load-more footer. */
    static int posts(ListView list) {
        // Adapter count minus the header and footer, for example 12 gives 10; a list without an
        // adapter counts 0, so until can poll before it is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        // The last adapter position is the load-more footer.
        return a.getView(a.getCount() - 1, null, list);
    }

    /** The adapter position of the first row that shows the text. */
    static int position(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        // Every position is built anew, header and footer included; the first match wins and no
        // match fails the test.
        for (int i = 0; i < a.getCount(); i++) {
            if (texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The ids of the shown posts, read from the rows' texts against the seed data. */
    static String order(ListView list) {
        // Each entry pairs a seeded post id with a snippet of its text.
        String[][] known = {{"1", POST1}, {"2", POST2}, {"3", "代码质量"}, {"4", "食堂新菜品"}, {"5", "公司最新新闻稿"},
                {"6", "本月费用报销"}, {"7", "周末骑行"}, {"8", "部门聚餐"}, {"9", "新品发布会"}, {"10", "新版本上线"},
                {"11", "下午茶"}, {"12", "羽毛球队"}, {"13", "联合培训"}, {"14", "拓展训练"}};
        StringBuilder sb = new StringBuilder();
        ListAdapter a = list.getAdapter();
        // Position 0 and the last position are the header and footer, so they are skipped.
        for (int i = 1; i < a.getCount() - 1; i++) {
            String t = texts(a.getView(i, null, list));
            for (String[] k : known) {
                // A row is checked against every snippet in table order, so a row matching two
                // snippets appends two ids.
                if (t.contains(k[1])) {
                    // Ids are joined by single spaces: rows of posts 2, 6 and 9 give "2 6 9".
                    sb.append(sb.length() > 0 ? " " : "").append(k[0]);
                }
            }
        }
        return sb.toString();
    }

    /** The row of the adapter position, scrolled into view. */
    static View row(ListView list, int position) {
        // The selection scrolls the row into view and the pass lets the list lay it out.
        list.setSelection(position);
        pass(100);
        return child(list, position);
    }

    static View child(ListView list, int position) {
        // Adapter positions map to child indexes through the first visible position: with position
        // 3 first on screen, position 5 is child 2; a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the list down from its top and lets go, as a user pulls to refresh. */
    static void pull(ListView list) {
        // The drag must start at the top for the refresh header to be pulled.
        list.setSelection(0);
        pass(100);
        long t = SystemClock.uptimeMillis();
        // All events share the down time; the finger goes down at y 20, moves in 20-pixel steps
        // from 40 to 440, and lifts at 440, a 420-pixel pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 440; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 440, 0));
    }

    /** The first list view under root. */
    static ListView listIn(View root) {
        // Depth first in child order, so the first list in layout order wins; null when the tree
        // has none.
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Drags a finger across the view from one x to another. */
    static void swipe(View v, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // The half height is an integer division, then widened to a float.
        float y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, at evenly spaced x: from 280 to 40 each step is 24 pixels,
            // giving 256, 232, down to 40.
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        // The finger lifts 110 ms after it went down, at the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // A second lets the pager finish settling on its page.
        pass(1000);
    }

    static boolean shows(ImageView v, int drawable) {
        Drawable d = v.getContext().getResources().getDrawable(drawable);
        // Drawables loaded from one resource share their constant state, so comparing the two
        // states tells whether the view shows that resource; a view with no drawable gives false.
        return v.getDrawable() != null && v.getDrawable().getConstantState() == d.getConstantState();
    }

    /** The first view under root whose tag passes the test. */
    static View tagged(View root, Predicate<Object> test) {
        // The root's own tag is tested before its children, depth first; null when no view passes.
        if (test.test(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = tagged(g.getChildAt(i), test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** What the server now holds of a post ({post, comments}) as the logged-in user sees it. */
    static JSONObject serverPost(String pId) throws Exception {
        // The user and session are read from what the app saved at login.
        UserInfoController user = new UserInfoController(RuntimeEnvironment.getApplication());
        // The one-post address with this user's id and session as query parameters.
        URL url = new URL(UrlConstant.getOnePostUrl(pId) + "?userId=" + user.getUserInfo().getUserId() + "&sess=" + user.getSess());
        try (InputStream in = url.openStream()) {
            // The reply is decoded as UTF-8 and only its data member is returned, holding the post
            // and its comments.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }
}
