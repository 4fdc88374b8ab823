/*
 * Builds a share board in a PopupWindow and sends prepared content to WeChat friends or WeChat
 * Moments through the Umeng social SDK. Callers first store the title, text, type, target URL and
 * image with setShareContent, and may set popup size, title and divider options. They then call
 * openSharePopupWindow, which obtains the Umeng service, builds the popup and its layout once, and
 * returns the window for the caller to show. Tapping a platform row fills that platform's content
 * object from the stored fields, registers the WeChat handler on first use, posts with directShare
 * and dismisses the popup. Fields, handlers and content objects live on the instance and are
 * reused across taps.
 */
package com.gc.app.jsk.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

    //微信分享工具 Start
    UMSocialService mController;
    String appId = "YOUR_WECHAT_APP_ID";
    String appSecret = "YOUR_WECHAT_APP_SECRET";
    // 分享标题
    String shareTitle = "";
    // 微信分享 图文内容
    String shareContent = "";
    // 分享类型，"video" 表示视频分享
    String shareType = "";
    // 微信分享图文或者视频 url
    String targetURL = "";

    String imageURL = "";
    /**
     * Copy of imageURL taken each time openSharePopupWindow runs. Image shares use this copy,
     * while the empty-image checks read imageURL itself.
     */
    String preImageURL = "";
    /**
     * Created on the first video share from the target URL at that moment. Later video shares
     * update its media URL, thumbnail and title.
     */
    UMVideo umVideo = null;

    UMWXHandler wxHandler;
    UMWXHandler wxCircleHandler;
    WeiXinShareContent weixinContent;
    CircleShareContent circleContent;

    PopupWindow sharePopupWindow;
    View view;

    Context mContext;

    /**
     * The sizes are read only when the popup is first built. A positive value is used as given in
     * pixels; 0 selects MATCH_PARENT width or WRAP_CONTENT height.
     */
    int popupwindowWidth;
    int popupwindowHeight;
    String title;
    boolean dividerGone;
    boolean hideCircleTitle;

    public ShareUtil(Context context) {
        mContext = context;
    }

    /**
     * 设置分享的内容
     *
     * @param title
     * @param content
     * @param type
     * @param target     跳转的URL 设置type = "video" 此处传入为视频URL
     * @param image_name 分享图片的地址
     */
    public void setShareContent(String title, String content, String type, String target, String image_name) {
        // Only stores the values, which are read when the user taps a platform. Calling this again
        // before a tap therefore changes what is shared, even while the popup is open.
        shareTitle = title;
        shareContent = content;
        shareType = type;
        targetURL = target;
        imageURL = image_name;
    }

    /**
     * 添加要分享的平台 微信
     */
    public PopupWindow openSharePopupWindow() {
        // The Umeng service is looked up once per instance under the descriptor "com.umeng.share"
        // and reused for every share.
        if (mController == null) {
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        }
        // 添加微信平台
        initSharePlatform();
        // The window is returned but not shown, so the caller must display it through the
        // PopupWindow show methods.
        return sharePopupWindow;
    }

    /**
     * 设置分享Popupwindow的宽
     *
     * @param width
     */
    public void setPopupwindowWidth(int width) {
        popupwindowWidth = width;
    }

    /**
     * 设置分享Popupwindow的高
     *
     * @param height
     */
    public void setPopupwindowHeight(int height) {
        popupwindowHeight = height;
    }

    /**
     * 设置分享Popupwindow的标题
     *
     * @param popupWindowTitle
     */
    public void setSharePopupWindowTitle(String popupWindowTitle) {
        title = popupWindowTitle;
    }

    /**
     * 是否隐藏分割线
     *
     * @param isdividerGone
     */
    public void setdividerGone(boolean isdividerGone) {
        dividerGone = isdividerGone;
    }

    /**
     * 分享到朋友圈时是否用分享内容代替标题
     *
     * @param ishideCircleTitle
     */
    public void sethideCircleTitle(boolean ishideCircleTitle) {
        hideCircleTitle = ishideCircleTitle;
    }

    /**
     * 初始化Popupwindow
     */
    private void initSharePlatform() {
        if (sharePopupWindow == null) {
            // Example: width 300 and height 0 give a 300-pixel-wide window with WRAP_CONTENT
            // height. Negative values, or both 0, fall to the last branch, MATCH_PARENT by
            // WRAP_CONTENT. Size setters called after this first build have no effect.
            if (popupwindowWidth > 0 && popupwindowHeight > 0) {
                sharePopupWindow = new PopupWindow(popupwindowWidth, popupwindowHeight);
            } else if (popupwindowWidth > 0 && popupwindowHeight == 0) {
                sharePopupWindow = new PopupWindow(popupwindowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (popupwindowWidth == 0 && popupwindowHeight > 0) {
                sharePopupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, popupwindowHeight);
            } else {
                sharePopupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            //点击外部popueWindow消失
            sharePopupWindow.setFocusable(true);
            sharePopupWindow.setOutsideTouchable(true);
            //响应返回按键
            sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Runs on every open, so the captured image is the one set most recently before opening.
        preImageURL = imageURL;
        // The layout is inflated and wired only once. The title and divider settings take effect
        // only if they are set before the first openSharePopupWindow call.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.socialize_shareboard, null);
            view.findViewById(R.id.rl_weixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // shareToWEIXIN places the friend content on mController before directShare
                    // posts to WeChat. Both listener callbacks are empty, so the outcome is not
                    // reported back.
                    shareToWEIXIN();
                    mController.directShare(mContext, SHARE_MEDIA.WEIXIN,
                            new SocializeListeners.SnsPostListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                }
                            });
                    // The popup closes right after the share starts, without waiting for the
                    // listener.
                    sharePopupWindow.dismiss();
                }
            });
            view.findViewById(R.id.rl_weixin_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same sequence as the friend row, but with the Moments content and
                    // SHARE_MEDIA.WEIXIN_CIRCLE.
                    shareToWEIXINCIRCLE();
                    mController.directShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
                            new SocializeListeners.SnsPostListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                }
                            });
                    sharePopupWindow.dismiss();
                }
            });

            // A null or empty title leaves the title view at its layout default.
            if (!TextUtils.isEmpty(title)) {
                TextView tv = (TextView) view.findViewById(R.id.share_title);
                tv.setVisibility(View.VISIBLE);
                tv.setText(title);
            }
            if (dividerGone) {
                view.findViewById(R.id.share_divider).setVisibility(View.GONE);
            }
            sharePopupWindow.setContentView(view);
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWEIXIN() {
        // 添加微信平台
        if (wxHandler == null) {
            // The handler is built from the appId and appSecret fields and registered with the SDK
            // only on the first friend share.
            wxHandler = new UMWXHandler(mContext, appId, appSecret);
            wxHandler.addToSocialSDK();
        }

        if (weixinContent == null) {
            // 微信好友分享内容
            weixinContent = new WeiXinShareContent();
        }

        // shareType must equal "video" exactly. Any other value, including null or "", takes the
        // image-and-link branch.
        if ("video".equals(shareType)) {
            setShareVideo();
            // 设置视频分享内容
            weixinContent.setShareMedia(umVideo);
        } else {
            // Without an image URL, the bundled sign_logo drawable is used as the picture.
            if (TextUtils.isEmpty(imageURL)) {
                weixinContent.setShareImage(new UMImage(mContext, R.drawable.sign_logo));
            } else {
                // - 设置分享图片
                weixinContent.setShareImage(new UMImage(mContext, preImageURL));
            }
            // - 设置跳转的web界面地址
            weixinContent.setTargetUrl(targetURL);
            //- 设置分享的标题
            weixinContent.setTitle(shareTitle);
        }
        // The text is set in both branches, so a video share still carries shareContent.
        weixinContent.setShareContent(shareContent);
        mController.setShareMedia(weixinContent);
    }

    /**
     * 分享到朋友圈 wxCircleHandler
     */
    private void shareToWEIXINCIRCLE() {
        // 添加微信平台
        if (wxCircleHandler == null) {
            wxCircleHandler = new UMWXHandler(mContext, appId, appSecret);
            // setToCircle(true) makes this second handler target Moments instead of friends.
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
        }

        if (circleContent == null) {
            // 支持微信朋友圈
            circleContent = new CircleShareContent();
        }

        if ("video".equals(shareType)) {
            setShareVideo();
            // 设置视频分享内容
            circleContent.setShareMedia(umVideo);
        } else {
            if (TextUtils.isEmpty(imageURL)) {
                circleContent.setShareImage(new UMImage(mContext, R.drawable.sign_logo));
            } else {
                // - 设置分享图片
                circleContent.setShareImage(new UMImage(mContext, preImageURL));
            }
            // - 设置跳转的web界面地址
            circleContent.setTargetUrl(targetURL);
            // Each whitespace run becomes three spaces, so "Hello\n world" turns into "Hello
            // world". The result is written back into shareContent, which means later friend
            // shares also use the rewritten text.
            if (hideCircleTitle) {
                shareContent = shareContent.replaceAll("\\s+", "   ");
                circleContent.setTitle(shareContent);
            } else {
                //- 设置分享的标题
                circleContent.setTitle(shareTitle);
            }
        }
        circleContent.setShareContent(shareContent);
        mController.setShareMedia(circleContent);
    }

    /**
     * 设置分享视频的参数
     */
    private void setShareVideo() {
        if (umVideo == null) {
            umVideo = new UMVideo(targetURL);
        }
        // 视频缩略图
        if (TextUtils.isEmpty(imageURL)) {
            umVideo.setThumb(new UMImage(mContext, R.drawable.sign_logo));
        } else {
            umVideo.setThumb(imageURL);
        }
        // 视频地址
        umVideo.setMediaUrl(targetURL);
        // 视频标题
        umVideo.setTitle(shareTitle);
    }
}
