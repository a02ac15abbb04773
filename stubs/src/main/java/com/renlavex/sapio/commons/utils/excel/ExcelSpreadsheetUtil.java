// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.utils.excel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public final class ExcelSpreadsheetUtil {

    private ExcelSpreadsheetUtil() {
    }

    /**
     * Reads every sheet of an xls/xlsx file. Text cells give String, numeric cells Long (whole
     * numbers) or Double, date cells java.util.Date, boolean cells Boolean, formulas their cached
     * value, empty cells null.
     */
    public static List<ExcelSpreadsheetData> readSpreadsheet(byte[] fileBytes) throws IOException {
        List<ExcelSpreadsheetData> sheets = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(fileBytes))) {
            for (Sheet sheet : workbook) {
                List<List<Object>> rows = new ArrayList<>();
                for (int rowIndex = 0; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                    Row row = sheet.getRow(rowIndex);
                    List<Object> values = new ArrayList<>();
                    if (row != null) {
                        for (int column = 0; column < Math.max(0, row.getLastCellNum()); column++) {
                            values.add(cellValue(row.getCell(column)));
                        }
                    }
                    rows.add(values);
                }
                sheets.add(new ExcelSpreadsheetData(sheet.getSheetName(), rows));
            }
        }
        return sheets;
    }

    private static Object cellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double number = cell.getNumericCellValue();
                if (number == Math.rint(number) && Math.abs(number) < 9.0E15) {
                    return (long) number;
                }
                return number;
            default:
                return null;
        }
    }
}
