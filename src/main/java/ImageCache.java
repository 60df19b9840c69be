import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Images built once the screen size is known. */
public class ImageCache {

	/**
	 * The screen plus 32 px each way, tiled: drawn at offsets from -31 to -1, as the scrolling
	 * backgrounds do, it still covers the screen.
	 */
	public static Image backgroundTile = null;

	public static void build(Image tile, int width, int height) {
		backgroundTile = Image.createImage(width+32, height+32);
		Graphics g = backgroundTile.getGraphics();
		for(int y = 0; y < height+32; y += tile.getHeight())
			for(int x = 0; x < width+32; x += tile.getWidth())
				g.drawImage(tile, x, y, Graphics.TOP|Graphics.LEFT);
	}
}
