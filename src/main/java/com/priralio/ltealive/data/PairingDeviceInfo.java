/*
 * A plain mutable holder for one paired device's identity, address, type, name, place, password
 * flag, selection state and registration data. getUseName picks a display name from the place or
 * the device name, and toString dumps the fields for logging.
 */
package com.priralio.ltealive.data;

public class PairingDeviceInfo {

    private String mId;
    private String mIp;
    private String mDeviceType;
    private String mDeviceName;
    private String mDenial;
    private String mLastConnectTime;
    /**
     * mPlace starts as null, so getUseName returns the device name until a place is set.
     */
    private String mPlace = null;
    private String mStbPw = "Y";

    private boolean select;
    private boolean lastText;
    private String mSSID;
    private String regId;
    public String getSaId() {
        return saId;
    }
    public void setSaId(String saId) {
        this.saId = saId;
    }
    private String saId;
    private String faVer;

    public String getFaVer() {
        return faVer;
    }
    public void setFaVer(String faVer) {
        this.faVer = faVer;
    }
    public String getRegId() {
        return regId;
    }
    public void setRegId(String regId) {
        this.regId = regId;
    }
    public String getmSSID() {
        return mSSID;
    }
    public void setmSSID(String mSSID) {
        this.mSSID = mSSID;
    }
    public boolean isLastText() {
        return lastText;
    }
    public void setLastText(boolean lastText) {
        this.lastText = lastText;
    }
    public String getmId() {
        return mId;
    }
    public void setmId(String mId) {
        this.mId = mId;
    }
    public String getmIp() {
        return mIp;
    }
    public void setmIp(String mIp) {
        this.mIp = mIp;
    }
    public String getmDeviceType() {
        return mDeviceType;
    }
    public void setmDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }
    public String getmDeviceName() {
        return mDeviceName;
    }
    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }
    public String getmDenial() {
        return mDenial;
    }
    public void setmDenial(String mDenial) {
        this.mDenial = mDenial;
    }
    public String getmLastConnectTime() {
        return mLastConnectTime;
    }
    public void setmLastConnectTime(String mLastConnectTime) {
        this.mLastConnectTime = mLastConnectTime;
    }
    public String getmStbPw() {
        return mStbPw;
    }
    public void setmStbPw(String mStbPw) {
        this.mStbPw = mStbPw;
    }
    public String getmPlace() {
        return mPlace;
    }
    public void setmPlace(String mPlace) {
        this.mPlace = mPlace;
    }

    public boolean isSelect() {
        return select;
    }
    public void setSelect(boolean select) {
        this.select = select;
    }

    // The place value is "name:extra"; its first part is shown, else the device name.
    public String getUseName()
    {
        // A null place and an empty place are handled the same way; both fall back to mDeviceName,
        // which may itself be null.
        if(getmPlace() == null || "".equals(getmPlace()))
        {
            return getmDeviceName();
        }
        else
        {
            if(getmPlace() != null)
                return getmPlace().split(":")[0];
        }
        return null;
    }

    @Override
    public String toString() {
        // BuddyInfo does not override this method, so its own fields never appear in this text;
        // mSSID and the registration fields do appear.
        return "DeviceInfo [mId=" + mId + ", mIp=" + mIp
                + ", mDeviceType=" + mDeviceType + ", mDeviceName="
                + mDeviceName + ", mDenial=" + mDenial
                + ", mLastConnectTime=" + mLastConnectTime + ", mPlace="
                + mPlace + ", mStbPw=" + mStbPw + ", isSelect="
                + select + ", isLastText=" + lastText
                + ", SSID=" + mSSID + ", regId=" + regId
                + ", saId=" + saId + ", faVer=" + faVer + "]";
    }

}
