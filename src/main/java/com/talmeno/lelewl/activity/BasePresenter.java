/*
 * Contract for presenters: a single start call begins their work.
 */
package com.talmeno.lelewl.activity;

public interface BasePresenter {

    void start();
}
