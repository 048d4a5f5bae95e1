/*
 * Lets the user set rent, decoration type and furniture for the units chosen on the building
 * settings screen, then submits them through BuildingBLL.for_rent. init reads the chosen units and
 * the building ID from the launching intent. onCreate shows one button per unit and collects the
 * unit IDs into properties. The picker dialogs in onClick fill the two text views that save reads
 * later. A successful save shows a confirmation, sends SUCCESS so BuildingSettingActivity clears
 * its selection and reloads, and closes this screen.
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

public class BuildingSetForrentActivity extends B8Activity implements  View.OnClickListener{

    private String buildingID;
    /**
     * Unit IDs sent to the server, in the same order as the buttons; a unit whose entry fails to
     * parse adds neither a button nor an ID.
     */
    private JSONArray properties;
    private String rental;
    /**
     * decoration_type and has_furniture hold whatever text the two picker-driven views show at the
     * moment save runs.
     */
    private String decoration_type;
    private String has_furniture;
    private LinearLayout layout;
    private TextView tv_decoration_situation;
    private TextView tv_furniture_situation;
    private EditText edt_hire_money;

    private JSONArray units;

    /**
     * Must run after setContentView, since the findViewById calls look inside the inflated layout;
     * the "_selectedUnits" (JSON array text) and "buildingID" extras are the ones
     * BuildingSettingActivity puts on the intent.
     */
    public void init(){
        tv_decoration_situation = (TextView) findViewById(R.id.edt_decoration_situation);
        tv_furniture_situation = (TextView) findViewById(R.id.edt_furniture_situation);
        edt_hire_money = (EditText) findViewById(R.id.edt_hire_money);

        properties = new JSONArray();
        units = JSON.parses(this.getIntent().getStringExtra("_selectedUnits"));
        this.buildingID = this.getIntent().getStringExtra("buildingID");
        layout = (LinearLayout) findViewById(R.id.LinearLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_set_free);

        this.init();

        // Each selected unit becomes a wrap-content button labelled with its house_number, placed
        // in layout with small side margins; for example, three selected units give three buttons
        // and three IDs.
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
                // The ID is appended only after the button is added, so an exception earlier in
                // this block skips both.
                properties.put(unit.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run again after the activity returns to the foreground, and each run
        // re-registers save on the right navigation button.
        this.navigationBar().rightNavButton("保存", new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                BuildingSetForrentActivity.this.save();
            }
        });
    }

    /**
     * Text is read at tap time, so the last picker choice wins; on error the callback does nothing
     * and the screen stays open with its entries.
     */
    public void save(){
        this.rental = this.edt_hire_money.getText().toString();
        decoration_type = this.tv_decoration_situation.getText().toString();
        has_furniture = this.tv_furniture_situation.getText().toString();
        BuildingBLL.for_rent(this.buildingID,this.properties,this.rental,decoration_type,has_furniture, new CALLBACK() {
            @Override
            public void run(boolean isError, Object object) {
                if(!isError){
                    DIALOG.alert("设置成功！", new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object object) {
                            // Sent before finish so the settings screen's SUCCESS receiver
                            // rebuilds its grid and drops the old selection.
                            MESSAGE.send("SUCCESS",new Bundle());
                            BuildingSetForrentActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edt_decoration_situation:
                // The picker's result is parsed as a decimal index into data, e.g. a result of "2"
                // sets the text to the third entry, 清水.
                final String data[] = {"精装","简装","清水","不详"};
                DIALOG.pickerView(this, 1, data, new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object msg) {
                        BuildingSetForrentActivity.this.tv_decoration_situation.setText(data[Integer.parseInt(msg.toString())]);
                    }
                });
                break;
            case R.id.edt_furniture_situation:
                // Same index scheme as above: "0" shows 有 and "1" shows 无.
                final String mdata[] = {"有","无"};
                DIALOG.pickerView(this, 1, mdata, new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object msg) {
                        BuildingSetForrentActivity.this.tv_furniture_situation.setText(mdata[Integer.parseInt(msg.toString())]);
                    }
                });
                break;
        }
    }
}
