/*
 * Hosts two tabs, courses and video, that swap fragments inside one container. The radio group
 * drives all of it. Each change of selection hides whichever fragments already exist, then adds
 * the chosen one on first use or shows it again later. It also updates the tab colours, the header
 * title and the edit label. Fragments are created lazily and kept, so switching tabs reuses the
 * same instances instead of rebuilding them.
 */
package com.velleno.bodhi.community.cn.life;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.fragment.curriculum.CurriculunFragment;
import com.velleno.bodhi.community.cn.fragment.curriculum.VideoFragment;

public class LifeClassActivity extends ToolsActivity {
    private FrameLayout fragment;
    private RadioGroup rg;
    private RadioButton curriculun;
    private RadioButton video;
    /**
     * Null until the course tab is first chosen. After that it holds the same added fragment for
     * the activity's life, and the listener relies on that to choose between adding and showing.
     */
    private Fragment curriculunFm=null;//记录当前的Fragment实例
    private Fragment VideoFm=null;
    /**
     * Callback taking an edit flag; an instance is fetched from the course fragment each time that
     * tab is selected.
     */
    public interface Select{
        void setEdit(boolean isEdit);
    }
    public TextView edit_tv;
    public TextView title;
    private boolean isEdit;
    Select select;
    @Override
    public void initVar() {
    }

    @Override
    public int setLayout() {
        return R.layout.activity_life_class;
    }

    @Override
    public void initView() {
        fragment=findViewById(R.id.fragment);
        rg=findViewById(R.id.rg);
        curriculun=findViewById(R.id.curriculun);
        video=findViewById(R.id.video);
        edit_tv=findViewById(R.id.edit_tv);
        title=findViewById(R.id.title);
        // The listener must be set before the check below, because checking the video button in
        // code fires it and so builds and shows the video fragment at startup.
        rg.setOnCheckedChangeListener(new LifeClassActivity.RadioGroupOnCheckedChangeListener());
        video.setChecked(true);
    }

    @Override
    public void initAttr() {
        edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void initAction() {

    }
/*
 *重写OnCheckedChangeListener
 */
    private final class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            //每次选中之前先清楚掉上次的状态
            if (curriculunFm != null) {
                // Hiding both fragments first, each in its own transaction, leaves only the newly
                // selected one visible, whichever tab was active before.
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(curriculunFm)
                        .commit();
            }
            if (VideoFm != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(VideoFm)
                        .commit();
            }
            switch (checkedId){
                case R.id.curriculun:
                    // The first visit adds a new instance to the container; later visits only show
                    // the existing one, which keeps its state.
                    if (curriculunFm == null) {
                        curriculunFm = new CurriculunFragment();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment, curriculunFm)
                                .commit();
                    } else {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(curriculunFm)
                                .commit();
                    }
                    curriculun.setTextColor(getResources().getColor(R.color.text33));
                    video.setTextColor(getResources().getColor(R.color.text99));

                    // Commit is asynchronous, so on the first visit the fragment is not yet
                    // attached when its select hook and collection flag are read here.
                    select=((CurriculunFragment)curriculunFm).setSelect();
                    edit_tv.setVisibility(View.INVISIBLE);
                    // The title follows the fragment's collection flag: favourites when it is set,
                    // my courses otherwise.
                    if (((CurriculunFragment)curriculunFm).isCollct){
                        title.setText("我的收藏");
                    }else{
                        title.setText("我的课程");
                    }

                    break;
                case R.id.video:
                    // Same lazy add-then-show pattern as the course tab, keeping one video
                    // fragment instance.
                    if ( VideoFm == null) {
                        VideoFm = new VideoFragment();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment, VideoFm)
                                .commit();
                    } else {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(VideoFm)
                                .commit();
                    }
                    curriculun.setTextColor(getResources().getColor(R.color.text99));
                    video.setTextColor(getResources().getColor(R.color.text33));
                    edit_tv.setVisibility(View.INVISIBLE);
                    title.setText("生活课堂");
                    break;
            }
        }

    }

}
