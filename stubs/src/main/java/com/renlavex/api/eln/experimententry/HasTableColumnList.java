// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import com.renlavex.api.datatype.pojo.TableColumn;

import java.util.List;

/** An entry that shows its records with a list of table columns (table and form entries). */
public interface HasTableColumnList {

    List<TableColumn> getTableColumnList();

    void removeTableColumn(TableColumn tableColumn);
}
