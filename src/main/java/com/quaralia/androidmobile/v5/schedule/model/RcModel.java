package com.quaralia.androidmobile.v5.schedule.model;

/**
 * 本地日程（日程月视图只用到这个类型）
 */
public class RcModel {
}
