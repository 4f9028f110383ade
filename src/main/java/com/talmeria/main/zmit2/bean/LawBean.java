/*
 * Holds one office's address and contact fields, with plain getters and setters and no validation.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

/**
 * An office (tab) of a lawyer as listed in the lawyer directory and profile.
 */
public class LawBean implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after compatible field changes; being Serializable
	 * lets the bean be put into an Intent or Bundle extra.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int that reads 0 until set.
	 */
	private int tabId;
	private String country;
	/**
	 * country and city each have a companion field kept separately; setting one does not fill the
	 * other.
	 */
	private String country_cNname;
	private String city;
	private String city_cnName;
	private String street;
	private String telephone;
	private String fax;
	private String email;

	public int getTabId() {
		return tabId;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry_cNname() {
		return country_cNname;
	}

	public void setCountry_cNname(String country_cNname) {
		this.country_cNname = country_cNname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_cnName() {
		return city_cnName;
	}

	public void setCity_cnName(String city_cnName) {
		this.city_cnName = city_cnName;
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
}
