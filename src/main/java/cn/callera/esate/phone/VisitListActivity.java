/*
 * Lists the visits of a case, showing each visit's time and state in a state-dependent color.
 * initData fetches the visits through CaseBLL.visits_list into three parallel lists (times,
 * states, ids) filled in the same loop, so one row index addresses all three. Tapping a row opens
 * VisitUpdateActiviy with that visit's id, case id and building name. A "SUCCESS" message re-runs
 * initData.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.MESSAGE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VisitListActivity extends B8Activity {
    /**
     * mData, mState and ids are parallel lists: the visit_at, state and id of one visit share an
     * index.
     */
    private List mData;
    private List mState;
    private List ids;
    private BaseAdapter mAdapter;
    private ListView mList;
    private String caseID;
    private String buildingName;
    void init(){
        mList = (ListView) findViewById(R.id.see_house_listview);
    }

    void initData(){
        // The lists are emptied before the request so a reload replaces the old rows instead of
        // appending to them.
        mData.clear();
        mState.clear();
        ids.clear();
        Intent intent = getIntent();
        // The case id and building name are re-read from the intent on each load and later passed
        // to the update screen.
        caseID = intent.getStringExtra("caseID");
        buildingName = intent.getStringExtra("buildingName");
        // On success the callback fills the lists and installs a new adapter; on error the lists
        // stay empty.
        CaseBLL.visits_list(caseID, new CALLBACK<JSONArray>() {
            @Override
            public void run(boolean isError, JSONArray result) {
                if (isError) {
                    return;
                }
                for(int i=0;i<result.length();i++){
                    // Values are stored as raw JSON values; getView turns them into text with
                    // toString.
                    mData.add(result.optJSONObject(i).opt("visit_at"));
                    mState.add(result.optJSONObject(i).opt("state"));
                    ids.add(result.optJSONObject(i).opt("id"));
                }
                mAdapter = new BaseAdapter() {
                    @SuppressLint({"ViewHolder", "ResourceAsColor", "InflateParams"})
                    @Override
                    public View getView(int i, View view, ViewGroup parent) {
                        // A new row view is inflated on every call; convertView is not reused.
                        View view1 = LayoutInflater.from(VisitListActivity.this).inflate(R.layout.see_house_list_item, null);
                        TextView time = (TextView) view1.findViewById(R.id.txt_see_house_time);
                        TextView situation = (TextView) view1.findViewById(R.id.txt_see_house_situation);
                        time.setText("看房时间:\t\t\t"+mData.get(i).toString());
                        situation.setText(mState.get(i).toString());
                        // caseColor sets the base color, then three known state strings override
                        // it with fixed colors; any other state keeps the caseColor result.
                        situation.setTextColor(Common.caseColor(mState.get(i).toString()));
                        if(mState.get(i).toString().equals("完成")){
                            situation.setTextColor(getResources().getColor(R.color.V));
                        }else if(mState.get(i).toString().equals("待完成")){
                            situation.setTextColor(getResources().getColor(R.color.UNIT_DZ));
                        }else if(mState.get(i).toString().equals("取消")){
                            situation.setTextColor(getResources().getColor(R.color.UNIT_WCL));
                        }
                        return view1;
                    }

                    @Override
                    public long getItemId(int i) {
                        // Item ids are row positions.
                        return i;
                    }

                    @Override
                    public Object getItem(int i) {
                        // The item is the visit time, taken from the same index as the state and
                        // id.
                        return mData.get(i);
                    }

                    @Override
                    public int getCount() {
                        return mData.size();
                    }
                };
                mList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_see_house);

        init();
        // The lists are created before initData, which clears and fills them.
        mData= new ArrayList<>();
        mState= new ArrayList<>();
        ids = new ArrayList<>();
        initData();

        // Re-fetch when another screen signals "SUCCESS", such as a saved price offer.
        MESSAGE.receive("SUCCESS", new CALLBACK<Bundle>() {
            @Override
            public void run(boolean isError, Bundle result) {
                initData();
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent = new Intent(VisitListActivity.this, VisitUpdateActiviy.class);
                intent.putExtra("caseID", caseID);
                // ids.get(i) belongs to the tapped row because the three lists were filled in the
                // same loop.
                intent.putExtra("id", ids.get(i).toString());
                intent.putExtra("buildingName", buildingName);
                startActivity(intent);
            }
        });
    }
}
