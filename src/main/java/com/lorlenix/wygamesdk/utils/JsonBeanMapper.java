/*
 * Builds Java objects from org.json values by reflection. fromJson parses text and hands the
 * JSONObject to fromJsonObject, which creates the target with newInstanceOf. For a plain class, it
 * visits each field declared on that class, looks up a public setter named after the field, and
 * lets setFieldFromJson choose a route by field type. Arrays and collections recurse through
 * fromJsonArrayToArray or fromJsonArrayToCollection, nested classes recurse through
 * fromJsonObject, maps go through JsonFormatter.parse, and strings, numbers and booleans are
 * converted in invokeSetter. Map targets are instead filled key by key. An error on one field or
 * element is printed and only that part is skipped, so a partly filled object can come back.
 */
package com.lorlenix.wygamesdk.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现Json-》JavaBean的脚本类
 */
public class JsonBeanMapper {
    private static String tag = "DDDD";

    // ----------------- Json->JavaBean主函数 ---------------------

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        // A null class or null or empty text gives null. Malformed text throws JSONException from
        // the JSONObject constructor, and newInstanceOf failures also propagate to the caller.
        T target = null;
        if (clazz != null && json != null && json.length() != 0) {
            JSONObject jsonObject = new JSONObject(json);
            if (!isJsonNull(jsonObject)) {
                target = fromJsonObject(jsonObject, clazz);
            }
        }
        return target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> clazz) throws JSONException {
        // Only the class's own declared fields are visited, so inherited fields stay unset.
        T target = null;
        if (clazz != null && !isJsonNull(jsonObject)) {
            target = newInstanceOf(clazz);
            if (target != null) {
                if (isMapType(clazz)) {
                    //因为Map类型对应的json无法事先得知key，无法使用fieldName来查找value，因此把jsonObject转为map后再填充到Map类型的对象中
                    putJsonIntoMap(target, jsonObject);
                } else {
                    // The declared methods serve only the name test in hasMethod. The actual
                    // setter is looked up by getMethod below.
                    Method[] methods = clazz.getDeclaredMethods();
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        // The JSON key read later is the field name itself. For example, field
                        // userName is read from key userName and passed to setUserName.
                        String methodName = buildSetterName(fieldName, "set");
                        if (hasMethod(methods, methodName)) {
                            try {
                                // getMethod needs a public method taking exactly the field's type.
                                // A non-public setter or one with another parameter type makes it
                                // throw, and the field is skipped.
                                Method method = clazz.getMethod(methodName, field.getType());
                                setFieldFromJson(target, method, field, jsonObject);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return target;
    }

    /**
     * 遍历jsonObject的所有键值对，放入Map类型的target中
     */
    private static void putJsonIntoMap(Object target, JSONObject jsonObject) {
        // Values go in exactly as org.json returns them. A nested object stays a JSONObject, an
        // array stays a JSONArray, and a JSON null is stored as JSONObject.NULL.
        try {
            Iterator<String> keys = jsonObject.keys();
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) target;
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 由前缀和首字母大写的字段名拼出方法名，如 setName；字段名为空时返回null
     */
    public static String buildSetterName(String fieldName, String prefix) {
        // A one-letter name works too: x with prefix set gives setX.
        String setterName = null;
        if (fieldName != null && !"".equals(fieldName)) {
            setterName = prefix + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        }
        return setterName;
    }


    public static <T> Collection<T> fromJsonArrayToCollection(JSONArray jsonArray, Class<?> clazz, Class<T> itemType)
            throws JSONException {
        // clazz is the collection class to create and itemType is the element class. A null for
        // either, or a null array, gives null. An interface other than Map, List or Set makes
        // newInstanceOf throw out of this method. Elements that are not string, number or boolean
        // types must be JSON objects, because getJSONObject throws for anything else.
        Collection<T> collection = null;
        if (clazz != null && itemType != null && !isJsonNull(jsonArray)) {
            @SuppressWarnings("unchecked")
            Collection<T> target = (Collection<T>) newInstanceOf(clazz);
            collection = target;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A failed element is skipped, so the collection can come out shorter than the
                    // array. Strings, numbers and booleans are taken as plain values.
                    T obj = isPrimitiveLike(itemType) ? (T) plainValue(jsonArray.get(i), itemType)
                            : fromJsonObject(jsonArray.getJSONObject(i), itemType);
                    collection.add(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return collection;
    }

    /**
     * 把value转成对应类型后，调用setter方法设置给object对象
     *
     * @param object
     * @param method
     * @param typeName setter的入参类型
     * @param value    Json中的值
     */
    public static void invokeSetter(Object object, Method method, String typeName, Object value) {
        // typeName is a simple class name that picks the conversion. For example, typeName int
        // with JSON value 5.0 gives the text 5.0. Integer.parseInt then throws
        // NumberFormatException, the catch prints it, and the field keeps its default.
        try {
            // An empty string is treated like a missing value, so it never overwrites a field.
            if (value != null && !"".equals(value)) {
                if ("String".equals(typeName)) {
                    method.invoke(object, value.toString());
                } else if ("Date".equals(typeName)) {
                    // The text must match yyyy-MM-dd HH:mm:ss; otherwise parse throws and the
                    // field is left unset.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    method.invoke(object, df.parse(value.toString()));
                } else if ("Integer".equals(typeName) || "int".equals(typeName)) {
                    method.invoke(object, Integer.parseInt(value.toString()));
                } else if ("Long".equalsIgnoreCase(typeName)) {
                    method.invoke(object, Long.parseLong(value.toString()));
                } else if ("Double".equalsIgnoreCase(typeName)) {
                    method.invoke(object, Double.parseDouble(value.toString()));
                } else if ("Boolean".equalsIgnoreCase(typeName)) {
                    // parseBoolean yields true only for the text true in any letter case. Texts
                    // such as 1 or yes give false.
                    method.invoke(object, Boolean.parseBoolean(value.toString()));
                } else if ("Float".equalsIgnoreCase(typeName)) {
                    method.invoke(object, Float.parseFloat(value.toString()));
                } else if ("Short".equalsIgnoreCase(typeName)) {
                    method.invoke(object, Short.parseShort(value.toString()));
                } else if ("Byte".equalsIgnoreCase(typeName)) {
                    method.invoke(object, Byte.parseByte(value.toString()));
                } else if ("Character".equals(typeName) || "char".equals(typeName)) {
                    // Only the first character is kept, so abc sets a.
                    method.invoke(object, value.toString().charAt(0));
                } else {
                    // Arrays, collections and nested objects built by the caller arrive here and
                    // are passed through unchanged. If the setter's parameter type does not accept
                    // them, invoke throws and the catch prints it.
                    method.invoke(object, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 调用setter设置Map类型字段的值；类型为Map或其实现类时先把value的字符串转成字段本身的Map类型，value为空时不设置。
     */
    public static void invokeMapSetter(Object object, Method method, String typeName, Object value) {
        try {
            if (value != null && !"".equals(value)) {
                // Matches by name suffix, so Map, HashMap and TreeMap all qualify.
                // value.toString() turns a JSONObject back into JSON text, which
                // JsonFormatter.parse rebuilds as the setter's parameter type through fromJson and
                // putJsonIntoMap.
                if (typeName.endsWith("Map")) {
                    Object map = JsonFormatter.parse(value.toString(), method.getParameterTypes()[0]);
                    method.invoke(object, map);
                } else {
                    method.invoke(object, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ----------------- JsonArray->数组主函数 ---------------------

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T[] fromJsonArrayToArray(JSONArray jsonArray, Class<T> clazz) {
        // Unlike the collection version, the array always has the JSON array's length. An element
        // that fails to convert leaves null in its slot.
        T[] target = null;

        if (clazz != null && !isJsonNull(jsonArray)) {
            int length = jsonArray.length();
            target = (T[]) Array.newInstance(clazz, length);

            for (int i = 0; i < length; i++) {
                try {
                    T obj = isPrimitiveLike(clazz) ? (T) plainValue(jsonArray.get(i), clazz)
                            : fromJsonObject(jsonArray.getJSONObject(i), clazz);
                    target[i] = obj;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return target;
    }

    // ---------------- 基本类型判断函数 ------------------

    public static boolean isBooleanType(Class<?> clazz) {
        return clazz != null && (Boolean.class.isAssignableFrom(clazz)
                || boolean.class.isAssignableFrom(clazz));
    }

    /**
     * Covers the six primitive numeric types and every Number subclass, such as Integer or
     * BigDecimal. char and boolean do not count as numbers here.
     */
    public static boolean isNumberType(Class<?> clazz) {
        return clazz != null && (
                byte.class.isAssignableFrom(clazz)
                        || short.class.isAssignableFrom(clazz)
                        || int.class.isAssignableFrom(clazz)
                        || long.class.isAssignableFrom(clazz)
                        || float.class.isAssignableFrom(clazz)
                        || double.class.isAssignableFrom(clazz)
                        || Number.class.isAssignableFrom(clazz)
        );
    }

    public static boolean isStringType(Class<?> clazz) {
        // Character and char count as string-like, and the conversions keep only the first
        // character of the text.
        return clazz != null && (String.class.isAssignableFrom(clazz)
                || Character.class.isAssignableFrom(clazz)
                || char.class.isAssignableFrom(clazz));
    }

    public static boolean isArrayType(Class<?> clazz) {
        return clazz != null && clazz.isArray();
    }

    public static boolean isCollectionType(Class<?> clazz) {
        return clazz != null && Collection.class.isAssignableFrom(clazz);
    }

    public static boolean isMapType(Class<?> clazz) {
        return clazz != null && Map.class.isAssignableFrom(clazz);
    }

    public static boolean isListType(Class<?> clazz) {
        return clazz != null && List.class.isAssignableFrom(clazz);
    }

    // ----------------- 辅助方法 ---------------------

    @SuppressWarnings("unchecked")
    private static <T> T newInstanceOf(Class<T> clazz) throws JSONException {
        // The Map, List and Set interfaces get HashMap, ArrayList and HashSet. Any other
        // interface, an abstract class, or a class without an accessible no-argument constructor
        // raises JSONException. At the top level that escapes fromJson; for a nested field or
        // element, the caller's catch skips it.
        Object object = null;
        if (clazz == null) {
            object = null;
        } else if (clazz.isInterface()) {
            if (clazz.equals(Map.class)) {
                object = new HashMap<Object, Object>();
            } else if (clazz.equals(List.class)) {
                object = new ArrayList<Object>();
            } else if (clazz.equals(Set.class)) {
                object = new HashSet<Object>();
            } else {
                throw new JSONException("unknown interface: " + clazz);
            }
        } else {
            try {
                object = clazz.newInstance();
            } catch (Exception ex) {
                throw new JSONException("unknown class type: " + clazz);
            }
        }
        return (T) object;
    }

    private static boolean isBeanType(Class<?> clazz) {
        // Any class that is not string-like, numeric, boolean, an array, a Collection or a Map is
        // treated as a nested object.
        return clazz != null
                && !isPrimitiveLike(clazz)
                && !isArrayType(clazz)
                && !isCollectionType(clazz)
                && !isMapType(clazz);
    }

    private static boolean isPrimitiveLike(Class<?> clazz) {
        return isBooleanType(clazz)
                || isNumberType(clazz)
                || isStringType(clazz);
    }

    /**
     * Compares names only, ignoring parameter types, so a method of any signature with that name
     * passes.
     */
    public static boolean hasMethod(Method[] methods, String methodName) {
        boolean hasMethod = false;
        for (Method method : methods) {
            if (methodName.equals(method.getName())) {
                hasMethod = true;
                break;
            }
        }

        return hasMethod;
    }

    /**
     * Branch order matters: arrays and collections are tested first, then plain values, then
     * nested objects, then maps. isBeanType excludes maps, so a Map field reaches its own branch.
     */
    private static void setFieldFromJson(Object target, Method method, Field field, JSONObject jsonObject) {
        String fieldName = field.getName();
        Class<?> type = field.getType();

        try {

            if (isArrayType(type)) {
                @SuppressWarnings("unchecked")
                Class<Object> itemType = (Class<Object>) type.getComponentType();
                // optJSONArray returns null when the key is missing or holds something other than
                // an array. In that case the setter is not called.
                JSONArray jsonArray = jsonObject.optJSONArray(fieldName);
                if (!isJsonNull(jsonArray)) {
                    Object[] array = fromJsonArrayToArray(jsonArray, itemType);
                    invokeSetter(target, method, type.getSimpleName(), array);
                }
            } else if (isCollectionType(type)) {
                Type gType = field.getGenericType();
                Class<?> itemType;
                if (gType instanceof ParameterizedType) {
                    Type[] arr = ((ParameterizedType) gType).getActualTypeArguments();
                    // The element class comes from the field's generic argument, so List<Item>
                    // gives Item. A raw collection gives null, which makes
                    // fromJsonArrayToCollection return null and invokeSetter skip the field. A
                    // nested argument such as List<List<String>> is not a Class, so the cast
                    // throws and the field is skipped.
                    itemType = (arr != null && arr.length > 0) ? (Class<?>) arr[0] : null;
                } else {
                    itemType = null;
                }
                JSONArray jsonArray = jsonObject.optJSONArray(fieldName);
                if (!isJsonNull(jsonArray)) {
                    Collection<?> collection = fromJsonArrayToCollection(jsonArray, type, itemType);
                    invokeSetter(target, method, type.getSimpleName(), collection);
                }
            } else if (isPrimitiveLike(type)) {
                Object value = jsonObject.opt(fieldName);
                if (value != null) {
                    invokeSetter(target, method, type.getSimpleName(), value);
                }
            } else if (isBeanType(type)) {
                // optJSONObject returns null unless the key holds an object, and then the field is
                // left alone.
                JSONObject fieldObject = jsonObject.optJSONObject(fieldName);
                if (!isJsonNull(fieldObject)) {
                    Object obj = fromJsonObject(fieldObject, type);
                    invokeSetter(target, method, type.getSimpleName(), obj);
                }
            } else if (isMapType(type)) {
                Object value = jsonObject.opt(fieldName);
                if (value != null) {
                    invokeMapSetter(target, method, type.getSimpleName(), value);
                }
            } else if (isListType(type)) {
                // List类型不做处理
            } else {
                throw new Exception("unknow type!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 把Json里的字符串、数字或布尔值转成type对应的包装类型，如 "5" 对 Integer 得到 5
     */
    private static Object plainValue(Object value, Class<?> type) throws Exception {
        // Any other type must provide a static valueOf(String), as the wrapper classes do. For
        // example, Boolean.valueOf turns yes into false.
        if (String.class.equals(type)) {
            return value.toString();
        } else if (isStringType(type)) {
            return value.toString().charAt(0);
        }
        return type.getMethod("valueOf", String.class).invoke(null, value.toString());
    }

    /**
     * In effect only a Java null counts here. A parsed JSONObject never equals JSONObject.NULL,
     * and the NULL sentinel is not a JSONObject, so it reaches the second branch, where it is not
     * null.
     */
    private static boolean isJsonNull(Object object) {
        if (object instanceof JSONObject) {
            return JSONObject.NULL.equals(object);
        } else {
            return object == null;
        }
    }
}
