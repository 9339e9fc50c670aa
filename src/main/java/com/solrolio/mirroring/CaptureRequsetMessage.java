/*
 * Holds a set of camera2 capture-request settings, each checked against one device's
 * CameraCharacteristics before it is stored. Callers pass a CaptureRequest key with an int to
 * setInt, or with a MeteringRectangle array to setMeteringRectangleArray. Each method branches on
 * the key, checks the value against the matching capability, and then either writes the protected
 * field for that key or throws. Int fields start at -1 to mean unset, flash starts at
 * FLASH_MODE_OFF, and region arrays start null. The characteristics given to the constructor are
 * the only source of limits, so both setters throw IllegalStateException while they are null, and
 * both reject unhandled keys with IllegalArgumentException.
 */
package com.solrolio.mirroring;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureRequsetMessage
{
    /**
     * Log tag that both setters pass to CustomLog.
     */
    private static final String TAG = "[CUDO]CaptureRequsetMessage";

    /**
     * Each int field holds -1 until a setter stores a value. For most keys setInt stores a
     * negative value without checking it, so -1 also serves to clear a setting.
     */
    protected int           mFaceDectectMode = -1;
    protected int           mExposureMode    = -1;
    protected int           mWhiteBalanceMode = -1;

    protected int           mControlMode = -1;

    protected int           mVideoStabilizationMode = -1;

    protected int           mSeenMode   = -1;

    protected int           mAutoFocusMode          = -1;
    protected int           mAutoFocusTrigger       = -1;
    protected int           mAETrigger              = -1;

    /**
     * Flash starts at FLASH_MODE_OFF rather than -1, and setInt ignores negative flash values, so
     * this field always holds one of the three flash modes that setInt accepts.
     */
    protected int           mFlashMode              = CameraMetadata.FLASH_MODE_OFF;

    /**
     * Region arrays for AE, AF and AWB. Null means no regions are set, and a non-null array holds
     * at most the maximum region count the device reported for that routine when it was set.
     */
    protected MeteringRectangle[]
                            mAEMeteringRectangles;
    protected MeteringRectangle[]
                            mAFMeteringRectangles;
    protected MeteringRectangle[]
                            mAWBMeteringRectangles;

    /**
     * Capability source for every check. While it is null, both setters throw
     * IllegalStateException.
     */
    private CameraCharacteristics   mCameraCharacteristics = null;

    /**
     * Protected, so instances come from subclasses or this package. The constructor runs no checks
     * of its own: it stores the characteristics as given and resets every field to its unset
     * default.
     */
    protected CaptureRequsetMessage(CameraCharacteristics characteristics)
    {
        mFaceDectectMode        = -1;
        mExposureMode           = -1;
        mWhiteBalanceMode       = -1;

        mControlMode            = -1;

        mVideoStabilizationMode = -1;

        mSeenMode               = -1;

        mAutoFocusMode          = -1;
        mAutoFocusTrigger       = -1;
        mAETrigger              = -1;

        mCameraCharacteristics  = characteristics;
        mFlashMode              = CameraMetadata.FLASH_MODE_OFF;

        mAEMeteringRectangles   = null;
        mAFMeteringRectangles   = null;
        mAWBMeteringRectangles  = null;
    }

    /**
     * Linear search of CONTROL_AVAILABLE_MODES, a key the platform added in API 23, hence the
     * annotation and the SDK check at the call in setInt. Throws IllegalStateException when the
     * device reports no list, rather than returning false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isSupportMode(int modekey) {
        int[] modes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
        boolean supported = false;

        if (null == modes ) {
            throw new IllegalStateException();
        } else {
            for( int i = 0 ; i < modes.length ; i ++)
            {
                if ( modekey == modes[i]) {
                    supported = true;
                    break;
                }
            }
        }

        return supported;
    }

    /**
     * Stores AE, AF or AWB metering regions, chosen by key, and clips the array to the device's
     * maximum for that routine. A null array clears the regions without reading the
     * characteristics, and a negative maximum also clears them. When the array fits, the caller's
     * array reference itself is stored, so later changes by the caller show through. Otherwise a
     * new array holding the first maxRegions entries is built.
     */
    public void setMeteringRectangleArray(CaptureRequest.Key key, MeteringRectangle[]  meteringRectangles) throws IllegalStateException, IllegalArgumentException
    {
        // The key is checked before the characteristics here, the reverse of setInt, so a null key
        // raises NullPointerException even when no characteristics are set.
        if( null == key) {
            throw new NullPointerException();
        }

        if ( null == mCameraCharacteristics ) {
            throw new IllegalStateException( "CameraCharacteristics null" );
        }

        CustomLog.d(TAG, "setMeteringRectangleArray + " + key);

        if ( key.equals(CaptureRequest.CONTROL_AE_REGIONS ) ) {
            if ( null == meteringRectangles ) {
                mAEMeteringRectangles = meteringRectangles;
            } else {
                // Example: a maximum of 1 with three rectangles gives a new one-element array
                // holding the first rectangle. A maximum of 0 gives an empty array, not null. A
                // maximum of 3 with two rectangles keeps the given array.
                int maxRegions = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                if ( maxRegions < 0) {
                    mAEMeteringRectangles = null;
                } else {
                    if ( maxRegions >= meteringRectangles.length) {
                        mAEMeteringRectangles = meteringRectangles;
                    } else {
                        mAEMeteringRectangles = new MeteringRectangle[maxRegions];
                        for ( int i = 0 ; i < maxRegions ; i ++){
                            mAEMeteringRectangles[i] = meteringRectangles[i];
                        }
                    }
                }
            }
        } else if ( key.equals(CaptureRequest.CONTROL_AF_REGIONS)) {
            if ( null == meteringRectangles ) {
                mAFMeteringRectangles = meteringRectangles;
            } else {
                // Same clipping rules as the AE branch, using the AF maximum.
                int maxRegions = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                if ( maxRegions < 0) {
                    mAFMeteringRectangles = null;
                } else {
                    if ( maxRegions >= meteringRectangles.length) {
                        mAFMeteringRectangles = meteringRectangles;
                    } else {
                        mAFMeteringRectangles = new MeteringRectangle[maxRegions];
                        for ( int i = 0 ; i < maxRegions ; i ++){
                            mAFMeteringRectangles[i] = meteringRectangles[i];
                        }
                    }
                }
            }
        } else if ( key.equals(CaptureRequest.CONTROL_AWB_REGIONS)) {
            if ( null == meteringRectangles ) {
                mAWBMeteringRectangles = meteringRectangles;
            } else {
                // Same clipping rules as the AE branch, using the AWB maximum.
                int maxRegions = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                if ( maxRegions < 0) {
                    mAWBMeteringRectangles = null;
                } else {
                    if ( maxRegions >= meteringRectangles.length) {
                        mAWBMeteringRectangles = meteringRectangles;
                    } else {
                        mAWBMeteringRectangles = new MeteringRectangle[maxRegions];
                        for ( int i = 0 ; i < maxRegions ; i ++){
                            mAWBMeteringRectangles[i] = meteringRectangles[i];
                        }
                    }
                }
            }
        } else {
            // Any key other than the three region keys is rejected and no field changes.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks one int setting against the capability that matches its key and stores it in that
     * key's field. For most keys a value of 0 or more must appear in the device's list of
     * available modes, or IllegalArgumentException is thrown, and a missing list gives
     * IllegalStateException. A negative value skips the check and is stored as given, which is how
     * a setting is returned to unset. Flash and the two triggers instead check a fixed set of
     * constants.
     */
    public void setInt( CaptureRequest.Key key, int value ) throws IllegalStateException, IllegalArgumentException {

        // Characteristics are checked first, so with none set even a null key gives
        // IllegalStateException.
        if ( null == mCameraCharacteristics ) {
            throw new IllegalStateException( "CameraCharacteristics null" );
        }

        if( null == key) {
            throw new NullPointerException();
        }

        CustomLog.d(TAG, "setInt + " + key + " : " + value);
        // Example: if the device lists face detect modes {0, 1}, then value 1 is stored, value 2
        // throws IllegalArgumentException, and value -1 is stored without a lookup.
        if ( key.equals(CaptureRequest.STATISTICS_FACE_DETECT_MODE)) {
            if ( value >= 0) {
                boolean supported = false;
                int [] modes = mCameraCharacteristics.get( CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
                if ( null == modes ) {
                    throw new IllegalStateException();
                } else {
                    for( int i = 0 ; i < modes.length ; i ++)
                    {
                        if ( value == modes[i]) {
                            supported = true;
                            break;
                        }
                    }
                }

                if ( !supported ){
                    throw new IllegalArgumentException();
                }
                mFaceDectectMode = value;
            } else {
                mFaceDectectMode = value;
            }
        } else if ( key.equals(CaptureRequest.CONTROL_AE_MODE)) {
            if ( value >= 0) {
                boolean supported = false;
                int [] modes = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if ( null == modes ) {
                    throw new IllegalStateException();
                } else {
                    for( int i = 0 ; i < modes.length ; i ++)
                    {
                        if ( value == modes[i]) {
                            supported = true;
                            break;
                        }
                    }
                }

                if ( !supported ){
                    throw new IllegalArgumentException();
                }
                mExposureMode = value;
            } else {
                mExposureMode = value;
            }
        }  else if ( key.equals(CaptureRequest.CONTROL_AWB_MODE)) {
            if ( value >= 0) {
                boolean supported = false;
                int [] modes = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                if ( null == modes ) {
                    throw new IllegalStateException();
                } else {
                    for( int i = 0 ; i < modes.length ; i ++)
                    {
                        if ( value == modes[i]) {
                            supported = true;
                            break;
                        }
                    }
                }
                if ( !supported ){
                    throw new IllegalArgumentException();
                }
                mWhiteBalanceMode = value;
            } else {
                mWhiteBalanceMode = value;
            }
        } else if ( key.equals(CaptureRequest.CONTROL_MODE)) {
            // CONTROL_MODE has no capability list before API 23, so on older devices any
            // non-negative value is accepted.
            if ( value >= 0) {
                boolean supported = false;
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    supported = isSupportMode( value );
                } else {
                    supported = true; // default
                }
                if ( !supported ) {
                    throw new IllegalArgumentException();
                }
                mControlMode = value;
            } else {
                mControlMode = value;
            }
        } else if ( key.equals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE)) {
            if ( value >= 0) {
                boolean supported = false;
                int [] modes = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                if ( null == modes ){
                    throw new IllegalStateException();
                } else {
                    for( int i = 0 ; i < modes.length ; i ++)
                    {
                        if ( value == modes[i]) {
                            supported = true;
                            break;
                        }
                    }
                }

                if ( !supported ){
                    throw new IllegalArgumentException();
                }
                mVideoStabilizationMode = value;
            } else {
                mVideoStabilizationMode = value;
            }
        } else if ( key.equals(CaptureRequest.CONTROL_SCENE_MODE)) {
            if ( value >= 0) {
                boolean supported = false;
                int [] modes = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);

                if (null == modes) {
                    throw new IllegalStateException();
                } else {
                    for( int i = 0 ; i < modes.length ; i ++)
                    {
                        if ( value == modes[i]) {
                            supported = true;
                            break;
                        }
                    }
                }
                if ( !supported ){
                    throw new IllegalArgumentException();
                }
                mSeenMode = value;
            } else {
                mSeenMode = value;
            }
        } else if ( key.equals(CaptureRequest.FLASH_MODE)) {
            // Flash availability is checked before the value, so on a device without a flash every
            // FLASH_MODE call throws, even with a negative value.
            if ( !mCameraCharacteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                throw new IllegalArgumentException();
            }

            // A negative value is ignored and mFlashMode keeps its current mode.
            if ( value >= 0) {
                // Only OFF, SINGLE and TORCH pass. They are checked as constants, not against a
                // device list.
                if ( value ==  CameraMetadata.FLASH_MODE_TORCH ||
                            value == CameraMetadata.FLASH_MODE_SINGLE  ||
                            value == CameraMetadata.FLASH_MODE_OFF     )
                {
                    mFlashMode = value;
                } else {
                    throw new IllegalArgumentException();
                }
            }

        } else if ( key.equals(CaptureRequest.CONTROL_AF_MODE)) {
            if ( value >= 0) {
                boolean supported = false;
                int [] modes = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                if (null == modes) {
                    throw new IllegalStateException();
                } else {
                    for( int i = 0 ; i < modes.length ; i ++)
                    {
                        if ( value == modes[i]) {
                            supported = true;
                            break;
                        }
                    }
                }
                if ( !supported ){
                    throw new IllegalArgumentException();
                }
                mAutoFocusMode = value;
            } else {
                mAutoFocusMode = value;
            }
        } else if ( key.equals(CaptureRequest.CONTROL_AF_TRIGGER)) {
            // Triggers are checked against the three framework constants rather than the device's
            // characteristics.
            if ( value >= 0) {
                if ( value == CameraMetadata.CONTROL_AF_TRIGGER_CANCEL   ||
                        value == CameraMetadata.CONTROL_AF_TRIGGER_IDLE ||
                        value == CameraMetadata.CONTROL_AF_TRIGGER_START ) {
                    mAutoFocusTrigger = value;
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                // Any negative trigger value is normalised to -1, so -5 and -1 both leave the
                // trigger unset.
                mAutoFocusTrigger = -1;
            }
        } else if ( key.equals(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER)) {
            if ( value >= 0) {
                if ( value == CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL ||
                        value == CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE ||
                        value == CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
                    mAETrigger = value;
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                // Same normalisation for the AE precapture trigger.
                mAETrigger = -1;
            }
        } else {
            // Unhandled keys, including the region keys that belong to setMeteringRectangleArray,
            // throw IllegalArgumentException after the debug log line has been written.
            throw new IllegalArgumentException();
        }
    }
}
