/*
 * Records the state of haptic feedback, sound effects, mobile data and, when a preference allows,
 * airplane mode, then switches them and the button backlight off. A later call puts back what was
 * changed. One shared instance holds the recorded state, so calls must come as turnOff, then
 * reset; reset does nothing until turnOff has run.
 */
package com.gc.app.jsk.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.gc.app.common.util.Helper;

public class EcgEffectsConfigMgr {

    private static String PREF_KEY = "HealthService";
    private static EcgEffectsConfigMgr myInstance = null;

    /**
     * True until turnOff runs, and true again after reset, so a second reset does nothing.
     */
    private Boolean initialState = true;

    /**
     * Each field is null when the state was unknown or the change failed, which tells reset to
     * leave that setting alone. Otherwise it holds the value read before turnOff changed it.
     */
    private Boolean mMobileDataEnabled = null;
    private Boolean mHapticFeedbackEnabled = null;
    private Boolean mSoundEffectsEnabled = null;
    private Boolean mAirplaneModeOn = null;

    /*
     * Static Methods
     */
    @Deprecated
    public static EcgEffectsConfigMgr obtainInstance() {
        return getInstance();
    }

    public static EcgEffectsConfigMgr getInstance() {
        if (myInstance == null) {
            myInstance = new EcgEffectsConfigMgr();
        }
        return myInstance;
    }

    /*
     * Public Methods
     */
    @Deprecated
    public void restoreState(Activity activity) {
        reset(activity);
    }

    public void reset(Activity activity) {
        if (!initialState) {

            if (mMobileDataEnabled != null && mMobileDataEnabled) {
                if (!Helper.setMobileDataEnabled(activity, true)) {
                    mMobileDataEnabled = null;
                }
            }

            if (mHapticFeedbackEnabled != null && mHapticFeedbackEnabled) {
                if (!Helper.setHapticFeedbackEnabled(activity, true)) {
                    mHapticFeedbackEnabled = null;
                }
            }
            if (mSoundEffectsEnabled != null && mSoundEffectsEnabled) {
                if (!Helper.setSoundEffectsEnabled(activity, true)) {
                    mSoundEffectsEnabled = null;
                }
            }
            // Airplane mode is put back only on SDK levels below 17. On newer levels this method
            // leaves it as turnOff set it.
            if (Build.VERSION.SDK_INT < 17) {
                // False means airplane mode was off and turnOff switched it on, so it is switched
                // off again here.
                if (mAirplaneModeOn != null && !mAirplaneModeOn) {
                    if (!Helper.setAirplaneModeOn(activity, false)) {
                        mAirplaneModeOn = null;
                    }
                }
            }

            Window ew = activity.getWindow();
            WindowManager.LayoutParams evr = ew.getAttributes();
            // A value of -1 removes the window's button brightness override, returning the
            // backlight to the system setting.
            evr.buttonBrightness = -1;
            ew.setAttributes(evr);
            initialState = true;
        }
    }

    @Deprecated
    public void disableEffects(Activity activity) {
        turnOff(activity);
    }

    public void turnOff(Activity activity) {

        // Only a setting that was on is switched off. If the switch fails, the field is cleared so
        // reset will not try to turn it back on.
        mHapticFeedbackEnabled = Helper.isHapticFeedbackEnabled(activity);
        if (mHapticFeedbackEnabled != null && mHapticFeedbackEnabled) {
            if (!Helper.setHapticFeedbackEnabled(activity, false)) {
                mHapticFeedbackEnabled = null;
            }
        }
        mSoundEffectsEnabled = Helper.isSoundEffectsEnabled(activity);
        if (mSoundEffectsEnabled != null && mSoundEffectsEnabled) {
            if (!Helper.setSoundEffectsEnabled(activity, false)) {
                mSoundEffectsEnabled = null;
            }
        }

        mMobileDataEnabled = Helper.getMobileDataEnabled(activity);
        if (mMobileDataEnabled != null && mMobileDataEnabled) {
            if (!Helper.setMobileDataEnabled(activity, false)) {
                mMobileDataEnabled = null;
            }
        }

        SharedPreferences settings = activity.getSharedPreferences(
                PREF_KEY, 0);
        // Reads a private preferences file, where a missing ecg_flightmode key counts as true, so
        // airplane mode is changed by default.
        boolean flightbln = settings.getBoolean("ecg_flightmode", true);
        if (flightbln) {
            mAirplaneModeOn = Helper.isAirplaneModeOn(activity);
            if (mAirplaneModeOn != null && !mAirplaneModeOn) {
                if (!Helper.setAirplaneModeOn(activity, true)) {
                    mAirplaneModeOn = null;
                }
            }
        } else {
            // Null here keeps reset from touching airplane mode.
            mAirplaneModeOn = null;
        }

        Window ew = activity.getWindow();
        WindowManager.LayoutParams evr = ew.getAttributes();
        // A value of 0 turns the button backlight off for this window while the effects are off.
        evr.buttonBrightness = 0;
        ew.setAttributes(evr);

        initialState = false;
    }

    @Deprecated
    public boolean wasInitialState() {
        return isInitialState();
    }

    public boolean isInitialState() {
        return initialState;
    }
}
