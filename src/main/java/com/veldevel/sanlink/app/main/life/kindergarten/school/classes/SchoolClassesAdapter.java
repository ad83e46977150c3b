/*
 * Binds SchoolClassesItem rows into the class list and turns taps inside a row into calls on the
 * listeners held by the base adapter. Each tappable child puts its row's item into the view tag
 * before forwarding it, so one listener in the activity can tell rows apart by tag and buttons by
 * view id.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

public class SchoolClassesAdapter extends BaseAdapter<SchoolClassesItem> {

    private int currentClass = -1;

    public SchoolClassesAdapter(List<SchoolClassesItem> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is not read.
        NoticeViewHolder viewHolder = new NoticeViewHolder(createView(parent, R.layout.item_school_classes));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            NoticeViewHolder schoolClassesViewHolder = (NoticeViewHolder) holder;
            SchoolClassesItem item = get(position);

            schoolClassesViewHolder.nameTv.setText(item.getClassName());
            // The counts are ints and are converted to strings first, because an int passed to
            // setText would be read as a string resource id.
            schoolClassesViewHolder.robotCountTv.setText(String.valueOf(item.getRobotCount()));
            schoolClassesViewHolder.studentCountTv.setText(String.valueOf(item.getStudentCount()));
            schoolClassesViewHolder.teacherCountTv.setText(String.valueOf(item.getTeacherCount()));
            // The manage label appears only on rows the presenter marked as admin, and a hidden
            // view takes no clicks, so only those rows can reach the activity's class_manager_tv
            // branch.
            schoolClassesViewHolder.classManagerTv.setVisibility(item.isAdmin()?View.VISIBLE:View.GONE);
        }
    }

    public void setCurrentClass(int currentClass) {
        this.currentClass = currentClass;
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv, classManagerTv;
        TextView teacherCountTv, studentCountTv, robotCountTv;
        RelativeLayout teacher, student, robot;

        private NoticeViewHolder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder and reused for every row later bound
            // to it.
            teacher = (RelativeLayout) itemView.findViewById(R.id.teacher_btn);
            student = (RelativeLayout) itemView.findViewById(R.id.xueyuan_btn);
            robot = (RelativeLayout) itemView.findViewById(R.id.robot_btn);
            avatarIv = (ImageView) itemView.findViewById(R.id.item_friend_iv);
            nameTv = (TextView) itemView.findViewById(R.id.class_name_tv);
            teacherCountTv = (TextView) itemView.findViewById(R.id.teacher_count_tv);
            studentCountTv = (TextView) itemView.findViewById(R.id.student_count_tv);
            robotCountTv = (TextView) itemView.findViewById(R.id.robot_count_tv);
            classManagerTv = (TextView) itemView.findViewById(R.id.class_manager_tv);
            // With one argument, setTextSize uses sp units, so the name scales with the system
            // font size.
            nameTv.setTextSize(16);
            classManagerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // The position is read at click time and not at bind time, so a recycled
                        // holder tags the item it shows now. The tag must be set before onClick
                        // because the listener reads it back from the view.
                        v.setTag(mList.get(getLayoutPosition()));
                        mClickListener.onClick(v);
                    }

                }
            });
            teacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        v.setTag(mList.get(getLayoutPosition()));
                        mClickListener.onClick(v);
                    }

                }
            });
            student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        v.setTag(mList.get(getLayoutPosition()));
                        mClickListener.onClick(v);
                    }

                }
            });
            robot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        v.setTag(mList.get(getLayoutPosition()));
                        mClickListener.onClick(v);
                    }

                }
            });
            // Taps on the whole row go to the separate item listener, which receives the position
            // and item instead of a tagged view.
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
                    // Returns the listener's answer, so the listener decides whether the long
                    // press is consumed; with no listener it returns false and the press is not
                    // consumed.
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }
}
