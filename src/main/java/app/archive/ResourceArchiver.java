package app.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

abstract class ResourceArchiver {
    private static void compressStream(InputStream in, File target) throws IOException {
        if (in != null) {
            byte[] b = new byte[8192];
            GZIPOutputStream out = null;
            try {
                out = new GZIPOutputStream(new FileOutputStream(target));
                int len;
                while ((len = in.read(b)) > 0) {
                    out.write(b, 0, len);
                }
                out.finish();
            } finally {
                IoUtils.close(out);
            }
        }
    }

    // Writes each entry as a gzip file inside target; entries that fail are skipped.
    static void exportEntries(File target, List<StreamSource> entries) {
        for (StreamSource entry : entries) {
            InputStream in = null;
            try {
                in = entry.openStream();
                if (in != null) {
                    compressStream(in, new File(target, entry.getName()));
                }
            } catch (IOException e) {
            } finally {
                IoUtils.close(in);
            }
        }
    }
}
