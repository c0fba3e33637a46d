/*
 * Wraps an address list that starts empty, so getAddressList returns a usable list until the
 * public field is reassigned.
 */
package com.melroria.nyjmall.entity;

import java.util.ArrayList;
import java.util.List;

public class AddressList {
	
	public List<AddressInfo> addresslist = new ArrayList<AddressInfo>();

	/**
	 * @return the addresslist
	 */
	public List<AddressInfo> getAddressList() {
		return addresslist;
	}
	
}
