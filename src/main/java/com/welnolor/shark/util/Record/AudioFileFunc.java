/*
 * Builds paths for audio recordings on external storage, creates the folders they go in, and
 * reports file sizes. createAMRFilePath picks a new random name on each call and keeps it in the
 * shared static uuid. getAMRFilePath then rebuilds that same path until the next create call, and
 * creates a path itself if none was made yet. When storage is not mounted, createAMRFilePath
 * returns an empty string.
 */
package com.welnolor.shark.util.Record;

import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * 文件操作类
 * 
 */
public class AudioFileFunc {

	// 音频文件生成存储的文件夹
	public static final String AUDIO_AMR_FILE_DIR = "UbandRecord";  //录音文件
	// 音频采样率
	public static final int AUDIO_SAMPLE_RATE = 44100;  //44.1KHz,普遍使用的频率
	// 音频输入源：麦克风
	public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;

	// 缓存文件名
	private static String uuid;


	/**
	 * 判断是否有外部存储设备sdcard
	 *
	 * @return true | false
	 */
	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 生成录音文件路径
	 *
	 * @return
	 */
	public static String createAMRFilePath() {
		String audioAmrPath = "";
		if (isSdcardExist()) {
			String fileBasePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// The new name replaces the shared one here, so every later getAMRFilePath call points
			// at this file.
			uuid = UUID.randomUUID().toString();

			// The parent folder is made first because createFolder uses mkdir, which creates only
			// one level.
			createFolder(fileBasePath + "/Uband");
			createFolder(fileBasePath + "/Uband/" + AUDIO_AMR_FILE_DIR);

			audioAmrPath = fileBasePath + "/Uband/" + AUDIO_AMR_FILE_DIR + "/" + uuid + ".amr";
		}
		return audioAmrPath;
	}

	public static String getAMRFilePath() {
		if (!TextUtils.isEmpty(uuid)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Uband/"+ AUDIO_AMR_FILE_DIR + "/" + uuid + ".amr";
		} else {
			return createAMRFilePath();
		}
	}

	/**
	 * 创建文件夹（不存在时）
	 *
	 * @param strFolder
	 */
	public static void createFolder(String strFolder) {
		File file = new File(strFolder);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 *
	 * @param path
	 * @return 获取指定文件长度，文件不存在时返回-1
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		// A missing file gives -1, so callers can tell it apart from an existing empty file, whose
		// length is 0.
		if (!file.exists())
			return -1;
		return file.length();
	}

}
