/*
 * Loads the texture names once, at class initialization, from the .png files in the textures
 * directory under the working directory. The names are sorted, lose their extension, and follow a
 * reserved "null" entry at index 0, so a texture index is a position in this array.
 */
import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

public class TextureManager {

  static String[] texnames = null;

  static {

    File dir = new File("textures");
    if (dir.exists() && dir.isDirectory()) {

      String[] ls = dir.list();

      TreeSet ts = new TreeSet();

      for (int i = 0; i < ls.length; i ++) {
	if (!ls[i].endsWith(".png")) {
	  continue;
	}

	int idx = ls[i].lastIndexOf('.');

	String texname = ls[i].substring(0, idx);
	ts.add( texname );
      }


      // For example, files b.png, a.png and notes.txt give {"null", "a", "b"}.
      texnames = new String[ ts.size() + 1 ];
      texnames[0] = "null";

      int q = 1;

      for (Iterator me = ts.iterator(); me.hasNext();) {
	texnames[q++] = (String)me.next();
      }

    }

    else {
        System.out.println(" Texture dir ./textures does not exist.");
	texnames = new String[] {
	  "null",
	};
    }

  }

  public static String[] getTexnames() {
    return texnames;
  }

  public static String getTexname(int i) {
    return texnames[i];
  }

  public static int getNumTexnames() {
    return texnames.length;
  }

  // what index?  0 for null.
  public static int findTexture(String name) {
    if (name == null) return 0;

    // The search starts at 1, so the name "null", like any unknown name, maps to 0; with the array
    // above, findTexture("b") returns 2.
    for (int i = 1; i < texnames.length; i ++) {
      if (name.equals( texnames[i] )) return i;
    }

    return 0;
  }

}
