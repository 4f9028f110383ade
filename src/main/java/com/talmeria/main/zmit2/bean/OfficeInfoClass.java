/*
 * Lazily created holder for five static OfficeBean lists. The lists are static and initialised
 * when the class loads, so every caller shares the same lists whether or not getinstance() has
 * been called.
 */
package com.talmeria.main.zmit2.bean;

import java.util.ArrayList;
import java.util.List;

public class OfficeInfoClass {
	private static OfficeInfoClass instance=null;
	public static List<OfficeBean> lawBeanList=new ArrayList<OfficeBean>();
	public static List<OfficeBean> netLawList=new ArrayList<OfficeBean>();//网络获取列表
	public static List<OfficeBean> addNewOfficeList=new ArrayList<OfficeBean>();//新添加的事务所
	public static List<OfficeBean> delLawbeanList=new ArrayList<OfficeBean>();//本地已收藏  网络已删除
	public static List<OfficeBean> modifyBeanList=new ArrayList<OfficeBean>();//修改的事务所信息
	/**
	 * Creates the single instance on first call and returns that same object afterwards. The
	 * instance holds no data, because all the lists are static.
	 */
	public static OfficeInfoClass getinstance(){
		if(instance==null){
			instance=new OfficeInfoClass();
		}
		return instance;
	}
}
