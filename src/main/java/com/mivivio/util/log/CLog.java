/*
 * Wraps android.util.Log at the v, d, i, w and e levels, each with a plain-message form and a
 * key:value form. Every call first checks the static isPrint switch, then scans clazzArray with
 * equals against the caller object and returns silently on a match. Otherwise the tag is built
 * from the caller's class name with its package prefix stripped, and the text is prefixed with
 * '#'. closeClog is the only shown way to add entries to that shared list.
 */
package com.mivivio.util.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日志工具类。
 * 使用closeClog方法将对象放入clazzArray中，输出log时会检查传入的对象是否在clazzArray中，
 * 如果在就不输出。
 * 日志的标签为对象的类名（不含包名），日志内容以 # 开头。
 */
public class CLog {

    /**
     * 是否打印日志
     */
    private static boolean isPrint = true;

    /**
     * All members are static, so instances carry no state of their own.
     */
    public CLog(){}

    /**
     * Shared by every logging call; entries are compared with equals, so by default adding an
     * object silences only that same instance, not its whole class. Entries are only ever added,
     * so duplicates are allowed and the scan cost grows with each closeClog.
     */
    private static List<Object> clazzArray = new ArrayList<>();

    /**
     * 调试信息
     * @param obj   调用对象
     * @param msg   消息
     */
    public static void v(Object obj, String msg){
        // When isPrint is false, every method returns without scanning or logging.
        if(isPrint){
            for(Object clazz : clazzArray){
                // A null obj matches nothing here and then reaches setTag, where obj.getClass()
                // throws NullPointerException.
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.v(setTag(obj), "#"+msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param key   键
     * @param msg   值
     */
    public static void v(Object obj, String key, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            // Key and value are joined with a colon, so key "id" and msg "7" log as "#id:7".
            Log.v(setTag(obj), "#"+key + ":" + msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param msg   消息
     */
    public static void d(Object obj, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.d(setTag(obj), "#"+msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param key   键
     * @param msg   值
     */
    public static void d(Object obj, String key, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.d(setTag(obj), "#"+key + ":" + msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param msg   消息
     */
    public static void i(Object obj, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.i(setTag(obj), "#"+msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param key   键
     * @param msg   值
     */
    public static void i(Object obj, String key, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.i(setTag(obj), "#"+key + ":" + msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param msg   消息
     */
    public static void w(Object obj, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.w(setTag(obj), "#"+msg);
        }
    }


    /**
     * 调试信息
     * @param obj   调用对象
     * @param key   键
     * @param msg   值
     */
    public static void w(Object obj, String key, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }

            }
            Log.w(setTag(obj), "#"+key + ":" + msg);
        }
    }
    /**
     * 调试信息
     * @param obj   调用对象
     * @param msg   消息
     */
    public static void e(Object obj, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.e(setTag(obj), "#"+msg);
        }
    }

    /**
     * 调试信息
     * @param obj   调用对象
     * @param key   键
     * @param msg   值
     */
    public static void e(Object obj, String key, String msg){
        if(isPrint){
            for(Object clazz : clazzArray){
                if(clazz.equals(obj)){
                    return;
                }
            }
            Log.e(setTag(obj), "#"+key + ":" + msg);
        }
    }

    /**
     * Removes the "package." prefix from the fully qualified name, assuming the Package string
     * reads "package " plus the name. For class com.example.Foo$Bar, filterPackage gives
     * "com.example.", leaving the tag "Foo$Bar", so inner classes keep their $ suffix.
     */
    private static String setTag(Object object){
        return object.getClass().getName().replace(filterPackage(object.getClass().getPackage().toString()),"");
    }

    private static String filterPackage(String str){
        // Drops the "package " prefix and appends the dot, so the result matches the start of
        // getName().
        str = str.replace("package ","");
        return str+".";
    }

    public static void closeClog(Object obj){
        // Adding the same object twice only stores a duplicate; it stays silenced either way.
        clazzArray.add(obj);
    }

    public static void closeAllClog(){

    }
}
