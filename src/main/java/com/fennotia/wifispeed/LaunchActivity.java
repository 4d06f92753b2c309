/*
 * Splash screen that shows at most one native ad before moving to the next screen. onCreate asks
 * for storage read permission, creates the download folder off the main thread, starts the ad SDK,
 * requests one ad with a 3500 ms limit and arms a 5500 ms timer. Ad success, ad failure, the skip
 * button and the timer all post messages to mHandler. The handler either fills in the ad view or
 * opens the guide or main tab screen once and finishes. An ad tap opens the landing page in
 * WebActivity instead.
 */
package com.fennotia.wifispeed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivemex.addex.api.MKAdCommon;
import com.mivemex.addex.api.MKAdLoader;
import com.mivemex.addex.api.MKNativeAd;
import com.mivemex.addex.api.MKNativeAdInfo;
import com.mivemex.addex.api.MKNativeAdListener;
import com.bumptech.glide.Glide;
import com.fennotia.wifispeed.app.network.view.NetworkFragment;
import com.fennotia.wifispeed.app.user.view.WifiGuideActivity;
import com.fennotia.wifispeed.common.Constants;
import com.fennotia.wifispeed.entity.NetworkTitleEntity;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.api.ApiService;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends BaseActivity {
    /**
     * What values read by mHandler: MSG_GO_TO_MAIN and MSG_AUTO_GO take the same path, while
     * MSG_AD_LOAD_SUCCESS shows the ad.
     */
    private final int MSG_GO_TO_MAIN = 0;
    private final int MSG_AD_LOAD_SUCCESS = 1;
    private final int MSG_AUTO_GO = 2;

    @BindView(R.id.img_ad_pic)
    ImageView imgAdPic;
    @BindView(R.id.tv_skip)
    TextView tvSkip;

    /**
     * Title passed to the landing page: the ad's first text item, or a fallback when the ad has
     * none.
     */
    private String mAdName;

    /**
     * Set by the listener before it posts MSG_AD_LOAD_SUCCESS. It stays null when no ad arrives,
     * and then a tap on the picture does nothing.
     */
    private MKNativeAdInfo mMKNativeAdInfo;

    private Handler mHandler;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean goToMain = false;//是否已经跳转，防止多次跳转

    //广告点击标记
    public static boolean mAdClick = false;
    /**
     * Request code sent with the storage permission request.
     */
    private static final int PERMISSION_READ_SD_STATE = 102;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //读取手机存储权限
        requestPhoneSdCardPermission();

        //创建存储文件夹
        createDir();
        // A static field outlives this activity, so it is reset on each creation; a leftover true
        // would make onResume leave the splash at once.
        mAdClick = false;
        // The handler must exist before the ad request and the timer, since both post to it.
        initHandler();
        //初始化广告sdk
        try {
            // Exceptions are swallowed here. If init leaves no instance, loadAd in requestAds
            // throws "not initialized", which is also caught, so only the 5500 ms timer moves on.
            MKAdLoader.init(this);
        } catch (Exception e) {

        }
        requestAds();
        initTimer();
        //超过15分钟则重置优化数据
        if (System.currentTimeMillis() - SharedPreferencesManager.getOptimizeTime(mContext) > 900000L) {
            // Example: an optimize time saved 16 minutes ago is 960000 ms old, over 900000, so
            // flag and score drop to 0; one saved 10 minutes ago (600000 ms) keeps them.
            SharedPreferencesManager.saveOptimizeFlag(mContext, 0);
            SharedPreferencesManager.saveOptimizeCurrentScore(mContext, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When mAdClick is true on return, the splash moves on at once instead of waiting.
        if (mAdClick) {
            mHandler.sendEmptyMessage(MSG_GO_TO_MAIN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its task cannot post to the handler after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {

    }

    /**
     * java.util.Timer runs its task on its own thread, so the task only posts MSG_AUTO_GO and the
     * real work happens in the handler.
     */
    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_AUTO_GO);
            }
        };
        // Leads on when no ad answer comes: the 3500 ms ad wait plus the 2000 ms an ad shows.
        mTimer.schedule(mTimerTask, 5500);
    }

    @OnClick({R.id.img_ad_pic, R.id.tv_skip})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_ad_pic:
                // Before an ad has loaded, taps on the picture are ignored.
                if (mMKNativeAdInfo != null) {
                    // Drops the pending 2000 ms advance and the timer so the splash does not close while the
                    // landing page opens.
                    mHandler.removeMessages(MSG_GO_TO_MAIN);
                    mTimer.cancel();
                    mMKNativeAdInfo.onClick(true);
                    mMKNativeAdInfo.getFormatId();

                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", mAdName);
                    intent.putExtra("url", mMKNativeAdInfo.getLandingUrl());
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_skip:
                // Skip goes through the handler, so the one-time start and finish stay in one
                // place.
                mHandler.sendEmptyMessage(MSG_GO_TO_MAIN);
                break;
            default:
                break;
        }
    }

    private void initHandler() {
        // The handler is bound to the looper of the thread running initHandler, the main thread
        // from onCreate, so handleMessage can touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once the splash is left (back, or its own finish), a message still due or one a
                // late ad answer posts does nothing: no next screen, no ad on a closed page.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Skip, timer and ad flow all end here. goToMain limits this to one
                    // startActivity, and finish leaves the splash.
                    case MSG_GO_TO_MAIN:
                    case MSG_AUTO_GO:
                        // Cancels the timer so it cannot post MSG_AUTO_GO after the skip or ad
                        // path.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (!goToMain) {
                            goToMain = true;
                            // A first-open flag of 0 sends the user to the guide; any other value
                            // goes to the main tab screen.
                            if (SharedPreferencesManager.getFirstOpenFlag(mContext) == 0) {
                                Intent intent = new Intent(mContext, WifiGuideActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, MainTabActivity_bd.class);
                                startActivity(intent);
                            }
                        }
                        // finish runs even when goToMain was already set, so a second message
                        // closes the splash without starting another screen.
                        finish();
                        break;
                    case MSG_AD_LOAD_SUCCESS:
                        // With no ad object, this message only schedules the 2000 ms advance
                        // below.
                        if (mMKNativeAdInfo != null) {
                            List<MKAdCommon.Image> imgList = mMKNativeAdInfo.getImage();
                            if (imgList != null && imgList.size() > 0) {
                                // Only the first image is shown, loaded by Glide into the splash
                                // picture.
                                Glide.with(mContext).load(imgList.get(0).url).into(imgAdPic);
                            }
                            List<MKAdCommon.Text> texts = mMKNativeAdInfo.getText();
                            if (texts != null && texts.size() > 0) {
                                mAdName = texts.get(0).content;
                            } else {
                                mAdName = "详情";
                            }
                            // Skip is made visible only once an ad has been filled in.
                            tvSkip.setVisibility(View.VISIBLE);

                            // Reports the impression with the view that shows the ad.
                            mMKNativeAdInfo.onView(imgAdPic);
                        }
                        // The ad stays up for 2000 ms, then the same path as skip runs.
                        mHandler.sendEmptyMessageDelayed(MSG_GO_TO_MAIN, 2000);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * 请求广告
     */
    private void requestAds() {
        try {
            MKNativeAd ad = new MKNativeAd();
            ad.setSlotId("YOUR_AD_SLOT_ID");
            // Asks for one ad; onSuccess uses only the first entry anyway.
            ad.setAdNum(1);
            ad.setListener(new MKNativeAdListener() {
                @Override
                public void onSuccess(String adSlotID, List<MKNativeAdInfo> ads) {        //广告回调接口
                    // A null or empty list posts nothing, so in that case only the timer moves on.
                    if (ads != null && ads.size() > 0) {
                        mMKNativeAdInfo = ads.get(0);
                        mHandler.sendEmptyMessage(MSG_AD_LOAD_SUCCESS);
                    }
                }

                @Override
                public void onFail(String adSlotID, MKAdCommon.ErrCode errorCode) {
                    // Failure waits the same 2000 ms as a shown ad before leaving.
                    mHandler.sendEmptyMessageDelayed(MSG_GO_TO_MAIN, 2000);
                }
            });
            MKAdLoader.loadAd(ad, 3500, mContext);                                         //超时间接口为3.5秒
        } catch (Exception e) {

        }
    }

    /**
     * 请求存储权限
     */
    private void requestPhoneSdCardPermission() {
        // Asks only when the permission is missing and no rationale is due. When a rationale is
        // due, nothing is shown and nothing is asked.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_SD_STATE);
        }
    }

    private void createDir() {
        // The folder is created on a separate thread. mkdir creates only the last folder, so its
        // parent must already exist.
        new Thread() {
            @Override
            public void run() {
                File tmpFile = new File(Constants.DOWNLOAD_PATH);
                if (!tmpFile.exists()) {
                    tmpFile.mkdir();
                }
            }
        }.start();
    }


    /**
     * Fetches titles on a new thread and appends them to NetworkFragment's static list. A null
     * result leaves the list unchanged, and each call appends again, so repeated calls add
     * repeated entries.
     */
    public void getAdsTitleList(){
        new Thread(){
            @Override
            public void run() {
                List<NetworkTitleEntity> list = ApiService.getNetworkTitleList();
                if(list!=null){
                    NetworkFragment.mTitleList.addAll(list);
                }
            }
        }.start();
    }
}
