/*
 * Extracts every entry of a zip archive into an output directory, creating parent directories and
 * copying each file in 1 KB chunks. Every target path passes through resolveEntry, which
 * canonicalizes it and throws an IOException for any path outside the canonical output directory.
 * Failures are rethrown as a new IOException with a prefixed message, per-entry streams are closed
 * after each entry, and the archive is closed at the end.
 */
package com.welledor.doctor.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    public static void unzip(String zipFilename, String outputDirectory) throws IOException {
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            zipFile = new ZipFile(zipFilename);
            // 得到所有的条目
            Enumeration<?> entries = zipFile.entries();
            new File(outputDirectory).mkdirs(); //创建解压目录
            // Canonicalized once so resolveEntry compares against the same form, with symbolic
            // links and ".." resolved.
            String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                try {
                    // 如果是文件夹，直接创建目录。entry.getName()会拼接在outputDirectory的后面
                    if (entry.isDirectory()) {
                        String name = entry.getName();
                        // Drops the trailing separator of a directory entry, for example "lib/"
                        // becomes "lib".
                        name = name.substring(0, name.length() - 1);
                        resolveEntry(basePath, outputDirectory, name).mkdirs();
                        continue;
                    }
                    // The part before the last backslash, and then before the last slash, is
                    // created as a parent directory before the file is written.
                    int index = entryName.lastIndexOf("\\");

                    if(index!=-1){
                        File temp = resolveEntry(basePath, outputDirectory, entryName.substring(0,index));
                        temp.mkdirs();
                    }
                    index = entryName.lastIndexOf("/");
                    if(index!=-1){
                        File temp = resolveEntry(basePath, outputDirectory, entryName.substring(0,index));
                        temp.mkdirs();
                    }
                    // 如果是文件，创建目标文件并写入内容
                    File targetFile = resolveEntry(basePath, outputDirectory, entry.getName());
                    in = zipFile.getInputStream(entry);
                    out = new FileOutputStream(targetFile);

                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The outer catch wraps this exception again, so the final message carries the
                    // prefix twice.
                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {}
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("解压失败：" + e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * With base "/data/out", entry "../x.apk" canonicalizes to "/data/x.apk" and is rejected; the
     * separator-ended prefix also rejects a sibling such as "/data/outer". The non-canonical File
     * is returned.
     */
    private static File resolveEntry(String basePath, String outputDirectory, String name) throws IOException {
        File file = new File(outputDirectory + File.separator + name);
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("条目路径不在解压目录内：" + name);
        }
        return file;
    }
}
