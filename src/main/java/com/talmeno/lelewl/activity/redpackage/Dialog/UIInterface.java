/*
 * Contract for screens that supply a layout ID, set up views and listeners, and handle clicks.
 */
package com.talmeno.lelewl.activity.redpackage.Dialog;

import android.view.View;

public interface UIInterface extends View.OnClickListener {

     /**设置layout布局文件的ID*/
     int getLayoutId();

     /**初始化View，常写这个方法里*/
     void initView();

     /**初始化点击等监听事件*/
     void initListener();

}
