/*
 * Checks the server for a newer app build, decides whether the installed version is behind the
 * offered or the required version, and shows an update dialog that downloads, verifies and
 * installs the APK. checkUpdate sends the device info as a "misc"/"checkVersion" request. Its
 * success callback builds an instance that stores the reply in the static versionInfo, which
 * upgradeRequired, hasNewVersion and isValidateApk then read. The static checking flag keeps a
 * second dialog from opening while one is showing. Downloads go to a "version" folder under the
 * app base directory, and installing hands the file to the package installer before killing the
 * current process.
 */
package com.gc.app.jsk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gc.app.common.app.ApplicationBase;
import com.gc.app.common.util.DialogUtil;
import com.gc.app.common.util.GetDeviceInfoUtil;
import com.gc.app.common.util.IOUtil;
import com.gc.app.common.util.PrefUtility;
import com.gc.app.common.util.ThreadPoolUtils;
import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.entity.VersionInfo;
import com.gc.app.jsk.http.JskRequestURL;
import com.gc.app.jsk.http.JsonAjaxService;
import com.gc.app.jsk.http.JsonRunnable;
import com.gc.app.jsk.http.RequestURL;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpdateVersion {

    /**
     * Shared by all instances: set by the two-argument constructor and read by the check and
     * validation methods, so the latest reply replaces any earlier one.
     */
    private static VersionInfo versionInfo = null;

    private Context context;

    public UpdateVersion(Context c) {
        this.context = c;
    }

    /**
     * Overwrites the static versionInfo, so getVersionInfo and every other instance see this reply
     * from here on.
     */
    public UpdateVersion(Context c, VersionInfo versionInfo) {
        this.context = c;
        UpdateVersion.versionInfo = versionInfo;
    }

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Sends the same version-check request as checkUpdate, but on a pool thread through
     * JsonRunnable; the result goes to the caller's handler under msgWhat and no dialog is shown.
     */
    public static void checkVersion(final Activity context, final Handler myHandler,
                                    final int msgWhat) {
        RequestMessage reqMsg = new RequestMessage("misc");
        reqMsg.setSubMsgType("checkVersion");

        String deviceInfo = GetDeviceInfoUtil.getDeviceInfo(context);

        // The device description arrives as a JSON string; parsing it into a Map sends it as a
        // nested object rather than as an escaped string.
        reqMsg.put("device", new Gson().fromJson(deviceInfo, Map.class));

        JsonRunnable json = new JsonRunnable(myHandler, RequestURL.getUserServerURL() + "?state=misc", reqMsg,
                "", msgWhat);
        ThreadPoolUtils.execute(json);

    }

    /**
     * With showToast false the check stays silent on errors and when already up to date; with
     * true, each outcome is reported to the user.
     */
    public static void checkUpdate(final Context context, final boolean showToast) {
        RequestMessage reqMsg = new RequestMessage("misc");
        reqMsg.setSubMsgType("checkVersion");

        String deviceInfo = GetDeviceInfoUtil.getDeviceInfo(context);
        reqMsg.put("device", new Gson().fromJson(deviceInfo, Map.class));

        JsonAjaxService.CallBack<VersionInfo> callback = new JsonAjaxService.CallBack<VersionInfo>() {
            @Override
            public void onError(Throwable t, String strResult) {
                if (showToast) {
                    Toast.makeText(context, "检测新版本时错误！\n" + strResult, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(VersionInfo verInfo) {
                // A successful call that yields no VersionInfo is reported the same way as an
                // error.
                if (verInfo == null) {
                    if (showToast) {
                        Toast.makeText(context, "检测新版本时错误！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UpdateVersion updateUtil = new UpdateVersion(context, verInfo);
                    updateUtil.showUpgradeDialogAsNeed(showToast);
                }
            }
        };
        JsonAjaxService<VersionInfo> service = new JsonAjaxService<VersionInfo>();
        service.request(context, reqMsg, VersionInfo.class, false, showToast, callback);
    }


    /**
     * The required case is tested first, so a build below requiredVersion gets the non-cancellable
     * dialog even though hasNewVersion would also be true. Being up to date also deletes leftover
     * APKs from earlier downloads.
     */
    public void showUpgradeDialogAsNeed(boolean showToast) {
        if (upgradeRequired()) {
            String title = "有重大升级版本，请立即更新！";
            String remark = versionInfo.getRemark();
            // Naming the file after the offered version lets downLoadApk reuse an already
            // downloaded, still valid file for that same version.
            String fileName = "temp_jsk-" + versionInfo.getVersion() + ".apk";
            showUpgradeDialog(title, remark, versionInfo.getDownload(), fileName, true);
        } else if (hasNewVersion()) {
            String title = "有新版本啦！去更新一下吧？";
            String remark = versionInfo.getRemark();
            String fileName = "temp_jsk-" + versionInfo.getVersion() + ".apk";
            showUpgradeDialog(title, remark, versionInfo.getDownload(), fileName, false);
        } else {
            ToastUtil.show(context, "您当前已是最新版本", showToast);
            clearDownloads();
        }
    }

    /**
     * Set when a dialog opens and reset on dismiss and by both buttons, so repeated checks cannot
     * stack dialogs.
     */
    private static boolean checking = false;

    public void showUpgradeDialog(String title, String msg, final String url,
                                  final String tempFileName, boolean required) {

        if (checking) {
            return;
        }

        checking = true;

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A required update cannot be cancelled with Back, and its left button is hidden below,
        // leaving download as the only choice.
        dialog.setCancelable(!required);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                checking = false;
            }
        });
        // The dialog is shown before its window gets the custom layout, because AlertDialog
        // installs its own content when it is first shown and would replace a layout set earlier.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update);

        final Button leftBtn = (Button) window.findViewById(R.id.btn_dialog_update_left);
        final Button rightBtn = (Button) window.findViewById(R.id.btn_dialog_update_right);

        TextView tvMessage = (TextView) window.findViewById(R.id.tv_dialog_update_message);
        // Without a remark the layout's own message text stays in place.
        if (msg != null && msg.length() > 0) {
            tvMessage.setText(msg);
        }

        final String downloadUrl;
        // A path starting with "/" is relative to the interface server, so "/apk/x.apk" becomes
        // the server URL followed by "/apk/x.apk"; anything else is used as a full URL.
        if (url.startsWith("/")) {
            downloadUrl = JskRequestURL.getInterfaceServerURL() + url;
        } else {
            downloadUrl = url;
        }

        if (required) {
            leftBtn.setVisibility(View.GONE);
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                checking = false;
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("version", "下载更新 apk: " + downloadUrl);
                // The finally block resets checking even if starting the download throws.
                try {
                    downLoadApk(downloadUrl, tempFileName);
                } finally {
                    checking = false;
                }
            }
        });
    }

    /**
     * Deletes only plain files ending in ".apk" in the version folder; nothing happens when
     * external storage is not mounted or the folder does not exist.
     */
    public static void clearDownloads() {
        String state = Environment.getExternalStorageState();

        //判断是否插入SD卡
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File verDir = new File(ApplicationBase.getBaseDir() + "version");

            if (verDir.exists()) {

                File[] files = verDir.listFiles();

                for (File f : files) {
                    if (f.isFile() && f.getName().endsWith(".apk")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * 是否有重大升级版本
     */
    public boolean upgradeRequired() {
        if (versionInfo == null) {
            return false;
        }
        if (versionInfo.getRequiredVersion() == null) {
            return false;
        }
        // True only when the installed versionName sorts below requiredVersion; installed "2.1"
        // against required "2.3" gives -1.
        return compareVersion(getVersionName(), versionInfo.getRequiredVersion()) < 0;
    }

    /**
     * 是否有新版本
     */
    public boolean hasNewVersion() {

        // 是否有重大升级版本
        if (upgradeRequired()) {
            return true;
        }

        if (versionInfo == null) {
            return false;
        }

        if (versionInfo.getVersion() == null) {
            return false;
        }
        // Same comparison against the offered version; without one, nothing counts as new unless
        // an upgrade is required.
        return compareVersion(getVersionName(), versionInfo.getVersion()) < 0;
    }

    /**
     * Compares dotted versions segment by segment, padding the shorter with "0", so "1.2" equals
     * "1.2.0" and "1.10" is above "1.9". Segments that both parse as numbers compare numerically;
     * otherwise both compare as text ignoring case, so "1.2b" against "1.2a" is positive. The
     * first nonzero result is returned, and for text it can be any magnitude, so callers test only
     * its sign.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                long m = Long.parseLong(p);
                long n = Long.parseLong(q);
                c = m < n ? -1 : (m == n ? 0 : 1);
            } catch (NumberFormatException e) {
                c = p.compareToIgnoreCase(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns -1 when the package info cannot be found.
     */
    public int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the lookup fails; compareVersion then compares "" as text,
     * which sorts below any non-empty segment, so any offered version counts as newer.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * A file is valid only if it exists, is non-empty, and either its MD5 digest matches the
     * server's ignoring case or, with no server digest, the release time is positive and earlier
     * than the file's last-modified time. Any exception while hashing yields false.
     */
    public boolean isValidateApk(File f) {
        if (f != null && f.exists() && f.length() > 0) {
            if (UpdateVersion.versionInfo.MD5 != null
                    && UpdateVersion.versionInfo.MD5.length() > 0) {
                try {
                    String md5 = SecurityUtil.getFileMD5Digest(f.getAbsolutePath());
                    return md5.equalsIgnoreCase(UpdateVersion.versionInfo.MD5);
                } catch (Exception e) {
                }
            } else {

                // UpdateVersion.versionInfo.MD5 不存在，使用发布时间和文件修改最后时间进行效验
                UpdateVersion.versionInfo.setReleaseTime(UpdateVersion.versionInfo.getReleaseTime());

                if (UpdateVersion.versionInfo.getReleaseTime() > 0
                        && UpdateVersion.versionInfo.getReleaseTime() < f.lastModified()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 下载新版本
     */
    private void downLoadApk(String url, String fileName) {

        File file;

        // A null or empty name falls back to a fixed default file name.
        if (fileName == null || fileName.length() == 0) {
            fileName = "temp_jsk.apk";
        }

        String state = Environment.getExternalStorageState();

        //判断是否插入SD卡
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // With storage mounted the file goes into the version folder, which is created first;
            // otherwise only the bare relative name is used.
            file = new File(ApplicationBase.getBaseDir() + "version", fileName);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } else {
            file = new File(fileName);
        }

        // A valid earlier download is installed straight away; otherwise old APKs are cleared and
        // the file is fetched again.
        if (isValidateApk(file)) {
            installApk(file);
            return;
        }

        // 删除旧的下载文件
        clearDownloads();

        ProgressDialog progressdialog = DialogUtil.getCustomerProgressBarDialog(
                context, "正在下载新版本");

        AQuery aQuery = new AQuery(context);
        // AQuery shows the progress dialog while it downloads url into file, then calls back with
        // the HTTP status and the file.
        aQuery.progress(progressdialog).download(url, file, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File file, AjaxStatus status) {
                // Only HTTP 200 with a file counts as success; any other result reports failure
                // and, except on test devices, deletes the downloaded APKs.
                if (status.getCode() == 200 && file != null) {
                    // 校验前稍等片刻
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                    }
                    // The fresh download goes through the same validity check as a reused file
                    // before it is installed.
                    if (isValidateApk(file)) {
                        installApk(file);
                    } else {
                        ToastUtil.show(context, "下载新版本失败：MD5 码不符！");
                    }
                } else {

                    ToastUtil.show(context, "下载新版本失败！");
                    if (!PrefUtility.isTestDevice()) {
                        clearDownloads();
                    }
                }
            }
        });
    }

    /**
     * 下载新版本
     */
    private void downLoadApk_old(final String url) {
        final ProgressDialog pd;    //进度条对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载新版本");
        pd.show();

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    File file = getFileFromServer(url, pd);
                    if (file == null) {
                        BaseTool.showToast(context, "更新新版本失败");
                    } else {
                        // 安装前稍等片刻
                        Thread.sleep(3000);
                        installApk(file);
                    }
                } catch (Exception e) {
                    BaseTool.showToast(context, "下载新版本失败");
                }
                pd.dismiss(); //结束掉进度条对话框
                Looper.loop();
            }
        });
    }

    private File getFileFromServer(String path,
                                   ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            BufferedInputStream is = null;
            FileOutputStream fos = null;
            File file = null;

            // 保存文件
            String dir = ApplicationBase.getBaseDir() + "version";

            Log.w("version", dir);

            try {
                is = new BufferedInputStream(conn.getInputStream());

                File versionsPath = new File(dir);
                if (!versionsPath.exists()) {
                    versionsPath.mkdirs();
                }

                file = new File(versionsPath, "update.apk");
                if (!file.exists()) {
                    file.createNewFile();
                }

                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } catch (IOException e) {
                Log.e("IOException", "exception in createNewFile() method");
                file = null;
            } finally {
                IOUtil.closeQuietly(is);
                IOUtil.closeQuietly(fos);
            }

            return file;
        }
        return null;
    }

    /**
     * 安装新版本
     */
    protected void installApk(File file) {

        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");

        // The installer is started and both settings are stored before the process is killed,
        // since nothing after killProcess runs; the settings make the guide and the main page tip
        // view show again after the upgrade.
        context.startActivity(intent);
        LocalSetting.getInstance().setIsNeedGuide(true);//版本升级后，需要重新引导
        LocalSetting.getInstance().setIsNeedTipView(true);//版本升级后，主页需要重新显示
        android.os.Process.killProcess(android.os.Process.myPid());//结束掉当前的进程
    }

}
