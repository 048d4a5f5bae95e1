/*
 * Shows one visit record of a case and, when the server marks it editable, lets the user change
 * and save it. Each onStart fetches the record through CaseBLL.visits_detail using the caseID and
 * id intent extras, and fills the fields from it. An "editable" value of "true" enables the fields
 * and adds a save button to the navigation bar. Saving sends the field texts back through
 * CaseBLL.visits_update; on success it broadcasts "SUCCESS" and closes the screen. The state field
 * changes only through a two-option picker.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import org.json.JSONObject;

public class VisitUpdateActiviy  extends B8Activity{
    private EditText edt_time;
    private EditText edt_people;
    private EditText edt_phone;
    private EditText edt_remark;
    private TextView txt_name;
    private TextView txt_state;
    private JSONObject mData;

    private ScrollView  scrollView;

    /**
     * caseID and id are read from the intent in initData and identify the visit for both the
     * detail fetch and the update.
     */
    private String caseID;
    private String id;
    /**
     * These are filled only in save, from the current field texts, just before the update call.
     */
    private String visit_at;
    private String contact_name;
    private String contact_phone;
    private String note;
    private String state;
    private String buildingName;


    /**
     * Must run after setContentView, because every lookup searches the inflated layout.
     */
    void init(){
        edt_time = (EditText) findViewById(R.id.edt_time);
        edt_people = (EditText) findViewById(R.id.edt_people);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_state = (TextView) findViewById(R.id.txt_state);
        scrollView = (ScrollView) findViewById(R.id.ScrollView);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_see_house1);

        init();

        // Keeps the soft keyboard closed when the screen opens, even though it holds edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The picker's result is read as a decimal index into states.
        final String[] states = {"完成","取消"};
        txt_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DIALOG.pickerView(VisitUpdateActiviy.this, 1, states, new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object result) {
                        // Example: a result of "1" shows 取消. The chosen text, not the index, is
                        // what save later sends as the state.
                        txt_state.setText(states[Integer.parseInt(result.toString())]);

                    }
                });
            }
        });

    }

    /**
     * Runs on every onStart, so coming back to this screen fetches the record again and replaces
     * whatever the fields held.
     */
    void initData() {

        Intent intent = getIntent();   //得到该Activity关联的intent
        caseID = intent.getStringExtra("caseID");
        id = intent.getStringExtra("id");
        buildingName = intent.getStringExtra("buildingName");


        CaseBLL.visits_detail(caseID, id, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject result) {
                // On error the fields keep their previous contents and no save button is added.
                if (isError) {
                    return;
                }
                edt_time.setText(result.optString("visit_at"));
                edt_people.setText(result.optString("contact_name"));
                edt_phone.setText(result.optString("contact_phone"));
                edt_remark.setText(result.optString("note"));
                // The building name comes from the intent, not from the server response.
                txt_name.setText(buildingName);
                txt_state.setText(result.optString("state"));

                Boolean editable = false;
                // optString gives "true" for a JSON true or the string "true", and "" for a
                // missing key. Only those two values make the record editable.
                editable = result.optString("editable").equals("true") ? true : false;
                // Fields are only enabled here; nothing in this class disables them again.
                if (editable) {
                    edt_time.setEnabled(true);
                    edt_people.setEnabled(true);
                    edt_phone.setEnabled(true);
                    edt_remark.setEnabled(true);
                    txt_state.setEnabled(true);
                    show();
                }

            }

        });
    }

    /**
     * Reads the fields at the moment of the tap, so the update carries what is on screen,
     * including the state label text.
     */
    void save(){
        visit_at = edt_time.getText().toString();
        contact_name = edt_people.getText().toString();
        contact_phone = edt_phone.getText().toString();
        state = txt_state.getText().toString();
        note = edt_remark.getText().toString();

        CaseBLL.visits_update(caseID, id, visit_at,contact_name,contact_phone, note,state, new CALLBACK<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject result) {
                // On error this callback does nothing, and the screen stays open.
                if (!isError) {
                    DIALOG.alert("设置成功！", new CALLBACK() {
                        @Override
                        public void run(boolean isError, Object result) {
                            // The message goes out only after the alert's callback runs, just
                            // before the screen closes.
                            MESSAGE.send("SUCCESS", new Bundle());
                            finish();
                        }
                    });
                }

            }
        });

    }

    /**
     * Called only for editable records, so a visit that is not editable never gets a save button.
     */
    void show(){
        navigationBar().rightNavButton("保存", new CALLBACK() {
            @Override
            public void run(boolean isError, Object result) {
                save();
            }
        });
    }
    @Override
    protected void onStart() {
        // super.onStart sets up the navigation bar in B8Activity first, and show() needs that bar
        // when it adds the save button.
        super.onStart();
        initData();
    }



}
