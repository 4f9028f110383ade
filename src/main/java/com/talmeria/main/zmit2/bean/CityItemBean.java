package com.talmeria.main.zmit2.bean;

/**
 * A city of a province, with its Chinese and English names.
 */
public class CityItemBean {

	private String name;
	private String ename;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}
}
