/*
 * Drives the message tab with its badge and paging, the screen each kind of message opens, the
 * mailboxes and a mail conversation, starting each test from a login as a user would. The lists
 * here use a HeaderViewListAdapter, so rows, click and footerView turn data indexes into adapter
 * positions by skipping header views and leaving out footers. After each action the tests wait
 * with until or let time run with pass before reading the screens. api then reads back what the
 * server holds for the logged-in user, asserting that the reply's status is ok.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.setting.UrlConstant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages and mailbox: the message tab and its badge, a mailbox, a conversation and a new mail,
 * each reached from the login screen as a user would.
 */
public class MessageJobsTest extends AppTestCase {

    @Test
    public void messageTabListsMessagesClearsTheBadgeAndOpensANotice() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        final TextView badge = (TextView) main.findViewById(R.id.message_number);
        until("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // The seeded user has four unread messages.
        assertEquals("4", badge.getText().toString());

        ListView list = messageTab(main);
        // Opening the tab hides the badge at once.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        List<String> rows = rows(list);
        assertEquals(6, rows.size());
        // The newest message comes first: 张伟's reply to a letter.
        assertTrue(rows.get(0), rows.get(0).startsWith("张伟\n") && rows.get(0).endsWith("关于培训安排的回复\n"));
        assertTrue(rows.get(3), rows.get(3).endsWith("关于春节放假的通知\n"));
        // The tab marks the messages read on the server, which happens after the list shows, so
        // the badge count is polled.
        until("all marked read", () -> api("/v1/messages/badge?").getIntValue("badge") == 0);

        click(list, 3);
        Activity detail = next(main);
        assertEquals(MessageDetailActivity.class, detail.getClass());
        final View page = detail.findViewById(R.id.frame_container);
        until("the notice", () -> texts(page).contains("春节放假时间为除夕至正月初六"));
        assertTrue(texts(page).startsWith("关于春节放假的通知\n"));
    }

    @Test
    public void messagesArePagedUntilTheLastPage() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        // five letters to the HR mailbox, whose keeper is this user: 11 messages in all
        for (int i = 0; i < 5; i++) {
            // Each letter goes through the publish screen, started directly with the mailbox id
            // and the logged-in user's info.
            Intent intent = new Intent(main, PublishMessageActivity.class);
            intent.putExtra(PublishMessageActivity.KEY_BOX_ID, "13");
            intent.putExtra(PublishMessageActivity.KEY_USER, new UserInfoController(main).getUserInfo());
            final Activity publish = start(PublishMessageActivity.class, intent);
            type(publish, R.id.edit_content, "信件");
            tap(publish, R.id.send_btn);
            // The screen finishes only after a successful send.
            until("sent", () -> publish.isFinishing());
        }

        ListView list = messageTab(main);
        assertEquals(10, rows(list).size());
        // The five new letters take rows 0 to 4 and push the seeded messages down, so the first
        // page of ten ends mid-list.
        assertTrue(rows(list).get(4).endsWith("信件\n") && rows(list).get(5).endsWith("关于培训安排的回复\n"));
        assertEquals("查看更多", footer(list));

        footerView(list).performClick();
        // The next page holds the one remaining message.
        until("the next page", () -> rows(list).size() == 11);
        pass(500);
        assertTrue(rows(list).get(10).endsWith("邀请您参加：春季摄影大赛\n"));
        assertEquals("没有更多了", footer(list));
        footerView(list).performClick();
        // A tap on the end footer loads nothing, even after a second.
        pass(1000);
        assertEquals(11, rows(list).size());

        tap(main, R.id.tab4); // tapping the open tab loads the first page again
        // The list returns to its first page of ten.
        until("the first page", () -> rows(list).size() == 10);
        assertEquals("查看更多", footer(list));
    }

    @Test
    public void eachKindOfMessageOpensItsScreen() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        ListView list = messageTab(main);
        String[][] expected = { // screen, its detail type, the address it reads
                {"MailBoxDetailActivity", "-1", null},
                {"MessageDetailActivity", "1", "/v1/post/1"},
                {"CommentsActivity", "-1", "/v1/post/2/comments"},
                {"MessageDetailActivity", "2", "/v1/messages/1"},
                {"SunshineOfflineDetailActivity", "-1", "/v1/activity/4"},
                {"SunshineOnlineDetailActivity", "-1", "/v1/activity/1"}};
        // Each data row is tapped and the intent it sends is taken from main without launching a
        // screen.
        for (int i = 0; i < expected.length; i++) {
            click(list, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The short class name starts with a dot, which is stripped before comparing.
            assertEquals(expected[i][0], intent.getComponent().getShortClassName().replace(".", ""));
            // Intents without the detail type read as -1.
            assertEquals(expected[i][1], "" + intent.getIntExtra(MessageDetailActivity.KEY_TYPE, -1));
            String url = intent.getStringExtra(MessageDetailActivity.KEY_URL);
            // The address sits in whichever of three extras the screen reads; the mail row carries
            // none.
            url = url != null ? url : intent.getStringExtra("KEY_COMMENT_URL");
            url = url != null ? url : intent.getStringExtra("KEY_ACTIVTIY_URL");
            assertEquals(expected[i][2] == null ? null : UrlConstant.SERVER + expected[i][2], url);
        }
    }

    @Test
    public void serverErrorsAreShown() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        ListView list = messageTab(main);
        // The chat is opened while the session still holds, so its screen exists for the reply
        // below.
        click(list, 0);
        Activity chat = next(main);
        resetServer(); // the session is gone
        tap(main, R.id.tab4);
        until("the tab's error", () -> "登录已失效，请重新登录".equals(toast()));
        // The failed reload keeps the six rows already shown.
        assertEquals(6, rows(list).size());

        // Clearing toasts makes the next wait see only a toast raised by the reply.
        ShadowToast.reset();
        type(chat, R.id.edit_content, "收到");
        tap(chat, R.id.btn_reply);
        until("the reply's error", () -> "登录已失效，请重新登录".equals(toast()));
        // The typed reply stays in the box after the failure.
        assertEquals("收到", ((TextView) chat.findViewById(R.id.edit_content)).getText().toString());
    }

    @Test
    public void mailboxListsItsKeepersAndOpensAMailToOne() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        Activity box = mailbox(main);
        assertEquals("总经理信箱", ((TextView) box.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) box.findViewById(R.id.list);
        // This mailbox has one keeper, 张伟.
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("张伟\n"));

        // Tapping the keeper opens the publish screen titled with the keeper's name.
        click(list, 0);
        Activity publish = next(box);
        assertEquals(PublishMessageActivity.class, publish.getClass());
        assertEquals("张伟", ((TextView) publish.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void conversationShowsBothSidesAndSendsAReply() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        ListView messages = messageTab(main);
        click(messages, 0); // 张伟's reply to this user's letter
        final Activity chat = next(main);
        assertEquals(MailBoxDetailActivity.class, chat.getClass());
        final ListView list = (ListView) chat.findViewById(R.id.list);
        // Two mails so far: row 0 from the other side, row 1 this user's letter.
        until("the history", () -> rows(list).size() == 2);
        assertEquals("张伟", mailSender(list, 0, false));
        assertEquals("李娜", mailSender(list, 1, true));
        // A mail row shows its title line before the body.
        assertTrue(rows(list).get(1).contains("标题：培训安排咨询\n张总您好"));

        type(chat, R.id.edit_content, "收到，谢谢！");
        tap(chat, R.id.btn_reply);
        until("sent", () -> "发送成功".equals(toast()));
        // The newest mail is row 0, so the reply becomes the first row.
        until("the history again", () -> rows(list).size() == 3);
        assertEquals("李娜", mailSender(list, 0, true));
        assertTrue(rows(list).get(0).endsWith("收到，谢谢！\n"));
        // A sent reply clears the input box.
        assertEquals("", ((TextView) chat.findViewById(R.id.edit_content)).getText().toString());
    }

    @Test
    public void newMailGoesToTheMailboxKeeper() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        Activity box = mailbox(main);
        click((ListView) box.findViewById(R.id.list), 0);
        Activity publish = next(box);
        type(publish, R.id.edit_title, "食堂建议");
        type(publish, R.id.edit_content, "希望增加素食窗口。");
        tap(publish, R.id.send_btn);
        until("sent", () -> publish.isFinishing());
        assertEquals("发送成功", toast());
        // The newest mail of the conversation with friendId 3 must be the one just sent.
        JSONObject mail = api("/v1/mails?friendId=3&").getJSONArray("chatHistory").getJSONObject(0);
        assertEquals("食堂建议", mail.getString("title"));
        assertEquals("希望增加素食窗口。", mail.getString("content"));
    }

    @Test
    public void emptyMailAndEmptyReplyAreRefused() throws Exception {
        Activity main = login(PHONE, PASSWORD);
        Activity box = mailbox(main);
        click((ListView) box.findViewById(R.id.list), 0);
        Activity publish = next(box);
        type(publish, R.id.edit_title, "只有标题");
        tap(publish, R.id.send_btn);
        // A title without content is refused before any request.
        assertEquals("内容不能为空", toast());

        click(messageTab(main), 0);
        Activity chat = next(main);
        // An empty reply is refused the same way.
        tap(chat, R.id.btn_reply);
        assertEquals("请输入回复内容", toast());
        pass(1000);
        // After a second the publish screen is still open and the conversation still holds its two
        // mails, so neither refused send reached the server.
        assertFalse(publish.isFinishing());
        assertEquals(2, api("/v1/mails?friendId=3&").getJSONArray("chatHistory").size());
    }

    /** Message tab, then the CEO mailbox of its header, as the user taps them. */
    private Activity mailbox(Activity main) throws Exception {
        // The mailbox link sits in the message tab's header, so the tab must be shown first.
        messageTab(main);
        tap(main, R.id.text_ceo_mail);
        Activity box = next(main);
        assertEquals(MailBoxActivity.class, box.getClass());
        final ListView list = (ListView) box.findViewById(R.id.list);
        until("the mailbox", () -> rows(list).size() > 0);
        return box;
    }

    /** The sender's name of mail row i, checking that the row has the sender's side. */
    private static String mailSender(ListView list, int i, boolean mine) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The header count turns data row i into its adapter position.
        ViewGroup row = (ViewGroup) a.getView(a.getHeadersCount() + i, null, list);
        // own mails have the picture on the left (item_mail_left), the other's on the right
        int picture = mine ? 0 : row.getChildCount() - 1;
        // The picture area must sit at the end that marks the sender's side, or the assertion
        // fails.
        assertEquals(R.id.user_icon_area, row.getChildAt(picture).getId());
        return ((TextView) row.findViewById(R.id.user_name)).getText().toString();
    }

    private ListView messageTab(Activity main) throws Exception {
        tap(main, R.id.tab4);
        // The first view with this id in the main screen's tree.
        final ListView list = (ListView) main.findViewById(R.id.content_list);
        until("the messages", () -> rows(list).size() > 0);
        // Time runs so the refresh header can close.
        pass(500);
        return list;
    }

    // ---------------------------------------------------------------- helpers


    /** The shown texts of each data row of an XListView (its header and footer views left out). */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // A list without a header-wrapping adapter, including one with none yet, gives an empty
        // list, so until can poll before it loads.
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
            // Positions from the first data row up to the first footer.
            for (int i = a.getHeadersCount(); i < a.getCount() - a.getFootersCount(); i++) {
                out.add(texts(a.getView(i, null, list)));
            }
        }
        return out;
    }

    /** Taps data row i as the list would. */
    static void click(ListView list, int i) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // With one header, data row 3 is adapter position 4.
        int position = a.getHeadersCount() + i;
        list.performItemClick(a.getView(position, null, list), position, 0);
    }

    static View footerView(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The last adapter position is the footer.
        return a.getView(a.getCount() - 1, null, list);
    }

    static String footer(ListView list) {
        // Trimming drops the newline that texts appends to each line.
        return texts(footerView(list)).trim();
    }

    /** What the stub server answers the logged-in user for a GET path ending in ? or &. */
    static JSONObject api(String path) throws Exception {
        UserInfoController user = new UserInfoController(RuntimeEnvironment.getApplication());
        // The session parameters are appended straight after the path, so the path must end in ?
        // or &.
        URL url = new URL(UrlConstant.SERVER + path + "userId=" + user.getUserInfo().getUserId() + "&sess=" + user.getSess());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A status other than ok fails with the reply's error text as the message.
            assertEquals(reply.getString("error"), "ok", reply.getString("status"));
            return reply.getJSONObject("data");
        }
    }
}
