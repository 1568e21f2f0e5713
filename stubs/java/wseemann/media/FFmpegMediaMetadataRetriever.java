// Stand-in for the FFmpeg metadata retriever: reads a stream's ICY name and first StreamTitle over HTTP.
package wseemann.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegMediaMetadataRetriever {
    private final Metadata metadata = new Metadata();

    /**
     * Asks the stream for ICY metadata, reads the station name from the headers and the title
     * from the first metadata block, then closes the connection. Either is absent when the stream
     * sends none.
     */
    public void setDataSource(String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            DataInputStream in = new DataInputStream(connection.getInputStream());
            int metaInt = Integer.parseInt(connection.getHeaderField("icy-metaint"));
            in.readFully(new byte[metaInt]);
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            Matcher m = Pattern.compile("StreamTitle='(.*?)';").matcher(new String(block, StandardCharsets.UTF_8));
            metadata.all.put("icy-name", connection.getHeaderField("icy-name"));
            if (m.find())
                metadata.all.put("StreamTitle", m.group(1));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** The connection is closed after each read, so nothing is left open here. */
    public void release() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private final HashMap<String, String> all = new HashMap<>();

        public HashMap<String, String> getAll() {
            return all;
        }
    }
}
