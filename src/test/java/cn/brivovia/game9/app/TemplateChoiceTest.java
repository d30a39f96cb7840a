/*
 * Writes the installed html/version file and a .latest_template.zip by hand, then restarts with
 * resetInit and unzipBuiltinHtml to see which template wins. zip and tarGz build archives in
 * memory with conf/urlmapping.conf and a version entry, so the same choice is tested for both
 * formats. checkTemplate clears the last-check preference, sends the template check and waits for
 * that preference to be written again. setUp installs the bundled template first, so every test
 * starts from version 1.
 */
package cn.brivovia.game9.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which page template a start installs (the bundled html.zip, a downloaded .latest_template.zip as
 * zip or tar.gz, or the installed tree), and the installed version the template check reports.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateChoiceTest {

    private BrivoViaClientApplication app;
    private File version;
    private File latest;

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        ApiServer.start();
        app = BrivoViaClientApplication.getInstance();
        app.unzipBuiltinHtml();
        version = new File(app.getFilesDir(), "html/version");
        latest = new File(app.getFilesDir(), ".latest_template.zip");
        assertEquals("1", read(version));
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void theNewestOfBundledDownloadedAndInstalledIsApplied() throws Exception {
        // Installed 9 is newer than downloaded 7: the installed tree stays and the archive is left
        // in place.
        write(version, "9".getBytes(StandardCharsets.US_ASCII));
        write(latest, zip("7"));
        restart();
        assertEquals("9", read(version));
        assertTrue(latest.exists());

        // Installed 3 is older than downloaded 7 as tar.gz: the archive is unpacked, bringing
        // urlmapping.conf with it, and then deleted.
        write(version, "3".getBytes(StandardCharsets.US_ASCII));
        write(latest, tarGz("7"));
        restart();
        assertEquals("7", read(version));
        assertTrue(new File(app.getFilesDir(), "html/conf/urlmapping.conf").exists());
        assertFalse(latest.exists());

        // Installed 0 and an archive without a version entry end at version 1, the bundled
        // template, not the archive.
        write(version, "0".getBytes(StandardCharsets.US_ASCII));
        write(latest, zip(null));
        restart();
        assertEquals("1", read(version));
    }

    @Test
    public void theTemplateCheckReportsTheFirstLineOfTheInstalledVersion() throws Exception {
        // The trailing CRLF has to be cut off; with 12 reported no archive is fetched, while v12
        // below leads to a download.
        write(version, "12\r\n".getBytes(StandardCharsets.US_ASCII));
        checkTemplate();
        assertFalse(latest.exists());

        write(version, "v12".getBytes(StandardCharsets.US_ASCII));
        checkTemplate();
        assertTrue(latest.exists());
    }

    private void restart() {
        app.resetInit();
        app.unzipBuiltinHtml();
    }

    private void checkTemplate() throws Exception {
        SharedPreferences prefs = app.getPrefs();
        // Removing the stored time is what makes the wait below meaningful, since it ends only
        // once this check writes the time again.
        prefs.edit().remove("pref_template_update_last_check_time").commit();
        app.onNotifyCommand(new NotifyCommand(CommandCenter.CMD_CHECK_TEMPLATE, 0, null));
        Requests.await("the template check", () -> prefs.getLong("pref_template_update_last_check_time", 0) != 0);
    }

    private static byte[] zip(String templateVersion) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // An empty entry: the header is written and closed with no content.
        zip.putNextEntry(new ZipEntry("conf/urlmapping.conf"));
        zip.closeEntry();
        if (templateVersion != null) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(templateVersion.getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The tar stream is built by hand: each entry is a 512-byte header followed by content padded
     * to a multiple of 512, and 1024 zero bytes (two empty blocks) end the archive.
     */
    private static byte[] tarGz(String templateVersion) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        tarEntry(gz, "conf/urlmapping.conf", new byte[0]);
        // Unlike zip, templateVersion must not be null here.
        tarEntry(gz, "version", templateVersion.getBytes(StandardCharsets.US_ASCII));
        gz.write(new byte[1024]);
        gz.close();
        return bytes.toByteArray();
    }

    private static void tarEntry(GZIPOutputStream out, String name, byte[] content) throws Exception {
        byte[] header = new byte[512];
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(nameBytes, 0, header, 0, nameBytes.length);
        // The size goes at offset 124 as 11 octal digits, so 1 byte of content gives
        // "00000000001"; the name sits at offset 0 and typeflag '0' at 156 marks a regular file.
        byte[] size = String.format("%011o", content.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(size, 0, header, 124, size.length);
        header[156] = '0';
        out.write(header);
        out.write(content);
        // Pads the content to the next 512 boundary: 1 byte gives (512 - 1) % 512 = 511 zero
        // bytes, and empty content gives (512 - 0) % 512 = 0.
        out.write(new byte[(512 - content.length % 512) % 512]);
    }

    private static void write(File file, byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
    }
}
