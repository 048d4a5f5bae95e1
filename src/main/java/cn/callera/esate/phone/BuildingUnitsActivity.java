/*
 * Shows one building's units as a grid, lets the user switch buildings, toggle the cells between
 * area and rent, and tap a cell for a popover with its vacancy or lease details. The building list
 * comes from BuildingBLL.buildings; reloadData then fetches the selected building, reshapes it
 * with fixData into sections of floors plus a list of cell positions, and hands both to
 * UnitGridView. The "SWITCH" and "REFRESH" messages change or clear the selection and reload, and
 * the reset button flips the title field before reloading. The title bar segment swaps the grid
 * for a web page about the selected building, and the edit button opens BuildingSettingActivity
 * through MyHandler.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.BuildingBLL;
import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.callera.esate.phone.uc.UnitGridView;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;
import cn.vipapps.STRING;
import cn.vipapps.WEB;
import cn.vipapps.android.ACTIVITY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uc.PopoverView;
import uc.SegmentView;

/**
 * Also acts as a PopoverView delegate, though every delegate callback here is empty.
 */
public class BuildingUnitsActivity extends B8Activity implements PopoverView.PopoverViewDelegate {

    UnitGridView unitGridView;
    /**
     * The tv_dz_ views belong to the vacant-unit popover and the tv_zz_ views to the leased-unit
     * popover; each tap rebinds them to the newly created popover.
     */
    TextView tv_in_rent_ratio, tv_dz_1, tv_dz_2, tv_dz_3, tv_dz_4, tv_dz_5, tv_dz_6, tv_dz_6_0, tv_zz_1,
            tv_zz_2, tv_zz_3, tv_zz_4, tv_zz_5_0, tv_zz_6;
    WebView web_building_detail;
    LinearLayout layout;
    Button swithButton;
    Button btnReset;

    /**
     * Building list as loaded, and the array whose indexes the SWITCH message refers to; stays
     * null until the first successful load.
     */
    JSONArray _buildings;
    /**
     * One entry of _buildings; only its "id" and "name" are read. Null means reloadData should
     * pick the first building.
     */
    JSONObject _selectedBuilding;
    List<JSONObject> _selectedUnits = new ArrayList<>();
    /**
     * Scratch values overwritten on each cell tap and then passed straight to the setters below.
     */
    String house_number, status, company, expiration_date, rental, decoration_type, has_furniture, recommended_count, rent_free_period;
    Boolean visible;
    String Url;
    /**
     * Key read from each unit for the cell text and the popover title, toggled between "floorage"
     * and "current_rent" by the reset button.
     */
    String title = "floorage";


    /**
     * Must run on the popover just created and before setunrentdata, because the setter writes to
     * whatever views this last bound.
     */
    public void unrentinit(View dz) {
        tv_dz_1 = dz.findViewById(R.id.tv_dz_1);
        tv_dz_2 = dz.findViewById(R.id.tv_dz_2);
        tv_dz_3 = dz.findViewById(R.id.tv_dz_3);
        tv_dz_4 = dz.findViewById(R.id.tv_dz_4);
        tv_dz_5 = dz.findViewById(R.id.tv_dz_5);
        tv_dz_6 = dz.findViewById(R.id.tv_dz_6);
        tv_dz_6_0 = dz.findViewById(R.id.tv_dz_6_0);

    }

    /**
     * Same binding step for the leased-unit popover; must precede setinrentdata.
     */
    public void inrentinit(View zz) {
        tv_zz_1 = zz.findViewById(R.id.tv_zz_1);
        tv_zz_2 = zz.findViewById(R.id.tv_zz_2);
        tv_zz_3 = zz.findViewById(R.id.tv_zz_3);
        tv_zz_4 = zz.findViewById(R.id.tv_zz_4);
        tv_zz_5_0 = zz.findViewById(R.id.tv_zz_5_0);
        tv_zz_6 = zz.findViewById(R.id.tv_zz_6);
    }

    /**
     * Status text and colour both come from Common for the same status string, so label and colour
     * stay consistent.
     */
    public void setinrentdata(String house_number, String status, String company, String expiration_date, String rental, String rent_free_period) {

        tv_zz_1.setText(house_number);
        tv_zz_1.setTextColor(getResources().getColor(R.color.V));
        tv_zz_2.setText(Common.unitName(status));
        tv_zz_2.setTextColor(Common.unitColor(status));
        tv_zz_3.setText(company);
        tv_zz_4.setText(expiration_date);
        tv_zz_5_0.setText("¥ " + rental);
        tv_zz_5_0.setTextColor(getResources().getColor(R.color.M));
        tv_zz_6.setText(rent_free_period + "个月");

    }

    /**
     * The recommended count and agent visibility appear only for vacant units.
     */
    public void setunrentdata(String house_number, String status, String rental, String decoration_type, String has_furniture, String recommended_count, Boolean visible) {

        tv_dz_1.setText(house_number);
        tv_dz_1.setTextColor(getResources().getColor(R.color.V));
        tv_dz_2.setText(Common.unitName(status));
        tv_dz_2.setTextColor(Common.unitColor(status));
        tv_dz_3.setText("¥  " + rental);
        tv_dz_3.setTextColor(getResources().getColor(R.color.M));
        tv_dz_4.setText(decoration_type);
        // Only the exact string "true" counts as furnished; any other value, including an empty
        // one, shows the no-furniture label.
        if (has_furniture.equals("true"))
            tv_dz_5.setText("有家具");
        else
            tv_dz_5.setText("无家具");
        tv_dz_6.setText(recommended_count);
        tv_dz_6.setTextColor(getResources().getColor(R.color.M));

        if (visible == null) {
            tv_dz_6_0.setText("");
        }
        // True shows the visible-to-agents label, false the not-visible label.
        if (visible) {
            tv_dz_6_0.setText("中介可见");
        }
        if (!visible) {
            tv_dz_6_0.setText("中介不可见");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_units);

        tv_in_rent_ratio = findViewById(R.id.tv_in_rent_ratio);
        web_building_detail = findViewById(R.id.web_building_detail);
        unitGridView = findViewById(R.id.unitGridView);
        swithButton = findViewById(R.id.swithButton);
        layout = findViewById(R.id.Linear_all);
        web_building_detail.setVisibility(View.GONE);
        /*
         * 大楼切换
         * */
        swithButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list goes over as a JSON string; the choice comes back asynchronously as an
                // index in a SWITCH message.
                Intent intent = new Intent(BuildingUnitsActivity.this, BuildingSwitchActivity.class);
                intent.putExtra("buildings", JSON.stringify(_buildings));
                startActivity(intent);
            }
        });
        /*
         * 大楼切换回调
         *
         * */
        MESSAGE.receive("SWITCH", new CALLBACK<Bundle>() {
            @Override
            public void run(boolean error, Bundle result) {
                // The index refers to the _buildings array that was passed to
                // BuildingSwitchActivity as the "buildings" extra. With no index (取消 in
                // BuildingSettingActivity), or before the list has loaded, the building shown
                // stays and is reloaded.
                if (result.containsKey("index") && _buildings != null) {
                    int index = result.getInt("index");
                    _selectedBuilding = _buildings.optJSONObject(index);
                }
                reloadData();
            }
        });
        /*
         * 刷新页面回调
         *
         * */
        MESSAGE.receive("REFRESH", new CALLBACK<Bundle>() {
            @Override
            public void run(boolean error, Bundle result) {
                Log.e("Units", "MSG_REFRESH");
                init();
            }
        });


        // First load keeps any selection already made, unlike init, which clears it.
        BuildingBLL.buildings(new CALLBACK<JSONArray>() {

            @Override
            public void run(boolean err, JSONArray array) {
                if (!err) {
                    _buildings = array;
                    Log.e("-------", "buildings=" + _buildings);
                    reloadData();
                }
            }
        });

        btnReset = (Button) findViewById(R.id.btn_reset);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text names the mode a tap switches to, so in area mode it offers rent
                // and the reverse.
                if (title.equals("current_rent")) {
                    title = "floorage";
                    btnReset.setText("显示租金");
                    reloadData();
                } else {
                    title = "current_rent";
                    btnReset.setText("显示面积");
                    reloadData();
                }
            }
        });

    }

    /**
     * Reloads the list and clears the selection, so after a REFRESH the first building is shown
     * again.
     */
    void init() {

        BuildingBLL.buildings(new CALLBACK<JSONArray>() {

            @Override
            public void run(boolean err, JSONArray array) {
                if (!err) {
                    _buildings = array;
                    _selectedBuilding = null;
                    Log.e("-------", "buildings=" + _buildings);
                    reloadData();
                }
            }
        });

    }

    /*
     * 单元信息
     * */
    void reloadData() {
        // Before the list has loaded, or after its load failed, and with an empty list nothing is
        // redrawn. With no selection, the first building is used, which also covers a SWITCH
        // index out of range, since optJSONObject then returns null.
        if (_buildings != null && _buildings.length() > 0) {

            if (_selectedBuilding == null) {
                _selectedBuilding = _buildings.optJSONObject(0);
            }
            swithButton.setText(_selectedBuilding.optString("name"));

            // The loading dialog is closed at the start of the callback whether or not the request
            // failed.
            DIALOG.loading(MainActivity.context);
            BuildingBLL.building(_selectedBuilding.optString("id"), new CALLBACK<JSONObject>() {

                @Override
                public void run(boolean err, JSONObject building) {
                    DIALOG.done();
                    if (!err) {
                        // Result is a two-element array: the sections JSONArray and the List of
                        // int[] cell positions.
                        Object[] array = fixData(building);
                        // The unit suffix follows title: yuan per m² per month in rent mode, m²
                        // otherwise.
                        if (title.equals("current_rent")) {
                            tv_in_rent_ratio.setText("出租率：" + building.optString("in_rent_ratio") + "                 单位：元/m²/月");
                        } else {

                            tv_in_rent_ratio.setText("出租率：" + building.optString("in_rent_ratio") + "                 单位：m²");
                        }
                        JSONArray sections = (JSONArray) array[0];
                        List<int[]> places = (List<int[]>) array[1];
                        // Same max_position that fixData used to size every floor row.
                        int fieldCount = building.optInt("max_position");

                        unitGridView.fillUnits(sections, fieldCount, places, title, new CALLBACK<View>() {

                            @Override
                            public void run(boolean error, View convertView) {
                                // The tapped cell's tag is cast to UnitGridView.CellPH to get the
                                // unit JSON it shows.
                                UnitGridView.CellPH holder = (UnitGridView.CellPH) convertView.getTag();
                                JSONObject unit = holder.unit;
                                // Only un_rent and in_rent open a popover; any other status does
                                // nothing on tap.
                                switch (Common.fixStatus(unit.optString("status"))) {
                                    case un_rent:

                                        PopoverView pop_dz = new PopoverView(BuildingUnitsActivity.this, R.layout.activity_building_units_dz);
                                        // The popover title shows the same field as the cell, area
                                        // or rent depending on title.
                                        pop_dz.setTitle(convertView, unit.optString(title));

                                        pop_dz.setContentSizeForViewInPopover(new Point(ACTIVITY.dp2px(250), ACTIVITY.dp2px(120)));
                                        // Anchored at the tapped cell's frame inside rootView,
                                        // with a fixed 250 by 120 dp content area.
                                        pop_dz.showPopoverFromRectInViewGroup((ViewGroup) findViewById(R.id.rootView), PopoverView.getFrameForView(convertView),
                                                15, true);
                                        unrentinit(pop_dz);

                                        JSONObject un_rent_info = unit.optJSONObject("un_rent_info");
                                        visible = unit.optBoolean("visible");
                                        house_number = unit.optString("house_number");
                                        status = unit.optString("status");
                                        rental = un_rent_info.optString("rental");
                                        // decoration_type is used as an ordinal of
                                        // Common.Decoration; a missing key gives 0 and so the
                                        // first constant.
                                        decoration_type = Common.decorationName(Common.Decoration.values()[un_rent_info.optInt("decoration_type")]);
                                        has_furniture = un_rent_info.optString("has_furniture");
                                        recommended_count = un_rent_info.optString("recommended_count");

                                        setunrentdata(house_number, status, rental, decoration_type, has_furniture, recommended_count, visible);

                                        break;
                                    case in_rent:

                                        PopoverView pop_zz = new PopoverView(BuildingUnitsActivity.this, R.layout.activity_building_units_zz);
                                        pop_zz.setTitle(convertView, unit.optString(title));

                                        pop_zz.setContentSizeForViewInPopover(new Point(ACTIVITY.dp2px(250), ACTIVITY.dp2px(120)));
                                        pop_zz.showPopoverFromRectInViewGroup((ViewGroup) findViewById(R.id.rootView), PopoverView.getFrameForView(convertView),
                                                15, true);
                                        inrentinit(pop_zz);

                                        visible = unit.optBoolean("visible");
                                        house_number = unit.optString("house_number");
                                        status = unit.optString("status");
                                        // Leased units read company, expiry, rent and rent-free
                                        // months from lease_info instead of un_rent_info.
                                        JSONObject lease_info = unit.optJSONObject("lease_info");
                                        company = lease_info.optString("company");
                                        expiration_date = lease_info.optString("expiration_date");
                                        rental = lease_info.optString("rental");

                                        recommended_count = lease_info.optString("recommended_count");
                                        rent_free_period = lease_info.optString("rent_free_period");

                                        setinrentdata(house_number, status, company, expiration_date, rental, rent_free_period);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    // 将Json对象转换目前需要的结构，涉及楼座、楼层和单元的合并
    @SuppressLint("UseSparseArrays")
    static public Object[] fixData(JSONObject building) {

        // 记录单元列表的位置索引
        List<int[]> indexPath = new ArrayList<int[]>();

        // Expects "partitions" with start_at and end_at floors, "max_position" as positions per
        // floor, and "properties" as the units to place.
        JSONArray partitions = building.optJSONArray("partitions");
        int max_position = building.optInt("max_position");
        JSONArray properties = building.optJSONArray("properties");

        // 映射楼座区服和楼层区服索引
        Map<Integer, Integer> partidx = new HashMap<Integer, Integer>();
        Map<Integer, Integer> flooridx = new HashMap<Integer, Integer>();

        // 循环读取楼座
        JSONArray sections = new JSONArray();
        // Running vertical offset in dp: a header row adds 20 and each floor adds 49; stored
        // values go through dp2px.
        int Y = 0;
        // Partitions are walked from last to first, so the last partition becomes section 0;
        // inside each, floors run from end_at down, so the top floor is row 0.
        for (int i = partitions.length() - 1; i >= 0; i--) {

            JSONObject partition = partitions.optJSONObject(i);
            JSONArray floors = new JSONArray();

            int start_at = partition.optInt("start_at");
            int end_at = partition.optInt("end_at");

            for (int j = end_at; j >= start_at; j--) {
                if (j == end_at) {
                    //为面积为单位写的第一行
                    for (int k = 1; k <= max_position; k++) {
                        // Header row entries have two elements, {section, y}, one per position,
                        // added once before each partition's top floor.
                        indexPath.add(new int[]{sections.length(), ACTIVITY.dp2px(Y)});
                    }
                    Y += 20;
                }

                String floorName = STRING.fill(j, 2);
                JSONArray units = new JSONArray();
                for (int k = 1; k <= max_position; k++) {
                    units.put(null);
                    // With one partition from floor 1 to 3 and max_position 2: two header entries
                    // at y 0, then floor 3 gives {0,0,0,20} and {0,0,1,20}, floor 2 row 1 at 69,
                    // floor 1 row 2 at 118, eight entries in all, y converted by dp2px.
                    indexPath.add(new int[]{sections.length(), end_at - j, k - 1, ACTIVITY.dp2px(Y)});
                }
                Y += 49;

                JSONObject floor = new JSONObject();
                try {
                    floor.put("name", floorName);
                    floor.put("units", units);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 添加楼层
                floors.put(floor);
                // 楼座、楼层索引映射
                partidx.put(j, sections.length());
                // Maps a floor number to its section and row; a floor number found in two
                // partitions keeps the values of the one walked last, the lower partition index.
                flooridx.put(j, end_at - j);
            }

            // 楼座数据
            JSONObject section = new JSONObject();
            try {
                section.put("name", partition.optString("name"));
                section.put("floors", floors);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 添加楼座
            sections.put(section);
        }

        // 对申租信息进行循环填写
        for (int i = 0; i < properties.length(); i++) {

            // 读取申租数据
            JSONObject property = properties.optJSONObject(i);
            // Floor number and 1-based position on that floor; missing keys give 0.
            int floorIndex = property.optInt("floor");
            int position = property.optInt("position");

            // 先找楼座
            if (partidx.containsKey(floorIndex)) {
                // Properties on floors outside every partition are skipped; both maps are filled
                // for the same floors, so the inner check holds whenever this one does.
                int partIndex = partidx.get(floorIndex);
                JSONObject section = sections.optJSONObject(partIndex);
                JSONArray floors = section.optJSONArray("floors");

                // 再找楼层
                if (flooridx.containsKey(floorIndex)) {
                    int floorIndex2 = flooridx.get(floorIndex);
                    JSONObject floor = floors.optJSONObject(floorIndex2);
                    JSONArray units = floor.optJSONArray("units");

                    // 填写单元数据
                    try {
                        // Position 1 lands at index 0; a position past max_position pads with
                        // nulls and lengthens the row, while 0 or less gives a negative index that
                        // throws, and the catch skips that property.
                        units.put(position - 1, property);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 构建目前的结构塞进元组
        return new Object[]{sections, indexPath};
    }

    /**
     * Delegate callbacks are empty, so showing or dismissing a popover triggers nothing here.
     */
    @Override
    public void popoverViewWillShow(PopoverView view) {

    }

    @Override
    public void popoverViewDidShow(PopoverView view) {

    }

    @Override
    public void popoverViewWillDismiss(PopoverView view) {

    }

    @Override
    public void popoverViewDidDismiss(PopoverView view) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilds and replaces the title view each time the activity starts.
        SegmentView sv = new SegmentView(this, null);
        sv.setTitles(new String[]{"单元信息", "项目信息"});
        sv.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int index) {

                // Segment 1 shows the web page and hides the grid; any other index does the
                // opposite.
                web_building_detail.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
                layout.setVisibility(index != 1 ? View.VISIBLE : View.GONE);
                if (index == 1 && _selectedBuilding != null) {
                    // A selected building exists only after the building list has loaded; until
                    // then the page stays empty.
                    Url = "http://service.example/api/estate/buildings/" + _selectedBuilding.optString("id");
                    WEB.load(web_building_detail, Url);
                }
            }
        });
        navigationBar().titleView(sv);
        navigationBar().rightNavButton("编辑", new CALLBACK() {
            @Override
            public void run(boolean error, Object result) {
                // Opens the editor through a Handler message, not by starting it directly; the
                // message carries no data, and the handler reads the selected building when the
                // message is handled. With no building selected yet it opens nothing.
                MyHandler myHandler = new MyHandler();
                // msg.what is set to 1 but handleMessage does not check it.
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
            }
        });
    }
    /*
     * 楼栋编辑*/
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        /**
         * Runs on the looper of the thread that built the handler, here the one running the button
         * callback.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (_selectedBuilding == null) {
                return;
            }
            Intent intent = new Intent(BuildingUnitsActivity.this, BuildingSettingActivity.class);
            intent.putExtra("buildingID", _selectedBuilding.optString("id"));
            startActivity(intent);
            // The fade transition is applied to the parent activity that getParent returns for an
            // embedded activity.
            getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }
}
