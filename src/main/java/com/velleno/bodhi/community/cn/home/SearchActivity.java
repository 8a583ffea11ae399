/*
 * Search entry screen. labels1 shows the search history, reloaded in onResume from the
 * "SeachRecord" list saved by SpUtils, and labels2 shows a fixed set of hot terms. A term comes
 * from the keyboard search action, the search button or a history label. It is moved to the end of
 * the history, saved, redrawn, and passed to SearchListActivity as Title along with Type. The
 * history keeps the newest entry last, is capped at ten entries, and the add paths keep duplicates
 * out.
 */
package com.velleno.bodhi.community.cn.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ToolsActivity {
    LabelsView labels1, labels2;

    TextView search;

    EditText seach;

    ListView listView;

    LinearLayout list, empty_ll;

    LinearLayout label;

    ImageView deleteHot, deleteRecord;

    ArrayAdapter<String> adapter;

    Spinner spinner;

    /**
     * Only hot is initialised here. record is set in onResume, which runs before any click can
     * reach the listeners.
     */
    List<String> record, hot = new ArrayList<>();

    /**
     * Forwarded as the Type extra. initVar replaces the "0" default with the Intent's "type"
     * extra, which is null if the caller sent none.
     */
    String type = "0";

    @Override
    public void initVar() {
        type = getIntent().getStringExtra("type");
        hot.add("1234");
        hot.add("22222");
        hot.add("13579");
        hot.add("444000");
        hot.add("33");
        hot.add("135780");
        hot.add("10086");
        hot.add("11111");
    }

    @Override
    public void initView() {
        labels1 = findViewById(R.id.labels1);
        labels2 = findViewById(R.id.labels2);

        label = findViewById(R.id.label);
        list = findViewById(R.id.list);
        empty_ll = findViewById(R.id.empty_ll);
        listView = findViewById(R.id.listView);

        deleteRecord = findViewById(R.id.deleteRecord);
        deleteHot = findViewById(R.id.deleteHot);

        seach = findViewById(R.id.seach);
        search = findViewById(R.id.search);
    }

    @Override
    public void initAttr() {
        labels2.setLabels(hot);
    }

    @Override
    public void initAction() {
        labels1.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView textView, Object data, int i) {
                // A term already in the history is moved to the end instead of being added twice,
                // so the size stays the same.
                if (record.contains(data.toString())) {
                    record.remove(data.toString());
                    record.add(data.toString());
                    SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                } else {
                    // A size above nine means ten or more. Remove trims the list to nine, then the
                    // add brings it back to ten: the oldest entry drops out and the new one joins.
                    if (record.size() > 9) {
                        record = Remove(record);
                    }
                    record.add(data.toString());
                    SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                }
                labels1.setLabels(record);
                Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                intent.putExtra("Type", type);
                intent.putExtra("Title", data.toString());
                startActivity(intent);
            }
        });

        labels2.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView textView, Object o, int i) {

            }
        });

        seach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns false on every path, so the action is never reported as handled. A blank
                // term only shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(seach.getText().toString().trim())) {
                        ToastUtil.showMessage("搜索内容为空");
                        return false;
                    }
                    // Applies the same move-to-end rule and ten-entry cap as the label click to
                    // the trimmed text.
                    if (record.contains(seach.getText().toString().trim())) {
                        record.remove(seach.getText().toString().trim());
                        record.add(seach.getText().toString().trim());
                        SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                    } else {
                        if (record.size() > 9) {
                            record = Remove(record);
                        }
                        record.add(seach.getText().toString().trim());
                        SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                    }
                    labels1.setLabels(record);
                    Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                    intent.putExtra("Type", type);
                    intent.putExtra("Title", seach.getText().toString().trim());
                    startActivity(intent);
                }
                return false;
            }
        });

        deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list in memory and saves the empty list, so later resumes also load
                // an empty history.
                record.clear();
                SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                labels1.setLabels(record);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(seach.getText().toString().trim())) {
                    ToastUtil.showMessage("搜索内容为空");
                    return;
                }
                if (record.contains(seach.getText().toString().trim())) {
                    record.remove(seach.getText().toString().trim());
                    record.add(seach.getText().toString().trim());
                    SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                } else {
                    if (record.size() > 9) {
                        record = Remove(record);
                    }
                    record.add(seach.getText().toString().trim());
                    SpUtils.putList(SearchActivity.this, "SeachRecord", record);
                }
                labels1.setLabels(record);
                Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                intent.putExtra("Type", type);
                intent.putExtra("Title", seach.getText().toString().trim());
                startActivity(intent);
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_search;
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    // Drops the oldest entries until at most nine remain
    public List<String> Remove(List<String> strings) {
        // Removes one entry before checking the size, so the list must not be empty. Callers pass
        // only lists with more than nine entries; eleven entries recurse once and end with nine.
        strings.remove(0);
        if (strings.size() > 9) {
            return Remove(strings);
        } else {
            return strings;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the labels reflect whatever was last saved. When nothing is
        // saved, an empty list is used.
        record = SpUtils.getList(SearchActivity.this, "SeachRecord");
        if (record == null) {
            record = new ArrayList<>();
        }
        labels1.setLabels(record);
    }
}
