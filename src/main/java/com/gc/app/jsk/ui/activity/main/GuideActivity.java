/*
 * Shows four full-screen guide images in a ViewPager over a row of dots, with a highlighted dot
 * that slides to the selected page. Reaching the last page reveals the start button after a short
 * delay, and leaving it hides the button again. If the network is up and an account is saved, it
 * also sends the same checkLoginStatus request as AppLauncher. That reply decides whether the
 * start button opens MainActivity or LoginActivity. The first-run flag is cleared as soon as data
 * is set up.
 */
package com.gc.app.jsk.ui.activity.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gc.app.common.util.NetWorkUtil;
import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.gc.app.jsk.ui.activity.login.LoginActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.xmpp.manager.XMPPConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class GuideActivity extends BaseActivity implements Handler.Callback {

    private ViewPager pager;
    private LinearLayout dotContain;
    private ImageView start;
    private ImageView curDot;
    /**
     * Width of curDot in pixels, one dot slot; it stays 0 until the first pre-draw pass measures
     * it.
     */
    private int offset;
    private int padding;
    private List<View> guides = new ArrayList<View>();
    private static final int MSG_WHAT_CHECK_LOGIN_STATUS = 4501;
    /**
     * Message codes for the local handler below, which shows or hides the start button.
     */
    private static final int TO_THE_END = 0x00;
    private static final int LEAVE_FROM_END = 0x01;
    private int[] ids = new int[] { R.drawable.guide_1, R.drawable.guide_2,
            R.drawable.guide_3, R.drawable.guide_4 };

    /**
     * Index of the page whose dot the cursor currently covers. moveCursorTo reads it as its start
     * point before onPageSelected updates it.
     */
    private int curPos = 0;

    LocalSetting localSetting = null;
    /**
     * Set by handleMessage when a checkLoginStatus reply arrives with arg1 of 1; read when the
     * start button is tapped.
     */
    private boolean mIsLoginSucccess;
    GuidePagerAdapter adapter;

    /**
     * This field's Handler only toggles the start button; the login request is sent through
     * super.handler instead.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TO_THE_END:
                    start.setVisibility(View.VISIBLE);
                    break;
                case LEAVE_FROM_END:
                    start.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_guide);
        dotContain = (LinearLayout) findViewById(R.id.dot_contain);
        pager = (ViewPager) findViewById(R.id.contentPager);
        curDot = (ImageView) findViewById(R.id.cur_dot);
        padding = getResources().getDimensionPixelOffset(R.dimen.padding_5dp);
        curDot.setPadding(padding, 0, padding, 0);
        start = (ImageView) findViewById(R.id.open);
        localSetting = LocalSetting.getInstance();
    }

    @Override
    protected void initData() {
        mIsLoginSucccess = false;
        // Cleared up front, so AppLauncher's isFirst check sends later launches to LoginActivity
        // or MainActivity rather than back here.
        localSetting.saveIsFirst(false);
        init();
        checkLoginStatus();
    }

    private void init() {
        initDot();
        guides.clear();
        ImageView iv;
        // One full-screen image per entry in ids; the adapter pages through this list.
        for (int i = 0; i < ids.length; i++) {
            iv = buildImageView(ids[i]);
            guides.add(iv);
        }
        curDot.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Refreshed on every pre-draw; returning true lets the draw go ahead.
                        offset = curDot.getWidth();
                        return true;
                    }
                });
        adapter = new GuidePagerAdapter(guides);
        pager.setAdapter(adapter);
        pager.clearAnimation();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getCount equals ids.length, so the modulo leaves position unchanged and pos
                // stays within 0 to 3.
                int pos = position % ids.length;
                moveCursorTo(pos);
                // Trace with four pages: selecting page 3 shows the button after 500 ms. Going
                // from 3 to 2 hides it after 100 ms, because curPos is still 3 here. Moves among
                // 0, 1 and 2 send nothing.
                if (pos == ids.length - 1) {
                    handler.sendEmptyMessageDelayed(TO_THE_END, 500);
                } else if (curPos == ids.length - 1) {
                    handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
                }
                // Updated only after moveCursorTo and the end check, since both need the previous
                // page.
                curPos = pos;
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open:
                Intent intent;
                // The user can tap start before the login reply arrives; in that case
                // LoginActivity is opened.
                if (mIsLoginSucccess) {// 登陆成功
                    intent = new Intent(GuideActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    intent = new Intent(GuideActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finishActivity();
                break;
        }
    }

    @Override
    protected void registerListener() {
    }

    private ImageView buildImageView(int id) {
        ImageView iv = new ImageView(GuideActivity.this);
        iv.setImageResource(id);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    private boolean initDot() {
        boolean result = false;
        if (ids.length > 0) {
            ImageView dotView;
            for (int i = 0; i < ids.length; i++) {
                dotView = new ImageView(GuideActivity.this);
                // Each dot gets layout weight 1, so the dots share the row's width equally.
                dotView.setImageResource(R.drawable.dot1_w);
                dotView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                dotView.setPadding(padding, 0, padding, 0);
                dotContain.addView(dotView);
            }
            // The first dot is hidden because curDot starts over it, at translation 0.
            dotContain.getChildAt(0).setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    private void moveCursorTo(final int position) {
        AnimationSet animationSet = new AnimationSet(true);
        // Slides from curPos slots to position slots. For example, with offset 30 px, going from
        // page 1 to page 3 moves from x 30 to x 90 over 300 ms. Fill-after keeps the cursor at the
        // end point.
        TranslateAnimation tAnim = new TranslateAnimation(offset * curPos,
                offset * position, 0, 0);
        animationSet.addAnimation(tAnim);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        curDot.startAnimation(animationSet);
        // All dots are shown again, and the one at the target is hidden when the slide ends, so
        // that slot shows only the cursor once it arrives.
        for (int i = 0; i < dotContain.getChildCount(); i++) {
            dotContain.getChildAt(i).setVisibility(View.VISIBLE);
        }
        tAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dotContain.getChildAt(position).setVisibility(View.INVISIBLE);

            }

        });
    }

    private void checkLoginStatus() {
        // 自动登录逻辑
        UserInfo userInfo = localSetting.getUserInfo();
        String loginName = localSetting.getUserAccount();
        // Without network or a saved account no request is sent, so mIsLoginSucccess stays false
        // and start leads to LoginActivity.
        if (NetWorkUtil.isNetworkAvailable(this) && userInfo != null && loginName != null
                && loginName.length() > 0) {
            JskRequestURL.getInstance().initName(getApplicationContext(), loginName);
            RequestMessage params = new RequestMessage("checkLoginStatus");
            // Posted to the base class's handler, not this class's handler field; the reply code
            // matches the MSG_WHAT_CHECK_LOGIN_STATUS case in handleMessage.
            JsonRunnable runnable = new JsonRunnable(super.handler, JskRequestURL.getUserServerURL(),
                    params,
                    userInfo.access_token, MSG_WHAT_CHECK_LOGIN_STATUS);
            ThreadPoolUtils.execute(runnable);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_CHECK_LOGIN_STATUS) {
            // Any other arg1 leaves mIsLoginSucccess false.
            if (msg.arg1 == 1) {
                UserInfo userInfo = (UserInfo) StringUtil.getJSONObjFromString(msg.obj.toString(),
                        UserInfo.class);
                // A non-empty, parsable body replaces the stored UserInfo, keeping its token and
                // session fields and stamping lastAccessTime with now. The IM login and the
                // success flag below follow whenever arg1 is 1, whether or not the body parsed.
                if (!TextUtils.isEmpty(msg.obj.toString()) &&
                        userInfo != null) {
                    UserInfo localUserInfo = localSetting.getUserInfo();
                    userInfo.access_token = localUserInfo.access_token;
                    userInfo.lastAccessTime = System.currentTimeMillis();
                    userInfo.expires_in = localUserInfo.expires_in;
                    userInfo.loggedInAt = localUserInfo.loggedInAt;
                    userInfo.sid = localUserInfo.sid;
                    userInfo.time = localUserInfo.time;
                    localSetting.saveUserInfo(userInfo);
                    DBManager.updateUserDB(this, userInfo);
                }

                // The IM login runs on the pool thread, and a failure is only logged.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            XMPPConnectionManager.getInstance().login();
                            Log.i("JSK——IM", "登录成功");
                        } catch (XMPPException e) {
                            Log.w("JSK——IM", "登录失败" ,e);
                        }
                    }
                });
                mIsLoginSucccess = true;
            }
        }
        // Every message is reported as handled, whatever its what code.
        return true;
    }


    class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Views come straight from the guides list, with position reduced modulo its size, so the
         * same four ImageViews are added and removed rather than recreated.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container)
                    .removeView(views.get(position % views.size()));
        }

        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(views.get(position
                    % views.size()), 0);
            // The page key is the view itself, which is why isViewFromObject compares by identity.
            return views.get(position % views.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Empty, so no saved pager state is restored.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

    }
}
