/*
 * Defines a key-to-stream store rooted in a directory: init opens it, addObject and getObject
 * write and read entries, contains tests presence, and close releases it.
 */
package com.dravelio.meit.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Cache {

    public boolean addObject(String key,InputStream is);
    public void close() throws IOException;
    public Object getObject(String key);
    public void init(File directory) throws IOException;
    public File getCacheDir();
    public boolean contains(String key);

}
