/*
 * Lists a course's catalogue entries in a RecyclerView, one row per CategoryBean, each row with
 * its own nested step list. Binding uses vedioType and channelVedioType to pick the status text,
 * button label, live icon and which timestamp to show. It splits the bean's framework string on
 * '#' into the row's FrameworkAdapter. Clicks on the status text and the button both go to the
 * single listener set through setOnStatusClickListener, with the bean as the clicked view's tag.
 * Rows are only ever appended, through addData.
 */
package io.dalnenex.uniplugin_im.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Entries are only appended; nothing in this adapter removes them.
     */
    private List<LiveCourseDetailModel.CategoryBean> data = new ArrayList<>();

    /**
     * newList must be non-null, because ArrayList.addAll throws NullPointerException on null. The
     * whole list is then redrawn.
     */
    public void addData(List<LiveCourseDetailModel.CategoryBean> newList) {
        data.addAll(newList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_catalog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveCourseDetailModel.CategoryBean categoryBean = data.get(position);
        // The row number is one-based: position 3 shows "4".
        holder.tvNo.setText(String.valueOf(position + 1));
        holder.tvCourseName.setText(categoryBean.name);
        // A vedioType other than 0, 1 or 2 leaves the status empty, and the button text and
        // drawable stay as the holder's last bind set them.
        String courseStatus = "";
        // vedioType 2 rows use the "enter" label. channelVedioType 0 shows the waiting label with
        // no icon, and any other value shows the live label with ic_living on the left.
        if (categoryBean.vedioType == 2) {
            holder.btnPlayback.setText("进入");
            if (categoryBean.channelVedioType == 0) {
                courseStatus = "待播";
                holder.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                courseStatus = "直播中";
                holder.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_living, 0, 0, 0);
            }
        } else if (categoryBean.vedioType == 1){
            courseStatus = "回放";
            holder.btnPlayback.setText("回放");
            holder.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (categoryBean.vedioType == 0) {
            courseStatus = "录播";
            holder.btnPlayback.setText("进入");
            holder.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        holder.tvCourseStatus.setText(courseStatus);
        // Both click handlers overwrite the bean's id with the adapter position before tagging the
        // view, so the listener gets the row index from the tag's id. setOnStatusClickListener
        // must have been called before any click, because onClickListener is invoked directly.
        holder.tvCourseStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryBean.id = position;
                v.setTag(categoryBean);
                onClickListener.onClick(v);
            }
        });
        holder.btnPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryBean.id = position;
                v.setTag(categoryBean);
                onClickListener.onClick(v);
            }
        });

        // Rows that are live now show time and all other rows show updateTime, both in seconds.
        // Multiplying by 1000L makes the product a long, so 90 becomes 90000 ms without int
        // overflow.
        if (categoryBean.vedioType == 2 && categoryBean.channelVedioType != 0) {
            holder.tvCourseTime.setText(millis2String(categoryBean.time*1000L,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())));
        }else {
            holder.tvCourseTime.setText(millis2String(categoryBean.updateTime*1000L,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())));
        }

        // INVISIBLE keeps the expand label's space in the row layout. getFramework must not return
        // null here.
        holder.tvExpand.setVisibility(categoryBean.getFramework().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        if (!categoryBean.getFramework().isEmpty()) {
            List<String> stepData = new ArrayList<>();
            // "a#b#c" gives three steps. String.split drops trailing empty strings, so "a#b#"
            // gives two.
            Collections.addAll(stepData, categoryBean.getFramework().split("#"));
            holder.frameworkAdapter.addData(stepData);
        } else {
            // A recycled holder may still hold another row's steps.
            holder.frameworkAdapter.addData(new ArrayList<>());
        }
    }

    /**
     * 将时间戳转为时间字符串
     * <p>格式为 format</p>
     *
     * @param millis 毫秒时间戳
     * @param format 时间格式
     * @return 时间字符串
     */
    public String millis2String(final long millis, @NonNull final DateFormat format) {
        // The date is rendered in the format's time zone, which is the device default for the
        // SimpleDateFormat built at each bind.
        return format.format(new Date(millis));
    }

    private View.OnClickListener onClickListener;
    /**
     * 设置子项中课程状态及播放按钮的点击事件
     * @param listener 点击事件回调
     */
    public void setOnStatusClickListener(View.OnClickListener listener){
        this.onClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each holder builds its own LinearLayoutManager and FrameworkAdapter once, and they are
     * reused on every rebind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvNo;
        public TextView tvCourseName;
        public TextView tvExpand;
        public TextView tvCourseStatus;
        public TextView tvCourseTime;
        public Button btnPlayback;
        public RecyclerView rvSteps;
        public FrameworkAdapter frameworkAdapter;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNo = itemView.findViewById(R.id.tvNo);
            tvCourseName = itemView.findViewById(R.id.tvCourseName);
            tvExpand = itemView.findViewById(R.id.tvExpand);
            // rvSteps is assigned later in this constructor, but the listener only runs on a
            // click, after construction. The expanded state lives only in the views, so a recycled
            // holder keeps the previous row's expanded or collapsed state.
            tvExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rvSteps.getVisibility() == View.VISIBLE) {
                        tvExpand.setText("展开");
                        rvSteps.setVisibility(View.GONE);
                    } else {
                        tvExpand.setText("收起");
                        rvSteps.setVisibility(View.VISIBLE);
                    }
                }
            });
            tvCourseStatus = itemView.findViewById(R.id.tvCourseStatus);
            tvCourseTime = itemView.findViewById(R.id.tv_course_time);
            btnPlayback = itemView.findViewById(R.id.btnPlayback);
            rvSteps = itemView.findViewById(R.id.rvSteps);
            rvSteps.setLayoutManager(new LinearLayoutManager(rvSteps.getContext()));
            frameworkAdapter = new FrameworkAdapter();
            rvSteps.setAdapter(frameworkAdapter);
        }
    }
}
