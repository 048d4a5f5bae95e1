/*
 * Drives the case screens of the signed-in app against the EstateServer instance in `server`,
 * checking what each screen shows from the seeded cases and what it writes back. The helpers
 * `cases`, `row`, `rowView`, `rebound`, `tap` and `pull` find list rows by customer name and act
 * on them as a user would. `over` and `tick` do the same for the closing screen. Tests change seed
 * cases through `seedCase` before a reload, a pull or a first fetch, so the next request returns
 * the change. Waiting, alerts and started activities go through AppTest's `idleUntil`,
 * `lastAlert`, `confirmAlert`, `startNext` and `nextStarted`.
 */
package cn.callera.esate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.callera.esate.phone.CaseDetailActivity;
import cn.callera.esate.phone.CaseHistoryActivity;
import cn.callera.esate.phone.CaseListActivity;
import cn.callera.esate.phone.CaseNewActivity;
import cn.callera.esate.phone.CaseOverActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.EstateServer;
import uc.SegmentView;
import uc.SwitchView;
import uc.XListView;

/** The 查单 tab: case lists, new cases, case detail, closing a case, history. */
public class CasesTest extends AppTest {

    /** Signs in as the seed's estate account 1 (with "properties") and opens tab 1 with its list loaded. */
    CaseListActivity cases() {
        signIn();
        CaseListActivity list = (CaseListActivity) tab(1);
        // The list fills after the tab opens. Waiting for a known row means callers can look rows
        // up without racing the first load.
        idleUntil(() -> row(list, R.id.caseListView, "云帆网络科技") >= 0);
        return list;
    }

    /** Position of the case whose customer is named so in the screen's list with that id, or -1. */
    static int row(Activity screen, int listId, String customer) {
        // The cast needs the id to name an XListView; any other view type throws
        // ClassCastException.
        return position((XListView) screen.findViewById(listId), customer);
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so it shows the adapter's binding
     * for that case rather than what is on screen. Callers only pass customers they have already
     * waited for.
     */
    static View rowView(Activity screen, int listId, String customer) {
        XListView list = screen.findViewById(listId);
        return list.getAdapter().getView(row(screen, listId, customer), null, list);
    }

    /** The row of the case named to, bound on the row view that showed the case named from, as a list recycles it. */
    static View rebound(Activity screen, int listId, String from, String to) {
        XListView list = screen.findViewById(listId);
        // Passing the view bound for `from` as convertView takes the adapter's recycling path.
        // Assertions on the result check that state set for one case, such as a hidden warning
        // icon, is set again for the other.
        return list.getAdapter().getView(row(screen, listId, to), rowView(screen, listId, from), list);
    }

    static void tap(Activity screen, int listId, String customer) {
        XListView list = screen.findViewById(listId);
        // The click carries only the position, with a null view and id 0. Positions count the pull
        // header as 0, which is why `row` is used rather than a fixed index.
        list.performItemClick(null, row(screen, listId, customer), 0);
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    static void pull(XListView list) {
        // Every event shares the timestamp t. The finger goes down at y 10, moves in 50-pixel
        // steps from 60 to 460 (nine moves), and lifts at 460, a drag of 450 pixels.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    JSONObject seedCase(int id) {
        // Returns the server's own JSONObject for that case, so a `put` on it changes what later
        // requests answer.
        return EstateServer.byId(server.cases, id);
    }

    @Test
    public void caseListShowsSectionsOthersAndRefreshes() throws Exception {
        CaseListActivity list = cases();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((XListView) list.findViewById(R.id.caseListView)).getAdapter();
        // The pull header, then 新单 (2), 跟进 (3), 交易 (1), each under its TableHeader.
        assertEquals(1 + 3 + 6, adapter.getCount());
        // Position 1 is the first section header, right after the pull header at 0.
        assertEquals("新单", text(adapter.getView(1, null, null), R.id.headertextView));
        View fresh = rowView(list, R.id.caseListView, "上海星辰科技有限公司");
        assertEquals("单号：20261201001", text(fresh, R.id.noTextView));
        assertEquals("华城大厦", text(fresh, R.id.estateTextView));
        assertEquals("链家地产 王磊", text(fresh, R.id.agentTextView));

        View following = rowView(list, R.id.caseListView, "云帆网络科技");
        assertEquals("20261201003 云帆网络科技", text(following, R.id.buildingTextView));
        assertEquals("中介：21世纪不动产", text(following, R.id.agentTextView));
        assertEquals("中介联系人：刘洋 13900000013", text(following, R.id.noTextView));
        TextView state = following.findViewById(R.id.statusTextView);
        assertEquals("跟进", state.getText().toString());
        assertEquals(list.getResources().getColor(R.color.V), state.getCurrentTextColor());
        // The warning icon has its own click handler that shows the alert. `confirmAlert`
        // dismisses it so later `lastAlert` checks do not see it.
        following.findViewById(R.id.warningImageView).performClick();
        assertEquals("该客户已由其他中介报备，请核实归属", lastAlert());
        confirmAlert();
        View dealing = rowView(list, R.id.caseListView, "华夏设计工作室");
        // The dealing case has no warning. Rebinding its view to the following case must make the
        // icon visible again, and the check at the end of this block covers that.
        assertEquals(View.GONE, dealing.findViewById(R.id.warningImageView).getVisibility());
        assertEquals(list.getResources().getColor(R.color.UNIT_DZ), ((TextView) dealing.findViewById(R.id.statusTextView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, rebound(list, R.id.caseListView, "华夏设计工作室", "云帆网络科技").findViewById(R.id.warningImageView).getVisibility());

        // A case handed to me on the server shows after a pull-down.
        seedCase(10).put("estate_id", 1);
        // The reassignment is made on the server only, so the case reaches the list only through
        // this pull's reload.
        pull(list.findViewById(R.id.caseListView));
        idleUntil(() -> row(list, R.id.caseListView, "博远医疗器械") >= 0);

        // 其他单子: the colleague's open cases, with her name in colour V.
        seedCase(11).put("already_has_ownership", true);
        ViewGroup titleView = list.findViewById(R.id.titleViewPH);
        // The SegmentView is the title bar's first child for an account with properties. The
        // no-properties test expects the title bar to have no children at all.
        SegmentView segment = (SegmentView) titleView.getChildAt(0);
        segment.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.caseListView2).getVisibility());
        idleUntil(() -> row(list, R.id.caseListView2, "万通物流") >= 0);
        // The case just handed to the signed-in account is not among the colleague's cases.
        assertEquals(-1, row(list, R.id.caseListView2, "博远医疗器械"));
        View other = rowView(list, R.id.caseListView2, "启航文化传媒");
        TextView staff = other.findViewById(R.id.staffTextView);
        assertEquals("李娜", staff.getText().toString());
        assertEquals(list.getResources().getColor(R.color.V), staff.getCurrentTextColor());
        assertEquals(View.VISIBLE, rebound(list, R.id.caseListView2, "启航文化传媒", "万通物流").findViewById(R.id.warningImageView).getVisibility());
        // The pull header and a section's header are no case: they open nothing.
        for (int header = 0; header < 2; header++) {
            ((XListView) list.findViewById(R.id.caseListView2)).performItemClick(null, header, 0);
            assertNull(nextStarted());
        }
        tap(list, R.id.caseListView2, "万通物流");
        Intent detail = nextStarted();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the case id as a String extra, "11" for seed case 11.
        assertEquals("11", detail.getStringExtra("caseID"));
    }

    @Test
    public void listWithoutPropertiesHasNoSegmentAndUpdateOpensDownload() throws Exception {
        // The server advertises `version_code` 99. The test expects the list screen to answer with
        // the update alert and then a view intent to the download page.
        server.appInfo.put("version_code", 99);
        // Signs in as the second account, which has no properties, so the list has no segment
        // control.
        signIn("13800000002", "654321");
        CaseListActivity list = (CaseListActivity) tab(1);
        idleUntil(() -> row(list, R.id.caseListView, "启航文化传媒") >= 0);
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.titleViewPH)).getChildCount());
        idleUntil(() -> "有新版本了，请前往示例官网下载".equals(lastAlert()));
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download address is built from the server's base URL, so it follows whatever host
        // the test server runs on.
        assertEquals(server.baseUrl() + "/download/estate", download.getDataString());
    }

    @Test
    public void newCaseAcceptedMovesOnAndReassignedLeaves() throws Exception {
        CaseListActivity list = cases();
        tap(list, R.id.caseListView, "上海星辰科技有限公司");
        CaseNewActivity accept = startNext();
        // The accept screen fetches the case itself. The agent's name appearing shows that fetch
        // has finished.
        idleUntil(() -> text(accept.getWindow().getDecorView(), R.id.nameTextView).equals("王磊"));
        View v = accept.getWindow().getDecorView();
        assertEquals("13900000011", text(v, R.id.mobileTextView));
        assertEquals("链家地产", text(v, R.id.agentTextView));
        assertEquals("上海星辰科技有限公司", text(v, R.id.customerTextView));
        assertEquals("赵敏", text(v, R.id.contactTextView));
        assertEquals("13700000001", text(v, R.id.phoneTextView));
        assertEquals("华城大厦", text(v, R.id.estateTextView));
        assertEquals("2026-12-18 14:00", text(v, R.id.timeTextView));
        ImageView avatar = accept.findViewById(R.id.avatarImageView);
        // The avatar loads after the text. A BitmapDrawable shows the image has been fetched and
        // decoded.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        accept.findViewById(R.id.acceptButton).performClick();
        idleUntil(() -> "操作成功!".equals(lastAlert()));
        // The list reloads: the accepted case is now a 跟进 row (type 2), after the 新单 section.
        idleUntil(() -> ((HeaderViewListAdapter) ((XListView) list.findViewById(R.id.caseListView)).getAdapter())
                .getItemViewType(row(list, R.id.caseListView, "上海星辰科技有限公司")) == 2);
        // Confirming the success alert is what closes the accept screen, hence `isFinishing` right
        // after.
        confirmAlert();
        assertTrue(accept.isFinishing());
        // The server now records the accepted case with status `following`.
        assertEquals("following", seedCase(1).optString("status"));

        // Clears earlier dialogs so the wait below cannot match the first accept's success alert.
        clearDialogs();
        tap(list, R.id.caseListView, "蓝海贸易有限公司");
        CaseNewActivity reassign = startNext();
        reassign.findViewById(R.id.reassignButton).performClick();
        idleUntil(() -> "操作成功!".equals(lastAlert()));
        // After reassignment the list reloads without the case, and the server gives it to estate
        // 2.
        idleUntil(() -> row(list, R.id.caseListView, "蓝海贸易有限公司") < 0);
        assertEquals(2, seedCase(2).optInt("estate_id"));
    }

    @Test
    public void detailShowsCaseStepsAndSwitch() throws Exception {
        CaseListActivity list = cases();
        tap(list, R.id.caseListView, "云帆网络科技");
        CaseDetailActivity detail = startNext();
        // The detail loads asynchronously; the building name appearing marks the end of the load.
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.txt_name).equals("华城大厦"));
        View v = detail.getWindow().getDecorView();
        assertEquals("云帆网络科技", text(v, R.id.txt_custom));
        assertEquals("21世纪不动产", text(v, R.id.txt_agent));
        // Name and phone are joined with two tab characters.
        assertEquals("刘洋\t\t13900000013", text(v, R.id.txt_agent_people));
        assertEquals("张伟\t\t13800000001", text(v, R.id.txt_owner_people));
        assertEquals("20261201003", text(v, R.id.txt_form_number));
        assertEquals("跟进", text(v, R.id.txt_form_situation));
        assertEquals("请安排看房，并请客户确认", text(v, R.id.tipTextView));
        // following: 看房 and 客户确认 open, 报价 and 成交 not yet.
        assertTrue(detail.findViewById(R.id.btn_visit).isEnabled());
        // For a case in `following`, only the visit and confirm steps are enabled; the price and
        // submit steps stay disabled.
        assertTrue(detail.findViewById(R.id.btn_confirm).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_price).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_submit).isEnabled());
        // A step that cannot be taken reads as off.
        assertNotEquals(((Button) detail.findViewById(R.id.btn_visit)).getCurrentTextColor(),
                ((Button) detail.findViewById(R.id.btn_price)).getCurrentTextColor());
        // An open case hides the cancellation details and offers the cancel action.
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_desc_block).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_action_block).getVisibility());
        detail.findViewById(R.id.warningImageView).performClick();
        assertEquals("该客户已由其他中介报备，请核实归属", lastAlert());

        // The switch mirrors the case's `contract_download` flag. It starts off, turns on at once
        // when tapped, and the change is then posted. The wait at the end reads the flag from seed
        // case 3 on the server.
        SwitchView download = detail.findViewById(R.id.set_switch);
        assertFalse(download.isOpened());
        download.performClick();
        assertTrue(download.isOpened());
        idleUntil(() -> seedCase(3).optBoolean("contract_download"));
    }

    @Test
    public void closedCasesShowHowTheyEnded() throws Exception {
        signIn();
        // Opens the detail directly from an intent with a case id, without going through the list.
        // Case 8 is cancelled.
        CaseDetailActivity canceled = start(new Intent(main, CaseDetailActivity.class).putExtra("caseID", "8"));
        idleUntil(() -> text(canceled.getWindow().getDecorView(), R.id.txt_form_situation).equals("取消"));
        View v = canceled.getWindow().getDecorView();
        assertEquals("张伟", text(v, R.id.cancelBy));
        assertEquals("2026-12-12 16:30", text(v, R.id.cancelAt));
        // Several cancel reasons are joined with a full-width comma.
        assertEquals("价格不合适，面积不合适", text(v, R.id.cancelReason));
        assertEquals(View.VISIBLE, canceled.findViewById(R.id.cancel_desc_block).getVisibility());
        assertEquals(View.GONE, canceled.findViewById(R.id.cancel_action_block).getVisibility());
        assertEquals(View.GONE, canceled.findViewById(R.id.tipBlock).getVisibility());
        assertEquals(View.GONE, canceled.findViewById(R.id.warningImageView).getVisibility());
        // A cancelled case leaves every step button disabled.
        for (int id : new int[]{R.id.btn_visit, R.id.btn_confirm, R.id.btn_price, R.id.btn_submit}) {
            assertFalse(canceled.findViewById(id).isEnabled());
        }

        CaseDetailActivity finished = start(new Intent(main, CaseDetailActivity.class).putExtra("caseID", "7"));
        idleUntil(() -> text(finished.getWindow().getDecorView(), R.id.txt_form_situation).equals("完成"));
        assertEquals(View.GONE, finished.findViewById(R.id.cancel_desc_block).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.cancel_action_block).getVisibility());
        // A finished case hides both cancel blocks and leaves the submit step enabled.
        assertTrue(finished.findViewById(R.id.btn_submit).isEnabled());
    }

    /** Opens 结案 on case 4 from its detail and waits for the reasons. */
    CaseOverActivity over(CaseDetailActivity detail) {
        // The close button is tapped only once the detail has a building name. The grid's adapter
        // is still null until the reasons arrive.
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.txt_name).length() > 0);
        detail.findViewById(R.id.btn_form_over).performClick();
        CaseOverActivity over = startNext();
        idleUntil(() -> ((GridView) over.findViewById(R.id.gridview)).getAdapter() != null);
        return over;
    }

    static CheckBox tick(CaseOverActivity over, int position) {
        GridView grid = over.findViewById(R.id.gridview);
        // Clicks the grid item with id equal to its position; each click toggles that reason.
        grid.performItemClick(null, position, position);
        // The checkbox is read from a freshly bound view, so its state comes from the adapter's
        // data. Example: ticking position 2 twice gives true, then false.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.reasons_checkbox);
    }

    @Test
    public void closingCasePostsReasonsAndDetailShowsCancelled() throws Exception {
        CaseListActivity list = cases();
        tap(list, R.id.caseListView, "远景投资管理");
        CaseDetailActivity detail = startNext();
        CaseOverActivity over = over(detail);
        GridView grid = over.findViewById(R.id.gridview);
        // Six reasons are offered, the first being 客户放弃.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("客户放弃", grid.getAdapter().getItem(0));
        assertTrue(tick(over, 0).isChecked());
        assertTrue(tick(over, 2).isChecked());
        assertFalse(tick(over, 2).isChecked());
        // After ticking 0 and 2, unticking 2 and ticking 1, reasons 0 and 1 are chosen. They read
        // back below joined in grid order.
        assertTrue(tick(over, 1).isChecked());

        over.findViewById(R.id.rightButton).performClick();
        idleUntil(() -> "设置成功！".equals(lastAlert()));
        confirmAlert();
        // Confirming the success alert closes the closing screen. The detail then reloads and
        // shows the case as cancelled, with the chosen reasons and who cancelled it.
        assertTrue(over.isFinishing());
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.txt_form_situation).equals("取消"));
        assertEquals("客户放弃，价格不合适", text(detail.getWindow().getDecorView(), R.id.cancelReason));
        assertEquals("张伟", text(detail.getWindow().getDecorView(), R.id.cancelBy));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_desc_block).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_action_block).getVisibility());
    }

    @Test
    public void closingNeedsOneToThreeReasons() throws Exception {
        signIn();
        // Opens the closing screen for case 4 straight from its detail, without the list.
        CaseOverActivity over = over(start(new Intent(main, CaseDetailActivity.class).putExtra("caseID", "4")));
        over.findViewById(R.id.rightButton).performClick();
        // Submitting with no reason ticked is refused with an alert.
        assertEquals("至少选择一个理由!", lastAlert());
        confirmAlert();
        // Ticks positions 0 to 3, one reason more than the three allowed.
        for (int i = 0; i < 4; i++) {
            tick(over, i);
        }
        over.findViewById(R.id.rightButton).performClick();
        assertEquals("至多选择三个理由!", lastAlert());
        // Lets any pending work run before checking that the screen stays open and case 4 is still
        // `confirmed` on the server.
        idle();
        assertFalse(over.isFinishing());
        assertEquals("confirmed", seedCase(4).optString("status"));
    }

    @Test
    public void historyListsPastCasesByBuilding() throws Exception {
        // Case 7 is flagged before sign-in, so the first history load carries its warning.
        seedCase(7).put("already_has_ownership", true);
        signIn();
        // Tab 3 is the my tab; its search row opens the history screen.
        Activity my = tab(3);
        my.findViewById(R.id.rl_myactivity_serch).performClick();
        CaseHistoryActivity history = startNext();
        idleUntil(() -> row(history, R.id.caseListView, "明德会计师事务所") >= 0);
        ListAdapter adapter = ((XListView) history.findViewById(R.id.caseListView)).getAdapter();
        // The pull header, 华城大厦 with its finished case, 华城科技园 with its cancelled one.
        assertEquals(1 + 4, adapter.getCount());
        assertEquals("华城大厦", text(adapter.getView(1, null, null), R.id.headertextView));
        TextView done = rowView(history, R.id.caseListView, "新桥教育咨询").findViewById(R.id.statusTextView);
        assertEquals("完成", done.getText().toString());
        // In history a finished case is shown in colour V and a cancelled one in colour UNIT_WCL.
        assertEquals(history.getResources().getColor(R.color.V), done.getCurrentTextColor());
        TextView canceled = rowView(history, R.id.caseListView, "明德会计师事务所").findViewById(R.id.statusTextView);
        assertEquals("取消", canceled.getText().toString());
        assertEquals(history.getResources().getColor(R.color.UNIT_WCL), canceled.getCurrentTextColor());
        // Rebinding the cancelled row's view to the flagged finished case must show the warning
        // icon.
        assertEquals(View.VISIBLE, rebound(history, R.id.caseListView, "明德会计师事务所", "新桥教育咨询").findViewById(R.id.warningImageView).getVisibility());

        // Finishing case 6 on the server puts it into history only after the pull reloads.
        seedCase(6).put("status", "finished");
        pull(history.findViewById(R.id.caseListView));
        idleUntil(() -> row(history, R.id.caseListView, "华夏设计工作室") >= 0);
        tap(history, R.id.caseListView, "华夏设计工作室");
        // Tapping a history row opens the detail with that case's id as the extra.
        assertEquals("6", nextStarted().getStringExtra("caseID"));

        // A building's header is no case and opens nothing.
        ((XListView) history.findViewById(R.id.caseListView)).performItemClick(null, 1, 0);
        // A building header sits at position 1, right after the pull header.
        assertNull(nextStarted());
        // A detail answered with a list, not one case, alerts and nothing throws.
        start(new Intent(history, CaseDetailActivity.class).putExtra("caseID", ""));
        assertEquals("数据错误", awaitAlert());
    }
}
