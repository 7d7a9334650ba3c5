/*
 * Runs the in-app upgrade as a chain of steps, each starting the next. checkUpdate hands
 * checkHandler to VersionServer; a usable answer opens a confirm dialog. Confirming opens a
 * progress dialog and starts downloadApk on the shared thread pool, and a finished download goes
 * to installApk. The worker thread touches the UI only by posting to mainHandler, and it shares
 * cancelUpdate and apkFile with the main thread.
 */
package com.veltania.barandroid.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.ApkInfo;
import com.veltania.barandroid.server.VersionServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：服务器上的版本比当前新时提示更新，确认后下载安装包（显示进度）并安装
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    /**
     * Private action used only as the result target of the install session; the receiver in
     * installApk listens for exactly this action.
     */
    private static final String ACTION_INSTALL = "com.veltania.barandroid.UPGRADE_INSTALL";

    private Context mContext;

    /**
     * Set in checkHandler and read later for the dialog text and the download path, so it is
     * always set before showNoticeDialog runs.
     */
    private ApkInfo apkInfo;

    private AlertDialog noticeDialog;// 更新提示

    private AlertDialog downloadDialog;// 下载进度

    private ProgressBar mProgress;

    /**
     * Always update.apk in the chosen files directory; a new download truncates and overwrites it.
     */
    private File apkFile;// 下载的安装包

    /**
     * Written by the cancel button on the main thread and read by the download loop on a worker
     * thread; volatile makes the change visible to the loop on its next pass.
     */
    private volatile boolean cancelUpdate = false;// 是否取消下载

    /**
     * Bound to the main looper, so posted progress and completion steps run where views may be
     * touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpgradeManager(Context context) {
        this.mContext = context;
    }

    /**
     * 检查更新，有新版本时提示；已是最新版本或请求失败时不提示
     */
    public void checkUpdate() {
        new VersionServer().checkUpgrade(checkHandler, mContext);
    }

    private Handler checkHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // 0：有新版本，obj 为 ApkInfo；1：已是最新版本；其他：请求或解析失败
            if (msg.what == 0 && msg.obj instanceof ApkInfo) {
                apkInfo = (ApkInfo) msg.obj;
                // No prompt is shown when the answer has no file path, since there would be
                // nothing to download.
                if (apkInfo.isOk() && !TextUtils.isEmpty(apkInfo.getFile())) {
                    showNoticeDialog();
                }
            } else {
                Log.i(TAG, "no update, what=" + msg.what);
            }
        }
    };

    /**
     * 更新提示框
     */
    private void showNoticeDialog() {
        // A dialog cannot be shown on a finishing activity, so the prompt is skipped.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // 标题：发现新版本；内容：新版本号和服务器的说明
        StringBuilder info = new StringBuilder();
        info.append(mContext.getString(R.string.lm_version)).append("：");
        // Uses the version name when present and falls back to the code; an empty name with code
        // 12 shows the label followed by 12.
        if (!TextUtils.isEmpty(apkInfo.getApk().getVersionName())) {
            info.append(apkInfo.getApk().getVersionName());
        } else {
            info.append(apkInfo.getApk().getVersionCode());
        }
        if (!TextUtils.isEmpty(apkInfo.getMessage())) {
            info.append("\n").append(apkInfo.getMessage());
        }
        // noticeDialog is read inside the listeners, which run only after this assignment.
        // Confirming goes on to the download, and the second button just closes the prompt.
        noticeDialog = Dialogutil.confirm(mContext, mContext.getString(R.string.diolog_title),
                info.toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        showDownloadDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                    }
                });
    }

    /**
     * 下载进度框，可取消下载
     */
    private void showDownloadDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
        downloadDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.alert_updating)
                .setView(view)
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This only requests a stop: the loop ends at its next check, and the
                        // main-thread completion step deletes the partial file.
                        cancelUpdate = true;
                    }
                })
                .setCancelable(false)
                .create();
        // Shown before the download starts, so mProgress is on screen when the first progress post
        // arrives.
        downloadDialog.show();
        downloadApk();
    }

    /**
     * 后台下载安装包。file 可以是完整地址，也可以是服务器上的路径
     */
    private void downloadApk() {
        // Reset first, so a cancel left over from an earlier attempt does not stop this one at
        // once.
        cancelUpdate = false;
        // getExternalFilesDir returns null when shared storage is unavailable; internal files are
        // used then.
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        apkFile = new File(dir, "update.apk");
        final String server = "http://" + LoginSetInfoUtil.getIp(mContext) + ":"
                + LoginSetInfoUtil.getPort(mContext) + "/";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                HttpURLConnection conn = null;
                try {
                    // Resolving against the server root covers both forms of the file field: a
                    // relative path is appended to the root, and a full http address replaces it.
                    URL url = new URL(new URL(server), apkInfo.getFile());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Any status other than 200 becomes an exception, so it follows the same
                    // failure path as a network error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when no length is sent; progress then stays hidden, but the
                    // download still runs to the end.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    OutputStream fos = new FileOutputStream(apkFile);
                    try {
                        byte[] buf = new byte[4096];
                        int count = 0;
                        int numread;
                        // The cancel flag is tested before every read, so a cancel stops the loop
                        // within one more chunk.
                        while (!cancelUpdate && (numread = is.read(buf)) != -1) {
                            fos.write(buf, 0, numread);
                            count += numread;
                            if (length > 0) {
                                // Multiplying as long avoids int overflow once count passes about
                                // 21 MB; 1,500,000 of 3,000,000 bytes gives 50.
                                showProgress((int) (count * 100L / length));
                            }
                        }
                        // Reaching the end of the stream counts as success; a loop ended by a
                        // cancel does not.
                        done = !cancelUpdate;
                    } finally {
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "下载安装包出错了", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final boolean success = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a cancel the cancel button has already closed the progress dialog, so
                        // only the partial file is removed.
                        if (cancelUpdate) {// 取消下载
                            apkFile.delete();
                            return;
                        }
                        // Failure covers a non-200 status, network errors and write errors alike,
                        // and each of them deletes the file.
                        downloadDialog.dismiss();
                        if (success) {
                            installApk();
                        } else {
                            apkFile.delete();
                            ToastUtil.toastCenter(mContext, mContext.getString(R.string.check_network_connection));
                        }
                    }
                });
            }
        });
    }

    private void showProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(progress);
            }
        });
    }

    /**
     * 安装下载的安装包。7.0 起不能把 file:// 地址交给其他应用，改由 PackageInstaller 安装
     */
    private void installApk() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // Needed because mContext is not required to be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }
        try {
            PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            // The declared size is the file length, so the session knows how many bytes to expect.
            OutputStream out = session.openWrite("update.apk", 0, apkFile.length());
            InputStream in = new FileInputStream(apkFile);
            try {
                byte[] buf = new byte[4096];
                int numread;
                while ((numread = in.read(buf)) != -1) {
                    out.write(buf, 0, numread);
                }
                // fsync makes sure the written bytes are stored before the session is committed.
                session.fsync(out);
            } finally {
                in.close();
                out.close();
            }
            // 安装需要用户确认时，系统把确认界面的 Intent 发到这里
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    // A pending user action is not a final result: the system reports again after
                    // the user answers the confirm screen, so the receiver stays registered.
                    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        if (confirm != null) {
                            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(confirm);
                        }
                    } else {
                        // Any final status, success or failure, unregisters the receiver; a
                        // missing status counts as failure.
                        context.unregisterReceiver(this);
                    }
                }
            };
            // Registered on the application context, so the receiver outlives the screen that
            // started the upgrade.
            Context app = mContext.getApplicationContext();
            IntentFilter filter = new IntentFilter(ACTION_INSTALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
            // setPackage makes this an explicit broadcast to this app, which the not-exported
            // receiver accepts.
            Intent result = new Intent(ACTION_INSTALL).setPackage(mContext.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // The PendingIntent must be mutable because the installer adds the status and confirm
            // intent as extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            // The session id doubles as the request code, so each install gets its own
            // PendingIntent. Closing the session only releases this handle; the install goes on in
            // the system.
            session.commit(PendingIntent.getBroadcast(app, sessionId, result, flags).getIntentSender());
            session.close();
        } catch (Exception e) {
            Log.e(TAG, "安装出错了", e);
        }
    }
}
