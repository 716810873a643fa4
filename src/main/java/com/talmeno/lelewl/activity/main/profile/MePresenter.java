/*
 * Presenter for the profile view; it registers itself with the view on construction, and start
 * does nothing.
 */
package com.talmeno.lelewl.activity.main.profile;

public class MePresenter implements MeContract.Presenter {


    private MeContract.View meView;

    public MePresenter(MeContract.View meView) {
        this.meView = meView;
        this.meView.setPresenter(this);
    }


    @Override
    public void start() {

    }
}
