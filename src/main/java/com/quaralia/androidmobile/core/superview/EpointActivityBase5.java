package com.quaralia.androidmobile.core.superview;

/**
 * V5 界面（Activity、Fragment）的任务宿主
 */
public interface EpointActivityBase5 extends EpointActivityBase {
}
