import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image from the resource pack, or from the jar when the pack does not hold it. A sheet holds
 * square frames side by side, so a frame is as wide as the image is high.
 */
public class SpriteImage {

	public Image image;
	public int _width, _height;
	public int frameWidth, frameHeight;

	public SpriteImage(String name) {
		try {
			byte[] data = ResourcePak.get(name);
			image = data != null ? Image.createImage(data, 0, data.length) : Image.createImage(name);
		} catch(java.io.IOException e) {
			throw new RuntimeException("Can't load image: " + name);
		}
		_width = image.getWidth();
		_height = image.getHeight();
		frameWidth = frameHeight = _height;
	}

	/**
	 * Draws frame (frameX, frameY) with its top left corner at (x, y). transform is a Sprite
	 * TRANS_ value; the flips toggle its mirror bits.
	 */
	public void drawFrame(Graphics g, int x, int y, int frameX, int frameY, int transform, boolean flipH, boolean flipV) {
		if(flipH) transform ^= Sprite.TRANS_MIRROR;
		if(flipV) transform ^= Sprite.TRANS_MIRROR_ROT180;
		g.drawRegion(image, frameX*frameWidth, frameY*frameHeight, frameWidth, frameHeight, transform, x, y, Graphics.TOP|Graphics.LEFT);
	}
}
