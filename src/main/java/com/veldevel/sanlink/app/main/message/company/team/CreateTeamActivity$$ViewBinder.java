/*
 * Connects CreateTeamActivity's annotated view fields to the views of its layout through
 * ButterKnife. bind looks up each required view by resource id and casts it to the field's
 * declared type. unbind clears the same ten fields. bind must run after the layout is set, because
 * every lookup is required. The description string passed with each id names the field in the
 * error raised when a view is missing or has the wrong type.
 */
package com.veldevel.sanlink.app.main.message.company.team;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.view.BanEmojiEditText;

public class CreateTeamActivity$$ViewBinder<T extends CreateTeamActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view under one id in source and then casts and stores it. mCodeEt
   * takes a BanEmojiEditText, so the forgot_code_et view must be that class or a subclass.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_team_name, "field 'mEtTeamName'");
    target.mEtTeamName = (EditText) finder.castView(view, R.id.et_team_name, "field 'mEtTeamName'");
    view = finder.findRequiredView(source, R.id.tv_team_membercount, "field 'mTvTeamMembercount'");
    target.mTvTeamMembercount = (TextView) finder.castView(view, R.id.tv_team_membercount, "field 'mTvTeamMembercount'");
    view = finder.findRequiredView(source, R.id.btn_team_create, "field 'mCreateTeamBtn'");
    target.mCreateTeamBtn = (Button) finder.castView(view, R.id.btn_team_create, "field 'mCreateTeamBtn'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBackIv'");
    target.mHeaderBackIv = (ImageView) finder.castView(view, R.id.header_back, "field 'mHeaderBackIv'");
    view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = (TextView) finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.add_team_scale, "field 'mLlTeamMember'");
    target.mLlTeamMember = (LinearLayout) finder.castView(view, R.id.add_team_scale, "field 'mLlTeamMember'");
    view = finder.findRequiredView(source, R.id.create_tip, "field 'mCreateTip'");
    target.mCreateTip = (TextView) finder.castView(view, R.id.create_tip, "field 'mCreateTip'");
    view = finder.findRequiredView(source, R.id.name_bar, "field 'mNameBar'");
    target.mNameBar = (RelativeLayout) finder.castView(view, R.id.name_bar, "field 'mNameBar'");
    view = finder.findRequiredView(source, R.id.forgot_code_et, "field 'mCodeEt'");
    target.mCodeEt = (BanEmojiEditText) finder.castView(view, R.id.forgot_code_et, "field 'mCodeEt'");
    view = finder.findRequiredView(source, R.id.forgot_code_btn, "field 'mCodeBtn'");
    target.mCodeBtn = (TextView) finder.castView(view, R.id.forgot_code_btn, "field 'mCodeBtn'");
  }

  /**
   * Sets every field bound above back to null, so the destroyed activity no longer holds its
   * views; the field list matches bind one for one.
   */
  @Override public void unbind(T target) {
    target.mEtTeamName = null;
    target.mTvTeamMembercount = null;
    target.mCreateTeamBtn = null;
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mLlTeamMember = null;
    target.mCreateTip = null;
    target.mNameBar = null;
    target.mCodeEt = null;
    target.mCodeBtn = null;
  }
}
