/*
 * Collects camera2 capture-request overrides, checking each against the CameraCharacteristics
 * given at construction before storing it in a protected field. setInt picks the field by key,
 * rejects values the camera does not list with IllegalArgumentException, and throws
 * IllegalStateException when the needed characteristic is absent. A negative int generally means
 * not set: it is stored without validation so a caller can clear an override.
 * setMeteringRectangleArray stores AE, AF or AWB regions, trimmed to the camera's maximum region
 * count.
 */
package com.lantalia.mirroring;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;

/**
 * Use for the case when you want to override the default camera setting.<br>
 * setXX method has contain of xx key. if invalid parameter set. setXX method throw IllegalArgumentException.<br>
 */
@TargetApi(21)
public class CaptureRequsetMessage {
    private static final String TAG = "[LANTALIA]CaptureRequsetMessage";

    /**
     * Each mode and trigger field starts at -1, meaning no override; most setInt branches store a
     * negative value as given.
     */
    protected int mFaceDectectMode = -1;
    protected int mExposureMode = -1;
    protected int mWhiteBalanceMode = -1;
    protected int mControlMode = -1;
    protected int mVideoStabilizationMode = -1;
    protected int mSeenMode = -1;
    protected int mAutoFocusMode = -1;

    protected int mAutoFocusTrigger = -1;
    protected int mAETrigger = -1;

    /**
     * Flash defaults to FLASH_MODE_OFF instead of -1, and a negative flash value in setInt leaves
     * it unchanged.
     */
    protected int mFlashMode = CaptureRequest.FLASH_MODE_OFF;

    /**
     * Null means no regions; when the camera allows at least as many regions as given, the
     * caller's array is kept by reference, not copied.
     */
    protected MeteringRectangle[] mAEMeteringRectangles, mAFMeteringRectangles, mAWBMeteringRectangles;

    /**
     * Both setters throw IllegalStateException while this is null.
     */
    private CameraCharacteristics mCameraCharacteristics = null;
    /**
     * Constructor.
     * @param characteristics A {@link android.hardware.camera2.CameraCharacteristics}
     */
    protected CaptureRequsetMessage(CameraCharacteristics characteristics) {
        // These assignments repeat the field initializers, so the defaults are the same either
        // way.
        mFaceDectectMode = -1;
        mExposureMode = -1;
        mWhiteBalanceMode = -1;
        mControlMode = -1;
        mVideoStabilizationMode = -1;
        mSeenMode = -1;
        mAutoFocusMode = -1;
        mAutoFocusTrigger = -1;
        mAETrigger = -1;

        mCameraCharacteristics = characteristics;
        mFlashMode = CaptureRequest.FLASH_MODE_OFF;

        mAEMeteringRectangles = null;
        mAFMeteringRectangles = null;
        mAWBMeteringRectangles = null;
    }

    @TargetApi(23)
    private boolean isSupportMode(int mode) {
        // CONTROL_AVAILABLE_MODES exists from API 23, which is why setInt only calls this on newer
        // builds; a missing list throws IllegalStateException, and the loop is a linear search
        // that stops at the first match.
        int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
        if(availableModes == null) throw new IllegalStateException();

        boolean isExist = false;
        for(int i=0; i<availableModes.length; i++) {
            if( mode == availableModes[i] ) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }
    /**
     * Set the custom message.
     * @param key Must be set key.
     * @param value A int parameter.
     * @throws IllegalStateException Can't set value. this key(or parameter) is not supported.
     * @throws IllegalArgumentException Invalid parameter.
     */
    public void setInt(CaptureRequest.Key key, int value) throws IllegalStateException, IllegalArgumentException {
        // The characteristics check runs before the null-key check, so a null key on an object
        // without characteristics reports IllegalStateException.
        if(mCameraCharacteristics == null)
            throw new IllegalStateException("CameraCharacteristics null");
        if(key == null) throw new NullPointerException();

        CustomLog.d( TAG, "setInt + " + key + " : " + value);

        // Branches with an available-modes list share one pattern: negative values skip
        // validation, otherwise the value must appear in the list. For example, with available
        // modes {0, 1, 2}, value 1 is stored, 3 throws IllegalArgumentException and -1 is stored
        // as a reset.
        if ( key.equals(CaptureRequest.STATISTICS_FACE_DETECT_MODE) ) {
            if ( value < 0) {
                mFaceDectectMode = value;
                return;
            }
            int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            if(availableModes == null) throw new IllegalStateException();

            boolean isExist = false;
            for(int i=0; i<availableModes.length; i++) {
                if( value == availableModes[i] ) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) throw new IllegalArgumentException();

            mFaceDectectMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_AE_MODE) ) {
            if ( value < 0) {
                mExposureMode = value;
                return;
            }

            int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            if(availableModes == null) throw new IllegalStateException();

            boolean isExist = false;
            for(int i=0; i<availableModes.length; i++) {
                if( value == availableModes[i] ) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) throw new IllegalArgumentException();

            mExposureMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_AWB_MODE) ) {
            if ( value < 0) {
                mWhiteBalanceMode = value;
                return;
            }

            int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
            if(availableModes == null) throw new IllegalStateException();

            boolean isExist = false;
            for(int i=0; i<availableModes.length; i++) {
                if( value == availableModes[i] ) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) throw new IllegalArgumentException();

            mWhiteBalanceMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_MODE) ) {
            if ( value < 0) {
                mControlMode = value;
                return;
            }

            // Before API 23 the available control modes cannot be queried, so any value is accepted.
            boolean isAvaile = true;
            if( Build.VERSION.SDK_INT < 23)
                isAvaile = true;
            else
                isAvaile = isSupportMode(value);

            if(!isAvaile) throw new IllegalArgumentException();

            mControlMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE) ) {
            if ( value < 0) {
                mVideoStabilizationMode = value;
                return;
            }

            int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            if(availableModes == null) throw new IllegalStateException();

            boolean isExist = false;
            for(int i=0; i<availableModes.length; i++) {
                if( value == availableModes[i] ) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) throw new IllegalArgumentException();

            mVideoStabilizationMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_SCENE_MODE) ) {
            if ( value < 0) {
                mSeenMode = value;
                return;
            }

            int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
            if(availableModes == null) throw new IllegalStateException();

            boolean isExist = false;
            for(int i=0; i<availableModes.length; i++) {
                if( value == availableModes[i] ) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) throw new IllegalArgumentException();

            mSeenMode = value;
        }
        else if ( key.equals(CaptureRequest.FLASH_MODE) ) {
            // Unlike the other keys, flash availability is checked before the negative test, so on
            // a camera without a flash even a negative value throws IllegalArgumentException.
            boolean isFlashSupported = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if(!isFlashSupported) throw new IllegalArgumentException();

            // mFlashMode keeps its previous value here rather than becoming -1.
            if ( value < 0) { //No Set
                return;
            }

            // Only SINGLE, TORCH and OFF are accepted; no per-camera list is consulted.
            if( !(value == CaptureRequest.FLASH_MODE_SINGLE || value == CaptureRequest.FLASH_MODE_TORCH || value == CaptureRequest.FLASH_MODE_OFF) )
                throw new IllegalArgumentException();

            mFlashMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_AF_MODE) ) {
            if ( value < 0) {
                mAutoFocusMode = value;
                return;
            }

            int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if(availableModes == null) throw new IllegalStateException();

            boolean isExist = false;
            for(int i=0; i<availableModes.length; i++) {
                if( value == availableModes[i] ) {
                    isExist = true;
                    break;
                }
            }
            if(!isExist) throw new IllegalArgumentException();

            mAutoFocusMode = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_AF_TRIGGER) ) {
            if ( value < 0) {
                // Any negative value is normalized to -1 rather than stored as given.
                mAutoFocusTrigger = -1;
                return;
            }

            // Accepts only the three fixed trigger constants, without consulting the
            // characteristics.
            if ( !( value == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL || value == CaptureRequest.CONTROL_AF_TRIGGER_IDLE || value == CaptureRequest.CONTROL_AF_TRIGGER_START) )
                throw new IllegalArgumentException();

            mAutoFocusTrigger = value;
        }
        else if ( key.equals(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) ) {
            if ( value < 0) {
                // Same normalization to -1 as the AF trigger.
                mAETrigger = -1;
                return;
            }

            if ( !( value == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL || value == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE || value == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) )
                throw new IllegalArgumentException();

            mAETrigger = value;
        }
        else {
            // Keys without a branch here, including the region keys, are rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Set the custom message.
     * @param key Must be set key.
     * @param values A MeteringRectangle array parameter. if null, the regions are cleared.
     * @throws IllegalStateException Can't set value. this key(or parameter) is not supported.
     * @throws IllegalArgumentException Invalid parameter.
     */
    public void setMeteringRectangleArray(CaptureRequest.Key key, MeteringRectangle[] values) throws IllegalStateException, IllegalArgumentException {
        // Here the key is checked first, so a null key throws NullPointerException even without
        // characteristics.
        if(key == null) throw new NullPointerException();
        if(mCameraCharacteristics == null) throw new IllegalStateException("CameraCharacteristics null");

        CustomLog.d(TAG, "setMeteringRectangleArray + " + key);


        if(key.equals(CaptureRequest.CONTROL_AE_REGIONS) ) {
            // Null clears the AE regions without reading the camera's limit.
            if(values == null) {
                mAEMeteringRectangles = values;
                return;
            }

            // The limit decides how many regions survive. For example, with a limit of 1 and three
            // rectangles only the first is kept; with a limit of 3 and two rectangles the array is
            // stored as is; a limit of 0 yields an empty array and a negative limit yields null.
            int maxZone = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            if(maxZone < 0)
                mAEMeteringRectangles = null;
            else if(maxZone >= values.length)
                mAEMeteringRectangles = values;
            else {
                // A fresh array holds the first maxZone rectangles; the rest are dropped without
                // error.
                mAEMeteringRectangles = new MeteringRectangle[maxZone];
                for(int i=0; i<maxZone; i++) {
                    mAEMeteringRectangles[i] = values[i];
                }
            }
        }
        else if(key.equals(CaptureRequest.CONTROL_AF_REGIONS) ) {
            if(values == null) {
                mAFMeteringRectangles = values;
                return;
            }

            // Same trimming as for AE, using the AF region limit.
            int maxZone = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            if(maxZone < 0)
                mAFMeteringRectangles = null;
            else if(maxZone >= values.length)
                mAFMeteringRectangles = values;
            else {
                mAFMeteringRectangles = new MeteringRectangle[maxZone];
                for(int i=0; i<maxZone; i++) {
                    mAFMeteringRectangles[i] = values[i];
                }
            }
        }
        else if(key.equals(CaptureRequest.CONTROL_AWB_REGIONS) ) {
            if(values == null) {
                mAWBMeteringRectangles = values;
                return;
            }

            // Same trimming, using the AWB region limit.
            int maxZone = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
            if(maxZone < 0)
                mAWBMeteringRectangles = null;
            else if(maxZone >= values.length)
                mAWBMeteringRectangles = values;
            else {
                mAWBMeteringRectangles = new MeteringRectangle[maxZone];
                for(int i=0; i<maxZone; i++) {
                    mAWBMeteringRectangles[i] = values[i];
                }
            }
        }
        else {
            // Any other key, including the setInt keys, is rejected.
            throw new IllegalArgumentException();
        }
    }

}
