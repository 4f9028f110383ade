/*
 * Province data object holding a province's spelled name, its display name and the list of its
 * cities, set either all at once through the three-argument constructor or field by field.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

public class ProvienceBean {

	private String Ename;// 省拼写
	private String name;// 省名称
	private List<CityItemBean> list;// 市
	
	public ProvienceBean() {
		super();

	}
	/**
	 * Keeps the given list reference as is, so later changes to that list by the caller appear in
	 * this province.
	 */
	public ProvienceBean(String ename, String name, List<CityItemBean> list) {
		super();
		Ename = ename;
		this.name = name;
		this.list = list;
	}
	public String getEname() {
		return Ename;
	}
	public void setEname(String ename) {
		Ename = ename;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<CityItemBean> getList() {
		return list;
	}
	public void setList(List<CityItemBean> list) {
		this.list = list;
	}
	
	
}
