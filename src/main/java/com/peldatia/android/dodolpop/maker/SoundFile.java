package com.peldatia.android.dodolpop.maker;

import com.peldatia.android.dodolpop.control.Util;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * An audio file seen as a row of frames, each with a start time and a level for the waveform,
 * that can write a run of its frames as a new file of the same format without re-encoding.
 * Formats of the maker list: WAV (PCM), MP3, raw AMR, ADTS AAC, and MP4/3GPP containers
 * (.m4a, .3gp, .3gpp, and the recorder's ".amr" files, which hold 3GPP).
 */
public abstract class SoundFile {

    /** File extensions the editor opens; the same set the maker list offers. */
    public static final String[] EXTENSIONS = {".aac", ".m4a", ".3gpp", ".3gp", ".amr", ".mp3", ".wav"};

    protected final String path;
    /** Level of each frame, drawn as the waveform. */
    protected final List<Integer> gains = new ArrayList<Integer>();
    /** Start of each frame in seconds; one more entry than frames, the last is the end. */
    protected final List<Double> times = new ArrayList<Double>();

    protected SoundFile(String path) {
        this.path = path;
        times.add(0.0);
    }

    /**
     * Reads the file. The format is told by the file's first bytes, the extension choosing only
     * between the plain streams. Throws IOException when the file can't be read as any of them.
     */
    public static SoundFile create(String path) throws IOException {
        byte[] head = new byte[12];
        InputStream in = new FileInputStream(path);
        int n;
        try {
            n = in.read(head);
        } finally {
            in.close();
        }
        String ext = Util.getExtensionFromFilename(path).toLowerCase();
        SoundFile sound;
        if (n >= 8 && new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
            sound = new Mp4File(path);
        } else if (n >= 12 && new String(head, 0, 4, "ISO-8859-1").equals("RIFF")
                && new String(head, 8, 4, "ISO-8859-1").equals("WAVE")) {
            sound = new WavFile(path);
        } else if (n >= 6 && new String(head, 0, 6, "ISO-8859-1").equals("#!AMR\n")) {
            sound = new AmrFile(path);
        } else if (ext.equals(".aac")) {
            sound = new StreamFile(path, false);
        } else if (ext.equals(".mp3")) {
            sound = new StreamFile(path, true);
        } else {
            throw new IOException("Unknown audio format: " + path);
        }
        if (sound.getNumFrames() == 0) {
            throw new IOException("No audio frames: " + path);
        }
        return sound;
    }

    public int getNumFrames() {
        return gains.size();
    }

    public int getGain(int frame) {
        return gains.get(frame);
    }

    /** Start of a frame in seconds; getNumFrames() gives the end of the file. */
    public double getSeconds(int frame) {
        return times.get(Math.max(0, Math.min(frame, times.size() - 1)));
    }

    /** The frame playing at the given second. */
    public int getFrame(double seconds) {
        int low = 0, high = getNumFrames();
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (times.get(mid) <= seconds) low = mid; else high = mid - 1;
        }
        return low;
    }

    protected void addFrame(int gain, double seconds) {
        gains.add(gain);
        times.add(times.get(times.size() - 1) + seconds);
    }

    /** Frames [start, end) as a complete file of this format. */
    public abstract byte[] cut(int start, int end) throws IOException;

    /** Formats whose frames are byte runs of the file: the cut is a header and the frames. */
    private abstract static class FramedFile extends SoundFile {
        protected final List<long[]> frames = new ArrayList<long[]>(); // {offset, length}

        FramedFile(String path) {
            super(path);
        }

        protected abstract byte[] header(long dataLength);

        @Override
        public byte[] cut(int start, int end) throws IOException {
            long length = 0;
            for (int i = start; i < end; i++) length += frames.get(i)[1];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header(length));
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                for (int i = start; i < end; i++) {
                    byte[] buf = new byte[(int) frames.get(i)[1]];
                    file.seek(frames.get(i)[0]);
                    file.readFully(buf);
                    out.write(buf);
                }
            } finally {
                file.close();
            }
            return out.toByteArray();
        }
    }

    /** RIFF WAVE with PCM samples; a frame is 1024 sample frames, its level the peak of the first channel. */
    static class WavFile extends FramedFile {
        private byte[] fmt;

        WavFile(String path) throws IOException {
            super(path);
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                long pos = 12;
                while (pos + 8 <= file.length()) {
                    file.seek(pos);
                    byte[] id = new byte[4];
                    file.readFully(id);
                    long size = readLE(file, 4);
                    String name = new String(id, "ISO-8859-1");
                    if (name.equals("fmt ")) {
                        fmt = new byte[(int) size];
                        file.readFully(fmt);
                    } else if (name.equals("data")) {
                        readData(file, pos + 8, Math.min(size, file.length() - pos - 8));
                        break;
                    }
                    pos += 8 + size + (size & 1);
                }
            } finally {
                file.close();
            }
            if (fmt == null) throw new IOException("WAV without fmt chunk");
        }

        private void readData(RandomAccessFile file, long offset, long size) throws IOException {
            if (fmt == null || le(fmt, 0, 2) != 1) throw new IOException("Not PCM WAV");
            int sampleRate = le(fmt, 4, 4);
            int blockAlign = le(fmt, 12, 2);
            int bits = le(fmt, 14, 2);
            int frameBytes = 1024 * blockAlign;
            byte[] buf = new byte[frameBytes];
            for (long at = 0; at + blockAlign <= size; at += frameBytes) {
                int len = (int) Math.min(frameBytes, size - at) / blockAlign * blockAlign;
                file.seek(offset + at);
                file.readFully(buf, 0, len);
                int peak = 0;
                for (int i = 0; i + bits / 8 <= len; i += blockAlign) {
                    int v = bits == 8 ? ((buf[i] & 0xff) - 128) << 8 : (short) le(buf, i + bits / 8 - 2, 2);
                    peak = Math.max(peak, Math.abs(v));
                }
                frames.add(new long[]{offset + at, len});
                addFrame(peak, (double) (len / blockAlign) / sampleRate);
            }
        }

        @Override
        protected byte[] header(long dataLength) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeAscii(out, "RIFF");
            writeLE(out, 4 + 8 + fmt.length + 8 + dataLength, 4);
            writeAscii(out, "WAVE");
            writeAscii(out, "fmt ");
            writeLE(out, fmt.length, 4);
            out.write(fmt, 0, fmt.length);
            writeAscii(out, "data");
            writeLE(out, dataLength, 4);
            return out.toByteArray();
        }
    }

    /** Raw AMR-NB ("#!AMR\n" and 20 ms frames); a frame's level is its size, so silence shows low. */
    static class AmrFile extends FramedFile {
        private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

        AmrFile(String path) throws IOException {
            super(path);
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                long pos = 6;
                while (pos < file.length()) {
                    file.seek(pos);
                    int size = 1 + FRAME_BYTES[(file.read() >> 3) & 0x0f];
                    if (pos + size > file.length()) break;
                    frames.add(new long[]{pos, size});
                    addFrame(size, 0.02);
                    pos += size;
                }
            } finally {
                file.close();
            }
        }

        @Override
        protected byte[] header(long dataLength) {
            return new byte[]{'#', '!', 'A', 'M', 'R', '\n'};
        }
    }

    /**
     * MP3 or ADTS AAC: frames with their own headers, after an optional ID3v2 tag. MP3 levels come
     * from decoding each frame (JLayer); ADTS levels are frame sizes. An MP3 Xing/Info frame, which
     * holds the whole file's frame count, is left out of the cut.
     */
    static class StreamFile extends FramedFile {
        private static final int[][] MP3_BITRATES = {
                {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // V1 L1
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // V1 L2
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // V1 L3
                {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // V2 L1
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};        // V2 L2, L3
        private static final int[] MP3_RATES = {44100, 48000, 32000};
        private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
                22050, 16000, 12000, 11025, 8000, 7350};
        private boolean hasInfoFrame;

        StreamFile(String path, boolean mp3) throws IOException {
            super(path);
            RandomAccessFile file = new RandomAccessFile(path, "r");
            List<Double> seconds = new ArrayList<Double>();
            try {
                byte[] h = new byte[10];
                long pos = 0;
                file.readFully(h);
                if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                    pos = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
                }
                while (pos + 7 <= file.length()) {
                    file.seek(pos);
                    file.readFully(h, 0, 7);
                    if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0) {
                        pos++; // not a frame: search on for the next sync
                        continue;
                    }
                    double[] frame = mp3 ? mp3Frame(h) : adtsFrame(h);
                    if (frame == null || pos + (long) frame[0] > file.length()) {
                        if (frame == null) { pos++; continue; }
                        break;
                    }
                    boolean info = mp3 && frames.isEmpty() && isInfoFrame(file, pos, (int) frame[0]);
                    hasInfoFrame |= info;
                    if (!info) {
                        frames.add(new long[]{pos, (long) frame[0]});
                        seconds.add(frame[1]);
                    }
                    pos += (long) frame[0];
                }
            } finally {
                file.close();
            }
            int[] levels = mp3 ? decodeLevels(seconds.size()) : null;
            for (int i = 0; i < frames.size(); i++) {
                addFrame(levels != null ? levels[i] : (int) frames.get(i)[1], seconds.get(i));
            }
        }

        /** {length, seconds} of the MP3 frame whose header is h, or null if h isn't one. */
        private static double[] mp3Frame(byte[] h) {
            int version = (h[1] >> 3) & 3; // 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5
            int layer = 4 - ((h[1] >> 1) & 3);
            int bitrateIndex = (h[2] >> 4) & 0x0f;
            int rateIndex = (h[2] >> 2) & 3;
            if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                return null;
            }
            int rate = MP3_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int table = version == 3 ? layer - 1 : (layer == 1 ? 3 : 4);
            int bitrate = MP3_BITRATES[table][bitrateIndex] * 1000;
            int padding = (h[2] >> 1) & 1;
            int samples = layer == 1 ? 384 : (layer == 3 && version != 3 ? 576 : 1152);
            int length = layer == 1 ? (12 * bitrate / rate + padding) * 4 : samples / 8 * bitrate / rate + padding;
            return new double[]{length, (double) samples / rate};
        }

        private static double[] adtsFrame(byte[] h) {
            int rateIndex = (h[2] >> 2) & 0x0f;
            int length = (h[3] & 0x03) << 11 | (h[4] & 0xff) << 3 | (h[5] & 0xe0) >> 5;
            if (rateIndex >= AAC_RATES.length || length < 7) return null;
            return new double[]{length, 1024.0 * ((h[6] & 3) + 1) / AAC_RATES[rateIndex]};
        }

        private static boolean isInfoFrame(RandomAccessFile file, long pos, int length) throws IOException {
            byte[] buf = new byte[Math.min(length, 48)];
            file.seek(pos);
            file.readFully(buf);
            String text = new String(buf, "ISO-8859-1");
            return text.contains("Xing") || text.contains("Info");
        }

        /** Peak of each decoded MP3 frame, in file order, leaving out the Info frame JLayer also decodes. */
        private int[] decodeLevels(int count) {
            int[] levels = new int[count];
            List<Integer> decoded = new ArrayList<Integer>();
            Bitstream bitstream = null;
            try {
                bitstream = new Bitstream(new FileInputStream(path));
                Decoder decoder = new Decoder();
                Header header;
                while ((header = bitstream.readFrame()) != null) {
                    SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                    short[] pcm = buffer.getBuffer();
                    int peak = 0;
                    for (int i = 0; i < buffer.getBufferLength(); i++) peak = Math.max(peak, Math.abs(pcm[i]));
                    decoded.add(peak);
                    bitstream.closeFrame();
                }
            } catch (Exception e) {
                // frames past a decoding error keep level 0
            } finally {
                try {
                    if (bitstream != null) bitstream.close();
                } catch (Exception e) {
                    // nothing left to do
                }
            }
            int skip = Math.max(hasInfoFrame ? 1 : 0, decoded.size() - count);
            for (int i = 0; i < count && i + skip < decoded.size(); i++) levels[i] = decoded.get(i + skip);
            return levels;
        }

        @Override
        protected byte[] header(long dataLength) {
            return new byte[0];
        }
    }

    /** MP4 and 3GPP files: the first audio track's samples are the frames, their sizes the levels. */
    static class Mp4File extends SoundFile {
        private final Track track;

        Mp4File(String path) throws IOException {
            super(path);
            Track audio = null;
            for (Track t : MovieCreator.build(path).getTracks()) {
                if ("soun".equals(t.getHandler())) {
                    audio = t;
                    break;
                }
            }
            if (audio == null) throw new IOException("No audio track: " + path);
            track = audio;
            List<Sample> samples = track.getSamples();
            long[] durations = track.getSampleDurations();
            double timescale = track.getTrackMetaData().getTimescale();
            for (int i = 0; i < samples.size(); i++) {
                addFrame((int) samples.get(i).getSize(), durations[i] / timescale);
            }
        }

        @Override
        public byte[] cut(int start, int end) throws IOException {
            Movie movie = new Movie();
            movie.addTrack(new ClippedTrack(track, start, end));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
            return out.toByteArray();
        }
    }

    private static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[at + i] & 0xff);
        return v;
    }

    private static long readLE(RandomAccessFile file, int n) throws IOException {
        byte[] b = new byte[n];
        file.readFully(b);
        return le(b, 0, n) & 0xffffffffL;
    }

    private static void writeLE(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) out.write((int) (v >> (8 * i)) & 0xff);
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) out.write(s.charAt(i));
    }
}
