// Stand-in for the short-named commons-io helper the code calls: hands on to commons-io.
package org.apache.commons.io;

import java.io.File;

public class b_2 {

    public static boolean d(File file) {
        return FileUtils.deleteQuietly(file);
    }
}
