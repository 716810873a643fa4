/*
 * Gives empty bodies to beforeTextChanged and onTextChanged, so subclasses implement only
 * afterTextChanged, which is left abstract.
 */
package com.talmeno.lelewl.widget.redpackage;

import android.text.TextWatcher;

/**
 * 只关心 afterTextChanged 的 TextWatcher
 */
public abstract class BaseTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
