// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.utils.excel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The cell values of one sheet: rows of values by column index (null for an empty cell). */
public class ExcelSpreadsheetData {

    private final String name;
    private final List<List<Object>> rows;

    public ExcelSpreadsheetData(String name, List<List<Object>> rows) {
        this.name = name;
        this.rows = rows == null ? new ArrayList<>() : rows;
    }

    public String getName() {
        return name;
    }

    /**
     * The rows below the header row as maps from header text to cell value. Columns with a
     * blank header and rows with no values are left out.
     */
    public List<Map<String, Object>> getTable(int headerRowIndex) {
        List<Map<String, Object>> table = new ArrayList<>();
        if (headerRowIndex < 0 || headerRowIndex >= rows.size()) {
            return table;
        }
        List<Object> header = rows.get(headerRowIndex);
        for (int rowIndex = headerRowIndex + 1; rowIndex < rows.size(); rowIndex++) {
            List<Object> row = rows.get(rowIndex);
            if (row.stream().allMatch(value -> value == null || value.toString().trim().isEmpty())) {
                continue;
            }
            Map<String, Object> values = new LinkedHashMap<>();
            for (int column = 0; column < header.size(); column++) {
                Object key = header.get(column);
                if (key == null || key.toString().trim().isEmpty()) {
                    continue;
                }
                values.put(Objects.toString(key).trim(), column < row.size() ? row.get(column) : null);
            }
            table.add(values);
        }
        return table;
    }
}
