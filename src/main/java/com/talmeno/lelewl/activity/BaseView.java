/*
 * Contract for views bound to a presenter of type T, exposing their Context and Activity.
 */
package com.talmeno.lelewl.activity;

import android.app.Activity;
import android.content.Context;

public interface BaseView<T> {

    void setPresenter(T presenter);

    Context getBaseContext();

    Activity getBaseActivity();
}
