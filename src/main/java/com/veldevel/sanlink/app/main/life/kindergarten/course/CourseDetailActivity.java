/*
 * Shows one course's details: initData reads courseId from the intent and, when the static
 * chapterCatalog is set, fills in the title, summary, author and size, type and duration. Each
 * onResume asks CourseDetailPresenter for the course again, and the presenter drives the screen
 * through the ICourseDetailView methods: loading dialog, pager cards and the views it returns. The
 * action and trial buttons forward to BuyOrOpen and freeTrial, and onDestroy clears chapterCatalog
 * so a later opening does not show old details.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeFragment2;
import com.veldevel.sanlink.app.main.life.kindergarten.TeachPagerAdapter;
import com.veldevel.sanlink.app.main.life.robottheader.CardFragmentPagerAdapter;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.robottheader.ShadowTransformer;

import java.util.List;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, ICourseDetailView {
    private TextView mRightBtn;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mSummary;
    private ViewPager mViewPager;
    private CardFragmentPagerAdapter mFragmentCardAdapter;
    private ShadowTransformer mFragmentCardShadowTransformer;
    private TeachPagerAdapter mAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private Button actionButton;
    private Button trialButton;
    private CourseDetailPresenter mPresenter;
    private int courseId;
    private TextView mSizeText;

    /**
     * Static slot read in initData and set to null in onDestroy; it has to be set before the
     * activity starts for the text to be filled in.
     */
    public static ChapterCatalog chapterCatalog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_course_detail);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mRightBtn = (TextView) findViewById(R.id.save_btn);
        // The title-bar button is hidden, though its click case still opens
        // ChapterCatalogActivity.
        mRightBtn.setVisibility(View.GONE);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mSizeText = (TextView) findViewById(R.id.size_text);
        mDescriptionText = (TextView) findViewById(R.id.description);
        mSummary = (TextView) findViewById(R.id.summary);
        actionButton = (Button) findViewById(R.id.auto_start);
        trialButton = (Button) findViewById(R.id.course_test);
        // Lets a long summary scroll inside its TextView.
        mSummary.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initListener() {
        mRightBtn.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        trialButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.baby_teacher_course_detail);
        // Falls back to 0 when the intent has no courseId.
        courseId = getIntent().getIntExtra("courseId", 0);
        mPresenter = new CourseDetailPresenter(this, this);

        if (chapterCatalog != null) {
            getCourseTitle().setText(chapterCatalog.getTitle());
            getSummaryView().setText(chapterCatalog.getDescription());
            int durcation = chapterCatalog.getDurcation();
            // Duration divided by 60 with a floor of 1: 150 gives 2, and 45 gives 0, which is
            // raised to 1.
            durcation = durcation / 60;
            if (durcation <= 0) {
                durcation = 1;
            }
            //计算大小，单位M
            getSizeView().setText(String.format("%s:%s %s:%.1fM", getString(R.string.baby_teacher_course_author), chapterCatalog.getAuthor(), getString(R.string.baby_teacher_course_size), chapterCatalog.getSize() * 1.0 / 1024 / 1024));
            getDscriptionView().setText(String.format("%s:%s %s", getString(R.string.baby_teacher_course_type_title), chapterCatalog.getTypeText(), getString(R.string.baby_teacher_course_duration, durcation)));

        }

    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    /**
     * Builds the pager adapters and transformers only on the first call, with only mAdapter
     * attached to the pager and three pages kept offscreen. Each call moves back to item 0 and
     * adds the given cards to the same adapter.
     */
    @Override
    public void setAdapter(List<CardItem> cardItems) {
        if (mAdapter == null) {
            mAdapter = new TeachPagerAdapter();
            mFragmentCardAdapter = new CardFragmentPagerAdapter(getSupportFragmentManager(), LifeFragment2.dpToPixels(2, this));
            mCardShadowTransformer = new ShadowTransformer(mViewPager, mAdapter);
            mFragmentCardShadowTransformer = new ShadowTransformer(mViewPager,
                    mFragmentCardAdapter);
            mViewPager.setAdapter(mAdapter);
            mViewPager.setPageTransformer(false, mCardShadowTransformer);
            mViewPager.setOffscreenPageLimit(3);
        }
        mAdapter.setCurrentItem(0);
        mAdapter.addCardItems(cardItems);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public TextView getCourseTitle() {
        return mTitleText;
    }

    @Override
    public TextView getSizeView() {
        return mSizeText;
    }

    @Override
    public TextView getDscriptionView() {
        return mDescriptionText;
    }

    @Override
    public TextView getSummaryView() {
        return mSummary;
    }

    @Override
    public Button getButtonView() {
        return actionButton;
    }

    @Override
    public Button getTrialButtonView() {
        return trialButton;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:
                ChapterCatalogActivity.startActivity(this);
                break;
            case R.id.auto_start:
                mPresenter.BuyOrOpen();
                break;
            case R.id.course_test:
                mPresenter.freeTrial();
                break;
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The course is reloaded on every resume, so the screen reflects changes made elsewhere;
        // the null check covers a presenter not yet created.
        if (mPresenter != null) {
            mPresenter.getCourse();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static so it cannot carry over to a later opening of this screen.
        chapterCatalog = null;
    }

    /**
     * Passes only courseId; chapterCatalog must be set separately for the details to be filled in.
     */
    public static void startActivity(Context context, int courseId) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    @Override
    public int getRobotUid() {
        return 0;
    }
}
