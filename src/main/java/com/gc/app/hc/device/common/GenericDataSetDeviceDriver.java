/*
 * Provides a base for drivers that report data sets, optionally by polling on a daemon Timer.
 * While a positive interval is set and the device is open, each tick calls getDataSet with the
 * stored parameters and passes non-empty results to the registered handler. open starts polling
 * for an interval set earlier, close cancels it, and setTimer restarts it when the interval
 * changes.
 */
package com.gc.app.hc.device.common;

import android.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备驱动程序的抽象类
 */
public abstract class GenericDataSetDeviceDriver extends GenericDeviceDriver implements IDataSetDeviceDriver {

    // 设定TAG
    private static final String TAG = "DataSetDeviceDriver";

    /** 定时器 */
    private Timer _dataTimer = null;
    /** 定时器参数 */
    private Map<String, ?> _timerParams = null;
    /** 定时器时间间隔 */
    private long _interval = 0;

    /** 数据接收事件通知 */
    private IDataSetReceivedEventHandler _callback_handler = null;

    /** 获得数据接收事件通知 */
    public IDataSetReceivedEventHandler getDataReceivedEventHandler() {
        return _callback_handler;
    }

    /** 设置数据接收事件通知 */
    @Override
    public void setDataReceivedEventHandler(IDataSetReceivedEventHandler callback_handler) {
        this._callback_handler = callback_handler;
    }

    /**
     * 打开设备连接
     */
    @Override
    public void open() {
        if(_interval > 0) {
            //开始定时器的设备直接定时查询
            startTimerCommand();
        }
    }

    /** 关闭设备连接 */
    @Override
    public void close() {
        if(_dataTimer != null) {
            stopTimerCommand();
        }
    }

    /** 返回当前定时器的时间间隔(毫秒)：小于等于0时为未定义 */
    @Override
    public long getTimerInterval() {
        return _interval;
    }

    /**
     * 设置定时器的时间间隔(毫秒)。小于等于0时为停用定时器
     * @param interval - 定时间隔(毫秒)
     * @param _params - 定时参数
     */
    @Override
    public void setTimer(long interval, Map<String, ?> _params) {
        // With a running timer and the same positive interval, only the parameters change and the
        // schedule continues. A changed or non-positive interval cancels it; a new timer starts
        // only if isOpen() is true, otherwise open() starts it later.
        if(_dataTimer != null) {
            if(interval > 0 && interval == _interval) {
                //间隔不变时只是补充参数
                _timerParams = _params;
                return;
            }else{
                //间隔改变时重设定时器
                stopTimerCommand();
            }
        }

        //接受设定
        _timerParams = _params;
        _interval = interval;
        if(interval > 0 && isOpen()) {
            //开始新的定时器
            startTimerCommand();
        }
    }

    /** 启动定时器检索设备数据命令 */
    private void startTimerCommand() {
        // A daemon timer, whose first run comes after one interval and then every interval: 1000
        // ms gives runs at 1000, 2000, 3000 ms.
        _dataTimer = new Timer(true);
        _dataTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //检索设备数据
                if(_callback_handler != null) {
                    Map<String, ?> data = getDataSet(_timerParams);
                    if(data != null && data.size() > 0) {
                        //报告结果
                        _callback_handler.dataSetReceived(data);
                    }
                }
            }
        }, _interval, _interval);
    }

    /** 停止定时器 */
    private void stopTimerCommand() {
        if(_dataTimer != null) try {
            _dataTimer.cancel();
        }catch(Exception ex) {
            Log.e(TAG, "Can't stop timer " + _dataTimer + ": " + ex.getMessage() + "\n" + ex);
        }
        // Cleared even when cancel threw, so a later start creates a new Timer.
        _dataTimer = null;
    }
}
