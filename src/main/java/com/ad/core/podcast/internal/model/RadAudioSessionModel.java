package com.ad.core.podcast.internal.model;

import java.util.List;
import java.util.Map;

/** The JSON body of a RAD upload: the audio sessions, each with its events. */
public class RadAudioSessionModel {
    public final List<Map<String, Object>> audioSessions;

    public RadAudioSessionModel(List<Map<String, Object>> audioSessions) {
        this.audioSessions = audioSessions;
    }
}
