/*
 * Records audio as AMR-NB segments so recording can be paused and resumed: each resume starts a
 * new MediaRecorder writing a numbered file in the cache directory, and each pause stops it. merge
 * concatenates the segments into bestFile and keeps the 6-byte AMR header only from the first
 * segment that holds audio. start must be called first and onPause toggles between pause and
 * resume. onPauseToPlay and stop both merge, and stop also deletes the segments, so a later merge
 * returns without touching bestFile.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分段录音：每次暂停结束一段，继续时开始新的一段；播放或结束时把各段(AMR)合并到 bestFile。
 */
public class AudioRecordUtils {

    /** AMR文件头 "#!AMR\n" 的长度，合并时后续分段跳过 */
    private static final int AMR_HEADER = 6;

    /** 合并后的录音文件 */
    public File bestFile;
    /**
     * The activity's cache directory; bestFile and all segment files live here.
     */
    private File dir;
    private MediaRecorder recorder;
    /** 录音中（未暂停）；页面不可见时录音机被释放，但仍按录音中处理，下一次暂停只结束状态 */
    private boolean recording;
    private List<File> segments = new ArrayList<File>();

    public AudioRecordUtils(Activity activity) {
        dir = activity.getCacheDir();
        // The name is fixed at construction, so every start() and every merge rewrites the same
        // file.
        bestFile = new File(dir, "audio_" + System.currentTimeMillis() + ".amr");
    }

    /** 开始新的录音（丢弃之前的分段） */
    public void start() {
        // Stops any running segment first so its file is closed before it is deleted.
        stopSegment();
        for (File f : segments) {
            f.delete();
        }
        segments.clear();
        bestFile.delete();
        startSegment();
        recording = true;
    }

    /** 暂停/继续切换 */
    public void onPause() {
        // Toggles on the flag, not on recorder state. After onDestroy the recorder is null while
        // recording is still true, so the next onPause only flips the flag and the one after it
        // starts a new segment.
        if (recording) {
            stopSegment();
        } else {
            startSegment();
        }
        recording = !recording;
    }

    /** 结束录音，各段合并到 bestFile 后删除分段 */
    public void stop() {
        stopSegment();
        recording = false;
        merge();
        for (File f : segments) {
            f.delete();
        }
        segments.clear();
    }

    /** 暂停状态下试听：合并已录分段，没有录音时返回null */
    public File onPauseToPlay() {
        merge();
        return bestFile.exists() ? bestFile : null;
    }

    /** 页面不可见时释放录音机 */
    public void onDestroy() {
        stopSegment();
    }

    private void startSegment() {
        // 分段名取自 bestFile 加序号，同一毫秒内的分段也不会重名
        File file = new File(dir, bestFile.getName() + "." + segments.size());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Added only after start succeeds, so a failed segment leaves no entry and the next
            // attempt reuses its index.
            segments.add(file);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and cleared, so a later stopSegment sees null
            // and returns.
            recorder.release();
            recorder = null;
        }
    }

    private void stopSegment() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间过短时stop会抛异常
            e.printStackTrace();
        }
        // Released even when stop threw, so no MediaRecorder is left allocated between segments.
        recorder.release();
        recorder = null;
    }

    private void merge() {
        if (segments.isEmpty()) {
            return;
        }
        boolean hasData = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(bestFile);
            byte[] buffer = new byte[4096];
            for (File f : segments) {
                // Skips missing files and files no longer than the 6-byte header, which hold no
                // audio frames.
                if (!f.exists() || f.length() <= AMR_HEADER) {
                    continue;
                }
                FileInputStream in = new FileInputStream(f);
                // Only the first written segment keeps its header. Example: segments of 6, 1000
                // and 500 bytes give 0 + 1000 + 494 = 1494 bytes, because the first is skipped and
                // the third loses 6 header bytes.
                if (hasData) {
                    in.skip(AMR_HEADER);
                }
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                in.close();
                hasData = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no usable segment the empty output is deleted, so onPauseToPlay then returns null.
        if (!hasData) {
            bestFile.delete();
        }
    }
}
