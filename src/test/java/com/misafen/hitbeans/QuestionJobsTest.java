/*
 * Drives the question screens through the app's own UI against the server the tests talk to,
 * checking what each screen shows as plain text. Every test starts with openList, which logs in
 * and walks from the search tab to the paged list. openQuestion and startAnswering go on from that
 * list to a question's screen and then to the answering screen. Screens are read by joining their
 * texts in layout order and comparing the result with expected strings, while until and pass wait
 * for replies that arrive asynchronously. Answers reach the server, so within one test a later
 * reopen of the question shows the updated answerer list.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misafen.hitbeans.view.AnswerResultDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Questions: the paged list, a question's screen, and answering one, each reached from the search
 * tab as a user does.
 */
public class QuestionJobsTest extends AppTestCase {

    @Test
    public void listShowsTheFirstPageThenEachNextPageUntilNoneIsLeft() throws Exception {
        // The first page holds the refresh header, the block header "有奖问答", each question as a
        // title line and a "人参与" line, and then the footer.
        final QuestionListActivity list = openList(PHONE);
        String first = rows(list);
        assertTrue(first, first.startsWith("下拉刷新\n有奖问答\n企业文化知识竞赛\n0 人参与\n安全生产知识问答\n1 人参与\n办公软件技能测试\n1 人参与\n"));
        // Ten "人参与" markers mean ten question rows: count splits on the marker, so ten markers
        // give eleven parts.
        assertEquals(10, count(first, "人参与"));
        // The third weekly item is on the first page and the second is not, so the page ends
        // between them.
        assertTrue(first, first.contains("每周一练第3期") && !first.contains("每周一练第2期"));
        assertTrue(first, first.endsWith("查看更多\n"));

        // the footer asks for the page of the reply's next URL; the last page switches it off
        row(list, "查看更多").performClick();
        until("page 2", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("每周一练第1期");
            }
        });
        String all = rows(list);
        // The second page is added after the first: everything before the old footer stays as a
        // prefix, and the footer's text changes to "没有更多了".
        assertTrue(all, all.startsWith(first.substring(0, first.length() - "查看更多\n".length())));
        assertTrue(all, all.endsWith("每周一练第2期：用电安全常识\n0 人参与\n每周一练第1期：消防器材的使用\n0 人参与\n没有更多了\n"));
        // Twelve markers in all, so the second page brought two rows.
        assertEquals(12, count(all, "人参与"));
    }

    @Test
    public void questionShowsTheListsCopyAtOnceThenTheServersWithWhoAnswered() throws Exception {
        QuestionListActivity list = openList(PHONE);
        final Activity detail;
        synchronized (server) { // the server answers once this block ends
            row(list, "安全生产知识问答").performClick();
            detail = next(list);
            assertEquals(QuestionDetailActivity.class, detail.getClass());
            // Inside the lock the screen can only show the copy handed over from the list row:
            // title, content, reward and answerers.
            String shown = texts(detail.getWindow().getDecorView());
            assertTrue(shown, shown.contains("标题：安全生产知识问答\n内容：全部答对可获得30知了币，答对部分按比例奖励。\n"));
            assertTrue(shown, shown.contains("奖励：30\n获奖名单\n赵磊\n"));
            // The bottom bar stays hidden until the server's copy arrives, which is what until
            // waits for below.
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.bottom_bar).getVisibility());
        }
        until("the server's copy", new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE;
            }
        });
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("获奖名单\n赵磊\n开始答题\n"));
        // question_users gets one child view per answerer, and this question has one.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.question_users)).getChildCount());
    }

    @Test
    public void buttonFollowsTheServersBeginAndEndAndUsersHideWhenNone() throws Exception {
        QuestionListActivity list = openList(PHONE);
        Activity ended = openQuestion(list, "办公软件技能测试");
        assertTrue(texts(ended.getWindow().getDecorView()).contains("获奖名单\n李娜\n已结束\n"));
        // A tap that opens no dialog leaves the latest dialog the same object, so assertSame shows
        // that nothing was offered.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(ended, R.id.btn_join_in);
        assertSame(before, ShadowDialog.getLatestDialog());

        Activity coming = openQuestion(list, "企业文化知识竞赛");
        String shown = texts(coming.getWindow().getDecorView());
        // A question with no answerers drops the "获奖名单" heading altogether.
        assertFalse(shown, shown.contains("获奖名单"));
        assertTrue(shown, shown.contains("奖励：20\n未开始\n"));
        before = ShadowDialog.getLatestDialog();
        tap(coming, R.id.btn_join_in);
        assertSame(before, ShadowDialog.getLatestDialog());

        // an open one asks first; "取消" stays on the question
        Activity open = openQuestion(list, "安全生产知识问答");
        tap(open, R.id.btn_join_in);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确定开始答题吗？"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The pause lets any activity start run before the check that none was started.
        pass(100);
        assertNull(shadowOf(open).peekNextStartedActivity());
    }

    @Test
    public void answersAreCountedOnTheDeviceAndPostedTogetherAtTheEnd() throws Exception {
        QuestionListActivity list = openList(PHONE);
        final Activity answer = startAnswering(list, "安全生产知识问答");
        String shown = texts(answer.getWindow().getDecorView());
        // The answering screen opens on question 1 of 3 with both counters at zero and each option
        // shown as a letter line and a text line.
        assertTrue(shown, shown.contains("1/3\n答对：0\n答错：0\n1. 发现火灾时应首先拨打哪个电话？\nA\n110\nB\n119\n"));
        assertTrue(shown, shown.endsWith("下一题\n"));

        tap(answer, R.id.textNext); // nothing chosen yet
        // Without a choice the tap only shows a toast, and the number stays at 1/3.
        assertEquals("请先回答本题", toast());
        assertEquals("1/3", text(answer, R.id.text_number));

        choose(answer, 0, 1); // one choice: B replaces A
        tap(answer, R.id.textNext);
        // The right and wrong counters change as soon as the answer is checked; the next question
        // replaces the current one only after about a second, hence pass(1000).
        assertEquals("答对：1", text(answer, R.id.text_right_num));
        pass(1000);
        assertEquals("2/3", text(answer, R.id.text_number));
        assertEquals("2. 以下哪些属于个人防护用品？", text(answer, R.id.question_content));

        choose(answer, 0, 2, 3, 3); // several: D taken back, so A and C
        tap(answer, R.id.textNext);
        // A and C do not match the key, so the answer counts as wrong.
        assertEquals("答错：1", text(answer, R.id.text_wrong_num));
        pass(1000);
        assertEquals("3/3", text(answer, R.id.text_number));
        assertEquals("完成", text(answer, R.id.textNext));
        // The toast is cleared so that the next check sees a new toast and not the one left from
        // the first question.
        ShadowToast.reset();
        tap(answer, R.id.textNext); // the last issue too needs an answer before it is sent
        assertEquals("请先回答本题", toast());
        assertEquals("答错：1", text(answer, R.id.text_wrong_num));

        // Option 2 is C, the correct answer here, which brings the right count to 2.
        choose(answer, 2);
        tap(answer, R.id.textNext);
        tap(answer, R.id.textNext); // a second tap neither counts nor sends again
        assertEquals("答对：2", text(answer, R.id.text_right_num));
        pass(500);
        // A one-element array is used because the anonymous Callable can only capture final locals
        // but has to hand back the dialog it found.
        final Dialog[] result = new Dialog[1];
        until("the result", new Callable<Boolean>() {
            public Boolean call() {
                result[0] = ShadowDialog.getLatestDialog();
                return result[0] instanceof AnswerResultDialog;
            }
        });
        // Three questions with two right give the 20 shown as beans and as reward; the result is
        // shown only once the answers have been posted together.
        assertEquals("20豆\n共3题，答对2题，获得20知了币\n确定\n", texts(result[0].getWindow().getDecorView()));
        // The text_share view of the result dialog closes the answering screen.
        result[0].findViewById(R.id.text_share).performClick();
        assertTrue(answer.isFinishing());

        // the server now counts this user among those who answered
        Activity again = openQuestion(list, "安全生产知识问答");
        // The reopened question now lists the first answerer followed by the logged-in user.
        assertTrue(texts(again.getWindow().getDecorView()).contains("获奖名单\n赵磊\n李娜\n开始答题\n"));
    }

    @Test
    public void answeringTwiceShowsTheServersRefusalAndLeaves() throws Exception {
        QuestionListActivity list = openList("13800000006"); // 赵磊 has answered it
        // The answers are given in the usual way; only the server's reply to the final post
        // differs.
        final Activity answer = startAnswering(list, "安全生产知识问答");
        choose(answer, 1);
        tap(answer, R.id.textNext);
        pass(1000);
        choose(answer, 0);
        tap(answer, R.id.textNext);
        pass(1000);
        choose(answer, 0);
        tap(answer, R.id.textNext);
        pass(500);
        final AlertDialog[] refusal = new AlertDialog[1];
        until("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // ProgressDialog is itself an AlertDialog, so it is left out to keep the loading
                // dialog from passing for the refusal.
                refusal[0] = d instanceof AlertDialog && !(d instanceof ProgressDialog) ? (AlertDialog) d : null;
                return refusal[0] != null;
            }
        });
        assertTrue(texts(refusal[0].getWindow().getDecorView()).contains("提示\n您已经参加过本次答题\n确定\n"));
        refusal[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
        // Confirming the refusal finishes the answering screen, so nothing is shown as a result.
        assertTrue(answer.isFinishing());
    }

    // ---------------------------------------------------------------- steps

    /** Logs in, opens the search tab and its questions block's header; waits for the first page. */
    static QuestionListActivity openList(String phone) throws Exception {
        Activity main = login(phone, PASSWORD);
        // tab1 is the search tab, whose content_list holds the blocks.
        tap(main, R.id.tab1);
        final ListView search = (ListView) main.findViewById(R.id.content_list);
        until("the search tab", new Callable<Boolean>() {
            public Boolean call() {
                // row returns null until the adapter holds the block header, so until keeps
                // polling.
                return row(search, "有奖问答") != null;
            }
        });
        row(search, "有奖问答").performClick();
        // The header row opens the question list, which takes the request for its first page.
        final QuestionListActivity list = (QuestionListActivity) next(main);
        until("the first page", new Callable<Boolean>() {
            public Boolean call() {
                // "人参与" appears only in question rows, so its presence means the first page has
                // arrived.
                return rows(list).contains("人参与");
            }
        });
        pass(400);
        return list;
    }

    /** Taps the question's row and waits for the server's copy. */
    static Activity openQuestion(Activity list, String title) throws Exception {
        row(list, title).performClick();
        final Activity detail = next(list);
        until("the question", new Callable<Boolean>() {
            public Boolean call() {
                // The bottom bar becomes visible only after the server's copy is shown, so this
                // waits for that copy and not for the list's.
                return detail.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /** Opens the question, taps its button and says yes. */
    static Activity startAnswering(Activity list, String title) throws Exception {
        Activity detail = openQuestion(list, title);
        tap(detail, R.id.btn_join_in);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity answer = next(detail);
        assertEquals(AnswerQuestionActivity.class, answer.getClass());
        return answer;
    }

    /**
     * Clicks the option views of linear_options by index, in the given order; an index given twice
     * is tapped twice, which on a multiple-choice question takes the choice back.
     */
    static void choose(Activity answer, int... options) {
        LinearLayout layout = (LinearLayout) answer.findViewById(R.id.linear_options);
        for (int i : options) {
            layout.getChildAt(i).performClick();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(Activity a, String text) {
        return row((ListView) a.findViewById(R.id.content_list), text);
    }

    /** The row that the list's adapter makes for the first item showing the text, or null. */
    static View row(ListView lv, String text) {
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        return null;
    }

    /** The texts of every row the list's adapter holds, header and footer included. */
    static String rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.content_list);
        ListAdapter ad = lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) {
            sb.append(texts(ad.getView(i, null, lv)));
        }
        return sb.toString();
    }

    static int count(String s, String what) {
        // split keeps trailing empty parts because of the limit of -1, so a marker at the very end
        // still counts: "a人参与" splits into "a" and "", giving 1. The marker is read as a regular
        // expression, which is harmless for plain text without metacharacters.
        return s.split(what, -1).length - 1;
    }

}
