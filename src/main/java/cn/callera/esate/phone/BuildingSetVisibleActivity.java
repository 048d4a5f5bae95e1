/*
 * Shows or hides the units chosen on the building settings screen. It lists them as buttons, reads
 * a switch on save, and sends the switch state with the unit IDs through BuildingBLL.visible. Unit
 * and building data come from the intent extras written by BuildingSettingActivity. After a
 * successful save it confirms, sends SUCCESS so that screen reloads, and closes.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.callera.esate.BuildingBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.SwitchView;

public class BuildingSetVisibleActivity extends B8Activity {
    private String buildingID;
    private JSONArray properties;
    private SwitchView set_switch;
    /**
     * Starts false in init and is overwritten from the switch on each save.
     */
    private Boolean visible;
    private LinearLayout layout;

    private JSONArray units;

    public void init(){
        properties = new JSONArray();
        units = JSON.parses(this.getIntent().getStringExtra("_selectedUnits"));
        this.buildingID = this.getIntent().getStringExtra("buildingID");
        set_switch = (SwitchView) findViewById(R.id.set_switch);
        visible = false;
        layout = (LinearLayout) findViewById(R.id.LinearLayout);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_set_visible);
        this.init();
        // Makes the switch respond to taps, so the user can change the state that save reads.
        set_switch.setClickable(true);
        // One button per unit, labelled with house_number, plus its ID in properties; an entry
        // that fails to parse adds neither.
        for(int i=0;i<units.length();i++){
            try {
                JSONObject unit = this.units.getJSONObject(i);
                Button btn = new Button(this);
                btn.setText(unit.optString("house_number"));
                btn.setBackground(getResources().getDrawable(R.drawable.button_style));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(dp2px(2), 0, dp2px(2), 0);
                btn.setLayoutParams(lp);
                btn.setPadding(dp2px(10),dp2px(5),dp2px(10),dp2px(5));
                btn.setTextSize(15);
                btn.setTextColor(getResources().getColor(R.color.SG_S_B));
                layout.addView(btn);
                properties.put(unit.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.navigationBar().rightNavButton("保存", new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                BuildingSetVisibleActivity.this.save();
            }
        });
    }

    public void save(){
        // visible follows the switch state at the moment of saving: opened means true, anything
        // else false.
        if (set_switch.isOpened()) {
            this.visible = true;
        } else {
            this.visible = false;
        }
        BuildingBLL.visible(this.buildingID, this.properties, this.visible, new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                if(!isError){
                    DIALOG.alert("设置成功！", new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object object) {
                            // Sent before finish so the settings screen empties its selection and
                            // reloads.
                            MESSAGE.send("SUCCESS",new Bundle());
                            BuildingSetVisibleActivity.this.finish();
                        }
                    });
                }
            }
        });
    }
}
