/*
 * Tests two UploadActivity helpers on an activity that is built but never set up. One is
 * checkWebWithLocalInfo, which picks the server's resource groups that need downloading. The other
 * is the UploadZipFile task's private unzip, which extracts a downloaded group. The unzip test
 * feeds hand-made archives to the task through reflection and records its listener callbacks in a
 * list. It then checks the files on disk, the latch and the order of the callbacks.
 */
package com.telrario.tianheiiapppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the update rests on: which groups are newer, and what an unzip may write. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Calling get() without setup() creates the activity object without running onCreate, so no
     * layout or lifecycle work runs before the helpers are called.
     */
    private final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).get();

    private static ResourceGroupInfo group(String name, int version) {
        ResourceGroupInfo info = new ResourceGroupInfo();
        info.setGroupName(name);
        info.setGroupVersion(version);
        return info;
    }

    /**
     * Reducing the results to names lets the assertions compare order and content without relying
     * on ResourceGroupInfo equality.
     */
    private static List<String> names(List<ResourceGroupInfo> groups) {
        List<String> names = new ArrayList<>();
        for (ResourceGroupInfo info : groups) {
            names.add(info.getGroupName());
        }
        return names;
    }

    @Test
    public void onlyNewerOrUnknownGroupsAreUpdated() throws Exception {
        JSONObject local = new JSONObject("{\"newer\":1,\"same\":2,\"older\":3,\"unversioned\":-1}");
        List<ResourceGroupInfo> web = Arrays.asList(group("newer", 2), group("same", 2), group("older", 2),
                group("unversioned", 5), group("unknown", 1), group("", 9), group("noVersion", -1), null);
        // Trace: newer (2 > 1) and unknown (absent locally) are kept. Same (2 = 2) and older (2 <
        // 3) are dropped, and so is unversioned, even at 5, because its local value is -1. The
        // empty name, the -1 web version and the null entry are skipped without throwing. The
        // result keeps the order of the web list.
        assertEquals(Arrays.asList("newer", "unknown"), names(upload.checkWebWithLocalInfo(local, web)));

        // With an empty local object even "unknown" is not returned, and a null web list gives an
        // empty list rather than null.
        assertTrue(upload.checkWebWithLocalInfo(new JSONObject(), web).isEmpty());
        assertTrue(upload.checkWebWithLocalInfo(local, null).isEmpty());
        // A local version that is not a number ends the comparison.
        assertNull(upload.checkWebWithLocalInfo(new JSONObject("{\"newer\":\"x\"}"), web));
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheFolderAndReportsTheGroupOrAnError() throws Exception {
        // The target handed to the task is dir's path plus a slash, so an entry named
        // ../escaped.txt would land in temp's root unless it is skipped.
        File dir = temp.newFolder("preload");
        File zip = new File(dir, "grp.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries cover a path that leaves the folder, a directory entry, a file inside
            // that directory and a top-level file; each file entry holds its own name as content.
            for (String name : new String[] {"../escaped.txt", "sub/", "sub/a.txt", "index.js"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes("UTF-8"));
                }
                out.closeEntry();
            }
        }
        CountDownLatch latch = new CountDownLatch(1);
        List<String> finished = new ArrayList<>();
        // UploadZipFile is an inner class, so it is created through the activity instance. The
        // listener appends "name:version" on finish and the message on error, so the list records
        // both outcome and order.
        UploadActivity.UploadZipFile task = upload.new UploadZipFile(latch, dir.getPath() + "/", group("grp", 3),
                new UploadActivity.OnThreadResultListener() {
                    public void onFinish(String fileName, int fileVersion) {
                        finished.add(fileName + ":" + fileVersion);
                    }

                    public void onError(String msg) {
                        finished.add(msg);
                    }

                    public void onProgressChange(int totalLength, int currentLength) {
                    }
                });
        // unzip is private, so ReflectionHelpers calls it directly on this thread, without
        // starting the task.
        ReflectionHelpers.callInstanceMethod(task, "unzip", ClassParameter.from(File.class, zip));

        assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
        assertTrue(new File(dir, "sub/a.txt").exists());
        assertTrue(new File(dir, "index.js").exists());
        // A successful extraction must delete the archive, count the latch down from one to zero
        // and report the group's name and version, "grp:3".
        assertFalse(zip.exists());
        assertEquals(0, latch.getCount());
        assertEquals(Arrays.asList("grp:3"), finished);

        // A truncated archive reports an error instead of leaving the download waiting.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Seeded random bytes compress poorly, so the entry stays longer than 100 bytes and
            // the cut below lands inside its data.
            byte[] data = new byte[4096];
            new Random(1).nextBytes(data);
            out.putNextEntry(new ZipEntry("a.bin"));
            out.write(data);
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(100);
        }
        // The same task is reused and its latch is already zero, so only the list shows the second
        // outcome: the parse-error text appended after the first finish.
        ReflectionHelpers.callInstanceMethod(task, "unzip", ClassParameter.from(File.class, zip));
        assertEquals(Arrays.asList("grp:3", "解析数据错误!"), finished);
    }
}
