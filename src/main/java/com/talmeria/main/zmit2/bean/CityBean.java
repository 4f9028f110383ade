package com.talmeria.main.zmit2.bean;

/**
 * A city of the city picker: Chinese and English names, Name (English + Chinese, as loaded) and
 * the letter it is listed under.
 */
public class CityBean {
	private String name;
	private String cnName;
	private String enName;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
