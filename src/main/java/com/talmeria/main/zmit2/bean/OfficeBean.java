/*
 * Carries one office's address, phone, fax and email strings, plus an int id and a boolean flag,
 * through plain accessors. It implements Serializable, so instances can be written and read back
 * with Java serialization.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

/**
 * One office of a lawyer. officeId is the server's tab_id; local marks an office added on this
 * device and not yet sent (its tag then identifies it).
 */
public class OfficeBean implements Serializable {

	/**
	 * Kept fixed so serialized forms stay compatible while the class keeps the same shape.
	 * Changing it makes instances serialized under the old value fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String city_cnName;
	private String city_EnName;
	private String country_cnName;
	private String country_EnName;
	private String street;
	private String telephone;
	private String fax;
	private String email;
	private String tag;
	/**
	 * A primitive int, so an id that was never set reads as 0 rather than null. Code that tells
	 * offices apart should look at isLocal before relying on it.
	 */
	private int officeId;
	/**
	 * False by default, so an office built without a call to setIsLocal counts as not local.
	 */
	private boolean local;

	public String getCity_cnName() {
		return city_cnName;
	}

	public void setCity_cnName(String city_cnName) {
		this.city_cnName = city_cnName;
	}

	public String getCity_EnName() {
		return city_EnName;
	}

	public void setCity_EnName(String city_EnName) {
		this.city_EnName = city_EnName;
	}

	public String getCountry_cnName() {
		return country_cnName;
	}

	public void setCountry_cnName(String country_cnName) {
		this.country_cnName = country_cnName;
	}

	public String getCountry_EnName() {
		return country_EnName;
	}

	public void setCountry_EnName(String country_EnName) {
		this.country_EnName = country_EnName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getOfficeId() {
		return officeId;
	}

	public void setOfficeId(int officeId) {
		this.officeId = officeId;
	}

	public boolean isLocal() {
		return local;
	}

	public void setIsLocal(boolean local) {
		this.local = local;
	}
}
