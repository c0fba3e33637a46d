/*
 * A shipping address record that can pass between Android components as a Parcelable or go through
 * Java serialization. The parcel carries only the thirteen fields declared before writeToParcel,
 * written and read in the same order. The fields declared after it are not parcelled and come back
 * null after a parcel round trip, though Java serialization keeps them. A field added to the
 * parcel must take the same position in both writeToParcel and createFromParcel, or every later
 * string lands in the wrong field.
 */
package com.melroria.nyjmall.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AddressInfo implements Parcelable, Serializable {
	/**
	 * 省编号	key:provinceid	String

	 * 城市编号    key:cityid		String

	 * 地区编号    key:regionid	String

	 * 详细地址    key:addressdetail	String

	 * 标识      key:id	    String

	 * 收货人姓名   key:name	    String

	 * 手机号码   	key:mobile	    String

	 * 固定电话     key:phone		String

	 * 邮编       key:zipcode	String
	 
	 * 是否默认地址 key:addressdefault	String
	 */

	public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {

		@Override
		public AddressInfo createFromParcel(Parcel source) {
			AddressInfo addressInfo = new AddressInfo();
			// Reads are positional and must mirror writeToParcel exactly: provinceid first, sid
			// thirteenth and last.
			addressInfo.provinceid = source.readString();
			addressInfo.cityid = source.readString();
			addressInfo.id = source.readString();
			addressInfo.name = source.readString();
			addressInfo.mobile = source.readString();
			addressInfo.phone = source.readString();
			addressInfo.fulladdress = source.readString();
			addressInfo.addressdetail = source.readString();
			addressInfo.addressdefault = source.readString();
			addressInfo.email = source.readString();
			addressInfo.regionid = source.readString();
			addressInfo.userid = source.readString();
			addressInfo.sid = source.readString();
			return addressInfo;
		}

		@Override
		public AddressInfo[] newArray(int size) {
			return new AddressInfo[size];
		}

	};
	
	public String provinceid;
	
	public String cityid;
	
	public String id;
	
	public String name;
	
	public String mobile;
	
	public String phone;
	
	public String fulladdress;
	
	public String addressdetail;
	
	public String addressdefault;

	public String email;
	
	public String regionid;
	
	public String userid;
	
	public String sid;

	/**
	 * Used by createFromParcel, which then fills each field from the parcel.
	 */
	public AddressInfo() {
		super();
	}

	/**
	 * Parameters follow the same order as the parcel layout.
	 */
	public AddressInfo(String provinceid, String cityid, String id, String name,
			String mobile, String phone, String fulladdress, String addressdetail,
			String addressdefault, String email, String regionid, String userid,
			String sid) {
		super();
		this.provinceid = provinceid;
		this.cityid = cityid;
		this.id = id;
		this.name = name;
		this.mobile = mobile;
		this.phone = phone;
		this.fulladdress = fulladdress;
		this.addressdetail = addressdetail;
		this.addressdefault = addressdefault;
		this.email = email;
		this.regionid = regionid;
		this.userid = userid;
		this.sid = sid;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(provinceid);
		dest.writeString(cityid);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(phone);
		dest.writeString(fulladdress);
		dest.writeString(addressdetail);
		dest.writeString(addressdefault);
		dest.writeString(email);
		dest.writeString(regionid);
		dest.writeString(userid);
		dest.writeString(sid);
	}

	/**
	 * None of the fields from here down are written by writeToParcel, so a parcelled copy loses
	 * them.
	 */
	public String alias;
	public String countyid;


	public String cityname;
	public String provincename;
	public String address;

	public String said;
	public String consignee;
	public String isdefault;
	public String countyname;

	public String zipcode;
	
	public String uid;
}
