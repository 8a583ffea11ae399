/*
 * Shows a three-row list of roles the user can switch to, marks the role saved in preferences, and
 * on a tap asks the server for that role's registration status before opening the matching screen.
 * A tap saves the chosen label, stores a numeric code in type, shows the progress dialog and posts
 * to a role-specific status URL. The network callback parses the reply into the status field and
 * sends a message code to handler, which calls turnToR to pick the next screen. The type and
 * status fields carry state from the tap to the reply. With no stored login result, a tap opens
 * the login screen instead.
 */
package com.velleno.bodhi.community.cn.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.Status;
import com.velleno.bodhi.community.cn.doctor.AuditActivity;
import com.velleno.bodhi.community.cn.doctor.AuditFailedActivity;
import com.velleno.bodhi.community.cn.doctor.BonusActivity;
import com.velleno.bodhi.community.cn.doctor.DoctorRegisteredActivity;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.log.LoggerZL;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.sharedPreferences.UserSharedPreferences;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChangePersonActivity extends FragmentActivity {
    private ListView listView;
    private ImageView img_back;
    private TextView tv_title;
    private List<String> list;
    private ChangePersonAdapter changePersonAdapter;
    /**
     * Label of the selected role; the adapter compares it by text equality with each row, so it
     * must match one of the strings added in onCreate exactly for a check mark to show.
     */
    public String personType;//角色类型
    public static final String TAG="ChangePersonActivity";
    /**
     * Written by the network callback and read by handler on message 200, so it always holds the
     * last parsed reply.
     */
    Status status;
    private ProgressDialog dialog;
    /**
     * Code passed to turnToR: row 0 sets 0, row 1 sets 2 and row 2 sets 3, each before its request
     * starts. The default 6 matches none of turnToR's type branches.
     */
    private int type=6;//选择角色类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_change_person);

        // Shown while a status request runs and dismissed in both the success and failure
        // callbacks.
        dialog=new ProgressDialog(this);
        dialog.setTitle("等待");
        dialog.setMessage("正在获取信息...");
        listView=findViewById(R.id.listView);
        img_back=findViewById(R.id.img_back);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("身份切换");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loads the previously chosen role label so the adapter can check its row on first
        // display.
        personType=UserSharedPreferences.getinstance(ChangePersonActivity.this).getPersonType();

        // Row order matters: the click handler maps positions 0, 1 and 2 to type codes and status
        // URLs by index.
        list=new ArrayList<>();
        list.add("我是骑士");
        list.add("我是陪护");
        list.add("我是商家");

        changePersonAdapter=new ChangePersonAdapter(list,ChangePersonActivity.this);
        listView.setAdapter(changePersonAdapter);
        changePersonAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The login result stored under key "User" supplies the token that authorizes the
                // status request.
                LoginResult loginResult= (LoginResult) SpUtils.getObject(ChangePersonActivity.this,"User");

                if (loginResult==null){
                    startActivity(new Intent(ChangePersonActivity.this, LoginActivity.class));
                }else {
                    // The role is saved and the check mark moved before the request finishes, so
                    // the new choice stays even if the lookup later fails.
                    UserSharedPreferences.getinstance(ChangePersonActivity.this).savePersonType(list.get(i));
                    personType=list.get(i);
                    changePersonAdapter.notifyDataSetChanged();
                    dialog.show();

                    // Example: tapping the second row sets type to 2 and queries the nurse status
                    // URL. type is set before getStatus so handler reads the matching code when
                    // the reply arrives.
                    if (i==0){
                        type=0;
                        getStatus("https://community.example/register/ride/status",loginResult.data.token);
                    }else if (i==1){
                        type=2;
                        getStatus("https://community.example/register/nurse/status",loginResult.data.token);
                    }else if (i==2){
                        type=3;
                        getStatus("https://community.example/register/shop/status",loginResult.data.token);
                    }
                }
            }
        });
    }

    /**
     * 获取身份状态
     */
    public void getStatus(String url,String token){
        // Posts with no body and the given token, then passes the outcome to handler by message
        // code: 200 when the parsed code is 0, 201 for any other code, 202 on failure. An empty
        // reply only dismisses the dialog and sends no message.
        NetworkManager.getinstance().postDataFromServe(url, null, token,new DataBackInterFace() {
            @Override
            public String onSuccess(String mString) {
                LoggerZL.i(TAG, "获取身份状态 json=" + mString);
                status=Utils.jsonToStatus(mString);
                dialog.dismiss();

                if (!TextUtils.isEmpty(mString)){
                    if (status.getCode()==0){
                        handler.sendEmptyMessage(200);
                    }else {
                        handler.sendEmptyMessage(201);
                    }
                }
                return null;
            }

            @Override
            public void onFailure(String mString) {
                dialog.dismiss();
                handler.sendEmptyMessage(202);
                LoggerZL.i(TAG, "获取个人信息onFailure json=" + mString);
            }
        });
    }

    //跳转
    public void turnToR(int type,int status){
        // Picks a screen from the server status. Status 0 opens registration with type 0, 2 or 3;
        // status 1 opens the audit page; status 2 opens the bonus page with type; status 3 opens
        // the audit-failed page with type. Any other status opens nothing.
        if (status==0){
            if (type==0){
                Intent intent=new Intent(this, DoctorRegisteredActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
            }else if (type==2){
                Intent intent=new Intent(this, DoctorRegisteredActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
            }else if (type==3){
                Intent intent=new Intent(this, DoctorRegisteredActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
            }
        }else if (status==1){
            startActivity(new Intent(this,AuditActivity.class));
        }else if (status==2){
            Intent intent=new Intent(this, BonusActivity.class);
            intent.putExtra("type",type);
            startActivity(intent);
        }else if (status==3){
            Intent intent=new Intent(this,AuditFailedActivity.class);
            intent.putExtra("type",type);
            startActivity(intent);
        }
    }

    /**
     * Created during construction on the main thread, so the no-argument constructor binds it to
     * that thread's looper and the screens start there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==200){
                // Reads the nested status value from the reply stored by getStatus.
                turnToR(type,status.getData().getStatus());
            }else if (msg.what==201){
                // Codes 201 and 202 show the same toast, so a rejected reply and a failed request
                // look alike to the user.
                Toast.makeText(ChangePersonActivity.this,"获取数据失败!",Toast.LENGTH_SHORT).show();
            }else if (msg.what==202){
                Toast.makeText(ChangePersonActivity.this,"获取数据失败!",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 适配器
     */
    class ChangePersonAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mList;

        public ChangePersonAdapter(List<String> gList, Context gContext) {
            mContext = gContext;
            mList = gList;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled; otherwise it reuses the ViewHolder stored
            // in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.change_person_layout,
                        parent, false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_person_type);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(mList.get(position));

            // When personType is null, visibility is left unchanged, so a recycled row keeps its
            // earlier check state.
            if (personType!=null){
                if (mList.get(position).equals(personType)){
                    holder.checkBox.setVisibility(View.VISIBLE);
                }else {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                }
            }


            return convertView;
        }
    }

    /**
     * Caches the row's two views; checkBox is a TextView used as the check mark.
     */
    class ViewHolder {
        TextView textView;
        TextView checkBox;
    }
}
