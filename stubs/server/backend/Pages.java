// Stand-in for the app's backend server (see Backend.java): plain web pages and pictures served by URL.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** Web pages and pictures the app loads by URL: each picture is a plain solid image, each page a plain HTML page. */
class Pages {

    Pages(Backend b) {
        b.routes.put("*.png", this::image);
        b.routes.put("*.jpg", this::image);
        b.routes.put("*.gif", this::image);
        b.routes.put("*.html", this::page);
    }

    /** A 120 x 120 picture in a colour of its own path, so that different pictures look different. */
    Object image(Backend.Req r) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        return png(img);
    }

    /** The picture as PNG bytes. */
    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A plain page named after its file; the log-out page calls the app's loginOut() bridge as the site's page does. */
    Object page(Backend.Req r) {
        String script = r.name.equals("logout.html") ? "<script>window.android && android.loginOut();</script>" : "";
        return new Backend.Text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + r.name + "</title></head><body><h3>"
                + r.path + "</h3>" + script + "</body></html>");
    }
}
