/*
 * Drives the steps that follow a case's detail screen under Robolectric, against the stub estate
 * server in the inherited server field. The flows covered are visit lists and edits, the customer
 * confirmation form, listing and adding offers on picked units, screens whose load fails, and
 * returning and closing a deal. Helpers open a detail by signing in and tapping the case in the
 * list. Each test then taps buttons, takes the next started screen, waits for its load, and checks
 * both the views and the server state, through status() or a direct GET carrying the app's token.
 * Validation checks clear or fill one field at a time, so each expected alert names exactly one
 * missing value in the order the screen checks them.
 */
package cn.callera.esate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.callera.esate.phone.CaseDetailActivity;
import cn.callera.esate.phone.CaseDoneActivity;
import cn.callera.esate.phone.CaseListActivity;
import cn.callera.esate.phone.CaseUnitActivity;
import cn.callera.esate.phone.CommonWebActivity;
import cn.callera.esate.phone.ConfirmAgreementActivity;
import cn.callera.esate.phone.ConfirmEmptyActivity;
import cn.callera.esate.phone.ConfirmFormActivity;
import cn.callera.esate.phone.PriceListActivity;
import cn.callera.esate.phone.PriceUpdateActivity;
import cn.callera.esate.phone.VisitListActivity;
import cn.callera.esate.phone.VisitUpdateActiviy;
import cn.vipapps.CONFIG;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.EstateServer;

/** The steps of a case, opened from its detail: visits, customer confirmation, offers, deal. */
public class CaseStepsTest extends AppTest {

    /** Signs in, opens 查单 and the detail of the case with that customer, loaded. */
    CaseDetailActivity detail(String customer) {
        signIn();
        // The case list sits on tab index 1, and the wait lets its load bring in the named
        // customer before the row is tapped.
        ListView list = ((CaseListActivity) tab(1)).findViewById(R.id.caseListView);
        idleUntil(() -> position(list, customer) >= 0);
        // Drains any intents already queued, so that startNext below returns the detail opened by
        // this tap and not an earlier screen.
        while (nextStarted() != null) {
        }
        list.performItemClick(null, position(list, customer), 0);
        CaseDetailActivity detail = startNext();
        // The detail fills its fields after its own load, and matching the customer name shows the
        // right case arrived.
        idleUntil(() -> text(detail, R.id.txt_custom).equals(customer));
        return detail;
    }

    /**
     * Sets the text directly, without key events; any text watchers on the field still fire.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the navigation bar's right button and waits for the alert that follows. */
    String tapRight(Activity screen) {
        // Earlier dialogs are cleared first so the alert awaited next is the one this tap raises.
        clearDialogs();
        screen.findViewById(R.id.rightButton).performClick();
        return awaitAlert();
    }

    /** Picks the item at index in the picker shown last. */
    void pick(int index) {
        shadowOf(alert()).clickOnItem(index);
        // Lets the pick's handler update the screen before the caller asserts on it.
        idle();
    }

    /** What the server answers on a GET now, as the signed-in user. */
    String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Uses the token the app keeps under Common.CONFIG_TOKEN, so the request sees what the
        // app's user sees; the body is decoded as UTF-8 so Chinese text in the JSON survives.
        c.setRequestProperty("X-Token", String.valueOf(CONFIG.get(Common.CONFIG_TOKEN)));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    String status(int caseId) {
        // Reads the stub's case record directly rather than over HTTP; optString gives a default
        // instead of throwing when the field is missing.
        return EstateServer.byId(server.cases, caseId).optString("status");
    }

    static String loaded(Activity screen, int webId) {
        // The shadow records the last URL given to loadUrl, so this stays null until the screen
        // starts loading its page.
        return shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
    }

    /** The header text of the section that lists the case whose customer is named so, or null. */
    static String section(ListView list, String customer) {
        // Steps upward from the case's own row to the first row of view type 0, the nearest
        // section header above it. For example, a case at row 5 under headers at 0 and 3 stops at
        // 3. A customer not in the list gives a negative start, so the loop never runs and null is
        // returned.
        for (int i = position(list, customer); i > 0; i--) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                // getView with no recycled view inflates a fresh row, so the header is read
                // whether or not it is on screen.
                return text(list.getAdapter().getView(i, null, list), R.id.headertextView);
            }
        }
        return null;
    }

    /** The visit list of case 3, opened by 看房 on its detail. */
    ListView visits() {
        detail("云帆网络科技").findViewById(R.id.btn_visit).performClick();
        ListView list = ((VisitListActivity) startNext()).findViewById(R.id.see_house_listview);
        // The adapter is null until the visit screen sets it, so waiting on it makes the rows
        // readable.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void visitIsSavedAndTheListShowsItsState() throws Exception {
        ListView list = visits();
        Activity visits = (Activity) list.getContext();
        // Case 3 has two visits: row 0 is done and row 1 is still pending.
        assertEquals(2, list.getAdapter().getCount());
        View done = list.getAdapter().getView(0, null, list);
        assertEquals("看房时间:\t\t\t2026-12-10 10:00", text(done, R.id.txt_see_house_time));
        TextView state = done.findViewById(R.id.txt_see_house_situation);
        assertEquals("完成", state.getText().toString());
        // Colours are compared as resolved ints from the same resources, so the check follows
        // whatever the colour values are.
        assertEquals(visits.getResources().getColor(R.color.V), state.getCurrentTextColor());
        state = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_see_house_situation);
        assertEquals(visits.getResources().getColor(R.color.UNIT_DZ), state.getCurrentTextColor());

        // A done visit opens read-only, with no 保存.
        list.performItemClick(null, 0, 0);
        VisitUpdateActiviy readOnly = startNext();
        // The time field fills only after the visit loads, so its text marks the end of the load.
        idleUntil(() -> text(readOnly, R.id.edt_time).equals("2026-12-10 10:00"));
        assertFalse(readOnly.findViewById(R.id.edt_people).isEnabled());
        assertEquals(View.GONE, readOnly.findViewById(R.id.rightButton).getVisibility());

        // The pending visit opens editable, and edt_time becoming enabled marks that its load
        // finished.
        list.performItemClick(null, 1, 0);
        VisitUpdateActiviy edit = startNext();
        idleUntil(() -> edit.findViewById(R.id.edt_time).isEnabled());
        assertEquals("周婷", text(edit, R.id.edt_people));
        assertEquals("保存", text(edit, R.id.rightButton));
        edit.findViewById(R.id.txt_state).performClick();
        // Index 1 of the state picker is 取消, as the next line confirms.
        pick(1);
        assertEquals("取消", text(edit, R.id.txt_state));
        type(edit, R.id.edt_remark, "客户改约");
        assertEquals("设置成功！", tapRight(edit));
        confirmAlert();
        // The edit screen finishes only after the success alert is dismissed.
        assertTrue(edit.isFinishing());
        // The count alone is already 2 before the reload, so row 1's new state is what proves the
        // list refreshed.
        idleUntil(() -> list.getAdapter().getCount() == 2
                && text(list.getAdapter().getView(1, null, list), R.id.txt_see_house_situation).equals("取消"));
        // Reads the saved visit back: the note arrived and a cancelled visit is no longer
        // editable.
        JSONObject saved = new JSONObject(get("/api/estate/cases/3/visits/2"));
        assertEquals("客户改约", saved.optString("note"));
        assertFalse(saved.optBoolean("editable"));
    }

    @Test
    public void visitWithAnEmptyFieldOrNoStateAlertsAndSendsNothing() throws Exception {
        visits().performItemClick(null, 1, 0);
        VisitUpdateActiviy edit = startNext();
        idleUntil(() -> edit.findViewById(R.id.edt_time).isEnabled());
        // With nothing changed, the missing state is reported first. After that the phone, contact
        // and time are each emptied after the previous alert, so each message comes from one empty
        // field.
        assertEquals("请选择看房状态", tapRight(edit));
        confirmAlert();
        edit.findViewById(R.id.txt_state).performClick();
        pick(0);
        type(edit, R.id.edt_phone, "");
        assertEquals("请输入联系电话!", tapRight(edit));
        confirmAlert();
        type(edit, R.id.edt_people, "");
        assertEquals("请输入联系人名称!", tapRight(edit));
        confirmAlert();
        type(edit, R.id.edt_time, "");
        assertEquals("请输入看房时间!", tapRight(edit));
        confirmAlert();
        assertFalse(edit.isFinishing());
        // Nothing was sent: visit 2 keeps its original state and phone.
        JSONObject visit = new JSONObject(get("/api/estate/cases/3/visits/2"));
        assertEquals("待完成", visit.optString("state"));
        assertEquals("13700000003", visit.optString("contact_phone"));
    }

    @Test
    public void customerConfirmsByFormThenShowsThePage() throws Exception {
        CaseDetailActivity detail = detail("云帆网络科技");
        detail.findViewById(R.id.btn_confirm).performClick();
        ConfirmFormActivity form = startNext();
        idleUntil(() -> text(form, R.id.txt_custom).equals("云帆网络科技"));
        assertEquals("刘洋", text(form, R.id.txt_agent));
        assertEquals("华城大厦", text(form, R.id.edt_workname));
        assertEquals("押三付六", text(form, R.id.txt_require3));
        assertEquals("全租期租金", text(form, R.id.txt_type2));
        CheckBox first = form.findViewById(R.id.che_1);
        // The form opens with che_1 and che_4 ticked from the case's terms.
        assertTrue(first.isChecked() && ((CheckBox) form.findViewById(R.id.che_4)).isChecked());
        ((CheckBox) form.findViewById(R.id.che_2)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.che_5)).setChecked(true);
        // The boxes act in pairs like radio buttons: ticking che_2 clears che_1, and ticking che_5
        // clears che_4.
        assertFalse(first.isChecked() || ((CheckBox) form.findViewById(R.id.che_4)).isChecked());

        // Checks stop at the first empty field, so pay days is reported before the commission
        // ratio.
        assertEquals("请输入付款时间！", tapRight(form));
        confirmAlert();
        type(form, R.id.edt_pay_days, "15");
        assertEquals("请输入佣金比例！", tapRight(form));
        confirmAlert();
        // Failed submits leave the case status unchanged.
        assertEquals("following", status(3));
        type(form, R.id.edt_commission_ratio, "50");
        assertEquals("设置成功！", tapRight(form));
        confirmAlert();
        assertTrue(form.isFinishing());
        // The success alert is confirmed before the status check, so the post has already reached
        // the stub.
        assertEquals("confirmed", status(3));
        // The detail reloads: the next step is the offer, and 客户确认 now opens the page.
        idleUntil(() -> text(detail, R.id.tipTextView).equals("客户已确认，请报价"));
        assertTrue(detail.findViewById(R.id.btn_price).isEnabled());
        detail.findViewById(R.id.btn_confirm).performClick();
        // nextStarted is used rather than startNext so the type extra can be read before the
        // screen starts; type 1 opens the confirmation page.
        Intent page = nextStarted();
        assertEquals(1, page.getIntExtra("type", 0));
        CommonWebActivity web = start(page);
        idleUntil(() -> loaded(web, R.id.web_deal_h) != null);
        assertEquals(server.baseUrl() + "/pages/cases/3/confirm", loaded(web, R.id.web_deal_h));
        // server.pages holds the served HTML, whose terms text must match the options ticked and
        // the 50 ratio typed above.
        assertTrue(server.pages.get("/pages/cases/3/confirm").contains("押二付三，佣金50%（全租期租金）"));

        // The other two confirmation screens open with their layouts.
        ConfirmAgreementActivity agreement = start(new Intent(web, ConfirmAgreementActivity.class).putExtra("caseID", "3"));
        idleUntil(() -> loaded(agreement, R.id.web_confirm) != null);
        assertEquals(server.baseUrl() + "/pages/cases/3/confirm", loaded(agreement, R.id.web_confirm));
        // This screen takes no extras; only its navigation bar is checked.
        assertNotNull(start(new Intent(web, ConfirmEmptyActivity.class)).findViewById(R.id.navigationBar));
    }

    /** The offer list of the case, opened by 报价 on its detail. */
    ListView offers(String customer) {
        detail(customer).findViewById(R.id.btn_price).performClick();
        // The offer screen reuses the caseListView id for its list.
        ListView list = ((PriceListActivity) startNext()).findViewById(R.id.caseListView);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** A finger down on the row at xs[0], moved along xs and lifted at the last x. */
    static void touch(ListView list, View row, int... xs) {
        // All events share one timestamp and the row's vertical centre, so only x changes.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is a down, the last an up and any between are moves, so two xs make a
            // plain tap. For example, 300 down to 100 is a 200-pixel drag to the left in 40-pixel
            // steps.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs[i], y, 0));
        }
    }

    @Test
    public void offersAreListedReofferedAndSwipedAway() throws Exception {
        ListView list = offers("恒信律师事务所");
        // There are four laid-out children: two section headers, each followed by one offer.
        idleUntil(() -> list.getChildCount() == 4);
        assertEquals("华城大厦", text(list.getChildAt(0), R.id.headertextView));
        View row = list.getChildAt(1);
        // Unit numbers are joined by tabs: this offer covers units 102 and 301, 195 ㎡ in all.
        assertEquals("单元号：\t102\t301", text(row, R.id.txt_unit_number));
        assertEquals("面积：195㎡", text(row, R.id.txt_eara));
        assertEquals("单价：4.5元/平方米/月", text(row, R.id.txt_price));
        assertEquals("华城科技园", text(list.getChildAt(2), R.id.headertextView));

        // An offer opens its page; 再次报价 fills the form from it and posts a new offer.
        list.performItemClick(row, 1, 0);
        Intent page = nextStarted();
        // Type 3 opens an offer's page in the shared web screen.
        assertEquals(3, page.getIntExtra("type", 0));
        CommonWebActivity web = start(page);
        // This URL is compared literally, not built from server.baseUrl().
        assertEquals("http://server.example/api/estate/cases/5/offers/1", loaded(web, R.id.web_deal_h));
        web.findViewById(R.id.rightButton).performClick();
        // The re-offer form is started for a result, so it is read from the for-result queue; type
        // 2 fills it from offer 1.
        Intent again = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(2, again.getIntExtra("type", 0));
        PriceUpdateActivity update = start(again);
        idleUntil(() -> text(update, R.id.edt_unit_rent).equals("4.5"));
        assertEquals("36", text(update, R.id.edt_rent_time));
        assertEquals("精装", text(update, R.id.txt_decoration_situation));
        assertEquals("有", text(update, R.id.txt_furniture_situation));
        // There is one unit view per unit of the offer, two here.
        assertEquals(2, ((ViewGroup) update.findViewById(R.id.LinearLayout)).getChildCount());
        type(update, R.id.edt_unit_rent, "4.3");
        assertEquals("报价成功！", tapRight(update));
        confirmAlert();
        // Result code 2 reports a posted offer. Robolectric does not pass results back by itself,
        // so the web screen is handed the result by hand and then finishes.
        assertEquals(2, shadowOf(update).getResultCode());
        shadowOf(web).receiveResult(again, 2, null);
        assertTrue(web.isFinishing());
        idleUntil(() -> list.getAdapter().getCount() == 5);
        // The adapter grows from 4 to 5 and the new 4.3 offer is child 2, the second row under the
        // first header.
        idleUntil(() -> list.getChildCount() == 5 && text(list.getChildAt(2), R.id.txt_price).equals("单价：4.3元/平方米/月"));

        // Swiping an offer aside shows its delete part; tapping that deletes the offer.
        View swiped = list.getChildAt(4);
        // The 200-pixel drag left scrolls the row by exactly the width of its hidden item_right
        // part, which leaves that part fully shown.
        touch(list, swiped, 300, 260, 220, 180, 140, 100);
        assertEquals(swiped.findViewById(R.id.item_right).getWidth(), swiped.getScrollX());
        // A tap near the list's right edge, where the revealed delete part now lies.
        touch(list, swiped, list.getWidth() - 40, list.getWidth() - 40);
        // The count drops by two, from 5 to 3, so the emptied section loses its header along with
        // the offer.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // indexOf returns -1, so 1101 no longer appears in what the server returns for case 5's
        // offers.
        assertEquals(-1, get("/api/estate/cases/5/offers").indexOf("1101"));
    }

    @Test
    public void offerIsAddedOnPickedUnitsWithItsRules() throws Exception {
        ListView list = offers("远景投资管理");
        // This case has no offers yet.
        assertEquals(0, list.getAdapter().getCount());
        ((Activity) list.getContext()).findViewById(R.id.rightButton).performClick();
        CaseUnitActivity units = startNext();
        idleUntil(() -> cell(units, "A101") != null);
        // Waits for cell A101 of the first building shown, then for loading to settle before
        // tapping.
        idleUntilLoaded();
        assertEquals("华城科技园", text(units, R.id.btn_switch));
        // Confirming with no cell picked only alerts.
        assertEquals("请选择单元格！", tapRight(units));
        confirmAlert();

        // The switch button changes the building; only 可租 cells toggle.
        switchTo(units, 0, "102");
        assertEquals("华城大厦", text(units, R.id.btn_switch));
        // Tapping 101 changes nothing, so only 102 and 301 count for 195 ㎡; dropping 301 leaves
        // 102's 85 ㎡.
        tap(units, "101");
        tap(units, "102");
        tap(units, "301");
        assertEquals("已选面积：195.0㎡", text(units, R.id.btn_area));
        tap(units, "301");
        assertEquals("已选面积：85.0㎡", text(units, R.id.btn_area));
        // Picks stay across buildings: back on 华城大厦, 102 shows picked and a tap drops it.
        switchTo(units, 1, "A101");
        switchTo(units, 0, "102");
        assertTrue(BuildingsTest.selected(units, "102"));
        tap(units, "102");
        assertEquals("已选面积：0.0㎡", text(units, R.id.btn_area));
        // 102 is tapped again so it is the only unit picked for the offer.
        tap(units, "102");

        units.findViewById(R.id.rightButton).performClick();
        Intent add = shadowOf(units).getNextStartedActivityForResult().intent;
        // Type 1 is a new offer on the picked units, and 102 is the only unit row in the form.
        assertEquals(1, add.getIntExtra("type", 0));
        PriceUpdateActivity update = start(add);
        assertEquals("102", ((TextView) ((ViewGroup) update.findViewById(R.id.LinearLayout)).getChildAt(0)).getText());
        // The fields are checked in a fixed order: rent, free period, decoration, then furniture.
        // Rent time is typed with rent because no alert is expected for it.
        assertEquals("请输入单价租金！", tapRight(update));
        confirmAlert();
        type(update, R.id.edt_unit_rent, "4.2");
        type(update, R.id.edt_rent_time, "24");
        assertEquals("请输入免租期！", tapRight(update));
        confirmAlert();
        type(update, R.id.edt_free_time, "1");
        assertEquals("请输入装修情况！", tapRight(update));
        confirmAlert();
        update.findViewById(R.id.txt_decoration_situation).performClick();
        pick(2);
        assertEquals("请输入家具情况！", tapRight(update));
        confirmAlert();
        // The case status is unchanged while validation fails.
        assertEquals("confirmed", status(4));
        update.findViewById(R.id.txt_furniture_situation).performClick();
        // Index 0 of the furniture picker is 无, which is later read back as has_furniture false.
        pick(0);
        assertEquals("无", text(update, R.id.txt_furniture_situation));
        assertEquals("报价成功！", tapRight(update));
        confirmAlert();
        // Result 2, handed over by hand, closes the unit screen; the list then shows one header
        // and one offer.
        shadowOf(units).receiveResult(add, 2, null);
        assertTrue(units.isFinishing());
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("offered", status(4));
        // Offers come back grouped, and the first group's first offer is the new one: decoration
        // index 2 as picked, floorage 85 from unit 102.
        JSONObject offer = new JSONArray(get("/api/estate/cases/4/offers")).getJSONObject(0).getJSONArray("offers").getJSONObject(0);
        assertEquals(2, offer.getInt("decoration_type"));
        assertFalse(offer.getBoolean("has_furniture"));
        assertEquals(85, offer.getInt("floorage"));
    }

    @Test
    public void screensWhoseLoadFailedTakeTapsQuietly() throws Exception {
        CaseDetailActivity detail = detail("云帆网络科技");
        detail.findViewById(R.id.btn_visit).performClick();
        ListView visits = ((VisitListActivity) startNext()).findViewById(R.id.see_house_listview);
        idleUntil(() -> visits.getAdapter() != null);
        // From here every request fails, and screens opened afterwards must take taps without
        // crashing.
        server.stop();
        // Each screen opened now fails its own load and stays; 确认 on the empty form does nothing.
        visits.performItemClick(null, 1, 0);
        Activity opened = startNext();
        for (int id : new int[]{R.id.btn_visit, R.id.btn_form_over, R.id.btn_confirm}) {
            idleUntilLoaded();
            detail.findViewById(id).performClick();
            opened = startNext();
        }
        idleUntilLoaded();
        opened.findViewById(R.id.rightButton).performClick();
        // A re-offer form for offer 1 of case 3, opened directly, also meets the stopped server.
        start(new Intent(detail, PriceUpdateActivity.class).putExtra("type", 2).putExtra("caseID", "3").putExtra("offerID", "1"));
        idleUntilLoaded();
        // A detail that never loaded opens no step.
        CaseDetailActivity empty = start(new Intent(detail, CaseDetailActivity.class).putExtra("caseID", "3"));
        idleUntilLoaded();
        for (int id : new int[]{R.id.btn_visit, R.id.btn_confirm, R.id.btn_submit}) {
            empty.findViewById(id).performClick();
            // nextStarted stays null after each tap, so no intent was queued.
            assertNull(nextStarted());
        }
    }

    @Test
    public void dealIsReturnedWithAReasonThenConfirmed() throws Exception {
        CaseDetailActivity detail = detail("华夏设计工作室");
        detail.findViewById(R.id.btn_submit).performClick();
        // The deal form is started for a result, so it is read from the for-result queue.
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        CaseDoneActivity done = start(form);
        idleUntil(() -> loaded(done, R.id.web_deal_f) != null);
        assertEquals(server.baseUrl() + "/pages/cases/6/deal", loaded(done, R.id.web_deal_f));

        // 退回 asks a reason.
        done.findViewById(R.id.btn_deal_return).performClick();
        // The reason prompt is an alert whose custom view is the EditText filled below.
        AlertDialog input = alert();
        assertEquals("退回理由", shadowOf(input).getTitle().toString());
        ((EditText) shadowOf(input).getView()).setText("租金需再议");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("设置成功！", awaitAlert());
        confirmAlert();
        // Result code 1 reports the change, and the case falls back to offered.
        assertEquals(1, shadowOf(done).getResultCode());
        assertEquals("offered", status(6));
        // Handing the result to the detail by hand makes it finish.
        shadowOf(detail).receiveResult(form, 1, null);
        assertTrue(detail.isFinishing());
        // The list is told: the case moves from 交易 to 跟进 without a pull.
        ListView cases = ((CaseListActivity) tab()).findViewById(R.id.caseListView);
        // section walks up to the header over the case's row, which must become 跟进.
        idleUntil(() -> "跟进".equals(section(cases, "华夏设计工作室")));

        // The agent submits again; 确认 asks first, then closes the deal.
        EstateServer.byId(server.cases, 6).put("status", "dealing");
        CaseDoneActivity again = start(new Intent(detail, CaseDoneActivity.class).putExtra("caseID", "6"));
        again.findViewById(R.id.btn_deal_ok).performClick();
        // Nothing is sent until this confirmation prompt is accepted.
        assertEquals("确认之后不可撤销，确认继续？", lastAlert());
        confirmAlert();
        assertEquals("设置成功！", awaitAlert());
        confirmAlert();
        assertEquals(1, shadowOf(again).getResultCode());
        assertEquals("finished", status(6));
        // Finished cases leave the list entirely, so the customer's position turns negative.
        idleUntil(() -> position(cases, "华夏设计工作室") < 0);

        // A finished deal's detail opens the deal page.
        CaseDetailActivity closed = start(new Intent(detail, CaseDetailActivity.class).putExtra("caseID", "6"));
        // txt_form_situation shows 完成 once case 6 loads as finished.
        idleUntil(() -> text(closed, R.id.txt_form_situation).equals("完成"));
        closed.findViewById(R.id.btn_submit).performClick();
        Intent page = nextStarted();
        // Type 2 opens the deal page in the shared web screen.
        assertEquals(2, page.getIntExtra("type", 0));
        CommonWebActivity web = start(page);
        idleUntil(() -> loaded(web, R.id.web_deal_h) != null);
        assertEquals(server.baseUrl() + "/pages/cases/6/deal", loaded(web, R.id.web_deal_h));
        assertTrue(server.pages.get("/pages/cases/6/deal").contains("已成交"));
    }
}
