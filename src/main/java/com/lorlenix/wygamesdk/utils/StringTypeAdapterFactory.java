/*
 * When registered with Gson, routes every String value through StringAdapter, and returns null for
 * all other types so Gson falls back to its other factories.
 */
package com.lorlenix.wygamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * 只为String类型提供StringAdapter，其他类型返回null
 */
public class StringTypeAdapterFactory<T> implements TypeAdapterFactory
{
	@SuppressWarnings("unchecked")
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
	{
		@SuppressWarnings("rawtypes")
		Class rawType = type.getRawType();
        return rawType != String.class ? null : (TypeAdapter<T>) new StringAdapter();
	}
}
