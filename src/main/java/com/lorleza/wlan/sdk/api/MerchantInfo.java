/*
 * Holds a merchant's descriptive data as public mutable fields and lets it cross Android process
 * or component boundaries as a Parcelable. Only seven fields are flattened. writeToParcel and the
 * Parcel constructor must handle them in the same order: name, scene type, scene, location,
 * address, avatar URL, service URL. CREATOR rebuilds instances through that constructor, so any
 * field added to one side must be added at the same position on the other.
 */
package com.lorleza.wlan.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantInfo implements Parcelable {
    /**
     * 商户名称
     */
    public String mMerchantName = null;

    /**
     * 商户联系电话
     */
    public String mMerchantPhone = null;

    /**
     * 商户类型
     */
    public int mSceneType = 0;

    /**
     * 商户行业
     */
    public String mCategory = null;

    public String mScene = null;

    public String mLocation = null;

    public String mAddress = null;

    /**
     * 商户标语
     */
    public String mSlogan = null;

    public int mScenesStrategy = 1;

    public String mAvatarUrl = null;

    public String mServiceUrl = null;

    /**
     * 业务图标url
     */
    public String mServiceImageUrl = null;

    /**
     * 业务类型
     */
    public int mServiceType = 0;

    public int mApCertification = 1;

    public int mServiceModelId = 0;

    public MerchantInfo() {

    }

    /**
     * A null parcel leaves every field at its declared default. Fields that are never read here,
     * such as mSlogan, mServiceType or mApCertification, keep their defaults after unparcelling,
     * whatever the sender held.
     */
    public MerchantInfo(Parcel parcel) {
        if (parcel != null) {
            mMerchantName = parcel.readString();
            mSceneType = parcel.readInt();
            mScene = parcel.readString();
            mLocation = parcel.readString();
            mAddress = parcel.readString();
            mAvatarUrl = parcel.readString();
            mServiceUrl = parcel.readString();
        }
    }

    @Override
	public int describeContents() {
		// Returns 0 because none of the written fields carries a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		//将数据写入外部提供的Parcel中（仅部分字段）
        parcel.writeString(mMerchantName);
        // Scene type is written as an int between strings, so the constructor must call readInt at
        // exactly this point or every later read is shifted.
        parcel.writeInt(mSceneType);
        parcel.writeString(mScene);
        parcel.writeString(mLocation);
        parcel.writeString(mAddress);
        parcel.writeString(mAvatarUrl);
        parcel.writeString(mServiceUrl);
	}

    //实例化静态内部对象CREATOR实现接口Parcelable.Creator
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
       //将Parcel对象反序列化为MerchantInfo
       @Override
	   public MerchantInfo createFromParcel(Parcel parcel) {
           return new MerchantInfo(parcel);
       }

       //创建指定长度的MerchantInfo对象数组
       @Override
	   public MerchantInfo[] newArray(int size) {
           return new MerchantInfo[size];
       }
    };
}
