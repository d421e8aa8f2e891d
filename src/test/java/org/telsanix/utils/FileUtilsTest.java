/*
 * Exercises FileUtils on real files in a JUnit temporary folder: checking that a file exists in a
 * folder, deleting a folder tree, and extracting a zip archive. The unzip test builds its own
 * archive and then checks which entries reach the disk. The archive holds a folder entry, nested
 * file entries, an entry whose name climbs out of the target with ../, and one entry after that.
 */
package org.telsanix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void mapFolderIsCheckedAndClearedWithItsSubFolders() throws Exception {
        File mapDir = temp.newFolder("7");
        new File(mapDir, "data.db").createNewFile();
        File routeFolder = new File(mapDir, "routesr");
        routeFolder.mkdir();
        new File(routeFolder, "nodes").createNewFile();

        assertTrue(FileUtils.checkFileExists(mapDir, "data.db"));
        assertFalse(FileUtils.checkFileExists(mapDir, "map.map"));
        // Returns true even though the folder holds a subfolder with a file in it, so deletion has
        // to go through nested folders.
        assertTrue(FileUtils.clearDirectory(mapDir));
        assertFalse(mapDir.exists());
        // A second call on the folder that no longer exists reports false.
        assertFalse(FileUtils.clearDirectory(mapDir));
    }

    @Test
    public void unzipWritesEntriesWithTheirFoldersAndStopsAtOneOutsideTheFolder() throws Exception {
        File zip = temp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/inside"));
            out.write(1);
            // No entry names the listed/only/as folders, so unzip has to create the parent folders
            // of a file entry itself.
            out.putNextEntry(new ZipEntry("listed/only/as/file"));
            out.write(4);
            // This name resolves one level above output, into the temp root. The test checks that
            // nothing is written there.
            out.putNextEntry(new ZipEntry("../outside"));
            out.write(2);
            // An entry after the escaping one. Its absence shows that extraction stops at the bad
            // entry instead of skipping it.
            out.putNextEntry(new ZipEntry("after"));
            out.write(3);
        }
        File output = new File(temp.getRoot(), "out");
        FileUtils.unzip(zip, output, true);
        File inside = new File(output, "sub/inside");
        // The test treats unzip as finishing later. It polls up to 100 times at 50 ms, about 5 s
        // in all, for the first file, then waits 200 ms more for the rest.
        for (int i = 0; i < 100 && !inside.exists(); i++) Thread.sleep(50);
        Thread.sleep(200);

        assertTrue(inside.exists());
        assertTrue(new File(output, "listed/only/as/file").exists());
        assertFalse(new File(temp.getRoot(), "outside").exists());
        assertFalse(new File(output, "after").exists());
        assertTrue("a failed extraction keeps the archive", zip.exists());
    }
}
