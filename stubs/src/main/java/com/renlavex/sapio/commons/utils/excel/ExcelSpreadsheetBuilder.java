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
 * key (a cell that is only a placeholder takes the value with its type; otherwise the text is
 * substituted). The data row of a template sheet is repeated once per row of data, filled from
 * that row; every other cell is filled from the single-value map.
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
     * the names are the same), then fills it: the row at dataRowIndex (0-based) once per data row,
     * the other cells from values.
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

    private static void fillSingleValues(Sheet sheet, int dataRowIndex, Map<String, ?> values) {
        for (Row row : sheet) {
            if (row.getRowNum() == dataRowIndex) {
                continue;
            }
            for (Cell cell : row) {
                fillCell(cell, values);
            }
        }
    }

    private static void fillDataRows(Sheet sheet, int dataRowIndex, List<? extends Map<String, ?>> rows) {
        Row templateRow = sheet.getRow(dataRowIndex);
        if (templateRow == null) {
            return;
        }
        if (rows.isEmpty()) {
            for (Cell cell : templateRow) {
                fillCell(cell, Collections.emptyMap());
            }
            return;
        }
        if (rows.size() > 1 && dataRowIndex < sheet.getLastRowNum()) {
            sheet.shiftRows(dataRowIndex + 1, sheet.getLastRowNum(), rows.size() - 1);
        }
        for (int index = rows.size() - 1; index >= 0; index--) {
            Row target = index == 0 ? templateRow : sheet.createRow(dataRowIndex + index);
            if (index > 0) {
                copyRow(templateRow, target);
            }
            for (Cell cell : target) {
                fillCell(cell, rows.get(index));
            }
        }
    }

    private static void copyRow(Row source, Row target) {
        target.setHeight(source.getHeight());
        for (Cell sourceCell : source) {
            Cell cell = target.createCell(sourceCell.getColumnIndex());
            cell.setCellStyle(sourceCell.getCellStyle());
            switch (sourceCell.getCellType()) {
                case STRING:
                    cell.setCellValue(sourceCell.getStringCellValue());
                    break;
                case NUMERIC:
                    cell.setCellValue(sourceCell.getNumericCellValue());
                    break;
                case BOOLEAN:
                    cell.setCellValue(sourceCell.getBooleanCellValue());
                    break;
                case FORMULA:
                    cell.setCellFormula(sourceCell.getCellFormula());
                    break;
                default:
                    break;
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
