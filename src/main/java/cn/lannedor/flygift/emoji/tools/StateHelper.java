/*
 * Asks the server for the latest version and compares its versionCode with the installed one. When
 * the server's is newer, it shows a confirm dialog whose positive button starts the download
 * service with the package URL. Manual checks show a loading dialog and report up-to-date or
 * failure results. Automatic checks stay silent unless an update exists.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.SoftInfo;
import cn.lannedor.flygift.emoji.net.ApiException;
import cn.lannedor.flygift.emoji.net.BaseRequest;

/**
 * 检查新版本：有更新时提示，确认后交给下载服务下载安装包
 */
public class StateHelper {

    private BaseActivity mActivity = null;
    /**
     * When false, checkUpdate returns before any request is sent.
     */
    private boolean mEnabled = true;

    public StateHelper(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 关闭后 checkUpdate 不再检查
     */
    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * @param manual 用户主动检查：显示加载框，已是最新或出错时提示
     */
    public void checkUpdate(final boolean manual) {
        if (!mEnabled) {
            return;
        }
        mActivity.request(new BaseRequest<SoftInfo>(Request.Method.GET, "http://api.example/index.php?m=Socket&a=checkVersion", null, true) {
            @Override
            protected void start() {
                if (manual) {
                    mActivity.showLoading();
                }
            }

            @Override
            protected void onSuccess(SoftInfo info) {
                // Loading is hidden on every outcome, even for silent checks that never showed it.
                mActivity.hideLoading();
                if (isNewer(info)) {
                    showUpdate(info);
                } else if (manual) {
                    DialogUtils.showToast(mActivity, R.string.latest_version);
                }
            }

            @Override
            protected void error(VolleyError error) {
                mActivity.hideLoading();
                if (manual) {
                    // An ApiException is reported as already up to date; every other failure is
                    // reported as a network error.
                    DialogUtils.showToast(mActivity, error instanceof ApiException ? R.string.latest_version : R.string.network_error);
                }
            }

            @Override
            public TypeToken<SoftInfo> getToken() {
                return new TypeToken<SoftInfo>() {
                };
            }
        });
    }

    private boolean isNewer(SoftInfo info) {
        try {
            int current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
            // Needs a URL and a numeric versionCode. A server code of "12" against an installed 11
            // counts as newer. A missing URL, an unparseable code or an unknown package all give
            // false, so no dialog appears.
            return info != null && info.url != null && Integer.parseInt(info.versionCode) > current;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return false;
        }
    }

    private void showUpdate(final SoftInfo info) {
        DialogUtils.showConfirmDialog(mActivity, 0, mActivity.getString(R.string.new_version, info.version), info.intro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The service is addressed by a class name built from the package name, and it
                    // receives the download URL under the extra key data.
                    Intent intent = new Intent().setClassName(mActivity, mActivity.getPackageName() + ".tools.download.DownloadServer");
                    intent.putExtra("data", info.url);
                    mActivity.startService(intent);
                }
            }
        });
    }
}
