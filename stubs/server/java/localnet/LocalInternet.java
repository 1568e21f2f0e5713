// Stand-in for the servers the app talks to (radio streams, playlists, news feeds, Last.fm, images), used as the HTTP proxy.
package localnet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers proxy requests ("GET http://host:port/path HTTP/1.1") from the data files beside this
 * class: stations.txt (stations and their songs) and feed-HOSTLABEL.txt (news per language).
 */
public class LocalInternet {
    static final int META_INT = 8192;
    static final int SONG_SECONDS = 30;
    static final String[] IMAGE_SIZES = {"small", "medium", "large", "extralarge"};
    /** One silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, mono, all side info zero. */
    static final byte[] FRAME = new byte[417];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0xC4;
    }

    static class Station {
        String playlistId, url, name;
        List<String[]> songs = new ArrayList<>(); // artist, title, album
    }

    private final List<Station> stations = new ArrayList<>();

    public LocalInternet() throws IOException {
        Station station = null;
        for (String line : lines("stations.txt")) {
            if (line.startsWith("= ")) {
                station.songs.add(line.substring(2).split(" - | \\| "));
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String[] p = line.split(" ", 3);
                station = new Station();
                station.playlistId = p[0];
                station.url = p[1];
                station.name = p[2];
                stations.add(station);
            }
        }
    }

    /** Starts on a free port and returns it. */
    public int start() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                int i = h.indexOf(':');
                headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            String host = headers.get("host");
            if (target.startsWith("http://")) {
                target = target.substring(7);
                int i = target.indexOf('/');
                host = i < 0 ? target : target.substring(0, i);
                target = i < 0 ? "/" : target.substring(i);
            }
            if (host.indexOf(':') < 0)
                host += ":80";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            OutputStream out = s.getOutputStream();
            // Each connection answers one request and then closes, with no keep-alive as HTTP/1.1
            // servers offer; methods other than GET get 404.
            if (line.startsWith("GET "))
                answer(host, path, query, "1".equals(headers.get("icy-metadata")), out);
            else
                send(out, "404 Not Found", "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException | InterruptedException | RuntimeException e) {
            // The client went away or sent something unreadable.
        }
    }

    private void answer(String host, String path, Map<String, String> query, boolean icy, OutputStream out)
            throws IOException, InterruptedException {
        String hostName = host.substring(0, host.indexOf(':'));
        if (path.endsWith(".m3u") || path.endsWith(".pls")) {
            // A playlist is found by its id alone, from the id query value or the file name, so it
            // is served the same on any host.
            String id = query.containsKey("id") ? query.get("id") : path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
            for (Station st : stations) {
                if (st.playlistId.equals(id)) {
                    String body = path.endsWith(".m3u")
                            ? "#EXTM3U\n#EXTINF:-1," + st.name + "\n" + st.url + "\n"
                            : "[playlist]\nNumberOfEntries=1\nFile1=" + st.url + "\nTitle1=" + st.name + "\nLength1=-1\nVersion=2\n";
                    send(out, "200 OK", path.endsWith(".m3u") ? "audio/x-mpegurl" : "audio/x-scpls", body.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } else if (hostName.endsWith(".rssfeed.example") && path.equals("/rss")) {
            // Feeds come only from hosts ending in .rssfeed.example and only at /rss; the /news/N
            // pages the items link to get 404 unless that host is also a station's.
            String label = hostName.substring(0, hostName.indexOf('.'));
            List<String> feed = lines("feed-" + label + ".txt");
            if (feed != null) {
                StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>\n<title>" + feed.get(0)
                        + "</title>\n<link>http://" + hostName + "/</link>\n<description>" + feed.get(0) + "</description>\n");
                for (int n = 1; n < feed.size(); n++) {
                    String[] item = feed.get(n).split("\\|");
                    String image = "http://img.rssfeed.example/news/" + label + "-" + n + ".jpg";
                    rss.append("<item><title>").append(item[0]).append("</title><link>http://").append(hostName)
                            .append("/news/").append(n).append("</link><pubDate>").append(item[1]).append("</pubDate>\n")
                            .append("<description><![CDATA[<p><img src=\"").append(image).append("\" /></p><p>").append(item[2])
                            .append("</p>]]></description>\n<media:thumbnail url=\"").append(image)
                            .append("\" /><enclosure url=\"").append(image).append("\" type=\"image/jpeg\" length=\"0\" /></item>\n");
                }
                rss.append("</channel></rss>\n");
                send(out, "200 OK", "application/rss+xml; charset=utf-8", rss.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (hostName.equals("ws.audioscrobbler.com") && "track.getInfo".equals(query.get("method"))) {
            // Unlike the Last.fm API, api_key and format are ignored and the answer is always
            // JSON, and a found track carries only its name, its artist and an album with images,
            // without the url, duration, listeners, playcount and other fields Last.fm returns.
            String json = "{\"error\":6,\"message\":\"Track not found\",\"links\":[]}";
            for (Station st : stations) {
                for (String[] song : st.songs) {
                    if (song[0].equalsIgnoreCase(query.get("artist")) && song[1].equalsIgnoreCase(query.get("track"))) {
                        StringBuilder images = new StringBuilder();
                        for (String size : IMAGE_SIZES) {
                            images.append(images.length() > 0 ? "," : "").append("{\"#text\":\"http://img.lastfm.example/").append(size)
                                    .append('/').append(song[2].toLowerCase().replaceAll("[^a-z0-9]+", "-"))
                                    .append(".png\",\"size\":\"").append(size).append("\"}");
                        }
                        json = "{\"track\":{\"name\":\"" + song[1] + "\",\"artist\":{\"name\":\"" + song[0] + "\"},\"album\":{\"artist\":\""
                                + song[0] + "\",\"title\":\"" + song[2] + "\",\"image\":[" + images + "]}}}";
                    }
                }
            }
            send(out, "200 OK", "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            // Any .png or .jpg path on any host gets a 64 by 64 block of one colour taken from the
            // path's hash, so addresses no real server has still give an image rather than 404.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(path.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            boolean png = path.endsWith(".png");
            ImageIO.write(image, png ? "png" : "jpg", bytes);
            send(out, "200 OK", png ? "image/png" : "image/jpeg", bytes.toByteArray());
            return;
        } else {
            for (Station st : stations) {
                // The path is not looked at: any path on a station's address, as written in
                // stations.txt, gives the same stream.
                if (st.url.replaceFirst("^\\w+://", "").split("/")[0].equals(host)) {
                    stream(st, icy, out);
                    return;
                }
            }
        }
        send(out, "404 Not Found", "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Endless silent MP3 at about 16 KB/s; with icy, a StreamTitle block follows every META_INT audio bytes. */
    private void stream(Station st, boolean icy, OutputStream out) throws IOException, InterruptedException {
        // Sends only icy-name and, when asked, icy-metaint, not the icy-br, icy-genre and other
        // headers Shoutcast and Icecast servers usually add, and the audio is one silent frame
        // repeated, so players get sound data but hear nothing.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + st.name + "\r\n"
                + (icy ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        byte[] audio = new byte[META_INT];
        for (long pos = 0; ; ) {
            for (int i = 0; i < audio.length; i++)
                audio[i] = FRAME[(int) (pos++ % FRAME.length)];
            out.write(audio);
            // A title block follows every chunk even while the song is unchanged, where Shoutcast
            // and Icecast servers may send an empty block with a zero length byte instead.
            if (icy) {
                // The song changes every SONG_SECONDS; stations start at different songs.
                long turn = System.currentTimeMillis() / 1000 / SONG_SECONDS + stations.indexOf(st);
                String[] song = st.songs.get((int) (turn % st.songs.size()));
                byte[] text = ("StreamTitle='" + song[0] + " - " + song[1] + "';").getBytes(StandardCharsets.UTF_8);
                byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                block[0] = (byte) ((block.length - 1) / 16);
                System.arraycopy(text, 0, block, 1, text.length);
                out.write(block);
            }
            out.flush();
            Thread.sleep(META_INT * 1000L / 16384);
        }
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static List<String> lines(String name) throws IOException {
        InputStream in = LocalInternet.class.getResourceAsStream(name);
        if (in == null)
            return null;
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String l; (l = reader.readLine()) != null; )
                lines.add(l);
        }
        return lines;
    }
}
