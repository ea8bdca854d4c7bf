/*
 * Builds fixed paths under the external storage root once, when the class loads, and offers
 * helpers that create those directories, read a text file, delete and rename files, and write a
 * bitmap as a JPEG. Every path constant concatenates getExternalStorePath(), which returns null
 * when storage is not mounted, so the constants reflect the storage state at first class load
 * only. The four getXxxPathName methods re-check the mount state on each call, then show a toast
 * and return null on failure, so callers must handle null. getFileUrlByFileName and
 * getSecondLevelDirectory together place an image into a two-level subdirectory taken from the
 * start of its name.
 */
package com.welledor.doctor.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.welledor.doctor.DemoApplication;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileAccessor {
    public static final String TAG = FileAccessor.class.getName();
    /**存储卡根目录*/
    public static String EXTERNAL_STOREPATH = getExternalStorePath();
    /**应用文件父目录*/
    public static final String APPS_ROOT_DIR = getExternalStorePath() + "/YJZ_Doctor";
    public static final String EXPORT_DIR = getExternalStorePath() + "/YJZ_Doctor/ECDemo_IM";

    /**照相机相册项目相册保存目录*/
    public static final String CAMERA_PATH = getExternalStorePath() + "/DCIM/YJZ_Doctor";
    /** 瞬拍图像存放目录 */
    public static final String TACK_PIC_PATH = getExternalStorePath() + "/YJZ_Doctor/.tempchat";

    /**录音*/
    public static final String IMESSAGE_VOICE = getExternalStorePath() + "/YJZ_Doctor/voice";
    /**图片*/
    public static final String IMESSAGE_IMAGE = getExternalStorePath() + "/YJZ_Doctor/image";
    /**头像*/
    public static final String IMESSAGE_AVATAR = getExternalStorePath() + "/YJZ_Doctor/avatar";
    /**文件*/
    public static final String IMESSAGE_FILE = getExternalStorePath() + "/YJZ_Doctor/file";
    /**富文本图片*/
    public static final String IMESSAGE_RICH_TEXT = getExternalStorePath() + "/YJZ_Doctor/richtext";

    /**配置文件地址*/
    public static final String LOCAL_PATH;
    
    static {
        // Static initializers run in textual order, so APPS_ROOT_DIR is already assigned when this
        // line runs.
        LOCAL_PATH = APPS_ROOT_DIR + "/config.txt";
    }
    
    /** 
     * 创建应用所需的各个目录
     */
    public static void initFileAccess() {
        // Uses mkdir, not mkdirs, so each directory is created only if its parent already exists;
        // the root is made first because the five others sit directly under it.
        File dir1 = new File(APPS_ROOT_DIR);
        if (!dir1.exists()) {
            dir1.mkdir();
        }
        
        File dir2 = new File(IMESSAGE_VOICE);
        if (!dir2.exists()) {
            dir2.mkdir();
        }
        
        File dir3 = new File(IMESSAGE_IMAGE);
        if (!dir3.exists()) {
            dir3.mkdir();
        }
        
        File dir4 = new File(IMESSAGE_FILE);
        if (!dir4.exists()) {
            dir4.mkdir();
        }
        
        File dir5 = new File(IMESSAGE_AVATAR);
        if (!dir5.exists()) {
            dir5.mkdir();
        }
        
        File dir6 = new File(IMESSAGE_RICH_TEXT);
        if (!dir6.exists()) {
            dir6.mkdir();
        }
        
    }
    
    /**
     * Returns null when the file is missing or an IOException occurs. The reader is closed in
     * finally on both paths.
     */
    public static String readContentByFile(String filePath) {
        BufferedReader br = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            
            StringBuilder sb = new StringBuilder();
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine())!=null) {
                // Each line is trimmed and appended with no separator, so lines " a " and "b"
                // yield "ab"; line breaks are lost.
                sb.append(line.trim());
            }
            
            return sb.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取本地语音路径
     *
     * @return
     */
    public static File getVoicePathName() {
        // Returns null with a toast if storage is not mounted or the directory cannot be made;
        // mkdirs also creates any missing parents.
        if(!isExistExternalStore()){
            ToastUtil.showMessage("储存卡已拔出，语音功能将暂时不可用");
            return null;
        }
        
        File file = new File(IMESSAGE_VOICE);

        if (!file.exists() && !file.mkdirs()) {
            ToastUtil.showMessage("Path to file could not be created");
            return null;
        }

        return file;
    }

    /**
     * Same checks and null result as getVoicePathName, for the avatar directory.
     */
    public static File getAvatarPathName() {
        if (!isExistExternalStore()) {
            ToastUtil.showMessage("储存卡已拔出，语音功能将暂时不可用");
            return null;
        }

        File file = new File(IMESSAGE_AVATAR);

        if (!file.exists() && !file.mkdirs()) {
            ToastUtil.showMessage("Path to file could not be created");
            return null;
        }

        return file;
    }

    /**
     * Same checks and null result as getVoicePathName, for the file directory.
     */
    public static File getFilePathName() {
        if(!isExistExternalStore()){
            ToastUtil.showMessage("储存卡已拔出，语音功能将暂时不可用");
            return null;
        }
        
        File file = new File(IMESSAGE_FILE);

        if (!file.exists() && !file.mkdirs()) {
            ToastUtil.showMessage("Path to file could not be created");
            return null;
        }

        return file;
    }
    
    /**
     * Same checks and null result as getVoicePathName, for the image directory.
     */
    public static File getImagePathName() {
        if(!isExistExternalStore()){
            ToastUtil.showMessage("储存卡已拔出，语音功能将暂时不可用");
            return null;
        }
        
        File file = new File(IMESSAGE_IMAGE);
        
        if (!file.exists() && !file.mkdirs()) {
            ToastUtil.showMessage("Path to file could not be created");
            return null;
        }

        return file;
    }
    
    public static String getFileName(String path) {
        // Takes the text after the last '/', so "a/b/c.jpg" gives "c.jpg" and "a/b/" gives ""; a
        // path without '/' is returned unchanged.
        int index = path.lastIndexOf("/");
        if (index != -1) {
            return path.substring(index + 1, path.length());
        }
        return path;
    }

    public static String getExternalStorePath(){
        // Returns null rather than a path when storage is not mounted; the path constants are
        // built from this value.
        if(isExistExternalStore()){
            return Environment.getExternalStorageDirectory().getAbsolutePath(); 
        }
        return null;
    }
    
    /**
     * 检查外部存储器是否有效
     * 
     * @return
     */
    public static boolean isExistExternalStore() {
        // Only MEDIA_MOUNTED counts as present, so storage mounted read-only is treated as absent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    
    /**
     * 返回Android data的路径
     * 
     * @return
     */
    public static String getAppContextPath(){
        // Points at the app's internal files directory, not external storage, so it does not
        // depend on mount state.
        Context context = DemoApplication.instance();
        return context.getFilesDir().getAbsolutePath();
    }
    
    public static String getFileUrlByFileName(String fileName){
        // For "abcdef.jpg" the result is IMESSAGE_IMAGE + "/ab/cd/abcdef.jpg"; names under four
        // characters make getSecondLevelDirectory return null.
        String secondLevelDir = getSecondLevelDirectory(fileName);
        return IMESSAGE_IMAGE + File.separator + secondLevelDir + File.separator + fileName;
    }
    
    public static void delFiles(ArrayList<String> filePaths){
        for(String filePath:filePaths){
            // Null or empty entries are skipped, and the per-file delete result is not reported to
            // the caller.
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            delFile(filePath);
        }
    }

    /**
     * 删除文件
     * @param url
     * @return
     */
    public static boolean delFile(String url){
        File file = new File(url);
        
        // A file that does not exist counts as deleted, so this returns true; otherwise it returns
        // the result of File.delete.
        if(!file.exists()){
        	return true;
        }
    	
        return file.delete();
    }
    
    public static String getSecondLevelDirectory(String fileName){
        // Needs at least four characters because the two directory levels are the characters at
        // positions 0–1 and 2–3.
        if (TextUtils.isEmpty(fileName) || fileName.length() < 4) {
            return null;
        }
        
        String firstLevelDir = fileName.substring(0, 2);
        String secondLevelDir = fileName.substring(2, 4);
        return firstLevelDir + File.separator + secondLevelDir;
    }
    
    /**
     * 重命名
     * @param dir 路径
     * @param oldName 旧文件名称
     * @param newName 新文件名称
     */
    public static void renameTo(String dir,String oldName,String newName){
    	if (TextUtils.isEmpty(dir)||TextUtils.isEmpty(oldName)||TextUtils.isEmpty(newName)) {
			return;
		}
    	// dir and names are joined without a separator, so dir must end with one, e.g. "/a/b/" +
    	// "x.jpg".
    	File oldFile = new File(dir+oldName);
    	File newFile = new File(dir+newName);
    	if (oldFile.exists()) {
    		// Nothing happens if the old file is missing, and the rename result is not returned.
    		oldFile.renameTo(newFile);
		}
    }
    
    /**
     * 拍照存放的路径
     * @return
     */
    public static File getTackPicFilePath() {
        // Recomputes the storage root on each call rather than using TACK_PIC_PATH; every call
        // names the same temp.jpg, so later captures overwrite it.
        File file = new File(getExternalStorePath() + "/YJZ_Doctor/.tempchat","temp.jpg");
        // Returns null only if the parent directory is missing and cannot be created.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            return null;
        }

        return file;
    }

    /**
     * 保存Bitmap格式的图片到sd卡
     */
    public static String saveBitmap(Bitmap bitmap) {
        // The file name comes from the current millisecond time, so two saves within the same
        // millisecond use the same file.
        long timeStamp = System.currentTimeMillis();
        // 保存到拍照文件所在的目录下
        File tackPicFile = getTackPicFilePath();
        // Saves next to temp.jpg, in the directory that getTackPicFilePath creates.
        String fileFullPath = (tackPicFile == null ? null : tackPicFile.getParent()) + File.separator + "picture_" + timeStamp + ".jpg";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileFullPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Quality 100 is the highest JPEG quality; closing bos also closes fos.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return fileFullPath;
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // An empty string, not null, signals that the write failed.
            return "";
        }
    }
}
