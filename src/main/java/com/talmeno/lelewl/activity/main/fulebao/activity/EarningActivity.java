/*
 * Shows two tabs of the same list fragment in a pager, one created with type 1 and one with type
 * 0, under tab titles added in matching order. onCreate inflates the layout and binds views in
 * initView, then builds the fragments and adapter in initData, which needs the pager and tab
 * layout already found. The back image closes the screen.
 */
package com.talmeno.lelewl.activity.main.fulebao.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.fulebao.adapter.ViewPagerAdapter;
import com.talmeno.lelewl.activity.main.fulebao.fragments.FulebaoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利补贴中（发行中 / 未开始）
 *
 */

public class EarningActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;

    /**
     * Tab titles. Entry i labels mFragments entry i, so both lists must be filled in the same
     * order.
     */
    private List<String> mtile = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FulebaoListFragment mStartFragment;
    private FulebaoListFragment mNotStartedFragment;
    private ViewPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        setTitle("福利补贴中");
        setTitleCenter();

        initView();
        // Runs after initView because it attaches the adapter to mViewPager and mTabLayout, which
        // stay null until they are found.
        initData();

    }

    private void initData() {
        mtile.add("发行中");
        mtile.add("未开始");

        Bundle bundle = new Bundle();
        // The "type" argument picks which list the fragment shows: 1 here for the first tab and 0
        // for the second.
        bundle.putInt("type", 1);
        mStartFragment = new FulebaoListFragment();
        mStartFragment.setArguments(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 0);
        mNotStartedFragment = new FulebaoListFragment();
        mNotStartedFragment.setArguments(bundle1);

        mFragments.add(mStartFragment);
        mFragments.add(mNotStartedFragment);

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mtile, mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        // Links tab selection to pager position, with the labels coming from the adapter built on
        // mtile.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
