/*
 * Shows one marker on a Baidu map at an event's location, with the map centred on it. The event
 * comes from the "act_info" extra, a different key from the one the signup screen reads. The point
 * falls back to the default coordinates unless both stored coordinate strings pass
 * BaseTool.isFloat. The map view is built in code and receives this activity's pause, resume and
 * destroy calls.
 */
package com.gc.app.jsk.ui.activity.act;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ActInfo;
import com.gc.app.jsk.util.BaseTool;

/**
 * 百度地图
 */
public class BaiduMapActivity extends Activity {
    private static final String LTAG = BaiduMapActivity.class.getSimpleName();

 // 百度地图控件
    private MapView mMapView = null;

    /**
     * These defaults are used when the extra is missing or either coordinate fails to parse.
     */
    private Double lat=31.244412;//纬度
    private Double lng=121.545959;//经度
    private ActInfo act_info;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        act_info = (ActInfo) getIntent().getSerializableExtra("act_info");
        // Both strings must pass, so a parsed latitude is never paired with a default longitude.
        if((act_info!=null)&&(BaseTool.isFloat(act_info.ActivityPlaceLat))&&BaseTool.isFloat(act_info.ActivityPlaceLng)){
        	lat = Double.parseDouble(act_info.ActivityPlaceLat);
        	lng = Double.parseDouble(act_info.ActivityPlaceLng);
        }
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext  
        //注意该方法要再setContentView方法之前实现  
        SDKInitializer.initialize(getApplication());
        
        // The same point serves as the marker position and the initial camera target.
        LatLng p = new LatLng(lat, lng);
        //准备icon
        BitmapDescriptor bitmap = BitmapDescriptorFactory
        		.fromResource(R.drawable.act_map_address);
        //准备overlay
        OverlayOptions options = new MarkerOptions().position(p).icon(bitmap);
        //初始化地图
        mMapView = new MapView(this, new BaiduMapOptions().mapStatus(
                new MapStatus.Builder().target(p).build())
               );
        
        
        BaiduMap mBaiduMap = mMapView.getMap();
        mBaiduMap.addOverlay(options);
        
        setContentView(mMapView);
        
    }
   
    @Override
    protected void onPause() {
        super.onPause();
        // The MapView has its own lifecycle and must get these calls to pause, resume and free its
        // rendering.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

    }
    
   
}
