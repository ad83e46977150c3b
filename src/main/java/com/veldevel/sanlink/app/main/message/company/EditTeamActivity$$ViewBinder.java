/*
 * Binds EditTeamActivity's annotated fields and its click method to views found in source. bind
 * looks up each required view by id and casts it into the matching field of the target. Each
 * clickable view gets a listener that routes its click to onViewClicked. unbind later clears the
 * fields. bind must run after the layout is set, which EditTeamActivity.initView does by calling
 * setContentView before ButterKnife.bind. A required id missing from the layout makes
 * findRequiredView fail, and the description string names the field or method in that error.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.sanlink.R;

public class EditTeamActivity$$ViewBinder<T extends EditTeamActivity>
    implements ButterKnife.ViewBinder<T>
{

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each view that needs a click listener after it is cast.
    View view;
    view = finder.findRequiredView(source, R.id.save_btn, "field 'mHeaderRight' and method 'onViewClicked'");
    target.mHeaderRight = finder.castView(view, R.id.save_btn, "field 'mHeaderRight'");
    // ButterKnife's DebouncingOnClickListener ignores a click that comes right after another, so a
    // double tap on save does not send two updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    // The team name field and the arrow image are only assigned; they get no listener because
    // their ids are not in the @OnClick list.
    target.mEtTeamName = finder.castView((View) finder.findRequiredView(source, R.id.et_team_name, "field 'mEtTeamName'"), R.id.et_team_name, "field 'mEtTeamName'");
    view = finder.findRequiredView(source, R.id.add_team_scale, "field 'mAddTeamScale' and method 'onViewClicked'");
    target.mAddTeamScale = finder.castView(view, R.id.add_team_scale, "field 'mAddTeamScale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    // The scale row, by contrast, gets both a field and a listener, because its id is in both the
    // @Bind and the @OnClick lists.
    target.mIvArrow1 = finder.castView((View) finder.findRequiredView(source, R.id.team_scale_right_iv, "field 'mIvArrow1'"), R.id.team_scale_right_iv, "field 'mIvArrow1'");
    view = finder.findRequiredView(source, R.id.tv_team_membercount, "field 'mTvTeamMembercount' and method 'onViewClicked'");
    target.mTvTeamMembercount = finder.castView(view, R.id.tv_team_membercount, "field 'mTvTeamMembercount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_manager_server_layout, "field 'serverLayout' and method 'onViewClicked'");
    target.serverLayout = finder.castView(view, R.id.team_manager_server_layout, "field 'serverLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_manager_robot_layout, "field 'robotLayout' and method 'onViewClicked'");
    target.robotLayout = finder.castView(view, R.id.team_manager_robot_layout, "field 'robotLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_manager_admin_layout, "field 'adminLayout' and method 'onViewClicked'");
    target.adminLayout = finder.castView(view, R.id.team_manager_admin_layout, "field 'adminLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.member_leave_btn, "field 'leaveBtn' and method 'onViewClicked'");
    target.leaveBtn = finder.castView(view, R.id.member_leave_btn, "field 'leaveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_chat_btn, "field 'chatBtn' and method 'onViewClicked'");
    target.chatBtn = finder.castView(view, R.id.team_chat_btn, "field 'chatBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_switch_admin_btn, "field 'switchBtn' and method 'onViewClicked'");
    target.switchBtn = finder.castView(view, R.id.team_switch_admin_btn, "field 'switchBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    // tv_member_count is only in the @OnClick list and has no field. It gets a listener, and
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_member_count, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears the eleven bound fields. The click listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.mHeaderRight = null;
    target.mEtTeamName = null;
    target.mAddTeamScale = null;
    target.mIvArrow1 = null;
    target.mTvTeamMembercount = null;
    target.serverLayout = null;
    target.robotLayout = null;
    target.adminLayout = null;
    target.leaveBtn = null;
    target.chatBtn = null;
    target.switchBtn = null;
  }
}
