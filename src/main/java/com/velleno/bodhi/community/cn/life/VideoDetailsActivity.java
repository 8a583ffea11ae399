/*
 * Runs one course's video detail screen: a MediaPlayer draws onto a MysurfaceView under a custom
 * control strip, and a paged episode list sits below it. Data arrives through
 * VideoDetailsPresenter callbacks. onResume asks for the details; getVideoDetails fills in the
 * price, purchase and collect state and, while the list is empty, asks for page one. getVideoList
 * then appends episodes and installs the play and item click handlers, so playback cannot start
 * before a list page has arrived. The shared Handler drives the clock refresh and the control
 * strip's auto-hide, and onDestroy saves the playback position into a locally stored viewing
 * history.
 */
package com.velleno.bodhi.community.cn.life;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.VideoDetailsAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.entity.CollectResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.entity.VideoDetailsResult;
import com.velleno.bodhi.community.cn.entity.VideoListResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.presenter.VideoDetailsView;
import com.velleno.bodhi.community.cn.presenter.impl.VideoDetailsPresenter;
import com.velleno.bodhi.community.cn.ui.MysurfaceView;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * initAction attaches listeners to mPlayer, so initAttr, which creates mPlayer through initPlayer,
 * has to have run before it.
 */
public class VideoDetailsActivity extends ToolsActivity implements VideoDetailsView{

    private RelativeLayout rLayout;
    private LinearLayout status_l;
    private TextView title,startTime,endTime,price,status,bug,free;
    /**
     * Footer under the episode list; it reads as an end-of-list marker once a short page has been
     * received.
     */
    TextView foot_text;
    private RecyclerView recyclerView;
    private VideoDetailsAdapter videoDetailsAdapter;
    private SeekBar seekBar;
    private ImageView back,back1,paly,collect,big,play_img,loading_img;
    private MysurfaceView videoSuf;
    private ProgressBar progress;
    private LinearLayoutManager mLinearLayoutManager;
    private VideoDetailsPresenter videoDetailsPresenter;
    /**
     * id is the course id taken from the intent. videPath is the relative file path of the chosen
     * episode; it is empty until one is chosen and is appended to the upload base URL before
     * playing.
     */
    private String id,videPath;
    /**
     * The adapter is built over this same list, so addAll followed by notifyDataSetChanged is
     * enough to refresh it.
     */
    private List<VideoListResult.Data> mList = new ArrayList<>();
    /**
     * isHorizontal is true while in full screen, whether reached by rotation or in place by
     * setFull. isPaly is set in onPrepared and cleared on completion, so it means a prepared
     * source exists, not that it is playing. hideStatus mirrors the visibility of status_l, and
     * isLoading blocks overlapping page requests.
     */
    boolean isHorizontal,isPaly,hideStatus,isLoading;
    private MediaPlayer mPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * currentTime is the start offset in ms from the intent extra "time". recordTime is the
     * position read in onDestroy for the history entry.
     */
    private int currentTime,recordTime;
    /**
     * isBuy becomes 1 when the course is bought or its price is "0". freeNum is how many leading
     * episodes play without buying.
     */
    int isBuy,freeNum;
    /**
     * History entry filled from the details response and written out in saveRecord.
     */
    private CollectResult.Data record;
    /**
     * Pixel size of the video, taken in onPrepared. Both are 0 before the first preparation, so
     * width<height is false and full-screen toggles fall through to rotation.
     */
    float width = 0,height = 0;
    /**
     * pageNum is the last requested page. isPull turns false once a page with fewer than 10 items
     * arrives, which stops scroll loading.
     */
    int pageNum = 1;
    boolean isPull = true;

    @Override
    public int setLayout() {
        return R.layout.activity_video_details;
    }

    @Override
    public void initVar() {
        // Starts empty, so c_id stays null until details arrive; onDestroy checks this before
        // saving.
        record = new CollectResult.Data();
        videoDetailsPresenter = new VideoDetailsPresenter(this);
        id = getIntent().getStringExtra("id");
        // A missing "time" extra gives 0, so playback starts from the beginning.
        currentTime = getIntent().getIntExtra("time",0);
    }

    @Override
    public void initView() {
        back = findViewById(R.id.back);
        back1 = findViewById(R.id.back1);
        rLayout = findViewById(R.id.rLayout);
        status_l = findViewById(R.id.status_l);
        recyclerView = findViewById(R.id.recyclerView);
        videoSuf = findViewById(R.id.videoSuf);
        paly = findViewById(R.id.paly);
        play_img = findViewById(R.id.play_img);
        big = findViewById(R.id.big);
        progress = findViewById(R.id.progress);
        title = findViewById(R.id.title);
        collect = findViewById(R.id.collect);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        seekBar = findViewById(R.id.seekBar);
        loading_img = findViewById(R.id.loading_img);
        foot_text = findViewById(R.id.foot_text);
        price = findViewById(R.id.price);
        status = findViewById(R.id.status);
        bug = findViewById(R.id.bug);
        free = findViewById(R.id.free);
        // The holder is captured once; play reattaches it to the player after every reset.
        surfaceHolder = videoSuf.getHolder();
        LoginResult user = (LoginResult) SpUtils.getObject(this,"User");
        if(user != null){
            // Only sent when a stored login exists; the matching click callback ignores its
            // result.
            videoDetailsPresenter.click("5",user.data.token);
        }
    }

    @Override
    public void initAttr() {
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItem = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(ContextCompat.getDrawable(this,R.drawable.curriculum_divider));
        recyclerView.addItemDecoration(dividerItem);
        videoDetailsAdapter = new VideoDetailsAdapter(this,mList);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(videoDetailsAdapter);

        // The player is created here, after the list is set up, so it exists before initAction
        // registers its listeners.
        initPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginResult user = (LoginResult) SpUtils.getObject(this,"User");
        if(user != null){
            // Details are requested on every resume, so returning from PayActivity1 or
            // LoginActivity refreshes has_buy and has_collect. An empty token is sent when no one
            // is logged in.
            videoDetailsPresenter.getVideoDetails(id,user.data.token);
        }else{
            videoDetailsPresenter.getVideoDetails(id,"");
        }
    }

    @Override
    public void initAction() {
        big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHorizontal) {//竖屏
                    // A video taller than wide was enlarged in place by setFull, so setSmall
                    // shrinks it back. Otherwise the activity was rotated, and forcing portrait
                    // leads to onConfigurationChanged, which resizes the views.
                    if (width<height) {
                        setSmall();
                    }else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    big.setImageResource(R.mipmap.icon_full);
                    handler.removeMessages(2);
                    // Every interaction restarts the 5-second timer that hides the control strip.
                    handler.sendEmptyMessageDelayed(2,5000);
                } else {//横屏
                    // Entering full screen needs a prepared source, because width and height are
                    // only known after onPrepared.
                    if(isPaly){
                        if (width<height) {
                            setFull();
                        }else{
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        big.setImageResource(R.mipmap.icon_small);
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2,5000);
                    }
                }
            }
        });

        //视频播放完成回调
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing isPaly makes the next play tap prepare the source again through play
                // instead of resuming. Removing message 1 stops the clock refresh loop.
                isPaly = false;
                handler.removeMessages(1);
            }
        });
        /** 当MediaPlayer对象调用prepare()方法后，会回调该接口里的onPrepared(MediaPlayer mp)方法
         to indicate that the media file has been parsed OK*/
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                width = mPlayer.getVideoWidth();
                height = mPlayer.getVideoHeight();

                //更改surfaceview布局参数，防止拉伸(竖屏)
                ViewGroup.LayoutParams params = rLayout.getLayoutParams();

                // The container is forced to 16:9 of the screen width. For example, a 1080 px wide
                // screen gives 1080 x 607.5, stored as 1080 x 607.
                float height2 = getResources().getDisplayMetrics().widthPixels * 9.0f / 16.0f;
                float width1 = getResources().getDisplayMetrics().widthPixels;
                params.width = (int) width1;
                params.height = (int) height2;
                rLayout.setLayoutParams(params);
                // The surface width follows the video's own ratio at the container height. A
                // 1280x720 video gives ratio 1.777 and w=1080, filling the container; a 720x1280
                // video gives ratio 0.5625 and w≈341.7, a narrow surface instead of a stretched
                // one.
                float ratio = width / height;
                float w = ratio*height2;

                videoSuf.setMeasure(w,height2);

                mPlayer.start();
                // currentTime is only ever set from the intent, so every preparation in this
                // activity, for any episode, seeks to that same offset.
                mPlayer.seekTo(currentTime);
                isPaly = true;

                paly.setImageResource(R.mipmap.icon_suspend);
                play_img.setImageResource(R.mipmap.icon_suspend);

                // loading_img stays in place as the tap target that toggles the controls; only its
                // drawing is switched off, so the cover no longer paints over the video.
                loading_img.setWillNotDraw(true);
                progress.setVisibility(View.GONE);

                // Duration is in ms and is divided by 1000 for formatLongTime. The seek bar max
                // stays in ms, matching seekTo and getCurrentPosition.
                endTime.setText(formatLongTime(mPlayer.getDuration()/1000));
                seekBar.setMax(mPlayer.getDuration());
                // Starts the 500 ms refresh loop that moves startTime and the seek bar.
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2,5000);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("错误:"+extra);
                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener also runs and clears isPaly.
                return false;
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The refresh loop calls setProgress, which also fires this callback with fromUser
                // false. Only user drags may seek, or the player would keep seeking to its own
                // position.
                if(fromUser){
                    mPlayer.seekTo(progress);
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2,5000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the hardware back key in onKeyDown; outside full screen it
                // closes the screen.
                if(isHorizontal){
                    big.setImageResource(R.mipmap.icon_full);
                    if (width<height) {
                        setSmall();
                    }else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }else{
                    finish();
                }
            }
        });

        loading_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the control strip, and showing it restarts the hide timer. Hiding
                // it leaves any pending message 2, which only sets the same hidden state.
                if(hideStatus){
                    hideStatus = false;
                    status_l.setVisibility(View.VISIBLE);
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2,5000);
                }else{
                    hideStatus = true;
                    status_l.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A page is requested only at the bottom of the list, while more pages may exist
                // and no request is in flight. pageNum is raised before the request, and fail
                // lowers it again.
                if (isSlideToBottom(recyclerView) && isPull&&!isLoading) {
                    pageNum++;
                    videoDetailsPresenter.getVideoList(id,pageNum +"");
                    // getVideoList and fail clear this flag again.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * One player serves every episode: play resets it for each new source, and only onDestroy
     * releases it.
     */
    public void initPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    public void play(String videoUrl) {

        //重置MediaPlayer以允许播放另一个Source：
        mPlayer.reset();
        mPlayer.setDisplay(surfaceHolder);
        try {
            mPlayer.setDataSource(videoUrl);
            // prepareAsync returns at once; playback begins in onPrepared. If an exception is
            // thrown here it is only printed, and the spinner shown by the caller stays visible.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getVideoDetails(final VideoDetailsResult videoDetailsResult) {

        // Only a response that finds the list empty requests a page. Later refreshes after collect
        // changes or on resume keep the loaded list and pageNum.
        if (mList.isEmpty()) videoDetailsPresenter.getVideoList(id,pageNum +"");
        setRecord(videoDetailsResult);

        title.setText(videoDetailsResult.data.title);
        setImage(loading_img, "https://media.example/uploads/" + videoDetailsResult.data.pic,0);
        if(videoDetailsResult.data.has_collect.equals("1")){
            collect.setImageResource(R.mipmap.icon_collection);
        }else{
            collect.setImageResource(R.mipmap.icon_collection_f);
        }
        // Purchase is checked first, and then price "0" overrides it. For example, has_buy "0"
        // with price "0" still gives isBuy 1 with the status and bug hidden.
        if(videoDetailsResult.data.has_buy.equals("1")){
            status.setText("已购买");
            bug.setVisibility(View.GONE);
            isBuy = 1;
        }else{
            status.setText("未购买");
            bug.setVisibility(View.VISIBLE);
            isBuy = 0;
        }
        if(videoDetailsResult.data.price.equals("0")){
            price.setText("免费");
            status.setVisibility(View.GONE);
            isBuy = 1;
            bug.setVisibility(View.GONE);
        }else{
            price.setText("￥"+getPrice(videoDetailsResult.data.price));
            status.setVisibility(View.VISIBLE);
            if(videoDetailsResult.data.has_buy.equals("1")) {
                bug.setVisibility(View.GONE);
            }else{
                bug.setVisibility(View.VISIBLE);
            }
        }

        // The assignment inside the condition stores free_items into freeNum; the leading-free
        // label is shown only when it is non-zero.
        if((freeNum = videoDetailsResult.data.free_items)==0){
            free.setVisibility(View.GONE);
        }else{
            free.setVisibility(View.VISIBLE);
            free.setText("前"+freeNum+"集免费");
        }

        // The listener is rebuilt on each details response and captures that result, so the
        // has_collect test uses the latest refreshed state.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult user = (LoginResult) SpUtils.getObject(VideoDetailsActivity.this,"User");
                if(user != null){
                    if(videoDetailsResult.data.has_collect.equals("1")) {
                        // The outcome returns through cancelCollect or getCollect, and both of
                        // those refetch the details.
                        videoDetailsPresenter.canncelCollect(user.data.token, videoDetailsResult.data.c_id);
                    }else{
                        videoDetailsPresenter.getCollect(user.data.token, videoDetailsResult.data.c_id);
                    }
                }else{
                    Intent intent = new Intent(VideoDetailsActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Opens PayActivity1 with the course id under "Order" and the price string under "Money".
        bug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoDetailsActivity.this,PayActivity1.class);
                intent.putExtra("Order",id);
                intent.putExtra("Money",getPrice(videoDetailsResult.data.price));
                startActivity(intent);
            }
        });
    }

    @Override
    public void getCollect(CurrencyResult currencyResult) {
        // The icon changes at once; the details refetch then refreshes has_collect, which the
        // collect listener captures.
        collect.setImageResource(R.mipmap.icon_collection);
        LoginResult user = (LoginResult) SpUtils.getObject(this,"User");
        if(user != null){
            videoDetailsPresenter.getVideoDetails(id,user.data.token);
        }else{
            videoDetailsPresenter.getVideoDetails(id,"");
        }
    }

    @Override
    public void cancelCollect(CurrencyResult currencyResult) {
        // The same pattern as getCollect, switching the icon to the uncollected state.
        collect.setImageResource(R.mipmap.icon_collection_f);
        LoginResult user = (LoginResult) SpUtils.getObject(this,"User");
        if(user != null){
            videoDetailsPresenter.getVideoDetails(id,user.data.token);
        }else{
            videoDetailsPresenter.getVideoDetails(id,"");
        }
    }

    @Override
    public void getVideoList(final VideoListResult videoListResult) {
        // Cleared first, so the scroll listener may request the next page again.
        isLoading = false;

        // The play controls are installed here, not in initAction, so they only respond once a
        // list page has arrived. Each later page replaces them with identical listeners.
        paly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also stops the refresh and auto-hide messages, so the controls stay on
                // screen while paused.
                if(mPlayer.isPlaying()){
                    play_img.setVisibility(View.VISIBLE);
                    mPlayer.pause();
                    paly.setImageResource(R.mipmap.icon_paly);
                    play_img.setImageResource(R.mipmap.icon_paly);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                }else{
                    play_img.setVisibility(View.GONE);
                    paly.setImageResource(R.mipmap.icon_suspend);
                    play_img.setImageResource(R.mipmap.icon_suspend);
                    // isPaly false means there is no prepared source, which happens on the first
                    // play or after completion or an error. In that case a source is prepared;
                    // otherwise the paused player just resumes.
                    if(!isPaly){
                        // Net effect of the branches: playback goes ahead when isBuy is 1 or
                        // freeNum is non-zero, and otherwise the purchase toast appears. When no
                        // path has been chosen yet, the first listed episode is used, or a toast
                        // appears if the list is empty.
                        if(TextUtils.isEmpty(videPath)&&(isBuy == 1||freeNum>0)){
                            if(mList.size()>0){
                                videPath = mList.get(0).file_path;
                            }else{
                                ToastUtil.showMessage("暂无视频");
                                return;
                            }
                        }else if((!TextUtils.isEmpty(videPath)&&(isBuy == 1||freeNum>0))||freeNum!=0){
                        }else {
                            // Puts back the icons that were switched to the pause state above.
                            play_img.setVisibility(View.VISIBLE);
                            paly.setImageResource(R.mipmap.icon_paly);
                            play_img.setImageResource(R.mipmap.icon_paly);
                            ToastUtil.showMessage("您还尚未购买该视频");
                            return;
                        }
                        // The spinner stays until onPrepared hides it.
                        progress.setVisibility(View.VISIBLE);
                        System.out.println("000000:"+"https://media.example/uploads/" + videPath);
                        play("https://media.example/uploads/" + videPath);
                    }else{
                        mPlayer.start();
                        handler.sendEmptyMessage(1);
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2,5000);
                    }
                }
            }
        });

        // Overlay button with the same start gating as paly but no pause branch, since it is
        // hidden while playing.
        play_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paly.setImageResource(R.mipmap.icon_suspend);
                play_img.setImageResource(R.mipmap.icon_suspend);
                play_img.setVisibility(View.GONE);
                if(!isPaly){
                    if(TextUtils.isEmpty(videPath)&&(isBuy == 1||freeNum>0)){
                        if(mList.size()>0){
                            videPath = mList.get(0).file_path;
                        }else{
                            ToastUtil.showMessage("暂无视频");
                            return;
                        }
                    }else if((!TextUtils.isEmpty(videPath)&&(isBuy == 1||freeNum>0))||freeNum!=0){
                    }else {
                        play_img.setVisibility(View.VISIBLE);
                        paly.setImageResource(R.mipmap.icon_paly);
                        play_img.setImageResource(R.mipmap.icon_paly);
                        ToastUtil.showMessage("您还尚未购买该视频");
                        return;
                    }
                    progress.setVisibility(View.VISIBLE);
                    System.out.println("111111:"+"https://media.example/uploads/" + videPath);
                    play("https://media.example/uploads/" + videPath);
                }else{
                    mPlayer.start();
                    handler.sendEmptyMessage(1);
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2,5000);
                }
            }
        });

        // On page one the old items are cleared; an empty first page hides the footer.
        foot_text.setVisibility(View.VISIBLE);
        if (pageNum == 1) {
            mList.clear();
            if (videoListResult.data.size() == 0) foot_text.setVisibility(View.GONE);
        }
        // A page under 10 items counts as the last. For example, page 3 returning 4 items sets the
        // footer text and isPull false, so scrolling stops requesting.
        if (videoListResult.data.size() < 10) {
            foot_text.setText("到底了");
            isPull = false;
        }
        // freeNum is set before the refresh, so the redraw uses the current free count.
        videoDetailsAdapter.setNum(freeNum);
        mList.addAll(videoListResult.data);
        videoDetailsAdapter.notifyDataSetChanged();
        videoDetailsAdapter.setOnItemClickListener(new VideoDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Free episodes are the leading ones. With freeNum 2 and the course not bought,
                // positions 0 and 1 play and position 2 gets the purchase toast.
                if(isBuy !=1&&freeNum<=position) {
                    ToastUtil.showMessage("您还尚未购买该视频");
                    return;
                }else{
                    // The chosen path is kept, so after completion the play buttons replay this
                    // episode.
                    videPath = mList.get(position).file_path;
                    progress.setVisibility(View.VISIBLE);
                    paly.setImageResource(R.mipmap.icon_suspend);
                    play_img.setImageResource(R.mipmap.icon_suspend);
                    play_img.setVisibility(View.GONE);
                    System.out.println("222222:"+"https://media.example/uploads/" + videPath);
                    // Plays at once, whatever isPaly holds; the reset inside play drops the
                    // current source.
                    play("https://media.example/uploads/" + videPath);
                }
            }
        });
    }

    @Override
    public void click(CurrencyResult currencyResult) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
            // Only the rotation path comes here; setFull and setSmall resize without rotating.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏处理
                isHorizontal = true;
                setVideoParams(mPlayer,true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏处理
                isHorizontal = false;
                setVideoParams(mPlayer,false);
            }

    }

    @Override
    public void fail(String msg) {
        // a next page that did not come is asked for again on the next scroll
        if (isLoading && pageNum > 1) pageNum--;
        // fail serves every presenter request, so any failure also clears isLoading.
        isLoading = false;
        ToastUtil.showMessage(msg);
    }

    @Override
    public void reLogin() {
        // After login, onResume runs on return and requests the details with the new token.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Message 1 re-posts itself every 500 ms until removed. Message 2 hides the control strip and
     * is the target of every 5-second restart.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // The position in ms becomes seconds for display. For example, 125300 ms gives 125
                // s, shown as "00:02:05".
                startTime.setText(formatLongTime(mPlayer.getCurrentPosition()/1000));
                seekBar.setProgress(mPlayer.getCurrentPosition());
                handler.sendEmptyMessageDelayed(1,500);
            }else if(msg.what == 2){
                hideStatus = true;
                status_l.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called after rotation, when the display metrics already hold the new orientation. The
     * container is screen-wide; its height is full screen in landscape or 16:9 in portrait. The
     * surface then keeps the video ratio inside it.
     */
    public void setVideoParams(final MediaPlayer mediaPlayer, boolean isHorizontal) {
        ViewGroup.LayoutParams params = rLayout.getLayoutParams();
        ViewGroup.LayoutParams params1 = videoSuf.getLayoutParams();
        float height1 = getResources().getDisplayMetrics().widthPixels * 9.0f / 16.0f;
        float width1 = getResources().getDisplayMetrics().widthPixels;
        // The flag is cleared first and added back only for landscape, so returning to portrait
        // brings the status bar back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isHorizontal) {
            height1 = getResources().getDisplayMetrics().heightPixels;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        params.width = (int) width1;
        params.height = (int) height1;

        int vWidth = mediaPlayer.getVideoWidth();
        int vHeight = mediaPlayer.getVideoHeight();

        float wRatio = (float) vWidth / vHeight;
        float hRatio = width1 / height1;

        System.out.println("111:"+vWidth+"-----"+vHeight+"-----"+wRatio+"-----"+hRatio);
        //当视频的宽比例大于屏幕比例时，重置视频的宽
        if (hRatio > wRatio) {
            videoSuf.setMeasure(height1 * wRatio,height1);
            System.out.println("qqq:"+width1+"-----"+height1);
        } else {
            //否则铺满容器
            videoSuf.setMeasure(width1,height1);
            System.out.println("www:"+width1+"-----"+height1);
        }
        rLayout.setLayoutParams(params);
    }

    /**
     * Hours are taken modulo 24, so only the time within a day is shown. For example, 3725 s gives
     * 01:02:05.
     */
    public static String formatLongTime(long totalSeconds) {
        long h = totalSeconds%(60*60*24)/(60*60);
        long m = totalSeconds % (60 * 60) / 60;
        long s = totalSeconds % 60;
        String sh;
        String sm;
        String sm1;
        sh = String.format("%02d:", h);
        sm = String.format("%02d:", m);
        sm1 = String.format("%02d", s);
        String ensure = sh+sm+sm1;
        String.format("%2d:", h);
        return ensure;
    }

    /**
     * Copies the display fields into the history entry; saveRecord fills current_time later.
     */
    public void setRecord(VideoDetailsResult videoDetailsResult) {
        record.c_id = videoDetailsResult.data.c_id;
        record.title = videoDetailsResult.data.title;
        record.pic = videoDetailsResult.data.pic;
        record.intro = videoDetailsResult.data.intro;
        record.time_long = videoDetailsResult.data.time_long;
    }

    /**
     * History is kept under "MyRecord" as a CollectResult. An earlier entry for this course is
     * dropped and the new one is put at index 0, so the list runs most recent first.
     */
    public void saveRecord() {
        record.current_time = recordTime;
        CollectResult collectResult = (CollectResult) SpUtils.getObject(this, "MyRecord");
        if (collectResult != null) {
            for (int i = 0; i < collectResult.data.size(); i++) {
                if (record.c_id.equals(collectResult.data.get(i).c_id)) {
                    collectResult.data.remove(i);
                }
            }
            collectResult.data.add(0,record);
            SpUtils.putObject(this, "MyRecord", collectResult);
        } else {
            // With no history stored yet, a new list is started with this single entry.
            collectResult = new CollectResult();
            collectResult.data = new ArrayList<>();
            collectResult.data.add(0,record);
            SpUtils.putObject(this, "MyRecord", collectResult);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            // The position must be read before release. When details never arrived, c_id is null
            // and nothing is saved.
            recordTime = mPlayer.getCurrentPosition();
            if (record.c_id != null) saveRecord();
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        // Pending messages are removed so message 1 does not query a player that has been
        // released.
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPaly stays true, so the next play tap resumes with start instead of preparing again.
        mPlayer.pause();
        play_img.setVisibility(View.VISIBLE);
        paly.setImageResource(R.mipmap.icon_paly);
        play_img.setImageResource(R.mipmap.icon_paly);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // The bottom is reached when the visible extent plus the offset reaches the total range.
        // For example, 800 + 1200 >= 2000 is true. A list shorter than its view also counts as at
        // the bottom.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * In-place full screen for videos taller than wide: the container takes the screen minus the
     * status bar, with no rotation.
     */
    public void setFull(){
        isHorizontal = true;
        ViewGroup.LayoutParams params1 = rLayout.getLayoutParams();
        float width1 = getResources().getDisplayMetrics().widthPixels;
        float height1 = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(VideoDetailsActivity.this);
        params1.width = (int) width1;
        params1.height = (int) height1;
        rLayout.setLayoutParams(params1);
        videoSuf.setMeasure(width1,height1);
    }

    public void setSmall(){
        isHorizontal = false;
        // Uses the stored video size. For example, a 720x1280 video on a 1080 px wide screen gives
        // a 607.5 px tall container and a surface about 341.7 px wide.
        float ratio = width/height;
        ViewGroup.LayoutParams params2 = rLayout.getLayoutParams();
        float height2 = getResources().getDisplayMetrics().widthPixels * 9.0f / 16.0f;
        float width1 = getResources().getDisplayMetrics().widthPixels;
        float w1 = height2*ratio;
        params2.width = (int) width1;
        params2.height = (int) height2;
        rLayout.setLayoutParams(params2);

        videoSuf.setMeasure(w1,height2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in full screen leaves full screen rather than closing the screen; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHorizontal) {
            big.setImageResource(R.mipmap.icon_full);
            if (width<height) {
                setSmall();
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform dimension "status_bar_height" by name and returns its size in
        // pixels.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }
}
