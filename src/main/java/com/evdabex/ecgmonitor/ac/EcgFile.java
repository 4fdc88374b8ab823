/*
 * Holds one ECG recording in memory: 16-bit samples grown by putEcgValue, and beat sample indices
 * added by setB or setIntBuffer, with flushFile trimming the tail when recording ends. saveFile
 * lays out the options, the environment strings, the sample and beat counts, the samples and the
 * beats in one ByteBuffer, and writes it under a path built from the recording's uuid. openFile
 * parses the same layout back in the same order, so the two must change together. truncate starts
 * a new recording, and readPos is the cursor that read() moves over the samples.
 */
package com.evdabex.ecgmonitor.ac;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * One ECG recording: 16-bit samples at ecgMonitorOpts.sampleRate and the sample indices of the
 * detected beats. It is recorded in memory and written by saveFile() to the app's files/ecg
 * folder as a header (options and environment, fixed widths, little-endian), the samples and
 * the beats.
 */
public class EcgFile {

	private static final String MAGIC = "ECGF";
	private static final int VERSION = 1;
	/**
	 * Widths of the seven env strings, in the order envStrings returns them (date, model, osInfo,
	 * packageInfo, freq, uuid, geo_location); saveFile and openFile both walk this array, so a new
	 * entry needs a matching string in envStrings and in openFile.
	 */
	private static final int[] ENV_WIDTHS = {32, 32, 32, 64, 8, 40, 32};

	public EcgMonitorOptions ecgMonitorOpts = new EcgMonitorOptions();
	private EcgFileEnvInfo envInfo = new EcgFileEnvInfo();
	private PackageInfo packageInfo;

	/**
	 * Current buffer capacities, doubled by putEcgValue and putBeat when full; for example, 16384
	 * samples grow to 32768.
	 */
	private int sampleCapacity = 1 << 14, beatCapacity = 64;
	private ShortBuffer samples = new ShortBuffer(sampleCapacity);
	private IntBuffer beats = new IntBuffer(beatCapacity);
	private int sampleNumLimit = 1;
	private int readPos;
	private File file;

	public EcgFile(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
		ecgMonitorOpts.sampleRate = 300;
		envInfo.model = Build.MODEL;
		envInfo.osInfo = "Android " + Build.VERSION.RELEASE;
		envInfo.packageInfo = packageInfo == null ? "" : packageInfo.packageName + " " + packageInfo.versionName;
		envInfo.geo_location = "";
		// Run last, so the date and uuid are set before any save.
		truncate();
	}

	public EcgFile() {
		this(null);
	}

	/**
	 * Starts the recording again, empty.
	 */
	public void truncate() {
		samples.rewind();
		beats.rewind();
		readPos = 0;
		// Each truncate draws a new uuid, and saveFile builds the file path from it, so a new
		// recording does not reuse the earlier path.
		envInfo.date = DateTime.getDateTimeString();
		envInfo.uuid = UUID.randomUUID().toString();
	}

	/**
	 * Fewer samples than this are not saved.
	 */
	public void setSampleNumLimit(int limit) {
		// Clamped to at least 1, so saveFile never writes a recording with no samples.
		sampleNumLimit = Math.max(1, limit);
	}

	public void setMainsFrequency(int freq) {
		envInfo.freq = String.valueOf(freq);
	}

	public void putEcgValue(short value) {
		if (samples.length() == sampleCapacity) {
			sampleCapacity *= 2;
			samples.setCapacity(sampleCapacity);
		}
		samples.put(value);
	}

	/**
	 * A beat samplesAgo samples before the latest sample.
	 */
	public void setB(int samplesAgo) {
		// samplesAgo 0 marks the latest sample: with 1000 samples and samplesAgo 5 the beat is
		// index 994. With no samples yet the index is negative, and getHeartRate skips such
		// indices.
		putBeat(samples.length() - 1 - samplesAgo);
	}

	private void putBeat(int sampleIdx) {
		if (beats.length() == beatCapacity) {
			beatCapacity *= 2;
			beats.setCapacity(beatCapacity);
		}
		beats.put(sampleIdx);
	}

	/**
	 * Ends the recording: the last discardTail samples, and beats among them, are dropped.
	 */
	public void flushFile(int discardTail) {
		// Example: 1000 samples with discardTail 300 keep 700; a discardTail past the length keeps
		// none.
		int len = Math.max(0, samples.length() - discardTail);
		short[] kept = new short[len];
		for (int i = 0; i < len; i++) {
			kept[i] = samples.get(i);
		}
		// Samples and beats are copied out before the rewinds below restart the buffers; with len
		// 700, a beat at 650 stays and one at 720 is dropped.
		int[] beatIdx = getIntBuffer();
		samples.rewind();
		samples.put(kept, 0, len);
		beats.rewind();
		for (int b : beatIdx) {
			if (b < len) {
				beats.put(b);
			}
		}
		readPos = 0;
	}

	public int getTotalSampleCnt() {
		return samples.length();
	}

	/**
	 * Reads the next nSamples samples (2 bytes each, little-endian) into dst from off; returns
	 * how many were read.
	 */
	public int read(byte[] dst, int off, int nSamples) {
		// n is the least of the request, the samples left after readPos, and the whole sample
		// pairs dst has room for from off: 10 samples, readPos 8, a request of 5 and 6 free bytes
		// give 2. A negative result becomes 0.
		int n = Math.max(0, Math.min(nSamples, Math.min(samples.length() - readPos, (dst.length - off) / 2)));
		for (int i = 0; i < n; i++) {
			short v = samples.get(readPos++);
			// Low byte first, then high byte.
			dst[off++] = (byte) v;
			dst[off++] = (byte) (v >> 8);
		}
		return n;
	}

	public int[] getIntBuffer() {
		int[] a = new int[beats.length()];
		for (int i = 0; i < a.length; i++) {
			a[i] = beats.get(i);
		}
		return a;
	}

	/**
	 * Replaces the beats with the first len sample indices of beatIdx.
	 */
	public void setIntBuffer(int[] beatIdx, int len) {
		beats.rewind();
		for (int i = 0; i < len; i++) {
			putBeat(beatIdx[i]);
		}
	}

	public int getIntBufferLen() {
		return beats.length();
	}

	/**
	 * Mean rate of the beats in the recording, beats per minute; 0 with fewer than two.
	 */
	public float getHeartRate() {
		// Uses the first and last non-negative beats as they are listed, and the count between
		// them: at 300 Hz, beats 0, 300 and 600 give 60 * 300 * 2 / 600 = 60 bpm.
		int first = -1, last = -1, cnt = 0;
		for (int b : getIntBuffer()) {
			if (b >= 0) {
				if (first < 0) {
					first = b;
				}
				last = b;
				cnt++;
			}
		}
		return cnt < 2 || last == first ? 0 : 60f * ecgMonitorOpts.sampleRate * (cnt - 1) / (last - first);
	}

	public boolean saveFile() {
		int cnt = samples.length();
		if (cnt < sampleNumLimit) {
			return false;
		}
		File dir = packageInfo != null && packageInfo.applicationInfo != null
				? new File(packageInfo.applicationInfo.dataDir, "files/ecg")
				: new File(System.getProperty("java.io.tmpdir"), "ecg");
		dir.mkdirs();
		File f = new File(EcgMonitorUtil.getFileName(new File(dir, envInfo.uuid).getPath()));
		// Eight 4-byte ints (VERSION, the five options, the sample count and the beat count), plus
		// the MAGIC and env field widths; after the header, samples take 2 bytes each and beats 4.
		int headerLen = MAGIC.length() + 4 * 8;
		for (int w : ENV_WIDTHS) {
			headerLen += w;
		}
		ByteBuffer buf = ByteBuffer.allocate(headerLen + cnt * 2 + beats.length() * 4);
		buf.putChars(MAGIC, MAGIC.length());
		buf.putInt(VERSION);
		buf.putInt(ecgMonitorOpts.sampleRate);
		buf.putInt(ecgMonitorOpts.lowCutoff);
		buf.putInt(ecgMonitorOpts.highCutoff);
		buf.putInt(ecgMonitorOpts.mode);
		buf.putInt(ecgMonitorOpts.flags);
		String[] env = envStrings();
		for (int i = 0; i < env.length; i++) {
			// A null env string is written as an empty string in its fixed width.
			buf.putChars(env[i] == null ? "" : env[i], ENV_WIDTHS[i]);
		}
		buf.putInt(cnt);
		buf.putInt(beats.length());
		for (int i = 0; i < cnt; i++) {
			buf.putShort(samples.get(i));
		}
		for (int b : getIntBuffer()) {
			buf.putInt(b);
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(buf.getData(), 0, buf.length());
		} catch (IOException e) {
			// A partly written file is removed, and file keeps its earlier value.
			f.delete();
			return false;
		}
		// Remembered so that closeAndDeleteFile can remove it.
		file = f;
		return true;
	}

	private String[] envStrings() {
		return new String[] {envInfo.date, envInfo.model, envInfo.osInfo, envInfo.packageInfo,
				envInfo.freq, envInfo.uuid, envInfo.geo_location};
	}

	public boolean openFile(String path) {
		File f = new File(path);
		byte[] data = new byte[(int) f.length()];
		try (FileInputStream in = new FileInputStream(f)) {
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} catch (IOException e) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.allocate(data.length);
		buf.putBytes(data);
		buf.rewind();
		try {
			// Magic and version are checked before any field changes, so a file of another kind
			// leaves this object as it was.
			if (!MAGIC.equals(buf.getChars(MAGIC.length())) || buf.getInt() != VERSION) {
				return false;
			}
			ecgMonitorOpts.sampleRate = buf.getInt();
			ecgMonitorOpts.lowCutoff = buf.getInt();
			ecgMonitorOpts.highCutoff = buf.getInt();
			ecgMonitorOpts.mode = buf.getInt();
			ecgMonitorOpts.flags = buf.getInt();
			String[] env = new String[ENV_WIDTHS.length];
			for (int i = 0; i < env.length; i++) {
				env[i] = buf.getChars(ENV_WIDTHS[i]);
			}
			envInfo.date = env[0];
			envInfo.model = env[1];
			envInfo.osInfo = env[2];
			envInfo.packageInfo = env[3];
			envInfo.freq = env[4];
			envInfo.uuid = env[5];
			envInfo.geo_location = env[6];
			int cnt = buf.getInt(), beatCnt = buf.getInt();
			// Capacity is at least 2, so doubling in putEcgValue and putBeat still grows the
			// buffer when the file held no samples or no beats.
			samples = new ShortBuffer(sampleCapacity = Math.max(2, cnt));
			for (int i = 0; i < cnt; i++) {
				samples.put((short) buf.getShort());
			}
			beats = new IntBuffer(beatCapacity = Math.max(2, beatCnt));
			for (int i = 0; i < beatCnt; i++) {
				beats.put(buf.getInt());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
		readPos = 0;
		file = f;
		return true;
	}

	public void closeFile() {
		// Only forgets the file; the recording stays in memory and on disk.
		file = null;
	}

	public void closeAndDeleteFile() {
		if (file != null) {
			file.delete();
			file = null;
		}
		truncate();
	}
}
