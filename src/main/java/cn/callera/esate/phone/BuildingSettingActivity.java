/*
 * Shows the building's units in a UnitGridView, lets the user toggle units into a selection, and
 * opens the lease, for-rent or visibility screen for that selection. reloadData fetches the
 * building, arranges it with BuildingUnitsActivity.fixData, and fills the grid with a tap handler
 * that keeps _selectedUnits in step with the highlighted cells. The three child screens read the
 * "_selectedUnits" and "buildingID" extras set in onClick. When one of them sends SUCCESS, the
 * receiver registered in onCreate resets the selection and reloads. The cancel button sends SWITCH
 * and closes the screen.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.callera.esate.BuildingBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.callera.esate.phone.uc.UnitGridView;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingSettingActivity extends B8Activity implements View.OnClickListener,Serializable {

    UnitGridView unitGridView;
    /**
     * Unit JSON objects in the order they were selected; serialized as text when a child screen is
     * opened.
     */
    JSONArray _selectedUnits = new JSONArray();
    /**
     * Set from the intent at the start of each reloadData, so onClick has it once onCreate has
     * run.
     */
    private String buildID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_setting);
        this.unitGridView = (UnitGridView) this.findViewById(R.id.unitGridView);
        // Registered before the first load so that a save on any child screen refreshes this grid.
        MESSAGE.receive("SUCCESS", new CALLBACK<Bundle>() {
            @Override
            public void run(boolean isError, Bundle response) {
                if (!isError){
                    // Empties _selectedUnits, so no selection survives the reload.
                    _selectedUnits = new JSONArray();
                    // The loading indicator is dismissed as soon as reloadData returns.
                    DIALOG.loading();

                    reloadData();

                    DIALOG.done();
                }
            }
        });
        reloadData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Re-registered on each onStart, so the cancel action survives the activity returning to
        // the foreground.
        this.navigationBar().rightNavButton("取消", new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                MyHandler handler = new MyHandler();
                Message msg = new Message();
                msg.what = 1;
                // The SWITCH bundle is empty here, with no "index" key like the one
                // BuildingSwitchActivity sends.
                MESSAGE.send("SWITCH",new Bundle());
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Closes the activity when the posted message is handled rather than inside the navigation
     * callback; the value of what is not checked.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BuildingSettingActivity.this.finish();
            // Swaps the default close animation for a fade.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View view) {
        // All three actions need at least one selected unit; with none they show an alert and open
        // nothing.
        switch (view.getId()) {
            case R.id.txt_setHiring:
                if (_selectedUnits.length() == 0) {
                    DIALOG.alert("请选择单元格！");
                } else {
                    Intent intent = new Intent(this, BuildingSetLeasesActivity.class);
                    // These extra names must match what the child screens' init methods read.
                    intent.putExtra("_selectedUnits", JSON.stringify(_selectedUnits));
                    intent.putExtra("buildingID", this.buildID);
                    this.startActivity(intent);
                }
                break;
            case R.id.txt_setFree:
                if (_selectedUnits.length() == 0) {
                    DIALOG.alert("请选择单元格！");
                } else {
                    Intent intent = new Intent(this, BuildingSetForrentActivity.class);
                    intent.putExtra("_selectedUnits", JSON.stringify(_selectedUnits));
                    intent.putExtra("buildingID", this.buildID);
                    this.startActivity(intent);

                }
                break;
            case R.id.txt_setVisible:
                if (_selectedUnits.length() == 0) {
                    DIALOG.alert("请选择单元格！");
                } else {
                    Intent intent = new Intent(this, BuildingSetVisibleActivity.class);
                    intent.putExtra("_selectedUnits", JSON.stringify(_selectedUnits));
                    intent.putExtra("buildingID", this.buildID);
                    this.startActivity(intent);
                }
                break;
        }
    }



    void reloadData() {

        buildID = this.getIntent().getStringExtra("buildingID");

        BuildingBLL.building(buildID, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject building) {
                if (!isError) {
                    // fixData returns the grid sections at index 0 and a list of int[] index paths
                    // at index 1, which fillUnits uses together.
                    Object[] objects = BuildingUnitsActivity.fixData(building);
                    JSONArray sections = (JSONArray) objects[0];
                    List<int[]> indexPath = (List<int[]>) objects[1];
                    // Read as an int from "max_position"; optInt gives 0 when the key is missing.
                    int maxNumber = building.optInt("max_position");

                    // Name of the unit field passed to fillUnits as the cell title.
                    String title = "floorage";
                    unitGridView.fillUnits(sections, maxNumber, indexPath, title, new CALLBACK<View>() {
                        @Override
                        public void run(boolean isError, View cell) {
                            UnitGridView.CellPH ph = (UnitGridView.CellPH) cell.getTag();
                            // Each tap flips the cell's stored selected flag and updates its
                            // highlight to match.
                            Boolean selected = !ph.selected;
                            unitGridView.selectCell(cell, selected);
                            JSONObject unit = ph.unit;

                            if (selected){
                                // The full unit object is stored, not just its ID; the child
                                // screens take the ID and house_number from it.
                                _selectedUnits.put(unit);
                            }else {
                                // A unit counts as matching when its JSON text equals the tapped
                                // unit's text exactly, so a matching entry is removed on
                                // deselection.
                                for(int i=0;i<_selectedUnits.length();i++){
                                    try {
                                        if (_selectedUnits.get(i).toString().equals(unit.toString())){
                                            _selectedUnits.remove(i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });


                }
            }
        });

    }
}
