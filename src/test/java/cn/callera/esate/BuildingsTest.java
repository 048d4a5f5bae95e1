/*
 * Exercises the units tab through the steps a user takes. Each test signs in through units(),
 * which waits until the first building's grid has laid out unit 101, then taps cells, buttons and
 * list rows and checks the grid, the popovers, the editing screens and the test server's data
 * afterwards. Screens the app starts are recorded, not run, so each test starts the next one
 * itself with startNext or start. Small helpers read a cell's label, colour and selection mark and
 * the unit chips of an editing screen.
 */
package cn.callera.esate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callera.esate.phone.BuildingSetForrentActivity;
import cn.callera.esate.phone.BuildingSetLeasesActivity;
import cn.callera.esate.phone.BuildingSetVisibleActivity;
import cn.callera.esate.phone.BuildingSettingActivity;
import cn.callera.esate.phone.BuildingSwitchActivity;
import cn.callera.esate.phone.BuildingUnitsActivity;
import cn.callera.esate.phone.CaseUnitActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.EstateServer;
import uc.PopoverView;
import uc.SegmentView;
import uc.SwitchView;

/** The 房控 tab: units grid and popovers, switching building, project page, editing units. */
public class BuildingsTest extends AppTest {

    /** Signs in and waits for tab 0 to show the first building's grid. */
    BuildingUnitsActivity units() {
        // signIn returns the activity of the tab shown after sign-in, here the units screen.
        BuildingUnitsActivity units = (BuildingUnitsActivity) signIn();
        // Drains every intent recorded during sign-in so later nextStarted calls only see what the
        // test itself triggers.
        while (nextStarted() != null) {
        }
        // The grid fills from the server's answers, so the appearance of unit 101's cell marks the
        // load as done.
        idleUntil(() -> cell(units, "101") != null);
        return units;
    }

    static TextView label(Activity screen, String houseNumber) {
        // Throws a NullPointerException when the unit has no laid-out cell.
        return cell(screen, houseNumber).findViewById(R.id.textView);
    }

    static int color(Activity screen, String houseNumber) {
        // The label background is cast to ColorDrawable; tests compare it with Common.unitColor
        // for a status.
        return ((ColorDrawable) label(screen, houseNumber).getBackground()).getColor();
    }

    static PopoverView popover(Activity screen) {
        // A shown popover is added as the last child of the screen's rootView, so only that child
        // is checked; anything else gives null.
        ViewGroup root = screen.findViewById(R.id.rootView);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof PopoverView ? (PopoverView) last : null;
    }

    void tapNav(Activity screen) {
        // The navigation bar's right button serves as each screen's save or next action in these
        // tests; idle runs what the tap posted.
        screen.findViewById(R.id.rightButton).performClick();
        idle();
    }

    @Test
    public void gridShowsUnitsByStatusAndPopoversTellThem() {
        BuildingUnitsActivity units = units();
        // The first building's name is on the switch button and its rent ratio is shown with the
        // area unit.
        assertEquals("华城大厦", text(units, R.id.swithButton));
        assertEquals("出租率：27%                 单位：m²", text(units, R.id.tv_in_rent_ratio));
        // The second child of sectionsView is a group whose first child carries the floor label
        // 05.
        ViewGroup sections = units.findViewById(R.id.sectionsView);
        assertEquals("塔楼", text(sections.getChildAt(0), R.id.textView));
        assertEquals("05", text(((ViewGroup) sections.getChildAt(1)).getChildAt(0), R.id.textView));
        ViewGroup numbers = units.findViewById(R.id.numbersView);
        // Four numbered columns, the last labelled 04.
        assertEquals(4, numbers.getChildCount());
        assertEquals("04", text(numbers.getChildAt(3), R.id.textView));
        // In area mode the label shows the area, 85 for 102; the colours follow status: 102
        // un_rent, 101 in_rent, 103 pending.
        assertEquals("85", label(units, "102").getText().toString());
        assertEquals(Common.unitColor("un_rent"), color(units, "102"));
        assertEquals(Common.unitColor("in_rent"), color(units, "101"));
        assertEquals(Common.unitColor("pending"), color(units, "103"));
        // Half alpha marks a unit that is not set visible; a later test turns visibility on for
        // 201 and sees alpha 1.
        assertEquals(0.5f, label(units, "201").getAlpha(), 0.01);

        // btn_reset switches the labels to rent per m² per month; the button then reads 显示面积 and
        // the ratio line ends with the rent unit. The label change is awaited, not read at once.
        units.findViewById(R.id.btn_reset).performClick();
        idleUntil(() -> label(units, "102").getText().toString().equals("4.2"));
        assertEquals("显示面积", text(units, R.id.btn_reset));
        assertTrue(text(units, R.id.tv_in_rent_ratio).endsWith("单位：元/m²/月"));

        // An un_rent unit opens the popover of tv_dz fields, titled with its rent.
        tap(units, "102");
        PopoverView pop = popover(units);
        assertEquals("4.2", text(pop, R.id.titleTextView));
        assertEquals("102", text(pop, R.id.tv_dz_1));
        assertEquals("可租", text(pop, R.id.tv_dz_2));
        assertEquals("¥  4.2", text(pop, R.id.tv_dz_3));
        assertEquals("精装", text(pop, R.id.tv_dz_4));
        assertEquals("有家具", text(pop, R.id.tv_dz_5));
        assertEquals("3", text(pop, R.id.tv_dz_6));
        assertEquals("中介可见", text(pop, R.id.tv_dz_6_0));
        // A down outside the box removes the popover from rootView.
        touchOutside(pop);
        assertNull(popover(units));

        // A let unit opens the tv_zz popover with tenant, end date, rent and free period.
        tap(units, "101");
        pop = popover(units);
        assertEquals("已租", text(pop, R.id.tv_zz_2));
        assertEquals("上海云帆科技有限公司", text(pop, R.id.tv_zz_3));
        assertEquals("2027-06-30", text(pop, R.id.tv_zz_4));
        assertEquals("¥ 4.5", text(pop, R.id.tv_zz_5_0));
        assertEquals("2个月", text(pop, R.id.tv_zz_6));
        touchOutside(pop);

        // A pending unit opens no popover.
        tap(units, "103");
        assertNull(popover(units));
    }

    static void touchOutside(PopoverView pop) {
        Rect box = new Rect();
        pop.getChildAt(0).getHitRect(box);
        // A point just above the box, or just below when the box starts at the top edge, with x 1,
        // falls outside the hit rect in the popover's own coordinates.
        float y = box.top > 0 ? box.top - 1 : box.bottom + 1;
        long now = SystemClock.uptimeMillis();
        pop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
    }

    @Test
    public void switchingBuildingReloadsTheGrid() {
        BuildingUnitsActivity units = units();
        units.findViewById(R.id.swithButton).performClick();
        // The switcher lists two buildings; row 1 is built from the adapter to read its name and
        // then clicked, which finishes the switcher.
        BuildingSwitchActivity switcher = startNext();
        ListView list = switcher.findViewById(R.id.switch_listview);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("华城科技园", text(row, R.id.switch_lsv_txt));
        list.performItemClick(row, 1, 0);
        assertTrue(switcher.isFinishing());
        // The grid reloads for the second building: A101 appears, 101 is gone, the name and ratio
        // change and there are three columns.
        idleUntil(() -> cell(units, "A101") != null);
        assertEquals("华城科技园", text(units, R.id.swithButton));
        assertTrue(text(units, R.id.tv_in_rent_ratio).startsWith("出租率：20%"));
        assertEquals(3, ((ViewGroup) units.findViewById(R.id.numbersView)).getChildCount());
        assertNull(cell(units, "101"));
    }

    @Test
    public void projectInfoShowsTheBuildingPage() {
        BuildingUnitsActivity units = units();
        ViewGroup title = units.findViewById(R.id.titleViewPH);
        // The title bar's first child is the SegmentView: segment 1 shows the building page and
        // hides the grid, segment 0 does the reverse.
        SegmentView segments = (SegmentView) title.getChildAt(0);
        WebView web = units.findViewById(R.id.web_building_detail);
        View grid = units.findViewById(R.id.Linear_all);

        segments.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // The page loaded is the one for building 1, the first building's id.
        assertEquals("http://service.example/api/estate/buildings/1", shadowOf(web).getLastLoadedUrl());

        segments.getChildAt(0).performClick();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void unitsScreenWhoseListFailedTakesTapsQuietly() {
        // Signed in before, the app opens again with the network down: no building list.
        signIn();
        // The port is kept so that a new server can later answer on the same address the app was
        // given.
        int port = server.port();
        server.stop();
        // With the server down, the restarted app's units screen gets no building list.
        startMain();
        BuildingUnitsActivity units = (BuildingUnitsActivity) tab();
        idleUntilLoaded();
        while (nextStarted() != null) {
        }
        // With no building loaded, the rent toggle, the project segment and the edit button change
        // nothing that can be checked: no page loads and no screen starts.
        units.findViewById(R.id.btn_reset).performClick();
        ((SegmentView) ((ViewGroup) units.findViewById(R.id.titleViewPH)).getChildAt(0)).getChildAt(1).performClick();
        assertNull(shadowOf((WebView) units.findViewById(R.id.web_building_detail)).getLastLoadedUrl());
        tapNav(units);
        assertNull(nextStarted());

        // With the network back, a building picked on an offer's units screen reaches this one too.
        EstateServer down = server;
        server = EstateServer.start(port);
        // Copies the tokens the old server issued before sign-in into the new one.
        server.tokens.putAll(down.tokens);
        CaseUnitActivity offer = start(new Intent(units, CaseUnitActivity.class).putExtra("buildingID", "1"));
        idleUntil(() -> cell(offer, "101") != null);
        idleUntilLoaded();
        // switchTo waits only for the offer screen's grid to show A101 after picking building
        // index 1.
        switchTo(offer, 1, "A101");
    }

    /** Opens 编辑 from the units screen and waits for the setting grid. */
    BuildingSettingActivity setting(BuildingUnitsActivity units) {
        // Building 1 with unit 101 is the first building's grid.
        return setting(units, "1", "101");
    }

    BuildingSettingActivity setting(BuildingUnitsActivity units, String buildingID, String houseNumber) {
        tapNav(units);
        Intent intent = nextStarted();
        // The edit intent must carry the id of the building shown; waiting for houseNumber's cell
        // confirms the setting grid has loaded.
        assertEquals(buildingID, intent.getStringExtra("buildingID"));
        BuildingSettingActivity setting = start(intent);
        idleUntil(() -> cell(setting, houseNumber) != null);
        return setting;
    }

    static boolean selected(Activity screen, String houseNumber) {
        // A cell counts as selected while its check image shows.
        return cell(screen, houseNumber).findViewById(R.id.imageView).getVisibility() == View.VISIBLE;
    }

    static String chips(Activity screen) {
        // Chips are the TextViews of the screen's LinearLayout, joined with single spaces, e.g.
        // 102 201.
        LinearLayout layout = screen.findViewById(R.id.LinearLayout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            sb.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void leasingSelectedUnitsShowsInBothGrids() {
        BuildingUnitsActivity units = units();
        BuildingSettingActivity setting = setting(units);
        tap(setting, "102");
        tap(setting, "201");
        tap(setting, "302");
        // A second tap on 302 unselects it, so only 102 and 201 reach the leases screen.
        tap(setting, "302");
        assertTrue(selected(setting, "102"));
        assertFalse(selected(setting, "302"));

        setting.findViewById(R.id.txt_setHiring).performClick();
        BuildingSetLeasesActivity leases = startNext();
        assertEquals("102 201", chips(leases));
        ((TextView) leases.findViewById(R.id.edt_company)).setText("新租客有限公司");
        ((TextView) leases.findViewById(R.id.edt_hire_money)).setText("5.8");
        ((TextView) leases.findViewById(R.id.edt_free_time)).setText("2");
        leases.findViewById(R.id.edt_final_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field reads 2029-05-31.
        picker.updateDate(2029, 4, 31);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2029-05-31", text(leases, R.id.edt_final_time));
        tapNav(leases);
        // The save shows a success alert; confirming it finishes the leases screen, and the
        // setting grid then shows both units let with the selection cleared.
        assertEquals("设置成功！", awaitAlert());
        confirmAlert();
        assertTrue(leases.isFinishing());
        idleUntil(() -> color(setting, "201") == Common.unitColor("in_rent"));
        assertEquals(Common.unitColor("in_rent"), color(setting, "102"));
        assertFalse(selected(setting, "102"));

        // Leaving the setting screen reloads the units grid, so 102's popover shows the new tenant
        // and end date.
        tapNav(setting);
        assertTrue(setting.isFinishing());
        idleUntil(() -> color(units, "102") == Common.unitColor("in_rent"));
        tap(units, "102");
        assertEquals("新租客有限公司", text(popover(units), R.id.tv_zz_3));
        assertEquals("2029-05-31", text(popover(units), R.id.tv_zz_4));
        touchOutside(popover(units));

        // 取消 after editing the second building keeps that building shown, with the change.
        units.findViewById(R.id.swithButton).performClick();
        ((ListView) startNext().findViewById(R.id.switch_listview)).performItemClick(null, 1, 0);
        idleUntil(() -> cell(units, "A101") != null);
        // The edit intent now carries building 2, the one shown.
        BuildingSettingActivity other = setting(units, "2", "A101");
        tap(other, "A101");
        other.findViewById(R.id.txt_setVisible).performClick();
        BuildingSetVisibleActivity hide = startNext();
        // Earlier dialogs are dropped so only the alerts of this save are looked at.
        clearDialogs();
        tapNav(hide);
        assertEquals("设置成功！", awaitAlert());
        confirmAlert();
        tapNav(other);
        // Back on the units screen, the second building is still shown and A101 is dimmed.
        idleUntil(() -> cell(units, "A101") != null && label(units, "A101").getAlpha() < 1);
        assertEquals("华城科技园", text(units, R.id.swithButton));
    }

    @Test
    public void settingForRentSendsThePickedLabelsAndVisibleTheSwitch() {
        BuildingUnitsActivity units = units();
        BuildingSettingActivity setting = setting(units);
        // The pending unit 103 is set for rent with decoration item 1 and furniture item 0; after
        // the save the setting grid shows it un_rent.
        tap(setting, "103");
        setting.findViewById(R.id.txt_setFree).performClick();
        BuildingSetForrentActivity forRent = startNext();
        assertEquals("103", chips(forRent));
        ((TextView) forRent.findViewById(R.id.edt_hire_money)).setText("5.5");
        forRent.findViewById(R.id.edt_decoration_situation).performClick();
        // The choice lists open as alerts, and clickOnItem picks an entry by its index.
        shadowOf(alert()).clickOnItem(1);
        forRent.findViewById(R.id.edt_furniture_situation).performClick();
        shadowOf(alert()).clickOnItem(0);
        assertEquals("简装", text(forRent, R.id.edt_decoration_situation));
        assertEquals("有", text(forRent, R.id.edt_furniture_situation));
        tapNav(forRent);
        assertEquals("设置成功！", awaitAlert());
        confirmAlert();
        idleUntil(() -> color(setting, "103") == Common.unitColor("un_rent"));

        clearDialogs();
        tap(setting, "201");
        setting.findViewById(R.id.txt_setVisible).performClick();
        BuildingSetVisibleActivity visible = startNext();
        SwitchView visibleSwitch = visible.findViewById(R.id.set_switch);
        // One click turns the switch on before the visible screen saves it.
        visibleSwitch.performClick();
        assertTrue(visibleSwitch.isOpened());
        tapNav(visible);
        assertEquals("设置成功！", awaitAlert());
        confirmAlert();

        tapNav(setting);
        idleUntil(() -> color(units, "103") == Common.unitColor("un_rent"));
        // 201 is back at full alpha once set visible.
        assertEquals(1f, label(units, "201").getAlpha(), 0.01);
        tap(units, "103");
        PopoverView pop = popover(units);
        // The popover shows the saved rent, decoration and furniture of 103.
        assertEquals("¥  5.5", text(pop, R.id.tv_dz_3));
        assertEquals("简装", text(pop, R.id.tv_dz_4));
        assertEquals("有家具", text(pop, R.id.tv_dz_5));
        assertEquals("中介可见", text(pop, R.id.tv_dz_6_0));
    }

    @Test
    public void setButtonsWithNothingSelectedOnlyAlert() {
        BuildingSettingActivity setting = setting(units());
        // Each of the three set buttons with no cell picked shows the same alert and starts no
        // screen; clearing the dialogs each round keeps lastAlert on that button's alert.
        for (int id : new int[]{R.id.txt_setHiring, R.id.txt_setFree, R.id.txt_setVisible}) {
            clearDialogs();
            setting.findViewById(id).performClick();
            assertEquals("请选择单元格！", lastAlert());
            assertNull(nextStarted());
        }
    }

    @Test
    public void emptyFieldsAlertAndSendNothing() {
        BuildingSettingActivity setting = setting(units());
        tap(setting, "102");
        setting.findViewById(R.id.txt_setHiring).performClick();
        BuildingSetLeasesActivity leases = startNext();
        ((TextView) leases.findViewById(R.id.edt_final_time)).setText("2029-05-31");
        tapNav(leases);
        assertEquals("请输入公司名!", lastAlert());

        setting.findViewById(R.id.txt_setFree).performClick();
        BuildingSetForrentActivity forRent = startNext();
        ((TextView) forRent.findViewById(R.id.edt_hire_money)).setText("5");
        tapNav(forRent);
        assertEquals("请输入装修情况！", lastAlert());
        // Neither screen finishes, and the server's unit 102 keeps its un_rent status and rent
        // 4.2, so nothing was sent.
        assertFalse(leases.isFinishing() || forRent.isFinishing());
        JSONObject unit = serverUnit("102");
        assertEquals("un_rent", unit.optString("status"));
        assertEquals(4.2, unit.optJSONObject("un_rent_info").optDouble("rental"), 0.001);
    }

    /** The stand-in's unit of 华城大厦, to show what reached it. */
    JSONObject serverUnit(String houseNumber) {
        // Reads the first building's properties straight from the test server; an unknown house
        // number fails the test.
        JSONArray all = server.buildings.optJSONObject(0).optJSONArray("properties");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("house_number").equals(houseNumber)) {
                return all.optJSONObject(i);
            }
        }
        throw new AssertionError("no unit " + houseNumber);
    }
}
