/*
 * Plain holder for one city's id, name and sort initial.
 */
package com.fenrato.fenrato.model;

/**
 * 城市
 */
public class CityModel {
	public int city_id;
	/** 拼音首字母 */
	public String name_sort;
	public String city_name;
}
