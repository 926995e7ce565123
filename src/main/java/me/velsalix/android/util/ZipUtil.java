/*
 * Packs a file or a directory's contents into a zip archive, and unpacks an archive into a
 * directory. zip opens the output stream and hands each top-level item to a recursive helper,
 * which adds one entry per regular file using slash-separated paths. unzip walks the archive's
 * entries, creates the needed folders and copies each file. Every output path passes through
 * resolveInside, which throws if the path resolves outside the target directory.
 */
package me.velsalix.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩和解压缩文件工具类
 */
public class ZipUtil {

	/**
	 * 将制定文件夹压缩为zip文件
	 * 
	 * @param targetDirectoryName
	 *            目标目录名，非文件描述名，如/etc/test/
	 * @param zipFileName
	 *            压缩后的zip名
	 * @throws IOException
	 */
	public static void zip(String targetDirectoryName, String zipFileName)
			throws IOException {

		File outFile = new File(zipFileName);
		File fileOrDirectory = new File(targetDirectoryName);
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(outFile));

			// A single file becomes one entry named after the file. For a directory, only its
			// children are added, at the archive root, so the directory's own name is not in any
			// entry path.
			if (fileOrDirectory.isFile()) {
				zipFileOrDirectory(zos, fileOrDirectory, "");
			} else {
				File[] entries = fileOrDirectory.listFiles();
				// listFiles returns null when the path is not a readable directory, including when
				// it does not exist.
				if (entries == null) {
					throw new IOException("无法读取目录：" + targetDirectoryName);
				}
				for (int i = 0; i < entries.length; i++) {
					zipFileOrDirectory(zos, entries[i], "");
				}

			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			if (zos != null) {
				try {
					// Closing the stream writes the archive's central directory.
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * 将文件或文件夹压缩至指定的ZipOutputStream流
	 * 
	 * @param out
	 *            目标zip流
	 * @param fileOrDirectory
	 *            需要压缩的文件或文件夹路径，如/etc/test.log
	 * @param curPath
	 *            当前待压缩的文件路径，初始为空字符串
	 * @throws IOException
	 */
	private static void zipFileOrDirectory(ZipOutputStream out,
			File fileOrDirectory, String curPath) throws IOException {

		FileInputStream in = null;
		try {

			// Directories add no entry of their own, so an empty directory leaves nothing in the
			// archive. Children get this directory's name plus "/" added to curPath, for example
			// "a/b/c.txt".
			if (fileOrDirectory.isDirectory()) {
				File[] entries = fileOrDirectory.listFiles();
				if (entries == null) {
					throw new IOException("无法读取目录：" + fileOrDirectory);
				}
				for (int i = 0; i < entries.length; i++) {
					zipFileOrDirectory(out, entries[i], curPath
							+ fileOrDirectory.getName() + "/");
				}

			} else {
				int bytes_read;
				final byte[] buffer = new byte[4096];
				in = new FileInputStream(fileOrDirectory);
				ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());

				out.putNextEntry(entry);
				while ((bytes_read = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytes_read);
				}
				out.closeEntry();
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解压一个压缩文档 到指定位置
	 * 
	 * @param zipFileString
	 *            压缩包名字 如：D:\\测试.zip
	 * @param outPathString
	 *            指定的路径 如：D:\\test\\
	 * @throws IOException
	 */
	public static void unzip(String zipFileString, String outPathString)
			throws IOException {

		java.util.zip.ZipFile zipFile = null;
		try {
			zipFile = new java.util.zip.ZipFile(zipFileString);
			@SuppressWarnings("unchecked")
			java.util.Enumeration<ZipEntry> entries = (java.util.Enumeration<ZipEntry>) zipFile
					.entries();
			new File(outPathString).mkdirs();
			while (entries.hasMoreElements()) {
				java.util.zip.ZipEntry entry = entries.nextElement();
				String zipEntryName = entry.getName();
				InputStream in = null;
				FileOutputStream out = null;
				try {

					if (entry.isDirectory()) {
						// 文件夹
						String name = entry.getName();
						// Drops the last character, taken to be the trailing "/", so "img/"
						// becomes "img".
						name = name.substring(0, name.length() - 1);
						File folder = resolveInside(outPathString, name);
						folder.mkdirs();
					} else {
						// Parent folders are created for both "\\" and "/" separators, before the
						// output file is opened.
						int index = zipEntryName.lastIndexOf("\\");
						if (index != -1) {
							File folder = resolveInside(outPathString,
									zipEntryName.substring(0, index));
							folder.mkdirs();
						}
						index = zipEntryName.lastIndexOf("/");
						if (index != -1) {
							File folder = resolveInside(outPathString,
									zipEntryName.substring(0, index));
							folder.mkdirs();
						}

						// 指定解压后的文件夹+当前zip文件的名称
						// 输出的文件路径信息
						File outFile = resolveInside(outPathString,
								entry.getName());
						in = zipFile.getInputStream(entry);
						out = new FileOutputStream(outFile);
						int count;
						byte[] buffer = new byte[1024];

						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
						out.flush();

					}

				} catch (IOException ioe) {
					ioe.printStackTrace();
					// Any failure on one entry is rethrown wrapped, which stops the loop. The
					// finally block below still closes that entry's streams.
					throw new java.io.IOException("解压失败：" + ioe.toString());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}

			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new java.io.IOException("解压失败：" + ioe.toString());
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}

	}

	private static File resolveInside(String outPathString, String name)
			throws IOException {
		// Both paths are made canonical, which resolves ".." and links. With output "/data/out",
		// the entry "../x" becomes "/data/x" and is rejected, while "sub/x" gives
		// "/data/out/sub/x" and passes.
		File base = new File(outPathString + File.separator).getCanonicalFile();
		File target = new File(outPathString + File.separator + name);
		String basePath = base.getPath();
		String targetPath = target.getCanonicalPath();
		// Ending the prefix with a separator stops a sibling such as "/data/out2" from matching
		// "/data/out".
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("entry outside target directory: " + name);
		}
		// The returned File is the path built from the arguments, not its canonical form.
		return target;
	}

}
