/*
 * View side of profile editing: supplies the field type, the edited text and the original value,
 * and shows the result message.
 */
package com.talmeno.lelewl.activity.main.profile.info.update;

import com.talmeno.lelewl.activity.BaseView;

public interface UpdateProfileView extends BaseView<UpdateProfilePrestener> {

    int getType();

    String getInputString();

    /**
     * Original value; updateInfo skips the request when the input equals it.
     */
    String getDefultString();



    void onUpdateFailed(String message);

    void onUpdateSuccess(String message);
}
