/*
 * Manages the app's cache folders, deletes files or folder contents, and unpacks zip archives.
 * getImageCacheDir goes through getCacheDir. Deletion and copying are handed to IOUtil.
 * unZipFolder writes only inside the target directory.
 */
package com.gc.app.common.util;

import android.content.Context;

import com.gc.app.common.app.ApplicationBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具: 缓存目录、删除、解压
 */
public class FileUtil {

	/**
	 * 缓存目录 &lt;基础目录&gt;/cache/&lt;sub&gt; (没有 SD 卡时在应用的缓存目录下), 不存在时创建
	 */
	public static File getCacheDir(Context context, String sub) {
		String base = ApplicationBase.getBaseDir();
		// When the base directory string is empty, the folder goes under the context's own cache
		// directory, without the extra "cache/" level.
		File dir = base.length() > 0 ? new File(base, "cache/" + sub) : new File(context.getCacheDir(), sub);
		if (!dir.exists()) {
			// The result of mkdirs is not checked, so the returned File may still not exist if
			// creation failed.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 图片缓存目录
	 */
	public static File getImageCacheDir(Context context) {
		return getCacheDir(context, "image");
	}

	/**
	 * 删除文件或目录下的所有内容
	 * 
	 * @param deleteSelf
	 *            是否同时删除目录本身
	 */
	public static void deleteFolderFile(String path, boolean deleteSelf) throws IOException {
		File file = new File(path);
		// A plain file, or any path with deleteSelf set, is removed as a whole by IOUtil. Only a
		// directory with deleteSelf false reaches the loop below, which keeps the directory
		// itself.
		if (deleteSelf || !file.isDirectory()) {
			IOUtil.delete(file, true);
			return;
		}
		File[] files = file.listFiles();
		// listFiles returns null when the path cannot be listed, and then nothing is deleted.
		if (files != null) {
			for (File f : files) {
				IOUtil.delete(f, true);
			}
		}
	}

	/**
	 * 把 zip 文件解压到目录 outDir
	 */
	public static void unZipFolder(String zipPath, String outDir) throws Exception {
		ZipFile zip = new ZipFile(zipPath);
		try {
			// A separator is added to the base path so that a sibling such as "out2" does not pass
			// the prefix test meant for "out".
			String basePath = new File(outDir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(outDir, entry.getName());
				// The entry path also gets a separator, so an entry that resolves to outDir itself
				// matches the base. Any entry that canonicalises outside it, for example through
				// "../", stops the whole extraction with an IOException.
				String outPath = out.getCanonicalPath() + File.separator;
				if (!outPath.startsWith(basePath)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive may list a file without a
				// separate directory entry before it.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				IOUtil.copy(in, new FileOutputStream(out), true);
			}
		} finally {
			// The archive is closed in finally, so a rejected entry or a copy failure does not
			// leave the ZipFile open.
			zip.close();
		}
	}
}
