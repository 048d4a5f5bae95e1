/*
 * Form for creating or editing a price offer on a set of units. With intent type 1 the units come
 * from the "_selectedUnits" JSON extra; with type 2 an existing offer is loaded through
 * CaseBLL.offer_get and its fields fill the form. In both cases each unit gets a label button and
 * its id is appended to properties. save() sends properties and the field values through
 * CaseBLL.offers; on success it broadcasts "SUCCESS", sets result code 2 and finishes.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceUpdateActivity extends B8Activity implements View.OnClickListener{
    private EditText edt_unit_rent;
    private EditText edt_rent_time;
    private EditText edt_free_time;
    private TextView edt_decoration_situation;
    private TextView edt_furniture_situation;
    private LinearLayout layout;

    private int type;
    private String offerID;
    private String caseID;

    private Button btn;

    /**
     * The five values below are sent on save; the two situation fields hold picker indexes as text
     * or the strings from a loaded offer, and stay null if neither has happened.
     */
    private String rental;
    private String lease_term;
    private String free_period;
    private String decoration_type;
    private String has_furniture;

    /**
     * Unit ids to submit, appended once per displayed unit.
     */
    private JSONArray properties;
    private JSONArray units;

    void init(){
        edt_unit_rent = (EditText) findViewById(R.id.edt_unit_rent);
        edt_rent_time = (EditText) findViewById(R.id.edt_rent_time);
        edt_free_time = (EditText) findViewById(R.id.edt_free_time);
        edt_decoration_situation = (TextView) findViewById(R.id.txt_decoration_situation);
        edt_furniture_situation = (TextView) findViewById(R.id.txt_furniture_situation);

        // Created before onCreate reads the type, because both loading paths append ids to it.
        properties = new JSONArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_price);

        init();

        caseID = getIntent().getStringExtra("caseID");
        // type defaults to 0 when the extra is absent; then neither branch runs and the form
        // starts blank with no units.
        type = getIntent().getIntExtra("type", 0);
        if(type == 1){
            layout =(LinearLayout) findViewById(R.id.LinearLayout);
            // The extra holds a JSON array of unit objects; each needs "house_number" for its
            // label and "id" for submission.
            units = JSON.parses(getIntent().getStringExtra("_selectedUnits"));
            for(int i=0;i<units.length();i++){
                try {
                    JSONObject unit = units.getJSONObject(i);
                    btn = new Button(this);
                    btn.setText(unit.optString("house_number"));
                    btn.setBackground(getResources().getDrawable(R.drawable.button_style));
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins and padding are given in dp and converted through dp2px.
                    params.setMargins(dp2px(2), 0, dp2px(2), 0);
                    btn.setLayoutParams(params);
                    btn.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
                    btn.setTextSize(15);
                    btn.setTextColor(getResources().getColor(R.color.SG_S_B));
                    layout.addView(btn);
                    properties.put(unit.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(type == 2){
            initData();
        }
    }

    void initData(){
        offerID = getIntent().getStringExtra("offerID");
        CaseBLL.offer_get(caseID, offerID, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject result) {
                if (isError) {
                    // On error the form stays empty and properties gets no ids.
                    return;
                }
                JSONArray jsonArray = result.optJSONArray("properties");
                layout =(LinearLayout) findViewById(R.id.LinearLayout);
                for(int i=0;i<jsonArray.length();i++){
                    try {
                        JSONObject unit = jsonArray.getJSONObject(i);
                        // The btn field is reassigned for every unit; each new button is added to
                        // the layout before the next one replaces the reference.
                        btn = new Button(getBaseContext());
                        btn.setText(unit.optString("house_number"));
                        btn.setBackground(getResources().getDrawable(R.drawable.button_style));
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(100,60);
                        params.setMargins(8, 8, 8, 8);
                        btn.setLayoutParams(params);
                        btn.setTextSize(15);
                        btn.setTextColor(getResources().getColor(R.color.SG_S_B));
                        layout.addView(btn);
                        properties.put(unit.optString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                edt_unit_rent.setText(result.optString("rental"));
                edt_rent_time.setText(result.optString("lease_term"));
                edt_free_time.setText(result.optString("free_period"));

                decoration_type = result.optString("decoration_type");
                has_furniture = result.optString("has_furniture");

                // The numeric decoration_type is used as an ordinal into Common.Decoration, e.g. 2
                // selects the third constant, whose display name comes from Common.decorationName.
                edt_decoration_situation.setText(Common.decorationName(Common.Decoration.values()[result.optInt("decoration_type")]));
                // Only the exact strings "false" and "true" change the furniture label; any other
                // value leaves it as it was.
                if(result.optString("has_furniture").equals("false")){
                    edt_furniture_situation.setText("无");
                }else if(result.optString("has_furniture").equals("true")){
                    edt_furniture_situation.setText("有");
                }
            }
        });
    }

    void save(){
        rental = edt_unit_rent.getText().toString();
        lease_term = edt_rent_time.getText().toString();
        free_period = edt_free_time.getText().toString();
        // The three text fields are read at save time; the callback below runs only after the
        // request returns.
        CaseBLL.offers(caseID, properties, rental, lease_term, free_period, decoration_type, has_furniture, new CALLBACK<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject result) {
                if (!isError) {
                    DIALOG.alert("报价成功！", new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object result) {
                            // The "SUCCESS" message is what VisitListActivity listens for to
                            // reload its list.
                            MESSAGE.send("SUCCESS", new Bundle());
                            // Result code 2 is set before finish so the caller can see the offer
                            // was saved.
                            PriceUpdateActivity.this.setResult(2);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        navigationBar().rightNavButton("报价", new CALLBACK() {
            @Override
            public void run(boolean isError, Object result) {
                save();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_decoration_situation:{
                final String[] data = {"不详", "精装","简装", "清水"};
                DIALOG.pickerView(this, 1, data, new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object result) {
                        // The picker result is an index into data; the same index, as text,
                        // becomes decoration_type, e.g. the second entry stores "1".
                        edt_decoration_situation.setText(data[Integer.parseInt(result.toString())]);
                        decoration_type = result.toString();
                    }
                });
            }
            break;
            case R.id.txt_furniture_situation:{
                final String[] mdata = {"无", "有"};
                DIALOG.pickerView(this, 1, mdata, new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object result) {
                        edt_furniture_situation.setText(mdata[Integer.parseInt(result.toString())]);
                        // The picker's index is stored as text, so has_furniture becomes "0" or
                        // "1".
                        has_furniture = result.toString();
                    }
                });
            }
            break;
        }
    }
}
