/*
 * Drives a RecyclerView list of robots in three layouts: a tip header, a two-card row (left and
 * right robot), and one expanded card showing battery, online state and a function menu built by
 * loadFunction. getItemViewType picks the layout, and setRobotInfo marks which robot is expanded
 * and loads its slide-in animation. Online and battery changes arrive through setOnlineInfoList,
 * updateRobotInfoOnline and updateRobotInfo, which mutate the RobotInfo objects in mList that
 * onBindViewHolder later reads. setOnlineInfoList calls notifyDataSetChanged itself; the two
 * update methods only report whether anything changed, so the caller must refresh.
 */
package com.veldevel.sanlink.app.main.life.robots;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.net.RobotOnlineInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.MyCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RobotAdapter extends BaseAdapter<RobotItemInfo> {
    private static final String TAG = "SessionAdapter";
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; each
     * selects one of the three holder classes.
     */
    public static final int TYPE_DOUBLE = 0x0001;
    public static final int TYPE_SINGLE = 0x0002;
    public static final int TYPE_HEADER = 0x0003;

    private AdapterView.OnItemClickListener listener;

    private FunctionAdapter mFunctionAdapter;

    /**
     * The robot shown as the expanded single card; set by setRobotInfo, its online and battery
     * values overwrite those of the entry bound in a single holder.
     */
    private RobotInfo mCurrentRobotInfo;
    private Object mObject;

    /**
     * Cache of robot uid to online flag, filled by setOnlineInfoList and setOnline and read by
     * isOnLine; binding reads RobotInfo, not this map.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * Cache of robot uid to battery level, written by updateRobotInfo and setEletricity and read
     * by getEletrcity.
     */
    private Map<Integer, Integer> eletrcity = new HashMap<>();
    public boolean isIdle = true;
    /**
     * Last status list given to setOnlineInfoList; isTargetRobot searches it.
     */
    private List<RobotOnlineInfo> robotOnlineInfos = new ArrayList<>();
    private OnLastItemAnimationEndListener mItemListener;
    /**
     * Slide-in animation loaded by setRobotInfo and played on the single card during binding.
     */
    private Animation animation;
    /**
     * Card of the single holder most recently bound, returned by getCurrentCardView.
     */
    private MyCardView currentCardView;

	/**
	 * 盘点播报功能图片（标题和图片一一对应 位置不能错）
	 */
	private int retlResId[] = { R.mipmap.dialy_inventory,};
/**
 * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo; any exception yields false. loadFunction
 * uses it to offer the retail entry to every robot type in debuggable builds.
 */
public static boolean isApkInDebug(Context context) {
    try {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
        return false;
    }
}
	/**
	 * Paired by index with retlResId; loadFunction walks the image array and reads this one at the
	 * same index, so it must be at least as long.
	 */
	private int retlStringId[] = { R.string.broadcast_inventory_service};
	/**
	 * 幼教机器人功能图片（标题和图片一一对应 位置不能错）
	 */
	private int eduResId[] = { R.mipmap.xiaoyuanguanli_life, R.mipmap.morning_check, R.mipmap.ketangzhujiao_life };

	/**
	 * Medication, living, rest and sport reminder images, paired by index with medStringId.
	 */
	private int medResId[] = { R.mipmap.medication_reminder, R.mipmap.live_reminder,
			R.mipmap.rest_reminder, R.mipmap.sport_reminder };

	/**
	 * 幼教机器人功能标题（标题和图片一一对应 位置不能错）
	 */
	private int eduStringId[] = { R.string.baby_school_classes_manager,
			R.string.baby_attendance, R.string.baby_teacher_helper };
	private int medStringId[] = { R.string.smartlife_health_remind_medication_title,
			R.string.smartlife_health_remind_live_title, R.string.smartlife_health_remind_rest_title,R.string.smartlife_health_remind_motion_title };

	/**
	 * Image and title pairs of equal length, indexed together in the same way as the other arrays.
	 */
	private int eduEResId[] = { R.mipmap.fangke_life, R.mipmap.kaoqin_life,
			R.mipmap.ketangzhujiao_life };

	private int eduEStringId[] = { R.string.service_report_item1,
			R.string.service_report_item2, R.string.baby_teacher_helper };
	/**
	 * 接待机器人
	 */
	private int receptionResId[] = { R.mipmap.kaoqin_life };

	private int receptionStringResId[] = { R.string.service_report_item2 };

	/**
	 * The list is passed to the base adapter and read as mList by every method here.
	 */
	public RobotAdapter(Object obj, List<RobotItemInfo> list) {
        super(list);
        mObject = obj;
    }

    /**
     * Header items always get TYPE_HEADER. A row holding more than one robot is always a double
     * row. A one-robot row expands to a single card only when it is the adapter's sole item or its
     * robot uid equals the current robot's; otherwise it is drawn as a double row with the right
     * card hidden.
     */
    @Override
    public int getItemViewType(int position) {
        RobotItemInfo info = mList.get(position);

        if (info.isHeader()) return TYPE_HEADER;

        if (info.getRobotInfoList().size() > 1) {
            return TYPE_DOUBLE;
        } else if (info.getRobotInfoList().size() <= 1) {
            // && binds tighter than ||, so getCount() == 1 alone is enough. Example: three items,
            // current robot uid 7; the one-robot row with uid 7 gets TYPE_SINGLE and a one-robot
            // row with uid 9 gets TYPE_DOUBLE.
            if (getCount() == 1 || mCurrentRobotInfo != null && mCurrentRobotInfo.getRobot().getRobotUid() == info.getRobotInfoList().get(0).getRobot().getRobotUid()) {
                return TYPE_SINGLE;
            } else {
                return TYPE_DOUBLE;
            }
        }
        return TYPE_SINGLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_DOUBLE:
                holder = new DoubleViewHolder(createView(parent, R.layout.item_robot2));
                break;
            case TYPE_SINGLE:
                holder = new SingleViewHolder(createView(parent, R.layout.item_robot));
                break;
            case TYPE_HEADER:
                holder = new HeaderViewHolder(createView(parent, R.layout.tip));
                break;
        }
        return holder;
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the function menu for one robot and, as a side effect, stores its company id and uid
     * in LifeConstant; each call overwrites them, so the robot bound last in a single card becomes
     * the current one. Entries come in a fixed order: retail products, inventory broadcast,
     * medical reminders, child education items, reception, voice, and device detail always last.
     */
    public List<FunctionItemInfo> loadFunction(DBCompanyRobot robot) {
        LifeConstant.CURRENT_COMPANY = robot.getCompanyId();
        LifeConstant.CURRENT_UID = robot.getRobotUid();
        List<FunctionItemInfo> list = new ArrayList<>();
        String type = robot.getType();

        //从robot中获取用户类型失败时，从USERINFO中获取用户类型
        if (TextUtils.isEmpty(type) && robot.getUserInfo() != null) {
            type = robot.getUserInfo().getType();
        }
        MatchUtil.isEducation(type);
        // Retail robots always get the retail products entry; other types get it only in a
        // debuggable build. This entry, the inventory entry and the medical entries never call
        // setNeedOnline, so they keep FunctionItemInfo's default.
        if(MatchUtil.isRetl(type)){
            FunctionItemInfo info = new FunctionItemInfo();
            info.setResId(R.mipmap.retail);
            info.setTitle(mContext.getString(R.string.retail_products));
            info.setNeedOnline(false);
            info.setCompanyRobot(robot);
            list.add(info);
        }else{
        	if (isApkInDebug(mContext)) {
                FunctionItemInfo info = new FunctionItemInfo();
                info.setResId(R.mipmap.retail);
                info.setTitle(mContext.getString(R.string.retail_products));
                info.setNeedOnline(false);
                info.setCompanyRobot(robot);
                list.add(info);
            }
		}
        // Inventory broadcast is added for retail or tea types, or for any type when
        // Constant.isTest is set.
        if (MatchUtil.isRetl(type) || MatchUtil.isTea(type) || Constant.isTest) {
        	for (int i = 0; i < retlResId.length; i++) {
				int resId = retlResId[i];
				int retlResId = retlStringId[i];
				FunctionItemInfo info = new FunctionItemInfo();
				info.setResId(resId);
				info.setCompanyRobot(robot);
				info.setTitle(mContext.getString(retlResId));
				list.add(info);
			}
		}
        // Example: a type that only the medical check matches, in a non-debuggable build with
        // isTest false, gives the four reminders plus voice and device detail, six entries in all.
        if (MatchUtil.isMedical(type)) {
        	for (int i = 0; i < medResId.length; i++) {
				int resId = medResId[i];
				int retlResId = medStringId[i];
				FunctionItemInfo info = new FunctionItemInfo();
				info.setResId(resId);
				info.setCompanyRobot(robot);
				info.setTitle(mContext.getString(retlResId));
				list.add(info);
			}
		}
        if (MatchUtil.isChildEducation(type)) {
        	for (int i = 0; i < eduResId.length; i++) {
				int resId = eduResId[i];
				int retlResId = eduStringId[i];
				FunctionItemInfo info = new FunctionItemInfo();
				info.setResId(resId);
				info.setNeedOnline(false);
				info.setCompanyRobot(robot);
				info.setTitle(mContext.getString(retlResId));
				list.add(info);
			}
			
		}
        if (MatchUtil.isReception(type)) {
			for (int i = 0; i < receptionResId.length; i++) {
				int resId = receptionResId[i];
				int retlResId = receptionStringResId[i];
				FunctionItemInfo info = new FunctionItemInfo();
				info.setResId(resId);
				info.setNeedOnline(false);
				info.setCompanyRobot(robot);
				info.setTitle(mContext.getString(retlResId));
				list.add(info);
			}
		}
        // Retail robots are the only type that doesn't get the voice entry.
        if (!MatchUtil.isRetl(type)) {
            FunctionItemInfo info = new FunctionItemInfo();
            info.setResId(R.mipmap.icon_zhiyin_speech);
            info.setTitle(mContext.getString(R.string.smartlife_zhiyin_title));
            info.setNeedOnline(false);
            info.setCompanyRobot(robot);
            list.add(info);
        }
        // Device detail is added for every type, so the list is never empty.
        FunctionItemInfo info = new FunctionItemInfo();
        info.setResId(R.mipmap.icon_robot);
        info.setNeedOnline(false);
        info.setTitle(mContext.getString(R.string.device_detail));
        info.setCompanyRobot(robot);
        list.add(info);
        MatchUtil.isRobotE(type);
        return list;
    }

    /**
     * Double holders get two small cards colored by industry and online state. Single holders get
     * the expanded card with battery and the function menu. Header holders only make the tip
     * visible. Because holders are recycled, each branch sets every styled property in both the
     * online and offline cases.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        List<RobotInfo> list = mList.get(position).getRobotInfoList();
        if (holder instanceof DoubleViewHolder) {
            DoubleViewHolder doubleHolder = (DoubleViewHolder) holder;
            // Index 0 fills the left card and any later index fills the right one.
            for (int i = 0; i < list.size(); i++) {
                RobotInfo info = list.get(i);
                info.setPosition(position);
                DBCompanyRobot dbCompanyRobot = info.getRobot();
                // Defaults are the orange theme; education and child education switch to blue,
                // medical to green, and being offline overrides any of them with gray.
                int bgResId = R.mipmap.yellow_bg;
                int onlineTextColor = mContext.getResources().getColor(R.color.dialog_orange);
                int arr_resId = R.mipmap.icon_arrow_down_orange;
                if (dbCompanyRobot != null) {
                    UserInfo userInfo = dbCompanyRobot.getUserInfo();
                    if (userInfo != null) {
                        if (MatchUtil.isEducation(userInfo.getType()) ||
                                MatchUtil.isChildEducation(userInfo.getType()))//教育行业机器人和家庭教育机器人背景固定
                        {
                            bgResId = R.mipmap.blue_bg;  //背景图标
                            onlineTextColor = mContext.getResources().getColor(R.color.blueText);  //在线状态字体颜色及在线状态下面三角形图标
                            arr_resId = R.mipmap.icon_arrow_down_blue;   //在线状态向下箭头
                        } else if (MatchUtil.isMedical(userInfo.getType())) {//医疗行业机器人背景固定
                            bgResId = R.mipmap.green_bg;  //背景图标
                            onlineTextColor = mContext.getResources().getColor(R.color.text1);  //在线状态字体颜色及在线状态下面三角形图标
                            arr_resId = R.mipmap.icon_arrow_down_green;   //在线状态向下箭头
                        }

                    }
                }

                if (!info.isOnline()) {
                    bgResId = R.mipmap.gray_bg;  //离线状态背景图片
                    onlineTextColor = mContext.getResources().getColor(R.color.gray);  //在线状态字体及在线状态下面三角形图标
                    arr_resId = R.mipmap.icon_arrow_down_gray;   //在线状态向下箭头
                }
                // isLeft records which side the robot was drawn on; setRobotInfo reads it to
                // choose the slide direction.
                info.setLeft(false);
                if (i == 0) {
                    info.setLeft(true);
                    doubleHolder.left_arrow_tv.setImageResource(arr_resId);
                    doubleHolder.left_online_text.setTextColor(onlineTextColor);
                    doubleHolder.left_online_text.setText(info.isOnline()? R.string.online:R.string.offline);
                    doubleHolder.left_photo_id.setImageResource(info.getResId());
                    doubleHolder.left_robot_name_tv.setText(info.getRobot().getName());
                    doubleHolder.left_cardView.setTag(info);
                    doubleHolder.left_cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.onClick(v);
                            }
                        }
                    });
                    doubleHolder.left_bg.setBackgroundResource(bgResId);
                    doubleHolder.left_robot_name_tv.setTextColor(onlineTextColor);
                    // Two-digit number mark, e.g. 3 becomes "03".
                    doubleHolder.left_number.setText(String.format("%02d", info.getNumberMark()));
                } else {
                    doubleHolder.right_arrow_tv.setImageResource(arr_resId);
                    doubleHolder.right_online_text.setTextColor(onlineTextColor);
                    doubleHolder.right_online_text.setText(info.isOnline()? R.string.online:R.string.offline);
                    doubleHolder.right_photo_id.setImageResource(info.getResId());
                    doubleHolder.right_robot_name_tv.setText(info.getRobot().getName());
                    doubleHolder.right_cardView.setTag(info);
                    doubleHolder.right_cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.onClick(v);
                            }
                        }
                    });
                    doubleHolder.right_bg.setBackgroundResource(bgResId);
                    doubleHolder.right_robot_name_tv.setTextColor(onlineTextColor);
                    doubleHolder.right_number.setText(String.format("%02d", info.getNumberMark()));
                }
            }
            // INVISIBLE rather than GONE, so a one-robot row keeps the space of the missing right
            // card.
            doubleHolder.right_cardView.setVisibility(list.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        } else if (holder instanceof SingleViewHolder) {
            SingleViewHolder singleHolder = (SingleViewHolder) holder;
            singleHolder.rootView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The current robot's online flag and battery are copied onto the bound entry first,
            // so the expanded card shows the latest state held by mCurrentRobotInfo.
            for (RobotInfo info : list) {
                if (mCurrentRobotInfo != null) {
                    info.setOnline(mCurrentRobotInfo.isOnline());
                    info.setElectricity(mCurrentRobotInfo.getElectricity());
                }
                singleHolder.photo_id.setImageResource(info.getResId());
                singleHolder.robot_name_tv.setText(info.getRobot().getName());
                // One FunctionAdapter is created lazily and shared by every single holder; each
                // bind replaces its data with the menu for the robot being bound.
                if (mFunctionAdapter == null) {
                    mFunctionAdapter = new FunctionAdapter(mContext);
                }
                singleHolder.listView.setAdapter(mFunctionAdapter);
                singleHolder.listView.setOnItemClickListener(listener);
                mFunctionAdapter.setData(loadFunction(info.getRobot()));

                int bgResId = R.mipmap.yellow_bg;
                int onlineTextColor = mContext.getResources().getColor(R.color.dialog_orange);
                int arr_resId = R.mipmap.icon_arrow_up_orange;
                UserInfo userInfo = info.getRobot().getUserInfo();
                // Education and child education use the blue rectangle and medical the green one;
                // any other type, or a missing user info, uses the reception rectangle with orange
                // text.
                if (userInfo != null) {
                    if (MatchUtil.isEducation(userInfo.getType()) ||
                            MatchUtil.isChildEducation(userInfo.getType())) {
                        bgResId = R.mipmap.rectangle_edu_life;
                        onlineTextColor = mContext.getResources().getColor(R.color.blueText);
                        arr_resId = R.mipmap.icon_arrow_up_blue;
                    } else if (MatchUtil.isMedical(userInfo.getType())) {
                    	bgResId = R.mipmap.rectangle_med_life;
                        onlineTextColor = mContext.getResources().getColor(R.color.text1);
                        arr_resId = R.mipmap.icon_arrow_up_green;
					} else {
                        bgResId = R.mipmap.rectangle_reception_life;
					}
                }else{
                    bgResId = R.mipmap.rectangle_reception_life;
                }

                ColorMatrixColorFilter matrixFilter = null;
                // Offline uses a zero-saturation color matrix to turn the battery icon gray.
                // Online passes null, which clears a filter left by an earlier offline bind on
                // this recycled view.
                if (!info.isOnline()) {
                    bgResId = R.drawable.bg_btn_gray;
                    onlineTextColor = mContext.getResources().getColor(R.color.gray);
                    arr_resId = R.mipmap.icon_arrow_up_gray;
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    matrixFilter = new ColorMatrixColorFilter(cm);
                }
                singleHolder.power.setColorFilter(matrixFilter);
                singleHolder.robot_control_btn.setBackgroundResource(bgResId);
                singleHolder.power_text.setTextColor(onlineTextColor);
                int power = info.getElectricity();
                Log.i(TAG, "getElectricity:" + power);
                // Offline robots show 0 percent whatever battery value was last stored.
                if (!info.isOnline()) {
                    power = 0;
                }
                int color = Color.parseColor("#6EB9F4");

                // Text color thresholds: 60 and above blue, 30 to 59 orange, below 30 red.
                // Example: 45 gives orange text and, via getBatteryStatusImage, the second battery
                // image.
                if (power < 60) {
                    if (power < 30) {
                        color = Color.parseColor("#FF0000");     //电量小于30时为红色
                    } else {
                        color = Color.parseColor("#FF7F50");      //电量小于60大于30时为橙色
                    }
                }
                // Offline replaces the battery color with the gray chosen above.
                if (!info.isOnline()) {
                    color = onlineTextColor;
                }
                singleHolder.power.setImageResource(getBatteryStatusImage(power));
                singleHolder.power_text.setTextColor(color);
                singleHolder.power_text.setText(String.format("%d%s", power, "%"));

                singleHolder.listView.setVisibility(View.VISIBLE);
                // The control button is disabled while offline; its tag carries the RobotInfo so
                // the shared click listener knows which robot was tapped.
                singleHolder.robot_control_btn.setEnabled(info.isOnline());
                singleHolder.arrow_tv.setImageResource(arr_resId);
                singleHolder.company_name_tv.setText(info.getCompanyName());
                singleHolder.robot_status_tv.setText(info.getVersion());
                singleHolder.robot_status_tv.setTextColor(onlineTextColor);
                singleHolder.robot_control_btn.setTag(info);
                singleHolder.robot_control_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onClick(v);
                        }
                    }
                });

            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            singleHolder.cardView.setLayoutParams(layoutParams);
            // The slide-in plays only when setRobotInfo loaded an animation and the current
            // robot's start flag is still set; onAnimationStart clears that flag, so later rebinds
            // don't replay it.
            if (animation != null && getRobotInfo() != null && getRobotInfo().isStart()) {
                animation.reset();
                Log.i(TAG,"start animation");
                singleHolder.cardView.startAnimation(animation);
                if (mItemListener != null) {
                    mItemListener.startView(singleHolder.cardView);
                }
            }
            // Stores where the expanded card now sits in the list.
            if (mCurrentRobotInfo != null) {
                mCurrentRobotInfo.setPosition(position);
            }
            currentCardView = singleHolder.cardView;
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.header.setVisibility(View.VISIBLE);
        }
    }


    public FunctionAdapter getFunctionAdapter() {
        return mFunctionAdapter;
    }

    /**
     * A status of 1 counts as online in the uid cache. Each listed robot is then matched by
     * company id and uid through isTargetRobot, its online flag is updated and its icon switched
     * between the online and offline image for its user type before the whole list is redrawn.
     */
    public void setOnlineInfoList(List<RobotOnlineInfo> robotOnlineInfos) {
        this.robotOnlineInfos = robotOnlineInfos;

        for (RobotOnlineInfo onlineInfo : robotOnlineInfos) {
            map.put(onlineInfo.getRobotUid(), onlineInfo.getStatus() == 1);
            Log.i(TAG,"robotUid:" + onlineInfo.getRobotUid() + " online:" + (onlineInfo.getStatus() == 1));
        }
        for (int i = 0; i < getCount(); i++) {
            RobotItemInfo item = mList.get(i);
            List<RobotInfo> list = item.getRobotInfoList();
            for (RobotInfo info : list) {
                int isTarget = isTargetRobot(info);
                // 0 means no status entry matched this robot, so its current flag is kept; 1 sets
                // it online and any other nonzero status, e.g. 2, sets it offline.
                if (isTarget != 0) {
                    info.setOnline(isTarget == 1);
                }
                DBCompanyRobot robot = info.getRobot();
                // Without a robot or a user info the icon is left unchanged.
                if (robot != null) {
                    UserInfo userInfo = robot.getUserInfo();
                    if (userInfo != null) {
                        int resId;
                        if (info.isOnline()) {
                            resId = MatchUtil.getVeldevelIcon(userInfo.getType());
                        } else {
                            resId = MatchUtil.getVeldevelOfflineIcon(userInfo.getType());
                        }
                        info.setResId(resId);
                    }

                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 是否为当前监听的机器人
     * @param info
     * @return
     */
    public int isTargetRobot(RobotInfo info) {
        for (RobotOnlineInfo onlineInfo : robotOnlineInfos) {
            DBCompanyRobot robot = info.getRobot();
            if (robot != null && onlineInfo.getCompanyId() == robot.getCompanyId() && onlineInfo.getRobotUid() == robot.getRobotUid()) {
                return onlineInfo.getStatus();
            }
        }
        return 0;
    }

    /**
     * Sets the battery on every entry whose robot uid matches and caches it by uid. The break only
     * leaves the inner row loop, so the scan continues into later rows, and the returned flag
     * holds the comparison for the last matching entry. The caller decides whether to redraw.
     */
    public boolean updateRobotInfo(int uid, int power) {
        boolean change = false;
        for (RobotItemInfo item : mList) {
            List<RobotInfo> list = item.getRobotInfoList();
            for (RobotInfo info : list) {
                DBCompanyRobot robot = info.getRobot();
                if (robot.getRobotUid() == uid) {
                    change = info.getElectricity() != power;
                    info.setElectricity(power);
                    eletrcity.put(uid, power);
                    break;
                }
            }
        }
        return change;
    }

    /**
     * Same scan as updateRobotInfo for the online flag; entries without a robot are skipped, and a
     * matching entry also gets its icon switched to the online or offline image for its user type.
     */
    public boolean updateRobotInfoOnline(int robotUid, boolean online) {
        boolean change = false;
        for (RobotItemInfo item : mList) {
            List<RobotInfo> list = item.getRobotInfoList();
            for (RobotInfo info : list) {
                DBCompanyRobot robot = info.getRobot();
                if (robot == null) {
                    continue;
                }
                if (robot.getRobotUid() == robotUid) {
                    change = info.isOnline() != online;
                    info.setOnline(online);
                    UserInfo userInfo = robot.getUserInfo();
                    if (userInfo != null) {
                        int resId;
                        if (online) {
                            resId = MatchUtil.getVeldevelIcon(userInfo.getType());
                        } else {
                            resId = MatchUtil.getVeldevelOfflineIcon(userInfo.getType());
                        }
                        info.setResId(resId);
                    }
                    break;
                }
            }
        }
        return change;
    }


    public RobotInfo getRobotInfo() {
        return mCurrentRobotInfo;
    }

    /**
     * A non-null robot gets its start flag set so the next bind of its single card animates. With
     * a context and needRollAnimation true, a robot drawn on the right slides in from the right
     * and a left-card robot from the left; otherwise the animation field keeps its earlier value.
     * Null clears the current robot.
     */
    public void setRobotInfo(RobotInfo robotInfo, boolean needRollAnimation) {
        if (robotInfo != null) {
            robotInfo.setStart(true);
            if (mContext != null && needRollAnimation) {
                if (!robotInfo.isLeft()) {
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.robot_slide_in_right);
                } else {
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.robot_slide_in_left);
                }
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        getRobotInfo().setStart(false);
                        SystemClock.sleep(200);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mItemListener != null) {
                            mItemListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
        mCurrentRobotInfo = robotInfo;

    }

    public void setOnLastItemAnimationEndListener(OnLastItemAnimationEndListener listener) {
        mItemListener = listener;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView more;
        private LinearLayout header;

        /**
         * Only the tip layout is made visible during binding.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            more = (TextView) itemView.findViewById(R.id.tip_tv);
            header = (LinearLayout) itemView.findViewById(R.id.tip_layout);
        }
    }

    private class DoubleViewHolder extends RecyclerView.ViewHolder {
        MyCardView left_cardView;
        ImageView left_photo_id;
        TextView left_robot_name_tv;
        TextView left_online_text;
        ImageView left_arrow_tv;
        TextView left_number;
        ImageView left_bg;

        MyCardView right_cardView;
        ImageView right_photo_id;
        TextView right_robot_name_tv;
        TextView right_online_text;
        ImageView right_arrow_tv;
        TextView right_number;
        ImageView right_bg;

        /**
         * Whole-row clicks go to the base adapter's listeners with the layout position and row
         * item, while each card's own click, set during binding, goes to mClickListener with its
         * RobotInfo tag.
         */
        private DoubleViewHolder(View itemView) {
            super(itemView);
            left_cardView = (MyCardView) itemView.findViewById(R.id.left_cardView);
            left_photo_id = (ImageView) itemView.findViewById(R.id.left_photo_id);
            left_robot_name_tv = (TextView) itemView.findViewById(R.id.left_robot_name_tv);
            left_online_text = (TextView) itemView.findViewById(R.id.left_online_text);
            left_arrow_tv = (ImageView) itemView.findViewById(R.id.left_arrow_tv);
            left_number = (TextView) itemView.findViewById(R.id.left_number);
            left_bg = (ImageView) itemView.findViewById(R.id.left_bg);
            right_cardView = (MyCardView) itemView.findViewById(R.id.cardViewRight);
            right_photo_id = (ImageView) itemView.findViewById(R.id.right_photo_id);
            right_robot_name_tv = (TextView) itemView.findViewById(R.id.right_robot_name_tv);
            right_online_text = (TextView) itemView.findViewById(R.id.right_online_text);
            right_arrow_tv = (ImageView) itemView.findViewById(R.id.right_arrow_tv);
            right_number = (TextView) itemView.findViewById(R.id.right_number);
            right_bg = (ImageView) itemView.findViewById(R.id.right_bg);

            // getLayoutPosition is read at click time, so the item passed matches the row as
            // currently laid out.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    public class SingleViewHolder extends RecyclerView.ViewHolder {
        ImageView photo_id;
        TextView robot_name_tv;
        Button robot_control_btn;
        NoScrollListView listView;
        TextView robot_status_tv;
        TextView company_name_tv;
        TextView power_text;
        ImageView power;
        ImageView arrow_tv;
        MyCardView cardView;
        RelativeLayout rootView;
        LinearLayout subView;

        /**
         * Same click routing as the double holder; the control button click is attached during
         * binding.
         */
        private SingleViewHolder(View itemView) {
            super(itemView);
            photo_id = (ImageView) itemView.findViewById(R.id.photo_id);
            robot_name_tv = (TextView) itemView.findViewById(R.id.robot_name_tv);
            robot_control_btn = (Button) itemView.findViewById(R.id.robot_control_btn);
            listView = (NoScrollListView) itemView.findViewById(R.id.robotFunctionsList);
            robot_status_tv = (TextView) itemView.findViewById(R.id.robot_status_tv);
            company_name_tv = (TextView) itemView.findViewById(R.id.company_name_tv);
            power_text = (TextView) itemView.findViewById(R.id.power_text);
            power = (ImageView) itemView.findViewById(R.id.power_view);
            arrow_tv = (ImageView) itemView.findViewById(R.id.arrow_tv);
            cardView = (MyCardView) itemView.findViewById(R.id.cardView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.function_bar);
            subView = (LinearLayout) itemView.findViewById(R.id.subView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });

        }
    }

    /**
     * startView receives the single card when its slide-in starts during binding; onAnimationEnd
     * fires when that animation finishes.
     */
    public interface OnLastItemAnimationEndListener {
        void onAnimationEnd();
        void startView(View v);
    }

    /**
     * Tests the lowest bit, e.g. 5 gives true and 4 false; negative odd numbers such as -3 also
     * give true.
     */
    public boolean isOdd(int n) {
        return (n & 1) != 0;
    }

    /**
     * Unknown uids count as offline.
     */
    public boolean isOnLine(int robotUid) {
        if (map.containsKey(robotUid)) {
            return map.get(robotUid);
        }
        return false;
    }

    /**
     * Unknown uids report 0.
     */
    public int getEletrcity(int robotUid) {
        if (eletrcity.containsKey(robotUid)) {
            return eletrcity.get(robotUid);
        }
        return 0;
    }

    public void setEletricity(int robotUid, int num) {
        eletrcity.put(robotUid, num);
    }

    /**
     * Marking a robot offline also zeroes its cached battery level.
     */
    public void setOnline(int robotUid, boolean online) {
        map.put(robotUid, online);
        if (!online) {
            setEletricity(robotUid, 0);
        }
    }

    public MyCardView getCurrentCardView() {
        return currentCardView;
    }
    public interface AnimationDoneListener {
        void onEnd();
    }

    /**
     * Bands: 0 to 20, 21 to 45, 46 to 70 and 71 to 93 map to images one to four. Everything else,
     * above 93 or negative, gets the fifth image; e.g. 100 and -1 both give battery05.
     */
    public int getBatteryStatusImage(int powerLevel) {
        int batteryPic;
        if (powerLevel <= 20 && powerLevel >= 0) {
            batteryPic = R.mipmap.battery01_icon;
        } else if (powerLevel > 20 && powerLevel <= 45) {
            batteryPic = R.mipmap.battery02_icon;
        } else if (powerLevel > 45 && powerLevel <= 70) {
            batteryPic = R.mipmap.battery03_icon;
        } else if (powerLevel > 70 && powerLevel <= 93) {
            batteryPic = R.mipmap.battery04_icon;
        } else {
            batteryPic = R.mipmap.battery05_icon;
        }
        return batteryPic;
    }
}
