/*
 * The opening guide screen shows whether the device is on Wi-Fi and sends the user on from there.
 * On creation it asks for location permission when fine location is not granted, and records a
 * first-open flag. initView then paints either the connected or the unconnected look, and
 * fitScreen sizes the central image. The go button reads the connection state again at click time,
 * so it may route differently from what the screen showed.
 */
package com.fennotia.wifispeed.app.user.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennotia.wifispeed.BaseActivity;
import com.fennotia.wifispeed.MainTabActivity_bd;
import com.fennotia.wifispeed.R;
import com.fennotia.wifispeed.common.ScreenUtil;
import com.fennotia.wifispeed.support.SharedPreferencesManager;
import com.fennotia.wifispeed.support.wifi.WifiBaseManager;

public class WifiGuideActivity extends BaseActivity {
    @BindView(R.id.tv_wifi_guide_wifiname)
    TextView tvWifiName;
    @BindView(R.id.tv_wifi_guide_go)
    TextView tvWifiGuideGo;
    @BindView(R.id.img_wifi_guide_line_left)
    ImageView imgLineLeft;
    @BindView(R.id.img_wifi_guide_line_right)
    ImageView imgLineRight;
    @BindView(R.id.img_guide_wifi)
    ImageView imgGuideWifi;

    private final int PRESSIONREQUEST = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fine and coarse location are requested, but only fine is checked, so the dialog
        // appears whenever fine is missing. The request is asynchronous and onCreate carries on
        // without waiting.
        if (ContextCompat.checkSelfPermission(WifiGuideActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(WifiGuideActivity.this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PRESSIONREQUEST);
        }
        // The flag is saved whatever the permission outcome, since this runs right after the
        // request is issued.
        SharedPreferencesManager.saveFirstOpenFlag(mContext,1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_wifi;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // When connected, the screen shows green lines, the SSID in the connected colour and a
        // "try it now" label. Otherwise it shows gray lines, a "WiFi not yet connected" label and
        // a "connect to nearby WiFi" button.
        if (WifiBaseManager.getInstance().isWifiConnect()) {
            imgLineLeft.setImageResource(R.mipmap.ic_guide_line_green);
            imgLineRight.setImageResource(R.mipmap.ic_guide_line_green);
            tvWifiName.setTextColor(mContext.getResources().getColor(R.color.color_text_connect));
            tvWifiName.setText(WifiBaseManager.getInstance().getWifiSsid());
            imgGuideWifi.setImageResource(R.mipmap.ic_guide_wifi_connect);
            tvWifiGuideGo.setText("立刻体验");
        } else {
            imgLineLeft.setImageResource(R.mipmap.ic_guide_line_gray);
            imgLineRight.setImageResource(R.mipmap.ic_guide_line_gray);
            tvWifiName.setTextColor(mContext.getResources().getColor(R.color.color_text_unconnect));
            imgGuideWifi.setImageResource(R.mipmap.ic_guide_wifi_unconnect);
            tvWifiName.setText( "尚未连接WiFi");
            tvWifiGuideGo.setText("连接附近WiFi");
        }
    }

    @Override
    public void fitScreen() {
        super.fitScreen();
        // The cast assumes the image sits directly inside a LinearLayout; any other parent makes
        // it throw ClassCastException.
        LinearLayout.LayoutParams guideWifiLp= (LinearLayout.LayoutParams) imgGuideWifi.getLayoutParams();
        // The image is made square, as wide as the screen less 20 dp, matching the two 10 dp side
        // margins set below. For example, on a 1080 px screen where 20 dp converts to 60 px, each
        // side is 1020 px with 30 px margins.
        guideWifiLp.width = ScreenUtil.getScreenWidth(mContext)-ScreenUtil.dipTopx(mContext,20);
        guideWifiLp.height =guideWifiLp.width ;
        int margin =ScreenUtil.dipTopx(mContext,10);
        guideWifiLp.setMargins(margin,margin,margin,margin);
        imgGuideWifi.setLayoutParams(guideWifiLp);
    }

    @OnClick(R.id.tv_wifi_guide_go)
    public void onViewClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_wifi_guide_go:
                // A connected device goes to the main tab screen and an unconnected one to the
                // network picker. Either way this screen finishes, so Back does not return to it.
                if (WifiBaseManager.getInstance().isWifiConnect()) {
                    intent = new Intent(mContext, MainTabActivity_bd.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, WifiGuideSelectActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }
}
