// Replacement for the app-bundled okhttpserver upload state: file, bytes sent and state of one upload task.
package com.okhttp.server.upload;

public class UploadInfo {

	public static final int NONE = 0;
	public static final int WAITING = 1;
	public static final int UPLOADING = 2;
	public static final int FINISH = 3;
	public static final int ERROR = 4;

	private final String fileName;
	private volatile long totalLength;
	private volatile long uploadLength;
	private volatile int state = NONE;

	UploadInfo(String fileName, long totalLength) {
		this.fileName = fileName;
		this.totalLength = totalLength;
	}

	public String getFileName() {
		return fileName;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public long getUploadLength() {
		return uploadLength;
	}

	/** 0..1 */
	public float getProgress() {
		return totalLength > 0 ? uploadLength * 1f / totalLength : 0f;
	}

	public int getState() {
		return state;
	}

	/** A copy for the main thread, which the network thread's later updates leave as it is. */
	UploadInfo snapshot() {
		UploadInfo copy = new UploadInfo(fileName, totalLength);
		copy.update(state, uploadLength, totalLength);
		return copy;
	}

	void update(int state, long uploadLength, long totalLength) {
		this.state = state;
		this.uploadLength = uploadLength;
		this.totalLength = totalLength;
	}
}
