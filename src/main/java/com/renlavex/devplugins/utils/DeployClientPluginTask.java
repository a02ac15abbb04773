/*
 * Replaces a web application archive in a container's deploy folder. If the old archive exists, it
 * is deleted, and the task polls once a second until the container has removed the exploded
 * folder. The new bytes are then written into webappsDir under fullFileName.
 */
package com.renlavex.devplugins.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeployClientPluginTask implements Runnable
{
   private File uploadFileDestinationPathFile;
   private File uploadFileDesinationFolderPathFile;
   private File webappsDir;
   private String fullFileName;
   private byte[] fileBytes;

   public DeployClientPluginTask(File webappsDir, File warFileDestinationPath, File warFileFolderPath, String fullFileName, byte[] fileBytes)
   {
      this.uploadFileDestinationPathFile = warFileDestinationPath;
      this.uploadFileDesinationFolderPathFile = warFileFolderPath;
      this.webappsDir = webappsDir;
      this.fullFileName = fullFileName;
      this.fileBytes = fileBytes;
   }

   @Override
   public void run()
   {
      // With no earlier archive, the wait is skipped and the write happens at once. The loop
      // sleeps before its first check and has no time limit, so it blocks for as long as the
      // folder remains.
      if (uploadFileDestinationPathFile.exists())
      {
         if (!uploadFileDestinationPathFile.delete())
         {
            throw new UncheckedIOException(new IOException("Could not delete " + uploadFileDestinationPathFile));
         }

         // wait until the container has removed the exploded folder
         do
         {
            try
            {
               Thread.sleep(1000);
            }
            catch (InterruptedException exception)
            {
               // Restores the interrupt flag before throwing, so code running this task still sees
               // that the thread was interrupted.
               Thread.currentThread().interrupt();
               throw new IllegalStateException("Interrupted before " + fullFileName + " was deployed", exception);
            }
         }
         while (uploadFileDesinationFolderPathFile.exists());
      }

      try
      {
         // The target path is built from webappsDir and fullFileName, not from the destination
         // File given to the constructor; Files.write creates the file or truncates an existing
         // one.
         Files.write(Paths.get(webappsDir.getAbsolutePath() + File.separator + fullFileName), fileBytes);
      }
      catch (IOException exception)
      {
         throw new UncheckedIOException(exception);
      }
   }
}
