/*
 * Tests ResourceArchiver.exportEntries with in-memory StreamSource entries. Each file it writes is
 * read back through GZIP and compared as UTF-8 text, and the target folder's listing proves that
 * no other file was made.
 */
package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceArchiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static StreamSource entry(String name, String content) {
        return new StreamSource() {
            public String getName() {
                return name;
            }

            public InputStream openStream() throws IOException {
                // A null content makes openStream throw, which drives the failure path of
                // exportEntries.
                if (content == null) throw new IOException("unreadable");
                return new ByteArrayInputStream(content.getBytes("UTF-8"));
            }
        };
    }

    private static String gunzip(File file) throws IOException {
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // Each entry is written gzip-compressed under its name; one that fails to open is passed over.
    @Test
    public void exportsEachReadableEntry() throws IOException {
        File target = folder.getRoot();
        // The failing entry sits between two good ones, so the test also shows that entries after
        // a failure are still written.
        ResourceArchiver.exportEntries(target, Arrays.asList(entry("a.txt", "alpha"), entry("bad", null), entry("b.txt", "beta")));
        assertEquals("alpha", gunzip(new File(target, "a.txt")));
        assertEquals("beta", gunzip(new File(target, "b.txt")));
        String[] names = target.list();
        Arrays.sort(names);
        // The names are sorted because File.list returns them in no fixed order. Exactly two names
        // means nothing was written for "bad".
        assertArrayEquals(new String[]{"a.txt", "b.txt"}, names);
    }
}
