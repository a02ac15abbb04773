/*
 * Reads and writes CSV rows as string arrays. One writer streams rows to a named file through
 * Super CSV with its standard preference, another builds the CSV text by hand into bytes, and the
 * reader turns each parsed record into an array.
 */
package com.renlavex.devplugins.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.supercsv.io.CsvListReader;
import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListReader;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class CsvHelper
{

   /**
    * An IOException is printed and rethrown unchecked; the finally block still closes the writer
    * when a write fails part way.
    */
   public void writeCSV(String fileName, List<String[]> data)
   {
      ICsvListWriter listWriter = null;
      try
      {
         listWriter = new CsvListWriter(new FileWriter(fileName), CsvPreference.STANDARD_PREFERENCE);
         for (int i = 0; i < data.size(); i++)
            listWriter.write(data.get(i));
      }
      catch (IOException e)
      {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
      finally
      {
         try
         {
            if (listWriter != null)
            {
               listWriter.close();
            }
         }
         catch (IOException e)
         {
            throw new RuntimeException(e);
         }
      }
   }

   /**
    * Wraps a value holding a comma, quote, CR or LF in quotes and doubles inner quotes, e.g. a"b
    * becomes "a""b"; any other value is returned unchanged.
    */
   private static String escape(String value)
   {
      if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r"))
         return "\"" + value.replace("\"", "\"\"") + "\"";
      return value;
   }

   /**
    * Every field, the last one in a row included, is followed by a comma, and a null becomes an
    * empty field; e.g. row {x, null} yields x,,\n. getBytes uses the platform default charset.
    */
   public byte[] writeCSV(List<String[]> data)
   {
      String output = "";

      for (int i = 0; i < data.size(); i++)
      {
         String[] row = data.get(i);
         for (int x = 0; x < row.length; x++)
         {
            output += row[x] == null ? "," : escape(row[x]) + ",";
         }
         output += "\n";
      }

      return output.getBytes();
   }

   /**
    * Each record becomes an array sized to that record, so rows may differ in length; an empty
    * reader gives an empty list.
    */
   public List<String[]> readCSV(Reader reader) throws IOException
   {
      List<String[]> outputFile = new ArrayList<String[]>();
      ICsvListReader listReader = null;
      try
      {
         listReader = new CsvListReader(reader, CsvPreference.STANDARD_PREFERENCE);
         List<String> valueList = null;
         while ((valueList = listReader.read()) != null)
         {
            String[] valueArray = new String[valueList.size()];
            for (int index = 0; index < valueList.size(); index++)
            {
               valueArray[index] = valueList.get(index);
            }
            outputFile.add(valueArray);
         }
      }
      finally
      {
         if (listReader != null)
         {
            listReader.close();
         }
      }

      return outputFile;
   }
}
