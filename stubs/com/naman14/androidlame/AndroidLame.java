// Stand-in for TAndroidLame (com.naman14.androidlame, a JNI build of LAME that no registry here serves). It does not
// compress to MP3: it resamples the PCM it is given to the output rate (mono, 16-bit) and writes it as a WAV stream
// (a RIFF header whose sizes are left 0, as for a stream of unknown length, then the samples). Not the library.
package com.naman14.androidlame;

public class AndroidLame {
    private final int inRate;
    private final int outRate;
    private long samplesIn = 0;   // input samples seen so far
    private long samplesOut = 0;  // output samples written so far
    private boolean headerWritten = false;

    public AndroidLame() { this(new LameBuilder()); }

    public AndroidLame(LameBuilder builder) {
        inRate = builder.inSampleRate;
        outRate = builder.outSampleRate > 0 ? builder.outSampleRate : builder.inSampleRate;
    }

    /** Encodes [samples] of the left channel (mono here) into [out]; returns the bytes written. */
    public int encode(short[] left, short[] right, int samples, byte[] out) {
        int pos = 0;
        if (!headerWritten) {
            pos = header(out);
            headerWritten = true;
        }
        long end = samplesIn + samples;
        // each output sample takes the input sample at its time
        while (true) {
            long at = samplesOut * inRate / outRate;
            if (at >= end) break;
            if (pos + 2 > out.length) break;
            short s = left[(int) (at - samplesIn)];
            out[pos++] = (byte) (s & 0xff);
            out[pos++] = (byte) ((s >> 8) & 0xff);
            samplesOut++;
        }
        samplesIn = end;
        return pos;
    }

    public int encode(short[] left, short[] right, int samples, byte[] out, int size) {
        return encode(left, right, samples, out);
    }

    /** Nothing is held back between calls. */
    public int lameFlush(byte[] out) {
        return 0;
    }

    public int flush(byte[] out) {
        return lameFlush(out);
    }

    public void close() {
    }

    private int header(byte[] out) {
        int[] pos = {0};
        java.util.function.BiConsumer<Integer, Integer> le = (v, n) -> {
            for (int i = 0; i < n; i++) out[pos[0]++] = (byte) ((v >> (8 * i)) & 0xff);
        };
        for (char c : "RIFF".toCharArray()) out[pos[0]++] = (byte) c;
        le.accept(0, 4);
        for (char c : "WAVEfmt ".toCharArray()) out[pos[0]++] = (byte) c;
        le.accept(16, 4); le.accept(1, 2); le.accept(1, 2); le.accept(outRate, 4); le.accept(outRate * 2, 4);
        le.accept(2, 2); le.accept(16, 2);
        for (char c : "data".toCharArray()) out[pos[0]++] = (byte) c;
        le.accept(0, 4);
        return pos[0];
    }
}
