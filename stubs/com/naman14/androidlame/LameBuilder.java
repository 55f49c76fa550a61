// Stand-in for TAndroidLame (com.naman14.androidlame, a JNI build of LAME that no registry here serves): the builder
// of the settings AndroidLame encodes with. Not the library.
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate = 44100;
    int outSampleRate = 0;
    int outChannels = 2;
    int outBitrate = 128;
    int quality = 5;

    public LameBuilder setInSampleRate(int rate) { inSampleRate = rate; return this; }
    public LameBuilder setOutSampleRate(int rate) { outSampleRate = rate; return this; }
    public LameBuilder setOutChannels(int channels) { outChannels = channels; return this; }
    public LameBuilder setOutBitrate(int bitrate) { outBitrate = bitrate; return this; }
    public LameBuilder setQuality(int quality) { this.quality = quality; return this; }

    public AndroidLame build() { return new AndroidLame(this); }
}
