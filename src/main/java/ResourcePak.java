import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * A pack of named files in the jar: an int count, then for each file its name (UTF), its length
 * (int) and its bytes.
 */
public class ResourcePak {

	public static Hashtable files = new Hashtable();

	/**
	 * Reads every file of the pack into memory. With clear set, the files of the packs loaded
	 * before are dropped first.
	 */
	public static void load(String name, boolean clear) throws Exception {
		if(clear)
			files.clear();
		DataInputStream dis = new DataInputStream(ResourcePak.class.getResourceAsStream(name));
		try {
			for(int n = dis.readInt(); n > 0; n--) {
				String file = dis.readUTF();
				byte[] data = new byte[dis.readInt()];
				dis.readFully(data);
				files.put(file, data);
			}
		} finally {
			dis.close();
		}
	}

	/** Returns the file's bytes, or null when no pack loaded holds it. */
	public static byte[] get(String name) {
		return (byte[])files.get(name);
	}
}
