/*
 * Records a lease for the units chosen on the building settings screen: company name, expiration
 * date, rent and rent-free period, submitted through BuildingBLL.leases. init reads the chosen
 * units and building ID from the intent, and onCreate lists the units as buttons while gathering
 * their IDs into properties. The expiration date is filled from a date picker in onClick. A
 * successful save confirms, sends SUCCESS so the settings screen reloads, and finishes this
 * activity.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class BuildingSetLeasesActivity extends B8Activity  implements  View.OnClickListener{

    private String buildingID;
    private JSONArray properties;
    private EditText edt_company;
    /**
     * Declared as a TextView rather than an EditText because its text comes from the date picker,
     * not from typing.
     */
    private TextView edt_final_time;
    private EditText edt_hire_money;
    private EditText edt_free_time;

    private String company_name;
    private String expiration_date;
    private String rental;
    private String rent_free_period;
    private LinearLayout layout;
    private JSONArray units;

    /**
     * Needs the layout set first, since every view here is looked up with findViewById; the two
     * extras are written by BuildingSettingActivity.
     */
    public void init(){
        this.edt_company = (EditText) findViewById(R.id.edt_company);
        this.edt_final_time = (TextView) findViewById(R.id.edt_final_time);
        this.edt_hire_money = (EditText) findViewById(R.id.edt_hire_money);
        this.edt_free_time = (EditText) findViewById(R.id.edt_free_time);

        layout = (LinearLayout) findViewById(R.id.LinearLayout);

        properties = new JSONArray();
        units = JSON.parses(this.getIntent().getStringExtra("_selectedUnits"));
        this.buildingID = this.getIntent().getStringExtra("buildingID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_set_hiring);
        this.init();
        // One button per selected unit, labelled with house_number, and the unit's ID appended to
        // properties in the same order.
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
                // Skipped together with the button if getJSONObject throws for this entry.
                properties.put(unit.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registered on every onStart, so the save action stays bound after the activity comes
        // back to the foreground.
        this.navigationBar().rightNavButton("保存", new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                BuildingSetLeasesActivity.this.save();
            }
        });
    }

    /**
     * All four values are read from the views at tap time and passed as strings, with no
     * conversion or checks here.
     */
    public void save(){
        this.company_name = this.edt_company.getText().toString();
        this.expiration_date = this.edt_final_time.getText().toString();
        this.rental = this.edt_hire_money.getText().toString();
        this.rent_free_period = this.edt_free_time.getText().toString();
        // The argument order is building, unit IDs, expiration date, company, rent, rent-free
        // period, which differs from the order of the reads above.
        BuildingBLL.leases(this.buildingID, this.properties, this.expiration_date, this.company_name, this.rental, this.rent_free_period, new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                if(!isError){
                    DIALOG.alert("设置成功！", new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object object) {
                            // Sent before finish so BuildingSettingActivity clears its selection
                            // and reloads the grid.
                            MESSAGE.send("SUCCESS",new Bundle());
                            BuildingSetLeasesActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.edt_final_time:
                DIALOG.datePickerView(this, 1, new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object msg) {
                        // The picker's result is shown exactly as its toString gives it, and save
                        // later sends that same text as the expiration date.
                        edt_final_time.setText(msg.toString());
                    }
                });
                break;
        }
    }
}
