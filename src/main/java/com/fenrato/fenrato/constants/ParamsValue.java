/*
 * Holds fixed values rather than keys: upload field names, origin markers, type names and small
 * int type codes, all compile-time constants.
 */
package com.fenrato.fenrato.constants;

/** 
 * 全局定义的值
 */
public class ParamsValue {
	
	//上传图片的pic关键字
	public static final String pic = "pic";
	
	//上传图片的pic_l关键字
	public static final String pic_l = "pic_l";

	public static final String from_web = "from_web";

	public static final String from_push = "from_push";

	public static final String from_banner = "from_banner";
	/**
	 * These values do not repeat their field names: house_owner_type is "showhome" and
	 * designer_type is "work".
	 */
	public static final String house_owner_type = "showhome";
	public static final String designer_type = "work";
	public static  final String work_gz_type = "work_gz";
	public final static  int pic_type      = 1;
	public final static  int person_introduct_type      = 8;
	public final static  int nick_type = 5;
	//性别的type
	public final static  int gender_type = 7;

	public final static  int realname_type = 6;//真实姓名的type

	/**
	 * The int codes repeat across constants: pic_type and community_type are both 1,
	 * pic_album_type and area_type both 2, and nick_type and diary_type both 5. A bare number
	 * therefore cannot tell which constant it came from.
	 */
	public static final int community_type = 1;

	public static final int pic_album_type = 2;//效果图

	public static final int budget_type = 3;//预算器

	public static final int area_type = 2;

	public static final int backup_type = 4;//备份本

	public static final int diary_type = 5;//装修日记

}
