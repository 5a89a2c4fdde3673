/*
 * Holds the outcome of an audio recording as a status string, a whole-number duration, an id and a
 * URL. audioDuration is an int that defaults to 0, so a value of 0 can mean either a zero-length
 * recording or a field that was never set.
 */
package com.drabetro.cloud.entities;

/**
 * audioRecord 的结果；status 为 complete、failed 或 cancel，audioDuration 单位为秒
 */
public class JsSdkAudioEntity {

    private String status;
    private int audioDuration;
    private String audioId;
    private String audioUrl;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

}
