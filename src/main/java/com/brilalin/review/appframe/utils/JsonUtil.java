package com.brilalin.review.appframe.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

/*
 * 用于将json转换为自定义类对象
 */
public class JsonUtil {
	/**
	 * 
	 * @param JsonStr JSON数据
	 * @param clazz 数据类
	 * @return 返回数据对象数组
	 */
	public static <T> List<T> getList(String JsonStr,Class<T[]>clazz) {
		// A null or empty JsonStr makes Gson return null, and Arrays.asList then throws. The
		// returned list has a fixed size.
		Gson gson=new Gson();
		T[] data=gson.fromJson(JsonStr, clazz);
		return Arrays.asList(data);
	}
	/**
	 * 
	 * @param JsonStr JSON数据
	 * @param clazz 数据类
	 * @return 返回一个对象的数组
	 */
	public static <T> T[] getArray(String JsonStr,Class<T[]>clazz) {
		Gson gson=new Gson();
		return gson.fromJson(JsonStr, clazz);
	}
	/**
	 * 
	 * @param JsonStr JSON数据
	 * @param clazz 数据类
	 * @return 返回一个对象
	 */
	public static <T> T getObject(String JsonStr,Class<T> clazz ){
		Gson gson=new Gson();
		T data = null;
		try {
			// Parse errors are swallowed here, so a null result can mean either invalid JSON or a
			// JSON null.
			data = gson.fromJson(JsonStr, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * 用于转换泛型类
	 * @param JsonStr JSON数据
	 * @param typeToken 类型
	 */
	public static <T> T getObject(String JsonStr, TypeToken<T> typeToken){
		Gson gson=new Gson();
		T data = null;
		try {
			// Use this overload for generic types such as List<Foo>, whose element type a Class
			// object cannot carry.
			data = gson.fromJson(JsonStr, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String toJson(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}
}
