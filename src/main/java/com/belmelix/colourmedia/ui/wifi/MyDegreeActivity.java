/*
 * Shows a list of usage levels for the hours passed in by the starting Intent and marks which
 * levels have been reached. onCreate reads the hours and their unit into fields, and computeLevel
 * turns them into a level from 0 to degreeCount. populateDegrees builds one row per level,
 * flagging the rows below that level, and setupViews shows the level image, the raw total and the
 * rows through a ListDataAdapter. The steps must run in this order: computeLevel reads the
 * hourUnit field, and the adapter reads the degrees list.
 */
package com.belmelix.colourmedia.ui.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.adapter.ListDataAdapter;
import com.belmelix.colourmedia.data.local.UserDegree;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.utils.UiUtils;

import java.util.ArrayList;

public class MyDegreeActivity extends EventActivity implements View.OnClickListener {
    @BindView(R.id.lv_degree)
    ListView lv_degree;

    @BindView(R.id.tv_connect_time)
    TextView tv_connect_time;

    @BindView(R.id.iv_T_degree)
    ImageView iv_T_degree;

    @BindView(R.id.iv_back)
    ImageView iv_back;

    private ArrayList<UserDegree> degrees = new ArrayList<UserDegree>();
    /**
     * Number of level rows, and also the highest level computeLevel can return. Both methods
     * derive their hour thresholds with the same formula, so they stay in step only while the
     * formula matches in each.
     */
    private int degreeCount = 3; // number of degrees shown
    float totalHours;
    String hourUnit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_degree);
        ButterKnife.bind(this);

        UiUtils.setTranslucentStatusBar(getWindow());

        Intent intent = getIntent();
        // A missing extra yields 0 hours and a null unit; the null is handled in computeLevel and
        // in the time text.
        totalHours = intent.getFloatExtra("totalHour",0);
        hourUnit = intent.getStringExtra("HOURUNIT");

        int reachedLevel = computeLevel(totalHours);
        populateDegrees(reachedLevel);

        setupViews(reachedLevel);
    }

    /**
     * Builds one row per level and colours rows whose index is below reachedLevel. The thresholds
     * shown are 1 hour, then (i+5)*(i+1) hours: 12 for level 2 and 21 for level 3.
     */
    private void populateDegrees(int reachedLevel) {
        for (int i = 0; i < degreeCount; i++) {
            UserDegree degree = new UserDegree();
            degree.degree = i + 1; // 1 ~ N
            if(i==0){
                degree.totaltime = "1";
                degree.totaltimeunit = "小时";
            }else{
                degree.totaltime = "" + (i + 1 + 4) * (i + 1);
                degree.totaltimeunit = "小时";
            }
            if (reachedLevel > i) {
                degree.isColored = true;
            }
            degrees.add(degree);
        }
    }


    /**
     * Walks the thresholds 1, 12 and 21 hours upward and returns the last one reached. For 15
     * hours, 1 and 12 pass (level becomes 2 at i=2) but 21 does not, so i=3 returns 2. For 30
     * hours all pass and it returns 3; for 0.5 hours it returns 0.
     */
    private int computeLevel(float totalHours) {
        int level=0;
        // Any unit containing this text gives level 0, whatever totalHours is.
        if(hourUnit != null && hourUnit.contains("分钟")){
            return level;
        }

        for (int i = 1; i <= degreeCount; i++) {
            if(i==1){
                if(totalHours<i){
                    return level;
                }else if(totalHours < (i+5)*(i+1)){
                    return 1;
                }
            }else{
                // Reaching this check means the threshold for level i-1 was met. A total below
                // (i+4)*i stops at i-1; otherwise the level rises to i and the loop moves on.
                if((i+4)*(i)> totalHours){
                    return (i-1);
                }
                level=i;
            }
        }
        return level;
    }

    private void setupViews(int reachedLevel) {
        iv_back.setOnClickListener(this);

        // The image is looked up by name at runtime, so a mipmap named t1_ plus each possible
        // level from 0 through degreeCount must exist.
        int tDegree = getResources().getIdentifier("t1_"+reachedLevel,"mipmap",getPackageName());
        iv_T_degree.setImageResource(tDegree);
        // Shows the float as Java prints it, for example 15.0, followed by the unit, or by nothing
        // when the unit is null.
        tv_connect_time.setText(totalHours + " "+(hourUnit == null ? "" : hourUnit));
        lv_degree.setAdapter(new ListDataAdapter<UserDegree>(degrees, R.layout.item_list_mydegreelist) {
            @Override
            public void convert(ListDataAdapter.ItemHolder holder, UserDegree data) {
                // Row 0 has no line above it and the last row none below it, so the connector
                // lines only join neighbouring rows.
                int position = holder.getPosition();
                if (position == 0) {
                    holder.setVisibility(R.id.iv_top_line,View.INVISIBLE);
                }
                if (position == degrees.size() - 1) {
                    holder.setVisibility(R.id.iv_bottom_line,View.INVISIBLE);
                }
                // Coloured rows always form a prefix of the list, so the bottom line is lit
                // exactly where the row below was also reached.
                if (position < (degrees.size() - 1) && degrees.get(position+1).isColored ) {
                    // 去下一条数据  如果是亮的 底线就是亮的
                    holder.setImageRes(R.id.iv_bottom_line,R.mipmap.dj_ly_bg);
                }else{
                    // 底下的是暗的 就设置为暗的色
                    holder.setImageRes(R.id.iv_bottom_line,R.mipmap.dj_lh_bg);
                }

                holder.setText(R.id.tv_level,""+data.degree);
                holder.setText(R.id.tv_times,data.totaltime);
                holder.setText(R.id.tv_time_unit," "+data.totaltimeunit);

                if (data.isColored) {
                    // blue view
                    holder.setImageRes(R.id.iv_degree,getResources().getIdentifier("icon_t"+(position+1),"mipmap",getPackageName()));

                    holder.setBackgroundRes(R.id.ll_top,R.drawable.bg_linelayout_mydegree);
                    holder.setBackgroundRes(R.id.tv_bottom,R.drawable.bg_linelayout_mydegree_bottom);
                    holder.setImageRes(R.id.iv_top_line,R.mipmap.dj_ly_bg);

                } else {
                    holder.setImageRes(R.id.iv_top_line,R.mipmap.dj_lh_bg);

                    // grey view
                    holder.setImageRes(R.id.iv_degree,getResources().getIdentifier("icon_tx"+(position+1),"mipmap",getPackageName()));

                    // Unreached rows recolour all six text views to the same grey and swap both
                    // backgrounds to the unreach variants.
                    TextView tv_level = (TextView) holder.findView(R.id.tv_level);
                    TextView tv_times = (TextView) holder.findView(R.id.tv_times);
                    TextView tv_time_unit = (TextView) holder.findView(R.id.tv_time_unit);
                    TextView tv_T = (TextView) holder.findView(R.id.tv_T);
                    TextView tv_huiyuandengji = (TextView) holder.findView(R.id.tv_huiyuandengji);
                    TextView tv_bottom = (TextView) holder.findView(R.id.tv_bottom);
                    tv_level.setTextColor(0xffBBBBBB);
                    tv_times.setTextColor(0xffBBBBBB);
                    tv_time_unit.setTextColor(0xffBBBBBB);
                    tv_T.setTextColor(0xffBBBBBB);
                    tv_huiyuandengji.setTextColor(0xffBBBBBB);
                    tv_bottom.setTextColor(0xffBBBBBB);
                    holder.setBackgroundRes(R.id.ll_top,R.drawable.bg_linelayout_mydegree_top_unreach);
                    holder.setBackgroundRes(R.id.tv_bottom,R.drawable.bg_linelayout_mydegree_bottom_unreach);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only iv_back is registered with this listener; its click closes the activity.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
        }
    }
}
