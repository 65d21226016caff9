/*
 * Shows a course as two swipeable tabs, details and chat, built from one JSON string passed in by
 * the caller. start launches it for a result with that JSON as the "json" extra. onCreate reads
 * the extra, then builds both fragments, and each receives the same Bundle holding the model
 * parsed from it. A pager adapter serves the prebuilt fragments by index, and the tab strip and
 * pager keep their positions in step.
 */
package io.dalnenex.uniplugin_im.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
import io.dalnenex.uniplugin_im.live.ui.fragment.ConversationFragment;
import io.dalnenex.uniplugin_im.live.ui.fragment.CourseDetailFragment;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class LiveCourseDetailActivity extends FragmentActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private String json;

    /**
     * The JSON has to be in the fastjson form of LiveCourseDetailModel, because
     * initCategoryTabLayout parses it into that class.
     */
    public static void start(Activity activity, String json, int requestCode) {
        Intent intent = new Intent(activity, LiveCourseDetailActivity.class);
        intent.putExtra("json", json);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_course_detail);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.slidingTabLayout);

        // This is read before initCategoryTabLayout because both fragments get its model in their
        // arguments. Reading it later would hand them null.
        json = getIntent().getStringExtra("json");

        initCategoryTabLayout();
    }

    private void initCategoryTabLayout() {

        List<Fragment> fragments = new ArrayList<>();

        CourseDetailFragment fragment = (CourseDetailFragment) CourseDetailFragment.instantiate(this, CourseDetailFragment.class.getName());
        Bundle data = new Bundle();
        // putSerializable only accepts a Serializable, so LiveCourseDetailModel has to stay
        // Serializable for this to compile. The key matches the value of Const.INTENT_KEY_MODEL by
        // text.
        data.putSerializable("intent_key_model", JSONObject.parseObject(json, LiveCourseDetailModel.class));
        fragment.setArguments(data);
        fragments.add(fragment);

        ConversationFragment conversationFragment = (ConversationFragment) ConversationFragment.instantiate(this, ConversationFragment.class.getName());
        // Reuses the detail tab's Bundle, so both fragments get the same model argument.
        conversationFragment.setArguments(data);
        fragments.add(conversationFragment);

        // getItem hands back the already-built fragments by position instead of creating them, so
        // the list order fixes which page shows which fragment.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        // Titles pair with the fragments list by index, so adding or reordering a page means
        // changing both.
        String[] tabs = new String[]{"课程详情", "聊天"};
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, tabs);
        viewPager.setCurrentItem(0);

        // Tapping a tab moves the pager; tapping the current tab again does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(final int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

}
