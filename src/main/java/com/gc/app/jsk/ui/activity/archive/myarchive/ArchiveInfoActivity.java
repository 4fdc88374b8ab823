/*
 * Shows one health archive: a header with photo, name, age and sex icon above four swipeable tabs,
 * each a fragment fed the same ArchiveRecord. The archive PID comes from the launching intent, and
 * onResume fetches the records for it while none is loaded. handleMessage then takes the first
 * record, fills the header and hands it to every fragment. Tapping the person-info area opens
 * PersonInfoActivity for editing, and onActivityResult swaps in the returned record and refreshes
 * the header. Leaving through the back button or the back key returns the current record to the
 * caller.
 */
package com.gc.app.jsk.ui.activity.archive.myarchive;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveRecord;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.archive.PersonInfoActivity;
import com.gc.app.jsk.ui.view.CircleImageView;
import com.gc.app.jsk.ui.view.PagerSlidingTabStrip;
import com.gc.app.jsk.util.ImageLoaderUtil;
import com.gc.app.jsk.util.PagerSlidingTabUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 健康档案页面
 */
public class ArchiveInfoActivity extends BaseActivity {

    /**
     * What code that tags the fetch request, so handleMessage can tell its reply apart from other
     * messages.
     */
    private static final int MSG_WHAT_ARCHIVE_PERSONINFO = 0x100D;

    /**
     * Archive id read from the "PID" intent extra; it is sent as the filter of the fetch request.
     */
    private String PID;

    /**
     * 顶部是的标题
     */
    private TextView mTvTitle;
    private TextView mTvName;
    private TextView mTvAge;
    private ImageView mIvSex;
    private CircleImageView mCivHead;

    private FragmentPagerAdapter mAdapter;
    /**
     * Page order here must match mTabTitle, since the adapter looks up both by the same position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabs;

    private BaseInfoFragment baseInfo;
    private PastFragment pastHistory;
    private FamilyHistoryFragment family;
    private LifeEnviromentFragment lifeEviroment;


    /**
     * Tab captions, indexed by pager position; four entries for the four fragments.
     */
    private String[] mTabTitle = new String[]{"基本信息", "既往病史", "家族病史", "生活环境"};


    /**
     * Request code used when opening PersonInfoActivity; onActivityResult only handles results
     * that carry it.
     */
    private static final int REQUEST_CODE_UPDATE_PERSONINFO = 0x100C;

    /**
     * 当前的档案记录
     */
    private ArchiveRecord mRecord;

    protected void initComponent() {
        setContentView(R.layout.activity_archive_info);

        mTvTitle = (TextView) findViewById(R.id.text_title);
        mTvName = (TextView) findViewById(R.id.archive_tv_name);
        mTvAge = (TextView) findViewById(R.id.archive_tv_age);
        mIvSex = (ImageView) findViewById(R.id.archive_iv_sex);
        mCivHead = (CircleImageView) findViewById(R.id.archive_iv_headimg);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.consult_tabs);
        mViewPager = (ViewPager) findViewById(R.id.mine_vp_content);
        // With four pages, a limit of 3 keeps every other page alive while one is shown, so all
        // four fragments exist when the record is pushed to them.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void initData() {
        mTvTitle.setText("健康档案");
        PID = getIntent().getStringExtra("PID");
        initFragment();
    }


    /**
     * Builds the four fragments, once each thanks to the null checks, and wires them to the pager
     * and the tab strip.
     */
    private void initFragment() {

        if (baseInfo == null) {
            baseInfo = new BaseInfoFragment();
        }
        if (pastHistory == null) {
            pastHistory = new PastFragment();
        }
        if (family == null) {
            family = new FamilyHistoryFragment();
        }
        if (lifeEviroment == null) {
            lifeEviroment = new LifeEnviromentFragment();
        }


        mFragments.add(baseInfo);
        mFragments.add(pastHistory);
        mFragments.add(family);
        mFragments.add(lifeEviroment);

        // The adapter reads straight from mFragments and mTabTitle, and getCount follows the list
        // size, so every added page needs a matching title or getPageTitle runs past the array.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitle[position];
            }

            @Override
            public Fragment getItem(int position) {

                return mFragments.get(position);
            }
        };

        mViewPager.setAdapter(mAdapter);
        tabs.setViewPager(mViewPager);
        PagerSlidingTabUtil.setTabsValue(this, tabs);


    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back: // 返回
                finishWithData();
                break;
            // Passes the loaded record to the edit screen (null if the fetch has not finished yet)
            // and waits for the result under REQUEST_CODE_UPDATE_PERSONINFO.
            case R.id.archive_ll_person_info: // 此处进入个人，编辑体检信息界面
                intent = new Intent(this, PersonInfoActivity.class)
                        .putExtra("archiverecord", mRecord);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_PERSONINFO);

                break;
        }
    }

    @Override
    protected void registerListener() {

    }

    /**
     * Asks the server for the first page of up to 20 archive records whose PID matches, newest
     * first; the reply arrives in handleMessage under MSG_WHAT_ARCHIVE_PERSONINFO.
     */
    private void requestBaseInfo() {
        showProgressDialog("加载中");
        RequestMessage params = new RequestMessage("healthRecordAdd");
        params.put("subMsgType", "get");
        params.put("pageLimit", 20);
        params.put("pageNum", 1);
        // Filter written as field name and value joined by a bar; for example, PID "123" gives
        // "PID|123".
        params.put("fields", "PID|" + PID);
        params.put("outputFields", "");
        params.put("sortKey", "CreateDate desc");
        params.put("version", 2);

        request(handler, params, MSG_WHAT_ARCHIVE_PERSONINFO);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Dismissed for every message, not only for the fetch reply.
        dismissProgressDialog();
        switch (msg.what) {
            case MSG_WHAT_ARCHIVE_PERSONINFO:
                // An arg1 of 1 marks a successful reply. Any other value leaves the screen as it
                // is and mRecord null, so the next onResume asks again.
                if (msg.arg1 == 1) {
                    String retStr = msg.obj.toString();
                    // Gson needs a TypeToken to keep the element type of the generic list when it
                    // parses the JSON array.
                    Type type = new TypeToken<List<ArchiveRecord>>() {
                    }.getType();
                    List<ArchiveRecord> list = (List<ArchiveRecord>) StringUtil
                            .getJSONObjFromString(retStr, type);
                    if (list != null && list.size() > 0) {
                        // The request sorts by CreateDate descending, so the first element is the
                        // most recently created record.
                        mRecord = list.get(0);
                        if (mRecord != null) {
                            ImageLoaderUtil.displayImage(ArchiveInfoActivity.this, RequestURL.getImgServerURL() + mRecord.getHeadImage(), mCivHead, R.drawable.sign_head_default);
                            mTvName.setText(mRecord.getPName());
                            // Concatenation turns the age into a String before it reaches setText.
                            mTvAge.setText(mRecord.getPAge() + "");
                            if (mRecord.getPSex() != null) {
                                setSex(mRecord.getPSex());
                            }

                            // Each tab fragment receives the same record object.
                            pastHistory.setBean(mRecord);
                            baseInfo.setBean(mRecord);
                            family.setBean(mRecord);
                            lifeEviroment.setBean(mRecord);
                        }
                    }
                }
                break;
        }
        return super.handleMessage(msg);
    }

    protected void onResume() {
        super.onResume();
        // Fetches only while no record is held. onActivityResult runs before onResume, so
        // returning from the edit screen with a record does not reload over the edited data.
        if (mRecord == null) requestBaseInfo();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_PERSONINFO:
                    // The edit screen hands back its record under "recordentity"; a missing extra
                    // keeps the old record.
                    ArchiveRecord med = (ArchiveRecord) data
                            .getSerializableExtra("recordentity");
                    if (med != null) {
                        mRecord = med;
                    }
                    // Image options: exact scaling, memory and disk caching, and the default head
                    // picture while loading, for an empty URI and on failure.
                    DisplayImageOptions dispImgOptions = new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                            .cacheOnDisk(true)// 启用硬盘缓存
                            .showImageOnLoading(R.drawable.sign_head_default)
                            .showImageForEmptyUri(R.drawable.sign_head_default)
                            .showImageOnFail(R.drawable.sign_head_default).build();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The photo is reloaded only when the record names a head image; otherwise the
                    // current picture stays.
                    if (mRecord.getHeadImage() != null
                            && mRecord.getHeadImage().length() > 0) {
                        imageLoader.displayImage(RequestURL.getImgServerURL()
                                + mRecord.getHeadImage(), mCivHead, dispImgOptions);
                    }

                    mTvName.setText(mRecord.getPName());
                    mTvAge.setText(mRecord.getPAge() + "");

                    if (mRecord.getPSex() != null) {
                        setSex(mRecord.getPSex());
                    }


                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Maps the sex code to an icon: "AX01" selects archive_sex_man and "AX02" selects
     * archive_sex_women. An empty value or any other code leaves the icon as it was.
     */
    private void setSex(String sex) {
        if (!TextUtils.isEmpty(sex)) {
            if ("AX01".equals(sex)) {
                mIvSex.setBackgroundResource(R.drawable.archive_sex_man);
            } else if ("AX02".equals(sex)) {
                mIvSex.setBackgroundResource(R.drawable.archive_sex_women);
            }
        }
    }

    /**
     * 正常返回并携带数据的返回结果处理
     */
    private void finishWithData() {
        // With a loaded record, the caller gets RESULT_OK and the record under "recordentity";
        // before any record loads, it gets RESULT_CANCELED.
        if (mRecord != null) {
            Intent intent = new Intent();
            intent.putExtra("recordentity", mRecord);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }


    /**
     * The back key goes through finishWithData, so the result is set before the default back
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithData();
        }
        return super.onKeyDown(keyCode, event);
    }


}
