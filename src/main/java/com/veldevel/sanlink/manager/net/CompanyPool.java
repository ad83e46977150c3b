/*
 * Groups role ids under company ids, with a timestamp set at construction and by refreshTime.
 * isTimeout turns true once more than two minutes have passed since the last refresh. add appends
 * to the company's Vector without checking, so a repeated role is stored twice.
 */
package com.veldevel.sanlink.manager.net;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** 企业APP池，存放的企业和角色对
 */
public class CompanyPool {
	private long time;
	
	public CompanyPool(long company, long role){
		add(company, role);
		refreshTime();
	}
	
	private Map<Long, Vector<Long>> map = new HashMap<Long, Vector<Long>>();
	
	public void add(long company, long role){
		if(map.get(company) == null){
			Vector<Long> roleList = new Vector<Long>();
			roleList.add(role);
			map.put(company, roleList);
		}else{
			map.get(company).add(role);
		}
	}
	
	/**
	 * Returns false only when the company has no entry; otherwise the whole role list for that
	 * company is dropped.
	 */
	public boolean remove(long company){
		if(map.get(company) == null){
			return false;
		}else{
			return map.remove(company) != null;
		}
	}

	public Map<Long, Vector<Long>> getMap() {
		return map;
	}

	public void setMap(Map<Long, Vector<Long>> map) {
		this.map = map;
	}
	
	public boolean isTimeout(){
		// The timeout is 1000*60*2 = 120000 ms. For example, a refresh 120001 ms ago reports a
		// timeout.
		return (new Date().getTime() - time) > 1000*60*2;
	}
	
	public void refreshTime(){
		time = new Date().getTime();
	}
}
