package com.renlavex.devplugins.utils;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class ResourceUtil
{
  protected ResourceUtil()
  {
    // Disallow instantiation
  }

  /**
   * Retrieves the referenced resource from this jar.  All input is expected to be case-sensitive since jars are case-sensitive.
   * Folder names are expected to structure like: /parentFolder/ but folder names are an optional parameter.
   * To avoid ambiguity or duplicate file name, just include the folder names in the resourceFileName by
   * including folders in the file name like: "/parentFolder/fileName.txt".  A resourceFileName containing a '/' will be interpreted as a path.
   *
   * If a folder ends in '/' and the resourceFileName starts with '/', the duplicate '/' is dropped; if the folder does not end in '/' (i.e. ".../folderName") ".../folderName/" will be assumed.
   * A resourceFileName starting in '/' will be appended as is, if a resourceFileName does not start with a '/' ".../fileName" will become ".../folderName/fileName".
   * Any of these examples are fine.
   *
   * @param classFromResourceJar A java.lang.Class from the same source jar as the requested resources.  This is needed for class-loading as this class knows it's jar.
   * @param resourceFolderName A string (which may be null or empty) representing the folder location in the resource Jar.
   * @param resourceFileName A string which may represent the name of a file directly or the entire relative path to a file if the resourceFolderName param is null.
   * @return An input stream for the requested resource, or null if it was not found.
   */
  public static InputStream getResourceStream(Class classFromResourceJar, String resourceFolderName, String resourceFileName)
  {
    // Input Validation
    if (StringUtils.isBlank(resourceFileName))
    {
      // Null, empty and whitespace-only names are all rejected.
      throw new UnsupportedOperationException("Missing a resource file name");
    }

    StringBuilder path = new StringBuilder();
    // A blank folder is ignored, and a non-blank folder always gets a leading '/'.
    if (StringUtils.isNotBlank(resourceFolderName))
    {
      if (resourceFolderName.startsWith("/"))
      {
        path.append(resourceFolderName);
      }
      else
      {
        path.append("/" + resourceFolderName);
      }
    }

    // Examples: folder "docs/" with "/a.txt" gives "/docs/a.txt"; folder "docs" with "a.txt" gives
    // "/docs/a.txt"; no folder with "a.txt" gives "/a.txt".
    if (resourceFileName.startsWith("/"))
    {
      if (path.toString().endsWith("/"))
      {
        // Only one leading '/' is removed, so "//a.txt" keeps one of them.
        path.append(resourceFileName.replaceFirst("/", ""));
      }
      else
      {
        path.append(resourceFileName);
      }
    }
    else
    {
      if (path.toString().endsWith("/"))
      {
        path.append(resourceFileName);
      }
      else
      {
        path.append("/" + resourceFileName);
      }
    }

    String location = path.toString();

    // The built location always starts with '/'. ClassLoader resource names normally have none, so
    // the retry below usually does the finding. The caller must close the returned stream.
    InputStream resourceAsStream = classFromResourceJar.getClassLoader().getResourceAsStream(location);

    // If the location did not work, try trimming the first '/'
    if (resourceAsStream == null)
    {
      location = (location.startsWith("/") ? location.substring(1) : location);
      resourceAsStream = classFromResourceJar.getClassLoader().getResourceAsStream(location);
    }

    return resourceAsStream;
  }

  /**
   * The same as {@link ResourceUtil#getResourceStream(Class, String, String)} but returns a byte array instead of a stream.
   */
  public static byte[] getResourceBytes(Class classFromResourceJar, String resourceFolderName, String resourceFileName) throws IOException
  {
    final InputStream resourceAsStream = ResourceUtil.getResourceStream(classFromResourceJar, resourceFolderName, resourceFileName);

    if (resourceAsStream == null)
    {
      // A missing resource yields null, not an exception.
      return null;
    }

    // openStream returns the same already-opened stream each time, so this source can be read only
    // once. read() consumes the stream and closes it.
    ByteSource byteSource = new ByteSource()
    {
      @Override
      public InputStream openStream() throws IOException
      {
        return resourceAsStream;
      }
    };

    return byteSource.read();
  }
}
