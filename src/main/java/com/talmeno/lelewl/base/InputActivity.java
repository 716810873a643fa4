/*
 * A single-field editing screen: it shows a title and a starting value taken from the launching
 * intent, then hands the edited text back to the caller. Saving returns the text under the "value"
 * extra with RESULT_OK and closes the screen. Going back closes it without setting a result.
 * onCreate must run initVar before initView, because the view setup reads the fields that initVar
 * fills.
 */
package com.talmeno.lelewl.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

public class InputActivity extends BaseActivity implements View.OnClickListener {
    String title;
    String defaultValue;
    private Context mContext;
    private ImageView iv_back;
    private EditText et_input;
    private TextView tv_title;
    private TextView tv_save;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        initVar();
        initView();
        LoadData();
    }
    private void initVar(){
        mContext = this;
        // Either extra may be absent and read as null; initView then leaves the layout's own text
        // in place.
        title = getIntent().getStringExtra("title");
        defaultValue = getIntent().getStringExtra("default");
    }
    private void initView(){
        tv_title = findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);

        et_input = findViewById(R.id.et_input);
        if(!TextUtils.isEmpty(defaultValue)){
            et_input.setText(defaultValue);
        }
    }


    private void LoadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // No setResult call here, so the caller receives RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tv_save:
                Intent data = new Intent();
                // The caller reads this "value" extra from the result intent, even when the text
                // is empty.
                data.putExtra("value", et_input.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
