package app.archive;

import java.io.IOException;
import java.io.InputStream;

// An entry for ResourceArchiver.exportEntries: the file name it is written under, and its content.
interface StreamSource {
    String getName();

    /**
     * Declared to throw IOException, so content that cannot be opened fails here, before any
     * reading.
     */
    InputStream openStream() throws IOException;
}
