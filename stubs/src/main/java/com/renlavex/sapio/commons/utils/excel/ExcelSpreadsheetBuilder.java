// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.utils.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Fills sheets of a template workbook. A template cell holding ${key} is replaced by the value of
 * key from the single-value map (a cell that is only a placeholder takes the value with its type;
 * otherwise the text is substituted). The rows of data are written under the sheet's table header,
 * one line each, every column taking the value of the row's key that its header text names.
 */
public class ExcelSpreadsheetBuilder {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)}");

    private final Workbook workbook;
    private final Set<String> filledSheets = new HashSet<>();
    private final Set<String> templateSheets = new HashSet<>();

    public ExcelSpreadsheetBuilder(byte[] templateBytes) throws IOException {
        this.workbook = WorkbookFactory.create(new ByteArrayInputStream(templateBytes));
    }

    public void addSheetOfDataUsingTemplate(int dataRowIndex, String templateSheetName,
            List<? extends Map<String, ?>> rows, String newSheetName) {
        addSheetOfDataUsingTemplate(dataRowIndex, templateSheetName, rows, newSheetName, Collections.emptyMap());
    }

    /**
     * Copies the template sheet to a sheet named newSheetName (the template itself is filled when
     * the names are the same), then fills it: the placeholders from values, and the rows of data
     * under the table header at row dataRowIndex (the Excel row number, counted from 1).
     */
    public void addSheetOfDataUsingTemplate(int dataRowIndex, String templateSheetName,
            List<? extends Map<String, ?>> rows, String newSheetName, Map<String, ?> values) {
        int templateIndex = workbook.getSheetIndex(templateSheetName);
        if (templateIndex < 0) {
            throw new IllegalArgumentException("The template has no sheet named '" + templateSheetName + "'.");
        }
        String sheetName = WorkbookUtil.createSafeSheetName(newSheetName);
        Sheet sheet;
        if (sheetName.equals(templateSheetName) && !filledSheets.contains(sheetName)) {
            sheet = workbook.getSheetAt(templateIndex);
        } else {
            if (workbook.getSheetIndex(sheetName) >= 0) {
                throw new IllegalArgumentException("The workbook already has a sheet named '" + sheetName + "'.");
            }
            sheet = workbook.cloneSheet(templateIndex);
            workbook.setSheetName(workbook.getSheetIndex(sheet), sheetName);
            templateSheets.add(templateSheetName);
        }
        filledSheets.add(sheetName);

        fillSingleValues(sheet, dataRowIndex, values == null ? Collections.emptyMap() : values);
        fillDataRows(sheet, dataRowIndex, rows == null ? Collections.emptyList() : rows);
    }

    /** The workbook as xlsx/xls bytes; template sheets that were only copied are left out. */
    public byte[] buildWorkbookAsBytes() throws IOException {
        for (String templateName : templateSheets) {
            int index = workbook.getSheetIndex(templateName);
            if (index >= 0 && !filledSheets.contains(templateName)) {
                workbook.removeSheetAt(index);
            }
        }
        templateSheets.clear();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return out.toByteArray();
    }

    private static void fillSingleValues(Sheet sheet, int headerRowNumber, Map<String, ?> values) {
        for (Row row : sheet) {
            for (Cell cell : row) {
                fillCell(cell, values);
            }
        }
    }

    /**
     * Writes the rows under the header row (headerRowNumber counted from 1): each header cell's
     * text names the key whose value goes in that column. Rows below the header are moved down.
     */
    private static void fillDataRows(Sheet sheet, int headerRowNumber, List<? extends Map<String, ?>> rows) {
        Row header = sheet.getRow(headerRowNumber - 1);
        if (header == null) {
            throw new IllegalArgumentException("Sheet '" + sheet.getSheetName() + "' has no header row " + headerRowNumber + ".");
        }
        if (!rows.isEmpty() && headerRowNumber <= sheet.getLastRowNum()) {
            sheet.shiftRows(headerRowNumber, sheet.getLastRowNum(), rows.size());
        }
        for (int index = 0; index < rows.size(); index++) {
            Row target = sheet.createRow(headerRowNumber + index);
            for (Cell headerCell : header) {
                if (headerCell.getCellType() == CellType.STRING && !headerCell.getStringCellValue().isBlank()) {
                    setValue(target.createCell(headerCell.getColumnIndex()), rows.get(index).get(headerCell.getStringCellValue().trim()));
                }
            }
        }
    }

    private static void fillCell(Cell cell, Map<String, ?> values) {
        if (cell.getCellType() != CellType.STRING) {
            return;
        }
        String text = cell.getStringCellValue();
        Matcher matcher = PLACEHOLDER.matcher(text);
        if (!matcher.find()) {
            return;
        }
        if (matcher.start() == 0 && matcher.end() == text.length()) {
            setValue(cell, values.get(matcher.group(1).trim()));
            return;
        }
        StringBuilder result = new StringBuilder();
        matcher.reset();
        while (matcher.find()) {
            Object value = values.get(matcher.group(1).trim());
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(result);
        cell.setCellValue(result.toString());
    }

    private static void setValue(Cell cell, Object value) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof Calendar) {
            cell.setCellValue((Calendar) value);
        } else {
            cell.setCellValue(value.toString());
        }
    }
}
