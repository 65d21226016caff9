/*
 * Renders the detail page of a live course from a LiveCourseDetailModel passed in the fragment
 * arguments: teacher, title, time, price, audience count, a collapsible summary and the catalogue
 * list. Button and follow-state visibility is derived from the course's price, payStatus, status,
 * isRemind and isAttention fields. Most user actions are reported to the host through the static
 * actionCallback as string commands, sometimes together with an EventBus post or finishing the
 * activity. Views are looked up in onCreateView and filled in onActivityCreated, which relies on
 * them already being found.
 */
package io.dalnenex.uniplugin_im.live.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import io.dalnenex.uniplugin_im.live.adapter.CategoryAdapter;
import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
import io.dalnenex.uniplugin_im.uniplugin_module;
import io.dalnenex.uniplugin_im.util.eventbus.EventBusEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import uni.dcloud.io.uniplugin_module.R;

public class CourseDetailFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rv_catalog;
    private SimpleDraweeView siv_avatar;
    private TextView tvName;
    private TextView tvUnit;
    private TextView tvFollow;
    private TextView tvDate;
    private TextView tvFollow1;
    private TextView tvTitle;
    private TextView tvCount;
    private TextView tv_price;
    private TextView tvIntroduction;
    private TextView tvContent;
    private ImageView ivUpDown;
    private TextView tvCategory;
    private Button btnRemind;
    private Button btnPay;
    private Button btnRemindSuc;
    private ArrayList<LiveCourseDetailModel.CategoryBean> mDataLists = new ArrayList<>();

    /**
     * Full line count of the summary, measured once at first layout before the text is clamped to
     * three lines; onClick restores this count when expanding.
     */
    private int descriptionLines;

    private LiveCourseDetailModel courseModel;

    public static CourseDetailFragment newInstance(Activity activity, uniplugin_module.ActionCallback callback) {
        actionCallback = callback;
        return (CourseDetailFragment) instantiate(activity, CourseDetailFragment.class.getName());
    }

    /**
     * Static and shared by all instances; each newInstance call overwrites it, so the latest
     * caller's callback handles every action.
     */
    public static uniplugin_module.ActionCallback actionCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_course, null, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        rv_catalog = view.findViewById(R.id.rv_catalog);
        siv_avatar = view.findViewById(R.id.siv_avatar);
        tvName = view.findViewById(R.id.tvName);
        tvUnit = view.findViewById(R.id.tvUnit);
        tvFollow = view.findViewById(R.id.tvFollow);
        tvFollow1 = view.findViewById(R.id.tvFollow1);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDate = view.findViewById(R.id.tvDate);
        tvCount = view.findViewById(R.id.tvCount);
        tv_price = view.findViewById(R.id.tv_price);
        tvIntroduction = view.findViewById(R.id.tvIntroduction);
        tvContent = view.findViewById(R.id.tv_introduction_content);
        ivUpDown = view.findViewById(R.id.iv_up);
        ivUpDown.setOnClickListener(this::onClick);
        tvCategory = view.findViewById(R.id.tvCategory);
        btnRemind = view.findViewById(R.id.btn_remind);
        btnRemindSuc = view.findViewById(R.id.btn_remind_success);
        btnPay = view.findViewById(R.id.btn_pay);
    }

    private void initView(LiveCourseDetailModel courseModel) {
        // Free courses (price 0) and paid ones (payStatus 1) hide the pay button. Within that
        // case, status 1 hides the remind button, and any other status lets isRemind choose
        // between the remind button and its confirmed state. Every other course hides remind and
        // shows pay.
        if (courseModel.course.price == 0 || courseModel.course.payStatus == 1) {
            if (courseModel.course.status == 1) {
                btnRemind.setVisibility(View.GONE);
            } else {
                if (courseModel.course.isRemind == 1) {
                    btnRemind.setVisibility(View.GONE);
                    btnRemindSuc.setVisibility(View.VISIBLE);
                } else {
                    btnRemind.setVisibility(View.VISIBLE);
                    btnRemindSuc.setVisibility(View.GONE);
                }
            }
            btnPay.setVisibility(View.GONE);
        } else {
            btnRemind.setVisibility(View.GONE);
            btnPay.setVisibility(View.VISIBLE);
        }
        // Setting a reminder switches the buttons immediately and sends "liveRemind" before
        // showing the confirmation dialog; no answer from the host is awaited.
        btnRemind.setOnClickListener(v -> {
            btnRemind.setVisibility(View.GONE);
            btnRemindSuc.setVisibility(View.VISIBLE);
            actionCallback.onAction("liveRemind");
            new AlertDialog.Builder(getContext())
                    .setMessage("您已成功设置开播提醒\n开播前30分钟会给您发送开播消息")
                    .setPositiveButton("好的,我知道了", (dialog1, which) -> dialog1.dismiss())
                    .show();
        });
        // Cancelling needs confirmation: only the positive button restores the remind button and
        // sends "liveRemindCancel", while the negative button just closes the dialog.
        btnRemindSuc.setOnClickListener(v -> {
            new AlertDialog.Builder(getContext())
                    .setMessage("您是否确定要取消开播提醒\n取消后您可能会错过这场精彩的直播哦")
                    .setPositiveButton("坚持取消", (dialog, which) -> {
                        dialog.dismiss();
                        btnRemind.setVisibility(View.VISIBLE);
                        btnRemindSuc.setVisibility(View.GONE);
                        actionCallback.onAction("liveRemindCancel");

                    })
                    .setNegativeButton("我不取消了", (dialog, which) -> {
                    })
                    .show();
        });
        // Payment is reported to the host as "livePay" and also posted as an EventBus event with
        // code 2.
        btnPay.setOnClickListener(v -> {
            actionCallback.onAction("livePay");
            EventBus.getDefault().post(new EventBusEvent<>(2));
        });
        if (courseModel.course.isAttention == 1) {
            tvFollow1.setVisibility(View.VISIBLE);
            tvFollow.setVisibility(View.GONE);
        } else {
            tvFollow1.setVisibility(View.GONE);
            tvFollow.setVisibility(View.VISIBLE);
        }
        // Following requires a logged-in user, otherwise the host is asked to log in. The model's
        // isAttention is updated along with the views so it keeps matching what is shown.
        tvFollow.setOnClickListener(v -> {
            if (isUser()) {
                actionCallback.onAction("follow");
                tvFollow1.setVisibility(View.VISIBLE);
                tvFollow.setVisibility(View.GONE);
                courseModel.course.isAttention = 1;
            } else {
                returnForLogin();
            }
        });
        tvFollow1.setOnClickListener(v -> {
            if (isUser()) {
                actionCallback.onAction("followCancel");
                tvFollow1.setVisibility(View.GONE);
                tvFollow.setVisibility(View.VISIBLE);
                courseModel.course.isAttention = 0;
            } else {
                returnForLogin();
            }
        });
    }

    /**
     * Hands control back to the host for login by setting result REQUEST_CODE_LIVE_AUDIENCE with
     * extra appCallBack=login, then finishes the activity.
     */
    private void returnForLogin() {
        Intent intent = new Intent();
        intent.putExtra("appCallBack", "login");
        requireActivity().setResult(uniplugin_module.REQUEST_CODE_LIVE_AUDIENCE, intent);
        requireActivity().finish();
    }

    /**
     * A user counts as logged in only when present and holding a non-empty uid.
     */
    private boolean isUser() {
        return courseModel.user != null && !TextUtils.isEmpty(courseModel.user.uid);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        courseModel = (LiveCourseDetailModel) getArguments().getSerializable("intent_key_model");
        initView(courseModel);
        siv_avatar.setImageURI(courseModel.course.photo);
        tvDate.setText(courseModel.course.liveTimeString);
        tvName.setText(courseModel.course.memberName);
        // The unit text is set only for authType 2; for any other type it keeps whatever the
        // layout provides.
        if (courseModel.course.authType == 2) {
         tvUnit.setText(courseModel.course.teacherName);
        }
        tvContent.setText(courseModel.course.summary);
        // The line count is known only after layout, so this listener waits for the first layout
        // pass and removes itself at once to measure a single time. Summaries of three lines or
        // fewer hide the toggle; longer ones are clamped to three lines and show the expand icon.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                descriptionLines = tvContent.getLineCount();
                if (tvContent.getLineCount() <= 3) {
                    ivUpDown.setVisibility(View.GONE);
                    ivUpDown.setImageResource(R.mipmap.ic_up);
                } else {
                    ivUpDown.setVisibility(View.VISIBLE);
                    tvContent.setMaxLines(3);
                    ivUpDown.setImageResource(R.mipmap.ic_down);
                }
            }
        });
        tvTitle.setText(courseModel.course.channelName);
        // Statuses 1 and 2 show viewers, while any other status shows bookings. Counts above 9999
        // are shown in units of ten thousand with two decimals: 12345 gives 12345/10000f = 1.2345,
        // formatted as "1.23万人在学". A count of 9999 stays "9999人在学", and 10000 becomes "1.00万人在学".
        if (courseModel.course.status == 1) {
            if (courseModel.course.viewNum > 9999) {
                String str = String.format("%.2f", courseModel.course.viewNum / 10000f);
                tvCount.setText(str + "万人在学");
            } else {
                tvCount.setText(courseModel.course.viewNum + "人在学");
            }
        } else if (courseModel.course.status == 2) {
            if (courseModel.course.viewNum > 9999) {
                String str = String.format("%.2f", courseModel.course.viewNum / 10000f);
                tvCount.setText(str + "万人在学");
            } else {
                tvCount.setText(courseModel.course.viewNum + "人在学");
            }
        } else {//预约
            if (courseModel.course.bookNum > 9999) {
                String str = String.format("%.2f", courseModel.course.bookNum / 10000f);
                tvCount.setText(str + "万人预约");
            } else {
                tvCount.setText(courseModel.course.bookNum + "人预约");
            }
        }
        // A price of 0 shows the free label; any other price is shown as-is after the yuan sign.
        tv_price.setText(courseModel.course.price == 0 ? "免费" : ("￥" + courseModel.course.price));
        tvCategory.setText(courseModel.course.category);
        rv_catalog.setLayoutManager(new LinearLayoutManager(getActivity()));
        CategoryAdapter categoryAdapter = new CategoryAdapter();
        // Catalogue entries are added only when the live list is present; otherwise the list stays
        // empty.
        if (null != courseModel.live) {
            categoryAdapter.addData(courseModel.live);
        }
        // A status click reads the CategoryBean stored as the clicked view's tag, finishes the
        // activity, then sends "playback_" plus its id, e.g. "playback_42" for id 42.
        categoryAdapter.setOnStatusClickListener(v -> {
            LiveCourseDetailModel.CategoryBean categoryBean = (LiveCourseDetailModel.CategoryBean) v.getTag();
            getActivity().finish();
            actionCallback.onAction("playback_" + categoryBean.id);
        });
        siv_avatar.setOnClickListener(v -> actionCallback.onAction("toUserPage"));
        rv_catalog.setAdapter(categoryAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_up) {
            // A maxLines above three means the summary is expanded, so it collapses to three lines
            // with the down icon; otherwise it expands to the measured descriptionLines with the
            // up icon.
            if (tvContent.getMaxLines() > 3) {
                tvContent.setMaxLines(3);
                ivUpDown.setImageResource(R.mipmap.ic_down);
            } else {
                tvContent.setMaxLines(descriptionLines);
                ivUpDown.setImageResource(R.mipmap.ic_up);
            }
        }
    }
}
