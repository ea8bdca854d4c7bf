/*
 * Checks a remote upgrade endpoint for a version number higher than the installed versionName and,
 * if the user agrees, downloads the package, checks its MD5, unzips it and offers to install it.
 * The check and the download run on worker threads. Those threads post state codes through sendMsg
 * to the handler, which shows the toasts, dialogs and the progress dialog. After posting
 * Discovery, the check thread blocks on waitObject until clickEvent records the user's choice in
 * isUpdate and notifies. The static currentState flag, written by both the worker threads and the
 * handler, tells callers whether a check or download is still running.
 */
package com.welledor.doctor.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.FileUtils;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.Md5Tool;
import com.welledor.doctor.common.utils.NetUtils;
import com.welledor.doctor.threadManage.BrocastManage;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager
{
	private Context context;
	private BrocastManage brocastManage;
	/**
	 * When false, the "already latest", server error and no-network outcomes stay silent; only a
	 * discovered version or a download reaches the user.
	 */
	private boolean isNewVersionTip = false;

	private String updateUrl = "";
	private String companyId = "";

	/**
	 * Single shared instance; clearInstance drops it so the next getInstance builds a new one with
	 * the context passed then.
	 */
	private static UpdateManager _instance = null;

	/**
	 * Sum of the lengths in the server's file list; it is both the progress denominator in the
	 * handler and the completion test in downFile.
	 */
	private static int totalFileLength = 0;
	private List<DownItemEnt> lstDownItem;
	private String savefolder;
	/**
	 * Written by the download thread before it posts Install, and read by installEvent when the
	 * user confirms.
	 */
	private static String installApkPath = "";
	static ProgressDialog pd;
	/**
	 * The check thread waits on this lock after posting Discovery, and clickEvent notifies it once
	 * isUpdate is set.
	 */
	private static final Object waitObject = new Object();
	private static DecimalFormat perFormat = new DecimalFormat("#.##");
	/**
	 * True while a check or download is in progress; getCurrentState lets callers avoid starting a
	 * second one.
	 */
	private static boolean currentState = false;
	static boolean isUpdate;

	private UpdateManager(Context context, String url, String companyId)
	{
		this.context = context;
		brocastManage = new BrocastManage(context);
		this.updateUrl = url;
		this.companyId = companyId;
	}

	public static void clearInstance()
	{
		_instance = null;
	}

	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored until
	 * clearInstance runs.
	 */
	public static UpdateManager getInstance(Context context)
	{
		if (_instance == null) {
			_instance = new UpdateManager(context, "http://update.example:8881", "yjz_doctor");
		}
		return _instance;
	}

	/**
	 * 更新程序判断方法
	 * @return currentState
	 */
	public boolean getCurrentState() {
		return currentState;
	}

	public void setNewVersionTip(boolean b) {
		isNewVersionTip = b;
	}

	/**
	 * Only broadcasts that an upgrade exists and never downloads; a failed server lookup (-1)
	 * falls into the else branch like "already latest".
	 */
	public void needUpdate()
	{
		currentState = true;
		Thread checkThread = new Thread() {
			public void run() {
				int result = isUpdate();
				if (result > 0) {
					brocastManage.sendUpgrade(1); //通知有新版本
				}else if(isNewVersionTip) {
					sendMsg(Enums.EUpdateState.NewVersion);
				}
				currentState = false;
			}
		};
		checkThread.setName("checkThread");
		checkThread.start();
	}

	/**
	 * 开始检查更新主程序
	 */
	public void checkUpdate()
	{
		currentState = true;
		// Without a network no thread is started and the flag is cleared at once.
		if ( !NetworkUtil.getInstance(context).isNetworkAvailable() )
		{
			if(isNewVersionTip) {
				sendMsg(Enums.EUpdateState.NetworkDisable);
			}
			currentState = false;
			return;
		}
		Thread checkThread = new Thread() {
			public void run() {
				int result = isUpdate();
				if (result > 0) {
					sendMsg(Enums.EUpdateState.Discovery);
					// The worker thread pauses here until the user presses a button in the
					// Discovery dialog, so isUpdate is read only after clickEvent has set it.
					synchronized (waitObject) {
						try {
							waitObject.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (isUpdate) {
						currentState = true;
						sendMsg(Enums.EUpdateState.Downing);
						downFile();
					} else {
						currentState = false;
					}
				} else if (result == 0) {
					if (isNewVersionTip) {
						sendMsg(Enums.EUpdateState.NewVersion);
					}
					currentState = false;
				} else if (result < 0) {
					if (isNewVersionTip) {
						sendMsg(Enums.EUpdateState.ServerError);
					}
					currentState = false;
				}
			}
		};
		checkThread.setName("UpdateThread");
		checkThread.start();
	}

	/**
	 * Picks a softWareApp folder on external storage when it is mounted, otherwise the app's
	 * internal files directory, then hands off to DownloadApkThread, which reads savefolder.
	 */
	private void downFile()
	{
		//判断SD卡是否存在，并且是否具有读写权限
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// 获得存储卡的路径
			savefolder = Environment.getExternalStorageDirectory().toString() + "/softWareApp";
		}
		else
		{
			savefolder = context.getFilesDir().getAbsolutePath();
		}

		File tmpFile = new File(savefolder);
		if (!tmpFile.exists()) tmpFile.mkdirs();//目录不存在创建新的文件目录

		DownloadApkThread downloadThread = new DownloadApkThread();
		downloadThread.start();
	}

	/**
	 * 发送消息，并回调handleMessage方法
	 * @param type 消息种类
	 */
	private void sendMsg(Enums.EUpdateState type)
	{
		// The handler runs on the looper of the thread that built this instance, so dialogs and
		// toasts are shown there rather than on the worker threads.
		Message msg = handler.obtainMessage();
		msg.what = type.value();
		handler.sendMessage(msg);
	}

	/**
	 * 发送带数值的消息
	 * @param type 消息种类
	 * @param value 数值
	 */
	private void sendMsg(Enums.EUpdateState type, int value)
	{
		Message msg = handler.obtainMessage();
		msg.what = type.value();
		msg.arg1 = value;
		handler.sendMessage(msg);
	}

	/**
	 * 安装新版本主程序
	 * @param path apk文件路径
	 */
	private void installApk(String path)
	{
		// On API 24 and above the file is exposed through a content URI from the FileProvider
		// authority with a read grant; older versions get a plain file URI.
		changePathPopedom(path);
		Uri uri;
		Intent intent = new Intent("android.intent.action.VIEW");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0

			//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装apk
			File file = new File(path);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uri = FileProvider.getUriForFile(context, "com.welledor.doctor.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件

		} else {
			//7.0以下
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			uri = Uri.fromFile(new File(path));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 更改文件权限
	 * @param path 文件路径
	 */
	private void changePathPopedom(String path) {
		try {
			// The spawned process is not waited on; an exec failure is only printed.
			String command = "chmod 777 " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 比较服务器版本是否比当前版本高
	 * @return 出错-1，已是最新版本0，有更高版本1
	 */
	private int isUpdate()
	{
		// Versions are compared as decimals, so installed "1.2" against server "1.10" gives 1.2 >
		// 1.1 and returns 0.
		double currentVersionCode = getClientVersionCode();
		double newVersionCode = getServerVersionCode(updateUrl, companyId);
		// A server reply of exactly "-1" is indistinguishable from a failed lookup.
		if (newVersionCode == -1) return -1;
		if (newVersionCode > currentVersionCode)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * 获取当前版本号 此时用的版本名称
	 * @return 当前版本号 -1:出错
	 */
	private double getClientVersionCode()
	{
		double versionCode = -1;
		try
		{
			// 获取 packagemanager 的实例
			PackageManager packageManager = context.getPackageManager();

			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			String version = packInfo.versionName;
			versionCode = Double.parseDouble(version);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取服务器版本号 此处的版本名称
	 * @param url 服务器地址
	 * @param appName 获取软件名称
	 * @return 服务器版本号 -1:出错
	 */
	private double getServerVersionCode(String url, String appName)
	{
		double versionCode = -1;
		String result = httpStringGet(url, appName, Enums.EAction.version);
		// httpStringGet returns an empty string on failure; non-numeric text leaves versionCode at
		// -1 through the caught parse error.
		if (!("".equals(result)))
		{
			try {
				versionCode = Double.parseDouble(result);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		else
		{
			versionCode = -1;
		}
		return versionCode;
	}

	/**
	 * Http请求，根据类型返回不同字符窜
	 * @param url 地址
	 * @param appName 软件名称
	 * @param action 请求字符串类型
	 * @return String类型结果
	 */
	private String httpStringGet(String url, String appName, Enums.EAction action)
	{
		String result = "";
		try
		{
			// Posts form data such as "appName=<companyId>&action=version" to the base URL plus
			// "/Upgrade.aspx"; any exception yields "".
			String path = url + "/Upgrade.aspx";
			String param = "appName=" + appName + "&action=" + action.toString();
			result = NetUtils.Post(param, path, true);//调用接口获取json
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取需要下载的文件信息
	 * @return 是否获取到文件列表
	 */
	private boolean getFileListItem()
	{
		// The list and the total are reset on every call, so repeated downloads do not accumulate
		// entries; for example, entries of 3000 and 2000 bytes give totalFileLength 5000.
		if (lstDownItem == null) lstDownItem = new ArrayList<>();
		lstDownItem.clear();
		totalFileLength = 0;
		String result = httpStringGet(updateUrl, companyId, Enums.EAction.downInfo);
		if (!("".equals(result)))
		{
			List<DownItemEnt> ents = GJsonUtil.jsonToList(result, new TypeToken<List<DownItemEnt>>()
			{
			}.getType());
			if(ents!=null&&ents.size()>0){
				for (DownItemEnt ent : ents)
				{
					lstDownItem.add(ent);
					totalFileLength += ent.getFileLength();
				}
				// Returns true only when the JSON parsed to a non-empty list.
				return true;
			}

		}
		return false;
	}

	private DialogInterface.OnClickListener installEvent = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				// Only confirm starts the installer; cancelling leaves the file and the saved path
				// for a later run.
				case ECAlertDialog.BUTTON_CONFIRM:
					installApk(installApkPath);   //开始安装
					break;
			}
		}
	};

	private DialogInterface.OnClickListener clickEvent = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Any button notifies the waiting thread; a value other than cancel or confirm
					// leaves isUpdate as it was.
					switch (which)
					{
						case ECAlertDialog.BUTTON_CANCEL:
							isUpdate = false;
							break;
						case ECAlertDialog.BUTTON_CONFIRM:
							isUpdate = true;
							break;
					}
					synchronized (waitObject) {
						waitObject.notify();
					}
				}
			};

	/**
	 * 主handler处理消息
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int change = msg.what;
			int size = msg.arg1;
			if (change == Enums.EUpdateState.NewVersion.value())
			{// 最新版本
				currentState = false;
				ToastUtil.showMessage("当前已是最新版本!");
			}
			else if(change == Enums.EUpdateState.ServerError.value())
			{//无法连接服务器
				currentState = false;
				ToastUtil.showMessage("服务端版本获取失败，请稍后再试!");
			}
			else if (change == Enums.EUpdateState.Discovery.value())
			{// 发现新版本
				// The flag is cleared while the dialog waits; the check thread sets it back to
				// true if the user confirms.
				currentState = false;
				ECAlertDialog.buildAlert(context, "发现新版本，是否现在下载更新？", clickEvent, clickEvent).show();
			}
			else if (change == Enums.EUpdateState.Install.value())
			{//安装新版本
				// Install is always posted after Downing from the same check thread, and messages
				// are handled in order, so pd has been shown by now.
				pd.dismiss();
				ECAlertDialog.buildAlert(context, "新版本下载完成，是否现在安装？", installEvent, installEvent).show();
				currentState = false;
			}
			else if (change == Enums.EUpdateState.NetworkDisable.value())
			{// 当前网络不可用
				currentState = false;
				ToastUtil.showMessage("当前网络不可用，请先连接网络!");
			}
			else if (change == Enums.EUpdateState.Fail.value())
			{// 文件下载失败
				currentState = false;
			}
			else if (change == Enums.EUpdateState.other.value())
			{//其他异常
				if (pd != null) pd.dismiss();
				currentState = false;
				ToastUtil.showMessage("更新失败，请重试!");
			}
			else if (change == Enums.EUpdateState.Downing.value())
			{
				pd = ProgressDialog.show(context, "提示", "正在下载升级包，请稍候...");
			}
			else if (change == Enums.EUpdateState.DownProgress.value())
			{
				// size is the cumulative byte offset in the current file; for example, 2560 of
				// 5120 gives 0.5, shown as "50%".
				double persize =  size / (double)totalFileLength;
				pd.setMessage("已下载：" + perFormat.format(persize * 100) + "%");
			}
		}
	};

	/**
	 * Walks the server file list, reusing a previously installed-ready apk when its name matches,
	 * otherwise downloading, verifying and unpacking each entry.
	 */
	private class DownloadApkThread extends Thread
	{
		final int BUFFER_SIZE = 1024;
		private File file;
		private int curPosition;
		private int completePostion;

		private DownloadApkThread()
		{
		}

		@Override
		public void run()
		{
			super.run();
			if(!getFileListItem())
			{
				sendMsg(Enums.EUpdateState.other);
				return;
			}

			for (int i =0; i< lstDownItem.size(); i++)
			{
				DownItemEnt ent = lstDownItem.get(i);
				String fileName = ent.getName();
				file = new File(savefolder, fileName);
				//已下载部分的长度
				completePostion = (int) file.length();
				// Path of the apk produced by an earlier run: a saved ".../app_2.apk" matches
				// entry "app_2.zip" after stripping the extensions, so the download is skipped; a
				// mismatched apk is deleted.
				String packageName = ECPreferences.getSharedPreferences().
						getString(ECPreferenceSettings.SETTINGS_UPGRADE_APK_NAME.getId(), "");
				if(FileUtils.checkFile(packageName)){
					File checkFile = new File(packageName);
					String compareStr = checkFile.getName().replace(".apk","");
					String newName = fileName.replace(".zip", "");
					if(compareStr.equalsIgnoreCase(newName)){
						installApkPath = packageName;
						sendMsg(Enums.EUpdateState.Install);
						// Returning here stops processing of any further entries.
						return ;
					}else{
						checkFile.delete(); //文件存在，如果不一致就删掉重新下载
					}
				}
				if (downFile(ent.getPackageUrl())){
					String md5 = Md5Tool.getMd5Str(file);
					// A hash mismatch deletes the file, so the next attempt starts again from
					// offset 0.
					if(lstDownItem.get(i).getMD5().equalsIgnoreCase(md5))
					{
						if(fileName.endsWith("zip")){ //下载成功
							try {
								ZipUtil.unzip(file.toString(), savefolder);
								file.delete();
								// replace swaps every occurrence of "zip", not only the extension;
								// the apk inside the archive is expected to carry the archive's
								// base name.
								fileName = fileName.replace("zip", "apk");
								installApkPath = savefolder + File.separator + fileName;
								// The saved path feeds the name check above on later runs.
								ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_UPGRADE_APK_NAME, installApkPath, true);
								changePathPopedom(installApkPath);
								sendMsg(Enums.EUpdateState.Install);
							} catch (IOException e) {
								e.printStackTrace();
								sendMsg(Enums.EUpdateState.other);
							}
						}else{
							file.delete();
							sendMsg(Enums.EUpdateState.other);
						}
					}else{
						file.delete();
						sendMsg(Enums.EUpdateState.other);
					}
				}else{
					sendMsg(Enums.EUpdateState.other);
				}
			}

		}

		private boolean downFile(String downUrl){
			boolean isOk = true;
			RandomAccessFile threadFile = null;
			BufferedInputStream bisP = null;
			try
			{
				// Compares this file's length with the total of all entries, so a single fully
				// downloaded entry skips the request.
				if (completePostion == totalFileLength) {
					return true;//下载完成
				}
				URL url = new URL(downUrl);
				URLConnection conn = url.openConnection();
				conn.setAllowUserInteraction(true);
				// 设置当前线程下载的起点
				conn.setRequestProperty("range", "bytes=" + completePostion + "-");
				curPosition = completePostion;
				// 使用Java中的RandomAccessFile 对文件进行随机读写操作
				threadFile = new RandomAccessFile(file, "rwd");
				// 设置开始写文件的位置
				threadFile.seek(curPosition);

				bisP = new BufferedInputStream(conn.getInputStream());
				byte[] buffer = new byte[BUFFER_SIZE];
				// 从输入流中读取数据到缓冲区中
				int length = bisP.read(buffer, 0, BUFFER_SIZE);
				while (length != -1) {
					// 将缓冲区中的数据写入到本地文件中
					threadFile.write(buffer, 0, length);
					curPosition += length;

					// One progress message is posted per chunk of up to 1 KB, carrying the offset
					// including any resumed part.
					sendMsg(Enums.EUpdateState.DownProgress, curPosition);

					length = bisP.read(buffer, 0, BUFFER_SIZE); // 0,1024
				}

				bisP.close();

				threadFile.close();

				return isOk;
			}
			catch (IOException e)
			{
				isOk = false;
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (bisP != null) bisP.close();
					if (threadFile != null) threadFile.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return isOk;
		}
	}
}
