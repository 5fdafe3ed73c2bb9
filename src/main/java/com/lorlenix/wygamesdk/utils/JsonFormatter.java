/*
 * Turns JSON text into a bean by delegating to JsonBeanMapper, and pretty-prints JSON text by
 * inserting line breaks and two-space indents around brackets and commas. formatJson makes one
 * pass over the characters. It copies quoted strings verbatim and uses isUnescaped to find the
 * closing quote, so commas and brackets inside strings are left alone.
 */
package com.lorlenix.wygamesdk.utils;

import org.json.JSONException;

public class JsonFormatter {
	/**
	 * json字符串转bean
	 */
	public static <T> T parse(String json, Class<T> clazz) throws JSONException {
		// A String target gets the text back unchanged, with no parsing.
		if (clazz == String.class) {
			@SuppressWarnings("unchecked")
			T value = (T) json;
			return value;
		}

		return JsonBeanMapper.fromJson(json, clazz);
	}
	
	/**
	 * Two spaces per level. Zero or a negative size gives an empty string.
	 */
	private static String _indentString(int indentSize) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < indentSize; i++) {
			stringBuilder.append("  ");
		}
		return stringBuilder.toString();
	}
	/**
	 * 美化json字符串
	 * @param json = 原始json串
	 * @return 美化后的json字符串
	 */
	public static String formatJson(String json) {
		// Null input throws inside the try and comes back as null. Whitespace outside strings is
		// copied, so input that is already indented gains extra spacing. For example,
		// {"a":1,"b":2} becomes { on its own line, then "a":1, and "b":2 on indented lines, then }
		// on the last line.
		try {
			char[] chars = json.toCharArray();
			int indentSize = 0;
			StringBuilder stringBuilder = new StringBuilder();
			for (int index = 0; index < chars.length; index++) {
				//检测引号是否结束，引号的内容原排列
				if (chars[index] == '\"') {
					stringBuilder.append(chars[index]);
					for (index = index + 1; index < chars.length; index++) {
						//检测转义及引号结束
						if (chars[index] == '\"') {
							if(isUnescaped(chars, index - 1)) {
								stringBuilder.append(chars[index]);
								break;
							}
							else {
								stringBuilder.append(chars[index]);
							}
						}
						else {
							stringBuilder.append(chars[index]);
						}
					}
				}
				//逗号后换行
				else if(chars[index] == ',') {
					stringBuilder.append(',').append('\n').append(_indentString(indentSize));
				}
				//左括号后缩进
				else if(chars[index] == '{' || chars[index] == '['){
					indentSize++;
					stringBuilder.append(chars[index]).append('\n').append(_indentString(indentSize));
				}
				//右括号前换行
				else if(chars[index] == '}' || chars[index] == ']'){
					// Unbalanced closers push indentSize below zero, which _indentString renders
					// as no indent.
					indentSize--;
					stringBuilder.append('\n').append(_indentString(indentSize)).append(chars[index]);
				}else {
					stringBuilder.append(chars[index]);
				}
			}

			json = stringBuilder.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}

	/**
	 * 统计index处及其之前连续的反斜杠个数
	 * @param text:json字符串
	 * @param index:需要检测的字符下标
	 * @return 反斜杠个数为偶数（其后的引号未被转义）时返回true
	 */
	private static boolean isUnescaped(char[] text,int index) {
		// Example: for a quote preceded by two backslashes the count is 2, so the quote closes the
		// string. With one backslash the count is 1 and the quote is part of the text.
		int count = 0;
		for (int i = index; i > -1; i--) {
			if(text[i] == '\\') {
				count ++;
			}
			else {
				break;
			}
		}
		// A run of zero backslashes counts as even.
		return !(count % 2 != 0);
	}
}
