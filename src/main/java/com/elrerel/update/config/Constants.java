/*
 * Message codes and the thread count shared by the download code.
 */
package com.elrerel.update.config;

/**
 * 常量集合类
 */
public class Constants {
	public static final int DOWN_SO = 10001;
	public static final int UI_ANIMA = 10002;
	
    public static final int THREAD_COUNT = 2;
}
