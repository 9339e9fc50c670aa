/*
 * Extends the pairing-device record with request, status, profile and availability fields, and can
 * be passed through an Android Parcel. writeToParcel writes the inherited fields first and then
 * this class's own fields. readFromParcel reads them back in exactly the same order and with the
 * same types, so the two methods must be edited together. CREATOR is how the platform rebuilds an
 * instance, by way of the Parcel constructor.
 */
package com.priralio.ltealive.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BuddyInfo extends PairingDeviceInfo implements Parcelable
{
    /**
     * Required by Parcelable: the system looks up this static field to rebuild BuddyInfo objects
     * from a Parcel and to create arrays of them.
     */
    public static final Creator<BuddyInfo> CREATOR = new Creator<BuddyInfo>()
    {
        public BuddyInfo createFromParcel(Parcel source)
        {
            return new BuddyInfo(source);
        }

        public BuddyInfo[] newArray(int size)
        {
            return new BuddyInfo[size];
        }
    };

    /**
     * These defaults hold only for instances made with the no-argument constructor; the Parcel
     * constructor overwrites every one of them with values read from the parcel.
     */
    private int status = -1;
    private String requestDate;
    private String vn = "0000000";
    private String profileImgPath;
    private int requestType = 0;
    private String callAvailable;
    private String vCallAvailable;
    private String serviceId;
    private String portable;
    private String familyAppInfo;


    public BuddyInfo()
    {

    }

    public BuddyInfo(Parcel source){
        readFromParcel(source);
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getVN() {
        return vn;
    }

    public void setVN(String vn) {
        this.vn = vn;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getReqestType() {
        return requestType;
    }
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
    public String getProfileImgPath() {
        return profileImgPath;
    }
    public void setProfileImgPath(String profileImgPath) {
        this.profileImgPath = profileImgPath;
    }
    public String getCallAvailable() {
        return callAvailable;
    }
    public void setCallAvailable(String callAvailable) {
        this.callAvailable = callAvailable;
    }
    public String getVCallAvailable() {
        return vCallAvailable;
    }
    public void setVCallAvailable(String vCallAvailable) {
        this.vCallAvailable = vCallAvailable;
    }
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    public String getServiceId()
    {
        return this.serviceId;
    }
    public String getPortable() {
        return portable;
    }
    public void setPortable(String portable) {
        this.portable = portable;
    }
    public String getFamilyAppInfo() {
        return familyAppInfo;
    }
    public void setFamilyAppInfo(String familyAppInfo) {
        this.familyAppInfo = familyAppInfo;
    }
    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A Parcel stores values by position, not by name, so each write here must line up with
        // the read at the same position in readFromParcel.
        dest.writeString(getmId());
        dest.writeString(getmIp());
        dest.writeString(getmDeviceType());
        dest.writeString(getmDeviceName());
        dest.writeString(getmDenial());
        dest.writeString(getmLastConnectTime());
        dest.writeString(getmPlace());
        dest.writeString(getmStbPw());
        // Booleans are stored as ints, 1 for true and 0 for false; readFromParcel turns any
        // nonzero value back into true.
        dest.writeInt( ( isSelect() ? 1 : 0) );
        dest.writeInt( ( isLastText() ? 1 : 0) );
        dest.writeString(getRegId());
        dest.writeString(getSaId());
        dest.writeString(getFaVer());
        dest.writeString(getVN());
        // Status and request type are written as ints between VN and the request date; reordering
        // any single read would shift every later value into the wrong field.
        dest.writeInt(getStatus());
        dest.writeInt(getReqestType());
        dest.writeString(getRequestDate());
        dest.writeString(getProfileImgPath());
        dest.writeString(getCallAvailable());
        dest.writeString(getVCallAvailable());
        dest.writeString(getServiceId());
        dest.writeString(getPortable());
        dest.writeString(getFamilyAppInfo());


    }

    /**
     * Public, so a caller can refill an existing object; it assumes the parcel's read position is
     * at the start of data written by writeToParcel.
     */
    public void readFromParcel(Parcel source)
    {
        setmId(source.readString());
        setmIp(source.readString());
        setmDeviceType(source.readString());
        setmDeviceName(source.readString());
        setmDenial(source.readString());
        setmLastConnectTime(source.readString());
        setmPlace(source.readString());
        setmStbPw(source.readString());
        setSelect(source.readInt() != 0);
        setLastText(source.readInt() != 0);
        setRegId(source.readString());
        setSaId(source.readString());
        setFaVer(source.readString());
        setVN(source.readString());
        setStatus(source.readInt());
        setRequestType(source.readInt());
        setRequestDate(source.readString());
        setProfileImgPath(source.readString());
        setCallAvailable(source.readString());
        setVCallAvailable(source.readString());
        setServiceId(source.readString());
        setPortable(source.readString());
        setFamilyAppInfo(source.readString());

    }


}
