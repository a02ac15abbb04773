/*
 * Turns an uploaded CSV into data records for a plugin subclass, and supplies random int, double
 * and date helpers for generated data. importCsvData can first rewrite date-offset tokens into
 * absolute millisecond timestamps. It then reads only the first CSV row and turns each non-blank
 * header into a column mapping through parseColumnHeader. Finally it hands the rewritten bytes and
 * the mappings to the DataManager import. The two patterns at the end of the class drive the token
 * rewrite and the header check.
 */
package com.renlavex.datagenerator;

import com.renlavex.api.datamanager.CsvColumnMapping;
import com.renlavex.api.datamanager.CsvImportCriteria;
import com.renlavex.api.datamanager.DataManager;
import com.renlavex.api.datarecord.DataFieldHelper;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.exception.recoverability.serverexception.InvalidUserInputException;
import com.renlavex.api.plugin.invocation.context.VeloxServerPluginContext;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;
import com.renlavex.util.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses choose the plugin context type; the user passed to the import is not declared here
 * and comes from the inherited plugin base.
 */
public abstract class DataGeneratorBase<T extends VeloxServerPluginContext> extends ExemplarVeloxServerPlugin<T> {

  /**
   * Provides an example for importing simple data.
   */
  public List<DataRecord> importCsvData(final String filename, byte[] csvBytes, final boolean includeDateOffset,
      final boolean checkForExistingData, final ClientCallbackRMI clientCallbackRMI)
      throws IOException, ServerException {

    // parses the date offsets from the csv
    if (includeDateOffset) {
      // Every {SAPIO_DATE_OFFSET n} token becomes one shared current time plus n milliseconds;
      // with a current time of 1000000, {SAPIO_DATE_OFFSET -500} becomes 999500.
      final String csvString = new String(csvBytes, StandardCharsets.UTF_8);

      final StringBuilder sb = new StringBuilder();

      final Matcher dateOffsetMatcher = DATE_OFFSET_PATTERN.matcher(csvString);
      // Read once, so every offset in the file is measured from the same instant rather than
      // drifting while the loop runs.
      final Long currentTime = System.currentTimeMillis();
      while (dateOffsetMatcher.find()) {
        final String offsetValue = dateOffsetMatcher.group(1);
        final Long offset = DataFieldHelper.parseLong(offsetValue);
        // When parseLong gives null the match is not replaced, and the next appendReplacement or
        // appendTail copies the token through unchanged.
        if (offset != null) {
          dateOffsetMatcher.appendReplacement(sb, String.valueOf(currentTime + offset));
        }
      }
      // Copies the text after the last match; without it the end of the file would be lost.
      dateOffsetMatcher.appendTail(sb);

      // Reassigned so that both the header scan below and the DataManager import see the rewritten
      // text.
      csvBytes = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    final List<CsvColumnMapping> columnDataFieldList = new ArrayList<>();
    // BOMInputStream with false drops a leading byte-order mark, so it does not become part of the
    // first header name.
    try (final Reader reader =
        new InputStreamReader(new BOMInputStream(new ByteArrayInputStream(csvBytes), false), StandardCharsets.UTF_8)) {
      final CSVParser parser =
          new CSVParser(reader, CSVFormat.Builder.create(CSVFormat.DEFAULT).setDelimiter(",").setAllowMissingColumnNames(true)
              .setIgnoreEmptyLines(true).setIgnoreHeaderCase(true).build());

      boolean isHeaderFound = false;
      // Only the first record is used, as headers; later records pass through the loop unused,
      // because DataManager imports the data rows from csvBytes itself. An empty file gives an
      // empty mapping list.
      for (final CSVRecord record : parser) {
        if (!isHeaderFound) {
          for (int i = 0; i < record.size(); i++) {
            final String header = record.get(i);
            // Blank header cells are skipped, so a column with no header gets no mapping.
            if (StringUtils.isNotBlank(header)) {
              columnDataFieldList.add(parseColumnHeader(header));
            }
          }
          isHeaderFound = true;
        }
      }
    }

    final DataManager dataManager = (DataManager) getInstance(DataManager.class);
    // findExistingRecords takes the caller's flag, and each mapping names its column by the raw
    // header text.
    return dataManager.importFromCsv(user, csvBytes, filename,
        CsvImportCriteria.builder()
            .columnDataFieldList(columnDataFieldList)
            .findExistingRecords(checkForExistingData)
            .build(),
        clientCallbackRMI);
  }

  /**
   * The whole header must match the pattern. For example, 'Sample.SampleId (Key)' gives type
   * Sample, field SampleId and a key column. A header with spaces around it, or with a hyphen in a
   * name, fails the match and throws.
   */
  private CsvColumnMapping parseColumnHeader(final String header) throws InvalidUserInputException {
    final Matcher matcher = COLUMN_HEADER_PATTERN.matcher(header);
    if (!matcher.matches()) {
      throw new InvalidUserInputException(
          "The column header " + header + " provided in the file does not match the specified format.  E.g. 'DataTypeName.DataFieldName (Key)' where '(Key)' is optional");
    }
    final String dataTypeName = matcher.group(1);
    final String dataFieldName = matcher.group(2);
    // Group 3 is set only when the optional (Key) suffix is present, and the pattern accepts it in
    // any letter case.
    final boolean isKey = StringHelper.isNotBlank(matcher.group(3));
    return CsvColumnMapping.builder()
        .dataTypeName(dataTypeName)
        .dataFieldName(dataFieldName)
        .isFileIdentifier(isKey)
        .columnName(header)
        .isCaseSensitive(false)
        .mappingOption(CsvColumnMapping.MappingOption.OVERWRITE_NULL)
        .build();
  }

  /**
   * low is inclusive and high exclusive; ThreadLocalRandom throws IllegalArgumentException unless
   * low is less than high, and generateDouble below keeps the same rule.
   */
  protected int generateInt(final int low, final int high) {
    return ThreadLocalRandom.current().nextInt(low, high);
  }

  protected double generateDouble(final double low, final double high) {
    return ThreadLocalRandom.current().nextDouble(low, high);
  }

  /**
   * Picks a millisecond in the range from start inclusive to end exclusive and returns it in UTC,
   * whatever the zones of the inputs; start must be strictly before end or nextLong throws.
   */
  protected ZonedDateTime generateDate(final ZonedDateTime startDate, final ZonedDateTime endDate) {
    final long random = ThreadLocalRandom.current().nextLong(
        startDate.toInstant().toEpochMilli(),
        endDate.toInstant().toEpochMilli());

    return Instant.ofEpochMilli(random).atZone(ZoneId.of("UTC"));
  }

  public static final Pattern COLUMN_HEADER_PATTERN =
      Pattern.compile("(\\w+)\\.(\\w+)( *\\(Key\\))?", Pattern.CASE_INSENSITIVE);

  /**
   * The optional minus sign in the group lets offsets point before the import time as well as
   * after it.
   */
  public static final Pattern DATE_OFFSET_PATTERN = Pattern.compile("\\{SAPIO_DATE_OFFSET (-?\\d+)\\}");
}
