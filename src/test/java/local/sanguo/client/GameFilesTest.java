/*
 * Checks that GameFiles.mime maps game file extensions to content types, including an upper-case
 * one, and falls back to application/octet-stream for an unknown extension. Also checks that the
 * GameFiles constructor throws IOException for an archive with no entries and accepts one holding
 * a single index.js.
 */
package local.sanguo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mimeTypesOfTheGameFiles() {
        assertEquals("text/javascript", GameFiles.mime("/libs/laya.core.js"));
        assertEquals("application/json", GameFiles.mime("/res/ui.atlas"));
        // The upper-case name still maps to font/woff2, so the extension match ignores case.
        assertEquals("font/woff2", GameFiles.mime("/res/FONT.WOFF2"));
        assertEquals("image/jpeg", GameFiles.mime("/res/bg.jpg"));
        assertEquals("audio/mpeg", GameFiles.mime("/res/bgm.mp3"));
        // An extension with no entry of its own, such as .bin, gets the generic binary type.
        assertEquals("application/octet-stream", GameFiles.mime("/res/data.bin"));
    }

    @Test
    public void anEmptyArchiveIsRefused() throws IOException {
        File empty = folder.newFile("empty.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(empty))) {
            // Only a comment is written, giving an archive with zero entries, which is the case
            // the constructor must refuse.
            out.setComment("none");
        }
        assertThrows(IOException.class, () -> new GameFiles(empty));
        File game = folder.newFile("game.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(game))) {
            out.putNextEntry(new ZipEntry("index.js"));
            out.write("boot()".getBytes(StandardCharsets.UTF_8));
        }
        // A one-entry archive opens without error; close releases it.
        new GameFiles(game).close();
    }
}
