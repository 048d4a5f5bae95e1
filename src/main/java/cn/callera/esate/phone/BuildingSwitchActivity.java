/*
 * Lists the buildings passed as JSON text in the "buildings" extra and lets the user pick one.
 * Each row shows the building's name. A tap sends SWITCH with the row's index and closes the list.
 * Rows are built by an inline BaseAdapter that reuses recycled views through a ViewHolder stored
 * in each view's tag.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingSwitchActivity extends B8Activity{
    private ListView listview;
    private JSONArray _buildings;
    /**
     * Shared across getView calls and reassigned on every call, so it only refers to the row being
     * built at that moment.
     */
    private ViewHolder holder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_switch);
        // The list's row count and content come from this array.
        _buildings = JSON.parses(this.getIntent().getStringExtra("buildings"));

        listview = (ListView) findViewById(R.id.switch_listview);
        BaseAdapter adapter = new BaseAdapter() {
            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                // A new row is inflated only when no recycled view is offered; recycled views
                // bring their holder back through the tag.
                if (cell == null) {
                    cell = LayoutInflater.from(BuildingSwitchActivity.this).inflate(R.layout.switch_list_view, null);
                    holder = new ViewHolder();
                    holder.tv = (TextView) cell.findViewById(R.id.switch_lsv_txt);
                    cell.setTag(holder);

                } else {
                    holder = (ViewHolder) cell.getTag();
                }
                // position is used directly as the array index, so rows appear in array order.
                JSONObject obj = _buildings.optJSONObject(position);
                holder.tv.setText(obj.optString("name"));

                return cell;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return _buildings.length();
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // The index is the tapped row's position, which is also the building's index in
                // the "buildings" array.
                bundle.putInt("index", i);
                MESSAGE.send("SWITCH", bundle);
                BuildingSwitchActivity.this.finish();
            }
        });
    }

    private static class ViewHolder {

        TextView tv;


    }
}
