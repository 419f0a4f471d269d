package com.oblator.smartTws.ui.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.DeviceCourse;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.utils.DeviceImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorials of the home tab: one how-to video per model (the models CourseVideoActivity has
 * chapters for); a tap opens the video screen with that model's course.
 */
public class CourseActivity extends BaseActivity {
    /**
     * Row order follows this list, and a tapped position indexes it directly because the adapter
     * holds the same list.
     */
    private final List<DeviceCourse> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Filled before the adapter is made, so the first layout already has both rows.
        courses.add(new DeviceCourse("AirBuds U", R.raw.course_airbuds_u));
        courses.add(new DeviceCourse("AirBuds Pro", R.raw.course_airbuds_pro));
        RecyclerView list = findViewById(R.id.rv_course);
        BaseRecyclerAdapter<DeviceCourse> adapter = new BaseRecyclerAdapter<DeviceCourse>(this, R.layout.item_support_device, courses) {
            @Override
            public void convert(BaseViewHolder holder, DeviceCourse course, int position) {
                // The ids are null; setDeviceImage ignores them, and IMAGE_LIST falls to the
                // shared pair picture.
                DeviceImageUtils.setDeviceImage(CourseActivity.this, null, null, holder.getView(R.id.iv_device), DeviceImageUtils.IMAGE_LIST);
                holder.setText(R.id.tv_device, course.getName());
            }
        };
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // putExtra takes the course as Serializable or Parcelable; CourseVideoActivity reads it
        // under "device".
        adapter.setOnItemClickListener((view, position) ->
                startActivity(new Intent(this, CourseVideoActivity.class).putExtra("device", courses.get(position))));
    }
}
