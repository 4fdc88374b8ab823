/*
 * Wraps the system LocationManager to report GPS positions to a caller. isOpenGps checks whether
 * the GPS provider is on and, if not, shows a prompt whose OK button hands control to
 * OpenGPSListener. initLocation sends the last known position at once, then registers for GPS
 * updates that are forwarded to UpdateLocationListener until stopLocation removes them. The
 * constructor sets the manager, both callbacks and the activity.
 */
package com.gc.app.jsk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gc.app.jsk.R;

import java.util.Iterator;

public class GPSUtil {

    private String TAG = "GPS定位";
    private LocationManager lm;// 位置管理器
    private Location firsttLocation;// 位置信息
    private Activity context;
    /**
     * Receives every position this class reports, including null when no fix is known.
     */
    private UpdateLocationListener updateLocationListener;


    /**
     * GPS打开的时候的监听事件
     */
    private OpenGPSListener openGPSListener;

    public GPSUtil(Activity context, UpdateLocationListener listener, OpenGPSListener openGPSListener) {
        this.context = context;
        updateLocationListener = listener;
        this.openGPSListener = openGPSListener;
        // 获取地理位置管理器
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns false at once when GPS is off. The user's answer to the prompt arrives later through
     * OpenGPSListener, not through this return value.
     */
    public boolean isOpenGps() {
        if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            showDialog("提示：", "是否开启GPS", context);
            return false;
        } else {
            return true;
        }
    }

    public void initLocation() {

        // The second argument limits the choice to enabled providers. The chosen provider is used
        // only for the first, cached position, not for the updates below.
        String bestProvider = lm.getBestProvider(getCriteria(), true);

        firsttLocation = lm.getLastKnownLocation(bestProvider);

        lm.addGpsStatusListener(listener);

        // Updates come from the GPS provider at most every 600000 ms, that is 10 minutes, with no
        // minimum distance.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 0, locationListener);

        // Called even when no cached position exists, so the callback must accept null.
        updateLocationListener.updateLocation(firsttLocation);
    }

    /**
     * 返回查询条件
     *
     * @return
     */
    private Criteria getCriteria() {
        // Asks for fine accuracy at low power with no carrier charges; speed, bearing and altitude
        // are not required.
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }


    /**
     * 位置监听
     */
    private LocationListener locationListener = new LocationListener() {

        /**
         * 位置信息变化时触发
         */
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.i(TAG, "时间：" + location.getTime());
                Log.i(TAG, "经度：" + location.getLongitude());
                Log.i(TAG, "纬度：" + location.getLatitude());
                Log.i(TAG, "海拔：" + location.getAltitude());
            }

            // Forwarded even when null; the log lines above run only for a real location.
            updateLocationListener.updateLocation(location);
        }

        /**
         * GPS状态变化时触发
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * GPS开启时触发
         */
        public void onProviderEnabled(String provider) {
            // When a provider is switched on, its cached position is passed on at once, and it may
            // be null.
            Location location = lm.getLastKnownLocation(provider);
            updateLocationListener.updateLocation(location);
        }

        /**
         * GPS禁用时触发
         */
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "已关闭");
        }
    };

    /**
     * 关闭定位
     */
    public void stopLocation() {
        // Stops the updates requested in initLocation, and initLocation must be called again to
        // resume them.
        if (lm != null) {
            if (null != locationListener)
                lm.removeUpdates(locationListener);
        }
    }

    /**
     * 状态监听
     */
    GpsStatus.Listener listener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                // 第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;
                // 卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // 获取当前状态
                    GpsStatus gpsStatus = lm.getGpsStatus(null);
                    // 获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    // 创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    // Counts the reported satellites, stopping once count passes maxSatellites.
                    while (iters.hasNext() && count <= maxSatellites) {
                        iters.next();
                        count++;
                    }
                    break;
                // 定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    break;
                // 定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
            }
        }

    };

    //添加自定义警告框
    public void showDialog(String title, String content,
                           Context context) {
        // The dialog is shown before its content is set, because AlertDialog builds its own layout
        // when first shown. Setting the window content afterwards replaces that layout with
        // my_dialog.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.my_dialog);

        TextView text_dialog_title = (TextView) window
                .findViewById(R.id.dialog_title);
        TextView txt_dialog_content = (TextView) window
                .findViewById(R.id.dialog_content);

        text_dialog_title.setText(title);
        txt_dialog_content.setText(content);

        Button ok = (Button) window.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dlg.dismiss();
                // Only closes the prompt and notifies the caller; turning GPS on is left to the
                // OpenGPSListener.
                openGPSListener.openGPS();
            }
        });

        Button cancel = (Button) window.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Closes the prompt without notifying anyone.
                dlg.dismiss();
                dlg.cancel();
            }
        });


    }

    /**
     * Implemented by the caller to receive each position, which may be null.
     */
    public interface UpdateLocationListener {
        public void updateLocation(Location location);
    }

    public interface OpenGPSListener {
        public void openGPS();
    }

}
