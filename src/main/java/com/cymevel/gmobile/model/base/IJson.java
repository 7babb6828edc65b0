package com.cymevel.gmobile.model.base;

/**
 * 
 * @ClassName: IJson 
 * @Description: 解析或封装JSON数据。
 */
public interface IJson {
		
	/**
	 * 
	 * @Title: transferToJson 
	 * @Description: 按照Json数据格式构造，封装Json数据。
	 * @return String 返回类型 
	 */
	String transferToJson();
	
	/**
	 * 
	 * @Title: transferFormJson 
	 * @Description: 解析json数据，并将读取的数据放入变量中。
	 * @param strJson 
	 * @return void 返回类型 
	 */
	void transferFormJson(String strJson);
}
