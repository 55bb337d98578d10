/*
 * Opens fixture files from /maker/ with SoundFile.create after copying them into a temporary
 * folder. Each is measured in frames and seconds and cut to a one-second span, and the cut is
 * written out and opened again. Byte checks on the start of each cut confirm the container format
 * it was saved in. Separate tests compare gains at two points and expect an IOException for
 * content that is not sound.
 */
package com.peldatia.android.dodolpop.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Reading each offered format, and the trimmed file the editor saves from it. */
public class SoundFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies a resource under a chosen name, so one fixture can be tried under several names and
     * extensions.
     */
    private File fixture(String resource, String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        InputStream in = getClass().getResourceAsStream("/maker/" + resource);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file;
    }

    /** Cuts [0.5 s, 1.5 s) and reads the result back as the same format. */
    private byte[] checkCut(String resource, String name) throws IOException {
        SoundFile sound = SoundFile.create(fixture(resource, name).getPath());
        // Seconds come from the frame count; each fixture must last 2 s within 0.2 s.
        double total = sound.getSeconds(sound.getNumFrames());
        assertEquals(name, 2.0, total, 0.2);
        // getFrame turns 0.5 s and 1.5 s into frame indices for a one-second cut, which must read
        // back as 1 s within 0.15 s.
        byte[] cut = sound.cut(sound.getFrame(0.5), sound.getFrame(1.5));
        File out = new File(folder.getRoot(), "cut_" + name);
        Files.write(out.toPath(), cut);
        SoundFile trimmed = SoundFile.create(out.getPath());
        assertEquals(name, 1.0, trimmed.getSeconds(trimmed.getNumFrames()), 0.15);
        return cut;
    }

    @Test
    public void trimmedFileOfEachFormatHasTheSelectedLengthAndReadsBack() throws IOException {
        byte[] wav = checkCut("tone.wav", "tone.wav");
        assertEquals("RIFF", new String(wav, 0, 4, "ISO-8859-1"));
        // The little-endian RIFF size at bytes 4 to 7 counts all bytes after the first 8; the low
        // three bytes suffice for files under 16 MiB.
        assertEquals(wav.length - 8, (wav[4] & 0xff) | (wav[5] & 0xff) << 8 | (wav[6] & 0xff) << 16);

        byte[] mp3 = checkCut("tone.mp3", "tone.mp3");
        // An MP3 frame starts with 11 set sync bits: all of the first byte and the top three bits
        // of the second.
        assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
        // the source's Info frame counts all its frames, so the cut leaves it out
        assertTrue(!new String(mp3, 0, 64, "ISO-8859-1").contains("Info"));

        byte[] amr = checkCut("rec.amr", "raw.amr");
        assertArrayEquals("#!AMR\n".getBytes("ISO-8859-1"), Arrays.copyOf(amr, 6));
        // The 6-byte AMR magic is followed by 50 frames of 20 ms at 32 bytes each, so one second
        // totals 6 + 1600 = 1606 bytes.
        assertEquals(6 + 50 * 32, amr.length);

        byte[] aac = checkCut("tone.aac", "tone.aac");
        // An ADTS header starts with a 12-bit sync word of all ones: 0xff, then the top four bits
        // of the next byte.
        assertTrue((aac[0] & 0xff) == 0xff && (aac[1] & 0xf0) == 0xf0);

        byte[] m4a = checkCut("tone.m4a", "tone.m4a");
        // An MP4-family file opens with a 4-byte box size followed by the type ftyp.
        assertEquals("ftyp", new String(m4a, 4, 4, "ISO-8859-1"));
        // the recorder writes 3GPP/AMR under an .amr name
        for (String name : new String[]{"rec.3gp", "recording.amr"}) {
            // The 3GPP fixture under an .amr name still cuts to an ftyp file, while the AMR
            // fixture under .amr cuts to AMR, so the format follows the content, not the
            // extension.
            byte[] mp4 = checkCut("rec.3gp", name);
            assertEquals("ftyp", new String(mp4, 4, 4, "ISO-8859-1"));
        }
    }

    @Test
    public void levelsFollowTheLoudness() throws IOException {
        for (String name : new String[]{"tone.wav", "tone.mp3"}) {
            SoundFile sound = SoundFile.create(fixture(name, name).getPath());
            // the fixtures are loud for a second, then 20 dB quieter
            int loud = sound.getGain(sound.getFrame(0.5));
            int quiet = sound.getGain(sound.getFrame(1.5));
            assertTrue(name + " " + loud + " " + quiet, loud > 5 * quiet);
        }
    }

    @Test
    public void unreadableContentIsRefused() throws IOException {
        File text = new File(folder.getRoot(), "song.mp3");
        Files.write(text.toPath(), "not a sound at all".getBytes("UTF-8"));
        // Text under an .mp3 name must make create throw IOException; returning normally fails the
        // test.
        try {
            SoundFile.create(text.getPath());
            fail();
        } catch (IOException expected) {
        }
    }
}
