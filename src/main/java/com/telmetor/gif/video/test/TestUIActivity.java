/*
 * Shows a demo screen of four pages in a ViewPager linked to a TabLayout. Tabs are first added as
 * red TextViews labelled item1 to item4, with the first one selected. The pager's adapter builds
 * one centred TextView per page, and setupWithViewPager ties tab selection and page swipes
 * together.
 */
package com.telmetor.gif.video.test;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetor.giftovideo.R;

public class TestUIActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_test);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // The adapter below reads tabTitles, so it has to stay effectively final; its length also
        // sets the page count.
        String[] tabTitles = new String[]{"item1", "item2", "item3", "item4"};
        for (int i = 0; i < tabTitles.length; i++) {
            final String title = tabTitles[i];

            TextView tab = new TextView(this);
            tab.setBackground(new ColorDrawable(Color.RED));
            tab.setText(title);
            TabLayout.Tab tabs = tabLayout.newTab().setCustomView(tab);
            // The second argument selects only the first tab.
            tabLayout.addTab(tabs,i==0);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the view returned by instantiateItem, so it can be removed
                // directly.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page uses its own view as its key object, so an identity comparison is
                // enough.
                return view == o;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "title" + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView textView = new TextView(TestUIActivity.this);
                textView.setText("item: "+position);
                textView.setGravity(Gravity.CENTER);
                container.addView(textView);
                return textView;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

}
